package clicklisteners;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.dorvovik.dorvovik.upload_video.VideoGalleryPage;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;

/**
 * On the gallery page: Next, which returns the selected clips to the recording screen (the same
 * result as a clip picked through "More Videos ..."). On the cover page: the gallery tile, which
 * opens the image picker for a cover (request 21).
 */
public class ActionClickListener implements View.OnClickListener {

    public static final int REQUEST_PICK_COVER = 21;

    private final VideoGalleryPage galleryPage;
    private final ThumbnailNewPage thumbnailPage;

    public ActionClickListener(VideoGalleryPage page) {
        this.galleryPage = page;
        this.thumbnailPage = null;
    }

    public ActionClickListener(ThumbnailNewPage page) {
        this.galleryPage = null;
        this.thumbnailPage = page;
    }

    @Override
    public void onClick(View view) {
        if (galleryPage != null) {
            if (galleryPage.isProcessing || galleryPage.selectedClips.isEmpty()) {
                return;
            }
            galleryPage.isProcessing = true;
            galleryPage.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("clips", galleryPage.selectedClips)
                    .putExtra("height", 512)
                    .putExtra("trending_hashtags_list", galleryPage.trendingHashtagsList)
                    .putExtra("hash_tag", galleryPage.hash));
            galleryPage.finish();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        thumbnailPage.startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PICK_COVER);
    }
}
