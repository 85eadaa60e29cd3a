/*
 * Runs the account settings screen: it reads the stored two-factor flag, email and phone number
 * from ApplicationPreferences and uses them to show or hide rows and fill labels. Taps go through
 * OnClick, which either pops the back stack or swaps a child fragment into frmRoot. Turning
 * two-factor off is a chain of steps. The password dialog from showPopup submits
 * PasswordVerificationCodeTask on a single-thread executor, between loading start and end
 * runnables. If the server answers "ok", the task dismisses the dialog on the UI thread and calls
 * trunOff2FA. trunOff2FA runs TurnOff2FATask the same way, and that task's success rewrites the
 * stored flag and the rows. The tasks and listeners share thisActivity, res, dialogView and
 * str_pass.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.StartTwoFactorAuthFragment;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * This is the class handles the Account Settings
 * Account settings include Change Email, Change Password, Phone Number and Two-Factor Authentication
 */

public class UserAccountSettingsFragment extends Fragment {

    /**
     * Set in onCreateView before init runs. Every listener and background task uses it for
     * resources, preferences and runOnUiThread, so no task may run before onCreateView.
     */
    Activity thisActivity;
    /**
     * Reassigned on each showPopup call. The OK listener reads the entered password from it, and
     * PasswordVerificationCodeTask dismisses it only after a successful check.
     */
    Dialog dialogView;
    /**
     * Visible only while two-factor is on (see init and TurnOff2FATask), so its click case can
     * fire only in that state.
     */
    @BindView(R.id.rlPhoneNumber)
    RelativeLayout rlPhoneNumber;
    @BindView(R.id.rlChangeEmail)
    RelativeLayout rlChangeEmail;
    @BindView(R.id.rlChangePassword)
    RelativeLayout rlChangePassword;
    /**
     * Shown exactly when rlPhoneNumber is hidden. The two rows and lbl2FAEnable always change
     * together.
     */
    @BindView(R.id.rlStart2StepVerification)
    RelativeLayout rlStart2StepVerification;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * Its tag, "selected" or "not_selected", is written by switch2FA and read by OnClick to choose
     * between asking for a password and opening two-factor setup.
     */
    @BindView(R.id.img2FA)
    ImageView img2FA;
    @BindView(R.id.lblPhoneNumber)
    TextView lblPhoneNumber;
    @BindView(R.id.lblCurrentEmail)
    TextView lblCurrentEmail;
    @BindView(R.id.lblChangePassword)
    TextView lblChangePassword;
    @BindView(R.id.lblChangeEmail)
    TextView lblChangeEmail;
    @BindView(R.id.lblStart2Step)
    TextView lblStart2Step;
    @BindView(R.id.lbl2FAEnable)
    TextView lbl2FAEnable;
    Resources res;
    /**
     * Kept across view recreation. The layout is inflated only while this is null, so coming back
     * from the back stack reuses the same view tree.
     */
    View rootView;
    Fragment thisFragment;
    /**
     * Last trimmed password typed into the dialog. It is overwritten on every OK tap.
     */
    String str_pass = "";
    Unbinder unbinder;


