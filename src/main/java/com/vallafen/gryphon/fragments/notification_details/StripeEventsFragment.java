/*
 * Shows one payment event notification and lets the user dismiss it on the server. The event bean
 * arrives as the serialized "data" argument; init fills the header and message from it and shows a
 * receipt link only for successful payments that carry a URL. Tapping OK queues three steps on a
 * single-thread executor: start the loader, send a delete request for the event's _id, then end
 * the loader. When the server answers with status "ok", the cached pending-notifications JSON in
 * tbl_OfflineCache has the matching entry removed before the fragment is popped from the back
 * stack. The back arrow and the hardware back key both just pop the back stack.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.StripeEventsBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host must be a HomeActivity, because onResume casts to it to hide its bottom bar.
 */
public class StripeEventsFragment extends Fragment {

    /**
     * The five bound views are set by the ButterKnife binding in onCreateView and set to null
     * again in onDestroyView, so they are only usable between those two calls.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblStripeEventsReceipt)
    TextView lblStripeEventsReceipt;
    @BindView(R.id.lblStripeEventsOK)
    TextView lblStripeEventsOK;
    @BindView(R.id.lblSubHeader)
    TextView lblSubHeader;
    @BindView(R.id.lblMessage)
    TextView lblMessage;

    View rootView;
    private Unbinder unbinder;
    /**
     * Held so the background tasks can reach resources, the database and runOnUiThread after
     * onCreateView.
     */
    private Activity thisActivity;

