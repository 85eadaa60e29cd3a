/*
 * Loads, shows and saves a device's manual DNS setting, which is an on/off switch plus a preferred
 * and an alternate IPv4 address. When the view is created, init wires the listeners and looks in
 * tbl_OfflineCache for a cached response, keyed by the API server URL plus the DNS path plus the
 * device id. If nothing is cached, GetDNSTask fetches the setting with a GET request and caches
 * the reply. Both paths feed processStaticIpJson, which fills the form and records the baseline
 * (init_dns_status, str_primary_dns, str_secondary_dns). A save goes through saveDNSsettings to
 * check for changes and validate, then callSaveDNSSettingsTask builds the JSON body, and
 * SetDNSTimeTask sends it with PUT and leaves the screen after 50 seconds on success. Network work
 * runs on single-thread executors, and every view change is posted back through runOnUiThread.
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
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * The hosting activity is cast to HomeActivity in several places, so this fragment can only run
 * inside that activity. Its fields are shared between the UI thread and the executor threads
 * started by the save and load paths.
 */
public class GryphonDNSFragment extends Fragment {
    /**
     * The root view is kept across onCreateView calls, so a fragment returning from the back stack
     * reuses the same inflated layout rather than inflating a new one.
     */
    View v;
    Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    /**
     * Taken from HomeActivity. It provides the database that the cache read in
     * OfflineDNSGetOperation and the cache writes after a successful GET or PUT all use.
     */
    DatabaseConnection dbConnect;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblDNSLoading)
    TextView lblDNSLoading;

    @BindView(R.id.rytDNSDetails)
    RelativeLayout rytDNSDetails;

    @BindView(R.id.imgEnableGryphonDNSSwitch)
    ImageView imgEnableGryphonDNSSwitch;

    @BindView(R.id.txtPrimaryDNS)
    EditText txtPrimaryDNS;

    @BindView(R.id.txtSecondaryDNS)
    EditText txtSecondaryDNS;

    @BindView(R.id.layoutDNSSaving)
    LinearLayout layoutDNSSaving;

    @BindView(R.id.lblDNSSaving)
    TextView lblDNSSaving;

    /**
     * Holds the save label of this instance; init reassigns
     * it.
     */
    TextView lblSave;

    /**
     * Set to true by either text watcher and by the switch, and cleared after each load or
     * discard. While it is false, the save label ignores clicks and the back arrow leaves without
     * asking.
     */
    boolean valueChanged = false;
    /**
     * The current position of the switch. saveDNSsettings compares it with init_dns_status to tell
     * whether anything changed, and callSaveDNSSettingsTask uses it to decide whether to send the
     * addresses.
     */
    boolean str_enable_dns = false;
    /**
     * The request body, built by callSaveDNSSettingsTask and read by SetDNSTimeTask on the
     * executor thread. It must be rebuilt before each SetDNSTimeTask is submitted.
     */
    JSONObject dns_settings = new JSONObject();
    /**
     * The switch state from the last server or cache response. Together with the two strings
     * below, it is the baseline a save is compared against.
     */
    boolean init_dns_status = false;
    String str_primary_dns  = "";
    String str_secondary_dns = "";

    //getting patten by regex for IP Address Validations
    private static final Pattern IP_ADDRESS
            = Pattern.compile(
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity, the database connection and the resources are refreshed on every view
        // creation, because the background tasks and listeners read these fields later.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        res = thisActivity.getResources();
        //initializing layouts
        if(v == null) {
            // Inflation happens only the first time; later calls reuse v, and ButterKnife rebinds
            // the fields to it below.
            v = inflater.inflate(R.layout.fragment_gryphon_dns, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // The status bar and navigation bar are recoloured only on API 23 and above; older devices
        // keep the activity's own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init runs on every view creation, so listeners are attached again and the DNS data is
        // reloaded from the cache or the server each time the screen is shown.
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        // The bottom bar is hidden here and shown again in onPause, so it is hidden only while
        // this screen is in the foreground.
        super.onResume();
        //hiding the navigation(bottom) bar in fragment
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        //showing the navigation(bottom) bar in fragment
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Initializing clicks
    void init(View view){
        // Both views share one listener class, which dispatches on the view id; lblSave gets its
        // own instance further down.
        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableGryphonDNSSwitch.setOnClickListener(new OnClick());

        // The root view must be focusable in touch mode and hold focus, otherwise hardware back
        // key events never reach the key listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // While the saving overlay is visible, back presses are consumed and
                        // ignored, so the user cannot leave during a save. Otherwise a press is
                        // routed through the back arrow, so the unsaved-changes check still
                        // applies.
                        if(layoutDNSSaving.getVisibility() == View.GONE){
                            frmBackArrow.performClick();
                        }
                        return true;
                    }
                }
                // Key-up events and all other keys are passed on unhandled.
                return false;
            }
        });

        // lblSave is looked up by hand in the inflated view rather than bound with ButterKnife.
        lblSave = view.findViewById(R.id.lblSave);
        lblSave.setOnClickListener(new OnClick());
        // The switch starts off and both fields start disabled until processStaticIpJson applies
        // the real state from the cache or the server.
        switchOnDNSStatus(false);

        txtPrimaryDNS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for the setText calls in processStaticIpJson, which is why that
                // method clears valueChanged again after filling the fields.
                valueChanged = true;
                enableSaveButton();
            }
        });

        txtSecondaryDNS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                valueChanged = true;
                enableSaveButton();
            }
        });

        //calling offline task to load locally saved data
        OfflineDNSGetOperation();
        // Clears any flag that the text watchers set while the cached data was being written into
        // the fields during the load above.
        valueChanged = false;
    }

    /**
     * Orange marks the save label as active; processStaticIpJson sets it back to light_orange
     * after a load.
     */
    void enableSaveButton(){
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    // action to perform when any values changed in the dns screen
    void actionValuesChanged() {
        try {
            DialogHandler dh = new DialogHandler();
            //using dialog handler to handle the alert messages
            dh.Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocSaveChanges(), bprocSaveChanges());
        }catch(Exception objException){
            objException.printStackTrace();
        }
    }

    //Save the changes by triggering the save button
    public Runnable aprocSaveChanges() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
        return run;
    }

    //Don't save the changes, just go back to the previous screen
    public Runnable bprocSaveChanges() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return run;
    }

    //Gryphon DNS on and off status using toggle button
    void switchOnDNSStatus(boolean is_enabled){
        if(is_enabled) {
            imgEnableGryphonDNSSwitch.setImageResource(R.drawable.on);
            imgEnableGryphonDNSSwitch.setTag("selected");
            str_enable_dns = true;

            txtPrimaryDNS.setEnabled(true);
            txtSecondaryDNS.setEnabled(true);
        }else  {
            imgEnableGryphonDNSSwitch.setImageResource(R.drawable.off);
            imgEnableGryphonDNSSwitch.setTag("not_selected");
            str_enable_dns = false;

            txtPrimaryDNS.setEnabled(false);
            txtSecondaryDNS.setEnabled(false);
        }
    }

    // save the DNS settings changed
    void saveDNSsettings(){
        Utilities.hideSoftKeyboard(thisActivity);
        //Checking internet is present or not if present proceed further else shows "Internet Not Connected."
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        } else {
            String str_primary = txtPrimaryDNS.getText().toString().trim();
            String str_secondary = txtSecondaryDNS.getText().toString().trim();

            //removing the leading zeros in dns ips
            try {
                if (str_primary.length() > 0) {
                    // If the text parses, it is replaced by the address string that InetAddress
                    // produces. If parsing throws, the text stays as typed, and the pattern check
                    // below decides whether it is valid.
                    str_primary = InetAddress.getByName(str_primary).getHostAddress();
                }
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in primary dns in validation before save ");
            }

            try {
                if (str_secondary.length() > 0) {
                    str_secondary = InetAddress.getByName(str_secondary).getHostAddress();
                }
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in secondary dns in validation before save ");
            }

            //in gryphonDNS off state, ignoring typed values where no value was saved before
            if (!str_enable_dns) {
                if (str_primary_dns.length() == 0) {
                    str_primary = "";
                }
                if (str_secondary_dns.length() == 0) {
                    str_secondary = "";
                }
            }

            // checking any changes happened in the dns screen
            if (init_dns_status == str_enable_dns && str_primary_dns.equals(str_primary) && str_secondary.equals(str_secondary_dns)) {
                valueChanged = false;
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));

                //if gryphonDNS is on and Validating the dns ip address
            } else if (this.str_enable_dns) {
                boolean primary_valid = IP_ADDRESS.matcher(str_primary).matches();
                Matcher m = IP_ADDRESS.matcher(str_secondary);
                // The alternate address is optional: an empty value counts as valid and is sent as
                // an empty string.
                boolean secondary_valid = true;
                if (str_secondary.length() > 0) {
                    secondary_valid = m.matches();
                }

                if (str_primary.length() == 0) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_preferred_dns));

                } else if (!primary_valid) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_Preferred_DNS));

                } else if (str_secondary.length() > 0 && !secondary_valid) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_Alternate_DNS));

                } else if (str_primary.equals(str_secondary)) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.preferred_and_alternate_dns_add_cannot_be_same));

                } else {
                    callSaveDNSSettingsTask(str_primary, str_secondary);
                }
            } else {
                // With the switch off, no validation runs, and callSaveDNSSettingsTask sends empty
                // addresses whatever was typed.
                callSaveDNSSettingsTask(str_primary, str_secondary);
            }
        }
    }

    //Calling creating the api json object and task
    void callSaveDNSSettingsTask(String str_primary, String str_secondary){
        try {
            dns_settings = new JSONObject();

            //gry dns is on state sending primary and secondary ip values
            String str_primary_gx = "";
            String str_secondary_gx = "";
            // When the switch is off, both addresses are sent as empty strings, whatever arguments
            // were passed in.
            if (str_enable_dns) {
                // The request carries the addresses as saveDNSsettings normalized and validated
                // them (leading zeros removed), upper-cased.
                str_primary_gx = str_primary.toUpperCase();
                str_secondary_gx = str_secondary.toUpperCase();
            }

            //creating the api json object
            dns_settings.put("manual_dns", str_enable_dns);
            dns_settings.put("primary_dns", str_primary_gx);
            dns_settings.put("secondary_dns", str_secondary_gx);


            // submitting the task to executors for dns save
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //showing loader(on the saving time)
                            layoutDNSSaving.setVisibility(View.VISIBLE);
                            rytDNSDetails.setVisibility(View.GONE);
                            lblSave.setVisibility(View.GONE);
                            frmBackArrow.setVisibility(View.GONE);
                        }
                    });
                }
            });
            executorService.submit(new SetDNSTimeTask(""));
            executorService.shutdown();
        } catch (Exception ignored){}
    }

    // performing offline operation, loading the data which was previously saved when connected internet
    void OfflineDNSGetOperation(){
        String str_dns_cache = "";
        try {
            //getting cache data using unique id
            String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.dns_api) + "/" +
                    ApplicationPreferences.getDeviceID(thisActivity);

            // The key matches the unique_id that GetDNSTask and SaveDNSDetailsWithOfflineTask
            // write, so a reply cached by either of them is found here.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {

                // The cursor is created inside the transaction but read after the transaction
                // ends. Only the first matching row's "data" column is used.
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                str_dns_cache = cursor.getString(cursor.getColumnIndex("data"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cached reply is processed with is_offline set to true, which makes processStaticIpJson
        // end the spinner and show the form itself.
        if (str_dns_cache.length() > 0) {
            processStaticIpJson(str_dns_cache, true);
        } else {
            // No cache: the form is shown straight away with a loading spinner, and GetDNSTask
            // closes the spinner once the server replies.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblDNSLoading.setVisibility(View.GONE);
                    rytDNSDetails.setVisibility(View.VISIBLE);
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader)+"..");
                }
            });
            //if load data from server if not saved previously
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new GetDNSTask());
            executorService.shutdown();
        }
    }

    //parsing the JSON object
    void processStaticIpJson(String strResponse, boolean is_offline){
        String status  = "";
        String str_primary = "";
        String str_secondary = "";
        boolean is_enabled = false;
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            status = jsonObject.has("status") ? jsonObject.getString("status") : status;
            if (status.equalsIgnoreCase("ok")) {

                // load the data on loader (Offline mode)
                if(is_offline){
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //removing the loading spinner
                            MessageProgress.endLoading(thisActivity);
                            lblDNSLoading.setVisibility(View.GONE);
                            rytDNSDetails.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // A reply without a data object or a dns_settings object throws here, and the
                // catch below leaves the form and the baseline unchanged.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                JSONObject dns_settings = dataObj.getJSONObject("dns_settings");

                // setting the initial values for the dns
                if (dns_settings.has("manual_dns")) {
                    is_enabled = dns_settings.getBoolean("manual_dns");
                }

                if (dns_settings.has("primary_dns")) {
                    str_primary = dns_settings.getString("primary_dns");
                }

                if (dns_settings.has("secondary_dns")) {
                    str_secondary = dns_settings.getString("secondary_dns");
                }

                //storing dns data to global variables
                init_dns_status = is_enabled;
                str_primary_dns = str_primary;
                str_secondary_dns = str_secondary;

                // Copied into new locals so the UI runnable below can capture them.
                String final_str_primary = str_primary;
                String final_str_secondary = str_secondary;
                boolean final_is_enabled = is_enabled;

                // setting the data to the dns layout
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtPrimaryDNS.setText(final_str_primary);
                        txtSecondaryDNS.setText(final_str_secondary);
                        str_enable_dns = final_is_enabled;

                        //setting dns status through status that was fetched from the server
                        if (final_is_enabled) {
                            switchOnDNSStatus(true);
                        } else {
                            switchOnDNSStatus(false);
                        }

                        // The setText calls above fire both text watchers, which set valueChanged
                        // to true. It is cleared here afterwards, and the save label goes back to
                        // its inactive colour.
                        valueChanged = false;
                        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                        //re-attaching the click listener to the switch
                        imgEnableGryphonDNSSwitch.setOnClickListener(new OnClick());
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //saving the data to offline mode
    void SaveDNSDetailsWithOfflineTask(String strResponse){
        String status = "";
        String data = "";
        String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                thisActivity.getResources().getString(R.string.dns_api) + "/" +
                ApplicationPreferences.getDeviceID(thisActivity);
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            status = jsonObject.has("status") ?  jsonObject.getString("status") : status;
            if(status.equalsIgnoreCase("ok")) {
                try {
                    if(jsonObject.has("data")) {
                        // making sure "data" is a JSON object before caching
                        jsonObject.getJSONObject("data");
                        data = strResponse;
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", unique_id);
                            cv.put("data", data.toString());
                            // The insert time is stored as epoch milliseconds in text form.
                            cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch(Exception e){
                    Utilities.logErrors("DNS Screen SaveDNSDetailsWithOfflineTask 1 : "+e.getLocalizedMessage());
                }
            }
        } catch(Exception e){
            Utilities.logErrors("DNS Screen SaveDNSDetailsWithOfflineTask 2 : "+e.getLocalizedMessage());
        }
    }

    /**
     * Clears the dirty flag before clicking the back arrow, so OnClick pops the back stack rather
     * than showing the save-changes dialog.
     */
    public Runnable aproc() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
        return run;
    }

    // Sending the DNS data to the server API
    class SetDNSTimeTask implements Runnable {
        String strResponse = "";
        String status  = "";
        String message = "";
        String api_command = "";
        String mode = "";
        String ip = "";

        SetDNSTimeTask(String ip){
            this.ip = ip;
        }

        /**
         * Checked once, just before the request is sent; setting it after execute has started has
         * no effect on that request.
         */
        boolean cancelTask = false;
        private void setCancel(boolean cancel){
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try{
                String LastAPIUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.dns_api);
                //creating API URL
                String url = LastAPIUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // API parameters
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The whole JSON body travels as the text value of a single form field named
                // "dns_settings".
                parameters.add(new FormDataModel("dns_settings", dns_settings.toString()));

                //API header
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                //setting up the OkHttp helper class
                OkHttpHelper okHelper = new OkHttpHelper(thisActivity);
                // All three timeouts are 15 seconds; the GET request in GetDNSTask uses 20.
                okHelper.setConnectionTimeout(15);
                okHelper.setWriteTimeout(15);
                okHelper.setReadTimeout(15);
                okHelper.setApiUrl(url);
                okHelper.setHeaders(headers);
                okHelper.setParameters(parameters);
                okHelper.setMediaType(MultipartBody.FORM);
                okHelper.setMethod("put");

                // Cancelling the thread and breaking of function
                if(cancelTask) return;

                //executing the helper to send the parameterd to the server using okhttp client
                strResponse = okHelper.execute();

                //parsing the response
                JSONObject jsonObject = new JSONObject(strResponse);
                //updating the screen with the response
                processStaticIpJson(strResponse, false);
                // By this point the reply has already been parsed, and processStaticIpJson has
                // refreshed the fields and the baseline if its status was "ok". A reply that is
                // not JSON throws before this line and ends in the timed-out alert.
                if(jsonObject.has("status")){
                    status = jsonObject.getString("status");
                    if(jsonObject.has("message")){
                        message = jsonObject.getString("message");
                    }
                    // This check is exact, while processStaticIpJson ignores letter case. A status
                    // of "OK", for example, refreshes the fields but takes the error branch below.
                    if(status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread: it caches the reply, then starts two
                                // timers. The saving overlay stays up until the screen is left.
                                SaveDNSDetailsWithOfflineTask(strResponse);
                                // Show the applying message after 1000 milliseconds (1 second).
                                final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
                                final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lblDNSSaving.setText(thisActivity.getResources().getString(R.string.applying_DNS_settings));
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

                                // Leave the page after 50 seconds
                                final ScheduledExecutorService schedulerTwo = Executors.newScheduledThreadPool(1);
                                final ScheduledFuture<?> beepHandlerTwo = schedulerTwo.scheduleAtFixedRate(new Runnable() {
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Go back to the previous screen
                                                if (isAdded()) {
                                                    // Clearing the flag makes the back click pop the
                                                    // back stack without the save-changes dialog.
                                                    // isAdded skips the click if the fragment has
                                                    // already been removed.
                                                    valueChanged =false;
                                                    frmBackArrow.performClick();
                                                }
                                            }
                                        });
                                    }
                                }, 50000, 50000, TimeUnit.MILLISECONDS);
                                schedulerTwo.schedule(new Runnable() {
                                    public void run() {
                                        beepHandlerTwo.cancel(true);
                                        schedulerTwo.shutdown();
                                    }
                                }, 50000, TimeUnit.MILLISECONDS);
                            }
                        });
                    } else {
                        // A status other than "ok": the overlay is hidden, the form and its
                        // controls come back, and the server message is shown through
                        // checkForTokenInvalidMsg.
                        if(isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutDNSSaving.setVisibility(View.GONE);
                                    rytDNSDetails.setVisibility(View.VISIBLE);
                                    lblSave.setVisibility(View.VISIBLE);
                                    frmBackArrow.setVisibility(View.VISIBLE);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    // A reply without a "status" key restores the form the same way and shows a
                    // generic status-not-found alert.
                    if(isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutDNSSaving.setVisibility(View.GONE);
                                rytDNSDetails.setVisibility(View.VISIBLE);
                                lblSave.setVisibility(View.VISIBLE);
                                frmBackArrow.setVisibility(View.VISIBLE);
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            }
                        });
                    }
                }
            }catch(Exception ex)
            {
                // Every exception, including network failures and JSON that cannot be parsed, ends
                // in the same timed-out alert, provided the fragment is still attached.
                ex.printStackTrace();
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutDNSSaving.setVisibility(View.GONE);
                            rytDNSDetails.setVisibility(View.VISIBLE);
                            lblSave.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.VISIBLE);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    // getting the DNS data from the server API
    class GetDNSTask implements Runnable {
        String strResponse = "";
        String status  = "";
        String message = "";
        String api_command = "";
        String mode = "";
        boolean cancelTask = false;
        private void setCancel(boolean cancel){
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try{
                String LastAPIUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.dns_api);
                // This is the same string as url below, and serves as the cache key read by
                // OfflineDNSGetOperation.
                String unique_id = LastAPIUrl + api_command + "/"+
                        ApplicationPreferences.getDeviceID(thisActivity);
                String url = LastAPIUrl + api_command + "/"+
                        ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHelper = new OkHttpHelper(thisActivity);
                okHelper.setConnectionTimeout(20);
                okHelper.setWriteTimeout(20);
                okHelper.setReadTimeout(20);
                okHelper.setApiUrl(url);
                okHelper.setHeaders(headers);
                okHelper.setParameters(parameters);
                okHelper.setMediaType(MultipartBody.FORM);
                okHelper.setMethod("get");

                if(cancelTask) return;
                strResponse = okHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                // The fields are filled before the status is checked. valueChanged is cleared here
                // and again inside the posted UI runnable, after the setText calls trigger the
                // watchers.
                processStaticIpJson(strResponse, false);
                valueChanged = false;
                if(jsonObject.has("status")){
                    status = jsonObject.getString("status");
                    if(jsonObject.has("message")){
                        message = jsonObject.getString("message");
                    }
                    if(status.equals("ok")) {
                        // On success, the spinner is closed from this worker thread rather than
                        // through runOnUiThread.
                        MessageProgress.endLoading(thisActivity);
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", unique_id);
                            cv.put("data", strResponse);
                            cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // CONFLICT_REPLACE swaps in the new reply wherever the insert
                                // conflicts with an existing row.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if(isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);

                                    // redirecting to the offline screen if not able to connect the device(VallaFen)
                                    if (message.equals("device not reachable")) {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                }
                            });
                        }
                    }
                } else {
                    if(isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply with no "status" key shows the fetch-failed alert and
                                // closes the spinner.
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.static_ip_page_data_fetch_failed));
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
                if(isAdded()) {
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

    //onclick for the layout items
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Unsaved edits bring up the save-changes dialog. Otherwise the back stack is
                    // popped, and any exception from that is ignored.
                    if (valueChanged) {
                        actionValuesChanged();
                    }else{
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                        } catch (Exception e) {

                        }
                    }
                }
                break;
                case R.id.imgEnableGryphonDNSSwitch: {
                    // Any toggle marks the screen dirty, even one that returns the switch to its
                    // loaded position. saveDNSsettings then compares against the baseline and
                    // reports that no changes were applied.
                    valueChanged = true;
                    enableSaveButton();
                    // The tag set by switchOnDNSStatus decides the new state: "selected" turns the
                    // switch off, and any other tag turns it on.
                    if (v.getTag().toString().equals("selected")) {
                        switchOnDNSStatus(false);
                    } else  {
                        switchOnDNSStatus(true);
                    }
                }
                break;

                case R.id.lblSave: {
                    // Clicks on the save label are ignored until something has changed, so a fresh
                    // or just-reloaded screen sends nothing.
                    if(valueChanged) {
                        saveDNSsettings();
                    }
                }
                break;
            }
        }
    }
}
