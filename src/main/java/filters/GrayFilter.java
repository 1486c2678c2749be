package filters;

/** Shows the video in grey: every channel becomes the pixel's luminance. */
public class GrayFilter extends BaseFilter {

    @Override
    public String colorStage() {
        return "color.rgb = vec3(dot(color.rgb, vec3(0.2125, 0.7154, 0.0721)));\n";
    }
}
