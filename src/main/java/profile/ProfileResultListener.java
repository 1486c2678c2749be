package profile;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;

import org.json.JSONArray;
import org.json.JSONObject;

import core.VideoByte;
import resource.Resource;

/**
 * Replies of the profile page, by code:
 * <ol start="0">
 * <li>get_userprofile/ failed: the loaders stop and, with no user shown, the error view shows;</li>
 * <li>the running live of a "watch live" link arrived (liveEvent): a live user's live opens in
 * place of this page; otherwise the profile is shown with the "notify me" dialog;</li>
 * <li>get_user_details_from_topic_id/ failed: as 0;</li>
 * <li>get_vb_list/ answered: {"results": [...]} is appended to the list, or marks its end;</li>
 * <li>follow_user/ failed: the follow button can be used again.</li>
 * </ol>
 */
public class ProfileResultListener implements Response.Listener<String>, Response.ErrorListener, Observer<Object> {

    private final ProfilePage page;
    private final int code;

    public ProfileResultListener(ProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        if (code == 3) {
            videosLoaded(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.showVolleyError(error);
        switch (code) {
            case 0:
            case 2:
                page.progressGif.setVisibility(View.GONE);
                page.loadingAnimation.setVisibility(View.GONE);
                if (page.user == null) {
                    page.errorLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                page.followRequested = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(Object value) {
        if (code != 1 || !(value instanceof Resource)) {
            return;
        }
        Resource<?> resource = (Resource<?>) value;
        if (resource.status == Resource.Status.LOADING) {
            return;
        }
        Object liveId = resource.data;
        if (resource.status == Resource.Status.SUCCESS && liveId != null && !liveId.toString().isEmpty()) {
            Intent intent = new Intent(page, LivePage.class);
            intent.putExtra("liveId", liveId.toString());
            page.startActivity(intent);
            page.finish();
            return;
        }
        page.loadingAnimation.setVisibility(View.GONE);
        page.initViews();
        if (resource.status == Resource.Status.SUCCESS) {
            page.showLiveNotifyDialog();
        }
    }

    /**
     * Appends one page of videos. An empty page marks the end of the list; the empty view shows
     * only when nothing has loaded at all.
     */
    private void videosLoaded(String response) {
        page.isLoading = false;
        page.progressGif.setVisibility(View.GONE);
        if (page.videoAdapter != null) {
            page.videoAdapter.removeLoadingRow();
        }
        try {
            JSONObject root = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            JSONArray results = root.getJSONArray("results");
            if (results.length() > 0) {
                for (int i = 0; i < results.length(); i++) {
                    page.videos.add(VideoByte.fromJson(results.getJSONObject(i)));
                }
                page.page++;
            } else {
                page.reachedEnd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (page.videoAdapter != null) {
            page.videoAdapter.setVideos(page.videos);
        }
        page.emptyAnimation.setVisibility(page.videos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
