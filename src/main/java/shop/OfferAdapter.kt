/*
 * Lists offer strings in a RecyclerView. setItems replaces the whole list, and each row binds one
 * string into tv_offer.
 */
package shop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R

/**
 * Rows listing a product's offers, one line of text each.
 */
class OfferAdapter(private val context: Context) : RecyclerView.Adapter<OfferAdapter.OfferViewHolder>() {

    /**
     * The adapter keeps its own list, so later changes to the caller's list show only after
     * another setItems.
     */
    private val offers = ArrayList<String>()

    fun setItems(list: List<String>) {
        offers.clear()
        offers.addAll(list)
        // Every visible row is rebound with no change animation, and an empty list leaves no rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        // The parent is passed for item_offer's layout params, and false is passed because the
        // RecyclerView attaches the view itself.
        return OfferViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false))
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.offer.text = offers[position]
    }

    override fun getItemCount(): Int = offers.size

    class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val offer: TextView = view.findViewById(R.id.tv_offer)
    }
}
