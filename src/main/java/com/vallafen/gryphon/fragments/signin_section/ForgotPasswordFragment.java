/*
 * Lets a user request a password reset by email. The screen pre-fills the address from its
 * arguments, checks it on submit, and posts it to the server on a single background thread. A
 * one-thread executor runs three tasks in strict order: show a progress message on the UI thread,
 * run the blocking request in ForgotPasswordTask, then end the progress message. The request reads
 * strUserName, which actionForgotPassword sets just before it queues the tasks, and results come
 * back to the UI thread as alerts or a confirm dialog. On success the dialog's OK action, built by
 * aproc, pops this screen and opens ChangePasswordUsingForgotPWDFragment with the same user name
 * and "from" value.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {
    /**
     * Host activity, cached in onCreateView; the worker thread uses it to post results back with
     * runOnUiThread.
     */
    Activity thisActivity;
    Resources res;
    Fragment thisFragment;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.lblSubmit)
    TextView lblSubmit;
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and
     * reused when the view is rebuilt, for example on return from the back stack.
     */
    View rootView;

    IntermediateProgressLoading progressLoading;

    /**
     * Shared between the UI thread and the worker. It holds the trimmed, validated address by the
     * time ForgotPasswordTask reads it, and aproc later passes it on to the next screen.
     */
    String strUserName = "";
    /**
     * Not used by this screen itself; it is only carried through to
     * ChangePasswordUsingForgotPWDFragment.
     */
    String from = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();


        // ButterKnife.bind still runs on every call, so the bound fields always point at the
        // reused view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_forgotpassword, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);


        // System bar colours are set only on API 23 and later; older devices keep the theme's
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);

        return rootView;
    }

    void init(View v) {

        lblSubmit.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());


        // The root view must be focusable and hold focus to receive key events at all.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press triggers one pop and not a second on
                // key up. Returning true consumes Back, so the activity's own Back handling does
                // not also run.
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

        // Callers must attach an arguments Bundle before showing this fragment. Both keys are
        // optional, and each falls back to an empty string.
        if (getArguments().containsKey("user_name")) {
            strUserName = getArguments().getString("user_name");
        }
        if (getArguments().containsKey("from")) {
            from = getArguments().getString("from");
        }

        if (strUserName.length() > 0) {
            txtUserName.setText(strUserName);
        }

        txtUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key acts like tapping Submit. Returning false leaves the
                // event unconsumed, so the IME's default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblSubmit.performClick();
                }
                return false;
            }
        });

        // If any character in the inserted range is whitespace, returning "" drops the whole
        // insertion; returning null accepts it unchanged. For example, pasting "a b" inserts
        // nothing.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
    }


    /**
     * One listener class serves both views and dispatches on the clicked view's id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:

                    thisActivity.getFragmentManager().popBackStack();


                    break;
                case R.id.lblSubmit:
                    actionForgotPassword();
                    break;
            }

        }
    }


    void actionForgotPassword() {
        if (!Utilities.haveInternet(thisActivity)) {

            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));

        } else {


            strUserName = txtUserName.getText().toString().trim();

            if (strUserName.equals("")) {

                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_email));
            } else if (strUserName.length() > 64) {

                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.username_email_should_be_64_characters_or_less));
            } else if (!Utilities.ValidEmail(strUserName)) {

                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.LoginusernameInvalid));

            } else {

                // A single worker thread runs the three submitted tasks one after another, so
                // endLoading is posted only after the request has finished. The result alert or
                // dialog is posted before endLoading, and both run on the main thread in that
                // order.
                ExecutorService pool = Executors.newSingleThreadExecutor();

                pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resetting_password));
                                Utilities.hideSoftKeyboard(thisActivity);
                            }
                        });
                    }
                });

                pool.submit(new ForgotPasswordTask());

                pool.submit(new Runnable() {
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

                // shutdown lets the queued tasks finish and only stops the pool from accepting new
                // work.
                pool.shutdown();
            }

        }
    }


    /**
     * Runs on the executor's worker thread, so every view or dialog call inside it goes through
     * runOnUiThread.
     */
    class ForgotPasswordTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";

        @Override
        public void run() {
            try {
                String apiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiUrl = thisActivity.getResources().getString(R.string.users_forget_password_api);

                // Sends the address as the "email" form field, together with change_method set to
                // "new".
                ArrayList<FormDataModel> parametres = new ArrayList<>();
                parametres.add(new FormDataModel("email", strUserName.trim()));
                parametres.add(new FormDataModel("change_method", "new"));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));


                OkHttpHelper oHelper = new OkHttpHelper(thisActivity);
                // Each timeout is set to 15. Any exception from the request or from parsing its
                // reply ends in the outer catch, which shows the request-timed-out alert.
                oHelper.setConnectionTimeout(15);
                oHelper.setWriteTimeout(15);
                oHelper.setReadTimeout(15);
                oHelper.setApiUrl(apiServerUrl + apiUrl);
                oHelper.setHeaders(headers);
                oHelper.setParameters(parametres);
                oHelper.setMediaType(MultipartBody.FORM);
                oHelper.setMethod("post");
                strResponse = oHelper.execute();


                // The reply must be a JSON object. A non-JSON body throws JSONException here and
                // ends in the same outer catch.
                JSONObject jsonObj = new JSONObject(strResponse);

                // A reply without "status" gets the generic failure alert. Any status other than
                // "ok" takes the error branch, where message stays "" if the reply has none.
                if (jsonObj.has("status")) {

                    status = jsonObj.getString("status");

                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                DialogHandler d = new DialogHandler();
                                // The dialog offers a single OK button: aproc runs on OK and the
                                // no-op bproc fills the second action.
                                d.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.passwordResetSentToEmail), thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });
                    } else {


                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // custom_error_code is read as a string and parsed. A
                                    // non-numeric value throws NumberFormatException, which the
                                    // empty inner catch absorbs, so no alert is shown.
                                    if (jsonObj.has("custom_error_code")) {

                                        int custom_error_code = Integer.parseInt(jsonObj.getString("custom_error_code"));

                                        // these error codes send the user to the Play Store
                                        if (custom_error_code == 100 || custom_error_code == 105) {
                                            DialogHandler d = new DialogHandler();
                                            d.Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aprocToPlayStore(), bproc());
                                        } else {
                                            Utilities.showAlert(thisActivity, message);
                                        }
                                    } else {

                                        Utilities.showAlert(thisActivity, message);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.forgotpassword_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The qualified outer reference points to the same fields as thisActivity and res.
                ForgotPasswordFragment.this.thisActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        Utilities.showAlert(ForgotPasswordFragment.this.thisActivity, ForgotPasswordFragment.this.res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }


    /**
     * Builds the action that opens play_store_link through an ACTION_VIEW intent. If no app can
     * handle the link, startActivity throws ActivityNotFoundException, which the empty catch
     * absorbs.
     */
    public Runnable aprocToPlayStore() {
        Runnable a = new Runnable() {
            @Override
            public void run() {

                try {
                    String url = thisActivity.getResources().getString(R.string.play_store_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        };
        return a;
    }

    /**
     * The work is posted to the UI thread, so the action is safe to run from any thread. It pops
     * this screen, then replaces frmRoot's content with the change-password screen; both fragment
     * manager operations are queued and run in that order.
     */
    public Runnable aproc() {
        Runnable a = new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        thisActivity.getFragmentManager().popBackStack();

                        Utilities.hideSoftKeyboard(thisActivity);

                        // Passes strUserName, the trimmed address that was sent, so the next
                        // screen receives exactly what the server saw.
                        Bundle bd = new Bundle();
                        bd.putString("user_name", strUserName);
                        bd.putString("from", from);


                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Fragment nextFrag = new ChangePasswordUsingForgotPWDFragment();
                        nextFrag.setArguments(bd);
                        // The first pair animates this transaction; the reverse pair plays when it
                        // is popped from the back stack.
                        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                        transaction.replace(R.id.frmRoot, nextFrag, "ChangePasswordUsingForgotPWDFragment");
                        // Adding the transaction to the back stack means Back returns to whatever
                        // was under this screen.
                        transaction.addToBackStack("ChangePasswordUsingForgotPWDFragment");
                        transaction.commit();

                    }
                });

            }
        };
        return a;
    }

    /**
     * No-op action used as the dialog's second callback.
     */
    public Runnable bproc() {
        Runnable b = new Runnable() {
            @Override
            public void run() {
            }
        };
        return b;
    }

}
