package viewmodel

import android.app.Application
import android.location.Location
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorvovik.dorvovik.bolo_new.data.remote.BackendRequests
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.ChatResponse
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.Message
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.MessageState
import com.dorvovik.dorvovik.bolo_new.data.remote.response.chat.MessageType
import com.google.firebase.Timestamp
import model.ChatUser
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

/**
 * Chat data of the chat screens, loaded from the backend: the chat list, the people in it
 * (loaded once each, then kept in users), suggested people to chat with, and the messages of one
 * conversation, with sending. The screens observe the LiveData and hand the values to their views.
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "ChatViewModel"
    }

    /** Ids whose details are being loaded now; not asked for again until the reply comes. */
    val pendingUsers: MutableMap<String, Boolean> = HashMap()

    /** Details of everyone loaded so far, by id. */
    val users: MutableMap<String, ChatUser> = HashMap()

    val chats = MutableLiveData<List<ChatResponse>>()
    val suggestedUsers = MutableLiveData<List<ChatUser>>()
    val messages = MutableLiveData<List<Message>>()
    val openedChat = MutableLiveData<ChatResponse>()
    val error = MutableLiveData<String>()

    private val messageList = ArrayList<Message>()

    /**
     * Sends the messaging token and, when known, the last location to the backend.
     */
    fun updateTokenAndLocation(token: String, loggedIn: Boolean, location: Location?) {
        BackendRequests.post(getApplication(), "update_token_location/", tokenParams(token, loggedIn, location),
            { Timber.tag(TAG).d("updateTokenAndLocation done") },
            { Timber.tag(TAG).e("updateTokenAndLocation failed %s", it) })
    }

    fun loadChats() {
        BackendRequests.get(getApplication(), "chat/list/", emptyMap(), { json ->
            val list = ArrayList<ChatResponse>()
            val array = json.optJSONArray("chats") ?: JSONArray()
            for (i in 0 until array.length()) {
                val chat = parseChat(array.getJSONObject(i))
                chat.user?.let { user -> user.id?.let { users[it] = user } }
                list.add(chat)
            }
            chats.value = list
        }, { error.value = it })
    }

    fun loadSuggestedUsers() {
        BackendRequests.get(getApplication(), "chat/suggested_users/", emptyMap(), { json ->
            suggestedUsers.value = parseUsers(json.optJSONArray("users"))
        }, { error.value = it })
    }

    /**
     * Loads the details of the given people. The returned LiveData gets, once the reply is in,
     * the details of every id of the list that is known by then; ids already known or pending are
     * not asked for again.
     */
    fun loadMultipleUsers(ids: List<String>): LiveData<List<ChatUser>> {
        val result = MutableLiveData<List<ChatUser>>()
        val wanted = ArrayList(ids)
        val missing = wanted.filter { it.isNotEmpty() && !users.containsKey(it) && !pendingUsers.containsKey(it) }
        if (missing.isEmpty()) {
            result.value = wanted.mapNotNull { users[it] }
            return result
        }
        missing.forEach { pendingUsers[it] = true }
        BackendRequests.get(getApplication(), "chat/users/", mapOf("ids" to missing.joinToString(",")), { json ->
            for (user in parseUsers(json.optJSONArray("users"))) {
                user.id?.let { users[it] = user }
            }
            missing.forEach { pendingUsers.remove(it) }
            result.value = wanted.mapNotNull { users[it] }
        }, {
            missing.forEach { id -> pendingUsers.remove(id) }
            error.value = it
        })
        return result
    }

    /**
     * Opens the conversation with a person (the backend makes it if it is new); the chat goes to
     * openedChat and its messages are loaded.
     */
    fun openChatWithUser(userId: String) {
        BackendRequests.post(getApplication(), "chat/open/", mapOf("user_id" to userId), { json ->
            val chat = parseChat(json.optJSONObject("chat") ?: JSONObject())
            chat.user?.let { user -> user.id?.let { users[it] = user } }
            openedChat.value = chat
            chat.id?.let { loadMessages(it) }
        }, { error.value = it })
    }

    /**
     * Opens a conversation by its id (its details and messages).
     */
    fun openChat(chatId: String) {
        loadMessages(chatId)
    }

    fun loadMessages(chatId: String) {
        BackendRequests.get(getApplication(), "chat/messages/", mapOf("chat_id" to chatId), { json ->
            json.optJSONObject("chat")?.let { chatJson ->
                val chat = parseChat(chatJson)
                chat.user?.let { user -> user.id?.let { users[it] = user } }
                openedChat.value = chat
            }
            // messages still sending or not sent stay after the stored ones
            val unsent = messageList.filter { it.state != MessageState.Success }
            messageList.clear()
            val array = json.optJSONArray("messages") ?: JSONArray()
            for (i in 0 until array.length()) messageList.add(parseMessage(array.getJSONObject(i)))
            messageList.addAll(unsent)
            messages.value = ArrayList(messageList)
        }, { error.value = it })
    }

    /**
     * Sends a text message. It shows at once as Sending, then as the server stored it (Success),
     * or as Failed.
     */
    fun sendMessage(chatId: String, senderId: String, text: String) {
        send(chatId, Message(id = "", type = MessageType.Text, content = text, sender_id = senderId,
            chat_id = chatId, state = MessageState.Sending, created_at = Timestamp(Date())),
            mapOf("chat_id" to chatId, "type" to MessageType.Text.name, "content" to text))
    }

    /**
     * Sends a picture (a PNG file) as an image message; the picture goes to the backend as base64
     * and comes back with its URL.
     */
    fun sendImage(chatId: String, senderId: String, file: File) {
        val bytes = ByteArrayOutputStream().use { out ->
            file.inputStream().use { it.copyTo(out) }
            out.toByteArray()
        }
        send(chatId, Message(id = "", type = MessageType.Image, content = "", sender_id = senderId,
            chat_id = chatId, url = file.toURI().toString(), state = MessageState.Sending, created_at = Timestamp(Date())),
            mapOf("chat_id" to chatId, "type" to MessageType.Image.name,
                "image" to Base64.encodeToString(bytes, Base64.NO_WRAP), "image_name" to file.name))
    }

    private fun send(chatId: String, pending: Message, params: Map<String, String>) {
        messageList.add(pending)
        messages.value = ArrayList(messageList)
        BackendRequests.post(getApplication(), "chat/send_message/", params, { json ->
            val stored = parseMessage(json.optJSONObject("message") ?: JSONObject()).apply {
                if (this.chat_id.isNullOrEmpty()) this.chat_id = chatId
            }
            // a reload may have brought the stored message already
            messageList.removeAll { it !== pending && !stored.id.isNullOrEmpty() && it.id == stored.id }
            val index = messageList.indexOf(pending)
            if (index >= 0) messageList[index] = stored else messageList.add(stored)
            messages.value = ArrayList(messageList)
        }, {
            val index = messageList.indexOf(pending)
            if (index >= 0) messageList[index] = pending.copy(state = MessageState.Failed)
            messages.value = ArrayList(messageList)
            error.value = it
        })
    }

    private fun parseUsers(array: JSONArray?): List<ChatUser> {
        val list = ArrayList<ChatUser>()
        if (array == null) return list
        for (i in 0 until array.length()) list.add(parseUser(array.getJSONObject(i)))
        return list
    }

    private fun parseUser(json: JSONObject): ChatUser = ChatUser(
        id = json.optString("id"),
        name = json.optString("name"),
        username = json.optString("username"),
        profilePic = json.optString("profile_pic")
    )

    private fun timestamp(millis: Long): Timestamp? = if (millis > 0) Timestamp(Date(millis)) else null

    private fun parseChat(json: JSONObject): ChatResponse {
        val members = HashMap<String, Boolean>()
        json.optJSONObject("members")?.let { obj ->
            obj.keys().forEach { members[it] = obj.optBoolean(it, true) }
        }
        val membersArray = ArrayList<String>()
        json.optJSONArray("members_array")?.let { array ->
            for (i in 0 until array.length()) {
                membersArray.add(array.optString(i))
                if (!members.containsKey(array.optString(i))) members[array.optString(i)] = true
            }
        }
        val lastSeen = HashMap<String, Timestamp>()
        json.optJSONObject("last_chat_seen_at")?.let { obj ->
            obj.keys().forEach { key -> timestamp(obj.optLong(key))?.let { lastSeen[key] = it } }
        }
        val blocked = HashMap<String, Boolean>()
        json.optJSONObject("blocked")?.let { obj ->
            obj.keys().forEach { blocked[it] = obj.optBoolean(it) }
        }
        return ChatResponse(
            id = json.optString("id"),
            user = json.optJSONObject("user")?.let { parseUser(it) },
            members = members,
            blocked = blocked,
            last_chat_seen_at = lastSeen,
            members_array = if (membersArray.isEmpty()) ArrayList(members.keys) else membersArray,
            last_msg = json.optString("last_msg"),
            last_msg_at = timestamp(json.optLong("last_msg_at")),
            created_at = timestamp(json.optLong("created_at"))
        )
    }

    private fun parseMessage(json: JSONObject): Message {
        val type = MessageType.values().firstOrNull { it.name.equals(json.optString("type"), true) } ?: MessageType.Text
        return Message(
            id = json.optString("id"),
            type = type,
            content = json.optString("content"),
            sender_id = json.optString("sender_id"),
            chat_id = json.optString("chat_id"),
            url = json.optString("url"),
            state = MessageState.Success,
            created_at = timestamp(json.optLong("created_at"))
        )
    }

    private fun tokenParams(token: String, loggedIn: Boolean, location: Location?): Map<String, String> {
        val params = HashMap<String, String>()
        params["fcm_token"] = token
        params["is_logged_in"] = loggedIn.toString()
        if (location != null) {
            params["latitude"] = location.latitude.toString()
            params["longitude"] = location.longitude.toString()
        }
        return params
    }
}
