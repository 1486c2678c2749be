/*
 * Shows the user's saved video drafts in a vertical list. onCreate reads a single JSON array
 * string stored in Paper under "saved_draft_videos" and turns each element into a DraftVideo. It
 * hands the resulting list to a DraftAdapter and registers this activity as the adapter's item
 * listener. When a screen started with request code 1234 returns RESULT_OK, this page passes
 * RESULT_OK on to its own caller and closes.
 */
package com.dorvovik.dorvovik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.paperdb.Paper;

import java.util.ArrayList;

import adapters.DraftAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import di.JsonUtils;

import models.DraftVideo;

public class DraftPage extends AppCompatActivity implements DraftAdapter.DraftItemListener {

    public final String logTag = DraftPage.class.getSimpleName();
    public RecyclerView draftsRecyclerView;
    public DraftAdapter draftsAdapter;
    public ArrayList<DraftVideo> drafts;

    public String selectedTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before Paper.book() is read below.
        Paper.init(this);
        setTheme(R.style.LightTheme2020);
        setContentView(R.layout.activity_draft);

        draftsRecyclerView = findViewById(R.id.drafts_rv);
        drafts = new ArrayList<DraftVideo>();
        DraftVideo draft;
        JSONArray jsonArray;
        JSONObject draftObject;
        String saved_drafts = Paper.book().read("saved_draft_videos");
        // When nothing is stored, or the stored string is empty, drafts stays empty and the
        // adapter gets an empty list.
        if (saved_drafts != null && !saved_drafts.isEmpty()) {
            timber.log.Timber.tag(logTag).i("draft onCreate: %s", saved_drafts);
            // One try wraps the whole loop. If element 3 fails to parse, elements 0 to 2 stay in
            // the list and the rest are dropped. If the top-level array is malformed, the list
            // stays empty.
            try {
                jsonArray = new JSONArray(saved_drafts);
                for (int v = 0; v < jsonArray.length(); v++) {
                    draftObject = jsonArray.getJSONObject(v);
                    draft = new DraftVideo();
                    draft.title = JsonUtils.getString(draftObject, "title_vid_draft");
                    draft.categoryId = JsonUtils.getString(draftObject, "categ_id_vid_draft");
                    draft.categoryLang = JsonUtils.getString(draftObject, "categ_lang_vid_draft");
                    draft.hashtags = JsonUtils.getString(draftObject, "hashtags_vid_draft");
                    draft.lang = JsonUtils.getString(draftObject, "lang_vid_draft");
                    draft.videoFile = JsonUtils.getString(draftObject, "video_file_draft");
                    draft.thumbnailFile = JsonUtils.getString(draftObject, "thumbnail_file_draft");
                    draft.duration = JsonUtils.getString(draftObject, "duration");
                    draft.thumbWidth = JsonUtils.getInt(draftObject, "thumb_width");
                    draft.thumbHeight = JsonUtils.getInt(draftObject, "thumb_height");
                    draft.audioPath = JsonUtils.getString(draftObject, "audio_path_draft");
                    draft.emoji = JsonUtils.getString(draftObject, "emoji_draft");
                    draft.filter = JsonUtils.getString(draftObject, "filter_draft");
                    draft.isFromRecording = JsonUtils.getBoolean(draftObject, "is_from_recording");
                    // Drafts saved without an id get one from the current time
                    draft.id = ((JsonUtils.getString(draftObject, "id")).isEmpty()) ? "" + System.currentTimeMillis() : JsonUtils.getString(draftObject, "id");

                    // The generated id is never written back to Paper here. An id-less draft
                    // therefore gets a new id on every visit, and two such drafts read in the same
                    // millisecond share one.
                    drafts.add(draft);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // The adapter is built on the same list object that was filled above.
        draftsAdapter = new DraftAdapter(drafts, this);
        draftsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        draftsRecyclerView.setAdapter(draftsAdapter);
        draftsAdapter.itemListener = this;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1234 closes this page, forwarding success to its
        // caller. Any other result leaves the list open.
        if(requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The toolbar's home arrow acts like back. Returning true for every item marks all menu
     * selections as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }
        return true;
    }
}
