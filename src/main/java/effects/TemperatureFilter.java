package effects;

import filters.BaseFilter;

/**
 * White balance of the editor preview. {@link #temperature} warms (positive) or cools (negative)
 * the picture by blending it with a warm-toned overlay of itself; {@link #tint} shifts it towards
 * magenta (positive) or green (negative) on the colour axis of YIQ. 0 and 0 leave it unchanged.
 */
public class TemperatureFilter extends BaseFilter {

    public float temperature = 0.0f;
    public float tint = 0.0f;

    @Override
    public String colorStage() {
        return "{\n"
                + "vec3 warm = vec3(0.93, 0.54, 0.0);\n"
                + "mat3 toYiq = mat3(0.299, 0.596, 0.212, 0.587, -0.274, -0.523, 0.114, -0.322, 0.311);\n"
                + "mat3 toRgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.105, 0.621, -0.647, 1.702);\n"
                + "vec3 yiq = toYiq * color.rgb;\n"
                + "yiq.b = clamp(yiq.b + " + glsl(tint) + " * 0.5226 * 0.1, -0.5226, 0.5226);\n"
                + "vec3 rgb = toRgb * yiq;\n"
                + "vec3 overlay = vec3("
                + "rgb.r < 0.5 ? 2.0 * rgb.r * warm.r : 1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warm.r), "
                + "rgb.g < 0.5 ? 2.0 * rgb.g * warm.g : 1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warm.g), "
                + "rgb.b < 0.5 ? 2.0 * rgb.b * warm.b : 1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warm.b));\n"
                + "color.rgb = clamp(mix(rgb, overlay, " + glsl(temperature) + "), 0.0, 1.0);\n"
                + "}\n";
    }
}
