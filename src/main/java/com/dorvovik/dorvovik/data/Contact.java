package com.dorvovik.dorvovik.data;

/**
 * A phone contact. user is the app account matched to the number and stays null for a contact
 * without one. is_invited starts false.
 */
public class Contact {
    private String contact_id;
    private String name;
    private String number;
    private User user;
    private boolean is_invited;

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isIs_invited() {
        return is_invited;
    }

    public void setIs_invited(boolean is_invited) {
        this.is_invited = is_invited;
    }
}
