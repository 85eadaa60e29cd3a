/*
 * Shows one URL's site-access state for the user passed in as "data" and lets it be looked up and
 * changed, with states 1 always allowed, 2 allowed during regular time, 3 allowed during homework
 * time and 4 never allowed. The URL either arrives from a "historyBean" argument when "from" is
 * "BrowsingHistory", or is typed and looked up by GetURLState, which fills the shared final_*
 * fields and calls setURLState to redraw the buttons. A state button goes through changeURLState,
 * which validates the URL and may ask for confirmation, and callupdateURLState then runs
 * UpdateURLState to send the new state; on success browsing history is fetched again and a saved
 * dialog leads back. Requests run on single-thread executors, whose tasks run in submission order,
 * and their results reach the views through runOnUiThread. setURLState also applies age-profile
 * rules and the cached feature list, and for profile "T" outside the history path it hands off to
 * AllowedURLsFragment.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.HistoryBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.tasks.GetBrowsingHistoryTask;
import com.vallafen.gryphon.tasks.GetUserDetailsFetchTask;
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
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bound views are null until ButterKnife.bind runs in onCreateView, so init and every handler
 * depend on that call having happened first.
 */
public class CustomURLFragment extends Fragment {

    Unbinder unbinder;
    /**
     * Root view kept on the fragment instance, so a later onCreateView call on the same fragment
     * reuses this layout instead of inflating a new one.
     */
    View v;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    UsersBean usersBean;
    HistoryBean historyBean;

    @BindView(R.id.txtURL)      EditText txtURL;
    @BindView(R.id.frmBackArrow)    FrameLayout frmBackArrow;
    @BindView(R.id.lblTitle)    TextView lblTitle;
    @BindView(R.id.imgURLSearch)    TextView imgURLSearch;

    @BindView(R.id.lblURLCategory)    TextView lblURLCategory;
    @BindView(R.id.lblURLHelp)    TextView lblURLHelp;

    @BindView(R.id.lblURLStatus)    TextView lblURLStatus;
    @BindView(R.id.lblAlwaysAllow)    TextView lblAlwaysAllow;
    @BindView(R.id.lblAllowDuringRegularTime)    TextView lblAllowDuringRegularTime;
    @BindView(R.id.lblAllowDuringHomeworkTime)    TextView lblAllowDuringHomeworkTime;
    @BindView(R.id.lblNeverAllow)    TextView lblNeverAllow;
    @BindView(R.id.llCustomURLOptions)    LinearLayout llCustomURLOptions;
    @BindView(R.id.llAllowedURL)    LinearLayout llAllowedURL;

    /**
     * Screen origin from the "from" argument; only the value "BrowsingHistory" changes behaviour,
     * and the field stays "" when the argument is absent.
     */
    String str_from = "";

    Pattern URL_PATTERN = Pattern.compile("^(www\\.)?([-a-z0-9]{1,63}\\.)*?[a-z0-9][-a-z0-9]{0,61}[a-z0-9]\\.[a-z]{2,32}(/[-\\w@\\+\\.~#\\?&/=%]*)?$");

    /**
     * Access state last loaded for the URL, 1 to 4; 0 means none has been loaded, and
     * changeURLState ignores every button while it stays 0. It is set from the history bean in
     * init and from each successful lookup.
     */
    int final_url_state = 0;
    /**
     * URL as returned by the last successful lookup; while it is empty UpdateURLState sends the
     * trimmed text of txtURL instead.
     */
    String final_URL = "";
    /**
     * App name and type of the URL, taken from the history bean or the lookup response; both are
     * sent with each update and decide which confirmation changeURLState shows.
     */
    String str_final_app_name = "";
    String str_final_type = "";

