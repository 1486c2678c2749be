package calc;

/** Size arithmetic of the video editor. */
public final class ScaleMath {

    private ScaleMath() {
    }

    /**
     * The mean of the four sizes, times factor. With four equal sizes this is that size times the
     * factor: four screen widths of 1080 and 0.8 give 864.
     */
    public static double scaled(double a, double b, double c, double d, double factor) {
        return (a + b + c + d) / 4.0 * factor;
    }
}
