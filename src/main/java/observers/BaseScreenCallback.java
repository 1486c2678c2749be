package observers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseActivity;
import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import data.VideoItem;
import timber.log.Timber;

/**
 * Listener of a base screen, one per use:
 * <ul>
 * <li>As the failure listener of BaseActivity.fetchLastLocation: no location could be read, so the
 * screen's onLocationResult gets its Firebase token with a null location.</li>
 * <li>As the Volley listener of UseAudioPage.loadVideos: the page of videos made with the sound
 * ({"count", "next", "results": [...]}) is appended to the page's list, "next" becomes the URL of
 * the following page (null at the end) and loading is over.</li>
 * <li>As the LiveData observer of a list screen's load state (a resource.Resource or wallet.Resource):
 * LOADING shows the screen's progress view; SUCCESS hides it and redraws the screen's lists;
 * ERROR hides it, shows the retry view when the screen has one, and the message.</li>
 * </ul>
 */
public class BaseScreenCallback implements OnFailureListener, Response.Listener<String>, Observer<Object> {

    private final BaseActivity activity;

    public BaseScreenCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        Timber.tag("Base").e("getLastLocation failed: %s", e.toString());
        activity.onLocationResult(activity.firebaseToken, null);
    }

    @Override
    public void onResponse(String response) {
        UseAudioPage page = (UseAudioPage) activity;
        page.loadingVideos = false;
        page.isPageLoading = false;
        page.progressGif.setVisibility(View.GONE);
        try {
            JSONObject root = new JSONObject(response);
            JSONArray results = root.optJSONArray("results");
            Gson gson = new Gson();
            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    page.videos.add(gson.fromJson(results.getJSONObject(i).toString(), VideoItem.class));
                }
            }
            page.videosUrl = root.isNull("next") ? null : root.optString("next", null);
            if (root.has("count")) {
                page.videosCountText.setText(root.optInt("count") + " videos");
            }
            page.currentPage++;
            page.errorLayout.setVisibility(page.videos.isEmpty() ? View.VISIBLE : View.GONE);
            page.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Timber.tag("UseAudioActivity").e("videos response: %s", e.toString());
            if (page.videos.isEmpty()) {
                page.errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onChanged(Object value) {
        String status = null;
        String message = null;
        if (value instanceof resource.Resource) {
            resource.Resource<?> res = (resource.Resource<?>) value;
            status = res.status.name();
            message = res.message;
        } else if (value instanceof wallet.Resource) {
            wallet.Resource<?> res = (wallet.Resource<?>) value;
            status = res.status.name();
            message = res.message;
        }
        if (status == null) {
            return;
        }
        View progress = activity.findViewById(R.id.progress_bar);
        View retry = activity.findViewById(R.id.retry);
        switch (status) {
            case "LOADING":
                if (progress != null) progress.setVisibility(View.VISIBLE);
                if (retry != null) retry.setVisibility(View.GONE);
                break;
            case "SUCCESS":
                if (progress != null) progress.setVisibility(View.GONE);
                if (retry != null) retry.setVisibility(View.GONE);
                refreshLists(activity.getWindow().getDecorView());
                break;
            default:
                if (progress != null) progress.setVisibility(View.GONE);
                if (retry != null) retry.setVisibility(View.VISIBLE);
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /** Redraws every list of the screen so that the rows show the data just loaded. */
    private static void refreshLists(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshLists(group.getChildAt(i));
            }
        }
    }
}
