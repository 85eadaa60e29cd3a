/*
 * Binds and clears OpenPortsFragment's eleven view fields: the back arrow, the open ports
 * RecyclerView, the loading and empty labels, the list container, five security detail labels and
 * the device type image. The constructor resolves each id in the source view and casts it to the
 * field's type, throwing if the view is absent or of another type. unbind releases the same views
 * so the fragment keeps no references to a destroyed layout.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class OpenPortsFragment_ViewBinding implements Unbinder {
    /**
     * The fragment receiving the views; unbind clears it so that later unbind calls can detect the
     * cleared state.
     */
    private OpenPortsFragment target;

    @UiThread
    public OpenPortsFragment_ViewBinding(OpenPortsFragment target, View source) {
        this.target = target;

        // Every id is required, so a layout missing any of them throws here and leaves the later
        // fields unassigned.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.rvOpenPorts = Utils.findRequiredViewAsType(source, R.id.rvOpenPorts, "field 'rvOpenPorts'", RecyclerView.class);
        target.lblOpenPortsLoading = Utils.findRequiredViewAsType(source, R.id.lblOpenPortsLoading, "field 'lblOpenPortsLoading'", TextView.class);
        target.lnrPortsList = Utils.findRequiredViewAsType(source, R.id.lnrPortsList, "field 'lnrPortsList'", LinearLayout.class);
        target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
        target.lblSecurityDeviceName = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceName, "field 'lblSecurityDeviceName'", TextView.class);
        target.lblSecurityDeviceIP = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceIP, "field 'lblSecurityDeviceIP'", TextView.class);
        target.lblSecurityDeviceMAC = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceMAC, "field 'lblSecurityDeviceMAC'", TextView.class);
        target.lblSecurityDeviceCount = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceCount, "field 'lblSecurityDeviceCount'", TextView.class);
        target.lblSecurityInfoText = Utils.findRequiredViewAsType(source, R.id.lblSecurityInfoText, "field 'lblSecurityInfoText'", TextView.class);
        target.ivDeviceType = Utils.findRequiredViewAsType(source, R.id.ivDeviceType, "field 'ivDeviceType'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OpenPortsFragment target = this.target;
        // Throws on a second unbind, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields nulled here match the eleven assigned in the constructor; a field added to
        // one list must be added to the other.
        target.frmBackArrow = null;
        target.rvOpenPorts = null;
        target.lblOpenPortsLoading = null;
        target.lnrPortsList = null;
        target.lblNoPorts = null;
        target.lblSecurityDeviceName = null;
        target.lblSecurityDeviceIP = null;
        target.lblSecurityDeviceMAC = null;
        target.lblSecurityDeviceCount = null;
        target.lblSecurityInfoText = null;
        target.ivDeviceType = null;
    }
}
