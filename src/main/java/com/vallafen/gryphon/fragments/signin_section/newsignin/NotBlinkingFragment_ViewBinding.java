/*
 * Copies the six view references of NotBlinkingFragment out of its inflated layout by id and later
 * sets them to null. ButterKnife.bind in the fragment returns this object as its Unbinder.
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

public class NotBlinkingFragment_ViewBinding implements Unbinder {
  private NotBlinkingFragment target;

  @UiThread
  public NotBlinkingFragment_ViewBinding(NotBlinkingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not the requested
    // TextView or FrameLayout, so the layout must contain all six ids.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblheader = Utils.findRequiredViewAsType(source, R.id.lblheader, "field 'lblheader'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNoBlinkingInfo = Utils.findRequiredViewAsType(source, R.id.lblNoBlinkingInfo, "field 'lblNoBlinkingInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotBlinkingFragment target = this.target;
    // Nulling target makes unbind one-shot; a second call throws before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblheader = null;
    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNoBlinkingInfo = null;
  }
}
