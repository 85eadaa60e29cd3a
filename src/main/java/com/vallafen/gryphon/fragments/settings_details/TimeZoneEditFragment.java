/*
 * Lets the user pick a time zone for the device whose id is kept in ApplicationPreferences. The
 * choice is either "auto" or one entry from a list built from the JSON in Utilities.strTimeZones,
 * and it is saved with a PUT request. onCreateView binds the views and calls init, which fills a
 * filterable RecyclerView through TimeZoneAdapter. Taps on list rows come back through mHandler
 * and click lblNext, while the automatic row goes through a confirmation dialog. Both paths set
 * the shared field timezone_id, then submit a loading message and a WriteTimezoneTask to a
 * single-thread executor, so the request runs off the UI thread. WriteTimezoneTask posts each
 * outcome back to the UI thread, and every outcome except a custom_error_code other than 106 ends
 * by clicking the back arrow, which pops this fragment.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.adapters.settings.TimeZoneAdapter;
import com.vallafen.gryphon.datamodels.generic.SelectLocation;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeZoneEditFragment extends Fragment {

    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblSelectLocationHeader)
    TextView lblSelectLocationHeader;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.imgSignalStrength)
    ImageView imgSignalStrength;
    @BindView(R.id.lblSelectLocation)
    TextView lblSelectLocation;
    @BindView(R.id.lblSpinnerLocation)
    TextView lblSpinnerLocation;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.rvLocations)
    RecyclerView rvLocations;
    @BindView(R.id.llLocations)
    LinearLayout llLocations;
    @BindView(R.id.ssLocations)
    ScrollView scLocations;
    @BindView(R.id.txtOthers)
    EditText txtOthers;
    @BindView(R.id.txtCountrySearch)
    EditText txtCountrySearch;
    @BindView(R.id.view_auto)
    View view_auto;

    /**
     * Root view kept on the instance, so later onCreateView calls reuse the same inflated tree
     * instead of inflating again.
     */
    View v;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    LinearLayoutManager selectLocationLayoutManager;
    Resources res;
    Unbinder unbinder;
    /**
     * Row chosen in the list, assigned only in mHandler and read by the lblNext click.
     */
    SelectLocation selectedSelectLocation;
    ArrayList<SelectLocation> lstSelectLocationBean = new ArrayList<>();
    /**
     * Either "auto" or the time zone name passed in the "location" argument, with newlines
     * removed; it decides which radio or row is marked at start.
     */
    String init_location = "";
    /**
     * Sent as the "timezone" form field; WriteTimezoneTask reads this field when it runs, so it
     * must be assigned before the task is submitted.
     */
    String timezone_id = "";
    TimeZoneAdapter timeZoneAdapter;
    /**
     * Array index of the entry whose name equals init_location; it stays 0 when nothing matches,
     * so the list then opens at the top.
     */
    int selected_position = 0;

    /**
     * Both found inside view_auto during init rather than bound by ButterKnife.
     */
    TextView lblDeviceName;
    ImageView imgCheck;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a ParentActivity, or this cast throws.
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        /* Initialise view */
        if (v == null) {
            // Inflates only the first time; a fragment coming back from the back stack keeps its
            // earlier view and is rebound below.
            v = inflater.inflate(R.layout.fragment_setup_gryphon_mesh_node, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and up the status bar is painted white and the navigation bar black_trans1;
        // older versions keep the window colours as they are.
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

    /**
     * Sets up the screen in a fixed order: loader, arguments, click listeners, automatic row, back
     * key, list, then search box. getArgs must run before the automatic row and the list, because
     * both read init_location.
     */
    void init(View view) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader) + "..");
            }
        });
        lblTitle.setText(thisActivity.getResources().getString(R.string.select_Time_Zone));
        lblTitle.setAllCaps(true);
        lblSelectLocationHeader.setVisibility(View.GONE);
        getArgs();

        lblNext.setOnClickListener(new OnClick());
        lblSpinnerLocation.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());


        frmBackArrow.setVisibility(View.VISIBLE);
        view_auto.setVisibility(View.VISIBLE);
        txtCountrySearch.setVisibility(View.VISIBLE);
        txtCountrySearch.setHint(thisActivity.getResources().getString(R.string.hint_Search_time_zone));


        // imgCheck and lblDeviceName live inside the included view_auto layout, so they are looked
        // up there and not in the root.
        imgCheck = view_auto.findViewById(R.id.imgCheck);
        lblDeviceName = view_auto.findViewById(R.id.lblDeviceName);

        lblDeviceName.setText(thisActivity.getResources().getString(R.string.automatic_time_zone));

        // The tag on lblDeviceName records whether automatic is the current setting; the click
        // handler below tests it.
        if (init_location.equals("auto")) {
            imgCheck.setImageResource(R.drawable.radio_on);
            lblDeviceName.setTag("auto");
        } else {
            imgCheck.setImageResource(R.drawable.radio_off);
            lblDeviceName.setTag("");
        }

        view_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location = "auto";
                Utilities.logI("Selected timezone : " + location);

                // Automatic is already set, so a second tap shows no dialog and sends nothing.
                if (lblDeviceName.getTag().equals("auto")) {
                    return;
                }
                String msg = thisActivity.getResources().getString(R.string.confirmation_alert_for_timeZone);
                DialogHandler dialogHandler = new DialogHandler();


                // Confirmation with save and cancel labels; aprocSaveChanges switches to automatic
                // and bprocSaveChanges leaves the screen.
                dialogHandler.Confirm(thisActivity, "", msg, thisActivity.getResources().getString(R.string.save),
                        thisActivity.getResources().getString(R.string.cancel), aprocSaveChanges(), bprocSaveChanges());
            }

        });

        // The root must be focusable and focused, or its key listener never receives the hardware
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is acted on, so one press clicks the back arrow once; returning
                // true consumes the key so the activity does not handle back as well.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        // If strTimeZones fails to parse, the array stays empty and the list has no rows.
        JSONArray jsnarry = new JSONArray();
        try {
            jsnarry = new JSONArray(Utilities.strTimeZones);
        } catch (Exception ex) {
        }
        Utilities.logErrors("in json parsing 2 : " + init_location);
        lstSelectLocationBean.clear();
        // each entry is a single-key object: time zone name -> time zone id
        for (int i = 0; i < jsnarry.length(); i++) {
            JSONObject objMain = new JSONObject();
            try {
                objMain = jsnarry.getJSONObject(i);
                SelectLocation selectLocationBean = new SelectLocation();
                Iterator<?> keys = objMain.keys();
                try {
                    // Example: {"A":"B"} gives location_id "B" and location_name "A"; only the
                    // first key of each object is read.
                    selectLocationBean.location_id = objMain.getString(keys.next().toString());
                    selectLocationBean.location_name = objMain.keys().next();
                    lstSelectLocationBean.add(selectLocationBean);

                    // Matching is on the name, not the id, because init_location holds a name.
                    if (init_location.equals(selectLocationBean.location_name)) {
                        selected_position = i;
                    }
                } catch (Exception ex) {
                    Utilities.logErrors("in json parsing : " + ex.getLocalizedMessage());
                }
            } catch (Exception ex) {
                Utilities.logErrors("in json parsing 2 : " + ex.getLocalizedMessage());
            }
        }

        // The RecyclerView holds the rows; the ScrollView is hidden on this screen.
        scLocations.setVisibility(View.GONE);
        rvLocations.setVisibility(View.VISIBLE);

        // The adapter gets mHandler to report taps and init_location to mark the current choice.
        timeZoneAdapter = new TimeZoneAdapter(thisActivity, lstSelectLocationBean, mHandler, init_location);

        selectLocationLayoutManager = new LinearLayoutManager(thisActivity);
        selectLocationLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvLocations.setLayoutManager(selectLocationLayoutManager);
        rvLocations.setAdapter(timeZoneAdapter);
        rvLocations.scrollToPosition(selected_position);

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        txtCountrySearch.addTextChangedListener(new TextWatcher() {
                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {


                                                    }

                                                    @Override
                                                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable s) {
                                                        // Runs after every edit; text is trimmed first, so a
                                                        // box holding only spaces filters with "".
                                                        timeZoneAdapter.getFilter().filter(txtCountrySearch.getText().toString().trim());
                                                    }
                                                }


        );


    }

    /**
     * Action for confirming automatic: marks the radio on, re-marks the adapter with "auto", and
     * sets timezone_id to "auto" before submitting, because the task reads that field. Both task
     * arguments are "auto", so timezone_location is sent as "auto" too.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                imgCheck.setImageResource(R.drawable.radio_on);
                try {
                    timeZoneAdapter.setNewList(lstSelectLocationBean, "auto");
                    timeZoneAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
                timezone_id = "auto";
                // A single-thread executor runs tasks one after another, so the loader call runs
                // before the request; shutdown lets queued tasks finish and then ends the thread.
                ExecutorService changingMessage = Executors.newSingleThreadExecutor();
                changingMessage.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_time_zone));
                    }
                });
                changingMessage.submit(new WriteTimezoneTask("auto", "auto"));
                changingMessage.shutdown();
            }
        };
    }


    /**
     * Cancel action: popping the back stack means declining the dialog also leaves the screen.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();


            }
        };
    }

    /**
     * Reads "location" when present; replace drops every newline, so "auto\n" becomes "auto". With
     * no arguments or no key, init_location stays "".
     */
    void getArgs() {

        if (getArguments() != null) {
            if (getArguments().containsKey("location")) {
                init_location = getArguments().getString("location");
                if (init_location.endsWith("\n")) {
                    init_location = init_location.replace("\n", "");
                }
            }
        }

    }

    /**
     * Shared by lblNext, lblSpinnerLocation, frmHelp and frmBackArrow; ids with no case below do
     * nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.lblNext:


                    // Without internet an alert is shown and no request is made.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // Name and id are trimmed; the id goes into timezone_id for the task and the
                    // name is sent as timezone_location.
                    String locname = selectedSelectLocation.location_name.toString().trim();
                    timezone_id = selectedSelectLocation.location_id.toString().trim();

                    ExecutorService changingMessage = Executors.newSingleThreadExecutor();
                    changingMessage.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_time_zone));
                        }
                    });
                    changingMessage.submit(new WriteTimezoneTask(timezone_id, locname));
                    changingMessage.shutdown();
                    break;

                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }

    /**
     * Passed to TimeZoneAdapter; a message with what 1004 carries a Bundle whose "data" entry is
     * the tapped SelectLocation, and other what values are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1004:

                    try {
                        Bundle bundleEvent = (Bundle) msg.obj;
                        selectedSelectLocation = (SelectLocation) bundleEvent.getSerializable("data");
                        Utilities.logI("Selected timezone : " + selectedSelectLocation.location_name);
                        // A list row was chosen, so the automatic radio is cleared and the adapter
                        // re-marked with the new name.
                        imgCheck.setImageResource(R.drawable.radio_off);
                        try {
                            timeZoneAdapter.setNewList(lstSelectLocationBean, selectedSelectLocation.location_name);
                            timeZoneAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                        // Both branches click lblNext, so choosing a row sends the change at once;
                        // for names other than "Other", lblNext and txtOthers are also hidden.
                        if (selectedSelectLocation.location_name.equals("Other")) {
                            lblNext.performClick();
                        } else {
                            lblNext.performClick();
                            lblNext.setVisibility(View.GONE);
                            txtOthers.setVisibility(View.GONE);
                        }
                    } catch (EmptyStackException e) {
                        Utilities.logI("Selected timezone error : " + e.getLocalizedMessage());
                    }
                    break;

            }
        }

    };

    /**
     * Background request that stores the time zone on the server and reports the result on the UI
     * thread. It sends the fragment's timezone_id as "timezone" and its own location as
     * "timezone_location".
     */
    class WriteTimezoneTask implements Runnable {
        /**
         * strResponse is a field so the UI runnable on success can read it after run has set it.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";
        String router_device_id = "", location = "";

        public WriteTimezoneTask(String router_did, String loc) {
            router_device_id = router_did;
            location = loc;
        }

        @Override
        public void run() {
            try {
                // The device id from preferences is appended as the last path segment.
                String APIUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                        + thisActivity.getResources().getString(R.string.timezone_settings) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> formDataModels = new ArrayList<>();


                FormDataModel formDataModel = new FormDataModel("timezone", timezone_id);
                formDataModels.add(formDataModel);
                FormDataModel formDataModel2 = new FormDataModel("timezone_location", location);
                formDataModels.add(formDataModel2);


                ArrayList<FormDataModel> formDataModelResponse = new ArrayList<>();
                // These are passed to setHeaders: the content type, the stored token as
                // Authorization, and the device id.
                FormDataModel formDataModel1 = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
                formDataModelResponse.add(formDataModel1);
                FormDataModel formDataModelToken = new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity));
                formDataModelResponse.add(formDataModelToken);

                FormDataModel formDataModel_deviceToken = new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity));
                formDataModelResponse.add(formDataModel_deviceToken);


                OkHttpHelper helper = new OkHttpHelper(thisActivity);

                // Same value of 15 for connect, write and read timeouts.
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);

                helper.setApiUrl(APIUrl);
                helper.setHeaders(formDataModelResponse);
                helper.setParameters(formDataModels);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                // Blocks this background thread until the call ends; a body that is not JSON
                // throws and goes to the catch below.
                strResponse = helper.execute();
                JSONObject jobjRes = new JSONObject(strResponse);
                if (jobjRes.has("status")) {
                    status = jobjRes.getString("status");
                    if (jobjRes.has("message")) {
                        message = jobjRes.getString("message");
                    }
                    // On "ok" the whole response is stored through setTimeZone, then a second
                    // executor posts back to the UI thread to end the loader, show the success
                    // alert and go back.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationPreferences.setTimeZone(thisActivity, strResponse);
                                ExecutorService changingMessage = Executors.newSingleThreadExecutor();
                                changingMessage.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                                Utilities.showAlert(thisActivity,
                                                        thisActivity.getResources().getString(R.string.time_zone_changed_successfully));
                                                frmBackArrow.performClick();

                                            }
                                        });

                                    }
                                });
                                changingMessage.shutdown();
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });

                        // getString throws when "message" is absent, and that goes to the catch.
                        // The loader has already been ended above.
                        String customMessage = jobjRes.getString("message");
                        if (jobjRes.has("custom_error_code")) {

                            // Only code 106 leaves the screen; any other code leaves it open with
                            // the loader ended and no alert.
                            if (jobjRes.has("custom_error_code") && Integer.parseInt(jobjRes.getString("custom_error_code")) == 106) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        frmBackArrow.performClick();
                                    }
                                });
                            }
                        } else {
                            // With no code, the message text picks the reaction: "device not
                            // reachable" calls HomeActivity.displayOfflineFragment, "request
                            // timeout" shows the timeout alert, and anything else shows the
                            // message after Utilities.checkForTokenInvalidMsg. Each then goes
                            // back.
                            if (jobjRes.getString("message").equals("device not reachable")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                        frmBackArrow.performClick();
                                    }
                                });

                            } else if (jobjRes.getString("message").equals("request timeout")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity,
                                                thisActivity.getResources().getString(R.string.requestTimedOut));
                                        frmBackArrow.performClick();
                                    }
                                });
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(customMessage));
                                        frmBackArrow.performClick();

                                    }
                                });
                            }
                        }
                    }
                } else {
                    // Response parsed but has no "status" key.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            frmBackArrow.performClick();
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity,
                                thisActivity.getResources().getString(R.string.requestTimedOut));
                        frmBackArrow.performClick();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bottom bar hidden while this screen is resumed; other hosts are left untouched.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
