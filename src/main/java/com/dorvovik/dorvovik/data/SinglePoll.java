/*
 * Holds one poll entry as a serializable bean with string id, title, score and position fields
 * plus two boolean flags, filled by setters or by the five-argument constructor.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;

public class SinglePoll implements Serializable {
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    private String position;
    /**
     * Leaves every string null and both flags false until setters run.
     */
    public SinglePoll(){

    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    /**
     * Score is kept as text; nothing here parses it or checks that it is a number.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    private String score;

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    boolean is_active;

    public boolean isVoting_status() {
        return voting_status;
    }

    public void setVoting_status(boolean voting_status) {
        this.voting_status = voting_status;
    }

    boolean voting_status;
    /**
     * Does not assign position, so it stays null unless setPosition is called afterwards.
     */
    public SinglePoll(String id, String title, String score, boolean is_active,boolean voting_status){
        this.id=id;
        this.title=title;
        this.score=score;
        this.is_active=is_active;
        this.voting_status=voting_status;
    }

}
