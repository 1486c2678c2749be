package models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GIF picked for a comment. toString gives the "gify_details" JSON the comment request sends,
 * {"id": ..., "type": ...}.
 */
public class GifData {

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
