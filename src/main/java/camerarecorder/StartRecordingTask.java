/*
 * Wraps a GpuCameraRecorder start call with its file path in a Runnable, so it can be posted and
 * run later.
 */
package camerarecorder;

/**
 * Posted to start recording into the given file.
 */
public class StartRecordingTask implements Runnable {

    private final GpuCameraRecorder recorder;
    private final String filePath;

    public StartRecordingTask(GpuCameraRecorder recorder, String filePath) {
        this.recorder = recorder;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        recorder.start(filePath);
    }
}
