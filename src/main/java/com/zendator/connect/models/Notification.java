/*
 * Carries one notification: title, description, redirect link, image link and added date-time, all
 * as text. No constructor sets them, so every field stays null until its setter runs, and each
 * getter returns the raw value.
 */
package com.zendator.connect.models;

public class Notification {
    private String notification_description;
    private String notification_title;
    private String redirect_link;
    private String image_link;
    private String added_datetime;

    /**
     * The date-time is returned as the stored text, with no parsing.
     */
    public String getAdded_datetime() {
        return added_datetime;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getNotification_description() {
        return notification_description;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public String getRedirect_link() {
        return redirect_link;
    }

    public void setAdded_datetime(String added_datetime) {
        this.added_datetime = added_datetime;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public void setNotification_description(String notification_description) {
        this.notification_description = notification_description;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public void setRedirect_link(String redirect_link) {
        this.redirect_link = redirect_link;
    }
}
