/*
 * Shows the beans balance and the redeem options from a view model shared with the hosting
 * activity. Each onResume calls load, whose result stream is watched from onViewCreated: it
 * toggles the spinner, fills the balance and the list whenever data is present, and shows a toast
 * on error. A tap on a row goes from the inner adapter to onOptionChosen, which uses the passcode
 * state from the most recent load.
 */
package redeem

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.BeansRedeemOption
import com.dorvovik.dorvovik.bolo_new.ui.wallet.redeem.RedeemPage
import com.dorvovik.dorvovik.bolo_new.ui.wallet.verify_passcode.VerifyPasscodePage
import dialogs.DialogHelper
import wallet.Resource

/**
 * The beans balance and the ways to redeem it. Choosing an option opens the passcode check with
 * that option; a user without a wallet passcode is first asked (request 1011) to set one.
 */
class RedeemFragment : Fragment() {

    /**
     * Scoped to the activity, so the fragment shares the activity's instance and its loaded data;
     * lazy because requireActivity works only once the fragment is attached.
     */
    private val viewModel: RedeemViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(RedeemViewModel::class.java)
    }
    private val adapter = OptionsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_redeem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_redeem_options)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val beans = view.findViewById<TextView>(R.id.tv_beans_count)
        val progress = view.findViewById<View>(R.id.progress_bar)
        // Tied to the view's lifecycle, so no updates reach views that are gone. Because load
        // keeps the previous data while LOADING and on ERROR, the list and balance stay filled
        // during a reload or after a failure.
        viewModel.options.observe(viewLifecycleOwner) { result ->
            progress.visibility = if (result.status == Resource.ResourceStatus.LOADING) View.VISIBLE else View.GONE
            result.data?.let {
                // A missing balance shows as "0".
                beans.text = it.beans ?: "0"
                // A response with no options empties the list instead of leaving the old rows.
                adapter.setItems(it.options ?: emptyList())
            }
            if (result.status == Resource.ResourceStatus.ERROR) {
                // Falls back to a fixed text when the error has no message.
                Toast.makeText(requireContext(), result.message ?: "Could not load the redeem options", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loaded again on every return, so a passcode set meanwhile is seen.
        viewModel.load()
    }

    private fun onOptionChosen(option: BeansRedeemOption) {
        val passcodeData = viewModel.passcodeData
        // The "== true" check also sends a null passcodeData, which happens before the first load
        // finishes or after it fails, to the set-passcode dialog.
        if (passcodeData?.isPasscodeSet == true) {
            startActivity(
                Intent(requireContext(), VerifyPasscodePage::class.java)
                    .putExtra("redemption_data", option)
                    .putExtra("passcode_data", passcodeData)
            )
        } else {
            // The dialog is shown only when the host is a RedeemPage; with any other host the tap
            // does nothing.
            val page = activity as? RedeemPage ?: return
            DialogHelper.show(
                1011, page, page, "", "Set a wallet passcode to redeem your beans.",
                "Cancel", "Set passcode", true, null, true, null
            )
        }
    }

    /**
     * Inner, so each row's click can reach the fragment's onOptionChosen.
     */
    inner class OptionsAdapter : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {
        private val items = ArrayList<BeansRedeemOption>()

        fun setItems(list: List<BeansRedeemOption>) {
            // Copies the given list, so later changes to the caller's list do not affect the rows;
            // every row is then redrawn.
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            return OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_redeem_option, parent, false))
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val option = items[position]
            // A null bean count shows as "0 beans".
            holder.beans.text = "${option.beans ?: 0} beans"
            // A null currency falls back to a fixed sign, and a null amount leaves only the sign
            // and a space.
            holder.amount.text = "${option.currency ?: "\u20B9"} ${option.amount ?: ""}"
            holder.itemView.setOnClickListener { onOptionChosen(option) }
        }

        override fun getItemCount(): Int = items.size

        inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val beans: TextView = view.findViewById(R.id.tv_beans)
            val amount: TextView = view.findViewById(R.id.tv_amount)
        }
    }
}
