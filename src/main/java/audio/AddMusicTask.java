package audio;

import com.dorvovik.dorvovik.BaseCameraActivity;

import java.io.File;

import ffmpeg.FfmpegCommand;
import ffmpeg.FfmpegRunner;
import VideoHandle.OnEditorListener;
import mediainfo.MediaDurationUtil;
import recording.FileUtils;
import utils.StorageUtils;

/**
 * Puts the chosen music under the video: the picture is copied, the music becomes the sound track
 * and the result ends with the shorter of the two. The new file is exported; if ffmpeg fails the
 * video is exported without music.
 */
public class AddMusicTask implements Runnable {

    private final BaseCameraActivity activity;
    private final String videoPath;

    public AddMusicTask(BaseCameraActivity activity, String videoPath) {
        this.activity = activity;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        File folder = new File(FileUtils.buildPath(StorageUtils.getStorageRoot(activity), new StringBuilder(), "/dorvovik/Videos"));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final String outputPath = new File(folder, "/music" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        FfmpegCommand args = new FfmpegCommand();
        args.add("ffmpeg");
        args.add("-y");
        args.add("-i");
        args.add(videoPath);
        args.add("-i");
        args.add(activity.musicPath);
        args.add("-map");
        args.add("0:v");
        args.add("-map");
        args.add("1:a");
        args.add("-c:v");
        args.add("copy");
        args.add("-c:a");
        args.add("aac");
        args.add("-shortest");
        args.add(outputPath);
        FfmpegRunner.run(args, MediaDurationUtil.getDuration(videoPath), new OnEditorListener() {
            @Override
            public void onSuccess() {
                activity.exportAndFinish(outputPath);
            }

            @Override
            public void onFailure() {
                timber.log.Timber.tag("BaseCameraActivity").e("addMusic failed, exporting without music");
                activity.exportAndFinish(videoPath);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }
}
