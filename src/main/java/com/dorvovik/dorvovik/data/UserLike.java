package com.dorvovik.dorvovik.data;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * Holds the three arrays by reference without copying, so changes made to an array obtained from a
 * getter show up in this object too.
 */
public class UserLike implements Serializable {
    private JSONArray follow,like,category;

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
