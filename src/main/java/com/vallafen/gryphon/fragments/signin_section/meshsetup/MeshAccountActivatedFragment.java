/*
 * Decides what happens after a mesh repeater's activation QR code is scanned: it either moves the
 * user on to the next setup screen or shows an alert. onCreateView binds the layout and calls
 * init. init reads the "qrcode" argument, loads a cached feature flag and rejects a code whose
 * first part matches the base's own device ID. Otherwise, on the first run only, it queues three
 * steps on a single-thread executor: show loading, run QrCodePlanFetchTask, end loading. The
 * task's result either auto-clicks lblOk or shows an alert, and some failures retry through
 * RetyrAndShowOffline. The fields and the tags set on lblOk and lblContactSupport are shared state
 * that OnClick reads to choose where to go.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.fragments.settings_details.SoftwareUpdateFragment;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields here are written both on the UI thread and on executor worker threads, because
 * QrCodePlanFetchTask sets device_type and RetyrAndShowOffline changes disconnected.
 */
public class MeshAccountActivatedFragment extends Fragment {
    /**
     * Set in onCreateView and used by every method and inner class, so none of them may run before
     * onCreateView.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Borrowed from the hosting ParentActivity; the cast at assignment throws ClassCastException
     * if the fragment is hosted by any other activity type.
     */
    DatabaseConnection dbConnect;
    @BindView(R.id.lblSecondaryHeader)
    TextView lblSecondaryHeader;
    @BindView(R.id.lblAccountStatus)
    TextView lblAccountStatus;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSendRequest)
    TextView lblSendRequest;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.lblPlanDetails)
    TextView lblPlanDetails;
    @BindView(R.id.llAccountStatusDetails)
    LinearLayout llAccountStatusDetails;
    @BindView(R.id.sc_account_details)
    ScrollView sc_account_details;
    @BindView(R.id.ll_HeaderDetails)
    LinearLayout ll_HeaderDetails;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblScanAgain)
    TextView lblScanAgain;
    /**
     * Holds the ButterKnife binding made in onCreateView; a new one is created each time the view
     * is bound.
     */
    Unbinder unbinder;
    /**
     * Kept across view recreations so the layout is inflated once, and later calls rebind and
     * reinitialise the same view.
     */
    View v;
    /**
     * Expected as semicolon-separated parts: part 0 is compared to the normalised device ID and a
     * ";guardian" ending is tested case-insensitively. It stays "" when the argument is absent.
     */
    String qrCode = "";
    String deviceId = "";
    /**
     * Filled by QrCodePlanFetchTask from data.hardware_type and compared case-insensitively to
     * "Guardian" when lblOk navigates. It stays "" if the response lacks that field.
     */
    String device_type = "";
    /**
     * Retry counter for RetyrAndShowOffline: it allows two extra fetches and is reset to 0 when
     * the failure alert is finally shown.
     */
    int disconnected = 0;
    String repeaterType = "";
    /**
     * Only changed by getGryphonBaseWiFiName, which swaps a placeholder phrase inside it for a
     * quoted SSID.
     */
    String message_wifi_and_mobile = "";
    /**
     * False unless the cached feature list enables "wired_repeater_setup". It picks lblOk's
     * destination and whether a ";guardian" code is blocked.
     */
    boolean wired_repeater_setup = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The activity, resources and database must be captured before init, which uses all three.
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        // Inflate the layout for this fragment
        if (v == null)
            v = inflater.inflate(R.layout.fragment_account_activated, container, false);
        unbinder = ButterKnife.bind(this, v);
        // System bar colours are changed only on API 23 and above; older devices keep the
        // activity's own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Runs after ButterKnife.bind because init touches the bound views at once.
        init(v);
        return  v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The arguments bundle lives as long as the fragment, so this flag survives the view being
        // destroyed. When init runs again it sees "oldInstance" and pops back instead of fetching
        // a second time.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * Sets up listeners, checks the scanned code against the base device, and starts the plan
     * fetch. Each exit path leaves lblOk's tag and text set so OnClick knows what a click should
     * do.
     */
    void init(View view) {
        if (getArguments() != null) {
            if (getArguments().containsKey("qrcode"))
                qrCode = getArguments().getString("qrcode");
        }

        // Runs synchronously before the fetch is queued, so wired_repeater_setup already holds its
        // cached value when the fetch's success path reads it.
        checkFeaturesList();

        // Tags start as "" rather than null so that OnClick's getTag().equals checks on lblOk
        // cannot hit a null tag.
        lblPlanDetails.setTag("");
        ll_HeaderDetails.setVisibility(View.VISIBLE);
        lblOk.setOnClickListener(new OnClick());
        lblSendRequest.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        lblScanAgain.setOnClickListener(new OnClick());
        lblOk.setTag("");

        // The root view must hold focus to receive key events. Only ACTION_DOWN of the back key is
        // handled, so each press pops once through the back-arrow handler.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        Utilities.logI("MeshAccountActivated screen opened");

        try {
            deviceId = ApplicationPreferences.getDeviceID(thisActivity);
            // Normalises both sides before comparing. For example, a device ID "AA:BB:CC:DD:EE:FF"
            // becomes "aabbccddeeff", and a code "AABBCCDDEEFF;guardian" gives part 0
            // "aabbccddeeff", so they match and the user is told they scanned the base.
            deviceId = deviceId.replace(":", "").toLowerCase();
            String qr_baseid = qrCode.split(";")[0].toLowerCase();
            Utilities.logI("Route deviceId : " + deviceId + "  mesh qr : " + qrCode);

            if (deviceId.equals(qr_baseid)) {
                showAlert(thisActivity.getResources().getString(R.string.btBaseCodeScanned));
                lblContactSupport.setVisibility(View.VISIBLE);
                lblContactSupport.setTag("Scan activation code on Gryhpon mesh repeater");
                // After this alert, lblOk shows the cancel_setup text, and OnClick treats that
                // text as "pop two screens".
                lblOk.setText(thisActivity.getResources().getString(R.string.cancel_setup));
                lblScanAgain.setVisibility(View.VISIBLE);
                setButtonBGWhite(lblContactSupport);
                setButtonBGWhite(lblOk);
                // Returning here skips the network fetch completely.
                return;
            }
        } catch (Exception ex) {

        }

        // Fetches only when the fragment has not been paused before; a returning instance goes
        // back instead of repeating the request.
        if (!getArguments().containsKey("oldInstance")) {
            if (!Utilities.haveInternet(thisActivity)) {
                // The "Back" tag makes lblOk pop exactly one screen, whatever its text says.
                lblOk.setTag("Back");
                showAlert(res.getString(R.string.no_strong_internet));
                return;
            }

            Utilities.logI("repeaterType : " + repeaterType);
            // A single-thread executor runs the three tasks strictly in order, and
            // QrCodePlanFetchTask blocks during its request, so endLoading runs only after the
            // fetch has finished. shutdown still lets the queued tasks complete.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_please_wait));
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
            // Fragment was paused before, go back instead of fetching again
            frmBackArrow.performClick();
        }
    }

    /**
     * Called from the worker thread when a fetch fails. For example, with disconnected at 0, the
     * first failure sets it to 1 and fetches again, and the second sets it to 2 and fetches again.
     * The third failure finds 2 not below 2, resets it to 0 and shows the failure alert, so the
     * user sees at most three attempts in total.
     */
    void RetyrAndShowOffline() {
        if (disconnected < 2) {
            disconnected++;
            // Each retry gets its own executor and its own loading indicator, started from inside
            // the failing task's thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.getting_plan_info));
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
            // The isAdded check keeps the UI update from running once the fragment is no longer
            // attached.
            if (isAdded())
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblOk.setTag("Back");
                        lblOk.setText(thisActivity.getResources().getString(R.string.cancel_setup));
                        setButtonBGWhite(lblOk);
                        showAlert(thisActivity.getResources().getString(R.string.scanning_the_activation_code_failed_Scan_again_OR_Please_contact_support));
                        lblContactSupport.setVisibility(View.VISIBLE);
                        setButtonBGWhite(lblContactSupport);
                        // "Error" is passed on as the message when the user opens customer
                        // support.
                        lblContactSupport.setTag("Error");
                        lblScanAgain.setVisibility(View.VISIBLE);
                    }
                });
        }
    }

    /**
     * Posts the change to the UI thread, so it can be called from worker threads. It hides the
     * account details and header and shows the message in the scroll view.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the cached feature list from tbl_OfflineCache using the key API_SERVER_URL +
     * feature_list + device ID. It expects JSON like
     * {"status":"ok","data":[{"feature_id":...,"enabled":...}]}. If there is no cached row, the
     * status is not "ok" or parsing fails, wired_repeater_setup keeps its current value. If the
     * feature appears more than once, the last entry wins.
     */
    void checkFeaturesList() {
        try {
            String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.feature_list) +
                    ApplicationPreferences.getDeviceID(thisActivity);
            // The query runs inside a transaction on the writable database that is marked
            // successful and always ended in the finally block.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cur;
            try {
                cur = dbConnect.getWritableDatabase().
                        rawQuery("select * from tbl_OfflineCache where unique_id = ?",
                                new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching row is read, and its JSON text comes from the "data" column.
            if (cur.getCount() > 0) {
                cur.moveToNext();
                String strResponse = cur.getString(cur.getColumnIndex("data"));
                try {
                    JSONObject obj = new JSONObject(strResponse);
                    String status = obj.getString("status");
                    Utilities.logI("checkFeaturesList MeshAccountActivatedFragment wired_repeater_setup strResponse status : " + status);
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray arr = obj.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj1 = arr.getJSONObject(i);
                            String feature_id = obj1.getString("feature_id");
                            boolean enabled = obj1.getBoolean("enabled");
                            if (feature_id.equals("wired_repeater_setup")) {
                                Utilities.logI("checkFeaturesList MeshAccountActivatedFragment wired_repeater_setup enabled : " + enabled);
                                wired_repeater_setup = enabled;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Utilities.logErrors("checkFeaturesList MeshAccountActivatedFragment : " + ex.getLocalizedMessage());
                }
            }
            cur.close();
        } catch (Exception ex) {
            Utilities.logErrors("checkFeaturesList MeshAccountActivatedFragment 2 : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Returns true only when the SIM is ready, the "mobile_data" setting reads 1 (1 is the default
     * when the setting is missing), and the reflective getMobileDataEnabled call returns true. Any
     * reflection failure is logged and gives false.
     */
    boolean checkMobileDataEnabled() {
        boolean simReady = false;
        TelephonyManager telephonyManager = (TelephonyManager) thisActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // The "mobile_data" setting is read from Settings.Global on API 17 and above and from
            // Settings.Secure on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                simReady = Settings.Global.getInt(thisActivity.getContentResolver(), "mobile_data", 1) == 1;
            else
                simReady = Settings.Secure.getInt(thisActivity.getContentResolver(), "mobile_data", 1) == 1;
        }
        Utilities.logI("checkMobileDataEnabled SIM_STATE_READY : " + simReady);
        if (simReady) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getMobileDataEnabled is hidden, so it is called through reflection
                Method method = Class.forName(connectivityManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                return (Boolean) method.invoke(connectivityManager);
            } catch (Exception ex) {
                Utilities.logErrors("checkMobileDataEnabled() : " + ex.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * Each bound view gets its own instance of this listener, but it keeps no state; it branches
     * on the view ID and reads the current tags and label texts.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.frmBackArrow : {
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                }
                case R.id.lblContactSupport : {
                    Utilities.logI("Clicked ContactSupport in Qrcode error case");
                    Bundle args = new Bundle();
                    args.putString("type", "Gryphon mesh setup");
                    try {
                        // The tag set by whichever alert is showing becomes the support message;
                        // if the tag is null, toString throws and an empty message is sent.
                        args.putString("message", lblContactSupport.getTag().toString());
                    } catch (Exception ex) {
                        args.putString("message", "");
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Fragment fragment = new CustomerSupportFragment();
                    fragment.setArguments(args);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                    transaction.addToBackStack("CustomerSupportFragment");
                    transaction.commit();
                    break;
                }
                case R.id.lblOk : {
                    // A "Back" tag always wins. With any other tag, the label text decides:
                    // exactly "OK" moves forward, the cancel_setup text pops this screen and the
                    // one before it, and any other text pops once.
                    if (lblOk.getTag().equals("Back")) {
                        thisActivity.getFragmentManager().popBackStack();
                    } else {
                        if (lblOk.getText().equals("OK")) {
                            Bundle args = new Bundle();
                            args.putString("qrcode", qrCode);
                            args.putString("device_type", device_type);
                            // The device type is matched case-insensitively. A Guardian always
                            // goes to PluginYourNextGryphonFragment with setup_type "wired",
                            // whatever the feature flag says. Any other type goes to that same
                            // fragment without setup_type when the flag is off, or to
                            // MeshSetupSelectFragment when it is on.
                            if (device_type.equalsIgnoreCase("Guardian")) {
                                Bundle args1 = new Bundle();
                                args1.putString("qrcode", qrCode);
                                args1.putString("device_type", device_type);
                                args1.putString("setup_type", "wired");
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                Fragment fragment = new PluginYourNextGryphonFragment();
                                fragment.setArguments(args1);
                                transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                transaction.replace(R.id.frmRoot, fragment, "PluginYourNextGryphonFragment");
                                transaction.addToBackStack("PluginYourNextGryphonFragment");
                                transaction.commit();
                            } else if (!wired_repeater_setup) {
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                Fragment fragment = new PluginYourNextGryphonFragment();
                                fragment.setArguments(args);
                                transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                transaction.replace(R.id.frmRoot, fragment, "PluginYourNextGryphonFragment");
                                transaction.addToBackStack("PluginYourNextGryphonFragment");
                                transaction.commit();
                            } else {
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                Fragment fragment = new MeshSetupSelectFragment();
                                fragment.setArguments(args);
                                transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                transaction.replace(R.id.frmRoot, fragment, "MeshSetupSelectFragment");
                                transaction.addToBackStack("MeshSetupSelectFragment");
                                transaction.commit();
                            }
                        } else if (lblOk.getText().toString().equals(thisActivity.getResources().getString(R.string.cancel_setup))) {
                            thisActivity.getFragmentManager().popBackStack();
                            thisActivity.getFragmentManager().popBackStack();
                        } else {
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    }
                    break;
                }
                case R.id.lblScanAgain : {
                    // Only the exact text "Scan again" pops back once to the previous screen. Any
                    // other text, such as the go_to_Settings label set for the firmware case, pops
                    // two screens and opens SoftwareUpdateFragment if there is internet, or else
                    // shows the no-internet alert.
                    if (lblScanAgain.getText().toString().equals("Scan again")) {
                        thisActivity.getFragmentManager().popBackStack();
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                        if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                            Bundle args = new Bundle();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Fragment fragment = new SoftwareUpdateFragment();
                            fragment.setArguments(args);
                            transaction.setCustomAnimations(R.animator.scalex_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            transaction.replace(R.id.frmRoot, fragment, "SoftwareUpdateFragment");
                            transaction.addToBackStack("SoftwareUpdateFragment");
                            transaction.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Does the blocking plan lookup for qrCode on an executor thread, then hands each outcome to
     * the UI thread or to RetyrAndShowOffline.
     */
    class QrCodePlanFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        /**
         * Changed only through setCancel and checked once, just before the request, so it cannot
         * stop a request that has already started.
         */
        boolean cancelTask = false;
        String packMessage = "";

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                ArrayList<FormDataModel> headers;
                OkHttpHelper okHelp;
                Utilities.logI("AccountActivated screen fetching plan details");
                // The raw qrCode, semicolons included, is appended straight to the plan API path.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.qrcode_code_plan_api) + qrCode;
                ArrayList<FormDataModel> form = new ArrayList<>();
                headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                okHelp = new OkHttpHelper(thisActivity);
                // Each phase (connect, write, read) gets 15 seconds. A timeout surfaces as an
                // exception and goes down the retry path.
                okHelp.setConnectionTimeout(15);
                okHelp.setWriteTimeout(15);
                okHelp.setReadTimeout(15);
                okHelp.setApiUrl(url);
                okHelp.setHeaders(headers);
                okHelp.setParameters(form);
                okHelp.setMethod("get");

                if (cancelTask)
                    return;

                // Blocks this worker thread. A body that is not valid JSON throws from the
                // JSONObject constructor into the outer catch, which retries.
                strResponse = okHelp.execute();
                JSONObject response = new JSONObject(strResponse);
                // hardware_type is optional; when data or the field is missing, device_type keeps
                // its previous value.
                try {
                    JSONObject data = response.getJSONObject("data");
                    device_type = data.getString("hardware_type");
                } catch (Exception ex) {
                }
                // A response with no "status" key updates nothing on screen; the executor's final
                // task still ends the loading indicator.
                if (response.has("status")) {
                    status = response.getString("status");
                    Utilities.logI("MeshAccountActivated screen fetching plan details status : " + status);
                    if (status.equals("success") || status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The stored base QR code decides the base kind. If the base
                                    // ends with ";guardian" and the scanned code does not, the
                                    // repeater is refused. If the base is not that kind, the
                                    // scanned code ends with ";guardian" and the wired feature is
                                    // off, the user is asked to update firmware instead.
                                    String mesh_status = ApplicationPreferences.getQrCode(thisActivity).toLowerCase().endsWith(";guardian") ? "gryphonmini" : "gryphon";
                                    if (mesh_status.equals("gryphonmini") && !qrCode.toLowerCase().endsWith(";guardian")) {
                                        showAlert(thisActivity.getResources().getString(R.string.adding_gryphon_as_a_repeater));
                                        lblContactSupport.setVisibility(View.VISIBLE);
                                        lblContactSupport.setTag("Adding Gryphon as a repeater is not allowed when Gryphon Guardian is base");
                                        lblOk.setText(thisActivity.getResources().getString(R.string.cancel_setup));
                                        setButtonBGWhite(lblOk);
                                        setButtonBGWhite(lblContactSupport);
                                        lblScanAgain.setVisibility(View.VISIBLE);
                                        return;
                                    } else if (!wired_repeater_setup && qrCode.toLowerCase().endsWith(";guardian")) {
                                        lblTitle.setText(res.getString(R.string.setup_guardian));
                                        showAlert(thisActivity.getResources().getString(R.string.setup_meshRepeater_update_fw_to_configure));
                                        lblContactSupport.setVisibility(View.VISIBLE);
                                        lblContactSupport.setTag(thisActivity.getResources().getString(R.string.in_order_to_setup_the_mesh_repeater));
                                        lblOk.setText(thisActivity.getResources().getString(R.string.cancel_setup));
                                        // Relabelling lblScanAgain sends its click down the branch
                                        // that opens SoftwareUpdateFragment instead of rescanning.
                                        lblScanAgain.setText(thisActivity.getResources().getString(R.string.go_to_Settings));
                                        setButtonBGWhite(lblOk);
                                        setButtonBGWhite(lblContactSupport);
                                        lblScanAgain.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                } catch (Exception ex) {
                                }
                                // Reached when no block applies, or when the checks throw. The
                                // click then runs OnClick's lblOk branch, so where it goes depends
                                // on lblOk's tag and text at this moment.
                                lblOk.performClick();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs for every status other than "success" or "ok", before the
                                // message is checked; later alerts may relabel lblOk again.
                                lblOk.setText(thisActivity.getResources().getString(R.string.scan_again));
                                sc_account_details.setVisibility(View.VISIBLE);
                                llAccountStatusDetails.setVisibility(View.GONE);
                            }
                        });
                        if (response.has("message")) {
                            String message = response.getString("message");
                            Utilities.logI("MeshAccountActivated screen fetching plan details message : " + message);
                            // Both spellings of the invalid-code message lead to the same alert
                            // and hide the back arrow.
                            if (message.equals("invalid qr code") || message.equals("invalid-qr-code")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(thisActivity.getResources().getString(R.string.invalid_qr_scanned_mesh));
                                        frmBackArrow.setVisibility(View.GONE);
                                        lblContactSupport.setVisibility(View.VISIBLE);
                                        lblContactSupport.setTag(thisActivity.getResources().getString(R.string.invalid_qr_scanned_mesh));
                                        lblOk.setText(thisActivity.getResources().getString(R.string.cancel_setup));
                                        setButtonBGWhite(lblOk);
                                        setButtonBGWhite(lblContactSupport);
                                        lblScanAgain.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else if (message.equals("device not reachable")) {
                                RetyrAndShowOffline();
                            } else if (message.equals("request timeout")) {
                                RetyrAndShowOffline();
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The message goes through checkForTokenInvalidMsg before
                                        // it is displayed, but the raw message is kept as the
                                        // support tag.
                                        showAlert(Utilities.checkForTokenInvalidMsg(message));
                                        lblContactSupport.setVisibility(View.VISIBLE);
                                        lblContactSupport.setTag(message);
                                        setButtonBGWhite(lblContactSupport);
                                    }
                                });
                            }
                        } else {
                            Utilities.logI("message node not received");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlert(thisActivity.getResources().getString(R.string.invalid_qr_scanned_mesh));
                                    // With the back arrow hidden, the user leaves through cancel
                                    // setup, which pops twice, or through contact support.
                                    frmBackArrow.setVisibility(View.GONE);
                                    lblContactSupport.setVisibility(View.VISIBLE);
                                    setButtonBGWhite(lblContactSupport);
                                    lblOk.setText(thisActivity.getResources().getString(R.string.cancel_setup));
                                    setButtonBGWhite(lblOk);
                                    lblContactSupport.setTag(thisActivity.getResources().getString(R.string.invalid_qr_scanned_mesh));
                                }
                            });
                        }
                    }
                }
            } catch (Exception ex) {
                // Any network or parsing exception in this task ends up here and counts as one
                // failed attempt for RetyrAndShowOffline.
                Utilities.logI("MeshAccountActivated screen fetching plan details timeout : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                RetyrAndShowOffline();
            }
        }
    }

    /**
     * Looks up cached Wi-Fi settings in tbl_OfflineCache, keyed by the wifi_settings_api string
     * alone, and replaces the placeholder phrase in message_wifi_and_mobile with a quoted SSID.
     * primary-network is applied first and primary-2.4 second, so the 2.4 SSID only takes effect
     * if the placeholder is still there, for example when primary-network is absent. With SSID
     * "Home", the placeholder becomes "'Home'".
     */
    void getGryphonBaseWiFiName() {
        try {
            String unique_id = thisActivity.getResources().getString(R.string.wifi_settings_api);
            String strResponse = "";
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cur;
            try {
                cur = dbConnect.getWritableDatabase().
                        rawQuery("select * from tbl_OfflineCache where unique_id = ?",
                                new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // With no cached row the method returns and message_wifi_and_mobile is left unchanged.
            if (cur.getCount() <= 0)
                return;

            cur.moveToNext();
            strResponse = cur.getString(cur.getColumnIndex("data"));
            try {
                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status") && obj.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data.has("wifi_settings")) {
                        JSONObject wifi_settings = data.getJSONObject("wifi_settings");
                        if (wifi_settings.has("primary-network")) {
                            JSONObject dual_band_network = wifi_settings.getJSONObject("primary-network");
                            String ssid = dual_band_network.getString("ssid");
                            message_wifi_and_mobile = message_wifi_and_mobile.replace("Gryphon base", "'" + ssid + "'");
                        }
                        if (wifi_settings.has("primary-2.4")) {
                            JSONObject two_point_four_network = wifi_settings.getJSONObject("primary-2.4");
                            String ssid = two_point_four_network.getString("ssid");
                            message_wifi_and_mobile = message_wifi_and_mobile.replace("Gryphon base", "'" + ssid + "'");
                        }
                    } else {
                        Utilities.logErrors("wifi_settings object not found in response");
                    }
                }
            } catch (Exception ex) {}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restyles a label with the orange border drawable and orange text; each alert path calls it
     * on the buttons it shows.
     */
    void setButtonBGWhite(TextView lbl) {
        lbl.setBackground(res.getDrawable(R.drawable.border_edittext_orange));
        lbl.setTextColor(res.getColor(R.color.gryphon_orange));
    }

}
