/*
 * Shows phone contacts who belong to app users as a list of rows, each with a name, number,
 * picture and a connect button. Each row reads its contact from the adapter's list by position.
 * The button is marked connected when that user's id appears in the followed-ids list, which is
 * loaded from the cache at construction. Tapping the button posts to the follow endpoint; on
 * success the row flips the user's following flag and follower count, updates the followed-ids
 * list and writes it back through HelperMethods. Tapping the picture, name or number opens the
 * profile screen for the contact's user.
 */
package com.dorvovik.dorvovik.refer_and_earn;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.data.Contact;
import com.dorvovik.dorvovik.data.User;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectContactAdapter extends RecyclerView.Adapter<ConnectContactAdapter.ConnectViewHolder> {
    /**
     * Backing list, replaced as a whole by updateData and read by position in onBind.
     */
    ArrayList<Contact> connectContacts;
    Context context;

    public static final String TAG = "ConnContactAdap";

    /**
     * Ids of followed users as strings, read once from the cache in the constructor;
     * followThisUser adds and removes entries so later binds see the new state.
     */
    ArrayList<String> usersFollowed;

    /**
     * Created on the first connect tap from the application context, then shared by every instance
     * of this adapter, so the queue holds no activity context.
     */
    private static RequestQueue requestQueue;

    public ConnectContactAdapter(Context context, ArrayList<Contact> connectContacts) {
        this.context = context;
        this.connectContacts = connectContacts;
        usersFollowed = CacheUtils.getUsers_following(context);
    }

    /**
     * Swaps in a new list and redraws every row; the followed-ids list is not reloaded here.
     */
    public void updateData(ArrayList<Contact> connectContacts) {
        this.connectContacts = connectContacts;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ConnectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_connect_contact, parent, false);
        return new ConnectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectViewHolder holder, int position) {
        holder.onBind(position);


    }

    @Override
    public int getItemCount() {
        return connectContacts.size();
    }

    class ConnectViewHolder extends BaseViewHolder {

        ImageView iv_user_image;
        TextView tv_name;
        TextView tv_phone_number;
        TextView tv_button_text;
        RelativeLayout rl_bt_invite;

        public ConnectViewHolder(@NonNull View view) {
            super(view);
            iv_user_image = view.findViewById(R.id.iv_user_image);
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone_number = view.findViewById(R.id.tv_phone_number);
            tv_button_text = view.findViewById(R.id.tv_button_text);
            rl_bt_invite = view.findViewById(R.id.rl_button_invite_connect);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Contact thisContact = connectContacts.get(position);
            // The logged-in user is not shown as a contact to connect with
            if (thisContact.getUser() != null)
                if (String.valueOf(thisContact.getUser().getUser_id()).equals(CacheUtils.getUserIdFromCache(context))) {
                    // Rows are recycled, so every view and listener a normal bind sets is cleared
                    // here; otherwise this row would keep the previous contact's text, picture or
                    // click targets.
                    tv_name.setText("");
                    tv_phone_number.setText("");
                    Glide.with(context).clear(iv_user_image);
                    changeButtonColor(false);
                    rl_bt_invite.setOnClickListener(null);
                    iv_user_image.setOnClickListener(null);
                    tv_name.setOnClickListener(null);
                    tv_phone_number.setOnClickListener(null);
                    return;
                }

            tv_name.setText(thisContact.getName());
            tv_phone_number.setText(thisContact.getNumber());
            // Reset to the connect look first, since a recycled holder may still show connected;
            // the loop below switches it back when the user is followed.
            changeButtonColor(false);

            rl_bt_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Contacts without a linked user do nothing on tap.
                    if (thisContact.getUser()!=null) {
                        followThisUser(thisContact.getUser());
                    }
                }
            });

            // A contact without a user makes getUser() return null, and the resulting exception is
            // caught here, so no picture is loaded.
            try {
                String profile_pic = thisContact.getUser().getProfile_pic();
                // A missing or empty picture url falls back to the bundled profile drawable.
                if (profile_pic == null || profile_pic.isEmpty()) {
                    Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_red)).into(iv_user_image);
                } else {
                    Glide.with(context).load(profile_pic).into(iv_user_image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ids are compared as strings, so user id 42 matches the cached entry "42".
            for (String userId : usersFollowed) {
                if (thisContact.getUser()!=null && ("" + thisContact.getUser().getUser_id()).equals(userId)) {
                    changeButtonColor(true);
                }
            }

            View.OnClickListener profileClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole User object is passed as the "user" extra.
                    context.startActivity(new Intent(context, ProfileActivity.class).putExtra("user", thisContact.getUser()));
                }
            };

            iv_user_image.setOnClickListener(profileClickListener);
            tv_name.setOnClickListener(profileClickListener);
            tv_phone_number.setOnClickListener(profileClickListener);
        }

        @Override
        protected void clear() {

        }

        /**
         * false gives the red connect look, true the dark grey connected look.
         */
        private void changeButtonColor(boolean isInvited) {
            if (!isInvited) {
                rl_bt_invite.setBackground(context.getResources().getDrawable(R.drawable.background_red_curved));
                tv_button_text.setText(context.getResources().getString(R.string.connect));
            } else {
                rl_bt_invite.setBackground(context.getResources().getDrawable(R.drawable.background_dark_grey_curved));
                tv_button_text.setText(context.getResources().getString(R.string.connected));
            }
        }

        /**
         * The same endpoint serves follow and unfollow; only user_following_id is sent, and the
         * direction is taken from the user's flag when the response arrives.
         */
        private void followThisUser(User user) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            RequestQueue queue = requestQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/follow_user/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);
                    // Local state flips only after a successful response: a followed user becomes
                    // unfollowed and the other way round.
                    if (user.isIs_following()) {
                        user.setIs_following(false);
                        usersFollowed.remove("" + user.getUser_id());
                        changeButtonColor(false);
                        try {
                            // The follower count is stored as a string, so "10" becomes "9"; a
                            // non-numeric count throws, is caught and stays unchanged.
                            int x = Integer.parseInt(user.getFollower_count());
                            user.setFollower_count((x - 1) + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Jarvis.getInstance(context).setProfile_unfollow("" + user.getUser_id());
                    } else {
                        user.setIs_following(true);
                        usersFollowed.add("" + user.getUser_id());
                        changeButtonColor(true);
                        try {
                            // Here "10" becomes "11".
                            int x = Integer.parseInt(user.getFollower_count());
                            user.setFollower_count((x + 1) + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Jarvis.getInstance(context).setProfile_follow("" + user.getUser_id());

                    }
                    // Persists the updated followed-ids list after either branch.
                    HelperMethods.updateUserFollowers(context, usersFollowed);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DorvoVikUtils.showVolleyError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_following_id", "" + user.getUser_id());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The token is read from Paper storage at send time; without one the request
                    // goes out with no Authorization header.
                    String token = Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();
                    if (!(token == null || token.isEmpty())) {
                        headers.put("Authorization", "Bearer " + token);
                    }
                    return headers;
                }
            };
            try {
                // A 10 second timeout with zero retries, so the 2.0 backoff multiplier never
                // applies and a slow follow ends in the error listener instead of being posted
                // again.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        2.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }

            queue.add(stringRequest);
        }
    }
}
