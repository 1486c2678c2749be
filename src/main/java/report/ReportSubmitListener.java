package report;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

import java.util.HashMap;
import java.util.Map;

import audio.AudioPageErrorListener;
import config.AppConstants;

/**
 * Submit of the "use audio" page's report dialog: the checked reason (its radio button's id is
 * the reason's id) is reported against the sound (POST api/v1/report/ with report_type,
 * target_id and target_type "music") and the dialog closes. With no reason checked it asks for
 * one and stays open.
 */
public class ReportSubmitListener implements View.OnClickListener {

    public final UseAudioPage page;
    public final RadioGroup options;
    public final AlertDialog dialog;

    private static RequestQueue queue;

    public ReportSubmitListener(UseAudioPage page, RadioGroup options, AlertDialog dialog) {
        this.page = page;
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final int reason = options.getCheckedRadioButtonId();
        if (reason == -1) {
            Toast.makeText(page, "Please select a reason", Toast.LENGTH_SHORT).show();
            return;
        }
        final String targetId = page.musicItem != null ? page.musicItem.id : "";
        String url = AppConstants.baseUrl + "api/v1/" + "report/";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> Toast.makeText(page, "Thank you for your feedback!", Toast.LENGTH_SHORT).show(),
                new AudioPageErrorListener(page, 2)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("report_type", String.valueOf(reason));
                params.put("target_id", targetId);
                params.put("target_type", "music");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(page);
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(page.getApplicationContext());
        }
        queue.add(request);
        dialog.dismiss();
    }
}
