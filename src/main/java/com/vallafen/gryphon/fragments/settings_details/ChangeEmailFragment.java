/*
 * Provides two settings forms, one to change the account email and one to change the password, and
 * sends each to the server on a single-thread executor. One click listener checks the chosen form
 * on the UI thread. If the form passes, it queues three runnables in order: start a progress
 * indicator, run a blocking network task, end the indicator. The email path first checks the typed
 * password with PasswordVerificationCodeTask, which on an "ok" status runs ChangeEmailTask. That
 * task either opens ChangeEmailValidationFragment with the returned otp_secret or, when the server
 * says the new address already exists, asks for that address's password in a dialog and sends the
 * request again. Form values pass from the click handler to the worker tasks through the
 * fragment's string fields.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Extends the framework android.app.Fragment, so every back-stack call here goes through the
 * activity's framework fragment manager rather than a support one.
 */
public class ChangeEmailFragment extends Fragment {

    /**
     * Set in onCreateView. Every listener and task reads resources, preferences and the UI thread
     * through it, so the tasks rely on the view having been created before any click.
     */
    Activity thisActivity;
    /**
     * Cached beside thisActivity so that runnables posted back to the UI thread can build alert
     * texts without another lookup.
     */
    Resources res;

    /* Butterknife */
    Unbinder unbinder;

    /**
     * Filled once in init with the app_version string, a space and the installed versionName. It
     * stays as laid out if the package lookup fails.
     */
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    //email change
    @BindView(R.id.txtCurrentEmail)
    EditText txtCurrentEmail;

    /**
     * txtNewEmail and txtConfirmEmail are compared after both are lowercased. txtCurrentEmail is
     * compared to the saved email exactly as typed.
     */
    @BindView(R.id.txtNewEmail)
    EditText txtNewEmail;

    @BindView(R.id.txtConfirmEmail)
    EditText txtConfirmEmail;

    /**
     * The password typed into the email form. Its text is copied into strConfirmPassword and sent
     * to the password check before any email change is requested.
     */
    @BindView(R.id.txtConfirmEmailPassword)
    EditText txtConfirmEmailPassword;

    @BindView(R.id.lblChangeEmail)
    TextView lblChangeEmail;

    /**
     * Written by the change-email click and read later by ChangeEmailTask on a worker thread.
     * strNewEmail holds the lowercased address, while strCurrentEmail keeps the case the user
     * typed.
     */
    String strNewEmail = "";
    String strCurrentEmail = "";

    //change password
    @BindView(R.id.txtPassword)
    EditText txtPassword;

    @BindView(R.id.txtCurrentPassword)
    EditText txtCurrentPassword;

    @BindView(R.id.txtConfirmPassword)
    EditText txtConfirmPassword;

    @BindView(R.id.lblChangePassword)
    TextView lblChangePassword;

    @BindView(R.id.lblCancel)
    TextView lblCancel;

    /**
     * strPassword and strCurrentPassword are set by the change-password click and read by
     * ChangePasswordTask. strConfirmPassword is shared by both forms: the email form fills it from
     * its password field for PasswordVerificationCodeTask, and the password form fills it from the
     * confirm field for a match check.
     */
    String strPassword = "";
    String strCurrentPassword = "";
    String strConfirmPassword = "";
    /**
     * Password for the target address, taken from the popup. While it is empty, ChangeEmailTask
     * leaves out target_email_password. showPopup clears it, and a successful change clears it
     * after navigation.
     */
    String str_pass = "";
    IntermediateProgressLoading progressLoading;


    /**
     * Kept across view recreation and inflated only while null. Returning to this fragment from
     * the back stack reuses the same view tree and the text already typed into it.
     */
    View rootView;

    /**
     * The popup built by showPopup. Its click handlers find their views through this field, and
     * ChangeEmailTask dismisses it once the server answers "ok".
     */
    Dialog dialogView;

    /**
     * Builds or reuses the root view, binds the annotated fields to it, styles the system bars and
     * wires the listeners. init must run after the bind, since it uses the bound views.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Inflating only once keeps the same view objects. ButterKnife below still rebinds on
        // every call and replaces the stored unbinder.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_changeemail, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // On API 23 and up, the status bar is set to white and the navigation bar to black_trans1.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint those colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // The cast assumes the host is HomeActivity. Any other host would throw ClassCastException
        // here. The bottom bar is hidden each time this screen resumes.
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
     * Attaches a new OnClick to every clickable view, sends the hardware back key and the
     * keyboard's Done action through the same click paths, and shows the app version.
     */
    void init(View rootView) {
        lblChangePassword.setOnClickListener(new OnClick());
        lblChangeEmail.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());

