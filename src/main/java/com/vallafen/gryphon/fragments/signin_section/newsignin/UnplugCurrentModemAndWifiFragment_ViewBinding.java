/*
 * ButterKnife binder that fills the fragment's four view fields from the inflated layout and
 * clears them on unbind. The fragment's ButterKnife.bind call builds it, and this object is the
 * Unbinder that call returns.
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

public class UnplugCurrentModemAndWifiFragment_ViewBinding implements Unbinder {
  private UnplugCurrentModemAndWifiFragment target;

  @UiThread
  public UnplugCurrentModemAndWifiFragment_ViewBinding(UnplugCurrentModemAndWifiFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type; the
    // quoted field name appears in that error.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnplugCurrentModemAndWifiFragment target = this.target;
    // A second unbind fails rather than silently succeeding, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
  }
}
