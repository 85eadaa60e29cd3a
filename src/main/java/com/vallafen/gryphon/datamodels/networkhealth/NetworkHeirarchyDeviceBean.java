package com.vallafen.gryphon.datamodels.networkhealth;

import java.io.Serializable;

/**
 * One client device connected to a node of the network hierarchy.
 */
public class NetworkHeirarchyDeviceBean implements Serializable {

    public String band = "";
    public String device_id = "";
    public String device_name = "";
    public String device_type = "";
    public String is_home = "";
    public String signal_strength = "";
}
