/*
 * Carries a suggested user's name, user name and picture; with no constructor taking arguments,
 * each value starts null and is filled in only through its setter.
 */
package com.dorvovik.dorvovik.data;

/**
 * A user suggested for an "@" mention.
 */
public class Mention {
    private String name;
    private String user_name;
    private String profile_pic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }
}
