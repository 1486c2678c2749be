package com.dorvovik.dorvovik.data;

import java.io.Serializable;

/**
 * A hashtag challenge. Serializable, because it is passed whole as the "challenge" Intent extra.
 * Counts are stored as the strings the server sent, and every field stays null until set.
 */
public class Challenge implements Serializable {
    private String id;
    private String title;
    private String description;
    private String pic_url;
    private String vb_count;
    private String all_seen;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getVb_count() {
        return vb_count;
    }

    public void setVb_count(String vb_count) {
        this.vb_count = vb_count;
    }

    public String getAll_seen() {
        return all_seen;
    }

    public void setAll_seen(String all_seen) {
        this.all_seen = all_seen;
    }
}
