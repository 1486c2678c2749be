package phone;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.edit_profile.EditPhoneNumPage;

import org.json.JSONObject;

/**
 * Reply of update_mobile_no_with_cc ({"message": ...}): a message containing "otp send" means the
 * code was sent, so the code panel opens with the focus in the OTP view; any other reply is told
 * to the user as a failure.
 */
public class PhoneUpdateListener implements Response.Listener<String> {

    private final EditPhoneNumPage page;

    public PhoneUpdateListener(EditPhoneNumPage page) {
        this.page = page;
    }

    @Override
    public void onResponse(String response) {
        page.progressBar.setVisibility(View.INVISIBLE);
        String message = "";
        try {
            message = JsonUtils.getJsonValueFromKey(new JSONObject(response), "message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message.contains("otp send")) {
            page.otpValue = "";
            page.otpLayout.setVisibility(View.VISIBLE);
            page.otpView.requestFocus();
        } else {
            Toast.makeText(page, page.getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
