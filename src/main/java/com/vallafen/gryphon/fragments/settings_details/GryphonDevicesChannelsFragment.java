/*
 * Shows the current Wi-Fi channel of the base unit and of each active repeater, for either the 2.4
 * GHz band or the 5 GHz low band, and opens ChannelSelectionFragment for a tapped row. init reads
 * the fragment arguments, sets up the base row and queues work on a single-thread executor.
 * GetWiFiChannelTaskOffline does the work: it reads a cached channel response from
 * tbl_OfflineCache off the main thread and posts every view change back with runOnUiThread. When
 * the cache is empty or cannot be parsed, it either calls callAPI, which runs GetWiFiChannelTask
 * and then reads the cache again, or shows a placeholder. The base row's channel JSON is kept in
 * the shared field channel_object so that the click handler can pass it on.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.vallafen.gryphon.fragments.networkhealthdetails.ChannelSelectionFragment;
import com.vallafen.gryphon.tasks.GetWiFiChannelTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a HomeActivity, because onResume casts to it, and its layout must
 * contain R.id.frmRoot, because both click paths replace that container.
 */
public class GryphonDevicesChannelsFragment extends Fragment {
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.view_2_4_channel)
    View view_2_4_channel;

    @BindView(R.id.ll_2G_channel_list_repeaters)
    LinearLayout ll_2G_channel_list_repeaters;
    /**
     * These two are found by hand in init inside the included base row, not bound by ButterKnife,
     * since the repeater rows reuse the same view ids.
     */
    TextView lbl_channel_selection, lblGryphonIdValue;
    @BindView(R.id.lblChannelInfo)
    TextView lblChannelInfo;

    Resources res;

    Activity thisActivity;
    View v;

    Unbinder unbinder;
    /**
     * All three flags come from the arguments in getArgs. A true wifi_radio_status dims the rows
     * and turns off row taps.
     */
    boolean is_2_4_channel_selection = false, wifi_radio_status = false, is_5g_low_channel_selection = false;

    /**
     * Written by the background task for the root node and read on the UI thread when the base row
     * is tapped. Until the task fills it, it is an empty object, so the bundle receives "{}".
     */
    JSONObject
            channel_object = new JSONObject();
    /**
     * Opened on every onCreateView and used by both the channel cache read and the repeater
     * location lookup.
     */
    DatabaseConnection dbConnect;

    public GryphonDevicesChannelsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // thisActivity and res are cached here because the background runnables use them long
        // after this call.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        //Initializing DB
        dbConnect = new DatabaseConnection(thisActivity);
        // Inflate the layout for this fragment
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_gryphon_devices_channels, container, false);
        }
        // Rebinding runs on every call, since the ButterKnife fields must point at v each time the
        // view is re-created.
        unbinder = ButterKnife.bind(this, v);
        // The status and navigation bar colours are set only on API 23 and above. Older devices
        // keep the activity's current bar colours.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        // Hides the host's bottom bar each time this screen becomes visible again, including on
        // return from ChannelSelectionFragment.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the argument bundle so that the next init sees "oldInstance" and skips
        // GetWiFiChannelTask. Only the cached data is reloaded when the user returns to this
        // screen.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        getArgs();
        // In 5 GHz low mode the title and the info label change. The 2.4 GHz default keeps the
        // title that the layout sets.
        if (is_5g_low_channel_selection) {
            lblTitle.setText(thisActivity.getResources().getString(R.string.low_channel_selection_5ghz));
            lblChannelInfo.setVisibility(View.VISIBLE);
        }
        Utilities.logI("Opened GryphonDevicesChannelsFragment with " + lblTitle.getText().toString() + " Base & Repeaters list");
        // The back arrow and the base row share one OnClick instance, which switches on the view
        // id.
        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must be focusable and focused to receive key events. Otherwise the
        // hardware back key would bypass this listener.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN of the back key is consumed and turned into a back-arrow click.
                // The matching ACTION_UP and all other keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        //Base
        lbl_channel_selection = (TextView) view_2_4_channel.findViewById(R.id.lbl_channel_selection);
        lblGryphonIdValue = (TextView) view_2_4_channel.findViewById(R.id.lblGryphonIdValue);
        RelativeLayout rlGryphonId = (RelativeLayout) view_2_4_channel.findViewById(R.id.rlGryphonId);
        ImageView arrow_parent2 = (ImageView) view_2_4_channel.findViewById(R.id.imgRightArrowParent);
        ImageView arrow2 = (ImageView) view_2_4_channel.findViewById(R.id.imgRightArrow);
        TextView lbl_channel_selection_header = (TextView) view_2_4_channel.findViewById(R.id.lbl_channel_selection_header);
        // The outer arrow is shown and the inner one hidden. The same pair is set on every
        // repeater row, so both kinds of row look alike.
        arrow_parent2.setVisibility(View.VISIBLE);
        arrow2.setVisibility(View.GONE);
        rlGryphonId.setVisibility(View.VISIBLE);
        lbl_channel_selection_header.setText(thisActivity.getResources().getString(R.string.channel_number) + "  : ");
        view_2_4_channel.setOnClickListener(new OnClick());
        lblGryphonIdValue.setText(ApplicationPreferences.getDeviceID(thisActivity));
        // An alpha of 10 out of 255 on a black background gives only a faint grey tint, which
        // marks the row as unavailable.
        if (wifi_radio_status) {
            view_2_4_channel.setBackgroundColor(thisActivity.getResources().getColor(R.color.black));
            view_2_4_channel.getBackground().setAlpha(10);
        }


        // A single-thread executor runs the submitted tasks one after another in submission order,
        // so each cache read sees whatever the task before it wrote.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // With the radio off, the first read passes false, so an empty cache shows the placeholder
        // instead of calling callAPI. With the radio on, true lets an empty cache trigger callAPI.
        if (!wifi_radio_status)
            executor.submit(new GetWiFiChannelTaskOffline(false));
        else
            executor.submit(new GetWiFiChannelTaskOffline(true));
        // For a fresh instance with the radio off, the cached values are shown first, then
        // GetWiFiChannelTask runs and the cache is read again with isCallAPI true. When the radio
        // is on, or the instance is old, nothing more is queued.
        if (!getArguments().containsKey("oldInstance") && !wifi_radio_status) {
            executor.submit(new GetWiFiChannelTask(thisActivity, dbConnect));
            executor.submit(new GetWiFiChannelTaskOffline(true));
        }
        // shutdown lets the queued tasks finish but accepts no new ones. Each call builds its own
        // executor.
        executor.shutdown();

    }

    /**
     * Reads the channel selection flags and the wifi radio status from the fragment arguments
     */
    void getArgs() {
        // A key that is absent leaves the field at its false default, so for example a bundle
        // holding only wifi_radio_status leaves both band flags false and the screen in 2.4 GHz
        // mode.
        if (getArguments() != null) {
            if (getArguments().containsKey("is_2_4_channel_selection"))
                is_2_4_channel_selection = getArguments().getBoolean("is_2_4_channel_selection");
            if (getArguments().containsKey("wifi_radio_status"))
                wifi_radio_status = getArguments().getBoolean("wifi_radio_status");
            if (getArguments().containsKey("is_5g_low_channel_selection"))
                is_5g_low_channel_selection = getArguments().getBoolean("is_5g_low_channel_selection");

        }
    }


    /**
     * Shows a loading dialog, runs GetWiFiChannelTask, reads the cache again and then closes the
     * dialog. The single-thread executor keeps these four steps in that order.
     */
    void callAPI() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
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
        // It runs on this executor's own thread, so the dialog is already posted before it starts
        // and endLoading is posted only after the next cache read.
        executorService.submit(new GetWiFiChannelTask(thisActivity, dbConnect));
        // false stops recursion: if the cache is still empty after the fetch, the placeholder is
        // shown instead of calling callAPI again.
        executorService.submit(new GetWiFiChannelTaskOffline(false));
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
    }

    //On Click Class
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The switch uses the id of the clicked view, so this listener serves only the back
            // arrow and the base row. Any other view falls through to default.
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.view_2_4_channel:
                    // When wifi_radio_status is true, a tap on the base row does nothing.
                    if (!wifi_radio_status) {
                        Bundle bundle = new Bundle();
                        bundle.putString("node_type", "root");
                        bundle.putString("mac_id", ApplicationPreferences.getDeviceID(thisActivity));
                        bundle.putBoolean("is_2_4_channel_selection", is_2_4_channel_selection);
                        bundle.putBoolean("is_5g_low_channel_selection", is_5g_low_channel_selection);
                        // The key is "channel_2_4" in both modes. In 5 GHz low mode channel_object
                        // already holds the 5.0GH_LOW object, so that is what is sent.
                        bundle.putString("channel_2_4", channel_object.toString());
                        ChannelSelectionFragment channelSelectionFragment = new ChannelSelectionFragment();
                        channelSelectionFragment.setArguments(bundle);
                        android.app.FragmentTransaction fragmentTransaction = thisActivity
                                .getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                                R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, channelSelectionFragment,
                                "ChannelSelectionFragment");
                        fragmentTransaction.addToBackStack("ChannelSelectionFragment");
                        fragmentTransaction.commit();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds a repeater's location in the cached dashboard response. It returns an empty string
     * when there is no cached row, the status is not ok, no repeater id matches, or any exception
     * occurs.
     */
    String getRepeaterLocation(String repeaterId) {
        String location = "";
        Cursor cursor = null;
        try {
            // The cache key for the dashboard is dashboard_api + "/" + device ID, with no server
            // URL prefix, unlike the channel cache key.
            String api_command = thisActivity.getResources().getString(R.string.dashboard_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            String uniqueId = api_command;
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching cache row is read, and the "data" column holds the whole
            // JSON response as text.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                JSONObject jsonObject = new JSONObject(strResponse);
                String responseStatus = jsonObject.has("status") ? jsonObject.getString("status") : "";
                // A missing "status" becomes an empty string, which fails this case-insensitive
                // check, so location stays empty.
                if (responseStatus.equalsIgnoreCase("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("repeaters");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject reapeaterObject = jsonArray.getJSONObject(i);
                        Utilities.logI("repeater location : " + reapeaterObject.optString("location"));
                        // The loop does not stop at a match, so if two entries share an id, the
                        // last one's location is returned.
                        if (repeaterId.equals(reapeaterObject.getString("repeater_id"))) {
                            location = reapeaterObject.getString("location");
                        }
                    }
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The cursor is closed in the finally block on every path, including the empty-result and
        // exception paths.
        return location;
    }


    /**
     * Reads the cached channel response and fills in the base label and the repeater list. Each
     * view change is posted to the UI thread, because the task runs on an executor thread.
     */
    class GetWiFiChannelTaskOffline implements Runnable {


        String strResponse = "", api_command = "";
        /**
         * Decides what an empty cache or a failed parse does: true calls callAPI, false only shows
         * the placeholder on the base label.
         */
        boolean isCallAPI = false;

        /**
         * Reassigned for each repeater. Each posted row runnable therefore captures its own final
         * copy rather than this field.
         */
        JSONObject
                channel_object_repeater = new JSONObject();

        public GetWiFiChannelTaskOffline(boolean isCallAPI) {
            this.isCallAPI = isCallAPI;
        }

        @Override
        public void run() {
            Cursor cursor = null;
            try {
                //Get devices channel
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The cache key is API_SERVER_URL + wifi_channel + device ID. It must match the
                // unique_id that GetWiFiChannelTask stores.
                api_command = thisActivity.getResources().getString(R.string.wifi_channel) + ApplicationPreferences.getDeviceID(thisActivity);
                String uniqueId = api_server_url + api_command;
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // No cached row goes to the else branch below, with the isCallAPI choice. Bad JSON
                // or a missing "status" throws into the outer catch, which makes the same choice.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();

                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    final JSONObject jsonObject = new JSONObject(strResponse);
                    // A status other than exactly "ok" only logs. The views keep whatever they
                    // showed before.
                    if (jsonObject.getString("status").equals("ok")) {
                        //Removing All the dynamic inflated views
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the repeater list first keeps rows from doubling when
                                // the task runs twice, as init does for a fresh instance. It is
                                // posted before the new rows, so it runs before them on the UI
                                // thread.
                                ll_2G_channel_list_repeaters.removeAllViews();

                            }
                        });
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("device_data");
                        Utilities.logI("GetWiFiChannelTaskOffline Channel for Devices size : " + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject channel_object1 = jsonArray.getJSONObject(i);
                            final String node_type = channel_object1.getString("node_type"), node_id = channel_object1.getString("node_id");

                            // Node types other than "root" and "repeater" are skipped.
                            if (node_type.equals("root")) {
                                JSONObject channel_selection = channel_object1.getJSONObject("channel_selection");
                                // The 2.4GH object is read even in 5 GHz low mode, so a missing
                                // 2.4GH key throws and sends the whole task to the outer catch.
                                channel_object = channel_selection.getJSONObject("2.4GH");
                                // In 5 GHz low mode the 5.0GH_LOW object replaces 2.4GH, and this
                                // replaced object is what channel_object keeps for the click
                                // handler.
                                if (is_5g_low_channel_selection)
                                    channel_object = channel_selection.getJSONObject("5.0GH_LOW");
                                final String current_channel = channel_object.getString("current_channel");
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String current_channel_ = current_channel;
                                        // Only the exact value "auto" is shown as "Auto". Numeric
                                        // channels such as "6" are shown unchanged.
                                        if (current_channel.equals("auto"))
                                            current_channel_ = current_channel.replace("auto", "Auto");
                                        lbl_channel_selection.setText(current_channel_);
                                        lbl_channel_selection.setTextColor(res.getColor(R.color.gryphon_grey));

                                        Utilities.logI("Channelnumber - " + lblTitle.getText().toString() + " - BaseId: " +
                                                ApplicationPreferences.getDeviceID(thisActivity) + "  Current Channel : " + current_channel_);

                                    }
                                });
                            } else if (node_type.equals("repeater")) {
                                try {
                                    boolean isactive = false;
                                    JSONObject channel_selection = channel_object1.getJSONObject("channel_selection");
                                    // Same band choice as the root node. A failure here reaches
                                    // the inner catch, so only this repeater is skipped and the
                                    // rest of the list still loads.
                                    channel_object_repeater = channel_selection.getJSONObject("2.4GH");
                                    if (is_5g_low_channel_selection)
                                        channel_object_repeater = channel_selection.getJSONObject("5.0GH_LOW");
                                    final String current_channel = channel_object_repeater.getString("current_channel");
                                    // Each repeater row keeps its own channel data for the click handler
                                    final JSONObject repeater_channel_object = channel_object_repeater;

                                    // Inactive repeaters get no row. A missing "active" key throws
                                    // into the inner catch and skips the repeater too.
                                    isactive = channel_object1.getBoolean("active");
                                    if (isactive) {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String current_channel_ = current_channel;
                                                if (current_channel.equals("auto"))
                                                    current_channel_ = current_channel.replace("auto", "Auto");
                                                // Unlike the base row, an empty channel is shown as
                                                // the select-hyphen text.
                                                if (current_channel.equals(""))
                                                    current_channel_ = thisActivity.getResources().getString(R.string.select_hyphen);
                                                View child = LayoutInflater.from(thisActivity).inflate(R.layout.inflate_channel_selection, null, false);
                                                TextView lbl_channel_selection = (TextView) child.findViewById(R.id.lbl_channel_selection), lblGryphonIdValue = (TextView) child.findViewById(R.id.lblGryphonIdValue), lblGryphonId = (TextView) child.findViewById(R.id.lblGryphonId), lblGryphonLocationValue = (TextView) child.findViewById(R.id.lblGryphonLocationValue);
                                                lbl_channel_selection.setTextColor(res.getColor(R.color.gryphon_grey));
                                                lbl_channel_selection.setText(current_channel_);
                                                lblGryphonIdValue.setText(node_id);
                                                lblGryphonId.setText(thisActivity.getResources().getString(R.string.repeater_Id) + " : ");
                                                // getRepeaterLocation queries the cache again inside
                                                // this runnable, so this lookup runs on the UI
                                                // thread.
                                                String repeaterLocation = getRepeaterLocation(node_id);
                                                lblGryphonLocationValue.setText(repeaterLocation);
                                                RelativeLayout rlGryphonId = (RelativeLayout) child.findViewById(R.id.rlGryphonId), rlGryphonLocation = (RelativeLayout) child.findViewById(R.id.rlGryphonLocation);
                                                ImageView arrow_parent2 = (ImageView) child.findViewById(R.id.imgRightArrowParent), arrow2 = (ImageView) child.findViewById(R.id.imgRightArrow);
                                                TextView lbl_channel_selection_header = (TextView) child.findViewById(R.id.lbl_channel_selection_header);
                                                arrow_parent2.setVisibility(View.VISIBLE);
                                                arrow2.setVisibility(View.GONE);
                                                rlGryphonId.setVisibility(View.VISIBLE);
                                                rlGryphonLocation.setVisibility(View.VISIBLE);
                                                lbl_channel_selection_header.setText(thisActivity.getResources().getString(R.string.channel_number) + "  : ");
                                                Utilities.logI("Channelnumber - " + lblTitle.getText().toString() + " - RepeaterId: " + node_id + "  Current Channel : " + current_channel_);
                                                ll_2G_channel_list_repeaters.addView(child);

                                                View line = new View(thisActivity);
                                                // Adds a separator 2 pixels tall under each row, so
                                                // the list holds two children per active repeater.
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                                                line.setLayoutParams(params);
                                                line.setBackgroundColor(res.getColor(R.color.settings_sep));
                                                ll_2G_channel_list_repeaters.addView(line);
                                                // Same dim tint as the base row, applied here
                                                // because these rows are created later than init's
                                                // check.
                                                if (wifi_radio_status) {
                                                    child.setBackgroundColor(thisActivity.getResources().getColor(R.color.black));
                                                    child.getBackground().setAlpha(10);
                                                }

                                                // Same bundle as the base row, except that node_type
                                                // is "repeater", mac_id is the node id and the
                                                // channel JSON is this repeater's own.
                                                child.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        //Adding Channel Selection Fragment
                                                        if (!wifi_radio_status) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("node_type", "repeater");
                                                            bundle.putString("mac_id", node_id);
                                                            bundle.putBoolean("is_2_4_channel_selection", is_2_4_channel_selection);
                                                            bundle.putBoolean("is_5g_low_channel_selection", is_5g_low_channel_selection);
                                                            bundle.putString("channel_2_4", repeater_channel_object.toString());
                                                            ChannelSelectionFragment channelSelectionFragment = new ChannelSelectionFragment();
                                                            channelSelectionFragment.setArguments(bundle);
                                                            android.app.FragmentTransaction fragmentTransaction = thisActivity
                                                                    .getFragmentManager().beginTransaction();
                                                            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                                                                    R.animator.fade_in, R.animator.scalexy_exit);
                                                            fragmentTransaction.replace(R.id.frmRoot, channelSelectionFragment,
                                                                    "ChannelSelectionFragment");
                                                            fragmentTransaction.addToBackStack("ChannelSelectionFragment");
                                                            fragmentTransaction.commit();
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }
                    } else {
                        Utilities.logI("GetWiFiChannelTaskOffline Channel for Devies Status error ");
                    }
                } else {


                    Utilities.logI("GetWiFiChannelTaskOffline Channel for Devies DB empty");

                    // The cache read gave no row: either fetch and read again through callAPI, or
                    // show the select-hyphen placeholder on the base label.
                    if (isCallAPI) {
                        callAPI();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lbl_channel_selection.setText(thisActivity.getResources().getString(R.string.select_hyphen));
                            }
                        });
                    }
                }


            } catch (Exception e) {
                // The same choice as the empty-cache branch, so a corrupt cache entry behaves like
                // a missing one.
                Utilities.logErrors("GetWiFiChannelTaskOffline Channel for Devies : " + e.getLocalizedMessage());
                if (isCallAPI) {
                    callAPI();
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lbl_channel_selection.setText(thisActivity.getResources().getString(R.string.select_hyphen));
                        }
                    });
                }
            } finally {
                // The cursor is closed whether the cache read succeeded, was empty or threw.
                if (cursor != null)
                    cursor.close();
            }

        }
    }
}