    /**
     * Order matters here: thisActivity and res must be set and the views bound before init,
     * because init reads both and attaches listeners to the bound fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_user_account, container, false);
        }
        // Binding runs on every call, even when rootView is reused, so the annotated fields always
        // point into the tree being returned.
        unbinder = ButterKnife.bind(this, rootView);

        // Runs only on API 23 and above; on older versions the bar colors are left unchanged. The
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag lets the window paint the bar colors set on the
        // next two lines.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);
        return rootView;
    }

    /*This function manage actions on View (Initializing listeners)*/
    void init(View view) {

        // Each view gets its own OnClick instance. The instances hold no state and dispatch only
        // on the clicked view's id.
        frmBackArrow.setOnClickListener(new OnClick());
        rlChangeEmail.setOnClickListener(new OnClick());
        rlChangePassword.setOnClickListener(new OnClick());
        img2FA.setOnClickListener(new OnClick());
        rlPhoneNumber.setOnClickListener(new OnClick());
        lblStart2Step.setOnClickListener(new OnClick());


        // The toggle is hidden whatever the stored state is. switch2FA below still sets its image
        // and tag.
        img2FA.setVisibility(View.INVISIBLE);

        // The root must be focusable and focused, or its key listener never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press triggers one pop instead of two (down
                // and up). Returning true consumes the event so the activity's default back
                // handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        // The flag is a string. Only the exact value "true" selects the enabled layout; "false",
        // "TRUE" or any other value selects the disabled one.
        if (ApplicationPreferences.getTwoFactorAuthentication(thisActivity).equals("true")) {
            rlPhoneNumber.setVisibility(View.VISIBLE);
            switch2FA(true);
            lbl2FAEnable.setVisibility(View.VISIBLE);
            rlStart2StepVerification.setVisibility(View.GONE);

        } else {
            rlPhoneNumber.setVisibility(View.GONE);
            switch2FA(false);
            lbl2FAEnable.setVisibility(View.INVISIBLE);
            rlStart2StepVerification.setVisibility(View.VISIBLE);
        }

        Utilities.logI("UserAccountSettingsFragment screen");
        // Each label is a resource word, " : ", then the stored value. For the phone, the country
        // code and number are joined with no separator, so "+1" and "5550100" give "+15550100".
        lblChangeEmail.setText(thisActivity.getResources().getString(R.string.email) + " : " + ApplicationPreferences.getUserEmail(thisActivity));
        lblPhoneNumber.setText(thisActivity.getResources().getString(R.string.phone_number) + " : " + ApplicationPreferences.getCountryCode(thisActivity) + ApplicationPreferences.getMobileNumber(thisActivity));

    }

    /**
     * Image and tag must change together, because OnClick decides the toggle's meaning from the
     * tag, not the image.
     */
    void switch2FA(boolean status) {
        if (status) {
            img2FA.setImageResource(R.drawable.on);
            img2FA.setTag("selected");
        } else {
            img2FA.setImageResource(R.drawable.off);
            img2FA.setTag("not_selected");
        }
    }


    /**
     * Returns a task that opens the same password popup as tapping the enabled toggle. Nothing is
     * shown until run() is called, and that must happen on the UI thread because it builds a
     * Dialog.
     */
    public Runnable aproc() {

        return new Runnable() {
            @Override
            public void run() {
                showPopup(res.getString(R.string.enter_gryphon_passowrd_turn_off_2fa));
            }
        };
    }

