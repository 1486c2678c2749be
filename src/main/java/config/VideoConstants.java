package config;

import io.agora.rtc.Constants;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Fixed values of the live video: the encoder sizes a config index may choose, the mirror modes
 * a mirror index may choose, and the access token used to join (empty: join without a token).
 */
public final class VideoConstants {

    private VideoConstants() {
    }

    public static final VideoEncoderConfiguration.VideoDimensions[] videoDimensions = {
            VideoEncoderConfiguration.VD_424x240,
            VideoEncoderConfiguration.VD_480x360,
            VideoEncoderConfiguration.VD_480x360,
            VideoEncoderConfiguration.VD_480x480,
    };

    public static final int[] mirrorModes = {
            Constants.VIDEO_MIRROR_MODE_AUTO,
            Constants.VIDEO_MIRROR_MODE_ENABLED,
            Constants.VIDEO_MIRROR_MODE_DISABLED,
    };

    /** Empty: RtcBaseActivity.joinChannel2 then joins with a null token. */
    public static String accessToken = "";
}
