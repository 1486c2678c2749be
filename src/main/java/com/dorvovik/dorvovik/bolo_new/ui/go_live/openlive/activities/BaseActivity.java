package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.AcraApplication;
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity;

import channel.ChannelController;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import join.JoinSuccessRunnable;

import rtc.EngineConfig;
import rtc.EventHandler;

import tasks.AudioEventRunnable;
import tasks.ChannelEventRunnable;
import tasks.ConnectionStateRunnable;
import tasks.ContentLayoutListener;
import tasks.NetworkEventRunnable;
import tasks.VideoFrameEventRunnable;

import video.RemoteFrameRunnable;

/**
 * Engine callbacks are handed to runOnUiThread, so the event runnables run on the UI thread. The
 * activity can also watch root_layout for the soft keyboard.
 */
public abstract class BaseActivity extends BaseLoginRequiredActivity implements EventHandler {

    public static final int UNSET = 0;

    /**
     * display metrics of the default display, filled in onCreate
     */
    public final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * root layout watched for keyboard changes
     */
    public View rootLayout;

    /**
     * height difference between root view and root layout when the listener was attached
     */
    public int baseHeightDiff;

    /**
     * global layout listener that detects the keyboard being shown or hidden
     * and broadcasts it
     */
    public final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {


                @Override
                public void onGlobalLayout() {

                    // height hidden from the root layout, minus what was hidden when the listener was attached
                    final int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight() - baseHeightDiff;

                    // a tenth of the root view height; smaller differences are not treated as a keyboard
                    final int contentTopView = rootLayout.getRootView().getHeight() / 10;
                    androidx.localbroadcastmanager.content.LocalBroadcastManager keyboardBroadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(BaseActivity.this);

                    timber.log.Timber.tag("KichRuleAgoraBase2").d("KeyboardListener rootLayout.getRootView().getHeight()= " + rootLayout.getRootView().getHeight() + " || rootLayout.getHeight()= " + rootLayout.getHeight());
                    timber.log.Timber.tag("KichRuleAgoraBase2").d("KeyboardListener heightDiff= " + heightDiff + " || contentViewTop= " + contentTopView);
                    // Example: root view 2000 px gives a 200 px threshold. If root_layout shrank
                    // 800 px more than at attach time, heightDiff is 800 and 600 is reported. This
                    // runs on every layout pass, so either broadcast can repeat without a change.
                    if (heightDiff > contentTopView) {      // if more than 1/10 rootView

                        // keyboard shown, reported with the height beyond the threshold
                        int keyboardHeight = heightDiff - contentTopView;
                        // The subclass hook runs before the broadcast is sent.
                        onKeyboardShown(keyboardHeight);

                        Intent intent = new Intent("KeyboardWillShow");
                        intent.putExtra("KeyboardHeight", keyboardHeight);
                        keyboardBroadcaster.sendBroadcast(intent);


                    } else {    // keyboard hidden
                        onKeyboardHidden();

                        Intent intent = new Intent("KeyboardWillHide");
                        keyboardBroadcaster.sendBroadcast(intent);
                    }
                }
            };

    /**
     * whether the keyboard listener is attached, false by default
     */
    public boolean keyboardListenersAttached = false;

    /**
     * Returns the engine configuration held by the application
     * @return engine configuration
     */
    public EngineConfig getAgoraConfig(){ return (getAgoraApplication()).engineConfig; }

    /**
     * @param savedInstanceState previously saved state of the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timber.log.Timber.tag("KichRuleAgoraBase2").d("onCreate");
        //global layout listener
        final View contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this, contentView));
        //storing metrics for display
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Windows with FLAG_FULLSCREEN are not resized for the soft keyboard. Without these two
        // lines root_layout would not shrink and the keyboard check would never fire.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns the RtcEngine held by the application
     * @return RtcEngine instance
     */
    public RtcEngine getRtcEngine() { return (getAgoraApplication()).rtcEngine; }

    /**
     * Returns the channel controller held by the application
     * @return channel controller
     */
    public ChannelController getChannelController() { return (getAgoraApplication()).channelController; }

