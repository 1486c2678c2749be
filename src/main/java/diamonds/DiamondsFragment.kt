package diamonds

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
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity
import wallet.WalletViewModel

/**
 * Wallet tab "Diamonds": the diamond balance and a button to buy more, which opens the recharge
 * page (it loads the balances and packs itself). The balance is loaded again each time the tab
 * comes back.
 */
class DiamondsFragment : Fragment() {

    private val viewModel: WalletViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(WalletViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet_diamonds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val balance = view.findViewById<TextView>(R.id.tv_diamonds_count)
        viewModel.wallet.observe(viewLifecycleOwner) { result ->
            balance.text = result.data?.diamonds ?: "0"
        }
        view.findViewById<Button>(R.id.btn_recharge).setOnClickListener {
            startActivity(Intent(requireContext(), MakePurchaseActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadWallet()
    }
}
