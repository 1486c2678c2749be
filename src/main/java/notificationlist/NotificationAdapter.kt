package notificationlist

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvovik.dorvovik.R

/**
 * Notification list: one block per day group with its heading and its rows. A row shows the
 * actor's picture, the title in the chosen language (titleKey, its name link shown as plain text) and the time; unread rows are in
 * bold. A follow notification ("4") of a user not followed yet has a "Follow back" button. Taps
 * are reported to the listener with the row's place (pos) in its group (fpos).
 */
class NotificationAdapter(
    private val groups: MutableList<NotificationGroup>,
    private val context: Context,
    private val titleKey: String,
    private val listener: NotificationListCallback.ItemListener
) : RecyclerView.Adapter<NotificationAdapter.GroupHolder>() {

    class GroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_group_title)
        val items: LinearLayout = view.findViewById(R.id.ll_items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        return GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_group, parent, false))
    }

    override fun getItemCount(): Int = groups.size

    override fun onBindViewHolder(holder: GroupHolder, fpos: Int) {
        val group = groups[fpos]
        holder.title.text = group.title
        holder.items.removeAllViews()
        val inflater = LayoutInflater.from(context)
        group.items?.forEachIndexed { pos, item ->
            val row = inflater.inflate(R.layout.item_notification, holder.items, false)
            val title = row.findViewById<TextView>(R.id.tv_notification_title)
            title.text = item.titleFor(titleKey).replace(Regex("<a[^>]*>(.*?)</a>"), "$1")
            title.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
            row.findViewById<TextView>(R.id.tv_notification_time).text = item.createdAt
            val image = row.findViewById<ImageView>(R.id.iv_actor)
            if (item.actorProfilePic.isNotEmpty()) {
                Glide.with(context).load(item.actorProfilePic).into(image)
            }
            val follow = row.findViewById<Button>(R.id.btn_follow_back)
            val userId = item.targetId.toLongOrNull()
            follow.visibility = if (item.type == "4" && userId != null && !listener.isFollowing(userId)) View.VISIBLE else View.GONE
            follow.setOnClickListener { listener.onFollowClicked(item, pos, fpos) }
            row.setOnClickListener { listener.onItemClicked(item, pos, fpos) }
            holder.items.addView(row)
        }
    }
}
