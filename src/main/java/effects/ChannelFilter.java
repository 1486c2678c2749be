package effects;

import filters.BaseFilter;

/**
 * Per-pixel channel effects of the editor preview, by mode:
 * <ul>
 * <li>{@link #RGB} (0): the red channel is scaled by {@link #level} (default 1, no change; 0
 * removes red), green and blue by {@link #green} and {@link #blue};</li>
 * <li>{@link #PIXELATION} (1): the picture is drawn in square-ish cells whose width is
 * {@link #level} of the frame width (default 0.02), each cell in the colour of its centre.</li>
 * </ul>
 */
public class ChannelFilter extends BaseFilter {

    public static final int RGB = 0;
    public static final int PIXELATION = 1;

    public final int mode;
    public float level;
    public float green = 1.0f;
    public float blue = 1.0f;
    /** Frame height over width, so pixelation cells come out square (a 720x1280 frame). */
    public float aspectRatio = 1280f / 720f;

    public ChannelFilter(int mode) {
        this.mode = mode;
        this.level = mode == PIXELATION ? 0.02f : 1.0f;
    }

    @Override
    public String colorStage() {
        if (mode == PIXELATION) {
            String cellWidth = glsl(Math.max(0.0001f, level));
            String cellHeight = glsl(Math.max(0.0001f, level / aspectRatio));
            return "{\n"
                    + "vec2 cell = vec2(" + cellWidth + ", " + cellHeight + ");\n"
                    + "vec2 center = (floor(uv / cell) + vec2(0.5)) * cell;\n"
                    + "color = texture2D(sTexture, center);\n"
                    + "}\n";
        }
        return "color.rgb = clamp(color.rgb * vec3(" + glsl(level) + ", " + glsl(green) + ", " + glsl(blue) + "), 0.0, 1.0);\n";
    }
}
