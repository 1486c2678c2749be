package filters;

/**
 * Two looks of the editor preview, by mode:
 * <ul>
 * <li>{@link #TONE} (0): a cartoon tone: colours are reduced to {@link #quantizationLevels} steps
 * and strong edges (Sobel on the luminance of the neighbouring pixels) are drawn black;</li>
 * <li>{@link #VIGNETTE} (1): the picture darkens towards its corners, from
 * {@link #vignetteStart} to {@link #vignetteEnd} (distances from the centre in texture units).</li>
 * </ul>
 */
public class ToneVignetteFilter extends BaseFilter {

    public static final int TONE = 0;
    public static final int VIGNETTE = 1;

    public final int mode;

    public float threshold = 0.2f;
    public float quantizationLevels = 10.0f;
    /** Size of one pixel in texture units, for the edge detection (a 720x1280 frame). */
    public float texelWidth = 1.0f / 720.0f;
    public float texelHeight = 1.0f / 1280.0f;

    public float vignetteCenterX = 0.5f;
    public float vignetteCenterY = 0.5f;
    public float vignetteStart = 0.3f;
    public float vignetteEnd = 0.75f;

    public ToneVignetteFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public String colorStage() {
        if (mode == VIGNETTE) {
            return "{\n"
                    + "float d = distance(uv, vec2(" + glsl(vignetteCenterX) + ", " + glsl(vignetteCenterY) + "));\n"
                    + "float shade = smoothstep(" + glsl(vignetteStart) + ", " + glsl(vignetteEnd) + ", d);\n"
                    + "color.rgb = mix(color.rgb, vec3(0.0), shade);\n"
                    + "}\n";
        }
        String tx = glsl(texelWidth);
        String ty = glsl(texelHeight);
        String lum = "vec3(0.2125, 0.7154, 0.0721)";
        return "{\n"
                + "vec2 dx = vec2(" + tx + ", 0.0);\n"
                + "vec2 dy = vec2(0.0, " + ty + ");\n"
                + "float tl = dot(texture2D(sTexture, uv - dx - dy).rgb, " + lum + ");\n"
                + "float t = dot(texture2D(sTexture, uv - dy).rgb, " + lum + ");\n"
                + "float tr = dot(texture2D(sTexture, uv + dx - dy).rgb, " + lum + ");\n"
                + "float l = dot(texture2D(sTexture, uv - dx).rgb, " + lum + ");\n"
                + "float r = dot(texture2D(sTexture, uv + dx).rgb, " + lum + ");\n"
                + "float bl = dot(texture2D(sTexture, uv - dx + dy).rgb, " + lum + ");\n"
                + "float b = dot(texture2D(sTexture, uv + dy).rgb, " + lum + ");\n"
                + "float br = dot(texture2D(sTexture, uv + dx + dy).rgb, " + lum + ");\n"
                + "float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n"
                + "float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n"
                + "float mag = length(vec2(h, v));\n"
                + "vec3 posterized = floor(color.rgb * " + glsl(quantizationLevels) + " + vec3(0.5)) / " + glsl(quantizationLevels) + ";\n"
                + "color.rgb = posterized * (1.0 - step(" + glsl(threshold) + ", mag));\n"
                + "}\n";
    }
}
