/*
 * The dialog fetches the list page by page with Volley and fills a RecyclerView from users.
 * onCreateView builds the views, reads the cached followed ids, resolves isLoggedIn and asks for
 * the first page. After that, the scroll listener asks for more pages near the end. loadPage is
 * guarded by the loading and reachedEnd flags, appends parsed rows and advances page. Both of its
 * callbacks end in showState, which redraws only while the view exists. toggleFollow posts one
 * follow change and updates both the row and the cached followed ids.
 */
package followers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.UserProfileInfo;
import prefs.UserPrefs;
import config.AppConstants;

/**
 * Dialog listing the followers or the followed users ("follower" / "following", see setListType)
 * of userId, or of the signed-in user when no userId is given. Each row shows the user with a
 * follow toggle; a tap on the row opens that user's profile. A signed-out viewer who taps follow
 * is handed to the listener to log in. More rows load when the list is scrolled to its end.
 * <p>
 * GET get_follow_list/?user_id=&type=&page= (plus session_id when one is set), reply
 * {"results": [{"id", "username", "userprofile": {...}}], "has_next": bool}.
 */
public class FollowListDialog extends DialogFragment {

    /**
     * What the screen that opened the dialog does for it.
     */
    public interface Listener {
        /** A signed-out viewer wants to follow someone. */
        void openLoginPage();
    }

    /**
     * The opener may leave this null; onCreateView then fills it from UserPrefs. toggleFollow
     * treats null the same as false.
     */
    public Boolean isLoggedIn;
    public Listener listener;
    /**
     * When this is null or empty, the signed-in user's list is shown (see listOwnerId).
     */
    public String userId;
    /** The viewer's session id, sent with the list request. */
    public String sessionId;

    /**
     * One queue is shared by every instance of the dialog. It is built from the application
     * context so it does not keep a closed screen alive.
     */
    private static RequestQueue requestQueue;

    /**
     * Set this before the view is created, since onCreateView reads it for the title and the first
     * request. Any value other than "following" gets the followers title but is still sent to the
     * server unchanged.
     */
    private String listType = "follower";
    private final List<UserProfileInfo> users = new ArrayList<>();
    /**
     * Followed ids are stored as decimal strings, so each row's id is turned into text before
     * contains, add or remove.
     */
    private ArrayList<String> followingIds = new ArrayList<>();
    private UsersAdapter adapter;
    private View progress;
    private TextView emptyText;
    /**
     * This is the next page to request, starting at 1. It advances only after a reply parses, so
     * after a network error the next scroll asks for the same page again.
     */
    private int page = 1;
    /**
     * This is true while a request is out, so the scroll listener, which fires on every scroll
     * step, cannot send a second request for the same page.
     */
    private boolean loading;
    /**
     * Once set, no further page is requested by this instance. It is set by an empty page, by
     * has_next false, or by a reply that fails to parse.
     */
    private boolean reachedEnd;

    /**
     * The queue is created lazily on the first request and then reused; synchronized keeps two
     * callers from each creating one.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void setListType(String type) {
        this.listType = type;
    }

    public String getListType() {
        return listType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_follow_list, container, false);
        TextView title = root.findViewById(R.id.tv_title);
        title.setText("following".equals(listType) ? getString(R.string.following) : getString(R.string.followers));
        progress = root.findViewById(R.id.progress_bar);
        emptyText = root.findViewById(R.id.tv_empty);
        RecyclerView list = root.findViewById(R.id.rv_users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new UsersAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A load starts when the last visible row is at most two from the end. With 20
                // users, positions 18 and 19 trigger it.
                if (!loading && !reachedEnd
                        && layoutManager.findLastVisibleItemPosition() >= users.size() - 2) {
                    loadPage();
                }
            }
        });
        // The ids are read before the first request so rows on that page already know their follow
        // state.
        followingIds = CacheUtils.getUsers_following(requireContext());
        if (isLoggedIn == null) {
            isLoggedIn = UserPrefs.hasLoggedIn(requireContext());
        }
        loadPage();
        return root;
    }

    /** The user whose list is shown: userId, or the signed-in user. */
    private String listOwnerId() {
        if (userId != null && !userId.isEmpty()) {
            return userId;
        }
        return UserPrefs.getUserId(requireContext());
    }

