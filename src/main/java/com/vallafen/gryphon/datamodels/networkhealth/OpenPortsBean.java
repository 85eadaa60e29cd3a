package com.vallafen.gryphon.datamodels.networkhealth;

import java.io.Serializable;

/**
 * One open port of a device.
 */
public class OpenPortsBean implements Serializable {

    public String name = "";
    public String port = "";
}
