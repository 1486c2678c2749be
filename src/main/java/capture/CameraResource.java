package capture;

/**
 * A device resource held by a recording session (an encoder or the camera). release frees it
 * once; later calls do nothing.
 */
public class CameraResource {

    public final String name;
    private Runnable releaseAction;

    public CameraResource(String name, Runnable releaseAction) {
        this.name = name;
        this.releaseAction = releaseAction;
    }

    public void release() {
        Runnable action = releaseAction;
        releaseAction = null;
        if (action != null) {
            action.run();
        }
    }
}
