package observer

import androidx.lifecycle.Observer
import com.dorvovik.dorvovik.bolo_new.ui.chat.fragment.ChatListFragment
import model.ChatUser

/**
 * Hands the loaded details of the chat list's people to the chat list screen.
 */
class ChatUsersObserver(private val fragment: ChatListFragment) : Observer<List<ChatUser>> {

    override fun onChanged(value: List<ChatUser>) {
        fragment.onUsersLoaded(value)
    }
}
