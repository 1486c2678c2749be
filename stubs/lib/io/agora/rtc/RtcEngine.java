// Stand-in for the Agora RTC SDK's engine (io.agora.rtc.RtcEngine), written for this project; it is not the
// library's code. The real engine is native audio/video; here nothing is captured, sent or received. create()
// returns an engine that keeps its event handler; joinChannel reports onJoinChannelSuccess and leaveChannel
// reports onLeaveChannel (with the seconds spent in the channel) on the next main-loop turn, a role change in
// a channel reports onClientRoleChanged; the other calls keep their settings and return 0 (success).
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngine {

    private static final int OK = 0;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private String channelName;
    private int localUid;
    private long joinedAt;
    private VideoCanvas localCanvas;
    private VideoEncoderConfiguration encoderConfiguration = new VideoEncoderConfiguration();
    private boolean videoEnabled;
    private boolean previewing;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private int playbackSignalVolume = 100;
    private String token;

    private RtcEngine(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    /** A new engine, in no channel, that reports to {@code handler}; it replaces any earlier one. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("RtcEngine.create needs a context and an app id");
        }
        destroy();
        instance = new RtcEngine(context, appId);
        instance.addHandler(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.handlers.clear();
            instance.mainHandler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /** A plain SurfaceView: nothing is ever drawn in it here. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    public int setChannelProfile(int profile) {
        this.channelProfile = profile;
        return OK;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        final int oldRole = clientRole;
        clientRole = role;
        if (channelName != null && oldRole != role) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IRtcEngineEventHandler h : handlers) {
                        h.onClientRoleChanged(oldRole, role);
                    }
                }
            });
        }
        return OK;
    }

    /** Joins (in this process only) and reports onJoinChannelSuccess; a uid of 0 gets one assigned. */
    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (this.channelName != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        this.token = token;
        this.channelName = channelName;
        // nextInt(Integer.MAX_VALUE - 1) gives 0 to Integer.MAX_VALUE - 2, so the assigned uid
        // runs from 1 to Integer.MAX_VALUE - 1 and is never negative; the library's uids are
        // unsigned 32-bit values and can come back negative as a Java int.
        this.localUid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        this.joinedAt = SystemClock.elapsedRealtime();
        final int uid = localUid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int elapsed = (int) (SystemClock.elapsedRealtime() - joinedAt);
                for (IRtcEngineEventHandler h : handlers) {
                    h.onJoinChannelSuccess(channelName, uid, elapsed);
                }
            }
        });
        return OK;
    }

    /** Leaves the channel, if in one, and reports onLeaveChannel with the seconds spent in it. */
    public int leaveChannel() {
        if (channelName == null) {
            return OK;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000L);
        // Always 1 here, since no other user is ever in the channel; the library reports the real
        // number of users.
        stats.users = 1;
        channelName = null;
        token = null;
        remoteCanvases.clear();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IRtcEngineEventHandler h : handlers) {
                    h.onLeaveChannel(stats);
                }
            }
        });
        return OK;
    }

    public int renewToken(String token) {
        this.token = token;
        return OK;
    }

    public int enableVideo() {
        videoEnabled = true;
        return OK;
    }

    public int disableVideo() {
        videoEnabled = false;
        return OK;
    }

    public int startPreview() {
        previewing = true;
        return OK;
    }

    public int stopPreview() {
        previewing = false;
        return OK;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return OK;
    }

    /** A canvas without a view removes that uid's canvas. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return OK;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null) {
            return ERR_INVALID_ARGUMENT;
        }
        encoderConfiguration = config;
        return OK;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return OK;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return OK;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return OK;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return OK;
    }

    /** Volume 0..400 (100 = unchanged); 0 silences remote playback. */
    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return ERR_INVALID_ARGUMENT;
        }
        playbackSignalVolume = volume;
        return OK;
    }

    /**
     * Does nothing here; the library switches between the front and rear cameras.
     */
    public int switchCamera() {
        return OK;
    }
}
