package clicklisteners;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.dorvovik.dorvovik.upload_video.VideoGalleryPage;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;

/**
 * On the gallery page: the back arrow, which closes the page without a result. On the cover
 * page: the rotate button, which turns the chosen cover by another 90 degrees.
 */
public class BackRotateClickListener implements View.OnClickListener {

    private final VideoGalleryPage galleryPage;
    private final ThumbnailNewPage thumbnailPage;

    public BackRotateClickListener(VideoGalleryPage page) {
        this.galleryPage = page;
        this.thumbnailPage = null;
    }

    public BackRotateClickListener(ThumbnailNewPage page) {
        this.galleryPage = null;
        this.thumbnailPage = page;
    }

    @Override
    public void onClick(View view) {
        if (galleryPage != null) {
            galleryPage.onBackPressed();
            return;
        }
        Bitmap source = thumbnailPage.currentThumbnail;
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        thumbnailPage.currentThumbnail = rotated;
        thumbnailPage.thumbnailPreview.setImageBitmap(rotated);
    }
}
