/*
 * Attaches the back-arrow and pair views of PairingFragment's layout to its fields and clears them
 * again on unbind. The constructor throws if either id is missing from the source view or has
 * another type. unbind clears the target first, so a second call throws instead of repeating.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class PairingFragment_ViewBinding implements Unbinder {
  private PairingFragment target;

  @UiThread
  public PairingFragment_ViewBinding(PairingFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblPair = Utils.findRequiredViewAsType(source, R.id.lblPair, "field 'lblPair'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PairingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblPair = null;
  }
}
