package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.bolo_new.ui.chat.fragment.ChatListFragment

/**
 * A row of the chat list. Its adapter is the chat list screen, which knows the people of the
 * chats (getUser).
 */
class ChatViewHolder(view: View, val fragment: ChatListFragment) : RecyclerView.ViewHolder(view) {

    val adapter: ChatListFragment
        get() = fragment
}
