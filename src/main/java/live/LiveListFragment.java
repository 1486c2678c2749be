/*
 * A tab of live sessions: subclasses supply only listType, and this class builds the list, fetches
 * on view creation and fills streams for the adapter. Both the response and error paths end in
 * showList, which hides the progress bar, toggles the empty note and refreshes the adapter. One
 * static request queue serves every tab.
 */
package live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import config.AppConstants;

/**
 * A tab of live sessions on the home screen: the sessions of one kind (see listType) loaded from
 * get_live_streams/?type=..., each with its picture, title, host and viewers. A tap joins the
 * session (LivePage with its "liveId"); an empty list shows a note instead.
 */
public abstract class LiveListFragment extends Fragment {

    public RecyclerView.Adapter adapter;
    /**
     * Backing list of the adapter, read by position in onBindViewHolder.
     */
    public final ArrayList<LiveStream> streams = new ArrayList<>();
    private TextView emptyText;
    private View progress;
    /**
     * Static, so it is created once from the application context and shared by all instances and
     * subclasses.
     */
    private static RequestQueue requestQueue;

    /**
     * The kind of sessions the tab lists, as the server names it ("all", "for_you", "upcoming",
     * "popular").
     */
    protected abstract String listType();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);
        RecyclerView list = view.findViewById(R.id.rv_live);
        emptyText = view.findViewById(R.id.tv_empty);
        progress = view.findViewById(R.id.pb_live);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StreamAdapter();
        list.setAdapter(adapter);
        // Loads again each time the view is created, for example when the fragment comes back from
        // the back stack.
        load();
        return view;
    }

    public void load() {
        // With no context the fragment is detached; nothing is loaded and the progress bar is left
        // as it is.
        if (getContext() == null) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET,
                AppConstants.baseUrl + "api/v1/" + "get_live_streams/?type=" + listType(),
                response -> {
                    // Cleared before parsing so a reload replaces the list. A parse failure
                    // partway through shows only the entries read up to that point.
                    streams.clear();
                    try {
                        JSONArray results = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            streams.add(LiveStream.fromJson(results.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showList();
                },
                error -> {
                    // On a network error, streams keeps its previous contents, so showList shows
                    // the old rows or the empty note.
                    DorvoVikUtils.getVolleyError(error, "LiveListFragment");
                    showList();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth header comes from the application context.
                return CacheUtils.getAuthHeader(requireContext().getApplicationContext());
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
        }
        requestQueue.add(request);
    }

    private void showList() {
        // A response can arrive after the view is destroyed; getView is then null and no view is
        // touched.
        if (getView() == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        emptyText.setVisibility(streams.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class StreamAdapter extends RecyclerView.Adapter<StreamHolder> {
        @NonNull
        @Override
        public StreamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StreamHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_stream, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StreamHolder holder, int position) {
            LiveStream stream = streams.get(position);
            holder.title.setText(stream.title);
            // A host with no name shows blank, while any other name is prefixed, so "host1" shows
            // "@host1".
            holder.host.setText(stream.hostName.isEmpty() ? "" : "@" + stream.hostName);
            // viewerCount is a String, so this is the CharSequence overload rather than a resource
            // id lookup.
            holder.viewers.setText(stream.viewerCount);
            try {
                // Load failures are caught so one bad thumbnail does not stop the row from
                // binding.
                Glide.with(holder.itemView).load(stream.thumbnail).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set on every bind and captures this row's stream, so a recycled row opens the
            // session now shown in it.
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(view.getContext(), LivePage.class);
                intent.putExtra("liveId", stream.id);
                view.getContext().startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return streams.size();
        }
    }

    private static class StreamHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView host;
        final TextView viewers;

        StreamHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_live_thumbnail);
            title = itemView.findViewById(R.id.tv_live_title);
            host = itemView.findViewById(R.id.tv_live_host);
            viewers = itemView.findViewById(R.id.tv_live_viewers);
        }
    }
}
