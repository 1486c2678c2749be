/*
 * Serializable pairing of a Category with its view count, its Topic videos and, optionally, a list
 * of popular users. Serializing it also serializes the contained objects.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryWithVideoBytes implements Serializable {
    private Category category;
    private String categoryViews;

    /**
     * Starts empty and has no setter, so callers fill it through the list returned by
     * getVideo_bytes.
     */
    private ArrayList<Topic> video_bytes = new ArrayList<>();
    /**
     * Stays null until setPopularBoloIndyans is called; readers must check for null.
     */
    private ArrayList<PopularBoloIndyans> popularBoloIndyans=null;

    public ArrayList<PopularBoloIndyans> getPopularBoloIndyans() {
        return popularBoloIndyans;
    }

    public void setPopularBoloIndyans(ArrayList<PopularBoloIndyans> popularBoloIndyans) {
        this.popularBoloIndyans = popularBoloIndyans;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    public ArrayList<Topic> getVideo_bytes() {
        return video_bytes;
    }

    public String getCategoryViews() {
        return categoryViews;
    }

    public void setCategoryViews(String categoryViews) {
        this.categoryViews = categoryViews;
    }
}