    /**
     * Inflates the layout only on the first call, binds the views, tints the system bars and then
     * runs init, which must come after binding because it touches every bound view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = this.getActivity();
        dbConnect = new DatabaseConnection<Object>(thisActivity);
        res = thisActivity.getResources();
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_custom_url_edit_options, container, false);
        }
        // Binding runs on every call, including when v is reused, so the @BindView fields point
        // into the current root view.
        unbinder = ButterKnife.bind(this, v);

        // On Android 6.0 (API 23) and later the status and navigation bars are recoloured;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the colours set next.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the arguments, wires the listeners and puts the screen into its first state. The
     * arguments are read before setURLState runs because setURLState dereferences usersBean, so a
     * "data" argument holding a UsersBean is required, and with "from" set to "BrowsingHistory" a
     * "historyBean" is required as well.
     */
    void init(View v) {

        // A failed cast is logged and swallowed, leaving the bean null.
        if (getArguments() != null && getArguments().containsKey("data")) {
            try {
                usersBean = (UsersBean) getArguments().getSerializable("data");
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("CustomURLFragment getArgs : " + e.getLocalizedMessage());
            }
        }
        if (getArguments() != null && getArguments().containsKey("historyBean")) {
            try {
                historyBean = (HistoryBean) getArguments().getSerializable("historyBean");
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("CustomURLFragment getArgs : " + e.getLocalizedMessage());
            }
        }

        // Without "from", str_from stays "" and the screen takes the typed-URL path below.
        if (getArguments() != null && getArguments().containsKey("from")) {
            str_from = getArguments().getString("from");
        }

        // Each view gets its own OnClick instance; OnClick dispatches on the view id, so every
        // clickable view needs a case there.
        imgURLSearch.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        lblAlwaysAllow.setOnClickListener(new OnClick());
        lblNeverAllow.setOnClickListener(new OnClick());
        lblAllowDuringRegularTime.setOnClickListener(new OnClick());
        lblAllowDuringHomeworkTime.setOnClickListener(new OnClick());

        llAllowedURL.setOnClickListener(new OnClick());

        lblTitle.setText(thisActivity.getResources().getString(R.string.manage_site_access));


        // The root view must be focusable and focused to receive key events; the back key is then
        // routed to the back arrow so hardware back and the on-screen arrow leave the same way.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event acts, so one press clicks the arrow once rather than
                // once for the down and once for the up event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // On the history path the known state is shown at once and the state, app name and type
        // are copied into the final_* fields, so the state buttons work without a lookup.
        if(str_from.equals("BrowsingHistory")) {
            txtURL.setText(historyBean.url);
            setURLState(historyBean.blocked_state);
            final_url_state = historyBean.blocked_state;
            str_final_app_name = historyBean.app_name;
            str_final_type = historyBean.type;
            setURLCategory(historyBean.type);
        }
        else {
            // For a typed URL there is no state yet: setURLState(0) makes the buttons unclickable,
            // then the help text is shown and the options hidden, which must come after because
            // setURLState does the opposite at its start.
            setURLState(0);
            lblURLHelp.setVisibility(View.VISIBLE);
            llCustomURLOptions.setVisibility(View.GONE);
        }

        // The search button is a TextView, so it can also receive an editor action; returning
        // false leaves the default handling of that action in place.
        imgURLSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the value of EditorInfo.IME_ACTION_DONE, so the keyboard's Done action
                // starts the same lookup as tapping the search button.
                if (actionId == 6) {
                    imgURLSearch.performClick();
                }
                return false;
            }
        });
        // Returning true after Done consumes the action, so the default handling does not also run
        // once the lookup has been started.
        txtURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 6) {
                    imgURLSearch.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Shows the category line, which the search handler makes INVISIBLE while a lookup is running.
     */
    void setURLCategory(String str) {
        lblURLCategory.setVisibility(View.VISIBLE);
        lblURLCategory.setText(thisActivity.getResources().getString(R.string.url_Category) + " : " + str);
    }

    /**
     * Every call first resets all four buttons to visible and clickable. A state of 1 to 4 hides
     * the button for the current state, fills the first of the remaining three, in the order
     * always, regular, homework, never, with orange and outlines the others; state 3, for example,
     * hides homework, fills always allowed and outlines regular time and never allowed. Any other
     * value, such as 0, clears the status text and makes all four unclickable.
     */
    void setURLState(int state) {

        lblURLHelp.setVisibility(View.GONE);
        llCustomURLOptions.setVisibility(View.VISIBLE);

        lblAlwaysAllow.setVisibility(View.VISIBLE);
        lblAllowDuringRegularTime.setVisibility(View.VISIBLE);
        lblAllowDuringHomeworkTime.setVisibility(View.VISIBLE);
        lblNeverAllow.setVisibility(View.VISIBLE);

        lblAlwaysAllow.setClickable(true);
        lblAllowDuringRegularTime.setClickable(true);
        lblAllowDuringHomeworkTime.setClickable(true);
        lblNeverAllow.setClickable(true);

        if(state == 1) {
            lblURLStatus.setText(thisActivity.getResources().getString(R.string.is_always_allowed));
            lblAlwaysAllow.setVisibility(View.GONE);
            lblAllowDuringRegularTime.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
            lblAllowDuringRegularTime.setTextColor(thisActivity.getResources().getColor(R.color.white));
            lblNeverAllow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblNeverAllow.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            lblAllowDuringHomeworkTime.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblAllowDuringHomeworkTime.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        }
        else if(state == 2) {
            lblURLStatus.setText(thisActivity.getResources().getString(R.string.is_allowed_on_regular_time));
            lblAllowDuringRegularTime.setVisibility(View.GONE);
            lblAlwaysAllow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
            lblAlwaysAllow.setTextColor(thisActivity.getResources().getColor(R.color.white));
            lblNeverAllow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblNeverAllow.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            lblAllowDuringHomeworkTime.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblAllowDuringHomeworkTime.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        }
        else if(state == 3) {
            lblURLStatus.setText(thisActivity.getResources().getString(R.string.is_allowed_on_Homework_time));
            lblAllowDuringHomeworkTime.setVisibility(View.GONE);
            lblAlwaysAllow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
            lblAlwaysAllow.setTextColor(thisActivity.getResources().getColor(R.color.white));
            lblNeverAllow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblNeverAllow.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            lblAllowDuringRegularTime.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblAllowDuringRegularTime.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        }
        else if(state == 4) {
            lblURLStatus.setText(thisActivity.getResources().getString(R.string.is_never_allowed));
            lblNeverAllow.setVisibility(View.GONE);
            lblAlwaysAllow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
            lblAlwaysAllow.setTextColor(thisActivity.getResources().getColor(R.color.white));
            lblAllowDuringRegularTime.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblAllowDuringRegularTime.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            lblAllowDuringHomeworkTime.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            lblAllowDuringHomeworkTime.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        }
        else {
            lblURLStatus.setText("");
            llCustomURLOptions.setEnabled(false);
            lblAlwaysAllow.setClickable(false);
            lblAllowDuringRegularTime.setClickable(false);
            lblAllowDuringHomeworkTime.setClickable(false);
            lblNeverAllow.setClickable(false);
        }

        // Profiles "A", "T" and "U" lose the regular-time and homework-time buttons here;
        // checkFeaturesList can show them again, so it has to run after this step.
        if(usersBean.age_profile.equals("A")||usersBean.age_profile.equals("T")||usersBean.age_profile.equals("U")) {
            lblAllowDuringHomeworkTime.setVisibility(View.GONE);
            lblAllowDuringRegularTime.setVisibility(View.GONE);
        }
        checkFeaturesList();
        // The allowed-URL list entry is offered only to profile "T".
        if(usersBean.age_profile.equals("T")) {
            llAllowedURL.setVisibility(View.VISIBLE);
        }
        else {
            llAllowedURL.setVisibility(View.GONE);
        }

        // Outside the history path a "T" profile does not stay on this screen: it pops itself off
        // the back stack and opens AllowedURLsFragment through the llAllowedURL click case.
        // Because this sits in setURLState, it runs on the first call from init and on any later
        // call too.
        if(!str_from.equals("BrowsingHistory")) {
            if(usersBean.age_profile.equals("T")) {
                thisActivity.getFragmentManager().popBackStack();
                llAllowedURL.performClick();
            }
        }
    }

    /**
     * Sends a new access state for the URL with an HTTP PUT on a worker thread and reports the
     * outcome on the UI thread. callupdateURLState queues it after starting the loader, and each
     * result path that reaches the UI ends that loader, the success path only after browsing
     * history has been fetched again.
     */
    class UpdateURLState implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";
        int state = 0;

        UpdateURLState(int state) {
            this.state = state;
        }

        @Override
        public void run() {
            try {
                String custom_domain = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.custom_url_list) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                // A URL from the last lookup takes priority over the typed text, so the update
                // names the URL the lookup returned even if the field has been edited since.
                if(final_URL.length() > 0) {
                    parameters.add(new FormDataModel("url", final_URL));
                }
                else {
                    parameters.add(new FormDataModel("url", txtURL.getText().toString().trim()));
                }
                parameters.add(new FormDataModel("user_id", usersBean.user_id));
                parameters.add(new FormDataModel("type", str_final_type));
                parameters.add(new FormDataModel("app_name", str_final_app_name));
                // The state goes as its decimal string, so 3 is sent as "3".
                parameters.add(new FormDataModel("state", state + ""));

                ArrayList<FormDataModel> header = new ArrayList<FormDataModel>();
                header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                // A new helper is configured for each request; whatever execute() returns is
                // parsed as a JSON object, and a reply that is not JSON lands in the catch block
                // below.
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(custom_domain + api_command);
                okHttpHelper.setHeaders(header);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                JSONObject jobj = new JSONObject(strResponse);

                // A reply without "status" is treated as a failed update; "message" keeps its ""
                // default when the key is absent.
                if (jobj.has("status")) {
                    status = jobj.getString("status");

                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Redraws the buttons for the new state before any follow-up fetch
                                // starts.
                                setURLState(state);
                                // When the URL belongs to a named app the user details are fetched
                                // again too, on their own executor so they do not hold up the
                                // steps below.
                                if(historyBean != null && historyBean.app_name.length() > 0) {
                                    ExecutorService es = Executors.newSingleThreadExecutor();
                                    es.submit(new GetUserDetailsFetchTask(thisActivity, dbConnect, usersBean.user_id));
                                    es.shutdown(); // shutdown worker thread
                                }
                                // fetch browser history to get updated blocked state
                                ExecutorService es = Executors.newSingleThreadExecutor();
                                // This single-thread executor runs the next two tasks in order, so
                                // the loader ends and the saved dialog appears only after
                                // GetBrowsingHistoryTask's run has returned.
                                es.submit(new GetBrowsingHistoryTask(thisActivity, dbConnect, usersBean.user_id));
                                es.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                                // go back once the dialog is dismissed
                                                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.changes_saved),
                                                        thisActivity.getResources().getString(R.string.ok), "", aproc(), aproc());
                                            }
                                        });
                                    }
                                });
                                es.shutdown(); // shutdown worker thread
                            }
                        });
                    }
                    else {
                        // A non-ok status ends the loader and either switches the host to its
                        // offline screen for the message "device not reachable", which needs the
                        // host activity to be a HomeActivity, or shows the message after passing
                        // it through Utilities.checkForTokenInvalidMsg.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                if(message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                }
                                else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                }
                else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.update_url_status_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network failures and unparseable replies both end here; the loader is ended and
                // the alert shown only while the fragment is still attached to its activity.
                if (isAdded()) {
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

    /**
     * Looks up the current state of the typed URL with an HTTP GET on a worker thread and applies
     * the result on the UI thread. The search handler queues it between startLoading and
     * endLoading, so it does not end the loader itself.
     */
    class GetURLState implements Runnable {

        String strResponse = "", status = "", message = "", data = "", api_command = "";

        @Override
        public void run() {
            try {
                String custom_domain = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.custom_url_list) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                // Unlike an update, a lookup always sends the trimmed typed text, never final_URL.
                parameters.add(new FormDataModel("url", txtURL.getText().toString().trim()));
                parameters.add(new FormDataModel("user_id", usersBean.user_id));
                ArrayList<FormDataModel> header = new ArrayList<FormDataModel>();
                header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(custom_domain + api_command);
                okHttpHelper.setHeaders(header);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();

                JSONObject jobj = new JSONObject(strResponse);

                if (jobj.has("status")) {
                    status = jobj.getString("status");

                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }

                    // "data" is kept as a string and parsed again on the UI thread; when its value
                    // is a JSON object, getString returns that object's JSON text, so the second
                    // parse restores it.
                    if (jobj.has("data")) {
                        data = jobj.getString("data");
                    }

                    // On success the returned state, URL, app name and type replace the final_*
                    // fields that the state buttons act on.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jobj = new JSONObject(data);
                                    setURLState(jobj.getInt("state"));
                                    // "url" is optional. If it is absent, final_URL is cleared so
                                    // the typed text is sent. "state", "app_name" and "type" are required, and a
                                    // missing one shows the parse alert. setURLState has already
                                    // run by then, so the buttons may change while the stored
                                    // state does not.
                                    try {
                                        final_URL = jobj.getString("url");
                                    } catch (Exception e) { final_URL = ""; }
                                    final_url_state = jobj.getInt("state");
                                    str_final_app_name = jobj.getString("app_name");
                                    str_final_type = jobj.getString("type");
                                    setURLCategory(str_final_type);
                                } catch (Exception e) {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.error_while_parsing_URl_data) + " : " + e.getLocalizedMessage());
                                }
                            }
                        });
                    }
                    else {
                        // Failures are handled as in UpdateURLState, minus endLoading, which the
                        // search handler has queued after this task.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                }
                                else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                }
                else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.update_url_status_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only alerts while attached; the loader is still ended by the task queued after
                // this one.
                if (isAdded()) {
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

    /**
     * Handles every click in the fragment by view id; the four state buttons go through
     * changeURLState, each with the number of the state it names.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // The back arrow is also the exit used after a saved change and for the hardware
                // back key.
                case R.id.frmBackArrow : {
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                }
                break;
                case R.id.imgURLSearch : {
                    // An empty field or a pattern mismatch shows an alert and starts no lookup.
                    String temp_URL = txtURL.getText().toString().trim();
                    if(temp_URL.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_URL));
                    }
                    else if(!URL_PATTERN.matcher(temp_URL.toLowerCase()).matches()) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_URL));
                    }
                    else {
                        // INVISIBLE rather than GONE keeps the layout from shifting while the old
                        // category stays hidden until the new lookup sets it again.
                        lblURLCategory.setVisibility(View.INVISIBLE);
                        // One worker thread runs the three tasks in submission order: start the
                        // loader, run the lookup, end the loader. shutdown() lets the queued tasks
                        // finish and only refuses new ones.
                        ExecutorService es = Executors.newSingleThreadExecutor();
                        es.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.fetching_URL_status));
                            }
                        });
                        es.submit(new GetURLState());
                        es.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        es.shutdown(); // shutdown worker thread
                    }
                }
                break;
                case R.id.lblAlwaysAllow : {
                    changeURLState(1);
                }
                break;
                case R.id.lblAllowDuringRegularTime : {
                    changeURLState(2);
                }
                break;
                case R.id.lblAllowDuringHomeworkTime : {
                    changeURLState(3);
                }
                break;
                case R.id.lblNeverAllow : {
                    changeURLState(4);
                }
                break;
                // Opens AllowedURLsFragment in place of this one with the same two beans and adds
                // the transaction to the back stack, so back returns here; setURLState also
                // triggers this case for profile "T".
                case R.id.llAllowedURL : {
                    Bundle b = new Bundle();
                    b.putSerializable("data", usersBean);
                    b.putSerializable("historyBean", historyBean);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    AllowedURLsFragment allowedURLsFragment = new AllowedURLsFragment();
                    allowedURLsFragment.setArguments(b);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, allowedURLsFragment, "AllowedURLsFragment");
                    ft.addToBackStack("AllowedURLsFragment");
                    ft.commit();
                }
                break;
            }
        }
    }

    /**
     * Applies a state chosen by a button. It returns silently while final_url_state is 0, then
     * stops with an alert for an empty field, a pattern mismatch or no internet. App URLs that
     * name an app get a confirmation naming it, other URLs get one only when getTypeForAlert
     * returns a type, and the rest update at once; OK runs aprocUpdate and Cancel runs the empty
     * bproc.
     */
    void changeURLState(int URL_state) {

        if(final_url_state == 0) {
            return;
        }

        // The URL is checked again because the field may have been edited after its state was
        // loaded.
        String temp_URL = txtURL.getText().toString().trim();
        if(temp_URL.length() == 0) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_URL));
        }
        else if(!URL_PATTERN.matcher(temp_URL.toLowerCase()).matches()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_Enter_Valid_Url));
        }
        else if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        }
        else {

            String str_type_alert = getTypeForAlert();
            // The app branch is taken when either the history bean or the lookup gives the type
            // "app"; the dialog text uses str_final_app_name, which init copies from the history
            // bean on that path.
            if((historyBean != null && historyBean.type.equals("app"))||(str_final_type.equals("app"))) {
                // An app URL with no app name on either side skips the dialog and updates
                // directly.
                if((historyBean != null && historyBean.app_name.length() > 0)||(str_final_app_name.length() > 0)) {
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.this_URL_changes_may_effect_the_app) + " '" + str_final_app_name + "' " + thisActivity.getResources().getString(R.string.as_well),
                            thisActivity.getResources().getString(R.string.ok), thisActivity.getResources().getString(R.string.cancel), aprocUpdate(URL_state), bproc());
                }
                else {
                    callupdateURLState(URL_state);
                }
            }
            else {
                // For example, a "normal" or "homework" URL updates without a dialog, while any
                // other non-empty type is named in the confirmation.
                if(str_type_alert.length() > 0) {
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.this_is_a) + " " + str_type_alert + " " + thisActivity.getResources().getString(R.string.url_Are_you_sure_want_to_change_the_state),
                            thisActivity.getResources().getString(R.string.ok), thisActivity.getResources().getString(R.string.cancel), aprocUpdate(URL_state), bproc());
                }
                else {
                    callupdateURLState(URL_state);
                }
            }
        }
    }

    /**
     * Returns the URL type to name in the confirmation, or "" for types that need none. On the
     * history path it reads historyBean.type, otherwise str_final_type; "normal" and "homework"
     * map to "", and any other value, including "", is returned unchanged.
     */
    String getTypeForAlert() {
        String str_type_alert = "";
        String t = str_final_type;
        if(str_from.equals("BrowsingHistory")) {
            t = historyBean.type;
        }
        if((t.equals("normal")||t.equals("homework"))){
            str_type_alert = "";
        }
        else {
            str_type_alert = t;
        }
        return str_type_alert;
    }

    /**
     * Builds the OK action for the confirmation dialogs; the state is captured so the dialog
     * applies the button that was pressed.
     */
    public Runnable aprocUpdate(int URL_state) {
        return new Runnable() {
            @Override
            public void run() {
                callupdateURLState(URL_state);
            }
        };
    }
    /**
     * Cancel action: it does nothing, so the dialog closes and the state stays as it was.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Queues the loader start and then the update on one worker thread, so the loader is shown
     * before the request runs; ending the loader is left to UpdateURLState.
     */
    void callupdateURLState(int URL_state) {
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
            }
        });
        es.submit(new UpdateURLState(URL_state));
        es.shutdown(); // shutdown worker thread
    }

    /**
     * Both buttons of the saved dialog use this to leave the screen through the back arrow.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * Reads the cached feature-list reply from tbl_OfflineCache and, when feature
     * "site_access_normal_homework" is enabled, shows the regular-time and homework-time buttons
     * again for profiles "A", "T" and "U". It makes no request, so with no cached row nothing
     * changes, and any parse or database error is only logged.
     */
    void checkFeaturesList() {
        try {
            // The cache row is looked up by the full feature-list request URL, server address plus
            // path plus device ID, so only a row stored under exactly that string is found.
            String API_command = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            // Only the query is wrapped in the transaction; the cursor is read after
            // endTransaction.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c;
            try {
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{API_command});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching row is read.
            if (c.getCount() > 0) {
                c.moveToNext();
                String strResponse = c.getString(c.getColumnIndex("data"));
                try {
                    JSONObject jobj = new JSONObject(strResponse);
                    String status = jobj.getString("status");
                    Utilities.logI("checkFeaturesList CustomURLFragment site_access_normal_homework strResponse status : " + strResponse);
                    // Here status is compared ignoring case, unlike the "ok" checks on the network
                    // replies.
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray jsonArray = jobj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            String feature_id = j.getString("feature_id");
                            boolean enabled = j.getBoolean("enabled");
                            // Every entry is scanned; a disabled or missing feature leaves the
                            // buttons as setURLState left them.
                            if (feature_id.equals("site_access_normal_homework")) {
                                Utilities.logI("checkFeaturesList CustomURLFragment site_access_normal_homework enabled : " + enabled);
                                if (enabled) {
                                    if (usersBean.age_profile.equals("A") || usersBean.age_profile.equals("T") || usersBean.age_profile.equals("U")) {
                                        lblAllowDuringHomeworkTime.setVisibility(View.VISIBLE);
                                        lblAllowDuringRegularTime.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList CustomURLFragment : " + e.getLocalizedMessage());
                }
            }
            c.close();
        }
        catch (Exception e) {
            Utilities.logErrors("checkFeaturesList CustomURLFragment 2 : " + e.getLocalizedMessage());
        }
    }
}
