/*
 * Connects an AppOnOffFragment to its layout. The constructor finds four required views by id in
 * the root view and assigns each one, type-checked, to a fragment field, and unbind nulls them
 * again. unbind may run only once per instance, since it clears the stored target first and throws
 * if it is already gone.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class AppOnOffFragment_ViewBinding implements Unbinder {
  private AppOnOffFragment target;

  @UiThread
  public AppOnOffFragment_ViewBinding(AppOnOffFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgAddApp = Utils.findRequiredViewAsType(source, R.id.imgAddApp, "field 'imgAddApp'", ImageView.class);
    target.rvAppsList = Utils.findRequiredViewAsType(source, R.id.rvAppsList, "field 'rvAppsList'", RecyclerView.class);
    target.lblNoHistory = Utils.findRequiredViewAsType(source, R.id.lblNoHistory, "field 'lblNoHistory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppOnOffFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a later unbind hits the check above.
    this.target = null;

    target.frmBackArrow = null;
    target.imgAddApp = null;
    target.rvAppsList = null;
    target.lblNoHistory = null;
  }
}
