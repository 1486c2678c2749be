// Stand-in for the GIPHY SDK's media item (com.giphy.sdk.core.models.Media), written for this project; it is
// not the library's code. A plain holder of the fields the app reads (id, type, url, slug); there is no GIPHY
// server here, so items are only made by whoever hands one to a GifSelectionListener.
package com.giphy.sdk.core.models;

import com.giphy.sdk.core.models.enums.MediaType;

public class Media {

    private final String id;
    private final MediaType type;
    private final String url;
    private final String slug;

    public Media(String id, MediaType type, String url, String slug) {
        this.id = id;
        this.type = type;
        this.url = url;
        this.slug = slug;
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

    @Override
    public String toString() {
        return "Media{id=" + id + ", type=" + type + ", url=" + url + ", slug=" + slug + "}";
    }
}
