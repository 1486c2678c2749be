package editor;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorvovik.dorvovik.edit_profile.EditPhoneNumPage;

/**
 * "Done" on the phone number field submits the number, as the save button does (not while a code
 * is awaited). The keyboard's own handling still runs.
 */
public class PhoneEditorActionListener implements TextView.OnEditorActionListener {

    private final EditPhoneNumPage page;

    public PhoneEditorActionListener(EditPhoneNumPage page) {
        this.page = page;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && page.otpLayout.getVisibility() != View.VISIBLE) {
            page.submitPhoneNumber();
        }
        return false;
    }
}
