/*
 * Binds the devices-cleanup screen's views: the constructor fetches 11 views by id from the root
 * view into the fragment's fields, and unbind later nulls each of them. The fragment is expected
 * to use them only in between, and unbind may run just once per binding.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class DevicesCleanupFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks this binding as spent.
   */
  private DevicesCleanupFragment target;

  @UiThread
  public DevicesCleanupFragment_ViewBinding(DevicesCleanupFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not the named class, so
    // the layout must contain all eleven ids.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblToolheader = Utils.findRequiredViewAsType(source, R.id.lblToolheader, "field 'lblToolheader'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    // Each cleanup option binds an ImageView and its clean-now label as a pair: guest, unmanaged,
    // offline repeater.
    target.imgEnableGuest = Utils.findRequiredViewAsType(source, R.id.imgEnableGuest, "field 'imgEnableGuest'", ImageView.class);
    target.lblGuestCleanNow = Utils.findRequiredViewAsType(source, R.id.lblGuestCleanNow, "field 'lblGuestCleanNow'", TextView.class);
    target.imgEnableUnmanaged = Utils.findRequiredViewAsType(source, R.id.imgEnableUnmanaged, "field 'imgEnableUnmanaged'", ImageView.class);
    target.lblUnManagedCleanNow = Utils.findRequiredViewAsType(source, R.id.lblUnManagedCleanNow, "field 'lblUnManagedCleanNow'", TextView.class);
    target.imgEnableOfflineRepeater = Utils.findRequiredViewAsType(source, R.id.imgEnableOfflineRepeater, "field 'imgEnableOfflineRepeater'", ImageView.class);
    target.lblOfflineRepCleanNow = Utils.findRequiredViewAsType(source, R.id.lblOfflineRepCleanNow, "field 'lblOfflineRepCleanNow'", TextView.class);
    // The offline-repeater option also has its container bound, while the other two options do
    // not.
    target.llOfflineRepeatersOption = Utils.findRequiredViewAsType(source, R.id.llOfflineRepeatersOption, "field 'llOfflineRepeatersOption'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicesCleanupFragment target = this.target;
    // Guards against a double unbind by throwing rather than nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblToolheader = null;
    target.lblSave = null;
    target.lblLoading = null;
    target.imgEnableGuest = null;
    target.lblGuestCleanNow = null;
    target.imgEnableUnmanaged = null;
    target.lblUnManagedCleanNow = null;
    target.imgEnableOfflineRepeater = null;
    target.lblOfflineRepCleanNow = null;
    // The list must match the constructor; adding a binding there without a matching null here
    // leaves that view referenced.
    target.llOfflineRepeatersOption = null;
  }
}
