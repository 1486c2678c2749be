/*
 * Uses one field and one button for two steps, and the view model's enteredPasscode decides which
 * step is active. Null or empty means the first entry; a stored value means the confirmation. The
 * title and button label are switched to match. When both entries match, save observes the
 * LiveData from setPasscode. On success, the success screen replaces this one.
 */
package passcode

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
import com.dorvovik.dorvovik.bolo_new.ui.wallet.set_passcode.SetPasscodePage
import wallet.Resource

/**
 * The new 6-digit passcode, typed twice: the first entry is kept in the view model's
 * enteredPasscode and the same field then asks for it again. Matching entries are saved on the
 * server and the success screen follows; a mismatch starts over.
 */
class PasscodeConfirmFragment : Fragment() {

    /**
     * The view model is scoped to the activity, so it is shared with the other passcode fragments,
     * which fill in the phone number and OTP that setPasscode sends. It is looked up on every call
     * instead of being cached.
     */
    fun getViewModel(): SetPasscodeViewModel =
        ViewModelProviders.of(requireActivity()).get(SetPasscodeViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_passcode_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.tv1)
        val input = view.findViewById<EditText>(R.id.et_passcode)
        val submit = view.findViewById<Button>(R.id.btn_submit)
        // Any leftover first entry is cleared each time the view is built, so the flow always
        // starts again at the first entry.
        getViewModel().enteredPasscode = null
        title.text = "Enter your 6 digit passcode"
        submit.text = "Submit"
        submit.setOnClickListener {
            val viewModel = getViewModel()
            val passcode = input.text.toString().trim()
            // The check runs after trimming, so " 123456 " passes, while "12345" or "12345a" are
            // rejected and left in the field.
            if (passcode.length != 6 || !passcode.all { it.isDigit() }) {
                Toast.makeText(requireContext(), "The passcode must be 6 digits", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The field is emptied only after a valid entry, ready for the next one.
            input.setText("")
            val first = viewModel.enteredPasscode
            // No stored first entry means this is the first step; the entry is kept and the user
            // is asked to repeat it.
            if (first.isNullOrEmpty()) {
                viewModel.enteredPasscode = passcode
                title.text = "Re-enter your passcode to confirm"
                submit.text = "Confirm"
            } else if (first != passcode) {
                viewModel.enteredPasscode = null
                title.text = "Enter your 6 digit passcode"
                submit.text = "Submit"
                Toast.makeText(requireContext(), "The passcodes do not match, please try again", Toast.LENGTH_SHORT).show()
            } else {
                save(passcode, submit)
            }
        }
    }

    private fun save(passcode: String, submit: Button) {
        // The button stays disabled until a SUCCESS or error result re-enables it.
        submit.isEnabled = false
        // The observer is tied to the view's lifecycle. LOADING is delivered first because call
        // sets it before the request starts.
        getViewModel().setPasscode(passcode).observe(viewLifecycleOwner) { result ->
            val page = activity as? SetPasscodePage
            when (result.status) {
                Resource.ResourceStatus.LOADING -> page?.showProgress()
                Resource.ResourceStatus.SUCCESS -> {
                    page?.hideProgress()
                    submit.isEnabled = true
                    page?.replaceFragment(
                        PasscodeSuccessFragment::class.java.simpleName, PasscodeSuccessFragment(), true, 2
                    )
                }
                else -> {
                    page?.hideProgress()
                    submit.isEnabled = true
                    // The message from the response or exception is preferred over the generic
                    // text.
                    Toast.makeText(requireContext(), result.message ?: "Could not set the passcode, please try again", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
