package recording;

import android.media.MediaExtractor;

import java.util.List;

import a.a_2;
import a.c_2;
import a.i_2;
import mediainfo.MediaDurationUtil;
import track.MediaTrackUtil;

/**
 * Joins clips of different origins (camera and gallery) into one 720x1280 mp4 at 30 fps, 2 Mbit/s
 * H.264 video and AAC sound, with ffmpeg. Each clip is scaled to fit the frame and padded. When
 * only some clips have sound, the silent ones get a silent track of their own length, so the
 * joined file has sound throughout; when none has sound, the output has none either.
 */
public class ClipJoiner {

    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;

    public static void join(List<String> sources, String outputPath, i_2 callback) {
        if (sources.isEmpty()) {
            throw new IllegalStateException("we need at least one data source");
        }
        int count = sources.size();
        boolean[] hasAudio = new boolean[count];
        boolean anyAudio = false;
        long duration = 0;
        for (int i = 0; i < count; i++) {
            hasAudio[i] = hasAudioTrack(sources.get(i));
            anyAudio |= hasAudio[i];
            duration += MediaDurationUtil.getDuration(sources.get(i));
        }

        a_2 args = new a_2();
        args.add("ffmpeg");
        args.add("-y");
        for (String source : sources) {
            args.add("-i");
            args.add(source);
        }
        // Input index of the sound of each clip: its own, or an added silent input.
        String[] audioInputs = new String[count];
        int nextInput = count;
        for (int i = 0; i < count; i++) {
            if (hasAudio[i]) {
                audioInputs[i] = "[" + i + ":a]";
            } else if (anyAudio) {
                double seconds = MediaDurationUtil.getDuration(sources.get(i)) / 1000.0;
                args.add("-f");
                args.add("lavfi");
                args.add("-t");
                args.add(String.valueOf(seconds));
                args.add("-i");
                args.add("anullsrc=channel_layout=stereo:sample_rate=44100");
                audioInputs[i] = "[" + nextInput++ + ":a]";
            }
        }

        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < count; i++) {
            filter.append("[").append(i).append(":v]scale=").append(WIDTH).append(":").append(HEIGHT)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(WIDTH).append(":").append(HEIGHT)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30[v").append(i).append("];");
        }
        for (int i = 0; i < count; i++) {
            filter.append("[v").append(i).append("]");
            if (anyAudio) {
                filter.append(audioInputs[i]);
            }
        }
        filter.append("concat=n=").append(count).append(":v=1:a=").append(anyAudio ? 1 : 0).append("[outv]");
        if (anyAudio) {
            filter.append("[outa]");
        }
        args.add("-filter_complex");
        args.add(filter.toString());
        args.add("-map");
        args.add("[outv]");
        if (anyAudio) {
            args.add("-map");
            args.add("[outa]");
            args.add("-c:a");
            args.add("aac");
        }
        args.add("-c:v");
        args.add("libx264");
        args.add("-b:v");
        args.add("2000000");
        args.add("-r");
        args.add("30");
        args.add("-preset");
        args.add("superfast");
        args.add(outputPath);

        c_2.a(args, duration, callback);
    }

    private static boolean hasAudioTrack(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return MediaTrackUtil.findAudioTrack(extractor) != -1;
        } catch (Exception e) {
            timber.log.Timber.tag("ClipJoiner").e("hasAudioTrack %s", e.toString());
            return false;
        } finally {
            extractor.release();
        }
    }
}
