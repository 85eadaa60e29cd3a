/*
 * Connects a video-list fragment's view fields to views found by id in its inflated layout, and
 * later disconnects them. The constructor looks up five required views inside the given root and
 * assigns them straight into the fragment's fields. unbind drops the link to the fragment and
 * nulls those same five fields, and it can run only once per binding.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class WatchVideoListFragment_ViewBinding implements Unbinder {
    private WatchVideoListFragment target;

    @UiThread
    public WatchVideoListFragment_ViewBinding(WatchVideoListFragment target, View source) {
        this.target = target;

        // Each lookup searches only inside source and casts to the given class; if the id is
        // absent or the view has another type, it throws an exception whose message names the
        // quoted field.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.rvWatchVideosList = Utils.findRequiredViewAsType(source, R.id.rvWatchVideosList, "field 'rvWatchVideosList'", RecyclerView.class);
        target.lblNoVideoNotifications = Utils.findRequiredViewAsType(source, R.id.lblNoVideoNotifications, "field 'lblNoVideoNotifications'", TextView.class);
        target.frmDetails = Utils.findRequiredViewAsType(source, R.id.frmDetails, "field 'frmDetails'", FrameLayout.class);
        target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WatchVideoListFragment target = this.target;
        // After the first unbind the target is null, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frmBackArrow = null;
        target.rvWatchVideosList = null;
        target.lblNoVideoNotifications = null;
        target.frmDetails = null;
        target.lblLoading = null;
    }
}
