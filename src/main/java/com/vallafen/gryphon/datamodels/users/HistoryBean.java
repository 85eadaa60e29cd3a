package com.vallafen.gryphon.datamodels.users;

import java.io.Serializable;

/**
 * One browsing-history entry of a user. Two entries for the same url at the same timestamp are
 * equal (the history list drops such duplicates through a HashSet), and the natural order is by
 * timestamp, oldest first.
 */
public class HistoryBean implements Serializable, Comparable<HistoryBean> {

    public String app_name = "";
    public int blocked_state;
    public boolean is_blocked;
    public boolean is_options_visible;
    public String log_time = "";
    public int timestamp;
    public String type = "";
    public String url = "";

    @Override
    public int compareTo(HistoryBean other) {
        return Integer.compare(timestamp, other.timestamp);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HistoryBean))
            return false;
        HistoryBean other = (HistoryBean) obj;
        return timestamp == other.timestamp && String.valueOf(url).equals(String.valueOf(other.url));
    }

    @Override
    public int hashCode() {
        return 31 * timestamp + String.valueOf(url).hashCode();
    }
}
