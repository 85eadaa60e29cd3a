/*
 * Finds the back-arrow view for GryphonAlreadyPairedFragment when ButterKnife.bind runs, and sets
 * it back to null on unbind. A missing or mistyped frmBackArrow id throws when binding. Calling
 * unbind twice throws IllegalStateException, because the first call clears target.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class GryphonAlreadyPairedFragment_ViewBinding implements Unbinder {
  private GryphonAlreadyPairedFragment target;

  @UiThread
  public GryphonAlreadyPairedFragment_ViewBinding(GryphonAlreadyPairedFragment target,
      View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonAlreadyPairedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
  }
}
