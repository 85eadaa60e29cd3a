package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.TodayScheduleBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.ui.InterceptableScrollView;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserSettingsFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.lnrParentTouchHandler)
    LinearLayout lnrParentTouchHandler;

    @BindView(R.id.lnrUserSettingsParent)
    LinearLayout lnrUserSettingsParent;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblHeader)
    TextView lblHeader;


    @BindView(R.id.imgUser)
    ImageView imgUser;
    @BindView(R.id.imgUnfiltered)
    ImageView imgUnfiltered;
    @BindView(R.id.imgAdult)
    ImageView imgAdult;
    @BindView(R.id.imgElementary)
    ImageView imgElementary;
    @BindView(R.id.imgMiddleSchool)
    ImageView imgMiddleSchool;
    @BindView(R.id.imgHighSchool)
    ImageView imgHighSchool;
    @BindView(R.id.imgPreSchool)
    ImageView imgPreSchool;
    @BindView(R.id.imgSafeSearchSwitch)
    ImageView imgSafeSearchSwitch;
    @BindView(R.id.imgSafeSearchInfo)
    ImageView imgSafeSearchInfo;
    @BindView(R.id.imgAdBlockersSwitch)
    ImageView imgAdBlockersSwitch;
    @BindView(R.id.imgAdBlockerInfo)
    ImageView imgAdBlockerInfo;
    @BindView(R.id.imgStoreBrowsingHistorySwitch)
    ImageView imgStoreBrowsingHistorySwitch;
    @BindView(R.id.imgStoreBrowsingHistoryInfo)
    ImageView imgStoreBrowsingHistoryInfo;
    @BindView(R.id.imgAllowTorBrowserSwitch)
    ImageView imgAllowTorBrowserSwitch;
    @BindView(R.id.imgAllowVpnSwitch)
    ImageView imgAllowVpnSwitch;
    @BindView(R.id.imgAllowVpnInfo)
    ImageView imgAllowVpnInfo;
    @BindView(R.id.imgAutoBlockVpnSwitch)
    ImageView imgAutoBlockVpnSwitch;
    @BindView(R.id.imgAutoBlockVpnInfo)
    ImageView imgAutoBlockVpnInfo;
    @BindView(R.id.imgHomeWorkSwitch)
    ImageView imgHomeWorkSwitch;
    @BindView(R.id.imgBedtimeSwitch)
    ImageView imgBedtimeSwitch;

    @BindView(R.id.imgSuspendtimeSwitch)
    ImageView imgSuspendtimeSwitch;

    @BindView(R.id.imgEdit)
    ImageView imgEdit;

    @BindView(R.id.imgAgeInfo)
    ImageView imgAgeInfo;
    @BindView(R.id.lblElementary)
    TextView lblElementary;
    @BindView(R.id.lblMiddleSchool)
    TextView lblMiddleSchool;
    @BindView(R.id.lblAdult)
    TextView lblAdult;

    @BindView(R.id.lblHighSchool)
    TextView lblHighSchool;

    @BindView(R.id.lblPreSchool)
    TextView lblPreSchool;

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.lblUnfiltered)
    TextView lblUnfiltered;

    @BindView(R.id.lblDelete)
    TextView lblDelete;
    @BindView(R.id.lblSafeSearch)
    TextView lblSafeSearch;
    @BindView(R.id.lblPauseTextBedtime)
    TextView lblPauseTextBedtime;
    @BindView(R.id.lblPauseTextHomeworkTime)
    TextView lblPauseTextHomeworkTime;
    @BindView(R.id.lblPauseTextSuspendtime)
    TextView lblPauseTextSuspendtime;
    @BindView(R.id.llBedTime)
    LinearLayout llBedTime;
    @BindView(R.id.llHomeworkTime)
    LinearLayout llHomeworkTime;
    @BindView(R.id.llScreenTime)
    LinearLayout llScreenTime;
    @BindView(R.id.llSuspendtime)
    LinearLayout llSuspendtime;
    @BindView(R.id.llTodayInternetSchedule)
    LinearLayout llTodayInternetSchedule;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.lnrElementary)
    LinearLayout lnrElementary;
    @BindView(R.id.lnrAdult)
    LinearLayout lnrAdult;
    @BindView(R.id.lnrHighSchool)
    LinearLayout lnrHighSchool;
    @BindView(R.id.lnrMiddleSchool)
    LinearLayout lnrMiddleSchool;
    @BindView(R.id.lnrPreSchool)
    LinearLayout lnrPreSchool;
    @BindView(R.id.lnrUnfiltered)
    LinearLayout lnrUnfiltered;
    @BindView(R.id.imgAgeGroup)
    ImageView imgAgeGroup;
    @BindView(R.id.lnrAgeGroup)
    LinearLayout lnrAgeGroup;
    View v;
    Resources res;
    @BindView(R.id.rytUserSettingsParent)
    RelativeLayout rytUserSettingsParent;
    @BindView(R.id.isvUserSettings)
    InterceptableScrollView isvUserSettings;
    @BindView(R.id.rytAdBlocker)
    RelativeLayout rytAdBlocker;
    @BindView(R.id.rytAllowTorBrowser)
    RelativeLayout rytAllowTorBrowser;
    @BindView(R.id.rytStoreBrowsingHistory)
    RelativeLayout rytStoreBrowsingHistory;
    @BindView(R.id.rytAllowVpn)
    RelativeLayout rytAllowVpn;
    @BindView(R.id.rytAutoBlockVpn)
    RelativeLayout rytAutoBlockVpn;
    @BindView(R.id.rytAllowInternetSchedule)
    RelativeLayout rytAllowInternetSchedule;
    ClockListener clockListener;
    DatabaseConnection dbConnect;
    @BindView(R.id.image_countBedTime)
    LinearLayout image_countBedTime;
    @BindView(R.id.image_countHomeworkTime)
    LinearLayout image_countHomeworkTime;
    @BindView(R.id.image_countSuspendTime)
    LinearLayout image_countSuspendTime;
    @BindView(R.id.viewPagerBedTimeList)
    ViewPager viewPagerBedTimeList;
    @BindView(R.id.viewPagerHomeworkTimeList)
    ViewPager viewPagerHomeworkTimeList;
    @BindView(R.id.viewPagerSuspendTimeList)
    ViewPager viewPagerSuspendTimeList;
    @BindView(R.id.imgSafeYoutubeInfo)
    ImageView imgSafeYoutubeInfo;
    @BindView(R.id.imgSafeYoutubeSwitch)
    ImageView imgSafeYoutubeSwitch;
    @BindView(R.id.lblScreenTimeTimer)
    TextView lblScreenTimeTimer;
    @BindView(R.id.rytSafeYoutube)
    RelativeLayout rytSafeYoutube;
    @BindView(R.id.rytSafeSearch)
    RelativeLayout rytSafeSearch;
    @BindView(R.id.rytAppOnOff)
    RelativeLayout rytAppOnOff;
    @BindView(R.id.rytManageVPNConnection)
    RelativeLayout rytManageVPNConnection;

    @BindView(R.id.rytHomeworkTimeInScreenTime)
    RelativeLayout rytHomeworkTimeInScreenTime;

    @BindView(R.id.imgHomeworkTimeInScreenTime)
    ImageView imgHomeworkTimeInScreenTime;

    @BindView(R.id.imgHomeworkTimeInScreenTimeInfo)
    ImageView imgHomeworkTimeInScreenTimeInfo;

    @BindView(R.id.llAppOnOffImages)
    LinearLayout llAppOnOffImages;

    @BindView(R.id.imgAppOnOffInfo)
    ImageView imgAppOnOffInfo;

    @BindView(R.id.imgAllowInternetScheduleInfo)
    ImageView imgAllowInternetScheduleInfo;

    @BindView(R.id.ll_ViewPager_Bedtime)
    LinearLayout ll_ViewPager_Bedtime;

    @BindView(R.id.ll_ViewPager_Suspendtime)
    LinearLayout ll_ViewPager_Suspendtime;


    @BindView(R.id.ll_ViewPager_Homeworktime)
    LinearLayout ll_ViewPager_Homeworktime;


    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int GALLERY_PIC_CROP = 1339;
    private static final int CAMERA_PIC__CROP = 1338;
    private static final int CAMERA_PERMISSION = 12401;
    private static final int READ_STORAGE_PERMISSION = 12402;
    Activity thisActivity;
    double bedTimeStartPos = 270;
    double bedTimeEndPos = 270;
    double homeworkTimeStartPos = 270;
    double homeworkTimeEndPos = 270;
    boolean isBedTimeStartEmpty = false;
    boolean isBedTimeEndEmpty = false;
    boolean isHomeWorkTimeStartEmpty = false;
    boolean isHomeWorkTimeEndEmpty = false;
    private String filePath;
    File cacheFile;
    String profile_picture = "";
    String user_name = "";
    String user_id = "";
    String age_profile = "";
    /**
     * These settings are held as the strings "true" or "false", with these defaults until user
     * data replaces them.
     */
    String safe_search = "true";
    String filter_mode = "";
    String ad_blocker = "true";
    String youtube_safe_search = "false";
    String enable_browsing_history = "true";
    String allow_tor_browser = "true";
    String is_vpn_allowed = "true";
    String is_vpn_autoblock_allowed = "true";
    String is_homeworkTimeInScreenTime_allowed = "false";
    boolean bedtime_enable = false;
    boolean homeworktime_enable = false;
    String bedtime_start_time = "0";
    String homeworktime_start_time = "0";
    String bedtime_end_time = "0";
    String homeworktime_end_time = "0";
    String youtubeSafeSearchStatus = "";
    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();
    HashSet<String> hsUserNames = new HashSet<>();
    String dayId = "0";
    String timeInMinutes = "0";
    boolean valueChanged = false;


    String from = "";
    String from2 = "";
    boolean oldInsatnce = false;
    String newInternetSchedule = "";


    ImageView[] mDotsText;
    ImageView[] mDotsTextBedTime;
    ImageView[] mDotsTextSuspendTime;
    int mDotsCount = 0;
    int mDotsCountBedTime = 0;
    int mDotsCountSuspendTime = 0;

    ArrayList<TodayScheduleBean> lstodayScheduleHomeworkBean = new ArrayList<>();
    ArrayList<TodayScheduleBean> lstodayScheduleBedtimeBean = new ArrayList<>();
    ArrayList<TodayScheduleBean> lstodayScheduleSuspendBean = new ArrayList<>();
    String apps_list = "";
    String new_api_version = "";
    boolean enable_homework_for_screentime = false;
    boolean init_homework_for_screentime = false;
    boolean selected_homework_for_screentime = false;
    boolean duckDuckGoSupport = false;
    boolean youtube_safe_search_support = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    UsersBean data;

    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private String mCurrentPhotoPath;

    private static final int SELECT_PICTURE = 1234;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The host must be HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        dbConnect = ((HomeActivity) (thisActivity)).dbConnect;
        res = thisActivity.getResources();



        // The view is inflated only once and kept in v, so when the fragment's view is recreated
        // (for example on return from the back stack) the same hierarchy and its state are
        // returned instead of a fresh layout.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_user_settings, container, false);
        }

        // Views are re-bound on every onCreateView, even when v is reused, so the bound fields
        // always point into the view being returned.
        unbinder = ButterKnife.bind(this, v);

        // The bar colours are only applied on API 23 and above; lower versions keep their existing
        // system bars. The draw-backgrounds flag has to be set for setStatusBarColor to take
        // effect.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init reads the bound views, so it must run after ButterKnife.bind.
        init(v);

        return v;
    }


    KeyBoardCloseReceiver keyBoardCloseReceiver;
    GryphonUserSettingsUpdated gryphonUserSettingsUpdated;

    /**
     * Listens for the keyboard-close broadcast and ends editing of the user name field.
     */
    class KeyBoardCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Recevied Ketboard closed event in UserSettings screen");
            disableUserName();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only unregister when onResume has created the receiver.
        if (keyBoardCloseReceiver != null)
            thisActivity.unregisterReceiver(keyBoardCloseReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the one-time registration in onResume; the null check covers a fragment
        // destroyed before it was ever resumed.
        if (clockListener != null) {
            getActivity().unregisterReceiver(clockListener);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // clockListener is registered only once per fragment instance and released in onDestroy,
        // however many times onResume runs.
        if (clockListener == null) {
            clockListener = new ClockListener();
            getActivity().registerReceiver(clockListener, new IntentFilter("clockListener"));
        }
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        // Registration failures are swallowed, leaving the screen without the keyboard-close
        // handling.
        try {
            keyBoardCloseReceiver = new KeyBoardCloseReceiver();
            thisActivity.registerReceiver(keyBoardCloseReceiver, new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
        } catch (Exception e) {
        }

        try {
            gryphonUserSettingsUpdated = new GryphonUserSettingsUpdated();
            thisActivity.registerReceiver(gryphonUserSettingsUpdated, new IntentFilter("UserProfileUpdated"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking the arguments here makes the next init treat this fragment as an old instance,
        // which skips the reload and the reset of the shared schedule strings.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        // This receiver is registered in onResume and released here, so it only receives updates
        // while the fragment is resumed.
        if (gryphonUserSettingsUpdated != null)
            thisActivity.unregisterReceiver(gryphonUserSettingsUpdated);
    }

    /**
     * Sets up visibility of the optional rows, then either loads the user data (first creation) or
     * wires the back key (recreated view).
     */
    void init(View view) {
        // This runs before the checks below, which read youtube_safe_search_support and
        // enable_homework_for_screentime.
        checkFeaturesList();
        // When the separate YouTube row is shown, the safe search label uses the plain text;
        // otherwise the label uses the text that also names YouTube.
        if (youtube_safe_search_support) {
            rytSafeYoutube.setVisibility(View.VISIBLE);
            lblSafeSearch.setText(thisActivity.getResources().getString(R.string.safe_search));
        } else {
            rytSafeYoutube.setVisibility(View.GONE);
            lblSafeSearch.setText(thisActivity.getResources().getString(R.string.safe_Search_YouTube));
        }
        if(enable_homework_for_screentime){
            rytHomeworkTimeInScreenTime.setVisibility(View.VISIBLE);
        }else {
            rytHomeworkTimeInScreenTime.setVisibility(View.GONE);
        }
        // The switch is drawn with false on every init, before any user data is loaded.
        switchHomeworkTimeInScreenTime(false);

        // The first creation is one with arguments but no oldInstance key. Only then are the
        // shared GryphonApplication schedule strings cleared and the data reloaded. A null
        // arguments bundle falls through to the else branch, as if it were an old instance.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            GryphonApplication.newStartEndTimes = "";
            GryphonApplication.newAllowanceTimes = "";
            GryphonApplication.totalScreenTimeResponse = "";
            // A single-thread executor runs its tasks in submission order, so getArgs finishes
            // before uiInit is posted. uiInit is posted to the UI thread because it touches views.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    getArgs();
                }
            });
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    //Do something on UI Thread
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uiInit();
                        }
                    });
                }
            });
            // shutdown still lets both queued tasks run; it only refuses new submissions.
            executorService.shutdown();
        } else {
            // On a recreated view the back key is routed to the header back arrow. The view must
            // be focusable in touch mode and hold focus, or it receives no key events.
            try {
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only ACTION_DOWN is handled, so one press triggers a single click; the
                        // matching ACTION_UP returns false.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            frmBackArrow.performClick();
                            return true;
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
            }

            // Records that this view came from retained arguments rather than a fresh load.
            oldInsatnce = true;
        }

    }


}
