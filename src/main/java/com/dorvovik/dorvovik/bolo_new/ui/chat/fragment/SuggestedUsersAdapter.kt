/*
 * Keeps every suggested person it is given and shows only those whose id is not in an exclusion
 * set. setUsers replaces the full list and filters again, and filterSuggestedUsers widens the set
 * and filters again. Each change redraws the whole row, and tapping a row hands that person to the
 * fragment's openChat.
 */
package com.dorvovik.dorvovik.bolo_new.ui.chat.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import model.ChatUser
import utils.ImageLoader

/**
 * The row of people suggested to chat with, leaving out those the user already has a chat with.
 * Tapping one opens a conversation with them.
 */
class SuggestedUsersAdapter(private val fragment: ChatListFragment) :
    RecyclerView.Adapter<SuggestedUsersAdapter.Holder>() {

    private val allUsers = ArrayList<ChatUser>()
    private val shown = ArrayList<ChatUser>()
    /**
     * This set only grows. Ids passed to any earlier call stay left out even when a later list no
     * longer names them.
     */
    private val excluded = HashSet<String>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setUsers(users: List<ChatUser>, existingChatUserIds: List<String>) {
        allUsers.clear()
        allUsers.addAll(users)
        filterSuggestedUsers(existingChatUserIds)
    }

    /** Leaves out the people with these ids (those already chatted with). */
    fun filterSuggestedUsers(userIds: List<String>) {
        excluded.addAll(userIds)
        shown.clear()
        // Example: users a, b and c with b excluded show a and c, in their given order.
        shown.addAll(allUsers.filter { it.id !in excluded })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_suggested_chat_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = shown[position]
        holder.itemView.findViewById<TextView>(R.id.tv_chat_user_name).text = user.displayName
        val icon = holder.itemView.findViewById<ImageView>(R.id.chat_user_profile_icon)
        if (user.profilePic.isNullOrEmpty()) {
            icon.setImageResource(R.drawable.profile_selected)
        } else {
            ImageLoader.load(holder.itemView.context, icon, user.profilePic)
        }
        // The listener captures this row's user, so a recycled holder is rebound to the person now
        // at its position.
        holder.itemView.setOnClickListener { fragment.openChat(user) }
    }

    override fun getItemCount(): Int = shown.size
}
