package schedule

import android.app.TimePickerDialog
import android.widget.EditText
import android.widget.TimePicker
import java.util.Locale

/**
 * Takes the start time chosen in the schedule screen's time picker and writes it into the field on
 * a 12-hour clock, e.g. "07:05 PM".
 */
class TimeSetListener(private val field: EditText) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val hour12 = if (hourOfDay % 12 == 0) 12 else hourOfDay % 12
        val amPm = if (hourOfDay < 12) "AM" else "PM"
        field.setText(String.format(Locale.US, "%02d:%02d %s", hour12, minute, amPm))
    }
}
