/*
 * Previews a track in a looping MediaPlayer and lets a seek bar pick a start in whole seconds.
 * Done stops the preview, dismisses the dialog and reports to the hosting activity, but only if
 * that activity implements AudioCropListener. A non-zero start is cut with ffmpeg into a new m4a
 * file under the storage root. The callback gets that path on success, and null when the start is
 * 0 or the cut fails. musicItem must be set before the view is created.
 */
package audiocrop;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvovik.dorvovik.R;

import java.io.File;

import ffmpeg.FfmpegCommand;
import ffmpeg.FfmpegRunner;
import VideoHandle.OnEditorListener;
import recording.FileUtils;
import utils.StorageUtils;
import models.MusicItem;

/**
 * Lets the user choose where the music starts. The track plays from the chosen second; Done cuts
 * the track from there with ffmpeg and hands the cut file to the screen (AudioCropListener). When
 * the start is 0 or the cut fails, the screen gets null and uses the track's own path.
 */
public class AudioCropDialog extends DialogFragment {

    public interface AudioCropListener {
        void onAudioCropped(String audioPath, MusicItem musicItem);
    }

    public MusicItem musicItem;
    public MediaPlayer player;
    /**
     * Whole seconds from the seek bar; 0 means the track is not cut at all.
     */
    public int startSeconds = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_audio_crop, container, false);
        TextView nameText = view.findViewById(R.id.music_name);
        TextView startText = view.findViewById(R.id.crop_start_time);
        SeekBar startBar = view.findViewById(R.id.crop_start_seekbar);
        Button doneButton = view.findViewById(R.id.btn_crop_done);

        nameText.setText(musicItem.name);
        startText.setText(formatSeconds(0));
        // Progress counts seconds, because the bar's max is set to the duration in seconds; the
        // label follows every step, while the player seeks only once, when the drag ends.
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startSeconds = progress;
                startText.setText(formatSeconds(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    // Seconds to milliseconds, for example 12 becomes 12000.
                    player.seekTo(startSeconds * 1000);
                    player.start();
                }
            }
        });

        // Preparation is asynchronous, so the bar keeps its layout max until the player is ready;
        // on an error the player can stay created but unprepared, which stopPlayer tolerates.
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(musicItem.path);
            player.setLooping(true);
            player.setOnPreparedListener(mp -> {
                // Integer division drops the last partial second, for example 185400 ms gives a
                // max of 185.
                startBar.setMax(mp.getDuration() / 1000);
                mp.start();
            });
            player.prepareAsync();
        } catch (Exception e) {
            timber.log.Timber.tag("AudioCropDialog").e("preview %s", e.toString());
        }

        doneButton.setOnClickListener(v -> crop());
        return view;
    }

    public final void crop() {
        stopPlayer();
        // Context, listener and item are read before dismiss(), since the fragment can lose its
        // host afterwards and requireContext() would then throw.
        final Context context = requireContext();
        final AudioCropListener listener = getActivity() instanceof AudioCropListener ? (AudioCropListener) getActivity() : null;
        final MusicItem item = musicItem;
        dismiss();
        if (listener == null) {
            return;
        }
        if (startSeconds == 0) {
            listener.onAudioCropped(null, item);
            return;
        }
        File folder = new File(FileUtils.buildPath(StorageUtils.getStorageRoot(context), new StringBuilder(), "/dorvovik/Audio"));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name carries the current time in ms so each cut gets a new file; -y lets ffmpeg
        // overwrite without asking.
        final String outputPath = new File(folder, "/crop" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        FfmpegCommand args = new FfmpegCommand();
        args.add("ffmpeg");
        args.add("-y");
        // With -ss before -i ffmpeg seeks in the input, so the output begins at the chosen second;
        // -vn drops any video or cover stream and the audio is re-encoded to AAC.
        args.add("-ss");
        args.add(String.valueOf(startSeconds));
        args.add("-i");
        args.add(item.path);
        args.add("-vn");
        args.add("-c:a");
        args.add("aac");
        args.add(outputPath);
        FfmpegRunner.run(args, 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onAudioCropped(outputPath, item);
            }

            @Override
            public void onFailure() {
                listener.onAudioCropped(null, item);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * stop() can throw on a player that never finished preparing, so it is caught and release()
     * still runs; nulling the field makes the later call from onDestroyView do nothing.
     */
    public final void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        stopPlayer();
        super.onDestroyView();
    }

    private static String formatSeconds(int seconds) {
        // 75 seconds gives "01:15"; 100 minutes or more widen the minutes field.
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