    Resources res;
    /**
     * Read from the "data" argument in init and used by both tasks; init needs this argument,
     * since data stays null without it and the setText calls dereference it.
     */
    StripeEventsBean data;
    /**
     * Starts empty so the receipt click handler's length check is false until init copies the
     * bean's URL.
     */
    String receipt_url = "";
    DatabaseConnection dbConnect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        dbConnect = new DatabaseConnection(thisActivity);
        res = thisActivity.getResources();
        rootView = inflater.inflate(R.layout.fragment_stripe_events, null, false);
        unbinder = ButterKnife.bind(this, rootView);
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity homeActivityLocal = (HomeActivity) thisActivity;
        homeActivityLocal.frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; a second unbind on the same binder throws.
        unbinder.unbind();
    }

    private void init(View view) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblStripeEventsOK.setOnClickListener(new OnClick());
        lblStripeEventsReceipt.setOnClickListener(new OnClick());

        // The root view must be focusable and focused to receive key events, otherwise the back
        // key listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Reacting only to ACTION_DOWN means one back press (a down followed by an up)
                // pops the back stack once.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // Routes the back key through the arrow's click handler so both paths
                        // behave the same.
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        } );

        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (StripeEventsBean) getArguments().getSerializable("data");
            }
        }

        lblSubHeader.setText(data.subject);
        lblMessage.setText(data.message);

        receipt_url = data.receipt_url;

        // For example, event_type "payment_success" with a non-empty receipt_url shows the receipt
        // label, while any other event type or an empty URL hides it.
        if (data.event_type.equals("payment_success") && data.receipt_url.length() > 0) {
            lblStripeEventsReceipt.setVisibility(View.VISIBLE);
        } else {
            lblStripeEventsReceipt.setVisibility(View.GONE);
        }
    }

    /**
     * One listener class serves all three clickable views and dispatches on the clicked view's id.
     */
    private class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblStripeEventsReceipt:
                    // An empty URL does nothing, so no ACTION_VIEW intent is started without data.
                    if (receipt_url.length() > 0) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.setData(Uri.parse(receipt_url));
                        StripeEventsFragment.this.thisActivity.startActivity(i);
                    }
                    break;
                case R.id.lblStripeEventsOK:
                    // Without a connection an alert is shown and nothing is queued, so the loader
                    // never starts.
                    if (!Utilities.haveInternet(StripeEventsFragment.this.thisActivity)) {
                        Utilities.showAlert(StripeEventsFragment.this.thisActivity, StripeEventsFragment.this.res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // A single-thread executor runs the submitted tasks one at a time in
                    // submission order, so the loader ends only after the request task's
                    // synchronous execute call has returned.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();

                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(StripeEventsFragment.this.thisActivity, StripeEventsFragment.this.thisActivity.getResources().getString(R.string.loading_loader));
                        }
                    });

                    executorService.submit(new StripeEventDoneTask(data));

                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(StripeEventsFragment.this.thisActivity);
                        }
                    });

                    // shutdown accepts no new tasks but lets the three queued ones finish.
                    executorService.shutdown();
                    break;
            }
        }
    }

    /**
     * Runs on the executor thread and posts every UI change back through runOnUiThread.
     */
    class StripeEventDoneTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        StripeEventsBean stripeEventsBean;

        StripeEventDoneTask(StripeEventsBean stripeEventsBean) {
            this.stripeEventsBean = stripeEventsBean;
        }

        @Override
        public void run() {
            try {
                // The endpoint is the base server URL string followed by the stripe events command
                // string.
                String string = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.stripe_events);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The event bean's _id is sent as the request_id form field.
                String request_id = stripeEventsBean._id;
                parameters.add(new FormDataModel("request_id", request_id));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The connect, write and read timeouts are each set to 15.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(string + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("delete");
                strResponse = okHttpHelper.execute();
                // A response that is not JSON throws here and ends in the catch block's timed-out
                // toast.
                JSONObject jObject = new JSONObject(strResponse);
                // Three outcomes: status "ok" updates the cache and leaves the screen, any other
                // status shows an alert built from the message, and no status at all shows the
                // update-failed toast.
                if (jObject.has("status")) {
                    status = jObject.getString("status");
                    // If the server sends no message, message stays "" and that is what goes into
                    // the alert.
                    if (jObject.has("message")) {
                        message = jObject.getString("message");
                    }

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A fresh single-thread executor makes the cache edit finish
                                // before popBackStack runs; both run on that executor's thread,
                                // not on the UI thread.
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(new NotificationListOfflineDataTask());

                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });

                                executorService.shutdown();
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });

                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception in the request or parsing, not only a timeout, shows the
                // requestTimedOut toast.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));

                    }
                });
            }
        }
    }

    /**
     * Removes the dismissed event from the cached pending-notifications response; JSONArray.remove
     * is available only from API 19, which the annotation acknowledges.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {

        String strResponse = "";

        @Override
        public void run() {
            try {
                Resources res = thisActivity.getResources();
                String api_command = res.getString(R.string.pending_notifications_api);

                // The read runs in its own transaction, which ends before the cursor is used.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                int cnt;
                try {
                    // The cache row is keyed by the pending-notifications command string stored in
                    // unique_id.
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + api_command + "'", null);
                    cnt = c.getCount();
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // With no cached row there is nothing to edit, so the task ends.
                if (cnt > 0) {
                    // Only the first matching row is read.
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));
                    c.close();
                } else {
                    c.close();
                    return;
                }

                JSONObject jObject = new JSONObject(strResponse);
                if (!jObject.has("status"))
                    return;

                // Expected shape: {"status":"ok","data":[{"key":..., "value":[{"_id":...}, ...]},
                // ...]}; any other status leaves the cache unchanged.
                if (jObject.getString("status").equals("ok")) {
                    if (!jObject.has("data"))
                        return;

                    JSONArray jArray = jObject.getJSONArray("data");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject stateObj = jArray.getJSONObject(i);

                        if (stateObj.has("key")){

                            // The group key is compared with the fragment's data.type, and entries
                            // below with data._id, both read from the fragment field rather than
                            // from the bean given to the request task.
                            if (stateObj.getString("key").equals(data.type)){

                                try {
                                    JSONArray jArray1 = stateObj.getJSONArray("value");

                                    for (int j = 0; j < jArray1.length(); j++) {

                                        JSONObject stateObj1 = jArray1.getJSONObject(j);

                                        // Example: with key equal to data.type and value
                                        // [{"_id":"a"},{"_id":"b"}] and data._id "b", value
                                        // becomes [{"_id":"a"}] and the whole object is written
                                        // back.
                                        if (stateObj1.getString("_id").equals(data._id)) {
                                            jArray1.remove(j);

                                            ContentValues insertCmd1 = new ContentValues();
                                            insertCmd1.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                            // The whole edited root object is serialized, so the
                                            // cached row keeps its shape minus the removed entry.
                                            insertCmd1.put("data", jObject + "");
                                            // insert_time is set to the current time in
                                            // milliseconds.
                                            insertCmd1.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                            try {
                                                dbConnect.getWritableDatabase().beginTransaction();
                                                try {
                                                    // CONFLICT_REPLACE makes the insert replace a row it
                                                    // clashes with on a unique or primary key constraint
                                                    // instead of failing.
                                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertCmd1, SQLiteDatabase.CONFLICT_REPLACE);
                                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                } finally {
                                                    dbConnect.getWritableDatabase().endTransaction();
                                                }
                                            } catch (Exception e) {
                                                // A failed write is only logged and the scan goes
                                                // on.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // a malformed value list only ends the scan of this key; the next key is still checked
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                // Any failure while reading or parsing the cache is logged and leaves the cached
                // data as it was.
                e.printStackTrace();
            }
        }
    }
}
