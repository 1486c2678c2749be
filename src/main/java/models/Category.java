package models;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A video category as the feed screens pass it between each other. Besides the server's ids, "0"
 * stands for popular videos, "-4" for recent ones and "-1"/"-2" for one user's videos.
 */
public class Category implements Serializable {

    public String id = "";
    public String title = "";
    public String image = "";

    public Category() {
    }

    public Category(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads {"id", "title", "category_image"} of a topic's "category" object.
     */
    public static Category fromJson(JSONObject json) {
        Category category = new Category();
        if (json == null) {
            return category;
        }
        category.id = JsonUtils.getJsonValueFromKey(json, "id");
        category.title = JsonUtils.getJsonValueFromKey(json, "title");
        category.image = JsonUtils.getJsonValueFromKey(json, "category_image");
        return category;
    }
}
