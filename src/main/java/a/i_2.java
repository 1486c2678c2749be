package a;

/**
 * Result of an ffmpeg job: onSuccess when the output file is written, a() when the job failed,
 * b(progress) with the share done so far (0.0 to 1.0, measured against the expected length).
 */
public interface i_2 {
    void onSuccess();

    void a();

    void b(float progress);
}
