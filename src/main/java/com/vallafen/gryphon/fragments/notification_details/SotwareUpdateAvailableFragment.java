/*
 * Shows a firmware-update notice for the notification passed in the "data" argument. The user can
 * confirm the update with one of two approval values or open the release notes, but cannot leave
 * with the hardware back key. Each button click checks connectivity, then queues a loader start,
 * one network task and a loader end on a new single-thread executor, so the three run one after
 * another off the UI thread. The network tasks read the shared data bean and post their outcome
 * back through runOnUiThread. A confirmed update starts NotificationListOfflineDataTask, which
 * removes the matching entry from the pending-notifications response cached in the local database,
 * and shows a dialog whose action pops this screen. Fetched release notes open
 * ReleaseNotesFragment.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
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

/**
 * The host activity must be a HomeActivity, since onCreateView and onResume cast getActivity() to
 * it to reach its database connection and bottom bar.
 */
public class SotwareUpdateAvailableFragment extends Fragment {

    View rootView;
    Activity thisActivity;
    Unbinder unbinder;
    /**
     * Millisecond timestamp taken each time the view is created; the back-arrow handler compares
     * it with the click time through Utilities.canEnableBackPress.
     */
    long fragment_enter_time = 0;
    Resources res;
    DatabaseConnection dbConnect;
    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
    @BindView(R.id.lblSubtitle) TextView lblSubtitle;
    @BindView(R.id.lblOk) TextView lblOk;
    @BindView(R.id.lblInstallToNight) TextView lblInstallToNight;
    @BindView(R.id.lblUpdateMessage) TextView lblUpdateMessage;
    @BindView(R.id.lblReleasenotes) TextView lblReleasenotes;
    /**
     * Notification read from the "data" argument; it stays null when that argument is absent, yet
     * every task below reads request_id, _id, type or release_version from it, so callers must
     * supply it.
     */
    FwUpdateConfirmationNotificationBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();
        // The view inflated on the first call is kept in the field and returned again on later
        // calls, such as when the fragment returns from the back stack, but binding and init still
        // run every time.
        if(rootView==null)
            rootView=inflater.inflate(R.layout.fragment_software_update_available, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Status and navigation bar colours are set only from Android M (API 23) upward; older
        // devices keep the activity's current bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    /**
     * Hides the activity's bottom bar each time this screen becomes visible; this class never
     * makes it visible again.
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

    void init(View rootView){
        // Each view gets its own OnClick instance, but they hold no state, since the handler
        // dispatches on the clicked view's id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());
        lblInstallToNight.setOnClickListener(new OnClick());
        lblReleasenotes.setOnClickListener(new OnClick());
        // The back arrow keeps the listener set above but starts hidden, so its branch in OnClick
        // runs only if the view is made visible.
        frmBackArrow.setVisibility(View.GONE);
        // Both checks are needed: getArguments() is null when no bundle was set, and a bundle
        // without "data" leaves the field null.
        if(getArguments()!=null) {
            if(getArguments().containsKey("data")) {
                data = (FwUpdateConfirmationNotificationBean) getArguments().getSerializable("data");
            }
        }

        // The root view must hold focus in touch mode to receive key events, which is what lets
        // the key listener below see the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Consume the hardware back key so this screen cannot be dismissed with it
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true, consuming the event, only for the ACTION_DOWN of the back key; the
                // matching ACTION_UP and every other key fall through with false.
                return ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        // Wraps the label's existing text and underlines all of it, from index 0 to its length.
        SpannableString content = new SpannableString(lblReleasenotes.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        lblReleasenotes.setText(content);

    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new single-thread executor per click runs its tasks strictly in submission order
            // on one worker, so the loader end always follows the network task; a branch that
            // returns early leaves it with nothing queued.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // Pops only when Utilities.canEnableBackPress accepts the pair of the view's
                    // creation time and the current time.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis()))
                        thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblInstallToNight:
                    // Without connectivity an alert is shown and nothing is queued.
                    if(!Utilities.haveInternet(thisActivity)){
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    executor.submit(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                                }
                            }
                    );
                    // This button sends approval_response 1; lblOk sends 5 with an otherwise
                    // identical request.
                    executor.submit(new ConfirmFirmwareUpdateTask(data, 1));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown lets the three queued tasks finish but accepts no further ones, so
                    // the worker thread ends once the loader end has run.
                    executor.shutdown();
                    break;
                case R.id.lblOk:
                    if(!Utilities.haveInternet(thisActivity)){
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    executor.submit(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                                }
                            }
                    );
                    // Same sequence as the install-tonight branch, differing only in the
                    // approval_response value.
                    executor.submit(new ConfirmFirmwareUpdateTask(data, 5));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();
                    break;
                case R.id.lblReleasenotes:
                    if(!Utilities.haveInternet(thisActivity)){
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    executor.submit(
                            new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                                }
                            }
                    );
                    // Release-notes fetch; on success it navigates away from this screen on the UI
                    // thread.
                    executor.submit(new GetReleaseNotesTask(data));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();
                    break;
            }
        }
    }

    /**
     * Action handed to the success dialog of ConfirmFirmwareUpdateTask; popping the back stack
     * returns to the previous screen.
     */
    public Runnable aproc(){
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * No-op Runnable passed as the dialog's second action.
     */
    public Runnable bproc(){
        return new Runnable() { @Override public void run() {}};
    }


    /**
     * Sends the user's decision on the pending update for this device and reacts to the status
     * field of the server's reply.
     */
    class ConfirmFirmwareUpdateTask implements Runnable {
        /**
         * Fields start as empty strings, so a reply without "message" still gives a non-null text
         * for the alert.
         */
        String strResponse = "", status = "", message = "", api_command = "";
        FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean;
        /**
         * Always overwritten by the constructor.
         */
        int approval_response = 1;

        ConfirmFirmwareUpdateTask(FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean, int approval_response1){
            this.fwUpdateConfirmationNotificationBean = fwUpdateConfirmationNotificationBean;
            this.approval_response = approval_response1;
        }

        @Override
        public void run() {
            try {
                String uri = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.fw_update_conformation_api);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The id sent is request_id, or _id when request_id is empty; with request_id ""
                // and _id "n42", request_id=n42 is sent. request_id must be non-null for length()
                // to work.
                String request_id = fwUpdateConfirmationNotificationBean.request_id;
                if(request_id.length()==0)
                    request_id = fwUpdateConfirmationNotificationBean._id;
                parameters.add(new FormDataModel("request_id", request_id));
                parameters.add(new FormDataModel("approval_response", approval_response+""));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper builder = new OkHttpHelper(thisActivity);
                // The same value 15 is used for the connect, write and read timeouts, in whatever
                // unit OkHttpHelper applies.
                builder.setConnectionTimeout(15);
                builder.setWriteTimeout(15);
                builder.setReadTimeout(15);
                // The PUT goes to base URL + command + "/" + device id, carrying request_id and
                // approval_response as form parameters.
                builder.setApiUrl(uri + api_command+"/"+ApplicationPreferences.getDeviceID(thisActivity));
                builder.setHeaders(headers);
                builder.setParameters(parameters);
                builder.setMediaType(MultipartBody.FORM);
                builder.setMethod("put");
                strResponse = builder.execute();
                // An empty or non-JSON reply makes this constructor throw, which lands in the
                // catch below and shows the timed-out toast.
                JSONObject jobj = new JSONObject(strResponse);
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }
                    // Only the exact string "ok" counts as success; any other status shows the
                    // server message, passed through checkForTokenInvalidMsg, in an alert.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cache update runs on its own worker, so the UI thread goes
                                // on to show the dialog while the database work proceeds
                                // separately.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new NotificationListOfflineDataTask());
                                executor.shutdown();

                                try {
                                    // Shows the success text with an OK label and an empty second
                                    // label, handing aproc and bproc to the dialog as its actions.
                                    new DialogHandler().Confirm(thisActivity,
                                            "",
                                            thisActivity.getResources().getString(R.string.firmware_update_request_sent_successfully),
                                            thisActivity.getResources().getString(R.string.ok),
                                            "",
                                            aproc(),
                                            bproc()
                                    );
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply with no status field is reported as a failed update rather than as a
                    // server message.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                // Network, timeout and JSON errors all end here and are reported with the same
                // timed-out text.
                ex.printStackTrace();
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
     * Fetches the release details for the notification's release_version and opens them in a new
     * screen.
     */
    class GetReleaseNotesTask implements Runnable{
        String strResponse = "", status = "", message = "", api_command = "";
        FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean;

        GetReleaseNotesTask(FwUpdateConfirmationNotificationBean fwUpdateConfirmationNotificationBean1){
            this.fwUpdateConfirmationNotificationBean = fwUpdateConfirmationNotificationBean1;
        }

        @Override
        public void run() {
            try {
                String uri = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.releases_get_fw_version_details);
                // release_version is appended straight onto the command string, with no separator
                // added, to form the URL path.
                api_command += fwUpdateConfirmationNotificationBean.release_version;
                ArrayList<FormDataModel> parameters = new ArrayList<>();

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper builder = new OkHttpHelper(thisActivity);
                builder.setConnectionTimeout(15);
                builder.setWriteTimeout(15);
                builder.setReadTimeout(15);
                builder.setApiUrl(uri + api_command);
                builder.setHeaders(headers);
                // The parameter list is empty, so the GET carries only the headers.
                builder.setParameters(parameters);
                builder.setMediaType(MultipartBody.FORM);
                builder.setMethod("get");
                strResponse = builder.execute();
                JSONObject jobjRes = new JSONObject(strResponse);
                if (jobjRes.has("status")) {
                    status = jobjRes.getString("status");
                    if (jobjRes.has("message")) {
                        message = jobjRes.getString("message");
                    }
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Bundle bundle = new Bundle();
                                    // The whole raw reply string is passed on, so
                                    // ReleaseNotesFragment has to parse it itself.
                                    bundle.putString("release_changes", strResponse);
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    Fragment pushFragment = new ReleaseNotesFragment();
                                    pushFragment.setArguments(bundle);
                                    // The four animators are, in order, the enter, exit, pop-enter
                                    // and pop-exit animations of this transaction.
                                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                    // Replacing the frmRoot content and adding the transaction to
                                    // the back stack lets back navigation from the notes restore
                                    // this screen.
                                    transaction.replace(R.id.frmRoot, pushFragment, "ReleaseNotesFragment");
                                    transaction.addToBackStack("ReleaseNotesFragment");
                                    transaction.commit();
                                } catch (Exception e) {
                                    // Any failure while building or committing the transaction is
                                    // shown with the same timed-out toast as a network error.
                                    Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                                }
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
                    // A reply without a status field gets a toast specific to release notes.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.loading_Release_Notes_failed_Please_try_again));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    // Removes the confirmed request from the cached pending notifications list
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        /**
         * Cached JSON text read from the database; it stays "" when no cache row exists, in which
         * case run returns before any parsing.
         */
        String strResponse = "";
        @Override
        public void run() {
            try {
                // The cache row is keyed by the pending_notifications_api string resource, the
                // same key used when writing it back below.
                String key = thisActivity.getResources().getString(R.string.pending_notifications_api);
                // The read runs in a transaction that is marked successful right after the query;
                // the cursor is still read after endTransaction.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c1;
                try {
                    c1 = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache" +
                            " where unique_id = '" + key + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                try {
                    // No cached row means nothing to remove; the finally block still closes the
                    // cursor on this early return.
                    if (c1.getCount() <= 0) {
                        return;
                    }
                    // Only the first row is read; its data column holds the whole cached reply.
                    c1.moveToNext();
                    strResponse = c1.getString(c1.getColumnIndex("data"));
                } finally {
                    c1.close();
                }

                JSONObject jobj = new JSONObject(strResponse);
                if (jobj.has("status")) {
                    String status = jobj.getString("status");
                    if (status.equals("ok")) {
                        // Expected shape is {status:"ok", data:[{key, value:[entries]}]}; only
                        // groups whose key equals the notification's type are searched.
                        if (jobj.has("data")) {
                            JSONArray jarrData = jobj.getJSONArray("data");
                            for (int i = 0; i < jarrData.length(); i++) {
                                JSONObject jObj = jarrData.getJSONObject(i);
                                if (jObj.has("key")) {
                                    if (jObj.getString("key").equals(data.type)) {
                                        JSONArray jarrValue = jObj.getJSONArray("value");
                                        for (int p = 0; p < jarrValue.length(); p++) {
                                            JSONObject jo = jarrValue.getJSONObject(p);
                                            String request_id = data.request_id;
                                            if(request_id.length()==0)
                                                request_id = data._id;

                                            // Entries match by request_id, or by _id when
                                            // request_id is missing or empty, because getString
                                            // throws for a missing key and the empty catch leaves
                                            // the fallback in place; an entry {_id:"n42"} matches
                                            // a notification with request_id "" and _id "n42".
                                            String request_id_from_cache = "";
                                            try {
                                                request_id_from_cache = jo.getString("request_id");
                                            } catch (Exception ee) {
                                            }

                                            if (request_id_from_cache.equals(""))
                                                try {
                                                    request_id_from_cache = jo.getString("_id");
                                                } catch (Exception ee2) {
                                                }

                                            if (request_id_from_cache.equals(request_id)) {
                                                // JSONArray.remove needs API 19, hence
                                                // @TargetApi(Build.VERSION_CODES.KITKAT). jarrValue lives inside jobj, so
                                                // removing here changes the object written back
                                                // below.
                                                jarrValue.remove(p);
                                                // The whole modified jobj is stored back under the
                                                // same unique_id with a fresh insert_time.
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                contentValues.put("data", "" + jobj);
                                                contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                try {
                                                    dbConnect.getWritableDatabase().beginTransaction();
                                                    try {
                                                        // Conflict algorithm 5 is
                                                        // SQLiteDatabase.CONFLICT_REPLACE, so a row that
                                                        // clashes with an existing one under the table's
                                                        // constraints replaces it instead of failing.
                                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, 5);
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
                        }
                    }
                }
            } catch (final Exception e) {
                // Database and JSON errors are only logged; the screen is never told whether the
                // cache update worked.
                e.printStackTrace();
            }
        }
    }

}
