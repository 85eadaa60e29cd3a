/*
 * Lets the user choose how a mesh node connects: automatically ("Auto"), or always to one chosen
 * base or repeater. On view creation it reads the fragment arguments and sets the two radio
 * images. A single-thread executor then loads the cached network-hierarchy JSON from
 * tbl_OfflineCache, parses it into lstConnectedDeviceBeen and redraws the node rows on the UI
 * thread. Taps on rows or radios update selected_preference and selected_to_mac and mark the
 * screen as changed. Save sends a PUT with the node, preference and target; on an "ok" reply it
 * rewrites the cached preference entry and then closes the screen through the back-arrow click
 * path.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.networkhealth.ConnectedDeviceBean;
import com.vallafen.gryphon.datamodels.networkhealth.NetworkHeirarchyDeviceBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeshPreferenceFragment extends Fragment {
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.ssRepeatersList)
    ScrollView ssRepeatersList;

    @BindView(R.id.llRepatersList)
    LinearLayout llRepatersList;

    @BindView(R.id.llAutoPreference)
    LinearLayout llAutoPreference;

    @BindView(R.id.llAlwatsToBasePreference)
    LinearLayout llAlwatsToBasePreference;

    @BindView(R.id.imgAutoPreference)
    ImageView imgAutoPreference;

    @BindView(R.id.imgAlwaysToBasePreference)
    ImageView imgAlwaysToBasePreference;

    @BindView(R.id.lblAutoPreference)
    TextView lblAutoPreference;

    @BindView(R.id.lblAlwatsToBasePreference)
    TextView lblAlwatsToBasePreference;

    /**
     * Node being configured: it is sent as router_device_id and its own row is left out of the
     * target list.
     */
    String mac_id = "";
    /**
     * Target the node uses now, taken from the arguments; it decides which row starts checked.
     */
    String to_mac = "";
    /**
     * Target the user picked, sent as to_mac; an empty value stands for Auto.
     */
    String selected_to_mac = "";
    String strResponseConnectionPreference;
    /**
     * Unsaved-change flag: while true, the back arrow asks for confirmation instead of leaving at
     * once.
     */
    boolean isValueChanged = false;

    /**
     * Preference passed in (1 for auto, 2 for always to base, anything else selects neither); Save
     * compares it with selected_preference.
     */
    int init_preference = 0;
    int selected_preference = 0;
    View v;

    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    DatabaseConnection dbConnect;

    /**
     * Written by parsing on a worker thread and read by showRepeatersList on the UI thread, so
     * every access synchronizes on the list itself.
     */
    ArrayList<ConnectedDeviceBean> lstConnectedDeviceBeen = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a ParentActivity, because the shared database connection is
        // taken from it; any other host throws ClassCastException here.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        // The inflated view is kept in a field, so a later onCreateView on the same instance
        // rebinds and re-initialises the existing view instead of inflating a new one.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_mesh_preference, container, false);

        unbinder = ButterKnife.bind(this, v);

        //Check whether  build version is eligible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window ignores the status and
            // navigation bar colours set below.
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        // The arguments must be read first, because selected_preference starts as a copy of
        // init_preference and both radios are drawn from it.
        getArgs();
        selected_preference = init_preference;

        lblAutoPreference.setText(thisActivity.getResources().getString(R.string.auto));
        lblAlwatsToBasePreference.setText(thisActivity.getResources().getString(R.string.always_to_base));

        llAutoPreference.setOnClickListener(new OnClick());
        llAlwatsToBasePreference.setOnClickListener(new OnClick());

        // The radio tags double as selection state, and the click handler reads them back. Setting
        // a tag in every branch keeps getTag() non-null before the first tap.
        if (init_preference == 1) {
            imgAutoPreference.setImageResource(R.drawable.radio_on);
            imgAlwaysToBasePreference.setImageResource(R.drawable.radio_off);
            imgAutoPreference.setTag("selected");
            imgAlwaysToBasePreference.setTag("not_selected");
        } else if (init_preference == 2) {
            imgAutoPreference.setImageResource(R.drawable.radio_off);
            imgAlwaysToBasePreference.setImageResource(R.drawable.radio_on);
            imgAutoPreference.setTag("not_selected");
            imgAlwaysToBasePreference.setTag("selected");
        } else {
            imgAutoPreference.setImageResource(R.drawable.radio_off);
            imgAlwaysToBasePreference.setImageResource(R.drawable.radio_off);
            imgAutoPreference.setTag("not_selected");
            imgAlwaysToBasePreference.setTag("not_selected");
        }

        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());

        // The offline load runs off the UI thread. shutdown() refuses new tasks but still lets the
        // submitted one finish.
        ExecutorService taskExecuter = Executors.newSingleThreadExecutor();
        taskExecuter.submit(new GetNetworkOfflineDataTask());
        taskExecuter.shutdown();
    }

    /**
     * Each key is optional: a missing key leaves its field at the default, "" for the MAC strings
     * and 0 for the preference.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("mac_id"))
                mac_id = getArguments().getString("mac_id");
            if (getArguments().containsKey("to_mac"))
                to_mac = getArguments().getString("to_mac");
            if (getArguments().containsKey("preference"))
                init_preference = getArguments().getInt("preference");
            if (getArguments().containsKey("strResponse"))
                strResponseConnectionPreference = getArguments().getString("strResponse");
        }
    }

    /**
     * One listener class serves the back arrow, both radio rows and Save, and dispatches on the
     * clicked view's id. It holds no state, so each view gets its own instance.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // With unsaved changes a confirm dialog appears: Yes runs aprocSaveChanges (a
                    // Save click), No runs bprocSaveChanges (clear the flag, then click back
                    // again).
                    if (isValueChanged){
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                                        thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no),
                                        aprocSaveChanges(), bprocSaveChanges());
                            }
                        });
                    }else {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;

                case R.id.llAutoPreference:
                    // A row that is already selected is ignored, so tapping it again neither
                    // changes the preference nor marks the screen as changed.
                    if (imgAutoPreference.getTag().toString().equals("not_selected")) {
                        imgAutoPreference.setImageResource(R.drawable.radio_on);
                        imgAlwaysToBasePreference.setImageResource(R.drawable.radio_off);
                        imgAutoPreference.setTag("selected");
                        imgAlwaysToBasePreference.setTag("not_selected");
                        selected_preference = 1;
                        enableSaveButton();
                    }
                    break;

                case R.id.llAlwatsToBasePreference:
                    if (imgAlwaysToBasePreference.getTag().toString().equals("not_selected")) {
                        imgAutoPreference.setImageResource(R.drawable.radio_off);
                        imgAlwaysToBasePreference.setImageResource(R.drawable.radio_on);
                        imgAutoPreference.setTag("not_selected");
                        imgAlwaysToBasePreference.setTag("selected");
                        selected_preference = 2;
                        enableSaveButton();
                    }
                    break;

                case R.id.lblSave:
                    // A request is sent only if the preference or the target differs from the
                    // start. Example: start at 2 with to_mac "A", then pick row "B": the
                    // preferences match (2 and 2), but "A" differs from "B", so the request goes
                    // out.
                    if (selected_preference != init_preference) {
                        // Both tasks share one single-thread executor, so the progress call runs
                        // to completion before WriteMeshPreferenceTask starts.
                        ExecutorService taskExecuter = Executors.newSingleThreadExecutor();
                        taskExecuter.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_preference));
                            }
                        });
                        taskExecuter.submit(new WriteMeshPreferenceTask());
                        taskExecuter.shutdown();
                    } else {
                        if (!to_mac.equals(selected_to_mac)){
                            ExecutorService taskExecuter = Executors.newSingleThreadExecutor();
                            taskExecuter.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_preference));
                                }
                            });
                            taskExecuter.submit(new WriteMeshPreferenceTask());
                            taskExecuter.shutdown();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Called only from user selections. It marks the screen as changed and recolours Save to show
     * there is something to save.
     */
    void enableSaveButton() {
        isValueChanged = true;
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Yes action of the leave-confirmation dialog: it starts a save by clicking Save.
     */
    public Runnable aprocSaveChanges() {
        Runnable procDiscardChanges = new Runnable() {
            @Override
            public void run() {
               lblSave.performClick();            }
        };
        return procDiscardChanges;
    }

    /**
     * No action: clearing the flag first makes the repeated back-arrow click take the plain pop
     * path instead of opening the dialog again.
     */
    public Runnable bprocSaveChanges() {
        Runnable bproc_data_error = new Runnable() {
            @Override
            public void run() {
                isValueChanged =false;
                frmBackArrow.performClick();
            }
        };
        return bproc_data_error;
    }

    //region Network

    class GetNetworkOfflineDataTask implements Runnable {
        String strResponse = "";
        /**
         * When set, run() closes the cursor right after the query and parses nothing.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            // Looks up the cached response for the network-data endpoint. The cache key is the
            // same URL that endpoint is reached at, with the device id appended. A matching row's
            // data column is handed to processNetworkJson, and no match leaves the list empty.
            try {
                Utilities.logI("Loading Network data offline");
                String temp_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.network_data_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                // The query runs inside a transaction on the writable database. endTransaction
                // sits in finally so the transaction is closed even if the query throws.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{temp_url});
                    if (cancelTask) {
                        c.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is read; any exception, such as a missing data
                // column, is caught and printed.
                if (c.getCount() > 0) {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));
                    c.close();
                    processNetworkJson(strResponse, true);
                } else {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects {"status":"ok","data":{"network_hierarchy":[...]}}, with status compared
     * case-insensitively. A missing status stays "", which is logged as an error. isOffline only
     * affects the log line.
     */
    void processNetworkJson(String response, boolean isOffline) {
        String status = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
            }
            Utilities.logI("Loading Network data status : " + status + "  isOffline : " + isOffline);
            if (status.equalsIgnoreCase("ok")) {
                if (jsonObject.has("data")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // If data exists but has no network_hierarchy array this throws, and the catch
                    // below logs it.
                    JSONArray jsonArray = jsonObject1.getJSONArray("network_hierarchy");
                    processNode(jsonArray);
                }
            }else {
                Utilities.logErrors("network screen else : "+jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("network screen 2 catch : " + e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds the list from scratch: a synthetic "Auto" entry with an empty device id first, then
     * one entry per hierarchy node. A missing required field (device_count, host_name, devices or
     * a device's core fields) aborts the remaining nodes. Entries added before that stay in the
     * list and have already been shown.
     */
    void processNode(JSONArray array) {
        try {
            synchronized (lstConnectedDeviceBeen) {
                lstConnectedDeviceBeen.clear();
            }
            ConnectedDeviceBean bean1 = new ConnectedDeviceBean();
            bean1.device_count = "0";
            // The literal "Auto" is what showRepeatersList and the row click handler compare
            // against to recognise the auto row.
            bean1.host_name = "Auto";
            bean1.router_device_id = "";
            synchronized (lstConnectedDeviceBeen) {
                lstConnectedDeviceBeen.add(bean1);
            }
            for (int i = 0; i < array.length(); i++) {
                ConnectedDeviceBean bean = new ConnectedDeviceBean();
                bean.device_count = array.getJSONObject(i).getString("device_count");
                String location = "";
                if (array.getJSONObject(i).has("location"))
                    location = array.getJSONObject(i).getString("location");
                // Required field: a node without a host name aborts parsing
                array.getJSONObject(i).getString("host_name");
                bean.location = location;
                // Display names come from position, not from host_name. Node 0 is labelled as the
                // base; every later node is labelled as a repeater with its location in
                // parentheses, e.g. "(Kitchen)", or "()" when location is absent.
                if (i == 0) {
                    bean.host_name =thisActivity.getResources().getString(R.string.gryphon_base);
                } else {
                    bean.host_name = thisActivity.getResources().getString(R.string.mesh_repeater) + " (" + location + ")";
                }
                if (array.getJSONObject(i).has("router_device_id")) {
                    String router_device_id = "";
                    router_device_id = array.getJSONObject(i).getString("router_device_id");
                    bean.router_device_id = router_device_id;
                }
                try {
                    // A sole node gets signal_strength "router"; with more nodes the first gets
                    // "". Later nodes read the field from JSON, and a missing value becomes ""
                    // through the catch.
                    if (i == 0) {
                        if (array.length() == 1) {
                            bean.signal_strength = "router";
                        } else {
                            bean.signal_strength = "";
                        }
                    } else {
                        String signal_strength = array.getJSONObject(i).getString("signal_strength");
                        bean.signal_strength = signal_strength;
                    }
                } catch (Exception e) {
                    bean.signal_strength = "";
                }
                ArrayList<NetworkHeirarchyDeviceBean> lstNetworkHeirarchyDeviceBeen = new ArrayList<>();
                // Every device must have device_type, signal_strength, device_name and device_id,
                // or the node aborts parsing. band and is_home are optional and default to "".
                for (int j = 0; j < array.getJSONObject(i).getJSONArray("devices").length(); j++) {
                    NetworkHeirarchyDeviceBean deviceBean = new NetworkHeirarchyDeviceBean();
                    deviceBean.device_type = array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("device_type");
                    deviceBean.signal_strength = array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("signal_strength");
                    deviceBean.device_name = array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("device_name");
                    deviceBean.device_id = array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("device_id");
                    try {
                        if (array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).has("band"))
                            deviceBean.band = array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("band");
                        else deviceBean.band = "";
                    } catch (Exception e) {
                        deviceBean.band = "";
                    }

                    try {
                        if (array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).has("is_home"))
                            deviceBean.is_home = array.getJSONObject(i).getJSONArray("devices").getJSONObject(j).getString("is_home");
                        else deviceBean.is_home = "";
                    } catch (Exception e) {
                        deviceBean.is_home = "";
                    }
                    lstNetworkHeirarchyDeviceBeen.add(deviceBean);
                }
                bean.lstNetworkHeirarchyDeviceBeen = lstNetworkHeirarchyDeviceBeen;
                synchronized (lstConnectedDeviceBeen) {
                    lstConnectedDeviceBeen.add(bean);
                }
                // A redraw is posted after each node is added, so the rows build up as parsing
                // goes. Three nodes cause three redraws, and the last one shows Auto plus all
                // three.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRepeatersList();
                    }
                });
            }
        } catch (Exception e) {
            Utilities.logErrors(" processNode mesh node array in preference : "+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Clears and re-inflates all rows. The list is copied under its lock, so a parse still running
     * on the worker cannot change it during iteration.
     */
    void showRepeatersList() {
        llRepatersList.removeAllViews();
        ArrayList<ConnectedDeviceBean> lstSnapshot;
        synchronized (lstConnectedDeviceBeen) {
            lstSnapshot = new ArrayList<>(lstConnectedDeviceBeen);
        }
        for (int i = 0; i < lstSnapshot.size(); i++) {
            ConnectedDeviceBean bean = lstSnapshot.get(i);

            View v = LayoutInflater.from(thisActivity).inflate(R.layout.inflate_repeater_location_preference, llRepatersList, false);
            FrameLayout frmBg = (FrameLayout) v.findViewById(R.id.frmBg);
            ImageView imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
            TextView lblDeviceName = (TextView) v.findViewById(R.id.lblDeviceName);
            TextView lblDeviceId = (TextView) v.findViewById(R.id.lblDeviceId);

            lblDeviceName.setText(bean.host_name);
            lblDeviceId.setText(bean.router_device_id);
            // The bean rides on the row's background view so the click handler can recover it
            // without an index.
            frmBg.setTag(bean);

            imgCheck.setImageResource(R.drawable.radio_off);
            if(bean.host_name.equals("Auto")) {
                lblDeviceId.setVisibility(View.GONE);

            }
            // Initial check mark: with preference 1 the Auto row is checked. Otherwise the row
            // whose device id equals to_mac is checked. Example: preference 2 and to_mac "X" check
            // the row with id "X".
            if (init_preference!=1) {
                if (to_mac.equals(bean.router_device_id)) {
                    imgCheck.setImageResource(R.drawable.radio_on);
                }
            }else {
                if(bean.host_name.equals("Auto")) {
                    imgCheck.setImageResource(R.drawable.radio_on);
                }
            }

            // Moves the check mark by comparing the tapped bean's id with each row's device-id
            // text. The Auto row has an empty id, so tapping it checks rows whose id text is
            // empty.
            frmBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectedDeviceBean bean = (ConnectedDeviceBean) v.getTag();
                    try {
                        int childCount = llRepatersList.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            try {
                                View v1 = llRepatersList.getChildAt(i);
                                ImageView imgCheck = (ImageView) v1.findViewById(R.id.imgCheck);
                                TextView lblDeviceId = (TextView) v1.findViewById(R.id.lblDeviceId);
                                // Exceptions for a single row are swallowed, so a row without the
                                // expected views does not stop the others from updating.
                                if (bean.router_device_id.toString().equals(lblDeviceId.getText().toString())) {
                                    imgCheck.setImageResource(R.drawable.radio_on);
                                } else {
                                    imgCheck.setImageResource(R.drawable.radio_off);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (bean.host_name.equals("Auto")) {
                        selected_preference = 1; // for auto preference
                        selected_to_mac="";
                    }else {
                        selected_preference = 2; // for Always to base
                        selected_to_mac = bean.router_device_id;
                    }
                    enableSaveButton();
                }
            });
            // The configured node's own row is skipped. When mac_id is still the default "", this
            // also skips the Auto row and any other row with an empty id.
            if (!mac_id.equals(bean.router_device_id)){
                llRepatersList.addView(v);
            }
        }
    }

    //endregion

    //region write Mesh preference Task

    class WriteMeshPreferenceTask implements Runnable {

        /**
         * Holds the raw reply and the parsed status and message. message is read later by the
         * success runnable, so it is a field rather than a local.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";

        public WriteMeshPreferenceTask() {
        }

        @Override
        public void run() {
            // Sends the chosen preference for mac_id as a form-encoded PUT to the
            // connection-preference endpoint for this device, then dispatches on the reply. Every
            // UI change, whether ending the progress, showing an alert or clicking back, is posted
            // to the UI thread.
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.router_connection_preference) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<>();
                params.add(new FormDataModel("router_device_id", mac_id));
                params.add(new FormDataModel("preference", selected_preference+""));
                params.add(new FormDataModel("to_mac", selected_to_mac));

                ArrayList<FormDataModel> headerList = new ArrayList<FormDataModel>();
                headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same timeout value is set for connecting, writing and reading. The unit is
                // whatever OkHttpHelper uses.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url);
                okHttpHelper.setHeaders(headerList);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                // The reply is parsed as JSON below. A reply that is not JSON throws into the
                // outer catch, which ends the progress and shows the timed-out alert.
                strResponse = okHttpHelper.execute();

                // The flag is cleared before the reply is checked, so the back-arrow clicks that
                // follow pop the screen without asking, whatever the outcome.
                isValueChanged = false;

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // Unlike the network-data parser, the status match here is case-sensitive, so
                    // only "ok" counts as success.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cache rewrite and the completion runnable share one
                                // single-thread executor, so the alert and the back navigation
                                // happen only after the cached preference has been updated.
                                ExecutorService taskExecuter = Executors.newSingleThreadExecutor();
                                taskExecuter.submit(new SaveMeshConnectionPreferenceTaskOffline());
                                taskExecuter.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                                // With an empty server message the generic success
                                                // text is shown; otherwise the server's text is
                                                // shown as is.
                                                if (message.length() == 0) {
                                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.repeater_preference_changed_successfully));
                                                } else {
                                                    Utilities.showAlert(thisActivity, message);
                                                }
                                                frmBackArrow.performClick();
                                                frmBackArrow.performClick();
                                            }
                                        });
                                    }
                                });
                                taskExecuter.shutdown();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        // On failure the reply must contain message; if it is missing, this
                        // throws, and the outer catch shows the timed-out alert as well.
                        final String error_message = jsonObject.getString("message");
                        // Two known server messages are mapped to localized texts. Any other
                        // message goes through checkForTokenInvalidMsg before it is shown.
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
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(error_message));
                                    frmBackArrow.performClick();
                                }
                            });
                        }
                    }
                } else {
                    // A reply without a status key is treated as a failure with its own alert.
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
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
            }
        }

        /**
         * Keeps the cached copy of the connection-preference response in step after a successful
         * save. It reads the cached row, sets data.preference to the new value and writes the row
         * back with CONFLICT_REPLACE and a fresh insert_time. If no cached row exists or its
         * status is not "ok", nothing is written.
         */
        class SaveMeshConnectionPreferenceTaskOffline implements Runnable {
            String strResponse = "";
            String api_command = "";

            public SaveMeshConnectionPreferenceTaskOffline() {
            }

            @Override
            public void run() {
                try {
                    String server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                    api_command = thisActivity.getResources().getString(R.string.router_connection_preference);
                    String temp_url = server_url + api_command + ApplicationPreferences.getDeviceID(thisActivity);

                    dbConnect.getWritableDatabase().beginTransaction();
                    Cursor c;
                    try {
                        // This read gets its own transaction that is closed before the update, so
                        // the write below runs in a separate transaction.
                        c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{temp_url});
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        strResponse = c.getString(c.getColumnIndex("data"));
                        c.close();
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // A cached entry without status or data throws here, and the catch below
                        // only logs it, so the save itself still counts as a success.
                        if (jsonObject.getString("status").equals("ok")) {
                            JSONObject devices = jsonObject.getJSONObject("data");
                            // Only the preference value is changed inside the cached data;
                            // selected_to_mac is not stored in this entry.
                            devices.put("preference", selected_preference);
                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", temp_url);
                            cv.put("data", jsonObject.toString());
                            cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                try {
                                    // CONFLICT_REPLACE swaps out any row that conflicts with the
                                    // new one rather than failing the insert.
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                } finally {
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        c.close();
                    }
                } catch (Exception e) {
                    // Failures here are logged and never shown, because the server has already
                    // accepted the change.
                    Utilities.logI(" SaveMeshConnectionPreferenceTaskOffline  : " + e.getLocalizedMessage());
                }
            }
        }
    }

    //endregion
}
