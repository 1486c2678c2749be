package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.UserUtils;

import java.util.List;

/**
 * Device, network, service and text helpers the screens share. Most of them are the app's own
 * helpers in DorvoVikUtils under the names the newer screens call.
 */
public class AppUtils {

    /**
     * The usual speed of the connection from NetworkInfo's type and subtype: "WIFI", a speed
     * range such as "10+ Mbps" for mobile data, otherwise "UNKNOWN".
     */
    public static String getNetworkType(int type, int subType) {
        return DorvoVikUtils.getConnectionSpeed(type, subType);
    }

    /**
     * Same as getNetworkType.
     */
    public static String getNetworkName(int type, int subType) {
        return DorvoVikUtils.getConnectionSpeed(type, subType);
    }

    /**
     * Milliseconds as seconds with a fraction, e.g. 1250 gives "1.25", the time format of the
     * playback records.
     */
    public static String formatDuration(long milliseconds) {
        return DorvoVikUtils.getSecondsFromMilis(milliseconds);
    }

    /**
     * Same as formatDuration.
     */
    public static String formatMillis(long milliseconds) {
        return DorvoVikUtils.getSecondsFromMilis(milliseconds);
    }

    /**
     * Same as formatDuration.
     */
    public static String formatSeconds(long milliseconds) {
        return DorvoVikUtils.getSecondsFromMilis(milliseconds);
    }

    /**
     * True when a service of exactly this class is running in the app.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        return DorvoVikUtils.isMyServiceRunning(serviceClass, context);
    }

    /**
     * True when a package of this name is installed.
     */
    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {
        return DorvoVikUtils.isPackageInstalled(packageName, packageManager);
    }

    /**
     * A short toast.
     */
    public static void showToast(Context context, String message) {
        DorvoVikUtils.showToast(context, message);
    }

    /**
     * Sets the speech intent to free-form recognition in the app language, e.g. "Tamil" gives
     * "ta".
     */
    public static void setSpeechLanguage(Intent speechIntent, String language) {
        DorvoVikUtils.setUpSpeechRecognizer(speechIntent, language);
    }

    /**
     * A file path for a picked or listed video: a content:// uri is looked up in MediaStore
     * (null when it has no file path), any other uri gives its path part.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        return DorvoVikUtils.getPath(uri, context);
    }

    /**
     * Recovers UTF-8 text from a StringRequest body that was decoded as ISO-8859-1, so Hindi and
     * other non-Latin text comes through intact.
     */
    public static String decodeResponse(String response) {
        return DorvoVikUtils.getLanguageResponse(response);
    }

    /**
     * A stable id for this install on this device, built from the hardware fields and the
     * ANDROID_ID.
     */
    public static String getPseudoUniqueId(Context context) {
        return DorvoVikUtils.UUid(context);
    }

    public static String getDeviceName() {
        return DorvoVikUtils.getDeviceName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The device summary the app sends with its logs: manufacturer, model, Android release and
     * SDK level.
     */
    public static String getDeviceInfo(Activity activity) {
        return UserUtils.getPhoneBasicInfo();
    }

    /**
     * The ISO country code of the mobile network the device is on, as TelephonyManager gives it
     * (lower case, e.g. "in"). "" when there is none, for example without a SIM.
     */
    public static String getCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
        return country != null ? country : "";
    }

    /**
     * The back camera's preview size as {height, width}, the long side being the width. Of the
     * supported preview sizes the one with the largest width-to-height ratio is taken, the first
     * one on a tie, as the camera screen picks it. The camera is opened only for this and
     * released again. Throws when there is no camera to open.
     */
    public static int[] getCameraSize() {
        Camera camera = Camera.open();
        try {
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            int max = 0;
            float ratio = 0;
            for (int i = 0; i < sizes.size(); i++) {
                float r = (float) sizes.get(i).width / sizes.get(i).height;
                if (r > ratio) {
                    ratio = r;
                    max = i;
                }
            }
            Camera.Size size = sizes.get(max);
            int width = Math.max(size.width, size.height);
            int height = Math.min(size.width, size.height);
            return new int[]{height, width};
        } finally {
            camera.release();
        }
    }

    /**
     * True for a non-null text with at least one character.
     */
    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /**
     * True for a text that holds a value: not null, not blank and not the literal "null", which
     * the app stores for a missing value.
     */
    public static boolean isValidText(String text) {
        return text != null && !text.trim().isEmpty() && !text.trim().equalsIgnoreCase("null");
    }

    /**
     * Every video on the device (MediaStore), newest first: its file path serves as both uri and
     * thumbnail source, with the file name, the folder it sits in and its length.
     */
    public static java.util.ArrayList<models.VideoItem> getAllMediaVideos(android.content.Context context) {
        java.util.ArrayList<models.VideoItem> videos = new java.util.ArrayList<>();
        String[] columns = {android.provider.MediaStore.Video.Media.DATA, android.provider.MediaStore.Video.Media.DISPLAY_NAME,
                android.provider.MediaStore.Video.Media.DURATION};
        try (android.database.Cursor cursor = context.getContentResolver().query(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                android.provider.MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                models.VideoItem item = new models.VideoItem();
                item.uri = cursor.getString(0);
                item.imagePath = item.uri;
                item.name = cursor.getString(1);
                java.io.File parent = item.uri == null ? null : new java.io.File(item.uri).getParentFile();
                item.folderName = parent == null ? "" : parent.getName();
                item.durationMillis = cursor.getLong(2);
                videos.add(item);
            }
        }
        return videos;
    }

    /** One entry per folder that holds videos, in the order first met, with how many it holds. */
    public static java.util.ArrayList<models.Folder> getFolders(java.util.ArrayList<models.VideoItem> videos) {
        java.util.LinkedHashMap<String, models.Folder> folders = new java.util.LinkedHashMap<>();
        for (models.VideoItem video : videos) {
            models.Folder folder = folders.get(video.folderName);
            if (folder == null) {
                folder = new models.Folder();
                folder.name = video.folderName;
                folders.put(video.folderName, folder);
            }
            folder.videoCount++;
        }
        return new java.util.ArrayList<>(folders.values());
    }
}
