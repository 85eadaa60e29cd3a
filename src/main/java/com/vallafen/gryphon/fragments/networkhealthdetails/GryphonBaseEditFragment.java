/*
 * Shows the base unit's device ID and its current 2.4 GHz channel, plus a restart action that
 * appears only when a cached feature list enables it. onCreateView inflates the layout once, keeps
 * it, binds the fields and calls init. init reads the arguments, checks cached features, wires the
 * click and back-key handling, and queues the channel reads on a single-thread executor. Channel
 * data is read from tbl_OfflineCache rows keyed by server URL, command and device ID. On a miss,
 * GetWiFiChannelTaskOffline(true) runs callAPI, which fetches the data and then rereads the cache
 * without another retry. onPause puts "oldInstance" into the arguments so a recreated view skips
 * the network refresh.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.GetWiFiChannelTask;
import com.vallafen.gryphon.tasks.SendRebootRequestTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GryphonBaseEditFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.view_2_4_channel)
    View view_2_4_channel;
    @BindView(R.id.lblGryphonIdValue)
    TextView lblGryphonIdValue;
    @BindView(R.id.lblRestartBase)
    TextView lblRestartBase;
    /**
     * Not bound by annotation. It sits inside the view_2_4_channel row and is looked up by hand in
     * init.
     */
    TextView lbl_channel_selection;

    Unbinder unbinder;
    Resources res;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    View v;
    /**
     * Copied from the arguments in getArgs and handed unchanged to ChannelSelectionFragment.
     */
    boolean is_2_4_channel_selection = false;
    /**
     * Starts empty, so a tap on the channel row before the background read finishes forwards "{}".
     * It is written on a worker thread and read on the UI thread.
     */
    JSONObject channel_2_4 = new JSONObject();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = new DatabaseConnection(thisActivity);

        // The inflated view is kept across onCreateView calls, so returning from the back stack
        // reuses the same layout. Binding and init still run each time.
        if(v == null) {
            v = inflater.inflate(R.layout.fragment_gryphon_base_edit, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // The status and navigation bar colours are changed only on Android M and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag lives in the arguments bundle, which outlives the view. After this fragment has
        // paused once, init sees the key and queues only the cache read.
        if (getArguments() != null){
            getArguments().putBoolean("oldInstance", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View rootView){

        // Arguments are read before anything else, and the restart label is hidden before
        // checkFeaturesList, so it becomes visible only when the feature is enabled.
        getArgs();

        lblRestartBase.setVisibility(View.INVISIBLE);

        checkFeaturesList();

        frmBackArrow.setOnClickListener(new OnClick());
        lblRestartBase.setOnClickListener(new OnClick());

        // The root must hold focus for the key listener to receive the back key. A back press is
        // routed through the same handler as the arrow, which pops the back stack.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    frmBackArrow.performClick();
                    return  true;
                }
                return false;
            }
        });
        // Assigned before any task is queued, so the channel tasks can post text to it.
        lbl_channel_selection = view_2_4_channel.findViewById(R.id.lbl_channel_selection);
        view_2_4_channel.setOnClickListener(new OnClick());

        lblGryphonIdValue.setText(ApplicationPreferences.getDeviceID(thisActivity));

        // Tasks run one after another in submission order. On a first creation the order is cache
        // read (calling callAPI on a miss), then GetWiFiChannelTask, then a second cache read.
        // When "oldInstance" is present, only the first cache read runs.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new GetWiFiChannelTaskOffline(true));
        if (!getArguments().containsKey("oldInstance")) {
            es.submit(new GetWiFiChannelTask(thisActivity, dbConnect));
            es.submit(new GetWiFiChannelTaskOffline(true));
        }
        // shutdown lets the queued tasks finish but accepts no new ones.
        es.shutdown();
    }

    void getArgs(){

        if (getArguments() != null){
            if (getArguments().containsKey("is_2_4_channel_selection")){
                is_2_4_channel_selection = getArguments().getBoolean("is_2_4_channel_selection");
            }
        }
    }

    /**
     * Runs four steps in order on a new single-thread executor: show the loading message, fetch
     * the channel data, reread the cache, hide the loading message. The reread passes false, so a
     * second miss shows the placeholder instead of calling callAPI again.
     */
    void callAPI(){
        ExecutorService es = Executors.newSingleThreadExecutor();

        es.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
            }
        });

        es.submit(new GetWiFiChannelTask(thisActivity, dbConnect));
        es.submit(new GetWiFiChannelTaskOffline(false));

        es.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        es.shutdown();

    }

    /**
     * Builds the confirm action for the restart dialog. When the dialog runs it, it starts its own
     * executor that shows "please wait..", sends SendRebootRequestTask with the given type and id,
     * then hides the message. The restart click passes "all" for both values.
     */
    public Runnable aproc(final String target_type, final String target_id) {

        return new Runnable() {
            @Override
            public void run() {
                ExecutorService es = Executors.newSingleThreadExecutor();

                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.please_wait) + "..");
                    }
                });

                es.submit(new SendRebootRequestTask(target_type, target_id, thisActivity));

                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                es.shutdown();
            }
        };
    }

    /**
     * The action for the dialog's "no" choice; it does nothing.
     */
    public Runnable bproc() {

        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Runs synchronously on the calling thread and reads the cached feature list keyed by server
     * URL, feature_list command and device ID. If status equals "ok" ignoring case, the restart
     * label is shown when an entry has feature_id "restart_network" with enabled true. Any
     * exception, such as bad JSON or a missing key, is swallowed, so the label stays invisible.
     */
    void checkFeaturesList(){

        try {
            String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                    + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {

                // Only the first matching row is read.
                cursor.moveToNext();
                String json = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();
                JSONObject jsonO = new JSONObject(json);

                if (jsonO.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray jsonArray = jsonO.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("feature_id");
                        boolean enabled = jsonObject.getBoolean("enabled");
                        if (id.equals("restart_network")) {
                            if (enabled) {
                                lblRestartBase.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else {
                cursor.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the cached 2.4 GHz channel for the device and shows it in lbl_channel_selection.
     * isCallAPI decides what a miss or an error does: true triggers callAPI, false shows the
     * select_hyphen placeholder.
     */
    class GetWiFiChannelTaskOffline implements Runnable{
        String strResponse = "";
        String api_command = "";
        boolean isCallAPI = false;

        public GetWiFiChannelTaskOffline(boolean isCallAPI) {
            this.isCallAPI = isCallAPI;
        }

        @Override
        public void run() {
            try{
                String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.wifi_channel) + ApplicationPreferences.getDeviceID(thisActivity);
                unique_id += api_command;

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (cursor.getCount() > 0) {

                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    cursor.close();
                    JSONObject jsonO = new JSONObject(strResponse);
                    // The status check here is case-sensitive, unlike the one in
                    // checkFeaturesList. A hit whose status is not "ok" changes nothing, so the
                    // label keeps its earlier text.
                    if (jsonO.getString("status").equals("ok")) {
                        JSONObject jsonObject = jsonO.getJSONObject("data");
                        JSONArray device_data = jsonObject.getJSONArray("device_data");
                        for(int i = 0; i < device_data.length(); i++) {
                            JSONObject jsonObject1 = device_data.getJSONObject(i);
                            String node_type = jsonObject1.getString("node_type");
                            // Only entries with node_type "root" are used. If several match, the
                            // last one leaves its values in channel_2_4 and on the label.
                            if (node_type.equals("root")){
                                JSONObject channel_selection = jsonObject1.getJSONObject("channel_selection");
                                channel_2_4 = channel_selection.getJSONObject("2.4GH");
                                final String current_channel = channel_2_4.getString("current_channel");

                                // run executes on an executor thread, so the label update is
                                // posted to the UI thread.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String lbl_current_channel = current_channel;
                                        // A value of "auto" is shown as "Auto"; a value such as
                                        // "6" is shown unchanged.
                                        if (current_channel.equals("auto")){
                                            lbl_current_channel = current_channel.replace("auto","Auto");
                                        }
                                        lbl_channel_selection.setText(lbl_current_channel);
                                    }
                                });
                            }
                        }
                    }
                }else if(isCallAPI){
                    // The cursor is closed before callAPI starts the fetch.
                    cursor.close();
                    callAPI();
                }else {
                    cursor.close();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lbl_channel_selection.setText(thisActivity.getResources().getString(R.string.select_hyphen));
                        }
                    });
                }
            }catch (Exception e){
                // Parse and key errors take the same branch as a cache miss: callAPI when
                // isCallAPI is true, otherwise the placeholder.
                Utilities.logI(" GetWiFiChannelTaskOffline  : " +e.getLocalizedMessage());
                if(isCallAPI){
                    callAPI();
                }else {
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

    /**
     * A single handler class shared by the back arrow, the restart label and the channel row,
     * dispatching on the view id.
     */
    class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.frmBackArrow:{

                    thisActivity.getFragmentManager().popBackStack();
                    break;
                }
                case R.id.lblRestartBase:{

                    // Without internet, no confirm dialog is shown, only an alert.
                    if (Utilities.haveInternet(thisActivity)) {
                        DialogHandler dialogHandler = new DialogHandler();
                        dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_restart_Gryphon_base),
                                thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aproc("all", "all"), bproc());
                    } else{
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                }
                case R.id.view_2_4_channel:{

                    // Passes node type "root", the device ID as mac_id, the selection flag and
                    // channel_2_4 as a JSON string.
                    Bundle bundle = new Bundle();
                    bundle.putString("node_type","root");
                    bundle.putString("mac_id", ApplicationPreferences.getDeviceID(thisActivity));
                    bundle.putBoolean("is_2_4_channel_selection",is_2_4_channel_selection);
                    bundle.putString("channel_2_4",channel_2_4.toString());

                    ChannelSelectionFragment channelSelectionFragment = new ChannelSelectionFragment();
                    channelSelectionFragment.setArguments(bundle);
                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // replace combined with addToBackStack means Back returns here. The kept view
                    // is reused, and the "oldInstance" flag set during pause skips the network
                    // refresh.
                    fragmentTransaction.replace(R.id.frmRoot, channelSelectionFragment, "ChannelSelectionFragment");
                    fragmentTransaction.addToBackStack("ChannelSelectionFragment");
                    fragmentTransaction.commit();

                    break;
                }
            }
        }
    }

}
