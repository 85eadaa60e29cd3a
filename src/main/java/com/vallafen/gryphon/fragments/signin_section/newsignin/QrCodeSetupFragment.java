/*
 * Runs a sign-in setup screen that, when the user taps the scan label, passes a chain of checks
 * before it launches a QR scanner: an internet check, camera permission, location permissions, an
 * enabled location provider, and Bluetooth being present and on. Each check either calls the next
 * step directly or asks the system and resumes in onRequestPermissionsResult or onActivityResult.
 * A scanned code is passed, together with the stored from value, to AccountActivatedFragment
 * through a fragment replace that is added to the back stack. The back arrow instead asks for
 * confirmation and then either finishes the activity or logs out on a background executor, which
 * calls the server, empties every database table and the preferences, and restarts MainActivity.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.CustomScannerActivity;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Its ZXingScannerView.ResultHandler callback sends decoded text to the same place as a result
 * from the scanner activity.
 */
public class QrCodeSetupFragment extends Fragment implements ZXingScannerView.ResultHandler {
    /**
     * Set each time newConnectAction runs; stays null on a device without Bluetooth.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code for the Bluetooth enable intent; onActivityResult treats any other request code
     * as a possible scan result.
     */
    public static final int REQUEST_ENABLE_BT = 1001;
    Activity thisActivity;
    View rootView;
    DatabaseConnection dbConnect;
    /**
     * Time of the last back-arrow press that got past the internet check, 0 until then; it is
     * passed with the current time to Utilities.canEnableBackPress to decide whether a new press
     * is handled.
     */
    long logout_pressed_time = 0;
    Resources res;
    public static final int CAMERA_PERMISSION = 1001;
    public static final int LOCATION_ON = 1002;
    /**
     * Copied from the "from" argument in init and forwarded to the next fragment; the value
     * "MainActivity_MyGryphon" changes the back-arrow wording and makes confirmation finish the
     * activity instead of logging out.
     */
    String from = "";

