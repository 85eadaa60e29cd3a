/*
 * Connects the views of SetUpMeshNodeCompleteFragment's layout to that fragment's fields and
 * releases them again. The constructor looks up each of ten views in the given root by resource id
 * and assigns it to the matching field. unbind reverses this by setting the same fields to null.
 * One instance serves one binding: the constructor must run first, and unbind may be called only
 * once.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

import pl.droidsonroids.gif.GifImageView;

public class SetUpMeshNodeCompleteFragment_ViewBinding implements Unbinder {
  private SetUpMeshNodeCompleteFragment target;

  /**
   * Each lookup needs the view to exist under source with the stated type. If one is missing or of
   * another type, ButterKnife throws an exception naming the field, and the rest stay unassigned.
   */
  @UiThread
  public SetUpMeshNodeCompleteFragment_ViewBinding(SetUpMeshNodeCompleteFragment target,
      View source) {
    this.target = target;

    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    target.lnrDone = Utils.findRequiredViewAsType(source, R.id.lnrDone, "field 'lnrDone'", LinearLayout.class);
    target.lblDoneWithMySetup = Utils.findRequiredViewAsType(source, R.id.lblDoneWithMySetup, "field 'lblDoneWithMySetup'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.gimgSuccessAnime = Utils.findRequiredViewAsType(source, R.id.gimgSuccessAnime, "field 'gimgSuccessAnime'", GifImageView.class);
    target.lblMsg = Utils.findRequiredViewAsType(source, R.id.lblMsg, "field 'lblMsg'", TextView.class);
    target.lblMsgEthernet = Utils.findRequiredViewAsType(source, R.id.lblMsgEthernet, "field 'lblMsgEthernet'", TextView.class);
  }

  /**
   * Clears the stored target before nulling the fields, so a second call finds null and throws
   * instead of silently doing nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    SetUpMeshNodeCompleteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmHelp = null;
    target.frmBackArrow = null;
    target.frmLoading = null;
    target.lnrDone = null;
    target.lblDoneWithMySetup = null;
    target.lblSubtitle = null;
    target.lblTitle = null;
    target.gimgSuccessAnime = null;
    target.lblMsg = null;
    target.lblMsgEthernet = null;
  }
}
