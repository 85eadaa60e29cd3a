/*
 * Holds a client device's identity, type, category, addresses and port forwarding as Strings that
 * start empty. It is Serializable, so DashboardDevicesAdapter can put it whole into a Bundle for
 * the device details screen.
 */
package com.vallafen.gryphon.datamodels.users;

import java.io.Serializable;

/**
 * One client device of the router.
 */
public class DeviceBean implements Serializable {

    public String category = "";
    public String device_id = "";
    public String device_name = "";
    public String device_type = "";
    public String homebound = "";
    public String internet_status = "";
    public String intrusion_monitoring = "";
    public String ip_address = "";
    public String Ip_Type = "";
    public String isStaticIP = "";
    public String last_seen = "";
    public String manufacturer = "";
    public String port_forwarding = "";
    public String port_forwarding_rules = "";
    public String static_ip = "";
    public String user_id = "";
}
