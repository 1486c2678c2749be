package viewholder

import android.view.View
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.ChatResponse
import model.ChatUser

/**
 * Tapping a chat row opens the conversation with the other person of that chat: their loaded
 * details when known, else the person the chat carries, else just their id.
 */
class ChatClickListener(
    private val holder: ChatViewHolder,
    private val otherUserId: String,
    private val response: ChatResponse
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val position = holder.bindingAdapterPosition
        val user = holder.adapter.getUser(position, otherUserId)
            ?: response.user?.takeIf { it.id == otherUserId }
            ?: ChatUser(id = otherUserId)
        holder.fragment.openChat(user)
    }
}
