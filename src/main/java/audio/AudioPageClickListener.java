package audio;

import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.PortraitCameraPage;
import com.dorvovik.dorvovik.add_music.MusicLibraryFragment;
import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

/**
 * Clicks of the "use audio" page, by action:
 * 0 (back): leaves the page;
 * 1 (use this audio): stops the sound, stores it as the library tab does and opens the recorder with
 * the stored file ("music_item" as the recorder's item, "type" "library"); a guest is sent to the
 * login page first.
 */
public class AudioPageClickListener implements View.OnClickListener {

    public final UseAudioPage page;
    public final int action;

    public AudioPageClickListener(UseAudioPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                page.onBackPressed();
                break;
            case 1:
                useAudio();
                break;
            default:
                break;
        }
    }

    public void useAudio() {
        if (page.musicItem == null) {
            return;
        }
        if (!page.loggedIn) {
            page.openLoginPage();
            return;
        }
        if (page.mediaPlayer != null && page.mediaPlayer.isPlaying()) {
            page.mediaPlayer.pause();
        }
        final models.MusicItem item = page.musicItem.toRecorderItem();
        // the recorder works on the stored sound, as with a track from the library tab
        MusicLibraryFragment.store(page, item, () -> {
            Intent intent = new Intent(page, PortraitCameraPage.class);
            intent.putExtra("music_item", item);
            intent.putExtra("type", "library");
            page.startActivity(intent);
        });
    }
}
