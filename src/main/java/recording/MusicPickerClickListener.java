package recording;

import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.PortraitCameraPage;
import com.dorvovik.dorvovik.add_music.ChooseMusicWithTab;

/**
 * Click listener of the recorder's music label: opens the music picker for a result under request
 * code 10. The chosen item comes back in onActivityResult ("music_item" and "type"), which opens
 * the crop dialog for it.
 */
public class MusicPickerClickListener implements View.OnClickListener {

    /** Must match the music picker's request code in PortraitCameraPage.onActivityResult. */
    private static final int MUSIC_PICKER_REQUEST = 10;

    private final PortraitCameraPage page;

    public MusicPickerClickListener(PortraitCameraPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.startActivityForResult(new Intent(page, ChooseMusicWithTab.class), MUSIC_PICKER_REQUEST);
    }
}
