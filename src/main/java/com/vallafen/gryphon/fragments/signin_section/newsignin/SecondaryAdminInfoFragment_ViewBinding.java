/*
 * Sets the five bound view fields of SecondaryAdminInfoFragment from a root view and later clears
 * them. ButterKnife.bind constructs it, and each lookup uses findRequiredViewAsType, which throws
 * when an id is missing or the view has another type.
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

public class SecondaryAdminInfoFragment_ViewBinding implements Unbinder {
  private SecondaryAdminInfoFragment target;

  @UiThread
  public SecondaryAdminInfoFragment_ViewBinding(SecondaryAdminInfoFragment target, View source) {
    this.target = target;

    target.lblInfo = Utils.findRequiredViewAsType(source, R.id.lblInfo, "field 'lblInfo'", TextView.class);
    target.lblOK = Utils.findRequiredViewAsType(source, R.id.lblOK, "field 'lblOK'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecondaryAdminInfoFragment target = this.target;
    // A second unbind throws, because the target is cleared to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblInfo = null;
    target.lblOK = null;
    target.lblTitle = null;
    target.lblSubtitle = null;
    target.frmBackArrow = null;
  }
}
