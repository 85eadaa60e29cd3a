/*
 * Binds the eight views of the sign-in fragment: the constructor looks up each id in source and
 * assigns it, cast to the stated class, to the fragment's matching field. unbind clears those
 * fields so the fragment holds no views after its layout goes away.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class SigninFragment_ViewBinding implements Unbinder {
  private SigninFragment target;

  @UiThread
  public SigninFragment_ViewBinding(SigninFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSignIn = Utils.findRequiredViewAsType(source, R.id.lblSignIn, "field 'lblSignIn'", TextView.class);
    target.lblDontHaveAnAccount = Utils.findRequiredViewAsType(source, R.id.lblDontHaveAnAccount, "field 'lblDontHaveAnAccount'", TextView.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.lblSignForgotPassword = Utils.findRequiredViewAsType(source, R.id.lblSignForgotPassword, "field 'lblSignForgotPassword'", TextView.class);
    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    // lblFacebook is bound as an ImageView, not a TextView, so the layout must declare that id as
    // an image view or binding throws.
    target.lblFacebook = Utils.findRequiredViewAsType(source, R.id.lblFacebook, "field 'lblFacebook'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SigninFragment target = this.target;
    // Calling unbind twice throws; target is nulled before the fields so a repeat call is caught.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblSignIn = null;
    target.lblDontHaveAnAccount = null;
    target.txtUserName = null;
    target.txtPassword = null;
    target.lblSignForgotPassword = null;
    target.lblAppVersion = null;
    target.lblFacebook = null;
  }
}
