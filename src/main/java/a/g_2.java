package a;

/**
 * The media kinds of a speed change are passed as numbers 1, 2 and 3 (video only, audio only,
 * video and audio); o turns such a number into its position 0, 1 or 2 for a switch.
 */
public class g_2 {

    public static int o(int kind) {
        return kind - 1;
    }
}
