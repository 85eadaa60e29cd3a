/*
 * Looks up each widget that the settings screen's SettingsFragment uses from an inflated view
 * tree, and stores each one into a matching field on that fragment. It clears those fields again
 * when asked. Building an instance is the bind step, because the constructor does every lookup at
 * once; unbind is the release step and can run only once per instance. The only state the two
 * share is the target reference, which unbind nulls first so that a repeated call can be detected.
 * The fields written in the constructor and the fields nulled in unbind must stay the same set, or
 * a view outlives its screen or a field is never set.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.expandablelayout.ExpandableLinearLayout;

/**
 * Implements the library's Unbinder contract, so the owner can hold this object as an Unbinder and
 * call unbind when its views go away without knowing the concrete type.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is non-null from construction until the first unbind
   * and null afterwards, which is how a second unbind is recognised.
   */
  private SettingsFragment target;

  /**
   * Must run on the main thread because it reads the view hierarchy; source must be a view whose
   * subtree contains every id looked up below.
   */
  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    // Kept so that unbind can later null the same fields on the same fragment.
    this.target = target;

    // Each lookup finds the view by id within source and casts it to the given class. If the id is
    // absent or the view is another type, the library throws IllegalStateException with the quoted
    // field name in its message. Lookups run in order, so the first missing view stops all later
    // fields from being assigned.
    target.rytWifiSettings = Utils.findRequiredViewAsType(source, R.id.rytWifiSettings, "field 'rytWifiSettings'", RelativeLayout.class);
    target.rytWifiBandSteering = Utils.findRequiredViewAsType(source, R.id.rytWifiBandSteering, "field 'rytWifiBandSteering'", RelativeLayout.class);
    target.rytGryphonLED = Utils.findRequiredViewAsType(source, R.id.rytGryphonLED, "field 'rytGryphonLED'", RelativeLayout.class);
    target.rytGryphonDNS = Utils.findRequiredViewAsType(source, R.id.rytGryphonDNS, "field 'rytGryphonDNS'", RelativeLayout.class);
    target.rytGryphonSubnetIPAddress = Utils.findRequiredViewAsType(source, R.id.rytGryphonSubnetIPAddress, "field 'rytGryphonSubnetIPAddress'", RelativeLayout.class);
    target.rytGryphonWAN = Utils.findRequiredViewAsType(source, R.id.rytGryphonWAN, "field 'rytGryphonWAN'", RelativeLayout.class);
    target.rytMalwareProtection = Utils.findRequiredViewAsType(source, R.id.rytMalwareProtection, "field 'rytMalwareProtection'", RelativeLayout.class);
    target.rytConnectWithRepeater = Utils.findRequiredViewAsType(source, R.id.rytConnectWithRepeater, "field 'rytConnectWithRepeater'", RelativeLayout.class);
    target.rytUnpairGryphon = Utils.findRequiredViewAsType(source, R.id.rytUnpairGryphon, "field 'rytUnpairGryphon'", RelativeLayout.class);
    target.rytMyGryphon = Utils.findRequiredViewAsType(source, R.id.rytMyGryphon, "field 'rytMyGryphon'", RelativeLayout.class);
    target.rytChangePassword = Utils.findRequiredViewAsType(source, R.id.rytChangePassword, "field 'rytChangePassword'", RelativeLayout.class);
    target.rytLogout = Utils.findRequiredViewAsType(source, R.id.rytLogout, "field 'rytLogout'", RelativeLayout.class);
    target.rytTermsOfService = Utils.findRequiredViewAsType(source, R.id.rytTermsOfService, "field 'rytTermsOfService'", RelativeLayout.class);
    target.rytPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.rytPrivacyPolicy, "field 'rytPrivacyPolicy'", RelativeLayout.class);
    // Uses the project's ExpandableLinearLayout rather than a platform class, so the layout must
    // declare that custom view under this id or the cast fails.
    target.elnrMyGryphon = Utils.findRequiredViewAsType(source, R.id.elnrMyGryphon, "field 'elnrMyGryphon'", ExpandableLinearLayout.class);
    target.rytTimeZone = Utils.findRequiredViewAsType(source, R.id.rytTimeZone, "field 'rytTimeZone'", RelativeLayout.class);
    target.rytFAQ = Utils.findRequiredViewAsType(source, R.id.rytFAQ, "field 'rytFAQ'", RelativeLayout.class);
    target.rytGift = Utils.findRequiredViewAsType(source, R.id.rytGift, "field 'rytGift'", RelativeLayout.class);
    target.rytContactSupport = Utils.findRequiredViewAsType(source, R.id.rytContactSupport, "field 'rytContactSupport'", RelativeLayout.class);
    target.rytWatchVideo = Utils.findRequiredViewAsType(source, R.id.rytWatchVideo, "field 'rytWatchVideo'", RelativeLayout.class);
    target.rytDeleteSecondaryUser = Utils.findRequiredViewAsType(source, R.id.rytDeleteSecondaryUser, "field 'rytDeleteSecondaryUser'", RelativeLayout.class);
    target.rytSubscription = Utils.findRequiredViewAsType(source, R.id.rytSubscription, "field 'rytSubscription'", RelativeLayout.class);
    target.rytChangeEmail = Utils.findRequiredViewAsType(source, R.id.rytChangeEmail, "field 'rytChangeEmail'", RelativeLayout.class);
    target.rytGryphonDDNS = Utils.findRequiredViewAsType(source, R.id.rytGryphonDDNS, "field 'rytGryphonDDNS'", RelativeLayout.class);
    target.rytNetworkSettings = Utils.findRequiredViewAsType(source, R.id.rytNetworkSettings, "field 'rytNetworkSettings'", RelativeLayout.class);
    target.rytUserAccount = Utils.findRequiredViewAsType(source, R.id.rytUserAccount, "field 'rytUserAccount'", RelativeLayout.class);
    // Bound as ScrollView, so the fragment's field must be declared as ScrollView or a supertype
    // for this assignment to compile.
    target.isvSettings = Utils.findRequiredViewAsType(source, R.id.isvSettings, "field 'isvSettings'", ScrollView.class);
    target.rytBlockedVPNList = Utils.findRequiredViewAsType(source, R.id.rytBlockedVPNList, "field 'rytBlockedVPNList'", RelativeLayout.class);
    target.rytDeviceCleanup = Utils.findRequiredViewAsType(source, R.id.rytDeviceCleanup, "field 'rytDeviceCleanup'", RelativeLayout.class);
    target.rytSoftwareUpdate = Utils.findRequiredViewAsType(source, R.id.rytSoftwareUpdate, "field 'rytSoftwareUpdate'", RelativeLayout.class);
    target.rytHomeboundnotification = Utils.findRequiredViewAsType(source, R.id.rytHomeboundnotification, "field 'rytHomeboundnotification'", RelativeLayout.class);
    target.rytAppScreenLock = Utils.findRequiredViewAsType(source, R.id.rytAppScreenLock, "field 'rytAppScreenLock'", RelativeLayout.class);
    // The widget class varies by field: LinearLayout here, TextView and ImageView below. Each
    // class argument must match both the view in the layout and the declared type of the
    // fragment's field.
    target.llBackupAndRestore = Utils.findRequiredViewAsType(source, R.id.llBackupAndRestore, "field 'llBackupAndRestore'", LinearLayout.class);
    target.lblDeviceId = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceId'", TextView.class);
    target.lblGiftADiscount = Utils.findRequiredViewAsType(source, R.id.lblGiftADiscount, "field 'lblGiftADiscount'", TextView.class);
    target.lblGiftADiscountSubTitle = Utils.findRequiredViewAsType(source, R.id.lblGiftADiscountSubTitle, "field 'lblGiftADiscountSubTitle'", TextView.class);
    target.lblSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.lblSoftwareVersion, "field 'lblSoftwareVersion'", TextView.class);
    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    target.lblTimeZone = Utils.findRequiredViewAsType(source, R.id.lblTimeZone, "field 'lblTimeZone'", TextView.class);
    target.lblMACFiltering = Utils.findRequiredViewAsType(source, R.id.lblMACFiltering, "field 'lblMACFiltering'", TextView.class);
    target.imgMyGryphonRightArrow = Utils.findRequiredViewAsType(source, R.id.imgMyGryphonRightArrow, "field 'imgMyGryphonRightArrow'", ImageView.class);
    target.imgMACFiltering = Utils.findRequiredViewAsType(source, R.id.imgMACFiltering, "field 'imgMACFiltering'", ImageView.class);
    target.lblTime = Utils.findRequiredViewAsType(source, R.id.lblTime, "field 'lblTime'", TextView.class);
    target.lblMalwareProtection = Utils.findRequiredViewAsType(source, R.id.lblMalwareProtection, "field 'lblMalwareProtection'", TextView.class);
    target.imgMalwareProtectionInfo = Utils.findRequiredViewAsType(source, R.id.imgMalwareProtectionInfo, "field 'imgMalwareProtectionInfo'", ImageView.class);
    target.imgStealthmode = Utils.findRequiredViewAsType(source, R.id.imgStealthmode, "field 'imgStealthmode'", ImageView.class);
    target.imgStealthmodeInfo = Utils.findRequiredViewAsType(source, R.id.imgStealthmodeInfo, "field 'imgStealthmodeInfo'", ImageView.class);
    // This is the last lookup. A new bound field needs a line in this constructor and a matching
    // null assignment in unbind.
    target.imgGiftBox = Utils.findRequiredViewAsType(source, R.id.imgGiftBox, "field 'imgGiftBox'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the instance field can be cleared before the fragment's fields are
    // touched.
    SettingsFragment target = this.target;
    // A second call finds target null and fails at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this instance no longer refers to the fragment, and so any
    // later call hits the check above.
    this.target = null;

    // Nulls the same fields the constructor assigned, in the same order. A field left out here
    // keeps its view referenced after unbind.
    target.rytWifiSettings = null;
    target.rytWifiBandSteering = null;
    target.rytGryphonLED = null;
    target.rytGryphonDNS = null;
    target.rytGryphonSubnetIPAddress = null;
    target.rytGryphonWAN = null;
    target.rytMalwareProtection = null;
    target.rytConnectWithRepeater = null;
    target.rytUnpairGryphon = null;
    target.rytMyGryphon = null;
    target.rytChangePassword = null;
    target.rytLogout = null;
    target.rytTermsOfService = null;
    target.rytPrivacyPolicy = null;
    target.elnrMyGryphon = null;
    target.rytTimeZone = null;
    target.rytFAQ = null;
    target.rytGift = null;
    target.rytContactSupport = null;
    target.rytWatchVideo = null;
    target.rytDeleteSecondaryUser = null;
    target.rytSubscription = null;
    target.rytChangeEmail = null;
    target.rytGryphonDDNS = null;
    target.rytNetworkSettings = null;
    target.rytUserAccount = null;
    target.isvSettings = null;
    target.rytBlockedVPNList = null;
    target.rytDeviceCleanup = null;
    target.rytSoftwareUpdate = null;
    target.rytHomeboundnotification = null;
    target.rytAppScreenLock = null;
    target.llBackupAndRestore = null;
    target.lblDeviceId = null;
    target.lblGiftADiscount = null;
    target.lblGiftADiscountSubTitle = null;
    target.lblSoftwareVersion = null;
    target.lblAppVersion = null;
    target.lblTimeZone = null;
    target.lblMACFiltering = null;
    target.imgMyGryphonRightArrow = null;
    target.imgMACFiltering = null;
    target.lblTime = null;
    target.lblMalwareProtection = null;
    target.imgMalwareProtectionInfo = null;
    target.imgStealthmode = null;
    target.imgStealthmodeInfo = null;
    target.imgGiftBox = null;
  }
}
