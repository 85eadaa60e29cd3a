/*
 * Shows and edits a device's dynamic DNS settings. It first loads any cached server reply from
 * tbl_OfflineCache, keyed by the full settings URL, fills the form from it, and then fetches a
 * fresh copy with a background GET. Edits set the valueChanged flag, and checkIsValueChanged
 * compares the trimmed form values with the init_* snapshot taken from the last processed reply.
 * Save checks the fields and sends a PUT; on success it caches the reply and starts
 * loadDDNSSettingsTimer, which shows an "applying" overlay and leaves the screen after about 20
 * seconds. A "DDNSSettings" broadcast starts the same timer; the receiver is registered in
 * onResume and unregistered in onPause and onDestroyView.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.TimeWheel.DDNSPopWin;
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

import org.json.JSONObject;

/**
 * Keeps two copies of each setting: the init_* fields hold what the last processed reply said, and
 * the str_* fields hold the trimmed form values from the last comparison or save. Every "changed?"
 * decision compares these two sets.
 */
public class GryphonDDNSFragment extends Fragment {

    @BindView(R.id.rytDDNSDetails)
    RelativeLayout rytDDNSDetails;
    @BindView(R.id.layoutDDNSSaving)
    LinearLayout layoutDDNSSaving;
    @BindView(R.id.imgEnableDDNSSwitch)
    ImageView imgEnableDDNSSwitch;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.llDDNSCustomServer)
    LinearLayout llDDNSCustomServer;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.scrNetworkScreen)
    ScrollView scrNetworkScreen;
    @BindView(R.id.llDDNSScreen)
    LinearLayout llDDNSScreen;
    @BindView(R.id.rytDDNSSettingsDetails)
    RelativeLayout rytDDNSSettingsDetails;
    @BindView(R.id.lblDDNSLoading)
    TextView lblDDNSLoading;
    @BindView(R.id.lblDDNSSaving)
    TextView lblDDNSSaving;
    @BindView(R.id.lblSave)
    TextView lblSave;

    Activity thisActivity;
    View rootView;
    Unbinder unbinder;
    Resources res;

    /**
     * Set by any text-watcher event, provider pick or switch tap, and cleared after a load or a
     * save attempt. It only records that an edit event happened; checkIsValueChanged decides
     * whether the values really differ.
     */
    boolean valueChanged = false;
    /**
     * Set to true by the first tap on the enable switch. No code in this class sets it back to
     * false, so from then on processDDNSJson leaves the switch as the user set it for the life of
     * this instance.
     */
    boolean isDDNSSettingChanged = false;

    @BindView(R.id.lblServiceProvider)
    TextView lblServiceProvider;
    @BindView(R.id.txt_Custom_update_URL)
    EditText txt_Custom_update_URL;
    @BindView(R.id.txtHostname_Domain)
    EditText txtHostname_Domain;
    @BindView(R.id.txtUsername)
    EditText txtUsername;
    @BindView(R.id.txtPassword)
    EditText txtPassword;

    /**
     * Mirrors the switch and is written only by switchOnDDNSStatus. init_bool_enable_ddns holds
     * the value from the reply, and a mismatch between the two counts as a change.
     */
    boolean bool_enable_ddns = false;
    boolean init_bool_enable_ddns = false;
    boolean enable_http_secure_rebind = false;

    /**
     * Filled from the form (trimmed) by checkIsValueChanged and checkChangesAndSave, and by the
     * provider picker for non-zero picks. SetDDNSTask sends exactly these values, so they must be
     * refreshed before a save.
     */
    String str_Service_provider = "";
    String str_username = "";
    String str_password = "";
    String str_hostname = "";
    String str_custom_update_url = "";

    boolean init_enable_http_secure_rebind = false;

    /**
     * Snapshot from the last reply that processDDNSJson accepted. When that reply has DDNS
     * disabled, every field here is reset to "" whatever the server stored.
     */
    String init_Service_provider = "";
    String init_username = "";
    String init_password = "";
    String init_hostname = "";
    String init_custom_update_url = "";

    /**
     * Stays null until the first onResume, which is why both unregister paths check it before
     * calling unregisterReceiver.
     */
    GryphonDDNSUpdateReceiver gryphonDDNSUpdateReceiver;

    /**
     * Read from the ddns_servers array resource. Entry 0 is shown when no provider is stored, and
     * checkChangesAndSave treats it the same as an empty provider.
     */
    String[] dns_servers;

    DatabaseConnection dbConnect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The host activity must be a HomeActivity, because the shared database helper and the
        // bottom bar are reached through that cast; any other host would throw ClassCastException
        // here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // The view tree is inflated only once per fragment instance and reused when the view is
        // recreated from the back stack. ButterKnife is still rebound on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ddns, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // The bar colours are applied only on API 23 and above; older devices keep the activity's
        // own colours.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // Runs on every view creation, so the cache read and the network fetch repeat each time
        // this screen comes back.
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        // A new receiver is registered on every resume. onPause removes it, so only one instance
        // is registered while the fragment is resumed.
        gryphonDDNSUpdateReceiver = new GryphonDDNSUpdateReceiver();
        thisActivity.registerReceiver(gryphonDDNSUpdateReceiver, new IntentFilter("DDNSSettings"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPause has normally unregistered this receiver already, and unregistering it a second
        // time throws IllegalArgumentException, which the empty catch absorbs.
        try {
            if (gryphonDDNSUpdateReceiver != null) {
                thisActivity.unregisterReceiver(gryphonDDNSUpdateReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    void init(View v) {

        // Each view gets its own OnClick instance. The handler picks its branch by view id, so
        // sharing one instance would behave the same.
        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableDDNSSwitch.setOnClickListener(new OnClick());
        lblServiceProvider.setOnClickListener(new OnClick());

        dns_servers = res.getStringArray(R.array.ddns_servers);

        // Starts switched off with all inputs disabled, until a reply in processDDNSJson switches
        // it on.
        switchOnDDNSStatus(false);
        // The root view takes focus so that its key listener receives the hardware back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // While the saving overlay is showing, back is consumed and does
                            // nothing. Otherwise it goes through the back arrow's unsaved-changes
                            // logic. Returning true in both cases stops the default back handling.
                            if (layoutDDNSSaving.getVisibility() == View.GONE) {
                                frmBackArrow.performClick();
                            }
                            return true;
                    }
                }
                return false;
            }
        });

        lblSave.setOnClickListener(new OnClick());

        // When a cached reply exists, it fills the form synchronously here, because runOnUiThread
        // runs its action at once on the UI thread.
        OfflineDDNSGetOperation();

        // Remove before add so each watcher ends up attached once, even though the cached-reply
        // path in processDDNSJson has already added them.
        txt_Custom_update_URL.removeTextChangedListener(txtCustomURlTextWatcher);
        txtHostname_Domain.removeTextChangedListener(txtHostnameTextWatcher);
        txtUsername.removeTextChangedListener(txtUsernameTextWatcher);
        txtPassword.removeTextChangedListener(txtPasswordTextWatcher);
        txt_Custom_update_URL.addTextChangedListener(txtCustomURlTextWatcher);
        txtHostname_Domain.addTextChangedListener(txtHostnameTextWatcher);
        txtUsername.addTextChangedListener(txtUsernameTextWatcher);
        txtPassword.addTextChangedListener(txtPasswordTextWatcher);
    }

    /**
     * Besides the icon, sets the view tag that the click handler reads to decide which way to
     * toggle, updates bool_enable_ddns and enables or disables every input except the switch
     * itself.
     */
    void switchOnDDNSStatus(boolean bool_status) {
        if (bool_status) {
            imgEnableDDNSSwitch.setImageResource(R.drawable.on);
            imgEnableDDNSSwitch.setTag("selected");
            bool_enable_ddns = true;

            lblServiceProvider.setEnabled(true);
            txt_Custom_update_URL.setEnabled(true);
            txtHostname_Domain.setEnabled(true);
            txtUsername.setEnabled(true);
            txtPassword.setEnabled(true);
        } else {
            imgEnableDDNSSwitch.setImageResource(R.drawable.off);
            imgEnableDDNSSwitch.setTag("not_selected");
            bool_enable_ddns = false;

            lblServiceProvider.setEnabled(false);
            txt_Custom_update_URL.setEnabled(false);
            txtHostname_Domain.setEnabled(false);
            txtUsername.setEnabled(false);
            txtPassword.setEnabled(false);
        }
    }

    /**
     * Cache lookup uses the same URL string (server URL, settings path and device ID) that
     * GetDDNSTask and SetDDNSTask use as the row key when they write.
     */
    void OfflineDDNSGetOperation() {
        String strResponse = "";
        try {
            String complete_url = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                    + thisActivity.getResources().getString(R.string.ddns_settings) + "/" +
                    ApplicationPreferences.getDeviceID(thisActivity);

            // The query runs inside a transaction, but the cursor is read only after the
            // transaction has ended. Only the first matching row's data column is used.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase()
                        .rawQuery("select * from tbl_OfflineCache where unique_id = '" + complete_url + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Utilities.logI("Network setup strResponse length : " + strResponse.length());

        // Cache hit: the form is filled from cached data at once, and the fresh GET runs in the
        // background without a loader. Cache miss: the empty form is shown under a loading dialog
        // until the GET finishes.
        if (strResponse.length() > 0) {
            processDDNSJson(strResponse, true);

            // shutdown right after submit still lets the queued task run. It only stops the
            // executor from taking more work, so the thread ends once the fetch is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetDDNSTask());
            executor.shutdown();
        } else {

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblDDNSLoading.setVisibility(View.GONE);
                    rytDDNSSettingsDetails.setVisibility(View.VISIBLE);
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader) + "..");
                }
            });

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetDDNSTask());
            executor.shutdown();
        }
    }

    /**
     * Background GET of the current settings. The reply is handed to processDDNSJson first, which
     * updates the form if the status is ok. This task then handles the loader, caching and error
     * paths on its own.
     */
    class GetDDNSTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean justCancel) {
            this.cancelTask = justCancel;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.ddns_settings);
                String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> postData = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                // Sends the stored token and device ID as headers with an empty form body. The
                // helper uses 20-second connect, write and read timeouts.
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(postData);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                if (cancelTask) {
                    return;
                }
                // Blocks this worker thread. A timeout or a reply that is not JSON throws, and the
                // catch at the end shows the timed-out alert.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                // Runs on this worker thread, so processDDNSJson writes the init_* fields off the
                // UI thread and posts only its view changes.
                processDDNSJson(strResponse, false);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");

                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });

                        // An ok reply becomes the new cache entry for this URL. CONFLICT_REPLACE
                        // replaces a conflicting row instead of failing, so the next visit opens
                        // with this data.
                        ContentValues values = new ContentValues();
                        values.put("unique_id", complete_url);
                        values.put("data", strResponse);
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

                    } else {
                        // Error code 106 closes the screen without an alert and clears
                        // valueChanged first. A code that is not a number, such as "x", throws
                        // NumberFormatException here and ends in the timed-out alert.
                        if (jsonObject.has("custom_error_code")) {
                            if (Integer.parseInt(jsonObject.getString("custom_error_code")) == 106) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        valueChanged = false;
                                        try {
                                            thisActivity.getFragmentManager().popBackStack();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                        } else {
                            // Other failures with a message: "device not reachable" switches the
                            // activity to its offline screen, and any other text is shown after
                            // passing through Utilities.checkForTokenInvalidMsg.
                            if (isAdded()) {
                                final String finalMessage = message;
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (finalMessage.equals("device not reachable")) {
                                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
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
                                });
                            }
                        }
                        // Reached for both error branches above. Here the loader is closed
                        // directly from this worker thread, not posted to the UI thread.
                        MessageProgress.endLoading(thisActivity);
                    }
                } else {
                    // A reply without a status key is reported as a failed fetch.
                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.ddns_data_fetch_failed));
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Covers network errors, non-JSON replies and JSON parse failures alike, all shown
                // as a timeout. The isAdded check skips the alert once the fragment has left its
                // activity.
                if (isAdded()) {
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

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.lblServiceProvider:
                    // Opens the provider picker. The chosen entry is applied in
                    // openDDNSPickerDialog's callback.
                    openDDNSPickerDialog("", 0);
                    break;

                case R.id.frmBackArrow:

                    Utilities.hideSoftKeyboard(thisActivity);

                    // Fast path: no edit event since the last load or save, so leave at once. The
                    // return happens only if popBackStack succeeds; if it throws, the code falls
                    // through to the full comparison.
                    if (!valueChanged) {
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                            return;
                        } catch (Exception ignored) {
                        }
                    }

                    // Edit events happened, but the values may still match the snapshot. For
                    // example, typing a letter and deleting it sets valueChanged, yet
                    // checkIsValueChanged returns false and the screen closes without asking.
                    if (checkIsValueChanged()) {
                        actionValuesChanged();
                    } else {
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case R.id.imgEnableDDNSSwitch:
                    // Marks the switch as user-controlled so later replies don't flip it back. The
                    // current tag decides the direction: "selected" turns it off, and anything
                    // else turns it on.
                    isDDNSSettingChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (view.getTag().toString().equals("selected")) {
                        switchOnDDNSStatus(false);
                    } else {
                        switchOnDDNSStatus(true);
                    }

                    break;

                case R.id.lblSave:
                    // Save does nothing until some edit event has set valueChanged. After that the
                    // values are compared again, so edits that were undone show the "no changes"
                    // alert instead of saving.
                    if (valueChanged) {
                        if (checkIsValueChanged()) {
                            Utilities.hideSoftKeyboard(thisActivity);

                            // The click arrives on the UI thread, so runOnUiThread runs
                            // checkChangesAndSave immediately.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkChangesAndSave(true);
                                }
                            });

                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Orange marks pending edits. processDDNSJson sets the light orange colour back when the form
     * matches the loaded data.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Asks whether to save before leaving. Yes runs the compare-check-save path; No discards the
     * edits and leaves.
     */
    void actionValuesChanged() {
        try {
            new DialogHandler().Confirm(thisActivity,
                    "",
                    thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocSaveChanges(),
                    bprocSaveChanges());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes false, which checkChangesAndSave does not read, so the dialog path and the Save
     * button do the same comparison and field checks.
     */
    public Runnable aprocSaveChanges() {
        return (new Runnable() {
            @Override
            public void run() {
                checkChangesAndSave(false);
            }
        });
    }

    public Runnable aprocCheckSaveChanges() {
        return (new Runnable() {
            @Override
            public void run() {
                checkChangesAndSave(false);
            }
        });
    }

    /**
     * Goes straight to saveDDNS, skipping the comparison and field checks. The four arguments are
     * not used, and the values sent are whatever str_* last held.
     */
    public Runnable aprocsaveDDNS(final String SSID, final String encryption, final String password, final String channel) {
        return (new Runnable() {
            @Override
            public void run() {
                saveDDNS();
            }
        });
    }

    /**
     * Clears the flag before popping, so nothing treats the discarded edits as pending.
     */
    public Runnable bprocSaveChanges() {
        return (new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The receiver is added and removed on each
        // resume and pause.
        try {
            if (gryphonDDNSUpdateReceiver != null) {
                thisActivity.unregisterReceiver(gryphonDDNSUpdateReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Has a side effect: it stores the trimmed form values in str_*, which SetDDNSTask later
     * sends. Trimming makes "host " equal to "host", and also strips spaces at the ends of a
     * password.
     */
    private boolean checkIsValueChanged() {
        str_Service_provider = lblServiceProvider.getText().toString().trim();
        str_custom_update_url = txt_Custom_update_URL.getText().toString().trim();
        str_hostname = txtHostname_Domain.getText().toString().trim();
        str_username = txtUsername.getText().toString().trim();
        str_password = txtPassword.getText().toString().trim();

        // The custom update URL counts only when the provider label reads exactly "custom". For
        // any other provider, editing the URL field alone returns false.
        if (!str_Service_provider.equals("custom")) {
            if (init_Service_provider.equals(str_Service_provider)
                    && init_hostname.equals(str_hostname)
                    && init_username.equals(str_username)
                    && init_password.equals(str_password)
                    && init_enable_http_secure_rebind == enable_http_secure_rebind
                    && init_bool_enable_ddns == bool_enable_ddns) {
                return false;
            } else {
                return true;
            }
        } else {
            if (init_Service_provider.equals(str_Service_provider)
                    && init_custom_update_url.equals(str_custom_update_url)
                    && init_hostname.equals(str_hostname)
                    && init_username.equals(str_username)
                    && init_password.equals(str_password)
                    && init_enable_http_secure_rebind == enable_http_secure_rebind
                    && init_bool_enable_ddns == bool_enable_ddns) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Repeats the comparison of checkIsValueChanged and refreshes str_*. It then checks the
     * required fields, but only when DDNS is enabled, and starts the save. The MSG argument is not
     * read.
     */
    private void checkChangesAndSave(boolean MSG) {

        str_Service_provider = lblServiceProvider.getText().toString().trim();
        str_custom_update_url = txt_Custom_update_URL.getText().toString().trim();
        str_hostname = txtHostname_Domain.getText().toString().trim();
        str_username = txtUsername.getText().toString().trim();
        str_password = txtPassword.getText().toString().trim();

        // Like checkIsValueChanged, this comparison includes the provider itself.
        if (!str_Service_provider.equals("custom")) {
            if (init_Service_provider.equals(str_Service_provider)
                    && init_hostname.equals(str_hostname)
                    && init_username.equals(str_username)
                    && init_password.equals(str_password)
                    && init_enable_http_secure_rebind == enable_http_secure_rebind
                    && init_bool_enable_ddns == bool_enable_ddns) {
                // Nothing differs from the snapshot: the alert is shown and the screen is left
                // without a request.
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));

                thisActivity.getFragmentManager().popBackStack();

                return;
            }
        } else {
            if (init_Service_provider.equals(str_Service_provider)
                    && init_custom_update_url.equals(str_custom_update_url)
                    && init_hostname.equals(str_hostname)
                    && init_username.equals(str_username)
                    && init_password.equals(str_password)
                    && init_enable_http_secure_rebind == enable_http_secure_rebind
                    && init_bool_enable_ddns == bool_enable_ddns) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                thisActivity.getFragmentManager().popBackStack();

                return;
            }
        }

        // Checks run in this order and stop at the first failure, each with its own alert.
        // Disabling DDNS skips all of them and sends the fields as they are.
        if (bool_enable_ddns) {

            // An empty label or the placeholder entry dns_servers[0] both mean no provider was
            // chosen.
            if (str_Service_provider.length() == 0 || str_Service_provider.equals(dns_servers[0])) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_service_provider));
            } else if (str_custom_update_url.length() == 0 && llDDNSCustomServer.getVisibility() == View.VISIBLE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_custom_url));
            } else if (str_hostname.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_hostname));
            } else if (str_username.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username));
            } else if (str_password.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_Password));
            } else if (txt_Custom_update_URL.getVisibility() == View.VISIBLE && str_custom_update_url.equals(str_hostname)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.custom_update_url_and_hostname_cant_be_same));
            } else {
                saveDDNS();
            }
        } else {
            saveDDNS();
        }
    }

    void saveDDNS() {

        // Without a connection the save stops here, and the form and valueChanged stay as they
        // are.
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            return;
        }

        // One thread runs the two tasks in order, so the overlay is posted before the PUT starts.
        // shutdown still lets both queued tasks finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rytDDNSDetails.setVisibility(View.GONE);
                        layoutDDNSSaving.setVisibility(View.VISIBLE);
                        lblSave.setVisibility(View.GONE);
                        frmBackArrow.setVisibility(View.GONE);
                    }
                });
            }
        });
        executor.submit(new SetDDNSTask());
        executor.shutdown();
    }

    /**
     * Background PUT of the current str_* values and the switch state. On an ok reply it re-caches
     * and starts the applying timer; any failure restores the form and marks it edited again.
     */
    class SetDDNSTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", api_command = "", mode = "";
        String ip = "";
        boolean cancelTask = false;

        private void setCancel(boolean justCancel) {
            this.cancelTask = justCancel;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.ddns_settings);
                final String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> getData = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject();
                    // The settings go as one form field, ddns_settings, holding the JSON text. If
                    // building it throws, the error is logged and the request is sent without that
                    // field.
                    jsonObject.put("ddns_enable", bool_enable_ddns);
                    jsonObject.put("service_provider", str_Service_provider);
                    jsonObject.put("custom_update_url", str_custom_update_url);
                    jsonObject.put("hostname", str_hostname);
                    jsonObject.put("username", str_username);
                    jsonObject.put("password", str_password);
                    getData.add(new FormDataModel("ddns_settings", "" + jsonObject));
                } catch (Exception e) {
                    Utilities.logErrors(" forming the ddns_settings json in write ddns_settings " + e.getLocalizedMessage());
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(getData);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                if (cancelTask) {
                    return;
                }
                // Blocks this worker thread under the same 20-second timeouts as the GET. A
                // non-JSON reply throws and ends in the timed-out alert below.
                strResponse = okHttpHelper.execute();
                // valueChanged is cleared only once the reply's status is "ok"; a failed save can
                // be saved again.
                JSONObject jsonObject = new JSONObject(strResponse);

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    if (status.equals("ok")) {
                        // Written on this worker thread, before the UI work below is posted.
                        valueChanged = false;

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The cached row for this URL is deleted and the PUT reply is
                                // stored in its place, so the cache now holds the save reply, not
                                // a GET reply.
                                try {
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    try {
                                        dbConnect.getWritableDatabase()
                                                .execSQL("delete from tbl_OfflineCache where unique_id='" + complete_url + "'");
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {

                                    ContentValues values = new ContentValues();
                                    values.put("unique_id", complete_url);
                                    values.put("data", strResponse);
                                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));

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

                                // Already on the UI thread here, so the nested runOnUiThread runs
                                // at once. It keeps the saving overlay up while the timer runs.
                                MessageProgress.endLoading(thisActivity);
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutDDNSSaving.setVisibility(View.VISIBLE);
                                        rytDDNSSettingsDetails.setVisibility(View.GONE);
                                        frmBackArrow.setVisibility(View.GONE);
                                        lblSave.setVisibility(View.GONE);
                                    }
                                });
                                loadDDNSSettingsTimer();
                            }
                        });
                    } else {
                        // The server refused the save: the form comes back and valueChanged is set
                        // again so Save and back still treat the edits as pending. The server
                        // message is shown.
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    valueChanged = true;
                                    rytDDNSDetails.setVisibility(View.VISIBLE);
                                    layoutDDNSSaving.setVisibility(View.GONE);
                                    lblSave.setVisibility(View.VISIBLE);
                                    frmBackArrow.setVisibility(View.VISIBLE);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    // A reply without a status key restores the form the same way and shows a
                    // status-missing alert.
                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                valueChanged = true;
                                rytDDNSDetails.setVisibility(View.VISIBLE);
                                layoutDDNSSaving.setVisibility(View.GONE);
                                lblSave.setVisibility(View.VISIBLE);
                                frmBackArrow.setVisibility(View.VISIBLE);
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Network failures and parse errors restore the form too, but only while the
                // fragment is still added.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            valueChanged = true;
                            rytDDNSDetails.setVisibility(View.VISIBLE);
                            layoutDDNSSaving.setVisibility(View.GONE);
                            lblSave.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.VISIBLE);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * Reacts to a "DDNSSettings" broadcast the same way as a successful save: it hides the form,
     * shows the applying text, clears the edit flag and starts the same timer, which ends by
     * leaving the screen.
     */
    class GryphonDDNSUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for DDNS settings changed");
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rytDDNSDetails.setVisibility(View.GONE);
                    layoutDDNSSaving.setVisibility(View.VISIBLE);
                    lblSave.setVisibility(View.GONE);
                    frmBackArrow.setVisibility(View.GONE);
                    lblDDNSSaving.setText(thisActivity.getResources().getString(R.string.applying_DDNS_settings));

                    Utilities.logI("Broadcast received for DDNS settings changed 2");
                    valueChanged = false;
                    loadDDNSSettingsTimer();
                }
            });
        }
    }

    /**
     * Relies only on time, with no check against the device. At about 10 s the overlay and text
     * are set again and the loader is closed; at about 20 s the overlay is hidden and the screen
     * is popped. For example, a save that succeeds at t=0 leaves the screen at about t=20 s.
     */
    void loadDDNSSettingsTimer() {

        // A separate single-thread scheduler for the 10-second step. Each call to this method
        // creates two new schedulers.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

        final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        layoutDDNSSaving.setVisibility(View.VISIBLE);
                        rytDDNSSettingsDetails.setVisibility(View.GONE);
                        lblDDNSSaving.setText(thisActivity.getResources().getString(R.string.applying_DDNS_settings));
                    }
                });
            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);

        // Scheduled just after the repeating task with the same 10000 ms delay, so the single pool
        // thread runs the first tick and then this cancel. That gives one run, and shutdown then
        // ends the scheduler.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);

        final ScheduledExecutorService schedulerTwo = Executors.newScheduledThreadPool(1);

        final ScheduledFuture<?> beepHandlerTwo = schedulerTwo.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the pop is guarded by isAdded. The flag and view changes run even
                        // if the fragment has already left the activity.
                        valueChanged = false;
                        MessageProgress.endLoading(thisActivity);
                        layoutDDNSSaving.setVisibility(View.GONE);
                        rytDDNSSettingsDetails.setVisibility(View.VISIBLE);

                        if (isAdded()) {
                            try {
                                thisActivity.getFragmentManager().popBackStack();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        }, 20000, 20000, TimeUnit.MILLISECONDS);

        // Same pattern as the first scheduler: one tick at 20000 ms, then the cancel and shutdown.
        schedulerTwo.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandlerTwo.cancel(true);
                schedulerTwo.shutdown();
            }
        }, 20000, TimeUnit.MILLISECONDS);

    }

    /**
     * Reads a settings reply, from the cache when isOffline is true or from the network otherwise.
     * It updates the init_* snapshot and the switch, then fills the form. Only a status of "ok"
     * (any case) with data.ddns_settings objects is used; a missing object throws and shows the
     * timed-out alert while the fragment is added.
     */
    void processDDNSJson(final String strResponse, final boolean isOffline) {
        String status = "";
        String serviceProvider = "";
        String customUpdateUrl = "";
        String hostname = "";
        String username = "";
        String password = "";

        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
            }
            Utilities.logI("processDDNSJson : status : " + status + "   isOffline : " + isOffline);
            if (status.equalsIgnoreCase("ok")) {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblDDNSLoading.setVisibility(View.GONE);
                        rytDDNSSettingsDetails.setVisibility(View.VISIBLE);
                    }
                });

                jsonObject = jsonObject.getJSONObject("data");
                jsonObject = jsonObject.getJSONObject("ddns_settings");

                // A key that is absent leaves that value as "".
                if (jsonObject.has("service_provider")) {
                    serviceProvider = jsonObject.getString("service_provider");
                }
                if (jsonObject.has("custom_update_url")) {
                    customUpdateUrl = jsonObject.getString("custom_update_url");
                }

                if (jsonObject.has("hostname")) {
                    hostname = jsonObject.getString("hostname");
                }
                if (jsonObject.has("username")) {
                    username = jsonObject.getString("username");
                }
                if (jsonObject.has("password")) {
                    password = jsonObject.getString("password");
                }

                boolean ddns_enable = false;
                // getBoolean also accepts the strings "true" and "false". Anything else, such as
                // "yes", throws, and the catch leaves the setting disabled.
                try {
                    if (jsonObject.has("ddns_enable")) {
                        ddns_enable = jsonObject.getBoolean("ddns_enable");
                    }
                } catch (Exception ignored) {
                }
                init_bool_enable_ddns = ddns_enable;
                // When DDNS is disabled, the snapshot is emptied whatever the server stored, so
                // the form shows the placeholder provider and empty fields.
                if (!init_bool_enable_ddns) {
                    this.init_Service_provider = "";
                    this.init_custom_update_url = "";
                    this.init_hostname = "";
                    this.init_username = "";
                    this.init_password = "";
                } else {
                    this.init_Service_provider = serviceProvider;
                    this.init_custom_update_url = customUpdateUrl;
                    this.init_hostname = hostname;
                    this.init_username = username;
                    this.init_password = password;
                }

                Utilities.logI("isDDNSSettingChanged 1 : " + isDDNSSettingChanged + "   " + ddns_enable);

                final boolean final_ddns_enable = ddns_enable;
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Once the user has tapped the switch, replies no longer change it.
                            if (!isDDNSSettingChanged) {
                                if (final_ddns_enable) {
                                    switchOnDDNSStatus(true);
                                } else {
                                    switchOnDDNSStatus(false);
                                }
                            }
                        } catch (Exception e) {
                            Utilities.logErrors("isDDNSSettingChanged 2 : " + isDDNSSettingChanged + "   " + final_ddns_enable + "  error  " + e.getLocalizedMessage());
                        }

                    }
                });

                // All form filling is skipped once the fragment is no longer added. The snapshot
                // above has still been updated.
                if (isAdded()) {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Network reply: watchers are detached while the fields are filled, so
                            // setText doesn't count as an edit. They are then reattached.
                            if (!isOffline) {
                                txt_Custom_update_URL.removeTextChangedListener(txtCustomURlTextWatcher);
                                txtHostname_Domain.removeTextChangedListener(txtHostnameTextWatcher);
                                txtUsername.removeTextChangedListener(txtUsernameTextWatcher);
                                txtPassword.removeTextChangedListener(txtPasswordTextWatcher);

                                if (init_Service_provider.equals("")) {
                                    lblServiceProvider.setText(dns_servers[0]);
                                } else {
                                    lblServiceProvider.setText(init_Service_provider);
                                }
                                txt_Custom_update_URL.setText(init_custom_update_url);
                                txtHostname_Domain.setText(init_hostname);
                                txtUsername.setText(init_username);
                                txtPassword.setText(init_password);

                                if (init_Service_provider.equals("custom")) {
                                    llDDNSCustomServer.setVisibility(View.VISIBLE);
                                } else {
                                    llDDNSCustomServer.setVisibility(View.GONE);
                                }
                                txt_Custom_update_URL.addTextChangedListener(txtCustomURlTextWatcher);
                                txtHostname_Domain.addTextChangedListener(txtHostnameTextWatcher);
                                txtUsername.addTextChangedListener(txtUsernameTextWatcher);
                                txtPassword.addTextChangedListener(txtPasswordTextWatcher);


                                // Decides whether any edit is still pending by comparing the new
                                // snapshot with str_*, not with the fields just filled. str_*
                                // holds the last values read by a comparison, or "" on a fresh
                                // screen. Example: fresh screen and a disabled reply give all ""
                                // on both sides and both switches false, so the flag is cleared.
                                if (!str_Service_provider.equals("custom")) {
                                    // Unlike checkIsValueChanged, the provider itself is not part
                                    // of this comparison. If anything differs, valueChanged keeps
                                    // its current value and Save keeps its colour.
                                    if (GryphonDDNSFragment.this.init_hostname.equals(str_hostname)
                                            && GryphonDDNSFragment.this.init_username.equals(str_username)
                                            && GryphonDDNSFragment.this.init_password.equals(str_password)
                                            && GryphonDDNSFragment.this.init_enable_http_secure_rebind == enable_http_secure_rebind
                                            && GryphonDDNSFragment.this.init_bool_enable_ddns == bool_enable_ddns) {

                                        valueChanged = false;
                                        lblSave.setTextColor(res.getColor(R.color.light_orange));

                                    }
                                } else {
                                    if (init_custom_update_url.equals(str_custom_update_url)
                                            && GryphonDDNSFragment.this.init_hostname.equals(str_hostname)
                                            && GryphonDDNSFragment.this.init_username.equals(str_username)
                                            && GryphonDDNSFragment.this.init_password.equals(str_password)
                                            && GryphonDDNSFragment.this.init_enable_http_secure_rebind == enable_http_secure_rebind
                                            && GryphonDDNSFragment.this.init_bool_enable_ddns == bool_enable_ddns) {

                                        valueChanged = false;
                                        lblSave.setTextColor(res.getColor(R.color.light_orange));
                                    }
                                }
                            } else {
                                // Cached reply: the fields are filled without detaching watchers.
                                // On the first call from init the watchers aren't attached yet,
                                // and in any case the flag is cleared just below.
                                if (init_Service_provider.equals("")) {
                                    lblServiceProvider.setText(dns_servers[0]);
                                } else {
                                    lblServiceProvider.setText(init_Service_provider);
                                }
                                txt_Custom_update_URL.setText(init_custom_update_url);
                                txtHostname_Domain.setText(init_hostname);
                                txtUsername.setText(init_username);
                                txtPassword.setText(init_password);

                                if (init_Service_provider.equals("custom")) {
                                    llDDNSCustomServer.setVisibility(View.VISIBLE);
                                } else {
                                    llDDNSCustomServer.setVisibility(View.GONE);
                                }

                                txt_Custom_update_URL.addTextChangedListener(txtCustomURlTextWatcher);
                                txtHostname_Domain.addTextChangedListener(txtHostnameTextWatcher);
                                txtUsername.addTextChangedListener(txtUsernameTextWatcher);
                                txtPassword.addTextChangedListener(txtPasswordTextWatcher);

                                // A cached reply always counts as unedited, so Save is dimmed
                                // after filling.
                                valueChanged = false;
                                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                            }


                        }
                    });
                }

            } else {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String message = "";

                        if (message.equals("device not reachable")) {
                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors("when paring the ddns-settings response: " + ex.getLocalizedMessage());

            // Any parse failure, including a missing data or ddns_settings object, is shown as a
            // timeout.
            if (isAdded()) {
                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
            }
        }
    }

    protected TextWatcher txtCustomURlTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text change sets the flag, even when the text ends up as before. The real
            // comparison happens in checkIsValueChanged.
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtHostnameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtUsernameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtServiceProviderTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            valueChanged = true;
            enableSaveButton();
        }
    };

    /**
     * The type and index arguments are not read. The picker reports an index into dns_servers,
     * which sets the label, the flag and the custom row's visibility.
     */
    public void openDDNSPickerDialog(String type, int index) {
        DDNSPopWin.Builder builder = new DDNSPopWin.Builder(thisActivity,
                new DDNSPopWin.OnTimePickedListener() {
                    @Override
                    public void onTimePickCompleted(int position) {
                        valueChanged = true;
                        enableSaveButton();
                        try {
                            lblServiceProvider.setText(dns_servers[position]);

                            // Choosing entry 0, the placeholder, leaves str_Service_provider at
                            // its old value while the label shows the placeholder.
                            // checkIsValueChanged later rereads the label.
                            if (position != 0)
                                str_Service_provider = dns_servers[position];

                            // The custom row is shown when the chosen entry equals "custom"
                            // ignoring case. An out-of-range position throws and is ignored by the
                            // empty catch.
                            if (res.getStringArray(R.array.ddns_servers)[position].equalsIgnoreCase("custom")) {
                                llDDNSCustomServer.setVisibility(View.VISIBLE);
                            } else {
                                llDDNSCustomServer.setVisibility(View.GONE);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });

        // The picker is given the label's current text as its starting value, with orange Done and
        // Cancel buttons.
        builder.textConfirm(thisActivity.getResources().getString(R.string.done))
                .textCancel(thisActivity.getResources().getString(R.string.cancel))
                .btnTextSize(16)
                .viewTextSize(18)
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .colorConfirm(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .initSelectedDay(2)
                .initSelectedRepeat(lblServiceProvider.getText().toString())
                .build().showPopWin(thisActivity);
    }
}
