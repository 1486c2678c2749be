package com.dorvovik.dorvovik.upload_video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.paperdb.Paper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubs.StubServer;

/**
 * What the create-and-upload tests share: a signed-in user of their own (signed up at the stub backend,
 * its token stored where the app reads it) and a prepared video with its cover, standing in for what
 * the camera or the gallery would give (the device's camera and decoders do not run here).
 */
public final class CreateTestSupport {
    private CreateTestSupport() {
    }

    /** Signs up a new user at the backend and stores the session as the app's login does; returns the user's id. */
    public static int signIn(Context context, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/fb_profile_settings/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("activity=google_login&name=" + URLEncoder.encode(name, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try (InputStream in = c.getInputStream()) {
            reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        int id = reply.getAsJsonObject("user").get("id").getAsInt();
        Paper.init(context);
        Paper.book().write("access_token", reply.get("access").getAsString());
        Paper.book().write("user_id", String.valueOf(id));
        Paper.book().write("username", reply.get("username").getAsString());
        Paper.book().write("is_login", true);
        return id;
    }

    /** A video file of the given size in the app's storage, as a recording or a picked clip leaves it. */
    public static File video(Context context, String name, int bytes) throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "dorvovik/Videos");
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * The device's media decoders, which do not run here: every file plays for the given time, and the
     * video's frames (at every whole second of that time) are a blue picture of 72x128.
     */
    public static void decoders(File video, int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        for (long second = 0; second * 1000 <= durationMs; second++) {
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), second * 1000000, frame);
        }
    }

    /**
     * The device's media store (not running here): its rows are the videos a test puts in, each a map of
     * column to value; a query answers the columns it asks for. Register with
     * Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY).
     */
    public static class DeviceMedia extends ContentProvider {
        public static final List<Map<String, Object>> rows = new ArrayList<>();

        /** One video row: id, path, name and length, as the media store's Files and Video tables give them. */
        public static void add(long id, File video, long durationMs) {
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.MediaColumns._ID, id);
            row.put(MediaStore.MediaColumns.DATA, video.getAbsolutePath());
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, video.getName());
            row.put(MediaStore.MediaColumns.TITLE, video.getName());
            row.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L + id);
            row.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            rows.add(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A cover frame as a JPEG in "saved_images", as the thumbnail screen writes it. */
    public static File cover(Context context, String name) throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "saved_images");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
