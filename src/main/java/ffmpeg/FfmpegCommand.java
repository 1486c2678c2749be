package ffmpeg;

import java.util.ArrayList;

/**
 * An ffmpeg command line built one argument at a time. add appends one argument, appendAll appends
 * several; the list is turned into the String[] that the command runner takes.
 */
public class FfmpegCommand extends ArrayList<String> {

    /** Appends every argument of the array in order; an empty string adds no argument. */
    public FfmpegCommand appendAll(String[] args) {
        for (String arg : args) {
            if (!arg.isEmpty()) {
                add(arg);
            }
        }
        return this;
    }
}
