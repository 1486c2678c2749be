/*
 * Collects the wallet passcode for a pending redemption and passes it to the activity-scoped
 * PasscodeViewModel, whose redeem call returns LiveData that this fragment observes. The summary
 * line is filled from the option that view model holds. A SUCCESS result replaces this fragment
 * with PayoutFragment through the hosting VerifyPasscodePage; an ERROR result shows a toast.
 * Submit is disabled from the click until a SUCCESS or ERROR result arrives, so LOADING states
 * leave it off.
 */
package wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.verify_passcode.VerifyPasscodePage
import dialog.DialogHelper

/**
 * First step of a redemption: shows the chosen option and asks for the wallet passcode. A correct
 * passcode redeems the beans and opens the payout step; "forgot passcode" asks (request 1011)
 * whether to set a new one.
 */
class VerifyRedeemFragment : Fragment() {

    /**
     * Taken from the activity, not the fragment, so it is the same PasscodeViewModel instance the
     * host activity's other fragments use, and redeemOption set there is visible here.
     */
    private val viewModel: PasscodeViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(PasscodeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_verify_redeem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each part falls back separately: with no option the line reads "Redeem 0 beans for ₹ "
        // with an empty amount, and a missing currency alone still shows the rupee sign.
        val option = viewModel.redeemOption
        view.findViewById<TextView>(R.id.tv_redeem_details).text =
            "Redeem ${option?.beans ?: 0} beans for ${option?.currency ?: "\u20B9"} ${option?.amount ?: ""}"
        val passcodeInput = view.findViewById<EditText>(R.id.et_passcode)
        val submit = view.findViewById<Button>(R.id.btn_submit)
        submit.setOnClickListener {
            val passcode = passcodeInput.text.toString().trim()
            // The length is checked after trimming, so " 123456 " passes and "12345" gets a toast
            // with no request; the characters are not checked to be digits.
            if (passcode.length != 6) {
                Toast.makeText(requireContext(), "Enter your 6 digit passcode", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Blocks a second submit while this one is pending; only the SUCCESS and ERROR
            // branches turn it back on.
            submit.isEnabled = false
            viewModel.redeem(passcode).observe(viewLifecycleOwner) { result ->
                when (result.status) {
                    Resource.ResourceStatus.SUCCESS -> {
                        submit.isEnabled = true
                        (activity as? VerifyPasscodePage)?.replaceFragment(
                            PayoutFragment::class.java.simpleName, PayoutFragment(), true, 2
                        )
                    }
                    Resource.ResourceStatus.ERROR -> {
                        submit.isEnabled = true
                        // A result without a message still gets a readable toast.
                        Toast.makeText(requireContext(), result.message ?: "Could not redeem, please try again", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                    }
                }
            }
        }
        view.findViewById<TextView>(R.id.tv_forgot_passcode).setOnClickListener {
            // Without a VerifyPasscodePage host the tap does nothing; request code 1011 tags this
            // confirmation for the host page that is passed to the dialog helper.
            val page = activity as? VerifyPasscodePage ?: return@setOnClickListener
            DialogHelper.showConfirmDialog(
                1011, page, page, "", "Do you want to set a new wallet passcode?",
                "Cancel", "Set new passcode", true, null, true, null
            )
        }
    }
}
