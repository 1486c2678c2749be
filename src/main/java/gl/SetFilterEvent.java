package gl;

import glfilter.EffectFilter;

/**
 * Queued on the GL thread: puts the filter into the renderer.
 */
public class SetFilterEvent implements Runnable {

    private final GlRenderer renderer;
    private final EffectFilter filter;

    public SetFilterEvent(GlRenderer renderer, EffectFilter filter) {
        this.renderer = renderer;
        this.filter = filter;
    }

    @Override
    public void run() {
        renderer.setFilter(filter);
    }
}
