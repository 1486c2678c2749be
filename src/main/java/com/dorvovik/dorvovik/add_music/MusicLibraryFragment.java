/*
 * Loads library tracks page by page into the shared tracks list, shows them through MusicAdapter,
 * and hands selections and finished downloads to the host activity. loadTracks guards itself with
 * the loading and hasMore flags, so the first call from onCreateView and later calls from the
 * scroll listener can both use it freely; each parsed page advances nextPage. A selection flows
 * from the adapter's click to notifySelection and on to a MusicSelectionListener host.
 * startDownloadProcess reads the host's selectedMusic, so the host must have stored the selection
 * before calling it. store, cacheFileOf and failDownload are static and need only an Activity or
 * Context.
 */
package com.dorvovik.dorvovik.add_music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import audiocrop.DownloadCallback;
import api.MusicDownloadApi;
import timber.log.Timber;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.StorageUtils;
import config.AppConstants;
import models.MusicItem;

/**
 * The "Library" tab of the music picker: the app's music library, loaded page by page from the
 * backend (GET api/v1/music/?page=N, more pages while scrolling to the end). Tapping a track
 * selects it (again: unselects) and tells the host. startDownloadProcess stores the selected
 * track in the audio cache ("mediaapp/Audio" under the app's storage folder, named after the last
 * part of its URL) unless it is there already, points the item's path at that file (store, which the
 * "use audio" page shares), and then has the host open the crop screen (when the host has a video)
 * or return the track.
 */
public class MusicLibraryFragment extends Fragment {

    /**
     * Sent as the type with each selection and set on every parsed track.
     */
    public static final String TYPE = "library";

    /**
     * Implemented by the host activity. The item is null when a row was unselected, and the type
     * is then null too.
     */
    public interface MusicSelectionListener {
        void onMusicSelected(MusicItem item, String type);
    }

