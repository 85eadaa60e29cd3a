/*
 * Shows the last screen of mesh repeater setup, saves the repeater's location on the server, and
 * asks whether the repeater's firmware is newer than the primary router's. init reads the
 * arguments and starts saveWifiSettings. That method posts a loading state, then runs
 * WriteRepeaterLocationTask and CompareRepeaterVersionTask on single-thread executors, with all
 * view changes sent back through runOnUiThread. Failures go either to RetyrAndShowOffline and
 * RetryForRepeaterHigherVersion, whose counters cap resubmission, or to a dialog. The flag set by
 * the version task decides whether the done button first shows a firmware message.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.tasks.GetNetworkOfflineDataInsertTask;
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

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SetUpMeshNodeCompleteFragment extends Fragment {
    /**
     * thisActivity, res and dbConnect are set in onCreateView. The worker tasks read them, so no
     * task may start before that method runs.
     */
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    Unbinder unbinder;
    @BindView(R.id.lnrDone)
    LinearLayout lnrDone;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.lblDoneWithMySetup)
    TextView lblDoneWithMySetup;
    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;
    @BindView(R.id.lblMsg)
    TextView lblMsg;
    @BindView(R.id.lblMsgEthernet)
    TextView lblMsgEthernet;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.gimgSuccessAnime)
    GifImageView gimgSuccessAnime;
    /**
     * Kept across onCreateView calls, so the layout is inflated once and only rebound when the
     * view is created again.
     */
    View rootView;
    /**
     * These defaults apply when an argument is missing. With setup_type left at "wireless", the
     * ethernet message is never rewritten, because only "wired" changes it. repeaterType selects
     * Guardian strings only when it equals "guardian", ignoring case.
     */
    String location = "", mac_id = "", setup_type = "wireless", repeaterType = "";
    /**
     * disconnected counts write retries and repeaterHigherVersionCheck counts version-check
     * retries. Each is reset to 0 once its limit is reached, so a later failure starts a fresh
     * count.
     */
    int disconnected = 0, repeaterHigherVersionCheck = 0;
    /**
     * Written by CompareRepeaterVersionTask on a worker thread and read by OnClick on the UI
     * thread. OnClick clears it after showing the firmware message once.
     */
    boolean isRepeaterHigherVersion = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast throws ClassCastException if the host activity is not a ParentActivity.
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setup_mesh_node_complete, container, false);
        }
        // Binding runs on every call so the annotated fields point at views inside rootView, even
        // when rootView was reused rather than inflated.
        unbinder = ButterKnife.bind(this, rootView);
        // The status bar and navigation bar colours are set only on API 23 and above. On older
        // versions the window keeps its theme colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    String wifi_settings_input = "";

    /**
     * Each key is optional and keeps its field default when absent. A null arguments bundle means
     * no request is made at all. A present bundle starts saveWifiSettings even without mac_id, in
     * which case it sends an empty id.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("location")) {
                location = getArguments().getString("location");
            }
            if (getArguments().containsKey("mac_id")) {
                mac_id = getArguments().getString("mac_id");
            }
            if (getArguments().containsKey("setup_type")) {
                setup_type = getArguments().getString("setup_type");
            }if (getArguments().containsKey("repeaterType")) {
                repeaterType = getArguments().getString("repeaterType");
            }
            saveWifiSettings(mac_id, location);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Must run after ButterKnife.bind, because it sets text and listeners on bound views. It also
     * starts the network work through getArgs.
     */
    void init(View rootView) {

        getArgs();
        Utilities.logI("Showing SetUpMeshNodeCompleteFragment screen");
        // The Guardian type replaces both title and subtitle. Any other type replaces only the
        // title, so the subtitle keeps its layout text.
        if(repeaterType.equalsIgnoreCase("guardian")){
            lblTitle.setText(res.getString(R.string.setup_guardian));
            lblSubtitle.setText(res.getString(R.string.gryphon_Guardian_mesh_repeater_is_ready));
        }else {
            lblTitle.setText(res.getString(R.string.setup_gryphon));
        }

        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        // The back arrow is hidden and the key listener below consumes back. This leaves the
        // screen reachable only through the done button or the OK of an alert dialog, which pops
        // the back stack.
        frmBackArrow.setVisibility(View.INVISIBLE);

        gimgSuccessAnime.setVisibility(View.VISIBLE);
        ((GifDrawable) gimgSuccessAnime.getDrawable()).addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                ((GifDrawable) gimgSuccessAnime.getDrawable()).stop();
                lblDoneWithMySetup.setVisibility(View.VISIBLE);
                lblDoneWithMySetup.setOnClickListener(new OnClick());
            }
        });
        // The root view must hold focus in touch mode, or the key listener below would not receive
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Swallow the back key on this screen
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the home screen's bottom bar while this screen is shown. Other host activities are
        // left unchanged.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The version check starts first, whether or not there is a connection. Without internet, a
     * dialog offers a retry through aprocRetry, which runs this whole method again and so starts
     * another version check. With internet, the loading state is shown and the location write
     * follows.
     */
    void saveWifiSettings(String router_device_id, String location) {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new CompareRepeaterVersionTask(router_device_id));
        // shutdown lets the queued task finish and then ends the thread. It does not wait, so this
        // method returns at once.
        executorService.shutdown();

        boolean isHaveNetwork = Utilities.haveInternet(thisActivity);
        if (!isHaveNetwork) {
            try {
                // OK runs aprocRetry with the same id and location. The second button runs bproc,
                // which does nothing. A failure to build the dialog is only printed.
                new DialogHandler().Confirm(thisActivity, "", "" + res.getString(R.string.no_strong_internet)
                        , thisActivity.getResources().getString(R.string.ok), "", aprocRetry(router_device_id, location), bproc());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // A single-thread executor runs its tasks in submission order, so the loading state is
            // posted to the UI thread before the write request starts.
            ExecutorService executorService1 = Executors.newSingleThreadExecutor();
            executorService1.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lnrDone.setVisibility(View.GONE);
                            lblDoneWithMySetup.setVisibility(View.GONE);
                            lblSubtitle.setVisibility(View.GONE);
                            frmLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            // Queued behind the loading post on the same single thread, so the loading frame is
            // requested before the PUT begins.
            executorService1.submit(new WriteRepeaterLocationTask(router_device_id, location));
            executorService1.shutdown();
        }


    }

    /**
     * Captures both values so a retry sends exactly what the first attempt sent.
     */
    public Runnable aprocRetry(String router_device_id, String location) {
        return new Runnable() {
            public void run() {
                saveWifiSettings(router_device_id, location);
            }
        };
    }

    /**
     * Traced from disconnected = 0: the first failure makes it 1 and resends, the second makes it
     * 2 and resends, and the third resets it to 0 and gives up on the write. A failing write is
     * therefore sent three times in total.
     */
    void RetyrAndShowOffline(String router_device_id, String location) {
        if (disconnected < 2) {
            disconnected++;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Before resending, the done view is restored and loading is hidden,
                            // so the user can finish setup while the retry runs in the background.
                            lnrDone.setVisibility(View.VISIBLE);
                            lblDoneWithMySetup.setVisibility(View.VISIBLE);
                            lblSubtitle.setVisibility(View.VISIBLE);
                            frmLoading.setVisibility(View.GONE);
                            lblDoneWithMySetup.setOnClickListener(new OnClick());
                        }
                    });
                }
            });
            executorService.submit(new WriteRepeaterLocationTask(router_device_id, location));
            executorService.shutdown();
        } else {
            // Resetting here means a later write failure gets two more resends again.
            disconnected = 0;
            // Skips the UI work when the fragment is no longer attached. Only this final branch
            // checks attachment.
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        lnrDone.setVisibility(View.VISIBLE);
                        lblDoneWithMySetup.setVisibility(View.VISIBLE);
                        lblSubtitle.setVisibility(View.VISIBLE);
                        frmLoading.setVisibility(View.GONE);
                        lblDoneWithMySetup.setOnClickListener(new OnClick());
                        // Same pattern as the success path: loading is posted first, then the
                        // version check is queued behind it on one thread. This makes the check's
                        // endLoading follow the startLoading.
                        ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                        executorService1.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, "");
                                    }
                                });
                            }
                        });
                        executorService1.submit(new CompareRepeaterVersionTask(router_device_id));
                        executorService1.shutdown();
                    }
                });

            }
        }
    }

    /**
     * OK runs aproc, which pops the fragment back stack and leaves this screen. The other button
     * runs bproc, which does nothing. Exceptions from showing the dialog are only printed.
     */
    public void showAlert(Activity activity, String msg) {
        try {
            new DialogHandler().Confirm(activity, "", "" + msg, activity.getResources().getString(R.string.ok), "", aproc(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable aproc() {
        return new Runnable() {
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            public void run() {

            }
        };
    }

    /**
     * synchronized because several CompareRepeaterVersionTask instances can fail at once on
     * separate executor threads and update the shared counter. Traced from 0: the first failure
     * resubmits and sets 1, the second resubmits and sets 2, and the third resets to 0 and
     * dismisses the loading indicator. A failing check therefore runs three times.
     */
    synchronized void RetryForRepeaterHigherVersion(String router_device_id) {
        if (repeaterHigherVersionCheck < 2) {
            repeaterHigherVersionCheck++;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new CompareRepeaterVersionTask(router_device_id));
            executorService.shutdown();
        }
        else {
            repeaterHigherVersionCheck = 0;
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
        }
    }

    /**
     * Asks the server whether the repeater firmware is newer than the primary router's, and stores
     * the answer in isRepeaterHigherVersion. Every failure path ends in
     * RetryForRepeaterHigherVersion.
     */
    class CompareRepeaterVersionTask implements Runnable {
        String strResponse = "";
        String status = "", message = "";
        String token = "", device_id = "", mobile_device_token = "";
        String router_device_id = "";

        public CompareRepeaterVersionTask(String router_device_id) {
            this.router_device_id = router_device_id;
        }

        @Override
        public void run() {
            try {
                // The primary router's id goes at the end of the URL, and the repeater's id is
                // sent as the repeater_device_id form field.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.compare_version) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> fieldsList = new ArrayList<>();
                fieldsList.add(new FormDataModel("repeater_device_id", router_device_id));


                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper mOkHttpHelper = new OkHttpHelper(thisActivity);
                mOkHttpHelper.setConnectionTimeout(15);
                mOkHttpHelper.setWriteTimeout(15);
                mOkHttpHelper.setReadTimeout(15);
                mOkHttpHelper.setApiUrl(url);
                mOkHttpHelper.setHeaders(headers);
                mOkHttpHelper.setParameters(fieldsList);
                mOkHttpHelper.setMediaType(MultipartBody.FORM);
                mOkHttpHelper.setMethod("get");

                // execute blocks this worker thread until the response arrives or the 15-unit
                // timeouts set above expire.
                strResponse = mOkHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // Only status "ok" reads the flag. A missing data object or a missing boolean
                    // throws JSONException, which the catch below turns into a retry.
                    if (status.equals("ok")) {
                        JSONObject jarray_data = jsonObject.getJSONObject("data");
                        isRepeaterHigherVersion = jarray_data.getBoolean("isRepeaterHigherVersion");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses the loading indicator started before this task was
                                // queued. If the check ran without a preceding startLoading, as in
                                // saveWifiSettings, this call has no matching start.
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    } else {
                        RetryForRepeaterHigherVersion(router_device_id);
                    }
                } else {
                    // A reply without a status field counts as a failure, the same as a non-ok
                    // status.
                    RetryForRepeaterHigherVersion(router_device_id);
                }

            } catch (Exception e) {
                // Every exception takes this path, whether from the network, an unparsable body or
                // a missing key.
                RetryForRepeaterHigherVersion(router_device_id);
            }
        }
    }

    /**
     * Sends a PUT that registers the device named by router_device_id as a repeater of the stored
     * primary router at the given location, then reacts to the reply. The reply can show the done
     * UI, lead to a retry, or lead to an alert.
     */
    class WriteRepeaterLocationTask implements Runnable {
        String strResponse = "";
        String status = "", message = "";
        String token = "", device_id = "", mobile_device_token = "";
        String router_device_id = "";
        String location = "";

        public WriteRepeaterLocationTask(String router_device_id, String location) {
            this.router_device_id = router_device_id;
            this.location = location;
        }

        @Override
        public void run() {
            try {
                // The repeater id is the last path segment. The body links it to the primary
                // router id held in ApplicationPreferences and marks it with is_repeater "true".
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.repeater_settings) + "/" + router_device_id;
                ArrayList<FormDataModel> fieldsList = new ArrayList<>();
                fieldsList.add(new FormDataModel("primary_router_id", ApplicationPreferences.getDeviceID(thisActivity)));
                fieldsList.add(new FormDataModel("location", location));
                fieldsList.add(new FormDataModel("is_repeater", "true"));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper mOkHttpHelper = new OkHttpHelper(thisActivity);
                mOkHttpHelper.setConnectionTimeout(15);
                mOkHttpHelper.setWriteTimeout(15);
                mOkHttpHelper.setReadTimeout(15);
                mOkHttpHelper.setApiUrl(url);
                mOkHttpHelper.setHeaders(headers);
                mOkHttpHelper.setParameters(fieldsList);
                mOkHttpHelper.setMediaType(MultipartBody.FORM);
                mOkHttpHelper.setMethod("put");

                strResponse = mOkHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {

                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) message = jsonObject.getString("message");
                    // On success everything runs on the UI thread. Two refresh tasks run first,
                    // the done view is shown, and then loading is shown while the version check
                    // runs.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The device list and the offline network data are refreshed on
                                // separate executors, so neither waits for the other or for the
                                // rest of this block.
                                ExecutorService exec = Executors.newSingleThreadExecutor();
                                exec.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                                exec.shutdown();

                                ExecutorService exec1 = Executors.newSingleThreadExecutor();
                                exec1.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                                exec1.shutdown();

                                lnrDone.setVisibility(View.VISIBLE);
                                lblDoneWithMySetup.setVisibility(View.VISIBLE);
                                lblSubtitle.setVisibility(View.VISIBLE);
                                frmLoading.setVisibility(View.GONE);
                                lblDoneWithMySetup.setOnClickListener(new OnClick());

                                // Only a "wired" setup rewrites the ethernet message, using a
                                // Guardian wording when repeaterType is "guardian" and the
                                // standard wording otherwise.
                                if(setup_type.equalsIgnoreCase("wired")){
                                    if(repeaterType.equalsIgnoreCase("guardian")) {
                                        lblMsgEthernet.setText(res.getString(R.string.your_Gryphon_Guardian_mesh_repeater_is_now_ready));
                                    }
                                    else {
                                        lblMsgEthernet.setText(res.getString(R.string.your_Gryphon_mesh_repeater_is_now_ready));
                                    }
                                }

                                ExecutorService executorService2 = Executors.newSingleThreadExecutor();
                                executorService2.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.startLoading(thisActivity, "");
                                            }
                                        });
                                    }
                                });
                                executorService2.submit(new CompareRepeaterVersionTask(router_device_id));
                                executorService2.shutdown();
                            }
                        });
                    } else {
                        // getString throws if the reply has no message. That exception lands in
                        // the catch below and leads to RetyrAndShowOffline.
                        final String msg = jsonObject.getString("message");
                        // Matched as exact strings. "device not reachable" shows an alert,
                        // "request timeout" retries the write, and any other message is passed
                        // through Utilities.checkForTokenInvalidMsg before being shown.
                        if (jsonObject.getString("message").equals("device not reachable")) {
                            showAlert(thisActivity, msg);
                        } else if (jsonObject.getString("message").equals("request timeout")) {
                            RetyrAndShowOffline(router_device_id, location);
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(msg));
                                }
                            });
                        }
                    }
                } else {
                    // A reply with no status field shows a fixed server-unreachable message. Its
                    // OK pops the back stack like any other alert here.
                    showAlert(thisActivity, res.getString(R.string.gryphon_is_not_reachable_from_server));
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Network errors and unparsable replies are treated like a timeout: the write is
                // resent until the disconnected limit is reached.
                RetyrAndShowOffline(router_device_id, location);
            }
        }
    }

    /**
     * One listener class handles the help frame, the back arrow and the done button, switching on
     * the clicked view's id. Clicks on frmHelp have no action.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmHelp:
                    break;
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                // With the flag true, the first click shows the firmware message, relabels the
                // button OK, clears the flag and hides the animation. The second click then opens
                // HomeActivity. With the flag false, a single click opens HomeActivity.
                case R.id.lblDoneWithMySetup:
                    Utilities.logI("Showing SetUpMeshNodeCompleteFragment screen lblDoneWithMySetup clicked - isRepeaterHigherVersion : " + isRepeaterHigherVersion);
                    if(isRepeaterHigherVersion){
                        String alertMsg = res.getString(R.string.however_Gryphon_base_requires_to_update_to_the_latest_Firmware);
                        lblMsgEthernet.setText(alertMsg);
                        lblDoneWithMySetup.setText(res.getString(R.string.ok));
                        isRepeaterHigherVersion = false;
                        gimgSuccessAnime.setVisibility(View.GONE);
                    }
                    else {
                        Utilities.showActivity(thisActivity, HomeActivity.class);
                    }

                    break;
                default:
                    break;
            }
        }
    }


}
