package otp;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.edit_profile.EditPhoneNumPage;

/**
 * Verifying the code failed (verify_otp_and_update_profile_with_cc): the code panel closes and
 * the user is told; a new code needs the number submitted again.
 */
public class ErrorListener implements Response.ErrorListener {

    private final EditPhoneNumPage page;

    public ErrorListener(EditPhoneNumPage page) {
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.getVolleyError(error, "EditPhoneNumAct");
        page.progressBar.setVisibility(View.INVISIBLE);
        page.otpLayout.setVisibility(View.INVISIBLE);
        Toast.makeText(page, page.getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
