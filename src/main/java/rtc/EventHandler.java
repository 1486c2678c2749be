package rtc;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * What a live screen hears from the video engine. The application's one engine handler
 * (AcraApplication.eventHandler) forwards each engine callback to every registered EventHandler,
 * so a screen registers itself in onCreate (RtcBaseActivity) and leaves the list when it closes.
 */
public interface EventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid);

    void onFirstLocalVideoFrame(int width, int height, int rotation, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    void onVideoSizeChanged(int uid, int width, int height, int rotation);

    void onVideoStateChanged(int uid, boolean enabled);

    void onAudioStateChanged(int uid, boolean enabled);

    void onUserMuteAudio(int uid, int muted);

    void onUserMuteVideo(int uid, int muted);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    void onAudioVolumeIndication(int uid, int volume, int totalVolume);

    void onConnectionStateChanged(int state, int reason);
}
