/*
 * Serializable choice within a single poll: an id, a title, an image, a correct-choice flag, an
 * active flag, activation time text and the poll's id as an int. It also carries an is_selected
 * flag that the constructors never set.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;

public class ChoicesSinglePoll implements Serializable {
    private String id;
    private String title;
    private String image;
    private boolean is_correct_choice;
    private boolean is_active;
    /**
     * Not set by the full constructor; it is only assigned through setActivate_datetime and stays
     * null otherwise.
     */
    private String activate_datetime;

    public String getActivate_datetime() {
        return activate_datetime;
    }

    public void setActivate_datetime(String activate_datetime) {
        this.activate_datetime = activate_datetime;
    }

    private int poll;
    /**
     * Defaults to false and is outside both constructors, so a new instance always starts
     * unselected.
     */
    private boolean is_selected;

    /**
     * Sets every field except activate_datetime and is_selected.
     */
    public ChoicesSinglePoll(String id, String title, String image, boolean is_correct_choice, boolean is_active, int poll) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.is_correct_choice = is_correct_choice;
        this.is_active = is_active;
        this.poll = poll;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    /**
     * Leaves each field at its Java default (null, false or 0), so values must come from the
     * setters afterwards.
     */
    public ChoicesSinglePoll() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isIs_correct_choice() {
        return is_correct_choice;
    }

    public void setIs_correct_choice(boolean is_correct_choice) {
        this.is_correct_choice = is_correct_choice;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }


}
