package schedule

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Takes the date chosen in the date picker: stores it in the calendar (so the picker opens on it
 * next time) and writes it into the field in the given pattern, e.g. "MM/dd/yyyy".
 */
class DateSetListener(
    private val calendar: Calendar,
    private val pattern: String,
    private val field: EditText
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        field.setText(SimpleDateFormat(pattern, Locale.US).format(calendar.time))
    }
}
