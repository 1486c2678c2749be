/*
 * Keeps its own copy of the leaderboard entries and binds each row from it, with the score unit
 * fixed per adapter, such as "diamonds" for gifters.
 */
package leaderboard

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.ProfilePage
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.LeaderboardEntry
import utils.ImageLoader

/**
 * Rows of a leaderboard: rank, picture, name and score (with its unit). Tapping a row opens that
 * person's profile.
 */
class LeaderboardAdapter(private val unit: String) : RecyclerView.Adapter<LeaderboardAdapter.Holder>() {

    private val entries = ArrayList<LeaderboardEntry>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Copies the list rather than keeping it, and rebinds every row since any entry may have
     * changed.
     */
    fun setEntries(list: List<LeaderboardEntry>) {
        entries.clear()
        entries.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_leaderboard, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entry = entries[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_rank).text = "#${entry.rank}"
        // A null or empty name falls back to the username.
        view.findViewById<TextView>(R.id.tv_name).text =
            if (!entry.name.isNullOrEmpty()) entry.name else entry.username
        // With unit "beans", a score of "120" reads "120 beans".
        view.findViewById<TextView>(R.id.tv_score).text = "${entry.score} $unit"
        val icon = view.findViewById<ImageView>(R.id.iv_profile)
        // Rows are recycled, so the placeholder is set explicitly; otherwise a row could keep the
        // previous person's picture.
        if (entry.profile_pic.isNullOrEmpty()) {
            icon.setImageResource(R.drawable.profile_selected)
        } else {
            ImageLoader.load(view.context, icon, entry.profile_pic)
        }
        // Set on every bind, so a tap opens the profile of the entry now shown, passing its
        // user_id as "user_id_following".
        view.setOnClickListener {
            val intent = Intent(view.context, ProfilePage::class.java)
            intent.putExtra("user_id_following", entry.user_id)
            view.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = entries.size
}
