package com.dorvovik.dorvovik.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.SearchItem;
import com.dorvovik.dorvovik.data.Topic;

import io.paperdb.Paper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide static helpers: toasts and Volley error logging, response decoding, device and
 * network facts, Paper-backed lists, clickable text spans and small text utilities.
 */
public class DorvoVikUtils {

    public static final String TAG = "DorvoVikUtils";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the server's error body under the tag "error_message". An error without a response,
     * such as a timeout or no connection, logs "no Response".
     */
    public static void showVolleyError(VolleyError error) {
        if (error == null || error.networkResponse == null) {
            Log.d("error_message", "showVolleyError: no Response");
            return;
        }
        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
        Log.e("error_message", "showVolleyError: " + body);
    }

    /**
     * Logs the error under the caller's tag and returns its text: the server's error body when
     * there is a response, otherwise the error itself as text (e.g. a TimeoutError), so callers
     * can pass it on as a failure message.
     */
    public static String getVolleyError(VolleyError error, String tag) {
        String message;
        if (error == null || error.networkResponse == null) {
            message = "no Response " + error;
        } else {
            message = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            Log.e(tag, "getVolleyError: status " + error.networkResponse.statusCode);
        }
        Log.e(tag, "getVolleyError: " + message);
        return message;
    }

    /**
     * StringRequest decodes a body that names no charset as ISO-8859-1. Encoding it back to
     * ISO-8859-1 recovers the raw bytes, which are then read as UTF-8, so Hindi and other
     * non-Latin text comes through intact.
     */
    public static String getLanguageResponse(String response) {
        return new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * True when a service of exactly this class is running in the app.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the first occurrence of clickableText in the view's text clickable, shown bold and
     * white in dark mode or bold and black otherwise. Spans set earlier on the same text are kept,
     * so several calls can each link a different part. Text not found leaves the view unchanged.
     */
    public static void clickifyWhiteUserName(TextView view, String clickableText, ClickSpan.OnClickListener listener,
                                             Context context, boolean isDarkMode) {
        int color = ContextCompat.getColor(context, isDarkMode ? R.color.white : R.color.black);
        clickify(view, clickableText, listener, color, true);
    }

    /**
     * Like clickifyWhiteUserName, always white and bold; used for the "name:" prefix of a comment.
     */
    public static void clickifyWhiteUser(TextView view, String clickableText, ClickSpan.OnClickListener listener,
                                         Context context) {
        clickify(view, clickableText, listener, ContextCompat.getColor(context, R.color.white), true);
    }

    /**
     * Like clickifyWhiteUser, white but in the text's own weight; used for mentions and hashtags.
     */
    public static void clickifyWhite(TextView view, String clickableText, ClickSpan.OnClickListener listener,
                                     Context context) {
        clickify(view, clickableText, listener, ContextCompat.getColor(context, R.color.white), false);
    }

    private static void clickify(TextView view, String clickableText, ClickSpan.OnClickListener listener,
                                 final int color, final boolean bold) {
        CharSequence text = view.getText();
        int start = text.toString().indexOf(clickableText);
        if (start == -1) return;
        int end = start + clickableText.length();
        ClickSpan span = new ClickSpan(listener) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setFakeBoldText(bold);
            }
        };
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString spannable = SpannableString.valueOf(text);
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        }
        // LinkMovementMethod is set only if not already present, so repeated calls don't
        // replace it.
        MovementMethod movementMethod = view.getMovementMethod();
        if (!(movementMethod instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacture() {
        return Build.MANUFACTURER;
    }

    /**
     * Manufacturer and model joined by a space, e.g. "Xyz A1".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * A stable id for this install on this device: built from the hardware fields and the
     * ANDROID_ID, so it is the same on every call.
     */
    public static String UUid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = "";
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return new UUID(device.hashCode(), androidId.hashCode()).toString();
    }

    /**
     * Stores the array under jsonKey as one comma-joined string under paperKey, each entry
     * followed by a comma: [3, 7] becomes "3,7,". The readers split on "," and drop the trailing
     * empty piece. A missing or non-array jsonKey is logged and nothing is written.
     */
    public static void saveListToKey(Context context, String paperKey, JSONObject jsonObject, String jsonKey) {
        Paper.init(context);
        try {
            JSONArray array = jsonObject.getJSONArray(jsonKey);
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                list.append(array.get(i).toString()).append(",");
            }
            Paper.book().write(paperKey, list.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Today's date as "yyyy-MM-dd"; it has no slashes, so it can be used in file names and paths.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * The usual speed of a connection from NetworkInfo's type and subtype: "WIFI" for Wi-Fi, a
     * speed range such as "100 kbps" or "10+ Mbps" for mobile data, otherwise "UNKNOWN".
     */
    public static String getConnectionSpeed(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "25 kbps";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "14-64 kbps";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "50-100 kbps";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "100 kbps";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "400-1000 kbps";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "600-1400 kbps";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "700-1700 kbps";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "400-7000 kbps";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "1-2 Mbps";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "1-23 Mbps";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "2-14 Mbps";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "5 Mbps";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "10-20 Mbps";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "10+ Mbps";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Same lenient read as JsonUtils.getStringValueFromJsonKey: a missing key or JSON null gives "".
     */
    public static String getStringValueFromJsonKey(JSONObject jsonObject, String key) {
        return JsonUtils.getStringValueFromJsonKey(jsonObject, key);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hides the soft keyboard. With no focused view a new View supplies the window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True once more than one day (24 hours) has passed; timeDiff is in milliseconds.
     */
    public static boolean isUpdateDialogPastOneDay(long timeDiff) {
        return timeDiff > 24L * 60 * 60 * 1000;
    }

    /**
     * Sets the speech intent to free-form recognition in the app language, e.g. "Tamil" gives
     * "ta". Unknown names give Hindi, as in HelperMethods.getLocaleLanguage.
     */
    public static void setUpSpeechRecognizer(Intent speechRecognizerIntent, String language) {
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, HelperMethods.getLocaleLanguage(language));
    }

    /**
     * True when an item's text equals text exactly; SearchItem has no equals of its own.
     */
    public static boolean searchListContains(ArrayList<SearchItem> list, String text) {
        for (SearchItem item : list) {
            if (item.getText() != null && item.getText().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds as seconds with a fraction, e.g. 1250 gives "1.25".
     */
    public static String getSecondsFromMilis(long milliseconds) {
        return String.valueOf(milliseconds / 1000.0);
    }

    /**
     * A file path for a picked or listed video. A content:// uri is looked up in MediaStore and
     * gives null when it has no file path; any other uri gives its path part.
     */
    public static String getPath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Video.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column);
                }
                return null;
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * The invite text with the user's referral link, which BannerActivity keeps in
     * Constants.INVITE_LINK.
     */
    public static String getMessage() {
        return "Hey! I am making and watching short videos on DorvoVik. Join me using my invite link: "
                + Constants.INVITE_LINK;
    }

    public static boolean amIConnect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the system share sheet with the url as plain text.
     */
    public static void shareUrl(Context context, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Drops the HTML tags and decodes entities, e.g. "<b>dance</b> &amp; song" gives
     * "dance & song". null stays null.
     */
    public static String parseHTMLFromString(String html) {
        if (html == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * The color a theme attribute such as R.attr.textGreenToWhite resolves to in the context's
     * theme.
     */
    public static int getColorFromAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * Upper-cases the first letter of every word and leaves the other letters as they are, e.g.
     * "ravi kumar" gives "Ravi Kumar". null and "" come back unchanged.
     */
    public static String capWordFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                builder.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Stores the user's time under the Paper key "user_time"; the splash screen resets it to "0"
     * on each launch.
     */
    public static void update_user_time(String time, Context context) {
        Paper.init(context);
        Paper.book().write("user_time", time);
    }

    /**
     * Shuffles the list in place and returns it.
     */
    public static ArrayList<Topic> shuffleTopics(ArrayList<Topic> topics) {
        Collections.shuffle(topics);
        return topics;
    }

    /**
     * Draws the spanned text in the given typeface, e.g. a bold font for hashtags and mentions.
     */
    public static class CustomTypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public CustomTypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeface(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint);
        }

        private void applyTypeface(Paint paint) {
            paint.setTypeface(typeface);
        }
    }
}
