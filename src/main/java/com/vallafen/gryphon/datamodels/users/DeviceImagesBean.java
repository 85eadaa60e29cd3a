package com.vallafen.gryphon.datamodels.users;

/**
 * One device type with its icon, offered when choosing a device type.
 */
public class DeviceImagesBean {

    public String device_category = "";
    public int device_image;
    public String device_type = "";
    public String selected = "";
}
