package com.vallafen.gryphon.datamodels.notificationlist;

import java.io.Serializable;

/**
 * One port of an open-port notification (filled by Gson).
 */
public class NewOpenPortBean implements Serializable {

    public String port = "";
    public String serviceName = "";
}
