/*
 * Connects IotPortSafetyFragment's view fields to the inflated layout. The constructor looks up
 * each id in the source view and assigns it with the expected type, and unbind clears the same
 * fields so the fragment stops holding the views. ButterKnife.bind in onCreateView creates the
 * binding, and unbind works only once.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class IotPortSafetyFragment_ViewBinding implements Unbinder {
  private IotPortSafetyFragment target;

  @UiThread
  public IotPortSafetyFragment_ViewBinding(IotPortSafetyFragment target, View source) {
    this.target = target;

    // Each lookup passes a field description that names the field in the error when the view is
    // missing or of another type.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvIotPortSafetyDevices = Utils.findRequiredViewAsType(source, R.id.rvIotPortSafetyDevices, "field 'rvIotPortSafetyDevices'", RecyclerView.class);
    target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
    target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblSecurityIssuesCount = Utils.findRequiredViewAsType(source, R.id.lblSecurityIssuesCount, "field 'lblSecurityIssuesCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IotPortSafetyFragment target = this.target;
    // target is null after the first unbind, which is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.rvIotPortSafetyDevices = null;
    target.lblDeviceLoading = null;
    target.lnrDeviceList = null;
    target.lblNoDevices = null;
    target.lblSecurityIssuesCount = null;
  }
}
