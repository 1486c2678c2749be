package utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where the app keeps its files, and the small file and text checks the screens share. Every
 * folder the screens build ("/dorvovik/.content", "/dorvovik/Videos", "/saved_images", ...) sits
 * under the one storage folder that getStorageDir returns, so what one screen writes there the
 * next one finds.
 */
public class StorageUtils {

    /**
     * The app's storage folder on external storage (Context.getExternalFilesDir(null)). It needs
     * no storage permission, and it is the same folder on every call.
     */
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Same folder as getStorageDir; the camera screen builds "/dorvovik/Videos" under it.
     */
    public static File getStorageRoot(Context context) {
        return getStorageDir(context);
    }

    /**
     * Same folder as getStorageDir; the feed keeps its cached playlists and segments under it.
     */
    public static File getRootDir(Context context) {
        return getStorageDir(context);
    }

    /**
     * Same folder as getStorageDir; the thumbnail screen writes "/saved_images" under it.
     */
    public static File getOutputDirectory(Context context) {
        return getStorageDir(context);
    }

    /**
     * Same folder as getStorageDir; the upload screen reads the thumbnail back from
     * "/saved_images" under it.
     */
    public static File getStoragePath(Context context) {
        return getStorageDir(context);
    }

    /**
     * True when storage write, audio recording and camera are all granted, the three permissions
     * the recording and upload screens ask for together.
     */
    public static boolean hasMediaPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the bitmap as a PNG named fileName in the "saved_images" folder under getStorageDir
     * and returns that file. A file of the same name is replaced. On a write error the trace is
     * printed and the File is still returned.
     */
    public static File saveBitmap(String fileName, Context context, Bitmap bitmap) {
        File dir = new File(getStorageDir(context).getAbsolutePath() + "/saved_images");
        dir.mkdirs();
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same as saveBitmap: the picked image is written under "saved_images" and the file returned.
     */
    public static File createMediaFile(String fileName, Context context, Bitmap bitmap) {
        return saveBitmap(fileName, context, bitmap);
    }

    /**
     * A name or username is allowed when it is not blank and is not the literal text "null",
     * which the app treats as no value (for example for a stored phone number).
     */
    public static boolean isAllowedText(String text) {
        return text != null && !text.trim().isEmpty() && !text.trim().equalsIgnoreCase("null");
    }

    /**
     * Tells the backend that the signed-in user is online now (the chat list shows it); the reply
     * is not read.
     */
    public static void updateOnlineState(Context context) {
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.POST, config.AppConstants.baseUrl + "api/v1/chat/update_status/",
                response -> { }, error -> { }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new java.util.HashMap<>();
                params.put("is_online", "true");
                return params;
            }

            @Override
            public java.util.Map<String, String> getHeaders() {
                return com.dorvovik.dorvovik.Utils.CacheUtils.getAuthHeader(context);
            }
        };
        getRequestQueue(context).add(request);
    }

    private static com.android.volley.RequestQueue requestQueue;

    private static synchronized com.android.volley.RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /** The chat row's name line: the user's display name, or "@username" when showName is false. */
    public static String formatMessage(model.ChatUser user, boolean showName) {
        if (user == null) {
            return "";
        }
        return showName ? user.getDisplayName() : "@" + user.getUsername();
    }
}
