package audio;

import com.dorvovik.dorvovik.BaseCameraActivity;

import java.io.File;

import a.a_2;
import a.c_2;
import a.i_2;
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
        a_2 args = new a_2();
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
        c_2.a(args, MediaDurationUtil.getDuration(videoPath), new i_2() {
            @Override
            public void onSuccess() {
                activity.exportAndFinish(outputPath);
            }

            @Override
            public void a() {
                timber.log.Timber.tag("BaseCameraActivity").e("addMusic failed, exporting without music");
                activity.exportAndFinish(videoPath);
            }

            @Override
            public void b(float progress) {
            }
        });
    }
}
