/*
 * Serializable leaderboard entry for one user: name, id, correct and total prediction counts, a
 * total score and the current rank. The counts and the score are kept as strings, and only the
 * rank is numeric.
 */
package com.dorvovik.dorvovik.data;

import java.io.Serializable;

public class LeaderBoardUser implements Serializable {
    String username;
    String user_id;
    /**
     * Stored as text, so callers must parse it before doing any arithmetic or numeric sorting.
     */
    String correct_prediction_count;
    String total_prediction_count;
    String total_score;
    /**
     * Defaults to 0 when it is never set.
     */
    int current_rank;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCorrect_prediction_count() {
        return correct_prediction_count;
    }

    public void setCorrect_prediction_count(String correct_prediction_count) {
        this.correct_prediction_count = correct_prediction_count;
    }

    public String getTotal_prediction_count() {
        return total_prediction_count;
    }

    public void setTotal_prediction_count(String total_prediction_count) {
        this.total_prediction_count = total_prediction_count;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public int getCurrent_rank() {
        return current_rank;
    }

    public void setCurrent_rank(int current_rank) {
        this.current_rank = current_rank;
    }
}
