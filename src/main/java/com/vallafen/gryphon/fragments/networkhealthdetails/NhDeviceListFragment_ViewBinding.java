/*
 * Binds and clears NhDeviceListFragment's six view fields. The constructor looks up each id in the
 * source view and casts it to the field's type, throwing if a view is missing or of another type.
 * unbind nulls the same fields and may be called only once.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class NhDeviceListFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which marks the binding as cleared.
     */
    private NhDeviceListFragment target;

    @UiThread
    public NhDeviceListFragment_ViewBinding(NhDeviceListFragment target, View source) {
        this.target = target;

        // Every field is required, so a layout without one of these ids fails here during bind.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
        target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
        target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
        target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NhDeviceListFragment target = this.target;
        // A second unbind finds target null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frmBackArrow = null;
        target.rvDevices = null;
        target.lblDeviceLoading = null;
        target.lnrDeviceList = null;
        target.lblNoDevices = null;
        target.lblTitle = null;
    }
}
