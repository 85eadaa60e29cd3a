/*
 * Drives the screen that checks a three-character verification code for a user whose email, mobile
 * number and country code arrive as fragment arguments. onCreateView binds the views, init sets
 * the initial panel layout and click handling, and a text watcher calls actionValidateCode as soon
 * as three characters are typed. Each of the three actions runs three steps in order on a
 * single-thread executor: show a loading message, run one network task, hide the loading message.
 * The tasks read and write the fragment's fields (strUserName, strCode, strMobileNumber,
 * strMobileCountryCode) and post every UI change back to the activity's main thread. A successful
 * check opens a dialog whose OK runnable moves on to the home screen or the QR code setup screen.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.otpview.OtpView;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Uses the framework android.app.Fragment, so transactions go through the activity's
 * getFragmentManager() and not a support manager.
 */
public class MobileOtpValidationFragment extends android.app.Fragment {


    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.otp_view)
    OtpView otp_view;
    @BindView(R.id.lblMobileCountryCode)
    TextView lblMobileCountryCode;
    @BindView(R.id.llayoutCountryCode)
    LinearLayout llayoutCountryCode;
    @BindView(R.id.rlMobileValidation)
    RelativeLayout rlMobileValidation;
    @BindView(R.id.lblCountry)
    TextView lblCountry;
    @BindView(R.id.rlayoutCountry)
    RelativeLayout rlayoutCountry;
    @BindView(R.id.lblFirstMobileCountryCode)
    TextView lblFirstMobileCountryCode;
    @BindView(R.id.txtFirstMobileNumber)
    EditText txtFirstMobileNumber;
    @BindView(R.id.txtConfirmMobileNumber)
    EditText txtConfirmMobileNumber;
    @BindView(R.id.lblMobileOtpInfo)
    TextView lblMobileOtpInfo;
    @BindView(R.id.lblMobileNumberDetail)
    TextView lblMobileNumberDetail;
    @BindView(R.id.lblSendOtpCode)
    TextView lblSendOtpCode;
    @BindView(R.id.lblCancelOption)
    TextView lblCancelOption;
    @BindView(R.id.lblMobilDataInfo)
    TextView lblMobilDataInfo;
    @BindView(R.id.rlOTPValidation)
    RelativeLayout rlOTPValidation;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.lblRequestNewCode)
    TextView lblRequestNewCode;
    @BindView(R.id.lblReceiveOtpInEmail)
    TextView lblReceiveOtpInEmail;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.llCountry)
    LinearLayout llCountry;
    @BindView(R.id.rlCountry)
    RelativeLayout rlCountry;
    @BindView(R.id.rlMobileOTPValidation)
    RelativeLayout rlMobileOTPValidation;
    @BindView(R.id.rLayoutOtpVerify)
    RelativeLayout rLayoutOtpVerify;
    @BindView(R.id.otp_view_verify)
    OtpView otp_view_verify;
    /**
     * Kept between view creations so the inflated layout is reused when the fragment returns from
     * the back stack.
     */
    View rootView;
    /**
     * Captured once in onCreateView and used by the background tasks for resources, preferences
     * and runOnUiThread, so onCreateView must run before any task.
     */
    Activity thisActivity;
    Fragment thisFragment;
    Resources res;
    Unbinder unbinder;
    /**
     * Trimmed code read from otp_view_verify in actionValidateCode and sent by
     * ValidateVerificationCodeTask; it is only set just before that task is queued.
     */
    String strCode = "";
    String strMobileNumber = "";
    String strConfirmMobileNum = "";
    /**
     * Country code as received, possibly with a leading "+"; actionResendOtp strips the "+" before
     * sending it.
     */
    String strMobileCountryCode = "";
    String str_from = "";
    /**
     * Email of the account; actionSendCode does nothing unless a user name was received, and both
     * email tasks send it trimmed.
     */
    String strUserName="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity and its resources are cached before inflation because init and the click
        // handlers read them.
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();
        // Inflates only on the first call; later calls reuse the same view tree and bind it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mobileotptwofactorauth, container, false);
        }
        // Binding has to come before init, which dereferences the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        // Colours the status and navigation bars on API 23 and above; older versions keep the
        // theme's colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        //reading the account details passed in to bind values with UI
        if (getArguments() != null) {
            // Values are read only when an "email" key is present; the mobile number and the
            // country code come from "mobile" and "countycode" in the same bundle.
            if (getArguments().containsKey("email")) {
                strUserName = getArguments().getString("email");
                strMobileNumber = getArguments().getString("mobile");
                strMobileCountryCode = getArguments().getString("countycode");

                lblMobileOtpInfo.setText(thisActivity.getResources().getString(R.string.you_will_receive_verify_code_in_mobile));
                // Shows the number as country code followed by digits, such as "+44" and "7700"
                // giving "+447700", with two blank lines below it.
                lblMobileNumberDetail.setText(strMobileCountryCode + strMobileNumber + "\n\n");
            }
        }
        // The code field is cleared before the watcher is attached, so leftover text from a reused
        // view does not start a validation.
        otp_view_verify.setText("");
        // Removing first keeps a single watcher registered when onCreateView runs again on the
        // reused view; otherwise three typed characters would trigger validation once per
        // registration.
        otp_view_verify.removeTextChangedListener(txtOTPTextWatcher);
        otp_view_verify.addTextChangedListener(txtOTPTextWatcher);

        return rootView;
    }

    /**
     * Wires the click listener and the back key and leaves only the code entry panel visible.
     */
    private void init(View view) {

        frmBackArrow.setOnClickListener(new OnClick());
        lblSendOtpCode.setOnClickListener(new OnClick());
        lblCancelOption.setOnClickListener(new OnClick());
        rlCountry.setOnClickListener(new OnClick());
        llCountry.setOnClickListener(new OnClick());
        lblRequestNewCode.setOnClickListener(new OnClick());
        lblReceiveOtpInEmail.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        rlayoutCountry.setOnClickListener(new OnClick());
        llayoutCountryCode.setOnClickListener(new OnClick());

        // After these visibility calls the net state is: mobile entry and the other OTP panel
        // gone, rlMobileOTPValidation invisible but still taking space, and the verify panel
        // rLayoutOtpVerify visible.
        lblHeader.setText(thisActivity.getResources().getString(R.string.request_otp_on_mobile_code));
        lblHeader.setAllCaps(true);
        rlMobileValidation.setVisibility(View.GONE);
        rlMobileOTPValidation.setVisibility(View.VISIBLE);
        rlOTPValidation.setVisibility(View.GONE);
        rLayoutOtpVerify.setVisibility(View.GONE);

        frmBackArrow.setVisibility(View.VISIBLE);
        rlMobileOTPValidation.setVisibility(View.INVISIBLE);
        rLayoutOtpVerify.setVisibility(View.VISIBLE);

        // The root view must be focusable and focused, or its key listener would not receive the
        // hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of BACK is handled, by running the same path as the on-screen
                // arrow; returning true consumes it, and every other key or action falls through
                // to default handling.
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
    }

    /**
     * One handler class shared by all registered views and dispatched by view id; a view whose id
     * has no case below does nothing when clicked.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Hides the keyboard before popping so it does not stay open over the previous
                // screen.
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // Clears the typed code and asks the server to email a new one; the label passed
                // in becomes the loading message.
                case R.id.lblReceiveOtpInEmail:
                    otp_view_verify.setText("");
                    Utilities.logI("Mobile otp validation screen : resending otp code on email ");
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code));
                    break;
                // Clears the typed code and asks for a new SMS code with the stored number and
                // country code.
                case R.id.lblRequestNewCode:
                    otp_view_verify.setText("");
                    actionResendOtp();
                    break;

                // Opens the support screen with a fixed "type" argument describing the problem.
                case R.id.lblContactSupport:
                    otp_view_verify.setText("");
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("type", "Not received the Verification code");
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    Fragment fragment = new CustomerSupportFragment();
                    fragment.setArguments(bundle2);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "CustomerSupFragment");
                    // Added to the back stack, so back returns to this screen with its state kept.
                    ft.addToBackStack("CustomerSupFragment");
                    ft.commit();
                    break;

            }
        }

    }

    /**
     * Dialog action run after a new SMS code is sent: it switches the header and info texts back
     * to the mobile version and shows the verify panel again, undoing the email labels that
     * ResendingOtpCodeOnEmailTask may have set.
     */
    public Runnable aproc() {
        return new Runnable() {
            public void run() {
                lblHeader.setText(thisActivity.getResources().getString(R.string.request_otp_on_mobile_code));
                rlMobileOTPValidation.setVisibility(View.INVISIBLE);
                rLayoutOtpVerify.setVisibility(View.VISIBLE);
                lblMobileOtpInfo.setText(thisActivity.getResources().getString(R.string.you_will_receive_verify_code_in_mobile));
                lblMobileNumberDetail.setText(strMobileCountryCode + strMobileNumber + "\n\n");
            }
        };
    }
    /**
     * Empty action passed as the dialog's second button callback; that button's label is passed as
     * "", so this runnable does nothing when called.
     */
    public Runnable bproc() {
        return new Runnable() {
            public void run() {
            }
        };
    }

    /**
     * OK action of the "account verified" dialog: clears the stored mobile code, then goes to the
     * home activity when a device ID is stored, or else to QR code setup.
     */
    public Runnable Okproc() {
        return new Runnable() {
            public void run() {
                ApplicationPreferences.setMobileCode(thisActivity,"");
                // A stored, non-empty device ID means the device is already set up, so the app
                // goes straight to the home activity.
                if(!ApplicationPreferences.getDeviceID(thisActivity).equals("")){
                    Utilities.showActivity(thisActivity, HomeActivity.class);
                }
                else{
                    // The QR setup fragment replaces this one without being added to the back
                    // stack, so back from it does not return to code entry.
                    Bundle bundle = new Bundle();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Fragment mFragment = new QrCodeSetupFragment();
                    mFragment.setArguments(bundle);
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter,
                            R.animator.fragment_exit, R.animator.fragment_reverse_enter,
                            R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, mFragment, "QrCodeSetupFragment");
                    fragmentTransaction.commit();
                }
            }
        };
    }

    /**
     * Called by the text watcher at three characters; it checks length and connectivity on the
     * main thread before any network work.
     */
    void actionValidateCode() {
        strCode = otp_view_verify.getText().toString().trim();
        // Fewer than three characters after trimming, for example "12", only shows an alert; "123"
        // passes on to the connectivity check.
        if (strCode.length() < 3) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
        } else {
            // With no connection an alert is shown and nothing is queued.
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                return;
            } else {
                // A single-thread executor runs the submitted runnables one after another in
                // submission order, so loading starts, the request completes and loading ends in
                // that order.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Start Details Loading
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.verifying_code));
                                Utilities.hideSoftKeyboard(thisActivity);
                            }
                        });
                    }
                });
                // Runs the network call on the executor's thread; its result dialogs are posted to
                // the main thread before the end-of-loading post below, so they are queued ahead
                // of it.
                executor.submit(new ValidateVerificationCodeTask());
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Ends Loading
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                });
                // Shutdown lets the three queued steps finish but accepts no new ones; a fresh
                // executor is built for every call.
                executor.shutdown();
            }
        }
    }

    /**
     * Requests a new SMS code with the same start, request, end sequence; unlike the other two
     * actions it does not check connectivity first, so an offline request ends in the task's catch
     * branch.
     */
    void actionResendOtp() {
        // Removes "+" from the country code, so "+44" is sent as "44".
        String strMobileCode = strMobileCountryCode.toString().replace("+", "").trim();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Start Details Loading
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resending_code));
                            Utilities.hideSoftKeyboard(thisActivity);
                        }
                    });
                }
            });
            // Number and code are passed through the constructor, so the task uses the values
            // current at submission time.
            executor.submit(new RequestOtpOnMobileTask(strMobileNumber,strMobileCode));
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Ends Loading
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                }
            });
            executor.shutdown();
    }

    /**
     * Requests a new code by email; the given message becomes the loading text.
     */
    void actionSendCode(final String msg) {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        } else {
            // Without a user name nothing happens, not even a loading message.
            if (!strUserName.equals("")) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Start Details Loading
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, msg);
                                Utilities.hideSoftKeyboard(thisActivity);
                            }
                        });
                    }
                });
                executor.submit(new ResendingOtpCodeOnEmailTask());
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Ends Loading
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                });
                executor.shutdown();
            }
        }
    }

    // Validates the code automatically once three characters are entered
    protected TextWatcher txtOTPTextWatcher = new TextWatcher() {
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface and left empty.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable txtOTP) {
            // Reads the bound code field and not the passed Editable; triggering on exactly three
            // trimmed characters means a fourth character does not validate again.
            if (otp_view_verify.getText().toString().trim().length() == 3) {
                actionValidateCode();
            }
        }

    };

    /**
     * Posts the email and typed code to the email verification endpoint and shows the outcome; the
     * fields hold the last response and are read by the main-thread runnables it posts.
     */
    class ValidateVerificationCodeTask implements Runnable {
        String strResponse = "", status = "", message = "";


        @Override
        public void run() {
            Utilities.logI("Mobile otp validation screen : validating email or mobile base otp verification API Call");
            try {
                String strToken;
                // The full URL is the base server URL resource followed by the endpoint resource.
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiEndPoint = thisActivity.getResources().getString(R.string.email_verification);
                ArrayList<FormDataModel> inpData = new ArrayList<FormDataModel>();
                // Sends the user name and strCode, so strCode must be set before this task runs,
                // as actionValidateCode does.
                inpData.add(new FormDataModel("email", strUserName.trim()));
                inpData.add(new FormDataModel("email_verification_code", strCode));
                ArrayList<FormDataModel> arrHeaders = new ArrayList<FormDataModel>();
                arrHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent unchanged as the Authorization header value.
                strToken = ApplicationPreferences.getToken(thisActivity);
                arrHeaders.add(new FormDataModel("Authorization", strToken));
                OkHttpHelper web = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are all set to 15, in whatever unit
                // OkHttpHelper uses.
                web.setConnectionTimeout(15);
                web.setWriteTimeout(15);
                web.setReadTimeout(15);
                web.setApiUrl(serverUrl + apiEndPoint);
                web.setHeaders(arrHeaders);
                web.setParameters(inpData);
                // The parameters are sent as form data with the POST method.
                web.setMediaType(MultipartBody.FORM);
                web.setMethod("post");
                // Blocks this worker thread until the helper returns the response body as a
                // string.
                strResponse = web.execute();
                // A body that is not a JSON object throws here and ends in the catch branch with
                // the timed-out alert.
                JSONObject json_response = new JSONObject(strResponse);
                // Three outcomes: status "ok" opens the success dialog, another status shows the
                // server's message, and no status field shows a generic failure.
                if (json_response.has("status")) {
                    status = json_response.getString("status");
                    if (json_response.has("message")) {
                        message = json_response.getString("message");
                    }
                    Utilities.logI("Mobile otp validation screen : validating email or mobile base otp verification API Call status : " + status + "  message " + message);
                    // Only the exact lowercase "ok" counts as success.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Confirm dialog with an empty title and the OK button wired to
                                // Okproc; the second label is empty and bproc does nothing.
                                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.account_verified),thisActivity.getResources().getString(R.string.ok) , "", Okproc(), bproc());
                            }
                        });
                    } else {
                        // When the response has a status but no message, message keeps its ""
                        // start value and the alert shows empty text.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // A JSON object without a "status" key is treated as a failed send.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }
            } catch (Exception ex) {
                // Any exception, including network errors and JSON parsing errors, is logged and
                // shown as a request timeout.
                Utilities.logI("Mobile otp validation screen : validating email or mobile base otp verification API  Call timeout : " + ex.getLocalizedMessage());
                ex.printStackTrace();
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
     * Posts the country code and phone number to the SMS verification endpoint; on success the
     * server's message is shown in a dialog whose OK button runs aproc.
     */
    class RequestOtpOnMobileTask implements Runnable {
        /**
         * Constructor arguments are copied into fields, so later changes to the fragment's fields
         * do not affect a task already queued.
         */
        String strResponse = "", status = "", message = "",mobileNum="",countryCode="";

        /**
         * The country code is expected without "+", as actionResendOtp passes it.
         */
        public RequestOtpOnMobileTask(String mobileNum, String strMobileCode) {
            this.mobileNum = mobileNum;
            this.countryCode = strMobileCode;
        }

        @Override
        public void run() {
            Utilities.logI("Mobile otp validation screen : requesting otp on mobile API call");
            try {
                String strToken;
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Same request setup as the validation task but with the SMS endpoint and no user
                // name.
                String apiEndPoint = thisActivity.getResources().getString(R.string.user_verification_via_sms_api);
                ArrayList<FormDataModel> inpData = new ArrayList<FormDataModel>();
                // Both values are trimmed before sending.
                inpData.add(new FormDataModel("country_code", countryCode.trim()));
                inpData.add(new FormDataModel("phone_number", mobileNum.trim()));
                ArrayList<FormDataModel> arrHeaders = new ArrayList<FormDataModel>();
                arrHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                strToken = ApplicationPreferences.getToken(thisActivity);
                arrHeaders.add(new FormDataModel("Authorization", strToken));
                OkHttpHelper web = new OkHttpHelper(thisActivity);
                web.setConnectionTimeout(15);
                web.setWriteTimeout(15);
                web.setReadTimeout(15);
                web.setApiUrl(serverUrl + apiEndPoint);
                web.setHeaders(arrHeaders);
                web.setParameters(inpData);
                web.setMediaType(MultipartBody.FORM);
                web.setMethod("post");
                strResponse = web.execute();
                JSONObject json_response = new JSONObject(strResponse);
                if (json_response.has("status")) {
                    status = json_response.getString("status");
                    if (json_response.has("message")) {
                        message = json_response.getString("message");
                    }
                    // On "ok" the text shown is the server's own message, not a local string.
                    if (status.equals("ok")) {
                        Utilities.logI("Mobile otp validation screen : request otp on mobile success and the message is : code sent to your mobile");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Selecting OK runs aproc, which brings the mobile labels back.
                                new DialogHandler().Confirm(thisActivity, "", message,thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });
                    } else {
                        Utilities.logI("Mobile otp validation screen :request otp on mobile api failed amd message is : "+message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // A missing status is treated as a failed send, as in the other tasks.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }
            } catch (Exception ex) {
                // Every failure in this block, whatever its cause, is shown as a request timeout.
                Utilities.logI("Mobile otp validation screen : request otp on mobile api failed timeout  : " + ex.getLocalizedMessage());
                ex.printStackTrace();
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
     * Asks the server to email a new code using PUT and, on success, switches the screen's labels
     * to the email wording.
     */
    class ResendingOtpCodeOnEmailTask implements Runnable {
        /**
         * token, device_id and mobile_device_token are declared here but are not read or written
         * in run.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";

        @Override
        public void run() {
            Utilities.logI("Mobile otp validation screen : Resending email to get otp code API call");
            try {
                String strToken;
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Uses the resend-email endpoint and sends only the email field.
                String apiEndPoint = thisActivity.getResources().getString(R.string.resend_email_verification);
                ArrayList<FormDataModel> inpData = new ArrayList<FormDataModel>();
                inpData.add(new FormDataModel("email", strUserName.trim()));
                ArrayList<FormDataModel> arrHeaders = new ArrayList<FormDataModel>();
                arrHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                strToken = ApplicationPreferences.getToken(thisActivity);
                arrHeaders.add(new FormDataModel("Authorization", strToken));
                OkHttpHelper web = new OkHttpHelper(thisActivity);
                web.setConnectionTimeout(15);
                web.setWriteTimeout(15);
                web.setReadTimeout(15);
                web.setApiUrl(serverUrl + apiEndPoint);
                web.setHeaders(arrHeaders);
                web.setParameters(inpData);
                web.setMediaType(MultipartBody.FORM);
                // This request uses PUT, while the other two tasks use POST.
                web.setMethod("put");
                strResponse = web.execute();
                JSONObject json_response = new JSONObject(strResponse);
                if (json_response.has("status")) {
                    status = json_response.getString("status");
                    if (json_response.has("message")) {
                        message = json_response.getString("message");
                    }
                    // Only "ok" changes the screen; any other status leaves the labels unchanged
                    // and shows the message.
                    if (status.equals("ok")) {
                        Utilities.logI("Mobile otp validation screen : Resending email to get otp code API success and the message is : New code sent to your mail");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears otp_view, the field in the other panel; the visible code
                                // field otp_view_verify was already cleared by the click handler
                                // before this task ran.
                                otp_view.setText("");
                                Utilities.showAlert(thisActivity, message);
                                lblRequestNewCode.setText(thisActivity.getResources().getString(R.string.request_otp_on_mobile_code));
                                lblHeader.setText(thisActivity.getResources().getString(R.string.request_otp_on_email_code));
                                rlMobileOTPValidation.setVisibility(View.INVISIBLE);
                                rLayoutOtpVerify.setVisibility(View.VISIBLE);
                                lblMobileOtpInfo.setText(thisActivity.getResources().getString(R.string.you_will_receive_verify_code_in_email));
                                // Shows the email address where the mobile number was shown; aproc
                                // sets the number back after a later successful SMS request.
                                lblMobileNumberDetail.setText(strUserName.trim() + "\n\n");
                            }
                        });
                    } else {
                        // The failure is logged with the server's message, and the same message is
                        // shown in an alert.
                        Utilities.logI("Mobile otp validation screen : Resending email to get otp code API failed message is : "+message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // No status field shows the generic failure text.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }

            } catch (Exception ex) {
                // Exceptions are logged with their message and a stack trace, then shown as a
                // timeout alert on the main thread.
                Utilities.logI("Mobile otp validation screen : Resending email to get otp code API failed timeout  : "+ex.getLocalizedMessage());
                ex.printStackTrace();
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
