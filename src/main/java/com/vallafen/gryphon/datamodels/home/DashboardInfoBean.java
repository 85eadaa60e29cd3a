package com.vallafen.gryphon.datamodels.home;

import android.graphics.drawable.Drawable;

/**
 * One info line of the dashboard (paused user or device, bedtime, homework).
 */
public class DashboardInfoBean {

    public boolean bed_time;
    public boolean device_pause;
    public Drawable image;
    public String info_text = "";
    public boolean internet_pause;
    public String type = "";
    public String user_id = "";
    public String user_name = "";
    public boolean work_time;
}
