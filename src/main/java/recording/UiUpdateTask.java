package recording;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.BaseCameraActivity;

/**
 * UI steps of the recording screen run on the main thread:
 * 0: a recorder is being made, so the flash button shows only for a back camera with a flash;
 * 1: the recording was saved as a draft;
 * 2: the last clip was deleted, so the screen returns to its empty state (gallery button back,
 * no delete/done, music can be changed again).
 */
public class UiUpdateTask implements Runnable {

    private final BaseCameraActivity activity;
    private final int action;

    public UiUpdateTask(BaseCameraActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                activity.hasNoFlash = activity.cameraId != 1
                        || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                if (activity.hasNoFlash) {
                    activity.flashButton.setVisibility(View.GONE);
                } else if (!activity.isRecording) {
                    activity.flashButton.setVisibility(View.VISIBLE);
                    activity.updateFlashIcon();
                }
                break;
            case 1:
                Toast.makeText(activity, "Video saved to drafts", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                activity.deleteButton.setVisibility(View.GONE);
                activity.doneButton.setVisibility(View.GONE);
                activity.uploadButton.setVisibility(View.VISIBLE);
                activity.musicText.setEnabled(true);
                activity.chronometer.setVisibility(View.GONE);
                break;
        }
    }
}
