package splash;

import android.content.Context;
import android.provider.Settings;

import io.paperdb.Paper;

/**
 * Device facts for the start-up reports.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The device's Android id (Settings.Secure.ANDROID_ID), "" when there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The stored app language ("language"), "" when none is stored. */
    public static String getStoredValue(Context context) {
        Paper.init(context);
        String language = Paper.book().read("language");
        return language == null ? "" : language;
    }
}
