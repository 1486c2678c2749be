package com.dorvovik.dorvovik.Utils;

import android.app.Application;
import android.content.Context;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.bolo_new.billing.BillingDataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import channel.ChannelController;
import device.DeviceInfo;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.paperdb.Paper;
import rtc.EngineConfig;
import rtc.EventHandler;
import timber.log.Timber;

/**
 * The app's Application. It holds what the live screens share for the life of the process: the
 * video engine (rtcEngine) with its config (engineConfig), the one engine handler (eventHandler)
 * that forwards each engine callback to every registered screen, and the messaging side of the
 * live room (channelController). It also gives the billing data source to the recharge screen
 * (appComponent().repository) and the address a video should be played from (getProxy(..).getPlaybackUrl(url)).
 */
public class AcraApplication extends Application {

    public final EngineConfig engineConfig = new EngineConfig();
    public final EngineEventHandler eventHandler = new EngineEventHandler();
    public RtcEngine rtcEngine;
    public ChannelController channelController;

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase's own start-up provider is a library manifest entry; the app starts it here instead.
        com.google.firebase.FirebaseApp.initializeApp(this);
        // So is Facebook's (FacebookInitProvider); the screens' AccessTokenTrackers need the SDK started.
        com.facebook.FacebookSdk.sdkInitialize(this);
        // Branch's deep-link sessions (SplashPage) need its instance made with the application.
        io.branch.referral.Branch.getAutoInstance(this);
        Paper.init(this);
        DeviceInfo.init(this);
        String appId = getString(R.string.agora_app_id);
        try {
            rtcEngine = RtcEngine.create(getApplicationContext(), appId, eventHandler);
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.enableVideo();
        } catch (Exception e) {
            // Without an engine the live screens cannot stream; the rest of the app runs on.
            Timber.tag("AcraApplication").e("RtcEngine.create failed %s", e.toString());
        }
        channelController = new ChannelController(getApplicationContext(), appId);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        RtcEngine.destroy();
        channelController.release();
    }

    /**
     * The application of the given context, for its video address lookup (c).
     */
    public static AcraApplication getProxy(Context context) {
        return (AcraApplication) context.getApplicationContext();
    }

    /**
     * The address the player loads a video from: the video's own URL, played straight from the
     * network (no local caching proxy runs in this app).
     */
    public String getPlaybackUrl(String url) {
        return url;
    }

    public AppComponent appComponent() {
        if (appComponent == null) {
            appComponent = new AppComponent(this);
        }
        return appComponent;
    }

    /**
     * Objects made once for the whole app and handed to the screens' view models.
     */
    public static class AppComponent {

        /** The Play billing data source of the recharge screen. */
        public final BillingDataSource repository;

        AppComponent(Application application) {
            repository = BillingDataSource.Companion.init(application, null);
        }
    }

    /**
     * The engine's handler. Engine callbacks come on the engine's thread; each registered
     * EventHandler gets them as they come (the live screens post their work to the UI thread).
     */
    public static class EngineEventHandler extends IRtcEngineEventHandler {

        public final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

        public void addHandler(EventHandler handler) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }

        public void removeHandler(EventHandler handler) {
            handlers.remove(handler);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (EventHandler handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            for (EventHandler handler : handlers) {
                handler.onLeaveChannel(stats);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (EventHandler handler : handlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (EventHandler handler : handlers) {
                handler.onUserOffline(uid);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            for (EventHandler handler : handlers) {
                handler.onFirstLocalVideoFrame(width, height, 0, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            for (EventHandler handler : handlers) {
                handler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            for (EventHandler handler : handlers) {
                handler.onVideoSizeChanged(uid, width, height, rotation);
            }
        }

        /**
         * A remote video counts as enabled while it is starting or decoding (states 1 and 2).
         */
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            boolean enabled = state == Constants.REMOTE_VIDEO_STATE_STARTING
                    || state == Constants.REMOTE_VIDEO_STATE_DECODING;
            for (EventHandler handler : handlers) {
                handler.onVideoStateChanged(uid, enabled);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            boolean enabled = state == Constants.REMOTE_AUDIO_STATE_STARTING
                    || state == Constants.REMOTE_AUDIO_STATE_DECODING;
            for (EventHandler handler : handlers) {
                handler.onAudioStateChanged(uid, enabled);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (EventHandler handler : handlers) {
                handler.onUserMuteAudio(uid, muted ? 1 : 0);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (EventHandler handler : handlers) {
                handler.onUserMuteVideo(uid, muted ? 1 : 0);
            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            for (EventHandler handler : handlers) {
                handler.onRtcStats(stats);
            }
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            for (EventHandler handler : handlers) {
                handler.onLocalVideoStats(stats);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            for (EventHandler handler : handlers) {
                handler.onRemoteVideoStats(stats);
            }
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            for (EventHandler handler : handlers) {
                handler.onRemoteAudioStats(stats);
            }
        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            for (EventHandler handler : handlers) {
                handler.onLastmileProbeResult(result);
            }
        }

        /**
         * Each speaker's volume goes out on its own, with the total of the round.
         */
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            if (speakers == null) {
                return;
            }
            for (AudioVolumeInfo speaker : speakers) {
                for (EventHandler handler : handlers) {
                    handler.onAudioVolumeIndication(speaker.uid, speaker.volume, totalVolume);
                }
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            for (EventHandler handler : handlers) {
                handler.onConnectionStateChanged(state, reason);
            }
        }
    }
}
