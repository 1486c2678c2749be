package com.dorvovik.dorvovik.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ShareUtils {

    /**
     * Shares the text (a video link) as plain text into the one app named by packageName, e.g.
     * "com.facebook.katana", straight into that app. When the app is not installed a short toast
     * says so.
     */
    public static void shareOnSocial(String message, Context context, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage(packageName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "App has not been installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
