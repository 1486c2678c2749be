/*
 * Validates the page's three text fields in a fixed order and stops at the first failure. Only
 * then does it send one Volley POST, through a queue created for this click alone. The button
 * stays disabled and the progress bar shown until one of the two callbacks runs, and each callback
 * stops that queue. The image key is read from the page only when Volley builds the body, so it is
 * whatever the upload has stored by then.
 */
package feedback;

import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.feedback_form.FeedbackPage;

import java.util.HashMap;
import java.util.Map;

import config.AppConstants;

/**
 * "Submit" of FeedbackPage. The description, a valid email and a phone number (10 digits or more)
 * are required; otherwise a toast says what is missing. The feedback is posted to
 * api/v1/user_feedback/ with "description", "email", "mobile_no" and the uploaded image's key
 * "image_key" ("" without an image); on success the user is thanked and the page closes, on a
 * failure the user may try again.
 */
public class SubmitClickListener implements View.OnClickListener {

    private final FeedbackPage page;

    public SubmitClickListener(FeedbackPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // Each field is trimmed before it is checked and sent, so a description of only spaces
        // counts as empty, and the server receives the trimmed text.
        final String description = page.descriptionField.getText().toString().trim();
        final String email = page.contactEmail.getText().toString().trim();
        final String number = page.contactNumber.getText().toString().trim();
        if (description.isEmpty()) {
            Toast.makeText(page, "Please describe the problem", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(page, "Please enter a valid email", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only digits count towards the 10. For "+1 (555) 010-20" the digits are 155501020, which
        // is nine, so it is rejected. An accepted number is still sent with its other characters
        // as typed.
        if (number.replaceAll("[^0-9]", "").length() < 10) {
            Toast.makeText(page, "Please enter a valid number", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled before the request so a second tap cannot post twice. Only the
        // error path enables it again, because success closes the page.
        view.setEnabled(false);
        page.progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(page);
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/user_feedback/",
                response -> {
                    // Stopping the queue made for this click ends its dispatch threads once its
                    // single request has finished.
                    queue.stop();
                    page.progressBar.setVisibility(View.GONE);
                    Toast.makeText(page, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                    page.finish();
                },
                error -> {
                    queue.stop();
                    page.progressBar.setVisibility(View.GONE);
                    view.setEnabled(true);
                    DorvoVikUtils.showVolleyError(error);
                    Toast.makeText(page, "Could not send your feedback, please try again", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(page);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("description", description);
                params.put("email", email);
                params.put("mobile_no", number);
                // A missing image is sent as an empty key, so the parameter is present in every
                // post.
                params.put("image_key", page.imageKey == null ? "" : page.imageKey);
                return params;
            }
        };
        // A 30-second timeout with zero retries means a slow server produces one error instead of
        // a repeated POST.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
        queue.add(request);
    }
}
