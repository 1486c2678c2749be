package com.dorvovik.dorvovik.data;

import java.io.Serializable;

/**
 * Serializable, because a Category is held by Topic and passed whole as the "category" Intent
 * extra. The id is kept as a string, and every field stays null until set except is_selected,
 * which starts false.
 */
public class Category implements Serializable {
    private String id;
    private String title;
    private String color;
    private String slug;
    private String image;
    private String dark_image;
    private boolean is_selected;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDark_image() {
        return dark_image;
    }

    public void setDark_image(String dark_image) {
        this.dark_image = dark_image;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
