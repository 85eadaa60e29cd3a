/*
 * Shows a list of videos, each with a URL and a title, inside the HomeActivity host. The screen is
 * filled first from a cached server response in the offline cache table, then refreshed from the
 * server when a connection is available. init() starts both loads on their own single-thread
 * executors, so they run concurrently in no fixed order. Both feed processVideoListTaskJson, which
 * replaces the shared lstVideoListBean and posts the UI update to the main thread. After a
 * successful network load, the raw response is written back to the cache keyed by the request URL,
 * for the next offline load.
 */
package com.vallafen.gryphon.fragments.settings_details;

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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.settings.WatchVideoAdapter;
import com.vallafen.gryphon.datamodels.settings.WatchVideoList;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a HomeActivity host. onCreateView, onResume and onPause cast the activity and use its
 * dbConnect and frmBottomBar.
 */
public class WatchVideoListFragment extends Fragment {
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.frmDetails)
    FrameLayout frmDetails;
    @BindView(R.id.rvWatchVideosList)
    RecyclerView rvWatchVideosList;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.lblNoVideoNotifications)
    TextView lblNoVideoNotifications;

    Resources res;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    /**
     * Root view kept across view re-creation. The layout is inflated only once, but ButterKnife
     * rebinds on every onCreateView.
     */
    View v;

    Unbinder unbinder;

    WatchVideoAdapter watchVideoAdapter;

    /**
     * List shown by the adapter. It is written from worker threads and read inside the UI runnable
     * when that runs, not when it is posted.
     */
    ArrayList<Object> lstVideoListBean = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_watch_video_list, container, false);
        }

        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are set only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    void init(View v){
        frmBackArrow.setOnClickListener(new OnClick());
        // The root needs focus to receive key events. Otherwise the back-key listener below never
        // fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the ACTION_DOWN of the back key is consumed, routing it to the same click
                // handler as the on-screen arrow. Every other key and every key-up returns false
                // and passes through.
                if(event.getAction() == KeyEvent.ACTION_DOWN){

                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }

                    return false;
                }else {
                    return false;
                }
            }
        } );

        {
            // The cache read is always started. shutdown() right after submit lets the queued task
            // finish and then ends the thread, so no executor is left running.
            ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
            Future<?> f = THREADPOOL.submit(new GetFullVideoListOfflineTask());
            THREADPOOL.shutdown();
        }

        // The network fetch starts only when the connectivity check passes. Offline, the cached
        // copy is the only data shown.
        if (Utilities.haveInternetOnlyCheck(thisActivity)) {
            ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
            Future<?> f = THREADPOOL.submit(new GetFullVideoListTask());
            THREADPOOL.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Passed to the adapter. Every message falls into the default branch, so no message type
     * triggers any action here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage(msg);

            switch (msg.what) {
                default:
                    break;
            }

        }
    };

    /**
     * Runs on a worker thread. UI changes are posted to the main thread. isOffline=true first
     * empties the list. For status "ok", each element of "data" must have string "video_url" and
     * "title". A missing key throws JSONException, which is caught and logged, and leaves the
     * shown list untouched. For example, {"status":"ok","data":[{"video_url":"u","title":"t"}]}
     * builds one item, hides lblLoading and shows the recycler. "data":[] shows
     * lblNoVideoNotifications instead.
     */
    void processVideoListTaskJson(String response, boolean isOffline){
        try {
            JSONObject dataObject = new JSONObject(response);

            if(isOffline) {
                lstVideoListBean = new ArrayList<>();
            }

            ArrayList<Object> tempData = new ArrayList<>();

            if (dataObject.has("status")) {
                String status = dataObject.getString("status");
                final String message;

                Utilities.logI("Loading Video List status : "+status+"  isOffline : "+isOffline);

                switch (status) {
                    case "ok":
                        if (dataObject.has("data")) {
                            final JSONArray dataArray = dataObject.getJSONArray("data");
                            for (int index = 0; index < dataArray.length(); index++) {
                                JSONObject objectBean = dataArray.getJSONObject(index);
                                WatchVideoList objectWatchVideoBean = new WatchVideoList();
                                objectWatchVideoBean.video_url = objectBean.getString("video_url");
                                objectWatchVideoBean.title = objectBean.getString("title");
                                tempData.add(objectWatchVideoBean);
                            }

                            // The whole list is swapped in only after every element parsed, so a
                            // bad element never leaves a partial list.
                            lstVideoListBean = tempData;

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblLoading.setVisibility(View.GONE);
                                    frmDetails.setVisibility(View.VISIBLE);

                                    if(lstVideoListBean.size() > 0) {
                                        rvWatchVideosList.setVisibility(View.VISIBLE);
                                        lblNoVideoNotifications.setVisibility(View.GONE);

                                        // The adapter is created on the first non-empty result.
                                        // Later results, such as the network refresh after the
                                        // cached load, reuse it with the new list.
                                        if (watchVideoAdapter == null) {
                                            watchVideoAdapter = new WatchVideoAdapter(thisActivity, lstVideoListBean, mHandler);
                                            rvWatchVideosList.setLayoutManager(new LinearLayoutManager(thisActivity));
                                            rvWatchVideosList.setAdapter(watchVideoAdapter);
                                        } else {
                                            watchVideoAdapter.setNewList(lstVideoListBean);
                                            watchVideoAdapter.notifyDataSetChanged();
                                        }

                                        rvWatchVideosList.setHasFixedSize(true);
                                    }else{
                                        rvWatchVideosList.setVisibility(View.GONE);
                                        lblNoVideoNotifications.setVisibility(View.VISIBLE);
                                    }
                                }

                            });
                        }
                        break;
                    // Any status other than "ok" is handled only when a "message" is present.
                    // Without one, nothing is shown.
                    default:
                        if (dataObject.has("message")) {
                            message = dataObject.getString("message");

                            Utilities.logI("Loading Video List message : "+message+"  isOffline : "+isOffline);

                            // "device not reachable" switches the host to its offline fragment.
                            // Any other message is shown as an alert, passed through
                            // checkForTokenInvalidMsg first.
                            if (dataObject.getString("message").equals("device not reachable")) {
                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        }catch (Exception e){
            Utilities.logErrors("Loading Video List "+isOffline+"    "+e.getLocalizedMessage());
        }
    }

    /**
     * Handles only the back arrow, popping the fragment back stack. That returns to the previous
     * screen, and onPause restores the bottom bar.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    //Go Back
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }

    class GetFullVideoListTask implements  Runnable{
        String strResponse = "";
        String status="";

        /**
         * Checked once, just before the request is sent. Once execute() has started, the flag has
         * no effect.
         */
        boolean cancelTask = false;
        private void setCancel(boolean value){
            cancelTask = value;
        }

        public void run() {
            String apiurl = "";
            try {
                // The URL is the server base plus the endpoint path. The offline task builds the
                // same string, and it doubles as the cache key.
                apiurl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_video_fill_list);

                ArrayList<FormDataModel> params = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();

                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper service = new OkHttpHelper(thisActivity);
                service.setConnectionTimeout(15);
                service.setWriteTimeout(15);
                service.setReadTimeout(15);
                service.setApiUrl(apiurl);
                service.setHeaders(headers);
                service.setParameters(params);
                service.setMethod("get");

                if(cancelTask){
                    return;
                }else{
                    strResponse = service.execute();
                }

                // The response is parsed and shown before it is cached. Parsing failures are
                // logged inside processVideoListTaskJson and do not stop the caching step below.
                processVideoListTaskJson(strResponse, false);


            } catch (final Exception excp) {
                excp.printStackTrace();

                // Request failures alert only while the fragment is still attached and
                // Utilities.is_Internet_status is set. Returning here skips caching, so the
                // previous cached copy stays.
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(Utilities.is_Internet_status){
                                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            }
                        }
                    });
                }

                return;
            }

            try {
                JSONObject dataObject = new JSONObject(strResponse);

                // Only "ok" responses are cached. Error replies and unparsable bodies, where the
                // JSONObject constructor throws and the empty catch ignores it, leave the cache as
                // it was.
                if (dataObject.has("status") && dataObject.getString("status").equals("ok")) {
                    ContentValues cv = new ContentValues();
                    cv.put("unique_id", apiurl);
                    cv.put("data", strResponse);
                    // Stored as a millisecond timestamp string. The offline task reads it back
                    // from the insert_time column.
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    Utilities.logI("Videolist API response received");

                    try {

                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            // CONFLICT_REPLACE replaces a row that conflicts on a constrained
                            // column instead of failing the insert. setTransactionSuccessful runs
                            // only if the insert returns without throwing; endTransaction in
                            // finally commits or rolls back accordingly.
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

    class GetFullVideoListOfflineTask implements Runnable{
        boolean cancelTask = false;
        private void setCancel(boolean value){
            cancelTask = value;
        }

        String strResponse = "";

        public void run() {
            Cursor cur = null;
            try {
                Utilities.logI("Loading Video List Offline");

                String apiurl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_video_fill_list);

                // The query runs inside a transaction. If cancelled, the early return skips
                // setTransactionSuccessful, the inner finally ends the transaction unsuccessfully,
                // and the outer finally closes the cursor.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cur = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + apiurl + "'", null);

                    if(cancelTask){
                        return;
                    }else{
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    }
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first matching row is used. With no cached row, the loading label stays
                // visible until the network task delivers data.
                if (cur.getCount() > 0) {
                    int cacheTimeColumnIndex = 0;
                    String timeCached = "";

                    cur.moveToNext();

                    cacheTimeColumnIndex = cur.getColumnIndex("insert_time");
                    timeCached = cur.getString(cacheTimeColumnIndex);

                    cacheTimeColumnIndex = cur.getColumnIndex("data");
                    strResponse = cur.getString(cacheTimeColumnIndex);

                    // isOffline=true makes the parser start from an empty list before rebuilding
                    // it from the cached JSON.
                    processVideoListTaskJson(strResponse, true);

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblLoading.setVisibility(View.VISIBLE);
                            frmDetails.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (final Exception e) {
                // Any failure while reading the cache, including a missing column or a failed
                // query, shows the same timed-out alert as a failed network request.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            } finally {
                // The cursor is closed on every path, including the cancelled early return and
                // exceptions.
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }
}
