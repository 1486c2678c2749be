package filters;

/** Posterizes the video: each channel is rounded to one of {@link #colorLevels} steps. */
public class PosterFilter extends BaseFilter {

    /** Steps per channel, 1..256 (default 10). */
    public int colorLevels = 10;

    @Override
    public String colorStage() {
        String levels = glsl(Math.max(1, colorLevels));
        return "color.rgb = floor(color.rgb * " + levels + " + vec3(0.5)) / " + levels + ";\n";
    }
}
