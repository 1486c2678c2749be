package glfilter;

/**
 * A picture effect: the fragment shader that draws the camera texture (sTexture at vTextureCoord)
 * with the effect applied.
 */
public class EffectFilter {

    public final String name;
    public final String fragmentShader;

    public EffectFilter(String name, String fragmentShader) {
        this.name = name;
        this.fragmentShader = fragmentShader;
    }
}
