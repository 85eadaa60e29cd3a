/*
 * Connects SetupGryphonMeshNodeFragment's @BindView fields to the views of its layout and clears
 * them again. The constructor finds each of thirteen views under the given root by resource id and
 * casts it to the field's type. unbind nulls the same fields, so the fragment stops holding views
 * it no longer shows. The constructor must run before unbind, and unbind may run only once.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class SetupGryphonMeshNodeFragment_ViewBinding implements Unbinder {
  private SetupGryphonMeshNodeFragment target;

  /**
   * A view that is missing or of the wrong type stops binding with an exception that names the
   * field. Any later fields then stay unassigned.
   */
  @UiThread
  public SetupGryphonMeshNodeFragment_ViewBinding(SetupGryphonMeshNodeFragment target,
      View source) {
    this.target = target;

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
    // The scroll view's id is ssLocations although the field is scLocations, so renaming either
    // one means updating this line.
    target.scLocations = Utils.findRequiredViewAsType(source, R.id.ssLocations, "field 'scLocations'", ScrollView.class);
    target.txtOthers = Utils.findRequiredViewAsType(source, R.id.txtOthers, "field 'txtOthers'", EditText.class);
  }

  /**
   * The target reference is cleared first, so a second call throws "Bindings already cleared."
   * rather than nulling fields again.
   */
  @Override
  @CallSuper
  public void unbind() {
    SetupGryphonMeshNodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
  }
}