    public Runnable bproc() {

        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * The single-thread executor runs its three tasks strictly in submission order. TurnOff2FATask
     * blocks on its HTTP call, so endLoading runs only after a response or exception. shutdown()
     * lets the queued tasks finish and does not wait for them.
     */
    private void trunOff2FA() {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(new Runnable() {
            public void run() {
                MessageProgress.startLoading(thisActivity, res.getString(R.string.turning_off_2fa));
            }
        });


        executor.submit(new TurnOff2FATask(""));


        executor.submit(new Runnable() {
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });


        executor.shutdown();

    }


    /**
     * Every navigation case replaces frmRoot and adds the transaction to the back stack under the
     * same name as the fragment tag. The back arrow's popBackStack therefore returns from any of
     * them.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // The hardware back key also lands here, through performClick in init. The soft
                // keyboard is hidden before the pop.
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // Needs connectivity. A "selected" tag means two-factor is on, so the user is
                // asked for their password to turn it off. Otherwise two-factor setup opens with
                // "from" set to "HomeActivity".
                case R.id.img2FA:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        if (v.getTag().toString().equals("selected")) {
                            showPopup(res.getString(R.string.enter_gryphon_passowrd_turn_off_2fa));

                        } else {
                            Bundle args = new Bundle();
                            args.putString("from", "HomeActivity");

                            StartTwoFactorAuthFragment thisFrag = new StartTwoFactorAuthFragment();
                            thisFrag.setArguments(args);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            ft.replace(R.id.frmRoot, thisFrag, "StartTwoFactorAuthFragment");
                            ft.addToBackStack("StartTwoFactorAuthFragment");
                            ft.commit();
                        }

                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                // Opens the same setup fragment as the toggle, but without a connectivity check
                // and with a different "from" value that the receiving fragment can inspect.
                case R.id.lblStart2Step:
                    Bundle args = new Bundle();
                    args.putString("from", "UserAcccount");

                    StartTwoFactorAuthFragment thisFrag = new StartTwoFactorAuthFragment();
                    thisFrag.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, thisFrag, "StartTwoFactorAuthFragment");
                    ft.addToBackStack("StartTwoFactorAuthFragment");
                    ft.commit();
                    break;


                // The email and password screens are opened only when a connection check passes;
                // otherwise a no-internet alert is shown and nothing changes.
                case R.id.rlChangeEmail:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {

                        Bundle args3 = new Bundle();

                        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
                        ChangeEmailFragment frag3 = new ChangeEmailFragment();
                        frag3.setArguments(args3);
                        ft3.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft3.replace(R.id.frmRoot, frag3, "ChangeEmailFragment");
                        ft3.addToBackStack("ChangeEmailFragment");
                        ft3.commit();

                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.rlChangePassword:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {

                        Bundle args4 = new Bundle();

                        FragmentTransaction ft4 = getFragmentManager().beginTransaction();
                        ChangePasswordFragment frag4 = new ChangePasswordFragment();
                        frag4.setArguments(args4);
                        ft4.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft4.replace(R.id.frmRoot, frag4, "ChangePasswordFragment");
                        ft4.addToBackStack("ChangePasswordFragment");
                        ft4.commit();

                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                // Opens the phone number editor with no connectivity check. The row is GONE, and
                // so cannot be clicked, unless two-factor is on.
                case R.id.rlPhoneNumber:

                    Bundle args5 = new Bundle();

                    FragmentTransaction ft5 = getFragmentManager().beginTransaction();
                    ChangeMobileNumberFragment frag5 = new ChangeMobileNumberFragment();
                    frag5.setArguments(args5);
                    ft5.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft5.replace(R.id.frmRoot, frag5, "ChangeMobileNumberFragment");
                    ft5.addToBackStack("ChangeMobileNumberFragment");
                    ft5.commit();

                    break;
            }

        }
    }


    /**
     * Hides the host's bottom bar each time this screen resumes. The cast requires the host to be
     * HomeActivity, or it throws ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds a fresh dialog on each call and overwrites dialogView. Because the dialog is not
     * cancelable, only OK after a successful check or Cancel closes it.
     */
    void showPopup(String message) {

        dialogView = new Dialog(thisActivity);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setCancelable(false);
        dialogView.setContentView(R.layout.custom_dialog_edittext);
        // The transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView lbl = (TextView) dialogView.findViewById(R.id.lblSubHeader);
        lbl.setText(message);

        TextView btnOK = (TextView) dialogView.findViewById(R.id.lblOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText txtPass = (EditText) dialogView.findViewById(R.id.txtEnterFiled);
                str_pass = txtPass.getText().toString().trim();

                // Trimming means a whitespace-only entry counts as empty. The alert appears and
                // the dialog stays open for another try.
                if (str_pass.length() == 0) {

                    Utilities.showAlert(thisActivity, res.getString(R.string.please_enter_password));

                } else {

                    // Same ordered three-step executor as trunOff2FA. The dialog stays open during
                    // the call, so a failed check leaves it up for retry.
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.submit(new Runnable() {
                        public void run() {
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.turning_off_2fa));
                        }
                    });


                    executor.submit(new PasswordVerificationCodeTask(str_pass));


                    executor.submit(new Runnable() {
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });


                    executor.shutdown();


                }

            }
        });
        View lblView = dialogView.findViewById(R.id.lblView);
        lblView.setVisibility(View.VISIBLE);

        TextView btnCancel = (TextView) dialogView.findViewById(R.id.lblCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        dialogView.show();
    }

    /**
     * Runs on an executor thread and blocks on HTTP. Every UI effect is posted back through
     * runOnUiThread. The result fields are written on the worker thread before the UI runnables
     * that read them are posted.
     */
    class PasswordVerificationCodeTask implements Runnable {

        /**
         * Hold the latest response parts. message stays empty if the server omits it, so a failure
         * alert can then show an empty message.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";
        String strCurrentPassword = "";

        public PasswordVerificationCodeTask(String strCurrentPassword) {
            this.strCurrentPassword = strCurrentPassword;
        }

        @Override
        public void run() {
            Utilities.logI("UserAccountSettingsFragment screen : sending PasswordVerificationCodeTask API call");
            try {
                // The request address is the base server URL resource followed by the endpoint
                // path resource.
                String main_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API_URL = thisActivity.getResources().getString(R.string.validate_password);
                ArrayList<FormDataModel> parameter = new ArrayList<>();
                parameter.add(new FormDataModel("password", strCurrentPassword));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent as the Authorization value exactly as saved, with
                // nothing added.
                headers.add(new FormDataModel("Authorization",  ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(main_URL + API_URL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameter);
                okHttpHelper.setMediaType(okhttp3.MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                Utilities.logI("user-two-fa-login-request strResponse  : " + strResponse);
                // A body that is not JSON throws here. The catch below reports it as a timeout.
                JSONObject jsonobj = new JSONObject(strResponse);

                // A response without "status" gives a generic failure alert. An exact "ok" counts
                // as success, and any other status shows the server's message.
                if (jsonobj.has("status")) {
                    status = jsonobj.getString("status");
                    if (jsonobj.has("message")) {
                        message = jsonobj.getString("message");
                    }

                    if (status.equals("ok")) {
                        Utilities.logI("UserAccountSettingsFragment screen : password verification success and the message is : " + message);

                        // The dialog is dismissed only now, and the turn-off request starts from
                        // the UI thread on a new executor of its own.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogView.dismiss();
                                trunOff2FA();
                            }
                        });

                    } else {
                        Utilities.logI("UserAccountSettingsFragment screen : password verification failed message is : " + message);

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
                // Every exception lands here, including network errors, timeouts and JSON parsing
                // failures, and each is shown as a timed-out request.
                Utilities.logI("UserAccountSettingsFragment screen : send password verification failed timeout  : " + e.getLocalizedMessage());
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
     * Follows the same request and response handling as PasswordVerificationCodeTask, with a
     * different endpoint. On success it also changes the stored flag and the screen.
     */
    class TurnOff2FATask implements Runnable {

        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";
        String strCurrentPassword = "";

        public TurnOff2FATask(String strCurrentPassword) {
            this.strCurrentPassword = strCurrentPassword;
        }

        @Override
        public void run() {
            Utilities.logI("UserAccountSettingsFragment screen : sending TurnOff2FATask API call");
            try {
                String main_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API_URL = thisActivity.getResources().getString(R.string.turnff_2fa);
                ArrayList<FormDataModel> parameter = new ArrayList<>();
                parameter.add(new FormDataModel("", ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization",  ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(main_URL + API_URL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameter);
                okHttpHelper.setMediaType(okhttp3.MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                JSONObject jsonobj = new JSONObject(strResponse);

                if (jsonobj.has("status")) {
                    status = jsonobj.getString("status");
                    if (jsonobj.has("message")) {
                        message = jsonobj.getString("message");
                    }

                    if (status.equals("ok")) {
                        Utilities.logI("UserAccountSettingsFragment screen : TurnOff2FATask success and the message is : " + message);

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The stored flag is written first, so the next init shows the
                                // disabled layout. The same row states as init's else branch are
                                // then applied to the current views.
                                ApplicationPreferences.setTwoFactorAuthentication(thisActivity, "false");
                                switch2FA(false);
                                rlPhoneNumber.setVisibility(View.GONE);
                                lbl2FAEnable.setVisibility(View.INVISIBLE);
                                rlStart2StepVerification.setVisibility(View.VISIBLE);
                            }
                        });


                    } else {
                        Utilities.logI("UserAccountSettingsFragment screen : TurnOff2FATask failed message is : " + message);

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });

                    }

                } else {

                    // Unlike the verification task, a response with no "status" here is reported
                    // with the timed-out message.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logI("UserAccountSettingsFragment screen : TurnOff2FATask failed timeout  : " + e.getLocalizedMessage());
                e.printStackTrace();

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading indicator is still ended afterwards, because the executor's
                        // endLoading task runs once this task returns.
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                    }
                });

            }
        }
    }


}
