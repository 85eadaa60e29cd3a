/*
 * Runs the sign-in second-factor step: it shows where a one-time code was sent, sends or resends
 * that code, and verifies it once six characters are typed. Arguments from the caller seed the
 * method, secret, destination and user name. otp_secret and strCode are fields shared between the
 * UI thread and background tasks, so a secret returned by the send call is the one the later
 * validate call posts. Each network call runs on a single-thread executor, between a queued
 * start-loading post and a queued end-loading post to the UI thread. A successful validation saves
 * session data to ApplicationPreferences and then opens the home screen, QR setup or email
 * verification. A non-ok status, a reply without status, or an exception in either call first
 * resets two SharedPreferences values through store2FADateFailed.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.otpview.OtpView;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInTwoFactorAuthFragment extends Fragment {
    /**
     * Holds the inflated layout across onCreateView calls, so the same view tree and its widgets
     * are reused when the fragment's view is created again.
     */
    View v;
    Activity thisActivity;
    Fragment thisFragment;
    Resources res;

    /**
     * Written by actionValidateCode on the UI thread and read by ValidateVerificationCodeTask on
     * the executor thread, so it must be set before that task is submitted.
     */
    String strCode = "";
    /**
     * Starts from the otp_secret argument and is overwritten whenever a send-code reply carries a
     * new one, so a resent code is validated against the latest secret.
     */
    String otp_secret = "";
    /**
     * Any value other than exactly "sms" is shown as an email target in init; the value is also
     * posted unchanged to the send-code endpoint.
     */
    String otp_method = "sms";
    String last4Digit = "";
    String strUserName = "";
    String number = "";

    @BindView(R.id.rlMobileValidation)
    RelativeLayout rlMobileValidation;
    @BindView(R.id.txtMobileNumber)
    EditText txtMobileNumber;
    @BindView(R.id.lblSendCode)
    TextView lblSendCode;
    /**
     * Stays empty unless it is passed in; init fills it with a masked form of strUserName when the
     * method is not sms.
     */
    String email = "";

    @BindView(R.id.lblCodeSentTo)
    TextView lblCodeSentTo;
    @BindView(R.id.rlOTPValidation)
    RelativeLayout rlOTPValidation;
    @BindView(R.id.otp_view)
    OtpView otp_view;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblResendCode)
    TextView lblResendCode;
    @BindView(R.id.lblMobileNumberView)
    TextView lblMobileNumberView;
    @BindView(R.id.lblCompletedMessageNumber)
    TextView lblCompletedMessageNumber;
    @BindView(R.id.lblCancel)
    TextView lblCancel;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.rl2FactorCompleted)
    RelativeLayout rl2FactorCompleted;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Keeps the ButterKnife binding; every onCreateView call rebinds the annotated fields to v.
     */
    Unbinder unbinder;

    /**
     * Inflates the layout only on the first call, binds the views and tints the system bars, then
     * runs init on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_mobileotptwofactorauth, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // The window paints its own bar colours only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set;
        // this block runs only on Android 6.0 (API level 23) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * Wires the listeners, sets the starting panel visibility, copies the arguments into fields,
     * fills in the destination text and attaches the code watcher. It runs on every onCreateView,
     * which is why the watcher is removed before it is added again.
     */
    void init(View v) {
        lblSendCode.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        lblResendCode.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblDone.setOnClickListener(new OnClick());
        // Next is hidden because validation starts from the text watcher once six characters are
        // entered, not from a button.
        frmBackArrow.setVisibility(View.VISIBLE);
        lblNext.setVisibility(View.GONE);
        lblResendCode.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
        lblResendCode.setTextColor(thisActivity.getResources().getColor(R.color.white));
        // The root view must be focusable and must hold focus to receive key events through the
        // OnKeyListener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        // Back is handled on key-down only and routed through the back arrow's click handler, so
        // the hardware key and the on-screen arrow both pop one back-stack entry. Returning true
        // consumes that press, while key-up and all other keys fall through.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        Utilities.logI("SignInTwoFactorAuthFragment screen opened");

        // Without an oldInstance argument, the OTP entry panel is shown and the mobile-number and
        // completed panels are hidden. When the key is present, the panels keep whatever
        // visibility the layout or the reused view already has.
        if (!getArguments().containsKey("oldInstance")) {

            rlMobileValidation.setVisibility(View.GONE);
            rlOTPValidation.setVisibility(View.VISIBLE);
            rl2FactorCompleted.setVisibility(View.GONE);
        }
        // Each argument is optional: a missing key leaves the field default in place, and any
        // exception while reading is ignored so the screen still opens.
        try {
            if (getArguments() != null) {
                if (getArguments().containsKey("otp_secret")) {
                    otp_secret = getArguments().getString("otp_secret");
                }
                if (getArguments().containsKey("otp_method")) {
                    otp_method = getArguments().getString("otp_method");
                }
                if (getArguments().containsKey("last4Digit")) {
                    last4Digit = getArguments().getString("last4Digit");
                }
                if (getArguments().containsKey("strUserName")) {
                    strUserName = getArguments().getString("strUserName");
                }
                if (getArguments().containsKey("number")) {
                    number = getArguments().getString("number");
                }
                if (getArguments().containsKey("email")) {
                    email = getArguments().getString("email");
                }
            }
        } catch (Exception e) {
        }


        // Both branches use the same heading and differ only in the target, which is placed on a
        // new line under it.
        lblCodeSentTo.setText("");
        if (otp_method.equals("sms")) {
            lblMobileNumberView.setText(thisActivity.getResources().getString(R.string.enter_the_code_sent_to));
            lblCodeSentTo.setText("\n" + number);
        } else {

            lblMobileNumberView.setText(thisActivity.getResources().getString(R.string.enter_the_code_sent_to));
            if (email.length() == 0) {
                // Mask the user name, keeping its first two characters and the domain
                String userNameStart = "";
                try {
                    userNameStart = strUserName.substring(0, 2);
                } catch (Exception e) {
                }
                try {
                    String domain = strUserName.split("@")[1];
                    email = userNameStart + "********@" + domain;
                } catch (Exception e) {
                }
            }
            lblCodeSentTo.setText("\n" + email);

        }


        // The code box is cleared before the watcher is attached again. An empty text has length
        // 0, so even a watcher left over from an earlier init does not start validation.
        otp_view.setText("");

        // Removing first keeps a single watcher registered when init runs again on the reused
        // view; two watchers would call actionValidateCode twice for one code.
        otp_view.removeTextChangedListener(txtOTPTextWatcher);
        otp_view.addTextChangedListener(txtOTPTextWatcher);

    }

    /*
    * This function calls an API to send a verification code
    * */
    void actionSendCode(final String msg) {
        // msg is the loading text, which lets the first send and a resend share this path. With no
        // connection, only an alert is shown and no request is made.
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        } else {
            // A single-thread executor runs the three tasks strictly in submission order: post
            // start-loading, run the request on this worker thread, then post end-loading. The
            // request posts its own alert before it returns, so the main thread sees
            // start-loading, then the alert, then end-loading.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, msg);
                            Utilities.hideSoftKeyboard(thisActivity);
                        }
                    });
                }
            });
            executorService.submit(new SendVerificationCodeTask());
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
            // shutdown only refuses new submissions; the three queued tasks still run to
            // completion, and then the thread ends.
            executorService.shutdown();
        }
    }

    /*
    * API call for sending a verification code
    * */
    class SendVerificationCodeTask implements Runnable {
        String strResponse = "";
        /**
         * Reply values are kept on the task instance so the runnables it posts to the UI thread
         * can read what this worker thread set.
         */
        String status = "", message = "";
        String token = "", device_id = "";
        String mobile_device_token = "";

        /**
         * Posts the stored user email, otp_secret and otp_method as a form to the send-login-otp
         * endpoint, with the stored token as Authorization, and then acts on the JSON status. It
         * runs on the executor thread, so every widget or alert change is posted through
         * runOnUiThread.
         */
        @Override
        public void run() {
            Utilities.logI("SignInTwoFactorAuthFragment screen : sending mobile OTP enable-request API call");
            try {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                ArrayList<FormDataModel> parameterList = new ArrayList<>();
                parameterList.add(new FormDataModel("user_email", ApplicationPreferences.getUserEmail(thisActivity)));
                parameterList.add(new FormDataModel("otp_secret", otp_secret));
                parameterList.add(new FormDataModel("otp_method", otp_method));
                ArrayList<FormDataModel> headerList = new ArrayList<>();
                headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Any exception from the request or from parsing its reply ends in the catch block
                // below, which reports it with the requestTimedOut text.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);

                okHttpHelper.setApiUrl(api_server_url + "user-two-fa-login-request/send-login-otp");
                okHttpHelper.setHeaders(headerList);
                okHttpHelper.setParameters(parameterList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                // A reply that is not a JSON object throws here and takes the catch path.
                JSONObject objResponse = new JSONObject(strResponse);
                if (objResponse.has("status")) {
                    status = objResponse.getString("status");
                    if (objResponse.has("message")) {
                        message = objResponse.getString("message");
                    }
                    // The secret in the reply replaces the field whatever the status, so the next
                    // validate call posts the newest secret.
                    if (objResponse.has("otp_secret")) {
                        otp_secret = objResponse.getString("otp_secret");
                    }
                    // Only the exact string ok counts as success. The code box is cleared for the
                    // new code, and the server's message is shown; it is empty when the reply has
                    // none.
                    if (status.equals("ok")) {
                        Utilities.logI("SignInTwoFactorAuthFragment screen : send OTP verification success and the message is : New code sent to your phone");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    otp_view.setText("");
                                } catch (Exception e) {
                                }
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    } else {
                        // Any other status is a failed send: the two stored 2FA values are reset
                        // and the server's message is shown.
                        Utilities.logI("SignInTwoFactorAuthFragment screen : send OTP verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                store2FADateFailed();
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // A reply without a status field gets the generic send-failed text instead of
                    // a server message.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            store2FADateFailed();
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });

                }
            } catch (Exception e) {
                Utilities.logI("SignInTwoFactorAuthFragment screen : send OTP verification failed timeout  : " + e.getLocalizedMessage());
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        store2FADateFailed();
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /*
    * This function calls an API to verify the entered code
    * */
    void actionValidateCode() {
        // The trimmed entry is stored in strCode before the task is queued, since the task reads
        // the field rather than taking a parameter. When called from the watcher, the entry has
        // exactly 6 characters, so it always passes the minimum of 3.
        strCode = otp_view.getText().toString().trim();
        if (strCode.length() < 3) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
        } else {
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            } else {
                // Uses the same ordered three-step executor pattern as actionSendCode, with the
                // verifying_code loading text.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.verifying_code));
                                Utilities.hideSoftKeyboard(thisActivity);
                            }
                        });
                    }
                });
                executorService.submit(new ValidateVerificationCodeTask());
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
        }
    }

    /**
     * Posts email, otp_secret and strCode to the validate endpoint. On an ok status it first saves
     * the returned session data in ApplicationPreferences on the worker thread, then picks the
     * next screen on the UI thread from email_confirmed and device_id.
     */
    class ValidateVerificationCodeTask implements Runnable {
        String strResponse = "";
        String status = "", message = "";
        String token = "", device_id = "";
        String version = "";
        String mobile_device_token = "", promo_code = "";
        /**
         * email_confirmed and device_id are read later by the UI-thread runnable; when the reply
         * omits them, the empty defaults lead to the failure toast or to QR setup.
         */
        String email_confirmed = "";
        String name = "";

        @Override
        public void run() {
            Utilities.logI("SignInTwoFactorAuthFragment screen validating OTP verification API Call");
            try {
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                ArrayList<FormDataModel> parameterList = new ArrayList<>();
                parameterList.add(new FormDataModel("email", ApplicationPreferences.getUserEmail(thisActivity)));
                parameterList.add(new FormDataModel("otp_secret", otp_secret));
                parameterList.add(new FormDataModel("otp_code", strCode));
                ArrayList<FormDataModel> headerList = new ArrayList<>();
                headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_server_url + "user-two-fa-login-request/validate");
                okHttpHelper.setHeaders(headerList);
                okHttpHelper.setParameters(parameterList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                JSONObject objResponse = new JSONObject(strResponse);
                if (objResponse.has("status")) {
                    status = objResponse.getString("status");
                    if (objResponse.has("message")) {
                        message = objResponse.getString("message");
                    }
                    Utilities.logI("SignInTwoFactorAuthFragment screen validating OTP verification API Call status : " + status);
                    Utilities.logI("SignInTwoFactorAuthFragment screen validating OTP verification API Call message : " + message);

                    if (status.equals("ok")) {
                        // Each reply field is optional and is saved only when present, so an
                        // absent field keeps whatever value ApplicationPreferences already held.
                        if (objResponse.has("token")) {
                            token = objResponse.getString("token");
                            ApplicationPreferences.setToken(thisActivity, token);
                        }

                        if (objResponse.has("device_id")) {
                            device_id = objResponse.getString("device_id");
                        }
                        if (objResponse.has("version")) {
                            version = objResponse.getString("version");
                            ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                        }
                        if (objResponse.has("user")) {
                            JSONObject user = objResponse.getJSONObject("user");
                            if (user.has("mobile_device_token")) {
                                mobile_device_token = user.getString("mobile_device_token");
                                ApplicationPreferences.setMobileDeviceToken(thisActivity, mobile_device_token);
                            }
                            if (user.has("name")) {
                                name = user.getString("name");
                                ApplicationPreferences.setUserName(thisActivity, name);
                            }
                            // org.json's getString turns a JSON null into the text "null", so both
                            // checks compare against that string: a null country code is saved as
                            // empty and a null phone number as NA.
                            if (user.has("two_fa_login_medium")) {
                                JSONObject two_fa_login_medium = user.getJSONObject("two_fa_login_medium");
                                if (two_fa_login_medium.has("country_code")) {
                                    if (!two_fa_login_medium.getString("country_code").equals("null")) {
                                        ApplicationPreferences.setCountryCode(thisActivity, two_fa_login_medium.getString("country_code"));
                                    } else {
                                        ApplicationPreferences.setCountryCode(thisActivity, "");
                                    }
                                }
                                if (two_fa_login_medium.has("phone_number")) {
                                    if (!two_fa_login_medium.getString("phone_number").equals("null")) {
                                        ApplicationPreferences.setMobileNumber(thisActivity, two_fa_login_medium.getString("phone_number"));
                                    } else {
                                        ApplicationPreferences.setMobileNumber(thisActivity, "NA");
                                    }
                                }
                            }
                        }
                        if (objResponse.has("promo_code")) {
                            promo_code = objResponse.getString("promo_code");
                            ApplicationPreferences.setPromoCode(thisActivity, promo_code);
                        }
                        // Kept as text: a JSON boolean true or false reads back through getString
                        // as "true" or "false", the two values tested below.
                        if (objResponse.has("email_confirmed")) {
                            email_confirmed = objResponse.getString("email_confirmed");
                        }
                        // A hardware_type of guardian is stored with a leading semicolon, as
                        // ;guardian, and any other type is stored as received. getSelectedDevice
                        // applies the same rule, so both sources leave the same value.
                        if (objResponse.has("hardware_type")) {
                            String typess = objResponse.getString("hardware_type");
                            if (typess.equals("guardian")) {
                                ApplicationPreferences.setQrCode(thisActivity, ";" + "guardian");
                            } else {
                                ApplicationPreferences.setQrCode(thisActivity, typess);
                            }
                        }
                        Utilities.logI("Type : " + ApplicationPreferences.getQrCode(thisActivity));

                        if (objResponse.has("is_primary_admin")) {
                            Utilities.logI("User Admin status : " + objResponse.getBoolean("is_primary_admin"));
                            ApplicationPreferences.setIsPrimaryAdmin(thisActivity, objResponse.getBoolean("is_primary_admin"));
                        }
                        Utilities.logI("Login success and Email Verified is : " + email_confirmed);
                        // All navigation happens on the UI thread. The session data above is
                        // already saved when this runs, including when email_confirmed is neither
                        // true nor false and only a toast is shown.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (email_confirmed.equals("true")) {
                                    ApplicationPreferences.setMobileCode(thisActivity, "");
                                    // With a confirmed email and a device id, the id is saved, the
                                    // account's device list is fetched, the default device is
                                    // picked, and HomeActivity starts with from=Sign while this
                                    // activity finishes.
                                    if (!device_id.equals("")) {
                                        Utilities.logI("Login success and device_id not empty navigating to Dashboard");
                                        ApplicationPreferences.setDeviceID(thisActivity, device_id);
                                        Utilities.logI("DeviceId : " + ApplicationPreferences.getDeviceID(thisActivity));
                                        try {
                                            DatabaseConnection databaseConnection = DatabaseConnection.getConnection();
                                            // A new single-thread executor orders the sign-in
                                            // steps. GetDeviceListForAccountTask runs first, so
                                            // getSelectedDevice reads tbl_OfflineCache only after
                                            // that task has run, and HomeActivity is launched only
                                            // after that.
                                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                                            executorService.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
                                                }
                                            });
                                            executorService.submit(new GetDeviceListForAccountTask(thisActivity, databaseConnection));
                                            executorService.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getSelectedDevice();
                                                    thisActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent intent = new Intent(thisActivity, HomeActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("from", "Sign");
                                                            intent.putExtras(bundle);
                                                            thisActivity.startActivity(intent);
                                                            thisActivity.finish();
                                                        }
                                                    });
                                                }
                                            });
                                            executorService.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                }
                                            });
                                            executorService.shutdown();
                                        } catch (Exception e) {
                                            Intent intent = new Intent(thisActivity, HomeActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("from", "Sign");
                                            intent.putExtras(bundle);
                                            thisActivity.startActivity(intent);
                                            thisActivity.finish();
                                        }

                                    } else {
                                        // An empty device_id leads to QR code setup, which
                                        // replaces this screen without a back-stack entry, so back
                                        // does not return to code entry.
                                        Utilities.logI("Login success and device_id is empty navigating to ScanQRCode screen");
                                        Bundle bundle = new Bundle();
                                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                        QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                                        qrCodeSetupFragment.setArguments(bundle);
                                        fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                        fragmentTransaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                                        fragmentTransaction.commit();
                                    }
                                } else if (email_confirmed.equals("false")) {
                                    // An unconfirmed email opens EmailValidationFragment with the
                                    // stored email and type SignIn. This transaction is added to
                                    // the back stack, so back returns to this fragment.
                                    Utilities.logI("Login success and navigating to Email verification screen");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", ApplicationPreferences.getUserEmail(thisActivity));
                                    bundle.putString("type", "SignIn");
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    EmailValidationFragment emailValidationFragment = new EmailValidationFragment();
                                    emailValidationFragment.setArguments(bundle);
                                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    fragmentTransaction.replace(R.id.frmRoot, emailValidationFragment, "EmailValidationFragment");
                                    fragmentTransaction.addToBackStack("EmailValidationFragment");
                                    fragmentTransaction.commit();
                                } else {
                                    Utilities.showToast(thisActivity, res.getString(R.string.sign_in_failed_try_again));
                                }
                            }
                        });
                    } else {
                        // A non-ok status resets the stored 2FA values and shows the server's
                        // message.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                store2FADateFailed();
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            store2FADateFailed();
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });

                }
            } catch (Exception e) {
                Utilities.logI("SignInTwoFactorAuthFragment screen validating OTP verification API Call timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        store2FADateFailed();
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Writes an empty 2FADateTime and sets 2FANoofTimes to 1 in the private MyPrefs file. commit
     * writes synchronously, and every call shown here comes from a UI-thread runnable. Errors are
     * ignored so a failed write does not stop the alert that follows.
     */
    void store2FADateFailed() {
        try {
            SharedPreferences.Editor editor = thisActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
            editor.putString("2FADateTime", "");
            editor.putInt("2FANoofTimes", 1);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * One listener class serves every clickable label and dispatches on the view id; init creates
     * a separate instance per view, and that makes no difference because the class holds no state.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The arrow, and the hardware back key through the key listener, pop one
                // back-stack entry.
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                // Resend and the first send share actionSendCode and differ only in the loading
                // text.
                case R.id.lblResendCode:
                    Utilities.hideSoftKeyboard(thisActivity);
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code));
                    break;
                // Cancel and Done each pop two back-stack entries, leaving both this screen and
                // the one beneath it in one tap.
                case R.id.lblCancel:
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblDone:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblSendCode:
                    actionSendCode(thisActivity.getResources().getString(R.string.sending_code));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each edit that leaves exactly six characters after trimming calls actionValidateCode; for
     * example, typing the sixth digit of 123456 starts validation.
     */
    protected TextWatcher txtOTPTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (otp_view.getText().toString().trim().length() == 6) {
                Utilities.hideSoftKeyboard(thisActivity);
                actionValidateCode();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    /**
     * Picks the account's default device from the cached device-list reply and saves its id,
     * hardware type and primary-admin flag. It runs on the sign-in executor thread. If the cache
     * row is missing, is not ok or has no default entry, the preferences keep the values the
     * validate reply stored.
     */
    void getSelectedDevice() {
        Cursor cursor = null;
        try {
            String selectedDeviceID = "";
            String type = "";
            String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            DatabaseConnection databaseConnection = DatabaseConnection.getConnection();
            // The lookup runs inside a transaction that is marked successful and then ended in
            // finally; the cursor is read after endTransaction.
            databaseConnection.getWritableDatabase().beginTransaction();
            try {
                cursor = databaseConnection.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = " + "'" + "device-details-for-user/get-device-list" + "'", null);
                databaseConnection.getWritableDatabase().setTransactionSuccessful();
            } finally {
                databaseConnection.getWritableDatabase().endTransaction();
            }
            // Only the first matching row is used; its data column holds the whole JSON reply.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                JSONObject objResponse = new JSONObject(strResponse);
                String status = "";
                if (objResponse.has("status")) {
                    status = objResponse.getString("status");
                }
                if (status.equalsIgnoreCase("ok")) {
                    JSONArray jsonArray = objResponse.getJSONArray("data");
                    // Every entry with is_default true is applied in turn, so if several are
                    // marked default, the last one wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        if (json_data.has("is_default")) {
                            if (json_data.getBoolean("is_default")) {
                                if (json_data.has("device_id")) {
                                    selectedDeviceID = json_data.getString("device_id");
                                    ApplicationPreferences.setDeviceID(thisActivity, selectedDeviceID);
                                    Utilities.logI("DeviceId from MultipleAccount selected : " + ApplicationPreferences.getDeviceID(thisActivity));
                                }
                                if (json_data.has("hardware_type")) {
                                    type = json_data.getString("hardware_type");
                                    // Both guardian and an already prefixed ;guardian become
                                    // ;guardian, matching the rule in
                                    // ValidateVerificationCodeTask.
                                    if (type.equals("guardian") || type.equals(";" + "guardian")) {
                                        type = ";" + "guardian";
                                        ApplicationPreferences.setQrCode(thisActivity, type);
                                    } else {
                                        ApplicationPreferences.setQrCode(thisActivity, type);
                                    }
                                }
                                // A missing or non-boolean is_primary_admin is skipped without
                                // stopping the loop.
                                try {
                                    if (json_data.has("is_primary_admin")) {
                                        boolean is_primary_admin = json_data.getBoolean("is_primary_admin");
                                        ApplicationPreferences.setIsPrimaryAdmin(thisActivity, is_primary_admin);
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // Any exception, such as bad JSON or a missing column, is swallowed, leaving the
            // preferences as set up to that point; the cursor is closed here either way.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
