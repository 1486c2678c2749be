package mediainfo;

import android.media.MediaMetadataRetriever;

/**
 * Reads a media file's length from its metadata.
 */
public class MediaDurationUtil {

    /** Length in ms, or 0 when the file cannot be read or carries no duration. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            timber.log.Timber.tag("MediaDurationUtil").e("getDuration %s", e.toString());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
