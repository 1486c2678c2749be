package filters;

import com.daasuu.epf.filter.GlFilter;

/**
 * Base of the preview filters of the video editor (EditImagePage), on top of the player view's
 * GlFilter. A filter describes its effect as a GLSL colour stage: statements that change the
 * vec4 {@code color} of the pixel at {@code uv} (both declared by the shader built here). The
 * settings a caller assigns after construction (level, temperature, ...) are baked into the
 * fragment shader as constants when the renderer calls setup(), so the latest values are used.
 * A plain BaseFilter has an empty stage and shows the video unchanged.
 */
public class BaseFilter extends GlFilter {

    public BaseFilter() {
        super(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    /** GLSL statements that change {@code color} for the pixel at {@code uv}; empty for none. */
    public String colorStage() {
        return "";
    }

    /** The fragment shader for the current settings. */
    public String fragmentShader() {
        return buildShader(colorStage());
    }

    @Override
    public void setup() {
        setFragmentShaderSource(fragmentShader());
        super.setup();
    }

    /** Wraps a colour stage into a full fragment shader that samples the video texture. */
    public static String buildShader(String stage) {
        return "precision mediump float;\n"
                + "varying highp vec2 vTextureCoord;\n"
                + "uniform lowp sampler2D " + DEFAULT_UNIFORM_SAMPLER + ";\n"
                + "void main() {\n"
                + "highp vec2 uv = vTextureCoord;\n"
                + "lowp vec4 color = texture2D(" + DEFAULT_UNIFORM_SAMPLER + ", uv);\n"
                + stage
                + "gl_FragColor = color;\n"
                + "}\n";
    }

    /** A float as a GLSL literal (always with a decimal point, never in exponent form). */
    public static String glsl(float value) {
        return String.format(java.util.Locale.US, "%.6f", value);
    }
}
