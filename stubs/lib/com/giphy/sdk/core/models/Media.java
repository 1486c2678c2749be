// Stand-in for the GIPHY SDK's media item (com.giphy.sdk.core.models.Media), written for this project; it is
// not the library's code. A plain holder of the fields the app reads (id, type, url, slug) and the title the
// picker stand-in lists; the picker makes one of each GIF its server answers.
package com.giphy.sdk.core.models;

import com.giphy.sdk.core.models.enums.MediaType;

public class Media {

    private final String id;
    private final MediaType type;
    private final String url;
    private final String slug;
    private final String title;

    public Media(String id, MediaType type, String url, String slug, String title) {
        this.id = id;
        this.type = type;
        this.url = url;
        this.slug = slug;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public MediaType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Media{id=" + id + ", type=" + type + ", url=" + url + ", slug=" + slug + ", title=" + title + "}";
    }
}
