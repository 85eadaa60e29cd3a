/*
 * Binds and clears PortScanDetectionListFragment's five view fields: the back arrow, the port scan
 * RecyclerView, and the loading, empty and delete-all labels. The constructor resolves each
 * required id in the source view with a type check, and unbind sets each field back to null once.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class PortScanDetectionListFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, which nulls it so that a repeated unbind can be detected.
     */
    private PortScanDetectionListFragment target;

    @UiThread
    public PortScanDetectionListFragment_ViewBinding(PortScanDetectionListFragment target, View source) {
        this.target = target;

        // A missing view, or a view of another class, throws here during binding rather than later
        // when the fragment uses the field.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.rvPortScan = Utils.findRequiredViewAsType(source, R.id.rvPortScan, "field 'rvPortScan'", RecyclerView.class);
        target.lblPortScanLoading = Utils.findRequiredViewAsType(source, R.id.lblPortScanLoading, "field 'lblPortScanLoading'", TextView.class);
        target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
        target.lblPortScanDeleteAll = Utils.findRequiredViewAsType(source, R.id.lblPortScanDeleteAll, "field 'lblPortScanDeleteAll'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PortScanDetectionListFragment target = this.target;
        // A second call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frmBackArrow = null;
        target.rvPortScan = null;
        target.lblPortScanLoading = null;
        target.lblNoPorts = null;
        target.lblPortScanDeleteAll = null;
    }
}
