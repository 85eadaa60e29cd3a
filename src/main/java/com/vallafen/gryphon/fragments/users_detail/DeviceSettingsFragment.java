/*
 * Lets a user rename one device, assign it to a user or change its device type, and delete it.
 * onCreateView binds the views, and init seeds the working strings from the DeviceBean argument.
 * It then shows either the users grid (rows from tbl_UserList) or the device-type grid, depending
 * on whether DeviceUtils counts the type as IoT. mHandler is handed to both grid adapters; the
 * selection messages it receives move the "yes" mark, update strUserId or strDeviceType and set
 * valueChanged. Save and delete each queue a loader, a blocking POST task and a closing step on a
 * single-thread executor, so the UI steps run around the request in that order.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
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
import com.vallafen.gryphon.decorator.GridDivider;
import com.vallafen.gryphon.tasks.DashboardDbInsertFromStringTask;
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

import org.json.JSONObject;

public class DeviceSettingsFragment extends Fragment {

    /**
     * Root view kept across onCreateView calls, so returning from the back stack reuses the same
     * inflated tree, and init runs again on it.
     */
    View v;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    Unbinder unbinder;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblDeviceName)
    EditText lblDeviceName;
    @BindView(R.id.imgDeviceImage)
    ImageView imgDeviceImage;
    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lnrSelctionBar)
    LinearLayout lnrSelctionBar;
    @BindView(R.id.lblUserSelecter)
    TextView lblUserSelecter;
    @BindView(R.id.lblDeviceTypeSelecter)
    TextView lblDeviceTypeSelecter;
    @BindView(R.id.frmUsers)
    FrameLayout frmUsers;
    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;
    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;
    @BindView(R.id.frmDevices)
    FrameLayout frmDevices;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;

    /**
     * Created on the first showUsers call that finds rows. Later calls hand it the rebuilt list
     * instead of making a new one, so the grid divider is only ever added once.
     */
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    GridLayoutManager deviceSettingsUsersLayoutManager;

    /**
     * Created on the first showDevices call with a non-empty list and reused afterwards, as with
     * the users adapter.
     */
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;
    GridLayoutManager deviceSettingsDevicesLayoutManager;

    /**
     * Refilled from tbl_UserList on each non-IoT showUsers call. mHandler treats the position it
     * receives as an index into this list.
     */
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<>();
    /**
     * Replaced by the list from DeviceUtils on each showDevices call. The device branch of
     * mHandler indexes it by position in the same way.
     */
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<>();
    /**
     * Compared in the delete flow to decide whether a second back-stack entry is popped.
     */
    String from = "";

    /**
     * Device being edited, taken from the "data" argument. init reads data.device_type and
     * DeleteDeviceTask reads data.device_id, so the fragment expects that argument to be present.
     */
    DeviceBean data;
    /**
     * Index of the row that held the "yes" mark before the latest user tap. It keeps its previous
     * value, starting at 0, when no row was marked.
     */
    int user_list_old_position = 0;
    /**
     * Same role as user_list_old_position, for the device-type grid.
     */
    int device_list_old_position = 0;
    /**
     * Gate for Save. Any edit of the name field after init sets it, and so does each selection in
     * either grid. While it is false, Save does nothing.
     */
    boolean valueChanged = false;

    /**
     * Working copies of the DeviceBean fields. mHandler overwrites strUserId and strDeviceType on
     * selection, and EditDeviceTask sends these values. An empty string means "not set" in the
     * checks in init and actionEditDeviceUsers.
     */
    String strDeviceType = "";
    String strUserId = "";
    String strLastSeen = "";
    String strInternetStatus = "";
    String strDeviceId = "";
    String StrDeviceName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // dbConnect and the bottom bar come from the host, so the cast ties this fragment to
        // HomeActivity; any other host throws ClassCastException here.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_settings, container, false);
        }

        // Binding runs again on every call, including when the cached v is reused, so the
        // @BindView fields always point into the current tree.
        unbinder = ButterKnife.bind(DeviceSettingsFragment.this, v);
        // Bar colours are set only on Android M and later. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set for setStatusBarColor and setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init runs on every onCreateView, so the working strings are reset from the argument and
        // earlier grid selections are discarded each time the view is recreated.
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the arguments and clears the app-wide isDeviceUpdated flag, which only a successful
     * save or delete sets back to true. It then wires the click listeners, picks the starting tab
     * and hooks the back key.
     */
    void init(View v) {
        getArgs();
        GryphonApplication.getInstance();
        GryphonApplication.isDeviceUpdated = false;

        // Each view gets its own OnClick instance; the listener dispatches on the clicked view's
        // id.
        frmBackArrow.setOnClickListener(new OnClick());
        imgDeviceImage.setOnClickListener(new OnClick());
        lblDeviceDelete.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        lblUserSelecter.setOnClickListener(new OnClick());
        lblDeviceTypeSelecter.setOnClickListener(new OnClick());

        // Delete is hidden when the device has no user or its type is exactly "TV". For example, a
        // "TV" device with a user still gets no delete option.
        if (strUserId.equals("") || strDeviceType.equals("TV")) {
            lblDeviceDelete.setVisibility(View.GONE);
        } else {
            lblDeviceDelete.setVisibility(View.VISIBLE);
        }

        // IoT types open on the device-type tab, because showUsers refuses user assignment for
        // them; every other type opens on the users tab.
        if (DeviceUtils.isIotDevice(strDeviceType)) {
            switchUserDeviceLayouts("devices");
        } else {
            switchUserDeviceLayouts("users");
        }

        // The text is set before the watcher is attached, so loading the stored name does not
        // count as a change.
        lblDeviceName.setText(StrDeviceName);
        lblDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even one that restores the original text, marks the screen as changed.
                valueChanged = true;
            }
        });
        // The large icon starts from the argument's type; mHandler swaps it when another type is
        // picked.
        imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));

        // The root takes focus so that its key listener receives the hardware back key. Back on
        // key-down is routed through frmBackArrow, which hides the keyboard and pops like the
        // on-screen arrow. Key-up and every other key return false and pass on.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    } else return false;
                }
                return false;
            }
        });
    }

    /**
     * Copies the argument's fields into the working strings. With no arguments or no "data" key,
     * data stays null and the strings keep their current values.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (DeviceBean) getArguments().getSerializable("data");

                strDeviceType = data.device_type;
                strUserId = data.user_id;
                strLastSeen = data.last_seen;
                strDeviceId = data.device_id;
                StrDeviceName = data.device_name;
            }
        }
    }

    @Override
    public void onResume() {
        // The host's bottom bar is hidden while this screen is resumed and shown again on pause,
        // so the screen revealed after it has the bar back.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only "users" is tested, and any other value, such as "devices", shows the type grid. For
     * "users", the IoT check chooses between the "can't assign" message and the real list.
     */
    void switchUserDeviceLayouts(String which) {
        if (which.equals("users")) {
            if (DeviceUtils.isIotDevice(strDeviceType)) {
                showUsers(true);
            } else {
                showUsers(false);
            }
        } else {
            showDevices();
        }
    }

    /**
     * Styles the left tab as active and tags imgDeviceImage with "users". When isDeviceType is
     * true, the grid is replaced by a message and the database is not read.
     */
    void showUsers(boolean isDeviceType) {
        imgDeviceImage.setTag("users");
        frmDevices.setVisibility(View.GONE);
        frmUsers.setVisibility(View.VISIBLE);
        lblUserSelecter.setBackgroundResource(R.drawable.left_curved_orange_fill_rect);
        lblUserSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.white));
        lblDeviceTypeSelecter.setBackgroundResource(R.drawable.right_curved_orange_outline_rect);
        lblDeviceTypeSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
        if (isDeviceType) {
            rvUsers.setVisibility(View.GONE);
            lblNoUsers.setVisibility(View.VISIBLE);
            lblNoUsers.setText(res.getString(R.string.cant_assign_user_for_this_device_type));
        } else {

            // The select runs inside a transaction that is marked successful and ended before any
            // row is read. Rows are read from the cursor afterwards, and the cursor is closed at
            // the end of this branch.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from " +
                        "tbl_UserList", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            // The list is cleared in place and refilled, and the same list object is what the
            // adapter receives here.
            lstUsersBeen.clear();
            // The cursor starts before the first row and each pass advances it once, so getCount
            // passes read every row once, in query order.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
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
                // Selection marking and adapter setup run once, on the last row, after every row
                // is in lstUsersBeen. With an empty tbl_UserList the loop body never runs; that
                // case is handled after the loop.
                if (i == cursor.getCount() - 1) {
                    // Marks the device's current user. When no id matches, or strUserId is empty,
                    // no row is marked.
                    if (!strUserId.equals("")) {
                        for (UsersBean usersBean : lstUsersBeen) {
                            if (usersBean.user_id.equals(strUserId)) {
                                usersBean.selected = "yes";
                            }
                        }
                    }
                    if (lstUsersBeen.size() > 0) {
                        rvUsers.setVisibility(View.VISIBLE);
                        lblNoUsers.setVisibility(View.GONE);
                        // The adapter, a 3-column vertical GridLayoutManager and a GridDivider
                        // built from the 15dp and 1dp dimensions are set up once. A later call
                        // passes the rebuilt list to setNewList and refreshes, so decorations do
                        // not pile up.
                        if (deviceSettingsUsersAdapter == null) {
                            deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen, mHandler);
                            deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, LinearLayoutManager.VERTICAL, false);
                            rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);
                            GridDivider gridDivider = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                            rvUsers.addItemDecoration(gridDivider);
                            rvUsers.setAdapter(deviceSettingsUsersAdapter);
                        } else {
                            deviceSettingsUsersAdapter.setNewList(lstUsersBeen);
                            deviceSettingsUsersAdapter.notifyDataSetChanged();
                        }
                        // Tells RecyclerView that its own size does not change with the adapter's
                        // contents.
                        rvUsers.setHasFixedSize(true);

                    } else {
                        rvUsers.setVisibility(View.GONE);
                        lblNoUsers.setVisibility(View.VISIBLE);
                        lblNoUsers.setText(res.getString(R.string.no_devices_found));
                    }
                }
            }
            // Empty table: the loop body never ran, so the no-users message is shown here instead.
            if (cursor.getCount() == 0) {
                rvUsers.setVisibility(View.GONE);
                lblNoUsers.setVisibility(View.VISIBLE);
                lblNoUsers.setText(res.getString(R.string.lbl_no_users));
            }
            // Closed on both the empty and non-empty paths once all rows are copied into beans.
            cursor.close();
        }
    }

    /**
     * Mirror of showUsers with the right tab active and the tag "devices". The list comes from
     * DeviceUtils, with no database read.
     */
    void showDevices() {
        lblUserSelecter.setBackgroundResource(R.drawable.left_curved_orange_outline_rect);
        lblUserSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
        lblDeviceTypeSelecter.setBackgroundResource(R.drawable.right_curved_orange_fill_rect);
        lblDeviceTypeSelecter.setTextColor(Utilities.getColor(thisActivity, R.color.white));
        imgDeviceImage.setTag("devices");
        frmDevices.setVisibility(View.VISIBLE);
        frmUsers.setVisibility(View.GONE);


        // The old list is emptied before the field points at the new one, so an adapter still
        // holding the old object sees no rows until setNewList.
        lstDeviceImagesBeen.clear();
        lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();
        try {
            // Orders by device_type, ignoring case. For example, "camera" and "Laptop" compare as
            // "CAMERA" and "LAPTOP", so camera comes first. Any exception thrown while sorting,
            // such as a null device_type, is ignored and the list is used as it stands.
            Collections.sort(lstDeviceImagesBeen, new Comparator<DeviceImagesBean>() {
                public int compare(DeviceImagesBean o1, DeviceImagesBean o2) {
                    return o1.device_type.toUpperCase().compareTo(o2.device_type.toUpperCase());
                }
            });
        } catch (Exception ignored) {
        }
        // Exact, case-sensitive name match marks the current type. Other entries keep the selected
        // value they came with.
        if (!strDeviceType.equals("")) {
            for (DeviceImagesBean deviceImagesBean : lstDeviceImagesBeen) {
                if (deviceImagesBean.device_type.equals(strDeviceType)) {
                    deviceImagesBean.selected = "yes";
                }
            }
        }
        if (lstDeviceImagesBeen.size() > 0) {
            rvDevices.setVisibility(View.VISIBLE);
            lblNoDevices.setVisibility(View.GONE);
            // Same build-once pattern as the users grid. USER_SETTINGS_DEVICE mode is set only
            // when the adapter is created.
            if (deviceSettingsDevicesAdapter == null) {
                deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen, mHandler);
                deviceSettingsDevicesAdapter.setAdapterType(DeviceSettingsDevicesAdapter.USER_SETTINGS_DEVICE);
                deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, LinearLayoutManager.VERTICAL, false);
                rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);
                GridDivider gridDivider1 = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                rvDevices.addItemDecoration(gridDivider1);
                rvDevices.setAdapter(deviceSettingsDevicesAdapter);
            } else {
                deviceSettingsDevicesAdapter.setNewList(lstDeviceImagesBeen);
                deviceSettingsDevicesAdapter.notifyDataSetChanged();
            }
            rvDevices.setHasFixedSize(true);

        } else {
            // Empty type list: the no-devices label is shown with whatever text the layout gives
            // it, since no text is set here.
            rvDevices.setVisibility(View.GONE);
            lblNoDevices.setVisibility(View.VISIBLE);
        }
    }


    // DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION: a user was picked in the users grid,
    // DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION: a device type was picked in the devices grid
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pos = 0;
            Bundle bundle;

            // Both cases read msg.obj as a Bundle carrying an int "position". Any other what
            // value, or a Bundle without "position", changes nothing.
            switch (msg.what) {

                case Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION:
                    bundle = (Bundle) msg.obj;
                    if (bundle.containsKey("position")) {
                        pos = bundle.getInt("position");
                        // One pass both records the old mark and moves it. If row 2 is marked and
                        // row 5 is tapped, old becomes 2, row 2 becomes "no" and row 5 "yes", and
                        // only rows 2 and 5 are redrawn. Tapping the row already marked redraws
                        // that row twice.
                        int i = 0;
                        for (UsersBean usersBean : lstUsersBeen) {
                            if (usersBean.selected.equals("yes")) {
                                user_list_old_position = i;
                            }
                            if (i == pos) {
                                usersBean.selected = "yes";
                                // valueChanged is set even when the same user is tapped again.
                                strUserId = usersBean.user_id;
                                valueChanged = true;
                            } else {
                                usersBean.selected = "no";
                            }
                            i++;
                        }
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
                        deviceSettingsUsersAdapter.notifyItemChanged(pos);

                    }
                    break;

                case Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION:
                    bundle = (Bundle) msg.obj;
                    if (bundle.containsKey("position")) {
                        pos = bundle.getInt("position");
                        int i = 0;
                        for (DeviceImagesBean deviceImagesBean : lstDeviceImagesBeen) {
                            if (deviceImagesBean.selected.equals("yes")) {
                                device_list_old_position = i;
                            }
                            if (i == pos) {
                                deviceImagesBean.selected = "yes";
                                strDeviceType = deviceImagesBean.device_type;
                                Utilities.logE("device_category: " + deviceImagesBean.device_category);
                                // Items in the "iot" category make the large icon unclickable; any
                                // other category makes it clickable.
                                if (deviceImagesBean.device_category.equals("iot")) {
                                    imgDeviceImage.setClickable(false);
                                } else {
                                    imgDeviceImage.setClickable(true);
                                }
                                // The icon is redrawn from the newly stored strDeviceType through
                                // the activity's UI thread.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String device_type = strDeviceType;
                                        imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(device_type));
                                    }
                                });

                                valueChanged = true;
                            } else {
                                deviceImagesBean.selected = "no";
                            }
                            i++;
                        }
                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_old_position);
                        deviceSettingsDevicesAdapter.notifyItemChanged(pos);

                        // After a type change the users tab is shown again. For an IoT type it
                        // shows the message instead of the list. A user picked earlier stays in
                        // strUserId, but EditDeviceTask sends an empty user_id for IoT types.
                        if (DeviceUtils.isIotDevice(strDeviceType)) {
                            showUsers(true);
                        } else {
                            showUsers(false);
                        }
                    }
                    break;
            }
        }
    };


    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // The keyboard is hidden first so it does not stay open over the screen shown
                    // after the pop.
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblDeviceDelete:
                    actionDeleteDevice();
                    break;
                case R.id.lblDeviceTypeSelecter:
                    switchUserDeviceLayouts("devices");
                    break;

                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Save with nothing changed sends no request and shows no message.
                    if (valueChanged) {
                        actionEditDeviceUsers();
                    }
                    break;
                case R.id.lblUserSelecter:
                    switchUserDeviceLayouts("users");
                    break;
            }
        }
    }

    /**
     * Shows a yes/no confirmation. aprocDeleteDevice's runnable follows the yes label and bproc's
     * empty runnable follows the no label. Any exception from building or showing the dialog is
     * printed and swallowed.
     */
    void actionDeleteDevice() {
        try {
            new DialogHandler().Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_device),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocDeleteDevice(),
                    bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks run in order and the first failure alerts and stops. For example, a name of "  "
     * trims to "" and gets the name alert even when the type is also missing. An IoT type with no
     * user passes the third check.
     */
    void actionEditDeviceUsers() {
        StrDeviceName = lblDeviceName.getText().toString().trim();
        if (StrDeviceName.equals("")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_Device_Name));
        } else if (strDeviceType.equals("")) {
            Utilities.showAlert(thisActivity,
                    thisActivity.getResources().getString(R.string.please_select_device_type));
        } else if (!DeviceUtils.isIotDevice(strDeviceType) && strUserId.equals("")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_a_valid_User));
        } else {
            if (Utilities.haveInternet(thisActivity)) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // A single-thread executor runs its tasks one at a time in submission order, so
                // the loader shows first, EditDeviceTask then blocks this thread for the whole
                // request, and the closing step below starts only after it returns. The closing
                // step always ends the loader, but closes the screen only when the request
                // returned status "ok".
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                            }
                        });
                    }
                });

                // Kept final so the closing step can read its status after it has run. status
                // stays "" when the request throws or the reply has no "status", so the screen
                // then stays open.
                final EditDeviceTask editDeviceTask = new EditDeviceTask();
                executorService.submit(editDeviceTask);

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                if (!editDeviceTask.status.equals("ok")) {
                                    return;
                                }
                                GryphonApplication.getInstance();
                                GryphonApplication.isDeviceUpdated = true;
                                // Two back-stack entries are popped on success.
                                thisActivity.getFragmentManager().popBackStack();
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });
                    }
                });
                // shutdown lets the three queued tasks finish, then lets the thread end; no
                // further tasks are accepted.
                executorService.shutdown();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        }
    }

    /**
     * Runs on the executor's thread and blocks it for the POST. status, message and strResponse
     * hold the parsed reply for the closing step to read.
     */
    class EditDeviceTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";

        String api_command = "";


        @Override
        public void run() {
            try {
                // The URL is API_SERVER_URL, then edit_device_api, then "/" and the ID from
                // ApplicationPreferences.getDeviceID. That same ID goes in the device_id field,
                // while client_device_id names the device being edited.
                String server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormDataModels = new ArrayList<>();
                arrFormDataModels.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                arrFormDataModels.add(new FormDataModel("name", StrDeviceName));
                arrFormDataModels.add(new FormDataModel("client_device_id", strDeviceId));
                // IoT types send an empty user_id whatever strUserId holds.
                if (DeviceUtils.isIotDevice(strDeviceType)) {
                    arrFormDataModels.add(new FormDataModel("user_id", ""));
                } else {
                    arrFormDataModels.add(new FormDataModel("user_id", strUserId));
                }
                arrFormDataModels.add(new FormDataModel("device_type", strDeviceType));

                ArrayList<FormDataModel> requestHeaders = new ArrayList<>();
                requestHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                requestHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same value of 15 is passed for all three timeouts; its unit is whatever
                // OkHttpHelper applies.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);

                okHttpHelper.setApiUrl(server_url + api_command);
                okHttpHelper.setHeaders(requestHeaders);
                okHttpHelper.setParameters(arrFormDataModels);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // Blocks until a reply arrives or the call fails. A reply that is not a JSON
                // object throws in the JSONObject constructor and ends in the catch below.
                strResponse = okHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // On "ok" nothing visible happens here; the closing step queued in
                    // actionEditDeviceUsers ends the loader and pops.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server message, or "" when the reply has no "message" key,
                                // goes through checkForTokenInvalidMsg before it is shown.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply without a "status" key gets a toast with
                    // pause_or_unpause_user_failed.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.pause_or_unpause_user_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The timeout alert is skipped when the fragment is no longer attached to its
                // activity.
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
     * Returns the dialog's yes action. The connectivity check runs when the action runs, not when
     * it is built.
     */
    public Runnable aprocDeleteDevice() {
        return new Runnable() {
            @Override
            public void run() {

                if (Utilities.haveInternet(thisActivity)) {

                    // Four tasks run in order on one thread: show the "deleting" loader, run the
                    // blocking delete request, end the loader, then pop. Each UI step is posted
                    // through runOnUiThread, so the main thread sees them in the same order as any
                    // posts DeleteDeviceTask made.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting));
                                }
                            });
                        }
                    });
                    executorService.submit(new DeleteDeviceTask());
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                        }
                    });
                    // Runs after the request whatever its result, popping one entry and a second
                    // only when from equals "UserDetailsFragment.imgEditUser".
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.getFragmentManager().popBackStack();
                                    if (from.equals("UserDetailsFragment.imgEditUser")) {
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
        };
    }

    /**
     * Same request shape as EditDeviceTask, but it posts delete_device_api with only device_id and
     * client_device_id, and handles its own success on the UI thread.
     */
    class DeleteDeviceTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";

        String api_command = "";

        @Override
        public void run() {

            try {
                String server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_device_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormDataModels = new ArrayList<>();
                arrFormDataModels.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                // Takes the device id straight from data rather than from strDeviceId.
                arrFormDataModels.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> requestHeaders = new ArrayList<>();
                requestHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                requestHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);

                okHttpHelper.setApiUrl(server_url + api_command);
                okHttpHelper.setHeaders(requestHeaders);
                okHttpHelper.setParameters(arrFormDataModels);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("ok")) {

                        // The full reply goes to DashboardDbInsertFromStringTask on a separate
                        // single-thread executor, which runs alongside the UI updates below.
                        // shutdown still lets that one task finish.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new DashboardDbInsertFromStringTask(thisActivity, dbConnect, strResponse));
                        executorService.shutdown();

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.device_deleted_successfully));
                                GryphonApplication.getInstance();
                                // Raises the app-wide flags that record a user-list refresh and a
                                // device change.
                                GryphonApplication.isUSerFragmentRefresh = true;
                                GryphonApplication.getInstance();
                                GryphonApplication.isDeviceUpdated = true;
                                // Pops one entry from this task's own success path, in addition to
                                // the pop the executor chain in aprocDeleteDevice posts later.
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply without "status" shows the delete_device_failed alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.delete_device_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Same attachment check as EditDeviceTask before showing the timeout alert.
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
     * Returns the dialog's no action, which does nothing beyond whatever the dialog itself does on
     * that choice.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }
}
