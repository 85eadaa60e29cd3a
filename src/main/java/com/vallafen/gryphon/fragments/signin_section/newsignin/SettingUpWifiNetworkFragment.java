/*
 * Drives the last setup screen as a set of panels: loading, Wi-Fi error, router name, name error
 * and done. Each panel's show method first hides everything through showLoading. init reads the
 * arguments, falls back to the stored device ID and calls saveWifiSettings, which either skips to
 * the name panel or runs WriteWifiSettingsTask on a background thread. That task's result, and
 * later ChangeRouterNameTask's (started by Next), return through postToUi to choose the next
 * panel. The done panel's two buttons replace this fragment in frmRoot. The router ID, Wi-Fi JSON
 * and IoT flag are fields read by both the UI code and the two tasks.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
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
 * Last step of the router setup, opened in MainActivity with the Wi-Fi JSON built by
 * SetupWifiNetworkFragment. It writes the Wi-Fi settings to the router (only when they changed),
 * lets the user name the router, and then offers "Done with my setup" (SecondaryAdminInfoFragment)
 * or adding a mesh repeater (LabelMainGryphonFragment).
 */
public class SettingUpWifiNetworkFragment extends Fragment {

    /**
     * All views below are injected by ButterKnife.bind in onCreateView, and init relies on them
     * being set.
     */
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.lblDoneWithMySetup)
    TextView lblDoneWithMySetup;
    @BindView(R.id.lblContinueMesh)
    TextView lblContinueMesh;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * Shown only on the name and done panels.
     */
    @BindView(R.id.gimgSuccessAnime)
    ImageView gimgSuccessAnime;
    @BindView(R.id.lblTryagain)
    TextView lblTryagain;
    @BindView(R.id.lblError)
    TextView lblError;
    /**
     * Holds name-save errors, kept apart from lblError so each message pairs with its own button:
     * OK here, Try again there.
     */
    @BindView(R.id.lblError2)
    TextView lblError2;
    @BindView(R.id.lblOK)
    TextView lblOK;
    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;
    /**
     * Container for the editable router name, visible only on the name panel.
     */
    @BindView(R.id.llRouterName)
    LinearLayout llRouterName;
    @BindView(R.id.lblGryphonName)
    EditText lblGryphonName;
    @BindView(R.id.lblNext)
    TextView lblNext;

    Unbinder unbinder;

    Activity thisActivity;
    View rootView;
    Resources res;
    DatabaseConnection dbConnect;

    /**
     * Arguments from MainActivity. isSsidPasswordChanged is the text "true" or "false";
     * iot_network_enable is -1 when the router did not report it or MainActivity got no value.
     */
    String isSsidPasswordChanged = "false";
    /**
     * Sent unchanged as the wifi_settings form field and never parsed here.
     */
    String wifi_settings_input = "";
    /**
     * Target device of both requests; it also selects the name read from the cache.
     */
    String router_device_id = "";
    /**
     * Sent only when zero or more, so -1 leaves the IoT setting out of the request.
     */
    int iot_network_enable = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity and its resources are read each time the view is created.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a MainActivity, which owns the database connection.
        dbConnect = ((MainActivity) thisActivity).dbConnect;
        // The inflated view survives on the fragment instance. A return from the back stack reuses
        // it, including any text typed into the name field.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting_up_wifi_network, container, false);
        }
        // Binding runs on every call, even when the view is reused, so the fields always point at
        // the current views.
        unbinder = ButterKnife.bind(this, rootView);
        // From API 23 (M) on, the status bar is painted white and the navigation bar black_trans1;
        // older versions keep the theme's colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Must follow the bind, because init uses the bound views straight away.
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View rootView) {
        // Each view gets its own OnClick instance; the class holds no state and dispatches on the
        // view ID.
        lblDoneWithMySetup.setOnClickListener(new OnClick());
        lblContinueMesh.setOnClickListener(new OnClick());
        lblTryagain.setOnClickListener(new OnClick());
        lblOK.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        // The setup cannot be left from here: the arrow is hidden and the back key is swallowed.
        frmBackArrow.setVisibility(View.GONE);
        // The root must be focusable and focused to receive key events; otherwise the back-key
        // listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Only a back-key press is consumed. Every other key, and every key release, falls
                // through to normal handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Any setup type other than "guardian" (case ignored), an empty one included, gets the
        // Gryphon title.
        String str_setup_type = ApplicationPreferences.getSetupType(thisActivity);
        if (str_setup_type.equalsIgnoreCase("guardian")) {
            lblTitle.setText(res.getString(R.string.setup_guardian));
        } else {
            lblTitle.setText(res.getString(R.string.setup_gryphon));
        }
        lblContinueMesh.setText(res.getString(R.string.add_a_Gryphon_mesh_repeater));

        // Missing keys keep their defaults, and without an arguments bundle the field initializers
        // stay.
        if (getArguments() != null) {
            isSsidPasswordChanged = getArguments().getString("isSsidPasswordChanged", "false");
            wifi_settings_input = getArguments().getString("wifi_settings_input", "");
            router_device_id = getArguments().getString("router_device_id", "");
            iot_network_enable = getArguments().getInt("iot_network_enable", -1);
        }
        // An empty ID from the arguments falls back to the device stored in preferences.
        if (router_device_id == null || router_device_id.length() == 0) {
            router_device_id = ApplicationPreferences.getDeviceID(thisActivity);
        }

        Utilities.logI("Showing SettingUpWifiNetworkFragment screen, isSsidPasswordChanged : " + isSsidPasswordChanged);
        // Runs on every view creation, so recreating the view from the back stack starts the save
        // flow again.
        saveWifiSettings();
    }

    /**
     * Sends the Wi-Fi settings when the user changed them; otherwise goes straight to the router
     * name step.
     */
    void saveWifiSettings() {
        // Only the exact lowercase text "true" sends the request. For example, "True" or "false"
        // go straight to the name step.
        if (!"true".equals(isSsidPasswordChanged)) {
            showRouterName();
            return;
        }
        // No request starts without a connection; Try again repeats this check.
        if (!Utilities.haveInternet(thisActivity)) {
            showError(res.getString(R.string.no_strong_internet));
            return;
        }
        showLoading(res.getString(R.string.saving_WiFi_settings));
        // Each attempt gets a fresh single-thread executor. shutdown() lets the submitted task
        // finish and then ends its thread.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new WriteWifiSettingsTask());
        es.shutdown();
    }

    /**
     * The base of every panel: shows the subtitle with the message and the spinner, and hides
     * everything else. The other show methods call it with an empty message and then reveal their
     * own views.
     */
    void showLoading(String message) {
        lblSubtitle.setVisibility(View.VISIBLE);
        lblSubtitle.setText(message);
        frmLoading.setVisibility(View.VISIBLE);
        gimgSuccessAnime.setVisibility(View.GONE);
        llRouterName.setVisibility(View.GONE);
        lblNext.setVisibility(View.GONE);
        lblDoneWithMySetup.setVisibility(View.GONE);
        lblContinueMesh.setVisibility(View.GONE);
        lblError.setVisibility(View.GONE);
        lblTryagain.setVisibility(View.GONE);
        lblError2.setVisibility(View.GONE);
        lblOK.setVisibility(View.GONE);
    }

    /**
     * Saving the Wi-Fi settings failed: the message and Try again, which sends them again.
     */
    void showError(String message) {
        // All panels are reset first, so no button from an earlier state stays visible.
        showLoading("");
        lblSubtitle.setVisibility(View.GONE);
        frmLoading.setVisibility(View.GONE);
        lblError.setText(message);
        lblError.setVisibility(View.VISIBLE);
        lblTryagain.setVisibility(View.VISIBLE);
    }

    /**
     * Saving the router name failed: the message and OK, which returns to the name step.
     */
    void showNameError(String message) {
        showLoading("");
        lblSubtitle.setVisibility(View.GONE);
        frmLoading.setVisibility(View.GONE);
        lblError2.setText(message);
        lblError2.setVisibility(View.VISIBLE);
        lblOK.setVisibility(View.VISIBLE);
    }

    /**
     * The Wi-Fi step is done: the router's current name (from the cached device list) is offered
     * for editing.
     */
    void showRouterName() {
        showLoading("");
        frmLoading.setVisibility(View.GONE);
        lblSubtitle.setText(res.getString(R.string.changes_saved_successfully));
        gimgSuccessAnime.setVisibility(View.VISIBLE);
        // Prefilled only when the field is empty, so a name the user typed survives OK after a
        // failed save.
        if (lblGryphonName.getText().toString().trim().length() == 0) {
            lblGryphonName.setText(getCachedRouterName());
        }
        llRouterName.setVisibility(View.VISIBLE);
        lblNext.setVisibility(View.VISIBLE);
    }

    /**
     * Shown after the name is saved: the success image and the two exit choices, with no way back
     * to the name field.
     */
    void showDone() {
        showLoading("");
        frmLoading.setVisibility(View.GONE);
        lblSubtitle.setText(res.getString(R.string.changes_saved_successfully));
        gimgSuccessAnime.setVisibility(View.VISIBLE);
        lblDoneWithMySetup.setVisibility(View.VISIBLE);
        lblContinueMesh.setVisibility(View.VISIBLE);
    }

    /**
     * The name of router_device_id in the device list that GetDeviceListForAccountTask cached, or
     * "" when there is none.
     */
    String getCachedRouterName() {
        try {
            // The query runs in a transaction that is marked successful as soon as the query
            // returns.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?",
                        new String[]{"device-details-for-user/get-device-list"});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first row for the key is read. Its data column must hold a JSON object with
            // a "data" array of device entries.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    // The first entry whose device_id equals router_device_id and that has a
                    // device_name wins. For example, with entries A and B where B is the router,
                    // B's name is returned; entries lacking either key are skipped.
                    if (jo.has("device_id") && jo.getString("device_id").equals(router_device_id) && jo.has("device_name")) {
                        cursor.close();
                        return jo.getString("device_name");
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure, such as a malformed cache body or a missing "data" array, is logged and
            // yields an empty name.
            Utilities.logErrors("SettingUpWifiNetworkFragment getCachedRouterName : " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * One listener class for all buttons, switching on the clicked view's ID.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The arrow is hidden, and a click on it does nothing.
                case R.id.frmBackArrow:
                    break;
                case R.id.lblTryagain:
                    saveWifiSettings();
                    break;
                case R.id.lblOK:
                    // After a failed name save, OK returns to the name panel without sending a
                    // request.
                    showRouterName();
                    break;
                case R.id.lblNext:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The text is trimmed, so a name of only spaces counts as empty and is
                    // rejected.
                    String device_name = lblGryphonName.getText().toString().trim();
                    if (device_name.length() == 0) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.please_enter_name));
                    } else if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        // The spinner covers the panel while the rename runs on its own executor
                        // thread.
                        showLoading(res.getString(R.string.saving));
                        ExecutorService es = Executors.newSingleThreadExecutor();
                        es.submit(new ChangeRouterNameTask(device_name));
                        es.shutdown();
                    }
                    break;
                case R.id.lblDoneWithMySetup: {
                    Utilities.logI("SettingUpWifiNetworkFragment Done with my setup clicked");
                    Bundle bundle = new Bundle();
                    // The next screen receives "from" set to "pairing".
                    bundle.putString("from", "pairing");
                    SecondaryAdminInfoFragment secondaryAdminInfoFragment = new SecondaryAdminInfoFragment();
                    secondaryAdminInfoFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, secondaryAdminInfoFragment, "SecondaryAdminInfoFragment");
                    // Added to the back stack, so Back from the next screen pops to this fragment,
                    // which recreates its view and runs init again.
                    fragmentTransaction.addToBackStack("SecondaryAdminInfoFragment");
                    fragmentTransaction.commit();
                    break;
                }
                case R.id.lblContinueMesh: {
                    Utilities.logI("SettingUpWifiNetworkFragment continue with mesh setup clicked");
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    LabelMainGryphonFragment labelMainGryphonFragment = new LabelMainGryphonFragment();
                    // An empty bundle, so getArguments() there is non-null but holds no keys.
                    labelMainGryphonFragment.setArguments(new Bundle());
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, labelMainGryphonFragment, "LabelMainGryphonFragment");
                    fragmentTransaction.addToBackStack("LabelMainGryphonFragment");
                    fragmentTransaction.commit();
                    break;
                }
            }
        }
    }

    /**
     * PUT of the Wi-Fi JSON (wifi_settings) and iot_network_enable to wifi_settings_api/device.
     */
    class WriteWifiSettingsTask implements Runnable {
        /**
         * Filled on the worker thread. message is read later by the runnable posted to the UI
         * thread.
         */
        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {
            try {
                // The router ID is appended after a "/"; for example, with ID R1 the URL ends in
                // "/R1".
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                        + thisActivity.getResources().getString(R.string.wifi_settings_api) + "/" + router_device_id;
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("wifi_settings", wifi_settings_input));
                if (iot_network_enable >= 0) {
                    parameters.add(new FormDataModel("iot_network_enable", "" + iot_network_enable));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent as the Authorization value with no scheme prefix added
                // here.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", router_device_id));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connect, write and read each allow 30 seconds.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                // A blocking call, which is fine here because run executes on the executor thread,
                // not the UI thread.
                strResponse = okHttpHelper.execute();

                // A body that is not JSON throws here, and the catch shows it as a timed-out
                // request.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");
                    // Only the exact, case-sensitive "ok" counts as success. Any other status
                    // shows the server message after passing it through
                    // Utilities.checkForTokenInvalidMsg.
                    if (status.equals("ok")) {
                        Utilities.logI("SettingUpWifiNetworkFragment Wi-Fi settings saved");
                        postToUi(new Runnable() {
                            @Override
                            public void run() {
                                showRouterName();
                            }
                        });
                    } else {
                        postToUi(new Runnable() {
                            @Override
                            public void run() {
                                showError(Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A JSON body without a status is reported as status not found.
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            showError(res.getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                // Network and parsing failures alike end here and are shown as a timed-out
                // request, with Try again.
                Utilities.logErrors("SettingUpWifiNetworkFragment WriteWifiSettingsTask : " + e.getLocalizedMessage());
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        showError(res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * POST of the new name to device-details-for-user/update-details/device, keeping the router
     * as the account's default device.
     */
    class ChangeRouterNameTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String device_name = "";

        ChangeRouterNameTask(String device_name) {
            this.device_name = device_name;
        }

        @Override
        public void run() {
            try {
                // This path is written in code, while the Wi-Fi request takes its path from a
                // resource.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                        + "device-details-for-user/update-details/" + router_device_id;
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("device_name", device_name));
                // Every rename also sends is_default as boolean true.
                parameters.add(new FormDataModel("is_default", true));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", router_device_id));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Shorter 15-second limits than the Wi-Fi save.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");
                    if (status.equals("ok")) {
                        Utilities.logI("SettingUpWifiNetworkFragment router name saved");
                        postToUi(new Runnable() {
                            @Override
                            public void run() {
                                showDone();
                            }
                        });
                    } else {
                        postToUi(new Runnable() {
                            @Override
                            public void run() {
                                // Every failure path of this task leads to the name error panel,
                                // whose OK returns to the name step.
                                showNameError(Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            showNameError(res.getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("SettingUpWifiNetworkFragment ChangeRouterNameTask : " + e.getLocalizedMessage());
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        showNameError(res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Results are dropped once the fragment has left its activity.
     */
    void postToUi(Runnable runnable) {
        // The check happens when a task finishes, just before the runnable is queued on the UI
        // thread.
        if (isAdded()) {
            thisActivity.runOnUiThread(runnable);
        }
    }
}
