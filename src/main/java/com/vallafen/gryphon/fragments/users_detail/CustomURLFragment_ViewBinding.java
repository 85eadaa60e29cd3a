/*
 * Connects a CustomURLFragment to the views of its inflated layout and later releases them. The
 * constructor looks up thirteen ids inside the given source view and writes each result straight
 * into a field of the fragment. unbind() sets those same fields back to null. The two calls pair
 * up: construct once the layout exists, then call unbind() at most once when the views go away.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class CustomURLFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled. unbind() sets it to null, and that null also marks the
   * bindings as already cleared.
   */
  private CustomURLFragment target;

  @UiThread
  public CustomURLFragment_ViewBinding(CustomURLFragment target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the given class. A missing id
    // or a view of another class throws IllegalStateException, and the quoted field name goes into
    // the message. imgURLSearch below is bound as a TextView, so the layout element with that id
    // must be one.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.txtURL = Utils.findRequiredViewAsType(source, R.id.txtURL, "field 'txtURL'", EditText.class);
    target.imgURLSearch = Utils.findRequiredViewAsType(source, R.id.imgURLSearch, "field 'imgURLSearch'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.llCustomURLOptions = Utils.findRequiredViewAsType(source, R.id.llCustomURLOptions, "field 'llCustomURLOptions'", LinearLayout.class);
    target.lblURLStatus = Utils.findRequiredViewAsType(source, R.id.lblURLStatus, "field 'lblURLStatus'", TextView.class);
    target.lblAlwaysAllow = Utils.findRequiredViewAsType(source, R.id.lblAlwaysAllow, "field 'lblAlwaysAllow'", TextView.class);
    target.lblNeverAllow = Utils.findRequiredViewAsType(source, R.id.lblNeverAllow, "field 'lblNeverAllow'", TextView.class);
    target.lblAllowDuringRegularTime = Utils.findRequiredViewAsType(source, R.id.lblAllowDuringRegularTime, "field 'lblAllowDuringRegularTime'", TextView.class);
    target.lblAllowDuringHomeworkTime = Utils.findRequiredViewAsType(source, R.id.lblAllowDuringHomeworkTime, "field 'lblAllowDuringHomeworkTime'", TextView.class);
    target.llAllowedURL = Utils.findRequiredViewAsType(source, R.id.llAllowedURL, "field 'llAllowedURL'", LinearLayout.class);
    target.lblURLHelp = Utils.findRequiredViewAsType(source, R.id.lblURLHelp, "field 'lblURLHelp'", TextView.class);
    target.lblURLCategory = Utils.findRequiredViewAsType(source, R.id.lblURLCategory, "field 'lblURLCategory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomURLFragment target = this.target;
    // A second call lands here because the first call nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.txtURL = null;
    target.imgURLSearch = null;
    target.frmBackArrow = null;
    target.llCustomURLOptions = null;
    target.lblURLStatus = null;
    target.lblAlwaysAllow = null;
    target.lblNeverAllow = null;
    target.lblAllowDuringRegularTime = null;
    target.lblAllowDuringHomeworkTime = null;
    target.llAllowedURL = null;
    target.lblURLHelp = null;
    target.lblURLCategory = null;
  }
}
