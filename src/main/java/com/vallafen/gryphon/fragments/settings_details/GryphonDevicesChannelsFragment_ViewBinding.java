/*
 * Binding class that fills the fragment's five annotated view fields from the inflated root and
 * clears them again. The constructor looks up each id in source and fails if a view is missing or
 * has the wrong type. unbind nulls the same five fields.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class GryphonDevicesChannelsFragment_ViewBinding implements Unbinder {
  private GryphonDevicesChannelsFragment target;

  @UiThread
  public GryphonDevicesChannelsFragment_ViewBinding(GryphonDevicesChannelsFragment target,
      View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.view_2_4_channel = Utils.findRequiredView(source, R.id.view_2_4_channel, "field 'view_2_4_channel'");
    target.ll_2G_channel_list_repeaters = Utils.findRequiredViewAsType(source, R.id.ll_2G_channel_list_repeaters, "field 'll_2G_channel_list_repeaters'", LinearLayout.class);
    target.lblChannelInfo = Utils.findRequiredViewAsType(source, R.id.lblChannelInfo, "field 'lblChannelInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonDevicesChannelsFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call, so the fields are
    // nulled once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.frmBackArrow = null;
    target.view_2_4_channel = null;
    target.ll_2G_channel_list_repeaters = null;
    target.lblChannelInfo = null;
  }
}
