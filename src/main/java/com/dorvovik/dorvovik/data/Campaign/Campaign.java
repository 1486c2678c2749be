/*
 * Holds one campaign's display and result data as a Serializable bean: banner image URL, hashtag,
 * next campaign name, active and winner-announced flags, and a list of Winner entries. Getters and
 * setters pass the same references in and out, so changing the list returned by getWinner_list
 * changes this campaign's own list.
 */
package com.dorvovik.dorvovik.data.Campaign;

import java.io.Serializable;
import java.util.ArrayList;

public class Campaign implements Serializable {
    String banner_img_url,hashtag_name,next_campaign_name;
    boolean is_winner_announced,is_active;
    ArrayList<Winner> winner_list;

    /**
     * next_campaign_name is not set here, so it stays null until setNext_campaign_name is called;
     * winner_list is stored as the given reference, not a copy.
     */
    public Campaign(String banner_img_url, String hashtag_name, boolean is_winner_announced,
                    ArrayList<Winner> winner_list, boolean is_active) {
        this.banner_img_url = banner_img_url;
        this.hashtag_name = hashtag_name;
        this.is_winner_announced = is_winner_announced;
        this.winner_list = winner_list;
        this.is_active = is_active;
    }

    /**
     * Defaults are empty strings, false flags and a null winner_list, so a reader must check for
     * null before walking the winners.
     */
    public Campaign(){
        this.banner_img_url = "";
        this.hashtag_name = "";
        this.is_winner_announced = false;
        this.winner_list = null;
        this.is_active = false;
        this.next_campaign_name = "";
    }

    public String getNext_campaign_name() {
        return next_campaign_name;
    }

    public void setNext_campaign_name(String next_campaign_name) {
        this.next_campaign_name = next_campaign_name;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public String getBanner_img_url() {
        return banner_img_url;
    }

    public void setBanner_img_url(String banner_img_url) {
        this.banner_img_url = banner_img_url;
    }

    public String getHashtag_name() {
        return hashtag_name;
    }

    public void setHashtag_name(String hashtag_name) {
        this.hashtag_name = hashtag_name;
    }

    public boolean isIs_winner_announced() {
        return is_winner_announced;
    }

    public void setIs_winner_announced(boolean is_winner_announced) {
        this.is_winner_announced = is_winner_announced;
    }

    /**
     * Returns the stored list itself, which is null after the no-argument constructor unless
     * setWinner_list was called.
     */
    public ArrayList<Winner> getWinner_list() {
        return winner_list;
    }

    public void setWinner_list(ArrayList<Winner> winner_list) {
        this.winner_list = winner_list;
    }
}