    /**
     * Only loadTracks appends to this list. The adapter shares the same list object, so each
     * append is followed by notifyItemRangeInserted.
     */
    public final ArrayList<MusicItem> tracks = new ArrayList<>();
    public MusicAdapter adapter;
    public RecyclerView musicList;
    public View progressView;
    public TextView emptyText;
    /**
     * Paging state: nextPage is the page to request next; hasMore turns false when a reply has no
     * next link or fails to parse; loading blocks a second request while one is in flight.
     */
    public int nextPage = 1;
    public boolean hasMore = true;
    public boolean loading = false;
    /**
     * Created on the first load and stopped and dropped in onDestroy. The callbacks still check
     * isAdded because a reply can arrive after the view is gone.
     */
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        musicList = view.findViewById(R.id.rv_music);
        progressView = view.findViewById(R.id.progress_bar);
        emptyText = view.findViewById(R.id.tv_empty);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        musicList.setLayoutManager(layoutManager);
        // The adapter reports null on unselect, and notifySelection passes that null on.
        adapter = new MusicAdapter(tracks, item -> notifySelection(item, TYPE));
        musicList.setAdapter(adapter);
        musicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the last visible row is within three of the end, and
                // only while scrolling down. For example, with 20 tracks loaded, row 17 coming
                // into view starts the next page.
                if (dy > 0 && !loading && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= tracks.size() - 3) {
                    loadTracks();
                }
            }
        });
        // First page only; later pages come from the scroll listener.
        loadTracks();
        return view;
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    public void notifySelection(MusicItem item, String type) {
        if (getActivity() instanceof MusicSelectionListener) {
            ((MusicSelectionListener) getActivity()).onMusicSelected(item, item == null ? null : type);
        }
    }

    public void loadTracks() {
        // A null context means the fragment is detached, and the requireContext call below would
        // throw.
        if (loading || !hasMore || getContext() == null) {
            return;
        }
        loading = true;
        progressView.setVisibility(View.VISIBLE);
        // The application context outlives the fragment, so neither the request nor the queue
        // keeps the fragment's activity alive.
        final Context context = requireContext().getApplicationContext();
        String url = AppConstants.baseUrl + "api/v1/" + "music/?page=" + nextPage;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            // Cleared before the isAdded check so the flag is not left set when the fragment has
            // gone.
            loading = false;
            if (!isAdded()) {
                return;
            }
            progressView.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                JSONArray results = json.optJSONArray("results");
                // Marks where the new page starts, so that only the appended rows are announced to
                // the adapter.
                int before = tracks.size();
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        tracks.add(parseTrack(results.getJSONObject(i)));
                    }
                }
                // More pages exist only while next is present and not empty. The isNull check is
                // needed because optString gives the text "null" for a JSON null.
                hasMore = !json.isNull("next") && !json.optString("next").isEmpty();
                // Advances only after a parsed reply. An error reply leaves both nextPage and
                // hasMore unchanged, so the next scroll asks for the same page again.
                nextPage++;
                adapter.notifyItemRangeInserted(before, tracks.size() - before);
            } catch (Exception e) {
                // A malformed page stops paging for the rest of this fragment's life.
                hasMore = false;
                Timber.tag("MusicLibrary").e("music list: %s", e.toString());
            }
            emptyText.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> {
            loading = false;
            if (!isAdded()) {
                return;
            }
            progressView.setVisibility(View.GONE);
            emptyText.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(context);
            }
        };
        // A 15000 ms timeout with one retry; a multiplier of 1 keeps the retry at the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    /** A library track: id, title, author_name, image_url and audio_url (the stored file). */
    public static MusicItem parseTrack(JSONObject json) {
        MusicItem item = new MusicItem();
        // optString gives "" for a missing key, so a track without audio_url has an empty path and
        // store does nothing for it.
        item.musicId = json.optString("id");
        item.name = json.optString("title");
        item.authorName = json.optString("author_name");
        item.imageUrl = json.optString("image_url");
        item.path = json.optString("audio_url");
        item.type = TYPE;
        return item;
    }

    /** The track's place in the audio cache: its URL's last part in "mediaapp/Audio". */
    public static File cacheFileOf(Context context, MusicItem item) {
        File folder = new File(StorageUtils.getStorageDir(context) + "/mediaapp/" + "Audio");
        // The file name is the text after the last slash of the track's URL: ".../music/song.mp3"
        // gives song.mp3, so two tracks whose URLs end the same way share one cache file.
        String[] pieces = item.path.split("/");
        return new File(folder, pieces[pieces.length - 1]);
    }

    public void startDownloadProcess() {
        if (!(getActivity() instanceof ChooseMusicWithTab)) {
            return;
        }
        final ChooseMusicWithTab host = (ChooseMusicWithTab) getActivity();
        // May be null; store then returns without running next, so nothing happens.
        final MusicItem item = host.selectedMusic;
        store(host, item, () -> continueWith(host));
    }

    /**
     * Stores the track in the audio cache unless it is there already (the "Downloading ..." dialog
     * meanwhile), points its path at the stored file, then runs next; a failed download is told.
     */
    public static void store(final Activity host, final MusicItem item, final Runnable next) {
        if (item == null || item.path == null || item.path.isEmpty()) {
            return;
        }
        final File target = cacheFileOf(host, item);
        // An existing cache file counts as stored: the path switches to it and next runs at once,
        // with no dialog or network call.
        if (target.exists()) {
            item.path = target.getAbsolutePath();
            next.run();
            return;
        }
        // Not cancelable, so the user waits until the request ends; every outcome below dismisses
        // it.
        final ProgressDialog downloadDialog = new ProgressDialog(host);
        downloadDialog.setTitle("Downloading ...");
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        MusicDownloadApi.client.create(MusicDownloadApi.class)
                .downloadFile(item.path.replace(MusicDownloadApi.STORAGE_HOST, ""))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            // Non-2xx replies arrive here, not in onFailure, and their status code
                            // goes into the toast.
                            host.runOnUiThread(() -> failDownload(host, downloadDialog, "Could not download the audio (" + response.code() + ")"));
                            return;
                        }
                        // Retrofit delivers onResponse on the Android main thread, so the body is
                        // written to the file on a new thread. runOnUiThread then brings the
                        // dialog, the path change and next back to the UI thread.
                        new Thread(() -> {
                            try {
                                DownloadCallback.save(body, target);
                                host.runOnUiThread(() -> {
                                    downloadDialog.dismiss();
                                    item.path = target.getAbsolutePath();
                                    next.run();
                                });
                            } catch (Exception e) {
                                // A partly written file is removed so that a later attempt does
                                // not find it through target.exists() and treat it as stored.
                                target.delete();
                                host.runOnUiThread(() -> failDownload(host, downloadDialog, "Could not save the audio"));
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Covers network errors and other failures that produce no HTTP status
                        // code.
                        host.runOnUiThread(() -> failDownload(host, downloadDialog, "Could not download the audio"));
                    }
                });
    }

    public void continueWith(ChooseMusicWithTab host) {
        // The host may have closed during the download; if so, neither the crop screen nor the
        // return is started.
        if (host.isFinishing()) {
            return;
        }
        // Any non-empty fileName sends the track to the crop screen; an empty one hands the track
        // back at once.
        if (!host.fileName.equals("")) {
            host.openAudioCrop();
        } else {
            host.returnSelectedMusic();
        }
    }

    public static void failDownload(Activity host, ProgressDialog downloadDialog, String message) {
        // The isShowing check lets this run even when the dialog has already been dismissed.
        if (downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        Toast.makeText(host, message, Toast.LENGTH_SHORT).show();
    }

    /** Rows of tracks (picture, title, author); one can be selected at a time. */
    public static class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

        public interface OnSelect {
            void onSelect(MusicItem item);
        }

        public final List<MusicItem> items;
        public final OnSelect onSelect;
        /**
         * Adapter position of the selected row, or NO_POSITION when no row is selected.
         */
        public int selected = RecyclerView.NO_POSITION;

        public MusicAdapter(List<MusicItem> items, OnSelect onSelect) {
            this.items = items;
            this.onSelect = onSelect;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            MusicItem item = items.get(position);
            holder.name.setText(item.name);
            holder.author.setText(item.getAuthorName());
            if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
                Glide.with(holder.itemView.getContext()).load(item.imageUrl).into(holder.picture);
            } else {
                holder.picture.setImageResource(R.drawable.background_curved_grey);
            }
            // Set on every bind so a recycled row does not keep an old highlight.
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(v -> {
                // Read when the row is clicked, because the position it was bound at can be stale
                // after pages are inserted.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selected;
                // Tapping the selected row again clears the selection, and tapping another row
                // moves it. For example, with row 2 selected, tapping row 5 redraws rows 2 and 5
                // and reports the item at 5.
                selected = pos == selected ? RecyclerView.NO_POSITION : pos;
                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(pos);
                // Reports null when the tap cleared the selection.
                onSelect.onSelect(selected == RecyclerView.NO_POSITION ? null : items.get(selected));
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView picture;
            public final TextView name;
            public final TextView author;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                picture = itemView.findViewById(R.id.iv_music_pic);
                name = itemView.findViewById(R.id.tv_music_name);
                author = itemView.findViewById(R.id.tv_author);
            }
        }
    }
}
