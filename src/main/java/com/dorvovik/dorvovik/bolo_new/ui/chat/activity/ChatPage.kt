/*
 * Hosts the chat screens in one activity and uses the launching intent to choose between the chat
 * list and a single conversation. onCreate refreshes the online state, shows the status bar and
 * requests a Firebase token. It builds the screen at once when logged in; otherwise the login page
 * opens and onLoginSuccess builds the screen later, while a cancelled login sends the user to
 * TrendingFollowingPage in a fresh task. Each screen change goes through replaceFragment with the
 * fragment class's simple name as tag, which is how onBackPressed and onNewIntent find an open
 * ChatFragment.
 */
package com.dorvovik.dorvovik.bolo_new.ui.chat.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity
import com.dorvovik.dorvovik.bolo_new.ui.chat.fragment.ChatListFragment
import com.dorvovik.dorvovik.data.User
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage
import conversation.ChatFragment
import model.ChatUser
import timber.log.Timber
import utils.StorageUtils
import viewmodel.ChatViewModel

class ChatPage : BaseLoginRequiredActivity() {
    /**
     * Set for chat-id and deep-link launches; onBackPressed reads it to reopen
     * TrendingFollowingPage when the last screen is left.
     */
    private var openedFromFollowing = false
    /**
     * Created on first access and scoped to this activity through ViewModelProviders.
     */
    private val chatViewModel by lazy {
        ViewModelProviders.of(this)[ChatViewModel::class.java]
    }

    override fun onLocationResult(token: String?, location: Location?) {
        // Only a non-empty token is sent; a null or empty one is ignored, even when a location is
        // present.
        if(token?.isNotEmpty() == true){
            chatViewModel.updateTokenAndLocation(token, loggedIn, location)
        }
    }

    override fun onLoginCancelled() {
        Toast.makeText(this, "Login is required", Toast.LENGTH_SHORT).show()
        val intent = Intent(
            this,
            TrendingFollowingPage::class.java
        )
        // These flags clear the existing task, so back from TrendingFollowingPage cannot return to
        // this page without a login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun setupChatFromIntent() {
        setContentView(R.layout.layout_chat)
        Timber.tag("ChatPageTest").d("onCreate")

        var fragment: Fragment

        // Order of choice: a serialized User under "chat", then a non-empty "chat_id", then a deep
        // link whose data contains "chat/". A plain launch without an action shows the chat list.
        if (intent != null && intent.hasExtra("chat") && intent.getSerializableExtra("chat") != null) {
            val chatSelected = intent.getSerializableExtra("chat") as User
            openChatWithSelectedUser(chatSelected)
        } else if(intent != null && intent.hasExtra("chat_id") && intent.getStringExtra("chat_id") != null
            && !intent.getStringExtra("chat_id").isNullOrEmpty()) {
            openedFromFollowing = true
            val chatId = intent.getStringExtra("chat_id")
            fragment = ChatFragment().apply {
                this.chatId = chatId
            }
            replaceFragment(ChatFragment::class.java.simpleName, fragment, true, 1)
        } else {
            if(intent != null && intent.action != null) {
                if ("${intent.data}".contains("chat/")) {
                    // From Deep link
                    openedFromFollowing = true
                    fragment = ChatListFragment()
                    replaceFragment(ChatListFragment::class.java.simpleName, fragment, true, 1)
                }
            } else {
                fragment = ChatListFragment()
                replaceFragment(ChatListFragment::class.java.simpleName, fragment, true, 1)
            }
        }

    }

    /**
     * Opens a conversation from a ChatUser under the same tag as the other ChatFragment paths, so
     * back handling and onNewIntent can find it.
     */
    fun openChatWithUser(chatSelected: ChatUser?) {
        val fragment = ChatFragment().apply {
            user = chatSelected
        }
        replaceFragment(ChatFragment::class.java.simpleName, fragment, true, 1)
    }

    private fun openChatWithSelectedUser(chatSelected: User) {
        val fragment = ChatFragment().apply {
            userId = chatSelected.user_id.toString()
        }
        replaceFragment(ChatFragment::class.java.simpleName, fragment, true, 1)
    }

    override fun onBackPressed() {
        // With one entry or none, popping would leave an empty container, so the activity finishes instead.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            if(openedFromFollowing) {
                startActivity(Intent(this, TrendingFollowingPage::class.java))
            }
            finish()
        } else {

            // When the tagged ChatFragment is visible and reports its picker open, back closes the
            // picker first, so the conversation is not popped.
            val fragment = supportFragmentManager.findFragmentByTag(ChatFragment::class.java.simpleName) as ChatFragment?
            if(fragment != null && fragment.isVisible && fragment.pickerOpen == true) {
                fragment.closePicker()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val fragment = supportFragmentManager.findFragmentByTag(ChatFragment::class.java.simpleName) as ChatFragment?
        Timber.tag("ChatPageTest").d("onNewIntent fragment $fragment")

        // A visible conversation is left as it is. Only when no ChatFragment is shown does the new
        // intent open a chat, using the same User-then-chat_id order as setupChatFromIntent.
        if (fragment == null || !fragment.isVisible) {
            Timber.tag("ChatPageTest").d("onNewIntent intent $intent")

            if (intent != null && intent.hasExtra("chat") && intent.getSerializableExtra("chat") != null) {
                val chatSelected = intent.getSerializableExtra("chat") as User
                Timber.tag("ChatPageTest").d("onNewIntent chatSelected $chatSelected")
                openChatWithSelectedUser(chatSelected)
            } else if (intent != null && intent.hasExtra("chat_id") && intent.getStringExtra(
                    "chat_id"
                ) != null) {
                if(!intent.getStringExtra("chat_id").isNullOrEmpty()) {
                    openedFromFollowing = true
                    val chatId = intent.getStringExtra("chat_id")
                    val fragment = ChatFragment().apply {
                        this.chatId = chatId
                    }
                    replaceFragment(ChatFragment::class.java.simpleName, fragment, true, 1)
                }
            }
        }
    }

    override fun initContent() {

    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun onLoginSuccess() {
        setupChatFromIntent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        Timber.tag("ChatPageTest").d("updateOnlineState")
        StorageUtils.updateOnlineState(this)
        // API 30 and up shows the status bar through the insets controller; older versions force
        // the non-fullscreen window flag instead.
        if(Build.VERSION.SDK_INT >= 30){
            window.insetsController?.show(WindowInsets.Type.statusBars())
        }else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Any exception from the token request is only logged, so the page still opens.
        try {
            requestFirebaseToken()
        } catch (ex: Exception) {
            Timber.tag("ChatPageTest").d("getFirebaseToken %s", ex.toString())
        }
        if (loggedIn) {
            setupChatFromIntent()
        } else {
            openLoginPage()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this request code is handled here. A denied or empty result still reports the
        // token, with a null location.
        if (requestCode == 1224) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLastLocation()
            } else {
                onLocationResult(firebaseToken, null)
            }
        }
    }
}
