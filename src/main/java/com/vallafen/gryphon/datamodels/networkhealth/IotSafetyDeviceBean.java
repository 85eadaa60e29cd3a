package com.vallafen.gryphon.datamodels.networkhealth;

import java.io.Serializable;

/**
 * One device of the IoT port-safety list.
 */
public class IotSafetyDeviceBean implements Serializable {

    public String device_id = "";
    public String host_name = "";
    public String ip_address = "";
    public String ports = "";
    public boolean safe;
}
