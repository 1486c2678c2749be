/*
 * Serializable comment record. It stores the server fields (numeric ids for the author, action and
 * topic, the text and its HTML form, media details and status flags) beside objects and flags that
 * only the client keeps. Nested User and Topic objects can be attached next to the numeric ids,
 * and fields such as selection, audio playback and a random number hold per-instance state.
 * Serializing a Comment also serializes userDetails and topic_defined, so those objects must be
 * serializable whenever they are non-null.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;

public class Comment implements Serializable {
    /**
     * These int ids default to 0 when never set, which cannot be told apart from a real zero
     * value.
     */
    private int id;
    private int user;
    private int action;
    private int modified_count;
    private int likes_count;
    private int topic;
    /**
     * Plain comment text, with comment_html holding a separate HTML form; the two are set
     * independently and are not kept in sync.
     */
    private String comment;
    private String comment_html;
    private String date;
    /**
     * Stored as text, not as a number.
     */
    private String media_duration;
    private String language_id;

    private String thumbnail;
    private boolean is_media;
    private boolean is_audio;
    private boolean is_removed;
    private boolean is_modified;
    /**
     * Public, so code can change it directly as well as through setCreated, and no check is
     * applied either way.
     */
    public boolean isCreated;
    /**
     * Starts at 0 and changes only through setRandomNumber.
     */
    private int randomNumber=0;
    /**
     * Starts false and changes only through its setter; nothing here resets it.
     */
    private boolean is_audio_playing=false;

    /**
     * Optional full User object alongside the numeric user id; the two are not kept consistent.
     */
    private User userDetails;

    /**
     * Optional Topic object next to the int topic id, set separately through setTopic_defined.
     */
    private Topic topic_defined;

    private boolean is_liked;

    /**
     * Starts false and is changed only through setSelected.
     */
    private boolean isSelected=false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isIs_liked() {
        return is_liked;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public void setCreated(boolean created) {
        isCreated = created;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public Topic getTopic_defined() {
        return topic_defined;
    }

    public void setTopic_defined(Topic topic_defined) {
        this.topic_defined = topic_defined;
    }

    public User getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(User userDetails) {
        this.userDetails = userDetails;
    }


    public boolean isIs_audio_playing() {
        return is_audio_playing;
    }

    public void setIs_audio_playing(boolean is_audio_playing) {
        this.is_audio_playing = is_audio_playing;
    }

    public int getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(int randomNumber) {
        this.randomNumber = randomNumber;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getModified_count() {
        return modified_count;
    }

    public void setModified_count(int modified_count) {
        this.modified_count = modified_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getTopic() {
        return topic;
    }

    public void setTopic(int topic) {
        this.topic = topic;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment_html() {
        return comment_html;
    }

    public void setComment_html(String comment_html) {
        this.comment_html = comment_html;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMedia_duration() {
        return media_duration;
    }

    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isIs_removed() {
        return is_removed;
    }

    public void setIs_removed(boolean is_removed) {
        this.is_removed = is_removed;
    }

    public boolean isIs_modified() {
        return is_modified;
    }

    public void setIs_modified(boolean is_modified) {
        this.is_modified = is_modified;
    }

    public boolean isIs_media() {
        return is_media;
    }

    public void setIs_media(boolean is_media) {
        this.is_media = is_media;
    }

    public boolean isIs_audio() {
        return is_audio;
    }

    public void setIs_audio(boolean is_audio) {
        this.is_audio = is_audio;
    }
}
