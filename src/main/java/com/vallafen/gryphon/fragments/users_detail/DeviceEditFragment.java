/*
 * Edits one device's name, type and assigned user, or deletes it, starting from a DeviceBean in
 * the arguments. getArgs copies the bean into working strings. switchUserDeviceLayouts then swaps
 * between a user grid read from tbl_UserList and a sorted device-type grid, whose adapters report
 * taps to mHandler. Taps and the name field's Done action update those strings and call
 * actionEditDeviceUsers, which queues progress, EditDeviceTask and a refresh-and-close step on one
 * single-thread executor. Deletion asks for confirmation and then runs DeleteDeviceTask the same
 * way. A receiver held between onResume and onPause locks the name field again when the keyboard
 * closes.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsDevicesAdapter;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsUsersAdapter;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.datamodels.users.DeviceImagesBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.tasks.DashboardDbInsertFromStringTask;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertFromStringTask;
import com.vallafen.gryphon.tasks.DevicesListDbInsertTask;
import com.vallafen.gryphon.tasks.GetNetworkOfflineDataInsertTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by HomeActivity, because onCreateView and onResume cast the activity to it to
 * reach its database connection and bottom bar. Most state lives in package-private fields shared
 * between the UI thread, mHandler and the Runnable tasks run on executor threads.
 */
