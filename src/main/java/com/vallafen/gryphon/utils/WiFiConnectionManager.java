/*
 * Joins the phone to a named Wi-Fi network. requestWIFIConnection checks the current SSID first,
 * then the last scan results, and then adds or updates a saved profile and switches to it. Both
 * methods use the one WifiManager taken from the application context in the constructor.
 * enableWifi is separate from the request. Errors are logged through Utilities rather than thrown.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the phone to a router's setup Wi-Fi through WifiManager. requestWIFIConnection returns
 * ALREADY_CONNECTED when the phone is on that network, SSID_NOT_FOUND when the last scan does not
 * list it, CONNECTION_REQUESTED when a join was started (callers then poll the current SSID), and
 * CONNECTION_FAILED when the network could not be added.
 */
public class WiFiConnectionManager {

    /**
     * Result codes of requestWIFIConnection; callers compare against these values.
     */
    public static final int ALREADY_CONNECTED = 1;
    public static final int SSID_NOT_FOUND = 2;
    public static final int CONNECTION_REQUESTED = 3;
    public static final int CONNECTION_FAILED = 4;

    /**
     * Kept for Utilities.getCurrentSsid, which is given the activity.
     */
    Activity thisActivity;
    WifiManager wifiManager;

    public WiFiConnectionManager(Activity thisActivity) {
        this.thisActivity = thisActivity;
        wifiManager = (WifiManager) thisActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void enableWifi() {
        try {
            // Turns Wi-Fi on only when it is off. Any exception from the call is logged and
            // swallowed, so callers get no sign that it failed.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        } catch (Exception e) {
            Utilities.logErrors("WiFiConnectionManager enableWifi : " + e.getLocalizedMessage());
        }
    }

    /**
     * SSID is the plain network name; it is wrapped in quotes below for the saved profile. A null
     * or empty PASSWORD makes an open network.
     */
    public int requestWIFIConnection(String SSID, String PASSWORD) {
        if (Utilities.getCurrentSsid(thisActivity).equals(SSID)) {
            Utilities.logI("WiFiConnectionManager already connected to " + SSID);
            return ALREADY_CONNECTED;
        }

        boolean isFound = false;
        try {
            // Searches the results of the last scan, which may be null, for an exact SSID match;
            // no new scan is waited for here.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    if (SSID.equals(scanResult.SSID)) {
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound) {
                // A fresh scan lets a later request or the Wi-Fi settings list find it.
                wifiManager.startScan();
                Utilities.logI("WiFiConnectionManager " + SSID + " not found in scan results");
                return SSID_NOT_FOUND;
            }

            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration wants plain-text SSIDs and keys wrapped in double quotes, so MyNet
            // becomes "MyNet".
            config.SSID = "\"" + SSID + "\"";
            // An empty or null password selects an open network with no key management; any other
            // value sets WPA-PSK.
            if (PASSWORD == null || PASSWORD.length() == 0) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + PASSWORD + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }

            // -1 is WifiManager's failure value for both updateNetwork and addNetwork, so here it
            // also means the profile is not saved yet.
            int netId = -1;
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                // A saved profile with the same quoted SSID is updated in place with the new key,
                // so repeated requests do not add duplicate profiles. If the update fails, the
                // code falls through to addNetwork.
                for (WifiConfiguration configured : configuredNetworks) {
                    if (config.SSID.equals(configured.SSID)) {
                        config.networkId = configured.networkId;
                        netId = wifiManager.updateNetwork(config);
                        break;
                    }
                }
            }
            if (netId == -1) {
                netId = wifiManager.addNetwork(config);
            }
            if (netId == -1) {
                Utilities.logErrors("WiFiConnectionManager requestWIFIConnection : could not add network " + SSID);
                return CONNECTION_FAILED;
            }

            // Drops the current link, enables the new network with disableOthers set, then
            // reconnects. The join completes later, so the method only reports that it was
            // requested.
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
            Utilities.logI("WiFiConnectionManager connection requested to " + SSID);
        } catch (Exception e) {
            Utilities.logErrors("WiFiConnectionManager requestWIFIConnection : " + e.getLocalizedMessage());
        }
        return CONNECTION_REQUESTED;
    }
}
