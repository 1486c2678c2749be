package calc;

/** Colour arithmetic of the video editor's white balance. */
public final class TintMath {

    private TintMath() {
    }

    /**
     * The mean of the four values, divided by divisor: the tint the white balance filter takes
     * from a tint given in percent. Four values of 2 and 100 give 0.02.
     */
    public static double tint(double a, double b, double c, double d, double divisor) {
        return (a + b + c + d) / 4.0 / divisor;
    }
}
