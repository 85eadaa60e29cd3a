/*
 * Binds the fragment's annotated view fields. The constructor finds each view by id inside the
 * given root view, checks its type and assigns it to the matching package-private field, and
 * unbind sets the same fields back to null. ButterKnife.bind in the fragment's onCreateView
 * creates this object and returns it as the fragment's Unbinder.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class IntrusionMonitoringFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared and is checked before a second clear.
   */
  private IntrusionMonitoringFragment target;

  @UiThread
  public IntrusionMonitoringFragment_ViewBinding(IntrusionMonitoringFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the layout or the view has another type,
    // naming the field through its quoted description, so one missing view stops the binding.
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, "field 'radioButton1'", RadioButton.class);
    target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, "field 'radioButton2'", RadioButton.class);
    target.radioButton3 = Utils.findRequiredViewAsType(source, R.id.radioButton3, "field 'radioButton3'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.radioButtonText1 = Utils.findRequiredViewAsType(source, R.id.radioButtonText1, "field 'radioButtonText1'", TextView.class);
    target.radioButtonText2 = Utils.findRequiredViewAsType(source, R.id.radioButtonText2, "field 'radioButtonText2'", TextView.class);
    target.radioButtonText3 = Utils.findRequiredViewAsType(source, R.id.radioButtonText3, "field 'radioButtonText3'", TextView.class);
    target.lblToolheader = Utils.findRequiredViewAsType(source, R.id.lblToolheader, "field 'lblToolheader'", TextView.class);
    target.lblheader = Utils.findRequiredViewAsType(source, R.id.lblheader, "field 'lblheader'", TextView.class);
    target.ll_intrusion_types = Utils.findRequiredViewAsType(source, R.id.ll_intrusion_types, "field 'll_intrusion_types'", LinearLayout.class);
    target.ll_Intrusion_device = Utils.findRequiredViewAsType(source, R.id.ll_Intrusion_device, "field 'll_Intrusion_device'", LinearLayout.class);
    target.lblDeviceType = Utils.findRequiredViewAsType(source, R.id.lblDeviceType, "field 'lblDeviceType'", ImageView.class);
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", TextView.class);
    target.lblDeviceLastSeen = Utils.findRequiredViewAsType(source, R.id.lblDeviceLastSeen, "field 'lblDeviceLastSeen'", TextView.class);
    target.llEset = Utils.findRequiredViewAsType(source, R.id.llEset, "field 'llEset'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntrusionMonitoringFragment target = this.target;
    // A second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the check above fails on any
    // later call.
    this.target = null;

    // Nulling every bound field releases the fragment's references to the views.
    target.lblSave = null;
    target.frmBackArrow = null;
    target.radioButton1 = null;
    target.radioButton2 = null;
    target.radioButton3 = null;
    target.radioGroup = null;
    target.radioButtonText1 = null;
    target.radioButtonText2 = null;
    target.radioButtonText3 = null;
    target.lblToolheader = null;
    target.lblheader = null;
    target.ll_intrusion_types = null;
    target.ll_Intrusion_device = null;
    target.lblDeviceType = null;
    target.lblDeviceName = null;
    target.lblDeviceLastSeen = null;
    target.llEset = null;
  }
}
