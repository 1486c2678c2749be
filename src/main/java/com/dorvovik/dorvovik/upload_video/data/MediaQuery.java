/*
 * Reads video rows from the external MediaStore and turns them into VideoItem objects in batches.
 * The constructor runs the query once and keeps the cursor open. Each call to getVideoPagination
 * advances that same cursor by up to 30 rows, appends the new items to one shared list and returns
 * that list, so callers see every item read so far. Once the cursor is past its last row it is
 * closed, and later calls return the list unchanged.
 */
package com.dorvovik.dorvovik.upload_video.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class MediaQuery {
    /**
     * One list for the object's whole life; each call appends to it and returns this same
     * instance.
     */
    ArrayList<VideoItem> videoItems;
    private Context context;
    private Cursor cursor;
    /**
     * Counts rows read in the current call only; reset to 0 at the end of every call.
     */
    int total_item;

    public MediaQuery(Context context) {

        this.context = context;
        videoItems = new ArrayList<>();
        @SuppressLint("InlinedApi") final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
        };

        // content:// style URI for the "primary" external storage volume
        final Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Make the query.
        try {
            // If the query throws, cursor stays null; getVideoPagination then throws on
            // cursor.isClosed, and its catch returns the list as it is.
            cursor = context.getContentResolver().query(videos,
                    projection, // Which columns to return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    null        // Ordering
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        total_item = 0;

    }

    public ArrayList<VideoItem> getVideoPagination() {

        try {
            // Reads at most 30 more rows per call
            while (total_item < 30 && !cursor.isClosed() && cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                // Column indexes follow the projection order: 0 _ID, 2 TITLE, 3 DATA, 4
                // DISPLAY_NAME, 5 DURATION.
                item.set_ID(cursor.getString(0));


                // The ARTIST slot gets a micro thumbnail bitmap looked up by this row's _ID, not
                // the artist column.
                item.setARTIST(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)),
                        MediaStore.Video.Thumbnails.MICRO_KIND,
                        null));

                item.setTITLE(cursor.getString(2));
                item.setDATA(cursor.getString(3));
                item.setDISPLAY_NAME(cursor.getString(4));
                item.setDURATION(cursor.getString(5));

                // DURATION is in milliseconds, e.g. 125000 gives minute 2, second 5. A null or
                // non-numeric value throws here, the catch ends the batch, and this item is never
                // added.
                long seconds = Long.parseLong(item.getDURATION());
                int  minute = (int) (seconds / 1000)/ 60;
                int second = (int) (seconds / 1000) % 60;

                // Over 2:00 marks greater and under 0:45 marks smaller; 0:45 through 2:00 sets
                // neither. E.g. 2:05 is greater, 0:30 smaller, 1:30 neither.
                if (minute > 2 || (minute == 2 && second > 0)) {
                    item.setVideoGreater(true);
                } else if(minute < 1 && second < 45){
                    item.setVideoSmaller(true);
                }

                total_item++;

                // Overwrites the raw milliseconds with mm:ss text, so the numeric parse above must
                // come first.
                item.setDURATION(String.format("%02d:%02d", minute, second));
                videoItems.add(item);
            }
            // Closing only after the last row ends paging; a batch that stops at 30 leaves the
            // cursor open for the next call.
            if (!cursor.isClosed() && cursor.isAfterLast()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset so the next call can read another 30 rows.
        total_item = 0;

        return videoItems;
    }


}
