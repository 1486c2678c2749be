package listeners;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import models.V2VideoListViewItem;
import config.AppConstants;

/**
 * Replies on the own-profile page, by code:
 * <ol start="0">
 * <li>get_profile failed: the loader stops and, with no profile shown, the error view shows;</li>
 * <li>the Remote Config fetch finished: a successful fetch is activated and its "chat_enabled"
 * value, when set, switches chat on or off;</li>
 * <li>get_vb_list/ answered ({"results": [...]}): the videos are appended, or the end of the list
 * is marked.</li>
 * </ol>
 */
public class ProfileRequestCallback implements Response.Listener<String>, Response.ErrorListener,
        OnCompleteListener<Void> {

    private final CurrentUserProfilePage page;
    private final int code;

    public ProfileRequestCallback(CurrentUserProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        if (code != 2) {
            return;
        }
        page.loading = false;
        page.loadingGif.setVisibility(View.GONE);
        if (page.videoAdapter != null) {
            page.videoAdapter.removeLoadingRow();
        }
        try {
            JSONArray results = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).getJSONArray("results");
            if (results.length() > 0) {
                for (int i = 0; i < results.length(); i++) {
                    page.videoItems.add(V2VideoListViewItem.fromJson(results.getJSONObject(i)));
                }
                page.page_next++;
            } else {
                page.endReached = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (page.videoAdapter != null) {
            page.videoAdapter.setItems(page.videoItems);
        }
        page.errorLoading.setVisibility(page.videoItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (code != 0) {
            return;
        }
        DorvoVikUtils.showVolleyError(error);
        page.loadingGif.setVisibility(View.GONE);
        if (page.essentials == null) {
            page.errorContainer.setVisibility(View.VISIBLE);
            Toast.makeText(page, "We had some trouble getting your profile.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (code != 1 || !task.isSuccessful()) {
            return;
        }
        page.firebaseRemoteConfig.activate().addOnCompleteListener(activated -> {
            String chatEnabled = page.firebaseRemoteConfig.getString("chat_enabled");
            if (chatEnabled != null && !chatEnabled.isEmpty()) {
                AppConstants.chatEnabled = Boolean.parseBoolean(chatEnabled);
            }
        });
    }
}
