/*
 * Holds one in-app notification as plain strings that are set through the constructor or the
 * setters and read back unchanged through the getters.
 */
package com.dorvovik.dorvovik.data;

/**
 * One row of the in-app notification list. All values are kept as the strings the server sent;
 * topic_id is not part of the constructor and stays null until set.
 */
public class InAppNotification {
    private String title;
    private String created_at;
    private String read_status;
    private String instance_id;
    private String actor_profile_pic;
    private String id;
    private String notification_type;
    private String topic_id;

    /**
     * Stores the arguments as given, with no null or format checks, so a null title or a
     * created_at in any format reaches the getters exactly as passed; the seven parameters are all
     * strings, so two swapped arguments still compile and land in the wrong fields.
     */
    public InAppNotification(String title, String created_at, String read_status, String instance_id,
                             String actor_profile_pic, String id, String notification_type) {
        this.title = title;
        this.created_at = created_at;
        this.read_status = read_status;
        this.instance_id = instance_id;
        this.actor_profile_pic = actor_profile_pic;
        this.id = id;
        this.notification_type = notification_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public String getInstance_id() {
        return instance_id;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public String getActor_profile_pic() {
        return actor_profile_pic;
    }

    public void setActor_profile_pic(String actor_profile_pic) {
        this.actor_profile_pic = actor_profile_pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getTopic_id() {
        return topic_id;
    }

    /**
     * Gives topic_id a value after construction; calling it again replaces the earlier id, and
     * passing null puts the field back to its unset state.
     */
    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }
}
