package com.vallafen.gryphon.datamodels.notificationlist;

/**
 * Spacer or section row in the notification and device lists.
 */
public class EmptySpaceBean {

    public String type = "";
}
