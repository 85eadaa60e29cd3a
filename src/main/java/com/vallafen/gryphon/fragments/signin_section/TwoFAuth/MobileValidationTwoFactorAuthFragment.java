/*
 * Runs the screen that turns on two-step verification. The user picks a country from a bundled
 * JSON list and enters a phone number, asks the server to send a code by SMS or email, and then
 * types the code, which is checked against the server. Three panels stand for the three steps:
 * number entry, code entry and completion, and the code switches between them. Each network action
 * runs on its own single-thread executor, between a task that shows progress and one that hides
 * it. Fields such as the phone number, country code, otp_secret and otp_method carry state from
 * the send step to the validate step. The "from" argument decides what back, cancel and done do.
 */
package com.vallafen.gryphon.fragments.signin_section.TwoFAuth;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.vallafen.gryphon.adapters.signin.CountryListAdapter;
import com.vallafen.gryphon.datamodels.generic.SelectCountry;
import com.vallafen.gryphon.tasks.GetFirmWareVersionTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.otpview.OtpView;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both listeners of CountryListAdapter, so the country picker dialog reports the chosen
 * entry and the filtered row count back here.
 */
public class MobileValidationTwoFactorAuthFragment extends Fragment implements CountryListAdapter.ContactsAdapterListener, CountryListAdapter.ContactsAdapterGetCountListener
{
    /**
     * Cached in onCreateView; every background task, UI post and preference call goes through it.
     */
    Activity thisActivity;

    /**
     * Found inside the country dialog each time showCountryList runs, so it stays null until the
     * picker has been opened once; onGetListCount checks for that.
     */
    TextView lblNoHistory;

    Fragment thisFragment;
    View rootView;
    Unbinder unbinder;
    /**
     * The code read from otp_view; ValidateVerificationCodeTask sends it as otp_code.
     */
    String strCode = "";
    /**
     * Captured untrimmed from txtMobileNumber only when Send Code is tapped; the resend actions
     * reuse whatever value was stored last.
     */
    String strMobileNumber = "";

    /**
     * Filled from the send-code response and posted back with the entered code during validation;
     * stays empty if the response carries no otp_secret.
     */
    String otp_secret = "";

    /**
     * Dial code with every "+" removed, e.g. "+1" from the country label becomes "1".
     */
    String strMobileCountryCode = "";
    /**
     * Value of the "from" argument; the code compares it with "UserAcccount", "pairing" and
     * "HomeActivity", and any other value takes the default branches.
     */
    String str_from = "";
    /**
     * Set only after a send succeeds, so validation stores settings for the method whose code was
     * actually delivered.
     */
    String otp_method = "";

    @BindView(R.id.lblCompletedMessage)
    TextView lblCompletedMessage;

    @BindView(R.id.lblCompletedMessageNumber)
    TextView lblCompletedMessageNumber;
    Resources res;

    /**
     * Replaced with a new adapter every time the picker dialog opens.
     */
    CountryListAdapter countryListAdapter;

    /**
     * Null until showCountryList first runs; onContactSelected dismisses it.
     */
    Dialog dialogCountry;

    @BindView(R.id.lblCodeSentTo)
    TextView lblCodeSentTo;

    @BindView(R.id.lblMobileCountryCode)
    TextView lblMobileCountryCode;

    @BindView(R.id.lblCountry)
    TextView lblCountry;

    @BindView(R.id.txtMobileNumber)
    EditText txtMobileNumber;

    @BindView(R.id.llCountry)
    LinearLayout llCountry;

