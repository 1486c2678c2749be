/*
 * Hosts the wallet passcode check for a bean redemption and routes dialog results between its
 * fragments. onCreate copies the "redemption_data" and "passcode_data" extras into the shared
 * PasscodeViewModel, and shows VerifyRedeemFragment only when both are present. DialogHelper
 * callbacks are keyed by request code: one restarts passcode setup, one shows
 * RedeemRequestFragment, and one removes a UPI id through the payout screen. onRequestCleared
 * resets the view-model fields that belong to the same codes.
 */
package com.dorvovik.dorvovik.bolo_new.ui.wallet.verify_passcode

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.BeansRedeemOption
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.CheckPasscodeResponse
import com.dorvovik.dorvovik.bolo_new.ui.wallet.set_passcode.SetPasscodePage
import dialog.DialogHelper
import kotlinx.coroutines.launch
import navigation.BackClickListener
import observer.PayoutObserver
import wallet.Resource
import timber.log.Timber
import wallet.RedeemRequestFragment
import wallet.PasscodeViewModel
import wallet.PayoutFragment
import wallet.VerifyRedeemFragment
import wallet.removeUpi

class VerifyPasscodePage :BaseActivity(),
    DialogHelper.PasscodeListener {

    /**
     * Created on first access and scoped to this activity, so it survives configuration changes.
     * onCreate fills it again from the intent each time it runs.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(PasscodeViewModel::class.java) }
    companion object {
        const val DEFAULT_REQUEST_CODE = 0

    }

    /**
     * Required by BaseActivity. This page sets up everything in onCreate instead.
     */
    override fun initContent() {

    }

    override fun onLocationResult(paramString: String?, paramLocation: Location?) {
    }

    override fun onBackPressed() {
        // Back closes the page at once when exactly one entry is on the back stack; otherwise a
        // visible, blocking RedeemRequestFragment swallows the press.
        if(supportFragmentManager.backStackEntryCount != 1){
            // stay on the page while the passcode request blocks going back
            val fragment = supportFragmentManager.findFragmentByTag(RedeemRequestFragment::class.java.simpleName) as RedeemRequestFragment?
            fragment?.let {
                if (it.isVisible) {
                    if(it.blocking) {
                        return
                    }
                }
            }
        }
        // finish() ends the whole page rather than popping one fragment, so back never walks
        // through fragment history here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_set_password)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this))
        findViewById<TextView>(R.id.tv_heading_edit_prof).text = "Wallet"


        // hasExtra plus the null check means that a missing or null extra leaves the view-model
        // field unchanged.
        if (intent != null && intent.hasExtra("redemption_data")&& intent.getSerializableExtra("redemption_data") != null) {
            viewModel.redeemOption =
                intent.getSerializableExtra("redemption_data") as BeansRedeemOption
        }
        if (intent != null && intent.hasExtra("passcode_data")&& intent.getSerializableExtra("passcode_data") != null) {
            viewModel.passcodeData =
                intent.getSerializableExtra("passcode_data") as CheckPasscodeResponse
        }

        // When either value is missing, no fragment is added and only the bare layout shows.
        if (viewModel.redeemOption != null&&viewModel.passcodeData != null) {
            Timber.tag("VerifyPasscodePage").d("openVerifyRedeemRequest")

            Timber.tag("VerifyPasscodePage").d(
                "postBeansRedemptionTxn2 ${viewModel.redeemOption} ${viewModel.redeemOption?.beans} ${viewModel.redeemOption?.amount} ${viewModel.redeemOption?.code}"
            )
            // The tag is the class simple name, the same kind of key onBackPressed and
            // onDialogResult pass to findFragmentByTag.
            replaceFragment(VerifyRedeemFragment::class.java.simpleName, VerifyRedeemFragment(), true, 1)
        }
    }

    /**
     * Clears the results stored for a finished request so they are not reused later. Codes not
     * listed here are ignored.
     */
    override fun onRequestCleared(requestCode: Int) {
        when(requestCode) {
            1055 -> {
                viewModel.redeemResult = null
                viewModel.payoutResult = null
            }
            1066 -> {
                viewModel.removeUpi = null
            }
        }

    }

    override fun onDialogResult(requestCode: Int) {
        when(requestCode) {
            // start over with a new passcode
            1011 -> {
                // Passes the current passcodeData forward so SetPasscodePage starts from the same
                // data. finish() then keeps this page off the back stack.
                startActivity(
                    Intent(this, SetPasscodePage::class.java)
                        .putExtra(
                            "passcode_data",
                            viewModel.passcodeData
                        )
                )
                finish()
            }
            // show the passcode request
            1055 -> {
                replaceFragment(RedeemRequestFragment::class.java.simpleName, RedeemRequestFragment(), true, 1)
            }
            // remove the UPI id chosen on the payout screen
            1066 -> {
                val payoutFragment = supportFragmentManager.findFragmentByTag(PayoutFragment::class.java.simpleName) as PayoutFragment?
                Timber.tag("VerifyPasscodePage").d("payoutFragment ${payoutFragment} ${payoutFragment?.isVisible}")
                // Nothing happens unless the payout screen is found and visible. In that case
                // removeUpi keeps its value.
                if (payoutFragment != null && payoutFragment.isVisible) {
                    val upi = viewModel.removeUpi
                    Timber.tag(PayoutFragment.TAG).d("payoutFragment removeUpi= %s", upi)
                    // A null or empty id skips the request, but the field is still cleared below.
                    if (upi != null && upi.length > 0) {
                        val payoutViewModel = payoutFragment.viewModelLiveData.value as PasscodeViewModel
                        // The result starts as LOADING. The coroutine runs in the payout
                        // fragment's own view-model scope, so its lifetime follows that view model
                        // rather than this activity. PayoutObserver receives the updates for the
                        // given id.
                        val result = MutableLiveData<Resource<Any>>()
                        result.value = Resource(Resource.ResourceStatus.LOADING, null, null, null, null)
                        payoutViewModel.viewModelScope.launch { removeUpi(upi, payoutViewModel, result) }
                        result.observe(payoutFragment.requireActivity(), PayoutObserver(payoutFragment, upi))
                    }
                    viewModel.removeUpi = null
                }
            }
        }

    }
}
