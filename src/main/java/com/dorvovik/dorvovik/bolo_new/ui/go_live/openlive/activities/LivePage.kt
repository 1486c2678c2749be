/*
 * Runs one live room for a host or a viewer. setupPage wires the views, then either waits for both
 * the layout and the video engine before starting the host's camera preview, or asks the backend
 * to join the room by id. Once the backend returns a room, startLive joins its video channel and
 * logs in to the message channel, whose JSON messages become comment rows, gift animations and
 * end-of-live closes. Co-hosting moves ids through coHostRequests, pendingCoHosts and coHosts on
 * peer-message outcomes and video join and leave events. onDestroy leaves both channels.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.Utils.ShareUtils
import com.dorvovik.dorvovik.bolo_new.data.remote.BackendRequests
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.Gift
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.LiveComment
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.LiveRoom
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.ui.LiveCommentsAdapter
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.ui.LiveGiftAdapter
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.ui.VideoGridContainer
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.CropImagePage
import com.google.gson.Gson
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import liverunnables.UserRequestRunnable
import timber.log.Timber
import org.json.JSONObject
import prefs.UserPrefs
import stats.LocalStreamStats
import stats.RemoteStreamStats
import stats.StatsManager
import utils.ImageShareUtils
import config.AppConstants
import java.io.File

/**
 * The live room. Opened with "key_client_role" 1 it is the host's: the camera preview shows with a
 * title field and a thumbnail, and "Go live" makes the room on the backend and starts streaming.
 * Opened with a "liveId" it is a viewer's: the room is joined and the host's video shown.
 *
 * Video goes through the app's engine (joined with the user's id as uid), shown in the video grid;
 * comments, gifts and joins go through the room's message channel; co-hosting goes through peer
 * messages: a viewer asks (__USER__REQUESTER__BROADCAST__) and the host allows
 * (__USER__REQUESTER__BROADCAST__ALLOWED__), or the host invites (__HOST__INVITE__BROADCAST__);
 * a guest whose invite or approval was delivered is pending (pendingCoHosts) until their video
 * arrives, then a co-host, listed in the channel attribute "co_hosts". The host removes a guest
 * with __USER__REQUESTER__BROADCAST__REMOVED__.
 */
class LivePage : RtcBaseActivity() {

    companion object {
        const val TAG = "LivePageTesting"
        const val KEY_CLIENT_ROLE = "key_client_role"
        const val KEY_LIVE_ID = "liveId"
        const val REQUEST_THUMBNAIL = 4101

        /**
         * Peer-message texts are matched exactly in peerListener, so sender and receiver must use
         * the same strings.
         */
        const val MSG_USER_REQUEST = "__USER__REQUESTER__BROADCAST__"
        const val MSG_USER_REQUEST_CANCELLED = "__USER__REQUESTER__BROADCAST__CANCELLED__"
        const val MSG_REQUEST_ALLOWED = "__USER__REQUESTER__BROADCAST__ALLOWED__"
        const val MSG_HOST_INVITE = "__HOST__INVITE__BROADCAST__"
        const val MSG_REMOVED = "__USER__REQUESTER__BROADCAST__REMOVED__"

        /**
         * Its value is the comma-joined ids of the live guests, for example "12,34". Only a host
         * page writes it, and viewer pages copy it into coHosts.
         */
        const val ATTR_CO_HOSTS = "co_hosts"

        /** The grid has four tiles: the host and up to three guests. */
        const val MAX_GUESTS = 3
        /**
         * This is how long the gift image stays before hideGiftAnimation runs. A newer gift
         * restarts the timer.
         */
        const val GIFT_ANIMATION_MS = 3000L
    }

    /** The room being shown; null until it is made (host) or joined (viewer). */
    var liveRoom: LiveRoom? = null

    /** Guests whose invite or approval was delivered and whose video has not arrived yet. */
    val pendingCoHosts: MutableList<String> = ArrayList()

    /** Guests streaming now. */
    val coHosts: MutableList<String> = ArrayList()

    /** Viewers who asked to join and have not been answered. */
    val coHostRequests: MutableList<String> = ArrayList()

    /** Names of the room's members, learnt from their join messages. */
    val viewerNames: MutableMap<String, String> = HashMap()

    /**
     * These flags have public getters and private setters, so only this page changes them.
     */
    var isHost = false
        private set
    /**
     * This is true from startLive until the page closes. Sending comments, starting co-hosting and
     * leaving the channel in onDestroy all check it.
     */
    var isLive = false
        private set
    var isCoHost = false
        private set

    /**
     * This is the role passed to joinChannel2. It switches to broadcaster when a viewer becomes a
     * guest and back to audience when they leave.
     */
    private var clientRole = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE
    private var liveId: String? = null
    /**
     * This is the video uid of the host. For a host it starts as their own uid, and startLive
     * replaces it with the room's host_id when that parses as a number. Join and leave events
     * compare against it, and the grid receives it with every surface.
     */
    private var hostUid = 0
    /**
     * This is true while this viewer's join request is outstanding. The request button sends or
     * cancels depending on it.
     */
    private var requestSent = false
    private var audioMuted = false
    private var thumbnailFile: File? = null
    /**
     * The host's preview starts only once both the layout (viewsReady) and the engine
     * (engineReady) are ready, in either order. localVideoStarted stops a second start and tells
     * stopLocalVideo and onDestroy that there is a preview to undo.
     */
    private var viewsReady = false
    private var engineReady = false
    private var localVideoStarted = false

