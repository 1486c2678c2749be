package com.dorvovik.dorvovik.bolo_new.ui.chat.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.ChatResponse
import com.dorvovik.dorvovik.bolo_new.ui.chat.activity.ChatPage
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.firebase.ui.firestore.ObservableSnapshotArray
import model.ChatUser
import timber.log.Timber
import viewmodel.ChatViewModel

/**
 * The list of the user's chats, newest first, with a row of suggested people to start a chat with
 * on top. Chats come from the backend through the chat view model; tapping a chat or a suggested
 * person opens the conversation (ChatPage.openChatWithUser).
 */
class ChatListFragment : Fragment() {

    companion object {
        const val TAG = "ChatListFragment"
    }

    val chatViewModel: ChatViewModel by lazy {
        ViewModelProviders.of(requireActivity())[ChatViewModel::class.java]
    }

    /** Ids of the other people of the listed chats, each once. */
    val userIdArray = ArrayList<String>()

    var suggestedAdapter: SuggestedUsersAdapter? = null
    var chatListAdapter: ChatListAdapter? = null

    private val chats = ObservableSnapshotArray<ChatResponse>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE

        suggestedAdapter = SuggestedUsersAdapter(this)
        view.findViewById<RecyclerView>(R.id.recycler_suggested).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = suggestedAdapter
        }

        val options = FirestoreRecyclerOptions.Builder<ChatResponse>()
            .setSnapshotArray(chats)
            .setLifecycleOwner(viewLifecycleOwner)
            .build()
        chatListAdapter = ChatListAdapter(this, options)
        view.findViewById<RecyclerView>(R.id.recycler_chat_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = chatListAdapter
        }

        chatViewModel.chats.observe(viewLifecycleOwner, Observer { list -> showChats(list) })
        chatViewModel.suggestedUsers.observe(viewLifecycleOwner, Observer { list ->
            suggestedAdapter?.setUsers(list, userIdArray)
        })
        chatViewModel.error.observe(viewLifecycleOwner, Observer { message ->
            view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
            Timber.tag(TAG).e("load failed %s", message)
            Toast.makeText(requireContext(), "Something went wrong, try again", Toast.LENGTH_SHORT).show()
        })

        chatViewModel.loadChats()
        chatViewModel.loadSuggestedUsers()
    }

    /**
     * Shows the chats newest first. The adapter hides the spinner when a row binds; an empty list
     * hides it here.
     */
    private fun showChats(list: List<ChatResponse>) {
        val sorted = list.sortedByDescending { it.last_msg_at?.toDate()?.time ?: 0L }
        while (chats.isNotEmpty()) chats.removeAt(chats.size - 1)
        chats.addAll(sorted)
        if (sorted.isEmpty()) {
            view?.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
            chatListAdapter?.onDataChanged()
        }
    }

    /**
     * The other person of the chat at this position: their loaded details, else the person the
     * chat document carries.
     */
    fun getUser(position: Int, userId: String): ChatUser? {
        chatViewModel.users[userId]?.let { return it }
        val chat = if (position in 0 until chats.size) chats[position] else null
        return chat?.user?.takeIf { it.id == userId }
    }

    /** Called with the loaded details of the listed people: the rows show them. */
    fun onUsersLoaded(users: List<ChatUser>) {
        Timber.tag(TAG).d("onUsersLoaded %s", users.size)
        chatListAdapter?.notifyDataSetChanged()
    }

    fun openChat(user: ChatUser) {
        (activity as? ChatPage)?.openChatWithUser(user)
    }
}
