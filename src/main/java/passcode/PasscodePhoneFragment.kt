/*
 * The fields are prefilled from the shared view model, so returning to this step shows the earlier
 * number. Submit validates the input and stores both values in the view model before the dialog
 * opens. That lets the OTP fragment read them afterwards. The dialog's outcome goes to the page
 * passed to DialogHelper.
 */
package passcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.set_passcode.SetPasscodePage
import dialogs.DialogHelper

/**
 * Asks for the phone number the wallet passcode will be bound to. After the user confirms the
 * number (request 1112) the page starts again with it and goes on to the OTP.
 */
class PasscodePhoneFragment : Fragment() {

    private val viewModel: SetPasscodeViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(SetPasscodeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_set_passcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countryCode = view.findViewById<EditText>(R.id.et_country_code)
        val phoneNumber = view.findViewById<EditText>(R.id.et_phone_number)
        // Only non-empty stored values replace the layout's own text.
        if (!viewModel.countryCode.isNullOrEmpty()) countryCode.setText(viewModel.countryCode)
        if (!viewModel.phoneNumber.isNullOrEmpty()) phoneNumber.setText(viewModel.phoneNumber)
        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // An empty country code falls back to "+91".
            val code = countryCode.text.toString().trim().ifEmpty { "+91" }
            val number = phoneNumber.text.toString().trim()
            // The number needs at least six characters, all digits, so "12345" and "98765-43" are
            // rejected.
            if (number.length < 6 || !number.all { it.isDigit() }) {
                Toast.makeText(requireContext(), "Enter a valid phone number", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            viewModel.countryCode = code
            viewModel.phoneNumber = number
            // If the activity is not a SetPasscodePage, no dialog is shown, although the values
            // are already stored.
            val page = activity as? SetPasscodePage ?: return@setOnClickListener
            DialogHelper.show(
                1112, page, page, "", "An OTP will be sent to $code $number to set your wallet passcode.",
                "Edit", "Continue", true, null, true, null
            )
        }
    }
}
