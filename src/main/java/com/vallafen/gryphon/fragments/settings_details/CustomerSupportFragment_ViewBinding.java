/*
 * Wires a CustomerSupportFragment to its layout. The constructor resolves every listed resource id
 * inside the supplied root view, casts each result to the stated widget class and assigns it to
 * the fragment's field of the same name. unbind reverses this by clearing each field, after which
 * the instance holds no target and refuses a repeat call. Construction is marked for the UI
 * thread, and subclasses overriding unbind must call up to it.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class CustomerSupportFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; its null state is what marks the bindings
   * as already cleared.
   */
  private CustomerSupportFragment target;

  @UiThread
  public CustomerSupportFragment_ViewBinding(CustomerSupportFragment target, View source) {
    this.target = target;

    // Each lookup throws as soon as an id is missing from the root view or names a view of another
    // class. The layout passed in must therefore contain all of these ids with matching widget
    // types, including the status panel and the username row.
    target.lblSubmit = Utils.findRequiredViewAsType(source, R.id.lblSubmit, "field 'lblSubmit'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.txtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'txtSubject'", EditText.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", EditText.class);
    target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txtPhoneNumber, "field 'txtPhoneNumber'", EditText.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", EditText.class);
    target.llSupportForm = Utils.findRequiredViewAsType(source, R.id.llSupportForm, "field 'llSupportForm'", LinearLayout.class);
    target.llStatus = Utils.findRequiredViewAsType(source, R.id.llStatus, "field 'llStatus'", RelativeLayout.class);
    target.lblStatusMsg = Utils.findRequiredViewAsType(source, R.id.lblStatusMsg, "field 'lblStatusMsg'", TextView.class);
    target.lblStatusOK = Utils.findRequiredViewAsType(source, R.id.lblStatusOK, "field 'lblStatusOK'", TextView.class);
    target.frmTitle = Utils.findRequiredViewAsType(source, R.id.frmTitle, "field 'frmTitle'", FrameLayout.class);
    // The view behind this id must be a ScrollView or a subclass of it; any other container class
    // fails the type check here.
    target.rlCustomerSupprt = Utils.findRequiredViewAsType(source, R.id.rlCustomerSupprt, "field 'rlCustomerSupprt'", ScrollView.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
    target.lblDescription = Utils.findRequiredViewAsType(source, R.id.lblDescription, "field 'lblDescription'", TextView.class);
    target.txtExistingTicketNo = Utils.findRequiredViewAsType(source, R.id.txtExistingTicketNo, "field 'txtExistingTicketNo'", EditText.class);
    target.imgAttachLogsSwitch = Utils.findRequiredViewAsType(source, R.id.imgAttachLogsSwitch, "field 'imgAttachLogsSwitch'", ImageView.class);
    target.rytAttachLogsSwitch = Utils.findRequiredViewAsType(source, R.id.rytAttachLogsSwitch, "field 'rytAttachLogsSwitch'", RelativeLayout.class);
    target.llUsername = Utils.findRequiredViewAsType(source, R.id.llUsername, "field 'llUsername'", LinearLayout.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target to a local and nulling the field before clearing the views means any
    // later call hits the null check and throws rather than clearing twice.
    CustomerSupportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field leaves the fragment without references to these views, so fragment code
    // running after unbind must not touch them.
    target.lblSubmit = null;
    target.frmBackArrow = null;
    target.txtSubject = null;
    target.txtDescription = null;
    target.txtPhoneNumber = null;
    target.txtTime = null;
    target.llSupportForm = null;
    target.llStatus = null;
    target.lblStatusMsg = null;
    target.lblStatusOK = null;
    target.frmTitle = null;
    target.rlCustomerSupprt = null;
    target.lblSubject = null;
    target.lblDescription = null;
    target.txtExistingTicketNo = null;
    target.imgAttachLogsSwitch = null;
    target.rytAttachLogsSwitch = null;
    target.llUsername = null;
    target.txtUserName = null;
  }
}
