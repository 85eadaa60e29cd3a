/*
 * Lets a parent view and edit one user's profile and filtering settings, then saves them through
 * an add-user or edit-user API. init first reads cached feature flags, then runs getArgs and
 * uiInit in that order on one background thread. getArgs fills the string and boolean fields from
 * a UsersBean argument or a tbl_OfflineCache row, and uiInit pushes those fields into the views.
 * Clicks go through OnClick, which updates fields and sets valueChanged. Save runs actionAddUser,
 * whose executor posts AddUserTask and then updates the cache and the stored pause entries.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.usersscreen.TodaySchedulePageAdpter;
import com.vallafen.gryphon.datamodels.users.AppOnOffBean;
import com.vallafen.gryphon.datamodels.users.TodayScheduleBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.tasks.UserListDbInsertFromStringTask;
import com.vallafen.gryphon.ui.InterceptableScrollView;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.ui.widgets.ClockWidget;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.weekview.WeekViewEvent;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 *
 * Age-group picker for one user's settings. The chosen group is kept as a single-letter code in
 * the tag of imgAgeGroup: T pre-school, E elementary, M middle school, H high school, A adult, U
 * unfiltered. An empty code means none is chosen.
 *
 * Settings screen for one user. Each setting is kept as a "true"/"false" string alongside its
 * switch image, and the switch* methods keep the drawable, the view tag and that string in step.
 *
 * Screen for a user's settings: name, picture, VPN flags, bedtime and homework times. Picture
 * flows chain through onActivityResult: a pick (SELECT_PICTURE) goes to a crop returning
 * GALLERY_PIC_CROP, and a camera photo (CAMERA_PIC_REQUEST) goes to a crop returning
 * CAMERA_PIC__CROP.
 *
 * Settings screen for one user. Edited flags are kept as the strings "true"/"false" because they
 * are written into the cached user-info JSON as strings. Per-app on/off defaults are derived from
 * an age group.
 *
 * Parses one user's settings from the server response into the fields below and keeps this user's
 * pause and schedule data in step.
 *
 * Shows one user's schedule for a single day as three paged lists: bedtime (slotType 1), homework
 * (slotType 2) and suspend (slotType 3). Each list has a row of dots marking the visible page and
 * an on/off switch for the slot on that page.
 *
 * Collects a user's settings and posts them to the add or edit user API, then stores the response
 * and confirms the result on screen.
 */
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


    /**
     * Shows the profile picture: a Glide circle crop of profile_picture, or a fixed drawable
     * picked by user_id when there is no picture. Tapping it opens showImageChooser, but only when
     * a connection is available.
     */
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
    /**
     * OnClick reads this switch's tag, "selected" or "not_selected", to decide which way to
     * toggle. Any code that changes safe search must go through switchOnSafeSearch, or the next
     * tap flips in the wrong direction.
     */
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
    /**
     * Toggles the homework slot on the pager page currently shown. Its listener is attached in
     * loadEventsFromData and takes the event from lblPauseTextHomeworkTime's tag, not from the
     * pager position.
     */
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
    /**
     * The tag of each of these three labels holds the WeekViewEvent of the page now shown in its
     * pager. It is set when the pager is built and again on every page change, and the matching
     * switch listener casts it back before calling changeTimeStateOnOff.
     */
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
    /**
     * Stays disabled except right after imgEdit is tapped or the field itself is tapped in edit
     * mode. disableUserName turns it off again when the keyboard closes or another control is
     * used.
     */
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
    /**
     * setSelectedAgeGroup, setSelectedAgeGroupByAPI and setAgeGroupByAPI write the keyed tag and
     * getSelectedAgeGroup reads it. Using the id as the key keeps this value apart from the view's
     * plain tag.
     */
    @BindView(R.id.imgAgeGroup)
    ImageView imgAgeGroup;
    @BindView(R.id.lnrAgeGroup)
    LinearLayout lnrAgeGroup;
    /**
     * The root view stays in this field across onDestroyView. A fragment coming back from the back
     * stack therefore reattaches the same tree with its earlier values instead of inflating a
     * fresh one.
     */
    View v;
    /**
     * Resources of the host activity, captured once in onCreateView. Background runnables use them
     * for alert strings without going back through the activity.
     */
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
    /**
     * Registered once in onResume, because the null check stops a second registration, and
     * unregistered in onDestroy. It receives the dial broadcasts that carry new bedtime and
     * homework times.
     */
    ClockListener clockListener;
    /**
     * Taken from the hosting HomeActivity. Every cache read and write in this class goes through
     * its writable database, each wrapped in a short transaction.
     */
    DatabaseConnection dbConnect;
    /**
     * Row that receives one dot ImageView per bedtime page. loadEventsFromData empties it before
     * adding dots, so repeated loads do not stack them.
     */
    @BindView(R.id.image_countBedTime)
    LinearLayout image_countBedTime;
    @BindView(R.id.image_countHomeworkTime)
    LinearLayout image_countHomeworkTime;
    @BindView(R.id.image_countSuspendTime)
    LinearLayout image_countSuspendTime;
    /**
     * Pages through today's bedtime slots that have not yet ended. Its adapter is replaced on
     * every loadEventsFromData call.
     */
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
    /**
     * Shows today's screen-time allowance as hours or as the unlimited text.
     * getScreenTimeOfflineData also stores the day index in its tag for the click handler.
     */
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

    /**
     * Shown only when the enable_homework_for_screentime feature is on. validateAllInputs counts
     * this row being hidden as a change.
     */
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


    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult switches
     * on 11, 1337, 1338, 1339 and SELECT_PICTURE in one statement, so these values must all stay
     * distinct.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int GALLERY_PIC_CROP = 1339;
    private static final int CAMERA_PIC__CROP = 1338;
    private static final int CAMERA_PERMISSION = 12401;
    private static final int READ_STORAGE_PERMISSION = 12402;
    /**
     * Host activity captured in onCreateView. Background tasks use it for resources, preferences
     * and runOnUiThread, and the casts to HomeActivity assume that host type.
     */
    Activity thisActivity;
    /**
     * Dial positions in degrees, as produced by calculateAngleFromTime. The start value 270 is
     * what 12:00 AM gives: 0/2 - 90 = -90, plus 360. parseUserBeanData or uiInit replaces it.
     */
    double bedTimeStartPos = 270;
    double bedTimeEndPos = 270;
    double homeworkTimeStartPos = 270;
    double homeworkTimeEndPos = 270;
    /**
     * Set true when parseUserBeanData finds an empty saved start or end time and puts in a
     * default. ClockListener clears them once a dial reports real times.
     */
    boolean isBedTimeStartEmpty = false;
    boolean isBedTimeEndEmpty = false;
    boolean isHomeWorkTimeStartEmpty = false;
    boolean isHomeWorkTimeEndEmpty = false;
    /**
     * Path of the picked gallery image before it is copied. It comes from the media DATA column
     * below KitKat, or from saveGalaryImageOnLitkat on KitKat and later.
     */
    private String filePath;
    /**
     * Copy of the picked image in the external cache directory, with the same file name. Its
     * absolute path is what the crop screen receives.
     */
    File cacheFile;
    // User Data Level
    String profile_picture = "";
    /**
     * Name as loaded. actionAddUser overwrites it with the trimmed text of txtUserName just before
     * saving, and AddUserTask, DeleteUserTask and deleteOREditDelayedPauseforThisUser read that
     * value.
     */
    String user_name = "";
    /**
     * Starts as "" rather than null so the equals checks against "user_0" and "user_1" cannot
     * throw before a value is assigned.
     *
     * Empty until a user is known. It is passed as "user_id" to every child screen opened from
     * here.
     */
    String user_id = "";
    /**
     * One-letter age code from the server, or "" until one is known. uiInit uses it to restore the
     * highlighted group, and parseUserBeanData uses it to pick default bedtimes.
     */
    String age_profile = "";
    /**
     * These settings are held as the strings "true" or "false", with these defaults until user
     * data replaces them.
     *
     * Defaults apply until switch* methods overwrite them; values stay the literal strings "true"
     * or "false".
     *
     * Settings are held as "true"/"false" strings as received and replaced wholesale by
     * parseUserBeanData.
     */
    String safe_search = "true";
    /**
     * Copied from data.filter_mode and sent back unchanged in every add or edit request. Nothing
     * on this screen edits it.
     */
    String filter_mode = "";
    String ad_blocker = "true";
    String youtube_safe_search = "false";
    String enable_browsing_history = "true";
    String allow_tor_browser = "true";
    String is_vpn_allowed = "true";
    String is_vpn_autoblock_allowed = "true";
    /**
     * Mirrors the homework-in-screen-time switch. The value actually sent is
     * selected_homework_for_screentime, which OnClick sets together with this switch.
     */
    String is_homeworkTimeInScreenTime_allowed = "false";
    /**
     * Read from the enable key of the bed_time and work_time JSON. They are sent back as the
     * enable value of the same objects on save.
     */
    boolean bedtime_enable = false;
    boolean homeworktime_enable = false;
    /**
     * Time strings as loaded, such as "9:00 PM". parseUserBeanData fills a default when the cached
     * value is empty, and ClockListener replaces them when a dial reports new times.
     */
    String bedtime_start_time = "0";
    String homeworktime_start_time = "0";
    String bedtime_end_time = "0";
    String homeworktime_end_time = "0";
    /**
     * Snapshot of the YouTube switch state, "selected" or "not_selected", taken in uiInit.
     * validateAllInputs compares the switch's current tag with it.
     */
    String youtubeSafeSearchStatus = "";
    /**
     * Day codes such as "M" or "Tu". getArgs resets them to defaults, and parseUserBeanData
     * replaces them from saved enabled_days. Empty strings are skipped when they are serialized.
     */
    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();
    /**
     * Names of existing users, used for the duplicate-name check in actionAddUser. That method
     * lower-cases the set before checking, so the check ignores case.
     */
    HashSet<String> hsUserNames = new HashSet<>();
    /**
     * Passed as text to UserListDbInsertFromStringTask. actionAddUser reads both from the
     * arguments when present, and a dayId still "0" after a successful save is looked up in
     * tbl_UserList.
     */
    String dayId = "0";
    String timeInMinutes = "0";
    /**
     * Set by enableSaveButton and checkAppChangeStatus, cleared only by disableSaveButton.
     *
     * Set when the user changes something, together with enableSaveButton().
     */
    boolean valueChanged = false;


    /**
     * Identifies the screen that opened this one. It is compared with literals such as
     * "UserDetailsFragment.imgEditUser", which selects edit mode. from2 only decides how many
     * screens aprocUserAdd pops.
     */
    String from = "";
    String from2 = "";
    /**
     * Set by init when the arguments already carry "oldInstance", which onPause writes. The first
     * text change afterwards calls checkAppChangeStatus instead of simply marking a change.
     */
    boolean oldInsatnce = false;
    /**
     * Whole schedule JSON built by changeTimeStateOnOff with one slot's status flipped.
     * UpdateInternetSchedule reads it and sends its two schedule objects.
     */
    String newInternetSchedule = "";


    /**
     * Dot views for the homework, bedtime and suspend pagers. Each array is rebuilt at the size of
     * its list and indexed by pager position in onPageSelected.
     */
    ImageView[] mDotsText;
    ImageView[] mDotsTextBedTime;
    ImageView[] mDotsTextSuspendTime;
    /**
     * Sizes of the dot arrays. They are fields because the page listeners read them after
     * loadEventsFromData has returned.
     */
    int mDotsCount = 0;
    int mDotsCountBedTime = 0;
    int mDotsCountSuspendTime = 0;

    /**
     * Today's slots that have not yet ended, split by type. loadEventsFromData clears and refills
     * them, and the pager adapters and page listeners read from them.
     */
    ArrayList<TodayScheduleBean> lstodayScheduleHomeworkBean = new ArrayList<>();
    ArrayList<TodayScheduleBean> lstodayScheduleBedtimeBean = new ArrayList<>();
    ArrayList<TodayScheduleBean> lstodayScheduleSuspendBean = new ArrayList<>();
    /**
     * JSON text of the apps list sent by the last AddUserTask. After a successful edit,
     * SaveUserDetailsAfterEditTask writes it into the cached user info.
     */
    String apps_list = "";
    /**
     * api_version of the enable_homework_for_screentime feature. AddUserTask swaps it into the
     * endpoint path in place of "v2/" when it is not empty.
     */
    String new_api_version = "";
    /**
     * Set only by checkFeaturesList, when the enable_homework_for_screentime feature is on. It
     * shows the row and makes AddUserTask send the homework-in-screen-time field.
     */
    boolean enable_homework_for_screentime = false;
    // From API
    boolean init_homework_for_screentime = false;
    boolean selected_homework_for_screentime = false;
    /**
     * Set only by checkFeaturesList from cached feature flags. They choose which safe-search info
     * text appears and whether the YouTube row can be shown.
     */
    boolean duckDuckGoSupport = false;
    boolean youtube_safe_search_support = false;

    /**
     * Handler given to each TodaySchedulePageAdpter. Its handleMessage reads msg.what and takes no
     * further action.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Last parsed user record. It stays null when neither an argument nor the cache supplied one,
     * and validateAllInputs then treats everything as changed.
     */
    UsersBean data;

    /**
     * Suffix for photo files. The file created in createImageFile uses the fixed name
     * profile_pic.jpg, which already ends in it.
     */
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Absolute path of the file the camera writes into. setUpPhotoFile sets it before the capture
     * intent starts, and the CAMERA_PIC_REQUEST result reads it, since the capture result carries
     * no path.
     */
    private String mCurrentPhotoPath;

    /**
     * Gallery pick request code. It shares the onActivityResult switch with 11, 1337, 1338 and
     * 1339, so it must differ from all of them.
     */
    private static final int SELECT_PICTURE = 1234;


    /**
     * Captures the activity and its database helper, inflates the layout only the first time,
     * binds the views and runs init. init decides whether to load data or keep the state of a
     * returning instance.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The host must be HomeActivity; any other activity fails here with ClassCastException.
        dbConnect = ((HomeActivity) (thisActivity)).dbConnect;
        res = thisActivity.getResources();



        // The view is inflated only while the field is null, so a fragment coming back reuses its
        // earlier tree and the values shown in it.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_user_settings, container, false);
        }

        // Binding runs again on every call so the fields point at the current tree, even when that
        // tree is reused.
        unbinder = ButterKnife.bind(this, v);

        // Window bar colours are set only on API 23 and up; older devices keep the theme's
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }


    KeyBoardCloseReceiver keyBoardCloseReceiver;
    GryphonUserSettingsUpdated gryphonUserSettingsUpdated;

    /**
     * Receives the "DeviceDetails.KeyboardCloseEvent" broadcast registered in onResume. It locks
     * the name field again through disableUserName, so closing the keyboard ends name editing.
     */
    class KeyBoardCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Recevied Ketboard closed event in UserSettings screen");
            disableUserName();

        }
    }

    /**
     * Unregisters the keyboard receiver and clears the field, so the next onResume registers a
     * fresh one instead of skipping registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyBoardCloseReceiver != null) {
            thisActivity.unregisterReceiver(keyBoardCloseReceiver);
            keyBoardCloseReceiver = null;
        }
    }

    /**
     * Undoes the single clockListener registration made in onResume. The listener lives until the
     * fragment itself is destroyed, not just its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clockListener != null) {
            getActivity().unregisterReceiver(clockListener);
        }

    }

    /**
     * Registers three receivers: clockListener once for the fragment's life, the keyboard receiver
     * once per view, and a fresh settings-updated receiver on every resume. It also hides the
     * host's bottom bar. Registration failures are swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check means only the first resume registers. Later resumes reuse the same
        // receiver until onDestroy unregisters it.
        if (clockListener == null) {
            clockListener = new ClockListener();
            getActivity().registerReceiver(clockListener, new IntentFilter("clockListener"));
        }
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        try {
            if (keyBoardCloseReceiver == null) {
                keyBoardCloseReceiver = new KeyBoardCloseReceiver();
                thisActivity.registerReceiver(keyBoardCloseReceiver, new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
            }
        } catch (Exception e) {
        }

        // A new receiver is created on every resume, and onPause unregisters it, so one
        // registration exists per visible period.
        try {
            gryphonUserSettingsUpdated = new GryphonUserSettingsUpdated();
            thisActivity.registerReceiver(gryphonUserSettingsUpdated, new IntentFilter("UserProfileUpdated"));
        } catch (Exception e) {
        }
    }

    /**
     * Marks the arguments so a later init knows the fragment is returning, then drops the
     * settings-updated receiver registered in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The same Bundle comes back when the fragment is shown again, so this flag lets init tell
        // a returning instance from a first creation.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        if (gryphonUserSettingsUpdated != null)
            thisActivity.unregisterReceiver(gryphonUserSettingsUpdated);
    }

    /**
     * First creation loads data and builds the UI; a returning instance keeps its fields and only
     * rewires the back key. Feature flags are read first in both cases.
     */
    void init(View view) {
        // Must run before the checks below, since it sets youtube_safe_search_support and
        // enable_homework_for_screentime from the cached feature list.
        checkFeaturesList();
        // With the YouTube safe-search feature, the YouTube row shows on its own and the
        // safe-search label uses the plain text. Without it, the row hides and the label uses the
        // combined text.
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
        // Starts the switch off; uiInit later applies the server value held in
        // init_homework_for_screentime.
        switchHomeworkTimeInScreenTime(false);

        // First creation: clears the schedule and allowance values other screens left in the
        // application object, then runs getArgs and uiInit in order. A single-thread executor runs
        // its tasks one after another, so uiInit is posted only after getArgs has finished.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            GryphonApplication.newStartEndTimes = "";
            GryphonApplication.newAllowanceTimes = "";
            GryphonApplication.totalScreenTimeResponse = "";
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
            // shutdown lets both queued tasks finish and then ends the thread; it does not cancel
            // them.
            executorService.shutdown();
        } else {
            // Returning instance: the fields still hold earlier values, so only the back key is
            // mapped to the back arrow, which runs the unsaved-changes check.
            try {
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            frmBackArrow.performClick();
                            return true;
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
            }

            // Lets the first text change after returning check, through checkAppChangeStatus,
            // whether the app list was edited on the other screen.
            oldInsatnce = true;
        }

    }

    /**
     * Reads the cached device details and applies the subscription's ad-blocker flag. Without the
     * feature the switch is greyed out and forced off, and new users from the users list always
     * start with it off. A missing row or bad JSON is logged and changes nothing.
     */
    void checkAdBlockerStatus() {
        try
        {
            Utilities.logI("Loading checkAdBlockerStatus UserSettingsFragment");
            // The cache key is the API server URL, the device-details path and the device id
            // joined with no separator. It must be built exactly the way the writer of that row
            // builds it.
            String uniqueDataId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.device_details_for_user) + ApplicationPreferences.getDeviceID(thisActivity);
            String selectQuery = "select * from tbl_OfflineCache where unique_id = ?";
            // The transaction only wraps the query call; the returned cursor is read after
            // endTransaction.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c;
            try {
                c = dbConnect.getWritableDatabase().rawQuery(selectQuery, new String[]{uniqueDataId});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            // With no cached row the switch keeps whatever uiInit restored from the user's
            // settings.
            if (c.getCount() > 0) {
                // only the first cached row is used
                c.moveToNext();
                String webSiteData = c.getString(c.getColumnIndex("data"));
                c.close();
                JSONObject deviceObj = new JSONObject(webSiteData);
                // A missing status key or non-JSON data throws here and is only logged, leaving
                // the ad-blocker switch as it was.
                if(deviceObj.getString("status").equals("ok"))
                {
                    JSONObject objData = deviceObj.getJSONObject("data");
                    JSONObject objsubscription_based_features = objData.getJSONObject("subscription_based_features");

                    boolean ad_blocker_status = objsubscription_based_features.getBoolean("ad_blocker");
                    Utilities.logI("ad_blocker_status : " + ad_blocker_status);
                    // Greys out and disables the switch when the plan lacks the ad-blocker
                    // feature, then forces it off so a value the plan does not allow is not saved.
                    enableAdBlockerSwitch(ad_blocker_status);
                    if(!ad_blocker_status)
                    {
                        switchOnAdBlocker(false);
                    }

                    // New users added from the users list always start with the ad blocker off,
                    // even when the plan allows it.
                    if(from.equals("UsersFragment.imgAddUser"))
                    {
                        switchOnAdBlocker(false);
                    }
                }
            } else {
                c.close();
            }
        }
        catch (Exception ex)
        {
            Utilities.logErrors("Loading checkAdBlockerStatus UserSettingsFragment : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Wires every clickable view to OnClick and picks header, delete button and row visibility
     * from from, user_id, the name and the age code. It then restores the picture, age group and
     * each switch from the fields, and ends with the subscription check. It runs on the UI thread
     * and may run again after a refresh.
     */
    void uiInit() {
        // Each view gets its own OnClick instance, but they all share the one switch on view id,
        // so adding a clickable view means adding both a listener here and a case there.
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

        // Delete appears only when editing a user whose id is neither user_0 nor user_1. Those two
        // ids are treated as fixed users throughout this class.
        if (from.equals("UserDetailsFragment.imgEditUser") && user_id.equals("user_0") == false && user_id.equals("user_1") == false) {
            lblDelete.setVisibility(View.VISIBLE);
        } else {
            // Otherwise delete is hidden and the schedule row shown. The header reads as user
            // settings for the two fixed ids and as add-new-user for anyone else.
            lblDelete.setVisibility(View.INVISIBLE);
            rytAllowInternetSchedule.setVisibility(View.VISIBLE);
            if (user_id.equals("user_0") || user_id.equals("user_1")) {
                lblHeader.setText(thisActivity.getResources().getString(R.string.user_settings));
            } else {
                lblHeader.setText(thisActivity.getResources().getString(R.string.add_new_user_caps));
            }
        }
        if (from.equals("UserDetailsFragment.imgAddUser") || user_name.length() == 0) {
            rytAppOnOff.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
        }

        if (user_id.equals("user_0") == false && user_id.equals("user_1") == false) {
            rytAllowInternetSchedule.setVisibility(View.VISIBLE);
        }


        // Outside edit mode the dials get fixed starting positions. Each equals
        // calculateAngleFromTime of a 12-hour reading: 10:00 gives 600/2 - 90 = 210, 4:00 gives
        // 30, 7:00 gives 120 and 8:00 gives 150.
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
        // The back key is routed to the back arrow so leaving by hardware back runs the same
        // unsaved-changes prompt as the arrow.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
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

        // Shows the server value and resets the chosen value to match, so validateAllInputs sees
        // no change until the user toggles it.
        switchHomeworkTimeInScreenTime(init_homework_for_screentime);
        selected_homework_for_screentime = init_homework_for_screentime;

        // The name is filled in before the TextWatcher below is attached, so loading it does not
        // count as an edit.
        if (!user_name.equals("")) {
            txtUserName.setText(user_name);

            // The exact names "Guest" and "Family", and the two fixed ids, get no edit icon and
            // grey text. Other users get orange text and stay locked until imgEdit is tapped.
            if (txtUserName.getText().toString().equals("Guest") || txtUserName.getText().toString().equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
                imgEdit.setVisibility(View.INVISIBLE);
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
            } else {
                txtUserName.setEnabled(false);
                txtUserName.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            }
        }
        // Profile "U", the names Guest and Family and the ids user_0 and user_1 never show the app
        // on/off row or its images.
        if (age_profile.equals("U") || txtUserName.getText().toString().equals("Guest") || txtUserName.getText().toString().equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        } else {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);
        }

        // Pre-school and elementary profiles never show the YouTube row. Others show it only when
        // the feature flag allows.
        if (age_profile.equals("T") || age_profile.equals("E"))
        {
            rytSafeYoutube.setVisibility(View.GONE);
        }
        else
        {
            if(youtube_safe_search_support)
                rytSafeYoutube.setVisibility(View.VISIBLE);
        }

        // Returning true from onLoadFailed tells Glide the failure is handled, so the guest
        // drawable set here is not replaced by Glide's own error handling.
        if (profile_picture != null && !profile_picture.equals("")) {
            Glide.with(thisActivity).load(profile_picture).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgUser.setImageResource(R.drawable.guest);
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(RequestOptions.circleCropTransform()).into(imgUser);
        } else {
            // Without a picture the fixed ids get their own drawables and a locked name; everyone
            // else gets the guest drawable.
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

        // A new user from the users list gets the full age defaults: after one second, setAgeGroup
        // clicks the saved group's row, which goes through OnClick, marks the screen changed and
        // applies setSelectedAgeGroup.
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
            // Existing users keep their saved switch values. These calls only highlight the group
            // and set which switches are enabled, and the app list is rebuilt from data.apps
            // rather than from age defaults.
            setAgeGroupByAPI(age_profile);
            setSelectedAgeGroupByAPI(age_profile);
            processAppOnOffData();
        }

        // Each switch is restored from its string field; null or any text other than "true" turns
        // it off.
        if (ad_blocker != null && ad_blocker.equals("true"))
            switchOnAdBlocker(true);
        else
            switchOnAdBlocker(false);

        if (safe_search != null && safe_search.equals("true"))
            switchOnSafeSearch(true);
        else
            switchOnSafeSearch(false);

        // The snapshot lets validateAllInputs compare the switch's later tag with the state shown
        // when the screen was filled.
        if (youtube_safe_search != null && youtube_safe_search.equals("true"))
        {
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


        if (bedtime_enable) {
            switchOnBedTime(true);
        } else {
            switchOnBedTime(false);
        }

        imgUser.setOnClickListener(new OnClick());
        // Centres the name once it has text and marks the screen changed on every edit. Right
        // after a return from another screen, the first edit instead asks checkAppChangeStatus.
        txtUserName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (txtUserName.length() > 0) {
                    txtUserName.setGravity(Gravity.CENTER);
                } else {
                    txtUserName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                // The flag is cleared after one use, so only the first text change after returning
                // takes this path.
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
        // Applies the same gravity rule once now, because the watcher only reacts to later
        // changes.
        if (txtUserName.length() > 0) {
            txtUserName.setGravity(Gravity.CENTER);
        } else {
            txtUserName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        // Runs last so the subscription limit overrides the ad-blocker value restored just above.
        checkAdBlockerStatus();
    }

    /**
     * Returns true when the screen differs from data, checking fields in turn and stopping at the
     * first difference. The name is trimmed and text comparisons ignore case, so " sam " against a
     * stored "Sam" is no change. A null data counts as changed.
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
            } else if (imgAllowVpnSwitch.isShown() == false || data.is_vpn_allowed.equalsIgnoreCase(is_vpn_allowed) == false
                    || data.is_vpn_autoblock_allowed.equalsIgnoreCase(is_vpn_autoblock_allowed) == false) {
                changed = true;
            } else if (rytHomeworkTimeInScreenTime.isShown() == false || init_homework_for_screentime != selected_homework_for_screentime) {
                changed = true;
            } else {
                // When every field matches, profiles "A" and "U" report no change without
                // comparing app lists. Any other profile compares the stored app list with the
                // current one; a list that cannot be read counts as changed.
                String age_group_new = getSelectedAgeGroup();
                if (age_group_new.equalsIgnoreCase("A") == false && age_group_new.equalsIgnoreCase("U") == false) {
                    changed = false;
                    try {
                        JSONArray jsonArrayData = new JSONArray(data.apps.toString());
                        JSONArray jsonArraySelected = new JSONArray(getAppsList());

                        // Lists are compared position by position, so the same apps in a different
                        // order count as changed.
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
                                if (changed) {
                                    break;
                                }
                            }
                        } else {
                            changed = true;
                        }
                    } catch (Exception ex) {
                        changed = true;
                    }
                } else {
                    changed = false;
                }
            }
        }
        return changed;
    }

    /**
     * Builds the list of name, homework and normal for each app from the shared defaultAppsList
     * text, in the order stored there. validateAllInputs compares its result with the saved apps.
     */
    private String getAppsList()
    {
        String appsList = "";
        try
        {

            JSONArray appToSend = new  JSONArray();
            // defaultAppsList is a JSON array whose items are JSON objects stored as strings, so
            // its text holds escaped quotes and quoted braces. Dropping backslashes and the quotes
            // around braces gives an array of objects, and "1" or "0" become true or false.
            // ["{\"name\":\"A\",\"normal\":\"1\"}"] becomes [{"name":"A","normal":true}]. The
            // ",{"name" step needs name as each item's first key, as the builders here put it.
            String original_appslist = GryphonApplication.getInstance().defaultAppsList.replace("\\","").replace("[\"{","[{").replace("}\"]","}]").replace("\"1\"","true").replace("\"0\"","false").replace(",\"{\"name",",{\"name").replace("}\",{","},{");
            JSONArray appList = new JSONArray(original_appslist);
            for(int i = 0 ; i < appList.length() ; i++)
            {
                JSONObject originalAppObj = appList.getJSONObject(i);
                JSONObject appObj = new JSONObject();
                appObj.put("name" , originalAppObj.getString("name"));
                appObj.put("homework" , originalAppObj.getBoolean("homework"));
                appObj.put("normal" , originalAppObj.getBoolean("normal"));
                appToSend.put(appObj);
            }

            appsList = appToSend.toString();
        }
        catch (Exception ex)
        {
            Utilities.logErrors("AppsToSend Error :  " + ex.getLocalizedMessage());
        }
        // Returns "" when parsing fails. validateAllInputs then counts the lists as changed,
        // because new JSONArray("") throws.
        return appsList;
    }

    /**
     * Converts a clock time to a dial angle: half a degree per minute from midnight, minus 90.
     * Accepts "h:mm AM/PM", 24-hour "h:mm" and the midnight and noon labels.
     */
    Double calculateAngleFromTime(String time)
    {
        // Midnight and noon labels, localized or the uppercase literals, become clock times first
        // so the split below finds a colon.
        if(time.equals(thisActivity.getResources().getString(R.string.midnight)) || time.equals("MIDNIGHT"))
            time = "12:00 AM";
        else if (time.equals(thisActivity.getResources().getString(R.string.noon)) || time.equals("NOON"))
            time = "12:00 PM";

        try
        {
            time = time.toUpperCase();
        }
        catch (Exception ex)
        {

        }

        // Hours come from before the colon. For "h:mm AM/PM" the minutes are the text after it
        // minus its last three characters, so exactly one space must come before the marker.
        double hours = Double.parseDouble(time.split(":")[0]);
        double minutes = 0;
        if(time.split(":")[1].contains("PM") || time.split(":")[1].contains("AM")) {
            String str = time.split(":")[1];
            minutes = Double.parseDouble(str.substring(0, str.length() - 3));

            // PM adds 12 to the hour, so "12:00 PM" gives hour 24 and angle 630, while "12:00 AM"
            // stays at hour 12 and gives 270.
            if(time.split(":")[1].contains("PM"))
                hours += 12;
        }
        else
            minutes = Double.parseDouble(time.split(":")[1]);

        // "9:00 PM" gives 1260/2 - 90 = 540 and "6:30" gives 390/2 - 90 = 105. Only results below
        // zero are wrapped: "1:00" gives -60, returned as 300. Evening times come out above 360.
        double angle = (((hours * 60 + minutes) / 2) - 90);
        if(angle < 0)
            return angle + 360;
        else
            return angle;
    }



    /**
     * Turns the Save label orange and sets valueChanged; every branch sets the flag the same way,
     * whatever the name and age group hold.
     */
    void enableSaveButton()
    {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        if (!getSelectedAgeGroup().equals(""))
        {
            if (!txtUserName.getText().toString().equals(""))
            {
                valueChanged = true;
            }
            else
            {
                valueChanged = true;
            }

        }
        else
        {
            valueChanged = true;
        }
    }

    /**
     * Clears the change flag only; the Save label keeps its current colour.
     */
    void disableSaveButton()
    {
        valueChanged = false;
    }

    /**
     * Called on the first text change after returning to this screen. The application's
     * isAppUpdatedforSaveButton flag marks edits made elsewhere; when it is set the screen counts
     * as changed and Save turns orange.
     */
    void checkAppChangeStatus()
    {
        if(GryphonApplication.getInstance().isAppUpdatedforSaveButton)
        {
            valueChanged = true;
            lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        }

    }

    /**
     * Selects a group the way a tap would, so OnClick marks the screen changed and
     * setSelectedAgeGroup applies that group's defaults. The branches test the age_profile field;
     * callers pass that same value. Any other code selects nothing.
     */
    void setAgeGroup(String ageGroup)
    {
        if(age_profile.equals("T"))
            lnrPreSchool.performClick();
        else if(age_profile.equals("E"))
            lnrElementary.performClick();
        else if(age_profile.equals("M"))
            lnrMiddleSchool.performClick();
        else if(age_profile.equals("H"))
            lnrHighSchool.performClick();
        else if(age_profile.equals("A"))
            lnrAdult.performClick();
        else if(age_profile.equals("U"))
            lnrUnfiltered.performClick();
    }

    /**
     * Highlights the saved group and stores its code without deselecting others or changing any
     * switch value. uiInit uses it for existing users, whose saved switches must stay as loaded.
     */
    void setAgeGroupByAPI(String ageGroup)
    {
        imgAgeGroup.setTag(R.id.imgAgeGroup,ageGroup);

        if(age_profile.equals("T"))
        {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrPreSchool.setTag("selected");

        }
        else if(age_profile.equals("E"))
        {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrElementary.setTag("selected");
        }
        else if(age_profile.equals("M"))
        {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrMiddleSchool.setTag("selected");
        }
        else if(age_profile.equals("H"))
        {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrHighSchool.setTag("selected");
        }
        else if(age_profile.equals("A"))
        {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrAdult.setTag("selected");
        }
        else if(age_profile.equals("U"))
        {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrUnfiltered.setTag("selected");
        }
    }

    /**
     * Shows pre-school as on or off. Turning it on switches the other five rows off and stores "T"
     * last; turning it off stores the empty code and resets the row's look and tag.
     */
    void showPreSchoolSelected(boolean isOn)
    {
        if(isOn)
        {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrPreSchool.setTag("selected");
            // The order matters: each deselect writes an empty code through setSelectedAgeGroup,
            // so the final setSelectedAgeGroup call must come after them or the chosen code would
            // be lost.
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("T");
        }
        else
        {
            // Turning a group off stores the empty code, which in setSelectedAgeGroup forces safe
            // search on and locks it, like every group other than A and U.
            setSelectedAgeGroup("");
            imgPreSchool.setImageResource(R.drawable.pre_normal);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrPreSchool.setTag("not_selected");
        }
    }

    /**
     * Selecting elementary deselects the other five rows, each of which resets the code to empty,
     * and then stores "E" last so it is the value that remains.
     */
    void showElementarySelected(boolean isOn)
    {
        if(isOn)
        {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrElementary.setTag("selected");

            showPreSchoolSelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("E");
        }
        else
        {
            setSelectedAgeGroup("");
            imgElementary.setImageResource(R.drawable.elementry_normal);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrElementary.setTag("not_selected");
        }
    }

    /**
     * Same pattern for middle school: the other rows are cleared first, then "M" is stored. Its
     * defaults turn VPN off and safe search on.
     */
    void showMiddleSchoolSelected(boolean isOn)
    {
        if(isOn)
        {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrMiddleSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("M");
        }
        else
        {
            setSelectedAgeGroup("");
            imgMiddleSchool.setImageResource(R.drawable.middle_normal);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrMiddleSchool.setTag("not_selected");
        }
    }

    /**
     * Same pattern for high school with code "H". A deselect resets the row to its normal
     * drawable, grey text and the "not_selected" tag OnClick checks.
     */
    void showHighSchoolSelected(boolean isOn)
    {
        if(isOn)
        {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrHighSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("H");
        }
        else
        {
            setSelectedAgeGroup("");
            imgHighSchool.setImageResource(R.drawable.high_normal);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrHighSchool.setTag("not_selected");
        }
    }

    /**
     * Same pattern for adult with code "A". Selecting it turns safe search, YouTube safe search
     * and history off and allows VPN.
     */
    void showAdultSelected(boolean isOn)
    {
        if(isOn)
        {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrAdult.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("A");
        }
        else
        {
            setSelectedAgeGroup("");
            imgAdult.setImageResource(R.drawable.adult_normal);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrAdult.setTag("not_selected");
        }
    }

    /**
     * Same pattern for unfiltered with code "U". Its deselect uses the plain unfiltered drawable.
     */
    void showUnfilteredSelected(boolean isOn)
    {
        if(isOn)
        {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrUnfiltered.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            setSelectedAgeGroup("U");
        }
        else
        {
            setSelectedAgeGroup("");
            imgUnfiltered.setImageResource(R.drawable.unfiltered);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrUnfiltered.setTag("not_selected");
        }
    }

    /**
     * Stores the code and applies its switch defaults, row visibility and app list. It runs once
     * per tap with the chosen code and five times before that with "" from the deselected rows, so
     * every pass must be safe with the empty code.
     */
    void setSelectedAgeGroup(String value)
    {
        imgAgeGroup.setTag(R.id.imgAgeGroup,value);

        // Adult and unfiltered unlock safe search. Every other code, including the empty one,
        // forces safe search and YouTube safe search on and locks the safe-search switch.
        if(value.equals("A") || value.equals("U"))
        {
            enableSafeSearchSwitch(true);
            enableSafeYouTubeSwitch(true);
        }
        else
        {
            enableSafeSearchSwitch(false);
            enableSafeYouTubeSwitch(false);
            switchOnSafeSearch(true);
            switchOnSafeYouTube(true);
        }

        // Pre-school: safe search on and locked, history kept and editable, VPN off and locked.
        if(value.equals("T"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(false);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(false);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        // Elementary, middle and high school share the same defaults: safe search on but editable,
        // history on, VPN off but editable.
        if(value.equals("E"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("M"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("H"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        // Adult: safe search, YouTube safe search and history off, VPN allowed; all of them stay
        // editable.
        if(value.equals("A"))
        {
            switchOnSafeSearch(false);
            switchOnSafeYouTube(false);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(false);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(true);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        // Unfiltered: filters and history off, VPN allowed and locked. The safe-search and history
        // switches keep the enable state the code above gave them.
        if(value.equals("U"))
        {
            switchOnSafeSearch(false);
            switchOnSafeYouTube(false);

            switchOnStoreBrowsingHistory(false);

            switchOnAllowVpn(true);
            enableAllowVPNSwitch(false);

            switchOnBedTime(false);
            enableBedTimeSwitch(false);
        }



        // The app on/off row appears only for filtered groups and never for the two fixed ids; the
        // empty code counts as filtered here.
        if(!value.equals("A") && !value.equals("U") && !user_id.equals("user_0") && !user_id.equals("user_1"))
        {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);
        }
        else
        {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        }

        // The YouTube row hides for "T" and "E" and otherwise appears only with the feature;
        // nothing in this method hides it for other codes.
        if((value.equals("T") || value.equals("E")))
        {
            rytSafeYoutube.setVisibility(View.GONE);
        }
        else
        {
            if(youtube_safe_search_support)
                rytSafeYoutube.setVisibility(View.VISIBLE);
        }


        if(user_id!=null && !user_id.equals("") && (user_id.equals("user_1")))
        {
        }
        if(user_id!=null && !user_id.equals("") && (user_id.equals("user_0")))
        {
        }


        // Rebuilds the default app list for the new code, then re-applies the ad-blocker
        // subscription limit, which the defaults above do not touch.
        getApplistByAgeGroupSelection(value);
        checkAdBlockerStatus();
    }

    /**
     * Restores which switches are editable for a saved code without changing their values, so the
     * server's settings survive. Pre-school and unfiltered lock VPN; pre-school also locks safe
     * search. Adult and unfiltered hide the app rows.
     */
    void setSelectedAgeGroupByAPI(String value)
    {
        imgAgeGroup.setTag(R.id.imgAgeGroup,value);

        if(value.equals("T"))
        {
            enableSafeSearchSwitch(false);
            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("E"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("M"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("H"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("A"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("U"))
        {
            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(false);
        }


        if(user_id!=null && !user_id.equals("") && (user_id.equals("user_1")))
        {
        }

        // This method only hides the app rows; for other codes it keeps the visibility uiInit
        // chose.
        if((value.equals("A") || value.equals("U")))
        {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        }

        if((value.equals("T") || value.equals("E")))
        {
            rytSafeYoutube.setVisibility(View.GONE);
        }
        else
        {
            if(youtube_safe_search_support)
                rytSafeYoutube.setVisibility(View.VISIBLE);
        }



        // The subscription check runs again because the enable calls above do not cover the
        // ad-blocker switch.
        checkAdBlockerStatus();

    }

    /**
     * Returns "" when no code has been stored yet, which the save and navigation checks treat as
     * no age group chosen.
     */
    String getSelectedAgeGroup()
    {
        return imgAgeGroup.getTag(R.id.imgAgeGroup) != null ? imgAgeGroup.getTag(R.id.imgAgeGroup).toString() : "";
    }

    /**
     * Sets the drawable, the tag OnClick reads and the safe_search string sent by AddUserTask, all
     * in one step.
     */
    void switchOnSafeSearch(boolean isSwitchOn){
        if (isSwitchOn) {
            imgSafeSearchSwitch.setImageResource(R.drawable.on);
            imgSafeSearchSwitch.setTag("selected");
            safe_search = "true";
        } else {
            imgSafeSearchSwitch.setImageResource(R.drawable.off);
            imgSafeSearchSwitch.setTag("not_selected");
            safe_search = "false";
        }
    }

    /**
     * The string set here is what AddUserTask sends as youtube_safe_search, unless that task
     * copies safe_search over it.
     */
    void switchOnSafeYouTube(boolean isSwitchOn){
        if (isSwitchOn) {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.on);
            imgSafeYoutubeSwitch.setTag("selected");
            youtube_safe_search = "true";

        } else {
            imgSafeYoutubeSwitch.setImageResource(R.drawable.off);
            imgSafeYoutubeSwitch.setTag("not_selected");
            youtube_safe_search = "false";

        }
    }

    /**
     * A disabled switch is drawn at half opacity and stops taking clicks; its value is left as it
     * is.
     */
    void enableSafeSearchSwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgSafeSearchSwitch.setAlpha(0.5f);
            imgSafeSearchSwitch.setClickable(false);
        } else {
            imgSafeSearchSwitch.setAlpha(1f);
            imgSafeSearchSwitch.setClickable(true);
        }
    }

    /**
     * Leaves the YouTube switch fully visible and clickable whatever the argument.
     */
    void enableSafeYouTubeSwitch(boolean isSwitchOn){
        imgSafeYoutubeSwitch.setAlpha(1f);
        imgSafeYoutubeSwitch.setClickable(true);
    }

    /**
     * Same rule for the VPN switch: half opacity and no clicks when disabled.
     */
    void enableAllowVPNSwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgAllowVpnSwitch.setAlpha(0.5f);
            imgAllowVpnSwitch.setClickable(false);
        } else {
            imgAllowVpnSwitch.setAlpha(1f);
            imgAllowVpnSwitch.setClickable(true);
        }
    }

    void enableBrowsingHistorySwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgStoreBrowsingHistorySwitch.setAlpha(0.5f);
            imgStoreBrowsingHistorySwitch.setClickable(false);
        } else {
            imgStoreBrowsingHistorySwitch.setAlpha(1f);
            imgStoreBrowsingHistorySwitch.setClickable(true);
        }
    }

    /**
     * Only checkAdBlockerStatus calls this, passing the subscription's ad_blocker flag.
     */
    void enableAdBlockerSwitch(boolean isSwitchOn){
        if(!isSwitchOn){
            imgAdBlockersSwitch.setAlpha(0.5f);
            imgAdBlockersSwitch.setClickable(false);
        } else {
            imgAdBlockersSwitch.setAlpha(1f);
            imgAdBlockersSwitch.setClickable(true);
        }
    }

    /**
     * Sets the history switch image, its tag and enable_browsing_history, which is sent and cached
     * as the same string.
     */
    void switchOnStoreBrowsingHistory(boolean isSwitchOn) {
        if (isSwitchOn) {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.on);
            imgStoreBrowsingHistorySwitch.setTag("selected");
            enable_browsing_history = "true";

        } else {
            imgStoreBrowsingHistorySwitch.setImageResource(R.drawable.off);
            imgStoreBrowsingHistorySwitch.setTag("not_selected");
            enable_browsing_history = "false";
        }
    }

    /**
     * Sets the Tor switch image, its tag and allow_tor_browser; the save request shown here does
     * not include this field.
     */
    void switchOnAllowTorBrowser(boolean isSwitchOn){
        if (isSwitchOn) {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.on);
            imgAllowTorBrowserSwitch.setTag("selected");
            allow_tor_browser = "true";
        } else {
            imgAllowTorBrowserSwitch.setImageResource(R.drawable.off);
            imgAllowTorBrowserSwitch.setTag("not_selected");
            allow_tor_browser = "false";
        }
    }

    /**
     * Sets the VPN switch image, its tag and is_vpn_allowed. The auto-block row is hidden in both
     * states.
     */
    void switchOnAllowVpn(boolean isSwitchOn){
        if (isSwitchOn) {
            imgAllowVpnSwitch.setImageResource(R.drawable.on);
            imgAllowVpnSwitch.setTag("selected");
            is_vpn_allowed = "true";
            rytAutoBlockVpn.setVisibility(View.GONE);
        } else {
            imgAllowVpnSwitch.setImageResource(R.drawable.off);
            imgAllowVpnSwitch.setTag("not_selected");
            is_vpn_allowed = "false";
            rytAutoBlockVpn.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the auto-block switch and is_vpn_autoblock_allowed. The save sends this value only
     * while VPN is not allowed; with VPN allowed it sends "false".
     */
    void switchOnAutoBlockVpn(boolean isSwitchOn){
        if (isSwitchOn) {
            imgAutoBlockVpnSwitch.setImageResource(R.drawable.on);
            imgAutoBlockVpnSwitch.setTag("selected");
            is_vpn_autoblock_allowed = "true";
        } else {
            imgAutoBlockVpnSwitch.setImageResource(R.drawable.off);
            imgAutoBlockVpnSwitch.setTag("not_selected");
            is_vpn_autoblock_allowed = "false";
        }
    }

    /**
     * Logs every call, then sets the ad-blocker image, tag and string. Turning it on from the UI
     * comes here only after the confirmation dialog's Yes.
     */
    void switchOnAdBlocker(boolean isSwitchOn) {
        Utilities.logI("switchOnAdBlocker : " + isSwitchOn);
        if (isSwitchOn) {
            imgAdBlockersSwitch.setImageResource(R.drawable.on);
            imgAdBlockersSwitch.setTag("selected");
            ad_blocker = "true";
        } else {
            imgAdBlockersSwitch.setImageResource(R.drawable.off);
            imgAdBlockersSwitch.setTag("not_selected");
            ad_blocker = "false";
        }
    }

    /**
     * Updates the switch and its mirror string only; callers must also set
     * selected_homework_for_screentime, which is the value that gets compared and sent.
     */
    void switchHomeworkTimeInScreenTime(boolean isSwitchOn){
        if (isSwitchOn) {
            imgHomeworkTimeInScreenTime.setImageResource(R.drawable.on);
            imgHomeworkTimeInScreenTime.setTag("selected");
            is_homeworkTimeInScreenTime_allowed = "true";
        } else {
            imgHomeworkTimeInScreenTime.setImageResource(R.drawable.off);
            imgHomeworkTimeInScreenTime.setTag("not_selected");
            is_homeworkTimeInScreenTime_allowed = "false";
        }
    }

    /**
     * Converts 24-hour "H:mm" to "hh:mm aa", so "13:05" becomes "01:05 PM" in the default locale's
     * markers. Text that does not parse is returned unchanged after printing the stack trace.
     */
    String to12hoursFormat(String str) {
        try {
            Date date = null;
            date = new SimpleDateFormat("H:mm").parse(str);
            str = new SimpleDateFormat("hh:mm aa").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Drops a single leading zero, so "09:30" becomes "9:30". An empty string throws
     * StringIndexOutOfBoundsException.
     */
    String trimZeroOnStarting(String str){
        if(str.charAt(0) == '0'){
            return str.replaceFirst("0", "");
        }
        return str;
    }

    /**
     * Offers camera, gallery, optionally remove picture, and cancel. Camera and gallery check
     * their runtime permission first; remove picture clears profile_picture and marks the screen
     * changed. Item positions carry the meaning, so the list order must not change.
     */
    void showImageChooser(){

        try {
            final ArrayList<String> _itemlist = new ArrayList<String>();
            _itemlist.add(thisActivity.getResources().getString(R.string.take_a_picture));
            _itemlist.add(thisActivity.getResources().getString(R.string.choose_from_Gallery));

            // The list has three items without a picture and four with one; onClick tells the two
            // meanings of index 2 apart by this size.
            if (profile_picture.length() == 0)
                _itemlist.add(thisActivity.getResources().getString(R.string.cancel));
            else {
                _itemlist.add(thisActivity.getResources().getString(R.string.remove_profile_picture));
                _itemlist.add(thisActivity.getResources().getString(R.string.cancel));
            }

            CharSequence[] _itemlistcs = _itemlist.toArray(new CharSequence[_itemlist.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setItems(_itemlistcs, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //you need to check that only if camera was clcked for requesting camera permission
                    if (which == 0) {
                        Utilities.logI("Click on take a picture option ");
                        int hasCameraPermission = ContextCompat.checkSelfPermission(thisActivity,
                                Manifest.permission.CAMERA);
                        // On API 23 and up a missing permission triggers the request, whose answer
                        // arrives in onRequestPermissionsResult. On older releases a missing
                        // permission leads to no action.
                        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Utilities.logI("CAMERA_PERMISSION send requestPermissions ");
                                // CAMERA_PERMISSION and READ_STORAGE_PERMISSION must match the
                                // cases in onRequestPermissionsResult, or the granted action never
                                // runs.
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        CAMERA_PERMISSION
                                );
                            }
                        } else {
                            Utilities.logI("Camera action performUserCameraAction ");
                            performUserCameraAction();
                        }
                    } else if (which == 1) {
                        Utilities.logI("Click on choose from gallery option ");
                        int permissionCheck = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Utilities.logI("READ_STORAGE_PERMISSION send requestPermissions ");
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        READ_STORAGE_PERMISSION
                                );
                            }
                        } else {
                            Utilities.logI("Gallery performUserGalleryAction ");
                            performUserGalleryAction();
                        }
                    } else if (which == 2) {
                        // Index 2 is cancel when only three items exist and remove picture when
                        // there are four.
                        if (_itemlist.size() == 3) {
                            Utilities.logI("Click on cancel option ");

                        } else {
                            Utilities.logI("Click on remove profile picture option ");
                            valueChanged = true;
                            enableSaveButton();
                            // An empty profile_picture is what AddUserTask sends to drop the
                            // picture; the fixed ids get their own drawable back.
                            profile_picture = "";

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
                    } else if (which == 3) {
                        Utilities.logI("Click on cancel option ");

                    }
                    dialog.dismiss();
                }
            });
            // requestWindowFeature has to come before show for the title bar to be left out.
            final AlertDialog pictureSet = builder.create();
            pictureSet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pictureSet.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares profile_pic.jpg and starts the camera with its content URI as EXTRA_OUTPUT, so the
     * photo lands in that file. If preparing the file throws IOException, the intent starts
     * without an output target.
     */
    void performUserCameraAction(){
        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = setUpPhotoFile();
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            // The authority must be the package name plus ".provider", matching a FileProvider
            // declared by the app, or getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(thisActivity,
                    thisActivity.getApplicationContext().getPackageName() + ".provider",
                    photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The capture result returns under CAMERA_PIC_REQUEST, and the gallery pick under
        // SELECT_PICTURE.
        startActivityForResult(intent, CAMERA_PIC_REQUEST);
    }



    /**
     * Opens the picker on external image media; the result comes back under SELECT_PICTURE as a
     * content URI in the intent's data.
     */
    void performUserGalleryAction(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PICTURE);
    }


    /**
     * Runs the camera or gallery action once its permission is granted. On denial it shows a
     * one-button dialog that opens the app's settings page. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // An empty results array, as when the request was interrupted, takes the denial
                // branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserCameraAction();
                } else {

                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity,"",
                            thisActivity.getResources().getString(R.string.camera_permission_need_to_capture),
                            thisActivity.getResources().getString(R.string.ok),
                            "",aprocUserCameraPermission(),bproc());
                }
            }
            break;
            case READ_STORAGE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserGalleryAction();
                } else {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity,"",
                            thisActivity.getResources().getString(R.string.read_external_storage_permission),
                            thisActivity.getResources().getString(R.string.ok),
                            "",aprocUserReadExternal(),bproc());
                }
            }
            break;
        }
    }

    /**
     * Creates the photo file and records its absolute path. It returns null when no storage folder
     * could be found.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        if (f != null) {
            mCurrentPhotoPath = f.getAbsolutePath();
        }
        return f;
    }

    /**
     * Uses one fixed file name, deleting and recreating it when present, so each capture starts
     * from an empty file. A null folder from getAlbumDir returns null.
     */
    private File createImageFile() throws IOException {
        File albumpath = getAlbumDir();
        if(albumpath!=null){
            File profilepic=  new File(albumpath + File.separator + "profile_pic.jpg");
            if (!albumpath.exists()){
                albumpath.createNewFile();
            }
            else if(!profilepic.exists()){
                profilepic.createNewFile();
            } else {
                profilepic.delete();
                profilepic.createNewFile();
            }
            Utilities.logI("createImageFile image file path is not null");
            return profilepic;
        }
        Utilities.logV("createImageFile image file path is null");
        return null;
    }

    /**
     * Returns a folder named after the package inside the app's external cache directory, creating
     * it if needed. It returns null when external storage is not mounted or the folder neither
     * exists nor can be made.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(getActivity().getApplicationContext().getExternalCacheDir(),thisActivity.getPackageName());
            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()){
                        Utilities.logE("CameraSamplefailed to create directory");
                        return null;
                    }
                    Utilities.logE("CameraSamplestorage directory exists");
                } else {
                    Utilities.logE("CameraSamplefailed to create directory");
                }
            }else {
                Utilities.logE("storage null");
            }
        } else {
            Utilities.logE("External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }


    /**
     * Starts the crop activity on the image at path. The cropped file's path comes back in the
     * "image-path" extra under request_code. Devices without that activity get an alert instead.
     */
    private void performCrop(String path,int request_code) {
        try {
            //Start Crop Activity

            Intent cropIntent = new Intent(thisActivity, CropImage.class);
            cropIntent.putExtra("image-path", path);
            cropIntent.putExtra("scale", true);
            // Equal aspect values of 2 and 2 ask for a square crop, scaled to fit.
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectY", 2);
            startActivityForResult(cropIntent, request_code);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            String errorMessage = thisActivity.getResources().getString(R.string.whoops_your_device_doesnt_support_the_crop_action);
                    Utilities.showAlert(thisActivity,errorMessage);
        }

    }

    /**
     * Handles the VPN screen's result and the steps of the picture flow. Results that are not
     * RESULT_OK are ignored, and the gallery crop also requires a connection before anything else.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //region handel 11:GotoVpnSetting
            case 11:
                // Request 11 returns the two VPN strings from the VPN screen. A difference from
                // the current values marks the screen changed before the fields take the new
                // values.
                if (resultCode == thisActivity.RESULT_OK) {
                    String rs_is_vpn_allowed = data.getStringExtra("is_vpn_allowed");
                    String rs_is_vpn_autoblock_allowed = data.getStringExtra("is_vpn_autoblock_allowed");
                    // for check selected data is change or not;
                    if (!rs_is_vpn_allowed.equals(is_vpn_allowed)) {
                        enableSaveButton();
                        valueChanged = true;
                    } else if (!rs_is_vpn_autoblock_allowed.equals(is_vpn_autoblock_allowed)) {
                        enableSaveButton();
                        valueChanged = true;
                    }
                    is_vpn_allowed = rs_is_vpn_allowed;
                    is_vpn_autoblock_allowed = rs_is_vpn_autoblock_allowed;
                    Utilities.logI("UserSetting OnActivityResult is_vpn_allowed : " + is_vpn_allowed + "   is_vpn_autoblock_allowed : " + is_vpn_autoblock_allowed);

                }
                //endregion
                //region handel 1337:CAMERA_PHOTO
                break;
            case CAMERA_PIC_REQUEST:
                if (resultCode == thisActivity.RESULT_OK) {
                    try {
                        // The camera returns no path, so the file named by mCurrentPhotoPath is
                        // used. A copy goes to the root of the external cache directory, while the
                        // crop reads the original file.
                        if (mCurrentPhotoPath != null) {
                            if (!mCurrentPhotoPath.equalsIgnoreCase("")) {
                                File cacheDir = new File(thisActivity.getExternalCacheDir(), "");
                                String path = cacheDir + File.separator + new File(mCurrentPhotoPath).getName();
                                Utilities.logI("path of toPath: " + path);
                                //copy image in cache folder
                                try {
                                    FileUtils.copyFileToDirectory(new File(mCurrentPhotoPath), cacheDir);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utilities.logI("path of photo in gallery" + filePath);
                                // The cropped photo comes back to onActivityResult under request
                                // CAMERA_PIC__CROP.
                                performCrop(mCurrentPhotoPath, CAMERA_PIC__CROP);
                            }
                        } else {
                            Utilities.logE("mCurrentPhotoPath is null");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            //endregion
            //region handel 1338:CAMERA_PIC__CROP
            case CAMERA_PIC__CROP:
                if (resultCode == thisActivity.RESULT_OK) {
                    // A connection is needed before the upload. Unlike the gallery path, no local
                    // preview is shown; imgUser changes when the upload returns the server URL.
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logV("CAMERA_PIC__CROP Data==>> " + data);
                        String pathCrop = data.getStringExtra("image-path");
                        if (pathCrop == null) {
                            return;
                        }
                        if (pathCrop != null) {
                            valueChanged = true;
                            enableSaveButton();
                            // A single-thread executor runs start-loading, the upload and
                            // end-loading strictly in that order, so the spinner closes only after
                            // the upload task returns.
                            ExecutorService Upload_Image = Executors.newSingleThreadExecutor();

                            Upload_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.uploading));
                                }
                            });
                            Upload_Image.submit(new UserImageUploadTask(pathCrop));
                            Upload_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            Upload_Image.shutdown();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                }
                break;
            //endregion
            //region handel 1339:GALLERY_PIC_CROP
            case GALLERY_PIC_CROP:
                // The connection check comes before the result check here, so a cancelled crop
                // while offline still shows the no-connection alert.
                if (Utilities.haveInternet(thisActivity)) {
                    if (resultCode == thisActivity.RESULT_OK) {
                        if (data != null) {
                            System.out.println("------------------------------------  " + data.getExtras());
                        }
                        Utilities.logV("GALLERY_PIC_CROP Data==>> " + data);

                        final String path = data.getStringExtra("image-path");
                        if (path == null) {
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image===" + path);
                            return;
                        }
                        if (path != null) {
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image===" + path);
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image name ===" + new File(path).getName());
                            // The cropped file is shown at once through a FileProvider URI;
                            // UserImageUploadTask later replaces it with the uploaded image's URL.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Uri picUri1 = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName()+".provider", new File(path));
                                    imgUser.setImageURI(picUri1);
                                    Glide.with(thisActivity).load(picUri1).apply(new RequestOptions().circleCrop()).into(imgUser);
                                }
                            });
                            valueChanged = true;
                            enableSaveButton();
                            ExecutorService Up_Image = Executors.newSingleThreadExecutor();
                            Up_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.uploading));
                                }
                            });
                            Up_Image.submit(new UserImageUploadTask(path));
                            Up_Image.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            Up_Image.shutdown();
                        }
                    }
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
                break;
            //endregion
            //region handel 1234:SELECT_PICTURE
            case SELECT_PICTURE:
                if (resultCode == thisActivity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    try {
                        // Below KitKat the picked URI is resolved to a file path through the media
                        // DATA column. From KitKat on, the image is decoded from the content
                        // stream and rewritten as a JPEG file.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Utilities.logV("SELECT_PICTURE Data==>> " + data);
                            Uri selectedImageUri = data.getData();
                            String[] projection = {MediaStore.MediaColumns.DATA};
                            Cursor cursor = thisActivity.getContentResolver().query(selectedImageUri, projection, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            final String picturePath = cursor.getString(columnIndex);
                            filePath = picturePath;
                            cursor.close();
                        } else {
                            Utilities.logV("SELECT_PICTURE Data else==>> " + data);
                            Bitmap bit = null;
                            try {
                                // Decoding reads the whole image into memory, and
                                // saveGalaryImageOnLitkat writes it back at quality 100.
                                bit = BitmapFactory.decodeStream(thisActivity.getContentResolver().openInputStream(data.getData()));
                                filePath = saveGalaryImageOnLitkat(bit);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                        // The picked file is copied to the external cache directory first, and
                        // that copy is what gets cropped.
                        if (filePath != null) {
                            File file = new File(filePath);
                            try {
                                cacheFile = new File(thisActivity.getExternalCacheDir(), file.getName());
                                FileUtils.copyFile(file, cacheFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The cropped result comes back under request GALLERY_PIC_CROP.
                            performCrop(cacheFile.getAbsolutePath(), GALLERY_PIC_CROP);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //endregion
                break;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a cache folder inside the app's private
     * directory and returns its absolute path. It returns "" on any failure.
     */
    private String saveGalaryImageOnLitkat(Bitmap bitmap) {
        try {
            // getDir creates or opens a private folder whose name is the package name with the
            // "app_" prefix Android adds; mode 0 is MODE_PRIVATE.
            File appDir = new ContextWrapper(thisActivity.getApplicationContext()).getDir(thisActivity.getPackageName(), 0);
            File folder = new File(appDir + "/cache");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Names use the current time in milliseconds, so each pick writes a new file and
            // earlier ones stay in place.
            String fileName = System.currentTimeMillis() + ".jpg";
            File mediaFile = new File(folder, fileName);
            mediaFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(mediaFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            return mediaFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks whether to save. Yes runs aprocSaveChanges, which clicks Save; No runs
     * bprocSaveChanges, which clears the flag and clicks back again.
     */
    void actionValuesChanged() {
        try {
            new DialogHandler().Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms before deleting; only Yes runs aprocUserDelete, and No does nothing.
     */
    void actionDeleteUser() {
        try {
            new DialogHandler().Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_deleteUser),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no), aprocUserDelete(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*validates the user name and age group, then adds or edits the user*/
    void actionAddUser() {
        // Refreshes the known names from tbl_UserList: the set is cleared first, so GetUserList
        // always runs and reloads it.
        try {
            if (hsUserNames == null && getArguments().containsKey("hsUserNames"))
                hsUserNames = (HashSet<String>) getArguments().getSerializable("hsUserNames");
            hsUserNames.clear();
            if (hsUserNames.size() == 0)
                GetUserList();
        } catch (Exception ex) {
        }

        try {
            // Optional arguments passed on to the user-list update after a successful save.
            // Missing keys or arguments keep the "0" defaults.
            if (getArguments().containsKey("timeInMinutes"))
                timeInMinutes = getArguments().getString("timeInMinutes");
        } catch (Exception ex) {
        }

        try {
            if (getArguments().containsKey("dayId"))
                dayId = getArguments().getString("dayId");
        } catch (Exception ex) {
        }


        try {
            // Names are lower-cased so the duplicate check below ignores case; "Sam" in the table
            // blocks "sam".
            HashSet<String> set = new HashSet<>();
            for (Object name : hsUserNames) {
                set.add(name.toString().toLowerCase());
            }
            hsUserNames.clear();
            hsUserNames = set;
        } catch (Exception ex) {
        }


        try {
            // The trimmed name is stored back into user_name, which the request, the pause-list
            // update and the checks below all use.
            user_name = txtUserName.getText().toString().trim();
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c;
            try {
                // Finds the user id that owns the typed name, ignoring case, so an edit can tell a
                // clash with another user from the user's own unchanged name.
                c = dbConnect.getWritableDatabase().rawQuery("select user_id from tbl_UserList where user_name = ? COLLATE NOCASE", new String[]{user_name});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            boolean blnUserNameExists = false;
            c.moveToNext();
            // A new user may not reuse any name. When editing, a matching name clashes only if its
            // row belongs to a different user_id: editing user_5 and keeping "Sam" is allowed.
            if (from.equals("UsersFragment" + ".imgAddUser"))
                blnUserNameExists = hsUserNames.contains(user_name.toLowerCase());
            else
                blnUserNameExists = hsUserNames.contains(user_name.toLowerCase()) && !c.getString(c.getColumnIndex("user_id")).equals(user_id);

            // Checks in order: empty name, duplicate name, no age group. Only the first failing
            // check shows an alert.
            if (user_name.equals("")) {

                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_small));

            } else if (blnUserNameExists) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.user_name_already_exists));
            } else if (getSelectedAgeGroup().equals("")) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_age_group));
            } else {

                // perform apiCall;
                if (Utilities.haveInternet(thisActivity)) {
                    // One thread runs loading, bedtime and homework time conversion, AddUserTask,
                    // then the pause-list rename and end of loading. An exception in one task ends
                    // only that task, and the later ones still run.
                    ExecutorService AddEditUser = Executors.newSingleThreadExecutor();
                    AddEditUser.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving_changes));
                        }
                    });
                    AddEditUser.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Integer.parseInt on the text before the first colon throws when a
                            // time has no leading number, which ends this conversion task before
                            // its assignments.
                            int start_hour = Integer.parseInt(bedtime_start_time.split(":")[0]);
                            int end_hour = Integer.parseInt(bedtime_end_time.split(":")[0]);
                            if (start_hour >= 6 && end_hour > 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                                bedtime_end_time = timeToPm(bedtime_end_time);
                            }
                            else if (start_hour >= 6 && end_hour < 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                            }
                            else if (start_hour < 6 && end_hour < 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                                bedtime_end_time = timeToPm(bedtime_end_time);
                            }
                            else if (start_hour < 6 && end_hour >= 6) {
                                bedtime_start_time = timeToPm(bedtime_start_time);
                                bedtime_end_time = timeToPm(bedtime_end_time);
                            }
                            homeworktime_start_time = timeToPm(homeworktime_start_time);
                            homeworktime_end_time = timeToPm(homeworktime_end_time);
                        }
                    });

                    AddEditUser.submit(new AddUserTask());
                    AddEditUser.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Renames this user's stored pause entry after the save task, whatever
                            // that task's result, then closes the loading view.
                            deleteOREditDelayedPauseforThisUser(true);
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    AddEditUser.shutdown();
                } else
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        } catch (Exception ex) {
            Utilities.logI("UserSettings : actionAddEditUser : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Adds 12 to the hour and keeps the rest of the text, so "7:30" becomes "19:30" and "12:00"
     * becomes "24:00".
     */
    String timeToPm(String time) {
        int hours = Integer.parseInt(time.split(":")[0]);
        return (hours + 12) + ":" + time.split(":")[1];
    }

    /**
     * Takes 12 off hours of 12 and above, so "19:30" becomes "7:30" and "12:15" becomes "0:15".
     * Lower hours and unparsable text come back unchanged.
     */
    String timeTo12hours(String time) {
        try {
            if (Integer.parseInt(time.split(":")[0]) >= 12) {
                int hours = Integer.parseInt(time.split(":")[0]);
                return (hours - 12) + ":" + time.split(":")[1];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Runs on init's background thread and fills the fields from the arguments: user id, an
     * optional server refresh, default day lists, then the user record from the argument or the
     * cache, and finally the names and from values. It changes no views directly.
     */
    void getArgs() {
        if (getArguments() != null) {
            // user_id is read first because the fetch task and the cache lookups below build their
            // parameters and keys from it.
            if (getArguments().containsKey("str_user_id")) {
                user_id = getArguments().getString("str_user_id");
            }
        }
        try {
            if (getArguments() != null) {

                if (getArguments().containsKey("block_unblock")) {

                    // With block_unblock set and a connection, the user is fetched again on a
                    // separate executor. Its last task reruns uiInit with the fresh data and
                    // clears valueChanged, since that rerun is not a user edit.
                    if (getArguments().getBoolean("block_unblock", false) && Utilities.haveInternet(thisActivity)) {
                        ExecutorService serviceGetUsers = Executors.newSingleThreadExecutor();
                        //STEP1 : Display loading window progress
                        serviceGetUsers.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                                    }
                                });

                            }
                        });
                        serviceGetUsers.submit(new UserDetailsFetchTask());
                        serviceGetUsers.submit(new Runnable() {
                            @Override
                            public void run() {
                                // run on main ui thread

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        uiInit();
                                        valueChanged = false;
                                    }
                                });
                            }
                        });
                        serviceGetUsers.shutdown();
                    }
                }

            }
        } catch (Exception ex) {
            Utilities.logErrors("UserSettingsFragment block_unblock : " + ex.getLocalizedMessage());
        }

        // Default day lists; parseUserBeanData replaces them when the saved JSON has enabled_days.
        lstBedtimeEnabledDays.clear();
        lstBedtimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th", "Su"})); //days from M to Su except Friday and Saturday

        lstHomeworkTimeEnabledDays.clear();
        lstHomeworkTimeEnabledDays.addAll(Arrays.asList(new String[]{"M", "Tu", "W", "Th"})); //days from M to Th

        /*if getArguments() is not null then get value from it or fetch them from DB*/
        if (getArguments() != null) {
            // A record passed by the caller is used directly, without reading the cache.
            if (getArguments().containsKey("data")) {

                try {
                    data = (UsersBean) getArguments().getSerializable("data");
                    parseUserBeanData();

                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("UserSettings getArgs : " + e.getLocalizedMessage());
                }

            } else {
                // Without a data argument the user is looked up in tbl_OfflineCache by user_id,
                // which therefore must be set before this call.
                UserDetailsOfflineDataTask(user_id, true);
            }

            // hsUserNames, from and from2 are read last. uiInit, queued after getArgs on the same
            // thread, relies on from being set by then.
            if (getArguments().containsKey("hsUserNames")) {
                hsUserNames = (HashSet<String>) getArguments().getSerializable("hsUserNames");
            }
            if (getArguments().containsKey("from")) {
                from = getArguments().getString("from");
            }
            if (getArguments().containsKey("from2")) {
                from2 = getArguments().getString("from2");
            }

        }
    }

    /**
     * Converts the saved data.apps into the shared defaultAppsList format: an array of JSON-object
     * strings with name, allowed_age_group "", homework, normal and icon_url. A missing homework
     * becomes "0". Any failure leaves defaultAppsList as it was.
     */
    void processAppOnOffData() {
        JSONArray jsonArray;
        try {
            String apps = data.apps;

            if (apps.length() > 0) {
                if (apps != null) {
                    try {
                        jsonArray = new JSONArray(apps);
                        JSONArray defaultAppList = new JSONArray();
                        AppOnOffBean appData;
                        JSONObject jsonObject, json;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            appData = new AppOnOffBean();
                            appData.user_id = data.user_id;
                            if (jsonObject.has("icon_url")) {
                                appData.url = jsonObject.getString("icon_url");
                            } else {
                                appData.url = "";
                            }

                            appData.app_name = jsonObject.getString("name");
                            appData.normal = jsonObject.getString("normal");
                            try {
                                appData.homework = jsonObject.getString("homework");
                            } catch (Exception e) {
                                appData.homework = "0";
                            }
                            // allowed_age_group is left empty, so processStringAppOnOffData never
                            // applies age rules to a list built here.
                            appData.ageProfile = "";
                            json = new JSONObject();
                            json.put("name", jsonObject.getString("name"));
                            json.put("allowed_age_group", "");
                            try {
                                json.put("homework", jsonObject.getString("homework"));
                            } catch (Exception e) {
                                json.put("homework", "0");
                            }
                            json.put("normal", jsonObject.getString("normal"));
                            if (jsonObject.has("icon_url")) {
                                json.put("icon_url", jsonObject.getString("icon_url"));
                            } else {
                                json.put("icon_url", "");
                            }

                            // Items are added as JSON text rather than objects; getAppsList and
                            // AddUserTask reverse that with string replacements.
                            defaultAppList.put(json.toString());
                        }

                        GryphonApplication.getInstance();
                        // The list goes to a static field of the application class, shared by
                        // every reader of defaultAppsList.
                        GryphonApplication.defaultAppsList = defaultAppList.toString();


                    } catch (Exception e) {
                        Utilities.logErrors("processAppOnOffData" + e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the full app list once on a background thread. Nothing is applied to defaultAppsList
     * from it until a later age-group selection reads the saved list.
     */
    void callGetAppsListOneTime() {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(new UserSettingsFragment.GetAllAppsFetchTask());
        executor.shutdown();
    }

    /**
     * Turns the full-list response into the saved preference. Each app starts with homework "1"
     * and normal "1", with its allowed_age_group, icon_url and is_available_for_all kept. Errors
     * are logged and leave the preference as it was.
     */
    void processAPICALLAppOnOffData(String json) {
        try {
            JSONObject responseJson = new JSONObject(json);
            if (responseJson.has("status")) {
                responseJson.getString("status");
            }
            if (json.equals(null)) {
                return;
            } else {
                try {
                    JSONArray jsonArray = responseJson.getJSONArray("data");
                    JSONArray defaultApp = new JSONArray();
                    AppOnOffBean bean;
                    JSONObject json1;
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        bean = new AppOnOffBean();
                        bean.user_id = "0";
                        bean.url = jsonObject.getString("icon_url");
                        bean.app_name = jsonObject.getString("name");
                        json1 = new JSONObject();
                        json1.put("name", jsonObject.getString("name"));
                        json1.put("allowed_age_group", jsonObject.getString("allowed_age_group"));
                        // Every app from the full list starts allowed in both modes;
                        // processStringAppOnOffData then applies the age rules to these values.
                        json1.put("homework", "1");
                        json1.put("normal", "1");
                        if (jsonObject.has("icon_url")) {
                            json1.put("icon_url", jsonObject.getString("icon_url"));
                        } else {
                            json1.put("icon_url", "");
                        }

                        if (jsonObject.has("is_available_for_all")) {
                            json1.put("is_available_for_all", jsonObject.getString("is_available_for_all"));
                        } else {
                            json1.put("is_available_for_all", "");
                        }

                        defaultApp.put(json1.toString());
                    }
                    // Saved as an array of JSON-object strings, the form processStringAppOnOffData
                    // reads back with defaultApp.getString(i).
                    ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, defaultApp.toString());

                } catch (Exception e) {
                    Utilities.logErrors("processAPICALLAppOnOffData : " + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The first selection with no saved full list only starts the fetch; age defaults are applied
     * from the saved list on later selections.
     */
    void getApplistByAgeGroupSelection(String ageGroup) {
        if (ApplicationPreferences.getDefaultAppListRequestApi(thisActivity).length() == 0) {
            callGetAppsListOneTime();
        } else {
            processStringAppOnOffData(ageGroup);
        }
    }

    /**
     * Applies age-group defaults to the saved full app list and writes the result to
     * defaultAppsList, one JSON-object string per app. Entries the user edited keep their values;
     * the rest follow is_available_for_all and allowed_age_group.
     */
    void processStringAppOnOffData(String ageGroup) {
        try {

            JSONArray defaultApp = new JSONArray(ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
            JSONArray defaultAppList = new JSONArray();
            String allowed;
            AppOnOffBean appData;
            JSONObject jsonObject, json;
            for (int i = 0; i < defaultApp.length(); i++) {
                jsonObject = new JSONObject(defaultApp.getString(i));
                appData = new AppOnOffBean();
                appData.user_id = "0";
                if (jsonObject.has("icon_url")) {
                    appData.url = jsonObject.getString("icon_url");
                } else {
                    appData.url = "";
                }

                appData.app_name = jsonObject.getString("name");
                appData.normal = jsonObject.getString("normal");
                try {
                    appData.homework = jsonObject.getString("homework");
                } catch (Exception e) {
                    appData.homework = "0";
                }
                appData.ageProfile = jsonObject.getString("allowed_age_group");
                json = new JSONObject();
                json.put("name", jsonObject.getString("name"));
                try {
                    json.put("homework", jsonObject.getString("homework"));
                } catch (Exception e) {
                    json.put("homework", "0");
                }
                json.put("normal", jsonObject.getString("normal"));
                json.put("allowed_age_group", jsonObject.getString("allowed_age_group"));

                if (jsonObject.has("icon_url")) {
                    json.put("icon_url", jsonObject.getString("icon_url"));
                } else {
                    json.put("icon_url", "");
                }


                // Age-group defaults apply only to entries the user has not edited
                boolean isEdited = jsonObject.has("isEdited") && jsonObject.getBoolean("isEdited");
                if (!isEdited) {

                    String isAvailableForAll = "";
                    try {
                        isAvailableForAll = jsonObject.getString("is_available_for_all");
                    } catch (Exception e) {
                    }
                    json.put("is_available_for_all", isAvailableForAll);


                    // Apps marked is_available_for_all "true" are on in both modes for every age
                    // group.
                    if (isAvailableForAll.equals("true")) {
                        json.put("homework", "1");
                        json.put("normal", "1");
                        appData.normal = "1";
                        appData.homework = "1";
                    } else {
                        // An empty allowed_age_group keeps the stored values, which for lists from
                        // processAPICALLAppOnOffData are "1" and "1".
                        allowed = jsonObject.getString("allowed_age_group");
                        if (allowed.length() > 0) {
                            // High school allows every restricted app for normal use but not
                            // homework, except one app matched by name, which is turned off in
                            // both modes.
                            if (ageGroup.equals("H")) {
                                if (jsonObject.getString("name").equals("Tumblr")) {
                                    json.put("homework", "0");
                                    json.put("normal", "0");
                                    appData.normal = "0";
                                    appData.homework = "0";
                                } else {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                }

                            } else {
                                // Otherwise an app stays on for normal use only for these pairs:
                                // T, E or M with an app allowed for T, and M with an app allowed
                                // for M; homework is always off. A with an app allowed for A
                                // changes only the one app named there. Any other pair turns both
                                // off: group E with an app allowed for M is off.
                                if (ageGroup.equals("T") && allowed.equals("T")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else if (ageGroup.equals("E") && allowed.equals("T")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else if (ageGroup.equals("M") && allowed.equals("T")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else if (ageGroup.equals("A") && allowed.equals("A")) {
                                    if (jsonObject.getString("name").equals("Tumblr")) {
                                        json.put("homework", "0");
                                        json.put("normal", "1");
                                        appData.normal = "1";
                                        appData.homework = "0";
                                    }
                                } else if (ageGroup.equals("M") && allowed.equals("M")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else {
                                    json.put("homework", "0");
                                    json.put("normal", "0");
                                    appData.normal = "0";
                                    appData.homework = "0";
                                }
                            }
                        }
                    }
                }
                // Edited entries are still added, with their stored homework and normal values, so
                // the list keeps every app.
                defaultAppList.put(json.toString());
            }

            GryphonApplication.getInstance();
            // Replaces the whole shared list; a failure part way leaves the earlier list in place,
            // because the new one is assigned only after the loop.
            GryphonApplication.defaultAppsList = defaultAppList.toString();

        } catch (Exception e) {
            try {
                Utilities.logErrors("processStringAppOnOffData 2  : " + e.getLocalizedMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * After a successful add, pops one screen when from2 is the users list's add button and two
     * otherwise, which also leaves the screen that opened this one.
     */
    public Runnable aprocUserAdd() {
        return new Runnable() {
            @Override
            public void run() {
                if (from2.equals("UsersFragment.imgAddUser")) {

                    thisActivity.getFragmentManager().popBackStack();

                } else {
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        };
    }

    /**
     * After a successful edit, pops this screen only.
     */
    public Runnable aprocUserEdit() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

//    **********************************************    Common      **************************************************

    public Runnable aprocUserCameraPermission() {
        // Opens this app's details page in system settings, and falls back to the general apps
        // list when that page cannot be opened.
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();

                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }

            }
        };
    }

    public Runnable aprocUserReadExternal() {
        // Same settings shortcut, used when storage read permission is refused.
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();

                try {
                    //Open the specific App Info page:
                    Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    myAppSettings.setData(Uri.parse("package:" + packageName));
                    startActivity(myAppSettings);

                } catch (ActivityNotFoundException e) {
                    //Open the generic Apps page:
                    Intent myAppSettings = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(myAppSettings);

                }

            }
        };
    }

//  ******************************************************** Delete User **********************************

    public Runnable aprocUserDelete() {
        // Deletes after confirmation when online: loading, DeleteUserTask, end of loading and
        // navigation run in that order on one thread. Offline it only shows an alert.
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {

                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.submit(new Runnable() {
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting));

                        }

                    });

                    executor.submit(new DeleteUserTask());

                    executor.submit(new Runnable() {
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }

                    });
                    // Popping runs after the delete task whatever its result: once, or twice when
                    // the screen was opened for editing, which also leaves the screen that opened
                    // this one.
                    executor.submit(new Runnable() {
                        public void run() {
                            thisActivity.getFragmentManager().popBackStack();
                            if (from.equals("UserDetailsFragment.imgEditUser")) {
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        }

                    });
                    executor.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    /**
     * Yes in the save prompt clicks Save, which runs the same checks as a direct tap.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
    }

    /**
     * Clearing the flag first makes the back click pop the screen instead of asking again.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * No-op action for dialog buttons that only close the dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Runs only on Yes in the ad-blocker confirmation; the tap itself has already marked the
     * screen changed.
     */
    public Runnable aprocTurnOnAdBlocker() {
        return new Runnable() {
            @Override
            public void run() {
                switchOnAdBlocker(true);
            }
        };
    }

    /**
     * Hides the keyboard and clears focus, each step with its own catch so one failure does not
     * skip the other, then locks the name field.
     */
    void hideKeyboardAndclearFocueonUserName() {

        try {
            Utilities.hideSoftKeyboard(thisActivity);
        } catch (Exception e) {

        }
        try {
            this.txtUserName.clearFocus();
        } catch (Exception e) {

        }

        disableUserName();

    }

    /**
     * Writes the saved settings into the cached user-info row, so screens reading the cache see
     * the edit without fetching. Only an existing row whose status is ok is updated; with no row
     * the empty text fails to parse and nothing is written.
     */
    void SaveUserDetailsAfterEditTask(String apps) {
        // Same key as UserDetailsFetchTask and UserDetailsOfflineDataTask: user-info URL, "/",
        // device id, then user_id with no separator. A change here must be made in all three.
        String WEBSERVICE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
        String uniqueIDWithUserID = WEBSERVICE + user_id;
        String data = "";
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueIDWithUserID});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        // Only the first matching row is read.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            data = cursor.getString(cursor.getColumnIndex("data"));
        }

        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("status")) {
                if (jsonObj.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject userObjs = new JSONObject(data);
                    JSONObject userObj = userObjs.getJSONObject("data");


                    JSONArray beddays = new JSONArray();
                    for (int i = 0; i < lstBedtimeEnabledDays.size(); i++) {
                        if (!lstBedtimeEnabledDays.get(i).equals("")) {
                            beddays.put(lstBedtimeEnabledDays.get(i));
                        }

                    }

                    JSONObject bedTime = new JSONObject();
                    bedTime.put("enable", bedtime_enable);
                    String bedTimeStart = getTimeAsTwelveAMorPM("");
                    String bedTimeEND = getTimeAsTwelveAMorPM("");
                    bedTime.put("start_time", bedTimeStart);
                    bedTime.put("end_time", bedTimeEND);
                    bedTime.put("enabled_days", beddays);


                    JSONArray homeWorkTime = new JSONArray();
                    for (int i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
                        if (!lstHomeworkTimeEnabledDays.get(i).equals("")) {
                            homeWorkTime.put(lstHomeworkTimeEnabledDays.get(i));
                        }

                    }

                    JSONObject workTime = new JSONObject();
                    workTime.put("enable", homeworktime_enable);
                    String workStart = getTimeAsTwelveAMorPM("");
                    String workEnd = getTimeAsTwelveAMorPM("");
                    workTime.put("start_time", workStart);
                    workTime.put("end_time", workEnd);
                    workTime.put("enabled_days", homeWorkTime);
                    userObj.put("user_name", user_name);
                    userObj.put("age_profile", getSelectedAgeGroup());
                    userObj.put("profile_picture", profile_picture);
                    userObj.put("safe_search", safe_search);
                    userObj.put("youtube_safe_search", youtube_safe_search);
                    userObj.put("is_vpn_allowed", is_vpn_allowed);

                    // With VPN allowed, auto-block is stored as "false", matching what AddUserTask
                    // sends.
                    if (is_vpn_allowed.equals("true")) {
                        userObj.put("auto_vpn_block", "false");

                    } else {
                        userObj.put("auto_vpn_block", is_vpn_autoblock_allowed);
                    }

                    userObj.put("enable_browsing_history", enable_browsing_history);
                    // bed_time and work_time are stored as JSON text, which is how
                    // parseUserBeanData reads them back with new JSONObject.
                    userObj.put("bed_time", bedTime.toString());
                    userObj.put("work_time", workTime.toString());
                    userObj.put("ad_blocker", ad_blocker);
                    // An empty apps string keeps the cached list, as for groups that send no apps.
                    if (apps.length() > 0) {
                        userObj.put("apps", apps);
                    }

                    try {
                        // Stored as a real boolean, since processUserDetailsJson reads this key
                        // with getBoolean.
                        userObj.put("enable_homework_for_screentime", selected_homework_for_screentime);
                    } catch (Exception e) {

                    }


                    JSONObject newData = new JSONObject();
                    newData.put("status", "ok");
                    newData.put("data", userObj);

                    // insert_time is the current time in milliseconds; CONFLICT_REPLACE replaces a
                    // row that conflicts with the new one.
                    ContentValues cv = new ContentValues();
                    cv.put("unique_id", uniqueIDWithUserID);
                    cv.put("data", newData.toString());
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            Utilities.logErrors("SaveUserDetailsAfterEditTask : " + e.getLocalizedMessage());
        }
    }

    /**
     * Loads the user from the cached user-info row. A row with text is parsed at once; a row with
     * empty text triggers a server fetch followed by uiInit when online; no row does nothing.
     * Errors are logged.
     */
    void UserDetailsOfflineDataTask(String user_id1, boolean fromOffline) {
        String data = "";
        try {

            // Key layout matches the one written by UserDetailsFetchTask; user_id1 is appended
            // with no separator.
            String WEBSERVICE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            String uniqueIDWithUserID = WEBSERVICE + user_id1;

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueIDWithUserID});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                data = cursor.getString(cursor.getColumnIndex("data"));

                // An empty cached value means no usable data, so the user is fetched again instead
                // of parsed.
                if (data.length() == 0) {
                    if (Utilities.haveInternet(thisActivity)) {

                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new Runnable() {
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                                    }
                                });

                            }
                        });
                        executor.submit(new UserDetailsFetchTask());
                        executor.submit(new Runnable() {
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        uiInit();
                                        valueChanged = false;
                                    }
                                });
                            }

                        });
                        executor.shutdown();
                    }
                } else {
                    // The cached text goes through the same parser as a live response.
                    processUserDetailsJson(data, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("UserDetails UserDetailsOfflineDataTask : " + e.getLocalizedMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteOREditDelayedPauseforThisUser(boolean isAction) {
        JSONArray jsonArrayUsers = new JSONArray();
        try {
            // The user-level list is a JSON array in preferences; unreadable text ends this block,
            // and the device-level block still runs.
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));


            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {

                    // Edits put the new name on the entry, then remove it and append it again,
                    // which moves it to the end.
                    if (isAction) {
                        jsonObject.put("user_name", user_name);

                        jsonArrayUsers.remove(i);
                        jsonArrayUsers.put(jsonObject);

                    } else {
                        jsonObject.put("pause_time", "");
                        jsonArrayUsers.remove(i);

                    }
                }

            }
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 2 " + jsonArrayUsers);
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
        } catch (Exception ex) {
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 3 Error : " + ex.getLocalizedMessage());
        }

        // DEVICES 
        JSONArray jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment = new JSONArray();
        try {

            // Device-level entries are matched by user_id only; every match is dropped, whether
            // the user was edited or deleted.
            jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));

            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment : 1 " + jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment);
            for (int i = 0; i < jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.length(); i++) {
                JSONObject jsonObject = jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.remove(i);
                    // stay on this index, the next entry has moved into it
                    i--;
                }

            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment: 2 " + jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * Reads bedtime days from the data argument's bed_time JSON. An empty result, or a failure
     * before the list is refilled, leaves or restores the default bedtime days.
     */
    void getBedTimeDaysFromArguments() {
        try {

            UsersBean args = (UsersBean) getArguments().getSerializable("data");

            try {
                JSONObject jo = new JSONObject(args.bed_time);

                if (jo.has("enabled_days")) {
                    // enabled_days may come as a JSON array or as text; getString returns its JSON
                    // text either way. Stripping brackets and quotes and splitting on commas turns
                    // ["M","Tu"] into M and Tu.
                    String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    lstBedtimeEnabledDays.clear();
                    for (int i = 0; i < enabled_days.length; i++) {
                        if (!enabled_days[i].trim().equals(""))
                            lstBedtimeEnabledDays.add(enabled_days[i]);
                    }
                }
            } catch (Exception ex) {

            }
            //For all theyear if they removed all day

            if (lstBedtimeEnabledDays.size() <= 0) {
                // When every day was removed, the default days apply again rather than an empty
                // list.
                lstBedtimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th", "Su"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same parsing for homework days from work_time, with the homework defaults as the fallback.
     */
    void getHomeworkTimeDaysFromArguments() {
        try {
            UsersBean args = (UsersBean) getArguments().getSerializable("data");
            //homework Time
            // Enabled Days
            try {
                JSONObject jo = new JSONObject(args.work_time);

                if (jo.has("enabled_days")) {
                    lstHomeworkTimeEnabledDays.clear();

                    //"enabled_days":"[\"M\",\"Tu\",\"W\",\"Th\",\"F\"]"
                    String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");

                    for (int i = 0; i < enabled_days.length; i++) {
                        if (!enabled_days[i].trim().equals(""))
                            lstHomeworkTimeEnabledDays.add(enabled_days[i]);
                    }
                }
            } catch (Exception ex) {
            }

            // For all The year if they remove all days
            if (lstHomeworkTimeEnabledDays.size() <= 0) {
                lstHomeworkTimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Any input other than a midnight or noon label, including "", comes back unchanged.
     */
    String getTimeAsTwelveAMorPM(String timeTwelve) {
        // Maps the midnight and noon labels to 12-hour clock times
        if (timeTwelve.equals(thisActivity.getResources().getString(R.string.midnight)) || timeTwelve.equals("MIDNIGHT")) {
            timeTwelve = "12:00 AM";
        } else if (timeTwelve.equals(thisActivity.getResources().getString(R.string.noon)) || timeTwelve.equals("NOON")) {
            timeTwelve = "12:00 PM";
        }

        return timeTwelve;
    }


    /**
     * Moves focus to the root view so the name field loses it. Fixed users and the names Guest and
     * Family keep the edit icon hidden; others get it back, a locked field and a back-key handler
     * on the root.
     */
    void disableUserName() {

        // Disabling the Focus
        try {
            // The root must be focusable in touch mode to take focus from the text field.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        } catch (Exception e) {
        }
        // For Guest and Family user disable the user name
        if (txtUserName.getText().toString().equals("Guest") || txtUserName.getText().toString().equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {

            // Guest, Family and the two fixed ids never show the edit icon, so their names cannot
            // be reopened for editing.
            imgEdit.setVisibility(View.INVISIBLE);
        } else {
            imgEdit.setVisibility(View.VISIBLE);

            txtUserName.setEnabled(false);

            try {

                // The root now holds focus, so it also needs the back-key handler that routes to
                // the back arrow.
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                frmBackArrow.performClick();
                                return true;
                            }

                        }
                        return false;

                    }
                });


            } catch (Exception ex) {

            }

        }
    }

    /**
     * Replaces hsUserNames with every user_name in tbl_UserList. Ordering by index_id does not
     * matter for a set. Errors are printed and leave whatever the set held after clearing.
     */
    void GetUserList() {
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor query;
            try {
                query = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            hsUserNames.clear();
            if (query.getCount() > 0) {
                for (int i = 0; i < query.getCount(); i++) {
                    query.moveToNext();
                    UsersBean usersBean = new UsersBean();
                    usersBean.user_name = query.getString(query.getColumnIndex("user_name"));
                    hsUserNames.add(usersBean.user_name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a user-info response into a fresh UsersBean, copying only keys that are present, then
     * runs parseUserBeanData. The apps list is handed to the UI thread. A non-ok status leaves the
     * new, empty bean in data.
     */
    void processUserDetailsJson(String response, boolean isInitialCreating) {

        final String responseJson = response;

        try {
            // data is replaced before parsing, so a failed parse leaves an empty bean rather than
            // the earlier record.
            data = new UsersBean();

            JSONObject json = new JSONObject(response);
            if (json.has("status")) {
                if (json.getString("status").equalsIgnoreCase("ok")) {

                    JSONObject json_Data = new JSONObject(responseJson);
                    JSONObject json_user = json_Data.getJSONObject("data");

                    if (json_user.has("user_id")) {
                        data.user_id = json_user.getString("user_id");
                    }
                    if (json_user.has("user_name")) {
                        data.user_name = json_user.getString("user_name");
                        // The user's own name is added to the known names; actionAddUser's id
                        // check keeps it from clashing with itself on edit.
                        hsUserNames.add(data.user_name);
                    }
                    if (json_user.has("number_of_devices")) {
                        data.number_of_devices = json_user.getString("number_of_devices");
                    }
                    if (json_user.has("active_hours")) {
                        data.active_hours = json_user.getString("active_hours");
                    }
                    if (json_user.has("age_profile")) {
                        data.age_profile = json_user.getString("age_profile");
                    }
                    if (json_user.has("filter_mode")) {
                        data.filter_mode = json_user.getString("filter_mode");
                    }
                    if (json_user.has("profile_picture")) {
                        data.profile_picture = json_user.getString("profile_picture");
                    }
                    if (json_user.has("internet_status")) {
                        data.internet_status = json_user.getString("internet_status");
                    }
                    if (json_user.has("safe_search")) {
                        data.safe_search = json_user.getString("safe_search");
                    }
                    if (json_user.has("youtube_safe_search")) {
                        data.youtube_safe_search = json_user.getString("youtube_safe_search");
                    }
                    if (json_user.has("is_vpn_allowed")) {
                        data.is_vpn_allowed = json_user.getString("is_vpn_allowed");
                    }
                    if (json_user.has("auto_vpn_block")) {
                        data.is_vpn_autoblock_allowed = json_user.getString("auto_vpn_block");
                    }
                    if (json_user.has("enable_browsing_history")) {
                        data.enable_browsing_history = json_user.getString("enable_browsing_history");
                    }
                    if (json_user.has("bed_time")) {
                        data.bed_time = json_user.getString("bed_time");
                    }
                    if (json_user.has("work_time")) {
                        data.work_time = json_user.getString("work_time");
                    }
                    if (json_user.has("devices")) {
                        data.devices = json_user.getString("devices");
                    }
                    if (json_user.has("ad_blocker")) {
                        data.ad_blocker = json_user.getString("ad_blocker");
                    }
                    if (json_user.has("enable_homework_for_screentime")) {
                        data.enable_homework_for_screentime = json_user.getBoolean("enable_homework_for_screentime");
                    }

                    // Settings fields are filled before the apps are handled, so age_profile is
                    // known to anything that runs after.
                    parseUserBeanData(); // parsing the data for easycode

                    try {
                        if (json_user.has("apps")) {
                            data.apps = json_user.getString("apps");

                            // processAppOnOffData is posted to the UI thread and only writes
                            // defaultAppsList, so it may run after this method returns.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    processAppOnOffData();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Utilities.logErrors("UserSettings  : loadAppsAfterAPi call : " + ex.getLocalizedMessage());
                    }
                }
            }
        } catch (JSONException e) {

            Utilities.logErrors("UserSettings processUserDetailsJson : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies the parsed record into the screen's fields, converts saved bedtime and homework times
     * into dial positions, fills default times when none are saved, and reads enabled days.
     * Bedtime errors are contained; a homework error ends the method after the earlier fields are
     * copied.
     */
    void parseUserBeanData() {
        try {

            profile_picture = data.profile_picture;
            user_name = data.user_name;
            user_id = data.user_id;
            age_profile = data.age_profile;
            safe_search = data.safe_search;
            youtube_safe_search = data.youtube_safe_search;
            is_vpn_allowed = data.is_vpn_allowed;
            is_vpn_autoblock_allowed = data.is_vpn_autoblock_allowed;
            enable_browsing_history = data.enable_browsing_history;
            filter_mode = data.filter_mode;
            ad_blocker = data.ad_blocker;
            // The server boolean becomes the baseline that uiInit also copies into
            // selected_homework_for_screentime.
            init_homework_for_screentime = data.enable_homework_for_screentime;

            try {

                // bed_time is JSON stored as text; a parse failure skips only the bedtime block
                // because it has its own try.
                JSONObject jo = new JSONObject(data.bed_time);
                if (jo.has("enable"))
                    bedtime_enable = jo.getBoolean("enable");
                if (jo.has("start_time")) {
                    bedtime_start_time = jo.getString("start_time");

                    // A saved start time sets the dial: "10:30 PM" gives hours 22, minutes 30,
                    // (1350 / 2) - 90 = 585.
                    if (!bedtime_start_time.equals("")) {

                        bedTimeStartPos = calculateAngleFromTime(bedtime_start_time);
                        isBedTimeStartEmpty = false;
                    } else {
                        // An empty start time puts the dial at 210 and uses a default text by age
                        // group: "9:00 PM" for T and E, "10:00 PM" otherwise.
                        bedTimeStartPos = 210;
                        isBedTimeStartEmpty = true;

                        if (age_profile.equals("T") || age_profile.equals("E"))
                            bedtime_start_time = "9:00 PM";
                        else
                            bedtime_start_time = "10:00 PM";
                    }
                }
                if (jo.has("end_time")) {
                    bedtime_end_time = jo.getString("end_time");

                    if (!bedtime_end_time.equals("")) {
                        bedTimeEndPos = calculateAngleFromTime(bedtime_end_time);
                        isBedTimeEndEmpty = false;
                    } else {
                        // An empty end time puts the dial at 30 and uses "6:00 AM" for T and E,
                        // "4:00 AM" otherwise.
                        bedTimeEndPos = 30;
                        isBedTimeEndEmpty = true;
                        if (age_profile.equals("T") || age_profile.equals("E"))
                            bedtime_end_time = "6:00 AM";
                        else
                            bedtime_end_time = "4:00 AM";
                    }
                }
                // Only midnight or noon labels are rewritten; every other time passes through as
                // loaded.
                bedtime_start_time = getTimeAsTwelveAMorPM(bedtime_start_time);
                bedtime_end_time = getTimeAsTwelveAMorPM(bedtime_end_time);
                correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);

                // Enabled Days
                if (jo.has("enabled_days")) {
                    //"enabled_days":"[\"M\",\"Tu\",\"W\",\"Th\",\"Su\"]"
                    String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    // The list is cleared only when enabled_days exists, so a bed_time without it
                    // keeps the defaults from getArgs.
                    lstBedtimeEnabledDays.clear();
                    for (int i = 0; i < enabled_days.length; i++) {
                        if (!enabled_days[i].trim().equals(""))
                            lstBedtimeEnabledDays.add(enabled_days[i]);
                    }
                    //For all theyear if they removed all day
                    if (lstBedtimeEnabledDays.size() <= 0) {
                        lstBedtimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th", "Su"));
                    }
                }
            } catch (Exception ex) {
            }
            //homework Time
            JSONObject jo = new JSONObject(data.work_time);

            // work_time is parsed outside the inner try, so bad text here jumps to the outer catch
            // after every earlier field has been copied.
            if (jo.has("enable"))
                homeworktime_enable = jo.getBoolean("enable");
            if (jo.has("start_time")) {
                homeworktime_start_time = jo.getString("start_time");
                if (!homeworktime_start_time.equals("")) {

                    homeworkTimeStartPos = calculateAngleFromTime(homeworktime_start_time);
                    isHomeWorkTimeStartEmpty = false;
                } else {
                    // An empty homework start uses "7:00 PM" with dial position 120; an empty end
                    // uses "8:00 PM" with 150.
                    homeworktime_start_time = "7:00 PM";
                    homeworkTimeStartPos = 120;
                    isHomeWorkTimeStartEmpty = true;
                }
            }
            if (jo.has("end_time")) {
                homeworktime_end_time = jo.getString("end_time");
                if (!homeworktime_end_time.equals("")) {
                    homeworkTimeEndPos = calculateAngleFromTime(homeworktime_end_time);
                    isHomeWorkTimeEndEmpty = false;
                } else {
                    homeworktime_end_time = "8:00 PM";
                    homeworkTimeEndPos = 150;
                    isHomeWorkTimeEndEmpty = true;
                }
            }
            // Homework times get the same midnight and noon mapping as bedtime.
            homeworktime_start_time = getTimeAsTwelveAMorPM(homeworktime_start_time);
            homeworktime_end_time = getTimeAsTwelveAMorPM(homeworktime_end_time);

            // Enabled Days
            if (jo.has("enabled_days")) {
                // Homework days are cleared and refilled the same way, with the four-day default
                // when nothing usable is left.
                lstHomeworkTimeEnabledDays.clear();

                //"enabled_days":"[\"M\",\"Tu\",\"W\",\"Th\",\"F\"]"
                String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");

                for (int i = 0; i < enabled_days.length; i++) {
                    if (!enabled_days[i].trim().equals(""))
                        lstHomeworkTimeEnabledDays.add(enabled_days[i]);
                }

                // For all The year if they remove all days
                if (lstHomeworkTimeEnabledDays.size() <= 0) {
                    lstHomeworkTimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th"));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the cached internet schedule for this user and returns the text of its data field, or
     * "" when there is no row or the row cannot be parsed. With "Today" it also redraws today's
     * cards.
     */
    String loadEventsfromDB(String TypeofEvent) {

        String internetScheduleJson = "";
        String CurrentWebServiceAPI;
        String DeviceID = ApplicationPreferences.getDeviceID(thisActivity);
        CurrentWebServiceAPI = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + DeviceID;
        // The key is the server URL, the schedule path and the device id, then "/" and user_id;
        // getScreenTimeOfflineData builds its key the same way with its own path.
        String id = CurrentWebServiceAPI + "/" + user_id;

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor data;
        try {
            data = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{id});

            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        if (data.getCount() > 0) {
            data.moveToNext();
            String resultFromBD = data.getString(data.getColumnIndex("data"));
            try {
                JSONObject joEvents = new JSONObject(resultFromBD);
                if (joEvents.getString("status").equals("ok")) {
                    internetScheduleJson = joEvents.getString("data");
                    // Only "Today" redraws the cards; changeTimeStateOnOff passes "" to get the
                    // JSON text alone.
                    if (TypeofEvent.equals("Today"))
                        loadEventsFromData(internetScheduleJson);
                }
            } catch (Exception ex) {
                Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB : " + ex.getLocalizedMessage());
            }
        } else {
            // With no cached schedule the whole today-schedule card is hidden.
            llTodayInternetSchedule.setVisibility(View.GONE);
        }


        return internetScheduleJson;
    }

    /**
     * Builds today's bedtime, homework and suspend cards from a schedule JSON. It takes one day's
     * slots, keeps those that have not ended, builds a pager with dots and a status switch per
     * type, and adds the screen-time card. A parse error hides the section.
     */
    void loadEventsFromData(String JsonString) {

        // Every card starts hidden and the lists and dot rows are emptied, so the method can run
        // again after a toggle without leaving old pages behind.
        llTodayInternetSchedule.setVisibility(View.GONE);

        llSuspendtime.setVisibility(View.GONE);
        llBedTime.setVisibility(View.GONE);
        llScreenTime.setVisibility(View.GONE);

        llBedTime.removeAllViews();
        llSuspendtime.removeAllViews();

        lstodayScheduleHomeworkBean.clear();
        lstodayScheduleBedtimeBean.clear();
        lstodayScheduleSuspendBean.clear();

        image_countHomeworkTime.removeAllViews();
        image_countBedTime.removeAllViews();
        image_countSuspendTime.removeAllViews();

        final Calendar currentTime = (Calendar) Calendar.getInstance().clone();


        try {
            JSONObject jSONObjectKey = new JSONObject(JsonString);
            JSONObject jSONObject = new JSONObject();
            // an override schedule takes the place of the regular internet schedule
            try {
                jSONObject = jSONObjectKey.getJSONObject("override_schedule");
            } catch (Exception e) {
                jSONObject = jSONObjectKey.getJSONObject("internet_schedule");
            }
            // timeInMinutes is a minutes-from-midnight value sent with the schedule; slots ending
            // before it are left out below, and a missing value sends control to the catch.
            final int timeInMinutes = jSONObjectKey.getInt("timeInMinutes");
            JSONArray jSONArray1 = jSONObject.getJSONArray("days");

            // A missing dayId selects the first entry of days.
            int dayId = 0;
            try {
                dayId = jSONObjectKey.getInt("dayId");
            } catch (Exception e) {
            }
            JSONObject slotObject = jSONArray1.getJSONObject(dayId);
            JSONArray eventsJSArray = slotObject.getJSONArray("slots");

            boolean hasBedTime = false;
            boolean hasHomeworkTime = false;
            boolean hasSuspendTime = false;
            for (int i = 0; i < eventsJSArray.length(); i++) {
                JSONObject objEvent = eventsJSArray.getJSONObject(i);

                if (objEvent == null)
                    break;
                slotObject = eventsJSArray.getJSONObject(i);


                // Slot times are minutes from midnight. The end is start plus duration and may
                // pass 1440 for slots that run overnight.
                int start_time = slotObject.getInt("startTime");
                int time_duration = start_time + slotObject.getInt("duration");

                // slots without a status count as active
                int slot_status = 1;
                try {
                    slot_status = slotObject.getInt("slotStatus");
                } catch (Exception e) {
                }

                // start 570 gives 9:30, because 570 / 60 = 9 and 570 % 60 = 30.
                int start_hour = start_time / 60;
                int start_minute = start_time % 60;
                int end_hour = time_duration / 60;
                int end_minute = time_duration % 60;

                // The date parts are fixed, day dayId of July 1999, so only hour and minute shape
                // the title. An end hour of 24 or more rolls into the following day through the
                // lenient Calendar.
                Calendar startDate = Calendar.getInstance();
                startDate.set(Calendar.DAY_OF_MONTH, dayId);
                startDate.set(Calendar.HOUR_OF_DAY, start_hour);
                startDate.set(Calendar.MINUTE, start_minute);
                startDate.set(Calendar.MONTH, Calendar.JULY);
                startDate.set(Calendar.YEAR, 1999);

                Calendar nextDate = (Calendar) startDate.clone();
                nextDate.set(Calendar.HOUR_OF_DAY, end_hour);
                nextDate.set(Calendar.MINUTE, end_minute);
                nextDate.set(Calendar.MONTH, Calendar.JULY);


                WeekViewEvent event = new WeekViewEvent(dayId, InternetSchedulingFragment.getEventTitle(startDate, nextDate, ""), startDate, nextDate);
                JSONArray jSONArray = new JSONArray();
                // Event times are stored as the pair [start, end] in minutes.
                jSONArray.put(start_time);
                jSONArray.put(time_duration);

                event.setEventId(i);

                event.setEventTimes(jSONArray);
                event.setEventTimeFortheDay(slotObject);

                // Any slotType other than 1, 2 or 3 leaves the event's colour and type unset here
                // and is not added to a list below.
                int slot_type = slotObject.getInt("slotType");

                if (slot_type == 1) {
                    event.setColor(getResources().getColor(R.color.Blocked));
                    event.setEventType("Bedtime");
                } else if (slot_type == 2) {
                    event.setColor(getResources().getColor(R.color.Homework));
                    event.setEventType("Homework");
                } else if (slot_type == 3) {
                    event.setColor(getResources().getColor(R.color.Pause));
                    event.setEventType("Suspend");
                }

                String strStartHour = "";
                String strEndHour = "";

                // Converts to a 12-hour clock: 13:30 becomes 01:30 PM, hour 12 is labelled PM and
                // hour 0 (or 24) is shown as 12 AM.
                strStartHour = ClockWidget.to12hoursFormat(start_hour + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(start_minute));

                strEndHour = ClockWidget.to12hoursFormat(end_hour + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_minute));

                int slot_type2 = slotObject.getInt("slotType");

                if (slot_type2 == 1) {
                    // A slot is listed only while it has not ended: with timeInMinutes 900, a
                    // bedtime from 1260 to 1860 is kept and one from 0 to 420 is not.
                    if (time_duration >= timeInMinutes) {
                        // a bedtime that runs past midnight shows its end time on the next day
                        int timeNxtDay = (slotObject.getInt("duration") - (1440 - start_time)) % 1440;
                        // start 1260 with duration 600 ends at 1860; 1860 / 1440 is 1, so the end
                        // shown becomes (600 - 180) % 1440 = 420 minutes, 7:00 AM, instead of hour
                        // 31.
                        if (((slotObject.getInt("duration") + start_time) / 1440) > 0) {
                            int end_hourNxtDay = timeNxtDay / 60;
                            int end_minuteNxtDay = timeNxtDay % 60;

                            strEndHour = ClockWidget.to12hoursFormat(end_hourNxtDay + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_minuteNxtDay));
                        }

                        TodayScheduleBean bean = new TodayScheduleBean();
                        bean.strStartHour = strStartHour;
                        bean.strEndHour = strEndHour;
                        bean.slot_status = slot_status;
                        bean.slot_type = slot_type2;
                        bean.slotwise = slotObject;
                        bean.weekViewEvent = event;
                        bean.routertimeInMinutes = timeInMinutes;
                        bean.age_profile = age_profile;
                        bean.start_time = start_time;
                        bean.time_duration = time_duration;

                        // The page adapter gets the mode as "EditSchedule" when editing and
                        // "imgAddUser" otherwise, the same values the schedule screens receive.
                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bean.from = "EditSchedule";
                        } else {
                            bean.from = "imgAddUser";
                        }

                        lstodayScheduleBedtimeBean.add(bean);

                        // The listener reads the current event from the label's tag on each tap,
                        // so one listener serves whichever page is shown; setting it again per
                        // slot only replaces it.
                        imgBedtimeSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeTimeStateOnOff(imgBedtimeSwitch, (WeekViewEvent) lblPauseTextBedtime.getTag());
                            }
                        });

                        hasBedTime = true;
                    }
                }

                if (slot_type2 == 2) {
                    if (time_duration >= timeInMinutes) {
                        TodayScheduleBean bean = new TodayScheduleBean();
                        bean.strStartHour = strStartHour;
                        bean.strEndHour = strEndHour;
                        bean.slot_status = slot_status;
                        bean.slot_type = slot_type2;
                        bean.slotwise = slotObject;
                        bean.weekViewEvent = event;
                        bean.routertimeInMinutes = timeInMinutes;
                        bean.age_profile = age_profile;
                        bean.start_time = start_time;
                        bean.time_duration = time_duration;

                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bean.from = "EditSchedule";
                        } else {
                            bean.from = "imgAddUser";
                        }
                        lstodayScheduleHomeworkBean.add(bean);
                        imgHomeWorkSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeTimeStateOnOff(imgHomeWorkSwitch, (WeekViewEvent) lblPauseTextHomeworkTime.getTag());
                            }
                        });
                        hasHomeworkTime = true;
                    }
                }

                if (slot_type2 == 3) {
                    if (time_duration >= timeInMinutes) {
                        TodayScheduleBean bean = new TodayScheduleBean();
                        bean.strStartHour = strStartHour;
                        bean.strEndHour = strEndHour;
                        bean.slot_status = slot_status;
                        bean.slot_type = slot_type2;
                        bean.slotwise = slotObject;
                        bean.weekViewEvent = event;
                        bean.routertimeInMinutes = timeInMinutes;
                        bean.age_profile = age_profile;
                        bean.start_time = start_time;
                        bean.time_duration = time_duration;

                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bean.from = "EditSchedule";
                        } else {
                            bean.from = "imgAddUser";
                        }
                        lstodayScheduleSuspendBean.add(bean);
                        imgSuspendtimeSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeTimeStateOnOff(imgSuspendtimeSwitch, (WeekViewEvent) lblPauseTextSuspendtime.getTag());
                            }
                        });
                        hasSuspendTime = true;
                    }
                }

            }

            // Each card is shown only when at least one slot of its type was kept.
            if (hasBedTime == true) {
                llBedTime.setVisibility(View.VISIBLE);
            } else {
                llBedTime.setVisibility(View.GONE);
            }
            if (hasHomeworkTime == true) {
                llHomeworkTime.setVisibility(View.VISIBLE);
            } else {
                llHomeworkTime.setVisibility(View.GONE);
            }
            if (hasSuspendTime == true) {
                llSuspendtime.setVisibility(View.VISIBLE);
            } else {
                llSuspendtime.setVisibility(View.GONE);
            }

            // Screen time is looked up for the same dayId, and its card counts toward showing the
            // whole section.
            boolean hasScreenTime = getScreenTimeOfflineData(dayId);

            if (hasBedTime != true && hasHomeworkTime != true && hasSuspendTime != true && hasScreenTime != true) {
                llTodayInternetSchedule.setVisibility(View.GONE);
            } else {
                llTodayInternetSchedule.setVisibility(View.VISIBLE);
            }

            // The pager shows the kept beans; its adapter also gets mHandler, the database and
            // user_id.
            if (lstodayScheduleHomeworkBean.size() > 0) {
                ll_ViewPager_Homeworktime.setVisibility(View.VISIBLE);

                TodaySchedulePageAdpter myCustomPagerAdapter = new TodaySchedulePageAdpter(thisActivity, lstodayScheduleHomeworkBean, mHandler, dbConnect, user_id);

                viewPagerHomeworkTimeList.setAdapter(myCustomPagerAdapter);

                mDotsCount = lstodayScheduleHomeworkBean.size();

                mDotsText = new ImageView[mDotsCount];

                // Grey marks the other pages and red the current one; both bitmaps are scaled to
                // 20 by 20 pixels.
                final Bitmap bGrey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_grey), 20, 20, true);

                final Bitmap bRed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_red), 20, 20, true);

                for (int i = 0; i < mDotsCount; i++) {

                    mDotsText[i] = new ImageView(thisActivity);

                    mDotsText[i].setImageBitmap(bGrey);
                    mDotsText[i].setPadding(0, 0, 8, 0);


                    image_countHomeworkTime.addView(mDotsText[i]);

                }

                // Page 0 is current after setup, so its dot, label tag and switch are set
                // directly; a slot_status of 1 shows the switch on.
                mDotsText[0].setImageBitmap(bRed);
                lblPauseTextHomeworkTime.setTag(lstodayScheduleHomeworkBean.get(0).weekViewEvent);
                if (lstodayScheduleHomeworkBean.get(0).slot_status == 1) {
                    imgHomeWorkSwitch.setImageResource(R.drawable.on);
                    imgHomeWorkSwitch.setTag("selected");
                } else {
                    imgHomeWorkSwitch.setImageResource(R.drawable.off);
                    imgHomeWorkSwitch.setTag("not_selected");
                }

                // On each page change all dots turn grey, the new page's dot turns red, and the
                // label tag and switch follow that page's slot.
                viewPagerHomeworkTimeList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    }

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < mDotsCount; i++) {
                            mDotsText[i].setImageBitmap(bGrey);
                        }

                        mDotsText[position].setImageBitmap(bRed);


                        int slot_status = lstodayScheduleHomeworkBean.get(position).slot_status;
                        lblPauseTextHomeworkTime.setTag(lstodayScheduleHomeworkBean.get(position).weekViewEvent);

                        if (slot_status == 1) {
                            imgHomeWorkSwitch.setImageResource(R.drawable.on);
                            imgHomeWorkSwitch.setTag("selected");
                        } else {
                            imgHomeWorkSwitch.setImageResource(R.drawable.off);
                            imgHomeWorkSwitch.setTag("not_selected");
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                ll_ViewPager_Homeworktime.setVisibility(View.GONE);
            }


            if (lstodayScheduleBedtimeBean.size() > 0) {
                ll_ViewPager_Bedtime.setVisibility(View.VISIBLE);
                TodaySchedulePageAdpter myCustomPagerAdapter = new TodaySchedulePageAdpter(thisActivity, lstodayScheduleBedtimeBean, mHandler, dbConnect, user_id);

                viewPagerBedTimeList.setAdapter(myCustomPagerAdapter);

                mDotsCountBedTime = lstodayScheduleBedtimeBean.size();

                mDotsTextBedTime = new ImageView[mDotsCountBedTime];

                final Bitmap bGrey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_grey), 20, 20, true);

                final Bitmap bRed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_red), 20, 20, true);

                for (int i = 0; i < mDotsCountBedTime; i++) {

                    mDotsTextBedTime[i] = new ImageView(thisActivity);
                    mDotsTextBedTime[i].setImageBitmap(bGrey);
                    mDotsTextBedTime[i].setPadding(0, 0, 8, 0);
                    image_countBedTime.addView(mDotsTextBedTime[i]);
                }

                // Same first-page setup for the bedtime pager.
                mDotsTextBedTime[0].setImageBitmap(bRed);

                lblPauseTextBedtime.setTag(lstodayScheduleBedtimeBean.get(0).weekViewEvent);
                if (lstodayScheduleBedtimeBean.get(0).slot_status == 1) {
                    imgBedtimeSwitch.setImageResource(R.drawable.on);
                    imgBedtimeSwitch.setTag("selected");
                } else {
                    imgBedtimeSwitch.setImageResource(R.drawable.off);
                    imgBedtimeSwitch.setTag("not_selected");
                }

                viewPagerBedTimeList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    }

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < mDotsCountBedTime; i++) {
                            mDotsTextBedTime[i].setImageBitmap(bGrey);
                        }

                        mDotsTextBedTime[position].setImageBitmap(bRed);

                        int slot_status = lstodayScheduleBedtimeBean.get(position).slot_status;
                        lblPauseTextBedtime.setTag(lstodayScheduleBedtimeBean.get(position).weekViewEvent);

                        if (slot_status == 1) {
                            imgBedtimeSwitch.setImageResource(R.drawable.on);
                            imgBedtimeSwitch.setTag("selected");
                        } else {
                            imgBedtimeSwitch.setImageResource(R.drawable.off);
                            imgBedtimeSwitch.setTag("not_selected");
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                ll_ViewPager_Bedtime.setVisibility(View.GONE);
            }

            if (lstodayScheduleSuspendBean.size() > 0) {
                ll_ViewPager_Suspendtime.setVisibility(View.VISIBLE);
                TodaySchedulePageAdpter myCustomPagerAdapter = new TodaySchedulePageAdpter(thisActivity, lstodayScheduleSuspendBean, mHandler, dbConnect, user_id);

                viewPagerSuspendTimeList.setAdapter(myCustomPagerAdapter);

                mDotsCountSuspendTime = lstodayScheduleSuspendBean.size();

                mDotsTextSuspendTime = new ImageView[mDotsCountSuspendTime];

                final Bitmap bGrey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_grey), 20, 20, true);

                final Bitmap bRed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_red), 20, 20, true);

                for (int i = 0; i < mDotsCountSuspendTime; i++) {

                    mDotsTextSuspendTime[i] = new ImageView(thisActivity);
                    mDotsTextSuspendTime[i].setImageBitmap(bGrey);
                    mDotsTextSuspendTime[i].setPadding(0, 0, 8, 0);
                    image_countSuspendTime.addView(mDotsTextSuspendTime[i]);
                }

                // Same first-page setup for the suspend pager.
                mDotsTextSuspendTime[0].setImageBitmap(bRed);

                lblPauseTextSuspendtime.setTag(lstodayScheduleSuspendBean.get(0).weekViewEvent);
                if (lstodayScheduleSuspendBean.get(0).slot_status == 1) {
                    imgSuspendtimeSwitch.setImageResource(R.drawable.on);
                    imgSuspendtimeSwitch.setTag("selected");
                } else {
                    imgSuspendtimeSwitch.setImageResource(R.drawable.off);
                    imgSuspendtimeSwitch.setTag("not_selected");
                }

                viewPagerSuspendTimeList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    }

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < mDotsCountSuspendTime; i++) {
                            mDotsTextSuspendTime[i].setImageBitmap(bGrey);
                        }

                        mDotsTextSuspendTime[position].setImageBitmap(bRed);

                        lblPauseTextSuspendtime.setTag(lstodayScheduleSuspendBean.get(position).weekViewEvent);
                        if (lstodayScheduleSuspendBean.get(position).slot_status == 1) {
                            imgSuspendtimeSwitch.setImageResource(R.drawable.on);
                            imgSuspendtimeSwitch.setTag("selected");
                        } else {
                            imgSuspendtimeSwitch.setImageResource(R.drawable.off);
                            imgSuspendtimeSwitch.setTag("not_selected");
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                ll_ViewPager_Suspendtime.setVisibility(View.GONE);
            }

        } catch (final Exception e) {
            // Any missing key or bad value hides the whole section instead of showing partial
            // cards.
            llTodayInternetSchedule.setVisibility(View.GONE);

            e.printStackTrace();
            Utilities.logErrors(" while parsing the InternetScheduleData : " + e.getLocalizedMessage());
        }
    }

    void switchOnBedTime(boolean enabled) {
    }

    @SuppressLint("NewApi")
    void changeTimeStateOnOff(ImageView imgViewBottomArrow, WeekViewEvent event) {
        newInternetSchedule = "";
        String tagValue = imgViewBottomArrow.getTag().toString().trim();
        boolean selected = false;
        if (tagValue.equals("selected")) {
            selected = true;
        }
        try {
            // The new status is the opposite of the tag: a switch tagged "selected" sends 0 and
            // one tagged otherwise sends 1.
            int updateVal = selected ? 0 : 1;
            int start_time_from_iteration;
            int end_time_from_iteration;
            int slot_type_from_iteration;
            JSONObject eventSchedule = event.getEventTimeFortheDay();
            start_time_from_iteration = eventSchedule.getInt("startTime");
            end_time_from_iteration = start_time_from_iteration + eventSchedule.getInt("duration");
            slot_type_from_iteration = eventSchedule.getInt("slotType");
            // "" returns only the schedule JSON without redrawing, so the cards change only after
            // the update finishes.
            String internetSchedule = loadEventsfromDB("");
            JSONObject jsonObjectTime = new JSONObject(internetSchedule);

            Utilities.logI("jsonObjectTime Old : " + jsonObjectTime);
            // The change is made in override_schedule only; a schedule without it throws here and
            // the error is just logged.
            JSONObject override_schedule = jsonObjectTime.getJSONObject("override_schedule");
            int currentDay = 0;
            try {
                currentDay = jsonObjectTime.getInt("dayId");
            } catch (Exception e) {
            }
            JSONArray dayArray = override_schedule.getJSONArray("days");
            // An empty days array stops here with nothing changed or sent.
            if (dayArray.length() == 0) {
                return;
            }

            JSONArray slotsArray = dayArray.getJSONObject(currentDay).getJSONArray("slots");

            for (int i = 0; i < slotsArray.length(); i++) {
                JSONObject temp = slotsArray.getJSONObject(i);
                // A slot matches when type, start and end are all equal, the same three values
                // taken from the event.
                if ((slot_type_from_iteration == temp.getInt("slotType")) && (start_time_from_iteration == temp.getInt("startTime")) && (end_time_from_iteration == (temp.getInt("startTime") + temp.getInt("duration")))) {
                    slotsArray.remove(i);
                }
            }
            JSONObject toAdd = new JSONObject();
            toAdd.put("startTime", start_time_from_iteration);
            int duration = end_time_from_iteration - start_time_from_iteration;
            toAdd.put("duration", duration);
            toAdd.put("slotType", slot_type_from_iteration);
            toAdd.put("slotStatus", updateVal);
            // The rebuilt slot is appended at the end of the day's slots instead of at the old
            // position.
            slotsArray.put(slotsArray.length(), toAdd);

            Utilities.logI("jsonObjectTime New : " + jsonObjectTime);
            newInternetSchedule = jsonObjectTime.toString();

            // The switch flips before the request returns; the cards are redrawn from the
            // refreshed cache afterwards.
            if (tagValue.equals("selected")) {
                imgViewBottomArrow.setImageResource(R.drawable.off);
                imgViewBottomArrow.setTag("not_selected");
            } else {
                imgViewBottomArrow.setImageResource(R.drawable.on);
                imgViewBottomArrow.setTag("selected");
            }
            // Loading starts on the worker thread; UpdateInternetSchedule ends it on every path it
            // takes.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating_Internet_Scheduling_Please_wait));
                }
            });
            executor.submit(new UpdateInternetSchedule());
            executor.shutdown();

        } catch (Exception e) {
            Utilities.logErrors(" changeTimeStateOnOff : " + e.getLocalizedMessage());
        }
    }

    void enableBedTimeSwitch(boolean enabled) {
    }

    void correctBedtimeTo24Hours(String bedtime, String wakeup_time) {
    }

    /**
     * Shows the screen-time allowance for one day from the cache and returns true when the card
     * was filled. A missing row, a non-ok status or bad JSON returns false and leaves the card
     * hidden.
     */
    boolean getScreenTimeOfflineData(int activeTab) {
        String hwToken = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);

        // Same key pattern as loadEventsfromDB: base URL, path and device id, then "/" and
        // user_id.
        String UNIQUE_ID = hwToken + "/" + user_id;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c;
        try {
            c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{UNIQUE_ID});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        if (c.getCount() > 0) {
            c.moveToNext();
            String result = c.getString(c.getColumnIndex("data"));

            String strResponse = result;
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(strResponse);
                String status = responseObject.getString("status");
                if (status.equals("ok")) {
                    JSONObject dataObject = new JSONObject(responseObject.getString("data"));
                    JSONArray timerArray = dataObject.getJSONArray("screentime");
                    // Duration is in minutes and integer division gives whole hours: 150 shows as
                    // "2 hrs".
                    int time = timerArray.getJSONObject(activeTab).getInt("duration") / 60;
                    llScreenTime.setVisibility(View.VISIBLE);
                    // 1440 minutes gives 24, which is shown as the unlimited text rather than "24
                    // hrs".
                    if (time == 24) {
                        lblScreenTimeTimer.setText(thisActivity.getResources().getString(R.string.unlimited));
                    } else
                        lblScreenTimeTimer.setText(time + " hrs");
                    // The tag holds the day index that the screen-time click handler passes on as
                    // selected_day.
                    lblScreenTimeTimer.setTag(activeTab);
                    return true;
                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the InternetSchedule getScreenTimeOfflineData : " + e.getLocalizedMessage());
            }

        }

        return false;
    }

    /**
     * Reads the cached feature list. It returns true when apps_control_homework is enabled and, as
     * side effects, turns on the homework-in-screen-time, safe-search help and YouTube flags.
     * These flags are only ever set true here, never cleared.
     */
    boolean checkFeaturesList() {
        boolean enabled = false;
        try {
            String URL_FEATURE = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c;
            try {
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{URL_FEATURE});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (c.getCount() > 0) {
                c.moveToNext();
                String strResponse = c.getString(c.getColumnIndex("data"));

                Utilities.logI("UserSettingsFragment checkFeaturesList apps_control_homework,enable_homework_for_screentime,duckduckgo_help_text_for_safesearch, youtube_safe_search strResponse : " + c.getCount());

                try {
                    JSONObject responseObject = new JSONObject(strResponse);
                    String status = responseObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray messageArray = responseObject.getJSONArray("data");
                        // Each entry needs feature_id, enabled and api_version; a missing key
                        // throws, ends the loop and returns what was found so far.
                        for (int index = 0; index < messageArray.length(); index++) {
                            JSONObject messageObject = messageArray.getJSONObject(index);
                            String feature_id = messageObject.getString("feature_id");
                            boolean isenabled = messageObject.getBoolean("enabled");
                            String api_version = messageObject.getString("api_version");

                            // Only this feature decides the return value; the others set fields.
                            if (feature_id.equals("apps_control_homework") && isenabled) {
                                enabled = true;
                            }

                            if (feature_id.equals("enable_homework_for_screentime")) {
                                Utilities.logI("checkFeaturesList UserSettingsFragment enable_homework_for_screentime enabled : " + isenabled);
                                if (isenabled) {
                                    enable_homework_for_screentime = true;
                                    new_api_version = api_version;
                                }
                            }

                            if (feature_id.equals("duckduckgo_help_text_for_safesearch")) {
                                if (isenabled)
                                    duckDuckGoSupport = true;
                            }

                            if (feature_id.equals("youtube_safe_search")) {
                                if (isenabled)
                                    youtube_safe_search_support = true;
                            }
                        }//For loop end
                    }//ok status end
                    // A non-ok status returns false, since nothing was found.
                    return enabled;
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList UserSettingsFragment : " + e.getLocalizedMessage());
                    return enabled;
                }
            } else
                return false;
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList UserSettingsFragment 2 : " + e.getLocalizedMessage());
            return enabled;
        }
    }

    /*update schedule Internet API request*/
    class UpdateInternetSchedule implements Runnable {
        /**
         * Response parts kept as fields so the UI-thread runnables posted below can read message.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String data = "";
        String api_command = "";

        @Override
        public void run() {
            // Sends the edited schedule for this user as a form PUT, with a 30 second timeout for
            // each phase. On success the cached schedule is fetched again and the cards redrawn;
            // on any failure the cards are redrawn from the unchanged cache and an alert explains
            // why.
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> paramsList = new ArrayList<>();
                paramsList.add(new FormDataModel("user_id", user_id));

                // override_schedule is sent when present, while an unreadable internet_schedule
                // stops the call: the loading view is closed and nothing is sent.
                if (newInternetSchedule.length() > 0) {
                    try {
                        JSONObject jsonObjectTime = new JSONObject(newInternetSchedule);
                        paramsList.add(new FormDataModel("override_schedule", "" + jsonObjectTime.getJSONObject("override_schedule")));
                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API for overrideschedule : " + e.getLocalizedMessage());
                    }

                    try {
                        JSONObject jsonObjectTime = new JSONObject(newInternetSchedule);
                        paramsList.add(new FormDataModel("internet_schedule", "" + jsonObjectTime.getJSONObject("internet_schedule")));
                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API : " + e.getLocalizedMessage());
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        return;
                    }
                } else {
                    // With no edited schedule an empty internet_schedule is sent.
                    paramsList.add(new FormDataModel("internet_schedule", ""));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The Authorization header carries the stored token.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(paramsList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                JSONObject responseObject = new JSONObject(strResponse);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                    if (responseObject.has("message"))
                        message = responseObject.getString("message");

                    // On ok, the schedule and allowance values left in the application object are
                    // cleared so the next screens rebuild them from the server.
                    if (status.equals("ok")) {
                        GryphonApplication.newStartEndTimes = "";
                        GryphonApplication.newAllowanceTimes = "";
                        GryphonApplication.totalScreenTimeResponse = "";

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The follow-up runs only while the fragment is attached.
                                // GetInternetScheduleTask refreshes the cache before the next task
                                // redraws from it, since both run on one thread.
                                if (UserSettingsFragment.this.isAdded()) {
                                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                                    executorService.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                                    executorService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String msg = thisActivity.getResources().getString(R.string.scheduleTemporarily_updated_for_today);
                                                    Utilities.showAlert(thisActivity, msg);
                                                    MessageProgress.endLoading(thisActivity);
                                                    loadEventsfromDB("Today");
                                                }
                                            });
                                        }
                                    });
                                    executorService.shutdown();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadEventsfromDB("Today");
                                MessageProgress.endLoading(thisActivity);
                                // "device not reachable" opens the host's offline screen; any
                                // other message goes through the token-check helper before being
                                // shown.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A response without status counts as a failure.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadEventsfromDB("Today");
                            MessageProgress.endLoading(thisActivity);
                            String msg = thisActivity.getResources().getString(R.string.failed_please_try_again);
                            Utilities.showAlert(thisActivity, msg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions, such as timeouts or bad JSON, show the timed-out alert only while
                // the fragment is attached.
                if (UserSettingsFragment.this.isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadEventsfromDB("Today");
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
            }
        }
    }

    /*thread to fetch user details from API*/
    class UserDetailsFetchTask implements Runnable {

        /**
         * Response text and status kept for the parse that follows; cancelTask is checked once,
         * just before the request.
         */
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean isCancel) {
            cancelTask = isCancel;
        }

        @Override
        public void run() {
            // Fetches this user's settings with a GET, 15 second timeouts, parses them into the
            // fields and caches the raw response. Failures are silent, and callers run uiInit
            // afterwards either way, showing whatever the fields already held.
            try {
                String api_command = thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The cache key joins URL, path, "/" and device id, then user_id without a
                // separator, matching UserDetailsOfflineDataTask and SaveUserDetailsAfterEditTask.
                String UNIQUE_ID = url + api_command + user_id;

                ArrayList<FormDataModel> paramsList = new ArrayList<>();
                paramsList.add(new FormDataModel("user_id", user_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(paramsList);
                okHttpHelper.setMethod("get");
                // Checked only before the request starts; once execute is running it cannot be
                // stopped this way.
                if (cancelTask)
                    return;
                strResponse = okHttpHelper.execute();
                JSONObject responseObject = new JSONObject(strResponse);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                }
                // Only an ok response is parsed and cached; anything else leaves the fields and
                // cache unchanged.
                if (status.equals("ok")) {
                    processUserDetailsJson(strResponse, false);
                    ContentValues values = new ContentValues();
                    values.put("unique_id", UNIQUE_ID);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reloads the screen when another part of the app broadcasts "UserProfileUpdated". Updates of
     * type "BrowsingHistory" are ignored. Loading, fetch, UI reset and end of loading run in order
     * on one thread.
     */
    class GryphonUserSettingsUpdated extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's "type" extra says what changed; only browsing-history updates skip
            // the reload.
            String fromNetworkRequest = intent.getStringExtra("type");
            if (fromNetworkRequest.equals("BrowsingHistory")) {
                return;
            }
            Utilities.logI("Received GryphonUserSettingsUpdated in USerSettingsFragment");
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });
            // The fetch replaces the fields before the UI runnable below reads them.
            executorService.submit(new UserDetailsFetchTask());
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every age row is cleared before uiInit because setAgeGroupByAPI
                            // highlights only the saved group and would leave an earlier highlight
                            // showing.
                            showPreSchoolSelected(false);
                            showElementarySelected(false);
                            showMiddleSchoolSelected(false);
                            showHighSchoolSelected(false);
                            showAdultSelected(false);
                            showUnfilteredSelected(false);
                            uiInit();
                            valueChanged = false;
                        }
                    });
                }
            });
            // End of loading is queued after the UI runnable is posted; the two may finish in
            // either order on the UI thread.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executorService.shutdown();
        }
    }

    /**
     * Fetches the full app list with a GET and no parameters. An ok response is cached under the
     * request URL and converted into the default-list preference.
     */
    class GetAllAppsFetchTask implements Runnable {

        String strResponse = "";
        String status = "";


        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        boolean cancelTask = false;

        @Override
        public void run() {

            try {

                //API CODE Here

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The cache key is the full request URL without any device or user part.
                String API_COMMANDS = thisActivity.getResources().getString(R.string.app_list_get_full_list);
                String apiUrl = API_SERVER_URL + API_COMMANDS;

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");

                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();

                JSONObject apiResponse = new JSONObject(strResponse);

                if(apiResponse.has("status")) {

                    status = apiResponse.getString("status");
                }

                // Only an ok response is stored and converted; a caching error is ignored and
                // conversion still runs.
                if(status.equals("ok")) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("unique_id", apiUrl);
                        contentValues.put("data", strResponse);
                        contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception ex) {
                    }
                    // Conversion stores every app with homework and normal on; age rules are
                    // applied later by processStringAppOnOffData.
                    processAPICALLAppOnOffData(strResponse);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("UserSettingsFragment GetAllAppsFetchTask : "+ex.getLocalizedMessage());
            }

        }
    }


    /**
     * Receives dial results broadcast as "clockListener", tagged by the extra "from". Each result
     * marks the screen changed and stores the new times, clearing the empty-time flags.
     */
    class ClockListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without a "from" extra are ignored.
            if(intent.getExtras()!=null && intent.getExtras().containsKey("from")) {

                if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwBedTimeDisabler")) {

                    valueChanged = true;
                    enableSaveButton();

                    // Bedtime times are taken only when both extras are present.
                    if(intent.getExtras().containsKey("start_time") && intent.getExtras().containsKey("end_time")) {

                        bedtime_start_time = intent.getExtras().getString("start_time");
                        bedtime_end_time = intent.getExtras().getString("end_time");

                        isBedTimeStartEmpty = false;
                        isBedTimeEndEmpty = false;

                        correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);

                    }

                } else if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwHomeworkTimeDisabler")) {

                    valueChanged = true;
                    enableSaveButton();

                    // Homework times are taken when start_time is present; end_time is read as
                    // well and may be null if it was not sent.
                    if(intent.getExtras().containsKey("start_time")) {

                        homeworktime_start_time = intent.getExtras().getString("start_time");
                        homeworktime_end_time = intent.getExtras().getString("end_time");

                        isHomeWorkTimeStartEmpty = false;
                        isHomeWorkTimeEndEmpty = false;

                    }

                }


            }


        }

    }

    class DeleteUserTask implements Runnable {

        /**
         * Response parts kept as fields so the alert runnables posted below can read message.
         */
        String strResponse = "";
        String status = "";
        String message = "";

        String api_command = "";

        @Override
        public void run() {

            // Deletes the user with a form POST carrying device id, user id and name, with 15
            // second timeouts. On ok it drops the user's stored pauses, updates the local user
            // list and shows a success alert. Any other outcome only shows an alert.
            try {

                //API CODE Here

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_old_user_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String apiUrl = API_SERVER_URL + api_command;

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // device_id goes both in the form and in a header.
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("user_id", user_id));
                parameters.add(new FormDataModel("user_name", user_name));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();
                JSONObject apiResponse = new JSONObject(strResponse);

                if(apiResponse.has("status")) {

                    status = apiResponse.getString("status");

                    if(apiResponse.has("message")) {
                        message = apiResponse.getString("message");
                    }

                    if(status.equals("ok")) {

                        // Stored pauses for this user are removed before the local list is
                        // updated.
                        deleteOREditDelayedPauseforThisUser(false);

                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        // The "delete" mode and this user's id tell UserListDbInsertFromStringTask
                        // to remove the user from the local list, using the response text.
                        executor.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, "delete", user_id, timeInMinutes, dayId));
                        executor.shutdown();

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.user_deleted_successfully));
                            }
                        });

                    } else {

                        // A non-ok status shows the server's message as it is.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });

                    }

                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.delete_user_failed));
                        }
                    });

                }

            } catch (Exception ex) {
                ex.printStackTrace();

                // Exceptions show the timed-out alert only while the fragment is attached.
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }

            }

        }

    }

    /**
     * Builds the form data for the add/edit user API call, posts it and handles the response.
     */
    class AddUserTask implements Runnable {
        /**
         * Response parts kept as fields so the UI runnables posted below can read message.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        @Override
        public void run() {
            try {

                // Cleared at the start so a group that sends no apps leaves nothing stale for
                // SaveUserDetailsAfterEditTask.
                apps_list = "";

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                // Edit mode posts to the edit endpoint and add mode to the add endpoint. Both
                // append "/" and the device id, and with the homework feature on, the version swap
                // comes first.
                if (from.equals("UserDetailsFragment.imgEditUser")) {
                    api_command = thisActivity.getResources().getString(R.string.edit_old_user_api);

                    Utilities.logI("UserSettings calling editUser API");

                    if (enable_homework_for_screentime) {
                        if (new_api_version.length() > 0) {
                            // With new_api_version "v3", a path containing "v2/" has that part
                            // replaced by "v3/"; an empty version leaves the path as it is.
                            api_command = api_command.replace("v2/", new_api_version + "/");
                        }
                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    } else {
                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    }

                } else {
                    api_command = thisActivity.getResources().getString(R.string.add_new_user_api);

                    if (enable_homework_for_screentime) {
                        if (new_api_version.length() > 0) {
                            api_command = api_command.replace("v2/", new_api_version + "/");
                        }

                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                    } else {
                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    }

                    Utilities.logI("UserSettings calling createUser API");
                }


                ArrayList<FormDataModel> formDataModelList = new ArrayList<>();


                /*user settings*/
                JSONArray jDays = new JSONArray();

                // Empty day codes are left out of the enabled_days array.
                for (int i = 0; i < lstBedtimeEnabledDays.size(); i++) {
                    if(!lstBedtimeEnabledDays.get(i).equals(""))
                    {
                        jDays.put(lstBedtimeEnabledDays.get(i));
                    }
                }

                JSONObject joBedtimeSettings = new JSONObject();
                joBedtimeSettings.put("enable", bedtime_enable);

                String starttime = getTimeAsTwelveAMorPM("");

                String endtime = getTimeAsTwelveAMorPM("");

                joBedtimeSettings.put("start_time", starttime);
                joBedtimeSettings.put("end_time", endtime);
                joBedtimeSettings.put("enabled_days", jDays);



                JSONArray jHomeworkDays = new JSONArray();

                for (int i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
                    if(!lstHomeworkTimeEnabledDays.get(i).equals(""))
                    {
                        jHomeworkDays.put(lstHomeworkTimeEnabledDays.get(i));
                    }
                }

                JSONObject joHomeworkTimeSettings = new JSONObject();

                joHomeworkTimeSettings.put("enable", homeworktime_enable);

                String htstarttime = getTimeAsTwelveAMorPM("");
                String htendtime = getTimeAsTwelveAMorPM("");

                joHomeworkTimeSettings.put("start_time", htstarttime);
                joHomeworkTimeSettings.put("end_time", htendtime);
                joHomeworkTimeSettings.put("enabled_days", jHomeworkDays);

                // When the YouTube row is hidden, or the group is T or E, youtube_safe_search
                // takes the safe_search value, so those users never send a different YouTube
                // setting.
                if ((rytSafeYoutube.getVisibility() == View.VISIBLE)) {
                    if (getSelectedAgeGroup().equals("T") || getSelectedAgeGroup().equals("E")) {
                        youtube_safe_search = safe_search;
                    }
                } else {
                    youtube_safe_search = safe_search;
                }


                // Edit requests carry user_id; add requests send no user_id and include the
                // schedule and screen-time allowance instead.
                if (from.equals("UserDetailsFragment.imgEditUser")) {
                    if (profile_picture.equals("") || user_name.equalsIgnoreCase("family") || user_name.equals("guest")) {

                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("user_id", user_id));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        // With VPN allowed, auto_vpn_block is always sent as "false"; otherwise
                        // the chosen value is sent.
                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }


                    } else {
                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("user_id", user_id));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }


                    }

                    // The homework-in-screen-time choice is sent only while the feature is on, as
                    // a boolean.
                    if (enable_homework_for_screentime) {
                        formDataModelList.add(new FormDataModel("enable_homework_for_screentime", selected_homework_for_screentime));

                    }
                } else {
                    if (profile_picture.equals("") || user_name.equalsIgnoreCase("family") || user_name.equals("guest")) {
                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }

                        // The schedule comes from newStartEndTimes, set by the schedule screen.
                        // Its internet_schedule object is sent when the text parses; otherwise the
                        // raw text goes as it is, which is "" when no schedule was set since init
                        // cleared it.
                        try {
                            JSONObject joData = new JSONObject(GryphonApplication.newStartEndTimes);
                            JSONObject justScheduleData = joData.getJSONObject("internet_schedule");
                            formDataModelList.add(new FormDataModel("internet_schedule", "" + justScheduleData));
                        } catch (Exception e) {
                            formDataModelList.add(new FormDataModel("internet_schedule", GryphonApplication.newStartEndTimes));
                        }

                        try {
                            // With no allowance chosen, a default of seven entries, each 1440
                            // minutes (24 hours) with extension 0, is stored back into
                            // newAllowanceTimes and sent.
                            if(GryphonApplication.newAllowanceTimes.length() == 0)
                            {
                                //Its a new user and earlier screen time allowance data not found then set full day for user
                                GryphonApplication.newAllowanceTimes = ""+new JSONArray("[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]");
                            }

                            try {
                                JSONArray jaData = new JSONArray(GryphonApplication.newAllowanceTimes);
                                formDataModelList.add(new FormDataModel("screentime", "" + jaData));
                            }catch (Exception e)
                            {
                                formDataModelList.add(new FormDataModel("screentime", GryphonApplication.newAllowanceTimes));
                            }
                        } catch (Exception e) {
                            // If the block above throws, the same seven-entry default is sent
                            // directly.
                            String str = "[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]";
                            formDataModelList.add(new FormDataModel("screentime", str));
                        }

                        if (enable_homework_for_screentime) {
                            formDataModelList.add(new FormDataModel("enable_homework_for_screentime", selected_homework_for_screentime));
                        }

                    } else {
                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }


                        try {
                            JSONObject joData = new JSONObject(GryphonApplication.newStartEndTimes);
                            JSONObject justScheduleData = joData.getJSONObject("internet_schedule");
                            formDataModelList.add(new FormDataModel("internet_schedule", "" + justScheduleData));
                        } catch (Exception e) {
                            formDataModelList.add(new FormDataModel("internet_schedule", GryphonApplication.newStartEndTimes));
                        }
                        try {
                            if(GryphonApplication.newAllowanceTimes.length() == 0)
                            {
                                //Its a new user and earlier screen time allowance data not found then set full day for users
                                GryphonApplication.newAllowanceTimes = ""+new JSONArray("[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]");
                            }
                            try {
                                JSONArray jaData = new JSONArray(GryphonApplication.newAllowanceTimes);
                                formDataModelList.add(new FormDataModel("screentime", "" + jaData));
                            }catch (Exception e)
                            {
                                formDataModelList.add(new FormDataModel("screentime", GryphonApplication.newAllowanceTimes));
                            }
                        } catch (Exception e) {
                            String str = "[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]";
                            formDataModelList.add(new FormDataModel("screentime", str));
                        }




                        if (enable_homework_for_screentime) {
                            formDataModelList.add(new FormDataModel("enable_homework_for_screentime", selected_homework_for_screentime));
                        }
                    }

                }

                // The "apps" field is sent only for age groups other than A and U, for names other
                // than Guest and Family and for ids other than user_0 and user_1. Those users get
                // no "apps" field at all.
                if (getSelectedAgeGroup().equals("A") || getSelectedAgeGroup().equals("U") || txtUserName.getText().toString().equals("Guest")
                        || txtUserName.getText().toString().equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {

                } else {
                    // Sends the apps list in the same item order as defaultAppsList, with name,
                    // homework and normal as booleans. Any failure sends an empty "apps" field.
                    try {
                        JSONArray apps = new JSONArray();

                        // The feature list is read again here; its result decides whether
                        // pre-school users send homework values.
                        boolean isHomeworkAllow = checkFeaturesList();

                        GryphonApplication nn = GryphonApplication.getInstance();

                        // Same text normalization as getAppsList, turning the list of object
                        // strings into an array of objects with true or false values.
                        String str = "" + nn.defaultAppsList
                                .replace("\\", "")
                                .replace("[\"{", "[{")
                                .replace("}\"]", "}]")
                                .replace("\"1\"", "true").replace("\"0\"", "false").replace(",\"{\"name", ",{\"name").replace("}\",{", "},{");


                        JSONArray appsFinal = new JSONArray(str);

                        for (int i = 0; i < appsFinal.length(); i++) {
                            JSONObject app = appsFinal.getJSONObject(i);

                            JSONObject app1 = new JSONObject();
                            app1.put("name", app.getString("name"));

                            // Groups other than T send homework when it can be read. Pre-school
                            // sends it only when the apps_control_homework feature is on and
                            // leaves it out otherwise.
                            if(!getSelectedAgeGroup().equals("T"))
                            {
                                try {
                                    app1.put("homework", app.getBoolean("homework"));
                                } catch (Exception e) {

                                }
                            }else
                            {
                                if (isHomeworkAllow) {
                                    app1.put("homework", app.getBoolean("homework"));
                                }
                            }

                            // normal is required: an app without it throws and the whole list is
                            // replaced by an empty field.
                            app1.put("normal", app.getBoolean("normal"));

                            apps.put(app1);

                        }

                        String listNewFormat = "" + apps.toString();

                        // The same text is kept in apps_list for SaveUserDetailsAfterEditTask
                        // after an edit.
                        formDataModelList.add(new FormDataModel("apps", listNewFormat));
                        apps_list = "" + apps.toString();

                    } catch (Exception e) {
                        Utilities.logErrors("AppsToSend Error :  " + e.getLocalizedMessage());
                        formDataModelList.add(new FormDataModel("apps", ""));
                    }
                }



                ArrayList<FormDataModel> headerDataModelList = new ArrayList<>();



                headerDataModelList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                String token = ApplicationPreferences.getToken(thisActivity);
                // Authorization carries the stored token and device_id goes as a header too.
                headerDataModelList.add(new FormDataModel("Authorization", token));

                String device_id = ApplicationPreferences.getDeviceID(thisActivity);

                headerDataModelList.add(new FormDataModel("device_id", device_id));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

                // The 30 second timeouts are longer than the 15 seconds used by the fetch and
                // delete tasks.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);

                okHttpHelper.setApiUrl(apiUrl + api_command);
                okHttpHelper.setHeaders(headerDataModelList);
                okHttpHelper.setParameters(formDataModelList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();

                JSONObject joResponse = new JSONObject(strResponse);

                if (joResponse.has("status")) {
                    status = joResponse.getString("status");

                    if(joResponse.has("message"))
                    {
                        message = joResponse.getString("message");
                    }
                    Utilities.logI("UserSettings edit/createUser API message : "+message);
                    // On ok, the local user list is updated in the background while the UI shows
                    // the confirmation. Edits also update the cached user info before the dialog
                    // appears.
                    if (status.equals("ok")) {

                        final ExecutorService executor = Executors.newSingleThreadExecutor();

                        // This task runs on a single background thread and starts the insert task
                        // only when the lookup is done, so the insert sees its dayId. shutdown()
                        // lets it finish and then releases the thread.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // A dayId still "0" is taken from tbl_UserList, ordered by
                                    // index_id descending. The loop keeps overwriting it, so the
                                    // value comes from the last row read, the one with the lowest
                                    // index_id.
                                    if (dayId.equals("0")) {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        Cursor CR;
                                        try {
                                            CR = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        } finally {
                                            dbConnect.getWritableDatabase().endTransaction();
                                        }

                                        hsUserNames.clear();

                                        if (CR.getCount() > 0) {
                                            for (int i = 0; i < CR.getCount(); i++) {
                                                CR.moveToNext();
                                                dayId = CR.getString(CR.getColumnIndex("dayId"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // The insert runs on its own thread after the lookup above; the
                                // response text and from tell it what to add or change.
                                ExecutorService insertExecutor = Executors.newSingleThreadExecutor();
                                insertExecutor.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, from, "", timeInMinutes, dayId));
                                insertExecutor.shutdown();
                            }
                        });


                        executor.shutdown();

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (from.equals("UserDetailsFragment.imgEditUser")) {
                                    Utilities.logI("UserSettings editUser API status ok");

                                    // The cached user info is updated before the confirmation, so
                                    // the screen reached by pressing OK reads the new values.
                                    SaveUserDetailsAfterEditTask(apps_list);

                                    try {



                                        // Pressing OK pops this screen through aprocUserEdit.
                                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.changes_saved),
                                                thisActivity.getResources().getString(R.string.ok), "", aprocUserEdit(), bproc());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Utilities.logI("UserSettings createUser API status ok");
                                    try {
                                        // Pressing OK runs aprocUserAdd, which pops one or two
                                        // screens depending on from2.
                                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.new_user_added),
                                                thisActivity.getResources().getString(R.string.ok), "", aprocUserAdd(), bproc());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });



                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "device not reachable" opens the host's offline screen; other
                                // messages pass through the token-check helper before being shown.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });

                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A response without status shows the failure text for the current
                            // mode.
                            if (from.equals("UserDetailsFragment.imgEditUser")) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.edit_user_failed));
                            } else {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.add_user_failed));
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UserSettings edit/createUser API timeout : "+e.getLocalizedMessage());
                // Exceptions, such as timeouts or bad JSON, show the timed-out alert only while
                // the fragment is attached.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads the picture at the given path as the user's profile picture and
     * updates the profile image view with the result.
     */
    class UserImageUploadTask implements Runnable {
        /**
         * Response parts and the file to upload, kept as fields for the UI runnables below.
         */
        String strResponse = "", status = "", message = "", file_path = "";

        public UserImageUploadTask(String file_path){
            this.file_path = file_path;
        }

        @Override
        public void run() {

            // Uploads the cropped image as a multipart form. On success the returned image URL
            // becomes profile_picture and is shown. The user record changes only when Save later
            // sends that URL. Failures reset the picture to the guest drawable or show the
            // server's message.
            try {
                Utilities.logI("UserSettings uploading userImage API");
                String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String actionUrl = thisActivity.getResources().getString(R.string.file_upload_api);

                // A plain OkHttpClient uses the library's default timeouts of ten seconds each,
                // not the values used by the other tasks.
                OkHttpClient client = new OkHttpClient();

                // The part is named profile_picture with type "image/" plus the file extension, so
                // "x.jpg" is sent as image/jpg.
                RequestBody req = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("profile_picture", new File(file_path).getName(),
                                RequestBody.create(MediaType.parse("image/" + FilenameUtils.getExtension(new File(file_path).getName())), new File(file_path)))
                        .build();


                // The token travels in the Authorization header.
                Request request_signup = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(baseUrl + actionUrl))
                        .post(req)
                        .build();

                Response response = client.newCall(request_signup).execute();

                strResponse = response.body().string();

                // This plain-text reply is not JSON, so it is checked before parsing and treated
                // as a failed upload.
                if (strResponse.equals("No files were uploaded.")) {
                    if(isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.image_upload_failed));
                                imgUser.setImageResource(R.drawable.guest);
                            }
                        });
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(strResponse);

                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");

                        if (jsonObject.has("message"))
                            message = jsonObject.getString("message");

                        Utilities.logI("UserSettings uploading userImage API response status : " + status);
                        Utilities.logI("UserSettings uploading userImage API response message : " + message);

                        // Only an ok status with a data object updates the picture; an ok without
                        // data changes nothing.
                        if (status.equals("ok")) {
                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // profile_picture now holds the server URL, which AddUserTask
                                // sends and validateAllInputs compares with the saved one.
                                profile_picture = data.getString("image");
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(thisActivity).load(profile_picture).apply(new RequestOptions().circleCrop()).into(imgUser);
                                    }
                                });
                            }

                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });

                        }

                    } else {
                        // A JSON reply without status resets the picture and alerts, only while
                        // the fragment is attached.
                        if(isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                                    imgUser.setImageResource(R.drawable.guest);
                                }
                            });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
            }

        }
    }

    /**
     * One click handler for every view on the screen, chosen by view id. Setting changes mark the
     * screen changed, flip the switch by its tag and lock the name field. Navigation cases open
     * the app list, schedule, VPN and screen-time screens with this user's data.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            new InternetScheduleAddNewTimeFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle bundle;

            // Ids without a case fall through the switch and do nothing.
            switch (v.getId()) {
                // Info icons only show a popup anchored to the icon's parent; they change no
                // setting and do not mark the screen changed.
                case R.id.imgAdBlockerInfo:
                    String msgAdBlocker = thisActivity.getResources().getString(R.string.disable_if_you_to_visit_a_site);
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), msgAdBlocker);

                    break;

                // Turning the ad blocker off happens at once; turning it on waits for the
                // confirmation. The screen is marked changed before the answer either way.
                case R.id.imgAdBlockersSwitch:

                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();

                    // The tag set by switchOnAdBlocker gives the current state, so the tap goes to
                    // the opposite one.
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAdBlocker(false);

                    } else {
                        // Ask Confirmation
                        DialogHandler dialogHandler = new DialogHandler();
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

                // VPN, auto-block, Tor, safe search, YouTube and history switches all flip by
                // their tag and mark the screen changed first. Locked switches never get here
                // because they are not clickable.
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



                // This switch also sets selected_homework_for_screentime, the value compared by
                // validateAllInputs and sent by AddUserTask.
                case R.id.imgHomeworkTimeInScreenTime:


                    hideKeyboardAndclearFocueonUserName();

                    valueChanged = true;
                    enableSaveButton();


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


                // The safe-search info text has four forms, chosen by whether the YouTube switch
                // has its own row and whether the help-text feature is on.
                case R.id.imgSafeSearchInfo:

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

                // Back leaves at once when nothing changed, or when changes were made but match
                // the saved record. It asks about saving only when something really differs, and
                // while an info popup is open the tap is ignored.
                case R.id.frmBackArrow:


                    disableUserName();

                    // When the host reports an info popup as showing, this back tap does nothing
                    // further.
                    boolean isPopupOpen = false;
                    try{
                        isPopupOpen = ((HomeActivity)thisActivity).checkInfoIsShowing();
                        if(isPopupOpen) {
                            return;
                        }
                    }catch( Exception e){

                    }

                    // validateAllInputs returns true when something differs, and only then is the
                    // save prompt shown.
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

                // Unlocks the name, puts the cursor at its end and opens the keyboard; the icon
                // stays hidden until disableUserName shows it again.
                case R.id.imgEdit:

                    txtUserName.setEnabled(true);
                    txtUserName.requestFocus();
                    txtUserName.setSelection(txtUserName.length());


                    Utilities.openSoftKeyboard(thisActivity);
                    imgEdit.setVisibility(View.INVISIBLE);

                    break;

                // Opens the per-app on and off screen. An age group is required first, because
                // that screen gets the age code along with the user record and the known names.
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


                    // Clears the application's isAppUpdated flag so edits made on the next screen
                    // can be told apart.
                    GryphonApplication.getInstance().isAppUpdated=false;
                    fragmentManager=getFragmentManager();
                    fragmentTransaction=fragmentManager.beginTransaction();
                    AppOnOffFragment appOnOffFragment=new AppOnOffFragment();

                    // The two bundles differ only in type: imgEditUser when editing, imgAddUser
                    // otherwise.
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



                    // Replacing frmRoot and adding to the back stack lets back return here, where
                    // init takes the returning-instance path.
                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter,R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot,appOnOffFragment,"AppOnOffFragment");
                    fragmentTransaction.addToBackStack("AppOnOffFragment");
                    fragmentTransaction.commit();

                        break;

                // Changing the picture needs a connection because the chosen image is uploaded
                // right after cropping.
                case R.id.imgUser:

                    hideKeyboardAndclearFocueonUserName();
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logI("Click on profile image : showImageChooser ");
                        showImageChooser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

                    break;


                // Delete needs a connection and then asks for confirmation.
                case R.id.lblDelete:
                    disableUserName();

                    if (Utilities.haveInternet(thisActivity)) {
                        actionDeleteUser();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

                    break;

                // Save does nothing while valueChanged is false. When changes were made but match
                // the saved record, it shows the no-changes alert instead of saving.
                case R.id.lblSave:

                    disableUserName();

                    Utilities.hideSoftKeyboard(thisActivity);

                    if (Utilities.haveInternet(thisActivity)) {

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


                // Opens the weekly schedule screen. A device needing a firmware update, as
                // reported by the helper, stops here, and an age group is required.
                case R.id.rytAllowInternetSchedule:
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

                    // Both branches build the same bundle: action_type Add, this user_id,
                    // EditSchedule or imgAddUser as the mode, the age code and empty selected_day
                    // and array_times.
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

                // Opens the VPN screen with the current VPN values so it starts from them; an age
                // group is required first.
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

                    // The age code and the edit or add mode go along so the VPN screen can apply
                    // its own rules.
                    bundle = new Bundle();
                    bundle.putSerializable("user_id", user_id);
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

                // Opens the screen-time editor for the day shown, using the transaction begun at
                // the top of onClick.
                case R.id.lblScreenTimeTimer:

                    bundle = new Bundle();
                    bundle.putSerializable("user_id", user_id);

                    if (from.equals("UserDetailsFragment.imgEditUser")) {
                        bundle.putSerializable("type", "EditSchedule");
                    } else {
                        bundle.putSerializable("type", "imgAddUser");
                    }

                    // The label's tag must hold integer text. Any other value throws
                    // NumberFormatException, and a missing tag throws NullPointerException. The
                    // day goes as text, which is how ScreenTimeAddNewTimeFragment reads it.
                    bundle.putSerializable("selected_day", "" + Integer.parseInt(lblScreenTimeTimer.getTag().toString()));

                    ScreenTimeAddNewTimeFragment sttool= new ScreenTimeAddNewTimeFragment();
                    sttool.setArguments(bundle);

                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter,R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, sttool, "ScreenTimeAddNewTimeFragment");
                    fragmentTransaction.addToBackStack("ScreenTimeAddNewTimeFragment");
                    fragmentTransaction.commit();


                    break;

                // Tapping an age row marks the screen changed even when that row is already
                // selected; only an unselected row changes the group and its defaults.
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

                // Tapping the name opens it for editing only in edit mode and only while the edit
                // icon is visible, which fixed users never have.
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
     * LinearLayoutManager whose horizontal scrolling can be turned off with setScrollEnabled; it
     * starts enabled.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        /**
         * Returning the flag lets a caller freeze horizontal scrolling without changing the
         * adapter.
         */
        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        /**
         * An IndexOutOfBoundsException during layout is logged and swallowed instead of crashing,
         * so that pass lays out nothing further.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UsersFragment CustomGridLayoutManager for UserList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }
}
