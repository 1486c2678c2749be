// Stand-in for EpMedia's editing callback (VideoHandle.OnEditorListener), written for this project; it is not
// the library's code. Jni.FFmpegCmd reports each command's outcome through it.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
