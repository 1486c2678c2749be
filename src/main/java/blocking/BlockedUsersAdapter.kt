package blocking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvovik.dorvovik.R
import resource.Resource

/**
 * Rows of the block list: picture, name and username, and an unblock button. The rows are the
 * users the screen's BlockedUsersViewModel has loaded; the adapter follows that list while the
 * screen lives (and hides the screen's progress, or shows its retry when nothing could load). A
 * tap on a row opens the user's profile, the button asks to unblock.
 */
class BlockedUsersAdapter(
    private val activity: FragmentActivity,
    private val listener: Listener
) : RecyclerView.Adapter<BlockedUsersAdapter.Holder>() {

    interface Listener {
        fun openProfile(user: BlockedUser?)
        fun confirmUnblock(user: BlockedUser)
    }

    private val viewModel = ViewModelProvider(activity).get(BlockedUsersViewModel::class.java)
    private var users: List<BlockedUser> = emptyList()

    init {
        viewModel.blockedUsers.observe(activity) { resource -> show(resource) }
    }

    private fun show(resource: Resource<List<BlockedUser>>?) {
        if (resource == null) {
            return
        }
        resource.data?.let { users = it }
        notifyDataSetChanged()
        val loading = resource.status == Resource.Status.LOADING
        activity.findViewById<View?>(R.id.progress_bar)?.visibility = if (loading) View.VISIBLE else View.GONE
        val failed = resource.status == Resource.Status.ERROR && users.isEmpty()
        activity.findViewById<View?>(R.id.retry)?.visibility = if (failed) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_blocked_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        holder.name.text = user.fullName
        holder.username.text = "@" + user.name
        if (user.profilePic.isNotEmpty()) {
            Glide.with(holder.itemView).load(user.profilePic).into(holder.picture)
        } else {
            holder.picture.setImageResource(R.drawable.ic_profile_red)
        }
        holder.itemView.setOnClickListener { listener.openProfile(user) }
        holder.unblock.setOnClickListener { listener.confirmUnblock(user) }
    }

    override fun getItemCount(): Int = users.size

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picture: ImageView = itemView.findViewById(R.id.iv_user)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val username: TextView = itemView.findViewById(R.id.tv_username)
        val unblock: View = itemView.findViewById(R.id.btn_unblock)
    }
}
