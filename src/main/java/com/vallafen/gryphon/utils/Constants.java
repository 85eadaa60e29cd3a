/*
 * Holds app-wide constants: a sample key string and five distinct integer codes, 1001 through
 * 1005, kept unique so callers can tell them apart.
 */
package com.vallafen.gryphon.utils;

public class Constants {
    public static final String SAMPLE = "SAMPLE";

    public static final int USER_ADAPTER_HANDLER_POSITION = 1001;
    public static final int DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION = 1002;
    public static final int DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION = 1003;
    public static final int PRIORITIZE_CHECK = 1004;
    public static final int USER_SCREEN_REFRESH = 1005;



}
