package track;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Finds tracks in a file opened with a MediaExtractor.
 */
public class MediaTrackUtil {

    /** Index of the first track whose MIME type starts with "audio/", or -1 when there is none. */
    public static int findAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }
}
