/*
 * Holds one match record as a plain serializable bean: two teams with their flag strings, a name,
 * a match time and a creation time kept as strings, an activity flag and an hour value. Values
 * enter either through the nine-argument constructor or field by field through setters, and leave
 * only through getters; nothing is computed or checked.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;

public class SingleMatch implements Serializable {

    /**
     * Set only through its setter; neither constructor assigns it, so it reads 0 until
     * setPrediction_start_hour runs.
     */
    int prediction_start_hour;

    public int getPrediction_start_hour() {
        return prediction_start_hour;
    }

    public void setPrediction_start_hour(int prediction_start_hour) {
        this.prediction_start_hour = prediction_start_hour;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    String id;

    public String getMatch_name() {
        return match_name;
    }

    public void setMatch_name(String match_name) {
        this.match_name = match_name;
    }

    String team_1;

    public String getTeam_1() {
        return team_1;
    }

    public void setTeam_1(String team_1) {
        this.team_1 = team_1;
    }

    public String getTeam_1_flag() {
        return team_1_flag;
    }

    public void setTeam_1_flag(String team_1_flag) {
        this.team_1_flag = team_1_flag;
    }

    String team_1_flag;

    public String getTeam_2() {
        return team_2;
    }

    public void setTeam_2(String team_2) {
        this.team_2 = team_2;
    }

    public String getTeam_2_flag() {
        return team_2_flag;
    }

    public void setTeam_2_flag(String team_2_flag) {
        this.team_2_flag = team_2_flag;
    }

    String team_2;
    String team_2_flag;

    public String getMatch_datetime() {
        return match_datetime;
    }

    public void setMatch_datetime(String match_datetime) {
        this.match_datetime = match_datetime;
    }

    String match_datetime;
    String created_at;
    /**
     * Boxed Boolean, so it stays null after the no-argument constructor until a setter or the full
     * constructor assigns it.
     */
    Boolean is_active;

    String match_name;

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Unboxes the Boolean field: if it was never assigned, as after new SingleMatch(), this call
     * throws NullPointerException rather than returning false.
     */
    public boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public SingleMatch(){}

    public SingleMatch(String id, String match_name,String team_1, String team_1_flag,String team_2, String team_2_flag,String match_datetime, String created_at,boolean is_active){
        this.id=id;
        this.match_name=match_name;
        this.team_1=team_1;
        this.team_1_flag=team_1_flag;
        this.team_2=team_2;
        this.team_2_flag=team_2_flag;
        this.match_datetime=match_datetime;
        this.created_at=created_at;
        this.is_active=is_active;

    }
}
