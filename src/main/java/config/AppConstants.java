package config;

import android.content.res.Resources;

import com.dorvovik.dorvovik.data.Constants;

import java.util.ArrayList;

/**
 * App-wide values shared by the screens: the backend base URL, timeouts, default sizes and the
 * flags that screens set and read while the process runs. It extends data.Constants, so
 * BASE_URL, SCREEN_WIDTH and SCREEN_HEIGHT are the very fields of data.Constants, and a size
 * stored through one class is read through the other. The lower-case fields that screens assign
 * are plain mutable statics; they hold their last stored value for the life of the process.
 */
public class AppConstants extends Constants {

    /**
     * Same base URL as BASE_URL, under the name some screens use. Paths are appended directly,
     * for example baseUrl + "api/v1/" + "get_profile".
     */
    public static final String baseUrl = BASE_URL;

    /**
     * Pause limit in milliseconds (30 minutes): a screen resumed later than this after the
     * "paused_time" written in onPause restarts at the feed. The other names are the same value.
     */
    public static final long PAUSE_TIMEOUT = 30 * 60 * 1000L;
    public static final long pauseTimeout = PAUSE_TIMEOUT;
    public static final long sessionTimeout = PAUSE_TIMEOUT;
    public static final long sessionTimeoutMs = PAUSE_TIMEOUT;

    /**
     * Chats with a message newer than this rolling 24-hour window (86,400,000 ms) count as new.
     */
    public static final long CHAT_WINDOW_MS = 24 * 60 * 60 * 1000L;

    /**
     * Recorded clips are 720x1280 portrait; used when a clip's own size cannot be read.
     */
    public static final int DEFAULT_VIDEO_WIDTH = 720;
    public static final int DEFAULT_VIDEO_HEIGHT = 1280;

    public static final boolean isDebugBuild = false;

    /**
     * Screen size in pixels. Starts as the device's display size and is overwritten by each screen
     * that measures its window.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Size of the video grid outside live mode, 720x1280 unless changed.
     */
    public static int videoWidth = DEFAULT_VIDEO_WIDTH;
    public static int videoHeight = DEFAULT_VIDEO_HEIGHT;

    /**
     * Reward text shown after login. Empty means no reward dialog.
     */
    public static String SHOW_DIAMONDS = "";
    public static boolean SHOW_GAANA = false;

    /**
     * Time of the last app update check; 0 means none recorded yet.
     */
    public static long lastUpdateCheck = 0L;

    public static boolean tokenUpdated = false;
    public static boolean isLoggedIn = false;
    public static boolean pendingLogin = false;
    public static boolean refreshEnabled = true;
    public static boolean chatEnabled = true;
    public static boolean inSession = false;
    public static boolean cardSessionActive = false;
    public static boolean exitFromLandscape = false;
    public static boolean isRechargeSuccess = false;

    /**
     * Country codes where the app is restricted, and whether the current country is one of them.
     */
    public static ArrayList<String> restrictedRegions = new ArrayList<>();
    public static boolean isRestricted = false;

    /**
     * User ids that may ban users, and whether the logged-in user is one of them.
     */
    public static ArrayList<String> banAdminIds = new ArrayList<>();
    public static boolean isBanAdmin = false;

    /**
     * Pictures held in memory; when set they are shown in place of the stored URLs.
     */
    public static String profilePic = null;
    public static String profileImage = null;
    public static String coverPic = null;
    public static String DEFAULT_PROFILE_PIC = null;
    public static String DEFAULT_COVER_PIC = null;

    /**
     * Videos of the know-more screen. urlFetched tells that the URLs are already known when the
     * screen opens.
     */
    public static boolean urlFetched = false;
    public static String knowMoreVideoUrl = "https://media.example/videos/know_more.mp4";
    public static String introVideoUrl = "https://media.example/videos/intro.mp4";

    public static final String instagramUrl = "https://www.instagram.com/dorvovik/";
    public static final String twitterUrl = "https://twitter.com/dorvovik";
    public static final String telegramUrl = "https://t.me/dorvovik";
}
