package recording;

import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.PortraitCameraPage;
import com.dorvovik.dorvovik.upload_video.VideoGalleryPage;

/**
 * Clicks on the recording screen:
 * 0: speed button, shows or hides the speed choices;
 * 1: delete button, removes the last clip;
 * 2: gallery button, opens the gallery to add clips for the time that is left (request 1235);
 * 3: record button, starts or stops a clip;
 * 4: close button of the effects panel.
 */
public class RecordControlsClickListener implements View.OnClickListener {

    public static final int REQUEST_GALLERY = 1235;

    private final PortraitCameraPage page;
    private final int action;

    public RecordControlsClickListener(PortraitCameraPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                page.filterGroup.setVisibility(page.filterGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case 1:
                page.deleteLastClip(true);
                break;
            case 2:
                Intent intent = new Intent(page, VideoGalleryPage.class)
                        .putExtra("capture_limit", page.maxRecordMillis - page.recordedMillis)
                        .putExtra("hash", page.hashTag)
                        .putExtra("trending_hashtags_list", page.trendingHashtagsList);
                page.startActivityForResult(intent, REQUEST_GALLERY);
                break;
            case 3:
                page.recordBtnClicked();
                break;
            case 4:
                page.toggleEffectsPanel();
                break;
        }
    }
}
