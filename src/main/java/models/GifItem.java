package models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GIF picked for a Clips comment. toString gives the "gify_details" JSON sent with the
 * comment, {"id": ..., "type": ...}.
 */
public class GifItem {

    public String id = "";
    public String type = "";

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
