/*
 * Binds and clears OpenPortsListFragment's five view fields, including the delete-all label. The
 * constructor finds each id in the source view and casts it, throwing when one is missing or of
 * the wrong type. unbind nulls them and throws if called again.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class OpenPortsListFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the null marks the binding as already cleared.
   */
  private OpenPortsListFragment target;

  @UiThread
  public OpenPortsListFragment_ViewBinding(OpenPortsListFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvOpenPorts = Utils.findRequiredViewAsType(source, R.id.rvOpenPorts, "field 'rvOpenPorts'", RecyclerView.class);
    target.lblOpenPortsLoading = Utils.findRequiredViewAsType(source, R.id.lblOpenPortsLoading, "field 'lblOpenPortsLoading'", TextView.class);
    target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
    target.lblOpenPortDeleteAll = Utils.findRequiredViewAsType(source, R.id.lblOpenPortDeleteAll, "field 'lblOpenPortDeleteAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenPortsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These are the same five fields the constructor set, so the fragment holds no view after
    // unbind.
    target.frmBackArrow = null;
    target.rvOpenPorts = null;
    target.lblOpenPortsLoading = null;
    target.lblNoPorts = null;
    target.lblOpenPortDeleteAll = null;
  }
}