public class DeviceEditFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgDeviceImage)
    ImageView imgDeviceImage;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;
    /**
     * imgEdit enables this field and disableDeviceName disables it again. Its trimmed text is what
     * actionEditDeviceUsers stores in StrDeviceName for the request.
     */
    @BindView(R.id.lblDeviceName)
    EditText lblDeviceName;
    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.lblDeviceTypeSelecter)
    TextView lblDeviceTypeSelecter;
    @BindView(R.id.lblUserSelecter)
    TextView lblUserSelecter;
    @BindView(R.id.lnrSelctionBar)
    LinearLayout lnrSelctionBar;
    @BindView(R.id.frmDevices)
    FrameLayout frmDevices;
    @BindView(R.id.frmUsers)
    FrameLayout frmUsers;
    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblDeviceEditHeader)
    TextView lblDeviceEditHeader;
    /**
     * Hidden in init; when clicked it starts a save only if valueChanged is set.
     */
    @BindView(R.id.lblSave)
    TextView lblSave;
    /**
     * Kept across onCreateView calls. When the fragment comes back from the back stack, the same
     * view tree is reattached with the image tag and adapters set earlier, instead of being
     * inflated again.
     */
    View v;
    Activity thisActivity;
    Unbinder unbinder;
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;
    GridLayoutManager deviceSettingsUsersLayoutManager;
    GridLayoutManager deviceSettingsDevicesLayoutManager;
    /**
     * Backing list for the user grid. showUsers clears and refills it, and mHandler changes each
     * bean's selected flag in place.
     */
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<UsersBean>();
    /**
     * Backing list for the device-type grid; showDevices points it at the list DeviceUtils returns
     * on each call.
     */
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<DeviceImagesBean>();
    /**
     * Compared in the delete flow: when it equals "UserDetailsFragment.imgEditUser", a second back
     * stack entry is popped.
     */
    String from = "";
    /**
     * Indexes of the tile that was selected before the latest tap, found while scanning the list,
     * so the adapter can redraw that tile deselected. They keep their previous value when no tile
     * was marked.
     */
    int user_list_old_position = 0, device_list_old_position = 0;
    /**
     * Set by any edit of the name field and by a tile tap whose position is found in the list.
     * lblSave and the tile handlers start a save only while it is true.
     */
    boolean valueChanged = false;
    /**
     * Working copies of the device's fields, seeded from data in getArgs and changed by
     * selections. EditDeviceTask sends these values, not the bean's.
     */
    String strDeviceType = "";
    String strUserId = "";
    String strLastSeen = "";
    String strInternetStatus = "";
    String strDeviceId = "";
    String StrDeviceName = "";
    /**
     * Header text taken from the "type" argument; getArgs also puts it back into the header when
     * it takes the old-instance branch.
     */
    String strEditType = "";
    /**
     * Status string of the last edit response. EditDeviceTask writes it on the executor thread,
     * and the result step queued after the task on the same single-thread executor reads it.
     */
    String str_status = "";
    /**
     * Created in onResume and released in onPause, so it is null while the fragment is paused.
     */
    KeyBoardCloseReceiver keyBoardCloseReceiver;

    /**
     * Shared database helper taken from HomeActivity rather than opened here.
     */
    DatabaseConnection dbConnect;

    /**
     * Resources of the hosting activity, set in onCreateView and used later by alerts and tasks.
     */
    Resources res;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The activity, database and resources must be set before init runs, since init and
        // everything it triggers read these fields.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        // Inflates only on the first call. Later calls reuse v, and ButterKnife below rebinds the
        // fields to that same tree.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_settings, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // From Android M, the status and navigation bars take this screen's colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            // let the window draw the system bar backgrounds so their colors can be set
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);

        return v;
    }

    /**
     * onPause already unregisters the receiver and nulls the field, so this unregisters only when
     * the field is still set at this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyBoardCloseReceiver != null)
            thisActivity.unregisterReceiver(keyBoardCloseReceiver);
    }

    void init(View vv) {
        // getArgs must run first because it fills data and the working strings that the name
        // field, icon and listeners below depend on.
        getArgs();

        GryphonApplication.getInstance();
        // Cleared on entry and set to true by the save result step, as a static flag on
        // GryphonApplication.
        GryphonApplication.isDeviceUpdated = false;

        // Each view gets its own OnClick instance. Each instance dispatches on the clicked view's
        // id, so any of them can handle every case.
        frmBackArrow.setOnClickListener(new OnClick());
        imgDeviceImage.setOnClickListener(new OnClick());
        lblDeviceDelete.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());

        lblUserSelecter.setOnClickListener(new OnClick());
        lblDeviceTypeSelecter.setOnClickListener(new OnClick());
        imgEdit.setOnClickListener(new OnClick());

        lblSave.setVisibility(View.INVISIBLE);

        if (!strUserId.equals("") || strDeviceType.equals("TV")) {
           lblDeviceDelete.setVisibility(View.GONE);
        } else
            lblDeviceDelete.setVisibility(View.GONE);


        // The name is filled before the TextWatcher is attached, so loading the stored name does
        // not set valueChanged.
        lblDeviceName.setText(StrDeviceName);

        lblDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change marks the screen as changed, even one that restores the original
                // text.
                valueChanged = true;
            }
        });

        //Loading correct icon
        imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));


        // Generic types ("unknown", empty or "Others") get a grey circle behind the icon, and
        // other types a transparent background. mHandler repeats the same rule when the type
        // changes.
        if (data.device_type.equals("unknown") || data.device_type.equals("") || data.device_type.equals("Others")) {
            imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        } else
            imgDeviceImage.setBackgroundResource(android.R.color.transparent);

        // The root view takes focus so that its key listener receives the hardware back key.
        vv.setFocusableInTouchMode(true);
        vv.requestFocus();
        vv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN fires once per press. The back key is rerouted to
                // frmBackArrow so the keyboard is hidden before the back stack pops, and returning
                // true stops the default back handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        // Done on the keyboard validates and saves the name directly, without going through
        // lblSave or checking valueChanged.
        lblDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utilities.hideSoftKeyboard(thisActivity);

                    // Checks run on the trimmed text: "" or only spaces give the empty-name alert,
                    // and one character such as "A" gives the length alert.
                    if (lblDeviceName.getText().toString().trim().length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_device_name));
                        return true;
                    } else if (lblDeviceName.getText().toString().trim().length() < 2) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters));
                        return true;
                    } else {
                        // With a connection, an unchanged name does nothing. A changed name is
                        // saved at once when a user is assigned. For an unassigned device ("None"
                        // or ""), it is saved only when the type is IoT; otherwise the user is
                        // asked to assign it first.
                        if (Utilities.haveInternet(thisActivity)) {
                            if (data.device_name.equals(lblDeviceName.getText().toString().trim())) {

                            } else {
                                if (strUserId.equals("None") || strUserId.equals("")) {

                                    if (DeviceUtils.isIotDevice(strDeviceType)) {
                                        actionEditDeviceUsers();
                                    } else
                                        Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));
                                } else
                                    actionEditDeviceUsers();
                            }
                        } else
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    // The Done action is consumed in each branch, including failed validation, so
                    // the IME does not apply its default handling.
                    return true;
                }
                // Other editor actions fall through to default handling.
                return false;
            }
        });

    }

    /**
     * Device being edited, read from the "data" argument. init dereferences it with no check, so
     * that argument is required. mHandler also writes a new device_type into it after a type
     * change.
     */
    DeviceBean data;

    /**
     * Chooses between restoring the previously open panel and reading fresh values from the
     * arguments.
     */
    void getArgs() {
        try {

            if (getArguments() != null) {

                // onPause adds "oldInstance" to the arguments. On return, if the reused view's
                // image tag says the user panel was open, only that panel and header are restored
                // and the working strings keep their current values. Otherwise the bean is read
                // again, which resets strDeviceType, strUserId and the name to the argument
                // values.
                if (getArguments().containsKey("oldInstance") && imgDeviceImage.getTag() != null && imgDeviceImage.getTag().toString().trim().equals("users")) {
                    lblDeviceEditHeader.setText(strEditType);
                    switchUserDeviceLayouts("users");
                } else {
                    if (getArguments().containsKey("data")) {
                        data = (DeviceBean) getArguments().getSerializable("data");
                        strDeviceType = data.device_type;
                        strUserId = data.user_id;
                        strLastSeen = data.last_seen;
                        strDeviceId = data.device_id;
                        StrDeviceName = data.device_name;
                    }

                    // A "type" argument hides the tab bar and opens one panel directly. Exactly
                    // "Select type" opens the device-type grid, and any other value opens the user
                    // grid. In the user case, showUsers replaces this header with the select_User
                    // string unless the type is IoT.
                    if (getArguments().containsKey("type")) {
                        lnrSelctionBar.setVisibility(View.GONE);
                        strEditType = getArguments().getString("type");

                        if (strEditType.equals("Select type")) {
                            lblDeviceEditHeader.setText(strEditType);
                            switchUserDeviceLayouts("devices");
                        } else {
                            lblDeviceEditHeader.setText(strEditType);
                            switchUserDeviceLayouts("users");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here is logged and swallowed; fields not yet assigned keep their
            // defaults.
            Utilities.logErrors("DeviceEdit getArgs : " + e.getLocalizedMessage());
        }
    }

    /**
     * One listener class for all the clickable views, dispatching on view id; ids with no case do
     * nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgEdit:
                    // Unlocks the name field, puts the cursor at the end and opens the keyboard.
                    // The pencil stays hidden until the keyboard-closed broadcast calls
                    // disableDeviceName, which shows it and locks the field again.
                    lblDeviceName.setEnabled(true);
                    lblDeviceName.requestFocus();
                    lblDeviceName.setSelection(lblDeviceName.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEdit.setVisibility(View.INVISIBLE);
                    break;
                case R.id.frmBackArrow:
                    // Hides the keyboard first so it is not left open over the previous screen.
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblDeviceDelete:
                    actionDeleteDevice();
                    break;
                case R.id.lblSave:
                    // Saves only when something changed after setup; the name field's Done action
                    // does not need this flag.
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (valueChanged) {
                        actionEditDeviceUsers();
                    }
                    break;
                case R.id.lblUserSelecter:
                    // The tabs only switch panels; nothing is saved until a tile in the panel is
                    // tapped.
                    switchUserDeviceLayouts("users");
                    break;
                case R.id.lblDeviceTypeSelecter:
                    switchUserDeviceLayouts("devices");
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

        try {
            // A new receiver is created and registered on every resume; onPause unregisters the
            // one held in the field. Registration errors are ignored.
            keyBoardCloseReceiver = new KeyBoardCloseReceiver();
            // The action string must match the one used by the sender of the keyboard-closed
            // broadcast. Because onPause unregisters the receiver, it listens only while the
            // fragment is resumed.
            thisActivity.registerReceiver(keyBoardCloseReceiver, new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
        } catch (Exception e) {

        }

    }

    /**
     * Any status other than "users" opens the device-type grid. For IoT types the user panel opens
     * in restricted mode and shows only a message, since EditDeviceTask sends those devices with
     * an empty user.
     */
    void switchUserDeviceLayouts(String status) {
        if (status.equals("users")) {
            if (DeviceUtils.isIotDevice(strDeviceType))
            {
                showUsers(true);
            } else
                showUsers(false);

        } else {
            showDevices();
        }
    }

    void showUsers(boolean restricted) {
        try {
            // The tag records which panel is open; getArgs reads it on return to restore the user
            // panel.
            imgDeviceImage.setTag("users");

            frmDevices.setVisibility(View.GONE);
            frmUsers.setVisibility(View.VISIBLE);

            // The active tab is filled orange and the other outlined; showDevices swaps the two.
            lblUserSelecter.setBackgroundResource(R.drawable.left_curved_orange_fill_rect);
            lblUserSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.white));
            lblDeviceTypeSelecter.setBackgroundResource(R.drawable.right_curved_orange_outline_rect);
            lblDeviceTypeSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));


            // Restricted mode hides the grid and shows the reason, without reading the database.
            if (restricted) {
                rvUsers.setVisibility(View.GONE);
                lblNoUsers.setVisibility(View.VISIBLE);
                lblNoUsers.setText(res.getString(R.string.cant_assign_user_for_this_device_type));
            } else {
                lblDeviceEditHeader.setText(thisActivity.getResources().getString(R.string.select_User));

                // The query runs inside a transaction on the writable database that is committed
                // straight away. Rows come back with the highest index_id first.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {

                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Cleared before refilling so repeated visits do not duplicate users or
                // placeholders.
                lstUsersBeen.clear();


                // Selection marking, the trailing placeholder and adapter setup all happen in the
                // last iteration, which also runs once for an empty tbl_UserList so the add-user
                // tile and notice are still shown.
                for (int i = 0; i < Math.max(cursor.getCount(), 1); i++) {

                    // The guard stops the single pass over an empty table from reading a row.
                    // Example: 3 rows run passes 0 to 2, each adding a bean, and pass 2 also adds
                    // the placeholder, giving 4 entries. 0 rows run one pass that adds only the
                    // placeholder.
                    if (cursor.moveToNext()) {

                    UsersBean bean = new UsersBean();

                    bean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    bean.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                    bean.number_of_devices = cursor.getString(cursor.getColumnIndex("number_of_devices"));
                    bean.active_hours = cursor.getString(cursor.getColumnIndex("active_hours"));
                    bean.age_profile = cursor.getString(cursor.getColumnIndex("age_profile"));
                    bean.filter_mode = cursor.getString(cursor.getColumnIndex("filter_mode"));
                    bean.profile_picture = cursor.getString(cursor.getColumnIndex("profile_picture"));

                    bean.internet_status = cursor.getString(cursor.getColumnIndex("internet_status"));
                    bean.safe_search = cursor.getString(cursor.getColumnIndex("safe_search"));
                    bean.bed_time = cursor.getString(cursor.getColumnIndex("bed_time"));
                    bean.work_time = cursor.getString(cursor.getColumnIndex("work_time"));
                    bean.devices = cursor.getString(cursor.getColumnIndex("devices"));


                    lstUsersBeen.add(bean);
                    }
                    if (i == Math.max(cursor.getCount(), 1) - 1) {
                        // Highlights the device's current user by exact id match; other beans keep
                        // the selected value they were built with.
                        if (!strUserId.equals("")) {
                            for (UsersBean usersBean : lstUsersBeen) {
                                if (usersBean.user_id.equals(strUserId)) {
                                    usersBean.selected = "yes";
                                }
                            }
                        }

                        // trailing placeholder entry for the "add user" tile
                        UsersBean bean1 = new UsersBean();
                        bean1.user_name = "##add_user##";
                        lstUsersBeen.add(bean1);

                        if (lstUsersBeen.size() > 0) {
                            rvUsers.setVisibility(View.VISIBLE);
                            // The grid stays visible so the add-user tile can still be reached,
                            // and the no-users notice appears beside it when the table is empty.
                            lblNoUsers.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
                            lblNoUsers.setText(res.getString(R.string.lbl_no_users));

                            // The adapter and a 3-column vertical grid are created on the first
                            // load; later loads pass in the refilled list and redraw. mHandler
                            // receives the adapter's tap messages.
                            if (deviceSettingsUsersAdapter == null) {
                                deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen, mHandler);
                                deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, LinearLayoutManager.VERTICAL, false);

                                rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);
                                rvUsers.setAdapter(deviceSettingsUsersAdapter);
                            } else {
                                deviceSettingsUsersAdapter.setNewList(lstUsersBeen);
                                deviceSettingsUsersAdapter.notifyDataSetChanged();
                            }
                            rvUsers.setHasFixedSize(true);
                        } else {
                            rvUsers.setVisibility(View.GONE);
                            lblNoUsers.setVisibility(View.VISIBLE);
                            lblNoUsers.setText(res.getString(R.string.no_devices_found));
                        }
                    }

                }
                // The cursor is closed once the loop has built the list.
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged, and the panel keeps whatever state was set before the failure.
            Utilities.logErrors("DeviceEdit mHandler showUsers : " + e.getLocalizedMessage());
        }
    }

    void showDevices() {
        try {
            // Mirrors showUsers: the device-type tab is filled and the user tab outlined.
            lblUserSelecter.setBackgroundResource(R.drawable.left_curved_orange_outline_rect);
            lblUserSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
            lblDeviceTypeSelecter.setBackgroundResource(R.drawable.right_curved_orange_fill_rect);
            lblDeviceTypeSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.white));

            imgDeviceImage.setTag("devices");

            frmDevices.setVisibility(View.VISIBLE);
            frmUsers.setVisibility(View.GONE);

            // The field then points to the list that DeviceUtils returns, and the sort and
            // selection marks below apply to that list.
            lstDeviceImagesBeen.clear();
            lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();

            try {
                // Sorts by device_type without regard to case by comparing uppercased names. For
                // example, "tablet" and "TV" compare as "TABLET" and "TV", so tablet comes first.
                // A failure while sorting is ignored and the returned order is kept.
                Collections.sort(lstDeviceImagesBeen, new Comparator<DeviceImagesBean>() {
                    @Override
                    public int compare(DeviceImagesBean deviceImagesBean1, DeviceImagesBean t1) {
                        return deviceImagesBean1.device_type.toUpperCase().compareTo(t1.device_type.toUpperCase());
                    }
                });
            } catch (Exception e) {

            }

            // Marks the tile whose device_type equals strDeviceType exactly, case included.
            if (!strDeviceType.equals("")) {
                for (DeviceImagesBean deviceImagesBean : lstDeviceImagesBeen) {
                    if (deviceImagesBean.device_type.equals(strDeviceType)) {
                        deviceImagesBean.selected = "yes";
                    }
                }
            }

            // An empty list shows the no-devices label instead of the grid.
            if (lstDeviceImagesBeen.size() > 0) {
                rvDevices.setVisibility(View.VISIBLE);
                lblNoDevices.setVisibility(View.GONE);

                // Created once in USER_SETTINGS_DEVICE mode with a 3-column grid; later calls hand
                // it the new list and redraw.
                if (deviceSettingsDevicesAdapter == null) {
                    deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen, mHandler);
                    deviceSettingsDevicesAdapter.setAdapterType(DeviceSettingsDevicesAdapter.USER_SETTINGS_DEVICE);
                    deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, LinearLayoutManager.VERTICAL, false);

                    rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);
                    rvDevices.setAdapter(deviceSettingsDevicesAdapter);
                } else {
                    deviceSettingsDevicesAdapter.setNewList(lstDeviceImagesBeen);
                    deviceSettingsDevicesAdapter.notifyDataSetChanged();
                }
                rvDevices.setHasFixedSize(true);
            } else {
                rvDevices.setVisibility(View.GONE);
                lblNoDevices.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Utilities.logErrors("DeviceEdit mHandler showDevices : " + e.getLocalizedMessage());
        }
    }

    /**
     * Receives tile taps from both adapters as a Bundle in msg.obj holding "position". The
     * no-argument constructor binds it to the looper of the thread that creates the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // a user tile was selected
                case Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION:
                    try {
                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle.containsKey("position")) {
                            int position = bundle.getInt("position");

                            // old_user_id ends up holding the id of the tapped user, and below it
                            // is compared with the user stored in data.
                            String old_user_id = "";
                            // One pass records the previous selection and makes the tapped tile
                            // the only one marked "yes". Example: with the selection at 1, a tap
                            // at 3 sets user_list_old_position to 1, marks 3 and clears the rest,
                            // and tiles 1 and 3 are redrawn.
                            for (int i = 0; i < lstUsersBeen.size(); i++) {

                                UsersBean bean = lstUsersBeen.get(i);


                                if (bean.selected.equals("yes")) {
                                    user_list_old_position = i;
                                }

                                if (i == position) {
                                    bean.selected = "yes";
                                    strUserId = bean.user_id;
                                    old_user_id = bean.user_id;
                                    valueChanged = true;
                                } else {
                                    bean.selected = "no";
                                }
                            }

                            deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
                            deviceSettingsUsersAdapter.notifyItemChanged(position);

                            Utilities.hideSoftKeyboard(thisActivity);

                            // Saves only when the tapped user differs from the one stored in data;
                            // tapping the current user just moves the highlight.
                            if (!old_user_id.equals(data.user_id)) {
                                if (valueChanged) {
                                    actionEditDeviceUsers();
                                }
                            }

                        }
                    } catch (Exception e) {
                        Utilities.logErrors("DeviceEdit mHandler users : " + e.getLocalizedMessage());
                    }
                    break;
                // a device type tile was selected
                case Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION:
                    try {
                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle.containsKey("position")) {
                            int position = bundle.getInt("position");

                            String sameName = "";
                            for (int i = 0; i < lstDeviceImagesBeen.size(); i++) {

                                DeviceImagesBean bean = lstDeviceImagesBeen.get(i);


                                // Same selection pass as for users. When the tapped tile is found,
                                // the working type, the icon's clickability and the icon itself
                                // are updated.
                                if (bean.selected.equals("yes")) {
                                    device_list_old_position = i;
                                }

                                if (i == position) {
                                    bean.selected = "yes";
                                    strDeviceType = bean.device_type;
                                    sameName = bean.device_type;

                                    Utilities.logE("device_category: " + bean.device_category);

                                    // IoT categories make the icon unclickable, and other
                                    // categories make it clickable again.
                                    if (bean.device_category.equals("iot")) {
                                        imgDeviceImage.setClickable(false);
                                    } else {
                                        imgDeviceImage.setClickable(true);
                                    }

                                    // runOnUiThread runs the block immediately when it is already
                                    // on the UI thread. The icon and background follow the same
                                    // generic-type rule as init.
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(strDeviceType));

                                            if (strDeviceType.equals("unknown") || strDeviceType.equals("") || strDeviceType.equals("Others")) {
                                                imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
                                            } else {
                                                imgDeviceImage.setBackgroundResource(android.R.color.transparent);
                                            }
                                        }
                                    });

                                    valueChanged = true;
                                } else {
                                    bean.selected = "no";
                                }
                            }
                            deviceSettingsDevicesAdapter.notifyItemChanged(device_list_old_position);
                            deviceSettingsDevicesAdapter.notifyItemChanged(position);

                            Utilities.hideSoftKeyboard(thisActivity);

                            // Re-tapping the stored type saves only for an Unmanaged IoT device. A
                            // different type is first written into data, so a later tap on the
                            // same tile counts as unchanged, and then it is saved.
                            if (sameName.equals(data.device_type)) {
                                if (data.category.equals("Unmanaged") && DeviceUtils.isIotDevice(data.device_type))
                                    actionEditDeviceUsers();
                            } else {
                                data.device_type = strDeviceType;
                                if (valueChanged)
                                    actionEditDeviceUsers();
                            }
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("DeviceEdit mHandler devices : " + e.getLocalizedMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks for confirmation with an empty title: "yes" runs aprocDeleteDevice and "no" runs the
     * empty bproc.
     */
    void actionDeleteDevice() {
        try {
            new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_device), thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no), aprocDeleteDevice(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central save path, used by the name's Done action, lblSave and both tile handlers. It
     * validates the input, may open the user panel instead of saving, and otherwise queues the
     * request.
     */
    void actionEditDeviceUsers() {
        try {
            // The trimmed name is stored first, so EditDeviceTask sends it even if a later save is
            // what triggers the request. The checks run in order: empty name, fewer than 2
            // characters, then no device type.
            StrDeviceName = lblDeviceName.getText().toString().trim();
            if (StrDeviceName.equals("")) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_device_name));
            } else if (lblDeviceName.getText().toString().trim().length() < 2) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters));
            } else if (strDeviceType.equals("")) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_device_type));
            } else {

                // Non-IoT decision: with no user and a category other than Unmanaged, the user
                // panel opens. A TV or entertainment type with no user and the Unmanaged category
                // also opens it. Any other case saves when online.
                if (!DeviceUtils.isIotDevice(strDeviceType)) {
                    if (strUserId.equals("") && !data.category.equals("Unmanaged")) {
                        switchUserDeviceLayouts("users");
                    } else {

                        if (DeviceUtils.isTVandEntDevice(strDeviceType)) {
                            if (strUserId.equals("") && data.category.equals("Unmanaged")) {
                                switchUserDeviceLayouts("users");
                            } else {
                                if (Utilities.haveInternet(thisActivity)) {
                                    // One single-thread executor keeps three steps in order: show
                                    // progress on the UI thread, run EditDeviceTask on this
                                    // thread, then post the result handling. The result step
                                    // therefore sees the str_status that the task wrote.
                                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                                    executorService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MessageProgress.startLoading(thisActivity, "Saving changes");
                                                }
                                            });
                                        }
                                    });
                                    executorService.submit(new EditDeviceTask());
                                    executorService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    GryphonApplication.getInstance();
                                                    GryphonApplication.isDeviceUpdated = true;

                                                    // On "ok", the device list refresh runs on its own
                                                    // executor and is not waited for. Closing the screen
                                                    // is queued behind UserListDbInsertTask on another
                                                    // executor, so it runs after that refresh finishes.
                                                    if (str_status.equals("ok")) {
                                                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                                                        executorService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                                        executorService.shutdown();

                                                        ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                                                        executorService1.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                                        executorService1.submit(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MessageProgress.endLoading(thisActivity);
                                                                thisActivity.getFragmentManager().popBackStack();
                                                            }
                                                        });
                                                        executorService1.shutdown();
                                                    } else {
                                                        // Any other status still ends the loading dialog and
                                                        // closes the screen; EditDeviceTask has already
                                                        // posted its alert.
                                                        MessageProgress.endLoading(thisActivity);
                                                        thisActivity.getFragmentManager().popBackStack();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // shutdown lets the queued steps finish and then releases the
                                    // thread.
                                    executorService.shutdown();
                                } else {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                                }
                            }
                        } else {
                            // Types that are neither IoT nor TV or entertainment save directly
                            // once a user is assigned or the category is Unmanaged. The steps
                            // match the branch above.
                            if (Utilities.haveInternet(thisActivity)) {
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.startLoading(thisActivity, "Saving changes");
                                            }
                                        });
                                    }
                                });
                                executorService.submit(new EditDeviceTask());
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                GryphonApplication.getInstance();
                                                GryphonApplication.isDeviceUpdated = true;

                                                if (str_status.equals("ok")) {
                                                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                                                    executorService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                                    executorService.shutdown();

                                                    ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                                                    executorService1.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                                    executorService1.submit(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            MessageProgress.endLoading(thisActivity);

                                                            thisActivity.getFragmentManager().popBackStack();
                                                        }
                                                    });
                                                    executorService1.shutdown();

                                                } else {
                                                    MessageProgress.endLoading(thisActivity);

                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            }
                                        });
                                    }
                                });
                                executorService.shutdown();
                            } else {
                                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                            }
                        }
                    }
                } else {
                    // IoT path: a TV or entertainment type with no user and the Unmanaged category
                    // still opens the user panel. Otherwise the same three-step save runs, and
                    // EditDeviceTask sends an empty user_id.
                    if (DeviceUtils.isTVandEntDevice(strDeviceType) && strUserId.equals("") && data.category.equals("Unmanaged")) {
                        switchUserDeviceLayouts("users");
                    } else if (Utilities.haveInternet(thisActivity)) {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, "Saving changes");
                                    }
                                });
                            }
                        });
                        executorService.submit(new EditDeviceTask());
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        GryphonApplication.getInstance();
                                        GryphonApplication.isDeviceUpdated = true;

                                        if (str_status.equals("ok")) {
                                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                                            executorService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                            executorService.shutdown();

                                            ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                                            executorService1.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                            executorService1.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            });
                                            executorService1.shutdown();

                                        } else {
                                            MessageProgress.endLoading(thisActivity);
                                            thisActivity.getFragmentManager().popBackStack();
                                        }
                                    }
                                });
                            }
                        });
                        executorService.shutdown();
                    } else {
                        // Without a connection nothing is queued and an alert is shown.
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                }

            }
        } catch (Exception e) {
            // Any exception is logged and the screen stays open.
            Utilities.logErrors("DeviceEdit mHandler actionEditDeviceUsers : " + e.getLocalizedMessage());
        }
    }

    /**
     * No-op action for the confirmation dialog's "no" button.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Action for the "yes" button; the connection is checked when the button is pressed, not when
     * the dialog opens.
     */
    public Runnable aprocDeleteDevice() {
        return new Runnable() {
            @Override
            public void run() {

                if (Utilities.haveInternet(thisActivity)) {
                    // Four steps share one thread and run in order: start the loading dialog, call
                    // the delete API, end the dialog, then pop this screen. One more entry is
                    // popped when from equals "UserDetailsFragment.imgEditUser".
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "Deleting");
                        }
                    });
                    executorService.submit(new DeleteDeviceTask());
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.getFragmentManager().popBackStack();
                            if (from.equals("UserDetailsFragment.imgEditUser"))
                                thisActivity.getFragmentManager().popBackStack();
                        }
                    });
                    executorService.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteOREditDelayedPauseforThisDevice(boolean forEdit) {
        JSONArray jsonArrayDevicesDeletingDelayedPause = new JSONArray();
        try {
            jsonArrayDevicesDeletingDelayedPause = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));

            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseDeviceEditFragment : 1 " + jsonArrayDevicesDeletingDelayedPause);

            // Example with forEdit: [A(dev1), B(dev2)] with strDeviceId dev1 becomes [B, A'],
            // where A' holds the new user_id and name. Without forEdit it becomes [B].
            for (int i = 0; i < jsonArrayDevicesDeletingDelayedPause.length(); i++) {
                JSONObject jsonObject = jsonArrayDevicesDeletingDelayedPause.getJSONObject(i);

                if (jsonObject.getString("device_id").equals(strDeviceId)) {
                    if (forEdit) {
                        jsonObject.put("user_id", strUserId);
                        jsonObject.put("device_name", lblDeviceName.getText().toString().trim());

                        jsonArrayDevicesDeletingDelayedPause.remove(i);
                        jsonArrayDevicesDeletingDelayedPause.put(jsonObject);
                    } else {
                        jsonObject.put("pause_time", "");

                        jsonArrayDevicesDeletingDelayedPause.remove(i);
                    }
                }
            }

            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseDeviceEditFragment : 2 " + jsonArrayDevicesDeletingDelayedPause);

            // The result is written back. A stored value that cannot be parsed throws above; the
            // exception is swallowed and preferences stay unchanged.
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesDeletingDelayedPause.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Runs after an edit that saved a user. If the new user has a user-level delayed pause, or its
     * internet_status in tbl_UserList is "paused", the device's own delayed-pause entry is
     * removed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void checkNewUsersDelayedPauseAndDeleteDeviceDelayedPause() {
        JSONArray jsonArrayUsersDeletingDelayedPause = new JSONArray();
        JSONArray jsonArrayDevicesDeletingDelayedPause = new JSONArray();

        boolean pause = false;

        try {

            // Any entry whose user_id equals strUserId sets pause; a parse failure leaves it
            // false.
            jsonArrayUsersDeletingDelayedPause = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));

            for (int i = 0; i < jsonArrayUsersDeletingDelayedPause.length(); i++) {
                JSONObject jsonObject = jsonArrayUsersDeletingDelayedPause.getJSONObject(i);

                if (jsonObject.getString("user_id").equals(strUserId)) {
                    pause = true;
                }
            }
        } catch (Exception e) {

        }

        if (getUserLevelInternet(strUserId).equals("paused")) {
            pause = true;
        }

        if (pause) {

            jsonArrayDevicesDeletingDelayedPause = new JSONArray();
            try {
                jsonArrayDevicesDeletingDelayedPause = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));

                Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInDeviceEditFragment : 1 " + jsonArrayDevicesDeletingDelayedPause);

                for (int i = 0; i < jsonArrayDevicesDeletingDelayedPause.length(); i++) {
                    JSONObject jsonObject = jsonArrayDevicesDeletingDelayedPause.getJSONObject(i);

                    // Matches on both ids. deleteOREditDelayedPauseforThisDevice has just set the
                    // entry's user_id to strUserId, so an entry for this device matches.
                    if (jsonObject.getString("user_id").equals(strUserId) && jsonObject.getString("device_id").equals(strDeviceId)) {
                        jsonArrayDevicesDeletingDelayedPause.remove(i);
                    }
                }

                Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInDeviceEditFragment: 2 " + jsonArrayDevicesDeletingDelayedPause);

                ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesDeletingDelayedPause.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the internet_status of the tbl_UserList row whose user_id equals the argument,
     * taking the last such row if several match. It returns "" when no row matches or the query
     * fails.
     */
    String getUserLevelInternet(String strUserId) {
        String user_id = "";
        String internet_status = "";
        String userInternetStatus = "";

        try {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {

                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList", null);

                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                // Example: with rows for u1 and u2 and argument u2, the result is u2's
                // internet_status; argument u3 gives "".
                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToNext();
                    user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                    internet_status = cursor.getString(cursor.getColumnIndex("internet_status"));

                    if (strUserId.equals(user_id)) {
                        userInternetStatus = internet_status;
                    }
                }
            }
            cursor.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        Utilities.logI("getUserLevelInternet in DeviceEditFragment : " + userInternetStatus);

        return userInternetStatus;
    }

    /**
     * Runs on an executor thread and posts its alerts through runOnUiThread. It reads the working
     * strings when it runs, so it sends the values current at that moment.
     */
    class EditDeviceTask implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);

                // The device id stored in ApplicationPreferences is appended to the path and also
                // sent as device_id, while client_device_id names the device being edited.
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("name", StrDeviceName));
                parameters.add(new FormDataModel("client_device_id", strDeviceId));
                // IoT types are sent with an empty user_id, whatever strUserId holds.
                if(DeviceUtils.isIotDevice(strDeviceType)){
                    parameters.add(new FormDataModel("user_id", ""));
                }else{
                    parameters.add(new FormDataModel("user_id", strUserId));
                }
                parameters.add(new FormDataModel("device_type", strDeviceType));
                parameters.add(new FormDataModel("manufacturer", data.manufacturer));
                parameters.add(new FormDataModel("intrusion_monitoring", data.intrusion_monitoring));
                // Port-forwarding fields are added in their own try, so an exception there skips
                // the rest of them and the request still goes out.
                try {
                    parameters.add(new FormDataModel("port_forwarding", data.port_forwarding));
                    parameters.add(new FormDataModel("port_forwarding_range_rules", data.port_forwarding_rules));
                }catch (Exception e){

                }

                ArrayList<FormDataModel> headers = new ArrayList<>();

                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


                // The helper is given 20 for each timeout and posts the fields as a form. execute
                // returns a string that is parsed as JSON below.
                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(20);
                helper.setWriteTimeout(20);
                helper.setReadTimeout(20);
                helper.setApiUrl(api_url + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");
                strResponse = helper.execute();


                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {

                    // str_status is written before any other branch work, so the result step
                    // queued after this task sees it.
                    status = jsonObject.getString("status");
                    str_status = status;
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");

                    if (status.equals("ok")) {


                        // On success, the stored delayed-pause entry is dropped for IoT devices.
                        // For other devices it is updated to the new user and name, followed by
                        // the paused-user check.
                        if (DeviceUtils.isIotDevice(strDeviceType)) {
                            deleteOREditDelayedPauseforThisDevice(false);

                        } else {
                            deleteOREditDelayedPauseforThisDevice(true);
                            checkNewUsersDelayedPauseAndDeleteDeviceDelayedPause();
                        }

                        // The response is stored for this device and offline network data is
                        // refreshed, each on a separate executor that is not waited for here.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new DevicesDetailsDbInsertFromStringTask(thisActivity, dbConnect, strDeviceId, strResponse));
                        executorService.shutdown();

                        ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                        executorService1.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                        executorService1.shutdown();

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        // Non-ok responses show the server message unless they carry
                        // custom_error_code, in which case no alert is shown.
                        if (!jsonObject.has("custom_error_code")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    // A response without a status field gets a generic failure alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.pause_or_unpause_user_failed));
                        }
                    });
                }

            } catch (final Exception e) {
                e.printStackTrace();
                // Any exception, including a response that is not JSON, shows the timed-out alert,
                // but only while the fragment is attached. str_status keeps its previous value.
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
     * Same request pattern as EditDeviceTask, but it posts only the stored device id and the
     * bean's device_id, with 15 for each timeout.
     */
    class DeleteDeviceTask implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "";

        @Override
        public void run() {
            try {


                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_device_api);

                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();

                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(api_url + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");
                strResponse = helper.execute();


                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {

                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");

                    // On success, the response is written through DashboardDbInsertFromStringTask.
                    // Then, on the UI thread, offline data is refreshed, a toast is shown, the
                    // user-refresh and device-updated flags are set and the screen is popped.
                    if (status.equals("ok")) {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new DashboardDbInsertFromStringTask(thisActivity, dbConnect, strResponse));
                        executorService.shutdown();

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                                executorService1.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                                executorService1.shutdown();

                                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.device_deleted_successfully));
                                GryphonApplication.getInstance();
                                GryphonApplication.isUSerFragmentRefresh = true;

                                GryphonApplication.getInstance();
                                GryphonApplication.isDeviceUpdated = true;
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });

                    } else {
                        // A non-ok status shows the server message; a response with no status
                        // shows a toast instead.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.delete_device_failed));
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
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
     * Undoes imgEdit's unlock: the pencil becomes visible again and the name field is disabled.
     */
    void disableDeviceName() {
        imgEdit.setVisibility(View.VISIBLE);
        lblDeviceName.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here and clearing the field lets onResume register a new receiver and
        // stops onDestroyView from unregistering the same one again.
        if (keyBoardCloseReceiver != null) {
            thisActivity.unregisterReceiver(keyBoardCloseReceiver);
            keyBoardCloseReceiver = null;
        }

        // Marks the arguments so the next getArgs takes the restore branch. getArguments returns
        // the fragment's own Bundle, so the flag stays while the fragment sits on the back stack.
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can change views
     * directly.
     */
    class KeyBoardCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Received Keyboard closed event in DeviceEdit screen");
            disableDeviceName();
        }
    }
}
