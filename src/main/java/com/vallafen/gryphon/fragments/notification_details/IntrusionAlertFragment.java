/*
 * Shows one pending intrusion alert for a network device and sends the user's chosen response to
 * the server. onCreateView inflates the layout, binds the views and calls init, which reads the
 * serialized notification from the "data" argument into the shared data field and fills the
 * labels. Each action label calls actionIntrusionAlert, which queues a loading indicator and an
 * IntrusionAlertRequest on one background thread. On an "ok" reply the request removes this
 * notification from the locally cached pending-notifications JSON, pops the fragment and shows a
 * confirmation dialog. init must run before any click, since every later step reads data.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.PendingIntrusionDetectionNotificationBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntrusionAlertFragment extends Fragment {

    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    View rootView;
    /**
     * Notification read from the "data" argument in init. The request reads its request_id and
     * client_id, and the cache cleanup reads its type and request_id.
     */
    PendingIntrusionDetectionNotificationBean data;
    /**
     * Database helper taken from the host HomeActivity; only the offline cache cleanup uses it.
     */
    DatabaseConnection dbConnect;

    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;

    @BindView(R.id.lblDeviceName) TextView lblDeviceName;

    @BindView(R.id.lblDeviceType) ImageView lblDeviceType;

    @BindView(R.id.lblDeviceIpAddess) TextView lblDeviceIpAddess;

    @BindView(R.id.lblDeviceId) TextView lblDeviceId;

    @BindView(R.id.lblDeviceReportToGryphon) TextView lblDeviceReportToGryphon;

    @BindView(R.id.lblDeviceQuarantine) TextView lblDeviceQuarantine;

    @BindView(R.id.lblDeviceIgnore) TextView lblDeviceIgnore;

    @BindView(R.id.lblDeviceAlert) TextView lblDeviceAlert;

    @BindView(R.id.lblDeviceAlertInfo) TextView lblDeviceAlertInfo;

    /**
     * Time the view was created, in epoch milliseconds. The back arrow passes it, with the current
     * time, to Utilities.canEnableBackPress to decide whether popping is allowed yet.
     */
    long fragment_enter_time = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is HomeActivity; any other host makes this cast throw
        // ClassCastException.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();

        // The inflated view is kept across view recreations, so returning to this fragment rebinds
        // and reinitialises the same view instead of inflating a new one.
        if(rootView==null)
            rootView = inflater.inflate(R.layout.fragment_intrusion_alert, container, false);

        unbinder = ButterKnife.bind(this,rootView);
        // Bar colors are applied only from Android M up. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // the window paint the status and navigation bar backgrounds in these colors.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);
        return rootView;
    }

    /**
     * Hides the host's bottom bar while this screen is resumed.
     */
    @Override
    public void onResume() {
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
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
     * Wires clicks, back-key handling and label text. The back arrow and the three action labels
     * each get an OnClick listener, which dispatches on the view id.
     */
    void init(View rootView){
        frmBackArrow.setOnClickListener(new OnClick());
        lblDeviceReportToGryphon.setOnClickListener(new OnClick());
        lblDeviceQuarantine.setOnClickListener(new OnClick());
        lblDeviceIgnore.setOnClickListener(new OnClick());

        //set focus on the fragment for detecting the back button
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // The back key is handled only on ACTION_DOWN and is routed through the back arrow's
        // click, so it obeys the same timing check. Returning true consumes the key, and ACTION_UP
        // falls through as unhandled.
        rootView.setOnKeyListener(new View.OnKeyListener() {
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

        //get data from the arguments passed
        if(getArguments()!=null && getArguments().containsKey("data")) {
            data = (PendingIntrusionDetectionNotificationBean) getArguments().getSerializable("data");
        }

        //set statics in alert content
        lblDeviceAlert.setText(thisActivity.getResources().getString(R.string.abnormal_activity_detected));
        String message = thisActivity.getResources().getString(R.string.unUsualTrafficPatternDetectedOnThisDevice);
        // The server message replaces the default text only when it is non-empty. An empty message
        // keeps the default, and any exception while reading it, such as a null message, also
        // falls back to the default.
        try {
            if(data.message.length()>0){
                message = data.message;
            }
        }catch(Exception e){
            message = thisActivity.getResources().getString(R.string.unUsualTrafficPatternDetectedOnThisDevice);
        }
        lblDeviceAlertInfo.setText(message);

        //set alert bean data
        lblDeviceName.setText(data.client_name);
        lblDeviceId.setText(thisActivity.getResources().getString(R.string.mac_address)+": "+data.client_id);
        lblDeviceIpAddess.setText(thisActivity.getResources().getString(R.string.ip_address)+" : "+data.ip_address);
        lblDeviceIgnore.setText(thisActivity.getResources().getString(R.string.ignore));
        // The icon comes from DeviceUtils by type string; types "unknown" and empty also get the
        // grey circle background.
        String device_type = data.device_type;
        lblDeviceType.setImageResource(DeviceUtils.getDeviceImage(device_type));
        if(data.device_type.equals("unknown") || data.device_type.equals(""))
            lblDeviceType.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
    }


    /**
     * Maps each action label to an action string sent to the server and a handler code that
     * chooses the success text: report is 1, quarantine 2 and ignore 3.
     */
    class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.frmBackArrow:
                    // Pops the back stack only if canEnableBackPress accepts the enter time
                    // against now; otherwise the tap does nothing.
                    if(Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis()))
                        thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblDeviceReportToGryphon:
                    actionIntrusionAlert("report", 1);
                    break;
                case R.id.lblDeviceQuarantine:
                    actionIntrusionAlert("quarantine", 2);
                    break;
                case R.id.lblDeviceIgnore:
                    actionIntrusionAlert("ignore", 3);
                    break;
            }
        }
    }

    /**
     * Stops with an alert when there is no connection. Otherwise it uses a single-thread executor,
     * which runs tasks in submission order, so the loading indicator starts before the request
     * runs; shutdown lets the queued tasks finish and accepts no new ones.
     */
    void actionIntrusionAlert(String approval_response, int message_handler){
        //check internet
        if(!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return ;
        }

        //show progress
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.sending));
            }
        });
        es.submit(new IntrusionAlertRequest(approval_response, message_handler));
        es.submit(new Runnable() {
            @Override
            public void run() {
            }
        });
        es.shutdown();
    }

    /**
     * Sends one PUT with the chosen action for the current notification and reports the outcome on
     * the UI thread. Example: tapping quarantine sends request_id, action "quarantine" and
     * client_device_id, and an "ok" reply shows the device_quarantined text.
     */
    class IntrusionAlertRequest implements Runnable {
        String strResponse = "", status = "", message = "", approval_response="";
        int message_handler=0;

        IntrusionAlertRequest(String approval_response, int message_handler){
            this.approval_response = approval_response;
            this.message_handler = message_handler;
        }
        @Override
        public void run() {
            try{
                //get data
                String URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API = thisActivity.getResources().getString(R.string.intrusion_detection_notifications);

                //Set form data
                ArrayList<FormDataModel> formData=new ArrayList<FormDataModel>();
                formData.add(new FormDataModel("request_id", data.request_id));
                formData.add(new FormDataModel("action", approval_response));
                formData.add(new FormDataModel("client_device_id", data.client_id));

                //Set headers
                ArrayList<FormDataModel> headers=new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
                // The auth token and device id from ApplicationPreferences travel as headers, not
                // in the form body.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                //Put request
                OkHttpHelper http=new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are each set to 15. A timeout surfaces as an
                // exception and reaches the catch below.
                http.setConnectionTimeout(15);
                http.setWriteTimeout(15);
                http.setReadTimeout(15);
                http.setApiUrl(URL+API);
                http.setHeaders(headers);
                http.setParameters(formData);
                http.setMediaType(MultipartBody.FORM);
                http.setMethod("put");
                strResponse = http.execute();

                // A reply that is not a JSON object throws here. The catch then ends the loading
                // indicator, since the next line is skipped.
                JSONObject jso = new JSONObject(strResponse);
                MessageProgress.endLoading(thisActivity);

                // A reply without "status" shows status_not_found. The message stays empty when
                // the reply has no "message".
                if(jso.has("status")){
                    status = jso.getString("status");
                    if(jso.has("message")){
                        message = jso.getString("message");
                    }

                    // On "ok", the cache cleanup runs on its own thread while the dialog is
                    // prepared, so the two are not ordered against each other.
                    if(status.equals("ok")){
                        ExecutorService es = Executors.newSingleThreadExecutor();
                        es.submit(new NotificationListOfflineDataTask());
                        es.shutdown();

                        String alertMsg = "";
                       // A handler code outside 1 to 3 leaves the dialog text empty.
                       if(message_handler == 1)
                           alertMsg = thisActivity.getResources().getString(R.string.reported);
                        else if(message_handler == 2)
                           alertMsg = thisActivity.getResources().getString(R.string.device_quarantined);
                        else if(message_handler == 3)
                           alertMsg = thisActivity.getResources().getString(R.string.in_future_similar_incidents);

                        final String finalAlertMsg = alertMsg;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Pops this fragment before showing the confirmation, so the
                                // dialog appears over the previous screen.
                                thisActivity.getFragmentManager().popBackStack();
                                new DialogHandler().Confirm(thisActivity, "",  finalAlertMsg,
                                        thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });
                    }
                    else{
                        // The isAdded checks skip these UI updates when the fragment was detached
                        // while the request ran. A non-ok message passes through
                        // checkForTokenInvalidMsg before it is shown.
                        if(isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }else{
                    if(isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
                if(isAdded())
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    public Runnable aproc(){
        return new Runnable() {
            @Override
            public void run() {
            }
        };

    }

    public Runnable bproc(){
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }


    /**
     * Removes the handled notification from the cached pending-notifications JSON. TargetApi
     * KITKAT covers JSONArray.remove(int), which exists only from API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            try {
                //get data
                String unique_request_id = thisActivity.getResources().getString(R.string.pending_notifications_api);

                //query executed
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where "
                            + "unique_id = '"+unique_request_id+"'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                //validate data
                if(cursor.getCount() <= 0 ) {
                    cursor.close();
                    return;
                }

                //get data
                cursor.moveToNext();
                try {
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                } finally {
                    cursor.close();
                }

                //Intialize object array
                JSONObject jso= new JSONObject(strResponse);
                // Returns without changes unless the cached reply has status "ok" and a data
                // array.
                if(!jso.has("status"))
                    return;

                if (jso.getString("status").equals("ok")) {
                    //validate data
                    if(!jso.has("data"))
                        return;

                    JSONArray objs_data = jso.getJSONArray("data");
                    for(int i=0;i<objs_data.length();i++){
                        JSONObject obj_data = objs_data.getJSONObject(i);
                        // Groups are matched by their key against data.type. Inside a matching
                        // group, each entry whose request_id equals data.request_id is removed.
                        if(obj_data.has("key") && obj_data.getString("key").equals(data.type)){
                            JSONArray objs_array_data = obj_data.getJSONArray("value");
                            for(int j=0;j<objs_array_data.length();j++){
                                JSONObject obj_array_data = objs_array_data.getJSONObject(j);
                                if(obj_array_data.getString("request_id").equals(data.request_id)){
                                    // After remove(j) the later entries shift down one place, so
                                    // j-- makes the loop check the same index again. Example: with
                                    // entries 0, 1 and 2 and a match at 1, j drops to 0, the loop
                                    // raises it to 1, and the former entry 2 is checked next.
                                    objs_array_data.remove(j);
                                    j--;

                                    // The whole updated JSON is written back after each removal,
                                    // with a fresh insert_time in milliseconds. It is written with
                                    // CONFLICT_REPLACE, so a row that conflicts on a unique
                                    // constraint is replaced rather than the insert failing.
                                    ContentValues values = new ContentValues();
                                    values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                    values.put("data", jso +"");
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
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


}
