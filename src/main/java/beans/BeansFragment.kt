/*
 * The balance comes from a WalletViewModel scoped to the activity, so it outlives this fragment's
 * view. onResume asks it to load the wallet each time the tab resumes. The observer, tied to the
 * view's lifecycle, fills the two labels. The buttons only start other screens: the exchange
 * button opens the recharge page with start_page 101, and the history link replaces the current
 * fragment through BaseActivity.
 */
package beans

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity
import com.dorvovik.dorvovik.bolo_new.ui.wallet.redeem.RedeemPage
import wallet.WalletViewModel

/**
 * Wallet tab "Beans": the beans balance and what it is worth, with the ways to use beans:
 * redeem them (redeem page), exchange them for diamonds (recharge page on its beans tab) and the
 * beans history (shown over the pager).
 */
class BeansFragment : Fragment() {

    /**
     * Lazy because requireActivity throws before the fragment is attached; the first use comes in
     * onViewCreated.
     */
    private val viewModel: WalletViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(WalletViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet_beans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val balance = view.findViewById<TextView>(R.id.tv_beans_count)
        val value = view.findViewById<TextView>(R.id.tv_beans_value)
        viewModel.wallet.observe(viewLifecycleOwner) { result ->
            balance.text = result.data?.beans ?: "0"
            value.text = result.data?.beansValue ?: ""
        }
        view.findViewById<Button>(R.id.btn_redeem).setOnClickListener {
            startActivity(Intent(requireContext(), RedeemPage::class.java))
        }
        view.findViewById<Button>(R.id.btn_exchange).setOnClickListener {
            startActivity(Intent(requireContext(), MakePurchaseActivity::class.java).putExtra("start_page", 101))
        }
        view.findViewById<TextView>(R.id.tv_history).setOnClickListener {
            (activity as? BaseActivity)?.replaceFragment(
                HistoryFragment::class.java.simpleName, HistoryFragment(), true, 3
            )
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadWallet()
    }
}
