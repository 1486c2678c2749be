/*
 * The balances reach beans and diamonds from two places. One is updateSelection, called from
 * outside. The other is a successful offers result of the activity's RechargeViewModel. Both end
 * in showBalances, which writes only while the view exists, so values set before onCreateView
 * appear through the call in onViewCreated. Tapping a pack asks for confirmation and then observes
 * exchangeBeans. Once that settles, a toast shows the outcome, and a success also calls
 * model.load.
 */
package beanshop

import android.app.AlertDialog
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
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.BeanPack
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.RechargeOffersResponse
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity
import wallet.Resource
import wallet.RechargeViewModel

/**
 * Recharge tab "Beans": both balances and the exchanges of beans for diamonds. An exchange is
 * confirmed first; afterwards the page loads the balances again.
 */
class BeansFragment : Fragment() {

    private var beans: String? = null
    private var diamonds: String? = null
    private val adapter = PacksAdapter()

    /**
     * Null when the host is not a MakePurchaseActivity or the fragment is detached; exchange then
     * does nothing.
     */
    private val purchaseActivity: MakePurchaseActivity?
        get() = activity as? MakePurchaseActivity

    /**
     * A getter, so each use looks the view model up again. ViewModelProvider returns the same
     * instance for the same activity, and the value is null while the fragment is detached.
     */
    private val viewModel: RechargeViewModel?
        get() = activity?.let { ViewModelProvider(it).get(RechargeViewModel::class.java) }

    /** The balances to show. */
    fun updateSelection(beans: String, diamonds: String) {
        this.beans = beans
        this.diamonds = diamonds
        showBalances()
    }

    private fun showBalances() {
        // view is null before onCreateView and after the view is destroyed, and the safe calls
        // skip the update then.
        view?.findViewById<TextView>(R.id.tv_beans_count)?.text = beans ?: "0"
        view?.findViewById<TextView>(R.id.tv_diamonds_count)?.text = diamonds ?: "0"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bean_shop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_packs)
        list.layoutManager = GridLayoutManager(requireContext(), 3)
        list.adapter = adapter
        showBalances()
        viewModel?.offers?.observe(viewLifecycleOwner) { result ->
            val offers = result.data as? RechargeOffersResponse ?: return@observe
            adapter.setItems(offers.beanPacks ?: emptyList())
            if (result.status == Resource.ResourceStatus.SUCCESS) {
                // A balance missing from the reply keeps the one already stored.
                if (offers.beans != null) beans = offers.beans
                if (offers.diamonds != null) diamonds = offers.diamonds
                showBalances()
            }
        }
    }

    private fun exchange(pack: BeanPack) {
        val page = purchaseActivity ?: return
        AlertDialog.Builder(page)
            .setMessage("Exchange ${pack.beans ?: 0} beans for ${pack.diamonds ?: 0} diamonds?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Exchange") { _, _ ->
                val model = viewModel ?: return@setPositiveButton
                // Called with true when the exchange starts, and with false once a non-loading
                // result arrives, whatever its outcome.
                page.setInputEnabled(true)
                // A pack without an id is sent as 0. The observer is tied to the view's lifecycle,
                // so a result that arrives after the view is destroyed is not delivered.
                model.exchangeBeans(page.applicationContext, pack.id ?: 0L).observe(viewLifecycleOwner) { result ->
                    if (result.status == Resource.ResourceStatus.LOADING) return@observe
                    page.setInputEnabled(false)
                    if (result.status == Resource.ResourceStatus.SUCCESS) {
                        Toast.makeText(page, result.message ?: "Exchanged", Toast.LENGTH_SHORT).show()
                        model.load(page)
                    } else {
                        Toast.makeText(page, result.message ?: "Could not exchange, please try again", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    inner class PacksAdapter : RecyclerView.Adapter<PacksAdapter.PackViewHolder>() {
        private val items = ArrayList<BeanPack>()

        fun setItems(list: List<BeanPack>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
            return PackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recharge_pack, parent, false))
        }

        override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
            val pack = items[position]
            // The large number is the diamonds received and the price line is the beans paid; a
            // missing amount shows 0.
            holder.amount.text = "${pack.diamonds ?: 0}"
            holder.price.text = "${pack.beans ?: 0} beans"
            holder.itemView.setOnClickListener { exchange(pack) }
        }

        override fun getItemCount(): Int = items.size

        inner class PackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val amount: TextView = view.findViewById(R.id.tv_pack_amount)
            val price: TextView = view.findViewById(R.id.tv_pack_price)
        }
    }
}
