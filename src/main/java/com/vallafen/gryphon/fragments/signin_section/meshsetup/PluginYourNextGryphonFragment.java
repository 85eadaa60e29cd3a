/*
 * Shows the mesh setup step where the user plugs in and powers on a repeater. Before moving on to
 * MeshWaitForGryphonToPowerupFragment, it checks location permission, location services and, for
 * non-Guardian devices, Bluetooth. onCreateView inflates the layout once, binds the views and
 * calls init, which reads the qrcode, setup_type and device_type arguments and adjusts texts and
 * images. If the QR code matches this phone's stored device id, the screen instead shows a message
 * with an OK button. Tapping Next runs a chain: the permission request, then checkGpsEnabled, then
 * pairingAction. The permission and Bluetooth callbacks re-enter that chain at the step they
 * interrupted.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

public class PluginYourNextGryphonFragment extends Fragment {
    /**
     * Inflated view kept across onCreateView calls, so a return from the back stack reuses the
     * same view and its current texts instead of inflating a new one.
     */
    View v;

    DatabaseConnection dbConnect;

    Activity thisActivity;
    Resources res;

    Unbinder unbinder;


    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.imgBackpnaleRouter)
    ImageView imgBackpnaleRouter;
    @BindView(R.id.lblPuligInNextHeader)
    TextView lblPuligInNextHeader;
    @BindView(R.id.lblPuligInNextText)
    TextView lblPuligInNextText;
    @BindView(R.id.llPuligInNext)
    LinearLayout llPuligInNext;
    @BindView(R.id.lblPowerOnYourGryphonMeshRepeater)
    TextView lblPowerOnYourGryphonMeshRepeater;

    /**
     * Request codes that let the two result callbacks recognise their own requests: the Bluetooth
     * enable result arrives in onActivityResult with the first, and the location permission result
     * arrives in onRequestPermissionsResult with the second.
     */
    public static final int REQUEST_ENABLE_BT = 1001;

    public static final int LOCATION_ON = 1002;

    /**
     * These default to empty so that, when an argument key is absent, the comparisons below match
     * no branch instead of running on null.
     */
    String qrCode = "";
    String repeaterType = "";

    String setup_type = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The hosting activity must be a ParentActivity, or this cast throws before anything is
        // shown.
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        // Inflation happens only while v is null, so a fragment brought back keeps its earlier
        // view, while binding and init below still run on every call.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_plugin_your_next_gryphon, container, false);

        }
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and later the system bars are recoloured for this screen; older versions keep
        // their current colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // create a reference to the window
            Window window = thisActivity.getWindow();
            // set the flag to differentiate status bar and navigation bars
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // change the color of status bar using our custom colors file created in (res->values->colors.xml)
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            // change the color of bottom navigation bar using our custom colors file created in (res->values->colors.xml)
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View view) {
        Utilities.logI("Showing PluginYourNextGryphonFragment screen");

        // The scanned code is saved to preferences as well as kept in qrCode for the comparison
        // further down.
        if (getArguments() != null && getArguments().containsKey("qrcode")) {
            qrCode = getArguments().getString("qrcode");
            ApplicationPreferences.setMeshQrCode(thisActivity, qrCode);
        }

        if (getArguments() != null && getArguments().containsKey("setup_type")) {
            setup_type = getArguments().getString("setup_type");
        }

        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());

        // The root view must be focusable and hold focus to get key events, so that the listener
        // below can catch the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back button behaves like the back arrow
                            frmBackArrow.performClick();

                            return true;

                        default:
                            return false;
                    }
                }
                return false;
            }
        });


        // if route qr scan
        try {
            // Strips the colons from the stored device id, lowercases it and compares it with the
            // first ';'-separated field of the QR code, also lowercased. For example,
            // AA:BB:CC:DD:EE:FF becomes aabbccddeeff and matches a code AABBCCDDEEFF;x. Any
            // exception in this block is swallowed, and the normal setup below runs.
            String route_from_qr = ApplicationPreferences.getDeviceID(thisActivity).replace(":", "").toLowerCase();

            String mesh_qr = qrCode.split(";")[0].toLowerCase();
            Utilities.logI("Route qr from deviceId : " + route_from_qr + "  mesh qr : " + qrCode);
            if (route_from_qr.equals(mesh_qr)) {
                // showAlert posts to the UI thread, and since init already runs there, the posted
                // block runs at once and hides the header; the lines below then show the header
                // again with the rescan text.
                showAlert(thisActivity.getResources().getString(R.string.btBaseCodeScanned));

                lblPuligInNextHeader.setVisibility(View.VISIBLE);
                lblPuligInNextHeader.setText(res.getString(R.string.scan_activation_code_repeater));

                // Returning here skips the device-type and wired-setup changes, and Next stays an
                // OK button that closes this screen.
                return;
            }

        } catch (Exception ex) {
        }


        if (getArguments() != null && getArguments().containsKey("device_type")) {
            repeaterType = getArguments().getString("device_type");
        }

        // Device types match ignoring case. An empty or unknown type keeps the default texts and
        // only sets the plain back-panel image.
        if (repeaterType.equalsIgnoreCase("gryphon")) {
            imgBackpnaleRouter.setBackgroundResource(R.drawable.backpanel_router);
            lblTitle.setText(res.getString(R.string.setup_gryphon));
        } else if (repeaterType.equalsIgnoreCase("guardian")) {
            imgBackpnaleRouter.setBackgroundResource(R.drawable.backpanel_router_guardian);
            lblTitle.setText(res.getString(R.string.setup_guardian));
            lblPuligInNextHeader.setText(res.getString(R.string.plug_in_your_next_guardian_as_mesh_node));
            lblPuligInNextText.setText(res.getString(R.string.make_your_this_guardian_node_is_clear_location));
            lblPowerOnYourGryphonMeshRepeater.setText(res.getString(R.string.power_on_your_Gryphon_Guardian_mesh_repeater));
        } else {
            imgBackpnaleRouter.setBackgroundResource(R.drawable.backpanel_router);
        }

        // A wired setup overrides the image and instructions chosen above with the Ethernet
        // variant, and uses Guardian wording when the device type is guardian.
        if (setup_type.equalsIgnoreCase("wired")) {
            lblPuligInNextHeader.setVisibility(View.GONE);
            lblPuligInNextText.setText(res.getString(R.string.place_your_Gryphon_repeater_next_to_the_Gryphon_base_and_attach_the_Ethernet));
            imgBackpnaleRouter.setBackgroundResource(R.drawable.repeater_ethernet_setup);

            if (repeaterType.equalsIgnoreCase("guardian")) {
                lblPuligInNextText.setText(res.getString(R.string.place_your_Gryphon_Guardian_repeater_next_to_the_Gryphon_base_and_attach_the_Ethernet));
            }
        }
    }

    @Override
    public void onResume() {
        // Hides the home screen's bottom bar while this step is showing; other host activities are
        // left as they are.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked: coarse location for the first request in OnClick, fine
        // location for the second.
        if (requestCode == LOCATION_ON) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // All good!

                checkGpsEnabled();

            } else {
                // When the permission is refused, this dialog can't be dismissed without OK. OK
                // opens this app's settings page so the user can grant location there; if no
                // activity handles that page, the general application list opens instead.
                new AlertDialog.Builder(thisActivity)
                        .setTitle(thisActivity.getResources().getString(R.string.alert_header))
                        .setCancelable(false)
                        .setPositiveButton(thisActivity.getResources().getString(R.string.ok),
                                (dialog, which) -> {
                                    String packageName = thisActivity.getPackageName();
                                    Intent i;
                                    try {
                                        i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.parse("package:" + packageName));
                                        startActivity(i);
                                    } catch (ActivityNotFoundException anfe) {
                                        i = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(i);
                                    }
                                }).setMessage(thisActivity.getResources().getString(R.string.location_permission_is_denied_for_this_app)).create().show();
            }
        }
    }

    void checkGpsEnabled() {

        // Reads the GPS and network provider states separately, and a provider whose check throws
        // counts as disabled.
        LocationManager locationManager = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // ask the user to turn on location if no provider is enabled
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setMessage(thisActivity.getResources().getString(R.string.gps_is_disabled));
            builder.setPositiveButton(thisActivity.getResources().getString(R.string.enable_gps), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // Opens the system location settings. Nothing resumes the chain afterwards, so
                    // the user taps Next again to re-run these checks.
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    thisActivity.startActivity(myIntent);
                }
            });
            // Cancel only closes the dialog, leaving the user on this screen.
            builder.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            builder.show();
        } else {
            // At least one provider is on, so setup goes on to the device check.
            pairingAction();
        }
    }


    void pairingAction() {
        Utilities.logI("repeaterType : " + repeaterType);


        // Guardian devices go straight to the next screen without any Bluetooth check; other types
        // need an enabled adapter first. The next screen gets the device type under the key type,
        // not device_type.
        if (repeaterType.equalsIgnoreCase("Guardian")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", repeaterType);
            bundle.putString("setup_type", setup_type);

            Fragment newFragment;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            newFragment = new MeshWaitForGryphonToPowerupFragment();
            newFragment.setArguments(bundle);
            transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                    R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
            transaction.replace(R.id.frmRoot, newFragment, "MeshWaitForGryphonToPowerupFragment");
            // Adding to the back stack lets back on the next screen return here, to the cached
            // view.
            transaction.addToBackStack("MeshWaitForGryphonToPowerupFragment");
            transaction.commit();

        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the phone has no Bluetooth, so setup stops with a
            // toast.
            if (bluetoothAdapter == null) {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.your_device_doesnot_support_bluetooth));
                    }
                });

            } else if (!bluetoothAdapter.isEnabled()) {
                // Asks the system to turn Bluetooth on; onActivityResult calls pairingAction again
                // if the user agrees.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {

                Bundle bundle = new Bundle();
                bundle.putString("type", repeaterType);
                bundle.putString("setup_type", setup_type);

                Fragment newFragment;
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                newFragment = new MeshWaitForGryphonToPowerupFragment();
                newFragment.setArguments(bundle);
                transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                        R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                transaction.replace(R.id.frmRoot, newFragment, "MeshWaitForGryphonToPowerupFragment");
                transaction.addToBackStack("MeshWaitForGryphonToPowerupFragment");
                transaction.commit();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Re-running pairingAction repeats the adapter checks, so it navigates only if
                // Bluetooth is now enabled; any other result leaves the user on this screen.
                pairingAction();

            }
        }
    }


    void showAlert(String msg) {

        try {

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Turning Next into an OK button is what the lblNext branch in OnClick tests
                    // for, so after this a tap closes the screen instead of starting setup.
                    lblNext.setText(thisActivity.getResources().getString(R.string.ok));
                    lblPuligInNextText.setText(msg);
                    lblPuligInNextText.setTag("cancel");
                    lblPuligInNextHeader.setVisibility(View.INVISIBLE);
                    llPuligInNext.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }


    // OnClick Listener
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblNext: {


                    // After showAlert, Next acts as a dismiss button. The text is compared with
                    // the R.string.ok text that showAlert sets.
                    if (lblNext.getText().toString().equals(res.getString(R.string.ok))) {
                        thisActivity.getFragmentManager().popBackStack();
                    } else {
                        // Permissions are asked in two stages. Without coarse location, all three
                        // location permissions are requested; with coarse but not background
                        // location, only fine and background are requested. Both answers come back
                        // under LOCATION_ON, and with everything granted the chain goes on to
                        // checkGpsEnabled.
                        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Runtime permission requests exist only from API 23, so on older
                            // versions this branch makes no request.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                /*  request location  */
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            }
                        } else if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                /*  request location  */
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            }
                        } else {

                            /*  Check gps enabled in phone  */
                            checkGpsEnabled();

                        }
                    }
                    break;
                }


                case R.id.lblContactSupport: {
                    Utilities.logI("Clicked ContactSupport in Mesh Qrcode error case");

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "Gryphon mesh setup");
                    try {
                        // A view tag is null unless set, and toString on null throws, so an
                        // untagged label sends an empty message.
                        bundle.putString("message", lblContactSupport.getTag().toString());
                    } catch (Exception e) {
                        bundle.putString("message", "");
                    }

                    Fragment newFragment;
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    newFragment = new CustomerSupportFragment();
                    newFragment.setArguments(bundle);
                    // Uses a different animation set from the one used when moving to the next
                    // setup step.
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, newFragment, "CustomerSupportFragment");
                    transaction.addToBackStack("CustomerSupportFragment");
                    transaction.commit();
                    break;
                }

                case R.id.frmBackArrow: {


                    // Pops the latest entry from the activity's fragment back stack, returning to
                    // the previous step; the hardware back key also ends up here.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                }
            }
        }
    }
}
