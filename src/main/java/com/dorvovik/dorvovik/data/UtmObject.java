/*
 * Bundles the install-referrer values into one object whose toString turns them into text; each
 * field also has a getter and a setter, so any value can be replaced after construction and before
 * the text is built.
 */
package com.dorvovik.dorvovik.data;

/**
 * Install-referrer values. The constructor takes all eight, in field order. clickId is separate
 * from cId, which holds the referrer's "c" value.
 */
public class UtmObject {
    private String utm_source;
    private String utm_medium;
    private String utm_campaign;
    private String utm_content;
    private String term;
    private String pId;
    private String cId;
    /**
     * Kept apart from cId, so the referrer's "c" value and the click id can differ and are printed
     * under separate keys.
     */
    private String clickId;

    /**
     * All eight parameters are strings and are stored with no checks, so the argument order is the
     * only thing tying each value to its field: a swapped pair still compiles and is reported
     * under the wrong key.
     */
    public UtmObject(String utm_source, String utm_medium, String utm_campaign, String utm_content,
                     String term, String pId, String cId, String clickId) {
        this.utm_source = utm_source;
        this.utm_medium = utm_medium;
        this.utm_campaign = utm_campaign;
        this.utm_content = utm_content;
        this.term = term;
        this.pId = pId;
        this.cId = cId;
        this.clickId = clickId;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }

    public String getUtm_content() {
        return utm_content;
    }

    public void setUtm_content(String utm_content) {
        this.utm_content = utm_content;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    /**
     * Wraps each value in quotes; a null field prints as 'null'. This text is sent to the server
     * as part of "referral_dump".
     */
    @Override
    public String toString() {
        // Builds the text by plain concatenation in field order, e.g. utm_source "x" with every
        // other field null gives "UtmObject{utm_source='x', utm_medium='null', ...}", so a missing
        // value cannot be told apart from the literal string null.
        return "UtmObject{" +
                "utm_source='" + utm_source + '\'' +
                ", utm_medium='" + utm_medium + '\'' +
                ", utm_campaign='" + utm_campaign + '\'' +
                ", utm_content='" + utm_content + '\'' +
                ", term='" + term + '\'' +
                ", pId='" + pId + '\'' +
                ", cId='" + cId + '\'' +
                ", clickId='" + clickId + '\'' +
                '}';
    }
}
