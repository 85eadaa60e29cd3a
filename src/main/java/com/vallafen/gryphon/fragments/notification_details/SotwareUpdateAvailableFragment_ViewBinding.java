/*
 * ButterKnife binder that fills the fragment's six annotated view fields from a root view and
 * clears them again on unbind.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class SotwareUpdateAvailableFragment_ViewBinding implements Unbinder {
  private SotwareUpdateAvailableFragment target;

  @UiThread
  public SotwareUpdateAvailableFragment_ViewBinding(SotwareUpdateAvailableFragment target,
      View source) {
    // Kept so that unbind can reach the fragment; a null value marks the bindings as already
    // cleared.
    this.target = target;

    // Each lookup fails at bind time if the id is absent or the view is of another type, and names
    // the field in the message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblInstallToNight = Utils.findRequiredViewAsType(source, R.id.lblInstallToNight, "field 'lblInstallToNight'", TextView.class);
    target.lblUpdateMessage = Utils.findRequiredViewAsType(source, R.id.lblUpdateMessage, "field 'lblUpdateMessage'", TextView.class);
    target.lblReleasenotes = Utils.findRequiredViewAsType(source, R.id.lblReleasenotes, "field 'lblReleasenotes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SotwareUpdateAvailableFragment target = this.target;
    // A second unbind call throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy.
    target.frmBackArrow = null;
    target.lblSubtitle = null;
    target.lblOk = null;
    target.lblInstallToNight = null;
    target.lblUpdateMessage = null;
    target.lblReleasenotes = null;
  }
}
