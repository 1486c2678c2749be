package com.dorvovik.dorvovik.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient readers for server JSON. None of them throws: a missing key, a JSON null or a value of
 * the wrong type gives "" for the String readers, false for the boolean reader and 0 for the int
 * reader, so parsers can read optional fields one after another.
 */
public class JsonUtils {

    /**
     * Any value type comes back as its text, so a number 12 gives "12" and true gives "true".
     */
    public static String getJsonValueFromKey(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.get(key).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the value with getString, which also turns a number into its text.
     */
    public static String getStringValueFromJsonKey(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getBoolean also accepts the strings "true" and "false"; anything else gives false.
     */
    public static boolean getBooleanValueFromJsonKey(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getInt also accepts a numeric string such as "7"; anything else gives 0.
     */
    public static int getIntegerValueFromJsonKey(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
