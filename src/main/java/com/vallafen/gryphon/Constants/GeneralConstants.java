/*
 * Two integer codes separating device-selected from user-selected outcomes when a new device
 * connects.
 */
package com.vallafen.gryphon.Constants;

public class GeneralConstants {
    public static final int NEW_DEVICE_CONNECTED_DEVICE_SELECTED=1301;
    public static final int NEW_DEVICE_CONNECTED_USER_SELECTED=1302;
}
