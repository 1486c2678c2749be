package ffmpeg;

import VideoHandle.OnEditorListener;
import Jni.FFmpegCmd;

import recording.FfmpegExecListener;

/**
 * Runs a built ffmpeg command. duration is the expected length of the output in ms, which the
 * runner measures progress against; the callback's methods are called on the main thread.
 */
public class FfmpegRunner {

    public static void run(FfmpegCommand cmd, long duration, OnEditorListener callback) {
        FFmpegCmd.exec(cmd.toArray(new String[0]), duration, new FfmpegExecListener(null, callback));
    }
}
