/*
 * Shows one device's intrusion-monitoring state as three radio choices and saves a changed choice
 * to the server. The device JSON arrives in the "strDeviceResponse" argument, and
 * processstrDeviceResponse copies its fields into the fragment's string fields, fills the device
 * views and checks the matching button. Checking a button after that records the new state and
 * clicks the hidden save label. Its handler runs, in order on one background thread, a progress
 * dialog, an IntrusionAlertRequest and the dialog's dismissal. The request posts the device fields
 * as a form, stores an "ok" reply through DevicesDetailsDbInsertFromStringTask and pops this
 * screen, while other replies and failures end in an alert.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertFromStringTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class IntrusionMonitoringFragment extends Fragment {

    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.radioButton1)
    RadioButton radioButton1;
    @BindView(R.id.radioButton2)
    RadioButton radioButton2;
    @BindView(R.id.radioButton3)
    RadioButton radioButton3;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.radioButtonText1)
    TextView radioButtonText1;
    @BindView(R.id.radioButtonText2)
    TextView radioButtonText2;
    @BindView(R.id.radioButtonText3)
    TextView radioButtonText3;
    @BindView(R.id.lblToolheader)
    TextView lblToolheader;
    @BindView(R.id.lblheader)
    TextView lblheader;
    @BindView(R.id.ll_intrusion_types)
    LinearLayout ll_intrusion_types;
    @BindView(R.id.ll_Intrusion_device)
    LinearLayout ll_Intrusion_device;
    @BindView(R.id.lblDeviceType)
    ImageView lblDeviceType;
    @BindView(R.id.lblDeviceName)
    TextView lblDeviceName;
    @BindView(R.id.lblDeviceLastSeen)
    TextView lblDeviceLastSeen;
    @BindView(R.id.llEset)
    LinearLayout llEset;

    /**
     * Host activity, set in onCreateView and read later from background threads for resources,
     * preferences and runOnUiThread.
     */
    Activity thisActivity;
    Unbinder unbinder;
    Resources res;
    String strSelectedId = "";

    /**
     * Kept across view recreation, so the layout is inflated once; later onCreateView calls rebind
     * and rerun init on the same view.
     */
    View v;
    DatabaseConnection dbConnect;

    /**
     * Device fields filled by processstrDeviceResponse and read by IntrusionAlertRequest only when
     * it runs, so their values at send time are the ones posted.
     */
    String strProtectionId, device_id = "", device_name = "", device_type = "", user_id = "", vendor = "";
    /**
     * Port forwarding rules are kept as the JSON array's text so they go back as one form value;
     * both stay "" when the reply lacks them.
     */
    String port_forwarding_rules = "";
    String enable_PortFrwd = "";
    /**
     * intrusion is the server's state and selected_intrusion the user's pick, both one of
     * "Actively Monitored", "Quarantined" or "Not Monitored"; a save is skipped while they are
     * equal.
     */
    String intrusion = "", selected_intrusion = "", category = "";
    /**
     * Set by the radio listeners to 1, 2 or 3, paired with approval_response "report",
     * "quarantined" or "ignore".
     */
    int message_handler=1;
    String approval_response = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The host must be a HomeActivity or this cast throws; its shared connection is later
        // handed to the database insert task.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_intrusionmonitoring, container, false);
        }
        // Binding runs on every call, so the fields point at the reused view each time.
        unbinder = ButterKnife.bind(this, v);

        // Bar colours are changed only on Android M and later; older versions keep their current
        // colours.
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
        // Hides the host's bottom bar on every resume; nothing in this class shows it again.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Order matters: the arguments are parsed before the radio listeners are attached, so checking
     * the server's current state does not trigger a save.
     */
    void init(View v) {
        lblSave.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        ll_intrusion_types.setVisibility(View.VISIBLE);
        ll_Intrusion_device.setVisibility(View.VISIBLE);
        // The save label stays hidden; it is reached only through performClick from the radio
        // listeners, which runs its listener whatever its visibility.
        lblSave.setVisibility(View.GONE);
        llEset.setVisibility(View.GONE);

        radioButtonText1.setText(thisActivity.getResources().getString(R.string.actively_monitored));
        radioButtonText2.setText(thisActivity.getResources().getString(R.string.quarantined));
        radioButtonText3.setText(thisActivity.getResources().getString(R.string.not_monitored));

        lblheader.setText(thisActivity.getResources().getString(R.string.change_intrusion_monitoring_state));
        lblToolheader.setText(thisActivity.getResources().getString(R.string.intrusion_monitoring));

        // Without the argument every device field stays "" and no button is checked.
        if (getArguments() != null)
            if (getArguments().containsKey("strDeviceResponse"))
                processstrDeviceResponse(getArguments().getString("strDeviceResponse"));

        // Back key acts like the back arrow
        v.setFocusableInTouchMode(true);
        // The view must hold focus for its key listener to receive the back key.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-down makes one press pop once; the key-up event falls through
                // and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

        // Each listener acts only when its button becomes checked. For example, checking the
        // second button sets "Quarantined", "quarantined" and 2, then clicks save.
        radioButton1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    selected_intrusion = "Actively Monitored";
                    approval_response = "report";
                    message_handler =1;
                    lblSave.performClick();
                }
            }
        });

        radioButton2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    selected_intrusion = "Quarantined";
                    approval_response = "quarantined";
                    message_handler =2;
                    lblSave.performClick();
                }
            }
        });

        radioButton3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    selected_intrusion = "Not Monitored";
                    approval_response = "ignore";
                    message_handler =3;
                    lblSave.performClick();
                }
            }
        });
    }

    /**
     * Copies the device reply into the fields and views; any failure is logged and the screen is
     * left as far as it got.
     */
    void processstrDeviceResponse(String strStrDeviceResponse) {
        try {
            JSONObject jObject = new JSONObject(strStrDeviceResponse);
            // A missing status counts as "", so nothing is parsed.
            String strStatus = jObject.has("status") ? jObject.getString("status") : "";
            if (strStatus.equalsIgnoreCase("ok")) {
                if (jObject.has("data")) {
                    JSONObject jData = jObject.getJSONObject("data");
                    // Five keys are required; if one is missing the method logs and returns,
                    // keeping the fields already read but leaving the views unfilled. With no
                    // "manufacturer", device_id, device_name, device_type and intrusion are set
                    // yet no button is checked.
                    try {
                        device_id = jData.getString("device_id");
                        device_name = jData.getString("device_name");
                        device_type = jData.getString("device_type");
                        intrusion = jData.getString("intrusion_monitoring");
                        vendor = jData.getString("manufacturer");
                    } catch (Exception ex) {
                        Utilities.logI(ex.getLocalizedMessage());
                        return;
                    }
                    try {
                        port_forwarding_rules = jData.getJSONArray("port_forwarding_range_rules").toString();
                    } catch (Exception ex) {

                    }
                    try {
                        enable_PortFrwd = jData.getString("port_forwarding");
                    } catch (Exception ex) {

                    }

                    try {
                        lblDeviceType.setImageResource(DeviceUtils.getDeviceImage(device_type));
                        lblDeviceName.setText(device_name);
                        // INVISIBLE keeps the label's space in the layout when no last-seen time
                        // is given.
                        if (jData.has("last_seen"))
                            lblDeviceLastSeen.setText(jData.getString("last_seen"));
                        else
                            lblDeviceLastSeen.setVisibility(View.INVISIBLE);

                        // Matching is exact and case-sensitive; any other value checks no button,
                        // so the user's first pick always differs from intrusion and is saved.
                        if (intrusion.equals("Actively Monitored")) {
                            radioButton1.setChecked(true);
                        } else if (intrusion.equals("Quarantined")) {
                            radioButton2.setChecked(true);
                        } else if (intrusion.equals("Not Monitored")) {
                            radioButton3.setChecked(true);
                        }
                    } catch (Exception ex) {
                        Utilities.logI(ex.getLocalizedMessage());
                        return;
                    }
                    try {
                        category = jData.getString("category");
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (Exception ex) {
            // Reached for text that is not a JSON object.
            Utilities.logErrors("IntrusionMonitoring processstrDeviceResponse : " + ex.getLocalizedMessage());
        }
    }

    /**
     * One listener class serves both the back arrow and the save label, dispatching on the clicked
     * view's id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // Pops the top entry of the activity's fragment back stack.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblSave:
                    // Without a connection only an alert is shown; selected_intrusion already
                    // holds the new pick.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        break;
                    }
                    // Choosing the state the server already reported sends nothing.
                    if(selected_intrusion.equals(intrusion)){
                        return;
                    }
                    // A single-thread executor runs the three tasks in submission order, so the
                    // dismissal is posted only after the request's run returns; shutdown lets the
                    // queued tasks finish.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
                                }
                            });
                        }
                    });
                    // The request reads the fragment's fields when it runs, not when it is
                    // submitted.
                    executor.submit(new IntrusionAlertRequest(approval_response,1));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                        }
                    });
                    executor.shutdown();
                    break;
            }
        }
    }

    /**
     * Its approval_response and message_handler fields shadow the fragment's fields of the same
     * names; the constructor fills these copies.
     */
    class IntrusionAlertRequest implements Runnable {

        String strResponse = "", status = "", message = "",approval_response ="";
        int message_handler = 0;
        IntrusionAlertRequest(String approval_response,int message_handler){
            this.approval_response = approval_response;
            this.message_handler = message_handler;
        }

        @Override
        public void run() {
            try {
                // Endpoint is server URL + edit-device path + "/" + this app's device id from
                // preferences.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strApi = thisActivity.getResources().getString(R.string.edit_device_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> formparams = new ArrayList<>();
                // device_id is this app's own id, while client_device_id is the device being
                // edited.
                formparams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                formparams.add(new FormDataModel("name", device_name));
                formparams.add(new FormDataModel("client_device_id", device_id));
                formparams.add(new FormDataModel("user_id", user_id));
                formparams.add(new FormDataModel("device_type", device_type));
                formparams.add(new FormDataModel("manufacturer", vendor));
                formparams.add(new FormDataModel("intrusion_monitoring", selected_intrusion));
                try {
                    formparams.add(new FormDataModel("port_forwarding", enable_PortFrwd));
                    formparams.add(new FormDataModel("port_forwarding_range_rules", port_forwarding_rules.toString()));
                } catch (Exception ex) {

                }
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + strApi);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(formparams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // Blocks this background thread until the reply arrives or a timeout ends it.
                strResponse = okHttpHelper.execute();

                // A reply that is not a JSON object throws and ends in the timed-out alert below.
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");

                    if (status.equals("ok")) {
                        // The database insert gets its own thread, so popping the screen does not
                        // wait for it.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new DevicesDetailsDbInsertFromStringTask(thisActivity, dbConnect, device_id, strResponse));
                        executor.shutdown();

                        if(message_handler == 1 || message_handler == 2){

                        }else if(message_handler ==3){

                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Popped only while the screen is still added; a pop after the
                                // state was saved is skipped by clearFragTransact.
                                if (isAdded()) {
                                    Utilities.clearFragTransact(thisActivity, false, "IntrusionMonitoringFragment");
                                }
                            }
                        });
                    } else if (jsonObject.has("custom_error_code")) {

                    } else if (isAdded())
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's message, "" when absent, is passed through
                                // checkForTokenInvalidMsg before it is shown.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });

                } else if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without a "status" key gets a generic alert.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });

            } catch (Exception ex) {
                // Every exception, whether a network, timeout or JSON error, gets the same
                // timed-out alert; isAdded is read on this worker thread before posting.
                ex.printStackTrace();
                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
            }
        }
    }
}
