/*
 * Shows a list of User records as rows with name, handle, counts, a profile picture, an optional
 * badge and follow controls. The constructors read the stored user id from Paper and the cached
 * followed-user ids before any row is bound. onBindViewHolder fills each row and wires its clicks:
 * they either open one of two profile screens or call followThisUser. followThisUser posts to the
 * follow endpoint through one shared Volley queue and, on success, flips the user's flag, adjusts
 * the count, updates the id list and hands it to HelperMethods. loadImage tries up to three image
 * sources in turn, waiting one second between tries.
 */
package com.dorvovik.dorvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.data.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.paperdb.Paper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UsersArrayAdapter extends RecyclerView.Adapter<UsersArrayAdapter.ViewHolder> {

    public static final String TAG = "UsersArrayAdapter";
    /**
     * Held by reference, not copied, so changes the caller makes are seen on the next bind;
     * getItemCount treats a null list as empty.
     */
    private ArrayList<User> users;
    /**
     * Followed user ids as strings; only followThisUser's success path changes it, and then passes
     * the whole list to HelperMethods.updateUserFollowers.
     */
    private ArrayList<String> usersFollowed;
    /**
     * Empty string when nothing is stored, so it never equals a row's numeric id and every row
     * then shows follow controls and opens ProfileActivity.
     */
    private String user_id ;
    /**
     * Gates the three follow controls: when false, a tap calls the listener's login() instead of
     * sending a request.
     */
    private boolean isLoggedIn;
    private Context context;
    private UsersArrayAdapter.OnItemClickListener mListener;
    /**
     * Static, so all adapter instances share one queue; followThisUser creates it lazily from the
     * application context rather than the adapter's context.
     */
    private static RequestQueue requestQueue;


    /**
     * Read inside the click handlers at tap time, so a change takes effect without rebinding rows.
     */
    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void setOnItemClicklistener(UsersArrayAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * This form assumes the viewer is logged in, so follow taps always send requests.
     */
    public UsersArrayAdapter(ArrayList<User> users, Context context) {
        this.users = users;
        this.context = context;

        // Paper.init has to run before Paper.book() is read; a null or empty stored id falls back
        // to the empty string.
        Paper.init(context);
        String token =  (String)Paper.book().read("user_id");
        if (token != null && !token.isEmpty()) {
            user_id = token;
        } else {
            user_id = "";
        }

        usersFollowed = CacheUtils.getUsers_following(context);
        isLoggedIn = true;

    }

    /**
     * Same setup as the two-argument constructor, but the caller decides whether follow taps send
     * requests or ask for login.
     */
    public UsersArrayAdapter(ArrayList<User> users, Context context, boolean isLoggedIn) {
        this.users = users;
        this.context = context;
        Paper.init(context);
        String token =  (String)Paper.book().read("user_id");
        if (token != null && !token.isEmpty()) {
            user_id = token;
        } else {
            user_id = "";
        }

        usersFollowed = CacheUtils.getUsers_following(context);
        this.isLoggedIn = isLoggedIn;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only for layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_particular_user_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.username.setText(users.get(position).getName());
        holder.user_handle.setText("@"+users.get(position).getUsername());
        // Prefixing an empty string makes the argument a CharSequence, so setText never treats a
        // number as a resource id.
        holder.follower.setText(""+users.get(position).getFollower_count());
        holder.tv_videos.setText(""+users.get(position).getVb_count());
        holder.tv_views.setText(""+ users.get(position).getTotal_views_count());

        // Records which URL this view should show; loadImage's delayed retries compare against
        // this tag and are dropped once the holder has been rebound to another user.
        holder.user_image.setTag(R.id.user_image, users.get(position).getProfile_pic());
        try {
            // A null URL throws here and lands in the catch, which shows the same placeholder as
            // an empty one.
            if (!users.get(position).getProfile_pic().isEmpty()) {
                loadImage(holder.user_image,true,false,users.get(position).getProfile_pic());
            } else {
                holder.user_image.setImageResource(R.drawable.ic_profile_red);
            }
        } catch (Exception e) {
            holder.user_image.setImageResource(R.drawable.ic_profile_red);
            e.printStackTrace();
        }

        // The own row is detected by comparing the stored id with the row's id as a string; it
        // opens CurrentUserProfileActivity under "current_user", any other row opens
        // ProfileActivity under "user".
        holder.rl_user_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_id.equals(""+users.get(position).getUser_id())) {
                    context.startActivity(new Intent(context, CurrentUserProfileActivity.class)
                            .putExtra("current_user", (Serializable) users.get(position)));
                } else {
                    context.startActivity(new Intent(context, ProfileActivity.class)
                            .putExtra("user", (Serializable) users.get(position)));
                }
            }
        });

        // Routes the same way as the details click, but only this handler also records a profile
        // visit.
        holder.user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_id.equals(""+users.get(position).getUser_id())) {
                    context.startActivity(new Intent(context, CurrentUserProfileActivity.class)
                            .putExtra("current_user", (Serializable) users.get(position)));
                } else {
                    context.startActivity(new Intent(context, ProfileActivity.class)
                            .putExtra("user", (Serializable) users.get(position)));
                }
                // Passes the row's user id as a string and the fixed source label
                // "From_organic_user_search".
                Jarvis.getInstance(context).setProfile_visit_entry(Integer.toString(users.get(position).getUser_id()),
                        "From_organic_user_search");
            }
        });

        // The icon and both buttons share one behaviour: followThisUser reads the user's current
        // is_following flag, so any of them toggles follow state.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    followThisUser(users.get(position),holder.follow, holder.bt_follow,holder.bt_un_follow,holder.follower);
                } else {
                    if (mListener != null) {
                        mListener.login();
                    }
                }
            }
        });

        holder.bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    followThisUser(users.get(position),holder.follow,holder.bt_follow,holder.bt_un_follow,holder.follower);
                } else {
                    if (mListener != null) {
                        mListener.login();
                    }
                }
            }
        });
        holder.bt_un_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    followThisUser(users.get(position),holder.follow,holder.bt_follow,holder.bt_un_follow,holder.follower);
                } else {
                    if (mListener != null) {
                        mListener.login();
                    }
                }
            }
        });


        // The icon is always shown and exactly one button shows; the following state picks the
        // unfollow icon and button, otherwise the follow ones.
        if (users.get(position).isIs_following() ) {
            holder.follow.setImageDrawable(context.getResources().getDrawable(R.drawable.unfollow));
            holder.follow.setVisibility(View.VISIBLE);
            holder.bt_un_follow.setVisibility(View.VISIBLE);
            holder.bt_follow.setVisibility(View.GONE);
        } else {
            holder.follow.setImageDrawable(context.getResources().getDrawable(R.drawable.follow));
            holder.follow.setVisibility(View.VISIBLE);
            holder.bt_un_follow.setVisibility(View.GONE);
            holder.bt_follow.setVisibility(View.VISIBLE);
        }
        // Runs after the block above so it overrides it: on the viewer's own row all three follow
        // controls are hidden.
        if (("" + users.get(position).getUser_id()).equals(user_id)) {
            holder.follow.setVisibility(View.GONE);
            holder.bt_un_follow.setVisibility(View.GONE);
            holder.bt_follow.setVisibility(View.GONE);
        }



        // Badge order is business, then super star, then expert; the final branch clears the
        // drawable so a recycled row does not keep an earlier user's badge.
        holder.username.setCompoundDrawablePadding(10);
        if (users.get(position).isIs_business()){
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.bluetick_16dp,0);
        }
        else if (users.get(position).isIs_super_star()){
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.super_star_16dp,0);
        }
        else if (users.get(position).isIs_expert()) {
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.redtick_16dp,0);
        } else {
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

        }

        // Hidden for a null or empty value so a recycled row does not show a stale date.
        if (users.get(position).getDate_joined() != null && !users.get(position).getDate_joined().isEmpty()) {
            holder.date_joined.setVisibility(View.VISIBLE);
            holder.date_joined.setText("* Date Joined : "+users.get(position).getDate_joined());
        } else {
            holder.date_joined.setVisibility(View.GONE);
        }
    }


    // Tries a random CDN host first, then the resized bucket path, then the original URL.
    private void loadImage(ImageView iv_vb_thumbnail, boolean useRandomHost, boolean useResizedHost, String url) {
        try {
            if (useRandomHost) {

            Glide.with(context).load(url.replace("" +
                    "https://media.app.example/",getRandomUrl())).timeout(60000)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The Handler is created on the thread running the failure callback
                            // and posts the next stage there after 1000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Retries only if the view still carries this URL; otherwise
                                    // the holder now shows another user and the retry would
                                    // overwrite it.
                                    if (url.equals(iv_vb_thumbnail.getTag(R.id.user_image))) {
                                        loadImage(iv_vb_thumbnail, false, true, url);
                                    }
                                }
                            }, 1000);
                            // Returning false leaves Glide's normal failure handling on the target
                            // in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(iv_vb_thumbnail);
        } else if (useResizedHost) {
                // Second stage loads the resized path on the main media host; a failure waits one
                // second and then falls through to the third stage.
                Glide.with(context).load(url.replace(
                        "https://media.app.example/",
                        "http://media.app.example/200x300/")).timeout(60000)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (url.equals(iv_vb_thumbnail.getTag(R.id.user_image))) {
                                            loadImage(iv_vb_thumbnail, false, false, url);
                                        }
                                    }
                                }, 1000);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(iv_vb_thumbnail);
            } else {
                // Final stage loads the URL as given with no listener, so no further retries
                // follow.
                Glide.with(context).load(url).timeout(60000).into(iv_vb_thumbnail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getRandomUrl indexes with nextInt(5), so this array must keep at least five entries.
     */
    String[] urls = new String[]{"cdn1.app.example",
            "cdn2.app.example",
            "cdn3.app.example",
            "cdn4.app.example",
            "cdn5.app.example"
    };

    public String getRandomUrl() {
        try {
            Random random = new Random();
            int index = random.nextInt(5);
            return "http://" + urls[index] + "/200x300/";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "http://cdn1.app.example/200x300/";
    }

    private void followThisUser(User toFollow, ImageView iv_follow, Button bt_follow, Button bt_un_follow, TextView follower) {
        // The same string goes into the POST body and into usersFollowed, so list entries match
        // the request parameter.
        final String toFollow_userId = Integer.toString(toFollow.getUser_id());

        // Created on first use; later calls from any instance reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = requestQueue;


        // Follow and unfollow use one endpoint; the response body is not read, and the direction
        // is chosen on success from the user's flag before it is flipped.
        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.app.example/api/v1/follow_user/",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Unfollow branch: removes the id, clears the flag and lowers the count,
                        // e.g. "12" becomes "11".
                        if (toFollow.isIs_following()) {
                            usersFollowed.remove(toFollow_userId);
                            toFollow.setIs_following(false);
                            try {
                                // A count that does not parse leaves the stored value unchanged
                                // while the flag and buttons still switch.
                                int f_count = Integer.parseInt(toFollow.getFollower_count());
                                toFollow.setFollower_count("" + (f_count - 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Glide.with(context).load(R.drawable.follow).into(iv_follow);
                            bt_follow.setVisibility(View.VISIBLE);
                            bt_un_follow.setVisibility(View.GONE);
                        } else {
                            // Follow branch mirrors the one above: adds the id, sets the flag and
                            // raises the count, e.g. "12" becomes "13".
                            usersFollowed.add(toFollow_userId);
                            toFollow.setIs_following(true);
                            Glide.with(context).load(R.drawable.unfollow).into(iv_follow);
                            try {
                                int f_count = Integer.parseInt(toFollow.getFollower_count());
                                toFollow.setFollower_count("" + (f_count + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bt_follow.setVisibility(View.GONE);
                            bt_un_follow.setVisibility(View.VISIBLE);
                        }
                        // Updates the tapped row's views directly, then notifyDataSetChanged
                        // rebinds every row from the changed User objects.
                        follower.setText(""+toFollow.getFollower_count());
                        notifyDataSetChanged();
                        // Passes the updated list to HelperMethods.updateUserFollowers after each
                        // successful toggle.
                        HelperMethods.updateUserFollowers(context, usersFollowed);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the model, the list and the buttons stay as they were.
                        DorvoVikUtils.showVolleyError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form body; the only field is the target user's id.
                Map<String, String> loginParams = new HashMap<>();

                loginParams.put("user_following_id",toFollow_userId);
                return loginParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when the request is sent, not when it is built; without one,
                // no Authorization header is added.
                String token =  (String)Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    params.put("Authorization", "Bearer" + " " + token);
                }
                return params;
            }
        };

        try {
            // 10-second timeout with zero retries, so a POST that times out is not sent again; the
            // backoff multiplier has no effect with zero retries.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }

        queue.add(sr);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than throwing.
        return users != null ? users.size() : 0;
    }

    /**
     * Looks up each row's views once; bind code reuses these references when the holder is
     * recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView follow;
        TextView username;
        TextView user_handle;
        TextView follower;
        ImageView user_image, is_expert, is_business;
        RelativeLayout rl_user_details, rl_overall_layout;
        TextView tv_videos, tv_views, date_joined;
        Button bt_follow, bt_un_follow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            follow = itemView.findViewById(R.id.follow_user);
            username = itemView.findViewById(R.id.username);
            user_handle = itemView.findViewById(R.id.user_handle);
            follower = itemView.findViewById(R.id.follower);
            user_image = itemView.findViewById(R.id.user_image);
            is_expert = itemView.findViewById(R.id.is_expert);
            is_business = itemView.findViewById(R.id.is_business);
            rl_user_details = itemView.findViewById(R.id.rl_user_details);
            rl_overall_layout = itemView.findViewById(R.id.rl_overall_layout);
            tv_videos = itemView.findViewById(R.id.tv_videos);
            tv_views = itemView.findViewById(R.id.tv_views);
            date_joined = itemView.findViewById(R.id.date_joined);

            bt_follow = itemView.findViewById(R.id.bt_follow);
            bt_un_follow = itemView.findViewById(R.id.bt_un_follow);

            // The unfollow button's outline and text colour follow dark mode once, when the holder
            // is created; binds do not re-check it.
            if (!CacheUtils.isDarkMode(context)) {
                bt_un_follow.setBackground(context.getResources().getDrawable(R.drawable.border_black_outline));
                bt_un_follow.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                bt_un_follow.setBackground(context.getResources().getDrawable(R.drawable.border_white_outline));
                bt_un_follow.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * login() is called when a follow control is tapped while isLoggedIn is false and a listener
     * has been set.
     */
    public interface OnItemClickListener{
        void onItemClick1(int position);
        void login();
    }
}
