/*
 * Runs the screen that scans an account activation QR code. Tapping the scan label moves through a
 * chain of checks: camera permission, then location permissions, then that a location provider is
 * on, then that Bluetooth is on, and only then launches the ZXing capture activity. Each step
 * either calls the next step or waits for a permission or activity result, and
 * onRequestPermissionsResult or onActivityResult picks the chain up again. A scanned code goes to
 * MeshAccountActivatedFragment as the "qrcode" argument, and that fragment replaces this one on
 * the back stack.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.utils.CustomScannerActivity;
import com.vallafen.gryphon.utils.Utilities;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implementing ZXingScannerView.ResultHandler lets handleResult take a decoded code straight from
 * a scanner view.
 */
public class MeshQrCodeSetupFragment extends Fragment implements ZXingScannerView.ResultHandler {
    /**
     * Inflated once and then kept, because onCreateView inflates only while this is null;
     * returning from the back stack reuses the same view.
     */
    View v;
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;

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
    @BindView(R.id.lblScanAccountCode)
    TextView lblScanAccountCode;

    private ZXingScannerView mScannerView;
    /**
     * Built in init and used by loadDecodeFragment; because it is created with forFragment, the
     * capture result comes back to this fragment's onActivityResult.
     */
    private IntentIntegrator qrScan;
    /**
     * Request code passed to requestPermissions for the camera and matched in
     * onRequestPermissionsResult.
     */
    public static final int CAMERA_PERMISSION = 1001;
    /**
     * Request code for the Bluetooth enable activity, matched in onActivityResult; every other
     * request code there is treated as a scan result.
     */
    public static final int REQUEST_ENABLE_BT = 1001;
    /**
     * Request code for the location permission request; its result continues to checkGpsEnabled.
     */
    public static final int LOCATION_ON = 1002;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        if (v == null)
            v = inflater.inflate(R.layout.fragment_qr_code1, container, false);
        // Binds the views on every call, including when the kept view is reused.
        unbinder = ButterKnife.bind(this, v);
        // The status and navigation bar colours are set only on API 23 and above.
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
    public void onResume() {
        super.onResume();
        // The bottom bar is hidden only when the host is HomeActivity; other hosts are left as
        // they are.
        if (thisActivity instanceof HomeActivity)
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        // Shows the code image and hint again, because loadDecodeFragment makes them invisible
        // before it launches the scanner.
        imgQrCode.setVisibility(View.VISIBLE);
        lblLocateCode.setVisibility(View.VISIBLE);
        startQrScan();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Logs the decoded text and its format, then opens the activation screen with that text.
     */
    public void handleResult(Result rawResult) {
        Utilities.logI(rawResult.getText()); // Prints scan results
        Utilities.logI(rawResult.getBarcodeFormat().toString());
        openAccountActivatedFragment(rawResult.getText());
    }

    void openAccountActivatedFragment(String qrCode) {
        Bundle bundle = new Bundle();
        // The next screen reads the scanned value from the qrcode key.
        bundle.putString("qrcode", qrCode);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        MeshAccountActivatedFragment frag = new MeshAccountActivatedFragment();
        frag.setArguments(bundle);
        // Sets the enter and exit animations, plus the pop animations used when the user goes
        // back.
        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
        ft.replace(R.id.frmRoot, frag, MeshAccountActivatedFragment.class.getSimpleName());
        // Adding the transaction to the back stack lets the back key return to this scan screen.
        ft.addToBackStack(MeshAccountActivatedFragment.class.getSimpleName());
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        lblScanCode.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());

        // The root view has to be focusable and focused to receive key events; without this the
        // back key would not reach the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press causes one pop rather than one
                // for the press and one for the release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        lblLocateCode.setText(thisActivity.getResources().getString(R.string.locate_your_account_activation_code_inside_the_package_repeater));

        // The capture activity's result is routed to this fragment's onActivityResult. Orientation
        // is not locked, and CustomScannerActivity is used as the capture screen.
        qrScan = IntentIntegrator.forFragment(this)
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity.class);
    }

    /**
     * One listener shared by the clickable views, dispatching on the view id; an id with no case
     * does nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.frmBackArrow:
                    // Pops the top back stack entry, which returns to the previous screen.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblScanCode:
                    // When the camera permission is missing, it is requested on API 23 and above,
                    // and the flow continues in onRequestPermissionsResult; when it is granted,
                    // the flow goes on to the location checks.
                    if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                        }
                    } else {
                        qrCodeScannerFragment();
                    }
                    break;
            }
        }
    }

    /**
     * The step that follows camera permission is the location permission check.
     */
    void qrCodeScannerFragment() {
        initializeGPS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION:
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qrCodeScannerFragment();
                } else {

                    // On denial, shows an alert that cannot be cancelled; its only button opens
                    // the system settings page for this app so the user can grant the camera
                    // there.
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.alert_header)).setCancelable(false).setPositiveButton(thisActivity.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String packageName = thisActivity.getPackageName();
                                    Intent i;
                                    // If the device has no per-app details screen, falls back to
                                    // the general applications list.
                                    try {
                                        i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.parse("package:" + packageName));
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        i = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(i);
                                    }

                                }
                            }
                    ).setMessage(thisActivity.getResources().getString(R.string.cameraNotEnabled)) // Setting Message
                            .create().show(); // Showing the dialog

                }
                break;
            case LOCATION_ON:
                // Continues to the provider check once the location permission request returns.
                checkGpsEnabled();
                break;
            default:
                break;
        }
    }

    /**
     * On API 23 and above, requests whichever location permissions are missing and continues later
     * under LOCATION_ON; when all are already granted it goes straight to checkGpsEnabled.
     */
    @SuppressLint("NewApi")
    public void initializeGPS() {

        // With coarse location missing, asks for coarse, fine and background location together.
        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                };
                requestPermissions(PERMISSIONS, LOCATION_ON);
            }

        } else if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With coarse location granted but background location missing, asks for fine and
            // background location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                };
                requestPermissions(PERMISSIONS, LOCATION_ON);
            }
        } else {
            checkGpsEnabled();
        }
    }

    /**
     * Needs at least one of the GPS or network providers to be on, and then Bluetooth, before it
     * starts the scanner.
     */
    public void checkGpsEnabled() {
        LocationManager lm = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider check has its own try, so an exception from one leaves only that flag
        // false, and the other provider is still tested.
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

        // With both providers off, the dialog offers the location settings screen, and the scan is
        // not started on this path.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
            dialog.setMessage(thisActivity.getResources().getString(R.string.gps_is_disabled));
            dialog.setPositiveButton(thisActivity.getResources().getString(R.string.enable_gps), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    thisActivity.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
        } else {
            // getDefaultAdapter returns null on a device without Bluetooth.
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

            // Check device has Bluetooth and that it is turned on
            if (btAdapter == null) {
                // Posts the alert to the UI thread; the scanner is not launched.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.your_device_doesnot_support_bluetooth));
                    }
                });
            } else {
                // If Bluetooth is already on, goes straight to the scanner; otherwise shows the
                // system enable dialog, whose answer arrives in onActivityResult.
                if (btAdapter.isEnabled()) {
                    loadDecodeFragment();
                } else {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the Bluetooth request code takes this branch; every other code goes down the scan
        // result path.
        if (requestCode == REQUEST_ENABLE_BT) {
            // If the user declines Bluetooth, nothing happens and the screen stays as it is.
            if (resultCode == Activity.RESULT_OK) {
                loadDecodeFragment();
            }
        } else {
            Utilities.logI("QRCode screen onActivityResult : " + resultCode);
            // Cancelling the scanner also leaves this screen, by acting as a tap on the back
            // arrow.
            if (resultCode == Activity.RESULT_CANCELED) {
                Utilities.logI("QRCode screen onActivityResult : " + Activity.RESULT_CANCELED);
                frmBackArrow.performClick();
            } else {
                Utilities.logI("qrcode scan");

                // parseActivityResult returns null when the request code is not the integrator's,
                // and then the result is passed to the superclass.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanResult != null) {
                    // handle scan result
                    if (scanResult.getContents() == null) {
                        // A result with no contents is only logged, and the screen stays.
                        Utilities.logI("Qrcode scan : null");
                    } else {
                        String scanContent = scanResult.getContents();
                        Utilities.logI("Qrcode : " + scanContent);
                        Utilities.logI("Qrcode imagepath : " + scanResult.getBarcodeImagePath());
                        openAccountActivatedFragment(scanResult.getContents());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    void loadDecodeFragment() {
        // The code image and hint are hidden while the scanner is up; onResume makes them visible
        // again.
        imgQrCode.setVisibility(View.INVISIBLE);
        lblLocateCode.setVisibility(View.INVISIBLE);

        // The beep is turned off before every scan launch.
        qrScan.setBeepEnabled(false);
        qrScan.initiateScan();
    }

    void startQrScan() {
    }

}
