// Stand-in for EpMedia's FFmpeg runner (Jni.FFmpegCmd), written for this project; it is not the library's
// code. The library runs the command in its native FFmpeg build, which cannot load here: every command is
// reported as failed, through the listener's onFailure on the next main-loop turn, and no file is written.
package Jni;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

import VideoHandle.OnEditorListener;

public class FFmpegCmd {

    private static final String TAG = "FFmpegCmd";

    private FFmpegCmd() {
    }

    public static void exec(String[] cmds, long duration, final OnEditorListener listener) {
        Log.w(TAG, "native FFmpeg is not available; command not run: " + Arrays.toString(cmds));
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }
}
