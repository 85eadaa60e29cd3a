/*
 * Binds five views of a weak password port list screen into its fragment by resource id and
 * releases them on unbind. The constructor must succeed for every id before the fragment's fields
 * are usable. unbind may run only once, since it nulls the stored target before clearing the
 * fields.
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

public class WeakPswDetectionListFragment_ViewBinding implements Unbinder {
  private WeakPswDetectionListFragment target;

  @UiThread
  public WeakPswDetectionListFragment_ViewBinding(WeakPswDetectionListFragment target,
      View source) {
    this.target = target;

    // Throws IllegalStateException naming the quoted field if this id is missing from source or
    // the view has another class.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvWeakPswPorts = Utils.findRequiredViewAsType(source, R.id.rvWeakPswPorts, "field 'rvWeakPswPorts'", RecyclerView.class);
    target.lblWeakPswLoading = Utils.findRequiredViewAsType(source, R.id.lblWeakPswLoading, "field 'lblWeakPswLoading'", TextView.class);
    target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
    target.lblWeakPswDeleteAll = Utils.findRequiredViewAsType(source, R.id.lblWeakPswDeleteAll, "field 'lblWeakPswDeleteAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeakPswDetectionListFragment target = this.target;
    // Rejects a second unbind, because the target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.rvWeakPswPorts = null;
    target.lblWeakPswLoading = null;
    target.lblNoPorts = null;
    target.lblWeakPswDeleteAll = null;
  }
}
