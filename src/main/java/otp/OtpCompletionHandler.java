package otp;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.edit_profile.EditPhoneNumPage;
import com.mukesh.OnOtpCompletionListener;

/**
 * On the phone number editor, by code: 0 the OTP view reports a complete code, which is kept
 * until the user submits it; 1 sending the code failed (update_mobile_no_with_cc), which the user
 * is told.
 */
public class OtpCompletionHandler implements OnOtpCompletionListener, Response.ErrorListener {

    private final EditPhoneNumPage page;
    private final int code;

    public OtpCompletionHandler(EditPhoneNumPage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onOtpCompleted(String otp) {
        if (code == 0) {
            page.otpValue = otp;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.getVolleyError(error, "EditPhoneNumAct");
        page.progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(page, page.getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
