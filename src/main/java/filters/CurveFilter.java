package filters;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tone curve read from a Photoshop curve file (.acv): per channel, a smooth curve through the
 * file's points maps each input level to an output level. The file holds big-endian 16-bit
 * values: a version, the number of curves, then per curve the number of points and each point
 * as (output, input) in 0..255. The first curve is the composite one, applied after the
 * red, green and blue curves (the second to fourth, when present). A curve with fewer than two
 * points leaves its channel unchanged. The curves are sampled at {@link #KNOTS} points and
 * interpolated linearly between them in the shader.
 */
public class CurveFilter extends BaseFilter {

    /** Linear pieces per curve in the shader. */
    public static final int KNOTS = 16;

    /** Output levels 0..1 for the 256 input levels, per curve: composite, red, green, blue. */
    public final float[] composite;
    public final float[] red;
    public final float[] green;
    public final float[] blue;

    /** Reads the curves and closes the stream. A truncated or malformed file throws IOException. */
    public CurveFilter(InputStream acv) throws IOException {
        float[][] curves = new float[4][];
        try (DataInputStream in = new DataInputStream(acv)) {
            in.readShort(); // version
            int count = in.readShort();
            if (count < 0) {
                throw new IOException("bad curve count " + count);
            }
            for (int c = 0; c < count; c++) {
                int points = in.readShort();
                if (points < 0) {
                    throw new IOException("bad point count " + points);
                }
                float[] xs = new float[points];
                float[] ys = new float[points];
                for (int p = 0; p < points; p++) {
                    ys[p] = in.readShort() / 255.0f;
                    xs[p] = in.readShort() / 255.0f;
                }
                if (c < curves.length) {
                    curves[c] = splineTable(xs, ys);
                }
            }
        }
        composite = curves[0] != null ? curves[0] : identity();
        red = curves[1] != null ? curves[1] : identity();
        green = curves[2] != null ? curves[2] : identity();
        blue = curves[3] != null ? curves[3] : identity();
    }

    @Override
    public String colorStage() {
        return "{\n"
                + "float s;\n"
                + channel("r", red) + channel("g", green) + channel("b", blue)
                + channel("r", composite) + channel("g", composite) + channel("b", composite)
                + "}\n";
    }

    /** Piecewise-linear lookup of one channel: k0 + sum of each piece's rise times its share. */
    private static String channel(String c, float[] table) {
        StringBuilder expr = new StringBuilder();
        expr.append("s = clamp(color.").append(c).append(", 0.0, 1.0) * ").append(glsl(KNOTS)).append(";\n");
        expr.append("color.").append(c).append(" = ").append(glsl(sample(table, 0)));
        for (int i = 0; i < KNOTS; i++) {
            float rise = sample(table, i + 1) - sample(table, i);
            if (rise != 0f) {
                expr.append(" + ").append(glsl(rise)).append(" * clamp(s - ").append(glsl(i)).append(", 0.0, 1.0)");
            }
        }
        expr.append(";\n");
        return expr.toString();
    }

    /** The table's value at knot i of KNOTS (input level i / KNOTS). */
    private static float sample(float[] table, int knot) {
        int index = Math.round(knot * 255f / KNOTS);
        return table[Math.min(255, Math.max(0, index))];
    }

    private static float[] identity() {
        float[] table = new float[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i / 255f;
        }
        return table;
    }

    /**
     * Natural cubic spline through the points (sorted by input), evaluated at the 256 input
     * levels and clamped to 0..1; levels outside the first and last point keep those points'
     * outputs.
     */
    static float[] splineTable(float[] xsIn, float[] ysIn) {
        int n = xsIn.length;
        if (n < 2) {
            return identity();
        }
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, (a, b) -> Float.compare(xsIn[a], xsIn[b]));
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = xsIn[order[i]];
            y[i] = ysIn[order[i]];
        }
        // second derivatives of the natural spline (tridiagonal system, zero at both ends)
        double[] m = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double h0 = x[i] - x[i - 1];
            double h1 = x[i + 1] - x[i];
            if (h0 <= 0 || h1 <= 0) {
                continue;
            }
            double sig = h0 / (x[i + 1] - x[i - 1]);
            double p = sig * m[i - 1] + 2.0;
            m[i] = (sig - 1.0) / p;
            double d = (y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0;
            u[i] = (6.0 * d / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        m[n - 1] = 0;
        for (int i = n - 2; i >= 0; i--) {
            m[i] = m[i] * m[i + 1] + u[i];
        }
        float[] table = new float[256];
        int seg = 0;
        for (int level = 0; level < 256; level++) {
            double t = level / 255.0;
            double value;
            if (t <= x[0]) {
                value = y[0];
            } else if (t >= x[n - 1]) {
                value = y[n - 1];
            } else {
                while (seg < n - 2 && t > x[seg + 1]) {
                    seg++;
                }
                double h = x[seg + 1] - x[seg];
                if (h <= 0) {
                    value = y[seg + 1];
                } else {
                    double a = (x[seg + 1] - t) / h;
                    double b = (t - x[seg]) / h;
                    value = a * y[seg] + b * y[seg + 1]
                            + ((a * a * a - a) * m[seg] + (b * b * b - b) * m[seg + 1]) * h * h / 6.0;
                }
            }
            table[level] = (float) Math.max(0.0, Math.min(1.0, value));
        }
        return table;
    }
}
