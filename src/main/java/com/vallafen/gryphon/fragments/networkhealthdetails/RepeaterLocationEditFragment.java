/*
 * Shows one mesh repeater's details and lets the user change its location, sending the new
 * location to the server and then refreshing the cached mesh data. The arguments choose the
 * layout. With devices_size above 1 the location list is hidden and the connection target and
 * preference are read from the tbl_OfflineCache table; with is_2_4_channel_selection the cached
 * 2.4 GHz channel is shown as well. Cached feature flags in the same table decide whether the
 * connection-preference row and the restart control appear. onPause marks the arguments with
 * "oldInstance", so a view rebuilt from the back stack reads only the cache and skips the network
 * fetches. Taps open MeshPreferenceFragment, ChannelSelectionFragment, a new location-edit
 * instance of this fragment, or a restart confirmation.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.generic.SelectLocation;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.tasks.GetMeshConnectionPreferenceTask;
import com.vallafen.gryphon.tasks.GetWiFiChannelTask;
import com.vallafen.gryphon.tasks.SendRebootRequestTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepeaterLocationEditFragment extends Fragment {
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    Activity thisActivity;
    Resources res;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.iconLocationName)
    TextView iconLocationName;
    @BindView(R.id.iconConnectPreferenceName)
    TextView iconConnectPreferenceName;
    @BindView(R.id.llLocations)
    LinearLayout llLocations;
    @BindView(R.id.rvLocations)
    RecyclerView rvLocations;
    @BindView(R.id.ssLocations)
    ScrollView scLocations;
    @BindView(R.id.lblRepeaterIDName)
    TextView lblRepeaterIDName;
    @BindView(R.id.lblConnectToName)
    TextView lblConnectToName;
    @BindView(R.id.lblConnectPreferenceName)
    TextView lblConnectPreferenceName;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.txtOthers)
    EditText txtOthers;
    /**
     * Set only by mHandler when a location row is tapped, so it stays null until the first tap.
     * The lblNext branch relies on its catch block for that case and falls back to the typed text.
     */
    SelectLocation selectedSelectLocation;
    @BindView(R.id.spinLocation)
    Spinner spinLocation;
    ArrayAdapter arrayAdapter;
    @BindView(R.id.lblSelectLocation)
    TextView lblSelectLocation;
    @BindView(R.id.lblSelectLocationHeader)
    TextView lblSelectLocationHeader;
    @BindView(R.id.lblSpinnerLocation)
    TextView lblSpinnerLocation;
    @BindView(R.id.lblRestartRepeater)
    TextView lblRestartRepeater;
    @BindView(R.id.imgSignalStrength)
    ImageView imgSignalStrength;
    @BindView(R.id.lblLocationName)
    TextView lblLocationName;
    @BindView(R.id.rlConnectPreferenceText)
    RelativeLayout rlConnectPreferenceText;
    DatabaseConnection dbConnect;
    Unbinder unbinder;
    /**
     * Gets one entry per location string in init. It is cleared first so that running init again
     * on a reused view does not add duplicates.
     */
    ArrayList<SelectLocation> lstSelectLocationBean = new ArrayList<>();
    /**
     * Location passed in the arguments, or "" when none was given. If no row equals it, init
     * checks the "Other" row and puts this value into the text field.
     */
    String init_location = "";
    /**
     * Repeater identifier from the arguments. It is used in the write URL, is appended to the
     * connection-preference cache key, and is matched against node_id in the cached channel data.
     */
    String mac_id = "";
    /**
     * Raw cached preference JSON, written by GetMeshConnectionPreferenceTaskOffline on a
     * background thread and handed to MeshPreferenceFragment. It stays "" if the screen is opened
     * before that task has read the cache.
     */
    String strResponseConnectionPreference = "";
    String to_mac = "";
    /**
     * Cached connection preference: 1 is shown as auto, and any other value, including the default
     * 0, is shown as manual.
     */
    int preference = 0;
    /**
     * Taken from the arguments. Above 1 the screen switches to the daisy-chain layout. At exactly
     * 2 the preference row stays hidden, so devices_size 3 with daisy_chain enabled shows it and
     * devices_size 2 never does. A value of 0 marks the location-edit instance.
     */
    int devices_size = 0;
    /**
     * Defaults to devices_size and is replaced by an explicit init_devices_size argument. A
     * location editor opened from a 3-device screen gets devices_size 0 and init_devices_size 3,
     * so after a save it can rebuild the 3-device screen.
     */
    int init_devices_size = 0;
    /**
     * Inflated only once per fragment instance, so returning from the back stack rebinds and
     * re-initialises the same view tree instead of a fresh one.
     */
    View rootView;
    boolean is_2_4_channel_selection = false;
    /**
     * Holds the "2.4GH" object for this node from the cached channel data. It stays an empty
     * object if nothing matched, so ChannelSelectionFragment then receives "{}".
     */
    JSONObject channel_2_4 = new JSONObject();
    @BindView(R.id.view_2_4_channel)
    View view_2_4_channel;
    @BindView(R.id.llDaisyChainItems)
    LinearLayout llDaisyChainItems;
    @BindView(R.id.ll_2G_channel_selection)
    LinearLayout ll_2G_channel_selection;
    @BindView(R.id.lbl_channel_selection)
    TextView lbl_channel_selection;

    /**
     * The activity, resources and database are taken first because init and every task use them,
     * and binding must happen before init touches any view. The cast requires the host to be a
     * ParentActivity; any other host throws ClassCastException here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setup_gryphon_mesh_node, container, false);
        }
        // Binding runs on every view creation, including when rootView is reused, so the fields
        // always point into the current tree.
        unbinder = ButterKnife.bind(this, rootView);
        // The status and navigation bar colours are changed only on API 23 and above; on older
        // devices the window keeps its current bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);


        return rootView;
    }

    /**
     * Adds nothing to the superclass; rootView and the binder stay referenced by the fragment
     * after its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the UI from the arguments, then starts the cache and network loads that fit the mode.
     * getArgs runs before the location list is built because init_location decides which radio row
     * starts checked.
     */
    void init(View v) {
        // The default title is set before getArgs so that a non-empty "name" argument can replace
        // it.
        lblTitle.setText(thisActivity.getResources().getString(R.string.mesh_repeater));
        lblTitle.setAllCaps(true);
        getArgs();
        // Each clickable view gets its own OnClick instance, which routes by view id. A view id
        // missing from the switch there does nothing.
        lblNext.setOnClickListener(new OnClick());
        lblSpinnerLocation.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblSelectLocation.setOnClickListener(new OnClick());
        lblConnectPreferenceName.setOnClickListener(new OnClick());
        iconConnectPreferenceName.setOnClickListener(new OnClick());
        lblRestartRepeater.setOnClickListener(new OnClick());
        lblLocationName.setOnClickListener(new OnClick());
        iconLocationName.setOnClickListener(new OnClick());
        view_2_4_channel.setOnClickListener(new OnClick());
        frmBackArrow.setVisibility(View.VISIBLE);
        spinLocation.setOnItemSelectedListener(new OnItemSelectedListener());
        // The spinner uses the same location_array as the radio list below, so spinner positions
        // and list indices refer to the same strings.
        arrayAdapter = new ArrayAdapter(thisActivity, R.layout.spinner_text, res.getStringArray(R.array.location_array));
        spinLocation.setAdapter(arrayAdapter);
        spinLocation.setSelection(0);
        arrayAdapter.setDropDownViewResource(R.layout.single_choice_dialog);


        // The root view is made focusable and given focus so it receives key events. A back key on
        // ACTION_DOWN is routed to the back arrow, which hides the keyboard and pops the back
        // stack, and returning true keeps the activity from handling back as well. ACTION_UP and
        // all other keys return false.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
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
        // One row is inflated per location string, and the same string is used as both id and
        // name. Because rows are matched by their displayed text, two identical strings would be
        // checked together.
        String[] locations = res.getStringArray(R.array.location_array);
        lstSelectLocationBean.clear();
        llLocations.removeAllViews();
        boolean is_found_selection = false;
        for (int i = 0; i < locations.length; i++) {
            SelectLocation selectLocationBean = new SelectLocation();
            selectLocationBean.location_id = locations[i];
            selectLocationBean.location_name = locations[i];
            lstSelectLocationBean.add(selectLocationBean);
            // attachToRoot is false, so the row is added explicitly at the end of each loop pass,
            // after its listener is set.
            final View viewLocation = LayoutInflater.from(thisActivity).inflate(R.layout.inflate_prioritize, llLocations, false);
            FrameLayout frmBg = viewLocation.findViewById(R.id.frmBg);
            ImageView imgCheck = viewLocation.findViewById(R.id.imgCheck);
            TextView lblDeviceName = viewLocation.findViewById(R.id.lblDeviceName);
            lblDeviceName.setText(selectLocationBean.location_name);
            // The bean is stored in the tag so the shared click listener can tell which row was
            // tapped.
            frmBg.setTag(selectLocationBean);
            imgCheck.setImageResource(R.drawable.radio_off);
            // Matching uses exact, case-sensitive equality. A match on "Other" also shows the text
            // field and Next, and the scroll is posted so it runs after layout, when the list's
            // final height is known.
            if (init_location.equals(selectLocationBean.location_name)) {
                imgCheck.setImageResource(R.drawable.radio_on);
                is_found_selection = true;
                if (init_location.equals("Other")) {
                    lblNext.setVisibility(View.VISIBLE);
                    txtOthers.setVisibility(View.VISIBLE);
                    scLocations.post(new Runnable() {
                        @Override
                        public void run() {
                            scLocations.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
            // Tapping the row that already equals init_location does nothing. For any other row,
            // every row's radio is redrawn and message 1004 is queued to mHandler, which either
            // saves at once or waits for custom text.
            frmBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectLocation selectLocationBeanTemp = (SelectLocation) v.getTag();
                    try {
                        if (init_location.equals(selectLocationBeanTemp.location_name)) {
                            return;
                        }
                    } catch (Exception e) {

                    }
                    try {
                        // The list acts as a radio group. The tapped name is compared with each
                        // row's label text, that row is switched on and every other row off; a row
                        // that fails to update is skipped by the inner catch.
                        for (int i = 0; i < llLocations.getChildCount(); i++) {
                            try {
                                View view = llLocations.getChildAt(i);
                                ImageView imgCheckTemp = view.findViewById(R.id.imgCheck);
                                TextView lbl_deviceNameTemp = view.findViewById(R.id.lblDeviceName);
                                String deviceNameTemp = lbl_deviceNameTemp.getText().toString();
                                if (selectLocationBeanTemp.location_name.toString().equals(deviceNameTemp)) {
                                    imgCheckTemp.setImageResource(R.drawable.radio_on);
                                } else {
                                    imgCheckTemp.setImageResource(R.drawable.radio_off);
                                }
                            } catch (Exception e) {
                            }

                        }
                    } catch (Exception e) {
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", selectLocationBeanTemp);
                    // The flag is set on the same bean instance that sits in the bundle, before
                    // the message is sent.
                    selectLocationBeanTemp.isSelected = true;
                    Message msg = new Message();
                    msg.what = 1004;
                    msg.obj = bundle;
                    mHandler.sendMessage(msg);
                }
            });
            llLocations.addView(viewLocation);
        }

        // No row equalled init_location, so it is treated as custom text. For init_location
        // "Attic", the "Other" row is checked and the field shows "Attic"; for "", "Other" is
        // checked with an empty field. The cursor goes to the trimmed length, which is never
        // longer than the text, so it lands before any trailing spaces.
        if (is_found_selection == false) {
            try {
                for (int i = 0; i < llLocations.getChildCount(); i++) {
                    try {
                        View view = llLocations.getChildAt(i);
                        ImageView imgCheckTemp = view.findViewById(R.id.imgCheck);
                        TextView lbl_deviceNameTemp = view.findViewById(R.id.lblDeviceName);
                        String deviceNameTemp = lbl_deviceNameTemp.getText().toString();
                        if (deviceNameTemp.equals("Other")) {
                            imgCheckTemp.setImageResource(R.drawable.radio_on);
                            txtOthers.setText(init_location);
                            lblNext.setVisibility(View.VISIBLE);
                            txtOthers.setVisibility(View.VISIBLE);
                            scLocations.post(new Runnable() {
                                @Override
                                public void run() {
                                    scLocations.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                            txtOthers.setSelection(txtOthers.getText().toString().trim().length());
                        }
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            }
        }
        // The "--" placeholders stay until GetMeshConnectionPreferenceTaskOffline replaces them
        // with cached values, or puts "--" back when none are found.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblConnectToName.setText("--");
                lblConnectPreferenceName.setText("--");
            }
        });

        // Both controls start hidden. checkFeaturesList can only make them visible, and it runs
        // synchronously here, so it sees these reset states every time.
        lblRestartRepeater.setVisibility(View.INVISIBLE);
        rlConnectPreferenceText.setVisibility(View.GONE);
        checkFeaturesList();
        // One thread runs the queued steps in order: show the loader, read the cache, then for a
        // new instance fetch from the network and read the cache again, then end the loader. The
        // second cache read therefore starts only after the network task returns.
        if (devices_size > 1) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader) + "..");
                }
            });
            executorService.submit(new GetMeshConnectionPreferenceTaskOffline());
            // getArguments() is dereferenced without a null check here. This branch needs the
            // fragment to have arguments, even though getArgs tolerates their absence.
            if (!getArguments().containsKey("oldInstance")) {//only for new instance
                executorService.submit(new GetMeshConnectionPreferenceTask(thisActivity, dbConnect, mac_id));
                executorService.submit(new GetMeshConnectionPreferenceTaskOffline());
            }

            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            // shutdown only stops new submissions; the queued steps still run, and the thread ends
            // after the last one.
            executorService.shutdown();

            // In daisy-chain mode the location controls are made INVISIBLE rather than GONE, so
            // they keep their space in the layout.
            llDaisyChainItems.setVisibility(View.VISIBLE);
            lblSelectLocationHeader.setVisibility(View.INVISIBLE);
            llLocations.setVisibility(View.INVISIBLE);
            lblNext.setVisibility(View.INVISIBLE);
            txtOthers.setVisibility(View.INVISIBLE);
            // This runs after checkFeaturesList, so with 2 devices the preference row stays hidden
            // even when the daisy_chain feature is enabled.
            if (devices_size <= 2) {
                rlConnectPreferenceText.setVisibility(View.GONE);
            }
        }
        // Same cache-network-cache ordering as above, without a loader. ll_2G_channel_selection is
        // set explicitly in both branches, so a reused view never keeps a stale visibility.
        if (is_2_4_channel_selection) {
            ll_2G_channel_selection.setVisibility(View.VISIBLE);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new GetWiFiChannelTaskOffline());
            if (!getArguments().containsKey("oldInstance")) {//only for new instance
                executorService.submit(new GetWiFiChannelTask(thisActivity, dbConnect));
                executorService.submit(new GetWiFiChannelTaskOffline());
            }
            executorService.shutdown();
        } else {
            ll_2G_channel_selection.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the arguments into fields and labels; with no arguments every field keeps its
     * default. init_devices_size is first copied from devices_size and then replaced by its own
     * key if present, so this order decides which value wins.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("mac_id")) {
                mac_id = getArguments().getString("mac_id");
            }
            if (getArguments().containsKey("location")) {
                init_location = getArguments().getString("location");
            }
            String name = "";
            if (getArguments().containsKey("name")) {
                name = getArguments().getString("name");
            }
            // An empty name keeps the default title set in init.
            if (name.length() > 0) {
                lblTitle.setText(name);
            }
            if (getArguments().containsKey("devices_size")) {
                devices_size = getArguments().getInt("devices_size");
                init_devices_size = getArguments().getInt("devices_size");
            }
            if (getArguments().containsKey("init_devices_size")) {
                init_devices_size = getArguments().getInt("init_devices_size");
            }
            if (getArguments().containsKey("is_2_4_channel_selection")) {
                is_2_4_channel_selection = getArguments().getBoolean("is_2_4_channel_selection");
            }

            if (mac_id.length() > 0) {
                lblRepeaterIDName.setText(mac_id);
            }
            if (init_location.length() > 0) {
                lblLocationName.setText(init_location);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is hidden whenever this screen resumes inside HomeActivity; nothing here
        // shows it again.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The arguments bundle lives as long as the fragment, so this flag is still there when the
        // view is rebuilt from the back stack, and init then reads only the cache.
        super.onPause();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }

    }

    /**
     * A Handler built with no looper argument is bound to the looper of the thread that constructs
     * this fragment. For message 1004, choosing "Other" shows the text field and Next. Any other
     * choice clears the text and triggers Next at once, so the save runs before the controls are
     * hidden; performClick ignores visibility. Only EmptyStackException is caught here, so other
     * exceptions are not handled in this method.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1004) {
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    // The bundle is never parcelled, so getSerializable returns the same bean
                    // instance that was put in it.
                    selectedSelectLocation = (SelectLocation) bundle.getSerializable("data");
                    Utilities.logI("Selected location : " + selectedSelectLocation.location_name);
                    if (selectedSelectLocation.location_name.equals("Other")) {
                        lblNext.setVisibility(View.VISIBLE);
                        txtOthers.setVisibility(View.VISIBLE);
                        scLocations.post(new Runnable() {
                            @Override
                            public void run() {
                                scLocations.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    } else {
                        txtOthers.setText("");
                        lblNext.performClick();
                        lblNext.setVisibility(View.GONE);
                        txtOthers.setVisibility(View.GONE);
                    }
                } catch (EmptyStackException e) {
                    Utilities.logI("Selected location error : " + e.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * Merges newer data into the cached network-data entry keyed by the network_data URL plus "/"
     * and the device id. For "mesh", data.mesh_view from data_list is stored as network_hierarchy;
     * for "speed_test_data", the top-level speed_test_data object is copied. Any other type
     * rewrites the entry unchanged with a new insert_time. Nothing is written unless the entry
     * exists with status "ok" and a data object.
     */
    void storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(String data_list, String update_type) {
        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.network_data_api)+"/" + ApplicationPreferences.getDeviceID(thisActivity);
            // The lookup runs inside a transaction, but the cursor is read only after
            // endTransaction, when moveToFirst executes the query.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            boolean found = cursor.moveToFirst();
            String data = found ? cursor.getString(cursor.getColumnIndex("data")) : "";
            cursor.close();
            if (found) {
                JSONObject responseObject = new JSONObject(data);
                String status = "";
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        if (responseObject.has("data")) {
                            JSONObject dataObj = responseObject.getJSONObject("data");
                            try {
                                JSONObject dataListObj = new JSONObject(data_list);
                                if (update_type.equals("mesh")) {
                                    JSONArray network_hierarchy = dataListObj.getJSONObject("data").getJSONArray("mesh_view");
                                    // put replaces any existing network_hierarchy, so the cache
                                    // keeps only the latest mesh view.
                                    dataObj.put("network_hierarchy", network_hierarchy);
                                } else if (update_type.equals("speed_test_data")) {
                                    JSONObject speed_test_data = new JSONObject(data_list).getJSONObject("speed_test_data");
                                    dataObj.put("speed_test_data", speed_test_data);
                                }
                                // The whole response object, which holds dataObj by reference, is
                                // written back. CONFLICT_REPLACE makes a conflicting row with the
                                // same key be replaced instead of making the insert fail.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("unique_id", url);
                                contentValues.put("data", responseObject.toString());
                                contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                try {
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    try {
                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Utilities.logErrors("storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest 1 : " + e.getLocalizedMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest 1 : " + e.getLocalizedMessage());
        }
    }

    /**
     * Routes clicks by view id. Each case either navigates with the same animation set or starts a
     * background task.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Hiding the keyboard first keeps it from staying open over the previous screen.
                // popBackStack is asynchronous and removes the top back-stack entry.
                case R.id.frmBackArrow: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                }
                break;
                case R.id.lblSpinnerLocation:
                case R.id.lblSelectLocation: {
                    spinLocation.performClick();
                }
                break;
                // The preference screen gets whatever values have been cached so far; if the cache
                // read has not finished yet it receives preference 0 and empty strings.
                case R.id.lblConnectPreferenceName:
                case R.id.iconConnectPreferenceName: {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac_id", mac_id);
                    bundle.putInt("preference", preference);
                    bundle.putString("strResponse", strResponseConnectionPreference);
                    bundle.putString("to_mac", to_mac);
                    MeshPreferenceFragment settingFragment = new MeshPreferenceFragment();
                    settingFragment.setArguments(bundle);
                    FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, settingFragment, "MeshPreferenceFragment");
                    transaction.addToBackStack("MeshPreferenceFragment");
                    transaction.commit();
                }
                break;
                // Opens a new instance in location-edit mode: devices_size 0 keeps the list shown
                // and the daisy-chain section hidden, and init_devices_size carries the current
                // count so the save path can rebuild this screen.
                case R.id.iconLocationName:
                case R.id.lblLocationName: {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac_id", mac_id);
                    bundle.putString("location", init_location);
                    bundle.putString("name", lblTitle.getText().toString().trim());
                    bundle.putInt("devices_size", 0);
                    bundle.putInt("init_devices_size", devices_size);
                    RepeaterLocationEditFragment repeaterLocationEditFragment = new RepeaterLocationEditFragment();
                    repeaterLocationEditFragment.setArguments(bundle);
                    FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, repeaterLocationEditFragment, "RepeaterLocationEditFragment");
                    transaction.addToBackStack("RepeaterLocationEditFragment");
                    transaction.commit();
                }
                break;
                // Without internet nothing is sent. The location is chosen in three ways: a
                // selected non-"Other" name is used as is; "Other" uses the trimmed text when it
                // is non-empty, otherwise the literal "Other"; with no selection the catch block
                // falls back to the text. For example, with "Attic" prefilled, nothing tapped and
                // "Garage" typed, "Garage" is sent.
                case R.id.lblNext: {
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    Utilities.hideSoftKeyboard(thisActivity);
                    Bundle bundle = new Bundle();
                    String location = "Other";
                    try {
                        location = selectedSelectLocation.location_name.toString().trim();
                        if (selectedSelectLocation.location_name.toString().equals("Other")) {
                            if (txtOthers.getText().toString().trim().length() > 0) {
                                location = txtOthers.getText().toString().trim();
                            }
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("validating the Location on clicking the save button");
                        if (txtOthers.getText().toString().trim().length() > 0) {
                            location = txtOthers.getText().toString().trim();
                        }
                    }

                    bundle.putString("location", location);
                    bundle.putString("mac_id", mac_id);
                    // An unchanged location sends no request, and the loader is not shown.
                    if (init_location.equals(location)) {
                        break;
                    }
                    // The loader call and the write task share one thread, so the request starts
                    // only after the loader has been requested.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_location));
                        }
                    });
                    executorService.submit(new WriteRepeaterLocationTask(mac_id, location));
                    executorService.shutdown();
                }
                break;
                // The confirm dialog runs aproc on yes and bproc on no. Without internet only an
                // alert is shown.
                case R.id.lblRestartRepeater: {
                    if (Utilities.haveInternet(thisActivity)) {
                        DialogHandler dh = new DialogHandler();
                        dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_restart_this_repeater), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no),
                                aproc("repeater", mac_id), bproc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                }
                break;
                // The cached 2.4 GHz object is passed as a JSON string, and it is "{}" when no
                // match was found in the cache.
                case R.id.view_2_4_channel: {
                    Bundle bundle = new Bundle();
                    bundle.putString("node_type", "repeater");
                    bundle.putString("mac_id", mac_id);
                    bundle.putBoolean("is_2_4_channel_selection", is_2_4_channel_selection);
                    bundle.putString("channel_2_4", channel_2_4.toString());
                    ChannelSelectionFragment channelSelectionFragment = new ChannelSelectionFragment();
                    channelSelectionFragment.setArguments(bundle);
                    FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, channelSelectionFragment, "ChannelSelectionFragment");
                    transaction.addToBackStack("ChannelSelectionFragment");
                    transaction.commit();
                }
                break;
            }
        }
    }


    /**
     * Mirrors the selected location_array entry into both the spinner's own view and
     * lblSpinnerLocation. The index is always valid because the adapter is built from the same
     * array. setSelection(0) in init triggers this once when the spinner lays out.
     */
    class OnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            try {
                Spinner spin = (Spinner) adapterView;
                Utilities.logE("Spinner clicked " + spin.getId() + "," + position);
                if (adapterView.getChildAt(0) != null) {
                    if (!adapterView.getChildAt(0).equals("")) {
                        ((TextView) spinLocation.getSelectedView()).setText(res.getStringArray(R.array.location_array)[position]);
                        lblSpinnerLocation.setText(res.getStringArray(R.array.location_array)[position]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * No action is taken when the selection is cleared.
         */
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            try {
                Spinner spin = (Spinner) adapterView;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a form-encoded PUT to the repeater_settings URL for this repeater, with the primary
     * router id, the new location and is_repeater=true. On "ok" it refreshes the device list and
     * then the cached mesh data before reporting success and leaving the screen. Every other
     * outcome ends the loader, shows an alert and pops the screen.
     */
    class WriteRepeaterLocationTask implements Runnable {
        String strResponse = "";
        String status = "", message = "";
        String token = "", device_id = "", mobile_device_token = "";
        String router_device_id = "", location = "";

        public WriteRepeaterLocationTask(String router_device_id, String location) {
            this.router_device_id = router_device_id;
            this.location = location;
        }


        @Override
        public void run() {
            try {
                // router_device_id here is mac_id, so the request targets the repeater, while
                // primary_router_id identifies the main device.
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.repeater_settings) + "/" + router_device_id;
                ArrayList<FormDataModel> formDataModels = new ArrayList<>();
                formDataModels.add(new FormDataModel("primary_router_id", ApplicationPreferences.getDeviceID(thisActivity)));
                formDataModels.add(new FormDataModel("location", location));
                formDataModels.add(new FormDataModel("is_repeater", "true"));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(formDataModels);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                // This blocks the executor thread until the response or the 15-second timeouts;
                // unparsable text throws and is handled by the outer catch.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The device-list refresh runs on its own thread, in parallel with
                                // the mesh-data step; the success path does not wait for it.
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                                executorService.shutdown();
                                ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                                // GetmeshDataTask catches all its own errors, so the completion
                                // runnable queued after it on the same thread always runs once the
                                // mesh fetch returns.
                                executorService1.submit(new GetmeshDataTask());
                                executorService1.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.repeater_location_changed_successfully));
                                                // In location-edit mode (devices_size 0) two pops
                                                // and a replace are queued in order. With [A(3
                                                // devices), B(editor)] on the stack, B and then A
                                                // are popped, and a new A is added with the new
                                                // location and init_devices_size 3. It is marked
                                                // oldInstance so it reads only the refreshed cache.
                                                frmBackArrow.performClick();

                                                if (devices_size == 0) {
                                                    frmBackArrow.performClick();
                                                    /*reload again*/
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("mac_id", mac_id);
                                                    bundle.putString("location", location);
                                                    // The rebuilt screen's title includes the new
                                                    // location, for example "Mesh repeater (Garage)".
                                                    bundle.putString("name", "Mesh repeater (" + location + ")");
                                                    bundle.putInt("devices_size", init_devices_size);
                                                    bundle.putInt("init_devices_size", init_devices_size);
                                                    bundle.putBoolean("oldInstance", true);
                                                    RepeaterLocationEditFragment repeaterLocationEditFragment = new RepeaterLocationEditFragment();
                                                    repeaterLocationEditFragment.setArguments(bundle);
                                                    FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                                                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                                    transaction.replace(R.id.frmRoot, repeaterLocationEditFragment, "RepeaterLocationEditFragment");
                                                    transaction.addToBackStack("RepeaterLocationEditFragment");
                                                    transaction.commit();
                                                }
                                            }
                                        });
                                    }
                                });
                                executorService1.shutdown();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        // A missing "message" key throws here and reaches the outer catch, so it
                        // is reported as a timeout. Only the exact strings "device not reachable"
                        // and "request timeout" get their own alerts; any other text goes through
                        // Utilities.checkForTokenInvalidMsg.
                        String msg = jsonObject.getString("message");
                        if (jsonObject.getString("message").equals("device not reachable")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.repeater_not_reachable));
                                    frmBackArrow.performClick();
                                }
                            });
                        } else if (jsonObject.getString("message").equals("request timeout")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                                    frmBackArrow.performClick();
                                }
                            });
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(msg));
                                    frmBackArrow.performClick();
                                }
                            });
                        }
                    }
                } else {
                    // This branch dismisses the loader, shows the alert and pops the screen
                    // through runOnUiThread.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            frmBackArrow.performClick();
                        }
                    });
                }
            } catch (Exception e) {
                // Network failures, unparsable JSON and missing keys all end here and are shown as
                // a timeout.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                        frmBackArrow.performClick();
                    }
                });
            }
        }
    }

    /**
     * Fetches the mesh-data update for the primary device. On status "ok" it stores the raw
     * response into the cached network data through the "mesh" merge. The cancel flag is checked
     * only once, after the request is built and before it is sent, so setting it later does not
     * stop a request already in progress.
     */
    class GetmeshDataTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }


        @Override
        public void run() {
            try {
                Utilities.logI("Network calling getMeshData API");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_mesh_data_update_api);
                api_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> formDataModels = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                // Unlike the location write, this request also sends the app version and device
                // type headers.
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(formDataModels);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    Utilities.logI("Network meshData API response status : " + status);
                    Utilities.logI("Network meshData API response message : " + message);
                    if (status.equals("ok")) {
                        storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(strResponse, "mesh");
                    }
                }
            } catch (Exception e) {
                // All errors are only logged, so in the save flow the completion step queued after
                // this task still runs.
                Utilities.logI("Network meshData API response timeout : " + e.getLocalizedMessage());
            }

        }
    }
    /*Reboot Task*/
    public Runnable aproc(final String reboot_type, final String mac_id) {
        // Returns the confirm action. It queues the loader, the reboot request of the given type
        // for mac_id, and the end of the loader on one thread, so the loader is closed only after
        // the request task returns.
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.please_wait) + "..");
                    }
                });
                executorService.submit(new SendRebootRequestTask(reboot_type, mac_id, thisActivity));
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executorService.shutdown();
            }
        };
    }

    /**
     * The cancel action passed to the confirm dialog; it does nothing.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Reads the cached feature list, keyed by the feature_list URL followed directly by the device
     * id. "daisy_chain" and "restart_network" can only make their controls visible. A missing
     * cache entry or status other than "ok" leaves both hidden, and a malformed entry stops the
     * loop at that item. It runs on the calling thread.
     */
    void checkFeaturesList() {
        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            boolean found = cursor.moveToFirst();
            String data = found ? cursor.getString(cursor.getColumnIndex("data")) : "";
            cursor.close();
            if (found) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String status = jsonObject.getString("status");
                    Utilities.logI("checkFeaturesList RepeaterLocationEditFragment daisy_chain,restart_network strResponse status : " + status);
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray featuresListArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < featuresListArray.length(); i++) {
                            JSONObject jsonObject1 = featuresListArray.getJSONObject(i);
                            String feature_id = jsonObject1.getString("feature_id");
                            boolean enabled = jsonObject1.getBoolean("enabled");
                            if (feature_id.equals("daisy_chain")) {
                                Utilities.logI("checkFeaturesList RepeaterLocationEditFragment daisy_chain enabled : " + enabled);
                                if (enabled) {
                                    rlConnectPreferenceText.setVisibility(View.VISIBLE);
                                }
                            }
                            if (feature_id.equals("restart_network")) {
                                Utilities.logI("checkFeaturesList RepeaterLocationEditFragment restart_network enabled : " + enabled);
                                if (enabled) {
                                    lblRestartRepeater.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList RepeaterLocationEditFragment : " + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList RepeaterLocationEditFragment 2 : " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the cached connection preference, keyed by the base URL, the
     * router_connection_preference command, the device id and mac_id joined with no separators. On
     * "ok" it fills the target location and preference labels; on another status it shows the
     * server message; with no entry or on any error it shows "--".
     */
    class GetMeshConnectionPreferenceTaskOffline implements Runnable {

        String strResponse = "";
        String api_command = "";

        public GetMeshConnectionPreferenceTaskOffline() {
        }

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.router_connection_preference);
                url = url + api_command + ApplicationPreferences.getDeviceID(thisActivity);
                url = url + mac_id;
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                boolean found = cursor.moveToFirst();
                if (found) {
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                }
                cursor.close();
                if (found) {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String to_location = data.getString("to_location");
                        // preference is assigned on this thread before the UI runnable is posted,
                        // so the label reflects the value just read.
                        preference = data.getInt("preference");
                        // to_mac is optional; if the key is absent the previous value, "" at
                        // first, is kept and only a log entry is written.
                        try {
                            to_mac = data.getString("to_mac");
                        } catch (Exception e) {
                            Utilities.logErrors(" to_mac is not found : " + e.getLocalizedMessage());
                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblConnectToName.setText(to_location);
                                if (preference == 1) {
                                    lblConnectPreferenceName.setText(thisActivity.getResources().getString(R.string.auto));
                                } else {
                                    lblConnectPreferenceName.setText(thisActivity.getResources().getString(R.string.manual));
                                }
                            }
                        });

                        // The raw response is kept only for status "ok", so the preference screen
                        // never receives an error payload from here.
                        strResponseConnectionPreference = strResponse;
                    } else {
                        String msg = jsonObject.getString("message");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, msg);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblConnectToName.setText("--");
                            lblConnectPreferenceName.setText("--");
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logI(" GetMeshConnectionPreferenceTaskOffline  : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblConnectToName.setText("--");
                        lblConnectPreferenceName.setText("--");
                    }
                });
            }
        }
    }

    /**
     * Reads the cached Wi-Fi channel data, keyed by the wifi_channel URL and the device id without
     * mac_id. It looks for the device_data entry whose node_id equals mac_id and stores its 2.4
     * GHz channel object. If no entry matches, the label is left as it was; if several match, the
     * last one posted sets the label.
     */
    class GetWiFiChannelTaskOffline implements Runnable {

        String strResponse = "";
        String api_command = "";

        public GetWiFiChannelTaskOffline() {

        }

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.wifi_channel);
                url = url + api_command + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                boolean found = cursor.moveToFirst();
                if (found) {
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                }
                cursor.close();
                if (found) {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray device_data = data.getJSONArray("device_data");
                        for (int i = 0; i < device_data.length(); i++) {
                            JSONObject jsonObject1 = device_data.getJSONObject(i);
                            if (jsonObject1.getString("node_id").equals(mac_id)) {
                                JSONObject channelSelection = jsonObject1.getJSONObject("channel_selection");
                                // channel_2_4 is replaced on this background thread and later read
                                // on the UI thread when the channel screen is opened.
                                channel_2_4 = channelSelection.getJSONObject("2.4GH");
                                String current_channel = channel_2_4.getString("current_channel");
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String final_current_channel = current_channel;
                                        // Only the exact value "auto" is capitalised, so "auto"
                                        // shows as "Auto" while "6" shows unchanged.
                                        if (current_channel.equals("auto")) {
                                            final_current_channel = current_channel.replace("auto", "Auto");
                                        }
                                        lbl_channel_selection.setText(final_current_channel);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // With no cached channel data the label shows the select_hyphen placeholder; a
                    // parse error below does the same.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lbl_channel_selection.setText(thisActivity.getResources().getString(R.string.select_hyphen));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logI(" GetWiFiChannelTaskOffline  : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lbl_channel_selection.setText(thisActivity.getResources().getString(R.string.select_hyphen));
                    }
                });
            }
        }
    }

}
