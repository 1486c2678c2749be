package recording;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorvovik.dorvovik.PortraitCameraPage;


/**
 * Run on the main thread once the crop dialog returned a track: the cropped file becomes the
 * recording's music, the music label shows the track's name, and a player is prepared at the
 * point that matches the footage already recorded (as onStart does).
 */
public class AddMusicTask implements Runnable {

    private final PortraitCameraPage page;
    private final String musicId;

    public AddMusicTask(PortraitCameraPage page, String musicId) {
        this.page = page;
        this.musicId = musicId;
    }

    @Override
    public void run() {
        timber.log.Timber.tag(page.logTag).d("music %s ready at %s", musicId, page.audioPath);
        page.isAudioCropVisible = false;
        page.selectedMusic = page.musicItem;
        page.musicPath = page.audioPath;
        if (page.musicItem.name != null && !page.musicItem.name.isEmpty()) {
            page.musicText.setText(page.musicItem.name);
        }
        if (page.musicPlayer != null) {
            page.musicPlayer.release();
            page.musicPlayer = null;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(page.musicPath);
            player.setOnCompletionListener(new PlaybackCompletionListener(page, 0));
            player.prepare();
            player.seekTo((int) page.recordedMillis);
            page.musicPlayer = player;
        } catch (Exception e) {
            timber.log.Timber.tag(page.logTag).e("music player %s", e.toString());
            if (player != null) {
                player.release();
            }
        }
    }
}
