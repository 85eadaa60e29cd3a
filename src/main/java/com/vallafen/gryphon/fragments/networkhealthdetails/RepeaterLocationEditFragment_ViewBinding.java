/*
 * Looks up the views of a repeater location editing screen by resource id, writes them into the
 * fragment's fields, and clears them again on unbind. All lookups run in the constructor, on the
 * UI thread, against the root view passed in, so the layout must hold every listed id before the
 * fragment can use any field. unbind reads and nulls the held target first, which makes this
 * binder single-use, and then sets each field back to null so the fragment no longer holds the
 * views.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class RepeaterLocationEditFragment_ViewBinding implements Unbinder {
  private RepeaterLocationEditFragment target;

  @UiThread
  public RepeaterLocationEditFragment_ViewBinding(RepeaterLocationEditFragment target,
      View source) {
    // Kept so unbind can reach the same fragment later; it is the only state this object holds.
    this.target = target;

    // Each call throws IllegalStateException if the id is missing from source or the found view is
    // not an instance of the given class, and the quoted field name appears in that message;
    // binding stops at the first failing field, so fields after it stay unset.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.imgSignalStrength = Utils.findRequiredViewAsType(source, R.id.imgSignalStrength, "field 'imgSignalStrength'", ImageView.class);
    target.lblSelectLocation = Utils.findRequiredViewAsType(source, R.id.lblSelectLocation, "field 'lblSelectLocation'", TextView.class);
    target.lblSpinnerLocation = Utils.findRequiredViewAsType(source, R.id.lblSpinnerLocation, "field 'lblSpinnerLocation'", TextView.class);
    target.spinLocation = Utils.findRequiredViewAsType(source, R.id.spinLocation, "field 'spinLocation'", Spinner.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    target.rvLocations = Utils.findRequiredViewAsType(source, R.id.rvLocations, "field 'rvLocations'", RecyclerView.class);
    target.llLocations = Utils.findRequiredViewAsType(source, R.id.llLocations, "field 'llLocations'", LinearLayout.class);
    // The field scLocations is filled from the id ssLocations, so the field name and the layout id
    // differ; a failure message names the field, not the id.
    target.scLocations = Utils.findRequiredViewAsType(source, R.id.ssLocations, "field 'scLocations'", ScrollView.class);
    target.txtOthers = Utils.findRequiredViewAsType(source, R.id.txtOthers, "field 'txtOthers'", EditText.class);
    target.lblRepeaterIDName = Utils.findRequiredViewAsType(source, R.id.lblRepeaterIDName, "field 'lblRepeaterIDName'", TextView.class);
    target.lblConnectToName = Utils.findRequiredViewAsType(source, R.id.lblConnectToName, "field 'lblConnectToName'", TextView.class);
    target.lblConnectPreferenceName = Utils.findRequiredViewAsType(source, R.id.lblConnectPreferenceName, "field 'lblConnectPreferenceName'", TextView.class);
    // This icon field, like iconLocationName below, is bound as a TextView, so the layout must
    // declare a text view under this id.
    target.iconConnectPreferenceName = Utils.findRequiredViewAsType(source, R.id.iconConnectPreferenceName, "field 'iconConnectPreferenceName'", TextView.class);
    target.llDaisyChainItems = Utils.findRequiredViewAsType(source, R.id.llDaisyChainItems, "field 'llDaisyChainItems'", LinearLayout.class);
    target.lblRestartRepeater = Utils.findRequiredViewAsType(source, R.id.lblRestartRepeater, "field 'lblRestartRepeater'", TextView.class);
    target.lblLocationName = Utils.findRequiredViewAsType(source, R.id.lblLocationName, "field 'lblLocationName'", TextView.class);
    target.iconLocationName = Utils.findRequiredViewAsType(source, R.id.iconLocationName, "field 'iconLocationName'", TextView.class);
    target.lblSelectLocationHeader = Utils.findRequiredViewAsType(source, R.id.lblSelectLocationHeader, "field 'lblSelectLocationHeader'", TextView.class);
    target.rlConnectPreferenceText = Utils.findRequiredViewAsType(source, R.id.rlConnectPreferenceText, "field 'rlConnectPreferenceText'", RelativeLayout.class);
    target.ll_2G_channel_selection = Utils.findRequiredViewAsType(source, R.id.ll_2G_channel_selection, "field 'll_2G_channel_selection'", LinearLayout.class);
    target.lbl_channel_selection = Utils.findRequiredViewAsType(source, R.id.lbl_channel_selection, "field 'lbl_channel_selection'", TextView.class);
    // This lookup checks only that the id exists and keeps the result as a plain View, with no
    // class check.
    target.view_2_4_channel = Utils.findRequiredView(source, R.id.view_2_4_channel, "field 'view_2_4_channel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RepeaterLocationEditFragment target = this.target;
    // Fails on a second call, since the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the 26 bound fields is reset here in binding order, so a field added to the
    // constructor needs a matching line in this method.
    target.lblTitle = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNext = null;
    target.imgSignalStrength = null;
    target.lblSelectLocation = null;
    target.lblSpinnerLocation = null;
    target.spinLocation = null;
    target.lblLoading = null;
    target.rvLocations = null;
    target.llLocations = null;
    target.scLocations = null;
    target.txtOthers = null;
    target.lblRepeaterIDName = null;
    target.lblConnectToName = null;
    target.lblConnectPreferenceName = null;
    target.iconConnectPreferenceName = null;
    target.llDaisyChainItems = null;
    target.lblRestartRepeater = null;
    target.lblLocationName = null;
    target.iconLocationName = null;
    target.lblSelectLocationHeader = null;
    target.rlConnectPreferenceText = null;
    target.ll_2G_channel_selection = null;
    target.lbl_channel_selection = null;
    target.view_2_4_channel = null;
  }
}
