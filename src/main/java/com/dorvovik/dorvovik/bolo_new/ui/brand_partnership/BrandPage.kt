/*
 * Hosts a BrandFragment for one brand and passes it context through the shared BrandViewModel. The
 * brand id comes either from a "brand_id" string extra (plus an optional landing_source) or from a
 * deep link whose URL ends with the id. onCreate also stores the screen size in AppConstants
 * before adding the fragment. Back first returns a landscape screen to portrait, finishes on the
 * last back-stack entry, and pops otherwise. Orientation changes update isLandscape and are
 * forwarded to the fragment.
 */
package com.dorvovik.dorvovik.bolo_new.ui.brand_partnership

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.lifecycle.ViewModelProviders
import brandpartnership.BrandFragment
import brandpartnership.BrandViewModel
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity
import com.dorvovik.dorvovik.R
import config.AppConstants
import timber.log.Timber

class BrandPage : BaseLoginRequiredActivity() {
    override fun onLocationResult(value: String?, location: Location?) {
    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun onLoginSuccess() {
    }

    override fun onLoginCancelled() {
    }

    private val viewModelLazy = kotlin.lazy { ViewModelProviders.of(this).get(BrandViewModel::class.java) }
    private val viewModel : BrandViewModel
        get() = viewModelLazy.value
    private var contentFragment: BrandFragment? = null
    private var isLandscape = false

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setTheme(R.style.DarkTheme2020)
        setContentView(R.layout.page_brand)

        try {
            val displayMetrics = DisplayMetrics()
            // If reading the metrics fails, the stack trace is printed and the AppConstants sizes
            // keep their previous values.
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            AppConstants.screenHeight = displayMetrics.heightPixels
            AppConstants.screenWidth = displayMetrics.widthPixels
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (intent != null && intent.hasExtra("brand_id")) {
            // Stays -1 when the extra is empty or not numeric; for example, "abc" makes toLong
            // throw, the error is logged, and the view model gets -1.
            var brandId = -1L
            if (intent.getStringExtra("brand_id") != null && intent.getStringExtra("brand_id") != "") {
                try {
                    brandId = intent.getStringExtra("brand_id")!!.toLong()
                } catch (e: Exception) {
                    Timber.tag("BrandPage").e("handleIntent $e")
                }

            }
            viewModel.brandId = brandId
            if (intent.getStringExtra("landing_source") != null &&
                intent.getStringExtra("landing_source") != ""
            ) {
                viewModel.landingSource = intent.getStringExtra("landing_source")
            }
        } else if (intent != null && intent.action != null) {
            val data = intent.data
            if (data.toString().contains("brands/")) {
                // For ".../brands/42" the remainder "42" becomes 42, and an empty remainder
                // becomes 0. A URL without this exact prefix keeps its full text, so toLong throws
                // and brandId is left unset.
                var brandIdText = data.toString()
                    .replace(
                        "https://www.app.example/brands/",
                        ""
                    )
                try {
                    if (brandIdText == "") {
                        brandIdText = "0"
                    }
                    Timber.tag("BrandPage").d(
                        "handleIntent brand id=$brandIdText")
                    viewModel.brandId = brandIdText.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // A new fragment is created on every onCreate and kept in contentFragment for orientation
        // callbacks.
        contentFragment = BrandFragment()
        replaceFragment(
            BrandFragment::class.java.simpleName,
            contentFragment!!, true, 1
        )
    }

    override fun initContent() {

    }

    override fun onBackPressed() {
        // In landscape, back only forces portrait and does not leave or pop anything.
        if (isLandscape) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Timber.tag("BrandPage").i("config changed")
        super.onConfigurationChanged(newConfig)
        // contentFragment is null only before onCreate assigns it, so early callbacks are ignored.
        if (contentFragment != null) {
            when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    // isLandscape is updated before notifying the fragment, so onBackPressed sees
                    // the new orientation.
                    this.isLandscape = false
                    contentFragment!!.onOrientationChanged()
                    Timber.tag("BrandPage").i("Portrait")
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    this.isLandscape = true
                    contentFragment!!.onOrientationChanged()
                    Timber.tag("BrandPage").i("Landscape")
                }
                else -> Timber.tag("BrandPage").w("other: " + newConfig.orientation)
            }
        }
    }
}
