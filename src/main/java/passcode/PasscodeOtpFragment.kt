/*
 * Each action calls a method on the shared view model that returns a fresh LiveData. follow then
 * maps its LOADING, SUCCESS and ERROR states to the page's progress indicator and to toasts. On
 * success, verifyOtp stores the code in the view model, and the confirm fragment later needs that
 * code to set the passcode.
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
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.set_passcode.SetPasscodePage
import model.StatusMessageResponse
import wallet.Resource

/**
 * Sends an OTP to the page's phone number and checks the code the user types. A correct code
 * leads to choosing the passcode. "Resend" sends a new OTP.
 */
class PasscodeOtpFragment : Fragment() {

    /**
     * This is the same activity-scoped instance as in the phone fragment, so the number entered
     * there is read here.
     */
    private val viewModel: SetPasscodeViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(SetPasscodeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_passcode_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing values show as empty text, for example "+91 9876543210" or just " " when neither
        // is set.
        view.findViewById<TextView>(R.id.tv_otp_sent_to).text =
            "Enter the OTP sent to ${viewModel.countryCode ?: ""} ${viewModel.phoneNumber ?: ""}"
        val otpInput = view.findViewById<EditText>(R.id.et_otp)
        view.findViewById<TextView>(R.id.tv_resend).setOnClickListener { sendOtp() }
        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val code = otpInput.text.toString().trim()
            // Only emptiness is checked here; the server decides whether the code is right.
            if (code.isEmpty()) {
                Toast.makeText(requireContext(), "Enter the OTP", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            follow(viewModel.verifyOtp(code)) {
                (activity as? SetPasscodePage)?.replaceFragment(
                    PasscodeConfirmFragment::class.java.simpleName, PasscodeConfirmFragment(), true, 2
                )
            }
        }
        // An OTP is sent automatically only on the first creation; after recreation the user has
        // to tap resend.
        if (savedInstanceState == null) sendOtp()
    }

    private fun sendOtp() {
        follow(viewModel.sendOtp()) {
            // Shows the server's message, or "OTP sent" when it has none.
            Toast.makeText(requireContext(), it.message ?: "OTP sent", Toast.LENGTH_SHORT).show()
        }
    }

    /** Shows the page's progress while the request runs; on success runs onSuccess, else shows the error. */
    private fun follow(request: LiveData<Resource<StatusMessageResponse>>, onSuccess: (Resource<StatusMessageResponse>) -> Unit) {
        // Every call observes a new LiveData; each observer is dropped when the view is destroyed.
        request.observe(viewLifecycleOwner) { result ->
            val page = activity as? SetPasscodePage
            when (result.status) {
                Resource.ResourceStatus.LOADING -> page?.showProgress()
                Resource.ResourceStatus.SUCCESS -> {
                    page?.hideProgress()
                    onSuccess(result)
                }
                else -> {
                    page?.hideProgress()
                    Toast.makeText(requireContext(), result.message ?: "Something went wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
