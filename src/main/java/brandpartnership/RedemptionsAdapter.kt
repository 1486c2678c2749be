/*
 * The adapter subscribes itself in init to the RedemptionsViewModel scoped to the given activity,
 * so it must be built with the activity that hosts the list. The observer follows the activity's
 * lifecycle, not the adapter's. Every emission whose data is a List replaces all rows whatever its
 * status; LOADING and ERROR values carry the items loaded so far, so they keep the same rows.
 */
package brandpartnership

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import helpers.ImageLoader

/**
 * Rows of the redemptions page: picture, title, brand, voucher code, status and date. It shows
 * whatever list the page's RedemptionsViewModel last loaded.
 */
class RedemptionsAdapter(private val activity: AppCompatActivity) : RecyclerView.Adapter<RedemptionsAdapter.RedemptionViewHolder>() {

    private val items = ArrayList<Redemption>()

    init {
        // Only data that passes the as? List check is applied; null data or a null result leaves
        // the rows as they are.
        ViewModelProviders.of(activity).get(RedemptionsViewModel::class.java).redemptions.observe(activity) { result ->
            @Suppress("UNCHECKED_CAST")
            (result?.data as? List<Redemption>)?.let { setItems(it) }
        }
    }

    /**
     * Replaces the whole list, and notifyDataSetChanged redraws every row.
     */
    fun setItems(list: List<Redemption>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedemptionViewHolder {
        return RedemptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_redemption, parent, false))
    }

    override fun onBindViewHolder(holder: RedemptionViewHolder, position: Int) {
        val redemption = items[position]
        holder.title.text = redemption.title ?: ""
        holder.brand.text = redemption.brandName ?: ""
        holder.code.text = redemption.code ?: ""
        holder.status.text = redemption.status ?: ""
        holder.date.text = redemption.createdAt ?: ""
        // Images are loaded with the activity as context.
        ImageLoader.load(activity, holder.image, redemption.image)
    }

    override fun getItemCount(): Int = items.size

    class RedemptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_redemption)
        val title: TextView = view.findViewById(R.id.tv_title)
        val brand: TextView = view.findViewById(R.id.tv_brand_name)
        val code: TextView = view.findViewById(R.id.tv_code)
        val status: TextView = view.findViewById(R.id.tv_status)
        val date: TextView = view.findViewById(R.id.tv_date)
    }
}
