/*
 * Mutable record for one video row, filled either by the six-argument constructor or by the
 * no-argument one plus setters. Besides the row's text columns it holds a Bitmap in the ARTIST
 * field, two flags marking a duration outside the allowed range, and a separate duration_seconds
 * string. toString prints the six row fields but not the flags or duration_seconds.
 */
package com.dorvovik.dorvovik.upload_video.data;

import android.graphics.Bitmap;

public class VideoItem {
    String _ID;
    Bitmap ARTIST;
    String TITLE;
    /**
     * Kept apart from DURATION; neither constructor sets it, so it stays null until
     * setDuration_seconds is called.
     */
    String duration_seconds;
    public String getDuration_seconds() {
        return duration_seconds;
    }

    public void setDuration_seconds(String duration_seconds) {
        this.duration_seconds = duration_seconds;
    }


    /**
     * Stores each argument as given and starts both range flags at false.
     */
    public VideoItem(String _ID, Bitmap ARTIST,
                     String TITLE, String DATA,
                     String DISPLAY_NAME,
                     String DURATION) {
        this._ID = _ID;
        this.ARTIST = ARTIST;
        this.TITLE = TITLE;
        this.DATA = DATA;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.DURATION = DURATION;
        isVideoGreater = false;
        isVideoSmaller = false;
    }

    /**
     * Leaves every field at its default: strings and bitmap null, both flags false.
     */
    public VideoItem() {

    }

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    public Bitmap getARTIST() {
        return ARTIST;
    }

    public void setARTIST(Bitmap ARTIST) {
        this.ARTIST = ARTIST;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getDISPLAY_NAME() {
        return DISPLAY_NAME;
    }

    public void setDISPLAY_NAME(String DISPLAY_NAME) {
        this.DISPLAY_NAME = DISPLAY_NAME;
    }

    public String getDURATION() {
        return DURATION;
    }

    /**
     * MediaQuery first stores raw milliseconds here, then replaces them with mm:ss text.
     */
    public void setDURATION(String DURATION) {
        this.DURATION = DURATION;
    }

    public boolean isVideoSmaller() {
        return isVideoSmaller;
    }

    /**
     * MediaQuery sets smaller for under 45 seconds and greater for over 2 minutes; its if/else
     * sets at most one per item.
     */
    boolean isVideoSmaller, isVideoGreater;

    public void setVideoSmaller(boolean videoSmaller) {
        isVideoSmaller = videoSmaller;
    }


    public boolean isVideoGreater() {
        return isVideoGreater;
    }

    public void setVideoGreater(boolean videoGreater) {
        isVideoGreater = videoGreater;
    }

    String DATA;
    String DISPLAY_NAME;
    String DURATION;

    /**
     * ARTIST is printed through Bitmap's own toString, not as image data.
     */
    @Override
    public String toString() {
        return "VideoItem{" +
                "_ID='" + _ID + '\'' +
                ", ARTIST=" + ARTIST +
                ", TITLE='" + TITLE + '\'' +
                ", DATA='" + DATA + '\'' +
                ", DISPLAY_NAME='" + DISPLAY_NAME + '\'' +
                ", DURATION='" + DURATION + '\'' +
                '}';
    }
}
