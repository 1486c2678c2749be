package clicks;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.bolo_new.ui.upcomingLive.scheduleList.CreateScheduleLive;
import com.dorvovik.dorvovik.discover.CampaignPage;
import com.dorvovik.dorvovik.edit_profile.EditPhoneNumPage;
import com.dorvovik.dorvovik.search.SearchResultsPage;

import options.OptionsDialog;

/**
 * Click listener whose action follows from what it is made with:
 * <ul>
 * <li>a dialog (the schedule screen's time picker): shows that dialog;</li>
 * <li>the schedule screen (its hashtag field): opens the hashtag options, whose choice comes back
 * through the screen's OptionsDialog.Callback;</li>
 * <li>the campaign screen or the search screen: dismisses the upload banner for good
 * (hideDownloadBanner);</li>
 * <li>the phone number editor (its save-code text): checks the code the OTP view reported and
 * sends it for verification.</li>
 * </ul>
 */
public class MultiActionClickListener implements View.OnClickListener {

    /** Length of a complete one-time code. */
    private static final int OTP_LENGTH = 6;

    private final Runnable action;

    public MultiActionClickListener(Dialog dialog) {
        this.action = dialog::show;
    }

    public MultiActionClickListener(CreateScheduleLive page) {
        this.action = () -> new OptionsDialog().show(page.getSupportFragmentManager(),
                OptionsDialog.class.getSimpleName());
    }

    public MultiActionClickListener(CampaignPage page) {
        this.action = page::hideDownloadBanner;
    }

    public MultiActionClickListener(SearchResultsPage page) {
        this.action = page::hideDownloadBanner;
    }

    /**
     * otpValue changes only when the OTP view reports a completed code, so fewer than six
     * characters means no complete code yet: a toast asks for one and nothing is sent. Otherwise
     * the code is verified for the country code and number it was sent to (fullPhoneNumber and
     * phoneNumber, set when the code was requested).
     */
    public MultiActionClickListener(EditPhoneNumPage page) {
        this.action = () -> {
            String otp = page.otpValue;
            if (otp.length() < OTP_LENGTH) {
                Toast.makeText(page, "Please enter valid otp", Toast.LENGTH_SHORT).show();
            } else {
                page.verifyOtpAndUpdateProfile(page.fullPhoneNumber, page.phoneNumber, otp);
            }
        };
    }

    @Override
    public void onClick(View view) {
        action.run();
    }
}
