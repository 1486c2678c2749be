/*
 * Holds one payout cycle. Date strings are parsed on the way in and formatted for display on the
 * way out. The setters parse text into Date fields, and the getters turn them back into display
 * text, with "Not available" as the fallback. toString builds a JSON-like summary from those
 * getters and from the toString of each row in list_ba_rows, so every row must be set before it is
 * called.
 */
package com.dorvovik.dorvovik.data;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class BoloActionCycle {
    public static final String TAG = "BoloActionCycle";
    /**
     * Used only by setEncashedOn; it expects a date and a time joined by a literal 'T' and
     * followed by fractional seconds.
     */
    DateFormat inputFormatForDateAndTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS", Locale.ENGLISH);
    /**
     * Date-only pattern shared by setCycleStart and setCycleEnd.
     */
    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Shared by every date getter: a two-digit day, the full English month name and a four-digit
     * year.
     */
    DateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
    /**
     * This and the other Date fields stay null until a parse succeeds, and the getters then return
     * "Not available".
     */
    Date cycleStart;
    Date cycleEnd;
    String userID;
    Date encashedOn;
    boolean is_encashed;
    boolean is_eligible_for_encash;
    String totalMoneyEarned;
    String totalBAEarned;

    public String getCycleStart() {
        String date = "Not available";
        if (cycleStart != null) {
            date = outputFormat.format(cycleStart);
        }
        return date;

    }

    /**
     * On a ParseException the stack trace is printed and cycleStart keeps its previous value, so a
     * bad string never clears an earlier good date.
     */
    public void setCycleStart(String cycle_start) {

        try {
            this.cycleStart = inputFormat.parse(cycle_start);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setCycleEnd(String cycle_end) {
        try {
            this.cycleEnd = inputFormat.parse(cycle_end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getCycleEnd() {
        String date = "Not available";
        if (cycleEnd != null) {
            date = outputFormat.format(cycleEnd);
        }
        return date;
    }

    /**
     * Each half falls back to "Not available" on its own, so a cycle with only a start date still
     * shows its start.
     */
    public String getCycleDuration() {
        String cycleDuration = getCycleStart() + " - " + getCycleEnd();
        Log.d(TAG, "getCycleDuration: " + cycleDuration);
        return cycleDuration;
    }


    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEncashedOn() {
        String date = "Not available";
        if (encashedOn != null) {
            date = outputFormat.format(encashedOn);
        }
        return date;
    }

    /**
     * The input carries a time, but getEncashedOn shows only the date.
     */
    public void setEncashedOn(String encashedOn) {

        try {
            this.encashedOn = inputFormatForDateAndTime.parse(encashedOn);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public boolean isIs_encashed() {
        return is_encashed;
    }

    public void setIs_encashed(boolean is_encased) {
        this.is_encashed = is_encased;
    }

    /**
     * Reads the same field as isIs_encashed; both names return the same value.
     */
    public boolean getIsEncashed() {
        return this.is_encashed;
    }

    public boolean getIsEligibleForEncash() {
        return this.is_eligible_for_encash;
    }

    public boolean isIs_eligible_for_encash() {
        return is_eligible_for_encash;
    }

    public void setIs_eligible_for_encash(boolean is_eligible_for_encash) {
        this.is_eligible_for_encash = is_eligible_for_encash;
    }

    public String getTotalMoneyEarned() {
        return totalMoneyEarned;
    }

    public void setTotalMoneyEarned(String totalMoneyEarned) {
        this.totalMoneyEarned = totalMoneyEarned;

    }

    public String getTotalBAEarned() {

        return totalBAEarned;
    }

    public void setTotalBAEarned(String totalBAEarned) {
        this.totalBAEarned = totalBAEarned;
    }

    public ArrayList<BoloActionDetails> getList_ba_rows() {
        return list_ba_rows;
    }

    /**
     * Concatenates each row's toString with no separator, and an empty list yields "".
     * list_ba_rows has no initializer, so calling this before setList_ba_rows throws a
     * NullPointerException.
     */
    public String getCycleBreakdown() {
        String tempCycleBreakdown = "";
        for (BoloActionDetails eachBoloActionCycleRow : list_ba_rows) {
            tempCycleBreakdown += eachBoloActionCycleRow;
        }
        return tempCycleBreakdown;
    }

    public void setList_ba_rows(ArrayList<BoloActionDetails> list_ba_rows) {
        this.list_ba_rows = list_ba_rows;
    }

    /**
     * Declared after the methods that use it; it is null until setList_ba_rows is called.
     */
    ArrayList<BoloActionDetails> list_ba_rows;


    /**
     * Keys are single-quoted but values are inserted unquoted. Through getCycleBreakdown, each
     * row's toString also writes a log line.
     */
    @Override
    public String toString() {
        String showMessageString = String.format(
                "{'cycle_duration':%s, 'encased_on':%s,'is_encashed':%s, 'is_eligible_for_encash':%s, 'total_money_earned':%s, 'total_ba_earned':%s, 'breakdown':%s}",
                getCycleDuration(),
                getEncashedOn(),
                getIsEncashed(),
                getIsEligibleForEncash(),
                getTotalMoneyEarned(),
                getTotalBAEarned(),
                getCycleBreakdown()
        );
        return showMessageString;
    }
}
