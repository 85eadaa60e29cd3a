/*
 * Looks up each view the WeakPasswordDetectionFragment layout needs inside a given root view and
 * stores it in the fragment's matching field, then clears all those fields again on unbind. The
 * constructor must run on the UI thread after the layout is inflated, and unbind is the only way
 * to release the references it stored. Both methods touch the same twenty-two fields, so a field
 * added to one needs the same entry in the other.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class WeakPasswordDetectionFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled; the constructor sets it and unbind clears it
   * first, so a null value marks the bindings as released.
   */
  private WeakPasswordDetectionFragment target;

  /**
   * Each lookup uses the ButterKnife helper, which throws an exception quoting the field
   * description when the ID is absent from source or the view is not of the given class. A layout
   * missing any of these IDs therefore stops binding at that line and leaves the later fields
   * unset.
   */
  @UiThread
  public WeakPasswordDetectionFragment_ViewBinding(WeakPasswordDetectionFragment target,
      View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.lblIpAddress = Utils.findRequiredViewAsType(source, R.id.lblIpAddress, "field 'lblIpAddress'", TextView.class);
    target.lblMac = Utils.findRequiredViewAsType(source, R.id.lblMac, "field 'lblMac'", TextView.class);
    target.rvWeakPswPorts = Utils.findRequiredViewAsType(source, R.id.rvWeakPswPorts, "field 'rvWeakPswPorts'", RecyclerView.class);
    target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
    target.lblCurrentStatus = Utils.findRequiredViewAsType(source, R.id.lblCurrentStatus, "field 'lblCurrentStatus'", TextView.class);
    target.lblWeakPswChange = Utils.findRequiredViewAsType(source, R.id.lblWeakPswChange, "field 'lblWeakPswChange'", TextView.class);
    target.lblChangeMySelf = Utils.findRequiredViewAsType(source, R.id.lblChangeMySelf, "field 'lblChangeMySelf'", TextView.class);
    target.lblRemindMeLater = Utils.findRequiredViewAsType(source, R.id.lblRemindMeLater, "field 'lblRemindMeLater'", TextView.class);
    target.txtPasswordHelp = Utils.findRequiredViewAsType(source, R.id.txtPasswordHelp, "field 'txtPasswordHelp'", TextView.class);
    target.lblPortNum = Utils.findRequiredViewAsType(source, R.id.lblPortNum, "field 'lblPortNum'", TextView.class);
    target.lblPortPsw = Utils.findRequiredViewAsType(source, R.id.lblPortPsw, "field 'lblPortPsw'", TextView.class);
    target.rlActionButton = Utils.findRequiredViewAsType(source, R.id.rlActionButton, "field 'rlActionButton'", RelativeLayout.class);
    target.rlPswChange = Utils.findRequiredViewAsType(source, R.id.rlPswChange, "field 'rlPswChange'", RelativeLayout.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", EditText.class);
    target.lblConfirmPassword = Utils.findRequiredViewAsType(source, R.id.lblConfirmPassword, "field 'lblConfirmPassword'", TextView.class);
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    target.lblChangePswRescan = Utils.findRequiredViewAsType(source, R.id.lblChangePswRescan, "field 'lblChangePswRescan'", TextView.class);
    target.ivDeviceType = Utils.findRequiredViewAsType(source, R.id.ivDeviceType, "field 'ivDeviceType'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before any views are cleared, so a
    // second call finds null and throws instead of clearing a fragment it no longer owns.
    WeakPasswordDetectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these references are dropped, the fragment no longer holds the old view hierarchy, and
    // any code reading these fields afterwards sees null until a new binding runs.
    target.frmBackArrow = null;
    target.lblName = null;
    target.lblIpAddress = null;
    target.lblMac = null;
    target.rvWeakPswPorts = null;
    target.lblNoPorts = null;
    target.lblCurrentStatus = null;
    target.lblWeakPswChange = null;
    target.lblChangeMySelf = null;
    target.lblRemindMeLater = null;
    target.txtPasswordHelp = null;
    target.lblPortNum = null;
    target.lblPortPsw = null;
    target.rlActionButton = null;
    target.rlPswChange = null;
    target.txtPassword = null;
    target.txtConfirmPassword = null;
    target.lblConfirmPassword = null;
    target.lblCancel = null;
    target.lblDelete = null;
    target.lblChangePswRescan = null;
    target.ivDeviceType = null;
  }
}
