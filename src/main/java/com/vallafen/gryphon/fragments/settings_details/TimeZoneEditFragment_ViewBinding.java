/*
 * Binds each view field of TimeZoneEditFragment to the view with the matching id under a given
 * root view, and clears those fields again on unbind. The constructor does every lookup at once,
 * and unbind may run only once, after which the fragment's view fields are null.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class TimeZoneEditFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private TimeZoneEditFragment target;

    /**
     * Each lookup throws if the id is missing under source or the view has another type, so the
     * layout must contain every id listed. The id ssLocations is bound to the field scLocations.
     */
    @UiThread
    public TimeZoneEditFragment_ViewBinding(TimeZoneEditFragment target, View source) {
        this.target = target;

        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.lblSelectLocationHeader = Utils.findRequiredViewAsType(source, R.id.lblSelectLocationHeader, "field 'lblSelectLocationHeader'", TextView.class);
        target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
        target.imgSignalStrength = Utils.findRequiredViewAsType(source, R.id.imgSignalStrength, "field 'imgSignalStrength'", ImageView.class);
        target.lblSelectLocation = Utils.findRequiredViewAsType(source, R.id.lblSelectLocation, "field 'lblSelectLocation'", TextView.class);
        target.lblSpinnerLocation = Utils.findRequiredViewAsType(source, R.id.lblSpinnerLocation, "field 'lblSpinnerLocation'", TextView.class);
        target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
        target.rvLocations = Utils.findRequiredViewAsType(source, R.id.rvLocations, "field 'rvLocations'", RecyclerView.class);
        target.llLocations = Utils.findRequiredViewAsType(source, R.id.llLocations, "field 'llLocations'", LinearLayout.class);
        target.scLocations = Utils.findRequiredViewAsType(source, R.id.ssLocations, "field 'scLocations'", ScrollView.class);
        target.txtOthers = Utils.findRequiredViewAsType(source, R.id.txtOthers, "field 'txtOthers'", EditText.class);
        target.txtCountrySearch= Utils.findRequiredViewAsType(source, R.id.txtCountrySearch, "field 'txtCountrySearch'", EditText.class);
        // view_auto is a plain View, so it is fetched without a type check.
        target.view_auto= Utils.findRequiredView(source, R.id.view_auto, "field 'view_auto'");
    }

    /**
     * target is cleared first, so a second call throws IllegalStateException; each field is then
     * set to null so the fragment no longer holds these views.
     */
    @Override
    @CallSuper
    public void unbind() {
        TimeZoneEditFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lblTitle = null;
        target.lblSelectLocationHeader = null;
        target.frmHelp = null;
        target.frmBackArrow = null;
        target.lblNext = null;
        target.imgSignalStrength = null;
        target.lblSelectLocation = null;
        target.lblSpinnerLocation = null;
        target.lblLoading = null;
        target.rvLocations = null;
        target.llLocations = null;
        target.scLocations = null;
        target.txtOthers = null;
        target.txtCountrySearch = null;
        target.view_auto = null;
    }
}
