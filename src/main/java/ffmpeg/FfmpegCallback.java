package ffmpeg;

/**
 * Result of an ffmpeg job: onSuccess when the output file is written, onFailure when the job failed,
 * onProgress(progress) with the share done so far (0.0 to 1.0, measured against the expected length).
 */
public interface FfmpegCallback {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
