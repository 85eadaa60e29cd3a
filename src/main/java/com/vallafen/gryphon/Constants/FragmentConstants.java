/*
 * Integer identifiers for the notification fragment and the open-ports fragment.
 */
package com.vallafen.gryphon.Constants;

public class FragmentConstants {
    public static final int NOTIFICATION_FRAGMENT=1201;
    public static final int OPEN_PORTS_FRAGMENT=1202;
}
