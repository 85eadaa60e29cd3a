/*
 * Pairs a help video's title with its URL, both starting empty.
 */
package com.vallafen.gryphon.datamodels.settings;

/**
 * One help video.
 */
public class WatchVideoList {

    public String title = "";
    public String video_url = "";
}
