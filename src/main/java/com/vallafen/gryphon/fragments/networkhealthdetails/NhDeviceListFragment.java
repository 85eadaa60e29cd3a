/*
 * Shows the devices attached to one connected node of the network, which arrives as a serialized
 * ConnectedDeviceBean in the fragment arguments. onCreateView inflates and binds the layout, then
 * init sets up back navigation and calls getArgs. getArgs cleans the node name for the title and
 * refreshes each device's name and type from the offline cache table through
 * GetDeviceDetailsOfflineTask. It then splits the devices into four sorted groups and flattens
 * them into one list with a header bean ahead of each non-empty group. showDeviceList hands that
 * mixed list to NhDevicesAdapter on the UI thread, and the back arrow and the hardware back key
 * both pop the fragment back stack.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.networkhealth.NhDevicesAdapter;
import com.vallafen.gryphon.datamodels.networkhealth.ConnectedDeviceBean;
import com.vallafen.gryphon.datamodels.networkhealth.NetworkHeirarchyDeviceBean;
import com.vallafen.gryphon.datamodels.notificationlist.EmptySpaceBean;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Some state outlives the view: the inflated view v and the adapter are reused, so a second
 * onCreateView rebuilds the list into the same adapter instead of creating a new one.
 */
public class NhDeviceListFragment extends Fragment {

