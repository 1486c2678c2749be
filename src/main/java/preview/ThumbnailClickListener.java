package preview;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;

/**
 * Clicks on the cover page:
 * 0: preview button, plays the video over the cover or pauses it and shows the cover again;
 * 1: upload icon, opens the image picker for a cover (request 21).
 */
public class ThumbnailClickListener implements View.OnClickListener {

    private final ThumbnailNewPage page;
    private final int action;

    public ThumbnailClickListener(ThumbnailNewPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            page.startActivityForResult(Intent.createChooser(intent, "Select File"), 21);
            return;
        }
        if (page.videoPlayer.isPlaying()) {
            page.videoPlayer.pause();
            page.videoPlayer.setVisibility(View.GONE);
            page.thumbnailPreview.setVisibility(View.VISIBLE);
            page.videoPreview.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        } else {
            page.thumbnailPreview.setVisibility(View.GONE);
            page.videoPlayer.setVisibility(View.VISIBLE);
            page.videoPlayer.start();
            page.videoPreview.setImageResource(R.drawable.ic_pause_black_24dp);
        }
    }
}
