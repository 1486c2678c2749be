package filters;

/** Gives the video an old-photo brown tone through a sepia colour matrix, by {@link #intensity}. */
public class SepiaToneFilter extends BaseFilter {

    /** 0 leaves the colours, 1 (default) is full sepia. */
    public float intensity = 1.0f;

    @Override
    public String colorStage() {
        return "{\n"
                + "vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),"
                + " dot(color.rgb, vec3(0.349, 0.686, 0.168)),"
                + " dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n"
                + "color.rgb = mix(color.rgb, clamp(sepia, 0.0, 1.0), " + glsl(intensity) + ");\n"
                + "}\n";
    }
}
