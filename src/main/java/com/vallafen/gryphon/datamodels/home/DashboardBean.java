package com.vallafen.gryphon.datamodels.home;

/**
 * Device counters and internet state shown on the dashboard.
 */
public class DashboardBean {

    public String connected_things = "";
    public String internet_status = "";
    public String managed_devices = "";
    public String media_devices = "";
    public String status = "";
    public String total_devices = "";
    public String unmanged_devices = "";
}
