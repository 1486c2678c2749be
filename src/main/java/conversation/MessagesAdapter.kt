/*
 * setMessages replaces the held list as a whole, and each bind styles one row from a single
 * layout. The row's side comes from comparing the sender with the id given at construction. The
 * message type picks whether the text view or the image view is shown, and the state picks what
 * the time line says.
 */
package conversation

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.Message
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.MessageState
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.MessageType
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The messages of a conversation: the user's own on the right, the other person's on the left;
 * text as text, images and GIFs as pictures, gifts by their name. Each shows its time, or its
 * sending state while it is not stored yet.
 */
class MessagesAdapter(private val currentUserId: String) : RecyclerView.Adapter<MessagesAdapter.Holder>() {

    /**
     * The adapter keeps its own copy, so changes to the caller's list show only after the next
     * setMessages.
     */
    private val messages = ArrayList<Message>()
    /**
     * For example, 14:05 becomes "02:05 PM"; the default locale sets the am/pm marker.
     */
    private val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setMessages(list: List<Message>) {
        messages.clear()
        messages.addAll(list)
        // The whole list is swapped, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_chat_message, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        val view = holder.itemView
        // A null sender_id never matches the current user, so such a message is shown on the other
        // person's side.
        val mine = message.sender_id == currentUserId
        (view as? LinearLayout)?.gravity = if (mine) Gravity.END else Gravity.START

        val text = view.findViewById<TextView>(R.id.tv_message)
        val image = view.findViewById<ImageView>(R.id.iv_message_image)
        // Each branch sets both visibilities, because a recycled row keeps those of the message it
        // last showed.
        when (message.type) {
            MessageType.Image, MessageType.Gif -> {
                text.visibility = View.GONE
                image.visibility = View.VISIBLE
                Glide.with(view.context).load(message.url).into(image)
            }
            MessageType.Gift -> {
                image.visibility = View.GONE
                text.visibility = View.VISIBLE
                // This shows the gift's name, or the message content when there is no gift name.
                text.text = "Sent a gift: ${message.gift?.gift ?: message.content}"
            }
            else -> {
                image.visibility = View.GONE
                text.visibility = View.VISIBLE
                text.text = message.content
            }
        }

        // Sending and Failed replace the time; any other state shows created_at, or "" when it
        // gives no date.
        view.findViewById<TextView>(R.id.tv_message_time).text = when (message.state) {
            MessageState.Sending -> "Sending..."
            MessageState.Failed -> "Not sent"
            else -> message.created_at?.toDate()?.let { timeFormat.format(it) } ?: ""
        }
    }

    override fun getItemCount(): Int = messages.size
}