    /**
     * Returned by ButterKnife.bind in onCreateView; each later bind replaces it.
     */
    private Unbinder unbinder;
    /**
     * ButterKnife.bind fills the bound fields below from the view ids in their annotations, so
     * they are usable only after onCreateView has bound them.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;
    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblTitle)
    TextView lblTitle;

    /**
     * Root view, inflated on the first onCreateView and reused afterwards, for example when the
     * fragment comes back from the back stack.
     */
    View v;
    Activity thisActivity;
    /**
     * Borrowed from the hosting activity by a cast in onCreateView, so this fragment must be
     * hosted by HomeActivity.
     */
    DatabaseConnection dbConnect;
    LinearLayoutManager nhdeviceLayoutManager;
    NhDevicesAdapter nhDevicesAdapter;
    Resources res;
    ArrayList<DeviceBean> lstDevicesBeen = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity, its resources and the shared database connection are captured before init
        // because getArgs and GetDeviceDetailsOfflineTask read them.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // Inflates only once; later calls keep the existing view tree and just rebind the fields
        // to it.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_nhdevice_list, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // Status and navigation bar colours are changed only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * Reads the arguments and builds the list first, then makes the root view focusable and
     * focused so that its key listener receives the hardware back key.
     */
    void init(View v) {
        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press triggers one pop; returning true
                // consumes the event, and every other key returns false to keep its default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Nothing is listed unless the arguments hold a ConnectedDeviceBean; without one,
     * setDeviceList is never called.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("ConnectedDeviceBean")) {
                ConnectedDeviceBean bean = (ConnectedDeviceBean) getArguments().getSerializable("ConnectedDeviceBean");
                String host_name = bean.host_name;
                try {
                    // Strips the mesh label from the title. For example, "Mesh
                    // repeater\n(Kitchen)" becomes "\n(Kitchen)", then "\nKitchen", then
                    // "Kitchen". A null host_name throws here, is logged, and is passed to setText
                    // unchanged.
                    if (host_name.contains("Mesh repeater")) {
                        host_name = host_name.replace("Mesh repeater", "");
                        host_name = host_name.replace("(", "");
                        host_name = host_name.replace(")", "");
                        host_name = host_name.replace("\n", "");
                        Utilities.logI("NhDeviceListFragment host_name   " + host_name);
                    }
                } catch (Exception e) {
                    Utilities.logErrors("NhDeviceListFragment host_name   " + host_name);
                }
                lblTitle.setText(host_name);
                /*This is to check whether there is change in device name and device type or not*/
                String deviceName, deviceType;
                // Runs before grouping so that both the sort and the adapter see the cached name
                // and type. An empty cached value keeps the bean's existing name or type, and a
                // result that is not exactly two entries changes neither.
                for (int k = 0; k < bean.lstNetworkHeirarchyDeviceBeen.size(); k++) {
                    try {
                        ArrayList<String> strData = GetDeviceDetailsOfflineTask(bean.lstNetworkHeirarchyDeviceBeen.get(k).device_id);
                        if (strData.size() == 2) {
                            deviceName = strData.get(0);
                            deviceType = strData.get(1);
                            if (deviceName.length() > 0)
                                bean.lstNetworkHeirarchyDeviceBeen.get(k).device_name = deviceName;
                            if (deviceType.length() > 0)
                                bean.lstNetworkHeirarchyDeviceBeen.get(k).device_type = deviceType;
                        }
                    } catch (Exception err) {
                        Utilities.logErrors("while checcking the deviceNameType in Deviceslist in Network screen  " + err.getLocalizedMessage());
                    }
                }
                ArrayList<Object> lstDeviceBeen = new ArrayList<>();
                ArrayList<NetworkHeirarchyDeviceBean> homeBoundList = new ArrayList<>();
                ArrayList<NetworkHeirarchyDeviceBean> primaryList = new ArrayList<>();
                ArrayList<NetworkHeirarchyDeviceBean> guestList = new ArrayList<>();
                ArrayList<NetworkHeirarchyDeviceBean> iotList = new ArrayList<>();
                // Order matters here: a band ending in "3" wins over is_home, so a device with
                // is_home "1" but such a band goes to homeBoundList. An is_home value other than
                // 0, 1 or 3 falls into primaryList. A device whose band or is_home is null throws,
                // is logged, and is left out of every group.
                for (int k = 0; k < bean.lstNetworkHeirarchyDeviceBeen.size(); k++) {
                    try {
                        NetworkHeirarchyDeviceBean userDataBean = bean.lstNetworkHeirarchyDeviceBeen.get(k);
                        if (userDataBean.band.endsWith("3")) {
                            homeBoundList.add(userDataBean);
                        } else if (userDataBean.is_home.equals("0")) {
                            primaryList.add(userDataBean);
                        } else if (userDataBean.is_home.equals("1")) {
                            guestList.add(userDataBean);
                        } else if (userDataBean.is_home.equals("3")) {
                            iotList.add(userDataBean);
                        } else
                            primaryList.add(userDataBean);
                    } catch (Exception err) {
                        Utilities.logErrors("while checcking the deviceNameType in Deviceslist in Network screen  " + err.getLocalizedMessage());
                    }
                }
                try {
                    // Each group is sorted by device name, ignoring case through toUpperCase. A
                    // null device_name throws, the empty catch swallows it, and that group is
                    // shown in whatever order it then holds.
                    Collections.sort(homeBoundList, new Comparator<NetworkHeirarchyDeviceBean>() {
                        public int compare(NetworkHeirarchyDeviceBean v1, NetworkHeirarchyDeviceBean v2) {
                            return v1.device_name.toUpperCase().compareTo(v2.device_name.toUpperCase());
                        }
                    });
                } catch (Exception e) {
                }
                try {
                    Collections.sort(primaryList, new Comparator<NetworkHeirarchyDeviceBean>() {
                        public int compare(NetworkHeirarchyDeviceBean v1, NetworkHeirarchyDeviceBean v2) {
                            return v1.device_name.toUpperCase().compareTo(v2.device_name.toUpperCase());
                        }
                    });
                } catch (Exception e) {
                }
                try {
                    Collections.sort(guestList, new Comparator<NetworkHeirarchyDeviceBean>() {
                        public int compare(NetworkHeirarchyDeviceBean v1, NetworkHeirarchyDeviceBean v2) {
                            return v1.device_name.toUpperCase().compareTo(v2.device_name.toUpperCase());
                        }
                    });
                } catch (Exception e) {
                }
                try {
                    Collections.sort(iotList, new Comparator<NetworkHeirarchyDeviceBean>() {
                        public int compare(NetworkHeirarchyDeviceBean v1, NetworkHeirarchyDeviceBean v2) {
                            return v1.device_name.toUpperCase().compareTo(v2.device_name.toUpperCase());
                        }
                    });
                } catch (Exception e) {
                }
                // The flattened list places EmptySpaceBean headers and device beans in a fixed
                // order: home bound, primary, guest, IoT. A group with no devices gets no header,
                // so the list is empty only when no device was grouped.
                if (homeBoundList.size() > 0) {
                    EmptySpaceBean awayBean = new EmptySpaceBean();
                    awayBean.type = thisActivity.getResources().getString(R.string.homeBound);
                    lstDeviceBeen.add(awayBean);
                    lstDeviceBeen.addAll(homeBoundList);
                }
                if (primaryList.size() > 0) {
                    EmptySpaceBean awayBean = new EmptySpaceBean();
                    awayBean.type = thisActivity.getResources().getString(R.string.primary_network);
                    lstDeviceBeen.add(awayBean);
                    lstDeviceBeen.addAll(primaryList);
                }
                if (guestList.size() > 0) {
                    EmptySpaceBean awayBean = new EmptySpaceBean();
                    awayBean.type = thisActivity.getResources().getString(R.string.guest_network);
                    lstDeviceBeen.add(awayBean);
                    lstDeviceBeen.addAll(guestList);
                }
                if (iotList.size() > 0) {
                    EmptySpaceBean awayBean = new EmptySpaceBean();
                    awayBean.type = thisActivity.getResources().getString(R.string.iot_network);
                    lstDeviceBeen.add(awayBean);
                    lstDeviceBeen.addAll(iotList);
                }
                setDeviceList(lstDeviceBeen);
            }
        }
    }

    /**
     * Catches any exception from showDeviceList and only prints its stack trace.
     */
    void setDeviceList(final ArrayList<Object> lstDeviceBeen) {
        try {
            showDeviceList(lstDeviceBeen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns without touching views when the fragment is no longer attached to its activity;
     * otherwise the view changes are posted to the UI thread.
     */
    void showDeviceList(final ArrayList<Object> lstDeviceBeen) {
        Utilities.logI("NetworkDeviceList size : " + lstDeviceBeen.size());
        if (!isAdded()) {
            return;
        }
        thisActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The loading label is hidden and the list container shown in both cases; an empty
                // list swaps the RecyclerView for the no-devices label.
                lnrDeviceList.setVisibility(View.VISIBLE);
                lblDeviceLoading.setVisibility(View.GONE);
                if (lstDeviceBeen.size() > 0) {
                    rvDevices.setVisibility(View.VISIBLE);
                    lblNoDevices.setVisibility(View.GONE);
                    // The adapter and layout manager are created only for the first non-empty
                    // list; later lists are swapped into the existing adapter, followed by a full
                    // refresh.
                    if (nhDevicesAdapter == null) {
                        nhDevicesAdapter = new NhDevicesAdapter(thisActivity, lstDeviceBeen, mHandler);
                        nhdeviceLayoutManager = new LinearLayoutManager(thisActivity);
                        nhdeviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rvDevices.setLayoutManager(nhdeviceLayoutManager);
                        rvDevices.setAdapter(nhDevicesAdapter);
                    } else {
                        nhDevicesAdapter.setNewList(lstDeviceBeen);
                        nhDevicesAdapter.notifyDataSetChanged();
                    }
                    rvDevices.setHasFixedSize(true);
                } else {
                    rvDevices.setVisibility(View.GONE);
                    lblNoDevices.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Passed to the NhDevicesAdapter created in showDeviceList so the adapter can send messages
     * back to this fragment; the message codes come from the adapter.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int val = msg.what;
            switch (val) {
                case 1:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Hides HomeActivity's bottom bar while this screen is showing.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the arguments bundle with oldInstance set to true once the fragment has been
        // paused.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    DeviceBean data;

    /**
     * Looks up the cached device-details response for one device and returns device_name then
     * device_type. It returns an empty list when there is no row, the status is not "ok" (compared
     * ignoring case), data is absent, or the JSON cannot be parsed. If device_name parses but
     * device_type is missing, the list holds one entry, which the caller's size check rejects.
     */
    ArrayList<String> GetDeviceDetailsOfflineTask(String deviceID) {
        ArrayList<String> strReturn = new ArrayList<>();
        // The cache key is the server URL plus the device-details API path, then this app's device
        // id and the requested device id, each after a slash. It must match unique_id in
        // tbl_OfflineCache exactly.
        String strCacheKey = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_device_details_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + deviceID;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strCacheKey});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        // Only the first matching row is read, and the cursor is still closed after a JSON parse
        // failure because that exception is caught inside.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String strData = cursor.getString(cursor.getColumnIndex("data"));
            try {
                JSONObject json_object = new JSONObject(strData);
                String status = "";
                if (json_object.has("status")) {
                    status = json_object.getString("status");
                }
                if (status.equalsIgnoreCase("ok")) {
                    if (json_object.has("data")) {
                        JSONObject jsonData = json_object.getJSONObject("data");
                        strReturn.add(jsonData.getString("device_name"));
                        strReturn.add(jsonData.getString("device_type"));
                    }
                }
            } catch (Exception ignored) {

            }
        }
        cursor.close();
        return strReturn;
    }

    /**
     * Handles the back arrow, which the hardware back key also triggers through performClick in
     * init, so both pop the activity's fragment back stack.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
