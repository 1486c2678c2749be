/*
 * Runs the passcode setup flow as a sequence of fragments within one activity. onCreate fills the
 * view model's phone number and country code from the intent. showInitialFragment then opens the
 * phone entry step, or the OTP step when both values are known. onBackPressed steps back through
 * the flow and treats the confirm and success steps specially. Request code 1112 from the passcode
 * dialog restarts the page with the current phone number and country code, and showProgress and
 * hideProgress toggle the progress bar.
 */
package com.dorvovik.dorvovik.bolo_new.ui.wallet.set_passcode

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import beans.PasscodeBackClickListener
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import dialogs.DialogHelper
import passcode.PasscodeConfirmFragment
import passcode.PasscodeOtpFragment
import passcode.PasscodeSuccessFragment
import passcode.PasscodePhoneFragment
import passcode.SetPasscodeViewModel
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.CheckPasscodeResponse

class SetPasscodePage : BaseActivity(), DialogHelper.PasscodeListener {
    companion object {
        const val DEFAULT_PAGE = 0
    }

    val viewModel: SetPasscodeViewModel by lazy {
        ViewModelProviders.of(this@SetPasscodePage).get(SetPasscodeViewModel::class.java)
    }

    /**
     * If either the phone number or the country code is missing, the flow starts at
     * PasscodePhoneFragment. When both are present it goes straight to PasscodeOtpFragment.
     */
    fun showInitialFragment() {
        if(viewModel.phoneNumber.isNullOrEmpty() || viewModel.countryCode.isNullOrEmpty()) {
            replaceFragment(
                PasscodePhoneFragment::class.java.simpleName,
                PasscodePhoneFragment(),
                true,
                1
            )
        }
        else {
            replaceFragment(
                PasscodeOtpFragment::class.java.simpleName,
                PasscodeOtpFragment(),
                true,
                1
            )
        }

    }

    override fun onBackPressed() {

        val back_stack_count = supportFragmentManager.backStackEntryCount
        // With one back-stack entry left, the page finishes instead of popping.
        if (back_stack_count == 1)
            finish()
        else {
            val passcodeConfirmFragment: PasscodeConfirmFragment? =
                supportFragmentManager.findFragmentByTag(PasscodeConfirmFragment::class.java.simpleName) as PasscodeConfirmFragment?

            val passcodeSuccessFragment: PasscodeSuccessFragment? =
                supportFragmentManager.findFragmentByTag(PasscodeSuccessFragment::class.java.simpleName) as PasscodeSuccessFragment?

            if (passcodeSuccessFragment != null && passcodeSuccessFragment.isVisible)
                // Once the success step is visible, back leaves the page instead of returning into
                // the finished flow.
                finish()
            else
                if (passcodeConfirmFragment != null && passcodeConfirmFragment.isVisible) {
                    // An empty entered passcode leaves nothing to undo, so back closes the page.
                    // Otherwise the confirm fragment is reset in place to ask for the passcode
                    // again, and the back stack is left untouched.
                    if (viewModel.enteredPasscode.isNullOrEmpty()) {
                        finish()
                    }
                    else {
                        // Go back to the first passcode entry instead of leaving the page
                        passcodeConfirmFragment.getViewModel().enteredPasscode = null
                        passcodeConfirmFragment.view?.findViewById<TextView>(R.id.tv1)!!.text = "Enter your 6 digit passcode"
                        passcodeConfirmFragment.view?.findViewById<Button>(R.id.btn_submit)!!.text = "Submit"
                    }
                }
                else
                    supportFragmentManager.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_set_password)


        findViewById<ImageView>(R.id.iv_back).setOnClickListener(PasscodeBackClickListener(this))

        findViewById<TextView>(R.id.tv_heading_edit_prof).setText("Wallet")


        if (intent != null) {
            // A non-null "passcode_data" extra takes precedence. The separate "phone_number" and
            // "country_code" extras are read only when it is absent or null.
            if (intent.hasExtra("passcode_data") && intent.getSerializableExtra("passcode_data") != null) {
                var passcodeData = intent.getSerializableExtra("passcode_data") as CheckPasscodeResponse
                // Only non-empty values overwrite the view model, so a blank phone number or
                // country code sends the flow to the phone entry step.
                if(!passcodeData.phoneNumber.isNullOrEmpty())
                    viewModel.phoneNumber = passcodeData.phoneNumber

                if(!passcodeData.countryCode.isNullOrEmpty())
                    viewModel.countryCode = passcodeData.countryCode
            }
            else {
                if (intent.hasExtra("phone_number") && intent.getStringExtra("phone_number") != null) {
                    viewModel.phoneNumber = intent.getStringExtra("phone_number")
                }

                if (intent.hasExtra("country_code") && intent.getStringExtra("country_code") != null) {
                    viewModel.countryCode = intent.getStringExtra("country_code")
                }
            }
        }

        showInitialFragment()
    }


    override fun onPasscodeRequestResult(requestCode: Int) {
        when (requestCode) {
            1112 -> {
                // Starts a fresh instance carrying the current phone number and country code as
                // separate extras, then finishes this one. If both values are non-empty, the new
                // instance opens directly at the OTP step.
                var intent = Intent(this@SetPasscodePage, SetPasscodePage::class.java)
                intent.putExtra("phone_number", viewModel.phoneNumber)
                intent.putExtra("country_code", viewModel.countryCode)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onPasscodeCancelled(requestCode: Int) {

    }

    override fun initContent() {

    }

    fun showProgress() {
        findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
    }

    fun hideProgress() {
        // GONE also removes the bar from the layout, unlike INVISIBLE, which only hides it.
        findViewById<View>(R.id.progress_bar).visibility = View.GONE
    }

    override fun onLocationResult(firebaseToken: String?, location: Location?) {

    }

}
