/*
 * Fills four view fields of a GryphonBaseEditFragment from a root view and nulls them on unbind.
 * The constructor performs every lookup at once. unbind throws if it is called a second time.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class GryphonBaseEditFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private GryphonBaseEditFragment target;

  @UiThread
  public GryphonBaseEditFragment_ViewBinding(GryphonBaseEditFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // findRequiredView does no type cast here because the field is a plain View. The label inside
    // it is looked up separately in the fragment.
    target.view_2_4_channel = Utils.findRequiredView(source, R.id.view_2_4_channel, "field 'view_2_4_channel'");
    target.lblGryphonIdValue = Utils.findRequiredViewAsType(source, R.id.lblGryphonIdValue, "field 'lblGryphonIdValue'", TextView.class);
    target.lblRestartBase = Utils.findRequiredViewAsType(source, R.id.lblRestartBase, "field 'lblRestartBase'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonBaseEditFragment target = this.target;
    // Clearing target first makes a repeat unbind throw instead of silently resetting null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing each view lets the fragment outlive its layout without holding on to it.
    target.frmBackArrow = null;
    target.view_2_4_channel = null;
    target.lblGryphonIdValue = null;
    target.lblRestartBase = null;
  }
}
