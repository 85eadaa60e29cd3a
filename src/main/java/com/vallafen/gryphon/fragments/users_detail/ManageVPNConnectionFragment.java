/*
 * Shows a user's VPN policy as one of three radio choices and lists the VPN IPs that have been
 * blocked, which can be deleted one at a time or all together. Starting values come from the
 * fragment arguments. init wires the listeners, picks the starting radio, applies the age-group
 * and cached device-detail restrictions, and starts background loads that read the list from the
 * offline cache table, then read it again once GetBlockedVPNListTask has finished. Parsed lists
 * reach the RecyclerView only through runOnUiThread and showBlockedVPNsList, and each delete sends
 * an HTTP DELETE and then reloads the list the same way. Pressing back turns the checked radio
 * into two "true"/"false" strings and passes them to the target fragment's onActivityResult before
 * popping the back stack.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.settings.BlockedVPNListAdapter;
import com.vallafen.gryphon.datamodels.users.HistoryBean;
import com.vallafen.gryphon.tasks.GetBlockedVPNListTask;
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
 * The host must be HomeActivity, because onResume casts to it. The fragment must be given an
 * arguments Bundle, which init reads directly, and a target fragment, which receives the result on
 * back.
 */
public class ManageVPNConnectionFragment extends Fragment {
    Unbinder unbinder;
    DatabaseConnection dbConnect;
    /**
     * Both the layout manager and the adapter stay null until the first non-empty list is shown,
     * and are then reused for later lists.
     */
    CustomGridLayoutManager deviceLayoutManager;
    BlockedVPNListAdapter blockedVPNsAdapter;