    @BindView(R.id.lblSendCode)
    TextView lblSendCode;

    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.lblCancel)
    TextView lblCancel;
    @BindView(R.id.lblDone)
    TextView lblDone;

    @BindView(R.id.lblResendCode)
    TextView lblResendCode;

    @BindView(R.id.lblResendCodeonEmail)
    TextView lblResendCodeonEmail;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * The three step panels; the code keeps one of them visible at a time and hides the other two.
     */
    @BindView(R.id.rlMobileValidation)
    RelativeLayout rlMobileValidation;
    @BindView(R.id.rlOTPValidation)
    RelativeLayout rlOTPValidation;
    @BindView(R.id.rl2FactorCompleted)
    RelativeLayout rl2FactorCompleted;

    @BindView(R.id.rlCountry)
    RelativeLayout rlCountry;


    @BindView(R.id.otp_view)
    OtpView otp_view;

    /**
     * Rebuilt from the asset on every init call and handed to each new CountryListAdapter.
     */
    private List<SelectCountry> countryList;

    /**
     * The inflated view is kept in rootView and reused on later calls. Returning from the back
     * stack therefore gets the same views, with their panel visibility intact, and ButterKnife
     * binds the fields to it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {

        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();

        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_mobileotptwofactorauth, container, false);

        }
        unbinder = ButterKnife.bind(this, rootView);


        // Status and navigation bar colours are set only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = thisActivity.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }


        init(rootView);


        return rootView;
    }


    /**
     * Wires listeners, reads the arguments, chooses the starting panel, loads the country list and
     * attaches the OTP watcher. It runs on every onCreateView, so each step is written to be safe
     * to repeat on a reused view.
     */
    void init(View view)
    {

        // Each view gets its own OnClick instance, but they all share one switch on the view id.
        lblSendCode.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        lblResendCode.setOnClickListener(new OnClick());
        lblResendCodeonEmail.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblDone.setOnClickListener(new OnClick());
        rlCountry.setOnClickListener(new OnClick());
        llCountry.setOnClickListener(new OnClick());

        // The SMS resend is styled as the filled button and the email option is shown. lblNext is
        // hidden, so on this screen the code is normally submitted by txtOTPTextWatcher.
        lblResendCode.setText(thisActivity.getResources().getString(R.string.resend_code_on_phone));
        lblResendCodeonEmail.setVisibility(View.VISIBLE);
        lblNext.setVisibility(View.GONE);
        lblResendCode.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
        lblResendCode.setTextColor(thisActivity.getResources().getColor(R.color.white));



        // If reading the arguments throws, the exception is swallowed and str_from stays "", which
        // selects the default behaviour everywhere.
        try
        {
            if (getArguments() != null)
            {
                str_from = getArguments().getString("from");
            }
        }
        catch (Exception ex)
        {

        }

        // The root view has to hold focus to receive key events for the back-key handling below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // An ACTION_DOWN back press is always consumed. It is forwarded to the back
                    // arrow only when the arrow is visible, so on a step with the arrow hidden,
                    // such as the completion panel, back does nothing.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (frmBackArrow.getVisibility() == View.VISIBLE)
                        {
                            frmBackArrow.performClick();
                        }
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
        });

        Utilities.logI("MobileValidationTwoFactorAuthFragment screen opened");
        // With no "oldInstance" key, the screen starts at the number-entry panel. With the key
        // present, the panels keep whatever state the reused rootView already had.
        if (!getArguments().containsKey("oldInstance"))
        {
            rlMobileValidation.setVisibility(View.VISIBLE);
            rlOTPValidation.setVisibility(View.GONE);
            rl2FactorCompleted.setVisibility(View.GONE);

            // Only when opened from the account screen is the back arrow offered on the first
            // step.
            if (str_from.equals("UserAcccount"))
            {

                frmBackArrow.setVisibility(View.VISIBLE);
            }
        }

        // Each array element must have "name", "dial_code" and "code". The first missing key or
        // parse failure is logged, and the list keeps only the entries added before it.
        countryList = new ArrayList<>();
        try
        {
            JSONArray jsonArray = new JSONArray(loadJSONFromAsset());

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject obj_ip_reply = jsonArray.getJSONObject(i);


                String strCountryName = obj_ip_reply.getString("name");
                String strCountryDialCode = obj_ip_reply.getString("dial_code");
                String strCountryCode = obj_ip_reply.getString("code");

                SelectCountry objCountryList = new SelectCountry();
                objCountryList.country_name = strCountryName;
                objCountryList.country_dial_code = strCountryDialCode;
                objCountryList.country_code = strCountryCode;

                countryList.add(objCountryList);
            }
            Utilities.logI("Country list size : " + countryList.size());
        }
        catch (Exception ex)
        {
            Utilities.logErrors(" loading the country list :" + ex.getLocalizedMessage());
        }

        // Pressing Done on the keyboard acts like tapping Send Code. Returning false leaves the
        // editor's default handling in place.
        txtMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    lblSendCode.performClick();
                }
                return false;
            }
        });


        // Clearing the OTP field starts each pass empty. Removing the watcher before adding it
        // keeps repeated init calls on the reused view from stacking duplicate listeners.
        otp_view.setText("");
        otp_view.removeTextChangedListener(txtOTPTextWatcher);
        otp_view.addTextChangedListener(txtOTPTextWatcher);

    }

    /**
     * Only afterTextChanged does work. Programmatic clears, as after a successful send, also pass
     * through it, but a length of 0 never triggers validation.
     */
    protected TextWatcher txtOTPTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence beforSeq, int start, int before, int count)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSeq, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable edtMblNum)
        {
            // validate automatically once all six digits are entered
            if (otp_view.getText().toString().trim().length() == 6)
            {
                Utilities.hideSoftKeyboard(thisActivity);
                actionValidateCode();
            }
        }
    };


    /**
     * The host's bottom bar is hidden while this screen is showing, but only when the host is
     * HomeActivity.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (thisActivity instanceof HomeActivity)
        {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the adapter when a row is tapped. It copies the entry's name and dial code into
     * the labels and closes the picker; Send Code later strips the "+" from the dial code label.
     */
    @Override
    public void onContactSelected(final SelectCountry contact)
    {

        thisActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Utilities.hideSoftKeyboard(thisActivity);
                lblCountry.setText(contact.country_name);
                lblMobileCountryCode.setText(contact.country_dial_code);
                dialogCountry.dismiss();

            }
        });
        Utilities.logI(contact.country_name + "    " + contact.country_dial_code);
    }

    /**
     * The adapter reports the row count after filtering, and a count of 0 shows the empty label.
     * Nothing happens if the dialog or its label was never created.
     */
    @Override
    public void onGetListCount(final int count)
    {

        Utilities.logI(" onGetListCount " + count);
        thisActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (dialogCountry != null)
                {
                    if (lblNoHistory != null)
                        if (count == 0)
                        {
                            lblNoHistory.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            lblNoHistory.setVisibility(View.GONE);
                        }
                }
            }
        });
    }

    /**
     * Builds the "yes" action for the cancel confirmation dialogs; lblDone runs the same steps
     * directly.
     */
    public Runnable aproc()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // For pairing, a single thread runs the queued tasks in order: show loading, run
                // GetFirmWareVersionTask, restart HomeActivity with from=Sign and finish this
                // activity, then end loading.
                if (str_from.equals("pairing"))
                {
                    ExecutorService es = Executors.newSingleThreadExecutor();
                    es.submit(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            Utilities.logI("Pairing setup done, MobileValidationTwoFactorAuthFragment screen clicked on cancel button and calling for firmware check API");
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                        }
                    });
                    es.submit(new GetFirmWareVersionTask(thisActivity));
                    es.submit(new Runnable()
                    {
                        public void run()
                        {
                            thisActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    Intent loginIntent = new Intent(thisActivity, HomeActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("from", "Sign");
                                    loginIntent.putExtras(b);
                                    thisActivity.startActivity(loginIntent);
                                    thisActivity.finish();

                                }
                            });
                        }
                    });
                    es.submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    es.shutdown();
                }
                else
                {
                    // For every other source, two back-stack entries are popped.
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        };
    }

    /**
     * The "no" action passed to DialogHandler; its runnable does nothing.
     */
    public Runnable bproc()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {

            }
        };
    }



    /* ########################### Actions ######## starts ###################### */

    void actionSendCode(final String msg, String strotpmethod)
    {

        // No connection means an alert and no request. An empty strMobileNumber makes the call do
        // nothing without any message, and that applies to the email resend too, since it checks
        // the same field.
        if (!Utilities.haveInternet(thisActivity))
        {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        }
        else
        {
            if (!strMobileNumber.equals(""))
            {
                // A single-thread executor runs the three tasks in submission order. The progress
                // indicator is posted before the request starts, and it is hidden only after the
                // request and any result posts it made.
                ExecutorService es9 = Executors.newSingleThreadExecutor();
                es9.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageProgress.startLoading(thisActivity, msg);
                                Utilities.hideSoftKeyboard(thisActivity);
                            }
                        });
                    }
                });

                es9.submit(new SendVerificationCodeTask(strotpmethod));
                es9.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                });


                es9.shutdown();
            }
        }
    }

    /**
     * Takes the current OTP text into strCode and, if it passes the checks, verifies it on a
     * background thread between progress show and hide. Both callers already require six
     * characters, so the local check only rejects codes shorter than 3.
     */
    void actionValidateCode()
    {
        strCode = otp_view.getText().toString().trim();
        if (strCode.length() < 3)
        {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
        }
        else
        {

            if (!Utilities.haveInternet(thisActivity))
            {
                Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            }
            else
            {

                // Same ordering scheme as actionSendCode: show progress, run
                // ValidateVerificationCodeTask, then hide progress, all on one thread.
                ExecutorService es1 = Executors.newSingleThreadExecutor();
                es1.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.verifying_code));
                                Utilities.hideSoftKeyboard(thisActivity);

                            }
                        });
                    }
                });
                es1.submit(new ValidateVerificationCodeTask());
                es1.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                });
                es1.shutdown();
            }
        }
    }

    /* API Call requesting a 2FA code */
    class SendVerificationCodeTask implements Runnable
    {
        /**
         * Per-request results. message is set on the worker thread and later read by the UI
         * runnables this task posts.
         */
        String strResponse = "";
        String status = "";
        String message = "";

        String otpMethod = "";

        /**
         * otpMethod is "sms" or "email", depending on which button started the request.
         */
        public SendVerificationCodeTask(String strotpmethod)
        {
            otpMethod = strotpmethod;
        }

        @Override
        public void run()
        {
            Utilities.logI("MobileValidationTwoFactorAuthFragment screen : sending mobile OTP enable-request API call");
            try
            {
                // The endpoint URL is the server base string joined to the enable-request path
                // string.
                String strAPIBasePath = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strAPIFormPath = thisActivity.getResources().getString(R.string.enable_request_2fa);

                ArrayList<FormDataModel> form_data_list = new ArrayList<>();
                // otp_method is always sent; country_code and phone_number are added only for
                // "sms".
                form_data_list.add(new FormDataModel("otp_method", otpMethod));
                if (otpMethod.equals("sms"))
                {
                    form_data_list.add(new FormDataModel("country_code", strMobileCountryCode));
                    form_data_list.add(new FormDataModel("phone_number", strMobileNumber));
                }

                /* Headers Details  */
                ArrayList<FormDataModel> form_data_list_header = new ArrayList<>();
                form_data_list_header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token from ApplicationPreferences is sent as the Authorization header
                // value as it is.
                form_data_list_header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHelper = new OkHttpHelper(thisActivity);
                okHelper.setConnectionTimeout(15);
                okHelper.setWriteTimeout(15);
                okHelper.setReadTimeout(15);
                okHelper.setApiUrl(strAPIBasePath + strAPIFormPath);
                okHelper.setHeaders(form_data_list_header);
                okHelper.setParameters(form_data_list);
                okHelper.setMediaType(MultipartBody.FORM);
                okHelper.setMethod("post");
                // Blocks this executor thread until the response body arrives; any failure lands
                // in the catch below.
                strResponse = okHelper.execute();

                // the response carries the otp_secret, so its body is not logged
                Utilities.logI("user-two-fa-login-request response received");


                // A body that isn't a JSON object throws here and is reported with the timed-out
                // message.
                JSONObject obj = new JSONObject(strResponse);

                if (obj.has("status"))
                {
                    status = obj.getString("status");

                    if (obj.has("message"))
                        message = obj.getString("message");

                    // Written from the worker thread into the fragment field that
                    // ValidateVerificationCodeTask reads later on the same executor pattern.
                    if (obj.has("otp_secret"))
                        otp_secret = obj.getString("otp_secret");

                    // On "ok" the UI clears the OTP field, shows the server message, records the
                    // method, and moves to the code-entry panel with the back arrow visible.
                    if (status.equals("ok"))
                    {

                        Utilities.logI("MobileValidationTwoFactorAuthFragment screen : send OTP verification success and the message is : " + "New code sent to your phone");
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    otp_view.setText("");
                                }
                                catch (Exception ex)
                                {

                                }
                                Utilities.showAlert(thisActivity, message);
                                otp_method = otpMethod;
                                if (otpMethod.equals("sms"))
                                {
                                    // SMS destination text is a newline, "+", the code and the
                                    // number joined, e.g. "1" and "5550100" give "+15550100" on
                                    // its own line.
                                    lblCodeSentTo.setText("\n" + "+"+strMobileCountryCode + strMobileNumber);
                                }
                                else
                                {
                                    lblCodeSentTo.setText("\n" + ApplicationPreferences.getUserEmail(thisActivity));
                                }
                                rlMobileValidation.setVisibility(View.GONE);
                                rlOTPValidation.setVisibility(View.VISIBLE);
                                rl2FactorCompleted.setVisibility(View.GONE);
                                frmBackArrow.setVisibility(View.VISIBLE);

                            }
                        });

                    }
                    else
                    {
                        // A non-"ok" status resets the saved 2FA attempt data and shows the
                        // server's message; the panel does not change.
                        Utilities.logI("MobileValidationTwoFactorAuthFragment screen : send OTP verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                store2FADateFailed();
                                Utilities.showAlert(thisActivity, message);

                            }
                        });
                    }
                }
                else
                {
                    // A response without "status" gets the same reset and a generic failure alert.
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            store2FADateFailed();
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));

                        }
                    });
                }
            }
            catch (Exception ex)
            {
                // Network errors, timeouts and JSON errors all reach this branch, and the user
                // always sees the request-timed-out text.
                Utilities.logI("MobileValidationTwoFactorAuthFragment screen : send OTP verification failed timeout  : " + ex.getLocalizedMessage());
                ex.printStackTrace();

                thisActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        store2FADateFailed();
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }

    }


    /**
     * The switch on msg.what has no cases, so every message only reaches the base handler.
     */
    Handler mHanlder = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {

            }
        }
    };


    /* API Call verifying the entered 2FA code */
    class ValidateVerificationCodeTask implements Runnable
    {
        /**
         * Per-request results, read by the UI runnables this task posts.
         */
        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run()
        {
            Utilities.logI("MobileValidationTwoFactorAuthFragment screen validating OTP verification API Call");

            try
            {
                String strAPIBasePath = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strAPIFormPath = thisActivity.getResources().getString(R.string.enable_verification_2fa);

                ArrayList<FormDataModel> form_data_list = new ArrayList<>();
                // Sends the secret from the earlier send-code response together with the code in
                // strCode.
                form_data_list.add(new FormDataModel("otp_secret", otp_secret));
                form_data_list.add(new FormDataModel("otp_code", strCode));
                /* Headers Details  */
                ArrayList<FormDataModel> form_data_list_header = new ArrayList<>();
                form_data_list_header.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                form_data_list_header.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHelper = new OkHttpHelper(thisActivity);
                okHelper.setConnectionTimeout(15);
                okHelper.setWriteTimeout(15);
                okHelper.setReadTimeout(15);
                okHelper.setApiUrl(strAPIBasePath + strAPIFormPath);
                okHelper.setHeaders(form_data_list_header);
                okHelper.setParameters(form_data_list);
                okHelper.setMediaType(MultipartBody.FORM);
                okHelper.setMethod("post");
                strResponse = okHelper.execute();


                JSONObject obj = new JSONObject(strResponse);

                if (obj.has("status"))
                {
                    status = obj.getString("status");

                    if (obj.has("message"))
                        message = obj.getString("message");


                    Utilities.logI("MobileValidationTwoFactorAuthFragment screen validating OTP verification API Call status : " + status + "   message  : " + message);

                    // On success, the completion panel is shown, and the back arrow is hidden and
                    // disabled, which also makes the back key do nothing. Two-step verification is
                    // then saved as enabled.
                    if (status.equals("ok"))
                    {

                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                rlMobileValidation.setVisibility(View.GONE);
                                rlOTPValidation.setVisibility(View.GONE);
                                rl2FactorCompleted.setVisibility(View.VISIBLE);
                                frmBackArrow.setVisibility(View.GONE);

                                frmBackArrow.setEnabled(false);
                                ApplicationPreferences.setTwoFactorAuthentication(thisActivity, "true");
                                // This branches on otp_method, not otpMethod. SMS stores the
                                // country code and number and shows "+code number". Email stores
                                // an empty country code and "NA" as the number, shows the user's
                                // email and swaps in the email message.
                                if (otp_method.equals("sms"))
                                {
                                    ApplicationPreferences.setCountryCode(thisActivity, strMobileCountryCode);
                                    ApplicationPreferences.setMobileNumber(thisActivity, strMobileNumber);
                                    lblCompletedMessageNumber.setText("+" + strMobileCountryCode + strMobileNumber);
                                }
                                else
                                {
                                    ApplicationPreferences.setCountryCode(thisActivity, "");
                                    ApplicationPreferences.setMobileNumber(thisActivity, "NA");
                                    lblCompletedMessageNumber.setText(ApplicationPreferences.getUserEmail(thisActivity));
                                    lblCompletedMessage.setText(thisActivity.getResources().getString(R.string.setup_2step_verify_email_id));
                                }


                            }
                        });

                    }
                    else
                    {

                        // A rejected code leaves the code-entry panel in place, resets the attempt
                        // data and shows the server message.
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                store2FADateFailed();
                                Utilities.showAlert(thisActivity, message);

                            }
                        });
                    }
                }
                else
                {
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            store2FADateFailed();
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));

                        }
                    });
                }
            }
            catch (Exception ex)
            {
                // As with sending, every exception here is shown as a timed-out request.
                Utilities.logI("MobileValidationTwoFactorAuthFragment screen validating OTP verification API Call timeout : " + ex.getLocalizedMessage());
                ex.printStackTrace();

                thisActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        store2FADateFailed();
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }


    /**
     * Called on the UI thread from every failure branch of both tasks. It clears "2FADateTime" and
     * sets "2FANoofTimes" to 1 in the private "MyPrefs" file. commit writes synchronously, and any
     * exception is ignored.
     */
    void store2FADateFailed()
    {
        try
        {

            SharedPreferences settings = thisActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("2FADateTime", "");
            editor.putInt("2FANoofTimes", 1);
            editor.commit();
        }
        catch (Exception ex)
        {

        }
    }


    /* ########################### Actions ######## End ###################### */

    /* COUNTRY CODES LIST */

    public String loadJSONFromAsset()
    {
        // Reads country_list.json into a buffer sized by available() and decodes it as UTF-8; it
        // returns null when the asset cannot be opened or read.
        String json = null;
        try
        {
            InputStream is = thisActivity.getAssets().open("country_list.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        }

        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /* END COUNTRY CODES LIST */

    @SuppressWarnings("deprecation")
    void showCountryList()
    {
        // A new full-screen dialog is built on every call, so listeners and adapter always refer
        // to the current dialog.
        dialogCountry = new Dialog(thisActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCountry.setContentView(R.layout.fragment_mobilecountrylist);
        dialogCountry.setCancelable(true);
        dialogCountry.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // This lblCancel and the frmBackArrow below are locals that hide the fragment fields of
        // the same names; they refer to the dialog's own views and only dismiss it.
        TextView lblCancel = (TextView) dialogCountry.findViewById(R.id.lblCancel);
        lblCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogCountry.dismiss();
            }

        });
        FrameLayout frmBackArrow = (FrameLayout) dialogCountry.findViewById(R.id.frmBackArrow);
        frmBackArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogCountry.dismiss();
            }

        });

        RecyclerView rlCountryList = (RecyclerView) dialogCountry.findViewById(R.id.rlCountryList);
        // Stored in the field so onGetListCount can toggle it as filter results arrive.
        lblNoHistory = (TextView) dialogCountry.findViewById(R.id.lblNoHistory);
        // The fragment is passed twice, once as the selection listener and once as the count
        // listener.
        countryListAdapter = new CountryListAdapter(thisActivity, countryList, this, this);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(thisActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlCountryList.setLayoutManager(mLayoutManager);
        rlCountryList.setAdapter(countryListAdapter);

        final EditText txtCountrySearch = (EditText) dialogCountry.findViewById(R.id.txtCountrySearch);
        // Every edit re-filters the adapter with the trimmed search text, and the resulting row
        // count comes back through onGetListCount.
        txtCountrySearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                countryListAdapter.getFilter().filter(txtCountrySearch.getText().toString().trim());

            }
        });

        dialogCountry.show();


    }


    /**
     * One handler for every clickable view on the screen, dispatching on the view id.
     */
    class OnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {
                // Both country views hide the keyboard and open a fresh picker dialog.
                case R.id.rlCountry:
                case R.id.llCountry:
                {
                    Utilities.hideSoftKeyboard(thisActivity);
                    showCountryList();

                }
                break;

                // From the account screen, back on the code panel returns to number entry and the
                // arrow stays visible; on any other panel it asks to confirm cancelling. For other
                // sources it only steps back from the code panel and hides the arrow.
                case R.id.frmBackArrow:
                {
                    if (str_from.equals("UserAcccount"))
                    {
                        if (rlOTPValidation.getVisibility() == View.VISIBLE)
                        {
                            rlOTPValidation.setVisibility(View.GONE);
                            rlMobileValidation.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Utilities.hideSoftKeyboard(thisActivity);

                            String strMessage = res.getString(R.string.two_fa_cancel_message);
                            new DialogHandler().Confirm(thisActivity, "", strMessage, thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aproc(), bproc());
                        }
                    }
                    else
                    {
                        if (rlOTPValidation.getVisibility() == View.VISIBLE)
                        {
                            rlOTPValidation.setVisibility(View.GONE);
                            rlMobileValidation.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                // Finishes setup: pairing runs the firmware check and restarts HomeActivity, and
                // every other source pops two back-stack entries, matching aproc.
                case R.id.lblDone:
                {
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (str_from.equals("pairing"))
                    {
                        ExecutorService es = Executors.newSingleThreadExecutor();
                        es.submit(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                Utilities.logI("Pairing setup done, MobileValidationTwoFactorAuthFragment screen clicked on 2FA setup done button and calling for firmware check API");
                                MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                            }
                        });
                        es.submit(new GetFirmWareVersionTask(thisActivity));
                        es.submit(new Runnable()
                        {
                            public void run()
                            {
                                thisActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {

                                        Intent loginIntent = new Intent(thisActivity, HomeActivity.class);
                                        Bundle b = new Bundle();
                                        b.putString("from", "Sign");
                                        loginIntent.putExtras(b);
                                        thisActivity.startActivity(loginIntent);
                                        thisActivity.finish();


                                    }
                                });
                            }
                        });
                        es.submit(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        es.shutdown();
                    }
                    else
                    {
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                    }
                }
                break;
                // Pairing and HomeActivity sources get the "not now" wording; both wordings lead
                // to aproc on yes.
                case R.id.lblCancel:
                {

                    String strMessage = res.getString(R.string.two_fa_cancel_message);
                    if (str_from.equals("pairing") || str_from.equals("HomeActivity"))
                    {
                        strMessage = res.getString(R.string.two_fa_notnow_message);
                    }

                    new DialogHandler().Confirm(thisActivity, "", strMessage, thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aproc(), bproc());

                }
                break;


                // Resends by SMS using the number and country code saved at the last Send Code
                // tap.
                case R.id.lblResendCode:
                {
                    Utilities.hideSoftKeyboard(thisActivity);
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code), "sms");

                }
                break;

                // Requests the code by email; actionSendCode still needs strMobileNumber to be
                // non-empty.
                case R.id.lblResendCodeonEmail: {
                    Utilities.hideSoftKeyboard(thisActivity);
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code), "email");

                }
                break;
                case R.id.lblSendCode:
                {
                    // The number is taken untrimmed, so spaces count toward the length check,
                    // while the country code has "+" removed and is trimmed.
                    strMobileNumber = txtMobileNumber.getText().toString();

                    strMobileCountryCode = lblMobileCountryCode.getText().toString().replace("+","").trim();
                    // Numbers shorter than 6 characters are rejected, e.g. "12345" shows the alert
                    // and "123456" is sent.
                    if ((strMobileNumber.length() == 0) || (strMobileNumber.length() < 6))
                    {

                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_mobile_num));
                    }
                    else
                    {
                        actionSendCode(thisActivity.getResources().getString(R.string.sending_code), "sms");
                    }
                }
                break;
                case R.id.lblNext:
                {
                    // Manual submit requires the full six characters before validating, a stricter
                    // rule than the under-3 check in actionValidateCode.
                    strCode = otp_view.getText().toString().trim();
                    if (strCode.length() < 6)
                    {

                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
                    }
                    else
                    {

                        Utilities.hideSoftKeyboard(thisActivity);
                        actionValidateCode();
                    }

                }
                break;
            }
        }
    }

}
