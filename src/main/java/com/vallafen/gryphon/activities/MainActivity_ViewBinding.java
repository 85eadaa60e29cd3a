/*
 * Wires eleven views of the MainActivity layout into fields on the activity, and later clears
 * those fields. These are the root frame, the no-internet label, and the coordinator, bottom
 * sheet, arrow, header and contact rows of a help panel. The constructors and unbind follow the
 * same pattern as the other binding: search from the decor view, require each view, then null
 * everything exactly once.
 */
package com.vallafen.gryphon.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; a later unbind checks this to detect a repeated call.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the whole window as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Any missing id or wrong view class makes Utils throw, naming the field given in the string.
    target.frmRoot = Utils.findRequiredViewAsType(source, R.id.frmRoot, "field 'frmRoot'", FrameLayout.class);
    target.lblNoInternet = Utils.findRequiredViewAsType(source, R.id.lblNoInternet, "field 'lblNoInternet'", TextView.class);
    // The coordinator is typed as the design library's CoordinatorLayout, so the layout must use
    // exactly that class for this lookup to succeed.
    target.coordinator_needhelp_layout = Utils.findRequiredViewAsType(source, R.id.coordinator_needhelp_layout, "field 'coordinator_needhelp_layout'", CoordinatorLayout.class);
    target.bottom_sheet_needhelp = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_needhelp, "field 'bottom_sheet_needhelp'", RelativeLayout.class);
    target.arrow_up_needhelp = Utils.findRequiredViewAsType(source, R.id.arrow_up_needhelp, "field 'arrow_up_needhelp'", ImageView.class);
    target.rl_help_header = Utils.findRequiredViewAsType(source, R.id.rl_help_header, "field 'rl_help_header'", RelativeLayout.class);
    target.ll_help_options = Utils.findRequiredViewAsType(source, R.id.ll_help_options, "field 'll_help_options'", LinearLayout.class);
    target.ll_chat_us = Utils.findRequiredViewAsType(source, R.id.ll_chat_us, "field 'll_chat_us'", LinearLayout.class);
    target.ll_call_us = Utils.findRequiredViewAsType(source, R.id.ll_call_us, "field 'll_call_us'", LinearLayout.class);
    target.ll_email_us = Utils.findRequiredViewAsType(source, R.id.ll_email_us, "field 'll_email_us'", LinearLayout.class);
    target.lbl_top_text_support = Utils.findRequiredViewAsType(source, R.id.lbl_top_text_support, "field 'lbl_top_text_support'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A repeated unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be released even if the activity object lives on.
    target.frmRoot = null;
    target.lblNoInternet = null;
    target.coordinator_needhelp_layout = null;
    target.bottom_sheet_needhelp = null;
    target.arrow_up_needhelp = null;
    target.rl_help_header = null;
    target.ll_help_options = null;
    target.ll_chat_us = null;
    target.ll_call_us = null;
    target.ll_email_us = null;
    target.lbl_top_text_support = null;
  }
}
