package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;

public class UserSettingsFragment extends Fragment {

    Activity thisActivity;
    UsersBean data;

    Resources res;

    /**
     * Empty until a user is known. It is passed as "user_id" to every child screen opened from
     * here.
     */
    String user_id = "";


    @BindView(R.id.rytAppOnOff)
    RelativeLayout rytAppOnOff;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;


    @BindView(R.id.imgUser)
    ImageView imgUser;

    @BindView(R.id.txtUserName)
    EditText txtUserName;


    @BindView(R.id.lnrUnfiltered)
    LinearLayout lnrUnfiltered;

    @BindView(R.id.lnrPreSchool)
    LinearLayout lnrPreSchool;

    @BindView(R.id.lnrElementary)
    LinearLayout lnrElementary;

    @BindView(R.id.lnrMiddleSchool)
    LinearLayout lnrMiddleSchool;

    @BindView(R.id.lnrHighSchool)
    LinearLayout lnrHighSchool;

    @BindView(R.id.lnrAdult)
    LinearLayout lnrAdult;

    @BindView(R.id.rytAllowInternetSchedule)
    RelativeLayout rytAllowInternetSchedule;


    @BindView(R.id.lblDelete)
    TextView lblDelete;

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.imgEdit)
    ImageView imgEdit;

    @BindView(R.id.imgAllowInternetScheduleInfo)
    ImageView imgAllowInternetScheduleInfo;

    @BindView(R.id.lblScreenTimeTimer)
    TextView lblScreenTimeTimer;

    @BindView(R.id.imgHomeworkTimeInScreenTime)
    ImageView imgHomeworkTimeInScreenTime;

    @BindView(R.id.imgHomeworkTimeInScreenTimeInfo)
    ImageView imgHomeworkTimeInScreenTimeInfo;


    @BindView(R.id.imgAgeInfo)
    ImageView imgAgeInfo;


    @BindView(R.id.rytManageVPNConnection)
    RelativeLayout rytManageVPNConnection;

    @BindView(R.id.imgAllowVpnSwitch)
    ImageView imgAllowVpnSwitch;

    @BindView(R.id.imgAllowVpnInfo)
    ImageView imgAllowVpnInfo;

    @BindView(R.id.imgAutoBlockVpnSwitch)
    ImageView imgAutoBlockVpnSwitch;

    @BindView(R.id.imgAutoBlockVpnInfo)
    ImageView imgAutoBlockVpnInfo;



    @BindView(R.id.imgSafeSearchInfo)
    ImageView imgSafeSearchInfo;

    @BindView(R.id.imgSafeSearchSwitch)
    ImageView imgSafeSearchSwitch;


    @BindView(R.id.imgSafeYoutubeSwitch)
    ImageView imgSafeYoutubeSwitch;

    @BindView(R.id.imgSafeYoutubeInfo)
    ImageView imgSafeYoutubeInfo;


    @BindView(R.id.llAppOnOffImages)
    LinearLayout llAppOnOffImages;




    @BindView(R.id.imgStoreBrowsingHistorySwitch)
    ImageView imgStoreBrowsingHistorySwitch;

    @BindView(R.id.imgStoreBrowsingHistoryInfo)
    ImageView imgStoreBrowsingHistoryInfo;



    @BindView(R.id.imgAdBlockersSwitch)
    ImageView imgAdBlockersSwitch;

    @BindView(R.id.imgAdBlockerInfo)
    ImageView imgAdBlockerInfo;


    @BindView(R.id.imgAllowTorBrowserSwitch)
    ImageView imgAllowTorBrowserSwitch;




    @BindView(R.id.imgAppOnOffInfo)
    ImageView imgAppOnOffInfo;

    /**
     * Single click handler for every control on this screen, dispatched on view id. Switches keep
     * their current state in the view tag: "selected" means on, so each tap flips to the opposite
     * state.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            new InternetScheduleAddNewTimeFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle bundle;

            switch (v.getId()) {
                case R.id.imgAdBlockerInfo:
                    String msgAdBlocker = thisActivity.getResources().getString(R.string.disable_if_you_to_visit_a_site);
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgAdBlocker);

                    break;

                case R.id.imgAdBlockersSwitch:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    // Turning the ad blocker off happens at once. Turning it on first asks for
                    // confirmation: aprocTurnOnAdBlocker() runs on Yes and bproc() on No.
                    // valueChanged is already true at this point, whatever the answer.
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAdBlocker(false);

                    } else {
                        // Ask Confirmation
                        DialogHandler dialogHandler = new DialogHandler();
                        // The dialog is shown with an empty title.
                        dialogHandler.Confirm(thisActivity,"", thisActivity.getResources().getString(R.string.ad_blocker_popup_msg),
                                thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no),
                                aprocTurnOnAdBlocker(), bproc());

                    }


                    break;


                case R.id.imgAgeInfo:

                    String msgPopupAgeGroup = res.getString(R.string.popup_age_group);

                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgPopupAgeGroup);

                    break;

                case  R.id.imgAllowInternetScheduleInfo:
                    String msgProfileDrawer=thisActivity.getResources().getString(R.string.popup_weekly_internet);
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(),msgProfileDrawer);
                    break;

                case R.id.imgHomeworkTimeInScreenTimeInfo:

                    String msgHomeworkTimeInScreenTimeCal=thisActivity.getResources().getString(R.string.include_homework_timeInScreenTime_cal);
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgHomeworkTimeInScreenTimeCal);


                    break;

                case R.id.imgAllowVpnInfo:

                    String msgIsVpnAllowed = res.getString(R.string.popup_is_vpn_allowed);

                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgIsVpnAllowed);

                    break;

                case R.id.imgAllowVpnSwitch:


                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();


                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowVpn(false);

                    } else {
                        switchOnAllowVpn(true);
                    }

                    break;


                case R.id.imgAutoBlockVpnInfo:

                    // The same popup text as the "allow VPN" info icon is shown here.
                    String msgAutoBlockVpn = res.getString(R.string.popup_is_vpn_allowed);

                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgAutoBlockVpn);

                    break;

                case R.id.imgAutoBlockVpnSwitch:


                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();


                    if (v.getTag().toString().equals("selected")) {
                        switchOnAutoBlockVpn(false);

                    } else {
                        switchOnAutoBlockVpn(true);
                    }

                    break;



                case R.id.imgHomeworkTimeInScreenTime:


                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();


                    // selected_homework_for_screentime is kept in step with the switch state it
                    // shows.
                    if (v.getTag().toString().equals("selected")) {
                        switchHomeworkTimeInScreenTime(false);
                        selected_homework_for_screentime = false;

                    } else {
                        switchHomeworkTimeInScreenTime(true);
                        selected_homework_for_screentime = true;

                    }

                    break;




                case R.id.imgAllowTorBrowserSwitch:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowTorBrowser(false);
                    } else {
                        switchOnAllowTorBrowser(true);
                    }

                    break;

                case R.id.imgAppOnOffInfo:

                    String  msgAppOnOff = res.getString(R.string.popup_apponoff);

                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgAppOnOff);

                    break;


                case R.id.imgSafeSearchSwitch:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();


                    if (v.getTag().toString().equals("selected")) {
                        switchOnSafeSearch(false);

                    } else {
                        switchOnSafeSearch(true);
                    }

                    break;

                case R.id.imgSafeYoutubeInfo:

                    String msgSafeYoutubeInfo = res.getString(R.string.popup_safe_youtube);

                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgSafeYoutubeInfo);


                    break;

                case R.id.imgSafeYoutubeSwitch:


                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();


                    if (v.getTag().toString().equals("selected")) {
                        switchOnSafeYouTube(false);

                    } else {
                        switchOnSafeYouTube(true);
                    }

                    break;


                case R.id.imgSafeSearchInfo:

                    // Four messages come from two flags: youtube_safe_search_support chooses the
                    // "_only" variants, and duckDuckGoSupport chooses the "_2" variants.
                    if (!youtube_safe_search_support) {
                        if (duckDuckGoSupport) {
                            String msgSafe_Search2 = res.getString(R.string.popup_safe_search_2);
                            ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgSafe_Search2);
                        } else {
                            String msgSafe_Search1 = res.getString(R.string.popup_safe_search);
                            ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgSafe_Search1);
                        }
                    } else {
                        if (duckDuckGoSupport) {
                            String msgSafe_Search_2_only = res.getString(R.string.popup_safe_search_2_only);
                            ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgSafe_Search_2_only);
                        } else {
                            String msgSafe_Search_only = res.getString(R.string.popup_safe_search_only);
                            ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgSafe_Search_only);
                        }
                    }
                    break;

                case R.id.imgStoreBrowsingHistorySwitch:


                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {
                        switchOnStoreBrowsingHistory(false);

                    } else {
                        switchOnStoreBrowsingHistory(true);
                    }

                    break;

                case R.id.imgStoreBrowsingHistoryInfo:

                    String msgEnableBrowsingHistory = res.getString(R.string.popup_enable_browsing_history);

                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgEnableBrowsingHistory);


                    break;

                case R.id.frmBackArrow:


                    // Runs before the popup check, so the name field is disabled even when the
                    // back tap is then consumed.
                    disableUserName();

                    boolean isPopupOpen = false;
                    // If an info popup is open, the back tap stops here and the screen stays put.
                    // An exception from checkInfoIsShowing() is ignored, and isPopupOpen stays
                    // false, so navigation goes on.
                    try{
                        isPopupOpen = ((HomeActivity)thisActivity).checkInfoIsShowing();
                        if(isPopupOpen) {
                            return;
                        }
                    }catch( Exception e){

                    }

                    // Only changed and valid inputs go to actionValuesChanged(). Unchanged or
                    // invalid input pops the back stack and leaves without saving.
                    if (valueChanged) {
                        if (validateAllInputs()) {
                            Utilities.hideSoftKeyboard(thisActivity);
                            actionValuesChanged();
                        } else {
                            Utilities.hideSoftKeyboard(thisActivity);
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    } else {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }


                    break;

                case R.id.imgEdit:

                    // Enable, focus and put the cursor at the end before opening the keyboard, so
                    // typing appends to the current name.
                    txtUserName.setEnabled(true);
                    txtUserName.requestFocus();
                    txtUserName.setSelection(txtUserName.length());


                    Utilities.openSoftKeyboard(thisActivity);
                    // INVISIBLE keeps the icon's space in the layout while editing, so the row
                    // does not shift.
                    imgEdit.setVisibility(View.INVISIBLE);

                    break;

                // The row and its icon strip both open the app on/off screen. An age group must be
                // chosen first because it is passed on as "ageProfile".
                case R.id.llAppOnOffImages:
                case R.id.rytAppOnOff:

                    // move To Apps Settings Fragment
                    hideKeyboardAndclearFocueonUserName();

                    //Check Age  group should not be empty

                    if(getSelectedAgeGroup().length()==0){
                        Resources res=thisActivity.getResources();
                        String msg=res.getString(R.string.please_select_users_age_profile);
                        Utilities.showAlert(thisActivity,msg);

                        return;
                    }


                    // isAppUpdated is cleared before AppOnOffFragment opens, so any change seen
                    // later comes from that screen.
                    GryphonApplication.getInstance().isAppUpdated=false;
                    fragmentManager=getFragmentManager();
                    fragmentTransaction=fragmentManager.beginTransaction();
                    AppOnOffFragment appOnOffFragment=new AppOnOffFragment();

                    // The two bundles differ only in "type": "imgEditUser" for an existing user,
                    // "imgAddUser" otherwise. "from" tells the next screen it was opened from
                    // here.
                    if(from.equals("UserDetailsFragment.imgEditUser")){
                        bundle=new Bundle();
                        bundle.putSerializable("data",data);
                        bundle.putSerializable("hsUserNames",hsUserNames);
                        bundle.putSerializable("from","UserSettingsFragment.rytAppOnOff");
                        bundle.putSerializable("type","imgEditUser");
                        bundle.putSerializable("ageProfile",getSelectedAgeGroup());
                        appOnOffFragment.setArguments(bundle);
                    }else{
                        bundle=new Bundle();
                        bundle.putSerializable("data",data);
                        bundle.putSerializable("hsUserNames",hsUserNames);
                        bundle.putSerializable("from","UserSettingsFragment.rytAppOnOff");
                        bundle.putSerializable("type","imgAddUser");
                        bundle.putSerializable("ageProfile",getSelectedAgeGroup());
                        appOnOffFragment.setArguments(bundle);
                    }



                    // Order is enter, exit, popEnter, popExit. The scale animations play on
                    // forward navigation and reverse when the back stack pops.
                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter,R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot,appOnOffFragment,"AppOnOffFragment");
                    // Adding to the back stack lets back return here instead of leaving the flow.
                    fragmentTransaction.addToBackStack("AppOnOffFragment");
                    fragmentTransaction.commit();

                        break;

                case R.id.imgUser:

                    hideKeyboardAndclearFocueonUserName();
                    // Choosing a new picture needs a connection. Offline, only an alert is shown.
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logI("Click on profile image : showImageChooser ");
                        showImageChooser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

                    break;


                case R.id.lblDelete:
                    disableUserName();

                    // Deleting needs a connection. Offline, only an alert is shown.
                    if (Utilities.haveInternet(thisActivity)) {
                        actionDeleteUser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

                    break;

                case R.id.lblSave:

                    disableUserName();

                    Utilities.hideSoftKeyboard(thisActivity);

                    if (Utilities.haveInternet(thisActivity)) {

                        // If nothing changed, Save does nothing and shows no message. Changed but
                        // invalid input shows the "no changes applied" alert.
                        if (valueChanged) {
                            if (validateAllInputs()) {
                                actionAddUser();
                            } else {
                                Utilities.showAlert(thisActivity, res.getString(R.string.no_chnages_applied));
                            }
                        }

                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

                    break;


                case R.id.rytAllowInternetSchedule:
                    // When the firmware check reports an update is required, the tap ends here
                    // before any other work.
                    if (Utilities.checkForFirmwareUpdateRequiredFor57(thisActivity)) {
                        return;
                    }

                    hideKeyboardAndclearFocueonUserName();

                    //Check Age  group should not be empty
                    if(getSelectedAgeGroup().length()==0){
                        Resources res=thisActivity.getResources();
                        String msg=res.getString(R.string.please_select_users_age_profile);
                        Utilities.showAlert(thisActivity,msg);

                        return;
                    }

                    // Both branches build the same arguments. "type" is "EditSchedule" when
                    // editing an existing user and "imgAddUser" otherwise. "action_type" is always
                    // "Add".
                    if (from.equals("UserDetailsFragment.imgEditUser")) {
                        bundle=new Bundle();

                        bundle.putSerializable("action_type", "Add");
                        bundle.putSerializable("user_id", user_id);
                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bundle.putSerializable("type", "EditSchedule");
                        } else {
                            bundle.putSerializable("type", "imgAddUser");
                        }

                        bundle.putSerializable("age", getSelectedAgeGroup());

                        // Day and times are passed as empty strings, not as values.
                        bundle.putSerializable("selected_day", "");
                        bundle.putSerializable("array_times", "");

                        fragmentManager = getFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        InternetSchedulingFragment internetSchedulingFragment = new InternetSchedulingFragment();
                        internetSchedulingFragment.setArguments(bundle);


                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, internetSchedulingFragment, "InternetSchedulingFragment");
                        fragmentTransaction.addToBackStack("InternetSchedulingFragment");
                        fragmentTransaction.commit();

                    } else {

                        bundle=new Bundle();

                        bundle.putSerializable("action_type", "Add");
                        bundle.putSerializable("user_id", user_id);
                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bundle.putSerializable("type", "EditSchedule");
                        } else {
                            bundle.putSerializable("type", "imgAddUser");
                        }
                        bundle.putSerializable("age", getSelectedAgeGroup());

                        bundle.putSerializable("selected_day", "");
                        bundle.putSerializable("array_times", "");

                        fragmentManager = getFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        InternetSchedulingFragment internetSchedulingFragment = new InternetSchedulingFragment();
                        internetSchedulingFragment.setArguments(bundle);


                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, internetSchedulingFragment, "InternetSchedulingFragment");
                        fragmentTransaction.addToBackStack("InternetSchedulingFragment");
                        fragmentTransaction.commit();


                         }

                    break;

                case R.id.rytManageVPNConnection:

                    hideKeyboardAndclearFocueonUserName();

                    //Check Age  group should not be empty
                    if(getSelectedAgeGroup().length()==0){
                        Resources res=thisActivity.getResources();
                        String msg=res.getString(R.string.please_select_users_age_profile);
                        Utilities.showAlert(thisActivity,msg);

                        return;
                    }

                    fragmentManager = getFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();

                    bundle = new Bundle();
                    bundle.putSerializable("user_id", user_id);
                    // The current VPN flags are passed so the VPN screen starts from this screen's
                    // state.
                    bundle.putSerializable("is_vpn_allowed", is_vpn_allowed);
                    bundle.putSerializable("is_vpn_autoblock_allowed", is_vpn_autoblock_allowed);
                    bundle.putSerializable("ageGroup", getSelectedAgeGroup());

                    if (from.equals("UserDetailsFragment.imgEditUser")) {
                        bundle.putSerializable("type", "EditSchedule");
                    } else {
                        bundle.putSerializable("type", "imgAddUser");
                    }

                    ManageVPNConnectionFragment manageVPNConnectionFragment = new ManageVPNConnectionFragment();
                    manageVPNConnectionFragment.setArguments(bundle);
                    // results come back to this fragment with request code 11
                    manageVPNConnectionFragment.setTargetFragment(UserSettingsFragment.this, 11);

                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, manageVPNConnectionFragment, "ManageVPNConnectionFragment");
                    fragmentTransaction.addToBackStack("ManageVPNConnectionFragment");
                    fragmentTransaction.commit();

                    break;

                // Unlike the other navigation cases, this one checks no age group and does not
                // hide the keyboard. It commits the transaction begun at the top of onClick.
                case R.id.lblScreenTimeTimer:

                    bundle = new Bundle();
                    bundle.putSerializable("user_id", user_id);

                    if (from.equals("UserDetailsFragment.imgEditUser")) {
                        bundle.putSerializable("type", "EditSchedule");
                    } else {
                        bundle.putSerializable("type", "imgAddUser");
                    }

                    // The label's tag must hold integer text. Any other value throws
                    // NumberFormatException, and a missing tag throws NullPointerException.
                    bundle.putSerializable("selected_day", Integer.parseInt(lblScreenTimeTimer.getTag().toString()));

                    ScreenTimeAddNewTimeFragment sttool= new ScreenTimeAddNewTimeFragment();
                    sttool.setArguments(bundle);

                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter,R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, sttool, "ScreenTimeAddNewTimeFragment");
                    fragmentTransaction.addToBackStack("ScreenTimeAddNewTimeFragment");
                    fragmentTransaction.commit();


                    break;

                // Age rows act as a single choice. Tapping the row that is already selected
                // changes nothing visible, but it still marks the form changed and enables Save.
                case R.id.lnrUnfiltered:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {

                        // do nothing
                    } else {
                        showUnfilteredSelected(true);
                    }
                    break;

                // Tapping the name field starts editing only for an existing user and only while
                // the edit icon is visible. An exception from moving the cursor is ignored, so the
                // keyboard still opens.
                case R.id.txtUserName :

                    if(from.equals("UserDetailsFragment.imgEditUser") && imgEdit.getVisibility()==View.VISIBLE) {
                        txtUserName.setEnabled(true);
                        txtUserName.requestFocus();
                        try {
                            txtUserName.setSelection(txtUserName.getText().length());
                        } catch (Exception e){
                        }
                        Utilities.openSoftKeyboard(thisActivity);
                        imgEdit.setVisibility(View.INVISIBLE);
                    }

                    break;
                case R.id.lnrPreSchool:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {

                        // do nothing
                    } else {
                        showPreSchoolSelected(true);
                    }
                    break;

                case R.id.lnrElementary:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {

                        // do nothing
                    } else {
                        showElementarySelected(true);
                    }
                    break;

                case R.id.lnrMiddleSchool:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {

                        // do nothing
                    } else {
                        showMiddleSchoolSelected(true);
                    }
                    break;

                case R.id.lnrHighSchool:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {

                        // do nothing
                    } else {
                        showHighSchoolSelected(true);
                    }
                    break;

                case R.id.lnrAdult:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    if (v.getTag().toString().equals("selected")) {

                        // do nothing
                    } else {
                        showAdultSelected(true);
                    }
                    break;


            }
        }
    }

    /**
     * A LinearLayoutManager whose horizontal scrolling can be turned off. Scrolling is on until
     * setScrollEnabled(false) is called.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is logged instead of crashing the app.
            // The affected layout pass is then skipped.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UsersFragment CustomGridLayoutManager for UserList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }
}
