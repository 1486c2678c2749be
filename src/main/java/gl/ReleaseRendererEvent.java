package gl;

/**
 * Queued on the GL thread: releases the renderer.
 */
public class ReleaseRendererEvent implements Runnable {

    private final GlRenderer renderer;

    public ReleaseRendererEvent(GlRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.release();
    }
}
