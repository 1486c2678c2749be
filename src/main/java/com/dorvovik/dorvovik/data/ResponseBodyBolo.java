/*
 * Wraps a response with status, body, thumbnail, media duration and an audio flag, all as strings.
 */
package com.dorvovik.dorvovik.data;

public class ResponseBodyBolo {
    private String status;
    private String body;
    private String thumbnail;
    private String media_duration;
    /**
     * Kept as a string, not a boolean, so callers must interpret its text.
     */
    private String is_audio;

    public ResponseBodyBolo(String status, String body, String thumbnail, String media_duration, String is_audio) {
        this.status = status;
        this.body = body;
        this.thumbnail = thumbnail;
        this.media_duration = media_duration;
        this.is_audio = is_audio;
    }

    public String getIs_audio() {
        return is_audio;
    }

    public void setIs_audio(String is_audio) {
        this.is_audio = is_audio;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMedia_duration() {
        return media_duration;
    }

    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    /**
     * Builds a readable form with each value in single quotes; null fields print as null.
     */
    @Override
    public String toString() {
        return "ResponseBodyBolo{" +
                "status='" + status + '\'' +
                ", body='" + body + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", media_duration='" + media_duration + '\'' +
                ", is_audio='" + is_audio + '\'' +
                '}';
    }
}
