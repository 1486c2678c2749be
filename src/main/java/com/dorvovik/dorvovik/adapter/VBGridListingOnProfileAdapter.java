/*
 * Shows a user's video topics as a profile grid, with a null list entry standing for a loading
 * footer row. Each bound row loads its thumbnail through a chain of URL fallbacks and shows the
 * title, counts and like state. Tapping a thumbnail opens LandingActivity with the list, or a
 * window of it. The owner of a topic gets a menu to edit its title or delete it; both are POSTed
 * through one static Volley queue. A successful delete calls listingChangeInterface.refreshList,
 * so that listener must be set before any delete can succeed, since onResponse calls it without a
 * null check.
 */
package com.dorvovik.dorvovik.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VBGridListingOnProfileAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Used as the log tag and passed to DorvoVikUtils.getVolleyError when a delete fails.
     */
    public static final String TAG = "VBGridListingOnProfAd";
    String current_user_id;

    Context context;
    /**
     * The caller's list is stored by reference, so addNullData and removeNullData change the
     * caller's list too; a null element is a loading placeholder and gets view type 1.
     */
    ArrayList<Topic> vb_list;

    /**
     * Forwarded to LandingActivity as the "user_id" extra; whether the edit menu shows is decided
     * from the cached user id, not from this field.
     */
    String user_id;
    /**
     * Forwarded to LandingActivity as the "page_no" extra.
     */
    int topic_page = 1;

    ListingChangeInterface listingChangeInterface;

    /**
     * Kept in fields so handlers inside the confirm dialog can dismiss the choice dialog; each
     * call to showChoiceDialog or showEditTitleDialog replaces the stored dialog.
     */
    Dialog dialog_choice_delete_or_edit_topic;
    Dialog dialog_edit_title;

    /**
     * Static, so every adapter instance shares one queue; it is built from the application
     * context, so the static field holds no reference to the Context passed in.
     */
    private static RequestQueue requestQueue;

    /**
     * Creates the queue on first use and returns the same one on every later call.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void setListingChangeInterface(ListingChangeInterface listingChangeInterface) {
        this.listingChangeInterface = listingChangeInterface;
    }

    public VBGridListingOnProfileAdapter(Context context, ArrayList<Topic> vb_list, String user_id) {
        this.context = context;
        this.vb_list = vb_list;
        this.user_id = user_id;
        topic_page = 1;
    }

    public void setTopic_page(int topic_page) {
        this.topic_page = topic_page;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Swaps the list reference and redraws every row, so the new list also becomes the one the
     * placeholder methods change.
     */
    public void updateData(ArrayList<Topic> vb_list) {
        this.vb_list = vb_list;
        notifyDataSetChanged();
    }

    /**
     * A non-null topic gets type 0, which is a thumbnail row; a null placeholder gets type 1,
     * which is a progress row.
     */
    @Override
    public int getItemViewType(int position) {
        if (vb_list.get(position) != null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Any type other than 0 also gets the progress layout.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vb_thumbnail, parent, false));
            case 1:
            default:
                return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return vb_list.size();
    }

    /**
     * Appends a null placeholder as the last row; for example, with 20 topics the null lands at
     * index 19 and that index is announced as inserted. Any exception, such as a null list, is
     * caught and only printed.
     */
    public void addNullData() {
        try {
            vb_list.add(null);
            notifyItemInserted(vb_list.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last element only when it is a null placeholder. With 21 entries and a null at
     * index 20, the remove leaves a size of 20, so notifyItemRemoved(20) names the removed index.
     * On an empty list, get(-1) throws and the exception is caught and printed.
     */
    public void removeNullData() {
        try {
            if (vb_list != null && vb_list.get(vb_list.size() - 1) == null) {
                if (vb_list.size() - 1 >= 0) {
                    vb_list.remove(vb_list.size() - 1);
                    notifyItemRemoved(vb_list.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ListingChangeInterface {
        void refreshList();
    }

    class ViewHolder extends BaseViewHolder {
        ImageView iv_vb_thumbnail, iv_like, iv_not_like, monetize, more;
        TextView tv_vb_title, tv_views, tv_duration, tv_likes;
        /**
         * URL of the thumbnail last bound to this holder; delayed retries in loadImage compare
         * against it, so a holder recycled for another topic does not receive the previous topic's
         * image.
         */
        String boundThumbnail;

        /**
         * Hosts that getRandomUrl chooses from for the first thumbnail attempt.
         */
        String[] urls = new String[]{"cdn1.app.example", "cdn2.app.example", "cdn3.app.example",
                "cdn4.app.example", "cdn5.app.example"};

        public ViewHolder(View itemView) {
            super(itemView);
             iv_vb_thumbnail = itemView.findViewById(R.id.iv_profile_thumbnail_image);
             tv_vb_title = itemView.findViewById(R.id.tv_vb_title_profile);
             tv_views = itemView.findViewById(R.id.tv_views);
             tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_likes = itemView.findViewById(R.id.tv_likes);
            iv_like = itemView.findViewById(R.id.iv_like);
            iv_not_like = itemView.findViewById(R.id.iv_not_like);
            monetize = itemView.findViewById(R.id.monetize);
            more = itemView.findViewById(R.id.more);

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because it can change after binding;
                    // NO_POSITION means the row is no longer in the adapter, and then no dialog
                    // opens.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        showChoiceDialog(position);
                }
            });

        }

        /**
         * Builds a new cancelable two-option dialog on each call. "Edit title" opens the edit
         * dialog on top of this one; "Delete" asks for confirmation, and both confirm buttons also
         * close this dialog.
         */
        private void showChoiceDialog(int position) {
            dialog_choice_delete_or_edit_topic = new Dialog(context);
            dialog_choice_delete_or_edit_topic.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_choice_delete_or_edit_topic.setContentView(R.layout.dialog_choice_delete_or_edit_topic);
            dialog_choice_delete_or_edit_topic.setCancelable(true);
            TextView tv_edit_title = dialog_choice_delete_or_edit_topic.findViewById(R.id.tv_edit_title);
            TextView tv_delete_video = dialog_choice_delete_or_edit_topic.findViewById(R.id.tv_delete_video);

            tv_edit_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog is not dismissed here, so it stays open behind the edit dialog.
                    showEditTitleDialog(position);
                }
            });

            tv_delete_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Click on Delete Video_Bytes
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.delete_video))
                            .setMessage("Are you sure you want to delete this video?")
                            .setPositiveButton(Html.fromHtml("<font color='#b52828'>Delete</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Uses the position captured when the menu was opened; the
                                    // second argument is the user id read from the cache.
                                    deleteTopic(vb_list.get(position).getId(), CacheUtils.getUserIdFromCache(context));
                                    dialog.dismiss();

                                    if (dialog_choice_delete_or_edit_topic != null && dialog_choice_delete_or_edit_topic.isShowing()) {
                                        dialog_choice_delete_or_edit_topic.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton(Html.fromHtml("<font color='#000000'>No</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (dialog_choice_delete_or_edit_topic != null && dialog_choice_delete_or_edit_topic.isShowing()) {
                                        dialog_choice_delete_or_edit_topic.dismiss();
                                    }
                                }
                            })
                            .show();
                }
            });

            dialog_choice_delete_or_edit_topic.show();

        }

        /**
         * Opens a non-cancelable dialog, so only close, no or yes can dismiss it; the field starts
         * with the current title.
         */
        private void showEditTitleDialog(int position) {
            dialog_edit_title = new Dialog(context);
            dialog_edit_title.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_edit_title.setContentView(R.layout.dialog_edit_and_delete_topic);
            dialog_edit_title.setCancelable(false);
            Button close = dialog_edit_title.findViewById(R.id.close);
            Button no = dialog_edit_title.findViewById(R.id.no);
            Button yes = dialog_edit_title.findViewById(R.id.yes);
            EditText title = dialog_edit_title.findViewById(R.id.title);

            // Anchor tags are removed and their inner text kept; for example "Hi <a
            // href='x'>@name</a>" becomes "Hi @name".
            title.setText((vb_list.get(position).getTitle()).replaceAll("<a[^>]*>(.*?)</a>", "$1"));

            // Places the cursor after the last character of the prefilled title.
            title.setSelection(title.getText().length());

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog_edit_title != null)
                        dialog_edit_title.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog_edit_title != null)
                        dialog_edit_title.dismiss();
                }
            });

            // Dismisses the dialog, writes the new title into the local topic and redraws the row,
            // then POSTs it. The local title is set before the request and is not changed by the
            // request's result.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog_edit_title != null)
                        dialog_edit_title.dismiss();

                    vb_list.get(position).setTitle(title.getText().toString());
                    notifyItemChanged(position);
                    editVideoByteTitle(vb_list.get(position).getId(),title.getText().toString());
                }
            });

            dialog_edit_title.show();

        }

        /**
         * Shows a non-cancelable "Deleting..." dialog, then POSTs topic_id with the cached auth
         * headers. The progress dialog is dismissed in every response and error branch.
         */
        private void deleteTopic(String topic_id, String userId) {

            final Dialog deleting = new Dialog(context);
            deleting.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleting.setContentView(R.layout.layout_uploading_dialog);
            deleting.setCancelable(false);
            ((TextView)deleting.findViewById(R.id.tv_uploading_status)).setText("Deleting...");
            deleting.show();

            final String url = "https://www.app.example/api/v1/delete_video/";

            RequestQueue requestQueue = getRequestQueue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String message) {

                    Log.d(TAG, "onResponse: " + message);
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // getString throws JSONException when the key is missing, which sends the
                        // reply to the catch block below.
                        String msg = jsonObject.getString("message");

                        // Only the exact text "success" counts as deleted; any other message is
                        // shown to the user as a toast.
                        if (msg.equals("success")) {

                            // Reloads the list through the listener instead of removing the row
                            // here.
                            listingChangeInterface.refreshList();

                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }

                        deleting.dismiss();

                    } catch (JSONException e) {
                        try {
                            // Any reply that is not JSON with a "message" field is reported with
                            // this monthly-limit text.
                            Toast.makeText(context, "You can only delete a maximum of 3 videos in a month.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        deleting.dismiss();
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Dismissed first, so the progress dialog closes even if the code below
                    // throws.
                    deleting.dismiss();
                    try {
                        // When there is no network response, this toast is shown and the read of
                        // networkResponse.data just below then throws. The outer catch takes that
                        // exception, so this case shows a single toast.
                        if (error == null || error.networkResponse == null) {
                            try {
                                Toast.makeText(context, context.getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String body;
                        //get response body and parse with appropriate encoding
                        try {
                            // Decodes the error body as UTF-8 for the log; the user sees only the
                            // generic message.
                            body = new String(error.networkResponse.data, "UTF-8");
                            Log.e(TAG, body);
                            try {
                                Toast.makeText(context, context.getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (UnsupportedEncodingException e) {
                            try {
                                Toast.makeText(context, context.getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every branch above, including the case where the outer catch took
                    // an exception.
                    DorvoVikUtils.getVolleyError(error, TAG);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Auth headers come from CacheUtils for each request.
                    Map<String, String> headers = CacheUtils.getAuthHeader(context);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sends topic_id as the only form parameter.
                    Map<String, String> map = new HashMap<>();
                    map.put("topic_id", topic_id);
                    return map;
                }
            };

            requestQueue.add(stringRequest);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Topic topic = vb_list.get(position);

            Jarvis.getInstance(context).setVb_impressions(topic.getId());
            // Set before loading starts, so the retry check in loadImage sees the newest URL for
            // this holder.
            boundThumbnail = topic.getThumbnail();
            if (topic.getThumbnail() != null && !topic.getThumbnail().isEmpty()) {
                loadImage(iv_vb_thumbnail, true, false, topic.getThumbnail());
            } else {
                // Clears any pending or previous image, so a recycled holder with no thumbnail
                // shows nothing from an earlier row.
                Glide.with(context).clear(iv_vb_thumbnail);
            }
            iv_vb_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes the loading placeholder before the size is read, so no null is
                    // counted or passed to LandingActivity. The position used below is the one
                    // captured at bind time.
                    removeNullData();

                    if (vb_list.size() > 30) {
                        // pass only a window of up to 20 items around the tapped page of 10
                        int c = position % 10;
                        // p is the first index of the page of 10 holding the tap. With 45 items
                        // and position 27: c=7, p=20, s=10, e=30, giving items 10 to 29 and an
                        // in-window position of 7+10=17, which is item 27.
                        int p = position - c;
                        int s, e;
                        s = p - 10;
                        e = p + 10;
                        if (s < 0) {
                            s = 0;
                        }
                        // Clamps the window at the list end; with 45 items and position 43, e=45,
                        // giving 15 items and a window position of 13, which is item 43.
                        if (e > vb_list.size()) {
                            e = vb_list.size();
                        }

                        // e is 10 only when p is 0, because the list holds more than 30 items. The
                        // window then starts at 0, so the tap's index is position%10 without the
                        // +10 offset.
                        if (e == 10) {
                            context.startActivity(new Intent(context, LandingActivity.class).putExtra("page_no", topic_page).putExtra("user_id", user_id).putExtra("video_bytes", new ArrayList<>(vb_list.subList(s, e))).putExtra("position", position%10));
                        } else {
                            context.startActivity(new Intent(context, LandingActivity.class).putExtra("page_no", topic_page).putExtra("user_id", user_id).putExtra("video_bytes", new ArrayList<>(vb_list.subList(s, e))).putExtra("position", position%10 + 10));
                        }


                    } else {
                        // With 30 or fewer items, the whole list and the original position are
                        // passed.
                        context.startActivity(new Intent(context, LandingActivity.class).putExtra("page_no", topic_page).putExtra("user_id", user_id).putExtra("video_bytes", vb_list).putExtra("position", position));
                    }
                }
            });
            // getTitle must not be null here; anchor tags are removed the same way as in the edit
            // dialog.
            if (!topic.getTitle().isEmpty()) {
                tv_vb_title.setText((topic.getTitle()).replaceAll("<a[^>]*>(.*?)</a>", "$1"));
            } else {
                tv_vb_title.setText("");
            }
            tv_views.setText(topic.getView_count());
            tv_duration.setText(topic.getDuration());
            tv_likes.setText(topic.getLikes_count());
            // Exactly one of the two like icons is visible, depending on the topic's liked flag.
            if (topic.isIs_liked()) {
                iv_like.setVisibility(View.VISIBLE);
                iv_not_like.setVisibility(View.GONE);
            } else {
                iv_like.setVisibility(View.GONE);
                iv_not_like.setVisibility(View.VISIBLE);
            }

            // The edit and delete menu appears only when the cached user id equals the topic's
            // user_id.
            if(CacheUtils.getUserIdFromCache(context).equals(topic.getUser_id())){
                more.setVisibility(View.VISIBLE);
            } else {
                more.setVisibility(View.GONE);
            }
        }

        /**
         * POSTs topic_id and the new title with auth headers; a successful reply is only logged,
         * and an error is passed to DorvoVikUtils.showVolleyError.
         */
        private void editVideoByteTitle(final String topic_id, final String title_text) {

            final String url = "https://www.app.example/api/v1/editTopic/";

            // One shared request queue is used here and in deleteTopic.
            RequestQueue requestQueue = getRequestQueue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String message) {

                    Log.d(TAG, "onResponse: " + message);

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    DorvoVikUtils.showVolleyError(error);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = CacheUtils.getAuthHeader(context);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("topic_id", topic_id);
                    map.put("title", title_text);
                    return map;
                }

            };

            requestQueue.add(stringRequest);

        }

        @Override
        protected void clear() {

        }

        // Tries a random CDN first, then the resized origin, then the original url.
        private void loadImage(final ImageView iv_vb_thumbnail, final boolean needHTTPs, final boolean useResizedFallback, final String url) {

            try {
                // Stage selection: needHTTPs is the CDN attempt, useResizedFallback is the
                // resized-origin attempt, and both false is the last plain attempt. Each attempt
                // allows a 60-second timeout.
                if (needHTTPs) {

                    Glide
                            .with(context)
                            .load(url.replace("https://media.app.example/", getRandomUrl()))
                            .timeout(60 * 1000)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    // Waits 1000 ms before the next stage. Returning false lets
                                    // Glide still apply its own failure handling to the target.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the retry if the holder has since been bound
                                            // to a different thumbnail.
                                            if (url.equals(boundThumbnail))
                                                loadImage(iv_vb_thumbnail, false, true, url);
                                        }
                                    }, 1000);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(iv_vb_thumbnail);
                } else if (useResizedFallback) {

                    // Second stage: the same path on the origin host over http with the 200x300
                    // prefix.
                    Glide
                            .with(context)
                            .load(url.replace("https://media.app.example/", "http://media.app.example/200x300/"))
                            .timeout(60 * 1000)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (url.equals(boundThumbnail))
                                                loadImage(iv_vb_thumbnail, false, false, url);
                                        }
                                    }, 1000);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(iv_vb_thumbnail);
                } else {
                    // Last stage: the original URL with no listener, so a failure here ends the
                    // chain.
                    Glide
                            .with(context)
                            .load(url)
                            .timeout(60 * 1000)
                            .into(iv_vb_thumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getRandomUrl() {
            String url = null;
            try {
                Random random = new Random();
                // urls.length is 5, so nextInt returns 0 to 4 and each host is equally likely; the
                // result ends with "/200x300/" so the original path can follow.
                url = "http://" + urls[random.nextInt(urls.length - 0)] + "/200x300/";
            } catch (Exception e) {
                e.printStackTrace();
                // If the pick throws, the first host is used.
                url = "http://cdn1.app.example/200x300/";
            }
            return url;
        }


    }
}
