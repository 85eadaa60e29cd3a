/*
 * Holds a notification's text (title, teaser, content and page title), an icon link, and an action
 * button with its URL, alongside the ids and timestamps of the record. Every field is a String
 * that starts empty.
 */
package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One item of the pending notifications of its group.
 */
public class CustomeNotificationBean implements Serializable {

    public String __v = "";
    public String action_button = "";
    public String action_url = "";
    public String createdAt = "";
    public String device_id = "";
    public String notification_content = "";
    public String notification_content_id = "";
    public String notification_icon_url = "";
    public String notification_page_title = "";
    public String notification_teaser_text = "";
    public String notification_title = "";
    public String type = "";
    public String updatedAt = "";
    public String user_id = "";
}
