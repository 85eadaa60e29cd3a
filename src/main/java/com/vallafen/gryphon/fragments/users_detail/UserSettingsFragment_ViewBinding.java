/*
 * Looks up the fragment's views by resource id in one root view, stores each in a matching field
 * of UserSettingsFragment, and later sets all those fields back to null. The constructor does
 * every lookup in one pass. unbind undoes it and may run only once per binding object. Creating a
 * binding and then calling unbind is the only call order the class supports: there is no way to
 * rebind an instance, so a fresh view tree needs a new binding object. Both methods touch the same
 * set of fragment fields, so the two lists have to stay in step.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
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
import com.vallafen.gryphon.ui.InterceptableScrollView;

/**
 * Implements Unbinder so that any caller holding the result as an Unbinder can release the
 * fragment's view references without knowing the fragment type.
 */
public class UserSettingsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get written. It is non-null from construction until the first
   * unbind, and unbind uses its null value as the sign that the bindings were already cleared.
   */
  private UserSettingsFragment target;

  /**
   * Must run on the main thread, as the annotation states, because it reads the view tree. source
   * is the root that is searched by id, normally the fragment's inflated layout. If any lookup
   * fails, the constructor throws at that line: fields assigned earlier stay set on the fragment,
   * later ones are left untouched, and no binding object is returned to call unbind on.
   */
  @UiThread
  public UserSettingsFragment_ViewBinding(UserSettingsFragment target, View source) {
    // Stored before any lookup so that unbind later clears exactly this fragment instance.
    this.target = target;

    // Utils.findRequiredViewAsType searches source for the id and then checks the view's class. A
    // missing id or a view of the wrong class raises IllegalStateException. The quoted "field
    // '...'" text only appears in that exception's message, to name the field that failed. For
    // example, if rytUserSettingsParent were not in the layout, construction would stop here with
    // a message naming rytUserSettingsParent.
    target.rytUserSettingsParent = Utils.findRequiredViewAsType(source, R.id.rytUserSettingsParent, "field 'rytUserSettingsParent'", RelativeLayout.class);
    target.lnrUserSettingsParent = Utils.findRequiredViewAsType(source, R.id.lnrUserSettingsParent, "field 'lnrUserSettingsParent'", LinearLayout.class);
    target.lnrParentTouchHandler = Utils.findRequiredViewAsType(source, R.id.lnrParentTouchHandler, "field 'lnrParentTouchHandler'", LinearLayout.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    // The layout must declare InterceptableScrollView, or a subclass of it, at this id. A plain
    // scroll view at the same id would fail the type check and abort binding.
    target.isvUserSettings = Utils.findRequiredViewAsType(source, R.id.isvUserSettings, "field 'isvUserSettings'", InterceptableScrollView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    // The view at this id must be an EditText or a subclass. A plain TextView would fail the cast
    // check, even though lblHeader and similar fields accept TextView.
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
    target.lnrAgeGroup = Utils.findRequiredViewAsType(source, R.id.lnrAgeGroup, "field 'lnrAgeGroup'", LinearLayout.class);
    target.rytSafeSearch = Utils.findRequiredViewAsType(source, R.id.rytSafeSearch, "field 'rytSafeSearch'", RelativeLayout.class);
    target.rytSafeYoutube = Utils.findRequiredViewAsType(source, R.id.rytSafeYoutube, "field 'rytSafeYoutube'", RelativeLayout.class);
    target.rytStoreBrowsingHistory = Utils.findRequiredViewAsType(source, R.id.rytStoreBrowsingHistory, "field 'rytStoreBrowsingHistory'", RelativeLayout.class);
    target.rytAllowTorBrowser = Utils.findRequiredViewAsType(source, R.id.rytAllowTorBrowser, "field 'rytAllowTorBrowser'", RelativeLayout.class);
    target.rytAllowVpn = Utils.findRequiredViewAsType(source, R.id.rytAllowVpn, "field 'rytAllowVpn'", RelativeLayout.class);
    target.rytAdBlocker = Utils.findRequiredViewAsType(source, R.id.rytAdBlocker, "field 'rytAdBlocker'", RelativeLayout.class);
    target.rytAutoBlockVpn = Utils.findRequiredViewAsType(source, R.id.rytAutoBlockVpn, "field 'rytAutoBlockVpn'", RelativeLayout.class);
    // The age-group views form parallel sets: lnr* rows here, img* images and lbl* labels below,
    // sharing the suffixes PreSchool, Elementary, MiddleSchool, HighSchool, Adult and Unfiltered.
    // Adding or removing one group means touching all three sets here and in unbind.
    target.lnrPreSchool = Utils.findRequiredViewAsType(source, R.id.lnrPreSchool, "field 'lnrPreSchool'", LinearLayout.class);
    target.lnrElementary = Utils.findRequiredViewAsType(source, R.id.lnrElementary, "field 'lnrElementary'", LinearLayout.class);
    target.lnrMiddleSchool = Utils.findRequiredViewAsType(source, R.id.lnrMiddleSchool, "field 'lnrMiddleSchool'", LinearLayout.class);
    target.lnrHighSchool = Utils.findRequiredViewAsType(source, R.id.lnrHighSchool, "field 'lnrHighSchool'", LinearLayout.class);
    target.lnrAdult = Utils.findRequiredViewAsType(source, R.id.lnrAdult, "field 'lnrAdult'", LinearLayout.class);
    target.lnrUnfiltered = Utils.findRequiredViewAsType(source, R.id.lnrUnfiltered, "field 'lnrUnfiltered'", LinearLayout.class);
    target.imgAgeGroup = Utils.findRequiredViewAsType(source, R.id.imgAgeGroup, "field 'imgAgeGroup'", ImageView.class);
    target.imgPreSchool = Utils.findRequiredViewAsType(source, R.id.imgPreSchool, "field 'imgPreSchool'", ImageView.class);
    target.imgElementary = Utils.findRequiredViewAsType(source, R.id.imgElementary, "field 'imgElementary'", ImageView.class);
    target.imgMiddleSchool = Utils.findRequiredViewAsType(source, R.id.imgMiddleSchool, "field 'imgMiddleSchool'", ImageView.class);
    target.imgHighSchool = Utils.findRequiredViewAsType(source, R.id.imgHighSchool, "field 'imgHighSchool'", ImageView.class);
    target.imgAdult = Utils.findRequiredViewAsType(source, R.id.imgAdult, "field 'imgAdult'", ImageView.class);
    target.imgUnfiltered = Utils.findRequiredViewAsType(source, R.id.imgUnfiltered, "field 'imgUnfiltered'", ImageView.class);
    target.lblPreSchool = Utils.findRequiredViewAsType(source, R.id.lblPreSchool, "field 'lblPreSchool'", TextView.class);
    target.lblElementary = Utils.findRequiredViewAsType(source, R.id.lblElementary, "field 'lblElementary'", TextView.class);
    target.lblMiddleSchool = Utils.findRequiredViewAsType(source, R.id.lblMiddleSchool, "field 'lblMiddleSchool'", TextView.class);
    target.lblHighSchool = Utils.findRequiredViewAsType(source, R.id.lblHighSchool, "field 'lblHighSchool'", TextView.class);
    target.lblAdult = Utils.findRequiredViewAsType(source, R.id.lblAdult, "field 'lblAdult'", TextView.class);
    target.lblUnfiltered = Utils.findRequiredViewAsType(source, R.id.lblUnfiltered, "field 'lblUnfiltered'", TextView.class);
    // Switch images for the settings rows bound above, one per row from SafeSearch through
    // AutoBlockVpn. Their field names are not all built the same way as the row names: the ad
    // blocker row is rytAdBlocker, but its switch is imgAdBlockersSwitch.
    target.imgSafeSearchSwitch = Utils.findRequiredViewAsType(source, R.id.imgSafeSearchSwitch, "field 'imgSafeSearchSwitch'", ImageView.class);
    target.imgSafeYoutubeSwitch = Utils.findRequiredViewAsType(source, R.id.imgSafeYoutubeSwitch, "field 'imgSafeYoutubeSwitch'", ImageView.class);
    target.imgStoreBrowsingHistorySwitch = Utils.findRequiredViewAsType(source, R.id.imgStoreBrowsingHistorySwitch, "field 'imgStoreBrowsingHistorySwitch'", ImageView.class);
    target.imgAllowTorBrowserSwitch = Utils.findRequiredViewAsType(source, R.id.imgAllowTorBrowserSwitch, "field 'imgAllowTorBrowserSwitch'", ImageView.class);
    target.imgAllowVpnSwitch = Utils.findRequiredViewAsType(source, R.id.imgAllowVpnSwitch, "field 'imgAllowVpnSwitch'", ImageView.class);
    target.imgAdBlockersSwitch = Utils.findRequiredViewAsType(source, R.id.imgAdBlockersSwitch, "field 'imgAdBlockersSwitch'", ImageView.class);
    target.imgAutoBlockVpnSwitch = Utils.findRequiredViewAsType(source, R.id.imgAutoBlockVpnSwitch, "field 'imgAutoBlockVpnSwitch'", ImageView.class);
    // The *Info images come next. They are not one-to-one with the switches: there is no Tor info
    // image, while AppOnOff has an info image but no switch.
    target.imgAgeInfo = Utils.findRequiredViewAsType(source, R.id.imgAgeInfo, "field 'imgAgeInfo'", ImageView.class);
    target.imgSafeSearchInfo = Utils.findRequiredViewAsType(source, R.id.imgSafeSearchInfo, "field 'imgSafeSearchInfo'", ImageView.class);
    target.imgSafeYoutubeInfo = Utils.findRequiredViewAsType(source, R.id.imgSafeYoutubeInfo, "field 'imgSafeYoutubeInfo'", ImageView.class);
    target.imgStoreBrowsingHistoryInfo = Utils.findRequiredViewAsType(source, R.id.imgStoreBrowsingHistoryInfo, "field 'imgStoreBrowsingHistoryInfo'", ImageView.class);
    target.imgAllowVpnInfo = Utils.findRequiredViewAsType(source, R.id.imgAllowVpnInfo, "field 'imgAllowVpnInfo'", ImageView.class);
    target.imgAppOnOffInfo = Utils.findRequiredViewAsType(source, R.id.imgAppOnOffInfo, "field 'imgAppOnOffInfo'", ImageView.class);
    target.imgAdBlockerInfo = Utils.findRequiredViewAsType(source, R.id.imgAdBlockerInfo, "field 'imgAdBlockerInfo'", ImageView.class);
    target.imgAutoBlockVpnInfo = Utils.findRequiredViewAsType(source, R.id.imgAutoBlockVpnInfo, "field 'imgAutoBlockVpnInfo'", ImageView.class);
    // A second group of settings rows starts here with AppOnOff. The switch and info images for
    // homework time in screen time follow, and after them the info image for the internet schedule
    // row.
    target.rytAppOnOff = Utils.findRequiredViewAsType(source, R.id.rytAppOnOff, "field 'rytAppOnOff'", RelativeLayout.class);
    target.llAppOnOffImages = Utils.findRequiredViewAsType(source, R.id.llAppOnOffImages, "field 'llAppOnOffImages'", LinearLayout.class);
    target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEdit'", ImageView.class);
    target.rytHomeworkTimeInScreenTime = Utils.findRequiredViewAsType(source, R.id.rytHomeworkTimeInScreenTime, "field 'rytHomeworkTimeInScreenTime'", RelativeLayout.class);
    target.imgHomeworkTimeInScreenTime = Utils.findRequiredViewAsType(source, R.id.imgHomeworkTimeInScreenTime, "field 'imgHomeworkTimeInScreenTime'", ImageView.class);
    target.imgHomeworkTimeInScreenTimeInfo = Utils.findRequiredViewAsType(source, R.id.imgHomeworkTimeInScreenTimeInfo, "field 'imgHomeworkTimeInScreenTimeInfo'", ImageView.class);
    target.rytAllowInternetSchedule = Utils.findRequiredViewAsType(source, R.id.rytAllowInternetSchedule, "field 'rytAllowInternetSchedule'", RelativeLayout.class);
    target.imgAllowInternetScheduleInfo = Utils.findRequiredViewAsType(source, R.id.imgAllowInternetScheduleInfo, "field 'imgAllowInternetScheduleInfo'", ImageView.class);
    target.llTodayInternetSchedule = Utils.findRequiredViewAsType(source, R.id.llTodayInternetSchedule, "field 'llTodayInternetSchedule'", LinearLayout.class);
    target.llBedTime = Utils.findRequiredViewAsType(source, R.id.llBedTime, "field 'llBedTime'", LinearLayout.class);
    target.llHomeworkTime = Utils.findRequiredViewAsType(source, R.id.llHomeworkTime, "field 'llHomeworkTime'", LinearLayout.class);
    target.llSuspendtime = Utils.findRequiredViewAsType(source, R.id.llSuspendtime, "field 'llSuspendtime'", LinearLayout.class);
    target.llScreenTime = Utils.findRequiredViewAsType(source, R.id.llScreenTime, "field 'llScreenTime'", LinearLayout.class);
    target.lblScreenTimeTimer = Utils.findRequiredViewAsType(source, R.id.lblScreenTimeTimer, "field 'lblScreenTimeTimer'", TextView.class);
    // Each of the three schedule kinds (homework, bed, suspend) gets three views bound in
    // sequence: a support-library ViewPager, an image_count* LinearLayout, and an ll_ViewPager_*
    // container. The field names mix spellings (HomeworkTime vs Homeworktime, BedTime vs Bedtime)
    // and must be used exactly as written.
    target.viewPagerHomeworkTimeList = Utils.findRequiredViewAsType(source, R.id.viewPagerHomeworkTimeList, "field 'viewPagerHomeworkTimeList'", ViewPager.class);
    target.image_countHomeworkTime = Utils.findRequiredViewAsType(source, R.id.image_countHomeworkTime, "field 'image_countHomeworkTime'", LinearLayout.class);
    target.ll_ViewPager_Homeworktime = Utils.findRequiredViewAsType(source, R.id.ll_ViewPager_Homeworktime, "field 'll_ViewPager_Homeworktime'", LinearLayout.class);
    target.viewPagerBedTimeList = Utils.findRequiredViewAsType(source, R.id.viewPagerBedTimeList, "field 'viewPagerBedTimeList'", ViewPager.class);
    target.image_countBedTime = Utils.findRequiredViewAsType(source, R.id.image_countBedTime, "field 'image_countBedTime'", LinearLayout.class);
    target.ll_ViewPager_Bedtime = Utils.findRequiredViewAsType(source, R.id.ll_ViewPager_Bedtime, "field 'll_ViewPager_Bedtime'", LinearLayout.class);
    target.viewPagerSuspendTimeList = Utils.findRequiredViewAsType(source, R.id.viewPagerSuspendTimeList, "field 'viewPagerSuspendTimeList'", ViewPager.class);
    target.image_countSuspendTime = Utils.findRequiredViewAsType(source, R.id.image_countSuspendTime, "field 'image_countSuspendTime'", LinearLayout.class);
    target.ll_ViewPager_Suspendtime = Utils.findRequiredViewAsType(source, R.id.ll_ViewPager_Suspendtime, "field 'll_ViewPager_Suspendtime'", LinearLayout.class);
    // The pause controls pair each schedule's switch image with its pause label, in the order
    // homework, bedtime, suspend time.
    target.imgHomeWorkSwitch = Utils.findRequiredViewAsType(source, R.id.imgHomeWorkSwitch, "field 'imgHomeWorkSwitch'", ImageView.class);
    target.lblPauseTextHomeworkTime = Utils.findRequiredViewAsType(source, R.id.lblPauseTextHomeworkTime, "field 'lblPauseTextHomeworkTime'", TextView.class);
    target.imgBedtimeSwitch = Utils.findRequiredViewAsType(source, R.id.imgBedtimeSwitch, "field 'imgBedtimeSwitch'", ImageView.class);
    target.lblPauseTextBedtime = Utils.findRequiredViewAsType(source, R.id.lblPauseTextBedtime, "field 'lblPauseTextBedtime'", TextView.class);
    target.imgSuspendtimeSwitch = Utils.findRequiredViewAsType(source, R.id.imgSuspendtimeSwitch, "field 'imgSuspendtimeSwitch'", ImageView.class);
    target.lblPauseTextSuspendtime = Utils.findRequiredViewAsType(source, R.id.lblPauseTextSuspendtime, "field 'lblPauseTextSuspendtime'", TextView.class);
    target.lblSafeSearch = Utils.findRequiredViewAsType(source, R.id.lblSafeSearch, "field 'lblSafeSearch'", TextView.class);
    // Last lookup. Any new field needs a line here and a matching null in unbind. Otherwise the
    // fragment keeps holding that view after unbind or never receives it.
    target.rytManageVPNConnection = Utils.findRequiredViewAsType(source, R.id.rytManageVPNConnection, "field 'rytManageVPNConnection'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the guard above trips on any later call even if this one
    // is still partway through.
    this.target = null;

    // Setting each field to null drops the fragment's references into the old view tree, which
    // lets that tree be collected while the fragment object lives on. Fragment code that touches
    // these fields after unbind gets a NullPointerException until a new binding assigns them
    // again.
    target.rytUserSettingsParent = null;
    target.lnrUserSettingsParent = null;
    target.lnrParentTouchHandler = null;
    target.lblHeader = null;
    target.lblSave = null;
    target.frmBackArrow = null;
    target.lblDelete = null;
    target.isvUserSettings = null;
    target.imgUser = null;
    target.txtUserName = null;
    target.lnrAgeGroup = null;
    target.rytSafeSearch = null;
    target.rytSafeYoutube = null;
    target.rytStoreBrowsingHistory = null;
    target.rytAllowTorBrowser = null;
    target.rytAllowVpn = null;
    target.rytAdBlocker = null;
    target.rytAutoBlockVpn = null;
    target.lnrPreSchool = null;
    target.lnrElementary = null;
    target.lnrMiddleSchool = null;
    target.lnrHighSchool = null;
    target.lnrAdult = null;
    target.lnrUnfiltered = null;
    target.imgAgeGroup = null;
    target.imgPreSchool = null;
    target.imgElementary = null;
    target.imgMiddleSchool = null;
    target.imgHighSchool = null;
    target.imgAdult = null;
    target.imgUnfiltered = null;
    target.lblPreSchool = null;
    target.lblElementary = null;
    target.lblMiddleSchool = null;
    target.lblHighSchool = null;
    target.lblAdult = null;
    target.lblUnfiltered = null;
    target.imgSafeSearchSwitch = null;
    target.imgSafeYoutubeSwitch = null;
    target.imgStoreBrowsingHistorySwitch = null;
    target.imgAllowTorBrowserSwitch = null;
    target.imgAllowVpnSwitch = null;
    target.imgAdBlockersSwitch = null;
    target.imgAutoBlockVpnSwitch = null;
    target.imgAgeInfo = null;
    target.imgSafeSearchInfo = null;
    target.imgSafeYoutubeInfo = null;
    target.imgStoreBrowsingHistoryInfo = null;
    target.imgAllowVpnInfo = null;
    target.imgAppOnOffInfo = null;
    target.imgAdBlockerInfo = null;
    target.imgAutoBlockVpnInfo = null;
    target.rytAppOnOff = null;
    target.llAppOnOffImages = null;
    target.imgEdit = null;
    target.rytHomeworkTimeInScreenTime = null;
    target.imgHomeworkTimeInScreenTime = null;
    target.imgHomeworkTimeInScreenTimeInfo = null;
    target.rytAllowInternetSchedule = null;
    target.imgAllowInternetScheduleInfo = null;
    target.llTodayInternetSchedule = null;
    target.llBedTime = null;
    target.llHomeworkTime = null;
    target.llSuspendtime = null;
    target.llScreenTime = null;
    target.lblScreenTimeTimer = null;
    // The pager triples are cleared in the same order they were bound, so comparing this block
    // with the constructor line by line shows quickly whether a field was missed.
    target.viewPagerHomeworkTimeList = null;
    target.image_countHomeworkTime = null;
    target.ll_ViewPager_Homeworktime = null;
    target.viewPagerBedTimeList = null;
    target.image_countBedTime = null;
    target.ll_ViewPager_Bedtime = null;
    target.viewPagerSuspendTimeList = null;
    target.image_countSuspendTime = null;
    target.ll_ViewPager_Suspendtime = null;
    target.imgHomeWorkSwitch = null;
    target.lblPauseTextHomeworkTime = null;
    target.imgBedtimeSwitch = null;
    target.lblPauseTextBedtime = null;
    target.imgSuspendtimeSwitch = null;
    target.lblPauseTextSuspendtime = null;
    target.lblSafeSearch = null;
    // Final reset, mirroring the last lookup in the constructor. Every field assigned there has
    // exactly one matching null in this method.
    target.rytManageVPNConnection = null;
  }
}
