package schedule

import android.view.View
import com.dorvovik.dorvovik.bolo_new.ui.upcomingLive.scheduleList.CreateScheduleLive
import picker.PickerDialog

/**
 * The schedule screen's "add thumbnail" field: opens the thumbnail picker, whose file comes back
 * through the screen's PickerDialog.Callback.
 */
class AddThumbnailClickListener(private val page: CreateScheduleLive) : View.OnClickListener {

    override fun onClick(view: View?) {
        PickerDialog().show(page.supportFragmentManager, PickerDialog::class.java.simpleName)
    }
}
