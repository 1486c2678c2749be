package helpers;

import com.dorvovik.dorvovik.Utils.FileDownloadUtils;

/**
 * Saves a full-screen picture to the device (FileDownloadUtils: under dorvovik/profile_image)
 * and reports the progress to its callback.
 */
public class ImageDownloadPresenter implements FileDownloadUtils.UpdateProgressListener {

    /**
     * Download progress of the picture. Both reports do nothing unless the screen overrides them.
     */
    public interface Callback {
        default void onProgress(int progress) {
        }

        default void onUpdateFinish() {
        }
    }

    public Callback callback;

    private final FileDownloadUtils downloadUtils = new FileDownloadUtils();

    public ImageDownloadPresenter() {
        downloadUtils.setUpdateProgressListener(this);
    }

    /**
     * Downloads url into the file named fileName.
     */
    public void download(String url, String fileName) {
        downloadUtils.downloadFile(url, fileName);
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    @Override
    public void onUpdateFinish() {
        if (callback != null) {
            callback.onUpdateFinish();
        }
    }
}
