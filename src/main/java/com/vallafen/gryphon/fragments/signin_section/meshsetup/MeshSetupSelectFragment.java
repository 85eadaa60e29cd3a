/*
 * Lets the user choose a wired or a wireless repeater setup, then opens
 * PluginYourNextGryphonFragment with the qrcode, device_type and setup_type arguments. init reads
 * the qrcode and device_type arguments into fields that are passed on, and also saves the QR code
 * to preferences. A wireless choice for a Guardian while mobile data is on swaps the chooser for
 * an error panel instead. That panel's message may have its placeholder replaced by a network SSID
 * from the offline cache table, and its OK button acts as back.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class MeshSetupSelectFragment extends Fragment {
    View v;
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    /**
     * Taken from the host activity, which has to be a ParentActivity because onCreateView casts
     * it.
     */
    DatabaseConnection dbConnect;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblWiredSetup)
    TextView lblWiredSetup;
    @BindView(R.id.lblWirelessSetup)
    TextView lblWirelessSetup;
    @BindView(R.id.lblErrorMsg)
    TextView lblErrorMsg;
    @BindView(R.id.sc_selectsetupType)
    ScrollView sc_selectsetupType;
    @BindView(R.id.rl_error)
    RelativeLayout rl_error;
    /**
     * Defaults to an empty string, so the comparisons and bundle puts still work when an argument
     * is missing.
     */
    String qrCode = "";
    String repeaterType = "";
    /**
     * Set when the error panel is shown, and may be rewritten with a cached SSID before it is
     * displayed.
     */
    String message_wifi_and_mobile = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((ParentActivity) thisActivity).dbConnect;

        if (v == null)
            v = inflater.inflate(R.layout.fragment_mesh_setup_select, container, false);
        unbinder = ButterKnife.bind(this, v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        if (getArguments() != null && getArguments().containsKey("qrcode")) {
            qrCode = getArguments().getString("qrcode");
            // The scanned code is kept in preferences as well as in the field.
            ApplicationPreferences.setMeshQrCode(thisActivity, qrCode);
        }
        if (getArguments() != null && getArguments().containsKey("device_type")) {
            repeaterType = getArguments().getString("device_type");
        }
        frmBackArrow.setOnClickListener(new OnClick());
        lblWiredSetup.setOnClickListener(new OnClick());
        lblWirelessSetup.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());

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
        // The comparisons ignore case; any other type keeps the layout's default title.
        if (repeaterType.equalsIgnoreCase("gryphon")) {
            lblTitle.setText(res.getString(R.string.setup_gryphon));
        } else if (repeaterType.equalsIgnoreCase("guardian")) {
            lblTitle.setText(res.getString(R.string.setup_guardian));
        }
    }

    @Override
    public void onResume() {

        // Hides the host's bottom bar before the superclass call, and only for HomeActivity hosts.
        if (thisActivity instanceof HomeActivity)
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblWiredSetup:
                    openPLuginYourFragment("wired");
                    break;
                case R.id.lblWirelessSetup:
                    try {
                        // Only a Guardian type, in any letter case, with mobile data on shows the
                        // error panel. For example, "guardian" with data on shows the panel, while
                        // "gryphon" goes straight to the next screen.
                        boolean mobileDataEnabled = checkMobileDataEnabled();
                        Utilities.logI("checkMobileDataEnabled : " + mobileDataEnabled + " repeaterType : " + repeaterType);
                        if (repeaterType.equalsIgnoreCase("Guardian") && mobileDataEnabled) {
                            message_wifi_and_mobile = res.getString(R.string.wifi_mobile_data_both_enabled);
                            // Must run after the message is set, because it rewrites
                            // message_wifi_and_mobile in place; the label is given the result
                            // afterwards.
                            getGryphonBaseWiFiName();
                            rl_error.setVisibility(View.VISIBLE);
                            sc_selectsetupType.setVisibility(View.GONE);
                            lblErrorMsg.setText(message_wifi_and_mobile);
                        } else {
                            openPLuginYourFragment("wireless");
                        }
                    } catch (Exception e) {
                        Utilities.logI("while checking the Mobile data connection : " + e.getLocalizedMessage());
                        // If the check fails, the wireless setup opens anyway instead of blocking
                        // the user.
                        openPLuginYourFragment("wireless");
                    }
                    break;
                case R.id.lblOk:
                    // OK on the error panel leaves the screen through the same back path.
                    frmBackArrow.performClick();
                    break;
            }
        }
    }

    /**
     * The next screen reads all three arguments; qrCode and repeaterType may be empty strings.
     */
    void openPLuginYourFragment(String slectedSetupType) {
        Utilities.logI("Repeater setup type selected as : " + slectedSetupType);
        Bundle bundle = new Bundle();
        bundle.putString("qrcode", qrCode);
        bundle.putString("device_type", repeaterType);
        bundle.putString("setup_type", slectedSetupType);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        PluginYourNextGryphonFragment frag = new PluginYourNextGryphonFragment();
        frag.setArguments(bundle);
        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
        ft.replace(R.id.frmRoot, frag, PluginYourNextGryphonFragment.class.getSimpleName());
        ft.addToBackStack(PluginYourNextGryphonFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Returns true only when a SIM is ready, the mobile_data setting is 1 (it defaults to 1 when
     * unset), and ConnectivityManager's getMobileDataEnabled, called by reflection, returns true.
     * Any reflection failure is logged and gives false.
     */
    boolean checkMobileDataEnabled() {
        boolean simStateReady = false;
        TelephonyManager telephony = (TelephonyManager) thisActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // SIM states other than absent or ready leave the flag false.
        switch (telephony.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simStateReady = false;
                break;
            case TelephonyManager.SIM_STATE_READY:
                int settingNo;
                // The mobile_data setting is read from Settings.Global on API 17 and above, and
                // from Settings.Secure below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    settingNo = Settings.Global.getInt(thisActivity.getContentResolver(), "mobile_data", 1);
                } else {
                    settingNo = Settings.Secure.getInt(thisActivity.getContentResolver(), "mobile_data", 1);
                }
                if (settingNo == 1) {
                    simStateReady = true;
                }
                break;
        }

        Utilities.logI("checkMobileDataEnabled SIM_STATE_READY : " + simStateReady);
        if (simStateReady) {
            try {
                ConnectivityManager dataManager;
                dataManager = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method dataMtd;

                // Looks the method up on the manager's runtime class and makes it accessible,
                // because it is not part of the public SDK.
                dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
                dataMtd.setAccessible(true);
                return (Boolean) dataMtd.invoke(dataManager);

            } catch (Exception e) {
                Utilities.logErrors("checkMobileDataEnabled() : " + e.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * Reads the cached response whose unique_id equals the wifi_settings_api string. If its status
     * is ok, replaces the literal "Gryphon base" in the message with the quoted SSID; for example,
     * an ssid of Home puts 'Home' where Gryphon base was.
     */
    void getGryphonBaseWiFiName() {
        try {
            String wifi_settings_api = thisActivity.getResources().getString(R.string.wifi_settings_api);

            // The query runs in a transaction that is marked successful only if rawQuery returns;
            // endTransaction in the finally block closes it either way.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor tempCursor;
            try {
                tempCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + wifi_settings_api + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            try {

            if (tempCursor.getCount() > 0) {
                // Only the first matching row is used.
                tempCursor.moveToNext();
                String apiResponseString = tempCursor.getString(tempCursor.getColumnIndex("data"));
                // A malformed cached response leaves the message unchanged
                try {
                    JSONObject responseArray = new JSONObject(apiResponseString);
                    if (responseArray.has("status") && responseArray.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject wifiSettingsArray = responseArray.getJSONObject("data");
                        if (wifiSettingsArray.has("wifi_settings")) {
                            JSONObject billingobject = wifiSettingsArray.getJSONObject("wifi_settings");
                            if (billingobject.has("primary-network")) {
                                String primaryNetworkSSID = billingobject.getJSONObject("primary-network").getString("ssid");
                                message_wifi_and_mobile = message_wifi_and_mobile.replace("Gryphon base", "\'" + primaryNetworkSSID + "\'");
                            }
                            // When both primary-network and primary-2.4 are present, the first
                            // replacement already removes the placeholder, so this one matches
                            // nothing and the primary-network SSID is the one shown.
                            if (billingobject.has("primary-2.4")) {
                                String primaryNetworkSSID = billingobject.getJSONObject("primary-2.4").getString("ssid");
                                message_wifi_and_mobile = message_wifi_and_mobile.replace("Gryphon base", "\'" + primaryNetworkSSID + "\'");
                            }
                        } else
                            Utilities.logErrors("wifi_settings object not found in response");
                    }
                } catch (Exception ignored) {
                }
            }
            } finally {
                // Closes the cursor whether or not reading the row or parsing succeeds.
                tempCursor.close();
            }
        } catch (Exception e) {
            // A database error, or a missing data column, ends here and leaves the message as it
            // was.
            e.printStackTrace();
        }
    }
}
