/*
 * Refreshes the stored app version record. Each start loads any saved record from Paper, POSTs to
 * the version endpoint, copies the four reported fields into the record and writes it back as JSON
 * under the same "app_version" key. The service then stops itself, whether the request succeeded
 * or failed.
 */
package com.dorvovik.dorvovik.servies;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.data.AppVersion;
import com.google.gson.Gson;

import io.paperdb.Paper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionService extends Service {
    /**
     * Filled from storage at each start when a saved copy exists, so the update is applied to that
     * saved object rather than to a fresh one.
     */
    private AppVersion appVersion;
    private RequestQueue queue;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Nulling the queue after stopping it makes the next start build a new one instead of
        // reusing a stopped queue.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Paper must be initialised before book() is used below.
        Paper.init(getApplicationContext());
        String appVersionJson=Paper.book().read("app_version");
        if (appVersionJson!=null&&!appVersionJson.isEmpty())
        {
            appVersion=new Gson().fromJson(appVersionJson,AppVersion.class);
        }

        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        String url= "https://api.videoapp.example/api/v1/my_app_version/";


        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String res=DorvoVikUtils.getLanguageResponse(response);
                try {
                    // Every key is required: a missing key or a non-boolean is_hard_push throws
                    // JSONException, which skips the whole update and leaves the stored record
                    // unchanged.
                    JSONObject jsonObject=new JSONObject(res).getJSONObject("app_version");
                    String current_version=jsonObject.getString("app_version");
                    String version_to_be_pushed=jsonObject.getString("version_to_be_pushed");
                    String changes_title=jsonObject.getString("changes_title");
                    boolean is_hard_push=jsonObject.getBoolean("is_hard_push");
                    if (appVersion==null) appVersion=new AppVersion();
                    appVersion.setApp_version(current_version);
                    appVersion.setVersion_to_be_pushed(version_to_be_pushed);
                    appVersion.setChanges_title(changes_title);
                    appVersion.setIs_hard_push(is_hard_push);
                    Paper.book().write("app_version",new Gson().toJson(appVersion));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on success and on a parse failure alike.
                stopSelf();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf();
            }
        });
        // 15-second timeout, up to three retries, with the timeout doubling on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        queue.add(request);



        // STICKY asks the system to recreate the service after a process kill, which runs the
        // check again.
        return START_STICKY;
    }
}
