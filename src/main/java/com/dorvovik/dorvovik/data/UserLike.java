/*
 * Holds three org.json arrays (follow, like and category) and makes them Java-serializable by
 * marking them transient and writing each one as its JSON text. On read the text is parsed back
 * into arrays, with null kept as null.
 */
package com.dorvovik.dorvovik.data;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class UserLike implements Serializable {
    private transient JSONArray follow,like,category;

    /**
     * Writes the three strings in the fixed order follow, like, category after the default fields;
     * readObject must read them back in that same order, and a null array is written as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(follow == null ? null : follow.toString());
        out.writeObject(like == null ? null : like.toString());
        out.writeObject(category == null ? null : category.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        follow = toArray((String) in.readObject());
        like = toArray((String) in.readObject());
        category = toArray((String) in.readObject());
    }

    /**
     * Null text returns a null array; text that fails to parse is turned into an
     * InvalidObjectException, so readObject reports it as an IOException.
     */
    private static JSONArray toArray(String s) throws IOException {
        if (s == null) {
            return null;
        }
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * The arrays are kept as the given references, so later changes made by the caller show up in
     * this object.
     */
    public UserLike(JSONArray follow, JSONArray like, JSONArray category) {
        this.follow = follow;
        this.like = like;
        this.category = category;
    }

    public JSONArray getLike() {
        return like;
    }

    public void setLike(JSONArray like) {
        this.like = like;
    }

    public JSONArray getCategory() {
        return category;
    }

    public void setCategory(JSONArray category) {
        this.category = category;
    }

    public JSONArray getFollow() {
        return follow;
    }

    public void setFollow(JSONArray follow) {
        this.follow = follow;
    }
}
