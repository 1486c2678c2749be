/*
 * Popular user entry with an id, a picture reference, a name and a follow flag. The three string
 * setters return this, so they can be chained, while setFollowing returns void.
 */
package com.dorvovik.dorvovik.data;

public class PopularBoloIndyans {

    private String user_id;
    private String profile_pic;
    private String user_name;

    /**
     * Starts false; only setFollowing changes it.
     */
    private boolean isFollowing;

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public String getUser_id() {
        return user_id;
    }

    public PopularBoloIndyans setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public PopularBoloIndyans setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
        return this;
    }

    public String getUser_name() {
        return user_name;
    }

    public PopularBoloIndyans setUser_name(String user_name) {
        this.user_name = user_name;
        return this;
    }
}
