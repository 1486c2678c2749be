// Stand-in for ExoPlayerFilter's base filter (com.daasuu.epf.filter.GlFilter), written for this project; it
// is not the library's code. It keeps the filter's vertex and fragment shader sources and frame size for the
// app's filter classes to build on; EPlayerView's stand-in renders nothing, so no GL program is ever built
// from them here (setup/release/onDraw are the hooks a renderer would call).
package com.daasuu.epf.filter;

public class GlFilter {

    public static final String DEFAULT_UNIFORM_SAMPLER = "sTexture";

    protected static final String DEFAULT_VERTEX_SHADER =
            "attribute highp vec4 aPosition;\n"
            + "attribute highp vec4 aTextureCoord;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "gl_Position = aPosition;\n"
            + "vTextureCoord = aTextureCoord.xy;\n"
            + "}\n";

    protected static final String DEFAULT_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform lowp sampler2D sTexture;\n"
            + "void main() {\n"
            + "gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final String vertexShaderSource;
    private String fragmentShaderSource;
    private int frameWidth;
    private int frameHeight;

    public GlFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public GlFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }

    public void setFragmentShaderSource(String fragmentShaderSource) {
        this.fragmentShaderSource = fragmentShaderSource;
    }

    /** Builds the GL program in a real renderer; nothing to build here. */
    public void setup() {
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public void release() {
    }

    /** Sets the filter's uniforms before a draw; subclasses override it. */
    public void onDraw() {
    }
}
