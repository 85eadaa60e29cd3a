/*
 * Connects an AllowedURLsFragment to its layout. The constructor looks up five required views by
 * id in the given root view and stores each one, type-checked, in the fragment's fields. unbind
 * clears those fields again. unbind must follow the constructor only once, because a second call
 * finds the target already cleared and throws IllegalStateException.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class AllowedURLsFragment_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; a null value afterwards marks the binding as released.
   */
  private AllowedURLsFragment target;

  @UiThread
  public AllowedURLsFragment_ViewBinding(AllowedURLsFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.txtURL = Utils.findRequiredViewAsType(source, R.id.txtURL, "field 'txtURL'", TextView.class);
    target.imgURLAdd = Utils.findRequiredViewAsType(source, R.id.imgURLAdd, "field 'imgURLAdd'", TextView.class);
    target.lblNoURLs = Utils.findRequiredViewAsType(source, R.id.lblNoURLs, "field 'lblNoURLs'", TextView.class);
    target.rvURLs = Utils.findRequiredViewAsType(source, R.id.rvURLs, "field 'rvURLs'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllowedURLsFragment target = this.target;
    // Guards against a double unbind; the target is detached before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.txtURL = null;
    target.imgURLAdd = null;
    target.lblNoURLs = null;
    target.rvURLs = null;
  }
}
