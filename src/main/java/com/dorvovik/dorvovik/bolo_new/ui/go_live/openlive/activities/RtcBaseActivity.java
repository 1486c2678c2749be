/*
 * Base for live-video activities that use the RtcEngine, channel controller and config held by the
 * application. onCreate adds the activity to the application's event handler list, so engine
 * callbacks reach the handlers inherited from BaseActivity. The helpers then drive that shared
 * engine: they choose encoder dimensions from a layout type and device class, join the configured
 * channel under the stored user id, attach or detach render surfaces, and turn off local streams
 * and playback. Config indices select entries from VideoConstants arrays.
 */
package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;

import config.VideoConstants;

import device.DeviceInfo;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import prefs.PrefUtils;

public abstract class RtcBaseActivity extends BaseActivity  {

    // register this activity for engine events
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass sets up its layout listener and display metrics before the activity is
        // registered for engine events.
        super.onCreate(savedInstanceState);
        timber.log.Timber.tag("KickRuleAgoraRtc").d("onCreate");
        (getAgoraApplication()).eventHandler.handlers.add(this);
    }

    /**
     * change the dimension of the encoded video by its layout type
     * @param type of integer used for checking the different type of video
     * @param isLarger is larger check variable
     */
    public void changeVideoSize(int type, boolean isLarger) {
        timber.log.Timber.tag("KickRuleAgoraRtc").d("changeVideoSize %s", type);
        // Fallback from the configured index, kept only when type is not 1, 2 or 3; e.g. type 2
        // with isLarger false gives 480x360 on a high-end device and 424x240 otherwise.
        VideoEncoderConfiguration.VideoDimensions dimensions = VideoConstants.videoDimensions[getAgoraConfig().videoDimenIndex];
        // High-end devices get one preset larger than other devices for each type.
        if(DeviceInfo.highEndDevice){
            switch (type) {
                case 1: {
                    dimensions = VideoEncoderConfiguration.VD_480x480;
                    break;
                }
                case 2: {
                    if (isLarger) {
                        dimensions = VideoEncoderConfiguration.VD_480x480;
                    } else {
                        dimensions = VideoEncoderConfiguration.VD_480x360;
                    }
                    break;
                }
                case 3: {
                    dimensions = VideoEncoderConfiguration.VD_480x360;
                    break;
                }
            }
        }
        else {
            switch (type) {
                case 1: {
                    dimensions = VideoEncoderConfiguration.VD_480x360;
                    break;
                }
                case 2: {
                    if (isLarger) {
                        dimensions = VideoEncoderConfiguration.VD_480x360;
                    } else {
                        dimensions = VideoEncoderConfiguration.VD_424x240;
                    }
                    break;
                }
                case 3: {
                    dimensions = VideoEncoderConfiguration.VD_424x240;
                    break;
                }
            }
        }

        applyEncoderConfiguration(dimensions);
    }

    /**
     * join the configured channel with the current user's id
     * @param role integer type, not used
     */
    public void joinChannel2(int role) {
        // Despite its name, this holds the access token; the channel joined is
        // getAgoraConfig().channelName.
        final String channelName = VideoConstants.accessToken;
        final String extra = "";

        timber.log.Timber.tag("KickRuleAgoraRtc").d("joinChannel " + channelName + " " + getAgoraConfig().channelName);

        String accessToken = channelName ;
        // An empty token or the unchanged placeholder becomes null, so the join goes ahead without
        // a token.
        if (TextUtils.isEmpty(accessToken) || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }

        getRtcEngine().stopPreview();
        /**
         * the user id is used as the Agora uid
         */
        int agoraId = Integer.parseInt(getLiveUserId());

        timber.log.Timber.tag("KickRuleAgoraRtc").d("joinChannel uid= %s", agoraId);

        // agoraId comes from Integer.parseInt on the stored user id, which throws
        // NumberFormatException before this join if the id is null or not an int-range decimal.
        getRtcEngine().joinChannel(accessToken, getAgoraConfig().channelName, extra, agoraId);

    }

    /**
     * create a video view for video stream
     * @param uid user id variable integer type
     * @param isLocal whether the view shows the local video
     * @return surface view
     */
    public SurfaceView createVideoView(int uid, boolean isLocal) {
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());

        // Setup video stream
        // Local Video or Remote Video
        if (isLocal) {
            // A local canvas carries UNSET (0) as its uid; both branches crop to fill the view and
            // take their mirror mode from a separate config index.
            getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, UNSET, VideoConstants.mirrorModes[getAgoraConfig().mirrorLocalIndex]));
        } else {
            getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid, VideoConstants.mirrorModes[getAgoraConfig().mirrorRemoteIndex]));
        }

        return surface;
    }

    /**
     * Only the dimensions vary between calls; 15 fps, standard bitrate and fixed portrait
     * orientation stay the same, and the mirror mode comes from mirrorEncodeIndex.
     */
    public final void applyEncoderConfiguration(VideoEncoderConfiguration.VideoDimensions destDimension) {
        VideoEncoderConfiguration config = new VideoEncoderConfiguration(
                destDimension,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);

        config.mirrorMode = VideoConstants.mirrorModes[getAgoraConfig().mirrorEncodeIndex];

        getRtcEngine().setVideoEncoderConfiguration(config);

    }


    @Override
    public void onDestroy() {
        timber.log.Timber.tag("KickRuleAgoraRtc").d("LivepageTest onDestroy");
        super.onDestroy();
    }

    /**
     * Local capture is turned off only for the broadcaster role; playback volume drops to 0 for
     * every role, but only on API 26 and above, and the engine's result code is logged.
     */
    public void disableStream(int clientRole) {
        // Disable local audio and video for a broadcaster
        if (clientRole == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER) {
            getRtcEngine().enableLocalAudio(false);
            getRtcEngine().enableLocalVideo(false);
            timber.log.Timber.tag("KickRuleAgoraRtc").d("disableStream broadcaster");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int result =getRtcEngine().adjustPlaybackSignalVolume(0); // mute playback
            timber.log.Timber.tag("KickRuleAgoraRtc").d("disableStream audience %s", result);
        }
    }


    /**
     * Detaches rendering: the local view is cleared with null, and a remote one with a canvas that
     * holds no view for that uid.
     */
    public void setupVideoCanvas(int uid, boolean isLocal) {
        if (isLocal) {
            getRtcEngine().setupLocalVideo(null);
        } else {
            getRtcEngine().setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
    }

    /**
     * Reads the preference twice, once for the log and once for the return value.
     */
    public String getLiveUserId() {
        timber.log.Timber.tag("KickRuleAgoraRtc").d("whatismyuserid " + PrefUtils.getUserId(this));
        return PrefUtils.getUserId(this);
    }
 }
