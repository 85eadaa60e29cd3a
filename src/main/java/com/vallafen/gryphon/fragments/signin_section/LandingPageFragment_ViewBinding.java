/*
 * Connects LandingPageFragment's ten annotated view fields to views in its layout and clears them
 * again. ButterKnife.bind in the fragment's onCreateView creates this object and returns it as the
 * Unbinder. Its constructor finds each view by id in the given root and assigns it directly to the
 * matching package-private field. A view that is missing or of another type makes the lookup fail,
 * naming the field in the message.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class LandingPageFragment_ViewBinding implements Unbinder {
  private LandingPageFragment target;

  @UiThread
  public LandingPageFragment_ViewBinding(LandingPageFragment target, View source) {
    this.target = target;

    target.lblCreateAccount = Utils.findRequiredViewAsType(source, R.id.lblCreateAccount, "field 'lblCreateAccount'", TextView.class);
    target.lblLogIn = Utils.findRequiredViewAsType(source, R.id.lblLogIn, "field 'lblLogIn'", TextView.class);
    target.lblFacebook = Utils.findRequiredViewAsType(source, R.id.lblFacebook, "field 'lblFacebook'", ImageView.class);
    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    target.lblNeedHelp = Utils.findRequiredViewAsType(source, R.id.lblNeedHelp, "field 'lblNeedHelp'", TextView.class);
    target.ll_chat_us = Utils.findRequiredViewAsType(source, R.id.ll_chat_us, "field 'll_chat_us'", LinearLayout.class);
    target.ll_call_us = Utils.findRequiredViewAsType(source, R.id.ll_call_us, "field 'll_call_us'", LinearLayout.class);
    target.ll_email_us = Utils.findRequiredViewAsType(source, R.id.ll_email_us, "field 'll_email_us'", LinearLayout.class);
    target.lbl_top_text_support = Utils.findRequiredViewAsType(source, R.id.lbl_top_text_support, "field 'lbl_top_text_support'", TextView.class);
    target.lbl_bottom_text_support = Utils.findRequiredViewAsType(source, R.id.lbl_bottom_text_support, "field 'lbl_bottom_text_support'", TextView.class);
  }

  /**
   * Sets every bound field to null and forgets the fragment so the views can be freed. target is
   * cleared first, so a second call finds null and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    LandingPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblCreateAccount = null;
    target.lblLogIn = null;
    target.lblFacebook = null;
    target.lblAppVersion = null;
    target.lblNeedHelp = null;
    target.ll_chat_us = null;
    target.ll_call_us = null;
    target.ll_email_us = null;
    target.lbl_top_text_support = null;
    target.lbl_bottom_text_support = null;
  }
}