    /**
     * When the user leaves the channel
     * @param stats value of type IRtcEngineEventHandler.RtcStats
     */
    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        // The code picks the event within ChannelEventRunnable: 0 leave, 1 user offline, 2 local
        // video stats, 3 remote video stats. Only the code is passed, not the stats.
        runOnUiThread(new ChannelEventRunnable(this,0));
    }

    /**
     * When the user goes offline
     * @param uid integer value of user id
     */
    @Override
    public void onUserOffline(int uid) {
        // The uid is not forwarded, only the event code.
        runOnUiThread(new ChannelEventRunnable(this, 1));
    }

    /**
     * When the first video frame appears on the screen
     * @param width integer type video width
     * @param height integer type video height
     * @param rotation integer type video rotation
     * @param elapsed integer type time elapsed
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height, int rotation, int elapsed) {
        // Arguments are width, height, rotation and then code 0. onVideoSizeChanged fills the same
        // constructor in a different order.
        runOnUiThread(new VideoFrameEventRunnable(this, width, height, rotation,0));
    }

    /**
     * when the call statistics are retrieved
     * @param stats value of type RtcStats
     */
    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        // AudioEventRunnable codes: 0 mute change, 1 call stats, 2 volume indication.
        runOnUiThread(new AudioEventRunnable(this, 1));
    }

    /**
     * during video play
     * @param stats remote video stats
     */
    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        runOnUiThread(new ChannelEventRunnable(this, 3));
    }

    /**
     * When a user's audio is muted or unmuted
     * @param uid user id of particular user
     * @param muted switch value of particular user
     */
    @Override
    public void onUserMuteAudio(final int uid, final int muted) {
        runOnUiThread(new AudioEventRunnable(this, 0));
    }

    /**
     * during video size change
     * @param uid user id
     * @param width video width
     * @param height video height
     * @param rotation video rotation
     */
    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
        // Here the slots carry uid, width, height and code 1, and rotation is dropped.
        runOnUiThread(new VideoFrameEventRunnable(this, uid, width, height, 1));
    }

    /**
     * When a user's video is muted or unmuted
     * @param uid user id
     * @param muted mute state
     */
    @Override
    public void onUserMuteVideo(final int uid, final int muted) {
        // NetworkEventRunnable codes: 0 lastmile probe, 1 video mute, 2 remote audio stats.
        runOnUiThread(new NetworkEventRunnable(this, 1));
    }

    /**
     * getting the application that holds the agora objects
     * @return AcraApplication
     */
    public AcraApplication getAgoraApplication() {
        // Throws ClassCastException if the application class is not AcraApplication.
        return (AcraApplication) getApplication();
    }

    /**
     * attach keyboard listeners to activity
     */
    public void attachKeyboardListeners() {
        // The listener is added only once, and repeat calls keep the first baseHeightDiff.
        if (keyboardListenersAttached) {
            return;
        }

        // The content layout must contain R.id.root_layout, or the next line throws
        // NullPointerException.
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // This is measured at attach time. Called before the first layout, both heights are 0, so
        // the status bar and other fixed differences count toward the keyboard height.
        baseHeightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
        timber.log.Timber.tag("KichRuleAgoraBase2").d("attachKeyboardListeners heightDiff %s", baseHeightDiff);


        keyboardListenersAttached = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // rootLayout is set only when attached, so removal is skipped otherwise.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    public void onEngineReady() {
        // Override by child activity
    }

    /**
     * Receives heightDiff minus the one-tenth threshold, not the full keyboard height.
     */
    public void onKeyboardShown(int keyboardHeight) {
        // Override by child activity
    }

    public void onKeyboardHidden() {
        // Override by child activity
    }

    public abstract void onVideoStateChanged(int uid, boolean enabled);
    public abstract void onAudioStateChanged(int uid, boolean enabled);
    public abstract void onUserJoined(int uid, int elapsed);



    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        // Channel and uid are forwarded, and elapsed is dropped.
        runOnUiThread(new JoinSuccessRunnable(this, channel, uid));
    }

    /**
     * during lastmile probe results
     * @param result probe result
     */
    @Override
    public void onLastmileProbeResult(final IRtcEngineEventHandler.LastmileProbeResult result) {
        runOnUiThread(new NetworkEventRunnable(this,0));
    }

    /**
     * audio volume indication
     * @param uid user id
     * @param volume volume
     * @param totalVolume total volume
     */
    @Override
    public void onAudioVolumeIndication(int uid, int volume, int totalVolume) {
        runOnUiThread(new AudioEventRunnable(this,2));
    }

    /**
     * during connection state changed
     * @param state connection state
     * @param reason reason of the change
     */
    @Override
    public void onConnectionStateChanged(final int state, final int reason) {
        // State and reason are passed through unchanged.
        runOnUiThread(new ConnectionStateRunnable(this, state, reason));
    }

    /**
     * During remote audio stats
     * @param stats remote audio stats
     */
    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
        runOnUiThread(new NetworkEventRunnable(this,2));
    }

    /**
     * During local video stats
     * @param stats local video stats
     */
    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        runOnUiThread(new ChannelEventRunnable(this,2));
    }

    /**
     * when the first remote video frame is shown
     * @param uid user id
     * @param width video width
     * @param height video height
     * @param elapsed time elapsed
     */
    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        runOnUiThread(new RemoteFrameRunnable(this, uid));
    }


}
