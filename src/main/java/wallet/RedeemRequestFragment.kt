package wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R

/**
 * Last step of a redemption: the submitted request (beans, amount, UPI id, the server's message).
 * While it shows, back is blocked so the user cannot step back into the finished passcode flow;
 * "Done" closes the page.
 */
class RedeemRequestFragment : Fragment() {

    var blocking = true

    private val viewModel: PasscodeViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(PasscodeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_passcode_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val option = viewModel.redeemOption
        view.findViewById<TextView>(R.id.tv_request_status).text =
            viewModel.payoutResult?.message ?: viewModel.redeemResult?.message ?: "Your redemption request has been submitted."
        view.findViewById<TextView>(R.id.tv_request_details).text =
            "${option?.beans ?: 0} beans = ${option?.currency ?: "\u20B9"} ${option?.amount ?: ""}\n" +
                    "UPI: ${viewModel.selectedUpi ?: ""}\nRequest: ${viewModel.redeemResult?.txnId ?: ""}"
        view.findViewById<Button>(R.id.btn_done).setOnClickListener {
            blocking = false
            activity?.finish()
        }
    }
}
