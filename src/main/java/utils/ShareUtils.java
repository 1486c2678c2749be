/*
 * Sends a video to another app through a single ACTION_SEND intent: shareVideo settles on a target
 * package, and packageForPlatform turns a platform number into a package name for it. An unknown
 * platform maps to an empty string, and an empty target means the chooser is used.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Shares a downloaded video file into one app. The package is the one given, or else the one the
 * platform number names (0 WhatsApp, 1 Instagram, 2 Telegram); with neither the system chooser
 * opens.
 */
public class ShareUtils {

    public static final int PLATFORM_WHATSAPP = 0;
    public static final int PLATFORM_INSTAGRAM = 1;
    public static final int PLATFORM_TELEGRAM = 2;

    public static void shareVideo(Context context, Uri videoUri, int platform, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The read grant lets the receiving app open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        String target = packageName;
        // "none" counts as no package, so the platform number decides.
        if (target == null || target.isEmpty() || target.equals("none")) {
            target = packageForPlatform(platform);
        }
        try {
            // For example, platform 5 with no package gives "", which opens the chooser.
            if (target.isEmpty()) {
                Intent chooser = Intent.createChooser(shareIntent, "Share via");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            } else {
                shareIntent.setPackage(target);
                // NEW_TASK is needed when the context is not an Activity.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "App has not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static String packageForPlatform(int platform) {
        switch (platform) {
            case PLATFORM_WHATSAPP:
                return "com.whatsapp";
            case PLATFORM_INSTAGRAM:
                return "com.instagram.android";
            case PLATFORM_TELEGRAM:
                return "org.telegram.messenger";
            default:
                return "";
        }
    }

    private ShareUtils() {
    }
}
