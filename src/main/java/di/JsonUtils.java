package di;



import org.json.JSONObject;

/**
 * Lenient JSON readers (a missing key or a JSON null gives "", 0 or false).
 */
public class JsonUtils {

    public static String getString(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Same as getString: the text of the value, "" when the key is missing or null. */
    public static String optString(JSONObject jsonObject, String key) {
        return getString(jsonObject, key);
    }

    public static int getInt(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getBoolean(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
