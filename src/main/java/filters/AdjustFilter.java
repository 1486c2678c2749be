package filters;

/**
 * One-value colour adjustment of the editor preview. The mode picks what {@link #level} means:
 * <ul>
 * <li>{@link #BRIGHTNESS} (0): added to each channel, -1..1 (default 0, no change);</li>
 * <li>{@link #CONTRAST} (1): scale of the distance from mid grey, 0..4 (default 1.2);</li>
 * <li>{@link #EXPOSURE} (2): stops of exposure, each doubling the light, -10..10 (default 1);</li>
 * <li>{@link #MONOCHROME} (3): how far the picture is toned to a single warm colour, 0..1
 * (default 1);</li>
 * <li>{@link #OPACITY} (4): alpha factor, 0..1 (default 1);</li>
 * <li>{@link #SATURATION} (5): colour saturation, 0 grey .. 2 (default 1.5).</li>
 * </ul>
 */
public class AdjustFilter extends BaseFilter {

    public static final int BRIGHTNESS = 0;
    public static final int CONTRAST = 1;
    public static final int EXPOSURE = 2;
    public static final int MONOCHROME = 3;
    public static final int OPACITY = 4;
    public static final int SATURATION = 5;

    public final int mode;
    public float level;

    public AdjustFilter(int mode) {
        this.mode = mode;
        this.level = defaultLevel(mode);
    }

    public static float defaultLevel(int mode) {
        switch (mode) {
            case CONTRAST:
                return 1.2f;
            case EXPOSURE:
            case MONOCHROME:
            case OPACITY:
                return 1.0f;
            case SATURATION:
                return 1.5f;
            case BRIGHTNESS:
            default:
                return 0.0f;
        }
    }

    @Override
    public String colorStage() {
        String l = glsl(level);
        switch (mode) {
            case BRIGHTNESS:
                return "color.rgb = clamp(color.rgb + vec3(" + l + "), 0.0, 1.0);\n";
            case CONTRAST:
                return "color.rgb = clamp((color.rgb - vec3(0.5)) * " + l + " + vec3(0.5), 0.0, 1.0);\n";
            case EXPOSURE:
                return "color.rgb = clamp(color.rgb * pow(2.0, " + l + "), 0.0, 1.0);\n";
            case MONOCHROME:
                return "{\n"
                        + "float lum = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
                        + "vec3 tone = vec3(0.6, 0.45, 0.3);\n"
                        + "vec3 toned = vec3(lum < 0.5 ? 2.0 * lum * tone.r : 1.0 - 2.0 * (1.0 - lum) * (1.0 - tone.r),"
                        + " lum < 0.5 ? 2.0 * lum * tone.g : 1.0 - 2.0 * (1.0 - lum) * (1.0 - tone.g),"
                        + " lum < 0.5 ? 2.0 * lum * tone.b : 1.0 - 2.0 * (1.0 - lum) * (1.0 - tone.b));\n"
                        + "color.rgb = mix(color.rgb, toned, " + l + ");\n"
                        + "}\n";
            case OPACITY:
                return "color.a = color.a * " + l + ";\n";
            case SATURATION:
                return "{\n"
                        + "float lum = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
                        + "color.rgb = clamp(mix(vec3(lum), color.rgb, " + l + "), 0.0, 1.0);\n"
                        + "}\n";
            default:
                return "";
        }
    }
}
