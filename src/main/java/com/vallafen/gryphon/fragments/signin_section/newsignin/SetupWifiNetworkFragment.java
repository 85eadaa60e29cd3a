/*
 * Loads a device's WiFi settings from the server, fills editable fields for the primary, guest and
 * optional IoT networks, checks the user's edits, and passes a JSON settings payload to the next
 * screen. init shows a loading state and queues a WifiSettingsFetchTask on a worker thread. The
 * task hands the response to processWifiJson, which parses it, stores the loaded networks and
 * baseline strings in fields, and fills the views on the UI thread. When Next is tapped, OnClick
 * reads those fields to run an ordered chain of checks and to work out whether anything changed.
 * formWifiSettingsJsonToUpload then builds the payload, and MainActivity is started with it as an
 * extra.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's fields are written by processWifiJson after a load and read by the Next handler.
 * Until a load has succeeded, the loaded network objects stay null and the baseline strings stay
 * empty.
 */
public class SetupWifiNetworkFragment extends Fragment {

    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.txtPrimaryWifiName)
    EditText txtPrimaryWifiName;
    @BindView(R.id.txtPrimaryWifiPass)
    EditText txtPrimaryWifiPass;
    @BindView(R.id.txtPrimaryWifiPass_2G)
    EditText txtPrimaryWifiPass_2G;
    @BindView(R.id.txtPrimaryWifiPass_5G)
    EditText txtPrimaryWifiPass_5G;
    @BindView(R.id.imgPrimaryPassword)
    ImageView imgPrimaryPassword;
    @BindView(R.id.imgPrimaryPassword_2G)
    ImageView imgPrimaryPassword_2G;
    @BindView(R.id.imgPrimaryPassword_5G)
    ImageView imgPrimaryPassword_5G;
    @BindView(R.id.txtGuestWifiName)
    EditText txtGuestWifiName;
    @BindView(R.id.txtGuestWifiPass)
    EditText txtGuestWifiPass;
    @BindView(R.id.txtIoTWifi2GHzName)
    EditText txtIoTWifi2GHzName;
    @BindView(R.id.txtIotWifi2GHzPass)
    EditText txtIotWifi2GHzPass;
    @BindView(R.id.txtIoTWifi5GHzName)
    EditText txtIoTWifi5GHzName;
    @BindView(R.id.txtIotWifi5GHzPass)
    EditText txtIotWifi5GHzPass;
    @BindView(R.id.imgGuestPassword)
    ImageView imgGuestPassword;
    @BindView(R.id.imgIot2GhzPassword)
    ImageView imgIot2GhzPassword;
    @BindView(R.id.imgIot5GhzPassword)
    ImageView imgIot5GhzPassword;

    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;

    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    @BindView(R.id.lblPriNetName)
    TextView lblPriNetName;

    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;
    @BindView(R.id.lytPrimaryNetName)
    LinearLayout lytPrimaryNetName;

    @BindView(R.id.ll_IotNetworkMainLayout)
    LinearLayout ll_IotNetworkMainLayout;

    @BindView(R.id.rytDetail)
    RelativeLayout rytDetail;
    @BindView(R.id.lblLoading)
    TextView lblLoading;

    Unbinder unbinder;

    Activity thisActivity;
    View rootView;
    Resources res;

    /**
     * Broadcast flags start with these defaults and are replaced by the loaded "broad_cast"
     * values. They are sent back unchanged in the upload, because the screen has no control that
     * edits them.
     */
    boolean broadCastPrimarySSID = true;
    boolean broadCastGuestSSID = true;
    boolean broadCastIot2GHzSSID = false;
    boolean broadCastIot5GHzSSID = false;

    /**
     * These objects are assigned together, and only after both a primary and a guest entry were
     * parsed. If either is missing, none is replaced. finalThingsObj is stored but never put into
     * a view or the upload.
     */
    WifiObjects finalPrimaryObj;
    WifiObjects finalGuestObj;
    WifiObjects finalThingsObj;
    WifiObjects finalPrimary5GHzObj;
    WifiObjects finalThingsObj_2Ghz;
    WifiObjects finalThingsObj_5Ghz;

    DatabaseConnection dbConnect;

    /**
     * These hold the values as loaded and act as baselines for the length rules on Next. A loaded
     * name longer than 28 characters lets the user keep up to 32, and a loaded password longer
     * than 60 lets them keep up to 64. They are never updated from the user's edits.
     */
    String str_PrimaryName = "";
    String str_GuestName = "";
    String str_PrimaryPass = "";
    String str_PrimaryPass_5G = "";
    String str_GuestPass = "";

    /**
     * -1 means the server reply had no "iot_network_enable" key. Any value of 0 or more makes the
     * upload include the two IoT entries, and only 1 shows the IoT section.
     */
    int iot_network_enable = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity, its resources and its database connection are cached in fields so the
        // worker thread and the posted runnables can use them later. The cast requires the host to
        // be a MainActivity.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((MainActivity) thisActivity).dbConnect;
        // The inflated view is kept in a field and reused when the view is created again, so typed
        // values and state held in the views survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setup_wifi_network, container, false);
        }
        // Binding must happen before init, because init touches every bound view.
        unbinder = ButterKnife.bind(this, rootView);
        // On API level M and higher, the window draws its own bar backgrounds and sets a white
        // status bar and a translucent black navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View rootView) {

        // Each view gets its own OnClick instance. The class holds no state, so the instances
        // behave the same and dispatch on the view id.
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        imgPrimaryPassword.setOnClickListener(new OnClick());
        imgPrimaryPassword_2G.setOnClickListener(new OnClick());
        imgPrimaryPassword_5G.setOnClickListener(new OnClick());
        imgGuestPassword.setOnClickListener(new OnClick());
        imgIot2GhzPassword.setOnClickListener(new OnClick());
        imgIot5GhzPassword.setOnClickListener(new OnClick());

        // The back arrow is hidden, and the key listener below swallows the hardware back key, so
        // this step offers no way back from the screen.
        frmBackArrow.setVisibility(View.GONE);

        // The layout starts in single-band mode. processWifiJson switches to the 2.4/5 GHz layout
        // only if the reply has a "primary-5.0" entry.
        lytPrimaryNetName.setVisibility(View.VISIBLE);
        txtPri5GHzNetName.setVisibility(View.GONE);
        lytPri5GHzNetName.setVisibility(View.GONE);

        // The title is picked by a case-insensitive match on the stored setup type. Any other
        // value leaves the title as the layout defines it.
        String str_setup_type = ApplicationPreferences.getSetupType(thisActivity);

        if (str_setup_type.equalsIgnoreCase("gryphon")) {
            lblTitle.setText(res.getString(R.string.setup_gryphon));
        } else if (str_setup_type.equalsIgnoreCase("guardian")) {
            lblTitle.setText(res.getString(R.string.setup_guardian));
        }

        // The root view must be focusable and focused to receive key events. Returning true for a
        // back key press consumes it, and every other key falls through.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Both tasks go to one single-thread executor, so they run in submit order. The
        // loading-state update is posted to the UI thread before the fetch can post its result, so
        // the result never gets hidden by a late loading state. shutdown lets the queued tasks
        // finish and stops new ones.
        ExecutorService e = Executors.newSingleThreadExecutor();
        e.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rytDetail.setVisibility(View.GONE);
                        lblNext.setVisibility(View.GONE);
                        lblLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        e.submit(new WifiSettingsFetchTask());
        e.shutdown();

        // Each focus listener moves the cursor to the end of its field when the field gains focus,
        // so typing appends to the loaded value.
        txtPrimaryWifiPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPrimaryWifiPass);
                }
            }
        });

        txtPrimaryWifiPass_2G.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPrimaryWifiPass_2G);
                }
            }
        });
        txtPrimaryWifiPass_5G.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPrimaryWifiPass_5G);
                }
            }
        });
        txtGuestWifiName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestWifiName);
                }
            }
        });
        txtGuestWifiPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestWifiPass);
                }
            }
        });

        // When the keyboard's Done action fires on the guest password, the settings scroll back to
        // the top. Returning false lets the default Done handling run as well, such as closing the
        // keyboard.
        txtGuestWifiPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Scroll back to the top of the settings
                    try {
                        isvWifiSettings.scrollTo(0, 0);
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        });

        txtIoTWifi2GHzName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor is moved only while the IoT 2.4 GHz name field is visible. The field
                // sits inside the IoT section, which processWifiJson shows only when IoT is
                // enabled.
                if (txtIoTWifi2GHzName.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {
                        setSelection(txtIoTWifi2GHzName);
                    }
                }
            }
        });
        txtIotWifi2GHzPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtIotWifi2GHzPass);
                }
            }
        });
        txtIoTWifi5GHzName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtIoTWifi5GHzName);
                }
            }
        });
        txtIotWifi5GHzPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtIotWifi5GHzPass);
                }
            }
        });

        // The tag records each password field's display state for the show/hide toggles in
        // OnClick. "password" means masked and "text" means plain. The toggles compare against
        // these strings, so these tags must be set first.
        txtPrimaryWifiPass.setTag("password");
        txtPrimaryWifiPass_2G.setTag("password");
        txtPrimaryWifiPass_5G.setTag("password");
        txtGuestWifiPass.setTag("password");
        txtIotWifi2GHzPass.setTag("password");
        txtIotWifi5GHzPass.setTag("password");
    }

    // Moves the cursor to the end of the field's text
    void setSelection(EditText o) {
        // setSelection with the text length puts the cursor after the last character. An empty
        // field is skipped, and any exception from the field is swallowed.
        try {
            if (o.length() > 0) {
                o.setSelection(o.length());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on the fetch task's worker thread, so every view change is posted with runOnUiThread.
     * The isResponseFromCache flag is not read. Any exception, including a JSONException for
     * missing keys, ends in the catch block at the bottom. That block shows the form again with a
     * timeout alert.
     */
    void processWifiJson(String json, boolean isResponseFromCache) {
        try {
            JSONObject jobj_Response = new JSONObject(json);
            // There are three outcomes: a status of "ok" in any letter case, any other status, or
            // no status key. Each one shows a different UI.
            if (jobj_Response.has("status")) {
                if (jobj_Response.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject data = null;
                    // getJSONObject throws if "data" is absent, and the exception goes to the
                    // outer catch.
                    data = jobj_Response.getJSONObject("data");
                    JSONObject wifi_settings = null;
                    WifiObjects primaryObj = null;
                    WifiObjects guestObj = null;
                    WifiObjects primary5GHzObj = null;
                    WifiObjects thingsObj = null;
                    WifiObjects thingsObj_2Ghz = null;
                    WifiObjects thingsObj_5Ghz = null;

                    // Every network entry must carry "ssid", "password" and "broad_cast". A
                    // missing key or a non-boolean broadcast value throws and aborts the whole
                    // parse.
                    if (data.has("wifi_settings")) {
                        wifi_settings = data.getJSONObject("wifi_settings");
                        // The legacy "things-network" entry is parsed into thingsObj, but that
                        // object only reaches finalThingsObj. The IoT fields are filled from
                        // "things-2.4" and "things-5.0".
                        if (wifi_settings.has("things-network")) {
                            JSONObject things = wifi_settings.getJSONObject("things-network");
                            thingsObj = new WifiObjects();
                            thingsObj.ssid = things.getString("ssid");
                            thingsObj.password = things.getString("password");
                            thingsObj.broad_cast = things.getBoolean("broad_cast");
                        }

                        if (wifi_settings.has("things-2.4")) {
                            JSONObject things = wifi_settings.getJSONObject("things-2.4");
                            thingsObj_2Ghz = new WifiObjects();
                            thingsObj_2Ghz.ssid = things.getString("ssid");
                            thingsObj_2Ghz.password = things.getString("password");
                            thingsObj_2Ghz.broad_cast = things.getBoolean("broad_cast");
                        }

                        if (wifi_settings.has("things-5.0")) {
                            JSONObject things = wifi_settings.getJSONObject("things-5.0");
                            thingsObj_5Ghz = new WifiObjects();
                            thingsObj_5Ghz.ssid = things.getString("ssid");
                            thingsObj_5Ghz.password = things.getString("password");
                            thingsObj_5Ghz.broad_cast = things.getBoolean("broad_cast");
                        }

                        // "primary-network" and "primary-2.4" both write primaryObj. "primary-2.4"
                        // is parsed later, so when both are present it wins.
                        if (wifi_settings.has("primary-network")) {
                            JSONObject primary = wifi_settings.getJSONObject("primary-network");
                            primaryObj = new WifiObjects();
                            primaryObj.ssid = primary.getString("ssid");
                            primaryObj.password = primary.getString("password");
                            primaryObj.broad_cast = primary.getBoolean("broad_cast");
                        }
                        if (wifi_settings.has("guest-network")) {
                            JSONObject guest = wifi_settings.getJSONObject("guest-network");
                            guestObj = new WifiObjects();
                            guestObj.ssid = guest.getString("ssid");
                            guestObj.password = guest.getString("password");
                            guestObj.broad_cast = guest.getBoolean("broad_cast");
                        }

                        if (wifi_settings.has("primary-2.4")) {
                            JSONObject primary = wifi_settings.getJSONObject("primary-2.4");
                            primaryObj = new WifiObjects();
                            primaryObj.ssid = primary.getString("ssid");
                            primaryObj.password = primary.getString("password");
                            primaryObj.broad_cast = primary.getBoolean("broad_cast");
                        }
                        // A "primary-5.0" entry is the one signal for dual-band mode. A non-null
                        // primary5GHzObj later switches the layout to separate 2.4 and 5 GHz names
                        // and passwords.
                        if (wifi_settings.has("primary-5.0")) {
                            JSONObject primary5G = wifi_settings.getJSONObject("primary-5.0");
                            primary5GHzObj = new WifiObjects();
                            primary5GHzObj.ssid = primary5G.getString("ssid");
                            primary5GHzObj.password = primary5G.getString("password");
                            primary5GHzObj.broad_cast = primary5G.getBoolean("broad_cast");
                        }
                    }

                    // The IoT flag is read in its own try block, so a malformed value is only
                    // logged and does not stop the network settings from loading.
                    // iot_network_enable then keeps its previous value.
                    try {
                        if (data.has("iot_network_enable")) {
                            iot_network_enable = data.getInt("iot_network_enable");

                            Utilities.logI(" WiFi settings in Pairing screen - iot_network_enable status : " + iot_network_enable);

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the value 1 reveals the IoT section. Other values leave
                                    // it as it is, but any value of 0 or more still adds the IoT
                                    // entries to the upload.
                                    if (iot_network_enable == 1) {
                                        ll_IotNetworkMainLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    } catch (Exception e) {
                        Utilities.logI("WiFi settings in Pairing screen  - in wifi settings reading iot_network_enable status : " + e.getLocalizedMessage());
                    }

                    // A reply with status ok that lacks a primary or guest entry is treated as a
                    // parse error. The JSONException goes to the outer catch, which shows the
                    // timeout alert, and the fields from any earlier load stay in place.
                    if (primaryObj == null || guestObj == null) {
                        throw new JSONException("wifi_settings entry missing");
                    }
                    // The parsed objects are copied into fields before the UI runnable is posted.
                    // The runnable and the later Next handler read these fields rather than the
                    // locals.
                    finalPrimaryObj = primaryObj;
                    finalThingsObj = thingsObj;
                    finalThingsObj_2Ghz = thingsObj_2Ghz;
                    finalThingsObj_5Ghz = thingsObj_5Ghz;
                    finalGuestObj = guestObj;
                    finalPrimary5GHzObj = primary5GHzObj;

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The detail area and Next are shown and the loading label hidden.
                            // Setting Next visible twice has the same effect as once.
                            rytDetail.setVisibility(View.VISIBLE);
                            lblNext.setVisibility(View.VISIBLE);
                            lblLoading.setVisibility(View.GONE);
                            lblNext.setVisibility(View.VISIBLE);
                            String primaryNetName = finalPrimaryObj.ssid;

                            try {

                                // In dual-band mode a 2.4 GHz suffix is removed for the
                                // single-name field, along with one separator character. Example:
                                // "MyNet 2.4GHz" has 12 characters, so substring(0, 12 - 6 - 1)
                                // gives "MyNet". A name of exactly "2.4GHz" gives a negative end
                                // index, and the catch leaves the name unchanged.
                                if (finalPrimary5GHzObj != null) {
                                    if (primaryNetName.endsWith("2.4GHz")) {
                                        primaryNetName = primaryNetName.substring(0, primaryNetName.length() - ("2.4GHz").length() - 1);
                                    }
                                }

                            } catch (Exception e) {
                            }

                            // The single-band fields are filled in both modes. In dual-band mode
                            // they are hidden, but txtPrimaryWifiName still holds text, which the
                            // first Next check reads.
                            txtPrimaryWifiName.setText(primaryNetName);
                            txtPrimaryWifiPass.setText(finalPrimaryObj.password);
                            txtGuestWifiName.setText(finalGuestObj.ssid);
                            txtGuestWifiPass.setText(finalGuestObj.password);

                            // The baselines are the values as shown, with the suffix already
                            // removed from the primary name. The length checks on Next compare
                            // against these.
                            str_PrimaryName = primaryNetName;
                            str_PrimaryPass = finalPrimaryObj.password;
                            str_GuestName = finalGuestObj.ssid;
                            str_GuestPass = finalGuestObj.password;

                            // The tag keeps the full loaded SSID, including any suffix. On Next,
                            // an empty tag is one of the conditions for skipping validation.
                            txtPrimaryWifiName.setTag(finalPrimaryObj.ssid);

                            try {

                                // The IoT fields and their broadcast flags are filled only when
                                // the matching band entry was present. Otherwise the fields keep
                                // their layout text and the flags keep their defaults.
                                if (finalThingsObj_2Ghz != null) {
                                    txtIoTWifi2GHzName.setText(finalThingsObj_2Ghz.ssid);
                                    txtIotWifi2GHzPass.setText(finalThingsObj_2Ghz.password);
                                    broadCastIot2GHzSSID = finalThingsObj_2Ghz.broad_cast;
                                }

                            } catch (Exception e) {
                            }

                            try {

                                if (finalThingsObj_5Ghz != null) {
                                    txtIoTWifi5GHzName.setText(finalThingsObj_5Ghz.ssid);
                                    txtIotWifi5GHzPass.setText(finalThingsObj_5Ghz.password);
                                    broadCastIot5GHzSSID = finalThingsObj_5Ghz.broad_cast;
                                }

                            } catch (Exception e) {
                            }

                            // The primary and guest objects are non-null by this point because of
                            // the earlier check, so this assignment runs.
                            try {

                                broadCastPrimarySSID = finalPrimaryObj.broad_cast;
                                broadCastGuestSSID = finalGuestObj.broad_cast;
                            } catch (Exception e) {
                            }

                            // Single-band mode shows one name and password pair and hides the 5
                            // GHz row.
                            if (finalPrimary5GHzObj == null) {
                                Utilities.logI("WiFi settings in Pairing screen : have only Primary SSID");
                                lytPrimaryNetName.setVisibility(View.VISIBLE);
                                txtPri5GHzNetName.setVisibility(View.GONE);
                                lytPri5GHzNetName.setVisibility(View.GONE);
                                lblPriNetName.setText(thisActivity.getResources().getString(R.string.primary_wifi_ssid));

                                // A 28-character input limit is set after the text, so it
                                // restricts further typing, and the loaded name is already in
                                // place.
                                try {
                                    InputFilter[] filterArray = new InputFilter[1];
                                    filterArray[0] = new InputFilter.LengthFilter(28);
                                    txtPrimaryWifiName.setFilters(filterArray);
                                } catch (Exception e) {
                                }

                            } else {
                                Utilities.logI("WiFi settings in Pairing screen : have 2.4 & 5.0 SSIDs");
                                // Dual-band mode hides the single-name row and shows the 2.4 GHz
                                // and 5 GHz names with their own passwords. The 2.4 GHz name field
                                // gets the full loaded SSID, including any suffix.
                                lytPrimaryNetName.setVisibility(View.GONE);
                                txtPri5GHzNetName.setVisibility(View.VISIBLE);
                                lytPri5GHzNetName.setVisibility(View.VISIBLE);
                                lblPriNetName.setText(thisActivity.getResources().getString(R.string.primary_wifi_ssid));

                                txtPri5GHzNetName.setText(finalPrimary5GHzObj.ssid);
                                txtPri2GHzNetName.setText(finalPrimaryObj.ssid);

                                // The 5 GHz password baseline is set only in this mode. In
                                // single-band mode it stays empty, which keeps the 5 GHz limit at
                                // 60.
                                str_PrimaryPass_5G = finalPrimary5GHzObj.password;
                                txtPrimaryWifiPass_5G.setText(finalPrimary5GHzObj.password);
                                txtPrimaryWifiPass_2G.setText(finalPrimaryObj.password);

                                try {
                                    InputFilter[] filterArray = new InputFilter[1];
                                    filterArray[0] = new InputFilter.LengthFilter(28);
                                    txtPrimaryWifiName.setFilters(filterArray);
                                } catch (Exception e) {
                                }
                            }

                            // Next's listener is set again after the load, and the primary name
                            // field gets the shared text watcher.
                            lblNext.setOnClickListener(new OnClick());
                            txtPrimaryWifiName.addTextChangedListener(lblTextWatcherPrimaryName);
                        }
                    });

                } else {
                    // Status not ok. A reply without a message is shown as a timeout.
                    String message = jobj_Response.has("message") ? jobj_Response.getString("message") : null;
                    // The message is read on the worker thread before posting, so the runnable
                    // captures a plain string. When there is no message, the alert shows the
                    // timeout text.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the host is a HomeActivity, its offline screen is shown.
                            // Otherwise the loading label stays visible with the timeout text, and
                            // the form stays hidden.
                            if (thisActivity instanceof HomeActivity) {
                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                            } else {
                                lblLoading.setText(res.getString(R.string.requestTimedOut));
                            }
                            Utilities.showAlert(thisActivity, message != null ? Utilities.checkForTokenInvalidMsg(message) : res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } else {
                // unable to get status
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here only a HomeActivity host changes its screen. In other hosts the
                        // loading state stays on screen behind the alert.
                        if (thisActivity instanceof HomeActivity) {
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        }
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rytDetail.setVisibility(View.VISIBLE);
                    lblNext.setVisibility(View.VISIBLE);
                    lblLoading.setVisibility(View.GONE);
                    Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                }
            });
        }
    }

    protected TextWatcher lblTextWatcherPrimaryName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * One listener class serves every clickable view and branches on the view id. Ids not listed
     * in the switch do nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmHelp:
                    break;
                case R.id.frmBackArrow:
                    // The keyboard is hidden before the fragment is popped, so it does not stay
                    // open over the previous screen.
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblNext:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The primary and guest names and passwords are read untrimmed, so spaces
                    // count toward their length rules. The 5 GHz and IoT values are trimmed.
                    String str_primaryWifiName = txtPrimaryWifiName.getText().toString();
                    String str_guestWifiName = txtGuestWifiName.getText().toString();
                    String str_primaryWifiPass = txtPrimaryWifiPass.getText().toString();
                    String str_guestWifiPass = txtGuestWifiPass.getText().toString();
                    String str_primary5GName = txtPri5GHzNetName.getText().toString().trim();
                    String str_primary5GPass = txtPrimaryWifiPass_5G.getText().toString().trim();

                    String str_IoT_2Ghz_Net_Name = txtIoTWifi2GHzName.getText().toString().trim();
                    String str_IoT_2Ghz_Net_Pass = txtIotWifi2GHzPass.getText().toString().trim();
                    String str_IoT_5Ghz_Net_Name = txtIoTWifi5GHzName.getText().toString().trim();
                    String str_IoT_5Ghz_Net_Pass = txtIotWifi5GHzPass.getText().toString().trim();

                    // In dual-band mode the primary name and password come from the 2.4 GHz fields
                    // instead. The rest of the checks then treat them as the 2.4 GHz network.
                    if (txtPri5GHzNetName.getVisibility() == View.VISIBLE) {
                        str_primaryWifiName = txtPri2GHzNetName.getText().toString();
                        str_primaryWifiPass = txtPrimaryWifiPass_2G.getText().toString();
                    }

                    // The visibility of the 5 GHz name field is the mode flag for the checks
                    // below. VISIBLE means dual-band and GONE means single-band.
                    int isPrimaryNetNameVisible = txtPri5GHzNetName.getVisibility();
                    int isIotNetworkVisible = ll_IotNetworkMainLayout.getVisibility();

                    Utilities.logE(" isIotNetworkVisible " + isIotNetworkVisible);

                    // When every field is empty and the primary name tag is empty, the next screen
                    // opens with isSsidPasswordChanged set to "false" and no validation. If the
                    // tag is null, toString throws, and the catch lets the normal checks below run
                    // instead.
                    try {
                        if (str_primaryWifiName.length() == 0 && str_guestWifiName.length() == 0 && str_primaryWifiPass.length() == 0 && str_guestWifiPass.length() == 0 && str_primary5GName.length() == 0
                                && txtPrimaryWifiName.getTag().toString().length() == 0
                                && txtPrimaryWifiPass.getText().toString().length() == 0
                                && str_IoT_2Ghz_Net_Name.length() == 0
                                && str_IoT_2Ghz_Net_Pass.length() == 0
                                && str_IoT_5Ghz_Net_Name.length() == 0
                                && str_IoT_5Ghz_Net_Pass.length() == 0) {
                            Intent intent = new Intent(thisActivity, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("activity_open", "SettingUpWifiNetworkFragment");
                            bundle.putString("isSsidPasswordChanged", "false");
                            bundle.putString("wifi_settings_input", formWifiSettingsJsonToUpload());
                            bundle.putString("router_device_id", ApplicationPreferences.getDeviceID(thisActivity));
                            bundle.putInt("iot_network_enable", iot_network_enable);
                            intent.putExtras(bundle);
                            thisActivity.startActivity(intent);
                            thisActivity.finish();
                            return;
                        }
                    } catch (Exception e) {
                        // do nothing
                    }

                    // The checks form one else-if chain, so only the first failing rule shows an
                    // alert. Only when none fails does the final else move on.
                    if (txtPrimaryWifiName.getText().toString().length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDEmpty));
                    } else if (str_primaryWifiName.length() == 0) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDEmpty));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDEmpty));
                        }
                    } else if (str_primaryWifiName.length() < 2) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDValidation));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDValidation));
                        }
                    } else if (str_PrimaryName.length() > 28 && str_primaryWifiName.length() > 32 && isPrimaryNetNameVisible == View.GONE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDLength32ExceedValidation));
                    } else if (str_PrimaryName.length() > 28 && str_primaryWifiName.length() > 28 && isPrimaryNetNameVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDLengthExceedValidation));
                    } else if (str_PrimaryName.length() <= 28 && str_primaryWifiName.length() > 28) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDLengthExceedValidation));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDLengthExceedValidation));
                        }
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_primary5GName.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDEmpty));
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_primary5GName.length() < 2) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDValidation));
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_primary5GName.length() > 28) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDLengthExceedValidation));
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_primary5GPass.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty_5G));
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_primary5GPass.length() < 8) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation_5G));
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_PrimaryPass_5G.length() > 60 && str_primary5GPass.length() > 64) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLength64ExceedValidation_5G));
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_PrimaryPass_5G.length() <= 60 && str_primary5GPass.length() > 60) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLengthExceedValidation_5G));
                    } else if (str_primaryWifiPass.length() == 0) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty_2G));
                        }
                    } else if (str_primaryWifiPass.length() < 8) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation_2G));
                        }
                    } else if (str_PrimaryPass.length() > 60 && str_primaryWifiPass.length() > 64) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLength64ExceedValidation));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLength64ExceedValidation_2G));
                        }
                    } else if (str_PrimaryPass.length() <= 60 && str_primaryWifiPass.length() > 60) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLengthExceedValidation));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLengthExceedValidation_2G));
                        }
                    } else if (str_guestWifiName.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDEmpty));
                    } else if (str_guestWifiName.length() < 2) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDValidation));
                    } else if (str_GuestName.length() > 28 && str_guestWifiName.length() > 32) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDLength32ExceedValidation));
                    } else if (str_GuestName.length() <= 28 && str_guestWifiName.length() > 28) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDLengthExceedValidation));
                    } else if (str_guestWifiPass.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordEmpty));
                    } else if (str_guestWifiPass.length() < 8) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordValidation));
                    } else if (str_GuestPass.length() > 60 && str_guestWifiPass.length() > 64) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordLength64ExceedValidation));
                    } else if (str_GuestPass.length() <= 60 && str_guestWifiPass.length() > 60) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordLengthExceedValidation));
                    } else if (str_primaryWifiName.equals(str_guestWifiName)) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_guest_networks));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_guest_networks));
                        }

                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_primary5GName.equals(str_guestWifiName)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_guest_networks));
                    } else if (isPrimaryNetNameVisible == View.VISIBLE && str_primary5GName.equals(str_primaryWifiName)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_primary5GHz_networks));
                    } else if (str_IoT_2Ghz_Net_Name.length() == 0 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzSSIDEmpty));
                    } else if (str_IoT_2Ghz_Net_Name.length() < 2 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzSSIDValidation));
                    } else if (str_IoT_2Ghz_Net_Name.length() > 28 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzSSIDLength32ExceedValidation));
                    } else if (str_IoT_2Ghz_Net_Pass.length() == 0 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzPasswordEmpty));
                    } else if (str_IoT_2Ghz_Net_Pass.length() < 8 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzPasswordValidation));
                    } else if (str_IoT_2Ghz_Net_Pass.length() > 60 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzPasswordLengthExceedValidation));
                    } else if (str_IoT_5Ghz_Net_Name.length() == 0 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzSSIDEmpty));
                    } else if (str_IoT_5Ghz_Net_Name.length() < 2 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzSSIDValidation));
                    } else if (str_IoT_5Ghz_Net_Name.length() > 28 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzSSIDLength32ExceedValidation));
                    } else if (str_IoT_5Ghz_Net_Pass.length() == 0 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzPasswordEmpty));
                    } else if (str_IoT_5Ghz_Net_Pass.length() < 8 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzPasswordValidation));
                    } else if (str_IoT_5Ghz_Net_Pass.length() > 60 && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzPasswordLengthExceedValidation));
                    } else if (str_primaryWifiName.equals(str_IoT_2Ghz_Net_Name) && isIotNetworkVisible == View.VISIBLE) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_iot_networks));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_iot_networks));
                        }

                    } else if (str_primary5GName.equals(str_IoT_2Ghz_Net_Name) && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_iot_networks));
                    } else if (str_guestWifiName.equals(str_IoT_2Ghz_Net_Name) && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_guest_and_iot_networks));
                    } else if (str_primaryWifiName.equals(str_IoT_5Ghz_Net_Name) && isIotNetworkVisible == View.VISIBLE) {
                        if (isPrimaryNetNameVisible == View.GONE) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_5ghz_iot_networks));
                        } else {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_5ghz_iot_networks));
                        }

                    } else if (str_primary5GName.equals(str_IoT_5Ghz_Net_Name) && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_5ghz_iot_networks));
                    } else if (str_guestWifiName.equals(str_IoT_5Ghz_Net_Name) && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_guest_and_5ghz_iot_networks));
                    } else if (str_IoT_2Ghz_Net_Name.equals(str_IoT_5Ghz_Net_Name) && isIotNetworkVisible == View.VISIBLE) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_iot_2ghz_and_5ghz_networks));
                    } else {
                        // This flag tells the next screen whether anything differs from what was
                        // loaded. Each value is trimmed and compared with the loaded object.
                        boolean isSsidPasswordChanged = false;
                        try {
                            // Single-band mode compares four values. Dual-band mode compares six,
                            // adding the 5 GHz name and password.
                            if (finalPrimary5GHzObj == null) {
                                if (txtPrimaryWifiName.getText().toString().trim().equals(finalPrimaryObj.ssid)
                                        && txtPrimaryWifiPass.getText().toString().trim().equals(finalPrimaryObj.password)
                                        && txtGuestWifiName.getText().toString().trim().equals(finalGuestObj.ssid)
                                        && txtGuestWifiPass.getText().toString().trim().equals(finalGuestObj.password)) {

                                    isSsidPasswordChanged = false;
                                    Utilities.logI("isSsidPasswordChanged 1 : " + isSsidPasswordChanged);
                                } else {
                                    isSsidPasswordChanged = true;
                                    Utilities.logI("isSsidPasswordChanged 2 : " + isSsidPasswordChanged);
                                }
                            } else {
                                if (txtPri2GHzNetName.getText().toString().trim().equals(finalPrimaryObj.ssid)
                                        && txtPri5GHzNetName.getText().toString().trim().equals(finalPrimary5GHzObj.ssid)
                                        && txtPrimaryWifiPass_2G.getText().toString().trim().equals(finalPrimaryObj.password)
                                        && txtPrimaryWifiPass_5G.getText().toString().trim().equals(finalPrimary5GHzObj.password)
                                        && txtGuestWifiName.getText().toString().trim().equals(finalGuestObj.ssid)
                                        && txtGuestWifiPass.getText().toString().trim().equals(finalGuestObj.password)) {
                                    isSsidPasswordChanged = false;
                                    Utilities.logI("isSsidPasswordChanged 3 : 2.4 & 5.0 false");
                                } else {
                                    isSsidPasswordChanged = true;
                                    Utilities.logI("isSsidPasswordChanged 4 : 2.4 & 5.0 true");
                                }
                            }

                            // A visible IoT section always counts as changed, whether or not the
                            // IoT fields were edited.
                            if (ll_IotNetworkMainLayout.getVisibility() == View.VISIBLE) {
                                isSsidPasswordChanged = true;
                                Utilities.logI("isSsidPasswordChanged 5 : IoT 2.4 & 5.0 true");
                            }

                        } catch (Exception e) {
                            isSsidPasswordChanged = true;
                        }

                        // Leaving the screen requires a connection check to pass. Otherwise an
                        // alert is shown and the user stays on the form.
                        if (Utilities.haveInternet(thisActivity)) {
                            Intent intent = new Intent(thisActivity, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("activity_open", "SettingUpWifiNetworkFragment");
                            // Both exits send the flag as the string "true" or "false", not as a
                            // boolean extra. The receiver reads it under the key
                            // "isSsidPasswordChanged".
                            bundle.putString("isSsidPasswordChanged", "" + isSsidPasswordChanged);
                            bundle.putString("wifi_settings_input", formWifiSettingsJsonToUpload());
                            bundle.putString("router_device_id", ApplicationPreferences.getDeviceID(thisActivity));
                            bundle.putInt("iot_network_enable", iot_network_enable);
                            intent.putExtras(bundle);
                            Utilities.logI("isSsidPasswordChanged 3 : " + isSsidPasswordChanged);
                            thisActivity.startActivity(intent);
                            thisActivity.finish();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }

                    }
                    break;
                // Each toggle swaps its field between masked and plain text using the tag set in
                // init. A null transformation method shows plain text, and the icon swaps to
                // match. A missing tag throws inside the try, and nothing changes.
                case R.id.imgPrimaryPassword:
                    try {
                        if (txtPrimaryWifiPass.getTag().equals("password")) {
                            txtPrimaryWifiPass.setTag("text");
                            imgPrimaryPassword.setImageResource(R.drawable.password_hide);
                            txtPrimaryWifiPass.setTransformationMethod(null);
                        } else {
                            txtPrimaryWifiPass.setTag("password");
                            imgPrimaryPassword.setImageResource(R.drawable.password_show);
                            txtPrimaryWifiPass.setTransformationMethod(new PasswordTransformationMethod());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.imgPrimaryPassword_2G:
                    try {
                        if (txtPrimaryWifiPass_2G.getTag().equals("password")) {
                            txtPrimaryWifiPass_2G.setTag("text");
                            imgPrimaryPassword_2G.setImageResource(R.drawable.password_hide);
                            txtPrimaryWifiPass_2G.setTransformationMethod(null);
                        } else {
                            txtPrimaryWifiPass_2G.setTag("password");
                            imgPrimaryPassword_2G.setImageResource(R.drawable.password_show);
                            txtPrimaryWifiPass_2G.setTransformationMethod(new PasswordTransformationMethod());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.imgPrimaryPassword_5G:
                    try {
                        if (txtPrimaryWifiPass_5G.getTag().equals("password")) {
                            txtPrimaryWifiPass_5G.setTag("text");
                            imgPrimaryPassword_5G.setImageResource(R.drawable.password_hide);
                            txtPrimaryWifiPass_5G.setTransformationMethod(null);
                        } else {
                            txtPrimaryWifiPass_5G.setTag("password");
                            imgPrimaryPassword_5G.setImageResource(R.drawable.password_show);
                            txtPrimaryWifiPass_5G.setTransformationMethod(new PasswordTransformationMethod());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.imgGuestPassword:
                    try {
                        if (txtGuestWifiPass.getTag().equals("password")) {
                            txtGuestWifiPass.setTag("text");
                            imgGuestPassword.setImageResource(R.drawable.password_hide);
                            txtGuestWifiPass.setTransformationMethod(null);
                        } else {
                            txtGuestWifiPass.setTag("password");
                            imgGuestPassword.setImageResource(R.drawable.password_show);
                            txtGuestWifiPass.setTransformationMethod(new PasswordTransformationMethod());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.imgIot2GhzPassword:
                    try {
                        if (txtIotWifi2GHzPass.getTag().equals("password")) {
                            txtIotWifi2GHzPass.setTag("text");
                            imgIot2GhzPassword.setImageResource(R.drawable.password_hide);
                            txtIotWifi2GHzPass.setTransformationMethod(null);
                        } else {
                            txtIotWifi2GHzPass.setTag("password");
                            imgIot2GhzPassword.setImageResource(R.drawable.password_show);
                            txtIotWifi2GHzPass.setTransformationMethod(new PasswordTransformationMethod());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.imgIot5GhzPassword:
                    try {
                        if (txtIotWifi5GHzPass.getTag().equals("password")) {
                            txtIotWifi5GHzPass.setTag("text");
                            imgIot5GhzPassword.setImageResource(R.drawable.password_hide);
                            txtIotWifi5GHzPass.setTransformationMethod(null);
                        } else {
                            txtIotWifi5GHzPass.setTag("password");
                            imgIot5GhzPassword.setImageResource(R.drawable.password_show);
                            txtIotWifi5GHzPass.setTransformationMethod(new PasswordTransformationMethod());
                        }
                    } catch (Exception e) {
                    }
                    break;

            }
        }
    }

    /**
     * Builds the upload JSON from what the fields currently hold, with every value trimmed. As a
     * side effect it saves the network names to ApplicationPreferences. It returns an empty string
     * if building fails, and that empty string goes into the intent extra.
     */
    String formWifiSettingsJsonToUpload() {
        try {
            JSONObject mainObj = new JSONObject();
            JSONObject secObj = new JSONObject();

            // Band steering is enabled in single-band mode, where one SSID covers both bands, and
            // disabled in dual-band mode.
            if (lytPri5GHzNetName.getVisibility() == View.GONE) {
                secObj.put("enabled", true);
            } else {
                secObj.put("enabled", false);
            }

            mainObj.put("wifi_band_steering", secObj);

            // Single-band mode sends one "primary-network" entry and saves an empty 5 GHz SSID
            // preference. Dual-band mode sends "primary-2.4" and "primary-5.0", and both use the
            // primary broadcast flag.
            if (lytPri5GHzNetName.getVisibility() == View.GONE) {
                secObj = new JSONObject();
                secObj.put("ssid", txtPrimaryWifiName.getText().toString().trim());
                secObj.put("password", txtPrimaryWifiPass.getText().toString().trim());
                secObj.put("broad_cast", broadCastPrimarySSID);
                mainObj.put("primary-network", secObj);

                // The preferences are written while building the payload, so they hold the edited
                // names even if the next screen never applies them.
                ApplicationPreferences.setPrimarySsid(thisActivity, txtPrimaryWifiName.getText().toString().trim());
                ApplicationPreferences.setPrimary5GHzSsid(thisActivity, "");
            } else {
                secObj = new JSONObject();
                secObj.put("ssid", txtPri2GHzNetName.getText().toString().trim());
                secObj.put("password", txtPrimaryWifiPass_2G.getText().toString().trim());
                secObj.put("broad_cast", broadCastPrimarySSID);
                mainObj.put("primary-2.4", secObj);

                ApplicationPreferences.setPrimarySsid(thisActivity, txtPri2GHzNetName.getText().toString().trim());

                secObj = new JSONObject();
                secObj.put("ssid", txtPri5GHzNetName.getText().toString().trim());
                secObj.put("password", txtPrimaryWifiPass_5G.getText().toString().trim());
                secObj.put("broad_cast", broadCastPrimarySSID);
                mainObj.put("primary-5.0", secObj);

                ApplicationPreferences.setPrimary5GHzSsid(thisActivity, txtPri5GHzNetName.getText().toString().trim());
            }


            // The guest entry is always included, together with its loaded broadcast flag.
            secObj = new JSONObject();
            secObj.put("ssid", txtGuestWifiName.getText().toString().trim());
            secObj.put("password", txtGuestWifiPass.getText().toString().trim());
            secObj.put("broad_cast", broadCastGuestSSID);
            mainObj.put("guest-network", secObj);

            ApplicationPreferences.setGuestSsid(thisActivity, txtGuestWifiName.getText().toString().trim());


            // The things-network entry is always sent with an empty SSID and password
            JSONObject thingsNetworkObj = new JSONObject();
            thingsNetworkObj.put("ssid", "");
            thingsNetworkObj.put("password", "");
            thingsNetworkObj.put("broad_cast", true);

            // The IoT entries are sent when the section is visible or whenever the server returned
            // an IoT flag, even 0. With a flag of 0 the fields are hidden, but their contents are
            // still sent.
            if (ll_IotNetworkMainLayout.getVisibility() == View.VISIBLE || iot_network_enable >= 0) {
                secObj = new JSONObject();
                secObj.put("ssid", txtIoTWifi2GHzName.getText().toString().trim());
                secObj.put("password", txtIotWifi2GHzPass.getText().toString().trim());
                secObj.put("broad_cast", broadCastIot2GHzSSID);
                mainObj.put("things-2.4", secObj);

                ApplicationPreferences.setThingsSsid(thisActivity, txtIoTWifi2GHzName.getText().toString().trim());

                secObj = new JSONObject();
                secObj.put("ssid", txtIoTWifi5GHzName.getText().toString().trim());
                secObj.put("password", txtIotWifi5GHzPass.getText().toString().trim());
                secObj.put("broad_cast", broadCastIot5GHzSSID);
                mainObj.put("things-5.0", secObj);

                ApplicationPreferences.setThingsSsid5Ghz(thisActivity, txtIoTWifi5GHzName.getText().toString().trim());

            }

            // Example output in single-band mode without IoT: wifi_band_steering {enabled:true},
            // primary-network and guest-network each with ssid, password and broad_cast, plus the
            // empty things-network entry.
            mainObj.put("things-network", thingsNetworkObj);

            return mainObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * Shows a confirm dialog with a try-again button. aproc runs as that button's action and bproc
     * as the other one. Any exception from building the dialog is only printed.
     */
    void showAlert(String message) {
        try {
            DialogHandler dh = new DialogHandler();
            dh.Confirm(thisActivity, "", "" + message, thisActivity.getResources().getString(R.string.try_agian), "", aproc(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Retry: show the loading state and fetch the WiFi settings again
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                // Uses the same two-step queue as init, on a new single-thread executor: first the
                // loading state, then a new fetch task. A new task is needed because each task
                // keeps its own response fields.
                ExecutorService e = Executors.newSingleThreadExecutor();
                e.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rytDetail.setVisibility(View.GONE);
                                lblNext.setVisibility(View.GONE);
                                lblLoading.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                e.submit(new WifiSettingsFetchTask());
                e.shutdown();
            }
        };
    }

    /**
     * Returns a runnable that does nothing, so choosing the dialog's other action just closes it.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Performs one GET for this device's WiFi settings on a background thread. It processes the
     * reply and then stores the raw reply in the offline cache table.
     */
    class WifiSettingsFetchTask implements Runnable {
        /**
         * strResponse holds the raw reply after execute, and status is not used. cancelTask is
         * read once, just before the request.
         */
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        /**
         * Setting the flag stops the task only if it is set before run reaches the request. An
         * executing request is not interrupted.
         */
        private void setCancel(boolean b) {
            cancelTask = b;
        }

        @Override
        public void run() {

            try {
                // The URL joins the server base, the settings path and the stored device id with a
                // slash. An empty device id therefore ends the URL with "/".
                String server = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String getWifiSettings = thisActivity.getResources().getString(R.string.wifi_settings_api);
                String url = server + getWifiSettings + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                ArrayList<FormDataModel> headers = new ArrayList<>();
                // The stored token goes into the Authorization header as it is, with no prefix
                // added. The parameter list stays empty for this GET.
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                // All three timeouts are set to 15 in OkHttpHelper's own units.
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(url);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(parameters);
                httpHelper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                // A network failure throws out of execute into the outer catch. Then no cache row
                // is written and the retry dialog is shown.
                strResponse = httpHelper.execute();

                // The cache row is keyed by the settings path string, not the device id. With
                // CONFLICT_REPLACE below, each fetch overwrites the previous cached reply.
                ContentValues cv_newRecord = new ContentValues();
                cv_newRecord.put("unique_id", getWifiSettings);
                cv_newRecord.put("data", strResponse);
                cv_newRecord.put("insert_time", String.valueOf(System.currentTimeMillis()));

                // The reply is processed before it is cached. processWifiJson catches its own
                // errors, so a reply that is not ok or not valid is still cached.
                processWifiJson(strResponse, false);

                // The insert runs in a transaction, and endTransaction in the finally block always
                // closes it. Any failure is only printed and does not reach the user.
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv_newRecord, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

            } catch (final Exception e) {
                e.printStackTrace();
                // The retry alert is posted only while the fragment is attached. The exception's
                // message is appended after the timeout text.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(res.getString(R.string.requestTimedOut) + "\n" + res.getString(R.string.reason) + ": " + e.getLocalizedMessage());
                        }
                    });
                }
            }

        }
    }
}