    /**
     * Built in init with CustomScannerActivity and unlocked orientation, and started by
     * loadDecodeFragment.
     */
    private IntentIntegrator qrScan;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.lblLocateCode)
    TextView lblLocateCode;

    @BindView(R.id.imgQrCode)
    ImageView imgQrCode;

    @BindView(R.id.lblScanCode)
    TextView lblScanCode;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a MainActivity, because the cast throws for any other activity.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        // The layout is inflated once per fragment instance and reused when the view is recreated,
        // but ButterKnife binding and init run again on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qr_code1, container, false);
        }

        unbinder = ButterKnife.bind(this, rootView);
        // The status and navigation bar colours are set only on API 23 and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init has to run after bind because it installs listeners on the bound views.
        init(rootView);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings back the placeholder image and hint that loadDecodeFragment hides before
        // scanning, so they show again after the user returns from the scanner.
        imgQrCode.setVisibility(View.VISIBLE);
        lblLocateCode.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleResult(Result rawResult) {
        Utilities.logI(rawResult.getText());
        Utilities.logI(rawResult.getBarcodeFormat().toString());
        // Uses only the decoded text; the barcode format is logged and not checked.
        openAccountActivatedFragment(rawResult.getText());
    }

    /**
     * Replaces the content of frmRoot and adds the change to the back stack, so pressing back
     * returns to this screen; the qrcode and from values travel in the arguments bundle.
     */
    void openAccountActivatedFragment(String qrcode) {
        Bundle bundle = new Bundle();
        bundle.putString("qrcode", qrcode);
        bundle.putString("from", from);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        AccountActivatedFragment accountActivatedFragment = new AccountActivatedFragment();
        accountActivatedFragment.setArguments(bundle);
        ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);

        ft.replace(R.id.frmRoot, accountActivatedFragment, "AccountActivatedFragment");
        ft.addToBackStack("AccountActivatedFragment");
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View view) {
        lblScanCode.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());

        // The root view must be focusable and focused for the key listener below to receive
        // hardware keys.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consume hardware back key presses on this screen
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only for the down press of the back key, which consumes that press;
                // every other key event passes on.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // forFragment makes the scan result arrive in this fragment's onActivityResult instead of
        // the activity's.
        qrScan = IntentIntegrator.forFragment(this)
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity.class);

        Utilities.logI("QrCode screen opened");

        // Clears the stored setup type to an empty string each time the view is set up.
        ApplicationPreferences.setSetupType(thisActivity, "");

        if (getArguments() != null) {
            // If there are no arguments or no "from" key, from keeps its empty default.
            if (getArguments().containsKey("from"))
                from = getArguments().getString("from");
        }
    }

    /**
     * Only starts the location check; the scanner opens later, from newConnectAction.
     */
    void qrCodeScannerFragment() {
        initializeGPS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // An empty grantResults array, which a cancelled request produces, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qrCodeScannerFragment();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.alert_header)).setCancelable(false)
                            .setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String appPackageName = thisActivity.getPackageName();
                                    // Opens this app's details page in settings; if no activity
                                    // handles that, it falls back to the general list of
                                    // applications.
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + appPackageName));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(intent);
                                    }
                                }
                            }).setMessage(thisActivity.getResources().getString(R.string.cameraNotEnabled));
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }
                break;
            }
            case LOCATION_ON: {
                // Called whatever the grant results are, so checkGpsEnabled runs even when
                // location was denied.
                checkGpsEnabled();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void logoutAction() {
        // A single-thread executor runs the three tasks strictly in order, so the loader is
        // started, the logout request finishes, and then the loader ends; the deletion that
        // LogoutTask schedules runs on its own executor and can still be running after that.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.submit(new Runnable() {
                                   @Override
                                   public void run() {
                                       MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                                   }
                               }
        );
        executorService.submit(new LogoutTask());

        executorService.submit(new Runnable() {
                                   @Override
                                   public void run() {
                                       MessageProgress.endLoading(thisActivity);
                                   }
                               }
        );
        // shutdown accepts no new tasks but lets the three queued ones finish, and then releases
        // the thread.
        executorService.shutdown();
    }

    public void initializeGPS() {
        // If coarse location is missing, all three location permissions are requested; if it is
        // granted but background location is not, fine and background are requested; only when
        // both are granted does the chain go straight to checkGpsEnabled. Below API 23 a missing
        // permission leads to no request and no next step.
        if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        LOCATION_ON);
            }
        } else {
            if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            LOCATION_ON);
                }
            } else
                checkGpsEnabled();

        }
    }


    public void checkGpsEnabled() {
        boolean gps_enabled = false, network_enabled = false;

        LocationManager lm = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is checked on its own, and an exception leaves that flag false.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dialog appears only when both providers are off; one enabled provider is enough to
        // go on to Bluetooth.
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
            // Cancel does nothing, so the chain stops until the user taps scan again.
            dialog.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });
            dialog.show();
        } else {
            newConnectAction();
        }

    }

    public void newConnectAction() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth.
        if (mBluetoothAdapter == null) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showAlert(thisActivity, (thisActivity.getResources().getString(R.string.your_device_doesnot_support_bluetooth)));
                }
            });
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back to onActivityResult with REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // loadDecodeFragment posts to the UI thread again itself, so this post only
                    // adds one more hop.
                    loadDecodeFragment();
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {
            // Only RESULT_OK continues to the scanner; if the user refuses, the chain ends without
            // a message.
            if (resultCode == Activity.RESULT_OK) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDecodeFragment();
                    }
                });

            }
        } else {

            Utilities.logI("QRCode screen onActivityResult : " + resultCode);

            // Only successful results are parsed; a cancelled scan is logged and ignored.
            if (resultCode == Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
                Utilities.logI("QrCode screen started QR code result received");

                // parseActivityResult returns null when the request code is not the integrator's,
                // and then the result goes to super a second time; a null content means the scan
                // gave no code and is only logged.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() == null) {
                        Utilities.logI("Qrcode scan : null");
                    } else {
                        Utilities.logI("Qrcode results : " + result.getContents());
                        Utilities.logI("Qrcode imagepath : " + result.getBarcodeImagePath());

                        openAccountActivatedFragment(result.getContents());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Hides the placeholder image and hint, turns off the beep and launches the scanner activity,
     * all on the UI thread.
     */
    void loadDecodeFragment() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgQrCode.setVisibility(View.INVISIBLE);
                lblLocateCode.setVisibility(View.INVISIBLE);

                qrScan.setBeepEnabled(false);
                qrScan.initiateScan();

                Utilities.logI("QrCode screen started QR code scanning");

            }
        });
    }


    /**
     * The action for the "yes" button of the back-arrow confirmation.
     */
    public Runnable aprocLogout() {
        return new Runnable() {
            public void run() {
                if (from.equals("MainActivity_MyGryphon"))
                    thisActivity.finish();
                else
                    logoutAction();

            }
        };
    }

    /**
     * The action for the "no" button; it does nothing, so the dialog just closes.
     */
    public Runnable bproc() {
        return new Runnable() {
            public void run() {

            }
        };
    }

    /**
     * Sends an authenticated DELETE to the logout endpoint built from API_SERVER_URL plus
     * users_logout_api, with the stored token as the Authorization header, and then schedules
     * local data removal; the fields hold what the last response contained.
     */
    class LogoutTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";

        @Override
        public void run() {
            try {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String users_logout_api = thisActivity.getResources().getString(R.string.users_logout_api);

                OkHttpClient client1 = new OkHttpClient();
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(API_SERVER_URL + users_logout_api))
                        .delete()
                        .build();

                Response response = null;

                // A blocking call, which is why the task runs on logoutAction's background
                // executor and not on the UI thread.
                response = client1.newCall(request).execute();
                strResponse = response.body().string();
                Utilities.logV("okHttp Response: " + strResponse);

                // The JSONObject constructor throws on a body that is not JSON, and that case ends
                // in the catch below.
                JSONObject jsonResp = new JSONObject(strResponse);

                // When status is present, both "ok" and any other value schedule DeletePrefAndDb,
                // the second through the UI thread; only a response with no status shows the
                // logout_failed toast and keeps local data.
                if (jsonResp.has("status")) {
                    status = jsonResp.getString("status");

                    if (jsonResp.has("message"))
                        message = jsonResp.getString("message");

                    if (status.equalsIgnoreCase("ok")) {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new DeletePrefAndDb());
                        executorService.shutdown();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(new DeletePrefAndDb());
                                executorService.shutdown();
                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.logout_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether network, parsing or a missing resource, shows the
                // requestTimedOut alert.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Lists every name in sqlite_master in name order, deletes all rows from each one, and on the
     * last name clears the "key" preferences, sets the log flag, cancels all notifications and
     * opens MainActivity.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {
            try {
                String sql = "SELECT name FROM sqlite_master order by name";
                Cursor cursor = dbConnect.executeQuery(sql);
                if (null != cursor) {
                    try {
                    // The first moveToNext puts the cursor on row 0, and the loop then runs
                    // getCount times and advances at the end of each pass; for 3 names, i is 0, 1
                    // and 2, and the cleanup runs at i = 2. An empty result skips everything,
                    // including the cleanup and the navigation.
                    if (cursor.moveToNext()) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            // A delete that fails, for example on a name that is an index rather
                            // than a table, is ignored so the remaining tables are still cleared.
                            try {
                                String table_name = cursor.getString(cursor.getColumnIndex("name"));
                                sql = "delete from " + table_name;

                                dbConnect.executeUpdate(sql);

                            } catch (Exception e) {
                            }
                            // The preference and navigation step sits inside the loop and is
                            // reached only on the last index, after every delete has been tried.
                            if (i == cursor.getCount() - 1) {
                                Utilities.logV("delete finished");

                                SharedPreferences mySharedPreferences = thisActivity.getSharedPreferences("key", thisActivity.MODE_PRIVATE);
                                mySharedPreferences.edit().clear().commit();
                                ApplicationPreferences.setLog(thisActivity, true);
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing older notifications
                                        NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();

                                        Utilities.showActivity(thisActivity, MainActivity.class);
                                    }
                                });

                            }
                            cursor.moveToNext();
                        }
                    }
                    } finally {
                        // The cursor is closed even when the cleanup or navigation throws.
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:

                    // A press is handled only if canEnableBackPress accepts the time since the
                    // last recorded press.
                    if (Utilities.canEnableBackPress(logout_pressed_time, System.currentTimeMillis())) {
                        if (Utilities.haveInternet(thisActivity)) {
                            try {
                                DialogHandler dialog = new DialogHandler();
                                String logoutConfirmation = thisActivity.getResources().getString(R.string.logoutConfirmation);
                                // The setup-cancel wording replaces the logout question when the
                                // screen was opened with the "MainActivity_MyGryphon" from value.
                                if (from.equals("MainActivity_MyGryphon"))
                                    logoutConfirmation = "Are you sure you want to cancel the setup ?";
                                dialog.Confirm(thisActivity, "", logoutConfirmation,
                                        thisActivity.getResources().getString(R.string.yes),
                                        thisActivity.getResources().getString(R.string.no),
                                        aprocLogout(), bproc());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The press time is recorded even if building the dialog threw.
                            logout_pressed_time = System.currentTimeMillis();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    }
                    break;
                case R.id.lblScanCode:
                    // Scanning needs internet and camera permission; a missing camera permission
                    // is requested on API 23 and later, and the grant continues the chain in
                    // onRequestPermissionsResult.
                    if (Utilities.haveInternet(thisActivity)) {
                        if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                                        CAMERA_PERMISSION);
                            }
                        } else {
                            qrCodeScannerFragment();
                        }

                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

            }
        }
    }
}
