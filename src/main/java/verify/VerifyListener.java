package verify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.edit_profile.EditPhoneNumPage;

import org.json.JSONObject;

import io.paperdb.Paper;

/**
 * Reply of verify_otp_and_update_profile_with_cc ({"message": ...}). The code panel closes on any
 * reply. A message containing "updated" means the number changed: it is stored with its country
 * code ("user_phone_no", "user_country_code"), the verified tick shows and the page closes with
 * RESULT_OK two seconds later. Any other reply is told to the user.
 */
public class VerifyListener implements Response.Listener<String> {

    private final EditPhoneNumPage page;
    private final String phone;
    private final String countryCode;

    public VerifyListener(EditPhoneNumPage page, String phone, String countryCode) {
        this.page = page;
        this.phone = phone;
        this.countryCode = countryCode;
    }

    @Override
    public void onResponse(String response) {
        page.progressBar.setVisibility(View.INVISIBLE);
        page.otpLayout.setVisibility(View.INVISIBLE);
        String message = "";
        try {
            message = JsonUtils.getJsonValueFromKey(new JSONObject(response), "message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message.contains("updated")) {
            Paper.init(page);
            Paper.book().write("user_phone_no", phone);
            Paper.book().write("user_country_code", countryCode);
            page.savedPhone = phone;
            page.verifiedIcon.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                page.setResult(Activity.RESULT_OK);
                page.finish();
            }, 2000L);
        } else {
            Toast.makeText(page, page.getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
