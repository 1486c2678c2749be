/*
 * The fragment asks the activity-scoped ChatViewModel to open a chat, then reacts to three of its
 * LiveData streams: openedChat fixes chatId and the shown person, messages fills MessagesAdapter,
 * and error only hides the spinner. The view model is shared with the activity, so its values may
 * belong to another conversation; both observers filter before using them. Once chatId is known,
 * the refresh chain, text sends and image sends can all use it. The refresh chain starts in
 * onResume and is removed in onPause.
 */
package conversation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.chat.SelectImageGalleryPage
import model.ChatUser
import prefs.UserPrefs
import timber.log.Timber
import utils.ImageLoader
import viewmodel.ChatViewModel
import java.io.File

/**
 * One conversation. It is opened with the chat's id (chatId), the other person (user) or just
 * their id (userId); the backend gives the chat and its messages, which are shown oldest first.
 * The user types and sends text, or opens the picker to send a photo from the gallery. While it
 * is on screen the messages are reloaded every 5 s, so the other person's new messages show.
 */
class ChatFragment : Fragment() {

    companion object {
        const val TAG = "ChatFragment"
    }

    /**
     * At least one of these should be set before onViewCreated; with none, nothing is loaded and
     * the spinner is hidden. chatId is later filled in from openedChat.
     */
    var chatId: String? = null
    var user: ChatUser? = null
    var userId: String? = null

    /** Whether the attachment picker is open; back closes it first. */
    var pickerOpen: Boolean = false

    /**
     * Lazy, so requireActivity is only reached once the fragment is attached.
     */
    private val chatViewModel: ChatViewModel by lazy {
        ViewModelProviders.of(requireActivity())[ChatViewModel::class.java]
    }
    private var messagesAdapter: MessagesAdapter? = null

    /**
     * Registered as a field, at construction, because the Activity Result API needs this before
     * the fragment is created. A cancelled pick, or a reply without a File under "thumbnail_file",
     * sends nothing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val path = result.data?.getSerializableExtra("thumbnail_file") as? File
        if (result.resultCode == Activity.RESULT_OK && path != null) sendImage(path)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentUserId = UserPrefs.currentUserId(requireContext())
        messagesAdapter = MessagesAdapter(currentUserId)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_messages)
        // stackFromEnd anchors the rows to the bottom, so a short conversation sits just above the
        // input.
        recycler.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        recycler.adapter = messagesAdapter

        view.findViewById<View>(R.id.iv_back).setOnClickListener { requireActivity().onBackPressed() }
        view.findViewById<View>(R.id.btn_send).setOnClickListener { sendText() }
        view.findViewById<View>(R.id.btn_picker).setOnClickListener {
            if (pickerOpen) closePicker() else openPicker()
        }
        view.findViewById<View>(R.id.btn_pick_photo).setOnClickListener {
            closePicker()
            pickImage.launch(Intent(requireContext(), SelectImageGalleryPage::class.java))
        }
        showUser(user)

        // A non-empty user.id wins over userId; for example, user.id "" with userId "42" gives
        // "42".
        val otherId = user?.id?.takeIf { it.isNotEmpty() } ?: userId
        chatViewModel.openedChat.observe(viewLifecycleOwner, Observer { chat ->
            val forThisChat = if (chatId.isNullOrEmpty()) {
                otherId != null && (chat.user?.id == otherId || chat.members?.containsKey(otherId) == true)
            } else {
                chatId == chat.id
            }
            if (forThisChat) {
                chatId = chat.id
                // The other person is chat.user, or else the first member key that is not the
                // current user, looked up in chatViewModel.users; if the lookup misses, the
                // current user field and header stay as they are.
                val other = chat.user ?: chat.members?.keys?.firstOrNull { it != currentUserId }
                    ?.let { chatViewModel.users[it] }
                if (other != null) {
                    user = other
                    showUser(other)
                }
            }
        })
        chatViewModel.messages.observe(viewLifecycleOwner, Observer { list ->
            view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
            // Messages with no chat_id pass the filter, and so does every message while chatId is
            // still unknown.
            val mine = list.filter { chatId.isNullOrEmpty() || it.chat_id.isNullOrEmpty() || it.chat_id == chatId }
            // This compares the count before setMessages, so a 5 s reload that returns the same 20
            // messages does not scroll; a reply of 21 scrolls to index 20.
            val grew = mine.size != messagesAdapter?.itemCount
            messagesAdapter?.setMessages(mine)
            if (grew && mine.isNotEmpty()) recycler.scrollToPosition(mine.size - 1)
        })
        chatViewModel.error.observe(viewLifecycleOwner, Observer { message ->
            view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
            Timber.tag(TAG).e("chat error %s", message)
        })

        view.findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        val id = chatId
        // A known chatId wins over the other person's id.
        when {
            !id.isNullOrEmpty() -> chatViewModel.openChat(id)
            !otherId.isNullOrEmpty() -> chatViewModel.openChatWithUser(otherId)
            else -> view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /** While the conversation is on screen, its messages are asked for again every few seconds. */
    private val refresh: Runnable = Runnable {
        // Until chatId is known nothing is loaded, but the chain keeps rescheduling itself.
        chatId?.takeIf { it.isNotEmpty() }?.let { chatViewModel.loadMessages(it) }
        // view? ends the chain once the view is gone.
        view?.postDelayed(refresh, 5000)
    }

    override fun onResume() {
        super.onResume()
        // onPause removes the pending post, so only one chain runs at a time; without that, each
        // resume would add another chain.
        view?.postDelayed(refresh, 5000)
    }

    override fun onPause() {
        view?.removeCallbacks(refresh)
        super.onPause()
    }

    private fun showUser(chatUser: ChatUser?) {
        // Before the view exists or after it is destroyed, nothing is shown.
        val root = view ?: return
        if (chatUser == null) return
        root.findViewById<TextView>(R.id.tv_chat_user_name).text = chatUser.displayName
        val icon = root.findViewById<ImageView>(R.id.chat_user_profile_icon)
        if (chatUser.profilePic.isNullOrEmpty()) {
            icon.setImageResource(R.drawable.profile_selected)
        } else {
            ImageLoader.load(requireContext(), icon, chatUser.profilePic)
        }
    }

    private fun sendText() {
        val input = view?.findViewById<EditText>(R.id.et_message) ?: return
        val text = input.text.toString().trim()
        // Blank text is ignored and left in the field.
        if (text.isEmpty()) return
        val id = chatId
        // Without a chatId the text stays in the field, so it can be sent once the chat has
        // opened.
        if (id.isNullOrEmpty()) {
            Toast.makeText(requireContext(), "Please wait, the chat is opening", Toast.LENGTH_SHORT).show()
            return
        }
        input.setText("")
        chatViewModel.sendMessage(id, UserPrefs.currentUserId(requireContext()), text)
    }

    private fun sendImage(file: File) {
        // With chatId null, the picked image is dropped without notice.
        val id = chatId ?: return
        chatViewModel.sendImage(id, UserPrefs.currentUserId(requireContext()), file)
    }

    /**
     * Without a view, only the flag changes.
     */
    fun openPicker() {
        pickerOpen = true
        view?.findViewById<View>(R.id.layout_picker)?.visibility = View.VISIBLE
    }

    fun closePicker() {
        pickerOpen = false
        view?.findViewById<View>(R.id.layout_picker)?.visibility = View.GONE
    }
}
