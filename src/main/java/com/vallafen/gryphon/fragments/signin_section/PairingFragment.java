/*
 * Shows the pairing screen and, when the user taps pair, registers the device with the server and
 * then signals the connected Bluetooth LE device. The device id and temporary key come from the
 * arguments read in init. The pair click runs pairAction, which queues a progress dialog, the
 * PairTask network call and a cleanup step on one background thread, so they run strictly in that
 * order. On an ok response PairTask stores the device id, swaps in GryphonReadyFragment and, after
 * a delay, hands a small JSON message to setValue, which splits it with splitStringBySize and
 * writes it block by block to a GATT characteristic. The host activity must be MainActivity, whose
 * mGatt connection this class shares.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class PairingFragment extends Fragment {


    /**
     * Host activity captured in onCreateView. Background tasks use it for resources, preferences
     * and runOnUiThread.
     */
    Activity thisActivity;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblPair)
    TextView lblPair;
    /**
     * Defaults to empty and is replaced only when the argument bundle has this key. It is sent to
     * the server as temp_key.
     */
    String temp_key = "";
    /**
     * Defaults to empty. It is sent to the server and, on success, saved as the stored device id.
     */
    String device_id = "";

    String things_network = "";
    String primary_network = "";
    String guest_network = "";


    Unbinder unbinder;
    View rootView;

    /**
     * Borrowed from the host MainActivity, not opened here.
     */
    DatabaseConnection dbConnect;


    Resources res;

    /**
     * Progress dialog shown for the length of one pairing request. It is non-null only between the
     * first and last tasks queued by pairAction.
     */
    IntermediateProgressLoading loading;

    /**
     * Guards pairAction against overlapping requests. It is set on the UI thread when a request
     * starts and reset on the executor thread when it ends, hence volatile, so the click handler
     * sees the reset.
     */
    private volatile boolean pairing = false;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();

        res = getActivity().getResources();


        // Casting the host means this fragment works only inside MainActivity; any other activity
        // throws ClassCastException here.
        dbConnect = ((MainActivity) getActivity()).dbConnect;

        // The view is inflated once and kept, so when the fragment's view is recreated the same
        // hierarchy is returned and bound again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pairing, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // The bar colours are applied only from Marshmallow upward, so older devices keep the
        // theme's bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init must run after binding, since it sets listeners on the bound views.
        init(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Copies known string arguments into the fields. A missing bundle or key keeps the empty
     * default, while a key present with a null value stores null.
     */
    void init(View v) {

        if (getArguments() != null) {
            if (getArguments().containsKey("temp_key")) {
                temp_key = getArguments().getString("temp_key");
            }
            if (getArguments().containsKey("device_id")) {
                device_id = getArguments().getString("device_id");
            }
            if (getArguments().containsKey("things_network")) {
                things_network = getArguments().getString("things_network");
            }
            if (getArguments().containsKey("primary_network")) {
                primary_network = getArguments().getString("primary_network");
            }
            if (getArguments().containsKey("guest_network")) {
                guest_network = getArguments().getString("guest_network");
            }

        }

        frmBackArrow.setOnClickListener(new OnClick());
        lblPair.setOnClickListener(new OnClick());

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One listener class serves both views and branches on the view id. Ids not listed are
     * ignored.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    // Back pops the top entry of the activity's fragment back stack.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblPair:
                    // Pairing is attempted only when Utilities reports a connection. Otherwise an
                    // alert is shown, and no request or dialog starts.
                    if (Utilities.haveInternet(thisActivity)) {
                        pairAction();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }

                    break;
            }
        }
    }


    /**
     * Queues three tasks on a fresh single-thread executor, which runs them one after another in
     * submission order: show the progress dialog, run PairTask, then dismiss the dialog and clear
     * the pairing flag. PairTask catches its own exceptions, so the cleanup task still runs after
     * a failed request.
     */
    private void pairAction() {
        // A second tap while a request is pending returns at once, so only one request and one
        // dialog exist at a time.
        if (pairing) {
            return;
        }
        pairing = true;
        final ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new Runnable() {
            @Override
            public void run() {
                if (loading == null) {
                    loading = new IntermediateProgressLoading();
                    loading.setCancelable(false);
                    loading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
                }
            }
        });
        executors.submit(new PairTask());
        executors.submit(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
                pairing = false;
            }
        });
        // shutdown stops new submissions but lets the three queued tasks finish, so the executor
        // does not outlive one pairing attempt.
        executors.shutdown();
    }

    /**
     * Performs the pairing PUT request and reacts to its JSON reply. Every message shown to the
     * user is posted to the UI thread through runOnUiThread.
     */
    class PairTask implements Runnable {
        /**
         * Reply parts are kept as fields so the runnables posted to the UI thread can read them.
         * message stays empty if the reply has no message key.
         */
        String strResponse = "", status = "", message = "";

        @Override
        public void run() {
            try {
                // The endpoint is the server base URL with the pairing path appended, both read
                // from string resources.
                String BASE_URL =thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String pairing_api =thisActivity.getResources().getString(R.string.users_pairing_api);

                // Form fields sent with the request. The device id and temp key come from the
                // fragment arguments, and the token comes from stored preferences.
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("device_id", device_id));
                parameters.add(new FormDataModel("mobile_device_id", "abcd"));
                parameters.add(new FormDataModel("phone_number", "1234"));
                parameters.add(new FormDataModel("temp_key", temp_key));
                parameters.add(new FormDataModel("mobile_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                parameters.add(new FormDataModel("mobile_device_type", "android"));
                String app_version = "";
                // A missing package record leaves app_version empty instead of aborting the
                // request.
                try {
                    app_version = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                parameters.add(new FormDataModel("app_version", app_version));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper post_ok_http = new OkHttpHelper(thisActivity);
                post_ok_http.setConnectionTimeout(15);
                post_ok_http.setWriteTimeout(15);
                post_ok_http.setReadTimeout(15);
                post_ok_http.setApiUrl(BASE_URL+pairing_api);
                post_ok_http.setHeaders(headers);
                post_ok_http.setParameters(parameters);
                post_ok_http.setMediaType(MultipartBody.FORM);
                post_ok_http.setMethod("put");
                strResponse = post_ok_http.execute();

                // A reply that is not valid JSON throws here and is reported by the catch block as
                // an API problem.
                JSONObject js = new JSONObject(strResponse);
                // There are three outcomes. A reply with no status key shows the generic
                // pairing-failed text, a status other than ok shows the server's message, and ok
                // completes pairing.
                if (js.has("status")) {
                    status = js.getString("status");
                    if (js.has("message")) {
                        message = js.getString("message");
                    }

                    if (status.equals("ok")) {
                        // The device id is persisted first, so it is kept even if a later step
                        // below throws.
                        ApplicationPreferences.setDeviceID(thisActivity, device_id);

                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        // The replacement goes into the root container with the tag
                        // GryphonReadyFragment, using enter and exit animations and none for
                        // popping.
                        Fragment fragment = new GryphonReadyFragment();
                        ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, 0, 0);
                        ft.replace(R.id.frmRoot, fragment, "GryphonReadyFragment");
                        ft.commit();

                        // Tell the device over BLE that pairing is done
                        List<BluetoothGattService> gattServices = ((MainActivity) thisActivity).mGatt.getServices();
                        // Every service and characteristic is scanned. Each one whose UUID text
                        // begins with the fixed prefix gets its own delayed write, so several
                        // matches mean several writes.
                        for (BluetoothGattService gattService : gattServices) {
                            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                            for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                                if (characteristic.getUuid().toString().startsWith("8b00ace7")) {

                                    // The Handler is created inside runOnUiThread, so it is tied
                                    // to the main looper. It then waits 2000 ms before building
                                    // and sending the message.
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("pair", "DONE");

                                                    // For the single pair entry, formJson yields
                                                    // {"pair":"DONE"}, which is 15 characters, so
                                                    // setValue sends it as one block.
                                                    String strJson = formJson(params);

                                                    setValue(characteristic, strJson);
                                                }
                                            }, 2000);

                                        }
                                    });


                                }
                            }
                        }

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });

                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.pairing_failed_Please_try_again_later));
                        }
                    });

                }
            } catch (Exception ex) {
                // Network errors, bad JSON and any other exception raised above end here and show
                // the API problem text. The cleanup task in pairAction still runs afterwards.
                ex.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                });

            }
        }
    }


    /**
     * Disconnects and closes the GATT client shared through MainActivity, then clears the
     * reference so code checking mGatt for null sees no connection. disconnect comes before close,
     * and the null check makes a second call do nothing.
     */
    void dissConnectGatt() {

        if (((MainActivity) thisActivity).mGatt != null) {
            ((MainActivity) thisActivity).mGatt.disconnect();
            ((MainActivity) thisActivity).mGatt.close();
            ((MainActivity) thisActivity).mGatt = null;
        }
    }

    /**
     * Copies every map entry into a JSONObject and returns its text. HashMap keeps no key order,
     * so with several entries the field order may vary. Any exception returns an empty string,
     * which setValue refuses with a toast instead of writing.
     */
    String formJson(HashMap<String, String> postDataParams) {

        try {
            JSONObject jsonObject = new JSONObject();

            Iterator<String> iterator = postDataParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                jsonObject.put(key, postDataParams.get(key));
            }

            return jsonObject.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }


    /**
     * Cuts str into consecutive pieces of at most size characters. The loop runs length/size + 1
     * times, and the start < end test drops an empty tail. For 45 characters and size 20 it yields
     * pieces of 20, 20 and 5. For exactly 40, the third pass has start 40 equal to end and adds
     * nothing. An empty string gives an empty list, and size must be positive, since zero divides
     * by zero.
     */
    List<String> splitStringBySize(String str, int size) {
        List<String> split = new ArrayList<String>();
        for (int i = 0; i <= str.length() / size; i++) {
            int start = i * size;
            int end = Math.min(start + size, str.length());
            if (start < end) split.add(str.substring(start, end));
        }
        return split;
    }

    /**
     * Writes strJson to the characteristic in order on a new background thread, so the caller
     * returns immediately. An empty string is refused with a toast, which needs a looper thread
     * such as the main thread used by the delayed Handler in PairTask.
     */
    void setValue(final BluetoothGattCharacteristic characteristic, String strJson) {
        String strData = "";
        if (strJson.equalsIgnoreCase("")) {
            Toast.makeText(thisActivity, "value must not be empty", Toast.LENGTH_SHORT).show();
            return;
        } else {
            strData = strJson;
        }

        // Written to the characteristic in blocks of 20 characters
        final List<String> lstStrings = splitStringBySize(strData, 20);


        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> iterator = lstStrings.iterator();
                while (iterator.hasNext()) {
                    String strBlock = iterator.next();
                    try {
                        // A 200 ms pause precedes every block, including the first, to space out
                        // writes. Android's GATT client handles one operation at a time and
                        // rejects a write issued while another is pending.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The block's characters become bytes in the platform default charset. For
                    // ASCII JSON each character is one byte, so a 20-character block is 20 bytes.
                    characteristic.setValue(strBlock.getBytes());
                    // A failed write is only logged; the loop moves on, and the block is not
                    // retried.
                    if (!((MainActivity) thisActivity).mGatt.writeCharacteristic(characteristic)) {
                        Utilities.print("Failed to write characteristic");
                    } else {
                        Utilities.print("Characteristic written successfully");
                    }
                }
            }
        }).start();
    }


}
