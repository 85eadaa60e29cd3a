/*
 * Mutable holder for an ssid, a password and two flags, defaulting to empty and false.
 */
package com.vallafen.gryphon.fragments.settings_details;

class WifiObjects {
    public String ssid = "";
    public String password = "";
    public boolean broad_cast = false;
    public boolean enable = false;
}
