/*
 * A screen that pays the redeemed amount to a UPI id taken from the activity-scoped
 * PasscodeViewModel. onViewCreated shows the amount, observes the UPI id list and triggers its
 * load. The payout button validates the chosen id, stores it in the view model and observes that
 * payout's own LiveData. Removal goes through askRemove, which records the id in removeUpi before
 * the page's dialog opens. onUpiRemoved then drops the id from the shared list, and the observer
 * redraws the adapter.
 */
package wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.verify_passcode.VerifyPasscodePage
import dialog.DialogHelper

/**
 * Second step of a redemption: the redeemed amount is paid to a UPI id, one of the saved ones or a
 * new one typed in. A saved id can be removed (asked first, request 1066; the page removes it).
 * After a successful payout the page is asked (request 1055) to show the request.
 * viewModelLiveData holds the page's PasscodeViewModel.
 */
class PayoutFragment : Fragment() {

    companion object {
        const val TAG = "PayoutFragment"
    }

    /**
     * Set once in onCreate, so it is empty before then.
     */
    val viewModelLiveData = MutableLiveData<ViewModel>()

    /**
     * Scoped to the activity, so the page and its other fragments share this instance;
     * requireActivity throws before attach, so the first access must come after that.
     */
    private val viewModel: PasscodeViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(PasscodeViewModel::class.java)
    }
    /**
     * One adapter per fragment instance, kept across view recreation; it reads the selection from
     * viewModel.
     */
    private val upiAdapter = UpiAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelLiveData.value = viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val option = viewModel.redeemOption
        // Falls back to the rupee sign and an empty amount; with no option this shows "₹ ".
        view.findViewById<TextView>(R.id.tv_amount).text = "${option?.currency ?: "\u20B9"} ${option?.amount ?: ""}"
        val list = view.findViewById<RecyclerView>(R.id.rv_upi_ids)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = upiAdapter
        // Tied to the view's lifecycle, so the observer goes away with the view. During LOADING,
        // loadUpiIds keeps the old data, so the list stays visible.
        viewModel.upiIds.observe(viewLifecycleOwner) { result ->
            showProgress(result.status == Resource.ResourceStatus.LOADING)
            upiAdapter.setItems(result.data ?: emptyList())
        }
        // Loads after the observer is attached, and again each time the view is recreated.
        viewModel.loadUpiIds()

        val newUpi = view.findViewById<EditText>(R.id.et_upi_id)
        val payout = view.findViewById<Button>(R.id.btn_payout)
        payout.setOnClickListener {
            // A typed id wins over the selected row: with "a@b" typed and "c@d" selected, the
            // payout goes to "a@b".
            val typed = newUpi.text.toString().trim()
            val upi = if (typed.isNotEmpty()) typed else viewModel.selectedUpi
            // The only format check is the "@"; "abc" or an empty field with no selection is
            // rejected here.
            if (upi.isNullOrEmpty() || !upi.contains("@")) {
                Toast.makeText(requireContext(), "Enter or choose a valid UPI id", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Stays disabled during LOADING and is enabled again only on SUCCESS or ERROR, so
            // repeated taps cannot start a second payout.
            payout.isEnabled = false
            // Stored so the list highlights it and RedeemRequestFragment can show it.
            viewModel.selectedUpi = upi
            // Each tap observes the fresh LiveData returned by payout.
            viewModel.payout(upi).observe(viewLifecycleOwner) { result ->
                showProgress(result.status == Resource.ResourceStatus.LOADING)
                when (result.status) {
                    Resource.ResourceStatus.SUCCESS -> {
                        payout.isEnabled = true
                        // Without a VerifyPasscodePage host, no dialog is shown.
                        val page = activity as? VerifyPasscodePage ?: return@observe
                        // The default text is used when the server sent no message.
                        DialogHelper.showConfirmDialog(
                            1055, page, page, "",
                            result.message ?: "Your redemption request has been submitted.",
                            "Close", "View request", false, null, false, null
                        )
                    }
                    Resource.ResourceStatus.ERROR -> {
                        payout.isEnabled = true
                        Toast.makeText(requireContext(), result.message ?: "Payout failed, please try again", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Does nothing once the fragment's view is gone.
     */
    fun showProgress(show: Boolean) {
        view?.findViewById<View>(R.id.progress_bar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Called once the server removed the UPI id. */
    fun onUpiRemoved(upi: String) {
        // forgetUpi also clears selectedUpi when it was this id.
        viewModel.forgetUpi(upi)
        Toast.makeText(requireContext(), "$upi removed", Toast.LENGTH_SHORT).show()
    }

    private fun askRemove(upi: String) {
        // Returns before recording removeUpi when not hosted by VerifyPasscodePage.
        val page = activity as? VerifyPasscodePage ?: return
        viewModel.removeUpi = upi
        DialogHelper.showConfirmDialog(
            1066, page, page, "", "Remove $upi from your UPI ids?",
            "Cancel", "Remove", true, null, true, null
        )
    }

    /**
     * Inner, so rows can reach viewModel and askRemove.
     */
    inner class UpiAdapter : RecyclerView.Adapter<UpiAdapter.UpiViewHolder>() {
        private val items = ArrayList<String>()

        /**
         * Copies the list into its own items and rebinds every row.
         */
        fun setItems(list: List<String>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiViewHolder {
            return UpiViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_upi_id, parent, false))
        }

        override fun onBindViewHolder(holder: UpiViewHolder, position: Int) {
            val upi = items[position]
            holder.radio.text = upi
            // The checked state comes from the view model, not the holder, so recycled rows show
            // the right state.
            holder.radio.isChecked = upi == viewModel.selectedUpi
            holder.radio.setOnClickListener {
                viewModel.selectedUpi = upi
                // Rebinds every row so the previously checked one is unchecked.
                notifyDataSetChanged()
            }
            // Removal only opens the confirmation; the id leaves the list in onUpiRemoved.
            holder.remove.setOnClickListener { askRemove(upi) }
        }

        override fun getItemCount(): Int = items.size

        inner class UpiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val radio: RadioButton = view.findViewById(R.id.rb_upi)
            val remove: ImageView = view.findViewById(R.id.iv_remove)
        }
    }
}
