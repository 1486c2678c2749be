/*
 * Binds a list of interests to grid cells, restyling each cell from the interest's selected flag
 * on every bind. The adapter holds no selection state of its own: it hands the tapped interest and
 * that cell's views to the listener, and the list is only replaced whole, through the interests
 * setter or submitList, which redraws every cell.
 */
package interests

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvovik.dorvovik.R
import models.Interest

/**
 * Grid of interests: each cell shows the interest's icon in a circle and its name, coloured as
 * picked or not. A tap is reported to the listener with the cell's icon and name views, which
 * flips the selection and restyles them.
 */
class InterestAdapter(
    private val context: Context,
    private val listener: InterestClickListener
) : RecyclerView.Adapter<InterestAdapter.InterestHolder>() {

    interface InterestClickListener {
        fun onInterestClick(interest: Interest, ivIcon: ImageView, tvInterest: TextView)
    }

    /**
     * Assigning a new list, even an equal one, redraws all cells, because the setter always calls
     * notifyDataSetChanged.
     */
    var interests: List<Interest> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun submitList(list: List<Interest>) {
        interests = list
    }

    class InterestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_interest_icon)
        val tvInterest: TextView = view.findViewById(R.id.tv_interest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InterestHolder {
        return InterestHolder(LayoutInflater.from(context).inflate(R.layout.item_interest, parent, false))
    }

    override fun getItemCount(): Int = interests.size

    override fun onBindViewHolder(holder: InterestHolder, position: Int) {
        val interest = interests[position]
        holder.tvInterest.text = interest.name
        if (interest.icon.isNotEmpty()) {
            Glide.with(context).load(interest.icon).into(holder.ivIcon)
        } else {
            // Clearing the pending Glide load and the drawable keeps a recycled cell from showing
            // an earlier interest's icon.
            Glide.with(context).clear(holder.ivIcon)
            holder.ivIcon.setImageDrawable(null)
        }
        // A null flag counts as not picked.
        val selected = interest.isSelected == true
        holder.ivIcon.background = ResourcesCompat.getDrawable(
            context.resources,
            if (selected) R.drawable.ic_skyblue_circle_bg else R.drawable.ic_white_circle_bg,
            context.theme
        )
        holder.tvInterest.setTextColor(
            ResourcesCompat.getColor(
                context.resources,
                if (selected) R.color.interest_item_bg else R.color.light_grey,
                context.theme
            )
        )
        // The listener gets the views themselves, so it can restyle this cell at once without a
        // rebind.
        holder.itemView.setOnClickListener { listener.onInterestClick(interest, holder.ivIcon, holder.tvInterest) }
    }
}
