/*
 * Shows a device-settings screen that reads the cached device-list response from tbl_OfflineCache,
 * turns it into MyGryphonBean rows for a RecyclerView, and reacts to row messages posted to
 * mHandler to switch the active device, add a new one or change a device picture. Background work
 * runs as Runnables queued on short-lived single-thread executors, so a loading indicator, a
 * network call, a list fetch and a re-read of the cache run in the order they were submitted. A
 * picture change goes from camera or gallery to the CropImage activity, then to
 * UserImageUploadTask, whose returned image URL ChangeDevice posts to the device-update endpoint.
 * A device switch makes ChangeDevice wipe local tables and preferences through DeletePrefAndDb,
 * restore the login values and the chosen device, and fetch fresh data. str_selected_device_id is
 * shared state: the handler, the offline loader and the upload chain all set or read it, so each
 * action works on whichever bean was stored there last.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.adapters.settings.MyGryphonAdapter;
import com.vallafen.gryphon.datamodels.settings.MyGryphonBean;
import com.vallafen.gryphon.tasks.DashboardDbInsertTask;
import com.vallafen.gryphon.tasks.DevicesListDbInsertTask;
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyGryphonFragment extends Fragment {

    /**
     * Request code for the camera capture. All six request codes below are distinct, so
     * onActivityResult and onRequestPermissionsResult can tell the flows apart by value alone.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    /**
     * Copy of a picked gallery image inside the external cache directory, set in the
     * SELECT_PICTURE branch of onActivityResult; its path is what gets handed to the crop screen.
     */
    File cacheFile;
    /**
     * Created in onCreateView and passed to every database-backed task started from this fragment,
     * including the offline list reader and DeletePrefAndDb.
     */
    DatabaseConnection dbConnect;
    /**
     * Request code given to performCrop for a camera photo; its result is uploaded only when the
     * device has internet.
     */
    private static final int CAMERA_PIC__CROP = 1338;
    /**
     * Request code given to performCrop for a gallery image; the GALLERY_PIC_CROP branch checks
     * internet before it checks the result code.
     */
    private static final int GALLERY_PIC_CROP = 1339;
    /**
     * Request code for the gallery pick intent started in performUserGalleryAction.
     */
    private static final int SELECT_PICTURE = 1234;
    /**
     * Runtime-permission request code for CAMERA; a grant goes straight on to
     * performUserCameraAction.
     */
    private static final int CAMERA_PERMISSION = 12401;
    /**
     * Runtime-permission request code for READ_EXTERNAL_STORAGE; a grant goes straight on to
     * performUserGalleryAction.
     */
    private static final int READ_STORAGE_PERMISSION = 12402;
    /**
     * Local path of the picked gallery image. It is a field, so a value from an earlier pick stays
     * set until the next SELECT_PICTURE result overwrites it.
     */
    private String filePath;

    /**
     * Resources of the host activity, captured in onCreateView and read from background threads
     * for alert and loading text.
     */
    Resources res;
    /**
     * Host activity captured in onCreateView. Every background task reads resources and
     * preferences and reaches the UI thread through runOnUiThread on this reference, so the tasks
     * rely on it being set before they run.
     */
    Activity thisActivity;

    /**
     * A new instance is built on every non-empty showDevicesList call, but it is attached to the
     * RecyclerView only when the adapter is first created.
     */
    CustomGridLayoutManager userLayoutManager;
    @BindView(R.id.rvDevicesList)
    RecyclerView rvDevicesList;

    /**
     * Search bar that showDevicesList makes visible only when the list holds more than five
     * devices.
     */
    @BindView(R.id.rlSearchDevices)
    RelativeLayout rlSearchDevices;

    /**
     * Its text filters the adapter from the TextWatcher in init, and only while the field itself
     * is visible.
     */
    @BindView(R.id.txtDeviceSearch)
    EditText txtDeviceSearch;

    @BindView(R.id.lblGryphonIdValue)
    TextView lblGryphonIdValue;

    @BindView(R.id.lblAppVersionValue)
    TextView lblAppVersionValue;

    /**
     * Editable name of the device whose id equals the stored device id. The offline loader fills
     * it; the edit icon enables it, and the end of the upload chain disables it again.
     */
    @BindView(R.id.lblGryphonNameValue)
    EditText lblGryphonNameValue;

    /**
     * Edit icon: tapping it hides the icon and enables the name field, and the end of the upload
     * chain shows it again.
     */
    @BindView(R.id.iv_gryphon_name_edit)
    ImageView iv_gryphon_name_edit;

    /**
     * Refresh icon; OnClick runs callAPIandLoadList(true) for it.
     */
    @BindView(R.id.imgRefresh)
    ImageView imgRefresh;

    /**
     * Container to which loadRepeatersDetails appends one inflated row for each repeater in the
     * cached dashboard response.
     */
    @BindView(R.id.ll_repeaters_details)
    LinearLayout ll_repeaters_details;

    @BindView(R.id.lblSWVersionValue)
    TextView lblSWVersionValue;

    @BindView(R.id.lblHardwareTypeValue)
    TextView lblHardwareTypeValue;

    @BindView(R.id.lblHardwareType)
    TextView lblHardwareType;

    @BindView(R.id.lblSWVersion)
    TextView lblSWVersion;

    @BindView(R.id.lblGryphonId)
    TextView lblGryphonId;

    @BindView(R.id.lblAppVersionHeader)
    TextView lblAppVersionHeader;

    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;

    /**
     * Add-device icon; OnClick shows a confirm dialog whose yes action opens MainActivity with the
     * open_qr extra.
     */
    @BindView(R.id.imgAddRouter)
    ImageView imgAddRouter;

    /**
     * Wrapper around the device list, made visible once showDevicesList receives at least one
     * device.
     */
    @BindView(R.id.llDeviceList)
    LinearLayout llDeviceList;

    /**
     * Header that shows the device count, rewritten only when more than one device is listed.
     */
    @BindView(R.id.lblHeader)
    TextView lblHeader;

    /**
     * Back control; the hardware back key is routed through performClick on it, so both paths
     * share one handler.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Root view kept across onCreateView calls. It is inflated only while null, so a recreated
     * view hierarchy reuses the same root and its bound children.
     */
    View v;
    /**
     * Handle returned by ButterKnife.bind in onCreateView.
     */
    Unbinder unbinder;

    /**
     * Holds the latest parsed device list. The offline loader replaces it on a worker thread and
     * then passes it to showDevicesList on the UI thread.
     */
    List<MyGryphonBean> lstDevicesListAccountBeen = new ArrayList<>();
    /**
     * Created on the first non-empty list with mHandler, so taps inside each row arrive as
     * messages in mHandler; later lists reach it through setNewList.
     */
    MyGryphonAdapter myGryphonAdapter;

    MyGryphonBean init_selected_device_id = new MyGryphonBean();
    /**
     * Device bean that the next ChangeDevice, picture upload or picture removal acts on. Handler
     * messages 111 and 222 set it, message 1001 sets it only on its add and switch paths, and the
     * offline loader sets it to the bean whose device_id equals the stored device id.
     */
    MyGryphonBean str_selected_device_id = new MyGryphonBean();
    /**
     * Absolute path of the camera output file, set before the camera is launched and read again
     * when CAMERA_PIC_REQUEST returns, to be passed to the crop screen.
     */
    private String mCurrentPhotoPath;
    /**
     * Suffix for the fixed camera file name built in createImageFile.
     */
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there. Each case expects msg.obj to be a Bundle holding a serializable
     * MyGryphonBean under "data"; without that key the case does nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
            switch (inputMessage.what) {
                // Message 111 stores the bean as the current selection and opens the picture
                // chooser for it.
                case 111: {
                    Bundle b = (Bundle) inputMessage.obj;
                    if (b.containsKey("data")) {
                        str_selected_device_id = (MyGryphonBean) b.getSerializable("data");
                        showImageChooser(str_selected_device_id);
                    }
                }
                break;
                // Message 222 updates the device record without switching to it: ChangeDevice gets
                // the bean's own is_default, remove_db false and the bean's current picture, then
                // the list is fetched from the API and the cache is read again with isCallAPI
                // true.
                case 222: {
                    Bundle b = (Bundle) inputMessage.obj;
                    if (b.containsKey("data")) {
                        str_selected_device_id = (MyGryphonBean) b.getSerializable("data");
                        // A single-thread executor runs the submitted steps strictly in order:
                        // spinner, update call, API fetch, cache reload. shutdown only stops new
                        // submissions, so the queued steps still finish and the thread then ends.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating) + "...");
                            }
                        });
                        // Passing the bean's own picture means ChangeDevice sends it unchanged. If
                        // that picture is empty, ChangeDevice falls back to the same empty field,
                        // so device_picture is posted as an empty string.
                        executorService.submit(new ChangeDevice(str_selected_device_id, str_selected_device_id.is_default, false, str_selected_device_id.device_picture));
                        executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                        executorService.submit(new GetDeviceListForAccountTaskOffline(true));
                        executorService.shutdown();
                    }
                }

                break;
                // Message 1001 handles the select action on a row: it either adds a device,
                // switches to another device, or does nothing when the row is already the current
                // device.
                case 1001: {
                    Bundle b = (Bundle) inputMessage.obj;
                    if (b.containsKey("data")) {
                        MyGryphonBean item = (MyGryphonBean) b.getSerializable("data");
                        Utilities.logI("Clicked on 'Select' button in the list MyGryphonBean : " + item.device_name + "   " + item.device_id + "    " + item.is_connected + "  Showing error as : " + item.device_name + " is offline. Please check and try again.");

                        // A row named add_device with an empty device_id works as the add-device
                        // entry; confirming the dialog runs aproc_addNew.
                        if (item.device_name.equals("add_device") && item.device_id.equals("")) {
                            str_selected_device_id = (MyGryphonBean) b.getSerializable("data");

                            DialogHandler dialogHandler = new DialogHandler();
                            dialogHandler.Confirm(thisActivity, "",
                                    thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_add_new_device),
                                    thisActivity.getResources().getString(R.string.yes),
                                    thisActivity.getResources().getString(R.string.no), aproc_addNew(), bproc());


                        } else {

                            // Choosing the device whose id already equals the stored device id
                            // falls through with no dialog and no change.
                            if (!ApplicationPreferences.getDeviceID(thisActivity).equals(item.device_id)) {

                                str_selected_device_id = (MyGryphonBean) b.getSerializable("data");
                                String sel_device_name = str_selected_device_id.device_name;

                                // With an empty name the id is shown instead, so the alert never
                                // starts with a blank device label.
                                if (sel_device_name.length() == 0)
                                    sel_device_name = str_selected_device_id.device_id;
                                // Offline devices are refused with an alert, and the return leaves
                                // handleMessage before any dialog or switch.
                                if (str_selected_device_id.is_connected == false) {

                                    Utilities.showAlert(thisActivity, sel_device_name + " is offline. Please check and try again.");
                                    Utilities.logI("Showing error as : " + item.device_name + " is offline. Please check and try again.");
                                    return;
                                } else {
                                    // The confirm text uses the name, or the id when the name is
                                    // empty; for a device with an empty name and id X1 it ends
                                    // with " X1 ?".
                                    String dialog_message = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_switch_to) + " " + item.device_name + " ?";
                                    if (item.device_name.length() == 0)
                                        dialog_message = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_switch_to) + " " + item.device_id + " ?";

                                    Utilities.logI("Are you sure you want to switch to device name" + item.device_name + "   deviceId :  " + item.device_id + " ?  Showing Alert");

                                    // Yes runs aprocSwitch, which reads str_selected_device_id
                                    // only when the user confirms, so the bean stored just above
                                    // is the one that is switched to.
                                    DialogHandler dialogHandler = new DialogHandler();
                                    dialogHandler.Confirm(thisActivity, "",
                                            dialog_message,
                                            thisActivity.getResources().getString(R.string.yes),
                                            thisActivity.getResources().getString(R.string.no), aprocSwitch(item.device_name), bproc());

                                }
                            }

                        }
                    }
                }
                break;
                default:
                    break;
            }

        }
    };

    /**
     * The activity, resources and database helper are captured before inflation, and ButterKnife
     * binding has to come before init because init reads the bound views straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = new DatabaseConnection<>(thisActivity);
        // A root view already kept from an earlier call is reused rather than inflated again.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_mygryphon, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // From Marshmallow on the window draws the system bar backgrounds, which lets the status
        // bar be set to white and the navigation bar to black_trans1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * Hides the host's bottom bar every time this screen resumes. The cast means the fragment must
     * be hosted by HomeActivity, or a ClassCastException is thrown.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Wires the click targets, routes the back key, shows the app version, starts the first list
     * load from the cache and attaches the search filter. Each listener is a separate OnClick
     * instance that switches on the view id.
     */
    void init(View v) {
        Utilities.logI("MyGryphonFragment screen opened");
        frmBackArrow.setOnClickListener(new OnClick());
        imgAddRouter.setOnClickListener(new OnClick());
        iv_gryphon_name_edit.setOnClickListener(new OnClick());
        imgRefresh.setOnClickListener(new OnClick());

        // The root must be focusable in touch mode and hold focus, or it never receives the key
        // events that the listener below handles.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of BACK is consumed; returning true there keeps the default
                // back handling from running for that press, while other keys and up events fall
                // through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // The version name comes from the PackageManager; if the package lookup fails the header
        // is left blank instead of showing a stale value.
        try {
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            lblAppVersionHeader.setText(thisActivity.getResources().getString(R.string.app_version) + ":  " + version);
        } catch (PackageManager.NameNotFoundException e) {
            lblAppVersionHeader.setText("");
        }

        // The first load reads the cached list with isCallAPI and checkTime both true, so a
        // missing, non-ok or at-least-five-minutes-old cache entry triggers an API fetch.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new GetDeviceListForAccountTaskOffline(true, true));
        executorService.shutdown();

        // Only afterTextChanged does work. It filters with the trimmed query while the search
        // field is visible, which happens only with more than five devices, and logs any adapter
        // exception rather than letting it escape.
        txtDeviceSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txtDeviceSearch.getVisibility() == View.VISIBLE) {
                    if (myGryphonAdapter != null) {
                        try {
                            myGryphonAdapter.getFilter().filter(txtDeviceSearch.getText().toString().trim());
                        } catch (Exception e) {
                            Utilities.logErrors("MyGryphon adapter is null : " + e.getLocalizedMessage());
                        }
                    }
                }
            }
        });

    }

    /**
     * Manual refresh. It optionally shows the refreshing_screen spinner, fetches the list through
     * GetDeviceListForAccountTask, re-reads the cache with isCallAPI true and, with loading on,
     * ends the spinner last. The single thread keeps these steps in that order.
     */
    void callAPIandLoadList(boolean withLoading) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        if (withLoading) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, res.getString(R.string.refreshing_screen));
                }
            });
        }
        executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
        // With isCallAPI true, a missing or non-ok cache entry makes the reader call
        // callGetDevicesListAPI(true), which queues one more fetch and a reader with isCallAPI
        // false; that reader calls callGetDevicesListAPI(false), which does nothing, so the
        // fallback happens at most once.
        executorService.submit(new GetDeviceListForAccountTaskOffline(true));
        if (withLoading) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
        }
        executorService.shutdown();
    }

    /**
     * Builds one row for each repeater from the cached dashboard response stored under
     * dashboard_api + "/" + stored device id. The query sits inside a transaction on the writable
     * database, and the cursor is read after the transaction ends.
     */
    void loadRepeatersDetails() {
        try {
            String uniqueId = thisActivity.getResources().getString(R.string.dashboard_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching cache row is used; with no row the method adds nothing.
            if (cursor.getCount() > 0) {

                cursor.moveToNext();
                String data = cursor.getString(cursor.getColumnIndex("data"));
                final JSONObject responseObject1 = new JSONObject(data);

                String status = "";
                if (responseObject1.has("status")) {
                    status = responseObject1.getString("status");
                }
                // Status is compared ignoring case and defaults to empty, so a response without
                // status adds no rows.
                if (status.equalsIgnoreCase("ok")) {
                    JSONArray repeatersList = responseObject1.getJSONObject("data").getJSONArray("repeaters");
                    for (int i = 0; i < repeatersList.length(); i++) {
                        JSONObject row = repeatersList.getJSONObject(i);
                        Utilities.logI("repeater name : " + row.getString("name") + "   " + row.getString("repeater_id"));
                        LayoutInflater inf = (LayoutInflater) thisActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        View v = inf.inflate(R.layout.inflate_repeater_mygryphon, null);
                        TextView lblRepeaterIdMessage = v.findViewById(R.id.lblRepeaterIdMessage);
                        TextView lblRepeaterTypeMessage = v.findViewById(R.id.lblRepeaterTypeMessage);
                        TextView lblRepeaterVersionMessage = v.findViewById(R.id.lblRepeaterVersionMessage);
                        TextView lblRepeaterLocationMessage = v.findViewById(R.id.lblRepeaterLocationMessage);
                        TextView lblConnectionStatusMessage = v.findViewById(R.id.lblConnectionStatusMessage);
                        LinearLayout llRepeaterType = v.findViewById(R.id.llRepeaterType);
                        lblRepeaterIdMessage.setText(thisActivity.getResources().getString(R.string.repeater_Id));
                        lblRepeaterTypeMessage.setText(thisActivity.getResources().getString(R.string.hardware_type));
                        lblRepeaterVersionMessage.setText(thisActivity.getResources().getString(R.string.software_version));
                        lblRepeaterLocationMessage.setText(thisActivity.getResources().getString(R.string.location));
                        lblConnectionStatusMessage.setText(thisActivity.getResources().getString(R.string.connection_status));

                        TextView lblRepeaterId = v.findViewById(R.id.lblRepeaterId);
                        TextView lblRepeaterType = v.findViewById(R.id.lblRepeaterType);
                        TextView lblRepeaterVersion = v.findViewById(R.id.lblRepeaterVersion);
                        TextView lblRepeaterLocation = v.findViewById(R.id.lblRepeaterLocation);
                        TextView lblConnectionStatus = v.findViewById(R.id.lblConnectionStatus);
                        lblRepeaterId.setText(":  " + row.getString("repeater_id"));
                        lblRepeaterVersion.setText(":  " + row.getString("version"));
                        lblRepeaterLocation.setText(":  " + row.getString("location"));
                        lblRepeaterId.setTag(row.getString("repeater_id"));
                        // An explicit hardware_type wins; a missing key or a read error leaves it
                        // empty, and the version length is then tried below.
                        String hardware_type = "";
                        try {
                            if (row.has("hardware_type"))
                                hardware_type = row.getString("hardware_type");
                        } catch (Exception e) {

                        }

                        // Without a hardware_type, a 10-character version gets the first fixed
                        // label and a 13-character version gets the second; any other length
                        // leaves the type empty, and the type line is then hidden.
                        try {
                            if (hardware_type.length() == 0) {
                                if (row.getString("version").length() == 10)
                                    hardware_type = ":  Gryphon";
                                else if (row.getString("version").length() == 13)
                                    hardware_type = ":  Gryphon Guardian";
                            }
                        } catch (Exception e) {
                        }

                        if (hardware_type.length() > 0)
                            lblRepeaterType.setText(hardware_type);
                        else
                            llRepeaterType.setVisibility(View.GONE);

                        // connection_status "true" shows Active, "false" shows Inactive and any
                        // other string shows only the colon; a missing key throws, is ignored, and
                        // leaves the layout's own text.
                        try {
                            String connection_status = row.getString("connection_status");
                            lblConnectionStatus.setText(":  " + (connection_status.equals("true") ? "Active" : (connection_status.equals("false") ? "Inactive" : "")));
                        } catch (Exception e) {

                        }
                        ImageView imgSignalStrength = v.findViewById(R.id.imgSignalStrength);
                        // The signal icon keeps its layout space but is never shown in these rows.
                        imgSignalStrength.setVisibility(View.INVISIBLE);
                        // Rows are appended in response order, and the container background is set
                        // again on each pass.
                        ll_repeaters_details.addView(v);
                        ll_repeaters_details.setBackgroundColor(res.getColor(R.color.grey_day_circle_bg));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" paring the repeaters details in MyGryphonFragment : " + e.getLocalizedMessage());
        }
    }

    /**
     * No-op action used as the negative or dismiss callback for every DialogHandler confirm on
     * this screen.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Yes action for adding a device: it starts MainActivity with extra open_qr set to "yes" and
     * leaves this fragment in place.
     */
    public Runnable aproc_addNew() {
        return new Runnable() {
            @Override
            public void run() {
                Intent j = new Intent(thisActivity, MainActivity.class);
                j.putExtra("open_qr", "yes");
                thisActivity.startActivity(j);
            }
        };
    }

    /**
     * Yes action for a switch. ChangeDevice runs with is_default true and remove_db true, which
     * starts the wipe, restore and refetch chain on success. strDeviceName is used only for the
     * progress text.
     */
    public Runnable aprocSwitch(final String strDeviceName) {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.switching_to) + " " + strDeviceName);
                    }
                });
                executorService.submit(new ChangeDevice(str_selected_device_id, true, true, str_selected_device_id.device_picture));
                executorService.shutdown();
            }
        };
    }

    /**
     * Does nothing when withLoading is false. Offline readers built with isCallAPI false rely on
     * this, because their fallback calls this method with false and so cannot start another fetch.
     */
    void callGetDevicesListAPI(boolean withLoading) {
        if (withLoading) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, "");
                }
            });
            executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
            // The reader queued here uses isCallAPI false, so if the fresh cache is still missing
            // or non-ok no further fetch is started.
            executorService.submit(new GetDeviceListForAccountTaskOffline(false));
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
     * Updates the header, search bar and list for the given devices; an empty list leaves every
     * view as it was.
     */
    void showDevicesList(List<MyGryphonBean> lstDevicesList) {
        Utilities.logI("MyGryphonFragment - devices list before showing : " + lstDevicesList.size());
        // Copying into a new list, clearing and re-adding leaves the same contents in the same
        // order in the caller's list; any exception here is ignored.
        try {
            List<MyGryphonBean> lst = new ArrayList<>();
            lst.addAll(lstDevicesList);
            lstDevicesList.clear();
            lstDevicesList.addAll(lst);
        } catch (Exception e) {
        }
        // With a single device the header keeps its previous text, since the count is written only
        // for two or more.
        if (lstDevicesList.size() > 1)
            lblHeader.setText(res.getString(R.string.gryphon_devices) + " (" + lstDevicesList.size() + ")");
        // Six or more devices show the search bar and five or fewer hide it, so a shrinking list
        // hides it again.
        if (lstDevicesList.size() > 5) {
            rlSearchDevices.setVisibility(View.VISIBLE);
        } else {
            rlSearchDevices.setVisibility(View.GONE);
        }
        if (lstDevicesList.size() > 0) {
            llDeviceList.setVisibility(View.VISIBLE);
            userLayoutManager = new CustomGridLayoutManager(thisActivity);
            userLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // The first non-empty list creates the adapter and attaches it; later calls swap the
            // data in place and notify, keeping scroll and adapter state.
            if (myGryphonAdapter == null) {
                myGryphonAdapter = new MyGryphonAdapter(thisActivity, lstDevicesList, mHandler);
                rvDevicesList.setLayoutManager(userLayoutManager);
                rvDevicesList.setAdapter(myGryphonAdapter);
            } else {
                myGryphonAdapter.setNewList(lstDevicesList);
                myGryphonAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a chooser with three entries when the bean has no picture (take, gallery, cancel) or
     * four when it has one (take, gallery, remove, cancel). Index 2 therefore means cancel or
     * remove depending on the size.
     */
    void showImageChooser(MyGryphonBean selected_attendee_data) {
        try {
            ArrayList<String> filterItems = new ArrayList<String>();
            filterItems.add(thisActivity.getResources().getString(R.string.take_a_picture));
            filterItems.add(thisActivity.getResources().getString(R.string.choose_from_Gallery));
            if (selected_attendee_data.device_picture.length() == 0) {
                filterItems.add(thisActivity.getResources().getString(R.string.cancel));
            } else {
                filterItems.add(thisActivity.getResources().getString(R.string.remove_profile_picture));
                filterItems.add(thisActivity.getResources().getString(R.string.cancel));
            }
            CharSequence cs[] = filterItems.toArray(new CharSequence[filterItems.size()]);
            final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Utilities.logI("Click on take a picture option ");
                        // Without CAMERA permission, a request is sent only on Marshmallow and
                        // later; on older versions a failed check does nothing. requestPermissions
                        // is the fragment's own, so the result comes back to this fragment's
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Utilities.logI("CAMERA_PERMISSION send requestPermissions ");
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                            }
                        } else {
                            Utilities.logI("Camera action performUserCameraAction ");
                            performUserCameraAction();
                        }
                    } else if (which == 1) {
                        Utilities.logI("Click on choose from gallery option ");
                        // The gallery path checks READ_EXTERNAL_STORAGE the same way and asks for
                        // it through the fragment on Marshmallow and later.
                        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Utilities.logI("READ_STORAGE_PERMISSION send requestPermissions ");
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION);
                            }
                        } else {
                            Utilities.logI("Gallery performUserGalleryAction ");
                            performUserGalleryAction();
                        }
                    } else if (which == 2) {
                        // Three entries means index 2 is cancel; otherwise it is remove picture.
                        if (filterItems.size() == 3) {
                            Utilities.logI("Click on cancel option ");
                        } else {
                            Utilities.logI("Click on remove profile picture option ");

                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.removing_picture) + "..");
                                }
                            });
                            // The "remove" value makes ChangeDevice post an empty device_picture;
                            // the list is then fetched again and reloaded from the cache with
                            // isCallAPI true.
                            executorService.submit(new ChangeDevice(str_selected_device_id, str_selected_device_id.is_default, false, "remove"));
                            executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                            executorService.submit(new GetDeviceListForAccountTaskOffline(true));
                            executorService.shutdown();
                        }
                    } else if (which == 3) {
                        Utilities.logI("Click on cancel option ");
                    }
                    // Every choice, including cancel and the permission-request paths, closes the
                    // chooser.
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            // The window title is dropped before show so only the item list appears.
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the fixed output file and, if that works, passes its FileProvider URI (authority is
     * the package name plus ".provider") as EXTRA_OUTPUT. If creation returns null or throws
     * IOException, the camera intent is still started, just without an output location.
     */
    void performUserCameraAction() {
        Intent intentCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = setUpPhotoFile();
            if (file != null) {
                mCurrentPhotoPath = file.getAbsolutePath();
                intentCam.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(thisActivity,
                                thisActivity.getApplicationContext().getPackageName() + ".provider", file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The fragment's startActivityForResult routes the result to this fragment's
        // onActivityResult under CAMERA_PIC_REQUEST.
        startActivityForResult(intentCam, CAMERA_PIC_REQUEST);
    }

    /**
     * Opens a picker over external image media; the result comes back under SELECT_PICTURE.
     */
    void performUserGalleryAction() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentFromGallery.setType("image/*");
        startActivityForResult(intentFromGallery, SELECT_PICTURE);
    }

    /**
     * Wraps createImageFile and records the absolute path as mCurrentPhotoPath whenever a file is
     * returned.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        if (f != null) {
            mCurrentPhotoPath = f.getAbsolutePath();
        }
        return f;
    }

    /**
     * Every capture uses the same name, profile_pic.jpg, in the album directory; an existing file
     * is deleted and recreated empty, so each new photo replaces the previous one at the same
     * path.
     */
    private File createImageFile() throws IOException {
        File albumF = getAlbumDir();
        if (albumF != null) {
            File imageF = new File(albumF + File.separator + "profile_pic" + JPEG_FILE_SUFFIX);
            if (!albumF.exists()) {
                albumF.createNewFile();
            } else {

                if (!imageF.exists()) {
                    imageF.createNewFile();
                } else {
                    imageF.delete();
                    imageF.createNewFile();
                }
            }
            Utilities.logI("createImageFile image file path is not null");
            return imageF;
        } else {
            Utilities.logV("createImageFile image file path is null");
            return null;
        }
    }

    /**
     * Returns a subdirectory named after the package inside the external cache directory. The
     * result is null when storage is not mounted or when mkdirs fails and the directory is still
     * missing; an already existing directory is returned.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(getActivity().getApplicationContext().getExternalCacheDir(), thisActivity.getPackageName());
            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Utilities.logE("CameraSample" + "failed to create directory");
                        return null;
                    } else {
                        Utilities.logE("CameraSample" + "storage directory exists");
                    }
                } else {
                    Utilities.logE("CameraSample" + "failed to create directory");
                }
            } else {
                Utilities.logE("storage null");
            }

        } else {
            Utilities.logE("External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * Starts the simplecropimage CropImage activity on the given file path with scaling on and an
     * equal aspect ratio, so the crop is square. requestCode selects the camera or gallery branch
     * of onActivityResult.
     */
    private void performCrop(String picUri, int requestCode) {
        try {
            Intent cropIntent = new Intent(thisActivity, CropImage.class);

            cropIntent.putExtra("image-path", picUri);
            cropIntent.putExtra("scale", true);
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectY", 2);

            startActivityForResult(cropIntent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            // display an error message
            String errorMessage = thisActivity.getResources().getString(R.string.whoops_your_device_doesnt_support_the_crop_action);
            Utilities.showAlert(thisActivity, errorMessage);
        }
    }

    /**
     * A grant goes straight on to the action that asked for it. A denial, including an empty
     * grantResults array, shows a single-button dialog whose OK opens the app's settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserCameraAction();
                } else {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity, "",
                            thisActivity.getResources().getString(R.string.camera_permission_need_to_capture),
                            thisActivity.getResources().getString(R.string.ok),
                            "", aprocUserCameraPermission(), bproc());
                }
                break;
            }
            case READ_STORAGE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performUserGalleryAction();
                } else {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity, "",
                            thisActivity.getResources().getString(R.string.read_external_storage_permission),
                            thisActivity.getResources().getString(R.string.ok),
                            "", aprocUserReadExternal(), bproc());
                }
                break;
            }
        }
    }

    /**
     * Opens this app's details settings page so the user can grant the camera permission by hand;
     * if no activity handles that action, the general application-management list opens instead.
     */
    public Runnable aprocUserCameraPermission() {
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();
                try {
                    Intent targetIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    targetIntent.setData(Uri.parse("package:" + packageName));
                    startActivity(targetIntent);
                } catch (ActivityNotFoundException anfe) {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(settingsIntent);
                }
            }
        };
    }

    /**
     * Same settings route as the camera case, used after a denied storage permission.
     */
    public Runnable aprocUserReadExternal() {
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();
                try {
                    Intent targetIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    targetIntent.setData(Uri.parse("package:" + packageName));
                    startActivity(targetIntent);
                } catch (ActivityNotFoundException anfe) {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(settingsIntent);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled pick or null data skips the whole branch, and any exception inside it is
            // only printed.
            case SELECT_PICTURE:
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    try {
                        // Before KitKat the real path is read from the MediaStore DATA column of
                        // the returned URI. From KitKat on the stream is decoded into a bitmap and
                        // written out as a JPEG, which yields a file path for the copy step.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Utilities.logV("SELECT_PICTURE Data==>> " + data);
                            Uri selectedImageUri = data.getData();
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = thisActivity.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            cursor.close();
                        } else {
                            Utilities.logV("SELECT_PICTURE Data else==>> " + data);
                            try {
                                InputStream inputStream = thisActivity.getContentResolver().openInputStream(data.getData());
                                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                filePath = saveGalaryImageOnLitkat(bmp);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                        // A null or empty path, for example the "" that saveGalaryImageOnLitkat
                        // returns on failure, skips the crop.
                        if (filePath != null && filePath.length() > 0) {
                            File source = new File(filePath);

                            try {
                                // The image is copied into the external cache under its own name,
                                // so the crop screen works on a copy and not on the gallery
                                // original.
                                cacheFile = new File(thisActivity.getExternalCacheDir(), source.getName());

                                FileUtils.copyFile(source, cacheFile);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            performCrop(cacheFile.getAbsolutePath(), GALLERY_PIC_CROP);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Runs only on RESULT_OK with a non-empty mCurrentPhotoPath; a NullPointerException
            // anywhere in this branch is printed and the crop is skipped.
            case CAMERA_PIC_REQUEST:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (mCurrentPhotoPath != null) {
                            if (!mCurrentPhotoPath.equalsIgnoreCase("")) {
                                // An empty child name makes this the external cache directory
                                // itself, so the photo is also copied into the cache root, while
                                // the crop still receives the original mCurrentPhotoPath.
                                File photo = new File(thisActivity.getExternalCacheDir(), "");
                                String photoPath = photo + File.separator + new File(mCurrentPhotoPath).getName();
                                Utilities.logI("path of toPath: " + photoPath);
                                try {
                                    FileUtils.copyFileToDirectory(new File(mCurrentPhotoPath), photo);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Utilities.logI("path of photo in gallery" + filePath);

                                performCrop(mCurrentPhotoPath, CAMERA_PIC__CROP);
                            }
                        } else {
                            Utilities.logE("mCurrentPhotoPath is null");
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // A successful camera crop is uploaded only with internet; without it an alert is
            // shown. A null image-path extra ends the branch with no upload.
            case CAMERA_PIC__CROP:
                if (resultCode == Activity.RESULT_OK) {
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logV("CAMERA_PIC__CROP Data==>> " + data);
                        final String imagePathCamera = data.getStringExtra("image-path");
                        if (imagePathCamera == null) {
                            return;
                        }

                        // Steps run in order: spinner, upload, end spinner. UserImageUploadTask
                        // queues its follow-up steps on a separate executor of its own, so this
                        // endLoading has no fixed order relative to those steps.
                        if (imagePathCamera != null) {
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.uploading));
                                }
                            });
                            executorService.submit(new UserImageUploadTask(imagePathCamera));
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            executorService.shutdown();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                }

                break;
            // Internet is checked before the result code, so with no connection the alert appears
            // even when the crop was cancelled.
            case GALLERY_PIC_CROP:
                if (Utilities.haveInternet(thisActivity)) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {

                            // Prints the returned extras to standard output whenever result data
                            // is present.
                            System.out.println("------------------------------------  " + data.getExtras());
                        }
                        Utilities.logV("GALLERY_PIC_CROP Data==>> " + data);
                        // The cropped file's path comes back in the image-path extra; when it is
                        // missing only a log line is written and nothing is uploaded.
                        final String imagePathGallery = data.getStringExtra("image-path");
                        if (imagePathGallery == null) {
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image===" + imagePathGallery);
                            return;
                        }

                        if (imagePathGallery != null) {
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image===" + imagePathGallery);
                            Utilities.logV("GALLERY_PIC_CROP Path in cropped image name ===" + new File(imagePathGallery).getName());
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FileProvider.getUriForFile(thisActivity,
                                            thisActivity.getApplicationContext().getPackageName() + ".provider", new File(imagePathGallery));
                                }
                            });
                            // Same spinner, upload and end-spinner sequence as the camera crop, on
                            // its own single-thread executor.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.uploading));
                                }
                            });
                            executorService.submit(new UserImageUploadTask(imagePathGallery));
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            executorService.shutdown();
                        }
                    }


                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
                break;
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG named by the current milliseconds, for example
     * 1700000000000.jpg, into a cache folder inside the app-private directory from getDir. It
     * returns the absolute path, or "" if anything fails.
     */
    private String saveGalaryImageOnLitkat(Bitmap bmp) {
        String filepath = "";
        try {
            ContextWrapper wrapper = new ContextWrapper(thisActivity.getApplicationContext());
            File file = wrapper.getDir(thisActivity.getPackageName(), Context.MODE_PRIVATE);
            file = new File(file + "/cache");
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            file = new File(file, fileName);
            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            // A null bitmap (BitmapFactory returns null for a stream it cannot decode) makes
            // compress throw; the catch then leaves the return value as "".
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            filepath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }

    /**
     * Uploads the cropped file as multipart field profile_picture and, when the server returns an
     * image URL, posts that URL as the device picture through ChangeDevice. Its fields are written
     * on the executor thread and read by the UI runnables it posts.
     */
    class UserImageUploadTask implements Runnable {
        String strResponse = "", status = "", message = "", file_path = "";

        public UserImageUploadTask(String file_path) {
            this.file_path = file_path;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("UserSettings uploading userImage API : " + file_path);
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String file_upload_api = thisActivity.getResources().getString(R.string.file_upload_api);
                OkHttpClient client = new OkHttpClient();
                // The part's media type is "image/" plus the file extension, so crop_1.jpg is sent
                // as image/jpg and a file without an extension as "image/".
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("profile_picture", new File(file_path).getName(),
                                RequestBody.create(MediaType.parse("image/" + FilenameUtils.getExtension(new File(file_path).getName())), new File(file_path)))
                        .build();
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(API_SERVER_URL + file_upload_api))
                        .post(requestBody)
                        .build();

                // execute blocks the executor thread until the body arrives; a network failure or
                // a missing body throws, and the catch below turns that into the timed-out alert.
                strResponse = client.newCall(request).execute().body().string();
                // An exact plain-text reply of "No files were uploaded." is checked before JSON
                // parsing; the failure alert is posted only while the fragment is still added.
                if (strResponse.equals("No files were uploaded.")) {
                    if (isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.image_upload_failed));
                            }
                        });
                    return;
                }

                final JSONObject responseObject = new JSONObject(strResponse);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                    if (responseObject.has("message"))
                        message = responseObject.getString("message");
                    Utilities.logI("UserSettings uploading userImage API response status : " + status);
                    Utilities.logI("UserSettings uploading userImage API response message : " + message);

                    // Here "ok" is compared case-sensitively, unlike the case-insensitive check in
                    // the offline reader.
                    if (status.equals("ok")) {
                        // An ok reply without data does nothing more, so the spinner is ended only
                        // by the caller's final endLoading step.
                        if (responseObject.has("data")) {
                            JSONObject jo = responseObject.getJSONObject("data");
                            String image_url = jo.getString("image");
                            // The follow-up chain runs in order: restart the spinner with updating
                            // text, post the new picture URL for the selected device, show the
                            // uploading spinner, fetch the list, reload from the cache, then on
                            // the UI thread end loading and put the name field back into read-only
                            // mode.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating) + "...");
                                }
                            });
                            // str_selected_device_id is read when this step is built, after the
                            // upload returns, so the bean chosen through message 111 is the one
                            // updated unless something replaced it meanwhile.
                            executorService.submit(new ChangeDevice(str_selected_device_id, str_selected_device_id.is_default, false, image_url));
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.uploading));
                                }
                            });

                            executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                            executorService.submit(new GetDeviceListForAccountTaskOffline(true));
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                            lblGryphonNameValue.setEnabled(false);
                                            iv_gryphon_name_edit.setVisibility(View.VISIBLE);
                                        }
                                    });

                                }
                            });
                            executorService.shutdown();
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
                    if (isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            }
                        });
                }
            } catch (Exception e) {
                Utilities.logErrors("MyGryphon image upload failed : " + e.getLocalizedMessage());
                if (isAdded())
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
     * Clears tbl_UserList, tbl_DevicesList and tbl_OfflineCache, then runs a delete against every
     * name listed in sqlite_master, then clears the SharedPreferences file "key" and sets the log
     * flag to true. Each delete has its own try, so a name that cannot be deleted from, such as an
     * index, is skipped and the rest still run.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {
            try {
                // The name list is read before any delete, so it reflects the schema as it was at
                // the start of the task.
                Cursor c = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");
                try {
                    dbConnect.executeUpdate("delete from tbl_UserList");
                } catch (Exception e) {
                }
                try {
                    dbConnect.executeUpdate("delete from tbl_DevicesList");
                } catch (Exception e) {
                }
                try {
                    dbConnect.executeUpdate("delete from tbl_OfflineCache");
                } catch (Exception e) {
                }
                if (c != null) {
                    // The first moveToNext moves onto row one; the loop then runs getCount times
                    // and moves once more after each row, so every listed name is visited once.
                    if (c.moveToNext()) {
                        for (int i = 0; i < c.getCount(); i++) {
                            Utilities.logV("delete from " + c.getString(c.getColumnIndex("name")));
                            try {
                                dbConnect.executeUpdate("delete from " + c.getString(c.getColumnIndex("name")));
                            } catch (Exception e) {
                            }
                            if (i == (c.getCount() - 1))
                                Utilities.logV("delete finished");
                            c.moveToNext();
                        }
                    }
                    c.close();
                }
                // commit writes the cleared preferences synchronously, so the restore step queued
                // after this task sees empty preferences.
                SharedPreferences.Editor editor = thisActivity.getSharedPreferences("key", ContextWrapper.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();

                ApplicationPreferences.setLog(thisActivity, true);
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors(" DeletePrefAndDb in MyGryphonFragment : " + e.getLocalizedMessage());
            }
        }
    }


    /**
     * Posts the selected device's name, is_default flag and picture to
     * device-details-for-user/update-details/<device_id>. With remove_db set and an ok status it
     * resets local data and reloads everything for the new device; otherwise it ends the spinner,
     * or refreshes the list and shows an alert on failure.
     */
    class ChangeDevice implements Runnable {
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "", selected_picture = "";
        MyGryphonBean selected_device_id = new MyGryphonBean();
        boolean selected_status = false, remove_db = false;

        public ChangeDevice(MyGryphonBean selected_device_id, boolean selected_status, boolean remove_db, String selected_picture) {
            this.selected_device_id = selected_device_id;
            this.selected_status = selected_status;
            this.remove_db = remove_db;
            this.selected_picture = selected_picture;
        }

        @Override
        public void run() {
            try {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String url = "device-details-for-user/update-details/" + selected_device_id.device_id;


                ArrayList<FormDataModel> postParameters = new ArrayList<FormDataModel>();
                postParameters.add(new FormDataModel("device_name", selected_device_id.device_name));
                postParameters.add(new FormDataModel("is_default", selected_status));
                // Picture rule: "remove" sends an empty device_picture, any other non-empty value
                // is sent as given, and an empty value falls back to the bean's own picture.
                if (selected_picture.equals("remove"))
                    postParameters.add(new FormDataModel("device_picture", ""));
                else {
                    if (selected_picture.length() > 0)
                        postParameters.add(new FormDataModel("device_picture", selected_picture));
                    else
                        postParameters.add(new FormDataModel("device_picture", selected_device_id.device_picture));
                }

                ArrayList<FormDataModel> postHeaderParameters = new ArrayList<FormDataModel>();
                postHeaderParameters.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                postHeaderParameters.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                // The device_id header carries the stored current device id, not the target
                // device, which is in the URL path.
                postHeaderParameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // All three timeouts are set to 15 in the units OkHttpHelper uses.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(API_SERVER_URL + url);
                okHttpHelper.setHeaders(postHeaderParameters);
                okHttpHelper.setParameters(postParameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                final JSONObject responseObject = new JSONObject(strResponse);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                    if (responseObject.has("message"))
                        message = responseObject.getString("message");
                    if (status.equals("ok")) {
                        // The login values are read before DeletePrefAndDb runs, because that task
                        // clears the preferences they live in; the next step writes them back with
                        // the new device id.
                        if (remove_db) {
                            String username = ApplicationPreferences.getUserEmail(thisActivity);
                            String password = ApplicationPreferences.getUserPassword(thisActivity);
                            String auth_token = ApplicationPreferences.getToken(thisActivity);
                            String two_factor_authentication = ApplicationPreferences.getTwoFactorAuthentication(thisActivity);
                            String country_code = ApplicationPreferences.getCountryCode(thisActivity);
                            String mobile_number = ApplicationPreferences.getMobileNumber(thisActivity);


                            // Queued order: wipe, restore preferences for the new device, list
                            // fetch, compatible features, dashboard, users, devices, a second list
                            // fetch, offline reload, cancel notifications, end spinner; each step
                            // starts only after the previous one returns.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new DeletePrefAndDb());
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationPreferences.setLog(thisActivity, true);
                                    ApplicationPreferences.setUserEmail(thisActivity, username);
                                    ApplicationPreferences.setUserPassword(thisActivity, password);
                                    ApplicationPreferences.setToken(thisActivity, auth_token);
                                    // The restore reads the shared str_selected_device_id when
                                    // this step runs, for the device id, primary-admin flag,
                                    // hardware type and firmware version.
                                    ApplicationPreferences.setDeviceID(thisActivity, str_selected_device_id.device_id);
                                    ApplicationPreferences.setIsPrimaryAdmin(thisActivity, str_selected_device_id.is_primary_admin);
                                    ApplicationPreferences.setTwoFactorAuthentication(thisActivity, two_factor_authentication);
                                    ApplicationPreferences.setCountryCode(thisActivity, country_code);
                                    ApplicationPreferences.setMobileNumber(thisActivity, mobile_number);
                                    ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, "");
                                    String hardware_type = str_selected_device_id.hardware_type;
                                    // Both "guardian" and ";guardian" are stored as ";guardian";
                                    // any other hardware type, including "", is stored unchanged.
                                    if (hardware_type.equals("guardian") || hardware_type.equals(";guardian")) {
                                        ApplicationPreferences.setQrCode(thisActivity, ";guardian");
                                    } else
                                        ApplicationPreferences.setQrCode(thisActivity, hardware_type);

                                    ApplicationPreferences.setSoftwareVersion(thisActivity, str_selected_device_id.fw_version);
                                }
                            });
                            executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                            executorService.submit(new GetCompatibleFeaturesListTask(thisActivity));
                            executorService.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
                            executorService.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                            executorService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                            executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                            executorService.submit(new GetDeviceListForAccountTaskOffline(false));
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Cancel all notifications
                                            NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.cancelAll();
                                        }
                                    });
                                }
                            });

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
                            executorService.shutdown();
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                        }
                        // Runs for every ok status, whether or not remove_db was set.
                        Utilities.cancelAllJobSchedules(thisActivity, "Settings Logout");
                    } else {
                        // An empty server message is replaced by a default text before the UI
                        // runnable reads it.
                        if (message.length() == 0)
                            message = "Unable to logout. Please try again";
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On "token invalid" the local data is wiped and the spinner is
                                // left running; any other message ends the spinner, refreshes the
                                // list without a spinner and shows the message.
                                if (message.equals("token invalid")) {
                                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                                    executorService.submit(new DeletePrefAndDb());
                                    executorService.shutdown();
                                } else {
                                    MessageProgress.endLoading(thisActivity);
                                    callAPIandLoadList(false);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }

                            }
                        });
                    }
                } else {
                    // A reply without status ends the spinner, refreshes the list and shows the
                    // status_not_found alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            callAPIandLoadList(false);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including unparsable JSON, ends the spinner and shows the
                // timed-out alert without a list refresh.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }

        }
    }

    /**
     * Builds the device list from the cached get-device-list response. isCallAPI decides whether a
     * missing, non-ok or unreadable cache entry falls back to a fetch, and checkTime turns on the
     * five-minute age check.
     */
    class GetDeviceListForAccountTaskOffline implements Runnable {
        boolean isCallAPI = false;
        boolean checkTime = false;

        public GetDeviceListForAccountTaskOffline(boolean isCallAPI) {
            this.isCallAPI = isCallAPI;
        }

        public GetDeviceListForAccountTaskOffline(boolean isCallAPI, boolean checkTime) {
            this.isCallAPI = isCallAPI;
            this.checkTime = checkTime;
        }

        @Override
        public void run() {
            try {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String get_device_list_for_account_api = "device-details-for-user/get-device-list";
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    // The cache key is the API path itself, so this reads the entry stored under
                    // "device-details-for-user/get-device-list".
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + get_device_list_for_account_api + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    if (checkTime) {
                        try {
                            long insert_time = Long.parseLong(cursor.getString(cursor.getColumnIndex("insert_time")));
                            long currenttime = System.currentTimeMillis();
                            // Integer division gives whole minutes; for example an entry stored
                            // 299,999 ms ago counts as 4 minutes and is used, while one stored
                            // 300,000 ms ago counts as 5 and forces a fetch.
                            long diffMinutes = (currenttime - insert_time) / (60 * 1000);
                            Utilities.logI("diffMinutes : " + diffMinutes);
                            // A stale entry closes the cursor and triggers one fetch, whose reader
                            // uses isCallAPI false. An unparsable insert_time is ignored, and the
                            // cached data is used as it stands.
                            if (diffMinutes >= 5) {
                                cursor.close();
                                callGetDevicesListAPI(true);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    cursor.close();

                    final JSONObject responseObject = new JSONObject(data);
                    String status = "";
                    if (responseObject.has("status")) {
                        status = responseObject.getString("status");
                    }
                    if (status.equalsIgnoreCase("ok")) {

                        JSONArray jsonArray = responseObject.getJSONArray("data");

                        List<MyGryphonBean> deviceListArray = new ArrayList<>();
                        Utilities.logI("MyGryphonFragment - devices list response : " + jsonArray.length());
                        // Each array element becomes a bean. Missing optional keys keep the bean's
                        // defaults, and only elements that have device_id are added to the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            MyGryphonBean myGryphonBean = new MyGryphonBean();
                            if (jo.has("_id"))
                                myGryphonBean._id = jo.getString("_id");
                            if (jo.has("device_name"))
                                myGryphonBean.device_name = jo.getString("device_name");
                            if (jo.has("is_primary_admin"))
                                myGryphonBean.is_primary_admin = jo.getBoolean("is_primary_admin");
                            if (jo.has("device_picture"))
                                myGryphonBean.device_picture = jo.getString("device_picture");
                            if (jo.has("version"))
                                myGryphonBean.fw_version = jo.getString("version");
                            String hardware_type = "";
                            try {
                                if (jo.has("hardware_type"))
                                    hardware_type = jo.getString("hardware_type");

                                // "guardian" is stored as ";guardian", matching the form the
                                // switch restore writes to preferences.
                                if (hardware_type.equals("guardian"))
                                    hardware_type = ";guardian";
                                myGryphonBean.hardware_type = hardware_type;
                            } catch (Exception e) {

                            }

                            if (jo.has("is_default")) {
                                myGryphonBean.is_default = jo.getBoolean("is_default");
                                myGryphonBean.is_list_open = jo.getBoolean("is_default");
                            }

                            // When the array holds exactly one device it is forced to default and
                            // open, whatever is_default says.
                            if (jsonArray.length() == 1) {
                                myGryphonBean.is_default = true;
                                myGryphonBean.is_list_open = true;
                            }

                            // The bean is added before repeaters and is_connected are set, which
                            // works because the list holds the same object that the next lines
                            // fill in.
                            if (jo.has("device_id")) {
                                myGryphonBean.device_id = jo.getString("device_id");
                                deviceListArray.add(myGryphonBean);
                            }

                            if (jo.has("repeaters")) {
                                myGryphonBean.repeaters = jo.getJSONArray("repeaters");
                            }

                            if (jo.has("is_connected")) {
                                myGryphonBean.is_connected = jo.getBoolean("is_connected");
                            }
                            try {
                                // The element whose device_id equals the stored id becomes
                                // str_selected_device_id and its name goes into the name field on
                                // the UI thread; if several match, the last one wins, and an
                                // element without device_id throws here and is skipped.
                                if (ApplicationPreferences.getDeviceID(thisActivity).equals(jo.getString("device_id"))) {
                                    final String selectedName = jo.getString("device_name");
                                    str_selected_device_id = myGryphonBean;
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblGryphonNameValue.setText(selectedName);
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }
                        // The field is replaced on the worker thread, and the list is shown only
                        // while the fragment is still added.
                        lstDevicesListAccountBeen = deviceListArray;
                        if (isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDevicesList(lstDevicesListAccountBeen);
                                }
                            });
                    } else {
                        // A cached response whose status is not ok falls back to a fetch only when
                        // isCallAPI is true.
                        callGetDevicesListAPI(isCallAPI);
                    }
                } else {
                    cursor.close();
                    callGetDevicesListAPI(isCallAPI);
                }
            } catch (Exception e) {
                callGetDevicesListAPI(isCallAPI);
            }
        }
    }

    /**
     * Shared click handler; each bound control gets its own instance, and the switch on the view
     * id picks the action.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            DialogHandler dialogHandler = new DialogHandler();
            switch (view.getId()) {
                // Back hides the soft keyboard before popping the fragment back stack, so it does
                // not stay open over the previous screen.
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.imgAddRouter:
                    dialogHandler.Confirm(thisActivity, "",
                            thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_add_new_device),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no), aproc_addNew(), bproc());
                    break;

                case R.id.iv_gryphon_name_edit:
                    // Switches the name into edit mode by hiding the icon, enabling the field and
                    // moving focus to it; leaving edit mode happens at the end of the upload
                    // chain.
                    iv_gryphon_name_edit.setVisibility(View.INVISIBLE);
                    lblGryphonNameValue.setEnabled(true);
                    lblGryphonNameValue.setFocusableInTouchMode(true);
                    lblGryphonNameValue.requestFocus();
                    break;

                case R.id.imgRefresh:
                    callAPIandLoadList(true);
                    break;
            }
        }
    }

    /**
     * LinearLayoutManager whose horizontal scrolling follows isScrollEnabled, which is true by
     * default; vertical scrolling keeps the base behaviour.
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

        /**
         * An IndexOutOfBoundsException thrown during layout is logged and dropped, so that layout
         * pass is skipped and the app keeps running; any other exception still propagates.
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
