package com.vallafen.gryphon.datamodels.networkhealth;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One node of the network hierarchy (base router or mesh repeater) with its client devices.
 */
public class ConnectedDeviceBean implements Serializable {

    public String device_count = "";
    public String host_name = "";
    public String location = "";
    public ArrayList<NetworkHeirarchyDeviceBean> lstNetworkHeirarchyDeviceBeen = new ArrayList<>();
    public String router_device_id = "";
    public String signal_strength = "";
}
