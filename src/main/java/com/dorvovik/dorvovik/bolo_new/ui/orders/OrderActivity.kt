/*
 * Displays one sponsored product offer. onCreate records the screen size and sets up a horizontal
 * image strip, the back and buy-now buttons, and an OfferCountdownHelper that reports back through
 * the CountDownCallback overrides. initContent asks OrderViewModel to load the offer named by the
 * ad_id extra and observes its state with BaseScreenCallback. When the offer ends, showOfferEnded
 * rewrites the price rows using the view model's product.
 */
package com.dorvovik.dorvovik.bolo_new.ui.orders

import shop.ProductImageAdapter
import shop.OfferAdapter
import shop.OrderViewModel
import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity
import listeners.BackRetryClickListener
import shop.BuyNowClickListener
import observers.BaseScreenCallback
import helpers.OfferCountdownHelper
import helpers.ImageLoader
import config.AppConstants

/**
 * Gets product images, the offer countdown text and the ended state through the OfferCountdownHelper
 * callbacks.
 */
class OrderActivity : BaseLoginRequiredActivity(), ProductImageAdapter.OnFolderClickListener,
        OfferCountdownHelper.CountDownCallback {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Built lazily on the first getViewModel() call and scoped to this activity by
     * ViewModelProvider.
     */
    private val viewModelLazy by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    lateinit var offerAdapter: OfferAdapter
    lateinit var imagesAdapter: ProductImageAdapter
    /**
     * Created in onCreate with this activity, which is its CountDownCallback, so its updates land
     * in the callback overrides below.
     */
    lateinit var helper: OfferCountdownHelper
    var initialized = false


    override fun loadProductImage(imgUrl: String) {
        ImageLoader.load(this, findViewById<ImageView>(R.id.iv_product), imgUrl)
    }

    override fun setOfferEndsText(text: String) {
        findViewById<TextView>(R.id.tv_offer_ends).text = text
    }

    /**
     * Once the offer is over, the countdown and MRP rows are hidden and the discount row is reused
     * to show the plain MRP, written as currency then amount from the view model's product.
     */
    override fun showOfferEnded() {
        findViewById<TextView>(R.id.tv_offer_ends).visibility = View.GONE
        findViewById<TextView>(R.id.label_offer_ends).text = "Offer ended"
        findViewById<TextView>(R.id.label_mrp).visibility = View.GONE
        findViewById<TextView>(R.id.tv_mrp).visibility = View.GONE
        findViewById<TextView>(R.id.label_discount).text = "MRP: "
        findViewById<TextView>(R.id.tv_discount).text = "${getViewModel().product?.currency} ${getViewModel().product?.mrp}"
    }

    override fun initContent() {
        // The offer is loaded only when the ad_id extra is present, so the 0 default is never
        // used; the state observer is attached either way.
        if (intent != null && intent.hasExtra("ad_id"))
            getViewModel().loadOffer(intent.getLongExtra("ad_id", 0))
        getViewModel().state.observe(this, BaseScreenCallback(this))
    }

    override fun onLoginSuccess() {

    }

    override fun onLoginCancelled() {

    }

    fun getViewModel(): OrderViewModel {
        return viewModelLazy
    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun onLocationResult(requestId: String, result: Location) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.DarkTheme2020)
        setContentView(R.layout.sponsored_product_details)
        // The screen size goes into shared AppConstants fields for other code to read; any failure
        // is printed and swallowed so the rest of the setup still runs.
        try {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            AppConstants.screenHeight = metrics.heightPixels
            AppConstants.screenWidth = metrics.widthPixels
        } catch (e: Exception) {
            e.printStackTrace()
        }

        helper = OfferCountdownHelper(this)
        imagesAdapter = ProductImageAdapter(this, this)
        // Horizontal and not reversed, so images run left to right.
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_product_images).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_product_images).adapter = imagesAdapter
        findViewById<TextView>(R.id.tv_heading_edit_prof).text = getString(R.string.product_detail)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackRetryClickListener(this))
        findViewById<Button>(R.id.btn_buy_now).setOnClickListener(BuyNowClickListener(this))
    }

}
