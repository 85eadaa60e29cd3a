package com.vallafen.gryphon.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserSettingsFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lnrParentTouchHandler)
    LinearLayout lnrParentTouchHandler;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.imgUser)
    ImageView imgUser;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;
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
    @BindView(R.id.lnrUnfiltered)
    LinearLayout lnrUnfiltered;



    @BindView(R.id.lblDelete)
    TextView lblDelete;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblScreenTimeTimer)
    TextView lblScreenTimeTimer;
    @BindView(R.id.rytAppOnOff)
    RelativeLayout rytAppOnOff;
    @BindView(R.id.llAppOnOffImages)
    LinearLayout llAppOnOffImages;

    @BindView(R.id.llTodayInternetSchedule)
    LinearLayout llTodayInternetSchedule;
    @BindView(R.id.rytAllowInternetSchedule)
    RelativeLayout rytAllowInternetSchedule;

    @BindView(R.id.imgAgeInfo)
    ImageView imgAgeInfo;
    @BindView(R.id.imgSafeSearchInfo)
    ImageView imgSafeSearchInfo;
    @BindView(R.id.imgSafeYoutubeInfo)
    ImageView imgSafeYoutubeInfo;
    @BindView(R.id.imgStoreBrowsingHistoryInfo)
    ImageView imgStoreBrowsingHistoryInfo;
    @BindView(R.id.imgAllowVpnInfo)
    ImageView imgAllowVpnInfo;
    @BindView(R.id.imgAdBlockerInfo)
    ImageView imgAdBlockerInfo;
    @BindView(R.id.imgAppOnOffInfo)
    ImageView imgAppOnOffInfo;
    @BindView(R.id.imgAllowInternetScheduleInfo)
    ImageView imgAllowInternetScheduleInfo;
    @BindView(R.id.imgHomeworkTimeInScreenTimeInfo)
    ImageView imgHomeworkTimeInScreenTimeInfo;


    @BindView(R.id.imgSafeSearchSwitch)
    ImageView imgSafeSearchSwitch;
    @BindView(R.id.imgSafeYoutubeSwitch)
    ImageView imgSafeYoutubeSwitch;
    @BindView(R.id.imgStoreBrowsingHistorySwitch)
    ImageView imgStoreBrowsingHistorySwitch;
    @BindView(R.id.imgAllowTorBrowserSwitch)
    ImageView imgAllowTorBrowserSwitch;
    @BindView(R.id.imgAllowVpnSwitch)
    ImageView imgAllowVpnSwitch;
    @BindView(R.id.imgAdBlockersSwitch)
    ImageView imgAdBlockersSwitch;
    @BindView(R.id.imgAutoBlockVpnSwitch)
    ImageView imgAutoBlockVpnSwitch;
    @BindView(R.id.imgHomeworkTimeInScreenTime)
    ImageView imgHomeworkTimeInScreenTime;

    DatabaseConnection dbConnect;


    View v = null;
    Activity thisActivity;
    String from = "";

    /**
     * Reads the cached device-details response from tbl_OfflineCache and lets the subscription
     * decide the ad-blocker switch. It is called last in uiInit, so its result overrides the
     * ad_blocker value applied earlier. If no row is cached, the switches keep their earlier
     * state. A missing JSON key or malformed data throws, is logged here, and also leaves that
     * state unchanged.
     */
    void checkAdBlockerStatus() {
        try
        {
            Utilities.logI("Loading checkAdBlockerStatus UserSettingsFragment");
            // The cache key is the full request URL: server URL, then endpoint, then device ID. It
            // must match the exact string the response was stored under, or no row is found.
            String uniqueDataId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.device_details_for_user) + ApplicationPreferences.getDeviceID(thisActivity);
            String selectQuery = "select * from tbl_OfflineCache where unique_id = ?";
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c = dbConnect.getWritableDatabase().rawQuery(selectQuery, new String[]{uniqueDataId});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            // With several matching rows, only the first is read.
            if (c.getCount() > 0) {
                // only the first cached row is used
                c.moveToNext();
                String webSiteData = c.getString(c.getColumnIndex("data"));
                JSONObject deviceObj = new JSONObject(webSiteData);
                if(deviceObj.getString("status").equals("ok"))
                {
                    JSONObject objData = deviceObj.getJSONObject("data");
                    JSONObject objsubscription_based_features = objData.getJSONObject("subscription_based_features");

                    // getBoolean throws if "ad_blocker" is absent, and the catch below handles
                    // that.
                    boolean ad_blocker_status = objsubscription_based_features.getBoolean("ad_blocker");
                    Utilities.logI("ad_blocker_status : " + ad_blocker_status);
                    enableAdBlockerSwitch(ad_blocker_status);
                    if(!ad_blocker_status)
                    {
                        switchOnAdBlocker(false);
                    }

                    // A user being added from UsersFragment starts with the ad blocker off, even
                    // when the subscription allows it.
                    if(from.equals("UsersFragment.imgAddUser"))
                    {
                        switchOnAdBlocker(false);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Utilities.logErrors("Loading checkAdBlockerStatus UserSettingsFragment : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Wires every click listener, then sets visibility and the initial switch states from the
     * loaded user fields. Several rows are set more than once, and the later statement decides.
     * For example, rytAppOnOff is set at 220 and then again at 277.
     */
    void uiInit() {
        lnrParentTouchHandler.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        lblDelete.setOnClickListener(new OnClick());
        imgEdit.setOnClickListener(new OnClick());
        txtUserName.setOnClickListener(new OnClick());

        lnrPreSchool.setOnClickListener(new OnClick());
        lnrElementary.setOnClickListener(new OnClick());
        lnrMiddleSchool.setOnClickListener(new OnClick());
        lnrHighSchool.setOnClickListener(new OnClick());
        lnrAdult.setOnClickListener(new OnClick());
        lnrUnfiltered.setOnClickListener(new OnClick());

        imgSafeSearchSwitch.setOnClickListener(new OnClick());
        imgSafeYoutubeSwitch.setOnClickListener(new OnClick());
        imgStoreBrowsingHistorySwitch.setOnClickListener(new OnClick());
        imgAllowTorBrowserSwitch.setOnClickListener(new OnClick());
        imgAllowVpnSwitch.setOnClickListener(new OnClick());
        imgAdBlockersSwitch.setOnClickListener(new OnClick());
        imgAutoBlockVpnSwitch.setOnClickListener(new OnClick());

        imgAgeInfo.setOnClickListener(new OnClick());
        imgSafeSearchInfo.setOnClickListener(new OnClick());
        imgSafeYoutubeInfo.setOnClickListener(new OnClick());
        imgStoreBrowsingHistoryInfo.setOnClickListener(new OnClick());
        imgAllowVpnInfo.setOnClickListener(new OnClick());
        imgAppOnOffInfo.setOnClickListener(new OnClick());
        imgAllowInternetScheduleInfo.setOnClickListener(new OnClick());
        imgAdBlockerInfo.setOnClickListener(new OnClick());

        rytAppOnOff.setOnClickListener(new OnClick());

        llAppOnOffImages.setOnClickListener(new OnClick());

        rytAllowInternetSchedule.setOnClickListener(new OnClick());
        lblScreenTimeTimer.setOnClickListener(new OnClick());
        rytManageVPNConnection.setOnClickListener(new OnClick());
        imgHomeworkTimeInScreenTime.setOnClickListener(new OnClick());
        imgHomeworkTimeInScreenTimeInfo.setOnClickListener(new OnClick());

        // Delete is offered only when editing an existing user whose id is neither user_0 nor
        // user_1. Those two ids can never be deleted from this screen.
        if (from.equals("UserDetailsFragment.imgEditUser") && user_id.equals("user_0") == false && user_id.equals("user_1") == false) {
            lblDelete.setVisibility(View.VISIBLE);
        } else {
            lblDelete.setVisibility(View.INVISIBLE);
            rytAllowInternetSchedule.setVisibility(View.VISIBLE);
            if (user_id.equals("user_0") || user_id.equals("user_1")) {
                lblHeader.setText(thisActivity.getResources().getString(R.string.user_settings));
            } else {
                lblHeader.setText(thisActivity.getResources().getString(R.string.add_new_user_caps));
            }
        }
        // Hidden for a new user or an empty name. The check at 277 runs afterwards and sets the
        // final visibility.
        if (from.equals("UserDetailsFragment.imgAddUser") || user_name.length() == 0) {
            rytAppOnOff.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
        }

        if (user_id.equals("user_0") == false && user_id.equals("user_1") == false) {
            rytAllowInternetSchedule.setVisibility(View.VISIBLE);
        }


        // Every entry except editing starts from the default bed-time and homework-time positions
        // 210.0, 30.0, 120.0 and 150.0. Editing keeps the positions already held.
        if (!from.equals("UserDetailsFragment.imgEditUser")) {

            bedTimeStartPos = 210.0;
            bedTimeEndPos = 30.0;
            homeworkTimeStartPos = 120.0;
            homeworkTimeEndPos = 150.0;

            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
            txtUserName.setHint("Enter new user's name");
        } else {
            txtUserName.setHint("Username");
            imgEdit.setVisibility(View.VISIBLE);
            txtUserName.setEnabled(false);
        }
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // The hardware back key replays the back-arrow click, so both exits share one handler.
        // Only ACTION_DOWN is handled, so one press fires once rather than on both down and up.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        switchHomeworkTimeInScreenTime(init_homework_for_screentime);

        if (!user_name.equals("")) {
            txtUserName.setText(user_name);

            if (txtUserName.equals("Guest") || txtUserName.equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
                imgEdit.setVisibility(View.INVISIBLE);
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
            } else {
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            }
        }
        // Profile "U" and the ids user_0 and user_1 never show the app on/off row or its images.
        if (age_profile.equals("U") || txtUserName.equals("Guest") || txtUserName.equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);
        }

        // Safe YouTube is hidden for profiles "T" and "E". For other profiles it is shown only
        // when youtube_safe_search_support is true; otherwise its visibility is left as it was.
        if (age_profile.equals("T") || age_profile.equals("E"))
        {
            rytSafeYoutube.setVisibility(View.GONE);
        }
        else
        {
            if(youtube_safe_search_support)
                rytSafeYoutube.setVisibility(View.VISIBLE);
        }

        if (profile_picture != null && !profile_picture.equals("")) {
            // A failed load falls back to the guest image. Returning false lets Glide carry on
            // with its own failure and success handling.
            Glide.with(thisActivity).load(profile_picture).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgUser.setImageResource(R.drawable.guest);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(RequestOptions.circleCropTransform()).into(imgUser);
        } else {
            // Without a picture, user_0 gets the guest image and user_1 the family image, and
            // neither can edit the name. Any other id falls back to the guest image.
            if (user_id != null && !user_id.equals("") && user_id.equals("user_0")) {
                imgEdit.setVisibility(View.INVISIBLE);
                imgUser.setImageResource(R.drawable.guest);
                txtUserName.setEnabled(false);
            } else if (user_id != null && !user_id.equals("") && user_id.equals("user_1")) {
                imgEdit.setVisibility(View.INVISIBLE);
                imgUser.setImageResource(R.drawable.family);
                txtUserName.setEnabled(false);
            } else {
                imgUser.setImageResource(R.drawable.guest);
            }
        }
        if (from.equals("UsersFragment.imgAddUser")) {
            llTodayInternetSchedule.setVisibility(View.GONE);
        } else {
            llTodayInternetSchedule.setVisibility(View.GONE);
        }

        // When adding from UsersFragment, the age group is applied one second later through the UI
        // thread. The edit path applies it at once and also loads the app on/off data.
        if (from.equals("UsersFragment.imgAddUser")) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAgeGroup(age_profile);
                        }
                    });
                }
            }, 1000);
        } else {
            setAgeGroupByAPI(age_profile);
            setSelectedAgeGroupByAPI(age_profile);
            processAppOnOffData();
        }

        // These flags are strings. Only an exact, case-sensitive "true" turns a switch on; null or
        // any other value turns it off.
        if (ad_blocker != null && ad_blocker.equals("true"))
            switchOnAdBlocker(true);
        else
            switchOnAdBlocker(false);

        if (safe_search != null && safe_search.equals("true"))
            switchOnSafeSearch(true);
        else
            switchOnSafeSearch(false);

        if (youtube_safe_search != null && youtube_safe_search.equals("true"))
        {
            // youtubeSafeSearchStatus holds the value validateAllInputs compares against the
            // YouTube switch tag, so it must stay "selected" or "not_selected".
            youtubeSafeSearchStatus = "selected";
            switchOnSafeYouTube(true);
        }
        else
        {
            youtubeSafeSearchStatus = "not_selected";
            switchOnSafeYouTube(false);
        }

        if (enable_browsing_history != null && enable_browsing_history.equals("true"))
            switchOnStoreBrowsingHistory(true);
        else
            switchOnStoreBrowsingHistory(false);

        if (allow_tor_browser != null && allow_tor_browser.equals("true"))
            switchOnAllowTorBrowser(true);
        else
            switchOnAllowTorBrowser(false);


        if (is_vpn_autoblock_allowed != null && is_vpn_autoblock_allowed.equals("true"))
            switchOnAutoBlockVpn(true);
        else
            switchOnAutoBlockVpn(false);

        if (is_vpn_allowed != null && is_vpn_allowed.equals("true"))
            switchOnAllowVpn(true);
        else
            switchOnAllowVpn(false);


        // Unlike the flags above, bedtime_enable is a boolean.
        if (bedtime_enable) {
            switchOnBedTime(true);
        } else {
            switchOnBedTime(false);
        }

        imgUser.setOnClickListener(new OnClick());
        // When oldInsatnce is set, the first text change only runs checkAppChangeStatus and clears
        // the flag. Every later edit sets valueChanged and enables Save.
        txtUserName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (txtUserName.length() > 0) {
                    txtUserName.setGravity(Gravity.CENTER);
                } else {
                    txtUserName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                if (oldInsatnce) {

                    checkAppChangeStatus();
                    oldInsatnce = false;
                } else if (getSelectedAgeGroup().toString().equals("") == false && txtUserName.length() > 0) {
                    valueChanged = true;
                    enableSaveButton();
                } else {
                    valueChanged = true;
                    enableSaveButton();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        // setText at 266 ran before this watcher was attached, so the gravity rule is applied once
        // here for the initial text.
        if (txtUserName.length() > 0) {
            txtUserName.setGravity(Gravity.CENTER);
        } else {
            txtUserName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        // Must stay after the switchOnAdBlocker calls above so the subscription limit wins.
        checkAdBlockerStatus();
    }

    /**
     * Returns true when there is something to save. With no loaded data (a new user) the result is
     * always true. Text fields are compared case-insensitively and trimmed. A switch that is not
     * currently shown counts as changed. The first differing field decides.
     */
    private boolean validateAllInputs() {
        boolean changed = true;
        if (data == null) {
            changed = true;
        } else {
            if (data.user_name.equalsIgnoreCase(txtUserName.getText().toString().trim()) == false) {
                changed = true;
            } else if (data.age_profile.equalsIgnoreCase(getSelectedAgeGroup()) == false) {
                changed = true;
            } else if (data.profile_picture.equalsIgnoreCase(profile_picture) == false) {
                changed = true;
            } else if (imgSafeSearchSwitch.isShown() == false || data.safe_search.equalsIgnoreCase(safe_search) == false) {
                changed = true;
            } else if (imgSafeYoutubeSwitch.getTag().equals(youtubeSafeSearchStatus) == false || data.youtube_safe_search.equalsIgnoreCase(youtube_safe_search) == false) {
                changed = true;
            } else if (imgAdBlockersSwitch.isShown() == false || data.ad_blocker.equalsIgnoreCase(ad_blocker) == false) {
                changed = true;
            } else if (imgStoreBrowsingHistorySwitch.isShown() == false || data.enable_browsing_history.equalsIgnoreCase(enable_browsing_history) == false) {
                changed = true;
            } else if (imgAllowVpnSwitch.isShown() == false || data.is_vpn_allowed.equalsIgnoreCase(is_vpn_allowed) == false) {
                changed = true;
            } else if (rytHomeworkTimeInScreenTime.isShown() == false || init_homework_for_screentime != selected_homework_for_screentime) {
                changed = true;
            } else {
                // When every field matches, profiles "A" and "U" report no change without
                // comparing app lists. Any other profile compares the stored app list with the
                // current one.
                String age_group_new = getSelectedAgeGroup();
                if (age_group_new.equalsIgnoreCase("A") == false && age_group_new.equalsIgnoreCase("U") == false) {
                    changed = false;
                    try {
                        // The lists are compared position by position, so the same apps in a
                        // different order count as changed. A different length counts as changed.
                        // For each entry, the name (case-insensitive), "normal" and "homework"
                        // must all match.
                        JSONArray jsonArrayData = new JSONArray(data.apps.toString());
                        JSONArray jsonArraySelected = new JSONArray(getAppsList());

                        if (jsonArrayData.length() == jsonArraySelected.length()) {
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                JSONObject recordData = jsonArrayData.getJSONObject(i);
                                if (i < jsonArraySelected.length()) {
                                    JSONObject recordSelected = jsonArraySelected.getJSONObject(i);
                                    String data_package_name = recordData.getString("name");
                                    String selected_package_name = recordSelected.getString("name");
                                    boolean data_normal = recordData.getBoolean("normal");
                                    boolean selected_normal = recordSelected.getBoolean("normal");
                                    boolean data_hw_access = recordData.getBoolean("homework");
                                    boolean selected_hw_access = recordSelected.getBoolean("homework");
                                    if (data_package_name.equalsIgnoreCase(selected_package_name) == false) {
                                        changed = true;
                                    } else if (data_normal != selected_normal) {
                                        changed = true;
                                    } else if (data_hw_access != selected_hw_access) {
                                        changed = true;
                                    }
                                }
                                // Stops at the first differing entry.
                                if (changed) {
                                    break;
                                }
                            }
                        } else {
                            changed = true;
                        }
                    } catch (Exception ex) {

                    }
                } else {
                    changed = false;
                }
            }
        }
        return changed;
    }

}
