package recording;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import VideoHandle.OnEditorListener;


/**
 * Listener handed to FFmpegCmd.exec. The runner reports from its own thread; each report is passed
 * on to the callback on the main thread (through the activity when one is given).
 */
public class FfmpegExecListener implements OnEditorListener {

    private final Activity activity;
    private final OnEditorListener callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FfmpegExecListener(Activity activity, OnEditorListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        post(callback::onSuccess);
    }

    @Override
    public void onFailure() {
        post(callback::onFailure);
    }

    @Override
    public void onProgress(float progress) {
        post(() -> callback.onProgress(progress));
    }

    private void post(Runnable task) {
        if (activity != null) {
            activity.runOnUiThread(task);
        } else {
            mainHandler.post(task);
        }
    }
}
