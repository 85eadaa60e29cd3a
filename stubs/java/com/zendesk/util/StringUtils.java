/*
 * A small stand-in for the Zendesk SDK 1.x class StringUtils, which is not served here.
 */
package com.zendesk.util;

public class StringUtils {

    public static boolean hasLength(String value) {
        return value != null && value.length() > 0;
    }
}