    private void loadPage() {
        // getContext() is null once the dialog is detached, so a late scroll event sends nothing.
        if (loading || reachedEnd || getContext() == null) {
            return;
        }
        loading = true;
        progress.setVisibility(View.VISIBLE);
        String url = AppConstants.baseUrl + "api/v1/" + "get_follow_list/?user_id=" + listOwnerId()
                + "&type=" + listType + "&page=" + page;
        if (sessionId != null && !sessionId.isEmpty()) {
            url += "&session_id=" + sessionId;
        }
        // The application context is captured for the headers and the queue, so the callbacks do
        // not need the dialog to still be attached.
        final Context context = requireContext().getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            loading = false;
            try {
                JSONObject root = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
                JSONArray results = root.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    JSONObject profile = item.optJSONObject("userprofile");
                    // A row without userprofile becomes a user built from an empty object plus the
                    // username. If the profile gives no id (0), the item's own id is used instead.
                    UserProfileInfo user = UserProfileInfo.fromJson(profile != null ? profile : new JSONObject(),
                            JsonUtils.getJsonValueFromKey(item, "username"));
                    if (user.id == 0) {
                        user.id = JsonUtils.getIntegerValueFromJsonKey(item, "id");
                    }
                    user.isFollowing = followingIds.contains("" + user.id);
                    users.add(user);
                }
                // optBoolean defaults to true, so a reply without has_next ends the list only when
                // its results are empty.
                reachedEnd = results.length() == 0 || !root.optBoolean("has_next", true);
                page++;
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that fails to parse stops paging. page is not advanced, so otherwise
                // every scroll would fetch the same reply again. Rows added before the failure
                // stay in the list.
                reachedEnd = true;
            }
            showState();
        }, error -> {
            // An error leaves page and reachedEnd unchanged, so a later scroll retries the same
            // page.
            loading = false;
            DorvoVikUtils.showVolleyError(error);
            showState();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(context);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0f));
        queue(context).add(request);
    }

    private void showState() {
        // A reply can arrive after the view is destroyed; then only users changes, and nothing is
        // drawn.
        if (adapter == null || getView() == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the profile of a listed user. The own profile is shown by the own-profile screen.
     */
    protected void openProfile(UserProfileInfo user) {
        Intent intent = new Intent(getContext(), ProfilePage.class);
        intent.putExtra("user", user);
        startActivity(intent);
        dismiss();
    }

    /**
     * A signed-out viewer is sent to log in (through the listener). Otherwise follow_user/ is
     * posted for the row's user (the server toggles), and the row and the stored followed ids
     * change once it answers.
     */
    protected void toggleFollow(UserProfileInfo user, int position) {
        // Both null and false count as signed out.
        if (isLoggedIn == null || !isLoggedIn) {
            requestLogin();
            return;
        }
        final Context context = requireContext().getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.baseUrl + "api/v1/" + "follow_user/", response -> {
            // The row flips only after the server answers, because the server toggles. The ids are
            // re-read from the cache first so changes saved elsewhere are kept, then this id is
            // added once or removed and written back.
            user.isFollowing = !user.isFollowing;
            followingIds = CacheUtils.getUsers_following(context);
            if (user.isFollowing) {
                if (!followingIds.contains("" + user.id)) {
                    followingIds.add("" + user.id);
                }
            } else {
                followingIds.remove("" + user.id);
            }
            HelperMethods.updateUserFollowers(context, followingIds);
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        }, DorvoVikUtils::showVolleyError) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_following_id", "" + user.id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(context);
            }
        };
        // Ten seconds with no retry, because a repeated POST would toggle the follow again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0f));
        queue(context).add(request);
    }

    protected void requestLogin() {
        if (listener != null) {
            listener.openLoginPage();
        }
        // The dialog closes even when no listener is set.
        dismiss();
    }

    private class UsersAdapter extends RecyclerView.Adapter<UserHolder> {

        @NonNull
        @Override
        public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_follow_user, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UserHolder holder, int position) {
            UserProfileInfo user = users.get(position);
            holder.name.setText(user.getName());
            holder.username.setText("@" + user.username);
            if (user.profilePic != null && !user.profilePic.isEmpty()) {
                Glide.with(holder.itemView).load(user.profilePic).into(holder.picture);
            } else {
                holder.picture.setImageResource(R.drawable.ic_profile_red);
            }
            // The viewer's own row hides the follow button; it is found by comparing the row id,
            // as text, with the stored user id.
            boolean self = ("" + user.id).equals(UserPrefs.getUserId(holder.itemView.getContext()));
            holder.follow.setVisibility(self ? View.GONE : View.VISIBLE);
            holder.follow.setText(user.isFollowing ? R.string.following : R.string.follow);
            // The position is read at tap time rather than bind time, so the row redrawn is the
            // one now shown at that place.
            holder.follow.setOnClickListener(v -> toggleFollow(user, holder.getAdapterPosition()));
            holder.itemView.setOnClickListener(v -> openProfile(user));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final TextView username;
        final Button follow;

        UserHolder(@NonNull View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_user);
            name = itemView.findViewById(R.id.tv_name);
            username = itemView.findViewById(R.id.tv_username);
            follow = itemView.findViewById(R.id.btn_follow);
        }
    }
}
