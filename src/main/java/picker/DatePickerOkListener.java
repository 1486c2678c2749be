package picker;

import android.view.View;

import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

import java.util.Locale;

/**
 * "OK" of the profile editor's date-of-birth dialog: the picked date becomes the date of birth,
 * kept as month/day/year (e.g. "07/25/2001") and shown day first; it counts as a change, so the
 * update button shows.
 */
public class DatePickerOkListener implements View.OnClickListener {

    private final EditProfileNewPage page;

    public DatePickerOkListener(EditProfileNewPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        int year = page.datePicker.getYear();
        int month = page.datePicker.getMonth() + 1;
        int day = page.datePicker.getDayOfMonth();
        page.dob = String.format(Locale.US, "%02d/%02d/%04d", month, day, year);
        if (page.user != null) {
            page.user.dob = page.dob;
        }
        page.dobText.setText(page.formatDobForDisplay(page.dob));
        page.hasChanges = true;
        page.updateButton.setVisibility(View.VISIBLE);
        if (page.datePickerDialog != null) {
            page.datePickerDialog.dismiss();
        }
    }
}
