package datepicker

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import java.util.Calendar

/**
 * Opens the date picker on the calendar's date; the chosen date goes to the listener. A minimum
 * date (milliseconds), when given, keeps earlier dates from being chosen.
 */
class DatePickerClickListener(
    private val context: Context,
    private val listener: DatePickerDialog.OnDateSetListener,
    private val calendar: Calendar,
    private val minDate: Long?
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val dialog = DatePickerDialog(
            context,
            listener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        minDate?.let { dialog.datePicker.minDate = it }
        dialog.show()
    }
}
