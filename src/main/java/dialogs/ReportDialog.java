/*
 * Shows a yes/no dialog and, on yes, posts a report for the target to the server's report
 * endpoint. The constructor builds the view and wires both buttons. The yes path dismisses the
 * dialog and then calls sendReport, which builds a Volley form request whose body and headers come
 * from the three fields. All instances share one static request queue, created on the first
 * report.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import java.util.HashMap;
import java.util.Map;

import config.AppConstants;

/**
 * Asks whether to report a video (or other target) and, on yes, sends the report: POST report/
 * with report_type "report", the target's id and its type. "No" only closes the dialog.
 */
public class ReportDialog extends Dialog {

    private final String targetId;
    private final String accessToken;
    private final String targetType;

    /**
     * One queue for every instance, so each report does not start its own network threads.
     */
    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two first reports at the same moment cannot create two queues. The
     * application context keeps the shared queue from holding on to the dialog's activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public ReportDialog(Context context, String targetId, String accessToken, String targetType) {
        super(context);
        this.targetId = targetId;
        this.accessToken = accessToken;
        this.targetType = targetType;
        // Must run before setContentView, because Android refuses window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // A transparent window, so only the layout's own background shows around the dialog.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_report_video);
        Button yes = findViewById(R.id.yes);
        Button no = findViewById(R.id.no);
        yes.setOnClickListener(view -> {
            // getContext() still works after dismiss, so sendReport can run once the dialog is
            // gone.
            dismiss();
            sendReport();
        });
        no.setOnClickListener(view -> dismiss());
    }

    private void sendReport() {
        Context context = getContext();
        // The URL is baseUrl followed by api/v1/report/. The response body is ignored and only a
        // thank-you toast is shown.
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "report/",
                response -> Toast.makeText(context, "Thank you for your feedback!", Toast.LENGTH_SHORT).show(),
                DorvoVikUtils::showVolleyError) {
            @Override
            public Map<String, String> getParams() {
                // For a POST, Volley sends these as a form-encoded body.
                Map<String, String> params = new HashMap<>();
                params.put("report_type", "report");
                params.put("target_id", targetId);
                params.put("target_type", targetType);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // With no token, the report is sent without any Authorization header.
                if (accessToken != null && !accessToken.isEmpty()) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
                return headers;
            }
        };
        getRequestQueue(context).add(request);
    }
}
