/*
 * Static helpers that turn server JSON into User and PopularBoloIndyans objects, pick display
 * names and images for a User, gather device details, and post error logs to a server. The JSON
 * mappers and display helpers do not depend on each other. sendErrorLogs builds a device summary,
 * reuses one lazily created Volley queue held in sErrorLogQueue, and attaches a stored access
 * token read through Paper. Several helpers catch exceptions and fall back to an empty string or
 * no action rather than throwing.
 */
package com.dorvovik.dorvovik.Utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoDeviceHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.PopularBoloIndyans;
import com.dorvovik.dorvovik.data.User;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserUtils {


    public static final String TAG = "UserUtils";

    /**
     * Shared by every sendErrorLogs call; it is created on first use under the class lock and
     * never reset afterwards.
     */
    private static RequestQueue sErrorLogQueue;

    /**
     * Maps a user-profile JSON object onto a new User, where server keys differ from field names:
     * slug becomes username, user becomes user_id, is_popular becomes is_expert, and
     * own_vb_view_count becomes total views. Question and answer counts are fixed at "0" and
     * social links at empty instead of being read from the JSON.
     */
    public static User getUserDetailsFromJson(JSONObject data) {
        User user = new User();
        user.setProfile_pic(JsonUtils.getStringValueFromJsonKey(data, "profile_pic"));
        user.setName(JsonUtils.getStringValueFromJsonKey(data, "name"));
        user.setUsername(JsonUtils.getStringValueFromJsonKey(data, "slug"));
        user.setBio(JsonUtils.getStringValueFromJsonKey(data, "bio"));
        // about is set only when the key exists, so a missing key leaves User's own default in
        // place.
        if(data.has("about"))
            user.setAbout(JsonUtils.getStringValueFromJsonKey(data, "about"));
        user.setBolo_score(JsonUtils.getJsonValueFromKey(data, "bolo_score"));
        user.setUser_id(JsonUtils.getIntegerValueFromJsonKey(data, "user"));
        user.setFollower_count(JsonUtils.getJsonValueFromKey(data, "follower_count"));
        user.setFollow_count(JsonUtils.getJsonValueFromKey(data, "follow_count"));
        user.setIs_expert(JsonUtils.getBooleanValueFromJsonKey(data, "is_popular"));
        user.setQuestion_count("0");
        user.setAnswer_count("0");
        user.setViews_count(JsonUtils.getJsonValueFromKey(data, "view_count"));
        user.setInsta_link("");
        user.setTwitter_link("");
        user.setVb_count(JsonUtils.getIntegerValueFromJsonKey(data, "vb_count"));
        user.setIs_super_star(JsonUtils.getBooleanValueFromJsonKey(data, "is_superstar"));
        user.setIs_business(JsonUtils.getBooleanValueFromJsonKey(data, "is_business"));
        user.setCover_pic(JsonUtils.getJsonValueFromKey(data, "cover_pic"));

        user.setTotal_views_count(JsonUtils.getStringValueFromJsonKey(data, "own_vb_view_count"));
        user.setMobile_no(JsonUtils.getStringValueFromJsonKey(data, "mobile_no"));
        user.setPaytm_no(JsonUtils.getStringValueFromJsonKey(data, "paytm_number"));
        user.setGender(JsonUtils.getStringValueFromJsonKey(data,"gender"));
        user.setIncome(JsonUtils.getStringValueFromJsonKey(data,"income"));
        return user;
    }

    /**
     * Builds the lighter popular-user record; the display name falls back to slug when name is
     * empty, e.g. name "" and slug "abc" gives user_name "abc".
     */
    public static PopularBoloIndyans getPopularUserDetailsFromJson(JSONObject data) {
        PopularBoloIndyans popularBoloIndyans = new PopularBoloIndyans();
        popularBoloIndyans.setUser_id(JsonUtils.getJsonValueFromKey(data, "user"));
        popularBoloIndyans.setProfile_pic(JsonUtils.getJsonValueFromKey(data, "profile_pic"));
        popularBoloIndyans.setUser_name(JsonUtils.getJsonValueFromKey(data, "name").isEmpty() ?
                JsonUtils.getJsonValueFromKey(data, "slug") : JsonUtils.getJsonValueFromKey(data, "name"));

        return popularBoloIndyans;
    }

    /**
     * Uses the same name-then-username fallback; a null user or null name throws inside the try,
     * which is caught, so the result is "" rather than an exception.
     */
    public static String getUSerNameFromUserObject(User user) {
        String name = "";
        try {
            name = user.getName().isEmpty() ? user.getUsername() : user.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * An empty profile_pic loads the bundled ic_profile_red drawable instead; a null user or null
     * picture throws before Glide is called, is caught, and leaves the view unchanged.
     */
    public static void setUserImageFromUserObject(User user, Context context, ImageView user_image) {
        try {
            if (user.getProfile_pic().isEmpty())
                Glide.with(context).load(R.drawable.ic_profile_red).into(user_image);
            else  Glide.with(context).load(user.getProfile_pic()).into(user_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the profile helper there is no placeholder: an empty cover_pic leaves whatever the
     * ImageView already shows.
     */
    public static void setCoverImageFromUserObject(User user, Context context, ImageView user_image) {
        try {
            if (!user.getCover_pic().isEmpty())
                Glide.with(context).load(user.getCover_pic()).into(user_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a one-line device summary from Build fields: manufacturer, model and release, then an
     * Android version label and the SDK integer.
     */
    public static String getPhoneBasicInfo () {
        String mPhoneBasicInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + ", Android v" + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT;
        Log.d(TAG, "getPhoneBasicInfo: " + mPhoneBasicInfo);
        return mPhoneBasicInfo;
    }

    /**
     * Concatenates the raw text of /proc/cpuinfo and /proc/meminfo with a space between them. Each
     * read is independent, so a failure replaces only that half with PROCESSOR_NA or RAM_NA; e.g.
     * a failed cpuinfo read gives "PROCESSOR_NA " followed by the meminfo text.
     */
    public static String getPhoneConfiguration () {
        String mProcessorInfo;
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStream is = process.getInputStream();
            mProcessorInfo = getStringFromInputStream(is);
        } catch (IOException e) {
            Log.e(TAG, "------ getCpuInfo " + e.getMessage());
            mProcessorInfo = "PROCESSOR_NA";
        }
        Log.d(TAG, "getPhoneConfiguration: processor info = " + mProcessorInfo);


        String mRamInfo;
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/meminfo");
            InputStream is = process.getInputStream();
            mRamInfo = getStringFromInputStream(is);
        } catch (IOException e) {
            Log.e(TAG, "------ getMemoryInfo " + e.getMessage());
            mRamInfo = "RAM_NA";
        }
        Log.d(TAG, "getPhoneConfiguration: ram info = " + mRamInfo);
        String mPhoneConfig = mProcessorInfo + " " + mRamInfo;

        return mPhoneConfig;
    }

    /**
     * Reads the stream line by line and adds a newline after each line, so non-empty output ends
     * with one. A read error returns whatever was collected so far, and the reader is closed in
     * finally either way.
     */
    private static String getStringFromInputStream(InputStream is) {
        BufferedReader br;
        StringBuilder sb = new StringBuilder();
        br = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "------ getStringFromInputStream " + e.getMessage());
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                Log.e(TAG, "------ getStringFromInputStream " + e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Returns the hard-coded version name with an app_v_ prefix; the same literal also appears in
     * the device header built by sendErrorLogs.
     */
    public static String getAppVersion () {
        String mVersionName = "3.1.7";
        Log.d(TAG, "getAppVersion: " + mVersionName);
        return "app_v_" + mVersionName;
    }

    /**
     * Posts error_logs and log_type as form fields, with a device header (device name, SDK level,
     * apk version) in front of the logs. The call is fire-and-forget because both response
     * listeners are empty, and every failure, including OutOfMemoryError, is swallowed so that
     * logging never throws to the caller.
     */
    public static void sendErrorLogs(final Context context, final String error_logs, final String log_type) {
        String versionSdkInt = "";
        // SDK_INT is appended to an empty string to get its decimal text.
        try { versionSdkInt += Build.VERSION.SDK_INT; } catch (Exception e) {e.printStackTrace();}
        final String user_data = "\nDevice name : " + CognitoDeviceHelper.getDeviceName()
                                + "\nAndroid Version : " +versionSdkInt
                                + "\nCurrent Apk Version : 3.1.7\n";
        try {
            RequestQueue requestQueue;
            // The class lock makes the null check and the creation atomic, so concurrent first
            // calls still end up sharing one queue.
            synchronized (UserUtils.class) {
                if (sErrorLogQueue == null)
                    sErrorLogQueue = Volley.newRequestQueue(context);
                requestQueue = sErrorLogQueue;
            }

            String url = "https://www.api-host.example/api/v1/save_android_logs/";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Paper must be initialised before reading. Headers are built when Volley
                    // performs the request, so the token used is the one stored at that moment,
                    // not the one stored at enqueue time.
                    Paper.init(context);
                    String  bearerKey = Paper.book().read("access_token");
                    Map<String, String> params = new HashMap<>();
                    // The Authorization header is sent only for a non-null, non-empty token;
                    // otherwise the log is posted without it.
                    if(bearerKey != null && !bearerKey.isEmpty())
                        params.put("Authorization", "Bearer " + bearerKey);

                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("error_log", user_data+error_logs);
                    params.put("log_type", log_type);
                    return params;
                }
            };
            try {
                int socketTimeout = 30000;// 30 seconds
                // Uses a 30 s timeout with zero retries, so the 2.0 backoff multiplier never takes
                // effect and a failed send is simply dropped.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 2.0f);
                postRequest.setRetryPolicy(policy);
                requestQueue.add(postRequest);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored is_business flag, defaulting to false; it does not call Paper.init itself,
     * so Paper must already be initialised.
     */
    public static boolean isBusinessAccount() {
        return Paper.book().read("is_business", false);
    }
}
