/*
 * Decides, on first launch, whether to show a prompt that sends the user to a phone maker's
 * background start-up settings, then forwards to the next screen chosen from values kept in Paper
 * storage. onCreate checks the stored "permission" flag and the device manufacturer, while the two
 * buttons and onActivityResult write that flag; each of these paths ends in
 * startActivityFromCache. That method picks the category, landing, language or login screen from
 * the stored access token, language and categories. fetchVideoBytes is a separate path: it loads a
 * page of popular video bytes with Volley, writes their playlists to external storage and opens
 * the feed, using isLoading as its only state across calls.
 */
package com.dorvovik.dorvovik.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CategoryActivity;
import com.dorvovik.dorvovik.ChooseLanguageActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.dorvovik.dorvovik.login.LoginActivity;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPermissionActivity extends  AppCompatActivity {

    private static final String TAG = "NotificationPerAct";
    /**
     * Lower-cased Build.MANUFACTURER, set in onCreate and read by the allow listener to pick a
     * settings screen; it stays null when onCreate returns early.
     */
    private String manufacturer;
    private Button allow, deny;
    /**
     * Stops fetchVideoBytes from queueing a second request while one is pending; only the success
     * listener sets it back to false.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);
        // Paper has to be initialised before the reads below and before any later read of the
        // default book.
        Paper.init(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Any non-empty stored value means the prompt was already answered. onCreate stops
        // after this call, so the app is forwarded only once.
        String permission = Paper.book().read("permission");
        if (permission != null && !permission.isEmpty()){
            startActivityFromCache();
            return;
        }
        // Only these four values keep the prompt on screen. For any other value
        // startActivityFromCache starts the next screen and finishes this one, but execution
        // carries on and the buttons below are still wired.
        manufacturer = Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "xiaomi":
            case "oneplus":
            case "vivo":
            case "oppo":
                break;
            default:
                startActivityFromCache();
        }

        deny = (Button) findViewById(R.id.deny);
        allow = (Button) findViewById(R.id.allow);

        // Writing the flag means the next launch skips the prompt and goes straight to
        // startActivityFromCache.
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write("permission", "yes");
                startActivityFromCache();
            }
        });
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reading the flag makes a repeat tap do nothing once any branch below has
                // written it.
                String permission = Paper.book().read("permission");
                if (permission == null || permission.isEmpty()){
                    try {
                        Intent intent = new Intent();
                        Log.d(TAG, "onClick intent : " + manufacturer);
                        // Open the vendor's autostart / background-launch settings screen
                        switch (manufacturer) {
                            case "xiaomi":
                                Paper.book().write("permission", "yes");
                                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                                break;
                            case "vivo":
                                Paper.book().write("permission", "yes");
                                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                break;
                            case "letv":
                                Paper.book().write("permission", "yes");
                                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                                break;
                            case "honor":
                                Paper.book().write("permission", "yes");
                                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                                break;
                            case "oneplus":
                                Paper.book().write("permission", "yes");
                                intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200C\u200Bivity"));
                                break;
                            // For a value without a case the flag is written and the app forwarded
                            // directly; the resolve check below still runs on an Intent with no
                            // component set.
                            default:
                                Paper.book().write("permission", "yes");
                                startActivityFromCache();
                        }
                        // A vendor screen may be absent on a given firmware, so it is only
                        // launched when the package manager resolves it; otherwise the app moves
                        // on as if answered. Request code 20 reaches onActivityResult, which does
                        // not check it.
                        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            Log.d(TAG, "onClick: "+manufacturer);
                            startActivityForResult(intent, 20);

                        }else {
                            Paper.book().write("permission", "yes");
                            startActivityFromCache();
                        }
                    } catch (Exception e) {
                        startActivityFromCache();
                        Log.e("exc", String.valueOf(e));
                    }

                }

            }
        });
    }

    /**
     * Called when returning from the vendor settings screen; the permission prompt is
     * treated as handled and the app continues.
     * @param requestCode request code passed to startActivityForResult
     * @param resultCode result received from the settings screen
     * @param data any data returned from the settings screen
     * */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every resultCode, because the choice made in the settings screen cannot be
        // read back; returning alone marks the prompt done.
        Paper.book().write("permission", "yes");
        startActivityFromCache();
    }

    /**
     * Finishes this activity in every branch. Only a null categories or language value counts as
     * missing, so an empty string still counts as present. Example: token "abc" with categories
     * null opens CategoryActivity; an empty token with language set opens LoginActivity with
     * from_home=yes.
     */
    private void startActivityFromCache(){
        String token = Paper.book().read("access_token");
        String isLang = Paper.book().read("language");
        String isCategories = Paper.book().read("categories");
        //check if access token present
        if (token!=null && !token.isEmpty()) {
            if (isCategories == null){
                startActivity(new Intent(this, CategoryActivity.class));
                finish();
            }else {
                startActivity(new Intent(this, LandingActivity.class)
                        .putExtra("from_home","yes"));
                finish();
            }
        }else {
            //check if language already selected
            if (isLang==null){
                startActivity(new Intent(this, ChooseLanguageActivity.class));
                finish();
            }else {
                startActivity(new Intent(this, LoginActivity.class)
                        .putExtra("from_home","yes"));
                finish();
            }
        }
    }

    /**
     * Requests page 1 of popular video bytes for the stored language id, writes each item's
     * playlists to disk and opens the feed with the parsed list.
     */
    public void fetchVideoBytes() {
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        ArrayList<String> ids = new ArrayList<String>();
        // The language id is sent in the query string as well as in getParams; Volley does not put
        // getParams into the body of a GET request, so the query string is what carries it.
        String url = "https://www.api-host.example/api/v1/get_popular_video_bytes/"+"?language_id="+ HelperMethods.getLangugaeID(this)+"&page="+1+"&is_expand="+1;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response passes through getLanguageResponse before parsing. If the result is
                // not a JSON object with a "topics" array, the JSONException catch skips to
                // navigation with whatever items were already collected.
                String language_response = DorvoVikUtils.getLanguageResponse(response);
                Log.d(TAG, "onResponse: " + language_response);
                final ArrayList<Topic> video_bytes = new ArrayList<>();
                try {
                    JSONObject data = new JSONObject(language_response);
                    JSONArray topics = data.getJSONArray("topics");
                    // One empty Category object is passed to the parsing of every topic.
                    Category category = new Category();
                    for (int i = 0; i < topics.length(); i++) {
                        Topic video_byte = HelperMethods.getVideoByteWithUser(topics.getJSONObject(i), category);
                        // Only topics whose master playlist is non-empty and not the literal text
                        // "null" get files on disk; every topic still reaches the id check below.
                        if (!video_byte.getM3u8_content().isEmpty() && !video_byte.getM3u8_content().equals("null")) {
                            File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/.content");
                            if (!downloadDir.exists()) {
                                downloadDir.mkdirs();
                                downloadDir.setWritable(true, true);
                                downloadDir.setReadable(true, true);
                            }
                            // File names come from the CDN URL after stripping backslashes and
                            // splitting on "/". Example: ".../abc123/master.m3u8" gives the
                            // playlist file "master.m3u8" and the audio and video files
                            // "abc123.m3u8", so the URL needs at least two segments.
                            String strCnt[] = video_byte.getVideo_cdn().replaceAll("\\\\", "").split("/");
                            String path = "/" + strCnt[strCnt.length - 1];
                            File playlist = new File(downloadDir, path);
                            // Audio and video playlists go into the fixed subfolders hlsAudio and
                            // hls2000k under the download folder, each created on first use.
                            File audiodir = new File(downloadDir, "/hlsAudio");
                            if (!audiodir.exists()) {
                                audiodir.mkdirs();
                            }
                            File audioPlaylist = new File(downloadDir, "/hlsAudio/" + strCnt[strCnt.length - 2] +".m3u8");
                            File vidDir = new File(downloadDir, "/hls2000k");
                            if (!vidDir.exists()) {
                                vidDir.mkdirs();
                            }
                            File vidPlaylist = new File(downloadDir, "/hls2000k/" + strCnt[strCnt.length - 2] + ".m3u8");

                            // Cached playlists are rewritten so every variant points to the 2000k rendition
                            try (FileOutputStream playfos = new FileOutputStream(playlist, false)) {
                                // The stream is opened with append false, so an earlier copy is
                                // overwritten. Each of the three writes has its own catch, so a
                                // failure on one file does not stop the other two.
                                byte[] _vbyte = video_byte.getM3u8_content().replaceAll("0400k", "2000k").replaceAll("1500k", "2000k").replaceAll("0600k", "2000k").replaceAll("1000k", "2000k").getBytes();
                                playfos.write(_vbyte);
                                playfos.close();
                            } catch (Exception e) {
                                Log.d(TAG,"doInBackground: "+Log.getStackTraceString(e));
                                e.printStackTrace();
                            }
                            try (FileOutputStream audioPlayfos = new FileOutputStream(audioPlaylist, false)) {
                                // The audio playlist gets the same bitrate substitutions as the
                                // master playlist.
                                byte[] audio_vbyte = video_byte.getAudio_m3u8_content().replaceAll("0400k", "2000k").replaceAll("1500k", "2000k").replaceAll("0600k", "2000k").replaceAll("1000k", "2000k").getBytes();
                                audioPlayfos.write(audio_vbyte);
                                audioPlayfos.close();
                            } catch (Exception e) {
                                Log.d(TAG,"doInBackground: "+Log.getStackTraceString(e));
                                e.printStackTrace();
                            }
                            try (FileOutputStream vidPlayfos = new FileOutputStream(vidPlaylist, false)) {
                                // The video playlist gets the same substitutions, so its entries
                                // agree with the hls2000k folder it is written into.
                                byte[] vid_vbyte = video_byte.getVideo_m3u8_content().replaceAll("0400k", "2000k").replaceAll("1500k", "2000k").replaceAll("0600k", "2000k").replaceAll("1000k", "2000k").getBytes();
                                vidPlayfos.write(vid_vbyte);
                                vidPlayfos.close();
                            } catch (Exception e) {
                                Log.d(TAG,"doInBackground: "+Log.getStackTraceString(e));
                                e.printStackTrace();
                            }
                        }
                        // Duplicates are dropped by id and the first occurrence is kept; files for
                        // a duplicate were already written above.
                        if (!ids.contains(video_byte.getId()) ){
                            ids.add(video_byte.getId());
                            video_bytes.add(video_byte);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clearing the flag lets a later call fetch again. An empty list opens
                // ForYouActivity; otherwise the whole list travels to LandingActivity as an Intent
                // extra.
                isLoading = false;
                if (video_bytes.size() == 0) {
                    startActivity(new Intent(NotificationPermissionActivity.this, ForYouActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(NotificationPermissionActivity.this, LandingActivity.class)
                            .putExtra("video_bytes", video_bytes)
                            .putExtra("from_home","yes"));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error LandingActivity opens with an empty list. isLoading stays true here and
                // this activity is not finished.
                startActivity(new Intent(NotificationPermissionActivity.this, LandingActivity.class)
                .putExtra("video_bytes", new ArrayList<Topic>())
                .putExtra("from_home","yes"));
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("language_id", HelperMethods.getLangugaeID(NotificationPermissionActivity.this));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read each time headers are built, and the Authorization header is
                // left out when no token is stored.
                String token = (String) Paper.book().read("access_token");

                HashMap<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };

        // The request is built on every call but only queued when no fetch is pending.
        if (!isLoading) {
            isLoading = true;
            // Volley grows the timeout by itself times the multiplier on each retry: 60000 ms,
            // then 180000, 540000 and 1620000 ms across the three retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    3,
                    2.0f));
            requestQueue.add(stringRequest);
        }
    }
}
