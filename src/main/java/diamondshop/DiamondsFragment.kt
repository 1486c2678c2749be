/*
 * Lets the user buy diamond packs from a three-column grid and tracks one payment at a time. The
 * offers LiveData of the activity-scoped RechargeViewModel fills the grid and the balance. Tapping
 * a pack calls buy, which checks processing, creates an order, marks the host's paymentInProgress
 * and opens the payment URL in a WebViewPage. The payment state ends through dismissPayment,
 * either on an order error or when the host has restarted while paymentInProgress is set, via
 * updateSelection or a successful offers load. Both properties read the host activity on each
 * access, so they are null while the fragment is detached.
 */
package diamondshop

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.DiamondPack
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RechargeOffersResponse
import com.dorvovik.dorvovik.bolo_new.ui.helper_views.WebViewPage
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity
import io.paperdb.Paper
import wallet.Resource
import wallet.RechargeViewModel

/**
 * Recharge tab "Diamonds": the diamond balance and the packs for sale. Choosing a pack creates a
 * payment order (processing, input blocked) and opens its payment page; while the user is there
 * the page counts as paying. When the recharge page comes back (restarted) the payment is over
 * and the balance is the one just loaded.
 */
class DiamondsFragment : Fragment() {

    /**
     * True from the tap until the order request answers, so repeated taps on packs create at most
     * one order.
     */
    var processing = false
    /**
     * Kept so that a balance passed in before the view exists can still be shown once
     * onViewCreated runs.
     */
    private var diamonds: String? = null
    private val adapter = PacksAdapter()

    private val purchaseActivity: MakePurchaseActivity?
        get() = activity as? MakePurchaseActivity

    /**
     * Scoped to the activity, so this tab shares its offers with the host page.
     */
    private val viewModel: RechargeViewModel?
        get() = activity?.let { ViewModelProvider(it).get(RechargeViewModel::class.java) }

    /** The balance to show; restarted tells that the page came back from a payment. */
    fun updateSelection(diamonds: String, restarted: Boolean) {
        this.diamonds = diamonds
        // Null-safe because this can be called before onCreateView or after the view is destroyed.
        // The stored value covers the first case.
        view?.findViewById<TextView>(R.id.tv_diamonds_count)?.text = diamonds
        // A payment ends here only when the host restarted while a payment is marked as open.
        if (restarted && purchaseActivity?.paymentInProgress == true) {
            dismissPayment()
        }
    }

    /** Ends the payment state: input enabled again, loading hidden. */
    fun dismissPayment() {
        processing = false
        // The host's flags are reset only while the fragment is attached, but processing is reset
        // in every case.
        purchaseActivity?.let {
            it.paymentInProgress = false
            it.setInputEnabled(false)
            it.setLoading(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_diamond_shop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_packs)
        list.layoutManager = GridLayoutManager(requireContext(), 3)
        list.adapter = adapter
        val balance = view.findViewById<TextView>(R.id.tv_diamonds_count)
        if (diamonds != null) balance.text = diamonds
        // setItems runs for any result that carries offers, such as data arriving with a
        // non-success status. Only SUCCESS updates the balance and the payment state.
        viewModel?.offers?.observe(viewLifecycleOwner) { result ->
            val offers = result.data as? RechargeOffersResponse ?: return@observe
            adapter.setItems(offers.diamondPacks ?: emptyList())
            if (result.status == Resource.ResourceStatus.SUCCESS) {
                if (offers.diamonds != null) balance.text = offers.diamonds
                // A load after the page came back ends a payment that was under way.
                val page = purchaseActivity
                if (page != null && page.restarted && page.paymentInProgress) dismissPayment()
            }
        }
    }

    private fun buy(pack: DiamondPack) {
        val page = purchaseActivity ?: return
        val model = viewModel ?: return
        // Returns before changing any state, so taps made while an order is pending are dropped.
        if (processing) return
        processing = true
        page.setInputEnabled(true)
        page.setLoading(true)
        // A pack without an id orders id 0. Each tap adds a new observer tied to the view's
        // lifecycle.
        model.createOrder(page.applicationContext, pack.id ?: 0L).observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Resource.ResourceStatus.SUCCESS -> {
                    processing = false
                    page.setLoading(false)
                    page.paymentInProgress = true
                    // Paper must be initialised with a context before its book can be read.
                    Paper.init(page)
                    // processing is already false here, but paymentInProgress stays true until the
                    // page comes back, so the next restart ends the payment.
                    startActivity(
                        Intent(page, WebViewPage::class.java)
                            .putExtra("url", result.data?.paymentUrl)
                            .putExtra("access_token", Paper.book().read<String>("access_token"))
                            .putExtra("back_title", "Are you sure you want to cancel the payment?")
                    )
                }
                Resource.ResourceStatus.ERROR -> {
                    // Clears processing and the host flags so that another pack can be chosen.
                    dismissPayment()
                    Toast.makeText(page, result.message ?: "Could not start the payment, please try again", Toast.LENGTH_SHORT).show()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Inner so that item clicks can call the fragment's private buy.
     */
    inner class PacksAdapter : RecyclerView.Adapter<PacksAdapter.PackViewHolder>() {
        private val items = ArrayList<DiamondPack>()

        fun setItems(list: List<DiamondPack>) {
            items.clear()
            items.addAll(list)
            // Refreshes the whole list, because the new list can differ in size and order.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
            return PackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recharge_pack, parent, false))
        }

        override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
            val pack = items[position]
            // A missing diamond count shows as 0.
            holder.amount.text = "${pack.diamonds ?: 0}"
            // For example, currency "$" and price 49 give "$ 49". A missing currency falls back to
            // a fixed symbol, and a missing price leaves only the symbol and a space.
            holder.price.text = "${pack.currency ?: "\u20B9"} ${pack.price ?: ""}"
            // The listener is set on every bind, so a recycled row buys the pack it currently
            // shows.
            holder.itemView.setOnClickListener { buy(pack) }
        }

        override fun getItemCount(): Int = items.size

        inner class PackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val amount: TextView = view.findViewById(R.id.tv_pack_amount)
            val price: TextView = view.findViewById(R.id.tv_pack_price)
        }
    }
}
