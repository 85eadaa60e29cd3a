/*
 * Shows the homebound connection history of one client device. onCreateView reads the event and
 * source tag passed as arguments and fills the header. It then fetches the history from the server
 * on a single-thread executor. The JSON reply is parsed on the UI thread into a list, reversed,
 * and shown in a RecyclerView, with device names and types looked up in the local tbl_DevicesList
 * table. The clear action sends a DELETE for the passed event's _id. After a successful delete,
 * unless the screen was opened from device details, a matching entry is removed from the cached
 * pending-notifications response in tbl_OfflineCache.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.vallafen.gryphon.adapters.notificationscreen.HomeboundClientConnectionEventsAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientConnectionEvent;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeboundClientConnectionEventFragment extends Fragment {

    /**
     * Inflated root view, kept across onCreateView calls so that returning from the back stack
     * reuses the same hierarchy instead of inflating a new one.
     */
    View v;

    Unbinder unbinder;
    Resources res;
    DatabaseConnection dbConnect;
    Activity thisActivity;
    /**
     * Source screen tag read from the "from" argument. "device_details" hides the header bubble,
     * the description and the clear action, and also skips the cache cleanup after a delete. It
     * starts empty so the equals checks work when no tag is passed.
     */
    String from = "";

    HomeboundClientConnectionEventsAdapter mAdpater;
    /**
     * A single list object is cleared and refilled on each parse, then reversed in place and
     * handed to the adapter.
     */
    ArrayList<HomeboundClientConnectionEvent> lstHomeboundClientConnectionEventBeen = new ArrayList<>();
    /**
     * Event passed under the "data" argument. Its client_device_id builds the history URL and
     * picks the image, and its _id is sent as request_id on delete and matched in the offline
     * cache. init dereferences it without a check, so the argument is required.
     */
    HomeboundClientConnectionEvent data;


    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.rvEvents)
    RecyclerView rvEvents;

    @BindView(R.id.cvDisplayBubble)
    CardView cvDisplayBubble;

    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;



    @BindView(R.id.lblUserText)
    TextView lblUserText;

    @BindView(R.id.lblDesc)
    TextView lblDesc;

    @BindView(R.id.lblNoEvents)
    TextView lblNoEvents;

    @BindView(R.id.lblClearHistory)
    TextView lblClearHistory;


    /**
     * Created together with the adapter on the first non-empty load and kept for later loads.
     */
    CustomGridLayoutManager deviceLayoutManager;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The cast to HomeActivity supplies the shared database connection, so this fragment only
        // works when HomeActivity hosts it; any other host throws ClassCastException here.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_homebound_client_connection_events, container, false);
        }

        // Binding runs on every call, including when v is reused, so the @BindView fields always
        // point into the current root.
        unbinder = ButterKnife.bind(this, v);



        // Bar colours are changed only on API 23 and newer. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor and setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init must run after binding because it uses the bound views.
        init(v);
        return v;
    }



    /**
     * Hides the host's bottom bar each time this fragment resumes; nothing in this fragment shows
     * it again.
     */
    @Override
    public void onResume() {
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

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
     * Sets up listeners and the back-key hook, reads the arguments, fills the header, then starts
     * the spinner and the background history fetch. V is the root view returned by onCreateView.
     */
    void init(View V) {

        frmBackArrow.setOnClickListener(new OnClick());
        lblClearHistory.setOnClickListener(new OnClick());
        lblTitle.setText(thisActivity.getResources().getString(R.string.title_Homebound));

        // The root must be focusable in touch mode and hold focus, or the key listener never
        // receives the back key. On ACTION_DOWN the back key is forwarded to the back arrow's
        // click handler and consumed by returning true.
        V.setFocusableInTouchMode(true);
        V.requestFocus();
        V.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

        // Both arguments are optional as far as these checks go, but data is dereferenced a few
        // lines below.
        if(getArguments() != null && getArguments().containsKey("data")){
            data = (HomeboundClientConnectionEvent) getArguments().getSerializable("data");
        }

        if(getArguments() != null && getArguments().containsKey("from")){
            from = getArguments().getString("from");
        }




        // Header text comes from the passed event's device_name.
        lblUserText.setText(data.device_name);
        lblDesc.setText(thisActivity.getResources().getString(R.string.connection_history));

        // When opened from device details, the title switches to the connection-history string and
        // the bubble, description and clear label are hidden.
        if(from.equals("device_details")){
            lblTitle.setText(thisActivity.getResources().getString(R.string.connection_history));
            lblDesc.setVisibility(View.GONE);
            cvDisplayBubble.setVisibility(View.GONE);
            lblClearHistory.setVisibility(View.GONE);
        }

        // With an empty mode string, loadDevicesfromDB returns the device_type stored for the
        // client device, or "" if no row matches. DeviceUtils turns that value into a drawable id.
        imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(loadDevicesfromDB(data.client_device_id, "")));
        imgNotificationListImage.setBackgroundResource(R.color.transparent);

        // Replaces the text set a few lines above with the event's own message.
        lblDesc.setText(data.message);
        // INVISIBLE keeps the label's space until showHomeboundeventsList sets it to GONE or
        // VISIBLE.
        lblNoEvents.setVisibility(View.INVISIBLE);

        // The clear label shows the "ok" string, but a click on it still runs clearHistory.
        lblClearHistory.setText(thisActivity.getResources().getString(R.string.ok));

        // The spinner starts here on the UI thread and is closed by the fetch task, either after
        // the response or in its error paths.
        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
        // A one-thread executor runs the fetch off the UI thread. shutdown accepts no further
        // tasks but lets the submitted one finish, after which the thread ends.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new GetOfflineHomeboundClientConnectionEventsTask(false));
        es.shutdown();
    }

    /**
     * Parses a history reply of the form {"status":"ok","data":[...]} into events and shows them.
     * All of the work is posted to the UI thread because it changes the shared list and the views.
     * It also runs one device-table query per item there. A non-"ok" status shows the server
     * message; any parse failure shows the timed-out alert.
     */
    void processHomeboundClientConnectionEventJson(final String strResponse, final boolean isOffline) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    String status = "", message = "";
                    final JSONObject json = new JSONObject(strResponse);

                    if (json.has("status")) {
                        status = json.getString("status");
                    }
                    if (json.has("message")) {
                        message = json.getString("message");
                    }

                    // A missing status leaves status empty, so the else branch shows an alert with
                    // the message, which is also empty if absent.
                    if (status.equals("ok")) {
                        // Clearing first means a repeated load replaces the list instead of
                        // appending to it.
                        lstHomeboundClientConnectionEventBeen.clear();

                        // getJSONArray throws if "data" is missing, which lands in the outer catch
                        // and shows the timed-out alert.
                        JSONArray jsonArray = json.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json1 = jsonArray.getJSONObject(i);

                            HomeboundClientConnectionEvent mHomeboundClientConnectionEventBeen = new HomeboundClientConnectionEvent();
                            mHomeboundClientConnectionEventBeen.type = "";

                            if (json1.has("_id"))
                                mHomeboundClientConnectionEventBeen._id = json1.getString("_id");
                            if (json1.has("device_id"))
                                mHomeboundClientConnectionEventBeen.device_id = json1.getString("device_id");
                            if (json1.has("client_device_id")) {
                                mHomeboundClientConnectionEventBeen.client_device_id = json1.getString("client_device_id");
                                // The display name comes from the local device table, falling back
                                // to the client device id when no row matches.
                                mHomeboundClientConnectionEventBeen.device_name = loadDevicesfromDB(json1.getString("client_device_id"), "name");
                            }
                            if (json1.has("connection_status"))
                                mHomeboundClientConnectionEventBeen.connection_status = json1.getString("connection_status");
                            if (json1.has("happened_on"))
                                mHomeboundClientConnectionEventBeen.happened_on = json1.getString("happened_on");
                            if (json1.has("message"))
                                mHomeboundClientConnectionEventBeen.message = json1.getString("message");
                            if (json1.has("updatedAt"))
                                mHomeboundClientConnectionEventBeen.updatedAt = json1.getString("updatedAt");
                            if (json1.has("createdAt"))
                                mHomeboundClientConnectionEventBeen.createdAt = json1.getString("createdAt");
                            if (json1.has("color"))
                                mHomeboundClientConnectionEventBeen.color = json1.getString("color");
                            if (json1.has("__v"))
                                mHomeboundClientConnectionEventBeen.__v = json1.getString("__v");

                            // Reads the status of the record just before this one in server order.
                            // For i = 0, getJSONObject(-1) throws, so the first record gets "".
                            // Because the list is reversed before display, the record at i - 1
                            // ends up just after this one. For example, with server order [A, B,
                            // C], C gets B's status, and the shown order is [C, B, A].
                            try{
                                // Connection status of the neighbouring record (index i - 1)
                                JSONObject json2 = jsonArray.getJSONObject(i - 1);
                                if (json2.has("connection_status"))
                                    mHomeboundClientConnectionEventBeen.nextRecordStatus = json2.getString("connection_status");
                                else
                                    mHomeboundClientConnectionEventBeen.nextRecordStatus = "";
                            }catch (Exception e){
                                mHomeboundClientConnectionEventBeen.nextRecordStatus = "";
                            }

                            lstHomeboundClientConnectionEventBeen.add(mHomeboundClientConnectionEventBeen);
                        }

                        // The spinner was already closed by the fetch task before this callback
                        // was posted.
                        showHomeboundeventsList(lstHomeboundClientConnectionEventBeen);
                    } else {
                        Utilities.showAlert(thisActivity, message);
                        MessageProgress.endLoading(thisActivity);
                    }

                } catch (Exception e) {
                    Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    MessageProgress.endLoading(thisActivity);
                }
            }
        });
    }

    /**
     * Shows the parsed events, reversing the given list in place so the last record in server
     * order is shown first. The adapter and layout manager are created on the first non-empty
     * list. Later calls pass the list through setNewList and notifyDataSetChanged. An empty list
     * hides the RecyclerView and shows the no-events label instead.
     */
    void showHomeboundeventsList(ArrayList<HomeboundClientConnectionEvent> lstHCCE) {

        Utilities.logE("HomeboundClientConnectionEvents size: " + lstHCCE.size());

        if (lstHCCE.size() > 0) {
            try {
                Collections.reverse(lstHCCE);
            } catch (Exception e) {
            }
            // Dropping recycled holders stops views bound to the old list from being reused for
            // the new one.
            rvEvents.getRecycledViewPool().clear();
            rvEvents.setVisibility(View.VISIBLE);
            lblNoEvents.setVisibility(View.GONE);

            if (mAdpater == null) {
                mAdpater = new HomeboundClientConnectionEventsAdapter(thisActivity, lstHCCE);
                deviceLayoutManager = new CustomGridLayoutManager(thisActivity);
                deviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvEvents.setLayoutManager(deviceLayoutManager);
                rvEvents.setAdapter(mAdpater);

            } else {
                mAdpater.setNewList(lstHCCE);
                mAdpater.notifyDataSetChanged();
            }
            // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
            // full relayout of itself on updates.
            rvEvents.setHasFixedSize(true);
        } else {
            rvEvents.setVisibility(View.GONE);
            lblNoEvents.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up a device in tbl_DevicesList by device_id in one of two modes. With mode "name" it
     * returns the device_name, or the device_id itself when no row matches. With any other mode it
     * returns the device_type, or "". The whole table is scanned, so if several rows share the id,
     * the last one wins. Errors are logged and leave the default result.
     */
    String loadDevicesfromDB(String device_id, String deviceName) {
        String name = "";
        try {
            // The query runs inside a transaction that is always ended in finally. The cursor is
            // read after the transaction has ended.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor mCursor;
            try {
                mCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_DevicesList", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (mCursor.getCount() > 0) {
                String case_device_id = "";
                String case_device_name = "";

                // The cursor starts before the first row, so moveToNext at the top of each pass
                // visits rows 0 to count - 1.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    mCursor.moveToNext();

                    if (deviceName.equals("name")) {
                        case_device_id = mCursor.getString(mCursor.getColumnIndex("device_id"));
                        case_device_name = mCursor.getString(mCursor.getColumnIndex("device_name"));
                        if (case_device_id.equals(device_id))
                            name = case_device_name;
                    } else {
                        // Device type, used for the device image
                        String cursor_device_id = mCursor.getString(mCursor.getColumnIndex("device_id"));
                        if (cursor_device_id.equals(device_id)) {
                            name = mCursor.getString(mCursor.getColumnIndex("device_type"));
                        }
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Utilities.logErrors("NotificationFragment loadingDevicesListfromDB : " + e.getLocalizedMessage());
        }

        // Fallback example: looking up "abc" in name mode with no matching row returns "abc", so
        // the list shows the raw id instead of a blank name.
        if (deviceName.equals("name") && name.equals("")) {
            name = device_id;
        }
        return name;
    }

    /**
     * One listener class serves both the back arrow and the clear label and chooses the action by
     * view id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int ID = view.getId();
            switch (ID) {


                // Back Option
                case R.id.frmBackArrow:
                    // Popping the activity's fragment back stack closes this screen; the back key
                    // reaches this same path.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // Clear History
                case R.id.lblClearHistory:
                    clearHistory();
                    break;
            }
        }            // On Click Ends
    }

    /**
     * Positive action for the confirm dialog shown after a successful delete: pops this fragment
     * off the back stack.
     */
    public Runnable aproc() {
        return new Runnable() {
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Negative action for that dialog; the dialog is built with an empty negative label.
     */
    public Runnable bproc() {
        return new Runnable() {
            public void run() {
                //do nothing
            }
        };
    }

    /**
     * Wraps clearHistory in a Runnable so it can be given to a dialog as an action.
     */
    public Runnable aprocDeleteHomeboundHistory() {
        return new Runnable() {
            public void run() {
                clearHistory();
            }
        };
    }

    /**
     * Deletes the history when the network is available. The three steps run on one single-thread
     * executor in order: start the spinner, run the delete request, end the spinner. Because there
     * is only one thread, the request has returned before the last step runs. On API 26 and newer,
     * the last step closes the spinner 2000 ms later from the UI thread; on older versions it
     * closes it at once.
     */
    void clearHistory() {
        if (Utilities.haveInternet(thisActivity)) {
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            es.submit(new DeleteHomeboundConnectionHistoryTask());
            es.submit(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler is created inside runOnUiThread, so it binds to the
                                // main looper and the delayed close runs on the UI thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                    }
                                }, 2000);

                            }
                        });
                    } else {
                        MessageProgress.endLoading(thisActivity);
                    }
                }
            });
            es.shutdown();
        } else {
            // Without a connection nothing is submitted; only an alert is shown.
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }
    }


    /**
     * Removes this event from the cached pending-notifications reply so it is not listed again
     * offline. It reads the tbl_OfflineCache row keyed by the pending_notifications_api string. In
     * the group whose "key" equals data.type, it drops every value whose id equals data._id. After
     * each removal it writes the whole JSON back. JSONArray.remove exists only from API 19, which
     * the KITKAT annotation reflects.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            try {
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor mCursor;
                try {
                    mCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (mCursor.getCount() > 0) {

                    // Only the first matching cache row is read.
                    mCursor.moveToNext();
                    strResponse = mCursor.getString(mCursor.getColumnIndex("data"));
                    JSONObject json = new JSONObject(strResponse);

                    if (json.has("status")) {
                        boolean isSuccess = json.getString("status").equals("ok");
                        if (isSuccess && json.has("data")) {
                            JSONArray dataArray = json.getJSONArray("data");

                            for (int j = 0; j < dataArray.length(); j++) {

                                JSONObject json2 = dataArray.getJSONObject(j);

                                if (json2.has("key")) {

                                    // The group is chosen by exact string match against the passed
                                    // event's type.
                                    if (json2.getString("key").equals(data.type)) {

                                        // A failure here stops only this key's value list
                                        try {
                                            // getJSONArray throws if the group has no "value"
                                            // array; the enclosing catch then ends work on this
                                            // group only.
                                            JSONArray valueArray = json2.getJSONArray("value");

                                            for (int i = 0; i < valueArray.length(); i++) {
                                                JSONObject jsonArr = valueArray.getJSONObject(i);

                                                String notificationId = data._id;
                                                if (notificationId.length() == 0) {
                                                    notificationId = data._id;
                                                }

                                                // request_id is preferred. If it is missing,
                                                // getString throws and pending_id stays "", so the
                                                // value's _id is tried instead.
                                                String pending_id = "";
                                                // Checking whether this pending notification's ID matches
                                                try {
                                                    pending_id = jsonArr.getString("request_id");
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    if (pending_id.equals(""))
                                                        pending_id = jsonArr.getString("_id");
                                                } catch (Exception e) {
                                                }

                                                if (!pending_id.equals(notificationId)) continue;
                                                // After a removal the next element shifts into index
                                                // i, so i is stepped back to check it. Example: with
                                                // ids [x, y, y] and target y, removing at i = 1
                                                // leaves [x, y], and the loop checks index 1 again,
                                                // where the second y now sits.
                                                valueArray.remove(i);
                                                i--;

                                                // valueArray is the array held inside json, so
                                                // serialising json stores the list with this value
                                                // removed.
                                                ContentValues cv = new ContentValues();
                                                cv.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                cv.put("data", "" + json);
                                                cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                                try {
                                                    dbConnect.getWritableDatabase().beginTransaction();
                                                    try {
                                                        // CONFLICT_REPLACE deletes any row that breaks a
                                                        // uniqueness constraint and inserts this one,
                                                        // instead of failing the insert.
                                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                    } finally {
                                                        dbConnect.getWritableDatabase().endTransaction();
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A LinearLayoutManager that logs and swallows IndexOutOfBoundsException during layout. It
     * also reports a settable flag from canScrollHorizontally.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        /**
         * Starts true; setScrollEnabled changes what canScrollHorizontally reports.
         */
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

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // If layout throws IndexOutOfBoundsException, that layout pass is abandoned and
                // logged instead of crashing the app.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UserDetailsFragment CustomGridLayoutManager for HistoryList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Sends the DELETE that clears this client's connection history and reports the result on the
     * UI thread. On "ok" it closes the spinner, starts the cache cleanup unless the screen came
     * from device details, and shows the server message in a dialog whose OK closes the screen.
     * Another status shows an alert, a reply without status shows a toast, and an exception shows
     * the timed-out alert if the fragment is still attached.
     */
    class DeleteHomeboundConnectionHistoryTask implements Runnable {

        String strResponse = "";
        String status = "", message = "", api_command = "";

        public DeleteHomeboundConnectionHistoryTask() {
            super();
        }

        @Override
        public void run() {

            try {

                // Preparing the URL
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);


                api_command = thisActivity.getResources().getString(R.string.homebound_client_connection_event);

                // The caller's own device id is appended directly to the command path.
                api_command += ApplicationPreferences.getDeviceID(thisActivity);

                // Preparing the parameters
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The passed event's _id identifies what to delete; the same id is matched later
                // in the offline cache.
                parameters.add(new FormDataModel("request_id", HomeboundClientConnectionEventFragment.this.data._id));

                // Preparing the Headers
                ArrayList<FormDataModel> headers = new ArrayList<>();

                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper mOkHttpHelper = new OkHttpHelper(thisActivity);

                // Setting server time out values

                mOkHttpHelper.setConnectionTimeout(15);
                mOkHttpHelper.setWriteTimeout(15);
                mOkHttpHelper.setReadTimeout(15);

                mOkHttpHelper.setApiUrl(api_url + api_command);
                mOkHttpHelper.setHeaders(headers);
                mOkHttpHelper.setParameters(parameters);
                // The body is sent as multipart form data, even though the Content-Type header
                // above names urlencoded.
                mOkHttpHelper.setMediaType(MultipartBody.FORM);

                // Method : DELETE
                mOkHttpHelper.setMethod("delete");

                // Getting response from the API
                strResponse = mOkHttpHelper.execute();

                // A null or non-JSON reply makes the constructor throw, which leads to the
                // timed-out alert in the catch below.
                final JSONObject json = new JSONObject(strResponse);

                if (json.has("status")) {
                    status = json.getString("status");
                    if (json.has("message"))
                        message = json.getString("message");

                    if (status.equals("ok")) {

                        HomeboundClientConnectionEventFragment.this.thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);

                                // Cache cleanup runs on its own executor, so the dialog appears
                                // without waiting for the database work.
                                if (!from.equals("device_details")) {
                                    ExecutorService es = Executors.newSingleThreadExecutor();
                                    es.submit(new NotificationListOfflineDataTask());
                                    es.shutdown();
                                }

                                // Empty title and negative label; OK runs aproc, which pops this
                                // fragment.
                                new DialogHandler().Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());


                            }
                        });

                    } else {
                        HomeboundClientConnectionEventFragment.this.thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);

                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.clearing_connection_history_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Only this error path checks isAdded, so no alert is shown after the fragment has
                // been detached.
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

    /**
     * Fetches the connection history from the server and hands the reply to
     * processHomeboundClientConnectionEventJson. The URL is API_SERVER_URL plus the history path,
     * the own device id, "/" and the client device id. For example, device D1 and client C9 give
     * the path followed by "D1/C9". Without a connection, it closes the spinner and navigates back
     * instead of sending the request.
     */
    class GetOfflineHomeboundClientConnectionEventsTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false, isOffline;

        public GetOfflineHomeboundClientConnectionEventsTask(boolean isOffline) {
            this.isOffline = isOffline;
        }

        @Override
        public void run() {

            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiPath = thisActivity.getResources().getString(R.string.homebound_client_connection_history);
                // data must already be set by init, since its client_device_id completes the URL.
                String api_command = api_url + apiPath + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.client_device_id;

                if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                    // This triggers the back navigation on the UI thread and skips the request
                    // below.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            frmBackArrow.performClick();
                        }
                    });
                    // Returning here skips the request entirely; the screen closes through the
                    // back arrow's click handler.
                    return;
                }

                // Preparing the parameters
                ArrayList<FormDataModel> parameters = new ArrayList<>();

                // Preparing the Headers
                ArrayList<FormDataModel> headers = new ArrayList<>();

                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelperContext mOkHttpHelper = new OkHttpHelperContext(thisActivity);

                // Setting server time out values

                mOkHttpHelper.setConnectionTimeout(15);
                mOkHttpHelper.setWriteTimeout(15);
                mOkHttpHelper.setReadTimeout(15);

                mOkHttpHelper.setApiUrl(api_command);
                mOkHttpHelper.setHeaders(headers);
                mOkHttpHelper.setParameters(parameters);

                // Method : GET
                mOkHttpHelper.setMethod("get");

                // Getting response from the API
                strResponse = mOkHttpHelper.execute();

                // The spinner is closed from this worker thread before parsing starts.
                MessageProgress.endLoading(thisActivity);

                // Parsing and list updates are posted to the UI thread inside this call.
                processHomeboundClientConnectionEventJson(strResponse, isOffline);

            } catch (Exception e) {
                e.printStackTrace();

                // Any failure while building or sending the request, or a null reply, ends here
                // with the timed-out alert shown on the UI thread.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        MessageProgress.endLoading(thisActivity);
                    }
                });
            }
        }
    }
}
