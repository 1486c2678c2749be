// Stand-in for the GIPHY SDK's content type (com.giphy.sdk.ui.GPHContentType), written for this project; it
// is not the library's code.
package com.giphy.sdk.ui;

import com.giphy.sdk.core.models.enums.MediaType;

public enum GPHContentType {
    gif(MediaType.gif),
    sticker(MediaType.sticker),
    text(MediaType.text),
    emoji(MediaType.emoji);

    private final MediaType mediaType;

    GPHContentType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
