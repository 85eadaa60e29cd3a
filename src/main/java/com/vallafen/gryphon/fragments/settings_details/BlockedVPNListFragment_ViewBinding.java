/*
 * Binds the fragment's five view fields for ButterKnife. The constructor looks up each view by id
 * in the source view and assigns it to the matching field, failing if a view is missing or has the
 * wrong type. unbind sets the same fields back to null and drops its target.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class BlockedVPNListFragment_ViewBinding implements Unbinder {
  private BlockedVPNListFragment target;

  @UiThread
  public BlockedVPNListFragment_ViewBinding(BlockedVPNListFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblIPClearAll = Utils.findRequiredViewAsType(source, R.id.lblIPClearAll, "field 'lblIPClearAll'", TextView.class);
    target.imgIPClearAll = Utils.findRequiredViewAsType(source, R.id.imgIPClearAll, "field 'imgIPClearAll'", TextView.class);
    target.lblNoURLs = Utils.findRequiredViewAsType(source, R.id.lblNoURLs, "field 'lblNoURLs'", TextView.class);
    target.rvURLs = Utils.findRequiredViewAsType(source, R.id.rvURLs, "field 'rvURLs'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlockedVPNListFragment target = this.target;
    // A second call to unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblIPClearAll = null;
    target.imgIPClearAll = null;
    target.lblNoURLs = null;
    target.rvURLs = null;
  }
}
