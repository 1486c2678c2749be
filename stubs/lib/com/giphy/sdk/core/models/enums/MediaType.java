// Stand-in for the GIPHY SDK's media type (com.giphy.sdk.core.models.enums.MediaType), written for this
// project; it is not the library's code.
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif,
    sticker,
    text,
    video,
    emoji
}
