package listeners

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage
import interests.InterestViewModel

/**
 * "Next" / "Update" of the interest page: the picked interests' ids are saved (stored locally and,
 * when logged in, sent to the server). Opened from the profile ("isFromProfile" "1") the page then
 * closes; otherwise the home feed opens.
 */
class NextClickListener(private val page: InterestPage) : View.OnClickListener {

    override fun onClick(view: View?) {
        val viewModel = ViewModelProvider(page).get(InterestViewModel::class.java)
        viewModel.selectedIds = page.interests.orEmpty()
            .filter { it.isSelected == true }
            .joinToString(",") { it.id.toString() }
        viewModel.saveInterests()
        if (page.fromProfile == "1") {
            page.finish()
        } else {
            page.openTrendingPage()
        }
    }
}
