/*
 * Lets a user who signed in with a temporary password choose a new one, checking the temporary
 * password with the server first and then sending the new one. A tap on the change button checks
 * the three fields and copies them into the fragment's string fields. Background tasks on
 * single-thread executors then read those fields. PasswordVerificationCodeTask stores a server
 * token in `token`, which ChangePasswordTask then sends as its Authorization header. After
 * success, the dialog's OK action either returns to the previous screen or logs out through
 * LogoutTask. A logout ends with DeletePrefAndDb wiping local tables and preferences and opening
 * MainActivity.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Reads the arguments "user_name" (sent as the account email) and "from" (the value "Signin"
 * selects the lighter success path). The views are injected by ButterKnife in onCreateView, so
 * they are null until that bind call has run.
 */
public class ChangePasswordUsingForgotPWDFragment extends Fragment {

    @BindView(R.id.lblChangePassword)
    TextView lblChangePassword;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblCancel)
    TextView lblCancel;
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;
    @BindView(R.id.txtCurrentPassword)
    EditText txtCurrentPassword;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.txtConfirmPassword)
    EditText txtConfirmPassword;

    /**
     * Kept across view recreation so that a fragment coming back from the back stack reuses its
     * inflated layout instead of building a new one.
     */
    View rootView;
    Unbinder unbinder;
    IntermediateProgressLoading progressLoading;
    Activity thisActivity;
    Resources res;

    /**
     * Filled on the UI thread when the change button is tapped and read later by the worker tasks.
     * `token` is written only by a successful verification response, and `from` and `strUserName`
     * come from the arguments. All start as empty strings, so a missing argument compares as ""
     * rather than null.
     */
    String strPassword = "", strCurrentPassword = "", strConfirmPassword = "", strUserName = "", token = "", from = "";

    /**
     * Remembers the host activity and its resources for the whole class, because every worker task
     * posts back through `thisActivity.runOnUiThread`.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Inflate only the first time; a returning fragment keeps the same view tree and edited
        // text.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_changepassword, container, false);
        }
        // Binding runs on every call, even with a reused view, so the @BindView fields always
        // point at the current rootView.
        unbinder = ButterKnife.bind(this, rootView);
        // On API 23 and above, the window is told to draw the system bar backgrounds so that the
        // white status bar and translucent black navigation bar colours take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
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
     * Wires click handling, back-key handling, the app version label and the live colour feedback
     * for the two new-password fields. It must run after ButterKnife binding, since it touches
     * every bound view.
     */
    void init(View view){
        OnClick onClick = new OnClick();
        lblChangePassword.setOnClickListener(onClick);
        lblCancel.setOnClickListener(onClick);
        frmBackArrow.setOnClickListener(onClick);
        txtCurrentPassword.setHint(thisActivity.getResources().getString(R.string.temporary_password));
        // A missing key leaves the empty default. With `from` equal to "", the success dialog
        // takes the logout path rather than the sign-in path.
        if(getArguments().containsKey("user_name")){
            strUserName = getArguments().getString("user_name");
        }
        if(getArguments().containsKey("from")){
            from = getArguments().getString("from");
        }
        // The root view has to be focusable and focused to receive key events. A hardware BACK
        // press is then routed to the back arrow's click, so both leave the screen the same way.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        } );

        // Shows the app version name after the localised label. If the package lookup fails, the
        // error is only printed and the label keeps its layout text.
        try {
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Pressing Done on the keyboard in the confirm field acts like tapping Change Password.
        // Returning false lets the IME's default Done handling still run.
        txtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblChangePassword.performClick();
                }
                return false;
            }
        });
        // Both new-password fields use the custom transformation below, so their text is drawn as
        // circles while the field keeps the real characters.
        txtPassword.setTransformationMethod(new MyPasswordTransformationMethod());
        // Colours give live feedback as the new password is typed: green when
        // Utilities.isPasswordVaild accepts the text, red otherwise. The confirm field turns green
        // only when it is valid and equal to the password.
        txtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = txtPassword.getText().toString();
                String confirmPassword = txtConfirmPassword.getText().toString();
                // Example: if the password is valid but the confirm text is not yet valid, only
                // the password turns green. The confirm colour stays as it was, because this
                // branch has no else.
                if (Utilities.isPasswordVaild(password)) {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    if (Utilities.isPasswordVaild(confirmPassword)) {
                        if (password.equals(confirmPassword)) {
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        } else {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                        }
                    }
                } else {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    if (Utilities.isPasswordVaild(confirmPassword)) {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    } else {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtConfirmPassword.setTransformationMethod(new MyPasswordTransformationMethod());
        // Mirrors the watcher above for edits to the confirm field. Here an invalid confirm is
        // always painted red, so both watchers agree once the confirm field is edited.
        txtConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String password = txtPassword.getText().toString();
                String confirmPassword = txtConfirmPassword.getText().toString();
                // Example: with password "Abcdef1" and confirm "Abcdef2", both valid, the confirm
                // field is first set green and then overwritten red because the strings differ.
                if (Utilities.isPasswordVaild(password)) {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    if (!Utilities.isPasswordVaild(confirmPassword)) {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    } else {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        if (password.equals(confirmPassword)) {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        } else {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                        }
                    }
                } else {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    if (!Utilities.isPasswordVaild(confirmPassword)) {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    } else {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows a one-button dialog with an empty title and an OK label. The empty fourth argument is
     * the second button's label, and aproc and bproc are the two actions handed to
     * DialogHandler.Confirm.
     */
    void showAlert(String msg) {
        new DialogHandler()
                .Confirm(thisActivity, "", msg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
    }
    /**
     * Action run from the success dialog. It depends on `from`, which was read from the arguments
     * in init.
     */
    public Runnable aproc() {
        return new Runnable() {

            @Override
            public void run() {
                // Coming from sign-in, the password is already changed and the user simply goes
                // back to the previous screen.
                if(from.equals("Signin")){
                    thisActivity.getFragmentManager().popBackStack();
                }else {
                    // Otherwise the session is ended. A single-thread executor runs its tasks one
                    // at a time in submit order, so the loading message starts, then LogoutTask
                    // runs, then the message is cleared.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.logging_out));
                        }
                    });
                    executorService.submit(new LogoutTask());
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executorService.shutdown();
                }
            }

        };
    }
    /**
     * Second dialog action; it does nothing, so that choice just dismisses the dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }
    /**
     * Wipes local data after logout: it empties every table named in sqlite_master, clears the
     * "key" preferences and opens MainActivity. It is always started on its own executor, never on
     * the UI thread.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {
            try {

                // The database is created if needed and opened before querying. Logging is turned
                // off for this bulk delete.
                DatabaseConnection dbConnection = DatabaseConnection.getConnection();
                dbConnection.createDataBase();
                dbConnection.setLog(false);
                dbConnection.openDataBase();
                // sqlite_master also lists indexes and other schema objects. A "delete from" on
                // those fails and is swallowed by the inner catch, so the loop still reaches the
                // remaining names.
                String GET_TABLE_NAMES = "SELECT name FROM sqlite_master order by name";
                Cursor cursor = dbConnection.executeQuery(GET_TABLE_NAMES);
                // The first moveToNext positions the cursor on row 0. The loop then uses `i` only
                // as a row counter while moveToNext at the end steps the cursor. With zero rows
                // nothing is deleted and no navigation happens.
                if (cursor != null && cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        try {
                            dbConnection.executeUpdate("delete from " + cursor.getString(cursor.getColumnIndex("name")));
                        } catch (Exception e) {
                        }
                        // The cleanup runs only on the last row, so preferences are cleared once,
                        // after every delete has been attempted. For 5 names that is when i == 4.
                        if (i == cursor.getCount() - 1) {
                            Utilities.logV("delete finished");
                            // Clearing "key" drops the stored session values. The two
                            // ApplicationPreferences calls then set the log flag and record the
                            // current time in milliseconds as the last unpair time.
                            SharedPreferences.Editor editor = thisActivity.getSharedPreferences("key", Context.MODE_PRIVATE).edit();
                            editor.clear();
                            editor.commit();
                            ApplicationPreferences.setLog(thisActivity, true);
                            ApplicationPreferences.setLasUnpairTime(thisActivity, String.valueOf(System.currentTimeMillis()));
                            // Cancelling notifications and starting an activity are done on the UI
                            // thread because this runnable runs on a worker thread.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                    Utilities.showActivity(thisActivity, MainActivity.class);
                                }
                            });
                        }
                        cursor.moveToNext();
                    }
                }
                // The cursor is closed whether or not any rows were found. An exception anywhere
                // above skips this and is only printed.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the email and temporary password with the server. On success it fills the fragment's
     * `token` and chains ChangePasswordTask; on failure it shows an alert. It runs on a worker
     * thread and posts all UI work back to the activity.
     */
    class PasswordVerificationCodeTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {
            Utilities.logI("ChangePasswordUsingForgotPWDFragment screen : sending PasswordVerificationCodeTask API call");
            try {
                // The endpoint is the base server URL followed by the validate-forget-password
                // path, both read from string resources.
                String BASE_API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String PASSWORD_VERIFICATION_CODE_URL = thisActivity.getResources().getString(R.string.validate_forget_password);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The request uses the email from the arguments, the temporary password typed by
                // the user and the stored Authorization token. The connection, write and read
                // timeouts are each 15.
                parameters.add(new FormDataModel("email",strUserName));
                parameters.add(new FormDataModel("temp_password",strCurrentPassword));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(BASE_API_URL + PASSWORD_VERIFICATION_CODE_URL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // Blocking call, which is why this task must run off the UI thread. A response
                // that is not JSON throws and ends in the catch below.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                // A response without "status" is treated like a timeout. "message" is optional and
                // stays "" when absent.
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("ok")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // No `token` field is declared in this task, so this writes the fragment's
                        // field, which ChangePasswordTask later reads. A missing "data" object or
                        // "token" key throws and ends in the catch.
                        token = dataObj.getString("token");
                        Utilities.logI("ChangePasswordUsingForgotPWDFragment screen : password verification success and the message is : "  + message);
                        // ChangePasswordTask is chained from the UI thread through a fresh
                        // single-thread executor. It keeps the network call off the main thread,
                        // and its own start and end loading messages surround it in order.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_password));
                                            }
                                        });
                                    }
                                });
                                executorService.submit(new ChangePasswordTask());
                                executorService.submit(new Runnable() {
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
                                executorService.shutdown();
                            }
                        });
                    } else {
                        Utilities.logI("ChangePasswordUsingForgotPWDFragment screen : password verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's "Incorrect password" text, matched ignoring case,
                                // is replaced with the localised message. Any other text is shown
                                // as received.
                                if(message.equalsIgnoreCase("Incorrect password")){
                                    message = thisActivity.getResources().getString(R.string.current_psw_is_incorrect);
                                }
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // A reply with no "status" key is reported with the same request-timed-out
                    // alert as a network failure.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logI("ChangePasswordUsingForgotPWDFragment screen : send password verification failed timeout  : " + e.getLocalizedMessage());
                e.printStackTrace();
                // Any failure, from network errors to malformed JSON or a missing token, ends in
                // the same request-timed-out alert shown on the UI thread.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Logs out with an HTTP DELETE and then wipes local data. The wipe happens when the server
     * says ok, when it answers "token invalid" and when the request throws. Other server errors
     * show an alert, and a reply with no status only shows a toast.
     */
    class LogoutTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        /**
         * This field shadows the fragment's `token`, so inside LogoutTask the name refers to this
         * empty string. The request below reads its token from ApplicationPreferences instead.
         */
        String token = "";
        String device_id = "";
        String mobile_device_token = "";

        @Override
        public void run() {
            try {
                String BASE_API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String LOG_OUT_URL = thisActivity.getResources().getString(R.string.users_logout_api);
                Utilities.logI("ChangePasswordUsingForgotPWDFragment calling logout API");
                OkHttpClient client;
                client = new OkHttpClient();
                // It uses a plain OkHttpClient with default timeouts, not OkHttpHelper. The stored
                // token and device id go in headers, and the request has no body.
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .addHeader("device_id", ApplicationPreferences.getDeviceID(thisActivity))
                        .url(new URL(BASE_API_URL + LOG_OUT_URL))
                        .delete()
                        .build();
                // execute() blocks, so this task must run off the UI thread.
                strResponse = client.newCall(request).execute().body().string();
                Utilities.logV("okHttp Response: " + strResponse);
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // On "ok", the local wipe runs on its own executor while scheduled jobs are
                    // cancelled here on the current worker thread.
                    if (status.equals("ok")) {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new DeletePrefAndDb());
                        executorService.shutdown();
                        Utilities.cancelAllJobSchedules(thisActivity, "ChangePasswordUsingForgotPWDFragment Logout");
                    } else {
                        // An empty server message is replaced with a generic "unable to logout"
                        // string so the alert is never blank.
                        if (message.length() == 0)
                            message = thisActivity.getResources().getString(R.string.unable_to_logout);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An exact "token invalid" reply means the session is already gone
                                // on the server, so local data is wiped instead of showing an
                                // error.
                                if (message.equals("token invalid")) {
                                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                                    executorService.submit(new DeletePrefAndDb());
                                    executorService.shutdown();
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                } else {
                    // A reply without "status" only shows a toast; local data is kept and the user
                    // stays on this screen.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, such as no network or bad JSON, local data is still wiped, so
                // the user ends up signed out either way.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new DeletePrefAndDb());
                        executorService.shutdown();
                    }
                });
            }
        }
    }

    /**
     * Sends the new password with an HTTP PUT, authorised by the token that
     * PasswordVerificationCodeTask stored. Its result decides which success dialog, with its aproc
     * action, or which error alert is shown.
     */
    class ChangePasswordTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {
            try {
                String BASE_API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String CHANGE_PASSWORD_URL = thisActivity.getResources().getString(R.string.change_password_using_forget_password);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // Both passwords are trimmed before sending, while the checks in OnClick ran on
                // the untrimmed text. For example, "Abcdef1 " passes the length check at 8
                // characters and is sent as "Abcdef1".
                parameters.add(new FormDataModel("new_password", strPassword.trim()));
                parameters.add(new FormDataModel("temp_password", strCurrentPassword.trim()));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // This is the fragment's `token`, set by a successful verification. It is "" if
                // this task ever runs without that step.
                headers.add(new FormDataModel("Authorization", token));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(BASE_API_URL + CHANGE_PASSWORD_URL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    // Success wording depends on `from`. The text for "Signin" only confirms the
                    // change, while the other text asks the user to log out and in again, which
                    // matches what aproc then does.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(from.equals("Signin")){
                                    showAlert(thisActivity.getResources().getString(R.string.psw_changed_successfully));
                                }else {
                                    showAlert(thisActivity.getResources().getString(R.string.psw_changed_successfully_logout_and_login));
                                }
                            }
                        });
                    } else if (jsonObject.has("message")) {
                        // A non-ok status with a message shows that message after
                        // Utilities.checkForTokenInvalidMsg processes it. A non-ok status without
                        // "message" shows nothing.
                        message = jsonObject.getString("message");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply with no "status" key is reported as a failed change to try again.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.change_password_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions, including network failures and unparseable replies, are reported as
                // the server being unreachable.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.change_password_failed_could_not_reach_server));
                    }
                });
            }
        }
    }

    /**
     * Single click listener shared by the change button, the back arrow and Cancel, and reused by
     * the BACK key and the keyboard's Done action through performClick.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.lblChangePassword:
                    // The keyboard is hidden first so alerts are not covered. Without a
                    // connection, nothing is read or sent.
                    Utilities.hideSoftKeyboard(thisActivity);
                    /******* Check whether Internet Connection or not *******/
                    if (Utilities.haveInternet(thisActivity)) {
                        // The fields are copied into the fragment's string fields here. The
                        // background tasks read these copies, not the views.
                        strCurrentPassword = txtCurrentPassword.getText().toString();
                        strPassword = txtPassword.getText().toString();
                        strConfirmPassword = txtConfirmPassword.getText().toString();
                        // Checks run in a fixed order and only the first failure is shown. The new
                        // password must be 6 to 32 characters before the character rule is
                        // checked. For example, "abc" gets the length alert and "abcdefg" reaches
                        // the isPasswordVaild check.
                        if (strCurrentPassword.equals("")) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.passwordTemporaryMissing));
                        } else if (strPassword.equals("")) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_new_password));
                        } else if(strPassword.length() > 32 || strPassword.length() < 6){
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                        } else if (!Utilities.isPasswordVaild(strPassword)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.psw_must_contain_one_cap_and_one_small));
                        } else if (strConfirmPassword.equals("")) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_password));
                        } else if (!Utilities.isPasswordVaild(strConfirmPassword)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.psw_must_contain_one_cap_and_one_small));
                        } else if (!strConfirmPassword.equals(strPassword)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_password_and_confirm_password));
                        } else if (strCurrentPassword.equals(strPassword)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.new_psw_and_temp_psw_are_same));
                        } else {
                            // The single-thread executor runs these three tasks in submit order.
                            // The start-loading post is queued first, PasswordVerificationCodeTask
                            // then blocks the worker, and the end-loading post comes after it
                            // returns.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_password));
                                        }
                                    });
                                }
                            });
                            executorService.submit(new PasswordVerificationCodeTask());
                            executorService.submit(new Runnable() {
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
                            executorService.shutdown();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    break;

                // Back arrow and Cancel share one case: the keyboard is hidden and the fragment
                // back stack is popped, returning to the previous screen.
                case R.id.frmBackArrow:
                case R.id.lblCancel:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

            }
        }
    }
    /**
     * Password masking that draws every character as a filled circle. The field's own text keeps
     * the real characters.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * A read-only view of the field's text used only for display: charAt always returns the
         * circle whatever the index, and length follows the source so the cursor and selection
         * line up.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public char charAt(int index) {
                return '\u25cf'; // Every character is shown as a black circle
            }

            @Override
            public int length() {
                return mSource.length(); // Return default
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Unlike charAt, this returns the source's real characters for the range rather
                // than circles.
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
