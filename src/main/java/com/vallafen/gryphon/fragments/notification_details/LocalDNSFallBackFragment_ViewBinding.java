/*
 * Binds the four views of LocalDNSFallBackFragment by id from the given root view and clears them
 * again on unbind. Utils.findRequiredViewAsType makes the constructor fail when a view is missing
 * or has another type. unbind may run once: it clears target first, so a second call throws
 * IllegalStateException.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class LocalDNSFallBackFragment_ViewBinding implements Unbinder {
  private LocalDNSFallBackFragment target;

  @UiThread
  public LocalDNSFallBackFragment_ViewBinding(LocalDNSFallBackFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.lblMessage = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalDNSFallBackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy.
    target.frmBackArrow = null;
    target.lblOk = null;
    target.lblSubtitle = null;
    target.lblMessage = null;
  }
}
