/*
 * Attaches seven views from a layout to a ScreenTimeAddNewTimeFragment and detaches them on
 * unbind, using the same one-pass required lookup and one-shot teardown as the other bindings in
 * this package.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class ScreenTimeAddNewTimeFragment_ViewBinding implements Unbinder {
  private ScreenTimeAddNewTimeFragment target;

  @UiThread
  public ScreenTimeAddNewTimeFragment_ViewBinding(ScreenTimeAddNewTimeFragment target,
      View source) {
    this.target = target;

    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblAllowanceTime = Utils.findRequiredViewAsType(source, R.id.lblAllowanceTime, "field 'lblAllowanceTime'", TextView.class);
    // The field lblRewardTime is filled from id lbl_RewardTime, so renaming either the field or
    // the layout id needs this line changed to match. The quoted description names the field, not
    // the id.
    target.lblRewardTime = Utils.findRequiredViewAsType(source, R.id.lbl_RewardTime, "field 'lblRewardTime'", TextView.class);
    target.rl_AllowedTime = Utils.findRequiredViewAsType(source, R.id.rl_AllowedTime, "field 'rl_AllowedTime'", RelativeLayout.class);
    target.rl_RewardTime = Utils.findRequiredViewAsType(source, R.id.rl_RewardTime, "field 'rl_RewardTime'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenTimeAddNewTimeFragment target = this.target;
    // Guards against a repeated unbind: target is null after the first call, so the second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all seven fields releases the fragment's hold on the bound view tree.
    target.lblHeader = null;
    target.frmBackArrow = null;
    target.lblSave = null;
    target.lblAllowanceTime = null;
    target.lblRewardTime = null;
    target.rl_AllowedTime = null;
    target.rl_RewardTime = null;
  }
}
