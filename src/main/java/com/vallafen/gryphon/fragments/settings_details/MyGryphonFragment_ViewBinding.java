/*
 * Assigns 20 fields of a MyGryphonFragment to views looked up by id under an inflated root, and
 * nulls the same 20 in unbind. Besides TextViews and layouts it binds one RecyclerView, two
 * EditTexts and several ImageViews, and each class used here must match what the layout holds at
 * that id. All lookups happen at construction; unbind succeeds once and throws afterward.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Binds the views of MyGryphonFragment's layout (fragment_mygryphon) to its fields. unbind() clears
 * them again.
 */
public class MyGryphonFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; the null afterward marks the bindings
   * as cleared.
   */
  private MyGryphonFragment target;

  /**
   * UiThread: the view lookups and field writes are expected on the main thread.
   */
  @UiThread
  public MyGryphonFragment_ViewBinding(MyGryphonFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException quoting the field name if the id is absent or the
    // view is not of the given class.
    target.rvDevicesList = Utils.findRequiredViewAsType(source, R.id.rvDevicesList, "field 'rvDevicesList'", RecyclerView.class);
    target.rlSearchDevices = Utils.findRequiredViewAsType(source, R.id.rlSearchDevices, "field 'rlSearchDevices'", RelativeLayout.class);
    // txtDeviceSearch and, further down, lblGryphonNameValue are both bound as EditText, so those
    // ids must hold editable text fields despite the lbl prefix on the second.
    target.txtDeviceSearch = Utils.findRequiredViewAsType(source, R.id.txtDeviceSearch, "field 'txtDeviceSearch'", EditText.class);
    target.lblGryphonIdValue = Utils.findRequiredViewAsType(source, R.id.lblGryphonIdValue, "field 'lblGryphonIdValue'", TextView.class);
    target.lblAppVersionValue = Utils.findRequiredViewAsType(source, R.id.lblAppVersionValue, "field 'lblAppVersionValue'", TextView.class);
    target.lblGryphonNameValue = Utils.findRequiredViewAsType(source, R.id.lblGryphonNameValue, "field 'lblGryphonNameValue'", EditText.class);
    // The edit icon and the refresh icon are plain ImageViews; no click handlers are attached in
    // this class.
    target.iv_gryphon_name_edit = Utils.findRequiredViewAsType(source, R.id.iv_gryphon_name_edit, "field 'iv_gryphon_name_edit'", ImageView.class);
    target.imgRefresh = Utils.findRequiredViewAsType(source, R.id.imgRefresh, "field 'imgRefresh'", ImageView.class);
    target.ll_repeaters_details = Utils.findRequiredViewAsType(source, R.id.ll_repeaters_details, "field 'll_repeaters_details'", LinearLayout.class);
    target.lblSWVersionValue = Utils.findRequiredViewAsType(source, R.id.lblSWVersionValue, "field 'lblSWVersionValue'", TextView.class);
    target.lblHardwareTypeValue = Utils.findRequiredViewAsType(source, R.id.lblHardwareTypeValue, "field 'lblHardwareTypeValue'", TextView.class);
    target.lblHardwareType = Utils.findRequiredViewAsType(source, R.id.lblHardwareType, "field 'lblHardwareType'", TextView.class);
    target.lblSWVersion = Utils.findRequiredViewAsType(source, R.id.lblSWVersion, "field 'lblSWVersion'", TextView.class);
    target.lblGryphonId = Utils.findRequiredViewAsType(source, R.id.lblGryphonId, "field 'lblGryphonId'", TextView.class);
    target.lblAppVersionHeader = Utils.findRequiredViewAsType(source, R.id.lblAppVersionHeader, "field 'lblAppVersionHeader'", TextView.class);
    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    target.imgAddRouter = Utils.findRequiredViewAsType(source, R.id.imgAddRouter, "field 'imgAddRouter'", ImageView.class);
    target.llDeviceList = Utils.findRequiredViewAsType(source, R.id.llDeviceList, "field 'llDeviceList'", LinearLayout.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
  }

  /**
   * CallSuper: a subclass overriding unbind must call this to clear the 20 fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyGryphonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so this instance reads as cleared; the local copy is used for the field resets.
    this.target = null;

    // Must stay in step with the constructor's 20 assignments so no view reference outlives
    // unbind.
    target.rvDevicesList = null;
    target.rlSearchDevices = null;
    target.txtDeviceSearch = null;
    target.lblGryphonIdValue = null;
    target.lblAppVersionValue = null;
    target.lblGryphonNameValue = null;
    target.iv_gryphon_name_edit = null;
    target.imgRefresh = null;
    target.ll_repeaters_details = null;
    target.lblSWVersionValue = null;
    target.lblHardwareTypeValue = null;
    target.lblHardwareType = null;
    target.lblSWVersion = null;
    target.lblGryphonId = null;
    target.lblAppVersionHeader = null;
    target.lblAppVersion = null;
    target.imgAddRouter = null;
    target.llDeviceList = null;
    target.lblHeader = null;
    target.frmBackArrow = null;
  }
}
