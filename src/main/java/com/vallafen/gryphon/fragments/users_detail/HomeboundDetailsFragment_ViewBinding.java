/*
 * Connects a HomeboundDetailsFragment's fields to the views in its layout with Butter Knife, then
 * releases them. The constructor looks up four views by id under the given root view and stores
 * them in the fragment, and unbind sets those fields back to null.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class HomeboundDetailsFragment_ViewBinding implements Unbinder {
  private HomeboundDetailsFragment target;

  /**
   * Each lookup throws if its id is not found under source or the view is not of the requested
   * class, so the layout must contain all four ids.
   */
  @UiThread
  public HomeboundDetailsFragment_ViewBinding(HomeboundDetailsFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.ivHomeboundOnOff = Utils.findRequiredViewAsType(source, R.id.ivHomeboundOnOff, "field 'ivHomeboundOnOff'", ImageView.class);
    target.lblRemoveHomebound = Utils.findRequiredViewAsType(source, R.id.lblRemoveHomebound, "field 'lblRemoveHomebound'", TextView.class);
    target.rytHomeboundConnectionHistory = Utils.findRequiredViewAsType(source, R.id.rytHomeboundConnectionHistory, "field 'rytHomeboundConnectionHistory'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeboundDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind finds null above and throws
    // instead of running twice.
    this.target = null;

    target.frmBackArrow = null;
    target.ivHomeboundOnOff = null;
    target.lblRemoveHomebound = null;
    target.rytHomeboundConnectionHistory = null;
  }
}
