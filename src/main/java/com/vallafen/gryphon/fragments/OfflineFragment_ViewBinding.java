/*
 * Binds the retry label of an OfflineFragment by id in the constructor and clears it in unbind,
 * which throws if it is called a second time.
 */
package com.vallafen.gryphon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class OfflineFragment_ViewBinding implements Unbinder {
  private OfflineFragment target;

  @UiThread
  public OfflineFragment_ViewBinding(OfflineFragment target, View source) {
    this.target = target;

    // Fails at once if lblRetry is missing from the layout or is not a TextView.
    target.lblRetry = Utils.findRequiredViewAsType(source, R.id.lblRetry, "field 'lblRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblRetry = null;
  }
}
