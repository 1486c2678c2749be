/*
 * Shows a list of challenges as hashtag rows and turns taps on a row into navigation, sharing or
 * video creation. Each bound row shows the title with a leading "#", a views text, a video count,
 * and either the loaded picture or a placeholder. The create button checks three things in order:
 * login state, then network, then permissions. Only if all pass does it open UploadVideoActivity;
 * otherwise it shows a settings dialog or a toast, or it calls the optional login listener. Login
 * state is read when the button is tapped, not when the row is bound.
 */
package com.dorvovik.dorvovik.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.TextUtils;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.data.Challenge;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HashtagSearchArrayAdapter extends RecyclerView.Adapter<HashtagSearchArrayAdapter.HashtagViewHolder> {

    /**
     * The caller's list is kept itself, not copied, so the caller must notify the adapter after
     * changing it. It may be null, and then no rows are shown.
     */
    ArrayList<Challenge> hashtagList;
    Context context;
    public static final String TAG = "HashtagAdapter";
    /**
     * Optional. It is used only when the create button is tapped while logged out; if it is null,
     * that tap does nothing.
     */
    private OnItemClickListener mListener;
    /**
     * Starts as true in the constructor. It decides whether the create button goes on to the
     * network and permission checks or asks the listener to log in.
     */
    boolean isLoggedIn;


    public HashtagSearchArrayAdapter(ArrayList<Challenge> hashtag, Context context){
        this.hashtagList =hashtag;
        this.context=context;
        this.isLoggedIn=true;
    }
    /**
     * Takes effect on the next tap without rebinding, because the click handler reads this field
     * when it runs.
     */
    public void setLoggedIn(boolean b) {
        this.isLoggedIn=b;
    }

    public void setOnItemClicklistener(OnItemClickListener mListener){
        this.mListener=mListener;

    }
    @NonNull
    @Override
    public HashtagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_particular_hashtag,parent,false);

        return new HashtagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HashtagViewHolder holder, int position) {

        // The click handlers below capture this item. They are set again on every bind, so a
        // recycled holder acts on its new item and not the one it showed before.
        Challenge currentHashtag=hashtagList.get(position);

        holder.tv_title.setText("#"+currentHashtag.getTitle());
        holder.tv_views.setText(TextUtils.getViewsText(currentHashtag.getAll_seen()));
        // If the string lookup throws, the count falls back to fixed English text. For example, a
        // count of 12 gives "12 Videos".
        try {
            holder.tv_posts.setText(currentHashtag.getVb_count() + " "+context.getResources().getString(R.string.videos));
        } catch (Exception e) {
            holder.tv_posts.setText(currentHashtag.getVb_count() + " Videos");
            e.printStackTrace();
        }

        // The about text is hidden on every row in this list.
        holder.tv_about.setVisibility(View.GONE);

        // The load runs even when there is no picture. The visibility check below decides which of
        // the two image views is shown.
        Glide.with(context).load(currentHashtag.getPic_url()).into(holder.iv_hashtag_image);

        // An empty URL and the literal text "null" both count as no picture. In that case the
        // placeholder view iv_image_hash is shown and the loaded image is hidden.
        if (!currentHashtag.getPic_url().isEmpty() && !currentHashtag.getPic_url().equals("null")) {
            holder.iv_image_hash.setVisibility(View.GONE);
            holder.iv_hashtag_image.setVisibility(View.VISIBLE);
        } else {
            holder.iv_image_hash.setVisibility(View.VISIBLE);
            holder.iv_hashtag_image.setVisibility(View.GONE);
        }

        View.OnClickListener o= new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole Challenge object goes into the intent, so it must be Parcelable or
                // Serializable for this putExtra call to compile.
                context.startActivity(new Intent(context, ChallengeActivity.class).putExtra("challenge",currentHashtag));

            }
        };

        holder.itemView.setOnClickListener(o);

        holder.bt_share_hashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link ends with the title exactly as stored, so a title "dance" gives a link
                // ending in /trending/dance.
                String share_link = "https://www.app.example/trending/"+currentHashtag.getTitle();
                DorvoVikUtils.shareUrl(context,share_link);
            }
        });

        holder.bt_create_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any failed check stops the chain. Logged-out users go to the listener, offline
                // users get a toast, and missing permissions get a dialog.
                if(isLoggedIn){
                    if(amIConnect()){
                        if(checkPermission()) {
                            Intent intent = new Intent(context, UploadVideoActivity.class);
                            // Despite the key's name, the extra holds a single title string.
                            intent.putExtra("trending_hashtags_list", currentHashtag.getTitle());
                            context.startActivity(intent);
                        } else {
                            // The two dialog branches are the same except for the dark-mode style
                            // passed to the builder.
                            if(CacheUtils.isDarkMode(context))
                                new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle)
                                        .setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions")
                                        .setPositiveButton("Enable Permissions", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                // Opens this app's own details page in system
                                                // settings, where the user can grant the missing
                                                // permissions.
                                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                                // The package URI is built from the running
                                                // context's package name, which makes the settings
                                                // page target this app.
                                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                                context.startActivity(intent);
                                            }
                                        }).setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            else
                                new AlertDialog.Builder(context)
                                        .setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions")
                                        .setPositiveButton("Enable Permissions", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                                context.startActivity(intent);
                                            }
                                        }).setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        }
                    }
                    else
                        DorvoVikUtils.showToast(context,context.getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                } else if(mListener!=null) {
                    Log.d(TAG, "onClick: ");
                    // Hands the login flow to the host screen, since the adapter cannot log the
                    // user in itself.
                    mListener.login();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // The null guard lets the adapter be created before any data has arrived.
        if (hashtagList != null) {
            return hashtagList.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up the row's child views once, so binding does not search the view tree again.
     */
    class HashtagViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_views,tv_posts,tv_about;
        ImageView iv_hashtag_image,iv_image_hash;
        ImageView  bt_share_hashtag, bt_create_video;

        public HashtagViewHolder(@NonNull View itemView) {
            super(itemView);

            // The row has two image views that take turns: challenge_Image shows the loaded
            // picture and challenge_Image_hash is the placeholder.
            iv_image_hash=itemView.findViewById(R.id.challenge_Image_hash);
            iv_hashtag_image=itemView.findViewById(R.id.challenge_Image);
            tv_title = itemView.findViewById(R.id.hash_title);
            tv_views=itemView.findViewById(R.id.views);
            tv_posts=itemView.findViewById(R.id.posts);
            tv_about=itemView.findViewById(R.id.about);

            bt_share_hashtag=itemView.findViewById(R.id.bt_share_hashtag);
            bt_create_video=itemView.findViewById(R.id.bt_create);


        }
    }
    /**
     * Implemented by the host to start a login when a logged-out user taps the create button.
     */
    public interface OnItemClickListener{
        void login();
    }
    /**
     * Returns true only when an active network exists and reports itself connected. With no
     * network at all, the result is false.
     */
    private boolean amIConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * All three permissions must be granted. If even one is missing, the result is false and the
     * permission dialog is shown.
     */
    private boolean checkPermission() {
        int permission_External_Storage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_Record_Audio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        int permission_Camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

        return permission_External_Storage == PackageManager.PERMISSION_GRANTED
                && permission_Record_Audio == PackageManager.PERMISSION_GRANTED
                && permission_Camera == PackageManager.PERMISSION_GRANTED;
    }
}
