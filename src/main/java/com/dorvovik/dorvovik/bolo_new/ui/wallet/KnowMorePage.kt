/*
 * Plays one video in an ExoPlayer with a small custom buffer. The source is chosen from the
 * intent: the intro video when "type" is "intro", else a "selected_video" extra, else the default,
 * each passed through AcraApplication's getPlaybackUrl. initPlayer runs from onCreate when
 * AppConstants.urlFetched was true, otherwise from initContent. Player.Listener callbacks keep the
 * play/pause and progress views in step with playback. Back in landscape first returns to portrait
 * and sets the shared exitFromLandscape flag, which onConfigurationChanged then consumes to leave
 * the screen. onDestroy releases the player.
 */
package com.dorvovik.dorvovik.bolo_new.ui.wallet

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.Utils.AcraApplication
import com.dorvovik.dorvovik.base.BaseActivity
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Assertions
import config.AppConstants
import knowmore.BackPauseClickListener
import knowmore.CloseMuteClickListener
import knowmore.PlayFullScreenClickListener
import tasks.PlaybackReadyTask
import timber.log.Timber

class KnowMorePage : BaseActivity(), Player.Listener {
    /**
     * Copy of AppConstants.urlFetched taken in onCreate; it decides whether onCreate or
     * initContent calls initPlayer.
     */
    private var urlFetched = false
    private var player: SimpleExoPlayer? = null
    /**
     * Set in initPlayer; when true, the source is not looped and reaching STATE_ENDED leaves the
     * screen.
     */
    private var introMode = false
    private var paused = false
    private var fullScreen = false
    private val tag: String? = KnowMorePage::class.simpleName
    /**
     * Both are created on the first STATE_READY and reused after that.
     */
    var hideProgressTask: Runnable? = null
    var handler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_know_more)
        urlFetched = AppConstants.urlFetched
        Timber.tag(tag).d("onCreate urlFetched= %s", urlFetched)
        if (urlFetched) {
            initPlayer()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackPauseClickListener(this, 0))
        findViewById<ImageView>(R.id.iv_cross).setOnClickListener(CloseMuteClickListener(this, 0))
    }

    /**
     * In landscape, back only requests portrait. The flag lets onConfigurationChanged finish the
     * screen once the rotation is done.
     */
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppConstants.exitFromLandscape = true
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullScreen = false
        } else {
            super.onBackPressed()
        }
    }

    fun initPlayer() {
        try {
            // This guard stops a second player from being built, but the click listeners at the
            // end of the method are still reattached on every call.
            if (player == null) {
                val acraApplication = AcraApplication.getProxy(this)
                var videoPath = acraApplication.getPlaybackUrl(AppConstants.knowMoreVideoUrl)
                // "type" = "intro" picks introVideoUrl; any other value, or no extra, lets
                // "selected_video" replace the default knowMoreVideoUrl.
                introMode = intent != null && intent.hasExtra("type") && intent.getStringExtra("type") != null && intent.getStringExtra(
                    "type"
                ) == "intro"
                if (introMode) {
                    videoPath = acraApplication.getPlaybackUrl(AppConstants.introVideoUrl)
                } else if (intent != null && intent.hasExtra("selected_video")) {
                    videoPath = acraApplication.getPlaybackUrl(intent.getStringExtra("selected_video"))
                }
                val defaultDataSourceFactory = DefaultDataSourceFactory(this, "videoapp")
                val videoSource =
                    ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(videoPath))
                Assertions.checkState(true)
                // These values keep the required order: 1500 and 2000 are not above the 2000 ms
                // minimum, which is not above the 5000 ms maximum.
                val maxBufferMs = 5000
                val minBufferMs = 2000
                val bufferForPlaybackMs = 1500
                val bufferForPlaybackRebufferMs = 2000
                // DefaultLoadControl's constructor is protected, so it is built through its Builder;
                // setBufferDurationsMs checks the five orderings above.
                val loadControlBuilder = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackRebufferMs)
                Assertions.checkState(true)
                // Uses 64 KiB allocation units, trimmed on reset. A target of -1 lets ExoPlayer
                // size the byte target itself. With the time priority off, loading stops once that
                // size is reached. A zero back buffer keeps no played media, so seeking backwards
                // reloads it.
                val allocator = DefaultAllocator(true, 65536)
                val loadControl = loadControlBuilder
                    .setAllocator(allocator)
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .setBackBuffer(0, false)
                    .build()
                player =
                    SimpleExoPlayer.Builder(applicationContext)
                        .setLoadControl(loadControl)
                        .build() as SimpleExoPlayer
                player?.apply {
                    addListener(this@KnowMorePage)
                    // The intro plays once, other videos loop
                    if (introMode) {
                        // Both flags are true, so playback starts from the beginning with any
                        // earlier state cleared.
                        prepare(videoSource, true, true)
                    } else {
                        prepare(LoopingMediaSource(videoSource), true, true)
                    }
                    setVolume(1f)
                    // The initial icons match what onIsPlayingChanged shows while playing, because
                    // playback is requested right below.
                    findViewById<ImageView>(R.id.iv_mute).setImageResource(R.drawable.ic_bi_volume_mute_fill)
                    findViewById<ImageView>(R.id.play_and_pause_icon).visibility =
                        View.GONE
                    findViewById<View>(R.id.pause_view).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.play_and_pause_icon).setImageResource(
                        R.drawable.ic_pause_video
                    )
                    setPlayWhenReady(true)
                    findViewById<PlayerView>(R.id.simpleExoPlayer).player = this
                }
            }
        } catch (e: Exception) {
            Timber.tag(tag).e("proxy urls $e")
        }

        findViewById<ImageView>(R.id.play_and_pause_icon).setOnClickListener(PlayFullScreenClickListener(this, 0))
        findViewById<View>(R.id.pause_view).setOnClickListener(BackPauseClickListener(this, 1))
        findViewById<ImageView>(R.id.iv_mute).setOnClickListener(CloseMuteClickListener(this, 1))
        findViewById<ImageView>(R.id.iv_full_screen).setOnClickListener(PlayFullScreenClickListener(this, 1))

    }

    override fun initContent() {
        if (!urlFetched) {
            initPlayer()
        }
    }

    override fun onLocationResult(nameString: String?, l: Location?) {}

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                // The progress bar is hidden right away. PlaybackReadyTask is posted with zero
                // delay, so it runs on a later pass of the handler's looper instead of inside this
                // callback. The post repeats on every READY.
                findViewById<View>(R.id.progress_bar).visibility = View.GONE
                if (handler == null) {
                    handler = Handler()
                }
                if (hideProgressTask == null) {
                    hideProgressTask = PlaybackReadyTask(this)
                }
                handler!!.postDelayed(hideProgressTask!!, 0L)
            }
            Player.STATE_ENDED -> {
                // Only the intro can reach this case; looped videos restart instead of ending.
                // onBackPressed still applies its landscape check.
                if (introMode) {
                    onBackPressed()
                }
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        try {
            if (isPlaying) {
                findViewById<ImageView>(R.id.play_and_pause_icon).visibility = View.GONE
                findViewById<View>(R.id.pause_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.play_and_pause_icon).setImageResource(R.drawable.ic_pause_video)
            } else {
                findViewById<View>(R.id.pause_view).visibility = View.GONE
                findViewById<ImageView>(R.id.play_and_pause_icon).setImageResource(R.drawable.ic_play_video)
            }
        } catch (e: Exception) {
            Timber.tag(tag).e("onIsPlayingChanged $e")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Timber.tag(tag).i("config changed")
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                fullScreen = true
                Timber.tag(tag).i("Landscape")
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                fullScreen = false
                Timber.tag(tag).i("Portrait " + AppConstants.exitFromLandscape)
                if (AppConstants.exitFromLandscape) {
                    AppConstants.exitFromLandscape = false
                    // super.onBackPressed skips this class's override, so the landscape check is
                    // not run again. The flag is cleared first, so a later rotation to portrait
                    // does not finish the screen.
                    super.onBackPressed()
                }
            }
            else -> Timber.tag(tag).w("other: " + newConfig.orientation)
        }
    }

    companion object {
        private const val DEFAULT_VALUE3 = 0
    }

    /**
     * Playback is paused and the play icon shown; onResume does not restart playback, so the user
     * restarts it from that icon.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        if (player != null) {
            player?.setPlayWhenReady(false)
            findViewById<ImageView>(R.id.play_and_pause_icon).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    /**
     * The listener is removed before release, and player is set to null so a later initPlayer call
     * would build a new one.
     */
    override fun onDestroy() {
        player?.removeListener(this)
        player?.release()
        player = null
        super.onDestroy()
    }
}
