/*
 * Shows the onboarding carousel from the static slides array and decides where the user goes when
 * onboarding ends. completeOnboarding stores the "on_boarding" flag in Paper, then reads the
 * stored access token and interest ids. If either is non-empty, it goes home through
 * navigateToHome. Otherwise it opens InterestPage. Both paths add "login_required" only when it is
 * true, and finish this activity. Selecting the last slide pauses the carousel's auto-advance.
 */
package com.dorvovik.dorvovik.splash_screen

import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import carousel.CarouselSlideListener
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ViewListener
import io.paperdb.Paper
import onboarding.OnboardingSlide
import timber.log.Timber

class OnboardingPage : BaseActivity() {

    /**
     * Given to the carousel in onCreate to build each page's view.
     */
    var viewListener :ViewListener = CarouselSlideListener(this)

    companion object {
        // @JvmField exposes the array as a plain static field for Java callers. Its size sets both
        // the page count and the last-page check.
        @JvmField
        var slides = arrayOf(
                OnboardingSlide(
                        R.drawable.ic_onboard1_txt,
                        R.drawable.onboard1, "Have fun with them on Live Video Call "),
                OnboardingSlide(
                        R.drawable.ic_onboard2_txt,
                        R.drawable.onboard3, "Receive gifts from fans and Make Real Money"),
                OnboardingSlide(
                        R.drawable.ic_onboard3_txt,
                        R.drawable.onboard4, "Entertainment with Celebrity Live Shows & concerts"),
                OnboardingSlide(
                        R.drawable.ic_onboard4_txt,
                        R.drawable.onboard2, "Earn Money while playing Live games")
        )
    }
    override fun onLocationResult(paramString: String?, paramLocation: Location?) {
    }

    override fun initContent() {
    }

    fun navigateToHome(login_required: Boolean = false) {
        // "from_home" is always sent. "login_required" is added only when true, so the receiver
        // sees a missing extra rather than false.
        startActivity(Intent(this, TrendingFollowingPage::class.java).putExtra("from_home", "yes").let {
            if (login_required) {
                it.putExtra("login_required", login_required)
            } else {
                it
            }
        })
        // Finishing keeps back from returning to onboarding.
        finish()
    }

    fun completeOnboarding(login_required: Boolean = false) {
        // The flag is written before either route is chosen, so both paths record onboarding as
        // done.
        Paper.book().write("on_boarding", true)
        val token = Paper.book().read<String>("access_token")
        val interestIds = Paper.book().read<String>("interest_ids")
        // For example, a null token with interest ids "3,5" goes home. A null or empty value for
        // both opens InterestPage.
        if (token?.isNotEmpty() == true || interestIds?.isNotEmpty() == true) {
            navigateToHome(login_required)
        } else {
            startActivity(Intent(this, InterestPage::class.java).let {
                if (login_required) {
                    it.putExtra("login_required", login_required)
                } else {
                    it
                }
            })
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_onboarding)
        findViewById<CarouselView>(R.id.banner_rv).setViewListener(viewListener);
        findViewById<CarouselView>(R.id.banner_rv).setPageCount(slides.size);

        findViewById<CarouselView>(R.id.banner_rv).addOnPageChangeListener( object :ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Only logs. Scrolling has no other effect.
                Timber.tag("OnboardingPage").d("addOnPageChangeListener onPageScrolled ${position}")
            }

            override fun onPageSelected(position: Int) {
                Timber.tag("OnboardingPage").d("addOnPageChangeListener onPageSelected %s %s", position, slides.size-1)
                // With four slides, selecting position 3 stops auto-scrolling on the last slide.
                if(position==slides.size-1){
                    findViewById<CarouselView>(R.id.banner_rv).pauseCarousel()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

    }
}
