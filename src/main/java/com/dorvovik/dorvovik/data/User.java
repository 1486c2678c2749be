/*
 * Holds one user profile as a serializable bean of mostly string fields for identity, links,
 * counts and two number fields, plus an int id and boolean role flags. Three constructors fill
 * different subsets, and each of them sets views_count to "0" and the expert and super-star flags
 * to false. Two getters transform their value on the way out: getGender substitutes "1" for null,
 * and getName passes the name through DorvoVikUtils.capWordFirstLetter. Every other getter returns
 * its field as stored.
 */
package com.dorvovik.dorvovik.data;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Null maps to "1", so a user whose gender was never set reads as "1"; any stored value, even
     * an empty string, is returned as is.
     */
    public String getGender() {
        if (gender == null)
            return "1";
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    private String gender;

    /**
     * Income is a string with no default and stays null until its setter runs.
     */
    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    private String income;

    /**
     * Count kept as text; the constructors start it at "0", while total_views_count has no default
     * and stays null until set.
     */
    public String getViews_count() {
        return views_count;
    }

    public String getDate_joined() {
        return date_joined;
    }

    public void setDate_joined(String date_joined) {
        this.date_joined = date_joined;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getPaytm_no() {
        return paytm_no;
    }

    public void setPaytm_no(String paytm_no) {
        this.paytm_no = paytm_no;
    }

    /**
     * The join date and the two number fields are strings with no format check, and no constructor
     * sets them.
     */
    private String date_joined,mobile_no,paytm_no;

    public void setViews_count(String views_count) {
        this.views_count = views_count;
    }

    private String views_count;

    public String getTotal_views_count() {
        return total_views_count;
    }

    public void setTotal_views_count(String total_views_count) {
        this.total_views_count = total_views_count;
    }

    private String total_views_count;

    public boolean isIs_super_star() {
        return is_super_star;
    }

    public void setIs_super_star(boolean is_super_star) {
        this.is_super_star = is_super_star;
    }

    private boolean is_super_star;

    public int getVb_count() {
        return vb_count;
    }

    public void setVb_count(int vb_count) {
        this.vb_count = vb_count;
    }

    /**
     * Only the no-argument constructor assigns it, and only to the int default of 0, so every
     * constructor yields 0.
     */
    int vb_count;

    public String getInsta_link() {
        return insta_link;
    }

    public void setInsta_link(String insta_link) {
        this.insta_link = insta_link;
    }

    /**
     * insta_link and twitter_link are stored as given; nothing here checks that they are
     * addresses.
     */
    private String insta_link;

    public String getTwitter_link() {
        return twitter_link;
    }

    public void setTwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }

    private String twitter_link;

    public boolean isIs_expert() {
        return is_expert;
    }

    public void setIs_expert(boolean is_expert) {
        this.is_expert = is_expert;
    }

    boolean is_expert;

    public String getAnswer_count() {
        return answer_count;
    }

    public void setAnswer_count(String answer_count) {
        this.answer_count = answer_count;
    }

    public String getQuestion_count() {
        return question_count;
    }

    public void setQuestion_count(String question_count) {
        this.question_count = question_count;
    }

    /**
     * Answer and question counts are strings with no default; they stay null until their setters
     * run.
     */
    private String answer_count,question_count;

    public void setFollow_count(String follow_count) {
        this.follow_count = follow_count;
    }

    public void setFollower_count(String follower_count) {
        this.follower_count = follower_count;
    }

    public boolean isIs_following() {
        return is_following;
    }

    public void setIs_following(boolean is_following) {
        this.is_following = is_following;
    }

    private boolean is_following;

    /**
     * Leaves names, ids, links and follow counts unset: the strings are null and user_id is 0.
     */
    public User(){
        is_expert=false;
        views_count="0";
        vb_count=0;
        is_super_star=false;
    }
    /**
     * The fullest constructor and the only one that sets user_id and the two follow counts; other
     * fields keep their defaults apart from views_count and the two role flags.
     */
    public User(String profile_pic, String name, String username, String bio, String about, String bolo_score,int user_id,String follow_count,String follower_count){
        this.profile_pic=profile_pic;
        this.name=name;
        this.username=username;
        this.bio=bio;
        this.about=about;
        this.bolo_score=bolo_score;
        this.user_id=user_id;
        this.follow_count=follow_count;
        this.follower_count=follower_count;
        is_expert=false;
        is_super_star=false;
        views_count="0";
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * An int id; it stays 0 when the six-argument or no-argument constructor is used and no setter
     * runs.
     */
    private int user_id;

    public String getFollow_count() {
        return follow_count;
    }

    public String getFollower_count() {
        return follower_count;
    }

    /**
     * Follow counts are strings, and only the nine-argument constructor or the setters assign
     * them.
     */
    private String follow_count,follower_count;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private String username;

    /**
     * Same as the nine-argument constructor minus user_id and the follow counts, which stay 0 and
     * null.
     */
    public User(String profile_pic, String name, String username, String bio, String about, String bolo_score){
        this.profile_pic=profile_pic;
        this.name=name;
        this.username=username;
        this.bio=bio;
        this.about=about;
        this.bolo_score=bolo_score;
        is_expert=false;
        views_count="0";
        is_super_star=false;
    }

    /**
     * bolo_score is text like the other counts; nothing here parses it.
     */
    private String profile_pic,name,bio,about,bolo_score;

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }


    /**
     * Returns the stored name passed through DorvoVikUtils.capWordFirstLetter, not the raw field.
     * A name read back here can therefore differ from what setName stored, while toString shows
     * the raw value.
     */
    public String getName() {
        return DorvoVikUtils.capWordFirstLetter(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getBolo_score() {
        return bolo_score;
    }

    public void setBolo_score(String bolo_score) {
        this.bolo_score = bolo_score;
    }


    public boolean isIs_business() {
        return is_business;
    }

    public void setIs_business(boolean is_business) {
        this.is_business = is_business;
    }

    /**
     * Not assigned by any constructor, so it relies on the boolean default false; is_following
     * does the same.
     */
    boolean is_business;

    public String getCover_pic() {
        return cover_pic;
    }

    public void setCover_pic(String cover_pic) {
        this.cover_pic = cover_pic;
    }

    private String cover_pic;

    /**
     * Concatenates the fields directly, so nulls print as the word null; gender and income are
     * left out.
     */
    @Override
    public String toString() {
        return "User{" +
                "profile_pic='" + profile_pic + '\'' +
                ", name='" + name + '\'' +
                ", username='" + username + '\'' +
                ", bio='" + bio + '\'' +
                ", about='" + about + '\'' +
                ", bolo_score='" + bolo_score + '\'' +
                ", answer_count='" + answer_count + '\'' +
                ", question_count='" + question_count + '\'' +
                ", insta_link='" + insta_link + '\'' +
                ", twitter_link='" + twitter_link + '\'' +
                ", cover_pic='" + cover_pic + '\'' +
                ", views_count='" + views_count + '\'' +
                ", total_views_count='" + total_views_count + '\'' +
                ", date_joined='" + date_joined + '\'' +
                ", mobile_no='" + mobile_no + '\'' +
                ", paytm_no='" + paytm_no + '\'' +
                ", vb_count=" + vb_count +
                ", is_super_star=" + is_super_star +
                ", is_expert=" + is_expert +
                ", is_business=" + is_business +
                ", is_following=" + is_following +
                ", user_id=" + user_id +
                ", follow_count='" + follow_count + '\'' +
                ", follower_count='" + follower_count + '\'' +
                '}';
    }
}
