/*
 * Wires twenty views of the HomeActivity layout into fields on the activity, and later clears
 * those fields. The one-argument constructor passes the window's decor view to the two-argument
 * constructor as the root to search. That constructor looks up each view by id through
 * ButterKnife's Utils and assigns it to the matching field on the target. unbind drops the target
 * and nulls every field, and it may run only once per binding.
 */
package com.vallafen.gryphon.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null value means the bindings were already
   * cleared.
   */
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // The decor view is the window's top-level view, so the search covers everything set with
    // setContentView; the layout must be inflated before this runs or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is not under source, or the view is not of the given
    // class, Utils throws, and the quoted string names the field in that error.
    target.frmRoot = Utils.findRequiredViewAsType(source, R.id.frmRoot, "field 'frmRoot'", FrameLayout.class);
    target.frmBottomBar = Utils.findRequiredViewAsType(source, R.id.frmBottomBar, "field 'frmBottomBar'", FrameLayout.class);
    target.lnrBottomBar = Utils.findRequiredViewAsType(source, R.id.lnrBottomBar, "field 'lnrBottomBar'", LinearLayout.class);
    target.lnrNotifications = Utils.findRequiredViewAsType(source, R.id.lnrNotifications, "field 'lnrNotifications'", LinearLayout.class);
    target.lnrUsers = Utils.findRequiredViewAsType(source, R.id.lnrUsers, "field 'lnrUsers'", LinearLayout.class);
    target.lnrHome = Utils.findRequiredViewAsType(source, R.id.lnrHome, "field 'lnrHome'", LinearLayout.class);
    target.lnrNetwork = Utils.findRequiredViewAsType(source, R.id.lnrNetwork, "field 'lnrNetwork'", LinearLayout.class);
    target.lnrSettings = Utils.findRequiredViewAsType(source, R.id.lnrSettings, "field 'lnrSettings'", LinearLayout.class);
    target.imgNotificationsSel = Utils.findRequiredViewAsType(source, R.id.imgNotificationsSel, "field 'imgNotificationsSel'", ImageView.class);
    target.imgUsersSel = Utils.findRequiredViewAsType(source, R.id.imgUsersSel, "field 'imgUsersSel'", ImageView.class);
    target.imgHomeSel = Utils.findRequiredViewAsType(source, R.id.imgHomeSel, "field 'imgHomeSel'", ImageView.class);
    target.imgNetworkSel = Utils.findRequiredViewAsType(source, R.id.imgNetworkSel, "field 'imgNetworkSel'", ImageView.class);
    target.imgSettingsSel = Utils.findRequiredViewAsType(source, R.id.imgSettingsSel, "field 'imgSettingsSel'", ImageView.class);
    target.lblNoInternet = Utils.findRequiredViewAsType(source, R.id.lblNoInternet, "field 'lblNoInternet'", TextView.class);
    target.lblOffline = Utils.findRequiredViewAsType(source, R.id.lblOffline, "field 'lblOffline'", TextView.class);
    // The info-screen container and the four labels after it are looked up on their own; nothing
    // here ties them to their parent.
    target.rl_info_screen = Utils.findRequiredViewAsType(source, R.id.rl_info_screen, "field 'rl_info_screen'", RelativeLayout.class);
    target.lblInfoMessage = Utils.findRequiredViewAsType(source, R.id.lblInfoMessage, "field 'lblInfoMessage'", TextView.class);
    target.lblInfoMessage2 = Utils.findRequiredViewAsType(source, R.id.lblInfoMessage2, "field 'lblInfoMessage2'", TextView.class);
    target.lblInfoMessageImage = Utils.findRequiredViewAsType(source, R.id.lblInfoMessageImage, "field 'lblInfoMessageImage'", TextView.class);
    target.lblCancelInfo = Utils.findRequiredViewAsType(source, R.id.lblCancelInfo, "field 'lblCancelInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws rather than nulling again, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding stops pointing at the activity
    // even though the local copy is still used below.
    this.target = null;

    // Once these fields are null, the activity cannot touch its views until a new binding is made.
    target.frmRoot = null;
    target.frmBottomBar = null;
    target.lnrBottomBar = null;
    target.lnrNotifications = null;
    target.lnrUsers = null;
    target.lnrHome = null;
    target.lnrNetwork = null;
    target.lnrSettings = null;
    target.imgNotificationsSel = null;
    target.imgUsersSel = null;
    target.imgHomeSel = null;
    target.imgNetworkSel = null;
    target.imgSettingsSel = null;
    target.lblNoInternet = null;
    target.lblOffline = null;
    target.rl_info_screen = null;
    target.lblInfoMessage = null;
    target.lblInfoMessage2 = null;
    target.lblInfoMessageImage = null;
    target.lblCancelInfo = null;
  }
}
