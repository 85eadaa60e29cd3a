/*
 * Shows and edits the HomeBound access of one device, passed in as a serialized DeviceBean under
 * "data". On creation the screen reads the cached approval list from tbl_OfflineCache. When an
 * entry's client_mac_id matches the device, it reveals the remove label, stores the entry's _id as
 * the label's tag and sets the on/off switch. That tag is the request_id read by both the toggle's
 * PUT and the remove DELETE, so neither request is sent until the cache lookup has found a match.
 * Network work runs on single-thread executors that queue a loading indicator, the request and
 * follow-up refresh or navigation steps in order, posting UI changes back with runOnUiThread.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientConnectionEvent;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.fragments.notification_details.HomeboundClientConnectionEventFragment;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertTask;
import com.vallafen.gryphon.tasks.DevicesListDbInsertTask;
import com.vallafen.gryphon.tasks.GetHomeboundClientsListTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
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
 * The hosting activity must be a HomeActivity, because its dbConnect and frmBottomBar fields are
 * read directly.
 */
public class HomeboundDetailsFragment extends Fragment {


    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.ivHomeboundOnOff)
    ImageView ivHomeboundOnOff;
    @BindView(R.id.lblRemoveHomebound)
    TextView lblRemoveHomebound;
    @BindView(R.id.rytHomeboundConnectionHistory)
    RelativeLayout rytHomeboundConnectionHistory;

    /**
     * Inflated once and kept, so returning to this fragment instance from the back stack rebuilds
     * the screen on the same view.
     */
    View v;
    Activity thisActivity;
    Unbinder unbinder;
    Resources res;
    DatabaseConnection dbConnect;

    DeviceBean data;
    /**
     * English default, replaced from resources in onCreateView. actionDeleteHomebound compares the
     * label text with this value, so it must match what checkForHomeboundStatusFromServer writes
     * into the label.
     */
    String str_homebound_text = "Remove HomeBound access";
    /**
     * Last status written by DeleteHomeboundDeviceTask, read by a later step on the same executor
     * to decide whether to leave the screen. It starts empty and is never reset, so an earlier
     * result stays until the next reply that carries a status.
     */
    String str_status = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        // The cast throws ClassCastException under any other activity type.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        str_homebound_text = res.getString(R.string.remove_homeBound_access);

        // Inflation is skipped when the fragment instance kept its view, for example after popping
        // back to it; ButterKnife is still bound to that view each time.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_homebound_details, container, false);
        }

        // This binds the annotations on fragment
        unbinder = ButterKnife.bind(this, v);

        // The bar colors are only changed from API 23 (M) up; below that the bars keep their theme
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity's bottom bar is hidden each time this screen resumes.
        if (thisActivity instanceof HomeActivity)
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Wires clicks, routes the hardware back key, reads the device argument and only then fills
     * the screen from the cache, since the lookup needs data to be set.
     */
    void init(View view) {
        frmBackArrow.setOnClickListener(new OnClick());
        ivHomeboundOnOff.setOnClickListener(new OnClick());
        lblRemoveHomebound.setOnClickListener(new OnClick());
        rytHomeboundConnectionHistory.setOnClickListener(new OnClick());

        // The root view must be focusable in touch mode and focused to receive key events at all.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is handled, by replaying a tap on the back arrow;
                // every other key and the key-up return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                return false;
            }
        });


        // Without a "data" argument the field stays null and the cache lookup below has no device
        // to match.
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (DeviceBean) getArguments().getSerializable("data");
            }
        }

        checkForHomeboundStatusFromServer();

    }


    /**
     * Makes no network call: it looks up the last cached response of the approval-list API, keyed
     * by the full request URL built from API_SERVER_URL, the approval path and this installation's
     * device id.
     */
    void checkForHomeboundStatusFromServer() {

        // Called from init on the main thread, so runOnUiThread runs this body at once instead of
        // posting it, and the database read happens on the UI thread.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String api_command = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.homebound_approval_response) + ApplicationPreferences.getDeviceID(thisActivity);

                // The query runs inside a transaction that is ended in finally, so a failing
                // rawQuery still ends it before the exception propagates.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cu;
                try {
                    cu = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api_command});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // With no cached row the label and switch stay as inflated.
                if (cu.getCount() > 0) {

                    String status = "";
                    // Moves to the first row; only that row is read.
                    cu.moveToNext();

                    String data = cu.getString(cu.getColumnIndex("data"));

                    try {
                        JSONObject jObject = new JSONObject(data);

                        if (jObject.has("status")) {
                            status = jObject.getString("status");
                        }

                        Utilities.logI("Homebound details screen Loading checkForHomeboundStatusFromServer data status " + status);
                        // Matched case-insensitively here, so "OK" also passes, unlike the exact
                        // "ok" checks in the two tasks below.
                        if (status.equalsIgnoreCase("ok")) {

                            JSONArray ARR_dataList = jObject.getJSONArray("data");

                            // Every element is checked; when several carry the same client_mac_id,
                            // the last one sets the tag and the switch state.
                            for (int index = 0; index < ARR_dataList.length(); index++) {

                                JSONObject details = ARR_dataList.getJSONObject(index);
                                String client_device_id = details.getString("client_mac_id");

                                if (client_device_id.equals(HomeboundDetailsFragment.this.data.device_id)) {

                                    Utilities.logI("Homebound details screen Loading checkForHomeboundStatusFromServer data status " + client_device_id);
                                    lblRemoveHomebound.setVisibility(View.VISIBLE);
                                    lblRemoveHomebound.setText(str_homebound_text);
                                    // This _id becomes the request_id of both the PUT and the
                                    // DELETE, and the _id handed to the connection-history screen.
                                    lblRemoveHomebound.setTag(details.getString("_id"));
                                    // org.json's getBoolean also accepts the strings "true" and
                                    // "false"; a missing key throws into the catch after the label
                                    // is already shown.
                                    boolean curr_access_status = details.getBoolean("homebound_status_set_by_admin");

                                    switchHomeboundAccess(curr_access_status);
                                }
                            }
                        }

                    } catch (Exception ex) {

                        // Any JSON error, including a missing data array, is only logged, and the
                        // screen keeps whatever was set before it.
                        Utilities.logErrors("Loading checkForHomeboundStatusFromServer data : " + ex.getLocalizedMessage());
                    }

                }
                // Reached whether or not a row was found.
                cu.close();

            }
        });

    }


    /**
     * The tag, not the image, is the state the toggle click reads: "selected" means on,
     * "not_selected" means off.
     */
    void switchHomeboundAccess(boolean access_value) {

        if (access_value) {
            ivHomeboundOnOff.setImageResource(R.drawable.on);
            ivHomeboundOnOff.setTag("selected");
        } else {
            ivHomeboundOnOff.setImageResource(R.drawable.off);
            ivHomeboundOnOff.setTag("not_selected");
        }

    }


    /**
     * One listener class serves all four views, dispatching on view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.frmBackArrow:

                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // The switch flips at once, before the server answers. mode is the new value, "0"
                // for off and "1" for on, and WriteHomeboundAccessTask flips it back if the
                // request does not succeed.
                case R.id.ivHomeboundOnOff: {

                    String mode = "";

                    if (v.getTag().toString().equals("selected")) {
                        switchHomeboundAccess(false);
                        mode = "0";
                    } else {
                        switchHomeboundAccess(true);
                        mode = "1";
                    }

                    // One thread runs both queued tasks in order, so the loading dialog is started
                    // before the PUT. That loading call runs on this background thread, not
                    // through runOnUiThread.
                    ExecutorService singleExc = Executors.newSingleThreadExecutor();
                    final String finalMode = mode;
                    singleExc.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.please_wait) + "..");
                        }
                    });
                    singleExc.submit(new WriteHomeboundAccessTask(finalMode));
                    singleExc.shutdown();

                    break;
                }


                case R.id.lblRemoveHomebound: {
                    actionDeleteHomebound();
                    break;
                }


                case R.id.rytHomeboundConnectionHistory: {

                    // Builds the argument for the connection-history screen from the device passed
                    // to this one.
                    HomeboundClientConnectionEvent data = new HomeboundClientConnectionEvent();
                    data.client_device_id = HomeboundDetailsFragment.this.data.device_id;
                    data.device_name = HomeboundDetailsFragment.this.data.device_name;
                    data.device_type = HomeboundDetailsFragment.this.data.device_type;
                    // Without a cached approval row there is no tag, and _id stays "".
                    if (lblRemoveHomebound.getTag() != null)
                        data._id = lblRemoveHomebound.getTag().toString();

                    Bundle b = new Bundle();
                    b.putSerializable("data", data);
                    b.putString("from", "device_details");

                    FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                    HomeboundClientConnectionEventFragment newFragment = new HomeboundClientConnectionEventFragment();
                    newFragment.setArguments(b);
                    // Enter, exit, pop-enter and pop-exit animations, in that order.
                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // Replaces whatever sits in frmRoot; the back-stack entry lets back return
                    // here, reusing the kept view.
                    fragmentTransaction.replace(R.id.frmRoot, newFragment, "HomeboundClientConnectionEventFragment");
                    fragmentTransaction.addToBackStack("HomeboundClientConnectionEventFragment").commit();

                    break;
                }

            }
        }
    }


    /**
     * Sends the switch change to the server and undoes the immediate flip unless the reply status
     * is exactly "ok".
     */
    class WriteHomeboundAccessTask implements Runnable {


        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        /**
         * New value sent as homebound_status_set_by_admin, either "0" or "1".
         */
        String mode;

        public WriteHomeboundAccessTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {

            try {

                // Set to true here; this task does not set it back.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Path only; the base URL is prepended when the helper's URL is set.
                api_command = thisActivity.getResources().getString(R.string.homebound_client_status_change_by_admin) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();

                String request_id = "";
                // A null tag makes toString throw, and the task returns before any request is
                // built.
                try {
                    request_id = lblRemoveHomebound.getTag().toString();
                } catch (Exception e) {
                    return;
                }

                parameters.add(new FormDataModel("request_id", request_id));
                parameters.add(new FormDataModel("homebound_status_set_by_admin", mode + ""));

                ArrayList<FormDataModel> headerData = new ArrayList<>();
                headerData.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerData.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerData.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


                OkHttpHelper posthelper = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts share one value.
                posthelper.setConnectionTimeout(15);
                posthelper.setWriteTimeout(15);
                posthelper.setReadTimeout(15);
                posthelper.setApiUrl(API_SERVER_URL + api_command);
                posthelper.setHeaders(headerData);
                posthelper.setParameters(parameters);
                posthelper.setMediaType(MultipartBody.FORM);
                posthelper.setMethod("put");

                // Blocking call on the executor thread; a timeout or I/O error goes to the catch
                // below.
                strResponse = posthelper.execute();

                // Loading ends before the body is parsed, so it also ends when the reply turns out
                // not to be JSON.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });


                JSONObject jObject = new JSONObject(strResponse);
                if (jObject.has("status")) {
                    status = jObject.getString("status");

                    if (jObject.has("message"))
                        message = jObject.getString("message");

                    // Exact, case-sensitive match.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Success leaves the switch as flipped and reloads the homebound
                                // client list on its own background thread.
                                ExecutorService singleExc = Executors.newSingleThreadExecutor();
                                singleExc.execute(new GetHomeboundClientsListTask(thisActivity, dbConnect));
                                singleExc.shutdown();
                            }
                        });

                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Reverts the immediate flip. Mode "0" means the user switched
                                // off, so equals("0") is true and the switch goes back on; mode
                                // "1" gives false and it goes back off.
                                switchHomeboundAccess(mode.equals("0"));
                                Utilities.showToast(thisActivity, message);
                            }
                        });

                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            switchHomeboundAccess(mode.equals("0"));
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.request_failed));
                        }
                    });

                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                // Only while the fragment is still attached; a detached screen gets no rollback
                // and no toast.
                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            switchHomeboundAccess(mode.equals("0"));
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
            }
        }
    }


    /**
     * Only acts while the label shows the localized remove text; any other text returns without a
     * dialog.
     */
    void actionDeleteHomebound() {

        String dialogText = "";

        if (lblRemoveHomebound.getText().equals(str_homebound_text)) {
            dialogText = thisActivity.getResources().getString(R.string.are_you_sure_you_want_remove_homebound_access);
        } else {
            return;
        }

        // aprocDeleteHomeboundDevice(true) only builds a Runnable here, so no request is made
        // until Confirm runs it; bproc is the do-nothing action for the other choice.
        new DialogHandler().Confirm(thisActivity, "", dialogText, thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocDeleteHomeboundDevice(true), bproc());

    }


    /**
     * Pops one back-stack entry; with the pop queued by aprocDeleteHomeboundDevice, this leaves
     * both this screen and the one beneath it.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {

                thisActivity.getFragmentManager().popBackStack();

            }
        };
    }


    /**
     * Does nothing; used where a dialog choice needs a Runnable but no action.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Queues the whole remove flow on one thread: loading, the DELETE, then, when
     * onlyHomeboundRemove is true, a user-list refresh, hiding the loading and leaving the screen.
     * Serial execution lets the last step read str_status after the DELETE task has written it.
     */
    public Runnable aprocDeleteHomeboundDevice(final boolean onlyHomeboundRemove) {
        return new Runnable() {
            @Override
            public void run() {

                // When offline, an alert is shown and nothing is queued.
                if (Utilities.haveInternet(thisActivity)) {

                    ExecutorService singleExc = Executors.newSingleThreadExecutor();

                    singleExc.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.removing_Homebound_access));
                        }
                    });


                    singleExc.submit(new DeleteHomeboundDeviceTask(onlyHomeboundRemove));


                    // With false, only the loading step and the DELETE are queued.
                    if (onlyHomeboundRemove) {

                        singleExc.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                        singleExc.submit(new Runnable() {
                            @Override
                            public void run() {

                                // From API 26 (O) the loading is hidden 2000 ms later on the main
                                // thread; the Handler is created inside runOnUiThread, so it posts
                                // to the main looper. Below O it is ended directly from this
                                // executor thread.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                }
                                            }, 2000);
                                        }
                                    });
                                } else {
                                    MessageProgress.endLoading(thisActivity);
                                }

                            }
                        });


                        singleExc.submit(new Runnable() {
                            @Override
                            public void run() {

                                // The screen is left only after an "ok" reply. An early return in
                                // the task or a failed reply keeps the screen, unless an earlier
                                // run left "ok" in the field.
                                if (str_status.equals("ok"))
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    public void run() {

                                                        // A pop after the state was saved (app in
                                                        // the background) is skipped.
                                                        Utilities.clearFragTransact(thisActivity, false, "HomeboundDetailsFragment");
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    } else {
                                        // Below O the pop is issued straight from this executor
                                        // thread.
                                        thisActivity.getFragmentManager().popBackStack();
                                    }

                            }
                        });
                    }


                    // Tasks already queued still run in order; shutdown only refuses new ones and
                    // lets the thread end afterwards.
                    singleExc.shutdown();

                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }


    /**
     * Sends the DELETE for the approval entry whose _id is the label's tag, then reports the
     * outcome on the UI thread.
     */
    class DeleteHomeboundDeviceTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        /**
         * The default is always replaced by the constructor argument.
         */
        boolean onlyHomeboundRemove = true;

        public DeleteHomeboundDeviceTask(boolean onlyHomeboundRemove) {
            this.onlyHomeboundRemove = onlyHomeboundRemove;
        }


        @Override
        public void run() {
            try {

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Same path as the cache key read in checkForHomeboundStatusFromServer, here sent
                // with the DELETE method.
                api_command = thisActivity.getResources().getString(R.string.homebound_approval_response) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();

                String request_id = "";
                try {
                    request_id = lblRemoveHomebound.getTag().toString();
                } catch (Exception e) {
                    // Without a tag no request is sent and str_status keeps its previous value.
                    return;
                }
                parameters.add(new FormDataModel("request_id", request_id));

                ArrayList<FormDataModel> headerData = new ArrayList<>();
                headerData.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerData.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerData.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


                OkHttpHelper posthelper = new OkHttpHelper(thisActivity);
                posthelper.setConnectionTimeout(15);
                posthelper.setWriteTimeout(15);
                posthelper.setReadTimeout(15);
                posthelper.setApiUrl(API_SERVER_URL + api_command);
                posthelper.setHeaders(headerData);
                posthelper.setParameters(parameters);
                posthelper.setMediaType(MultipartBody.FORM);
                posthelper.setMethod("delete");

                strResponse = posthelper.execute();


                JSONObject jObject = new JSONObject(strResponse);
                if (jObject.has("status")) {
                    status = jObject.getString("status");
                    // Shared with the later step queued by aprocDeleteHomeboundDevice, which reads
                    // it on the same thread after this task returns.
                    str_status = status;

                    if (jObject.has("message"))
                        message = jObject.getString("message");


                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // With false, a successful reply does nothing more on the UI
                                // thread.
                                if (onlyHomeboundRemove) {

                                    MessageProgress.endLoading(thisActivity);

                                    // Each refresh gets its own executor, so the device list,
                                    // device details and homebound client list reload in parallel
                                    // with no order between them.
                                    ExecutorService singleExc = Executors.newSingleThreadExecutor();
                                    singleExc.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                    singleExc.shutdown();

                                    singleExc = Executors.newSingleThreadExecutor();
                                    // Uses the device_id of the DeviceBean this screen was opened
                                    // with.
                                    singleExc.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.device_id));
                                    singleExc.shutdown();

                                    singleExc = Executors.newSingleThreadExecutor();
                                    singleExc.execute(new GetHomeboundClientsListTask(thisActivity, dbConnect));
                                    singleExc.shutdown();

                                    DialogHandler dh = new DialogHandler();
                                    // Shows the server message with only an OK button. OK runs
                                    // aproc, which pops one entry on top of the pop queued by
                                    // aprocDeleteHomeboundDevice.
                                    dh.Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());

                                }

                            }
                        });

                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply whose status is not "ok" shows the server's message,
                                // which stays empty if the reply had none.
                                MessageProgress.endLoading(thisActivity);

                                Utilities.showAlert(thisActivity, message);
                            }
                        });

                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This branch handles a reply that has no status key.
                            MessageProgress.endLoading(thisActivity);

                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.remove_HomeBound_access_failed));
                        }
                    });

                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                // Covers timeouts, I/O errors and a body that is not JSON; the alert appears only
                // while the fragment is attached.
                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);

                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
            }
        }
    }


}
