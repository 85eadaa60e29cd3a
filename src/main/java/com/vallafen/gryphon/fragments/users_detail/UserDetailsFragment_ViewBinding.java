/*
 * Wires thirty-seven views of a UserDetailsFragment's layout into that fragment's fields and
 * clears them when the binding is released. Construction walks the list once, asking Butter Knife
 * to find each id beneath the source view and cast it, and stores the result directly on the
 * fragment; the first absent or mistyped view aborts with an exception. unbind is the one-time
 * reverse: it marks the binding as released, then nulls each of the same fields. Construction is
 * annotated for the UI thread, and unbind is valid at most once.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class UserDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null by unbind, which relies on that null to detect a
   * repeated call.
   */
  private UserDetailsFragment target;

  @UiThread
  public UserDetailsFragment_ViewBinding(UserDetailsFragment target, View source) {
    this.target = target;

    // Lookups run in the order written. If a later id is missing, the earlier fields have already
    // been written to the fragment when the exception is thrown.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmBg = Utils.findRequiredViewAsType(source, R.id.frmBg, "field 'frmBg'", FrameLayout.class);
    target.imgUserImage = Utils.findRequiredViewAsType(source, R.id.imgUserImage, "field 'imgUserImage'", ImageView.class);
    target.lblUserName = Utils.findRequiredViewAsType(source, R.id.lblUserName, "field 'lblUserName'", TextView.class);
    target.lblUserAgeFactor = Utils.findRequiredViewAsType(source, R.id.lblUserAgeFactor, "field 'lblUserAgeFactor'", TextView.class);
    target.lblDeviceCount = Utils.findRequiredViewAsType(source, R.id.lblDeviceCount, "field 'lblDeviceCount'", TextView.class);
    target.lblActiveFor = Utils.findRequiredViewAsType(source, R.id.lblActiveFor, "field 'lblActiveFor'", TextView.class);
    target.imgEditUser = Utils.findRequiredViewAsType(source, R.id.imgEditUser, "field 'imgEditUser'", ImageView.class);
    target.imgPauseResume = Utils.findRequiredViewAsType(source, R.id.imgPauseResume, "field 'imgPauseResume'", ImageView.class);
    target.lblClearHistory = Utils.findRequiredViewAsType(source, R.id.lblClearHistory, "field 'lblClearHistory'", TextView.class);
    // rvHistory is bound as a RecyclerView; this class sets no adapter or layout manager on it.
    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
    target.lblNoHistory = Utils.findRequiredViewAsType(source, R.id.lblNoHistory, "field 'lblNoHistory'", TextView.class);
    target.rytDetails = Utils.findRequiredViewAsType(source, R.id.rytDetails, "field 'rytDetails'", RelativeLayout.class);
    target.lblUserDetailsLoading = Utils.findRequiredViewAsType(source, R.id.lblUserDetailsLoading, "field 'lblUserDetailsLoading'", TextView.class);
    target.rl_select_container = Utils.findRequiredViewAsType(source, R.id.rl_select_container, "field 'rl_select_container'", RelativeLayout.class);
    target.lblTimeRemaining = Utils.findRequiredViewAsType(source, R.id.lblTimeRemaining, "field 'lblTimeRemaining'", TextView.class);
    // The four history option rows are bound as LinearLayouts. Only the views themselves are
    // stored; no click listeners are attached here.
    target.ll_history_always_allowed = Utils.findRequiredViewAsType(source, R.id.ll_history_always_allowed, "field 'll_history_always_allowed'", LinearLayout.class);
    target.ll_history_never_allowed = Utils.findRequiredViewAsType(source, R.id.ll_history_never_allowed, "field 'll_history_never_allowed'", LinearLayout.class);
    target.ll_history_allow_during_regular_time = Utils.findRequiredViewAsType(source, R.id.ll_history_allow_during_regular_time, "field 'll_history_allow_during_regular_time'", LinearLayout.class);
    target.ll_history_allow_during_homework_time = Utils.findRequiredViewAsType(source, R.id.ll_history_allow_during_homework_time, "field 'll_history_allow_during_homework_time'", LinearLayout.class);
    target.lblCancelHistoryOptions = Utils.findRequiredViewAsType(source, R.id.lblCancelHistoryOptions, "field 'lblCancelHistoryOptions'", TextView.class);
    // sw_refresh must be the support-library SwipeRefreshLayout imported above; a different class
    // under the same id fails the type check.
    target.sw_refresh = Utils.findRequiredViewAsType(source, R.id.sw_refresh, "field 'sw_refresh'", SwipeRefreshLayout.class);
    target.imgUsernameInfo = Utils.findRequiredViewAsType(source, R.id.imgUsernameInfo, "field 'imgUsernameInfo'", ImageView.class);
    target.llCustomURL = Utils.findRequiredViewAsType(source, R.id.llCustomURL, "field 'llCustomURL'", LinearLayout.class);
    target.lblURLName = Utils.findRequiredViewAsType(source, R.id.lblURLName, "field 'lblURLName'", TextView.class);
    target.lblURLStatusBar = Utils.findRequiredViewAsType(source, R.id.lblURLStatusBar, "field 'lblURLStatusBar'", TextView.class);
    target.lblHistoryFilter = Utils.findRequiredViewAsType(source, R.id.lblHistoryFilter, "field 'lblHistoryFilter'", TextView.class);
    target.llHistoryFilters = Utils.findRequiredViewAsType(source, R.id.llHistoryFilters, "field 'llHistoryFilters'", LinearLayout.class);
    target.lblHistoryAll = Utils.findRequiredViewAsType(source, R.id.lblHistoryAll, "field 'lblHistoryAll'", TextView.class);
    target.lblHistoryAllowed = Utils.findRequiredViewAsType(source, R.id.lblHistoryAllowed, "field 'lblHistoryAllowed'", TextView.class);
    target.lblHistoryBlocked = Utils.findRequiredViewAsType(source, R.id.lblHistoryBlocked, "field 'lblHistoryBlocked'", TextView.class);
    target.lblHistoryViewType = Utils.findRequiredViewAsType(source, R.id.lblHistoryViewType, "field 'lblHistoryViewType'", TextView.class);
    target.imgListViewSwitch = Utils.findRequiredViewAsType(source, R.id.imgListViewSwitch, "field 'imgListViewSwitch'", ImageView.class);
    // Here the id is lblRewardTime, while the screen-time binding fills a field of the same name
    // from lbl_RewardTime; each layout must carry the id its own binding asks for.
    target.lblRewardTime = Utils.findRequiredViewAsType(source, R.id.lblRewardTime, "field 'lblRewardTime'", TextView.class);
    target.lblRewardTimeRemove = Utils.findRequiredViewAsType(source, R.id.lblRewardTimeRemove, "field 'lblRewardTimeRemove'", TextView.class);
    target.lblRewardTimeAdd = Utils.findRequiredViewAsType(source, R.id.lblRewardTimeAdd, "field 'lblRewardTimeAdd'", TextView.class);
    target.ll_reward_time = Utils.findRequiredViewAsType(source, R.id.ll_reward_time, "field 'll_reward_time'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailsFragment target = this.target;
    // Checking and clearing this.target before touching any field means a second call throws
    // before changing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here; a field bound there but not cleared
    // here would keep its view reachable after unbind.
    target.frmBackArrow = null;
    target.frmBg = null;
    target.imgUserImage = null;
    target.lblUserName = null;
    target.lblUserAgeFactor = null;
    target.lblDeviceCount = null;
    target.lblActiveFor = null;
    target.imgEditUser = null;
    target.imgPauseResume = null;
    target.lblClearHistory = null;
    target.rvHistory = null;
    target.lblNoHistory = null;
    target.rytDetails = null;
    target.lblUserDetailsLoading = null;
    target.rl_select_container = null;
    target.lblTimeRemaining = null;
    target.ll_history_always_allowed = null;
    target.ll_history_never_allowed = null;
    target.ll_history_allow_during_regular_time = null;
    target.ll_history_allow_during_homework_time = null;
    target.lblCancelHistoryOptions = null;
    target.sw_refresh = null;
    target.imgUsernameInfo = null;
    target.llCustomURL = null;
    target.lblURLName = null;
    target.lblURLStatusBar = null;
    target.lblHistoryFilter = null;
    target.llHistoryFilters = null;
    target.lblHistoryAll = null;
    target.lblHistoryAllowed = null;
    target.lblHistoryBlocked = null;
    target.lblHistoryViewType = null;
    target.imgListViewSwitch = null;
    // The reward-time controls are cleared last, in the same order they were bound, which keeps
    // the two lists easy to compare when a field is added.
    target.lblRewardTime = null;
    target.lblRewardTimeRemove = null;
    target.lblRewardTimeAdd = null;
    target.ll_reward_time = null;
  }
}
