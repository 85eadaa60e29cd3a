/*
 * Shows and edits the list of allowed URLs for one user, whose UsersBean arrives in the fragment
 * arguments. On start, a cached JSON response is read from tbl_OfflineCache and shown at once.
 * Then GetWhiteListURLListTask runs, and the cache is read again on the same serial executor.
 * processWhiteURLsListJson turns the JSON into HistoryBean rows for the RecyclerView, plus plain
 * strings used for the duplicate check. Adding and deleting both go through a confirm dialog and
 * then UpdateWhiteListURL, which sends str_url with an action and an override flag. The returned
 * status_code decides whether the list is refreshed or the user is asked to resend with override
 * "1".
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.usersscreen.AllowedURLsAdapter;
import com.vallafen.gryphon.datamodels.users.HistoryBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.tasks.GetWhiteListURLListTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllowedURLsFragment extends Fragment {

    /**
     * Captured in onCreateView and used by every background task and UI callback to reach
     * resources, preferences, the database and runOnUiThread.
     */
    Activity thisActivity;
    /**
     * Kept across calls to onCreateView, so a fragment coming back from the back stack reuses its
     * inflated view instead of building a new one.
     */
    View rootView;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // These three fields must be set before init runs, because the tasks started there read
        // dbConnect and thisActivity, and the error path of UpdateWhiteListURL reads res.
        thisActivity = getActivity();
        dbConnect = new DatabaseConnection(thisActivity);
        res = thisActivity.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_allowed_urls_list, container, false);
        }
        // Binding runs on every onCreateView, even when rootView is reused, so the @BindView
        // fields always point at the current view.
        unbinder = ButterKnife.bind(this, rootView);
        // From Android M up, the status and navigation bars are recoloured;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor and
        // setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init is called after binding because it attaches listeners to the bound views.
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @BindView(R.id.lblNoURLs) TextView lblNoURLs;
    @BindView(R.id.rvURLs) RecyclerView rvURLs;
    AllowedURLsAdapter allowedURLsAdapter;
    CustomGridLayoutManager deviceLayoutManager;
    UsersBean usersBean;
    HistoryBean historyBean;
    @BindView(R.id.imgURLAdd) TextView imgURLAdd;
    @BindView(R.id.txtURL) TextView txtURL;
    Resources res;
    DatabaseConnection dbConnect;
    /**
     * Bean list behind the adapter; it is replaced by a new list on each successful parse rather
     * than changed in place.
     */
    ArrayList<HistoryBean> lstHistoryBeen = new ArrayList<>();
    /**
     * Plain URL strings from the last parsed response; the add button checks typed input against
     * it for an exact, case-sensitive match.
     */
    ArrayList<String> lstHistoryList = new ArrayList<>();
    Pattern URL_PATTERN = Pattern.compile(
            "^(www\\.)?" +
                    "([-a-z0-9]{1,63}\\.)*?" +
                    "[a-z0-9][-a-z0-9]{0,61}[a-z0-9]\\."+
                    "[a-z]{2,32}(/[-\\w@\\+\\.~#\\?&/=%]*)?$"
    );

    void init(View view) {
        // The "data" argument must carry a UsersBean, because usersBean.user_id is read below
        // without a null check.
        if (getArguments() != null && getArguments().containsKey("data")) {
            try {
                usersBean = (UsersBean) getArguments().getSerializable("data");
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("AllowedURLsFragment getArgs : " + e.getLocalizedMessage());
            }
        }
        if (getArguments() != null && getArguments().containsKey("historyBean")) {
            try {
                historyBean = (HistoryBean) getArguments().getSerializable("historyBean");
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("AllowedURLsFragment getArgs : " + e.getLocalizedMessage());
            }
        }

        frmBackArrow.setOnClickListener(new OnClick());
        imgURLAdd.setOnClickListener(new OnClick());

        // The root view takes focus so it receives key events; the hardware back key is routed to
        // the back arrow, which hides the keyboard and pops the back stack.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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

        // A separate executor reads the cache right away, so a stored list shows without waiting
        // for the network; isOffline true keeps a parse failure from raising an alert.
        ExecutorService offlineService = Executors.newSingleThreadExecutor();
        offlineService.submit(new GetWhiteListURLOfflineListTask(true));
        offlineService.shutdown();

        // On this single-thread executor the server fetch finishes before the second cache read
        // starts, so the list is shown again only after the fetch; shutdown still lets both queued
        // tasks run.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new GetWhiteListURLListTask(thisActivity, dbConnect, usersBean.user_id));
        executorService.submit(new GetWhiteListURLOfflineListTask(false));
        executorService.shutdown();
    }

    /**
     * Loads the stored server response for this device and user from tbl_OfflineCache and passes
     * it to processWhiteURLsListJson with its isOffline flag.
     */
    class GetWhiteListURLOfflineListTask implements Runnable {

        String strResponse;
        /**
         * cancelTask is only checked once the query has returned, and nothing in the shown code
         * sets it to true.
         */
        boolean cancelTask, isOffline;

        public GetWhiteListURLOfflineListTask(boolean isOffline) {
            strResponse = "";
            cancelTask = false;
            this.isOffline = isOffline;
        }

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                // The cache row is looked up by this exact string, made of the server URL, the
                // request path, the device id, "/" and the user id, so any change to how it is
                // built stops cached rows from being found.
                String server_api = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_whitelist_urls_request) + ApplicationPreferences.getDeviceID(thisActivity);
                String unique_id = server_api + "/" + usersBean.user_id;
                // The query runs inside a transaction, but the cursor is read after
                // endTransaction, in the block below.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    if (cancelTask) {
                        c.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                try {
                    // Only the first matching row is used; when there is no row nothing is parsed
                    // and the current list stays on screen.
                    if (c.getCount() > 0) {
                        c.moveToNext();
                        strResponse = c.getString(c.getColumnIndex("data"));
                        processWhiteURLsListJson(strResponse, isOffline);
                    }
                } finally {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("AllowedURLsFragment GetWhiteListURLOfflineListTask : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Expects {"status":"ok","data":{"urls":[...]}} and builds the bean list and the string list
     * in the same order. A response without "status" changes nothing. Any other status shows its
     * message through checkForTokenInvalidMsg. A JSON error raises the timeout alert only for
     * non-offline calls.
     */
    void processWhiteURLsListJson(String strResponse, boolean isOffline) {
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            String status, message = "";
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
                if (jsonObject.has("message"))
                    message = jsonObject.getString("message");
                if (status.equals("ok")) {
                    final ArrayList<String> tempList = new ArrayList<>();
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray urls = data.getJSONArray("urls");
                    ArrayList<HistoryBean> temp = new ArrayList<HistoryBean>();
                    for (int i = 0; i < urls.length(); i++) {
                        HistoryBean historyBeenbj = new HistoryBean();
                        historyBeenbj.url = urls.getString(i);
                        temp.add(historyBeenbj);
                        tempList.add(urls.getString(i));
                    }
                    // The bean list is swapped on the worker thread, while the string list is
                    // swapped on the UI thread just before showing, so between the two the lists
                    // can briefly differ.
                    lstHistoryBeen = temp;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lstHistoryList = tempList;
                            showAllowedURlsList(lstHistoryBeen);
                        }
                    });
                } else {
                    final String finalMessage1 = message;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(finalMessage1));
                        }
                    });
                }
            }
        } catch (final Exception e) {
            // A malformed cached response is only logged, because isOffline is true for the first
            // cache read.
            Utilities.logErrors("AllowedURLsFragment processWhiteURLsListJson isOffline  :  " + isOffline + " : " + e.getLocalizedMessage());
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

    /**
     * The "yes" action of the add dialog. The loading message is queued ahead of the request on
     * one executor, so it starts first; the request uses action "add" with override "0".
     */
    public Runnable aprocAddUrl() {
        return new Runnable() {
            public void run() {
                ExecutorService service = Executors.newSingleThreadExecutor();

                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.adding_URL_Please_wait));
                    }
                });
                service.submit(new UpdateWhiteListURL("add",  "0"));
                service.shutdown();
            }
        };
    }

    /**
     * The "no" action of the add and delete dialogs; it only dismisses the progress indicator.
     */
    public Runnable bprocCancelAddUrl() {
        return new Runnable() {
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        };
    }

    /**
     * The "yes" action of the delete dialog; it sends "remove" for the str_url that the item click
     * stored just before.
     */
    public Runnable aprocDeleteHistory() {
        return new Runnable() {
            public void run() {
                ExecutorService service = Executors.newSingleThreadExecutor();

                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_URL_Please_wait));
                    }
                });
                service.submit(new UpdateWhiteListURL("remove", "0" ));
                service.shutdown();
            }
        };
    }

    /**
     * The "yes" action of the prompts shown for rejected adds. It ends any progress first,
     * re-reads the URL from txtURL, and resends with override "1" so the add can go through.
     */
    public Runnable aprocUpateWhiteListURL() {
        return new Runnable() {
            public void run() {
                MessageProgress.endLoading(thisActivity);
                str_url = txtURL.getText().toString().trim();

                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.adding_URL_Please_wait));
                    }
                });
                service.submit(new UpdateWhiteListURL("add" , "1"));
                service.shutdown();
            }
        };
    }

    /**
     * Used for both buttons of the result dialogs and for the "no" of the override prompts; it
     * clears the input and ends loading.
     */
    public Runnable bproc() {
        return new Runnable() {
            public void run() {
                txtURL.setText("");
                MessageProgress.endLoading(thisActivity);
            }
        };
    }

    /**
     * Shared between the click handlers and UpdateWhiteListURL, which reads it when it runs, so
     * the URL sent is the one set most recently by an add click, an item click or
     * aprocUpateWhiteListURL.
     */
    String str_url;
    String str_action;
    /**
     * A row click asks to delete that row's URL; the action string from the adapter is stored, but
     * the request always sends "remove".
     */
    AllowedURLsAdapter.OnItemClickListener onItemClickListener = new AllowedURLsAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, String url, String action, HistoryBean bean) {
            Utilities.logD("Allowed URL clicked " + url + "  " + action);
            str_url = url;
            str_action = action;
            // The "no" button only ends loading and keeps the typed URL.
            new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_are_you_sure_you_want_to_delete_url) + " " + str_url + " ?", thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocDeleteHistory(), bprocCancelAddUrl());
        }
    };

    /**
     * Sorts the given list in place by URL compared in upper case, so "b.com" and "A.com" come out
     * as "A.com", "b.com"; if the sort throws, the list is shown in its current order.
     */
    void showAllowedURlsList(ArrayList<HistoryBean> lstHistory) {
        Utilities.logE("AllowedURlsList size: " + lstHistory.size());
        try {
            Collections.sort(lstHistory, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.url.toUpperCase().compareTo(o2.url.toUpperCase());
                }
            });
        } catch (Exception e) {

        }
        if (lstHistory.size() > 0) {
            // Clears the recycled views before a new list is shown, so no old row views are
            // reused.
            rvURLs.getRecycledViewPool().clear();
            rvURLs.setVisibility(View.VISIBLE);
            lblNoURLs.setVisibility(View.GONE);
            // The adapter and layout manager are created once; later lists are handed over with
            // setNewList and a full notifyDataSetChanged.
            if (allowedURLsAdapter == null) {
                allowedURLsAdapter = new AllowedURLsAdapter(thisActivity, lstHistory);
                allowedURLsAdapter.setOnItemClickListener(onItemClickListener);
                deviceLayoutManager = new CustomGridLayoutManager(thisActivity);
                deviceLayoutManager.setOrientation(CustomGridLayoutManager.VERTICAL);
                rvURLs.setLayoutManager(deviceLayoutManager);
                rvURLs.setAdapter(allowedURLsAdapter);
            } else {
                allowedURLsAdapter.setNewList(lstHistory);
                allowedURLsAdapter.notifyDataSetChanged();
            }
            rvURLs.setHasFixedSize(true);
        } else {
            // An empty list hides the RecyclerView and shows the "no URLs" label instead.
            rvURLs.setVisibility(View.GONE);
            lblNoURLs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener class serves both the back arrow and the add button, told apart by view id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.imgURLAdd:
                    // Checks run in order: empty input, then the pattern on the lowercased text,
                    // then an exact match against lstHistoryList on the trimmed text as typed. So
                    // "Ab.com" passes the pattern but is not reported as a duplicate of "ab.com".
                    String url = txtURL.getText().toString().trim();
                    if (url.length() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_URL));
                    } else if (!URL_PATTERN.matcher(url.toLowerCase()).matches()) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_URL));
                    } else if (lstHistoryList.contains(url)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.url_already_exists));
                    } else {
                        str_url = txtURL.getText().toString().trim();
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_add) + " " + str_url + " ?", thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocAddUrl(), bprocCancelAddUrl());
                    }
                    break;
            }
        }
    }

    /**
     * Sends one PUT form request that adds or removes str_url for the user and then picks the
     * follow-up from the response "status" and "data.status_code".
     */
    class UpdateWhiteListURL implements Runnable {

        String strResponse, status, message, data, status_code, status_code_info, api_command, str_action_type, override;

        public UpdateWhiteListURL(String str_action_type , String override) {
            strResponse = "";
            status = "";
            message = "";
            data = "";
            // The code defaults to "200", so an "ok" response without data.status_code is treated
            // as a plain success.
            status_code = "200";
            status_code_info = "";
            api_command = "";
            this.str_action_type = str_action_type;
            this.override = override;
        }

        @Override
        public void run() {
            try {
                String apiServer = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The device id is appended to the request path, in the same way as the key used
                // for the cache read.
                api_command = thisActivity.getResources().getString(R.string.update_whitelist_urls_request) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> paras = new ArrayList<>();
                paras.add(new FormDataModel("user_id", usersBean.user_id));
                paras.add(new FormDataModel("url", str_url));
                paras.add(new FormDataModel("action", str_action_type));
                // "0" on a first attempt; "1" only when the user confirms after a 205, 206 or
                // other non-success code.
                paras.add(new FormDataModel("override", override));
                ArrayList<FormDataModel> headerFormDataModels = new ArrayList<>();
                headerFormDataModels.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerFormDataModels.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connection, write and read timeouts are each set to 30 before the call; a
                // failure from execute lands in the outer catch and shows the timeout alert.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(apiServer + api_command);
                okHttpHelper.setHeaders(headerFormDataModels);
                okHttpHelper.setParameters(paras);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    // "data.status_code" and "data.info" are optional; if either is missing, the
                    // values read so far stay in place, from the defaults "200" and "".
                    try {
                        status_code = jsonObject.getJSONObject("data").getString("status_code");
                        status_code_info = jsonObject.getJSONObject("data").getString("info");
                    } catch (Exception e) {

                    }
                    Utilities.logI(" Adding White URl status : " + status + "  status_code : " + status_code + "   status_code_info  : " + status_code_info);
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Codes 200 through 204 count as success; any other code, such as
                                // 205, takes the else branch even though the status is "ok".
                                if (status_code.equals("200") || status_code.equals("201") || status_code.equals("202") || status_code.equals("203") || status_code.equals("204")) {
                                    // The refresh is skipped when the fragment is no longer
                                    // attached, and the progress indicator is then left as it is.
                                    if (isAdded()) {
                                        // On this serial executor the list is fetched again, then
                                        // the result alert runs on the UI thread, and then the
                                        // cache is read and the list redrawn, in that order.
                                        ExecutorService service = Executors.newSingleThreadExecutor();
                                        service.submit(new GetWhiteListURLListTask(thisActivity, dbConnect, usersBean.user_id));
                                        service.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                thisActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MessageProgress.endLoading(thisActivity);
                                                        String string_for_alert = thisActivity.getResources().getString(R.string.url_added_successfully);
                                                        // The default text says the URL was added; only
                                                        // "remove" switches it to the deleted text.
                                                        if (str_action_type.equals("remove")) {
                                                            string_for_alert = thisActivity.getResources().getString(R.string.url_deleted_successfully);
                                                        }
                                                        if (str_action_type.equals("add")) {

                                                            String strWarning1 = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_add_URL) + " " + txtURL.getText().toString().trim();
                                                            // For adds, 201 shows the added text along with
                                                            // data.info, 202, 203 and 204 each show their own
                                                            // warning string, and 200 shows the plain alert; the
                                                            // info dialogs use bproc for both buttons.
                                                            if (status_code.equals("201")) {
                                                                String strWarning = string_for_alert + ".\n" + txtURL.getText().toString().trim() + ", " + thisActivity.getResources().getString(R.string.it_is_an) + " " + status_code_info + " " + thisActivity.getResources().getString(R.string.app_URL_Allowed_the_app_for_this_user);
                                                                new DialogHandler().Confirm(thisActivity, "", strWarning, thisActivity.getResources().getString(R.string.ok), "", bproc(), bproc());
                                                            } else if (status_code.equals("202")) {
                                                                String strWarning = txtURL.getText().toString().trim() + ", " + thisActivity.getResources().getString(R.string.it_is_a_malicious_URL_It_is_now_allowed_to_add);
                                                                new DialogHandler().Confirm(thisActivity, "", strWarning, thisActivity.getResources().getString(R.string.ok), "", bproc(), bproc());
                                                            } else if (status_code.equals("203")) {
                                                                String strWarning = txtURL.getText().toString().trim() + ", " + thisActivity.getResources().getString(R.string.it_is_a_proxy_URL_It_is_now_allowed_to_add);
                                                                new DialogHandler().Confirm(thisActivity, "", strWarning, thisActivity.getResources().getString(R.string.ok), "", bproc(), bproc());
                                                            } else if (status_code.equals("204")) {
                                                                String strWarning = txtURL.getText().toString().trim() + ", " + thisActivity.getResources().getString(R.string.it_is_a_VPN_URL_It_is_now_allowed_to_add);
                                                                new DialogHandler().Confirm(thisActivity, "", strWarning, thisActivity.getResources().getString(R.string.ok), "", bproc(), bproc());
                                                            } else {
                                                                Utilities.showAlert(thisActivity, string_for_alert);
                                                            }

                                                            // The input is cleared right away after any
                                                            // successful add, and bproc clears it again when a
                                                            // dialog is closed.
                                                            txtURL.setText("");
                                                        } else {
                                                            Utilities.showAlert(thisActivity, string_for_alert);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        service.submit(new GetWhiteListURLOfflineListTask(false));
                                        service.shutdown();
                                    }
                                } else {
                                    // Non-success codes for an add ask for confirmation to resend
                                    // with override: 205 shows a message that includes data.info,
                                    // 206 replaces it with a separate string, and other codes ask
                                    // a generic question. For a remove, the server message is
                                    // shown as it is.
                                    MessageProgress.endLoading(thisActivity);
                                    if (str_action_type.equals("add")) {
                                        if (status_code.equals("205") || status_code.equals("206")) {
                                            message = txtURL.getText().toString().trim() + ", " + thisActivity.getResources().getString(R.string.it_is_a_blacklist_URL_and_blocked_for) + " " + status_code_info + " " + thisActivity.getResources().getString(R.string.profile_users_Are_you_sure_you_want_to_add);
                                            DialogHandler openCustomDialog = new DialogHandler();
                                            if (status_code.equals("206")){
                                                message = txtURL.getText().toString().trim() + ", " + thisActivity.getResources().getString(R.string.it_is_an_Ad_site_Are_you_sure_you_want_to_add);
                                            }
                                            openCustomDialog.Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocUpateWhiteListURL(), bproc());

                                        } else {
                                            String strWarning = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_add_URL) + " " + txtURL.getText().toString().trim();
                                            new DialogHandler().Confirm(thisActivity, "", strWarning, thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocUpateWhiteListURL(), bproc());
                                        }
                                    } else {
                                        Utilities.showAlert(thisActivity, message);
                                    }
                                }
                            }
                        });
                    } else {
                        // A status other than "ok" ends loading; the exact message "device not
                        // reachable" switches HomeActivity to its offline screen, and any other
                        // message is shown as an alert.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }

                            }
                        });
                    }
                } else {
                    // A response without a "status" key gets the generic failure alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.failed_please_try_again));
                        }
                    });
                }
            } catch (final Exception e) {
                e.printStackTrace();
                // Network and JSON failures show the timeout alert only while the fragment is
                // attached; it reads res, which onCreateView set.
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
     * A LinearLayoutManager that keeps its own scroll flag and catches IndexOutOfBoundsException
     * during layout, logging it so that a list swapped mid-layout does not crash the screen.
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
            // Only horizontal scrolling uses the flag; vertical scrolling keeps the base class
            // behaviour.
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UserDetailsFragment CustomGridLayoutManager for HistoryList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }
}