        frmBackArrow.setOnClickListener(new OnClick());
        // The root only gets key events through setOnKeyListener if it can take focus and
        // currently has it. Without these two calls, back would skip the keyboard hiding done by
        // the back arrow.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key-down of BACK and consumes it. The matching key-up and all
                // other keys return false, so they keep their default handling.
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


        try {
            // Reads the installed versionName of this package. NameNotFoundException is only
            // printed, leaving lblAppVersion unchanged.
            PackageInfo info = thisActivity.getPackageManager().getPackageInfo(
                    thisActivity.getPackageName(), 0);
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version) + " " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Done button click for Password verification
        txtConfirmEmailPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // IME_ACTION_DONE runs the same checks and requests as tapping lblChangeEmail.
            // Returning false lets the editor go on with its own Done handling, such as closing
            // the keyboard.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblChangeEmail.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Used after a successful password change. It passes an empty title and an empty second label,
     * aproc as the first action and bproc as the second. When aproc runs, it pops this screen.
     */
    void showAlert(String message) {
        DialogHandler dialogHandler = new DialogHandler();
        dialogHandler.Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
    }


    /**
     * Builds a new Runnable on each call. It pops the top entry of the activity's framework back
     * stack.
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
     * A no-op Runnable, passed as the second action to DialogHandler.Confirm.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }


    /**
     * Called from ChangeEmailTask when the server says the new address already exists and no
     * target password has been sent. It shows the server message above a text field. On OK, it
     * sends the email request again with that password.
     */
    void showPopup(String strMsg) {
        // Cleared first so that a password from an earlier popup cannot leak into this attempt
        // before OK is pressed.
        str_pass = "";
        dialogView = new Dialog(thisActivity);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap does not close it. Only OK, through a
        // successful request, or Cancel removes it.
        dialogView.setCancelable(false);
        dialogView.setContentView(R.layout.custom_dialog_edittext);
        // A transparent window background, so only the custom layout's own drawing shows around
        // the content.
        dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView lblSubHeader = (TextView) dialogView.findViewById(R.id.lblSubHeader);
        lblSubHeader.setText(strMsg);
        TextView lblOK = (TextView) dialogView.findViewById(R.id.lblOK);

        lblOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText txtEnterFiled = (EditText) dialogView.findViewById(R.id.txtEnterFiled);
                // Trimmed before the check: input made only of spaces counts as empty and keeps
                // the dialog open behind the alert.
                str_pass = txtEnterFiled.getText().toString().trim();
                if (str_pass.length() == 0) {
                    Utilities.showAlert(thisActivity, res.getString(R.string.please_enter_password));
                } else {
                    // send the email id and password to get the OTP
                    ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
                    // The single thread runs these in order: indicator on, ChangeEmailTask (now
                    // with target_email_password because str_pass is not empty), indicator off.
                    // The last step waits for the request to finish.
                    taskExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_email));
                        }
                    });

                    taskExecutor.submit(new ChangeEmailTask());
                    taskExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown accepts no new work but still runs the three queued runnables. The
                    // thread ends after the last one.
                    taskExecutor.shutdown();
                }
            }
        });

        // lblView is hidden by default in custom_dialog_edittext and is shown for this popup.
        View lblView = dialogView.findViewById(R.id.lblView);
        lblView.setVisibility(View.VISIBLE);

        TextView lblCancel = (TextView) dialogView.findViewById(R.id.lblCancel);
        lblCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the popup and then leaves this screen through the back arrow, which also
                // hides the keyboard.
                dialogView.dismiss();

                frmBackArrow.performClick();
            }
        });


        dialogView.show();
    }

    /**
     * Sends the password typed in the email form to validate_password with the stored auth token.
     * If the status is "ok", it runs the email change request before returning. Otherwise it shows
     * an alert.
     */
    class PasswordVerificationCodeTask implements Runnable {
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";

        @Override
        public void run() {
            Utilities.logI("ChangeEmailFragment screen : sending PasswordVerificationCodeTask API call");
            try {
                String strServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strUrlPage = thisActivity.getResources().getString(R.string.validate_password);
                // building http post parameters here
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // strConfirmPassword was filled from txtConfirmEmailPassword by the change-email
                // click just before this task was queued.
                parameters.add(new FormDataModel("password", strConfirmPassword));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                // The same timeout value of 15 is used for connect, write and read. The unit is
                // decided inside OkHttpHelper.
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);


                httpHelper.setApiUrl(strServerUrl + strUrlPage);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(parameters);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("post");
                // The response body comes back as a string and is parsed at once, so this call
                // blocks the worker thread. The "end loading" step queued after this task cannot
                // start until it returns.
                strResponse = httpHelper.execute();

                // A body that is not a JSON object throws here. The catch below then shows the
                // requestTimedOut alert.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // Only the exact lowercase string "ok" counts as success. Any other status
                    // shows the server message, which is empty if the response had none.
                    if (status.equals("ok")) {
                        Utilities.logI("ChangeEmailFragment screen : password verification success and the message is : " + message);
                        // run() is called directly, so this code stays on the current worker
                        // thread. It opens a second executor and waits for it. The order is: outer
                        // indicator on, password check, inner indicator on with changing_email,
                        // ChangeEmailTask, inner indicator off, and finally the outer indicator
                        // off.
                        new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
                                taskExecutor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_email));
                                            }
                                        });

                                    }
                                });

                                taskExecutor.submit(new ChangeEmailTask());
                                taskExecutor.submit(new Runnable() {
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
                                taskExecutor.shutdown();
                                try {
                                    // With Long.MAX_VALUE milliseconds, the worker waits as long
                                    // as ChangeEmailTask takes. If the wait is interrupted, the
                                    // thread's interrupt flag is restored and the task returns.
                                    taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }.run();
                    } else {
                        Utilities.logI("ChangeEmailFragment screen : password verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }

                } else {
                    // A JSON reply with no status key is shown with the same requestTimedOut text
                    // as a failed request.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }

            } catch (Exception e) {
                // Covers network, timeout and JSON parse failures alike. The alert is posted to
                // the UI thread because this runs on the executor's worker.
                Utilities.logI("ChangeEmailFragment screen : send password verification failed timeout  : " + e.getLocalizedMessage());
                e.printStackTrace();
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
     * Sends the current and new passwords as a PUT to change_password, with the auth token and
     * device id in headers. Then it reports the outcome on the UI thread.
     */
    class ChangePasswordTask implements Runnable {
        String strResponse = "", status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";

        @Override
        public void run() {
            try {
                String strServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strUrlPage = thisActivity.getResources().getString(R.string.change_password);

                // building http put parameters here
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // Both values are trimmed here. The click handler checked and compared them as
                // typed.
                parameters.add(new FormDataModel("current_password", strCurrentPassword.trim()));
                parameters.add(new FormDataModel("new_password", strPassword.trim()));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);


                httpHelper.setApiUrl(strServerUrl + strUrlPage);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(parameters);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("put");
                strResponse = httpHelper.execute();


                // A body that is not a JSON object throws here and falls to the
                // could-not-reach-server alert.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Saves the new password locally. The next change-password attempt
                                // compares its current-password field to this value before calling
                                // the server.
                                ApplicationPreferences.setUserPassword(thisActivity, strPassword.trim());

                                // The success alert's first action is aproc, which pops this
                                // screen from the back stack.
                                showAlert(res.getString(R.string.password_changed_successfully));

                            }
                        });

                    } else {
                        // A failure with a message shows the text after
                        // Utilities.checkForTokenInvalidMsg. A failure without one falls back to
                        // change_password_failed_try_again.
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.change_password_failed_try_again));
                                }
                            });
                        }
                    }

                } else {
                    // A JSON reply with no status key gets the same generic failure text as a
                    // non-ok status with no message.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.change_password_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
                // Any thrown exception, including a JSON parse error, is reported as
                // could-not-reach-server.
                e.printStackTrace();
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
     * Change the email on server end
     */

    class ChangeEmailTask implements Runnable {

        /**
         * Posts the old and new email to email_id_change_request, plus the target password once
         * the popup has supplied one. On success it opens the OTP validation screen. On failure it
         * either asks for the target password or shows an alert.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";

        @Override
        public void run() {
            try {
                String strServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strUrlPage = thisActivity.getResources().getString(R.string.email_id_change_request);

                // building http post parameters here
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // Both values are trimmed here, while the click handler checked them untrimmed.
                // strNewEmail is already lowercased.
                parameters.add(new FormDataModel("old_email", strCurrentEmail.trim()));
                parameters.add(new FormDataModel("new_email", strNewEmail.trim()));
                // The first attempt leaves str_pass empty, so the server decides whether the
                // target address already exists. A retry from showPopup carries the non-empty
                // str_pass.
                if (str_pass.length() > 0) {
                    parameters.add(new FormDataModel("target_email_password", str_pass));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                // This request and ChangePasswordTask send device_id. PasswordVerificationCodeTask
                // does not.
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);


                httpHelper.setApiUrl(strServerUrl + strUrlPage);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(parameters);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("post");
                strResponse = httpHelper.execute();

                // Declared final so the UI-thread runnable below can read the otp_secret from it
                // after this method moves on.
                final JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");
                    // Only the exact "ok" status counts as success. In that case the popup is
                    // dismissed and navigation is posted to the UI thread.
                    if (status.equals("ok")) {
                        try {
                            // dialogView is null when the popup was never shown. The resulting
                            // NullPointerException, like any other failure of dismiss, is
                            // swallowed by the empty catch.
                            dialogView.dismiss();
                        } catch (Exception e) {
                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String otp_secret = "";
                                try {
                                    // If data or otp_secret is missing, the exception is ignored
                                    // and an empty otp_secret is passed on.
                                    otp_secret = jsonObj.getJSONObject("data").getString("otp_secret");
                                } catch (Exception e) {

                                }
                                // ChangeEmailValidationFragment receives the keys otp_secret,
                                // newEmail (lowercased) and password (str_pass, empty when no
                                // popup was used).
                                Bundle bundle = new Bundle();
                                bundle.putString("otp_secret", otp_secret);
                                bundle.putString("newEmail", strNewEmail);
                                bundle.putString("password", str_pass);

                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ChangeEmailValidationFragment fragment = new ChangeEmailValidationFragment();
                                fragment.setArguments(bundle);
                                ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                // Replaces the content of frmRoot and records the step in the back
                                // stack, so back returns to this form.
                                ft.replace(R.id.frmRoot, fragment, "ChangeEmailValidationFragment");
                                ft.addToBackStack("ChangeEmailValidationFragment");
                                ft.commit();
                                // Cleared only after the bundle has copied it, so a later attempt
                                // starts without a target password.
                                str_pass = "";
                            }
                        });
                    } else {
                        // Example: on a first attempt with str_pass empty and data.email_id_exists
                        // true, the popup opens with the server message. On a retry from the popup
                        // that fails again, only an alert is shown, whatever the flag says.
                        if (jsonObj.has("message")) {
                            message = jsonObj.getString("message");

                            try {// error message
                                if (jsonObj.has("data")) {
                                    // getBoolean throws if data has no email_id_exists. The catch
                                    // below then shows the message as an alert instead of the
                                    // popup.
                                    boolean emailExists = jsonObj.getJSONObject("data").getBoolean("email_id_exists");
                                    if (str_pass.length() == 0) {
                                        if (emailExists) {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showPopup(message);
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
                                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                            }
                                        });
                                    }
                                } else {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                // Reached when data exists but cannot be read as expected. It
                                // falls back to the same alert as a plain failure.
                                Utilities.logErrors("paring the data email changing already existing : " + e.getLocalizedMessage());
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }

                        } else {
                            // A failure with no message shows change_email_failed_try_again.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.change_email_failed_try_again));
                                }
                            });
                        }

                    }

                } else {
                    // A JSON reply with no status key also shows the generic change-email failure
                    // text.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.change_email_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
                // Any thrown exception, including a parse error of a reply that is not JSON, is
                // reported as could-not-reach-server.
                e.printStackTrace();
                Utilities.logErrors("paring the data email changing already existing : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.change_email_failed_could_not_reach_server));
                    }
                });
            }
        }
    }

    /**
     * Shared by all four clickable views and dispatched on the view id. The back arrow and cancel
     * only leave the screen. The two change labels check their forms and queue work on a new
     * single-thread executor.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {

                // Back arrow and Cancel share the same action: hide the keyboard and pop this
                // screen. The hardware back key and the popup's Cancel also arrive here.
                case R.id.frmBackArrow:
                case R.id.lblCancel:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblChangeEmail:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Connectivity is checked before the fields are read. When offline, the alert
                    // is shown and the shared string fields keep their earlier values.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    } else {
                        strCurrentEmail = txtCurrentEmail.getText().toString();
                        strNewEmail = txtNewEmail.getText().toString();
                        String strConfirmEmail = txtConfirmEmail.getText().toString();
                        String strSavedEmail = ApplicationPreferences.getUserEmail(thisActivity);
                        // The email form's password goes into strConfirmPassword, the field that
                        // PasswordVerificationCodeTask sends.
                        strConfirmPassword = txtConfirmEmailPassword.getText().toString();

                        try { // all email validations will be done after changing to LowerCase first
                            strNewEmail = strNewEmail.toLowerCase();
                            strConfirmEmail = strConfirmEmail.toLowerCase();
                        } catch (Exception e) {
                        }
                        // validations for the change email form
                        if (strCurrentEmail.equals("")) {
                            // The checks run in order and the first failure wins: current empty,
                            // current differs from a non-empty saved email, new equals current,
                            // new empty, over 64 characters, invalid format, confirm empty,
                            // confirm differs.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.emailCurrentMissing));
                        } else if (!strSavedEmail.equals("") && !strSavedEmail.equals(strCurrentEmail)) {
                            // When no email is saved locally, this comparison is skipped and any
                            // non-empty current email passes.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.CurrentEmailMismatch));
                        } else if (strNewEmail.equals(strCurrentEmail)) {
                            // This runs before the empty check. A non-empty current email never
                            // equals an empty new one, so that case falls through to
                            // please_enter_new_email.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.both_email_matched));
                        } else if (strNewEmail.equals("")) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_new_email));
                        } else if (strNewEmail.length() > 64) {
                            // The limit is checked on the lowercased string: 64 characters passes
                            // and 65 is rejected.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.username_email_should_be_64_characters_or_less));
                        } else if (!Utilities.ValidEmail(strNewEmail)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_email_id));
                        } else if (strConfirmEmail.length() == 0) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_email));
                        } else if (!strNewEmail.equals(strConfirmEmail)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_correct_confirm_email));
                        } else {
                            // The password is checked only after every email check passes. A
                            // missing password shows please_enter_password, and nothing is sent.
                            if (strConfirmPassword.equals("")) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
                            } else {
                                //Send user password for verification to call OTP service
                                ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
                                // The UI steps are posted through runOnUiThread because these
                                // runnables run on the executor's worker. The order is: indicator
                                // on and keyboard hidden, password check, indicator off.
                                taskExecutor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                                                Utilities.hideSoftKeyboard(thisActivity);
                                            }
                                        });
                                    }
                                });
                                // Inside its "ok" branch this task runs ChangeEmailTask and waits
                                // for it. The following "end loading" step therefore runs only
                                // after both requests are done.
                                taskExecutor.submit(new PasswordVerificationCodeTask());
                                taskExecutor.submit(new Runnable() {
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

                                // shutdown lets the three queued runnables finish in order and
                                // then ends the thread. The click handler returns right away.
                                taskExecutor.shutdown();

                            }
                        }
                    }
                    break;

                case R.id.lblChangePassword:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    } else {
                        strCurrentPassword = txtCurrentPassword.getText().toString();
                        strPassword = txtPassword.getText().toString();
                        strConfirmPassword = txtConfirmPassword.getText().toString();
                        // The password saved after the last successful change. When it is empty,
                        // the comparison with the typed current password is skipped.
                        String str = ApplicationPreferences.getUserPassword(thisActivity);

                        if (strCurrentPassword.equals("")) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.passwordCurrentMissing));
                        } else if (!str.equals("") && !str.equals(strCurrentPassword)) {
                            // The comparison uses the untrimmed typed value against the saved one.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.CurrentPasswordMismatch));
                        } else if (strPassword.equals("")) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_new_password));
                        } else if (strPassword.length() > 32 || strPassword.length() < 6) {
                            // The allowed length is 6 to 32 inclusive, so "abcde" (5) is rejected,
                            // "abcdef" (6) passes and 33 characters is rejected.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                        } else {
                            if (strConfirmPassword.equals("")) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_password));
                            } else if (!strConfirmPassword.equals(strPassword)) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_password_and_confirm_password));
                            } else {

                                // Same three-step order as the email path. The indicator shows
                                // changing_password while ChangePasswordTask blocks the worker,
                                // and it ends after the reply is handled.
                                ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
                                taskExecutor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_password));
                                                                       }
                                                                   }
                                        );


                                    }
                                });

                                // This task posts its success or failure alert on the UI thread on
                                // its own, before the indicator-off step that follows it runs.
                                taskExecutor.submit(new ChangePasswordTask());

                                taskExecutor.submit(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            thisActivity.runOnUiThread(new Runnable() {
                                                                                           @Override
                                                                                           public void run() {
                                                                                               MessageProgress.endLoading(thisActivity);
                                                                                           }
                                                                                       }
                                                            );
                                                        }
                                                    }
                                );
                                // shutdown still lets the queued indicator, request and
                                // indicator-off steps run to completion.
                                taskExecutor.shutdown();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
