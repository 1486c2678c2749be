/*
 * Binds the current user's live Firestore chat list to rows and keeps the surrounding fragment in
 * step with it. Each row shows the other member's name and picture, the time of the last message,
 * and either that message or a prompt; a click is handed to ChatClickListener. After each data
 * change, onDataChanged gathers the other members' ids into the fragment's userIdArray, filters
 * the suggested users by them, asks ChatViewModel for missing user details and toggles the
 * empty-state and top-chat groups. The fragment's view must exist while rows bind, because the
 * progress bar lookup is forced non-null.
 */
package com.dorvovik.dorvovik.bolo_new.ui.chat.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.ChatResponse
import com.dorvovik.dorvovik.bolo_new.ui.helper_views.TextViewWithImages
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestoreException
import config.AppConstants
import de.hdodenhof.circleimageview.CircleImageView
import observer.ChatUsersObserver
import prefs.UserPrefs
import time.TimeUtils
import timber.log.Timber
import utils.ImageLoader
import utils.StorageUtils
import viewholder.ChatClickListener
import viewholder.ChatViewHolder
import java.text.SimpleDateFormat
import java.util.Date

class ChatListAdapter(private val fragment: ChatListFragment, options: FirestoreRecyclerOptions<ChatResponse>) :
    FirestoreRecyclerAdapter<ChatResponse, ChatViewHolder>(options) {

    override fun onBindViewHolder(holder: ChatViewHolder, i: Int, response: ChatResponse) {
        Timber.tag(ChatListFragment.TAG).d("initRecyclerView onBindViewHolder $i")
        // Any bound row means data has arrived, so the progress bar is hidden.
        fragment.view?.findViewById<View>(R.id.progress_bar)!!.visibility = View.GONE
        val context = fragment.requireContext()

        val date = response.last_msg_at?.toDate()?.time
        Timber.tag("ChatViewHolder").d("bind $date")
        if (date != null) {
            var simpleDateFormat: SimpleDateFormat
            var stringDate: String
            // A message from the last 24 hours (86,400,000 ms) shows a 12-hour time such as 09:15
            // PM; an older one shows its date in dd/MM/yyyy form.
            if (date > System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
                simpleDateFormat = SimpleDateFormat("hh:mm a");
                stringDate = simpleDateFormat.format(Date(date));
            } else {
                simpleDateFormat = SimpleDateFormat("dd/MM/yyyy");
                stringDate = simpleDateFormat.format(Date(date));
            }

            holder.itemView.findViewById<TextView>(R.id.tv_date).text = stringDate
        }

        // Only the first member id that is not the current user is used, and the loop breaks after
        // it. A chat with no other member binds no name, picture or click listener.
        for (otherUserId in response.members!!.keys) {
            if (otherUserId == UserPrefs.currentUserId(context))
                continue

            // Get otheruser details
            val otherUser = holder.adapter.getUser(i, otherUserId)

            holder.itemView.findViewById<TextViewWithImages>(R.id.tv_chat).text =
                StorageUtils.formatMessage(otherUser, true)
            // A missing or empty picture falls back to the default profile drawable, which also
            // resets a recycled view.
            if(otherUser?.profilePic?.isNotEmpty() == true) {
                ImageLoader.load(
                    context,
                    holder.itemView.findViewById(R.id.chat_user_profile_icon),
                    otherUser.profilePic
                )
            } else {
                holder.itemView.findViewById<CircleImageView>(R.id.chat_user_profile_icon).setImageResource(R.drawable.profile_selected)
            }

            holder.itemView.setOnClickListener(
                ChatClickListener(
                    holder,
                    otherUserId,
                    response
                )
            )

            break
        }


        // Get last seen time
        var startTime = com.google.firebase.Timestamp(Date(TimeUtils.now() - AppConstants.CHAT_WINDOW_MS))
        var lastSeenAt = response.last_chat_seen_at?.get(UserPrefs.currentUserId(context))
        Timber.tag("ChatViewHolder").d("getStartTimeOfChat $startTime $lastSeenAt")
        if (lastSeenAt != null)
            startTime = maxOf(startTime, lastSeenAt)

        // Get Last Msg
        val isNewMessage = (response.last_msg_at != null && response.last_msg_at!!.compareTo(
            startTime
        ) > 0)
        // The last message is shown only when it came strictly after startTime; otherwise the row
        // prompts for a new message.
        val lastMsg = if (isNewMessage) response.last_msg else "Send a new message"

        holder.itemView.findViewById<TextViewWithImages>(R.id.tv_last_msg).text = lastMsg

    }

    /**
     * Listener errors are only logged.
     */
    override fun onError(e: FirebaseFirestoreException) {
        Timber.tag(ChatListFragment.TAG).e("initRecyclerView onError ${e.message}")
    }


    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ChatViewHolder {
        Timber.tag(ChatListFragment.TAG).d("initRecyclerView onCreateViewHolder ${snapshots.size}")
        val view: View = LayoutInflater.from(fragment.context).inflate(
            R.layout.adapter_chat_list,
            parent, false
        )
        return ChatViewHolder(view, fragment)
    }

    override fun onDataChanged() {
        Timber.tag(ChatListFragment.TAG).d("initRecyclerView onDataChanged $snapshots")

        // Null snapshots are skipped. For each chat, the first member id other than the current
        // user is taken, and it stays empty when there is none.
        for (chatResponse in snapshots) {
            if (chatResponse == null)
                continue

            var otherUserId = ""

            for (keys in chatResponse.members!!.keys) {
                if (keys == UserPrefs.currentUserId(fragment.activity))
                    continue

                otherUserId = keys
                break
            }

            val isPending = fragment.chatViewModel.pendingUsers.containsKey(otherUserId)
            val isFound = fragment.userIdArray.contains(otherUserId)

            Timber.tag(ChatListFragment.TAG).d(
                "initRecyclerView onDataChanged otheruserid $otherUserId $isPending $isFound"
            )


            // An id is added only when it is non-empty, not pending in the view model and not
            // already present, so this loop never adds an id twice.
            if (otherUserId.isNotEmpty() && !isPending && !isFound)
                fragment.userIdArray.add(otherUserId)
        }

        Timber.tag(ChatListFragment.TAG).d("initRecyclerView onDataChanged userIdArray ${fragment.userIdArray}")

        // Suggestions are filtered when at least one id is known; user details are loaded while
        // any of them is not loaded yet.
        if (fragment.userIdArray.isNotEmpty()) {
            fragment.suggestedAdapter?.apply {
                filterSuggestedUsers(fragment.userIdArray)
            }
            // The whole array is reloaded when even one id lacks details. ChatUsersObserver is
            // bound to the fragment's view lifecycle, so it stops with the view.
            if (fragment.userIdArray.any { !fragment.chatViewModel.users.containsKey(it) }) {
                fragment.chatViewModel
                    .loadMultipleUsers(fragment.userIdArray)
                    .observe(fragment.viewLifecycleOwner, ChatUsersObserver(fragment))
            }
        }


        // The empty-state group is shown only when there are zero chats, and its visibility is set
        // only when it differs from the target.
        if (snapshots.size > 0) {
            if (fragment.view?.findViewById<Group>(R.id.no_chat)?.visibility != View.GONE)
                fragment.view?.findViewById<Group>(R.id.no_chat)?.visibility = View.GONE
        } else {
            if (fragment.view?.findViewById<Group>(R.id.no_chat)?.visibility != View.VISIBLE)
                fragment.view?.findViewById<Group>(R.id.no_chat)?.visibility = View.VISIBLE
        }

        // The top-chat group is hidden once there are 15 or more chats or the suggestion adapter
        // is empty; nothing here shows it again.
        if (snapshots.size >= 15 || fragment.suggestedAdapter?.itemCount == 0) {
            if (fragment.view!!.findViewById<Group>(R.id.group_top_chat).visibility == View.VISIBLE)
                fragment.view?.findViewById<Group>(R.id.group_top_chat)!!.visibility = View.GONE
        }
    }
}
