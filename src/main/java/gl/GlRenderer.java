package gl;

import com.dorvovik.dorvovik.widget.SampleCameraGLView;

import glfilter.EffectFilter;

/**
 * The renderer of the camera preview view: it keeps the effect filter the picture is drawn with.
 * Its methods run on the view's GL event queue (SetFilterEvent, ReleaseRendererEvent).
 */
public class GlRenderer {

    public SampleCameraGLView glView;
    public EffectFilter filter;
    public boolean released;

    public GlRenderer(SampleCameraGLView glView) {
        this.glView = glView;
    }

    public void setFilter(EffectFilter filter) {
        this.filter = filter;
    }

    /** Drops the filter; the renderer draws nothing afterwards. */
    public void release() {
        filter = null;
        released = true;
    }
}
