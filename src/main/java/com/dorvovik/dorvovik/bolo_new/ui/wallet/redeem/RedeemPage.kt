/*
 * Shows the redeem flow by placing a RedeemFragment in the activity's fragment container on
 * creation, and acts as the passcode dialog listener. When the dialog result carries request code
 * 1011, it opens SetPasscodePage with the view model's passcode data. Cancellations and location
 * results are ignored.
 */
package com.dorvovik.dorvovik.bolo_new.ui.wallet.redeem

import navigation.BackClickListener
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.dorvovik.dorvovik.bolo_new.ui.wallet.set_passcode.SetPasscodePage
import dialogs.DialogHelper
import timber.log.Timber
import redeem.RedeemFragment
import redeem.RedeemViewModel

class RedeemPage : BaseActivity(), DialogHelper.PasscodeListener {

    var redeemFragment: RedeemFragment? = null


    val viewModel: RedeemViewModel by lazy {
        ViewModelProviders.of(this@RedeemPage).get(RedeemViewModel::class.java)
    }

    override fun initContent() {

    }

    override fun onPasscodeCancelled(requestCode: Int) {

    }

    override fun onPasscodeRequestResult(requestCode: Int) {
        when (requestCode) {
            1011 -> {
                // The passcode data is passed under the "passcode_data" extra, which
                // SetPasscodePage reads back as a CheckPasscodeResponse and uses to prefill the
                // phone number and country code.
                var intent = Intent(this@RedeemPage, SetPasscodePage::class.java)
                intent.putExtra("passcode_data", viewModel.passcodeData)
                startActivity(intent)
            }
        }
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }


    override fun onLocationResult(firebaseToken: String?, location: Location?) {

    }

    override fun onBackPressed() {
        val back_stack_count = supportFragmentManager.backStackEntryCount
        Timber.tag("RedeemPage").d("onBackPressed %s", back_stack_count)

        // With one back-stack entry left, the activity finishes; when there are more entries, one
        // is popped per back press.
        if (back_stack_count == 1)
            finish()
        else
            supportFragmentManager.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_set_password)


        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this))

        findViewById<TextView>(R.id.tv_heading_edit_prof).setText("Wallet")

        redeemFragment = RedeemFragment()


        replaceFragment(
            RedeemFragment::class.java.simpleName,
            redeemFragment,
            true,
            1
        )

    }


}
