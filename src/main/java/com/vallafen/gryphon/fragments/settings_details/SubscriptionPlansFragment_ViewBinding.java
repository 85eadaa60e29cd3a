/*
 * Finds thirteen views of a subscription-plans screen, two of them RecyclerView lists, under a
 * root view and assigns them to fields of a SubscriptionPlansFragment. unbind later sets those
 * same fields back to null. Construction binds every view at once, and the stored target tracks
 * that unbind is allowed only once.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * <h1>SubscriptionPlansFragment_ViewBinding</h1>
 * This class bind Views and UI components
 */
public class SubscriptionPlansFragment_ViewBinding implements Unbinder {
    /**
     * This is non-null from construction until unbind, and its null value is how a repeated unbind
     * is detected.
     */
    private SubscriptionPlansFragment target;

    /**
     * Call on the UI thread after the fragment's layout is inflated. If source lacks any of the
     * thirteen ids or holds a mistyped view, the first such lookup throws and the fields after it
     * are not assigned.
     */
    @UiThread
    public SubscriptionPlansFragment_ViewBinding(SubscriptionPlansFragment target, View source) {
        this.target = target;

        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        // This only stores the list view; no adapter or layout manager is set on it here.
        target.rvSubscriptionHistory = Utils.findRequiredViewAsType(source, R.id.rvSubscriptionHistory, "field 'rvSubscriptionHistory'", RecyclerView.class);
        target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
        target.lblNoSubscriptionHistory = Utils.findRequiredViewAsType(source, R.id.lblNoSubscriptionHistory, "field 'lblNoSubscriptionHistory'", TextView.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.lblPaymentHistory= Utils.findRequiredViewAsType(source, R.id.lblPaymentHistory, "field 'lblPaymentHistory'", TextView.class);
        target.lblSubscriptionHistory= Utils.findRequiredViewAsType(source, R.id.lblSubscriptionHistory, "field 'lblSubscriptionHistory'", TextView.class);
        target.rytPaymentHistory= Utils.findRequiredViewAsType(source, R.id.rytPaymentHistory, "field 'rytPaymentHistory'", RelativeLayout.class);
        target.rytSubscriptionHistory= Utils.findRequiredViewAsType(source, R.id.rytSubscriptionHistory, "field 'rytSubscriptionHistory'", RelativeLayout.class);
        target.rytSubscribe= Utils.findRequiredViewAsType(source, R.id.rytSubscribe, "field 'rytSubscribe'", RelativeLayout.class);
        target.lblSubscribe= Utils.findRequiredViewAsType(source, R.id.lblSubscribe, "field 'lblSubscribe'", TextView.class);
        target.lblCancelAutoSubscription= Utils.findRequiredViewAsType(source, R.id.lblCancelAutoSubscription, "field 'lblCancelAutoSubscription'", TextView.class);
        target.rvSubscriptionPlansList = Utils.findRequiredViewAsType(source, R.id.rvSubscriptionPlansList, "field 'rvSubscriptionPlansList'", RecyclerView.class);
    }

    /**
     * Subclasses that override this must call it. Each field assigned in the constructor is
     * nulled, so the fragment keeps no views after its layout is released.
     */
    @Override
    @CallSuper
    public void unbind() {
        SubscriptionPlansFragment target = this.target;
        // Any call after the first throws here, because that earlier call nulled the field on the
        // next line.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frmBackArrow = null;
        target.rvSubscriptionHistory = null;
        target.lblDeviceLoading = null;
        target.lblNoSubscriptionHistory = null;
        target.lblTitle = null;
        target.lblPaymentHistory = null;
        target.lblSubscriptionHistory = null;
        target.rytPaymentHistory = null;
        target.rytSubscriptionHistory = null;
        target.rytSubscribe = null;
        target.lblSubscribe = null;
        target.lblCancelAutoSubscription = null;
        target.rvSubscriptionPlansList = null;
    }
}
