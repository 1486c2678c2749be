/*
 * Shows the user's orders in a RecyclerView. At construction it observes the page's view model
 * state, and each emission whose data is a list replaces the rows. Binding fills the texts,
 * blanking missing fields, and loads the picture through ImageLoader.
 */
package shop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.orders.MyOrdersPage
import helpers.ImageLoader

/**
 * Rows of the orders page: picture, product, amount, status and date of each order. It shows
 * whatever list the page's OrdersViewModel last loaded.
 */
class OrdersAdapter(private val page: MyOrdersPage) : RecyclerView.Adapter<OrdersAdapter.OrderViewHolder>() {

    private val items = ArrayList<Order>()

    init {
        // The observer follows the page's lifecycle and is handed the latest state when it becomes
        // active. Emissions whose data is null or not a List leave the current rows as they are.
        page.getViewModel().state.observe(page) { result ->
            @Suppress("UNCHECKED_CAST")
            (result?.data as? List<Order>)?.let { setItems(it) }
        }
    }

    /**
     * The rows are replaced rather than appended because each OrdersViewModel state carries every
     * order loaded so far.
     */
    fun setItems(list: List<Order>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val order = items[position]
        holder.name.text = order.productName ?: ""
        // With currency "INR" and amount "250" this gives "INR 250". With only the amount it gives
        // " 250", which trims to "250", and with neither it gives "".
        holder.amount.text = "${order.currency ?: ""} ${order.amount ?: ""}".trim()
        holder.status.text = order.status ?: ""
        holder.date.text = order.createdAt ?: ""
        ImageLoader.load(page, holder.image, order.image)
    }

    override fun getItemCount(): Int = items.size

    class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_product)
        val name: TextView = view.findViewById(R.id.tv_product_name)
        val amount: TextView = view.findViewById(R.id.tv_amount)
        val status: TextView = view.findViewById(R.id.tv_status)
        val date: TextView = view.findViewById(R.id.tv_date)
    }
}