    Activity thisActivity;
    Resources res;
    View v;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgAllowVpnSwitch)
    ImageView imgAllowVpnSwitch;
    @BindView(R.id.imgAutoBlockVpnSwitch)
    ImageView imgAutoBlockVpnSwitch;
    @BindView(R.id.lblNoURLs)
    TextView lblNoURLs;
    @BindView(R.id.imgIPClearAll)
    TextView imgIPClearAll;
    @BindView(R.id.lblIPClearAll)
    TextView lblIPClearAll;
    @BindView(R.id.rvURLs)
    RecyclerView rvURLs;
    @BindView(R.id.imgAllowVpnInfo)
    ImageView imgAllowVpnInfo;
    @BindView(R.id.imgAutoBlockVpnInfo)
    ImageView imgAutoBlockVpnInfo;
    @BindView(R.id.lnrURLList)
    LinearLayout lnrURLList;
    @BindView(R.id.rytAutoBlockVpn)
    RelativeLayout rytAutoBlockVpn;

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.radioButton1)
    RadioButton radioButton1;
    @BindView(R.id.radioButton2)
    RadioButton radioButton2;
    @BindView(R.id.radioButton3)
    RadioButton radioButton3;
    @BindView(R.id.linearLayout1)
    LinearLayout linearLayout1;
    @BindView(R.id.linearLayout2)
    LinearLayout linearLayout2;
    @BindView(R.id.linearLayout3)
    LinearLayout linearLayout3;

    /**
     * Holds the last parsed rows. processBlockedVPNListJson replaces this list as a whole rather
     * than editing it in place.
     */
    ArrayList<HistoryBean> lstHistoryBeen = new ArrayList<>();
    /**
     * Plain IP strings parsed alongside lstHistoryBeen. They are cleared and refilled in place on
     * each successful parse.
     */
    ArrayList<String> lstHistoryList = new ArrayList<>();

    PopupWindow popupWindow;

    /**
     * Set from the last list item tapped. str_url is the item text before its first line break.
     */
    String str_url = "", str_action = "";

    /**
     * Becomes true on any radio change or switch tap. Only then does the back handler recompute
     * the two flags from the radios; otherwise it returns the starting values unchanged.
     */
    boolean valueChanged = false;
    /**
     * The current policy, held as the strings "true" or "false". These are the values the back
     * press reports.
     */
    String is_vpn_allowed = "true", is_vpn_autoblock_allowed = "true";
    /**
     * Values as received in the arguments, kept apart from the editable pair above.
     */
    String init_is_vpn_allowed = "true", init_is_vpn_autoblock_allowed = "true";
    /**
     * With no ageGroup argument, the default "U" leaves the radio choices disabled (see
     * checkAgeGruop).
     */
    String userId = "", ageGroup = "U";

    /**
     * The value "imgAddUser" hides the blocked-IP list and skips loading it.
     */
    String type = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = new DatabaseConnection(thisActivity);

        // The inflated view is kept in v and reused when the fragment's view is created again, for
        // example on return from the back stack. Binding and init still run on every call.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_manage_vpn_connection, container, false);
        unbinder = ButterKnife.bind(this, v);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colours
        // set below to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init must come after ButterKnife.bind, because every view it touches is a bound field.
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the info popup so it is not left showing while the screen is paused. popupWindow
        // is never null here, because init creates it during onCreateView.
        popupWindow.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sets up the screen in order: popup, click and key listeners, argument values, starting
     * radio, age restriction, list loads, radio listeners, and finally the cached detection
     * status.
     */
    void init(View v2) {
        LayoutInflater li = thisActivity.getLayoutInflater();
        View popupView = li.inflate(R.layout.popup_user_settings, null);
        // One PopupWindow is created per init and reused by showPopup for every info icon. It is
        // not focusable and ignores outside touches, so it closes only by tapping its text or
        // through dismissPopup.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(res.getDimension(R.dimen._5dp));
        }
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);

        TextView lblPopupContent = popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Each view gets its own OnClick, which chooses its action by view id.
        frmBackArrow.setOnClickListener(new OnClick());
        imgAllowVpnSwitch.setOnClickListener(new OnClick());
        imgAutoBlockVpnSwitch.setOnClickListener(new OnClick());
        lblIPClearAll.setOnClickListener(new OnClick());
        imgIPClearAll.setOnClickListener(new OnClick());
        imgAllowVpnInfo.setOnClickListener(new OnClick());
        imgAutoBlockVpnInfo.setOnClickListener(new OnClick());

        // The clear-all controls start hidden. showBlockedVPNsList shows them only when the list
        // has at least one row.
        imgIPClearAll.setVisibility(View.GONE);
        lblIPClearAll.setVisibility(View.GONE);

        // The root view takes focus so its key listener receives the hardware back key. Sending
        // that key through performClick makes the system back follow the same result-and-pop path
        // as the on-screen arrow. Returning true stops the default back handling.
        v2.setFocusableInTouchMode(true);
        v2.requestFocus();
        v2.setOnKeyListener(new View.OnKeyListener() {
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

        // Each value is copied only when its key is present; otherwise the field keeps its default
        // of "true".
        if (getArguments().containsKey("is_vpn_allowed")) {
            init_is_vpn_allowed = getArguments().getString("is_vpn_allowed");
            is_vpn_allowed = init_is_vpn_allowed;
        }

        if (getArguments().containsKey("is_vpn_autoblock_allowed")) {
            init_is_vpn_autoblock_allowed = getArguments().getString("is_vpn_autoblock_allowed");
            is_vpn_autoblock_allowed = init_is_vpn_autoblock_allowed;
        }

        if (getArguments().containsKey("user_id")) {
            userId = getArguments().getString("user_id");
        }
        Utilities.logI("ManageVPNConnectionFragment from lastScreen : is_vpn_allowed : " + is_vpn_allowed
                + "   is_vpn_autoblock_allowed : " + is_vpn_autoblock_allowed + " userid  " + userId);

        // Picks the starting radio. An allowed value of "true" selects the first option whatever
        // the auto-block value is. "false" with auto-block "true" selects the second, and both
        // "false" select the third. Any other text falls back to the first. For example, "false"
        // and "true" check radioButton2.
        if (is_vpn_allowed.equals("true")) {
            radioButton1.setChecked(true);
        } else if (is_vpn_allowed.equals("false") && is_vpn_autoblock_allowed.equals("true")) {
            radioButton2.setChecked(true);
        } else if (is_vpn_allowed.equals("false") && is_vpn_autoblock_allowed.equals("false")) {
            radioButton3.setChecked(true);
        } else {
            radioButton1.setChecked(true);
        }

        if (getArguments().containsKey("ageGroup"))
            ageGroup = getArguments().getString("ageGroup");

        if (getArguments() != null)
            type = getArguments().getString("type");

        // The age restriction is applied here and again inside checkVPNDetectionStatus, because
        // that method re-enables the radios first.
        checkAgeGruop(ageGroup);

        if (type.equals("imgAddUser")) {
            lnrURLList.setVisibility(View.INVISIBLE);
        } else {
            lnrURLList.setVisibility(View.VISIBLE);
            // The two single-thread executors run side by side. The first shows whatever list is
            // already cached, with isOffline true so parse errors stay silent. The second runs the
            // network task and then reads the cache again with isOffline false. Because a
            // single-thread executor runs tasks in submission order, that second read starts only
            // after GetBlockedVPNListTask returns. shutdown only stops new submissions; tasks
            // already queued still run.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetBlockedVPNListOfflineTask(true));
            executor.shutdown();

            ExecutorService executor2 = Executors.newSingleThreadExecutor();
            executor2.submit(new GetBlockedVPNListTask(thisActivity, dbConnect, userId));
            executor2.submit(new GetBlockedVPNListOfflineTask(false));
            executor2.shutdown();
        }

        // Each row forwards taps to its radio button, so tapping the label selects the option.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButton1.setChecked(true);
            }
        });

        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButton2.setChecked(true);
            }
        });

        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButton3.setChecked(true);
            }
        });

        // The radio listeners are attached after the starting radio was checked above, so that
        // preselection does not count as a change. A change fires for both the newly checked and
        // the unchecked button, but the flag is only ever set to true.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                valueChanged = true;
            }
        });

        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                valueChanged = true;
            }
        });

        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                valueChanged = true;
            }
        });

        // This runs on the UI thread before init returns. Any list that the background loads post
        // with runOnUiThread is handled only after init finishes, so vpn_detection_module is
        // already set by then.
        checkVPNDetectionStatus();
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every click first closes the info popup, whichever view was tapped.
            dismissPopup();
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The checked radio maps to the reported pair as follows: first gives allowed
                    // "true" and auto-block "false"; second gives "false" and "true"; third gives
                    // "false" and "false".
                    if (valueChanged) {
                        if (radioButton1.isChecked()) {
                            is_vpn_allowed = "true";
                            is_vpn_autoblock_allowed = "false";
                        } else if (radioButton2.isChecked()) {
                            is_vpn_allowed = "false";
                            is_vpn_autoblock_allowed = "true";
                        } else if (radioButton3.isChecked()) {
                            is_vpn_allowed = "false";
                            is_vpn_autoblock_allowed = "false";
                        }
                    }
                    // The Intent only carries the two extras and is never started. The result is
                    // delivered to the target fragment before the back stack is popped.
                    Intent intent = new Intent(thisActivity, ManageVPNConnectionFragment.class);
                    intent.putExtra("is_vpn_allowed", is_vpn_allowed);
                    intent.putExtra("is_vpn_autoblock_allowed", is_vpn_autoblock_allowed);
                    getTargetFragment()
                            .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.imgAllowVpnSwitch:
                    valueChanged = true;
                    // The tag records the switch's current state, so each tap flips it.
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowVpn(false);
                    } else {
                        switchOnAllowVpn(true);
                    }
                    break;
                case R.id.imgAutoBlockVpnSwitch:
                    valueChanged = true;
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAutoBlockVpn(false);
                    } else {
                        switchOnAutoBlockVpn(true);
                    }
                    break;
                case R.id.imgAllowVpnInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_is_vpn_allowed));
                    break;
                case R.id.imgAutoBlockVpnInfo:
                    showPopup((View) v.getParent(), res.getString(R.string.popup_is_autoblock_vpn_allowed));
                    break;
                case R.id.imgIPClearAll:
                case R.id.lblIPClearAll:
                    DialogHandler obj = new DialogHandler();
                    // Yes runs the delete with scope "all"; No runs the empty bproc.
                    obj.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_are_you_sure_you_want_to_delete_all_vpn_ips), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocVPNCleanUp("all"), bproc());
                    break;
            }
        }
    }

    /**
     * Dims to half alpha and disables, or restores to full alpha and enables, the radio group, all
     * three radio buttons and their row layouts together. The switch images are not touched.
     */
    void enableAllowVPNSwitch(boolean isAdult) {
        if (!isAdult) {
            radioGroup.setAlpha(.5f);
            radioGroup.setClickable(false);

            radioButton1.setAlpha(.5f);
            radioButton1.setClickable(false);
            linearLayout1.setAlpha(.5f);
            linearLayout1.setClickable(false);

            radioButton2.setAlpha(.5f);
            radioButton2.setClickable(false);
            linearLayout2.setAlpha(.5f);
            linearLayout2.setClickable(false);

            radioButton3.setAlpha(.5f);
            radioButton3.setClickable(false);
            linearLayout3.setAlpha(.5f);
            linearLayout3.setClickable(false);
        } else {
            radioGroup.setAlpha(1f);
            radioGroup.setClickable(true);

            radioButton1.setAlpha(1f);
            radioButton1.setClickable(true);
            linearLayout1.setAlpha(1f);
            linearLayout1.setClickable(true);

            radioButton2.setAlpha(1f);
            radioButton2.setClickable(true);
            linearLayout2.setAlpha(1f);
            linearLayout2.setClickable(true);

            radioButton3.setAlpha(1f);
            radioButton3.setClickable(true);
            linearLayout3.setAlpha(1f);
            linearLayout3.setClickable(true);
        }
    }

    /**
     * Only "T" and "U" disable the radio choices, and "E", "M", "H" and "A" enable them. Any other
     * code leaves the current state as it is.
     */
    void checkAgeGruop(String ageGroup) {
        if (ageGroup.equals("T")) {
            enableAllowVPNSwitch(false);
        }
        if (ageGroup.equals("E")) {
            enableAllowVPNSwitch(true);
        }
        if (ageGroup.equals("M")) {
            enableAllowVPNSwitch(true);
        }
        if (ageGroup.equals("H")) {
            enableAllowVPNSwitch(true);
        }
        if (ageGroup.equals("A")) {
            enableAllowVPNSwitch(true);
        }
        if (ageGroup.equals("U")) {
            enableAllowVPNSwitch(false);
        }
    }

    /**
     * Sets the image, the tag and the stored string together, so the click handler's tag check and
     * the reported value always agree. The auto-block row is visible only while VPN is not
     * allowed.
     */
    void switchOnAllowVpn(boolean is_vpn_allowed) {
        if (is_vpn_allowed) {
            imgAllowVpnSwitch.setImageResource(R.drawable.on);
            imgAllowVpnSwitch.setTag("selected");
            this.is_vpn_allowed = "true";
            rytAutoBlockVpn.setVisibility(View.GONE);
        } else {
            imgAllowVpnSwitch.setImageResource(R.drawable.off);
            imgAllowVpnSwitch.setTag("not_selected");
            this.is_vpn_allowed = "false";
            rytAutoBlockVpn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the auto-block image, tag and stored string in step, in the same way as
     * switchOnAllowVpn.
     */
    void switchOnAutoBlockVpn(boolean is_vpn_autoblock_allowed) {
        if (is_vpn_autoblock_allowed) {
            imgAutoBlockVpnSwitch.setImageResource(R.drawable.on);
            imgAutoBlockVpnSwitch.setTag("selected");
            this.is_vpn_autoblock_allowed = "true";
        } else {
            imgAutoBlockVpnSwitch.setImageResource(R.drawable.off);
            imgAutoBlockVpnSwitch.setTag("not_selected");
            this.is_vpn_autoblock_allowed = "false";
        }
    }

    /**
     * Builds the Yes action for a delete. With a connection, it queues three steps on one
     * single-thread executor: show the loading text, run VPNCleanUpTask, then hide the loading
     * text. This keeps the indicator up for the whole request. Without a connection it only shows
     * an alert. Scope "all" chooses the delete-all text; any other scope, such as a single IP,
     * chooses the single-delete text.
     */
    public Runnable aprocVPNCleanUp(final String scope) {
        Runnable aproc = new Runnable() {
            public void run() {
                if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (scope.equals("all")) {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_all_vpn_ips));
                            } else {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_vpn_ip));
                            }
                        }
                    });
                    executor.submit(new VPNCleanUpTask(scope));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                }
            }
        };
        return aproc;
    }

    /**
     * Sends the delete request for one IP or for all of them, and reloads the list after a
     * successful reply.
     */
    class VPNCleanUpTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        String scope = "";

        public VPNCleanUpTask(String scope) {
            this.scope = scope;
        }

        public void run() {
            try {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Unlike the list read, this path does not have userId appended; the user id
                // travels in the form body instead.
                String apiUrl = thisActivity.getResources().getString(R.string.user_vpn_list_request) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                params.add(new FormDataModel("target", scope));
                params.add(new FormDataModel("user_id", userId));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The connect, write and read timeouts are each set to 30.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(API_SERVER_URL + apiUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("delete");

                strResponse = okHttpHelper.execute();
                JSONObject response = new JSONObject(strResponse);
                // A reply without "status" gives the status_not_found toast. Status "ok" shows any
                // server message and reloads the list. Any other status shows the message after
                // checkForTokenInvalidMsg. Any exception, including a body that is not JSON, ends
                // in the requestTimedOut toast.
                if (response.has("status")) {
                    status = response.getString("status");
                    if (response.has("message"))
                        message = response.getString("message");
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (message.length() > 0)
                                    Utilities.showAlert(thisActivity, message);

                                // Uses the same order as the first online load: loading indicator,
                                // network task, cache reread with isOffline false, then end of
                                // loading. All four run on one single-thread executor, so each
                                // waits for the one before.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                                    }
                                });
                                executor.submit(new GetBlockedVPNListTask(thisActivity, dbConnect, userId));
                                executor.submit(new GetBlockedVPNListOfflineTask(false));
                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                    }
                                });
                                executor.shutdown();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * A no-op, used as the No action of both confirm dialogs.
     */
    public Runnable bproc() {
        Runnable bproc = new Runnable() {
            public void run() {
            }
        };
        return bproc;
    }

    /**
     * Reads the cached list response from tbl_OfflineCache and passes it to
     * processBlockedVPNListJson. The row is looked up by the full URL as unique_id: the
     * blocked-list path plus device id, or, when userId is non-empty, the user list path plus
     * device id plus userId.
     */
    class GetBlockedVPNListOfflineTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;
        boolean isOffline = false;

        public GetBlockedVPNListOfflineTask(boolean isOffline) {
            this.isOffline = isOffline;
        }

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        public void run() {
            Cursor rs = null;
            try {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                String apiUrl = thisActivity.getResources().getString(R.string.get_blocked_vpn_list) + ApplicationPreferences.getDeviceID(thisActivity);

                if (userId.length() > 0) {
                    apiUrl = thisActivity.getResources().getString(R.string.user_vpn_list_request) + ApplicationPreferences.getDeviceID(thisActivity);
                    apiUrl = apiUrl + userId;
                }

                // The read runs inside a transaction on the writable database. endTransaction in
                // the finally block closes the transaction even when the query throws.
                dbConnect.getWritableDatabase().beginTransaction();

                try {
                    SQLiteDatabase db = dbConnect.getWritableDatabase();
                    rs = db.rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{API_SERVER_URL + apiUrl});
                    // cancelTask is checked once, right after the query. When it is set, the
                    // transaction ends without being marked successful and nothing is parsed.
                    if (cancelTask) {
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first matching row is used; moveToNext from the starting position lands
                // on it. With no row, nothing is parsed and the list on screen stays as it was.
                if (rs.getCount() > 0) {
                    rs.moveToNext();
                    strResponse = rs.getString(rs.getColumnIndex("data"));

                    processBlockedVPNListJson(strResponse, isOffline);
                }
            } catch (Exception ex) {
                // Any failure here is only logged, and the cursor is still closed in the finally
                // block.
                ex.printStackTrace();
                Utilities.logErrors("BlockedVPNListFragment GetWhiteListURLOfflineListTask : " + ex.getLocalizedMessage());
            } finally {
                if (rs != null)
                    rs.close();
            }
        }
    }

    /**
     * The method is synchronized because the offline and online loads can parse at the same time
     * on different executor threads, and both write lstHistoryList and lstHistoryBeen. The
     * expected JSON has "status", an optional "message", and on "ok" a "data" array of objects
     * with "vpn_ip" and an integer "timestamp".
     */
    synchronized void processBlockedVPNListJson(String strResponse, final boolean isOffline) {

        try {
            JSONObject json = new JSONObject(strResponse);
            if (json.has("status")) {

                String status = json.getString("status");
                String message = "";
                if (json.has("message"))
                    message = json.getString("message");

                if (status.equals("ok")) {
                    lstHistoryList.clear();
                    JSONArray request_log = json.getJSONArray("data");
                    // Rows are built in a local list and assigned to the field only at the end, so
                    // an error partway through leaves the previous lstHistoryBeen in place.
                    // lstHistoryList, by contrast, has already been cleared by then.
                    ArrayList<HistoryBean> lstHistoryBeen = new ArrayList<>();

                    for (int i = 0; i < request_log.length(); i++) {
                        JSONObject jsonObject = request_log.getJSONObject(i);
                        HistoryBean historyBean = new HistoryBean();
                        historyBean.url = jsonObject.getString("vpn_ip");
                        // The integer timestamp is turned into its decimal string before
                        // conversion; for example, 42 becomes "42".
                        historyBean.log_time = Utilities.getConvertedDate("" + jsonObject.getInt("timestamp"));
                        lstHistoryBeen.add(historyBean);
                        lstHistoryList.add(jsonObject.getString("vpn_ip"));
                    }
                    this.lstHistoryBeen = lstHistoryBeen;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read when the posted runnable runs. If another parse
                            // has replaced it in the meantime, the newer list is the one shown.
                            showBlockedVPNsList(ManageVPNConnectionFragment.this.lstHistoryBeen);
                        }
                    });
                } else {
                    final String message1 = message;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message1));
                        }
                    });
                }
            }
        } catch (final Exception ex) {
            // The error is always logged. The requestTimedOut alert appears only for the read
            // after the network task, so a bad cached entry alone stays silent.
            Utilities.logErrors("BlockedVPNListFragment processWhiteURLsListJson isOffline  :  " + isOffline + " : " + ex.getLocalizedMessage());
            if (!isOffline) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    BlockedVPNListAdapter.OnItemClickListener onItemClickListener = new BlockedVPNListAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, String item, String action, HistoryBean model) {
            dismissPopup();
            Utilities.logD("Blocked VPN IP clicked " + item + "  " + action);
            str_url = item.split("\n")[0];
            str_action = action;
            DialogHandler obj = new DialogHandler();
            obj.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_are_you_sure_you_want_to_delete_url) + " " + str_url + " ?", thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocVPNCleanUp(str_url), bproc());
        }
    };

    /**
     * Stays false until checkVPNDetectionStatus finds cached device details with
     * vpn_detection_module set to true. While it is false, showBlockedVPNsList draws nothing.
     */
    boolean vpn_detection_module = false;

    /**
     * Reads the cached device details, stored under the device_details_for_user path plus the
     * device id, to learn whether VPN detection is on. When it is off, the third option is dimmed
     * and unclickable and the list is hidden. A missing row, a status other than "ok" or a missing
     * key leaves every view as init set it.
     */
    void checkVPNDetectionStatus() {
        Cursor rs = null;
        try {
            Utilities.logI("Loading checkAdBlockerStatus UserSettingsFragment");
            String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String apiUrl = thisActivity.getResources().getString(R.string.device_details_for_user) + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            try {
                SQLiteDatabase db = dbConnect.getWritableDatabase();
                rs = db.rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{API_SERVER_URL + apiUrl});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (rs.getCount() > 0) {
                rs.moveToNext();
                String strData = rs.getString(rs.getColumnIndex("data"));
                JSONObject json = new JSONObject(strData);
                // A missing "status" throws here and is only logged by the outer catch.
                String status = json.getString("status");
                if (status.equals("ok")) {
                    JSONObject data = json.getJSONObject("data");
                    try {
                        boolean isVpnDetectionModule = data.getBoolean("vpn_detection_module");
                        vpn_detection_module = isVpnDetectionModule;
                        Utilities.logI("vpn_detection_module : " + isVpnDetectionModule);

                        // Both branches enable the first two options. Only the third depends on
                        // the detection module.
                        if (isVpnDetectionModule) {
                            radioButton1.setAlpha(1f);
                            radioButton1.setClickable(true);
                            linearLayout1.setAlpha(1f);
                            linearLayout1.setClickable(true);

                            radioButton2.setAlpha(1f);
                            radioButton2.setClickable(true);
                            linearLayout2.setAlpha(1f);
                            linearLayout2.setClickable(true);

                            radioButton3.setAlpha(1f);
                            radioButton3.setClickable(true);
                            linearLayout3.setAlpha(1f);
                            linearLayout3.setClickable(true);

                        } else {
                            radioButton1.setAlpha(1f);
                            radioButton1.setClickable(true);
                            linearLayout1.setAlpha(1f);
                            linearLayout1.setClickable(true);

                            radioButton2.setAlpha(1f);
                            radioButton2.setClickable(true);
                            linearLayout2.setAlpha(1f);
                            linearLayout2.setClickable(true);

                            radioButton3.setAlpha(.5f);
                            radioButton3.setClickable(false);
                            linearLayout3.setAlpha(.5f);
                            linearLayout3.setClickable(false);
                        }

                        // The branches above re-enable the radios, so the restriction for "U" and
                        // "T" is applied again here.
                        if (ageGroup.equals("U") || ageGroup.equals("T")) {
                            enableAllowVPNSwitch(false);
                        }
                        // "imgAddUser" keeps the list hidden whatever the module value is.
                        // Otherwise the list shows only when detection is on.
                        if (type.equals("imgAddUser")) {
                            lnrURLList.setVisibility(View.INVISIBLE);
                        } else {
                            if (isVpnDetectionModule) {
                                lnrURLList.setVisibility(View.VISIBLE);
                            } else {
                                lnrURLList.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("vpn_detection_module : " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("Loading checkAdBlockerStatus UserSettingsFragment : " + e.getLocalizedMessage());
        } finally {
            if (rs != null)
                rs.close();
        }
    }

    /**
     * Must run on the UI thread, which is why every caller posts it through runOnUiThread. Nothing
     * changes while vpn_detection_module is false. A non-empty list creates the adapter the first
     * time and afterwards swaps the data through setNewList and notifyDataSetChanged. An empty
     * list hides the RecyclerView and the clear-all controls and shows lblNoURLs.
     */
    void showBlockedVPNsList(final ArrayList<HistoryBean> lstHistoryBeen) {
        Utilities.logE("BlockedVPNList size: " + lstHistoryBeen.size());
        if (vpn_detection_module) {
            if (lstHistoryBeen.size() > 0) {
                // Drops view holders cached from the previous list before the new data is bound.
                rvURLs.getRecycledViewPool().clear();
                rvURLs.setVisibility(View.VISIBLE);
                lblNoURLs.setVisibility(View.GONE);
                if (blockedVPNsAdapter == null) {
                    blockedVPNsAdapter = new BlockedVPNListAdapter(thisActivity, lstHistoryBeen);
                    blockedVPNsAdapter.setOnItemClickListener(onItemClickListener);
                    deviceLayoutManager = new CustomGridLayoutManager(thisActivity);
                    deviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    rvURLs.setLayoutManager(deviceLayoutManager);
                    rvURLs.setAdapter(blockedVPNsAdapter);
                } else {
                    blockedVPNsAdapter.setNewList(lstHistoryBeen);
                    blockedVPNsAdapter.notifyDataSetChanged();
                }
                rvURLs.setHasFixedSize(true);
                imgIPClearAll.setVisibility(View.VISIBLE);
                lblIPClearAll.setVisibility(View.VISIBLE);

            } else {
                rvURLs.setVisibility(View.GONE);
                lblNoURLs.setVisibility(View.VISIBLE);
                imgIPClearAll.setVisibility(View.GONE);
                lblIPClearAll.setVisibility(View.GONE);

                // With an empty list, tapping the list area closes any open info popup.
                lnrURLList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissPopup();
                    }
                });
            }
        }
    }

    /**
     * A vertical LinearLayoutManager whose horizontal scrolling follows a flag that starts true
     * and can be changed with setScrollEnabled. Vertical scrolling is not affected by the flag.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException thrown during layout is logged and swallowed instead of
            // reaching the caller.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("BlockedVPNListFragment CustomGridLayoutManager for HistoryList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Closes the info popup and ignores any exception, so it can be called whether or not the
     * popup is showing.
     */
    void dismissPopup() {
        try {
            popupWindow.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * Anchors the popup below the given view, shifted right by the _10dp dimension. If it is
     * already showing, it is dismissed and shown again so that it moves to the new anchor.
     */
    void showPopup(View call, String textContent) {
        int popupWidth = Math.round(res.getDimension(R.dimen._10dp));
        int[] location = new int[2];
        call.getLocationOnScreen(location);

        int popupY = location[1];

        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(call, popupWidth, 0);
        } else {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(call, popupWidth, 0);
        }

        TextView lblPopupContent = popupWindow.getContentView().findViewById(R.id.lblPopupContent);
        lblPopupContent.setText(textContent);

        // The popup view is shared by every info icon. The popup_age_group text shows the extra
        // image and second text; any other text hides them and clears the second text, so nothing
        // from an earlier popup remains.
        if (textContent.equals(res.getString(R.string.popup_age_group))) {
            TextView lblPopupImage = popupWindow.getContentView().findViewById(R.id.lblPopupImage);
            lblPopupImage.setVisibility(View.VISIBLE);

            TextView lblPopupContent2 = popupWindow.getContentView().findViewById(R.id.lblPopupContent2);
            lblPopupContent2.setVisibility(View.VISIBLE);
            lblPopupContent2.setText(thisActivity.getResources().getText(R.string.popup_age_group_2));
        } else {
            TextView lblPopupImage = popupWindow.getContentView().findViewById(R.id.lblPopupImage);
            lblPopupImage.setVisibility(View.GONE);

            TextView lblPopupContent2 = popupWindow.getContentView().findViewById(R.id.lblPopupContent2);
            lblPopupContent2.setVisibility(View.GONE);
            lblPopupContent2.setText("");
        }
    }
}
