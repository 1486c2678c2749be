package camerarecorder;

/**
 * Events of the camera recorder. Every method has an empty default, so a screen overrides only
 * what it acts on.
 */
public interface RecorderCallback {

    default void onGetFlashSupport(boolean flashSupport) {
    }

    default void onRecordStart() {
    }

    default void onRecordComplete() {
    }

    default void onError(Exception exception) {
    }
}
