package interests

import android.content.Intent
import android.view.View
import android.text.style.ClickableSpan
import com.dorvovik.dorvovik.TermsOfServicePage
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage

/**
 * "Privacy Policy" link of the interest page: opens the terms page on the privacy policy.
 */
class PrivacyPolicySpan(private val page: InterestPage) : ClickableSpan() {

    override fun onClick(widget: View) {
        page.startActivity(Intent(page, TermsOfServicePage::class.java).putExtra("page", "privacy_policy"))
    }
}
