package audiocrop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

import java.io.File;
import java.io.IOException;

import utils.StorageUtils;

/**
 * Next on the crop screen: the chosen range of the track is written to a new WAV file in the
 * audio cache ("mediaapp/Audio" under the app's storage folder), and the screen closes with
 * RESULT_OK and "audio_path_trim" (that file), "audio_volume", "video_volume", "music_item" and
 * "type". Before the waveform has loaded, the whole track (audioPath) is returned as it is.
 */
public class AudioCropNextClickListener implements View.OnClickListener {

    public final AudioCropPage page;

    public AudioCropNextClickListener(AudioCropPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        try {
            if (page.audioPlayer != null && page.audioPlayer.isPlaying()) {
                page.audioPlayer.pause();
            }
        } catch (IllegalStateException e) {
            // already reset
        }
        String trimmedPath = page.audioPath;
        if (page.audioData != null && page.waveformView != null && page.waveformView.isInitialized()) {
            double start = page.waveformView.pixelsToSeconds(page.mStartPos);
            double end = page.waveformView.pixelsToSeconds(page.mEndPos);
            if (end <= start) {
                start = 0;
                end = page.audioData.getDurationMs() / 1000.0;
            }
            File folder = new File(StorageUtils.getStorageDir(page) + "/mediaapp/" + "Audio");
            File out = new File(folder, "trim_" + System.currentTimeMillis() + ".wav");
            try {
                page.audioData.writeWavFile(out, start, end);
                page.cachedFile = out;
                trimmedPath = out.getAbsolutePath();
            } catch (IOException e) {
                Toast.makeText(page, "Could not save the audio: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent result = new Intent();
        if (trimmedPath != null && !trimmedPath.isEmpty()) {
            result.putExtra("audio_path_trim", trimmedPath);
        }
        result.putExtra("audio_volume", page.audioVolume);
        result.putExtra("video_volume", page.videoVolume);
        if (page.musicItem != null) {
            result.putExtra("music_item", page.musicItem);
        }
        if (page.getIntent() != null && page.getIntent().hasExtra("type")) {
            result.putExtra("type", page.getIntent().getStringExtra("type"));
        }
        page.setResult(Activity.RESULT_OK, result);
        page.finish();
    }
}
