// Stand-in for EpMedia's FFmpeg runner (Jni.FFmpegCmd), written for this project; it is not the library's
// code. The library runs the command in its native FFmpeg build, which cannot load here; this one hands the
// same command line (its first argument is "ffmpeg") to the ffmpeg program of the machine, on a thread of
// its own. The program's "time=" reports become onProgress (the share of the given duration, in ms), and its
// exit onSuccess (0) or onFailure (anything else, or a program that cannot start); each is posted on the
// main looper.
package Jni;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import VideoHandle.OnEditorListener;

public class FFmpegCmd {

    private static final String TAG = "FFmpegCmd";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private FFmpegCmd() {
    }

    public static void exec(final String[] cmds, final long duration, final OnEditorListener listener) {
        new Thread(() -> {
            boolean done = runProgram(cmds, duration, listener);
            if (listener != null) {
                post(done ? listener::onSuccess : listener::onFailure);
            }
        }, TAG).start();
    }

    private static boolean runProgram(String[] cmds, long duration, final OnEditorListener listener) {
        try {
            Process process = new ProcessBuilder(cmds)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // ffmpeg writes its reports to stderr, each progress line ended by '\r'.
            StringBuilder line = new StringBuilder();
            String last = "";
            try (Reader err = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)) {
                int c;
                while ((c = err.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    Matcher time = TIME.matcher(line);
                    if (time.find() && duration > 0 && listener != null) {
                        double ms = (Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                                + Double.parseDouble(time.group(3))) * 1000;
                        final float progress = (float) (ms / duration);
                        post(() -> listener.onProgress(progress));
                    }
                    if (line.length() > 0) {
                        last = line.toString();
                    }
                    line.setLength(0);
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                Log.w(TAG, "ffmpeg exited with " + exit + " (" + last + "): " + Arrays.toString(cmds));
            }
            return exit == 0;
        } catch (Exception e) {
            Log.w(TAG, "ffmpeg could not run: " + e + ": " + Arrays.toString(cmds));
            return false;
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
