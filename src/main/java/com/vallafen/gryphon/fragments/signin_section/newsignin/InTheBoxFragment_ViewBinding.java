/*
 * Connects the six views that InTheBoxFragment uses to the matching ids in its layout, and
 * releases them again. The constructor requires each id to exist with the declared class. unbind
 * nulls the same six fields and the target reference, and throws if called twice.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class InTheBoxFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until the first unbind. The null check on it is what rejects a
   * repeated unbind.
   */
  private InTheBoxFragment target;

  @UiThread
  public InTheBoxFragment_ViewBinding(InTheBoxFragment target, View source) {
    this.target = target;

    // The lookups are independent of each other, so their order does not matter. Each throws on a
    // missing or mistyped view before the later ones run.
    target.lblSetupNewGryphon = Utils.findRequiredViewAsType(source, R.id.lblSetupNewGryphon, "field 'lblSetupNewGryphon'", TextView.class);
    target.lblGryphonOne = Utils.findRequiredViewAsType(source, R.id.lblGryphonOne, "field 'lblGryphonOne'", TextView.class);
    target.lblPowerAdapterOne = Utils.findRequiredViewAsType(source, R.id.lblPowerAdapterOne, "field 'lblPowerAdapterOne'", TextView.class);
    target.lblEthernetCableOne = Utils.findRequiredViewAsType(source, R.id.lblEthernetCableOne, "field 'lblEthernetCableOne'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InTheBoxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSetupNewGryphon = null;
    target.lblGryphonOne = null;
    target.lblPowerAdapterOne = null;
    target.lblEthernetCableOne = null;
    target.frmBackArrow = null;
    target.frmHelp = null;
  }
}
