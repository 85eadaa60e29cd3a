/*
 * Looks up five views of an AnomalyDetectionListFragment inside a root view and stores them into
 * the fragment's fields, then clears those fields on unbind. The constructor does every lookup at
 * once. unbind may be called only once, because a second call throws.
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

public class AnomalyDetectionListFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields were filled. Null means the bindings have already been
   * cleared.
   */
  private AnomalyDetectionListFragment target;

  @UiThread
  public AnomalyDetectionListFragment_ViewBinding(AnomalyDetectionListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type. The quoted text names the field in that error message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvAnomalyDetection = Utils.findRequiredViewAsType(source, R.id.rvAnomalyDetection, "field 'rvAnomalyDetection'", RecyclerView.class);
    target.lblAnomalyLoading = Utils.findRequiredViewAsType(source, R.id.lblAnomalyLoading, "field 'lblAnomalyLoading'", TextView.class);
    target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
    target.lblAnomalyDeleteAll = Utils.findRequiredViewAsType(source, R.id.lblAnomalyDeleteAll, "field 'lblAnomalyDeleteAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnomalyDetectionListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind throw IllegalStateException instead
    // of doing nothing.
    this.target = null;

    // Dropping these references lets the views be collected while the fragment object itself stays
    // alive.
    target.frmBackArrow = null;
    target.rvAnomalyDetection = null;
    target.lblAnomalyLoading = null;
    target.lblNoPorts = null;
    target.lblAnomalyDeleteAll = null;
  }
}
