/*
 * Plain holder for a network name, password and broadcast flag.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

class WifiObjects {
    public String ssid = "";
    public String password = "";
    public boolean broad_cast = false;
}
