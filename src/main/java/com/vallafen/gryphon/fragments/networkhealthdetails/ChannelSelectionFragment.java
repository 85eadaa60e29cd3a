/*
 * Lets the user pick a Wi-Fi channel for the node named by the mac_id argument, on the 2.4 GHz
 * band or, when is_5g_low_channel_selection is set, on the low 5 GHz band. On first display a
 * background task reads the cached wifi_channel API response from tbl_OfflineCache, finds the
 * node's entry, and turns its current and available channels into PrioritizeDeviceBean rows in a
 * RecyclerView. A tap reaches mHandler, which records the chosen channel. Save, or Yes in the
 * leave-without-saving dialog, sends a PUT with the edited band; on an ok status the cached JSON
 * is rewritten and a timed applying-settings overlay runs before the screen closes.
 * selected_channel_number and init_selected_channel_number are shared by the loader, the handler
 * and the click logic, and their equality decides whether anything is left to save.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.networkhealth.PrioritizeAdapter;
import com.vallafen.gryphon.datamodels.networkhealth.PrioritizeDeviceBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSelectionFragment extends Fragment {
    /**
     * Views are bound by ButterKnife.bind in onCreateView and are null before that call.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;
    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lbl_select_prioritize)
    TextView lbl_select_prioritize;
    @BindView(R.id.layoutSavingSettings)
    RelativeLayout layoutSavingSettings;
    @BindView(R.id.lblSavingSettings)
    TextView lblSavingSettings;
    /**
     * Set in onCreateView and used by the worker threads, both for resources and for
     * runOnUiThread.
     */
    Activity thisActivity;
    /**
     * The root view is kept across onCreateView calls, so a fragment coming back from the back
     * stack reuses its inflated layout and the list already in it.
     */
    View v;
    /**
     * The database helper is borrowed from the host HomeActivity rather than created here.
     */
    DatabaseConnection dbConnect;
    private Unbinder unbinder;
    LinearLayoutManager layoutManager;
    PrioritizeAdapter channelNumberAdapter;
    /**
     * The loader appends rows to this list and passes it on to showChannelNumberList, which gives
     * it to the adapter.
     */
    ArrayList<PrioritizeDeviceBean> lstChannelBean = new ArrayList<>();
    String mac_id = "", node_type = "";
    Resources res;
    boolean is_2_4_channel_selection = false;
    /**
     * Band choice in this class depends on is_5g_low_channel_selection alone; when it is false,
     * the "2.4GH" entry is read and written.
     */
    boolean is_5g_low_channel_selection = false;
    /**
     * JSON for the band being edited, holding current_channel and available_channel. getArgs seeds
     * it from the channel_2_4 argument, and the cache loader replaces it.
     */
    JSONObject channel_object = new JSONObject();
    /**
     * The node's whole channel_selection object, keyed by "2.4GH" and "5.0GH_LOW".
     * SaveChannelNumberTask edits this object in place.
     */
    JSONObject channel_selection = new JSONObject();
    PrioritizeDeviceBean selectedChannelBean;
    /**
     * The channel chosen in the list and the one loaded from cache. Equal values mean there is no
     * unsaved change, and both start empty, so Save reports no changes until a choice is made.
     */
    String selected_channel_number = "";
    String init_selected_channel_number = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On a restore from saved state the oldInstance flag is dropped, so init reads the channel
        // list again instead of assuming the old view still holds it.
        if (savedInstanceState != null && getArguments() != null) {
            getArguments().remove("oldInstance");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast needs the host to be HomeActivity; any other activity throws ClassCastException
        // here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // Inflate only the first time. Later calls return the same view, and ButterKnife rebinds
        // the fields to it below.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_prioritize, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // Status and navigation bar colors are only changed on API 23 and above; older devices
        // keep the theme colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * Reads the arguments, wires the clicks and the Back key, and starts the cache load unless the
     * list was already loaded before a pause.
     */
    void init(View v) {
        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        // The title defaults to the 2.4 GHz label and is replaced just below when the low 5 GHz
        // band is being edited.
        lblTitle.setText(thisActivity.getResources().getString(R.string.channel_selection_2_4ghz).toUpperCase());
        lbl_select_prioritize.setText(thisActivity.getResources().getString(R.string.select_a_channel_number));
        lblNoDevices.setText(thisActivity.getResources().getString(R.string.no_channels_found));
        if (is_5g_low_channel_selection) {
            lblTitle.setText(thisActivity.getResources().getString(R.string.low_channel_selection_5ghz).toUpperCase());

        }
        Utilities.logI("Opened ChannelSelectionFragment with " + lblTitle.getText().toString() + " options");
        // The root view takes focus so that its key listener receives Back presses.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back is sent through the back arrow, so the unsaved-change prompt applies.
                    // It is consumed even while the arrow is hidden during the applying period,
                    // which blocks leaving until loadRestartTimer pops the screen.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (frmBackArrow.getVisibility() == View.VISIBLE) {
                            frmBackArrow.performClick();
                        }

                        return true;
                    }
                    return false;
                }

                return false;
            }
        });
        // onPause sets oldInstance, so coming back to this fragment keeps the list already on
        // screen instead of reading the cache again.
        if (!getArguments().containsKey("oldInstance")) {
            // Without a connection nothing is loaded and the layout stays in its inflated state.
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                return;
            }
            // A single-thread executor runs its tasks in submission order. The first task only
            // posts the loading state to the UI thread, and the second reads the cache. shutdown
            // lets both queued tasks finish and then ends the thread.
            ExecutorService submitChannelGetTask = Executors.newSingleThreadExecutor();
            submitChannelGetTask.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDeviceLoading.setVisibility(View.VISIBLE);
                            lnrDeviceList.setVisibility(View.GONE);
                        }
                    });

                }
            });
            submitChannelGetTask.submit(new GetWiFiChannelTaskOffline());
            submitChannelGetTask.shutdown();
        }
    }

    /**
     * Each value is read only if its key is present, so missing keys keep the field defaults of
     * empty strings and false.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("mac_id")) {
                mac_id = getArguments().getString("mac_id");
            }
            if (getArguments().containsKey("is_2_4_channel_selection")) {
                is_2_4_channel_selection = getArguments().getBoolean("is_2_4_channel_selection");
            }
            if (getArguments().containsKey("is_5g_low_channel_selection")) {
                is_5g_low_channel_selection = getArguments().getBoolean("is_5g_low_channel_selection");
            }
            if (getArguments().containsKey("node_type")) {
                node_type = getArguments().getString("node_type");
            }
            // channel_object is cleared first. Invalid channel_2_4 JSON is swallowed and leaves it
            // null until the cache loader sets it.
            channel_object = null;
            if (getArguments().containsKey("channel_2_4")) {
                try {
                    channel_object = new JSONObject(getArguments().getString("channel_2_4"));
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * A single listener class handles both the back arrow and the Save label by view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // With nothing changed, the back arrow leaves at once.
                    if (init_selected_channel_number.equals(selected_channel_number)) {
                        thisActivity.getFragmentManager().popBackStack();
                    } else {
                        // With an unsaved choice, leaving asks whether to save: aproc runs the
                        // Save click path, and bproc pops without saving.
                        new DialogHandler().Confirm(thisActivity, "",
                                res.getString(R.string.save_changes),
                                thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no),
                                aproc(), bproc());
                    }
                    break;
                case R.id.lblSave:
                    // Choosing the same channel that was loaded, for example "6" again after "6",
                    // counts as no change.
                    if (init_selected_channel_number.equals(selected_channel_number)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_chnages_applied));
                    } else {
                        if (!Utilities.haveInternet(thisActivity)) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                            return;
                        }


                        // The progress request is queued ahead of the save task so it is issued
                        // before the request starts. The save task ends the progress on failure,
                        // and loadRestartTimer ends it on success.
                        ExecutorService submitChannelTask = Executors.newSingleThreadExecutor();
                        submitChannelTask.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity,
                                        thisActivity.getResources().getString(R.string.saving_channel_settings));
                            }
                        });
                        // The bean is handed to the task, but the value sent comes from the
                        // selected_channel_number field.
                        submitChannelTask.submit(new SaveChannelNumberTask(selectedChannelBean));
                        submitChannelTask.shutdown();
                    }
                    break;
            }
        }
    }

    /**
     * Message PRIORITIZE_CHECK carries a Bundle whose "data" entry is the tapped bean. Its
     * device_name becomes the selected channel.
     */
    Handler mHandler = new Handler() {
        // The message's obj must be a Bundle holding a PrioritizeDeviceBean under "data". Its
        // device_name, such as "6" or "Auto", becomes selected_channel_number.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.PRIORITIZE_CHECK:
                    Bundle b = (Bundle) msg.obj;
                    selectedChannelBean = (PrioritizeDeviceBean) b.getSerializable("data");
                    selected_channel_number = selectedChannelBean.device_name;
                    // Save is offered only while the back arrow is visible. loadRestartTimer hides
                    // the arrow, so a tap during the applying period does not bring Save back.
                    if (frmBackArrow.getVisibility() == View.VISIBLE) {
                        lblSave.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Its caller is already on the UI thread but the work is posted again, so view changes run in
     * a later UI pass. isAdded keeps a detached fragment from touching its views.
     */
    void showChannelNumberList(final ArrayList<PrioritizeDeviceBean> lstChannelBean) {

        Utilities.logE("lstChannelBean size: " + lstChannelBean.size());

        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);
                    if (lstChannelBean.size() > 0) {
                        rvDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        // The adapter and layout manager are created once. Later loads swap the
                        // list into the existing adapter and refresh it.
                        if (channelNumberAdapter == null) {
                            channelNumberAdapter = new PrioritizeAdapter(thisActivity, lstChannelBean, mHandler);
                            layoutManager = new LinearLayoutManager(thisActivity);
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvDevices.setLayoutManager(layoutManager);
                            rvDevices.setAdapter(channelNumberAdapter);
                        } else {
                            channelNumberAdapter.setNewList(lstChannelBean);
                            channelNumberAdapter.notifyDataSetChanged();
                        }
                        rvDevices.setHasFixedSize(true);
                        // Clicks are enabled in a further posted pass, after the list update above
                        // has been handled.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (channelNumberAdapter != null) {
                                    channelNumberAdapter.setListClickEnabled(true);
                                }
                            }
                        });
                    } else {
                        // An empty list shows the no_channels_found label instead of the
                        // RecyclerView.
                        rvDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * Loads channel data only from the local cache, with no network call, and fills lstChannelBean
     * for the node matching mac_id.
     */
    class GetWiFiChannelTaskOffline implements Runnable {

        String strResponse = "";
        String api_command = "";

        public GetWiFiChannelTaskOffline() {

        }

        @Override
        public void run() {
            try {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.wifi_channel) + ApplicationPreferences.getDeviceID(thisActivity);
                // The cache key is the server URL followed by the wifi_channel command and the
                // device ID. saveChannelInLocalDB builds the same key, so it updates the row read
                // here.
                String unique_id = api_server_url + api_command;
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursorDevice;
                try {
                    cursorDevice = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // The row count is taken after the transaction ends; only the first matching row
                // is read below.
                boolean hasCachedRow = cursorDevice.getCount() > 0;
                try {
                    if (hasCachedRow) {
                        cursorDevice.moveToNext();
                        strResponse = cursorDevice.getString(cursorDevice.getColumnIndex("data"));
                    }
                } finally {
                    cursorDevice.close();
                }
                if (hasCachedRow) {

                    // Expected shape: status "ok", then data.device_data[], where each entry has
                    // node_id, node_type and channel_selection with per-band current_channel and
                    // available_channel.
                    JSONObject jMain = new JSONObject(strResponse);
                    if (jMain.getString("status").equals("ok")) {
                        JSONObject jData = jMain.getJSONObject("data");
                        JSONArray device_data = jData.getJSONArray("device_data");
                        for (int i = 0; i < device_data.length(); i++) {
                            JSONObject jDevice = device_data.getJSONObject(i);
                            // The value is not kept, but an entry without node_type throws
                            // JSONException, which ends the whole load in the outer catch.
                            jDevice.getString("node_type");
                            if (!jDevice.getString("node_id").equals(mac_id)) {
                                continue;
                            }
                            channel_selection = jDevice.getJSONObject("channel_selection");
                            // The 2.4 GHz entry is read first and replaced by "5.0GH_LOW" for the
                            // low 5 GHz screen, so a node lacking "2.4GH" fails on both screens.
                            channel_object = channel_selection.getJSONObject("2.4GH");
                            if (is_5g_low_channel_selection) {
                                channel_object = channel_selection.getJSONObject("5.0GH_LOW");
                            }
                            String current_channel = channel_object.getString("current_channel");
                            // Both fields start equal, so nothing counts as changed until the user
                            // taps another row.
                            init_selected_channel_number = current_channel;
                            selected_channel_number = current_channel;
                            // For current "auto" the list starts with a selected "Auto" row. A
                            // value that contains auto but is longer keeps its own text as the
                            // selected first row.
                            if (current_channel.toLowerCase().contains("auto")) {
                                PrioritizeDeviceBean bean = new PrioritizeDeviceBean();
                                bean.is_prioritized = true;
                                if (current_channel.toLowerCase().equals("auto")) {
                                    bean.device_name = "Auto";
                                } else {
                                    bean.device_name = current_channel;
                                }
                                lstChannelBean.add(bean);
                            } else {
                                try {
                                    // only numeric channels get an unselected "Auto" entry
                                    Integer.parseInt(current_channel);
                                    // For example, current "6" adds an unselected "Auto" row
                                    // first. A value that is neither auto nor a number throws in
                                    // parseInt and gets no "Auto" row.
                                    PrioritizeDeviceBean bean = new PrioritizeDeviceBean();
                                    bean.is_prioritized = false;
                                    bean.device_name = "Auto";
                                    lstChannelBean.add(bean);
                                } catch (Exception e) {

                                }
                            }
                            // For current "6" and available ["1","6","11"] the list becomes Auto,
                            // 1, 6, 11, with only "6" marked. The comparison is exact, so "Auto"
                            // never marks a numbered row.
                            JSONArray available_channel = channel_object.getJSONArray("available_channel");
                            for (int j = 0; j < available_channel.length(); j++) {
                                PrioritizeDeviceBean bean = new PrioritizeDeviceBean();
                                if (current_channel.equals(available_channel.getString(j))) {
                                    bean.is_prioritized = true;
                                } else {
                                    bean.is_prioritized = false;
                                }
                                bean.device_name = available_channel.getString(j);
                                bean.device_id = "";
                                lstChannelBean.add(bean);
                            }

                            // The list is shown for each node entry that matches mac_id, after
                            // that node's rows are appended.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showChannelNumberList(lstChannelBean);
                                }
                            });
                        }
                    }
                }

            } catch (Exception e) {
                // Any parse or database error is only logged, and the loading label set earlier
                // stays visible.
                Utilities.logI(" GetWiFiChannelTaskOffline ChannelSelectionFragment : " + e.getLocalizedMessage());

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's bottom bar is hidden whenever this screen resumes.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            // Marks the arguments so that init, after the view is recreated from the back stack,
            // skips reloading.
            getArguments().putBoolean("oldInstance", true);
        }

    }

    /**
     * Sends the chosen channel to the server with a form PUT, then updates the cache and starts
     * the applying timer, or reports the failure.
     */
    class SaveChannelNumberTask implements Runnable {

        String strResponse = "";
        String status = "", message = "";
        String api_command = "";
        /**
         * Checked once, just before the request is executed; only setCancel changes it.
         */
        boolean cancelTask = false;
        PrioritizeDeviceBean prioritizeDeviceBean;

        public SaveChannelNumberTask(PrioritizeDeviceBean bean) {
            prioritizeDeviceBean = bean;

        }

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {

            try {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.wifi_channel);
                // The URL matches the cache key used by the loader: server URL, then wifi_channel,
                // then device ID.
                String updated_api_url = api_server_url + api_command + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters;
                parameters = new ArrayList<>();
                parameters.add(new FormDataModel("node_id", mac_id));
                parameters.add(new FormDataModel("node_type", node_type));
                // This is the same JSONObject as the field, not a copy, so removing the other band
                // and setting current_channel both change channel_selection itself.
                JSONObject channel_selection_temp = channel_selection;
                JSONObject channel_selection_snd = channel_selection_temp.getJSONObject("2.4GH");
                if (is_5g_low_channel_selection) {
                    channel_selection_snd = channel_selection_temp.getJSONObject("5.0GH_LOW");
                    try {
                        channel_selection_temp.remove("2.4GH");
                    } catch (Exception e) {

                    }

                } else {
                    try {
                        channel_selection_temp.remove("5.0GH_LOW");
                    } catch (Exception e) {

                    }
                }
                // For example, when the 5 GHz low band is set to "36", the form carries
                // channel_selection {"5.0GH_LOW":{"current_channel":"36",...}} with the "2.4GH"
                // key removed.
                channel_selection_snd.put("current_channel", selected_channel_number);
                parameters.add(new FormDataModel("channel_selection", channel_selection_temp));
                ArrayList<FormDataModel> headers;
                headers = new ArrayList<>();
                // The token from ApplicationPreferences is sent as the Authorization header value.
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper obj = new OkHttpHelper(thisActivity);
                // The connection, write and read timeouts are set to 60, 15 and 60.
                obj.setConnectionTimeout(60);
                obj.setWriteTimeout(15);
                obj.setReadTimeout(60);
                obj.setApiUrl(updated_api_url);
                obj.setHeaders(headers);
                obj.setParameters(parameters);
                obj.setMediaType(MultipartBody.FORM);
                obj.setMethod("put");
                if (cancelTask) {
                    return;
                }
                // Runs the request on this worker thread and parses the reply; a reply that is not
                // JSON goes to the catch below.
                strResponse = obj.execute();
                JSONObject jMain = new JSONObject(strResponse);
                if (jMain.has("status")) {
                    status = jMain.getString("status");
                    if (jMain.has("message")) {
                        message = jMain.getString("message");
                    }

                    // On "ok" a single-thread executor writes the cache first, then posts
                    // loadRestartTimer, so the timer starts only after the cache write has run.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService submitChannelOfflineSaveTask = Executors.newSingleThreadExecutor();
                                submitChannelOfflineSaveTask.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.logI("ChannelSaved  " + lblTitle.getText().toString() + "  : node_type : " + node_type + " mac_id : " + mac_id + "  selected_channel_number : " + selected_channel_number);
                                        saveChannelInLocalDB();
                                    }
                                });
                                submitChannelOfflineSaveTask.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadRestartTimer();

                                            }
                                        });
                                    }
                                });
                                submitChannelOfflineSaveTask.shutdown();

                            }
                        });
                    } else {
                        // A non-ok status shows the server message, passed through
                        // checkForTokenInvalidMsg, and ends the progress.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply without a status field is shown as a generic save failure.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.saving_channel_number_failed));
                        }
                    });


                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every exception, including JSON errors in the reply, is reported as a timeout,
                // and only while the fragment is still added.
                if (isAdded()) {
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Used as the dialog's Yes action: it reuses the Save click path, including its internet
     * check.
     */
    public Runnable aproc() {
        final Runnable runnable = new Runnable() {
            public void run() {
                lblSave.performClick();
            }
        };
        return runnable;
    }

    /**
     * Used as the dialog's No action: it leaves without saving.
     */
    public Runnable bproc() {
        final Runnable runnable = new Runnable() {
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return runnable;
    }

    /**
     * Rewrites the cached wifi_channel response so a later load shows the newly saved channel.
     * When no cached row exists nothing is written, and every failure here is silently ignored.
     */
    void saveChannelInLocalDB() {
        try {
            String api_dashboard_full = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_dashboard = thisActivity.getResources().getString(R.string.wifi_channel) + ApplicationPreferences.getDeviceID(thisActivity);
            String unique_id = api_dashboard_full + api_dashboard;
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursorDevice;
            try {
                cursorDevice = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            boolean hasCachedRow = cursorDevice.getCount() > 0;
            String strResponse = "";
            try {
                if (hasCachedRow) {
                    cursorDevice.moveToNext();
                    strResponse = cursorDevice.getString(cursorDevice.getColumnIndex("data"));
                }
            } finally {
                cursorDevice.close();
            }
            if (hasCachedRow) {
                JSONObject jMain = new JSONObject(strResponse);
                if (jMain.getString("status").equals("ok")) {
                    JSONObject jData = jMain.getJSONObject("data");
                    JSONArray device_data = jData.getJSONArray("device_data");
                    for (int i = 0; i < device_data.length(); i++) {
                        JSONObject jDevice = device_data.getJSONObject(i);
                        String device_id = jDevice.getString("node_id");
                        // Every device entry whose node_id equals mac_id is updated, not only the
                        // first one.
                        if (device_id.equals(mac_id)) {
                            JSONObject jmy_obj = jDevice.getJSONObject("channel_selection");
                            JSONObject jmy_obj_child = jmy_obj.getJSONObject("2.4GH");
                            if (is_5g_low_channel_selection) {
                                jmy_obj_child = jmy_obj.getJSONObject("5.0GH_LOW");
                            }
                            // The value is stored in lower case, so "Auto" is saved as "auto" and
                            // matches the exact "auto" check when the list is loaded again.
                            jmy_obj_child.put("current_channel", selected_channel_number.toLowerCase());
                            jDevice.put("channel_selection", jmy_obj);
                        }
                    }

                    // The row is rewritten under the same unique_id with a fresh insert_time;
                    // CONFLICT_REPLACE replaces the old row when the insert conflicts with it.
                    ContentValues values = new ContentValues();
                    values.put("unique_id", unique_id);
                    values.put("data", "" + jMain);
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
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs the applying phase after a successful save. Save and the back arrow are hidden, which
     * also blocks Back and stops mHandler from showing Save again.
     */
    void loadRestartTimer() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblSave.setVisibility(View.INVISIBLE);
                frmBackArrow.setVisibility(View.GONE);
            }
        });
        // The periodic task and its cancel are both due at 1000 ms on a one-thread pool, so the
        // task fires at most once. After about a second it closes the progress and shows the
        // applying_channel_settings overlay.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandler =
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                layoutSavingSettings.setVisibility(View.VISIBLE);
                                lblSavingSettings.setText(thisActivity.getResources()
                                        .getString(R.string.applying_channel_settings));
                                Utilities.logI("Channel Network Start " + 1);
                            }
                        });
                    }
                }, 1000, 1000, TimeUnit.MILLISECONDS);
        scheduler.schedule(new Runnable() {
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 1000, TimeUnit.MILLISECONDS);


        // The same pattern at 45000 ms: about 45 seconds after saving, the overlay is hidden and
        // the fragment is popped, at most once.
        ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerThree =
                schedulerThree.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.logI("Channel Network Start " + 2);
                                layoutSavingSettings.setVisibility(View.GONE);
                                lblSave.setVisibility(View.VISIBLE);
                                // Leaving here skips the unsaved-change check, since the saved
                                // channel is now the current one.
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        });
                    }
                }, 45000, 45000, TimeUnit.MILLISECONDS);
        schedulerThree.schedule(new Runnable() {
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);
    }
}
