/*
 * Binds drafts to rows. A tap starts an activity through startActivityForResult; a delete removes
 * the draft from the adapter's list and from the JSON array stored under the Paper key
 * saved_draft_videos. The list is the caller's own, so removals also show in the page's list. The
 * optional itemListener is told before the activity starts, and after the stored copy is
 * rewritten.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import models.DraftVideo;

/**
 * Rows of the drafts page: cover, title and length of each draft. Tapping a draft continues it
 * where it was left (request 1234): a recording that was only saved goes to the cover page, a
 * draft saved on the upload page goes back there with its title, hashtags, categories, language
 * and size. The delete icon removes the draft from the list and from the stored drafts.
 */
public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.ViewHolder> {

    /** Told about changes of the list; the page overrides what it needs. */
    public interface DraftItemListener {
        /**
         * The empty defaults let the page implement only the callback it needs.
         */
        default void onDraftOpened(DraftVideo draft) {
        }

        default void onDraftDeleted(DraftVideo draft) {
        }
    }

    public final ArrayList<DraftVideo> drafts;
    public final Activity activity;
    public DraftItemListener itemListener;

    public DraftAdapter(ArrayList<DraftVideo> drafts, Activity activity) {
        this.drafts = drafts;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DraftVideo draft = drafts.get(position);
        // The cover falls back to the video file when the draft has no thumbnail, and Glide then
        // shows a frame of the video.
        String cover = draft.thumbnailFile != null && !draft.thumbnailFile.isEmpty() ? draft.thumbnailFile : draft.videoFile;
        Glide.with(activity).load(Uri.fromFile(new File(cover))).into(holder.thumbnail);
        holder.title.setText(draft.title);
        holder.duration.setText(draft.duration);
        holder.itemView.setOnClickListener(v -> openDraft(draft));
        // The position is taken at tap time rather than at bind time so that earlier deletions do
        // not point it at the wrong draft; NO_POSITION (-1) is rejected by deleteDraft's range
        // check.
        holder.delete.setOnClickListener(v -> deleteDraft(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }

    public final void openDraft(DraftVideo draft) {
        Intent intent;
        // A draft from a recording passes its video path under both filename and storage_path,
        // together with its length.
        if (draft.isFromRecording) {
            intent = new Intent(activity, ThumbnailNewPage.class)
                    .putExtra("filename", draft.videoFile)
                    .putExtra("storage_path", draft.videoFile)
                    .putExtra("duration", draft.duration);
        } else {
            // The thumbnail is passed both as a File extra and as its file name with a leading
            // slash, e.g. "/cover.jpg".
            File thumbnail = new File(draft.thumbnailFile);
            intent = new Intent(activity, UploadNewPage.class)
                    .putExtra("draft_video", true)
                    .putExtra("id_draft", draft.id)
                    .putExtra("filename", draft.videoFile)
                    .putExtra("thumbnail_file", thumbnail)
                    .putExtra("thumbnail_address", "/" + thumbnail.getName())
                    .putExtra("duration", draft.duration)
                    .putExtra("thumb_width", draft.thumbWidth)
                    .putExtra("thumb_height", draft.thumbHeight)
                    // as the cover page hands them on: "width" is the frame's height, "height" its width
                    .putExtra("width", draft.thumbHeight)
                    .putExtra("height", draft.thumbWidth)
                    .putExtra("trending_hashtags_list", draft.hashtags)
                    .putExtra("title_vid_draft", draft.title)
                    .putExtra("categ_id_vid_draft", draft.categoryId)
                    .putExtra("categ_lang_vid_draft", draft.categoryLang)
                    .putExtra("lang_vid_draft", draft.lang)
                    .putExtra("audio_path", draft.audioPath)
                    .putExtra("saved_filter_image", draft.emoji)
                    .putExtra("filter", draft.filter);
        }
        if (itemListener != null) {
            itemListener.onDraftOpened(draft);
        }
        // Request code 1234 lets the page recognise the result of a continued draft.
        activity.startActivityForResult(intent, 1234);
    }

    /** Removes the draft at position from the list and its entry (same id) from Paper. */
    public final void deleteDraft(int position) {
        // Out-of-range positions, including NO_POSITION (-1) from a row that is being removed, do
        // nothing.
        if (position < 0 || position >= drafts.size()) {
            return;
        }
        DraftVideo draft = drafts.remove(position);
        // The row is removed before the stored copy is rewritten, so a storage error leaves the
        // draft off the screen but still stored.
        notifyItemRemoved(position);
        try {
            // The stored drafts form one JSON array string. Each entry whose id differs from the
            // removed draft's id is copied to a new array, so every entry with that id is dropped.
            String saved = Paper.book().read("saved_draft_videos");
            JSONArray kept = new JSONArray();
            if (saved != null && !saved.isEmpty()) {
                JSONArray all = new JSONArray(saved);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject entry = all.getJSONObject(i);
                    if (!draft.id.equals(entry.optString("id"))) {
                        kept.put(entry);
                    }
                }
            }
            // Written even when nothing was stored, which leaves "[]".
            Paper.book().write("saved_draft_videos", kept.toString());
        } catch (Exception e) {
            // Parse and storage errors are only logged; the listener is still told.
            timber.log.Timber.tag("DraftAdapter").e("deleteDraft %s", e.toString());
        }
        if (itemListener != null) {
            itemListener.onDraftDeleted(draft);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView title;
        public final TextView duration;
        public final ImageView delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.draft_thumbnail);
            title = itemView.findViewById(R.id.draft_title);
            duration = itemView.findViewById(R.id.draft_duration);
            delete = itemView.findViewById(R.id.draft_delete);
        }
    }
}
