/*
 * Drives the screen shown after a device activation QR code is scanned. It turns the code's first
 * part into a colon-separated device ID and checks the cached device list for a duplicate. It then
 * uses background single-thread executors to read the cached primary and secondary admin status,
 * and either fetches the plan for the code or offers a secondary-admin request. Button labels and
 * the plan-details tag act as shared state that the click listener reads to pick the next step, so
 * tasks that change the screen also rewrite those labels and tags. A receiver registered for each
 * view reacts to secondary-admin approval. Finishing setup opens either a device-name form or the
 * home screen, while the Exit path can log out and wipe local data.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.tasks.GetSecondaryAccountStatusTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment bound with ButterKnife; every view field below is filled by the bind call in
 * onCreateView and must not be touched before it.
 */
public class AccountActivatedFragment extends Fragment {
    /**
     * The activity, its resources and the database connection are cached in onCreateView;
     * dbConnect is read from ParentActivity, so the host activity must be one.
     */
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    @BindView(R.id.ll_HeaderDetails)
    LinearLayout ll_HeaderDetails;
    @BindView(R.id.lblGryphonName)
    EditText lblGryphonName;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblPlanDetails)
    TextView lblPlanDetails;
    @BindView(R.id.lblScanAgain)
    TextView lblScanAgain;
    @BindView(R.id.llRouterName)
    LinearLayout llRouterName;
    @BindView(R.id.ll_info)
    LinearLayout ll_info;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.sc_account_details)
    ScrollView sc_account_details;

    @BindView(R.id.lblSendRequest)
    TextView lblSendRequest;
    @BindView(R.id.llAccountStatusDetails)
    LinearLayout llAccountStatusDetails;
    @BindView(R.id.lblAccountStatus)
    TextView lblAccountStatus;
    @BindView(R.id.lblSecondInfo)
    TextView lblSecondInfo;
    @BindView(R.id.lblSecondaryHeader)
    TextView lblSecondaryHeader;

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    /**
     * Full scanned code, taken from the qrcode argument; the parsing splits it on ';' and uses the
     * first part as the device key, and a ';guardian' ending can change the title.
     */
    String qrCode = "";
    /**
     * Lowercase colon-separated form of the code's first part, e.g. "A1B2C3D4E5F6;x" gives
     * "a1:b2:c3:d4:e5:f6"; it stays empty when parsing fails and is used by the duplicate check,
     * the secondary status task and the secondary-request URL.
     */
    String deviceId = "";
    /**
     * Entry marker from the arguments; "MainActivity_MyGryphon" enables the duplicate check, the
     * triple back-stack pop on Exit and the device-name form after Start, and ChangeDevice clears
     * it so the next Start opens the home screen.
     */
    String from = "";
    /**
     * Counts plan-fetch retries made by RetyrAndShowOffline; it is reset to 0 once the failure
     * state is shown.
     */
    int disconnected = 0;
    /**
     * Non-null only between registration in onCreateView and unregistration in onDestroyView.
     */
    GryphonSecondaryAdminActivatedReceiver gryphonSecondaryAdminActivatedReceiver;
    /**
     * Passed unchanged to UnplugCurrentModemAndWifiFragment as packCount.
     */
    int packCount = 1;
    Unbinder unbinder;
    /**
     * Kept across view destruction, so a fragment coming back from the back stack reuses the same
     * inflated view instead of inflating again.
     */
    View rootView;

    /**
     * Written by checkForPrimaryAccountStatus on an executor thread and read by the next task on
     * that same thread; both stay false when the cached status is missing or not ok, and that
     * leads to the plan fetch.
     */
    boolean secondary_admin_exist = false;
    boolean primary_admin_exist = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs on each view creation, so the activity, resources and dbConnect are refreshed
        // before init uses them.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account_activated, container, false);
        }
        // Binding runs every time, even when rootView is reused, so the view fields point at
        // rootView's children.
        unbinder = ButterKnife.bind(this, rootView);
        // On API 23 and higher the window is told to draw system bar backgrounds, which
        // setStatusBarColor and setNavigationBarColor need in order to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // A new receiver is registered on every view creation and onDestroyView unregisters it, so
        // each pair stays balanced and broadcasts arrive only while the view exists.
        gryphonSecondaryAdminActivatedReceiver = new GryphonSecondaryAdminActivatedReceiver();
        thisActivity.registerReceiver(gryphonSecondaryAdminActivatedReceiver, new IntentFilter("MainActivity.SecondaryAdminSuccess"));
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a second onDestroyView from unregistering the same
        // receiver twice, which would throw IllegalArgumentException.
        if (gryphonSecondaryAdminActivatedReceiver != null) {
            thisActivity.unregisterReceiver(gryphonSecondaryAdminActivatedReceiver);
            gryphonSecondaryAdminActivatedReceiver = null;
        }
    }

    /**
     * Written to the setup type preference before the status checks start; QrCodePlanFetchTask
     * later replaces that preference with the server's hardware_type.
     */
    String routerType = "";

    /**
     * Reads the arguments, wires the buttons and maps the back key, then picks the flow. An
     * already-paired device stops at an alert, a returning instance pops itself, and no connection
     * shows an alert; otherwise the background status checks start.
     */
    void init(View v) {
        if (getArguments() != null && getArguments().containsKey("qrcode")) {
            qrCode = getArguments().getString("qrcode");
            // The code is stored in preferences right away, before any server check, and stored
            // again once a plan is shown.
            ApplicationPreferences.setQrCode(thisActivity, qrCode);
        }
        if (getArguments() != null && getArguments().containsKey("from")) {
            from = getArguments().getString("from");
        }
        // An empty tag makes an "OK" click do nothing until the plan fetch sets "ok" or showAlert
        // sets "cancel".
        lblPlanDetails.setTag("");
        ll_HeaderDetails.setVisibility(View.VISIBLE);
        // Each button gets its own OnClick instance; OnClick keeps no state and dispatches on the
        // clicked view's ID.
        lblOk.setOnClickListener(new OnClick());
        lblSendRequest.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        lblScanAgain.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        // lblNext is labelled with the start text; its click saves the typed device name through
        // ChangeDevice.
        lblNext.setText(res.getString(R.string.start));

        // The root view takes focus so its key listener receives hardware keys. A back key-down
        // becomes a back-arrow click (pop plus device list refresh) and is consumed. Every other
        // key, and the key-up, returns false for default handling.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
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
        Utilities.logI("AccountActivated screen opened");

        // Device ID derivation and the duplicate check run only for codes containing ';'; a code
        // without one leaves deviceId empty.
        if (qrCode.contains(";")) {
            try {
                // The first QR code part holds the device MAC as 12 hex characters
                final String pairingKey = (qrCode.split(";"))[0];
                // Reading index 1 throws when nothing follows the first ';'; for example "abc;"
                // splits to one element. The outer catch then leaves deviceId empty even if the
                // key itself is valid.
                String packId = (qrCode.split(";"))[1];
                // A key shorter than 12 characters makes substring throw, and deviceId is assigned
                // only after the whole expression succeeds, so it stays empty.
                try {
                    deviceId = pairingKey.substring(0, 2) + ":" +
                            pairingKey.substring(2, 4) + ":" +
                            pairingKey.substring(4, 6) + ":" +
                            pairingKey.substring(6, 8) + ":" +
                            pairingKey.substring(8, 10) + ":" +
                            pairingKey.substring(10, 12);
                    deviceId = deviceId.toLowerCase();
                } catch (Exception e) {
                }
                Utilities.logI("Converted QRcode to MAC add: " + deviceId);
            } catch (Exception e) {

            }
            // Only the MyGryphon entry compares the scanned device against the cached device list.
            if (from.equals("MainActivity_MyGryphon")) {
                boolean isDeviceAlreadyScan = false;
                Cursor cursor = null;
                try {
                    // Reads the cached reply stored under the device-list key in tbl_OfflineCache;
                    // only the first matching row is parsed.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + "device-details-for-user/get-device-list" + "'", null);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        String strData = cursor.getString(cursor.getColumnIndex("data"));
                        JSONObject jResponse = new JSONObject(strData);
                        String status = "";

                        if (jResponse.has("status")) {
                            status = jResponse.getString("status");
                        }
                        // Only a cached status of "ok" is searched; any parse error or missing
                        // field falls into the empty catch, and the device is treated as new.
                        if (status.equalsIgnoreCase("ok")) {

                            JSONArray jData = jResponse.getJSONArray("data");
                            for (int i = 0; i < jData.length(); i++) {
                                JSONObject jItem = jData.getJSONObject(i);
                                // Matching is an exact string compare with the lowercase deviceId,
                                // so the cache must hold IDs in the same colon-separated lowercase
                                // form to match.
                                if (jItem.has("device_id") && jItem.getString("device_id").equals(deviceId)) {
                                    isDeviceAlreadyScan = true;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {

                } finally {
                    if (cursor != null) cursor.close();
                }
                // For an already-paired device, shows the alert, tags Contact Support with the
                // invalid-code text, and shows Scan Again with an Exit label. It then returns
                // before any network work.
                if (isDeviceAlreadyScan) {
                    showAlert(thisActivity.getResources().getString(R.string.the_scanned_Gryphon_device_is_already_paired_with_your_account));
                    lblContactSupport.setVisibility(View.VISIBLE);
                    lblContactSupport.setTag(thisActivity.getResources().getString(R.string.invalid_qr_scanned));
                    lblScanAgain.setVisibility(View.VISIBLE);
                    lblScanAgain.setText(thisActivity.getResources().getString(R.string.scan_again));
                    lblOk.setText(thisActivity.getResources().getString(R.string.exit));
                    return;
                }
            }
        }

        // onPause sets oldInstance, so when the view is rebuilt after leaving the screen, init
        // only clicks the back arrow to pop this fragment instead of repeating the checks.
        if (!getArguments().containsKey("oldInstance")) {
            if (!Utilities.haveInternet(thisActivity)) {
                showAlert(res.getString(R.string.no_strong_internet));
            } else {
                Utilities.logI("routerType : " + routerType);
                ApplicationPreferences.setSetupType(thisActivity, routerType);
                // One single-thread executor runs four tasks strictly in order: show loading,
                // GetSecondaryAccountStatusTask, read the cached admin status into the two flags,
                // then decide. The shared worker thread is what lets the last task see the flags
                // written by the third.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading_please_wait));
                    }
                });
                executor.submit(new GetSecondaryAccountStatusTask(thisActivity, dbConnect, deviceId));
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        checkForPrimaryAccountStatus();
                    }
                });
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.logI("primary_admin_exist : " + primary_admin_exist);
                        // No primary admin: the plan for this code is fetched on a second
                        // executor, again between a loading-indicator start and end.
                        if (!primary_admin_exist) {
                            ExecutorService executor2 = Executors.newSingleThreadExecutor();
                            executor2.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, res.getString(R.string.getting_plan_info));
                                }
                            });
                            executor2.submit(new QrCodePlanFetchTask());
                            executor2.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            executor2.shutdown();
                        } else {
                            // A primary admin exists but no secondary one: the screen switches to
                            // the status panel with Send the Request and Cancel. Codes ending in
                            // ';guardian', in any letter case, also retitle the screen.
                            if (!secondary_admin_exist) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (qrCode.toLowerCase().endsWith(";guardian")) {
                                            lblTitle.setText(res.getString(R.string.setup_guardian));
                                        }
                                        sc_account_details.setVisibility(View.GONE);
                                        llAccountStatusDetails.setVisibility(View.VISIBLE);
                                        lblAccountStatus.setText(thisActivity.getResources().getString(R.string.primary_account_already_exists_for_this_device));
                                        lblSendRequest.setText(thisActivity.getResources().getString(R.string.send_the_request));
                                        lblSendRequest.setVisibility(View.VISIBLE);
                                        lblOk.setText(thisActivity.getResources().getString(R.string.cancel));
                                        setButtonBGWhite(lblOk);
                                        setButtonBGWhite(lblContactSupport);
                                        setButtonBackgroundColors();
                                    }
                                });
                            } else {
                                // Both admins exist: only the alert is shown, and its "cancel" tag
                                // is what an OK-labelled click then acts on.
                                showAlert(res.getString(R.string.both_primary_and_secondary_admins));
                            }
                        }
                    }
                });
                // shutdown lets the queued tasks finish and then ends the worker thread; nothing
                // new can be submitted to it.
                executor.shutdown();
            }
        } else {
            frmBackArrow.performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * Action for the Yes answer of the Exit confirmation. From MyGryphon it pops three back-stack
     * entries. Otherwise it runs LogoutTask on a background executor between loading-indicator
     * calls, and LogoutTask then wipes local data.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                if (from.equals("MainActivity_MyGryphon")) {
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                } else {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.loading_loader));
                        }
                    });
                    executor.submit(new LogoutTask());
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();
                }
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Empties every entry listed in sqlite_master by running delete on each name, in name order;
     * entries that cannot take a delete, such as indexes, throw and are skipped. At the last entry
     * it clears the "key" preferences, sets the log flag, cancels all notifications and opens
     * MainActivity. With 3 entries the finishing step runs at i = 2; with none, moveToNext is
     * false and nothing is cleared.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {
            Cursor tableCursor = null;
            try {
                tableCursor = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");
                // If executeQuery returns null, the task ends without touching preferences.
                if (tableCursor == null) return;

                if (tableCursor.moveToNext()) {
                    for (int i = 0; i < tableCursor.getCount(); i++) {
                        try {
                            String query = "delete from " + tableCursor.getString(tableCursor.getColumnIndex("name"));
                            dbConnect.executeUpdate(query);
                        } catch (Exception e) {

                        }
                        // The finishing step is tied to the last index, not to the deletes
                        // succeeding, so it still runs when deletes on earlier entries failed.
                        if (i == tableCursor.getCount() - 1) {
                            Utilities.logV("delete finished");
                            SharedPreferences.Editor prefEdit = thisActivity.getSharedPreferences("key", Context.MODE_PRIVATE).edit();
                            prefEdit.clear();
                            // commit writes synchronously, so the cleared preferences are on disk
                            // before MainActivity is started.
                            prefEdit.commit();
                            ApplicationPreferences.setLog(thisActivity, true);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationManager mNotificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.cancelAll();
                                    Utilities.showActivity(thisActivity, MainActivity.class);
                                }
                            });
                        }
                        // The cursor advances after each entry; the count-based loop, not the
                        // result of moveToNext, bounds the iterations.
                        tableCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (tableCursor != null) tableCursor.close();
            }
        }

    }

    /**
     * Sends an authorized DELETE to the logout endpoint. Any reply with a status field, ok or not,
     * leads to DeletePrefAndDb, so a refused logout still wipes local data. A reply without status
     * shows a failure toast, and a network or parse exception shows the timeout alert.
     */
    class LogoutTask implements Runnable {
        /**
         * These reply fields belong to each task instance; only strResponse, status and message
         * are filled.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";

        @Override
        public void run() {
            try {
                String BASE_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String TOKEN_URL = thisActivity.getResources().getString(R.string.users_logout_api);
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(BASE_URL + TOKEN_URL))
                        .delete()
                        .build();

                Response response = client.newCall(request).execute();
                // body().string() reads the whole body; a non-JSON body makes the JSONObject
                // constructor throw into the timeout-alert catch.
                strResponse = response.body().string();

                Utilities.logV("okHttp Response: " + strResponse);
                JSONObject jResponse = new JSONObject(strResponse);
                if (jResponse.has("status")) {
                    status = jResponse.getString("status");
                    if (jResponse.has("message")) {
                        message = jResponse.getString("message");
                    }
                    if (status.equalsIgnoreCase("ok")) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new DeletePrefAndDb());
                        executor.shutdown();
                    } else {
                        // The non-ok path goes to the UI thread only to submit the wipe to another
                        // background executor, so the deletion itself still runs off the main
                        // thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new DeletePrefAndDb());
                                executor.shutdown();
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.logout_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    // Retries the plan fetch twice before showing the failure state
    void RetyrAndShowOffline() {
        // disconnected goes 0→1 and then 1→2 on the first two failures, and each time
        // QrCodePlanFetchTask runs again on a fresh executor. The third failure finds 2, resets it
        // to 0 and shows the failure state, so one run of failures gets at most three attempts.
        if (disconnected < 2) {
            disconnected++;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, res.getString(R.string.getting_plan_info));
                }
            });
            executor.submit(new QrCodePlanFetchTask());
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executor.shutdown();
        } else {
            disconnected = 0;
            // isAdded keeps UI work from being posted once the fragment is no longer attached.
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isPrimary picks the message. When MainActivity's lblNoInternet banner is
                        // visible, a no-internet alert is shown with Contact Support hidden;
                        // otherwise the activation-failure alert is shown with Contact Support
                        // tagged "Error". A host that is not MainActivity makes the cast throw,
                        // which falls back to the activation-failure case.
                        boolean isPrimary = true;
                        try {
                            if (((MainActivity) thisActivity).lblNoInternet.getVisibility() == View.VISIBLE) {
                                isPrimary = false;
                            }
                        } catch (Exception e) {
                            isPrimary = true;
                        }
                        if (isPrimary == true) {
                            lblScanAgain.setVisibility(View.VISIBLE);
                            lblScanAgain.setText(thisActivity.getResources().getString(R.string.scan_again));
                            lblOk.setText(thisActivity.getResources().getString(R.string.exit));
                            setButtonBGWhite(lblOk);
                            setButtonBGWhite(lblContactSupport);
                            showAlert(res.getString(R.string.scanning_the_activation_code_failed));
                            lblContactSupport.setVisibility(View.VISIBLE);
                            lblContactSupport.setTag("Error");
                        } else {
                            lblScanAgain.setVisibility(View.VISIBLE);
                            lblScanAgain.setText(thisActivity.getResources().getString(R.string.scan_again));
                            lblOk.setText(thisActivity.getResources().getString(R.string.exit));
                            setButtonBGWhite(lblOk);
                            showAlert(res.getString(R.string.no_strong_internet));
                            lblContactSupport.setVisibility(View.GONE);
                        }

                    }
                });
            }
        }
    }

    /**
     * Posts the typed device name, with is_default true, to the update-details endpoint for the
     * device ID in preferences. An ok reply, a non-ok reply and an exception all end the same way:
     * from is cleared, lblOk is labelled Start and clicked, so Start takes the home-screen branch.
     * A reply without a status field does nothing.
     */
    class ChangeDevice implements Runnable {

        @Override
        public void run() {
            try {
                String BASE_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The device ID in the path comes from preferences, which the Start branch has
                // already set from the scanned code.
                String TOKEN_URL = "device-details-for-user/update-details/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> myFormData = new ArrayList<>();
                FormDataModel name = new FormDataModel("device_name", lblGryphonName.getText().toString().trim());
                FormDataModel default_device = new FormDataModel("is_default", Boolean.valueOf(true));
                myFormData.add(name);
                myFormData.add(default_device);

                ArrayList<FormDataModel> myHeaders = new ArrayList<>();
                myHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                myHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                myHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper myReq = new OkHttpHelper(thisActivity);
                // Uses 15 second connection, write and read timeouts; a timeout surfaces as an
                // exception and ends like a failed reply.
                myReq.setConnectionTimeout(15);
                myReq.setWriteTimeout(15);
                myReq.setReadTimeout(15);
                myReq.setApiUrl(BASE_URL + TOKEN_URL);
                myReq.setHeaders(myHeaders);
                myReq.setParameters(myFormData);
                myReq.setMediaType(okhttp3.MultipartBody.FORM);
                myReq.setMethod("post");
                String strResponse = myReq.execute();

                JSONObject jResponse = new JSONObject(strResponse);
                if (jResponse.has("status")) {
                    String status = jResponse.getString("status");
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                from = "";
                                lblOk.setText(thisActivity.getResources().getString(R.string.start));
                                // The click handler compares the button's literal text with
                                // "Start", so this reaches the Start branch only if R.string.start
                                // reads exactly that.
                                lblOk.performClick();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                from = "";
                                lblOk.setText(thisActivity.getResources().getString(R.string.start));
                                lblOk.performClick();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        from = "";
                        lblOk.setText(thisActivity.getResources().getString(R.string.start));
                        lblOk.performClick();
                    }
                });
            }
        }
    }

    /**
     * Switches to the details view and hides the header while keeping its space (INVISIBLE). It
     * writes the message into lblPlanDetails and tags it "cancel", so an OK-labelled click then
     * pops the fragment. Callers may run on any thread, because the view changes are posted to the
     * UI thread.
     */
    void showAlert(final String message) {
        try {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sc_account_details.setVisibility(View.VISIBLE);
                    llAccountStatusDetails.setVisibility(View.GONE);
                    ll_HeaderDetails.setVisibility(View.INVISIBLE);
                    lblPlanDetails.setText(message);
                    lblPlanDetails.setTag("cancel");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(thisActivity.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountActivatedFragment.this.frmBackArrow.performClick();
                            }
                        });
                    }
                }
        );
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }


    /**
     * Fetches the plan by appending qrCode to the plan endpoint and sending an authorized GET. On
     * success it stores hardware_type as the setup type, retitles the screen, and shows
     * feature_list with tag "ok". Known error messages get their own screens, while unreachable,
     * timeout and exception cases go through RetyrAndShowOffline.
     */
    class QrCodePlanFetchTask implements Runnable {
        String strResponse = "", status = "";
        /**
         * Checked once just before the request; when true, the task returns without calling the
         * server or changing the screen.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }


        @Override
        public void run() {
            try {
                Utilities.logI("AccountActivated screen fetching plan details");
                String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String PLAN_API_URL = thisActivity.getResources().getString(R.string.qrcode_code_plan_api);
                String url = API_URL + PLAN_API_URL + qrCode;
                ArrayList<FormDataModel> myFormData = new ArrayList<>();
                ArrayList<FormDataModel> myHeaders = new ArrayList<>();
                myHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                myHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper myReq = new OkHttpHelper(thisActivity);
                myReq.setConnectionTimeout(15);
                myReq.setWriteTimeout(15);
                myReq.setReadTimeout(15);
                myReq.setApiUrl(url);
                myReq.setHeaders(myHeaders);
                myReq.setParameters(myFormData);
                myReq.setMethod("get");

                if (cancelTask) {
                    return;
                }
                strResponse = myReq.execute();
                // Any reply, including an error reply, first switches the screen from the status
                // panel back to the details view.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sc_account_details.setVisibility(View.VISIBLE);
                        llAccountStatusDetails.setVisibility(View.GONE);
                    }
                });

                JSONObject jResponse = new JSONObject(strResponse);
                if (jResponse.has("status")) {
                    status = jResponse.getString("status");
                    Utilities.logI("AccountActivated screen fetching plan details status : " + status);
                    if (status.equals("success") || status.equals("ok")) {
                        // Missing data or plan_data throws outside the inner try blocks, so it
                        // reaches the outer catch and counts as a retryable failure.
                        JSONObject jData = jResponse.getJSONObject("data");
                        JSONObject jPlan = jData.getJSONObject("plan_data");
                        String feratures_list = "";
                        try {
                            // A missing hardware_type only skips the title update; the feature
                            // list is still read.
                            String hardwareType = jData.getString("hardware_type");
                            ApplicationPreferences.setSetupType(thisActivity, hardwareType);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The title follows the stored setup type case-insensitively;
                                    // any other type keeps the current title.
                                    if(ApplicationPreferences.getSetupType(thisActivity).equalsIgnoreCase("gryphon")){
                                        lblTitle.setText(res.getString(R.string.setup_gryphon));
                                    }else if(ApplicationPreferences.getSetupType(thisActivity).equalsIgnoreCase("guardian")){
                                        lblTitle.setText(res.getString(R.string.setup_guardian));
                                    }
                                }
                            });

                        } catch (Exception ex) {

                        }

                        try {
                            // A missing feature_list shows the contact-support alert instead of
                            // the plan, which leaves the tag at "cancel".
                            feratures_list = jPlan.getString("feature_list");
                            final String feratures_list_final = feratures_list;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblPlanDetails.setText(feratures_list_final);
                                    lblPlanDetails.setTag("ok");
                                    ll_HeaderDetails.setVisibility(View.VISIBLE);
                                    // The code is saved again here, once the plan is on screen.
                                    ApplicationPreferences.setQrCode(thisActivity, qrCode);
                                }
                            });
                        } catch (Exception ex) {
                            showAlert(" " + thisActivity.getResources().getString(R.string.received_invalid_plan_info_please_contact));
                        }
                    } else {
                        // A non-ok reply without a message changes nothing further; the screen
                        // stays on the details view with whatever tag it had.
                        if (jResponse.has("message")) {
                            final String message = jResponse.getString("message");
                            Utilities.logI("AccountActivated screen fetching plan details message : " + message);
                            // Both spellings of the invalid-code message are accepted. The invalid
                            // case hides the back arrow, leaving Exit and Scan Again as the ways
                            // out, and tags Contact Support with the invalid-code text.
                            if (message.equals("invalid qr code") || message.equals("invalid-qr-code")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblScanAgain.setVisibility(View.VISIBLE);
                                        lblScanAgain.setText(thisActivity.getResources().getString(R.string.scan_again));
                                        lblOk.setText(thisActivity.getResources().getString(R.string.exit));
                                        showAlert(thisActivity.getResources().getString(R.string.invalid_qr_scanned));
                                        frmBackArrow.setVisibility(View.GONE);
                                        lblContactSupport.setVisibility(View.VISIBLE);
                                        lblContactSupport.setTag(thisActivity.getResources().getString(R.string.invalid_qr_scanned));
                                        setButtonBGWhite(lblOk);
                                        setButtonBGWhite(lblContactSupport);
                                    }
                                });
                            } else if (message.equals("device not reachable")) {
                                // An unreachable device and a request timeout are retried up to
                                // the RetyrAndShowOffline limit rather than shown at once.
                                RetyrAndShowOffline();
                            } else if (message.equals("request timeout")) {
                                RetyrAndShowOffline();
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any other message is shown after
                                        // checkForTokenInvalidMsg, while the raw message becomes
                                        // the Contact Support tag passed to the support form.
                                        showAlert(Utilities.checkForTokenInvalidMsg(message));
                                        lblContactSupport.setVisibility(View.VISIBLE);
                                        lblContactSupport.setTag(message);
                                        setButtonBGWhite(lblOk);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (
                    Exception e
                    )

            {
                Utilities.logI("AccountActivated screen fetching plan details timeout : "+e.getLocalizedMessage());
                e.printStackTrace();
                // Network failures and JSON errors are retried too, sharing the disconnected
                // counter with the message-based retries.
                RetyrAndShowOffline();
            }
        }
    }

    /**
     * Set from Utilities.getMacAddr in the Start branch just before SetAdminMac is submitted;
     * SetAdminMac and its retries read it from here.
     */
    String admin_mac = "";

    /**
     * Sends the phone's MAC as form field mac in a PUT to the admin endpoint for the stored device
     * ID. It uses the secondary-admin endpoint instead when the stored primary flag is false. An
     * ok status clears the admin API flag; any other status, a missing status or an exception goes
     * to RetrySetAdminMAC.
     */
    class SetAdminMac implements Runnable {
        String strResponse = "", status = "";

        @Override
        public void run() {
            // An empty value or the text "null" skips the request entirely, with no retry.
            if (admin_mac.length() == 0 || admin_mac.equals(null) || admin_mac.equals("null")) {

            } else {
                try {
                    String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                    String PLAN_API_URL = thisActivity.getResources().getString(R.string.set_admin_api_url) + ApplicationPreferences.getDeviceID(thisActivity);
                    try {
                        // If the preference read throws, the primary-admin URL is kept.
                        if (ApplicationPreferences.getIsPrimaryAdmin(thisActivity) == false) {
                            PLAN_API_URL = thisActivity.getResources().getString(R.string.set_secondary_admin_api_url) + ApplicationPreferences.getDeviceID(thisActivity);
                        }
                    } catch (Exception ex) {

                    }
                    ArrayList<FormDataModel> myFormData = new ArrayList<>();
                    FormDataModel mac = new FormDataModel("mac", admin_mac);
                    myFormData.add(mac);

                    ArrayList<FormDataModel> myHeaders = new ArrayList<>();
                    myHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    myHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                    OkHttpHelper myReq = new OkHttpHelper(thisActivity);
                    // These 40 second timeouts are longer than those of the other requests here.
                    myReq.setConnectionTimeout(40);
                    myReq.setWriteTimeout(40);
                    myReq.setReadTimeout(40);
                    myReq.setApiUrl(API_URL + PLAN_API_URL);
                    myReq.setHeaders(myHeaders);
                    myReq.setParameters(myFormData);
                    myReq.setMediaType(okhttp3.MultipartBody.FORM);
                    myReq.setMethod("put");

                    strResponse = myReq.execute();

                    JSONObject jResponse = new JSONObject(strResponse);
                    if (jResponse.has("status")) {
                        status = jResponse.getString("status");
                        if (status.equals("ok")) {
                            ApplicationPreferences.setAdminApi(thisActivity, false);
                        } else {
                            RetrySetAdminMAC();
                        }
                    } else {
                        RetrySetAdminMAC();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RetrySetAdminMAC();
                }
            }
        }
    }

    int setAdminMACFail = 0;

    /**
     * setAdminMACFail goes 0→1→2 across two failures, and each failure resubmits SetAdminMac on a
     * new executor. The third consecutive failure resets the counter to 0 and stops without
     * showing anything.
     */
    void RetrySetAdminMAC() {
        if (setAdminMACFail < 2) {
            setAdminMACFail++;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new SetAdminMac());
            executor.shutdown();
        } else {
            setAdminMACFail = 0;
        }
    }

    /**
     * Handles the MainActivity.SecondaryAdminSuccess broadcast on the main thread, so it may touch
     * views directly. A message containing "approved" stores the device ID, marks this user as a
     * secondary admin and clicks Start to finish setup. Any other message shows the Oops header
     * with Send the Request and Cancel; either way, the message fills both status labels.
     */
    class GryphonSecondaryAdminActivatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Utilities.logI("GryphonSecondaryAdminActivatedReceiver : " + intent.getStringExtra("message"));
            } catch (Exception ex) {
                Utilities.logI("GryphonSecondaryAdminActivatedReceiver : ");
            }
            try {
                // The header is changed before the message is read. A broadcast without a message
                // extra therefore leaves the Congratulations header and the hidden send button,
                // and its contains call throws into the empty catch.
                lblSecondaryHeader.setAllCaps(true);
                lblSecondaryHeader.setText(thisActivity.getResources().getString(R.string.congratulations));
                lblSendRequest.setVisibility(View.GONE);
                String message = intent.getStringExtra("message");
                if (message.contains("approved")) {

                    try {
                        final String pairingKey = (qrCode.split(";"))[0];
                        String deviceID = pairingKey.substring(0, 2) + ":" +
                                pairingKey.substring(2, 4) + ":" +
                                pairingKey.substring(4, 6) + ":" +
                                pairingKey.substring(6, 8) + ":" +
                                pairingKey.substring(8, 10) + ":" +
                                pairingKey.substring(10, 12);
                        deviceID = deviceID.toLowerCase();
                        ApplicationPreferences.setDeviceID(thisActivity, deviceID);
                        ApplicationPreferences.setIsPrimaryAdmin(thisActivity, false);
                    } catch (Exception e) {
                    }
                    lblOk.setText(thisActivity.getResources().getString(R.string.start));
                    lblOk.performClick();
                    // The primary flag is set to false again after the click, so it holds even
                    // when the pairing-key parse above threw.
                    ApplicationPreferences.setIsPrimaryAdmin(thisActivity, false);
                    setButtonBackgroundColorsForOkayButton();
                } else {
                    lblSecondaryHeader.setAllCaps(false);
                    lblSecondaryHeader.setText(thisActivity.getResources().getString(R.string.oops_));
                    lblSendRequest.setText(thisActivity.getResources().getString(R.string.send_the_request));
                    lblSendRequest.setVisibility(View.VISIBLE);
                    lblOk.setText(thisActivity.getResources().getString(R.string.cancel));
                    setButtonBackgroundColors();
                }
                lblAccountStatus.setText(message);
                lblSecondInfo.setText(message);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Asks the server to add this user as secondary admin of deviceId, using an authorized form
     * request. isRepeat is false for the first request and true for Send Again. Every success
     * shows the server's message and the Create Secondary Account header, but only a first success
     * rewrites the status text and button labels.
     */
    class SendSecondaryAdminRequest implements Runnable {
        String strResponse = "", status = "";
        String message = "";
        boolean cancelTask = false, isRepeat = false;

        public SendSecondaryAdminRequest(boolean isRepeat) {
            this.isRepeat = isRepeat;
            // The constructor runs on the UI thread at click time, so the button is disabled
            // before the task is queued; later steps re-enable it after the reply or on failure.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblSendRequest.setEnabled(false);
                }
            });
        }

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }


        @Override
        public void run() {
            try {
                Utilities.logI("Calling SendSecondaryAdminRequest");
                String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String PLAN_API_URL = thisActivity.getResources().getString(R.string.secondary_account_request);
                String url = API_URL + PLAN_API_URL + deviceId;
                ArrayList<FormDataModel> myFormData = new ArrayList<>();
                // The form body is a single empty name/value pair.
                FormDataModel myAttachment = new FormDataModel("", "");
                myFormData.add(myAttachment);

                ArrayList<FormDataModel> myHeaders = new ArrayList<>();
                myHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                myHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper myReq = new OkHttpHelper(thisActivity);
                myReq.setConnectionTimeout(15);
                myReq.setWriteTimeout(15);
                myReq.setReadTimeout(15);
                myReq.setApiUrl(url);
                myReq.setHeaders(myHeaders);
                myReq.setParameters(myFormData);
                myReq.setMediaType(okhttp3.MultipartBody.FORM);
                myReq.setMethod("put");
                myReq.setMethod("post");
                // Checked once before the request; when set, the button stays disabled until the
                // final task of the click executor re-enables it.
                if (cancelTask) {
                    return;
                }
                strResponse = myReq.execute();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblSendRequest.setEnabled(true);
                        sc_account_details.setVisibility(View.GONE);
                        llAccountStatusDetails.setVisibility(View.VISIBLE);
                    }
                });
                JSONObject jResponse = new JSONObject(strResponse);
                if (jResponse.has("status")) {
                    status = jResponse.getString("status");
                    // message is read with getString, so a reply with a status but no message
                    // throws into the catch and shows the send error instead.
                    message = jResponse.getString("message");
                    Utilities.logI("AccountActivated screen sending SendSecondaryAdminRequest status : " + status+"   isRepeat  :   "+isRepeat);
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblSecondaryHeader.setAllCaps(false);
                                lblSecondaryHeader.setText(thisActivity.getResources().getString(R.string.create_secondary_account));
                            }});
                        if(!isRepeat) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblAccountStatus.setText(thisActivity.getResources().getString(R.string.request_has_been_sent_to_primary_holder_for_approval));
                                    lblSendRequest.setText(thisActivity.getResources().getString(R.string.send_the_request_again));
                                    lblSendRequest.setVisibility(View.VISIBLE);
                                    lblOk.setText(thisActivity.getResources().getString(R.string.cancel));
                                    setButtonBGWhite(lblOk);
                                    setButtonBackgroundColors();
                                }
                            });
                        }
                    } else {
                        if (jResponse.has("message")) {
                            final String message = jResponse.getString("message");
                            Utilities.logI("AccountActivated screen sending SendSecondaryAdminRequest message : " + message);
                            // Error messages map to screens. An invalid code shows the
                            // invalid-activation-code alert and hides the back arrow, an
                            // unreachable device shows the plan error text, and a timeout shows
                            // the server text.
                            if (message.equals("invalid qr code") || message.equals("invalid-qr-code")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblScanAgain.setVisibility(View.VISIBLE);
                                        lblScanAgain.setText(thisActivity.getResources().getString(R.string.scan_again));
                                        lblOk.setText(thisActivity.getResources().getString(R.string.exit));
                                        showAlert(thisActivity.getResources().getString(R.string.activation_code_is_invalid));
                                        frmBackArrow.setVisibility(View.GONE);
                                    }
                                });
                            } else if (message.equals("device not reachable")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(res.getString(R.string.error_while_getting_plan_info));
                                    }
                                });
                            } else if (message.equals("request timeout")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            } else {
                                // A message containing "You are already" is treated as already
                                // done, and Start is clicked to finish setup; other messages are
                                // shown as alerts.
                                if (message.contains("You are already")) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblOk.setText(thisActivity.getResources().getString(R.string.start));
                                            lblOk.performClick();
                                        }
                                    });
                                } else {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showAlert(Utilities.checkForTokenInvalidMsg(message));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The inner try keeps a failing UI post from escaping the task; the error is
                // logged either way.
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblSendRequest.setEnabled(true);
                            showAlert(res.getString(R.string.error_while_sending_the_request));
                        }
                    });
                } catch (Exception e1) {

                }
                Utilities.logErrors("AccountActivated screen SendSecondaryAdminRequest : "+e.getLocalizedMessage());
                e.printStackTrace();
            }


        }
    }

    /**
     * Gives a filled orange Send button with white text and an outlined orange OK button, for
     * screens where sending the request is the main action.
     */
    void setButtonBackgroundColors() {
        lblSendRequest.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
        lblSendRequest.setTextColor(thisActivity.getResources().getColor(R.color.white));
        lblOk.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
        lblOk.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Gives a filled orange OK button after approval, so Start stands out.
     */
    void setButtonBackgroundColorsForOkayButton() {
        lblOk.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
        lblOk.setTextColor(thisActivity.getResources().getColor(R.color.white));
    }

    /**
     * Applies the outlined orange style with orange text, used for buttons that are not the main
     * action.
     */
    void setButtonBGWhite(TextView mButton) {
        mButton.setBackground(res.getDrawable(R.drawable.border_edittext_orange));
        mButton.setTextColor(res.getColor(R.color.gryphon_orange));
    }

    /**
     * Makes no network call: it reads the cached reply stored in tbl_OfflineCache under the full
     * status-check URL. On status "ok" it copies data.secondary_admin_exist and
     * data.primary_admin_exist into the fields; no cached row or a non-ok status leaves both
     * false. It runs on the init executor, after GetSecondaryAccountStatusTask.
     */
    void checkForPrimaryAccountStatus() {
        Utilities.logI("SecondaryAdmin : checkForPrimaryAccountStatus ");
        String status = "";
        JSONObject data = new JSONObject();
        Cursor cursor = null;
        try {
            String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String apiEndPoint = thisActivity.getResources().getString(R.string.secondary_account_request_status_check);
            String url = API_URL + apiEndPoint;
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + url + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strData = cursor.getString(cursor.getColumnIndex("data"));
                JSONObject jResponse = new JSONObject(strData);
                if (jResponse.has("status")) {
                    status = jResponse.getString("status");
                }
                Utilities.logI("SecondaryAdmin : status "+status);
                if (status.equals("ok")) {
                    if (jResponse.has("data")) {
                        data = jResponse.getJSONObject("data");
                    }
                    Utilities.logI("SecondaryAdmin : data "+data);

                    // getBoolean throws if a key is missing. secondary_admin_exist is assigned
                    // first, so a missing primary key can leave only the secondary flag set before
                    // the catch runs.
                    secondary_admin_exist = data.getBoolean("secondary_admin_exist");
                    primary_admin_exist = data.getBoolean("primary_admin_exist");
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("while fetching the SecondaryAdmin data parsing : " + e.getLocalizedMessage());
            // On failure the loading indicator is ended here; the decision task still runs
            // afterwards and ends it again.
            MessageProgress.endLoading(thisActivity);
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    /**
     * One listener class serves all the buttons and chooses by view ID. For lblOk and
     * lblSendRequest, the visible text picks the action, so those labels carry the screen's state.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // The fragment is popped first; the account's device list is then refreshed in
                    // the background between loading-indicator calls.
                    thisActivity.getFragmentManager().popBackStack();
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, "");
                        }
                    });
                    executor.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();
                    break;
                case R.id.lblNext:
                    // An empty or whitespace-only name shows an alert and sends nothing.
                    if (lblGryphonName.getText().toString().trim().length() == 0) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.please_enter_device_name));
                    } else {
                        // ChangeDevice and the device list refresh run in order on one thread, so
                        // the list is requested after the name update reply.
                        ExecutorService executor1 = Executors.newSingleThreadExecutor();
                        executor1.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, "");
                            }
                        });
                        executor1.submit(new ChangeDevice());
                        executor1.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                        executor1.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        executor1.shutdown();
                    }
                    break;
                case R.id.lblContactSupport:
                    Utilities.logI("Clicked ContactSupport in Qrcode error case");
                    Bundle params1 = new Bundle();
                    params1.putString("type", "Gryphon main setup");
                    // The tag can be the invalid-code text, "Error" or a server message, depending
                    // on the failure path. An unset tag throws on toString, and an empty message
                    // is sent instead.
                    try {
                        params1.putString("message", lblContactSupport.getTag().toString());
                    } catch (Exception ex) {
                        params1.putString("message", "");
                    }
                    FragmentTransaction fragmentTransaction1 = AccountActivatedFragment.this.getFragmentManager().beginTransaction();
                    Fragment contactSupport = new CustomerSupportFragment();
                    contactSupport.setArguments(params1);
                    // Replaces the content of frmRoot and adds a back-stack entry. Going back
                    // rebuilds this view, and the oldInstance flag set in onPause then makes init
                    // pop this fragment as well.
                    fragmentTransaction1.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    fragmentTransaction1.replace(R.id.frmRoot, contactSupport, "CustomerSupportFragment");
                    fragmentTransaction1.addToBackStack("CustomerSupportFragment");
                    fragmentTransaction1.commit();
                    break;
                case R.id.lblScanAgain:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblOk:
                    // OK acts on the plan tag: "ok" opens the unplug screen with packCount,
                    // "cancel" pops this fragment, and the initial empty tag does nothing.
                    if (lblOk.getText().equals("OK")) {
                        if (lblPlanDetails.getTag().equals("ok")) {
                            Bundle params = new Bundle();
                            params.putInt("packCount", packCount);
                            FragmentTransaction fragmentTransaction = AccountActivatedFragment.this.getFragmentManager().beginTransaction();
                            Fragment changePwd = new UnplugCurrentModemAndWifiFragment();
                            changePwd.setArguments(params);
                            fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                            fragmentTransaction.replace(R.id.frmRoot, changePwd, "UnplugCurrentModemAndWifiFragment");
                            fragmentTransaction.addToBackStack("UnplugCurrentModemAndWifiFragment");
                            fragmentTransaction.commit();
                        } else if (lblPlanDetails.getTag().equals("cancel")) {
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    } else if (lblOk.getText().equals("Start")) {
                        try {
                            // Start stores the scanned device ID and marks the user as non-primary
                            // admin; a code that fails to parse leaves both preferences unchanged.
                            final String pairingKey = (qrCode.split(";"))[0];
                            String deviceID = pairingKey.substring(0, 2) + ":" +
                                    pairingKey.substring(2, 4) + ":" +
                                    pairingKey.substring(4, 6) + ":" +
                                    pairingKey.substring(6, 8) + ":" +
                                    pairingKey.substring(8, 10) + ":" +
                                    pairingKey.substring(10, 12);
                            deviceID = deviceID.toLowerCase();
                            ApplicationPreferences.setDeviceID(thisActivity, deviceID);
                            ApplicationPreferences.setIsPrimaryAdmin(thisActivity, false);
                        } catch (Exception e) {
                        }
                        admin_mac = Utilities.getMacAddr();
                        Utilities.logI("Android local API getMacAddr in AccountActivatedFragment -> " + Utilities.getMacAddr());
                        // The MAC is sent only when getMacAddr returns a non-empty value other
                        // than 02:00:00:00:00:00. The send runs in the background and does not
                        // delay navigation.
                        if (admin_mac.length() > 0 && !admin_mac.equals("02:00:00:00:00:00")) {
                            ExecutorService executorMC = Executors.newSingleThreadExecutor();
                            executorMC.submit(new SetAdminMac());
                            executorMC.shutdown();
                        }

                        // From MyGryphon, the device-name form is shown and the back arrow hidden,
                        // so lblNext is the way forward. Other entries open HomeActivity with
                        // from=Sign and finish this activity, falling back to showActivity if that
                        // throws.
                        if (from.equals("MainActivity_MyGryphon")) {
                            llRouterName.setVisibility(View.VISIBLE);
                            ll_info.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.GONE);
                        } else {
                            try {
                                Intent i2 = new Intent(thisActivity, HomeActivity.class);
                                Bundle params = new Bundle();
                                params.putString("from", "Sign");
                                i2.putExtras(params);
                                thisActivity.startActivity(i2);
                                thisActivity.finish();
                            } catch (Exception e) {
                                Utilities.showActivity(thisActivity, HomeActivity.class);
                            }
                        }
                    } else if (lblOk.getText().equals("Exit")) {
                        // Exit asks for confirmation, and aproc runs on Yes.
                        DialogHandler qDialog = new DialogHandler();
                        qDialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.are_you_sure_want_to_cancel_the_setup),
                                thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no),
                                aproc(),
                                bproc()
                        );
                    } else {
                        // Any other label, such as Cancel, pops this fragment.
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblSendRequest:
                    // Disable, request and re-enable run in order on one thread; the first task
                    // disables the button and starts the loading indicator.
                    ExecutorService executorSR = Executors.newSingleThreadExecutor();
                    executorSR.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblSendRequest.setEnabled(false);
                                }
                            });
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.sending_request));
                        }
                    });
                    // The literal "Send the Request" marks a first request. After a first success
                    // the label changes to the send-again text, so later clicks send repeats.
                    if (lblSendRequest.getText().equals("Send the Request")) {
                        executorSR.submit(new SendSecondaryAdminRequest(false));
                    } else {
                        executorSR.submit(new SendSecondaryAdminRequest(true));
                    }
                    executorSR.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblSendRequest.setEnabled(true);
                                }
                            });
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executorSR.shutdown();
                    break;

            }
        }
    }
}
