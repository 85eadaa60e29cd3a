/*
 * Binds the widgets of UsersFragment's screen from an inflated view into that fragment's fields,
 * and clears them in unbind. These widgets are two RecyclerView lists, their empty-state labels, a
 * loading label, and the schedule and screen-time rows. It follows the same pattern as the
 * settings binding: the constructor does every lookup at once, and unbind runs once, using the
 * nulled target to reject a repeat.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Handed to the owner as an Unbinder; its only state is the target fragment.
 */
public class UsersFragment_ViewBinding implements Unbinder {
  private UsersFragment target;

  /**
   * Runs on the main thread. Every id below must exist under source with a compatible type, or the
   * library throws IllegalStateException naming the field.
   */
  @UiThread
  public UsersFragment_ViewBinding(UsersFragment target, View source) {
    this.target = target;

    target.rvUserList = Utils.findRequiredViewAsType(source, R.id.rvUserList, "field 'rvUserList'", RecyclerView.class);
    target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
    target.rvDeviceList = Utils.findRequiredViewAsType(source, R.id.rvDeviceList, "field 'rvDeviceList'", RecyclerView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.llTodayScheduleList = Utils.findRequiredViewAsType(source, R.id.llTodayScheduleList, "field 'llTodayScheduleList'", LinearLayout.class);
    target.lblNoTodaySchedule = Utils.findRequiredViewAsType(source, R.id.lblNoTodaySchedule, "field 'lblNoTodaySchedule'", TextView.class);
    target.lnrDetails = Utils.findRequiredViewAsType(source, R.id.lnrDetails, "field 'lnrDetails'", LinearLayout.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    target.imgAddUser = Utils.findRequiredViewAsType(source, R.id.imgAddUser, "field 'imgAddUser'", ImageView.class);
    target.rlScreenTimeRemaining = Utils.findRequiredViewAsType(source, R.id.rlScreenTimeRemaining, "field 'rlScreenTimeRemaining'", RelativeLayout.class);
    target.lblScreenTimeRemaining = Utils.findRequiredViewAsType(source, R.id.lblScreenTimeRemaining, "field 'lblScreenTimeRemaining'", TextView.class);
    target.lblRewardTimeRemaining = Utils.findRequiredViewAsType(source, R.id.lblRewardTimeRemaining, "field 'lblRewardTimeRemaining'", TextView.class);
    target.lblRewardTime = Utils.findRequiredViewAsType(source, R.id.lblRewardTime, "field 'lblRewardTime'", TextView.class);
    target.lblDevicesHeader = Utils.findRequiredViewAsType(source, R.id.lblDevicesHeader, "field 'lblDevicesHeader'", TextView.class);
    // imgRefresh is looked up as a RelativeLayout, so both the view in the layout and the
    // fragment's field must be compatible with RelativeLayout.
    target.imgRefresh = Utils.findRequiredViewAsType(source, R.id.imgRefresh, "field 'imgRefresh'", RelativeLayout.class);
    target.ll_today_schedule = Utils.findRequiredViewAsType(source, R.id.ll_today_schedule, "field 'll_today_schedule'", LinearLayout.class);
    target.lblScreenTimeUsed = Utils.findRequiredViewAsType(source, R.id.lblScreenTimeUsed, "field 'lblScreenTimeUsed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Same one-shot guard as the settings binding: the target is read, checked and cleared before
    // any field is nulled, so a second call throws.
    UsersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Mirrors the constructor's assignments one for one, dropping the fragment's references to
    // both lists and all labels and rows.
    target.rvUserList = null;
    target.lblNoUsers = null;
    target.rvDeviceList = null;
    target.lblNoDevices = null;
    target.llTodayScheduleList = null;
    target.lblNoTodaySchedule = null;
    target.lnrDetails = null;
    target.lblLoading = null;
    target.imgAddUser = null;
    target.rlScreenTimeRemaining = null;
    target.lblScreenTimeRemaining = null;
    target.lblRewardTimeRemaining = null;
    target.lblRewardTime = null;
    target.lblDevicesHeader = null;
    target.imgRefresh = null;
    target.ll_today_schedule = null;
    target.lblScreenTimeUsed = null;
  }
}
