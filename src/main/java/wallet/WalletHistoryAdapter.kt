/*
 * Backs a RecyclerView of wallet history entries from a private copy of the list last passed to
 * setItems. Each bind fills the three text views held by the row with the entry at that position,
 * showing empty text for null fields.
 */
package wallet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.wallet.WalletHistoryItem

/**
 * Rows of a wallet history: title, amount and date of each entry.
 */
class WalletHistoryAdapter : RecyclerView.Adapter<WalletHistoryAdapter.HistoryViewHolder>() {

    private val items = ArrayList<WalletHistoryItem>()

    fun setItems(list: List<WalletHistoryItem>) {
        // Copying into the adapter's own list means later changes to the caller's list do not
        // reach the rows until setItems is called again; every call redraws all rows.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title ?: ""
        holder.amount.text = item.amount ?: ""
        holder.date.text = item.createdAt ?: ""
    }

    override fun getItemCount(): Int = items.size

    /**
     * The three views are looked up once when the row is created, so each bind only sets their
     * text.
     */
    class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val amount: TextView = view.findViewById(R.id.tv_amount)
        val date: TextView = view.findViewById(R.id.tv_date)
    }
}
