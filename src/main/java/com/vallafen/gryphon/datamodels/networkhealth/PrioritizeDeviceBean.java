package com.vallafen.gryphon.datamodels.networkhealth;

import java.io.Serializable;

/**
 * One device that can be given bandwidth priority.
 */
public class PrioritizeDeviceBean implements Serializable {

    public String device_id = "";
    public String device_name = "";
    public boolean is_prioritized;
}
