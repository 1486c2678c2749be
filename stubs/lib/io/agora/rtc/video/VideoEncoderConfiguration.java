// Stand-in for the Agora RTC SDK's encoder settings (io.agora.rtc.video.VideoEncoderConfiguration), written
// for this project; it is not the library's code. A holder of the encoded video's size, frame rate, bitrate,
// orientation and mirror mode, with the standard sizes.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions() {
            this(640, 480);
        }

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_1(1),
        FRAME_RATE_FPS_7(7),
        FRAME_RATE_FPS_10(10),
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_24(24),
        FRAME_RATE_FPS_30(30),
        FRAME_RATE_FPS_60(60);

        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE(0),
        ORIENTATION_MODE_FIXED_LANDSCAPE(1),
        ORIENTATION_MODE_FIXED_PORTRAIT(2);

        private final int value;

        ORIENTATION_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final int STANDARD_BITRATE = 0;
    public static final int COMPATIBLE_BITRATE = -1;
    public static final int DEFAULT_MIN_BITRATE = -1;

    /**
     * Only some of the library's standard sizes are defined here; the library also has others,
     * such as 120x120 and 1920x1080.
     */
    public static final VideoDimensions VD_320x240 = new VideoDimensions(320, 240);
    public static final VideoDimensions VD_424x240 = new VideoDimensions(424, 240);
    public static final VideoDimensions VD_480x360 = new VideoDimensions(480, 360);
    public static final VideoDimensions VD_480x480 = new VideoDimensions(480, 480);
    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);
    public static final VideoDimensions VD_640x480 = new VideoDimensions(640, 480);
    public static final VideoDimensions VD_840x480 = new VideoDimensions(840, 480);
    public static final VideoDimensions VD_960x720 = new VideoDimensions(960, 720);
    public static final VideoDimensions VD_1280x720 = new VideoDimensions(1280, 720);

    /**
     * The library's configuration also has a minimum frame rate and a degradation preference,
     * which this stub lacks.
     */
    public VideoDimensions dimensions;
    public int frameRate;
    public int bitrate;
    public int minBitrate = DEFAULT_MIN_BITRATE;
    public ORIENTATION_MODE orientationMode;
    public int mirrorMode;

    public VideoEncoderConfiguration() {
        this(VD_640x360, FRAME_RATE.FRAME_RATE_FPS_15, STANDARD_BITRATE, ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    }

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.getValue();
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    public VideoEncoderConfiguration(int width, int height, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this(new VideoDimensions(width, height), frameRate, bitrate, orientationMode);
    }
}
