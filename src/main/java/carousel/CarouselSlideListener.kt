package carousel

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.splash_screen.OnboardingPage
import com.synnapps.carouselview.ViewListener

/**
 * Builds the onboarding carousel's page at a position from OnboardingPage.slides: headline art,
 * picture and title. Every page has "Skip", which ends onboarding, and "Login", which ends it with
 * login_required so the next screen asks for a login.
 */
class CarouselSlideListener(private val page: OnboardingPage) : ViewListener {

    override fun setViewForPosition(position: Int): View {
        val view = LayoutInflater.from(page).inflate(R.layout.item_onboarding_slide, null, false)
        val slide = OnboardingPage.slides[position]
        view.findViewById<ImageView>(R.id.iv_onboard_text).setImageResource(slide.textImage)
        view.findViewById<ImageView>(R.id.iv_onboard_image).setImageResource(slide.image)
        view.findViewById<TextView>(R.id.tv_onboard_title).text = slide.title
        view.findViewById<TextView>(R.id.tv_skip).setOnClickListener { page.completeOnboarding() }
        view.findViewById<TextView>(R.id.tv_login).setOnClickListener { page.completeOnboarding(true) }
        return view
    }
}
