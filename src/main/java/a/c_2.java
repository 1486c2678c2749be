package a;

import Jni.FFmpegCmd;

import recording.FfmpegExecListener;

/**
 * Runs a built ffmpeg command. duration is the expected length of the output in ms, which the
 * runner measures progress against; the callback's methods are called on the main thread.
 */
public class c_2 {

    public static void a(a_2 cmd, long duration, i_2 callback) {
        FFmpegCmd.exec(cmd.toArray(new String[0]), duration, new FfmpegExecListener(null, callback));
    }
}