    private val statsManager = StatsManager()
    private val commentsAdapter = LiveCommentsAdapter()
    /**
     * A tap on a gift tile sends that gift at once.
     */
    private val giftAdapter = LiveGiftAdapter { gift -> sendGift(gift) }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This instance parses rooms and gift lists. Comments use fresh Gson instances.
     */
    private val roomGson: Gson = Gson()
    private var grid: VideoGridContainer? = null
    /**
     * A single shared Runnable lets removeCallbacks cancel a pending hide when a new gift arrives.
     */
    private val hideGiftAnimation = Runnable { findViewById<View?>(R.id.iv_gift_animation)?.visibility = View.GONE }

    /** This user's id (also their uid in the video channel), read once the page is set up. */
    private var myId = ""

    /**
     * Peer messages arrive off the main thread, so each branch posts its work to the UI thread.
     * Texts not listed here are ignored.
     */
    private val peerListener = object : RtmClientListener {
        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            Timber.tag(TAG).d("peer message %s from %s", message.text, peerId)
            when (message.text) {
                MSG_USER_REQUEST -> runOnUiThread(UserRequestRunnable(peerId, this@LivePage, UserRequestRunnable.REQUEST_RECEIVED))
                MSG_USER_REQUEST_CANCELLED -> runOnUiThread(UserRequestRunnable(peerId, this@LivePage, UserRequestRunnable.REQUEST_CANCELLED))
                // Only an approval sent by the room's host starts co-hosting. The same text from
                // anyone else is dropped.
                MSG_REQUEST_ALLOWED -> if (peerId == liveRoom?.details?.host_id) runOnUiThread { startCoHosting() }
                MSG_HOST_INVITE -> runOnUiThread { showInvite(peerId) }
                MSG_REMOVED -> runOnUiThread { stopCoHosting() }
            }
        }
    }

    private val channelListener = object : RtmChannelListener {
        override fun onMemberCountUpdated(memberCount: Int) {
            // The screen shows one less than the channel's member count; for example, 5 members
            // show 4.
            runOnUiThread { showViewerCount(memberCount - 1) }
        }

        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            // A message that fails to parse as a LiveComment yields null and is dropped.
            val comment = parseComment(message.text) ?: return
            // An end notice counts only when it comes from the room's host. The same type from any
            // other member is ignored.
            if (comment.type == LiveComment.TYPE_END && fromMember.userId != liveRoom?.details?.host_id) return
            runOnUiThread { onChannelMessage(comment) }
        }

        override fun onAttributesUpdated(attributeList: List<RtmChannelAttribute>) {
            runOnUiThread { showAttributes(attributeList) }
        }
    }

    /**
     * The role comes from an int extra compared with the broadcaster constant. Any other value, or
     * a missing extra, makes this a viewer's page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isHost = intent.getIntExtra(KEY_CLIENT_ROLE, IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) ==
            IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
        liveId = intent.getStringExtra(KEY_LIVE_ID)
        Timber.tag(TAG).d("onCreate host=%s liveId=%s", isHost, liveId)
        // Without a login the page waits: onLoginSuccess runs setupPage, and onLoginCancelled
        // closes the page.
        if (loggedIn) {
            setupPage()
        } else {
            openLoginPage()
        }
    }

    override fun onLoginSuccess() {
        setupPage()
    }

    override fun onLoginCancelled() {
        Toast.makeText(this, "Login is required", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun getHostActivity(): Activity = this

    override fun initContent() {}

    override fun onLocationResult(parcelValue: String?, location: Location?) {}

    /**
     * This must run after login. myId is read first because the host's uid, messages and comments
     * all use it.
     */
    private fun setupPage() {
        myId = liveUserId
        setContentView(R.layout.layout_live_page)
        attachKeyboardListeners()

        grid = findViewById(R.id.live_video_grid_layout)
        statsManager.enabled = agoraConfig.showStats
        grid?.setStatsManager(statsManager)

        findViewById<RecyclerView>(R.id.recycler_live_comments).apply {
            layoutManager = LinearLayoutManager(this@LivePage).apply { stackFromEnd = true }
            adapter = commentsAdapter
        }
        findViewById<RecyclerView>(R.id.recycler_gifts).apply {
            layoutManager = GridLayoutManager(this@LivePage, 4)
            adapter = giftAdapter
        }

        findViewById<View>(R.id.btn_close_live).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btn_send_comment).setOnClickListener { sendComment() }
        findViewById<View>(R.id.btn_share).setOnClickListener { shareLive(true) }
        findViewById<View>(R.id.btn_share_whatsapp).setOnClickListener { shareLive(false) }
        findViewById<View>(R.id.iv_live_thumbnail).setOnClickListener {
            startActivityForResult(Intent(this, CropImagePage::class.java), REQUEST_THUMBNAIL)
        }
        findViewById<View>(R.id.btn_go_live).setOnClickListener { goLive() }
        findViewById<View>(R.id.btn_switch_camera).setOnClickListener { rtcEngine?.switchCamera() }
        findViewById<View>(R.id.btn_mute_audio).setOnClickListener { toggleMute() }
        findViewById<View>(R.id.btn_guests).setOnClickListener { showGuests() }
        findViewById<View>(R.id.btn_gift).setOnClickListener { toggleGiftPanel() }
        findViewById<View>(R.id.btn_request_cohost).setOnClickListener { onRequestClicked() }

        // The peer listener is added before any room exists, so co-host messages are heard as soon
        // as messaging logs in. onDestroy removes it.
        channelController?.addListener(peerListener)
        viewsReady = true

        if (isHost) {
            // A host previews under their own uid until startLive takes the room's host_id.
            hostUid = myUid()
            findViewById<View>(R.id.layout_go_live_setup).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_live_controls).visibility = View.GONE
            startLocalVideoWhenReady()
        } else {
            findViewById<View>(R.id.layout_go_live_setup).visibility = View.GONE
            findViewById<View>(R.id.layout_live_controls).visibility = View.GONE
            val id = liveId
            // A viewer without a room id cannot join anything, so the page closes at once.
            if (id.isNullOrEmpty()) {
                Toast.makeText(this, "This live has ended", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                joinRoom(id)
            }
        }
    }

    /** The content has been laid out: the host's camera preview can start. */
    override fun onEngineReady() {
        engineReady = true
        startLocalVideoWhenReady()
    }

    private fun startLocalVideoWhenReady() {
        // Whichever of setupPage and onEngineReady runs second starts the preview. A viewer never
        // starts it here.
        if (isHost && viewsReady && engineReady && !localVideoStarted) startLocalVideo()
    }

    /**
     * Shows this user's camera in the grid (tile 0) and starts the preview.
     */
    private fun startLocalVideo() {
        // This does nothing without an engine. The flag is set before the engine calls so a repeat
        // call cannot add a second local tile.
        val engine = rtcEngine ?: return
        if (localVideoStarted) return
        localVideoStarted = true
        // The broadcaster role with audio and video enabled lets the engine send this camera. The
        // host and a guest both go through this step.
        engine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)
        engine.enableLocalAudio(true)
        engine.enableLocalVideo(true)
        // The grid is sized for one tile more than it holds now. This camera is then added under
        // uid 0 as the local view.
        changeVideoSize(tileCount(1), isHost)
        grid?.addUserVideoSurface(0, createVideoView(0, true), true, hostUid)
        engine.startPreview()
    }

    private fun stopLocalVideo() {
        if (!localVideoStarted) return
        localVideoStarted = false
        rtcEngine?.stopPreview()
        // This clears the local canvas and removes tile 0. Switching the role back to audience is
        // left to the caller (stopCoHosting).
        setupVideoCanvas(0, true)
        grid?.removeUserVideoSurface(0, true, hostUid)
    }

    /**
     * The grid's uid count plus extra, kept between 1 and 3. For example, 2 uids with extra 1 give
     * 3, 4 uids with extra 1 still give 3, and an empty grid with extra 0 gives 1.
     */
    private fun tileCount(extra: Int): Int = ((grid?.mUidList?.size ?: 0) + extra).coerceIn(1, 3)

    /**
     * An id that is not a number gives uid 0.
     */
    private fun myUid(): Int = myId.toIntOrNull() ?: 0

    /**
     * Falls back to the id when no username is stored.
     */
    private fun myName(): String = UserPrefs.getUsername(this).ifEmpty { myId }

    /**
     * Names are learnt only from channel messages, so someone who has sent none appears by id.
     */
    private fun nameOf(userId: String): String = viewerNames[userId] ?: userId

    // ---- the room on the backend ----

    /**
     * Makes the host's room with the typed title and the chosen thumbnail (sent as base64 PNG),
     * then starts streaming.
     */
    private fun goLive() {
        // A blank title stops here, before any request is sent.
        val title = findViewById<EditText>(R.id.et_live_title).text.toString().trim()
        if (title.isEmpty()) {
            Toast.makeText(this, "Add a title for your live", Toast.LENGTH_SHORT).show()
            return
        }
        val params = HashMap<String, String>()
        params["title"] = title
        // The thumbnail is optional. When there is one, the whole file is read into memory and
        // base64-encoded without line breaks.
        thumbnailFile?.let { file ->
            params["thumbnail"] = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            params["thumbnail_name"] = file.name
        }
        showProgress(true)
        // The button stays disabled while the request runs and is enabled again on any failure, so
        // one tap makes at most one room.
        findViewById<View>(R.id.btn_go_live).isEnabled = false
        BackendRequests.post(this, "live/create_room/", params, { json ->
            showProgress(false)
            val room = parseRoom(json.optJSONObject("room"))
            // A reply without a room id counts as a failure even though the request itself
            // succeeded.
            if (room?.details?.id.isNullOrEmpty()) {
                findViewById<View>(R.id.btn_go_live).isEnabled = true
                Toast.makeText(this, "Something went wrong, try again", Toast.LENGTH_SHORT).show()
            } else {
                liveRoom = room
                startLive()
            }
        }, {
            showProgress(false)
            findViewById<View>(R.id.btn_go_live).isEnabled = true
            Toast.makeText(this, "Something went wrong, try again", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Joins a viewer to the room; a room that has ended closes the page, and so does one that has
     * not started, telling when it starts.
     */
    private fun joinRoom(id: String) {
        showProgress(true)
        BackendRequests.post(this, "live/join_room/", mapOf("live_id" to id), { json ->
            showProgress(false)
            val room = parseRoom(json.optJSONObject("room"))
            // A missing room or details, or status "ended", closes the page as ended. "upcoming"
            // closes it showing start_time. Any other status, including an empty one, joins the
            // room.
            if (room?.details == null || room.details?.status == "ended") {
                Toast.makeText(this, "This live has ended", Toast.LENGTH_SHORT).show()
                finish()
            } else if (room.details?.status == "upcoming") {
                Toast.makeText(this, "This live starts at " + room.details?.start_time, Toast.LENGTH_LONG).show()
                finish()
            } else {
                liveRoom = room
                startLive()
            }
        }, {
            showProgress(false)
            Toast.makeText(this, "Could not join the live, try again", Toast.LENGTH_SHORT).show()
            finish()
        })
    }

    /**
     * A missing "room" object gives null, which both callers treat as a failure.
     */
    private fun parseRoom(json: JSONObject?): LiveRoom? =
        if (json == null) null else roomGson.fromJson(json.toString(), LiveRoom::class.java)

    /**
     * Joins the room's video channel (the host broadcasting, a viewer watching) and its message
     * channel, and shows the live controls.
     */
    private fun startLive() {
        val details = liveRoom?.details ?: return
        // Without an engine there is no video to show, so the page closes instead of joining.
        if (rtcEngine == null) {
            Toast.makeText(this, "Live video is not available on this device", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // A host_id that is not a number keeps the previous hostUid.
        hostUid = details.host_id?.toIntOrNull() ?: hostUid
        // The video channel is channel_name, or the room id when channel_name is empty or missing.
        // The same name is used for messaging below.
        agoraConfig.channelName = details.channel_name?.takeIf { it.isNotEmpty() } ?: details.id ?: ""
        clientRole = if (isHost) IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
        else IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE
        // The host's preview may already be running, in which case startLocalVideo returns early.
        // A viewer only sets the audience role before joining.
        if (isHost) startLocalVideo() else rtcEngine?.setClientRole(clientRole)
        joinChannel2(clientRole)
        isLive = true

        findViewById<View>(R.id.layout_go_live_setup).visibility = View.GONE
        findViewById<View>(R.id.layout_live_controls).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_live_title).text = details.title
        findViewById<TextView>(R.id.tv_host_name).text = if (isHost) myName() else details.host_name
        // The backend's viewer count shows until the message channel reports its own member count.
        showViewerCount((details.viewers ?: 0L).toInt())
        val hostOnly = if (isHost) View.VISIBLE else View.GONE
        val viewerOnly = if (isHost) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btn_switch_camera).visibility = hostOnly
        findViewById<View>(R.id.btn_mute_audio).visibility = hostOnly
        findViewById<View>(R.id.btn_guests).visibility = hostOnly
        findViewById<View>(R.id.btn_gift).visibility = viewerOnly
        findViewById<View>(R.id.btn_request_cohost).visibility = viewerOnly

        joinMessaging(agoraConfig.channelName)
    }

    /**
     * This logs in and then joins, with each callback hopping to the UI thread. Failures are only
     * logged, so video keeps running without comments.
     */
    private fun joinMessaging(channelName: String) {
        val controller = channelController ?: return
        controller.login(myId, object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                runOnUiThread {
                    controller.joinChannel(channelName, channelListener, object : ResultCallback<Void> {
                        override fun onSuccess(responseInfo: Void?) {
                            runOnUiThread { onMessagingJoined(channelName) }
                        }

                        override fun onFailure(errorInfo: ErrorInfo) {
                            Timber.tag(TAG).e("join channel failed %s", errorInfo)
                        }
                    })
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Timber.tag(TAG).e("messaging login failed %s", errorInfo)
            }
        })
    }

    /**
     * Announces this user so the other members learn their name. The host then publishes its guest
     * list, and a viewer fetches the current list once; later changes come through
     * onAttributesUpdated.
     */
    private fun onMessagingJoined(channelName: String) {
        sendChannelComment(LiveComment(LiveComment.TYPE_JOIN, myId, myName(), "joined"))
        if (isHost) {
            updateCoHostAttributes()
        } else {
            channelController?.getChannelAttributes(channelName, object : ResultCallback<List<RtmChannelAttribute>> {
                override fun onSuccess(responseInfo: List<RtmChannelAttribute>?) {
                    runOnUiThread { showAttributes(responseInfo ?: emptyList()) }
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    Timber.tag(TAG).e("getChannelAttributes failed %s", errorInfo)
                }
            })
        }
    }

    private fun showViewerCount(count: Int) {
        findViewById<TextView?>(R.id.tv_viewer_count)?.text = count.toString()
    }

    private fun showProgress(show: Boolean) {
        findViewById<View?>(R.id.progress_live)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    // ---- comments and gifts ----

    private fun sendComment() {
        val input = findViewById<EditText>(R.id.et_comment)
        val text = input.text.toString().trim()
        // Empty text, or a page that is not yet live, sends nothing and leaves the input as typed.
        if (text.isEmpty() || !isLive) return
        input.setText("")
        val comment = LiveComment(LiveComment.TYPE_COMMENT, myId, myName(), text)
        // The comment is shown locally right away and then sent to the channel.
        commentsAdapter.addComment(comment)
        scrollComments()
        sendChannelComment(comment)
    }

    private fun sendChannelComment(comment: LiveComment) {
        // The comment is sent as its Gson JSON. A failed send is only logged, so a comment already
        // shown locally stays on screen.
        channelController?.sendChannelMessage(Gson().toJson(comment), object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {}

            override fun onFailure(errorInfo: ErrorInfo) {
                Timber.tag(TAG).e("sendMessage failed %s", errorInfo)
            }
        })
    }

    /**
     * Any parse error gives null, and the raw text is logged.
     */
    private fun parseComment(text: String?): LiveComment? = try {
        Gson().fromJson(text, LiveComment::class.java)
    } catch (e: Exception) {
        Timber.tag(TAG).e("not a room message: %s", text)
        null
    }

    private fun onChannelMessage(comment: LiveComment) {
        // Every message with a name updates viewerNames, so later dialogs and invites can show
        // that name.
        if (comment.name.isNotEmpty()) viewerNames[comment.user_id] = comment.name
        when (comment.type) {
            // An end notice is never shown as a comment. Only viewers close on it, because the
            // host is the one who sent it.
            LiveComment.TYPE_END -> {
                if (!isHost) liveEnded()
                return
            }
            // The animation is looked up by gift_id among the loaded gifts. When none is found, no
            // animation shows but the comment still appears.
            LiveComment.TYPE_GIFT -> showGiftAnimation(giftAdapter.findGift(comment.gift_id))
        }
        commentsAdapter.addComment(comment)
        scrollComments()
    }

    private fun scrollComments() {
        val count = commentsAdapter.itemCount
        if (count > 0) findViewById<RecyclerView>(R.id.recycler_live_comments).scrollToPosition(count - 1)
    }

    private fun toggleGiftPanel() {
        val panel = findViewById<View>(R.id.layout_gift_panel)
        if (panel.visibility == View.VISIBLE) {
            panel.visibility = View.GONE
            return
        }
        panel.visibility = View.VISIBLE
        // Gifts load once, the first time the panel opens while the adapter is empty.
        if (giftAdapter.itemCount == 0) loadGifts()
    }

    private fun loadGifts() {
        // A missing "gifts" array parses as an empty list. The diamond balance is read from the
        // same reply.
        BackendRequests.get(this, "live/gifts/", emptyMap(), { json ->
            val gifts = roomGson.fromJson(json.optJSONArray("gifts")?.toString() ?: "[]", Array<Gift>::class.java)
            giftAdapter.setGifts(gifts.toList())
            findViewById<TextView>(R.id.tv_diamond_balance).text = json.optString("diamonds")
        }, { Toast.makeText(this, "Could not load gifts", Toast.LENGTH_SHORT).show() })
    }

    /**
     * Sends a gift to the host: the backend takes the diamonds, then the room sees it.
     */
    private fun sendGift(gift: Gift) {
        val id = liveRoom?.details?.id ?: return
        BackendRequests.post(this, "live/send_gift/", mapOf("live_id" to id, "gift_id" to gift.id.toString()), { json ->
            if (json.has("diamonds")) {
                // The balance changes only when the reply carries it.
                findViewById<TextView>(R.id.tv_diamond_balance).text = json.optString("diamonds")
            }
            // The comment carries the gift's id, or 0 when the id is null. Other members use it to
            // find the animation.
            val comment = LiveComment(LiveComment.TYPE_GIFT, myId, myName(), "sent ${gift.gift}", gift.id ?: 0)
            commentsAdapter.addComment(comment)
            scrollComments()
            showGiftAnimation(gift)
            sendChannelComment(comment)
        }, { Toast.makeText(this, "Could not send the gift", Toast.LENGTH_SHORT).show() })
    }

    private fun showGiftAnimation(gift: Gift?) {
        if (gift == null) return
        val view = findViewById<ImageView>(R.id.iv_gift_animation)
        // Prefers the animated media and falls back to the still image when gif_media is empty or
        // missing.
        val media = gift.gif_media?.takeIf { it.isNotEmpty() } ?: gift.image_url
        Glide.with(this).load(media).into(view)
        view.visibility = View.VISIBLE
        // The pending hide is cancelled first, so each gift stays for the full GIFT_ANIMATION_MS.
        handler.removeCallbacks(hideGiftAnimation)
        handler.postDelayed(hideGiftAnimation, GIFT_ANIMATION_MS)
    }

    // ---- co-hosting ----

    private fun onRequestClicked() {
        val hostId = liveRoom?.details?.host_id ?: return
        // The one button has three states: a guest leaves, a pending request is cancelled, and
        // otherwise a request is sent. The label follows the state.
        when {
            isCoHost -> stopCoHosting()
            requestSent -> {
                requestSent = false
                sendPeer(hostId, MSG_USER_REQUEST_CANCELLED, myId)
                findViewById<Button>(R.id.btn_request_cohost).text = "Request to join"
            }
            else -> {
                // requestSent is set before the outcome is known. onPeerMessageFailed resets it if
                // delivery fails.
                requestSent = true
                sendPeer(hostId, MSG_USER_REQUEST, myId)
                findViewById<Button>(R.id.btn_request_cohost).text = "Cancel request"
                Toast.makeText(this, "Request sent to the host", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sends a co-host peer message to targetId about userId; the outcome comes back through
     * PeerMessageCallback.
     */
    private fun sendPeer(targetId: String, text: String, aboutUserId: String) {
        val controller = channelController ?: return
        val message = controller.createMessage(text)
        controller.sendPeerMessage(targetId, message, PeerMessageCallback(message, this, aboutUserId, targetId))
    }

    private fun guestCount(): Int = coHosts.size + pendingCoHosts.size

    fun onCoHostRequestReceived(userId: String) {
        // A repeated request adds no second entry, but each request still opens its own dialog.
        if (!coHostRequests.contains(userId)) coHostRequests.add(userId)
        showRequestCount()
        AlertDialog.Builder(this)
            .setMessage("${nameOf(userId)} wants to go live with you")
            .setPositiveButton("Allow") { _, _ -> allowCoHost(userId) }
            .setNegativeButton("Decline") { _, _ ->
                coHostRequests.remove(userId)
                showRequestCount()
            }
            .show()
    }

    fun onCoHostRequestCancelled(userId: String) {
        coHostRequests.remove(userId)
        showRequestCount()
    }

    /**
     * Moves the user from requests to pending, and never adds someone already pending or live a
     * second time. They become a co-host in onUserJoined once their video arrives.
     */
    fun onCoHostInviteDelivered(userId: String) {
        coHostRequests.remove(userId)
        showRequestCount()
        if (!pendingCoHosts.contains(userId) && !coHosts.contains(userId)) pendingCoHosts.add(userId)
        Timber.tag(TAG).d("invite delivered %s pending=%s", userId, pendingCoHosts)
    }

    /**
     * A failed delivery drops the user from pending. When the failed message was this viewer's own
     * request, the button goes back to "Request to join".
     */
    fun onPeerMessageFailed(errorCode: Int, targetId: String, text: String?, userId: String) {
        Timber.tag(TAG).e("peer message %s to %s failed %s", text, targetId, errorCode)
        pendingCoHosts.remove(userId)
        if (text == MSG_USER_REQUEST) {
            requestSent = false
            findViewById<Button?>(R.id.btn_request_cohost)?.text = "Request to join"
        }
        Toast.makeText(this, "Could not reach ${nameOf(targetId)}", Toast.LENGTH_SHORT).show()
    }

    private fun showRequestCount() {
        findViewById<TextView?>(R.id.tv_request_count)?.apply {
            text = coHostRequests.size.toString()
            visibility = if (coHostRequests.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun allowCoHost(userId: String) {
        // Pending guests count toward the limit. With 2 live and 1 pending, no one else can be
        // allowed.
        if (guestCount() >= MAX_GUESTS) {
            Toast.makeText(this, "Up to $MAX_GUESTS guests can join", Toast.LENGTH_SHORT).show()
            return
        }
        sendPeer(userId, MSG_REQUEST_ALLOWED, userId)
    }

    private fun inviteCoHost(userId: String) {
        if (guestCount() >= MAX_GUESTS) {
            Toast.makeText(this, "Up to $MAX_GUESTS guests can join", Toast.LENGTH_SHORT).show()
            return
        }
        sendPeer(userId, MSG_HOST_INVITE, userId)
    }

    /**
     * The guest is removed locally and the list republished at once, without waiting for their
     * video to leave.
     */
    private fun removeCoHost(userId: String) {
        sendPeer(userId, MSG_REMOVED, userId)
        if (coHosts.remove(userId)) updateCoHostAttributes()
    }

    /**
     * The host's guest list: pending requests (tap to allow), guests live now (tap to remove),
     * and an invite for a viewer of the room.
     */
    private fun showGuests() {
        // Each dialog row pairs a label with its action. The lists are copied first, so every
        // action uses the id that was shown; "Invite a viewer" is always last.
        val entries = ArrayList<Pair<String, () -> Unit>>()
        coHostRequests.toList().forEach { id -> entries.add("Allow ${nameOf(id)}" to { allowCoHost(id) }) }
        coHosts.toList().forEach { id -> entries.add("Remove ${nameOf(id)}" to { removeCoHost(id) }) }
        entries.add("Invite a viewer" to { pickViewerToInvite() })
        AlertDialog.Builder(this)
            .setTitle("Guests")
            .setItems(entries.map { it.first }.toTypedArray()) { _, which -> entries[which].second() }
            .show()
    }

    private fun pickViewerToInvite() {
        channelController?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>?) {
                runOnUiThread {
                    // Candidates leave out this user and anyone already live or pending.
                    val ids = (responseInfo ?: emptyList()).map { it.userId }
                        .filter { it != myId && !coHosts.contains(it) && !pendingCoHosts.contains(it) }
                    if (ids.isEmpty()) {
                        Toast.makeText(this@LivePage, "No viewers to invite", Toast.LENGTH_SHORT).show()
                    } else {
                        AlertDialog.Builder(this@LivePage)
                            .setTitle("Invite a viewer")
                            .setItems(ids.map { nameOf(it) }.toTypedArray()) { _, which -> inviteCoHost(ids[which]) }
                            .show()
                    }
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Timber.tag(TAG).e("getMembers failed %s", errorInfo)
            }
        })
    }

    private fun showInvite(hostId: String) {
        // An invite is ignored while this user is already a guest.
        if (isCoHost) return
        AlertDialog.Builder(this)
            .setMessage("${liveRoom?.details?.host_name ?: nameOf(hostId)} invites you to go live together")
            .setPositiveButton("Join") { _, _ -> startCoHosting() }
            .setNegativeButton("Not now", null)
            .show()
    }

    /** A viewer starts streaming as the host's guest. */
    private fun startCoHosting() {
        // Only a live viewer who is not yet a guest can start. The engine role change happens
        // inside startLocalVideo.
        if (isHost || isCoHost || !isLive) return
        isCoHost = true
        requestSent = false
        clientRole = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER
        startLocalVideo()
        findViewById<Button>(R.id.btn_request_cohost).text = "Leave guest"
        // The notice goes to the local list and to the channel. The host's lists change only when
        // this uid's video arrives there.
        val comment = LiveComment(LiveComment.TYPE_COHOST, myId, myName(), "joined the live as a guest")
        commentsAdapter.addComment(comment)
        sendChannelComment(comment)
    }

    /** A guest goes back to watching. */
    private fun stopCoHosting() {
        if (!isCoHost) return
        isCoHost = false
        clientRole = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE
        stopLocalVideo()
        // The role is set back after the preview stops, so the engine no longer sends this camera.
        rtcEngine?.setClientRole(clientRole)
        findViewById<Button?>(R.id.btn_request_cohost)?.text = "Request to join"
    }

    private fun updateCoHostAttributes() {
        // Publishes the live guests as one comma-joined value. An empty list writes an empty
        // string.
        channelController?.addOrUpdateChannelAttributes(
            mapOf(ATTR_CO_HOSTS to coHosts.joinToString(",")), ChannelAttributesCallback()
        )
    }

    private fun showAttributes(attributes: List<RtmChannelAttribute>) {
        // The host keeps its own list. A viewer replaces theirs with the attribute; for example,
        // "12,,34" gives 12 and 34. When the attribute is absent, the list is left unchanged.
        if (isHost) return
        val value = attributes.firstOrNull { it.key == ATTR_CO_HOSTS }?.value ?: return
        coHosts.clear()
        coHosts.addAll(value.split(",").filter { it.isNotEmpty() })
    }

    // ---- video engine events ----

    override fun onUserJoined(uid: Int, elapsed: Int) {
        runOnUiThread {
            Timber.tag(TAG).d("onUserJoined %s", uid)
            // Every remote uid gets a tile. The grid is resized for one more tile before the view
            // is added.
            changeVideoSize(tileCount(1), uid == hostUid)
            grid?.addUserVideoSurface(uid, createVideoView(uid, false), false, hostUid)
            val id = uid.toString()
            // For the host, a pending guest whose video arrives becomes a co-host and the
            // attribute is republished. Other uids change no lists.
            if (isHost && pendingCoHosts.remove(id)) {
                if (!coHosts.contains(id)) coHosts.add(id)
                updateCoHostAttributes()
            }
        }
    }

    override fun onUserOffline(uid: Int) {
        super.onUserOffline(uid)
        runOnUiThread {
            grid?.removeUserVideoSurface(uid, false, hostUid)
            setupVideoCanvas(uid, false)
            val id = uid.toString()
            if (isHost && coHosts.remove(id)) updateCoHostAttributes()
            // For a viewer, the host's video leaving ends the room.
            if (!isHost && uid == hostUid) liveEnded()
        }
    }

    override fun onVideoStateChanged(uid: Int, enabled: Boolean) {
        runOnUiThread { grid?.setVideoStatus(uid, enabled) }
    }

    override fun onAudioStateChanged(uid: Int, enabled: Boolean) {
        // setAudioStatus takes the muted flag, which is the inverse of enabled.
        runOnUiThread { grid?.setAudioStatus(uid, !enabled) }
    }

    /**
     * Local stats go to the stream at index 0, the local tile. The cast skips the update when that
     * entry is not a local stream.
     */
    override fun onLocalVideoStats(stats: IRtcEngineEventHandler.LocalVideoStats) {
        super.onLocalVideoStats(stats)
        (statsManager.getStreamStats(0) as? LocalStreamStats)?.apply {
            width = stats.encodedFrameWidth
            height = stats.encodedFrameHeight
            framerate = stats.sentFrameRate
            sendBitrate = stats.sentBitrate
        }
    }

    override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats) {
        super.onRemoteVideoStats(stats)
        (statsManager.getStreamStats(stats.uid) as? RemoteStreamStats)?.apply {
            width = stats.width
            height = stats.height
            framerate = stats.rendererOutputFrameRate
            videoBitrate = stats.receivedBitrate
        }
    }

    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {
        super.onRtcStats(stats)
        (statsManager.getStreamStats(0) as? LocalStreamStats)?.apply {
            // CPU usage is truncated to a whole number, so 12.9 becomes 12.
            cpuTotalUsage = stats.cpuTotalUsage.toInt()
            cpuAppUsage = stats.cpuAppUsage.toInt()
        }
    }

    // ---- sharing ----

    /**
     * Shares the room's invitation, with its thumbnail when it has one: through the chooser
     * (isShare) or straight to WhatsApp.
     */
    private fun shareLive(isShare: Boolean) {
        val details = liveRoom?.details ?: return
        // The backend's share text is used when present. Otherwise the text links to baseUrl
        // followed by "live/" and the room id.
        val text = liveRoom?.share_text?.takeIf { it.isNotEmpty() }
            ?: "Watch ${details.host_name} live now: ${AppConstants.baseUrl}live/${details.id}"
        val thumbnail = details.thumbnail
        if (thumbnail.isNullOrEmpty()) {
            shareWithoutImage(this, text, isShare)
        } else {
            // With a thumbnail, the image loads first and ThumbnailShareTarget shares it together
            // with the text.
            Glide.with(this).asBitmap().load(thumbnail).into(ThumbnailShareTarget(isShare, this, text, this))
        }
    }

    /**
     * isShare opens the system chooser with plain text. Otherwise the text goes to WhatsApp
     * through ShareUtils.
     */
    fun shareWithoutImage(context: Context, text: String, isShare: Boolean) {
        if (isShare) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            context.startActivity(Intent.createChooser(intent, "Share via"))
        } else {
            ShareUtils.shareOnSocial(text, context, ImageShareUtils.WHATSAPP_PACKAGE)
        }
    }

    // ---- host controls and leaving ----

    private fun toggleMute() {
        audioMuted = !audioMuted
        // Only the outgoing audio stream is muted. The dimmed button shows the muted state.
        rtcEngine?.muteLocalAudioStream(audioMuted)
        findViewById<ImageView>(R.id.btn_mute_audio).alpha = if (audioMuted) 0.5f else 1f
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_THUMBNAIL && resultCode == Activity.RESULT_OK) {
            // The crop page returns the file in the "thumbnail_file" extra. A result without it
            // changes nothing.
            val file = data?.getSerializableExtra("thumbnail_file") as? File ?: return
            thumbnailFile = file
            findViewById<ImageView>(R.id.iv_live_thumbnail).setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
        }
    }

    override fun onBackPressed() {
        val panel = findViewById<View?>(R.id.layout_gift_panel)
        // Back first closes an open gift panel. A host who is live must confirm ending, and anyone
        // else just leaves.
        if (panel != null && panel.visibility == View.VISIBLE) {
            panel.visibility = View.GONE
            return
        }
        if (isHost && isLive) {
            AlertDialog.Builder(this)
                .setMessage("End your live?")
                .setPositiveButton("End") { _, _ -> endLive() }
                .setNegativeButton("Cancel", null)
                .show()
        } else {
            finish()
        }
    }

    /** The host ends the room: the viewers are told, the backend marks it ended, the page closes. */
    private fun endLive() {
        // The end notice goes out before the backend call, and the page closes whether that call
        // succeeds or fails.
        sendChannelComment(LiveComment(LiveComment.TYPE_END, myId, myName(), "ended the live"))
        val id = liveRoom?.details?.id
        if (id.isNullOrEmpty()) {
            finish()
            return
        }
        BackendRequests.post(this, "live/end_room/", mapOf("live_id" to id), { finish() }, { finish() })
    }

    /** For a viewer: the host has left, so the room is over. */
    private fun liveEnded() {
        // Both an end message and the host's video leaving can arrive, so this guard stops a
        // second toast and finish.
        if (isFinishing) return
        Toast.makeText(this, "This live has ended", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onDestroy() {
        // Pending gift hides are dropped so none can touch views after the page is gone.
        handler.removeCallbacksAndMessages(null)
        if (isLive) rtcEngine?.leaveChannel()
        // A viewer tells the backend they left. A host's room is ended only through endLive.
        if (isLive && !isHost) BackendRequests.post(this, "live/leave_room/", mapOf("live_id" to (liveRoom?.details?.id ?: "")), {}, {})
        if (localVideoStarted) {
            rtcEngine?.stopPreview()
            setupVideoCanvas(0, true)
        }
        channelController?.removeListener(peerListener)
        channelController?.leaveChannel()
        // Removes this page from the app's engine event handlers, so it gets no further callbacks.
        agoraApplication.eventHandler.removeHandler(this)
        super.onDestroy()
    }
}
