/*
 * Builds a month-and-year picker in code: two NumberPickers side by side in a horizontal
 * LinearLayout inside an AlertDialog. onCreateDialog reads the current date once, so both wheels
 * start on today's month and year. The listener is read only when OK is pressed, so setListener
 * may be called at any time before that.
 */
package com.dorvovik.dorvovik.Utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Dialog with a month wheel and a year wheel, opened on the current month. OK reports the choice
 * to the listener through onDateSet(null, year, month, 1) with the month zero-based (0-11), as a
 * DatePicker would; Cancel reports nothing. Years run from MIN_YEAR to the current year.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * Lowest selectable year. When the current year is earlier, the current year becomes the
     * minimum instead (see the yearPicker setup).
     */
    private static final int MIN_YEAR = 2018;

    /**
     * Null until setListener is called. The field is not saved with the fragment, so a dialog that
     * is recreated after a configuration change has no listener and its OK button does nothing.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        final NumberPicker monthPicker = new NumberPicker(requireContext());
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        String[] monthNames = new String[12];
        // Only the first 12 short names are copied, because DateFormatSymbols returns 13 entries;
        // the thirteenth is for calendars that have a thirteenth month.
        System.arraycopy(new DateFormatSymbols().getShortMonths(), 0, monthNames, 0, 12);
        monthPicker.setDisplayedValues(monthNames);
        // Calendar.MONTH is zero-based like the wheel, so the value is used directly; for example,
        // March gives 2.
        monthPicker.setValue(calendar.get(Calendar.MONTH));

        final NumberPicker yearPicker = new NumberPicker(requireContext());
        // Math.min keeps the minimum no larger than the maximum even when the device clock is set
        // before MIN_YEAR; for example, a current year of 2016 gives the range 2016 to 2016.
        yearPicker.setMinValue(Math.min(MIN_YEAR, currentYear));
        yearPicker.setMaxValue(currentYear);
        yearPicker.setValue(currentYear);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(requireContext())
                .setTitle("Select Month")
                .setView(layout)
                .setPositiveButton("Ok", (dialog, which) -> {
                    if (listener != null) {
                        // The DatePicker argument is null, so a listener must not use its view
                        // parameter.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create();
    }
}
