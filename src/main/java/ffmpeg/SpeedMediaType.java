package ffmpeg;

/**
 * The media kinds of a speed change are passed as numbers 1, 2 and 3 (video only, audio only,
 * video and audio); index turns such a number into its position 0, 1 or 2 for a switch.
 */
public class SpeedMediaType {

    public static int index(int kind) {
        return kind - 1;
    }
}
