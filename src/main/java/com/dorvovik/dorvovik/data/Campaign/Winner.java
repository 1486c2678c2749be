/*
 * Describes one entry in a Campaign's winner list: the winning User, extra text, an int position
 * and a video id. Java serialization of a Winner also serializes its User, which only succeeds if
 * User is itself Serializable.
 */
package com.dorvovik.dorvovik.data.Campaign;

import com.dorvovik.dorvovik.data.User;

import java.io.Serializable;

public class Winner implements Serializable {
    User user;
    String extraText,video_id;
    int position;

    /**
     * video_id is left unset here and stays null, while the no-argument constructor sets it to an
     * empty string.
     */
    public Winner(User user, String extraText, int position) {
        this.user = user;
        this.extraText = extraText;
        this.position = position;
    }

    /**
     * Defaults are a null user, empty strings and position 0.
     */
    public Winner(){
        this.user = null;
        this.extraText = "";
        this.position = 0;
        this.video_id = "";
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
