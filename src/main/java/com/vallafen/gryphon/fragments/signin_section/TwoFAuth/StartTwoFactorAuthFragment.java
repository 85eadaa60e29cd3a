/*
 * Runs the entry screen of two-factor setup: an intro panel, then a panel that shows the stored
 * email and asks for the current password. Clicks and the hardware back key all go through the
 * inner OnClick listener, which switches panels, opens a Yes/No dialog, navigates, or starts a
 * background check. A valid password is posted to the validation API by
 * PasswordVerificationCodeTask on a single-thread executor, queued between a loading-indicator
 * start and end so the three steps run in order. On success the task replaces this fragment with
 * MobileValidationTwoFactorAuthFragment. The "from" argument, read once in init(), controls the
 * back arrow, the "Not now" result and is passed to the next screen.
 */
package com.vallafen.gryphon.fragments.signin_section.TwoFAuth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.signin_section.ForgotPasswordFragment;
import com.vallafen.gryphon.tasks.GetFirmWareVersionTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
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

public class StartTwoFactorAuthFragment extends Fragment {
    /**
     * Root view, kept across onCreateView calls so a fragment restored from the back stack reuses
     * its earlier layout and panel state.
     */
    View v;
    Activity thisActivity;
    Fragment thisFragment;
    Unbinder unbinder;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.lblNotNow)
    TextView lblNotNow;
    @BindView(R.id.lblStart2Step)
    TextView lblStart2Step;
    @BindView(R.id.lblContinue)
    TextView lblContinue;
    @BindView(R.id.lblForgotPassword)
    TextView lblForgotPassword;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.rlStart2StepVerification)
    RelativeLayout rlStart2StepVerification;
    @BindView(R.id.rlEmailValidation)
    RelativeLayout rlEmailValidation;
    @BindView(R.id.txtEmail)
    TextView txtEmail;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    /**
     * Trimmed password typed by the user, set on Continue and read by PasswordVerificationCodeTask
     * on the worker thread.
     */
    String strCurrentPassword = "";
    Resources res;
    /**
     * Caller tag from the "from" argument; the code checks for "pairing" and "UserAcccount", and
     * any other value takes the default paths.
     */
    String str_from = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();
        // Inflating only when v is null keeps the existing view, with its visible panel and text,
        // when the fragment is shown again after being on the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_starttwofactorauth, container, false);
        }
        // Binding is repeated on every call so the @BindView fields point at v even when v was
        // reused.
        unbinder = ButterKnife.bind(this, v);
        // Status bar and navigation bar colours are set only on API 23 and above; older devices
        // keep the theme colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init(v);
        return v;
    }

    void init(View v) {
        Utilities.logI("Showing StartTwoFactorAuthFragment screen");
        lblNotNow.setOnClickListener(new OnClick());
        lblStart2Step.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblContinue.setOnClickListener(new OnClick());
        lblForgotPassword.setOnClickListener(new OnClick());
        try {
            // A missing "from" leaves str_from as "", so the equals checks below still work; any
            // exception while reading is ignored.
            if (getArguments() != null) {
                str_from = getArguments().getString("from");
            }
        } catch (Exception e) {

        }
        /*********Back Button Click*********/
        v.setFocusableInTouchMode(true);
        // The root view must hold focus to receive the key events handled by the listener below.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key is handled, so one press acts once. It is
                // routed through the back arrow's click handler, and the event is consumed even
                // when that handler does nothing, as it does unless str_from is "UserAcccount".
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // onPause stores "oldInstance" in the arguments, so panels and header are reset only on
        // first display. Returning from the back stack keeps whichever panel the user left open.
        if (getArguments() == null || !getArguments().containsKey("oldInstance")) {
            rlStart2StepVerification.setVisibility(View.VISIBLE);
            rlEmailValidation.setVisibility(View.GONE);
            lblHeader.setText(res.getString(R.string.making_gryphon_more_secured));
            // Coming from the account screen skips the intro: the back arrow appears and the
            // password panel opens at once.
            if (str_from.equals("UserAcccount")) {
                frmBackArrow.setVisibility(View.VISIBLE);
                rlStart2StepVerification.setVisibility(View.GONE);
                rlEmailValidation.setVisibility(View.VISIBLE);
                lblHeader.setText(res.getString(R.string.two_factor_authentication));
            }
        }

        // The email is refreshed from preferences on every init, even when the rest of the view
        // was reused.
        txtEmail.setText(ApplicationPreferences.getUserEmail(thisActivity));
        Utilities.logI("StartTwoFactorAuthFragment screen opened");
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action behaves like tapping Continue; returning false also
                // lets the default Done handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblContinue.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Action for the dialog's "No" button; its run() body is empty.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Action for the dialog's "Yes" button. From pairing it shows a loader, runs the
     * firmware-version task, opens HomeActivity with from="Sign" and finishes this activity. From
     * anywhere else it pops the back stack.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                if (str_from.equals("pairing")) {//Finish Yes
                    Utilities.logI("Showing StartTwoFactorAuthFragment screen: clicked NotNow Naviaging to Homescreen");
                    //call firmwarecheck  code
                    ExecutorService mExecutor = Executors.newSingleThreadExecutor();
                    // A single-thread executor runs its tasks one at a time in submission order,
                    // so the loader starts before GetFirmWareVersionTask runs, and navigation
                    // happens only after that task returns.
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.logI("Pairing setup done, 2FA screen clicked on NotNow button and calling for firmware check API");
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                        }
                    });

                    mExecutor.submit(new GetFirmWareVersionTask(thisActivity));
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Starting the activity is posted to the UI thread because this
                            // runnable runs on the executor's worker thread.
                            thisActivity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(thisActivity, HomeActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("from", "Sign");
                                            intent.putExtras(bundle);
                                            thisActivity.startActivity(intent);
                                            thisActivity.finish();
                                        }
                                    }
                            );

                        }
                    });
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown() stops new submissions only; the four tasks already queued still
                    // run to completion.
                    mExecutor.shutdown();
                } else {
                    Utilities.logI("Showing StartTwoFactorAuthFragment screen: clicked NotNow Naviaging to Previous screen");
                    // Outside pairing, "Not now" goes back to whatever fragment opened this one.
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // When hosted by HomeActivity, its bottom bar is hidden every time this screen resumes,
        // including a return from the back stack.
        if (thisActivity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) thisActivity;
            homeActivity.frmBottomBar.setVisibility(View.GONE);
        }
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblNotNow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    DialogHandler dialogHandler = new DialogHandler();
                    // The dialog gets the runnables themselves, so aproc() decides where to go
                    // only when "Yes" is pressed and reads str_from at that moment.
                    dialogHandler.Confirm(thisActivity, "",
                            res.getString(R.string.two_fa_notnow_message),
                            res.getString(R.string.yes),
                            res.getString(R.string.no),
                            aproc(), bproc());
                    break;
                case R.id.lblStart2Step: {
                    /*START THE TWO STEP VERIFICATION*/
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Switches from the intro panel to the password panel in place, without a
                    // fragment transaction, so Back does not return to the intro.
                    rlStart2StepVerification.setVisibility(View.GONE);
                    rlEmailValidation.setVisibility(View.VISIBLE);
                    lblHeader.setText(res.getString(R.string.two_factor_authentication));
                    break;
                }

                case R.id.frmBackArrow:
                    // The arrow is effective only for the account-screen entry; in other cases a
                    // tap, or the back key routed here, leaves the screen unchanged.
                    if (str_from.equals("UserAcccount")) {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblContinue:
                    // A trimmed empty password shows the blank-password alert. A non-empty one is
                    // rejected when its length is outside 6 to 32: "abc" (3) and a 40-character
                    // value are both refused, while "secret" (6) passes to the network check.
                    Utilities.hideSoftKeyboard(thisActivity);
                    //password screen
                        /*CHECK THE PASSWORD*/
                    /*GET VALUES*/
                    strCurrentPassword = txtPassword.getText().toString().trim();
                    ApplicationPreferences.getUserPassword(thisActivity);
                    /*VALIDATE*/
                    if (strCurrentPassword.equals("")) {
                        /*IF PASSWORD IS BLANK*/
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
                    } else if (!strCurrentPassword.equals("") && strCurrentPassword.length() > 32 || strCurrentPassword.length() < 6) {
                        /*IF PASSWORD IS TOO LESS THAN 6 CHARACTERS OR MORE THAN 32 CHARACTERS*/
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                    } else {
                        // Without a connection only an alert is shown and no request is queued.
                        if (Utilities.haveInternet(thisActivity)) {
                            // The same ordering as in aproc: the loader is shown on the UI thread,
                            // then the blocking request runs, then the loader is hidden on the UI
                            // thread.
                            ExecutorService mExecutor = Executors.newSingleThreadExecutor();
                            mExecutor.submit(new Runnable() {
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
                            // Runs synchronously on the executor thread, so the task that follows
                            // and ends the loader waits for the HTTP call to finish or fail.
                            mExecutor.submit(new StartTwoFactorAuthFragment.PasswordVerificationCodeTask());
                            mExecutor.submit(new Runnable() {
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
                            // Queued tasks still run after shutdown; a fresh executor is created
                            // on each Continue tap.
                            mExecutor.shutdown();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    }
                    break;
                case R.id.lblForgotPassword:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The stored email is pre-filled into the forgot-password screen only if it is
                    // non-empty, at most 64 characters and passes Utilities.ValidEmail; otherwise
                    // "" is sent and the user types it there.
                    String strUserName = ApplicationPreferences.getUserEmail(thisActivity);
                    try {
                        if (strUserName.equals("") || strUserName.length() > 64 || !Utilities.ValidEmail(strUserName)) {
                            //If invalid email, moving empty username . User enters username in forgot password
                            strUserName = "";
                        }
                    } catch (Exception e) {

                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", strUserName);
                    // The forgot-password screen replaces the content of frmRoot and is added to
                    // the back stack, so Back returns here and triggers onPause's "oldInstance"
                    // flag.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Fragment fragment = new ForgotPasswordFragment();
                    fragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction.replace(R.id.frmRoot, fragment, "ForgotPasswordFragment");
                    transaction.addToBackStack("ForgotPasswordFragment");
                    transaction.commit();
                    break;
                default:
                    break;
            }
        }
    }

    //Password verification for 2FA
    class PasswordVerificationCodeTask implements Runnable {
        /**
         * Per-request values; message stays "" when the response has no "message" key, and that
         * empty text is then what the failure alert shows.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";

        @Override
        public void run() {
            Utilities.logI("StartTwoFactorAuthFragment screen : sending PasswordVerificationCodeTask API call");
            try {/**********REQUEST AND RESPONSE**********/
                // The endpoint is built by concatenating two string resources, the server base and
                // the validate-password path.
                String api_server_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String path_url = thisActivity.getResources().getString(R.string.validate_password);
                /**********PARAMETERS**********/
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                params.add(new FormDataModel("password", strCurrentPassword));

                /**********HEADERS**********/
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored session token is sent as the Authorization header, and the password
                // travels as a form field.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                /**********HTTP CALL **********/
                OkHttpHelper http = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are each set to 15 in OkHttpHelper's units.
                http.setConnectionTimeout(15);
                http.setWriteTimeout(15);
                http.setReadTimeout(15);
                http.setApiUrl(api_server_url + path_url);

                http.setHeaders(headers);
                http.setParameters(params);
                http.setMediaType(MultipartBody.FORM);
                http.setMethod("post");

                // execute() blocks this worker thread until a response arrives; a failure or a
                // non-JSON body ends up in the catch block below.
                strResponse = http.execute();
                /********** LOGGING**********/
                Utilities.logI("user-two-fa-login-request strResponse  : " + strResponse);
                /**********JSON CALL**********/
                JSONObject jsonObject = new JSONObject(strResponse);
                /**********IF THERE IS RESPONSE**********/
                if (jsonObject.has("status")) {
                    // Only the exact status "ok" counts as success; any other value, such as
                    // "error", shows the server's message.
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    /********** IF STATUS IS OKAY**********/
                    if (status.equals("ok")) {
                        Utilities.logI("StartTwoFactorAuthFragment screen : password verification success " +
                                "and the message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //very next step will be sending message to mobile number
                                Bundle bundle = new Bundle();
                                // Passes the same caller tag on, so the mobile-validation step can
                                // keep the pairing versus account distinction.
                                bundle.putString("from", str_from);
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                Fragment fragment = new MobileValidationTwoFactorAuthFragment();
                                fragment.setArguments(bundle);
                                transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                transaction.replace(R.id.frmRoot, fragment, "MobileValidationTwoFactorAuthFragment");
                                transaction.addToBackStack("MobileValidationTwoFactorAuthFragment");
                                transaction.commit();
                            }
                        });
                    } else {
                        // The alert is posted to the UI thread; the loader is hidden separately by
                        // the next queued executor task.
                        Utilities.logI("StartTwoFactorAuthFragment screen : password verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }/********** IF SOMETHING WRONG**********/
                } else {
                    // A JSON reply without a "status" key is reported with the same timed-out
                    // message as a network failure.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (Exception e) {/********** IF SOMETHING WRONG**********/
                // Covers network errors, timeouts and JSON parse failures alike, always showing
                // the requestTimedOut alert.
                Utilities.logI("StartTwoFactorAuthFragment screen : send password verification failed timeout  : " + e.getLocalizedMessage());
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


    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            // Flags the arguments so the next onCreateView keeps the current panels instead of
            // resetting them; nothing is stored when the fragment has no arguments.
            getArguments().putBoolean("oldInstance", true);
        }
    }
}
