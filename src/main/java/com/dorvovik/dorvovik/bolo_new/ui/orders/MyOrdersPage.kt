/*
 * Shows the signed-in user's orders in a vertical list. onCreate applies the theme and inflates
 * the layout, then initContent either wires up the list or sends the user to login. The list gets
 * an OrdersAdapter and a LinearLayoutManager that it shares with an OrdersScrollListener. It is
 * fed by OrdersViewModel, whose state LiveData is observed through BaseScreenCallback after load()
 * is requested.
 */
package com.dorvovik.dorvovik.bolo_new.ui.orders

import shop.OrdersAdapter
import shop.OrdersScrollListener
import shop.OrdersViewModel
import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity
import navigation.BackClickListener
import observers.BaseScreenCallback
import timber.log.Timber

class MyOrdersPage : BaseLoginRequiredActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Created on the first getViewModel() call; ViewModelProvider scopes it to this activity, so
     * the same instance survives configuration changes.
     */
    private val viewModelLazy by lazy {
        ViewModelProvider(this).get(OrdersViewModel::class.java)
    }

    lateinit var adapter: OrdersAdapter
    var initialized = false

    override fun initContent() {
        var showId: String? = null
        val intent = intent
        if (intent.action != null) {
            val extras = intent.data
            extras?.let {
                if (it.toString().contains("orders/")) {
                    showId = it.toString().replace("https://www.videoapp.example/orders/", "")
                }
            }
        }

        if (intent.hasExtra("orders")) {
            showId = intent.getStringExtra("orders")
        }

        // When not logged in, no adapter is created, so adapter stays uninitialized and reading it
        // throws UninitializedPropertyAccessException.
        if (loggedIn) {
            Timber.tag("MyOrdersPage").i("onClick: logged in")
            adapter = OrdersAdapter(this)
            val manager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_shows).layoutManager = manager
            findViewById<RecyclerView>(R.id.rv_shows).adapter = adapter
            findViewById<RecyclerView>(R.id.rv_shows).addOnScrollListener(OrdersScrollListener(this, manager))
            // load() is called before the observer is attached; LiveData still hands its latest
            // value to a newly active observer, so a state set in between is not lost.
            getViewModel().load()
            getViewModel().state.observe(this, BaseScreenCallback(this))
        } else {
            openLoginPage()
        }
    }

    override fun onLoginSuccess() {

    }

    override fun onLoginCancelled() {

    }

    fun getViewModel(): OrdersViewModel {
        return viewModelLazy
    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun onLocationResult(requestId: String, result: Location) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.DarkTheme2020)
        setContentView(R.layout.activity_booked_shows)
        findViewById<TextView>(R.id.tv_heading_edit_prof).text = getString(R.string.my_orders)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this))
    }
}
