/*
 * Finds GryphonReadyFragment's OK button when ButterKnife.bind runs, and sets it back to null on
 * unbind. A missing lblOk id, or one that is not a TextView, throws when binding. A second unbind
 * throws IllegalStateException, because the first call clears target.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class GryphonReadyFragment_ViewBinding implements Unbinder {
  private GryphonReadyFragment target;

  @UiThread
  public GryphonReadyFragment_ViewBinding(GryphonReadyFragment target, View source) {
    this.target = target;

    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonReadyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblOk = null;
  }
}
