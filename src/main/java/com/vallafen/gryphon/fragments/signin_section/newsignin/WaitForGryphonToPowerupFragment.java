/*
 * Runs the setup step that waits for a device to come online. It polls a device-connection-status
 * endpoint in the background and shows one of four panels: waiting, blinking light seen, no
 * blinking, or no internet. init starts polling through startTimer, and each timer tick hands a
 * CheckDeviceConnectionTask to its own executor thread. Every non-online result goes to
 * checkAndGo, which reschedules the poll or gives up once 180 seconds have passed since
 * get_base_data_timeout. An online result stops the timer and reveals the pairing buttons, whose
 * taps run the permission check, the location check and then pairingAction. The timer, the start
 * time and viewDestroyed are shared between the UI thread and the polling threads.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WaitForGryphonToPowerupFragment extends Fragment {

    /**
     * One of four panels; every state change in this class sets rlBlinkingLight,
     * rlBlinkingLightWaiting, rlNoBlinking and rlNoIntenret together, so that exactly one of them
     * is VISIBLE.
     */
    @BindView(R.id.rlBlinkingLight)
    RelativeLayout rlBlinkingLight;
    @BindView(R.id.rlBlinkingLightWaiting)
    RelativeLayout rlBlinkingLightWaiting;
    @BindView(R.id.rlNoBlinking)
    RelativeLayout rlNoBlinking;
    @BindView(R.id.rlNoIntenret)
    RelativeLayout rlNoIntenret;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.lblNoBlinkingInfo)
    TextView lblNoBlinkingInfo;
    @BindView(R.id.lblNextNoBlinking)
    TextView lblNextNoBlinking;
    @BindView(R.id.gifBlinkingLED)
    GifImageView gifBlinkingLED;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.lblWhenOnlineLightBilnk)
    TextView lblWhenOnlineLightBilnk;
    @BindView(R.id.lblRetry)
    TextView lblRetry;
    @BindView(R.id.lblHeaderWaiting)
    TextView lblHeaderWaiting;
    @BindView(R.id.lblBlinkingWaitingOnline)
    TextView lblBlinkingWaitingOnline;
    @BindView(R.id.lblCancelSetup)
    TextView lblCancelSetup;
    @BindView(R.id.lblPPPoEStaticIP)
    TextView lblPPPoEStaticIP;
    @BindView(R.id.img_help_pppoe)
    ImageView img_help_pppoe;
    @BindView(R.id.lblCancelInfo)
    public TextView lblCancelInfo;
    @BindView(R.id.lblInfoMessage)
    public TextView lblInfoMessage;
    @BindView(R.id.lblInfoMessage2)
    public TextView lblInfoMessage2;


    @BindView(R.id.lblInfoMessageImage)
    public TextView lblInfoMessageImage;

    /**
     * Info overlay filled by showPopup; while it is VISIBLE, the back arrow and the hardware back
     * key only hide it.
     */
    @BindView(R.id.rl_info_screen)
    public RelativeLayout rl_info_screen;
    @BindView(R.id.lblheaderNoBlinking)
    TextView lblheaderNoBlinking;

    @BindView(R.id.lblOk)
    TextView lblOk;

    /**
     * Captured in onCreateView and also used from polling threads to reach resources, preferences
     * and runOnUiThread.
     */
    Activity thisActivity;
    /**
     * Kept across onDestroyView, so a return from the back stack reuses this view tree;
     * onCreateView tests it for null to tell a first creation from a return.
     */
    View v;
    Unbinder unbinder;

    /**
     * Time of the last accepted Next or PPPoE tap, passed with the current time to
     * Utilities.canEnableBackPress; it starts at 0 and is updated only after the internet check
     * passes.
     */
    long last_next_pressed_time = 0;
    /**
     * Connection type from the last accepted tap, "dhcp" or "pppoe/staticIP", passed to the
     * pairing fragment under the key selected_type; it stays empty until such a tap.
     */
    String selected_type = "";

    Resources res;
    DatabaseConnection dbConnect;

    /**
     * Request codes: REQUEST_ENABLE_BT comes back in onActivityResult and LOCATION_ON in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_ENABLE_BT = 1001;
    public final static int LOCATION_ON = 1002;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast means the fragment works only when hosted by MainActivity.
        dbConnect = ((MainActivity) thisActivity).dbConnect;
        // Reset on every view creation, so checkAndGo may reschedule polls again after a return
        // from the back stack.
        viewDestroyed = false;
        // On a first creation, any stale oldInstance flag is dropped so that init starts polling.
        // When v already exists, the flag written in onPause stays, and init leaves the panels as
        // they were.
        if (v == null && getArguments() != null)
            getArguments().remove("oldInstance");
        if (v == null)
            v = inflater.inflate(R.layout.fragment_wait_for_gryphon_to_powerup_new, container, false);
        unbinder = ButterKnife.bind(this, v);

        // From API 23 the status bar is white and the navigation bar uses black_trans1.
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
        viewDestroyed = true;
        stopTimer();
    }

    /**
     * Gives every clickable view an OnClick handler and sends hardware back to the back arrow. It
     * then fills the texts for the stored setup type and, only when oldInstance is absent, shows
     * the waiting panel and starts polling.
     */
    void init(View v1) {
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblNextNoBlinking.setOnClickListener(new OnClick());
        lblPPPoEStaticIP.setOnClickListener(new OnClick());
        img_help_pppoe.setOnClickListener(new OnClick());
        lblCancelInfo.setOnClickListener(new OnClick());
        rl_info_screen.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());
        lblRetry.setOnClickListener(new OnClick());
        lblCancelSetup.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());

        // The root view needs focus to receive the hardware back key. That key is turned into a
        // back-arrow click, so both paths share the overlay and timer handling.
        v1.setFocusableInTouchMode(true);
        v1.requestFocus();
        v1.setOnKeyListener(new View.OnKeyListener() {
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
        // The no-blinking texts are set before the setup-type branch because the guardian branch
        // edits them in place.
        img_help_pppoe.setVisibility(View.VISIBLE);
        lblheaderNoBlinking.setText(res.getString(R.string.gryphon_is_most_likely_not_connected_to_internet));
        lblNoBlinkingInfo.setText(res.getString(R.string.no_blinking_light_info_new));

        // Compared case-insensitively. A type other than gryphon or guardian only gets the Gryphon
        // animation and keeps the layout's default texts.
        String type_selected=ApplicationPreferences.getSetupType(thisActivity);

        if(type_selected.equalsIgnoreCase("gryphon")){
            gifBlinkingLED.setBackgroundResource(R.drawable.wait_for_gryphon_to_power_up);
            lblTitle.setText(res.getString(R.string.setup_gryphon));
            lblHeaderWaiting.setText(res.getString(R.string.gryphon_is_not_online_yet));
            lblBlinkingWaitingOnline.setText(res.getString(R.string.wait_for_gryphon_to_power_up));
            lblHeader.setText(thisActivity.getResources().getString(R.string.gryphon_is_online));
            lblWhenOnlineLightBilnk.setText( thisActivity.getResources().getString(R.string.when_ready_to_pair));
        }else if(type_selected.equalsIgnoreCase("guardian")){

            gifBlinkingLED.setBackgroundResource(R.drawable.wait_for_guardian_to_power_up);

            lblTitle.setText(res.getString(R.string.setup_guardian));

            lblHeaderWaiting.setText(thisActivity.getResources().getString(R.string.gryphon_guardian_is_not_online_yet));

            lblBlinkingWaitingOnline.setText(res.getString(R.string.wait_for_guardian_to_power_up));

            lblHeader.setText(thisActivity.getResources().getString(R.string.gryphon_guardian_is_Online));

            lblWhenOnlineLightBilnk.setText(res.getString(R.string.when_ready_to_pair_gtryphon_guardain_light_will_blink_white));

            lblNext.setText(res.getString(R.string.yes_i_see_white_light));

            try {
                // Every "Gryphon" in the text becomes "Gryphon Guardian"; for example, "Gryphon is
                // offline" becomes "Gryphon Guardian is offline". A failure leaves the text as it
                // was.
                String header_text = lblheaderNoBlinking.getText().toString().replace("Gryphon", "Gryphon Guardian");
                lblheaderNoBlinking.setText(header_text);
                String header_text_info = lblNoBlinkingInfo.getText().toString().replace("Gryphon", "Gryphon Guardian");
                lblNoBlinkingInfo.setText(header_text_info);
            }catch (Exception e){}
        }else {
            gifBlinkingLED.setBackgroundResource(R.drawable.wait_for_gryphon_to_power_up);
        }

        try {
            final GifDrawable gifDrawable=(GifDrawable)gifBlinkingLED.getDrawable();
            gifDrawable.addAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationCompleted(int i) {
                }
            });
        }catch(Exception e){

        }

        // A missing key means a first showing. The waiting panel appears, the 180-second window
        // opens, and the first poll runs after 3000 ms.
        if (!getArguments().containsKey("oldInstance")) {
            rlBlinkingLightWaiting.setVisibility(View.VISIBLE);
            rlBlinkingLight.setVisibility(View.GONE);
            rlNoBlinking.setVisibility(View.GONE);
            rlNoIntenret.setVisibility(View.GONE);
            get_base_data_timeout = System.currentTimeMillis();
            Utilities.logI("WaitForGryphonPowerupFragment Calling the CheckDeviceConnectionTask using timer first time");

            startTimer(3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read back in init, where it suppresses the restart of polling when the kept view is reused.
        if (getArguments()!=null)
            getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read. That is the coarse-location entry, or the
        // fine-location entry when the shorter request from OnClick was used.
        if (requestCode == LOCATION_ON) {
            // If request is cancelled, the result arrays are empty.

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkGpsEnabled();
            }
            else {
                // On denial, the dialog can only be closed with OK. OK opens this app's details
                // settings so the user can grant location there.
                new AlertDialog.Builder(thisActivity)
                        .setTitle(thisActivity.getResources().getString(R.string.alert_header)).setCancelable(false)
                        .setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String packageName = thisActivity.getPackageName();
                                Intent intent;
                                try {
                                    intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + packageName));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        })
                        .setMessage(thisActivity.getResources().getString(R.string.location_permission_is_denied_for_this_app))
                        .create().show();
            }
        }
    }

    /**
     * Goes to pairingAction when either the GPS or the network location provider is enabled. When
     * both are off, it offers the system location settings instead and does not continue to
     * pairing afterwards, so the user has to tap Next again.
     */
    void checkGpsEnabled() {
        LocationManager mLocationManager = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider query that throws counts as disabled.
        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
            dialog.setMessage(thisActivity.getResources().getString(R.string.gps_is_disabled));
            dialog.setPositiveButton(thisActivity.getResources().getString(R.string.enable_gps), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    thisActivity.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
        } else {
            pairingAction();
        }
    }

    /**
     * Restarts polling from the Ok and Retry buttons. Without internet it only shows an alert and
     * leaves the current panel in place.
     */
    void RetryCheckDeviceConnection(){
        if(!Utilities.haveInternet(thisActivity)){
            Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
        }else {
            // Resetting the start time gives the retry a new full 180 seconds; the first poll runs
            // after 3000 ms.
            get_base_data_timeout = System.currentTimeMillis();
            startTimer(3000);
            rlBlinkingLightWaiting.setVisibility(View.VISIBLE);
            rlBlinkingLight.setVisibility(View.GONE);
            rlNoBlinking.setVisibility(View.GONE);
            rlNoIntenret.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the pairing fragment for the stored setup type and passes selected_type to it. For
     * Gryphon, Bluetooth must exist and be enabled first.
     */
    void pairingAction() {
        // Polling stops before any branch, so it stays stopped even when Bluetooth is missing or
        // the enable prompt is declined.
        stopTimer();

        // equalsIgnoreCase also matches the lowercase guardian value that init compares against.
        if (ApplicationPreferences.getSetupType(thisActivity).equalsIgnoreCase("Guardian")) {  //Guardian
            Bundle args = new Bundle();
            args.putString("selected_type", selected_type);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            PairingGuardianWithThisAppFragment fragment = new PairingGuardianWithThisAppFragment();
            fragment.setArguments(args);
            fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                    R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
            fragmentTransaction.replace(R.id.frmRoot, fragment, "PairingGuardianWithThisAppFragment");
            fragmentTransaction.addToBackStack("PairingGuardianWithThisAppFragment");
            fragmentTransaction.commit();
        } else { //Gryphon
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth; only an alert is shown.
            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.your_device_doesnot_support_bluetooth));
                    }
                });
            } else {
                // A disabled adapter triggers the system enable prompt. On RESULT_OK,
                // onActivityResult calls pairingAction again, which then reaches the branch below.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    Bundle args = new Bundle();
                    args.putString("selected_type", selected_type);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    PairingGryphonWithThisAppFragment fragment = new PairingGryphonWithThisAppFragment();
                    fragment.setArguments(args);
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, fragment, "PairingGryphonWithThisAppFragment");
                    fragmentTransaction.addToBackStack("PairingGryphonWithThisAppFragment");
                    fragmentTransaction.commit();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result leaves the user on this screen with polling already stopped.
        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                pairingAction();
            }
        }
    }

    /**
     * Shows the info overlay with message. lblCancelInfo, a tap on the overlay, or back hides it
     * again.
     */
    public void showPopup(View v, String message) {
        rl_info_screen.setVisibility(View.VISIBLE);
        lblInfoMessage.setText(message);
    }

    /**
     * Wall-clock start, in milliseconds, of the current 180-second polling window. It is written
     * on the UI thread and read by checkAndGo on polling threads.
     */
    long get_base_data_timeout = 0;
    /**
     * Volatile because onDestroyView sets it on the UI thread and checkAndGo reads it on a polling
     * thread.
     */
    volatile boolean viewDestroyed = false;

    /**
     * Runs on the polling thread after every poll that did not find the device online, including
     * failed or unparsable responses. Once 180 seconds have passed since get_base_data_timeout,
     * polling stops and the "no blinking" panel is shown. Otherwise, unless the view has been
     * destroyed, the timer is rebuilt, so the
     * next poll comes 10 seconds after this one ends. Integer division means 179999 ms counts as
     * 179 s and polling goes on.
     */
    void checkAndGo(boolean finalTask){
        long urlTimeout = System.currentTimeMillis() - get_base_data_timeout;
        long urlTimeoutInSeconds = urlTimeout / 1000;
        Utilities.logI("CheckDeviceConnectionTask isOnline timeout : " + urlTimeoutInSeconds);
        // For example, if the window opened at t=0 and a poll ends at t=185000 ms, the result is
        // 185 s and this branch runs.
        if (urlTimeoutInSeconds >= 180) {
            Utilities.logI("CheckDeviceConnectionTask isOnline timeout : and navigating to 'Gryphon is most likely not connected to the Internet' screen ");
            stopTimer();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every task created by startTimer passes false, so on that path only the
                    // panel changes and no alert appears.
                    if(finalTask) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    rlBlinkingLightWaiting.setVisibility(View.GONE);
                    rlBlinkingLight.setVisibility(View.GONE);
                    rlNoBlinking.setVisibility(View.VISIBLE);
                    rlNoIntenret.setVisibility(View.GONE);
                }
            });
        }else{
            // The flag is checked under the lock that startTimer and stopTimer also take. If
            // onDestroyView runs first, no new timer is built; if it runs after, its stopTimer
            // cancels the new one.
            synchronized (this) {
                if (!viewDestroyed)
                    startTimer(10000);
            }
        }
    }

    /**
     * Makes one status request. It stops polling and shows a panel when there is no internet or
     * the device reports it is connected; every other outcome, thrown exceptions included, goes to
     * checkAndGo.
     */
    class CheckDeviceConnectionTask implements Runnable{
        /**
         * Raw response body and parsed status of this task's single request.
         */
        String strResponse = "", status = "";
        boolean cancelTask = false,finalTask=true;
        boolean isOnline=false;
        /**
         * Passed on to checkAndGo, where it decides whether the timeout also shows an alert.
         */
        public CheckDeviceConnectionTask(boolean finalTask){
            this.finalTask=finalTask;
        }

        @Override
        public void run() {
            try{
                // Without internet the timer stops and the no-internet panel is shown; polling
                // resumes only through Retry or Ok.
                if(!Utilities.haveInternet(thisActivity)){
                    Utilities.logI("WaitForGryphonPowerupFragment CheckDeviceConnectionTask, No internet & showing No internet screen");
                    stopTimer();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlBlinkingLightWaiting.setVisibility(View.GONE);
                            rlBlinkingLight.setVisibility(View.GONE);
                            rlNoBlinking.setVisibility(View.GONE);
                            rlNoIntenret.setVisibility(View.VISIBLE);
                        }
                    });
                }else {
                    Utilities.logI("WaitForGryphonPowerupFragment CheckDeviceConnectionTask");
                    // The address is the API_SERVER_URL resource, then device-connection-status/,
                    // then the stored QR code, joined as plain strings.
                    String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-connection-status/" + ApplicationPreferences.getQrCode(thisActivity);

                    ArrayList<FormDataModel> parameters = new ArrayList<>();
                    ArrayList<FormDataModel> headerParams = new ArrayList<>();

                    headerParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    // The stored token is sent unchanged as the Authorization header value.
                    headerParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                    OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                    okHttpHelper.setConnectionTimeout(65);
                    okHttpHelper.setWriteTimeout(65);
                    okHttpHelper.setReadTimeout(65);

                    okHttpHelper.setApiUrl(API_URL);
                    okHttpHelper.setHeaders(headerParams);
                    okHttpHelper.setParameters(parameters);
                    okHttpHelper.setMediaType(MultipartBody.FORM);
                    okHttpHelper.setMethod("get");
                    // cancelTask starts false and is checked once, just before the request goes
                    // out.
                    if (cancelTask) return;
                    strResponse = okHttpHelper.execute();

                    // A body that is not a JSON object throws here and ends in the catch, which
                    // treats it like an offline answer.
                    JSONObject json = new JSONObject(strResponse);
                    if(json.has("status")) {
                        status = json.getString("status");
                        Utilities.logI("WaitForGryphonPowerupFragment screen CheckDeviceConnectionTask status : " + status);
                        // Only status success or ok, with data.isConnected true, counts as online.
                        // For example, {"status":"ok","data":{"isConnected":false}} goes to
                        // checkAndGo, and data without isConnected throws from getBoolean and
                        // reaches the catch.
                        if (status.equals("success") || status.equals("ok")) {
                            if (json.has("data")) {
                                JSONObject data = json.getJSONObject("data");
                                isOnline=data.getBoolean("isConnected");
                                Utilities.logI("CheckDeviceConnectionTask isOnline : " + isOnline);
                                if(!isOnline){
                                    checkAndGo(finalTask);
                                }else {
                                    Utilities.logI("CheckDeviceConnectionTask isOnline : " + isOnline+" showing Blinking light image and button");
                                    // The timer stops before the UI changes, so no later tick can
                                    // switch the panel back to waiting.
                                    stopTimer();
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            (new Handler()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    rlBlinkingLightWaiting.setVisibility(View.GONE);
                                                    rlBlinkingLight.setVisibility(View.VISIBLE);
                                                    rlNoBlinking.setVisibility(View.GONE);
                                                    rlNoIntenret.setVisibility(View.GONE);
                                                }
                                            }, 1000);
                                        }
                                    });
                                }
                            }else{
                                checkAndGo(finalTask);
                            }
                        } else {
                            checkAndGo(finalTask);
                        }
                    }else{
                        checkAndGo(finalTask);
                    }
                }
            }catch(Exception e){
                // Network errors, timeouts and JSON errors all arrive here and keep polling alive
                // through checkAndGo.
                Utilities.logI("WaitForGryphonPowerupFragment CheckDeviceConnectionTask timeout : "+e.getLocalizedMessage());
                checkAndGo(finalTask);
            }

        }
    }

    //run timer task to get the onlineStatus
    Timer timer = new Timer();
    /**
     * Replaces any running timer with a new one that fires after delayMs and then every 10000 ms.
     * The first tick comes 3000 ms after a start or retry, and 10000 ms after checkAndGo
     * reschedules.
     */
    synchronized void startTimer(int delayMs) {
        try {
            stopTimer();
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Each tick gets its own single-thread executor, so the network call never
                    // holds the timer thread; shutdown lets the submitted check finish, then ends
                    // that thread. Ticks keep coming at the fixed rate, so a check still running
                    // at the next tick overlaps a new one, and whichever ends first without an
                    // online result rebuilds the timer.
                    ExecutorService EXEC = Executors.newSingleThreadExecutor();
                    EXEC.submit(new CheckDeviceConnectionTask(false));
                    EXEC.shutdown();
                }
            }, delayMs, 10000);
        }catch(Exception e){
            Utilities.logI("Start timer error in MeshPairingWiredAppFragment : "+e.getLocalizedMessage());
        }
    }
    /**
     * Cancelling an already cancelled Timer has no effect, so callers may call this repeatedly;
     * any exception is ignored.
     */
    synchronized void stopTimer() {
        try {
            timer.cancel();
        }catch(Exception e){
        }
    }

    /**
     * Handles every clickable view registered in init by switching on the view id; ids not listed
     * do nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Ok on the no-blinking panel and Retry on the no-internet panel both restart
                // polling through RetryCheckDeviceConnection.
                case R.id.lblOk:
                    Utilities.logI("Ok button clicked from 'Gryphon is most likely not connected to the Internet' screen ");
                    Utilities.logI("Ok button clicked and Calling the CheckDeviceConnectionTask using timer again");
                    RetryCheckDeviceConnection();
                    break;
                case R.id.lblRetry:
                    Utilities.logI("Retry button clicked from 'No Internet' screen ");
                    Utilities.logI("Retry button clicked and Calling the CheckDeviceConnectionTask using timer again");
                    RetryCheckDeviceConnection();
                    break;

                case R.id.lblCancelSetup:
                    Utilities.logI("CancelSetup button clicked from 'No Internet' screen ");
                    Utilities.logI("CancelSetup button clicked and going to previous screen");
                    // Goes through the back-arrow handler, so an open overlay is closed first and
                    // polling stops before the back stack is popped.
                    frmBackArrow.performClick();
                    break;
                // Opens the customer support screen on the back stack with type "Gryphon main
                // setup" and an empty message; leaving this view triggers onDestroyView, which
                // stops polling.
                case R.id.lblContactSupport: {
                    Utilities.logI("Clicked ContactSupport in WaitForGryphonToPowerupFragment error case");
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "Gryphon main setup");
                    bundle.putString("message", "");

                    CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                    customerSupportFragment.setArguments(bundle);
                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, customerSupportFragment, "CustomerSupportFragment");
                    fragmentTransaction.addToBackStack("CustomerSupportFragment");
                    fragmentTransaction.commit();
                    break;
                }
                // Continues to pairing with the dhcp type. The internet check comes first, then
                // the location permissions, then checkGpsEnabled.
                case R.id.lblNext:
                    // canEnableBackPress compares the last accepted tap with now, which limits
                    // repeated taps.
                    if (Utilities.canEnableBackPress(last_next_pressed_time, System.currentTimeMillis()))
                        if (!Utilities.haveInternet(thisActivity)) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        } else {
                            selected_type = "dhcp";
                            last_next_pressed_time = System.currentTimeMillis();
                            // Without coarse location, coarse, fine and background location are
                            // all requested. With coarse granted but background missing, only fine
                            // and background are requested. The answer arrives in
                            // onRequestPermissionsResult under LOCATION_ON.
                            if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Below API 23 nothing is requested and the tap ends here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION
                                            , android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            } else if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            } else {
                                checkGpsEnabled();
                            }
                        }
                    break;
                // Same flow as lblNext, but it records pppoe/staticIP as the connection type.
                case R.id.lblPPPoEStaticIP:
                    if (Utilities.canEnableBackPress(last_next_pressed_time, System.currentTimeMillis()))
                        if (!Utilities.haveInternet(thisActivity)) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        } else {
                            selected_type = "pppoe/staticIP";
                            last_next_pressed_time = System.currentTimeMillis();
                            if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION
                                            , android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            } else if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            } else {
                                checkGpsEnabled();
                            }
                        }
                    break;
                // The help text joins need_wan_setup and a setup-type-specific explanation with a
                // blank line between them.
                case R.id.img_help_pppoe:
                    if(ApplicationPreferences.getSetupType(thisActivity).equalsIgnoreCase("guardian")) {
                        showPopup(img_help_pppoe,thisActivity.getResources().getString(R.string.need_wan_setup) + "\n\n" + thisActivity.getResources().getString(R.string.for_most_users_Gryphon_Guardian_gets_connected_automatically_But_in_some_cases));
                    }else {
                        showPopup(img_help_pppoe,thisActivity.getResources().getString(R.string.need_wan_setup) + "\n\n" + thisActivity.getResources().getString(R.string.for_most_users_Gryphon_gets_connected_automatically_But_in_some_cases_your));
                    }
                    break;
                case R.id.lblCancelInfo:
                    rl_info_screen.setVisibility(View.GONE);
                    break;
                // Opens the no-blinking troubleshooting screen on the back stack; no arguments are
                // passed.
                case R.id.lblNextNoBlinking: {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    NotBlinkingFragment notBlinkingFragment = new NotBlinkingFragment();
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, notBlinkingFragment, "NotBlinkingFragment");
                    fragmentTransaction.addToBackStack("NotBlinkingFragment");
                    fragmentTransaction.commit();
                    break;
                }
                case R.id.rl_info_screen:
                    rl_info_screen.setVisibility(View.GONE);
                    break;
                // Also reached by the hardware back key and Cancel setup. An open overlay only
                // closes; otherwise polling stops and the activity's back stack is popped.
                case R.id.frmBackArrow:
                    if (rl_info_screen.getVisibility()==View.VISIBLE) {
                        rl_info_screen.setVisibility(View.GONE);
                        return;
                    }
                    stopTimer();
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
