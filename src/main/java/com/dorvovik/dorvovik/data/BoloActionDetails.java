/*
 * Holds one breakdown row of a payout cycle: a feature with its gained, earned and paid amounts,
 * all kept as strings. BoloActionCycle concatenates the rows' toString output into its breakdown
 * text.
 */
package com.dorvovik.dorvovik.data;

import android.util.Log;

public class BoloActionDetails {
    public static final String TAG = "BoloActionDetails";
    String feature;
    String ba_gained;
    String money_earned;
    String money_paid;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getBa_gained() {
        return ba_gained;
    }

    public void setBa_gained(String ba_gained) {
        this.ba_gained = ba_gained;
    }

    public String getMoney_earned() {
        return money_earned;
    }

    public void setMoney_earned(String money_earned) {
        this.money_earned = money_earned;
    }

    public String getMoney_paid() {
        return money_paid;
    }

    public void setMoney_paid(String money_paid) {
        this.money_paid = money_paid;

    }


    /**
     * money_paid is left out of the output, and each call writes a debug log line with no data.
     */
    @Override
    public String toString() {
        String showMessageString = String.format(
                "{feature:%s, money_earned:%s, ba_earned:%s}",
                getFeature(), getMoney_earned(), getBa_gained()
        );
        Log.d(TAG, "toString: ");
        return showMessageString;
    }
}
