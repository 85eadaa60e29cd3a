/*
 * Runs the email step of sign-in. The user types a three-digit code that was mailed to the address
 * in the "email" argument, and the server checks it. On each onCreateView, init wires the click
 * and back-key handlers and fills the info text; for a "SignIn" flow it also requests a code once.
 * actionSendCode and actionValidateCode each queue three runnables on a new single-thread
 * executor: start the loader on the UI thread, run the network task, then end the loader, so the
 * three happen in that order. The tasks read the shared fields strUserName and strCode and post
 * every alert and navigation back to the UI thread.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.otpview.OtpView;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class EmailValidationFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblResendCode)
    TextView lblResendCode;
    @BindView(R.id.lblMobileCode)
    TextView lblMobileCode;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.lblOTPNotReceived)
    TextView lblOTPNotReceived;
    /**
     * Host activity, cached in onCreateView; the worker tasks use it for resources, preferences,
     * alerts and runOnUiThread.
     */
    Activity thisActivity;
    Fragment thisFragment;

    /*OTP view used to get the three-digit code sent to the user by mail*/
    @BindView(R.id.otp_view)
    OtpView otp_view;

    Resources res;
    @BindView(R.id.lblEmailInfo)
    TextView lblEmailInfo;

    Unbinder unbinder;

    /**
     * Kept across onCreateView calls, so returning from the back stack reuses the same view
     * instead of inflating a new one.
     */
    View rootView;

    /**
     * Email from the "email" argument; while it stays empty, actionSendCode does nothing.
     */
    String strUserName = "";
    /**
     * Filled by actionValidateCode just before ValidateVerificationCodeTask is queued; the task
     * sends this value.
     */
    String strCode = "";
    String strUserMobile = "";
    String strCountryCode = "";
    IntermediateProgressLoading progressLoading;
    /**
     * Guards the automatic send on open. init runs on every onCreateView, for example after coming
     * back from the mobile or support screen, but the code is requested only the first time for
     * this fragment instance.
     */
    private boolean codeRequestedOnOpen = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();

        /*Reuse the already inflated view if there is one*/
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_email_validation, container, false);
        }

        // Binding runs on every call, also for a reused view, so the bound fields always point at
        // the views inside rootView.
        unbinder = ButterKnife.bind(this, rootView);

        // From API 23 up, the status bar is made white and the navigation bar black_trans1.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for these colours to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // Must come after binding, because init sets listeners on the bound views and may start a
        // send.
        init(rootView);

        // Clearing drops any code left in a reused view. Removing the watcher before adding it
        // keeps a single copy attached, so a full code starts only one validation.
        otp_view.setText("");
        otp_view.removeTextChangedListener(txtOTPTextWatcher);
        otp_view.addTextChangedListener(txtOTPTextWatcher);

        return rootView;
    }

    /**
     * Sets up the listeners and the back-key redirect, then reads the arguments; it runs again on
     * every onCreateView.
     */
    void init(View rootView) {
        /*Set the click listeners*/
        lblNext.setOnClickListener(new OnClick());
        lblResendCode.setOnClickListener(new OnClick());
        lblMobileCode.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblOTPNotReceived.setOnClickListener(new OnClick());
        // lblOTPNotReceived starts hidden, and nothing in this class makes it visible again.
        lblOTPNotReceived.setVisibility(View.GONE);

        /*Set on key listener to enable the redirecting of the back button*/
        rootView.setFocusableInTouchMode(true);
        // The root view must hold focus to receive key events through its OnKeyListener.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // Only the key-down of Back is handled. It is consumed and acts like the back
                // arrow: hide the keyboard, then pop the back stack. Other keys and the key-up
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        Utilities.logI("Email Verification screen opened");
        // Stores "true" under the mobile-code preference while this screen is open; a successful
        // verification resets it to an empty string.
        ApplicationPreferences.setMobileCode(thisActivity, "true");

        /*Read the email and the flow type passed in the fragment arguments*/
        try
            {
                // Without arguments nothing is shown or sent. Any exception while reading them is
                // swallowed by the outer catch, so the screen still opens.
                if(getArguments()!=null)
                {

                    if (getArguments().containsKey("email")) {
                        strUserName = getArguments().getString("email");

                        try
                            {
                                // The HTML version puts two line breaks before the last sentence.
                                // If building it throws, the catch below joins the same strings as
                                // plain text with newlines.
                                lblEmailInfo.setText(Html.fromHtml("<p>"+thisActivity.getResources().getString(R.string.you_will_receive_an_email_with_a_code)+" ("+strUserName+")."+thisActivity.getResources().getString(R.string.please_enter_that_code_below)+".<br/><br/> "+thisActivity.getResources().getString(R.string.some_emails_clients_categorize)+"</p>"));
                            }
                        catch (Exception e)
                            {
                                lblEmailInfo.setText(thisActivity.getResources().getString(R.string.you_will_receive_an_email_with_a_code) + " (" + strUserName + "). " + thisActivity.getResources().getString(R.string.please_enter_that_code_below) + "\n\n " + thisActivity.getResources().getString(R.string.some_emails_clients_categorize));
                            }
                    }
                    if (getArguments().containsKey("type")) {
                        // Only the "SignIn" flow sends a code by itself; other flows wait for the
                        // resend link.
                        if (getArguments().getString("type").equals("SignIn") && !codeRequestedOnOpen) {
                            codeRequestedOnOpen = true;
                            actionSendCode(thisActivity.getResources().getString(R.string.sending_code));
                        }
                    }

                }
            }
        catch (Exception e)
            {

            }
    }

    /*Text change listener to the view used to get the OTP from the user*/
    protected TextWatcher txtOTPTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            /*When the user has entered the full OTP then automatically validate the details*/
            if (otp_view.getText().toString().trim().length() == 3) {
                //Now send the OTP for the verification to the server..
                actionValidateCode();
            }
        }
    };


    /**
     * Asks the server to mail a new code to strUserName; msg is the loader text, such as
     * sending_code on open or resending_code from the link. Without internet an alert is shown and
     * nothing is queued; with an empty email the method returns silently.
     */
    void actionSendCode(final String msg) {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }

        /*Send the email verification code*/
        if (!strUserName.equals("")) {
            // The single thread runs loader start, request and loader end strictly one after
            // another. The loader-end post reaches the UI queue after any alert the task posted.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            /*Start the loader*/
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
            /*Start the task*/
            executorService.submit(new SendVerificationCodeTask());
            /*Stop the loader*/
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
            // shutdown accepts no new tasks but still runs the three already queued, then frees
            // the thread.
            executorService.shutdown();
        }
    }

    /**
     * Sends the email as a form parameter by PUT to API_SERVER_URL plus resend_email_verification,
     * with the stored token as Authorization, and reports the outcome on the UI thread.
     */
    class SendVerificationCodeTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";

        String device_id = "";
        String mobile_device_token = "";

        @Override
        public void run() {
            Utilities.logI("Email Verification screen : sending email verification API call");
            try {
                String url_resend_mobile_code = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.resend_email_verification);
                ArrayList<FormDataModel> names = new ArrayList<>();
                names.add(new FormDataModel("email", strUserName.trim()));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url_resend_mobile_code);
                helper.setHeaders(headers);
                helper.setParameters(names);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");

                // Any exception from execute or from parsing the reply lands in the catch below,
                // which shows requestTimedOut whatever the cause.
                strResponse = helper.execute();

                // The reply must be a JSON object. A "status" of "ok" clears the OTP view and
                // shows the server message. Any other status shows the message, which is empty if
                // "message" is absent. A reply without "status" gets the generic
                // sendverification_failed_try_again alert.
                JSONObject jsonObjectRes = new JSONObject(strResponse);
                if (jsonObjectRes.has("status")) {
                    status = jsonObjectRes.getString("status");

                    if (jsonObjectRes.has("message")) {
                        message = jsonObjectRes.getString("message");
                    }

                    if (status.equals("ok")) {
                        Utilities.logI("Email Verification screen : send email verification success and the message is : New code sent to your mail");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the field lets the user type the newly mailed code from
                                // scratch.
                                otp_view.setText("");
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    } else {
                        Utilities.logI("Email Verification screen : send email verification failed message is : " + message);

                        //Show the message of the validation error...
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    //Error in response format
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }

            } catch (Exception e) {
                Utilities.logI("Email Verification screen : send email verification failed timeout  : " + e.getLocalizedMessage());
                e.printStackTrace();

                //Show time out error...
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }//End of SendVerificationCodeTask


    /**
     * Reads the trimmed code into strCode, checks its length and the connection, then queues the
     * same three-step sequence as actionSendCode with the verifying_code loader text. Fewer than
     * three characters shows enter_verification_code; a longer code is not rejected here.
     */
    void actionValidateCode() {
        strCode = otp_view.getText().toString().trim();

        if (strCode.length() < 3) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
            return;
        }

        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }

        /*Validate the email verification code*/
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        /*Start the loader*/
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
        /*Submit the task*/
        executorService.submit(new ValidateVerificationCodeTask());
        /*Stop the loader*/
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

    /**
     * Posts email and email_verification_code as a form to API_SERVER_URL plus email_verification,
     * with the token header, and picks the next screen from the reply.
     */
    class ValidateVerificationCodeTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {
            Utilities.logI("Email Verification screen : validating email and otp code verification API Call");
            try {
                String url_resend_mobile_code = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.email_verification);
                ArrayList<FormDataModel> names = new ArrayList<>();
                names.add(new FormDataModel("email", strUserName.trim()));
                // strCode is read here on the worker thread, after actionValidateCode set it on
                // the UI thread.
                names.add(new FormDataModel("email_verification_code", strCode));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url_resend_mobile_code);
                helper.setHeaders(headers);
                helper.setParameters(names);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");

                strResponse = helper.execute();

                // The reply is handled like the send task's. Status "ok" moves on, another status
                // shows the server message, and a missing status shows the generic failure alert.
                JSONObject jsonObjectRes = new JSONObject(strResponse);
                if (jsonObjectRes.has("status")) {
                    status = jsonObjectRes.getString("status");

                    if (jsonObjectRes.has("message")) {
                        message = jsonObjectRes.getString("message");
                    }

                    Utilities.logI("Email Verification screen : validating email and otp verification API Call status : " + status + " message " + message);

                    if (status.equals("ok")) {
                        // On success the mobile-code preference is cleared first. Then the stored
                        // device id decides the target: non-empty opens HomeActivity, empty
                        // replaces frmRoot with QrCodeSetupFragment.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Email successfully verified on server
                                ApplicationPreferences.setMobileCode(thisActivity, "");

                                /*A device id is already stored, so go to the home screen instead of the QR setup screen*/

                                if(!ApplicationPreferences.getDeviceID(thisActivity).equals("") )
                                {
                                    Utilities.showActivity(thisActivity,HomeActivity.class);
                                }
                                else
                                {
                                    // The QR setup fragment gets an empty bundle, and the
                                    // transaction is not added to the back stack, so Back from it
                                    // does not return here. This uses the fragment's own
                                    // getFragmentManager, while the click handlers use the
                                    // activity's.
                                    Bundle bundle = new Bundle();
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                                    qrCodeSetupFragment.setArguments(bundle);
                                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                                    transaction.commit();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }

            } catch (Exception e) {
                // Network and JSON errors both end here with the requestTimedOut alert; the third
                // queued runnable still ends the loader.
                Utilities.logI("Email Verification screen : validating email and otp verification API Call timeout : " + e.getLocalizedMessage());
                e.printStackTrace();

                //Show time out error...
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }

        }
    }//End of ValidateVerificationCodeTask

    /**
     * Serves every listener set in init by switching on the clicked view's id; ids without a case
     * are ignored.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                /*Resend the verification code by email*/
                case R.id.lblResendCode: {
                    //Code not received then send the email code again for verification..
                    Utilities.hideSoftKeyboard(thisActivity);
                    Utilities.logI("Email Verification screen : Resending otp code on email");
                    // Takes the same path as the automatic send, only with the resending_code
                    // loader text; the user can request a code any number of times.
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code));
                }
                break;

                /*Navigate to receive verification code on mobile screen*/
                case R.id.lblMobileCode: {
                    Utilities.logI("Email validation screen : navigate to receive otp on mobile screen");

                    // The partly entered code is dropped before leaving the screen.
                    otp_view.setText("");

                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    MobileRequestCodeFragment mobileRequestCodeFragment = new MobileRequestCodeFragment();
                    Bundle bundle = new Bundle();
                    // The trimmed email is passed on as the "email" argument.
                    bundle.putString("email",strUserName.trim().toString());
                    mobileRequestCodeFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, mobileRequestCodeFragment, "MobileRequestCodeFragment");
                    // Added to the back stack, so Back from the mobile screen returns to this
                    // fragment. It then reuses rootView and, because codeRequestedOnOpen is
                    // already set, sends no new code.
                    transaction.addToBackStack("MobileRequestCodeFragment");
                    transaction.commit();

                } break;

                /*Contact support to solve the query of the user*/
                case R.id.lblContactSupport:{
                        otp_view.setText("");
                        Utilities.logI("Email validation screen : navigate to contact support screen");

                        Bundle bundle = new Bundle();
                        // The support screen receives a fixed "type" string that names the
                        // problem.
                        bundle.putString("type", "Not received the Verification code");
                        FragmentManager fragmentManager = thisActivity.getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                        customerSupportFragment.setArguments(bundle);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, customerSupportFragment, "CustomerSupportFragment");
                        transaction.addToBackStack("CustomerSupportFragment");
                        transaction.commit();

                } break;

                /*Back button clicked on email verification screen*/
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Pops the top back-stack entry of the activity's manager, returning to the
                    // screen below; with an empty back stack nothing happens.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
