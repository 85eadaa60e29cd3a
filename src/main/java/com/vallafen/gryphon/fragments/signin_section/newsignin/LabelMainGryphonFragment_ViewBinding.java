/*
 * Finds the Next label, help frame and back arrow of a LabelMainGryphonFragment by id, and throws
 * if any is missing or has another class. unbind clears all three fields and the target, so the
 * views can be released.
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

public class LabelMainGryphonFragment_ViewBinding implements Unbinder {
  private LabelMainGryphonFragment target;

  @UiThread
  public LabelMainGryphonFragment_ViewBinding(LabelMainGryphonFragment target, View source) {
    this.target = target;

    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LabelMainGryphonFragment target = this.target;
    // A second unbind finds target already null and throws rather than silently returning.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
  }
}
