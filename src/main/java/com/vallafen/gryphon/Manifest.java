/*
 * Holds the string name of the app's custom C2D_MESSAGE permission as a constant.
 */
package com.vallafen.gryphon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.vallafen.gryphon.permission.C2D_MESSAGE";
    }
}
