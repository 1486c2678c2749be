/*
 * A click reuses page.reportOptions when it already holds reasons; while the list is empty, the
 * click sends the request and fills it. The response clears the list first, so an answer that
 * fails to parse part-way keeps only the options read before the failure. The dialog opens only
 * when at least one option was read and the page is not finishing. Request failures go to
 * AudioPageErrorListener.
 */
package callbacks;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import audio.AudioPageErrorListener;
import audio.ReportOption;
import config.AppConstants;

/**
 * The options button of the "use audio" page opens the report dialog. The reasons are loaded from
 * the backend the first time (GET api/v1/report_options/?target_type=music, {"results": [{"id",
 * "title"}]}) and kept in the page's list.
 */
public class OptionsClickListener implements View.OnClickListener {

    public final UseAudioPage page;

    /**
     * Created on the first request and reused by later clicks.
     */
    private RequestQueue requestQueue;

    public OptionsClickListener(UseAudioPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // An empty list means the reasons are not loaded yet, or the last load gave none, so the
        // click requests them again.
        if (!page.reportOptions.isEmpty()) {
            page.showReportDialog(page.reportOptions);
            return;
        }
        String url = AppConstants.baseUrl + "api/v1/" + "report_options/?target_type=music";
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONArray results = new JSONObject(response).optJSONArray("results");
                page.reportOptions.clear();
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject option = results.getJSONObject(i);
                        // getInt throws for an entry without a numeric id, which ends the loop
                        // through the catch below.
                        page.reportOptions.add(new ReportOption(option.getInt("id"), option.optString("title")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!page.isFinishing() && !page.reportOptions.isEmpty()) {
                page.showReportDialog(page.reportOptions);
            }
        }, new AudioPageErrorListener(page, 0)) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth header is read for each request, so it uses the token stored at send
                // time.
                return CacheUtils.getAuthHeader(page);
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(page.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
