package interests

import android.content.Intent
import android.view.View
import android.text.style.ClickableSpan
import com.dorvovik.dorvovik.TermsOfServicePage
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage

/**
 * "Terms of Use" link of the interest page: opens the terms page.
 */
class TermsOfUseSpan(private val page: InterestPage) : ClickableSpan() {

    override fun onClick(widget: View) {
        page.startActivity(Intent(page, TermsOfServicePage::class.java).putExtra("page", "terms_and_conditions"))
    }
}
