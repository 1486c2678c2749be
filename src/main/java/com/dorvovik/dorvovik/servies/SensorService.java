package com.dorvovik.dorvovik.servies;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;

/**
 * Started by the upload services once the server has created the topic of an uploaded video
 * byte ("We will notify you once it is published"). They store the topic's "topic_id" and
 * "video_cdn" in the Paper book just before. This service checks the video's CDN address every
 * CHECK_INTERVAL_MS; as soon as the video answers there it is published, so the user gets a
 * notification and the service stops. It also stops, without notifying, after MAX_CHECKS
 * unanswered checks or when no video address is stored.
 */
public class SensorService extends Service {

    private static final String TAG = "SensorService";
    static final long CHECK_INTERVAL_MS = 30 * 1000L;
    static final int MAX_CHECKS = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestQueue requestQueue;
    private String topicId;
    private String videoCdn;
    private int checks;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Paper.init(this);
        topicId = Paper.book().read("topic_id");
        videoCdn = Paper.book().read("video_cdn");
        checks = 0;
        handler.removeCallbacksAndMessages(null);
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
        if (videoCdn == null || videoCdn.isEmpty()) {
            Log.d(TAG, "onStartCommand: no video to watch");
            stopSelf();
            return START_NOT_STICKY;
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        checkPublished();
        return START_NOT_STICKY;
    }

    private void checkPublished() {
        checks++;
        final String url = videoCdn;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.d(TAG, "checkPublished: published " + url);
                    notifyPublished();
                    stopSelf();
                },
                error -> {
                    Log.d(TAG, "checkPublished: not yet, check " + checks);
                    if (checks < MAX_CHECKS) {
                        handler.postDelayed(this::checkPublished, CHECK_INTERVAL_MS);
                    } else {
                        stopSelf();
                    }
                });
        request.setShouldCache(false);
        request.setTag(TAG);
        requestQueue.add(request);
    }

    private void notifyPublished() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Your Video byte is published.");
        data.put("id", topicId == null ? "" : topicId);
        NotificationHelper.displayNotification(getApplicationContext(), data);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
