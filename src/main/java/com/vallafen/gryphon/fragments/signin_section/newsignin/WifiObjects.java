/*
 * Plain holder for an ssid, password and broad_cast flag, defaulting to empty strings and false.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

class WifiObjects {
    public String ssid = "";
    public String password = "";
    public boolean broad_cast = false;
}
