/*
 * A change-password screen for HomeActivity that checks the typed current, new and confirmation
 * passwords and then makes two server calls in order. Text watchers colour the new and
 * confirmation fields green or red as the user types. The Change button runs an ordered list of
 * checks, and only if all pass does it queue work on a single background thread: show a progress
 * message, verify the current password, then hide the message. A successful verification then runs
 * the password update on a second single-thread executor and waits for it to finish. The UI thread
 * writes the password fields and the background tasks read them, and a success dialog pops the
 * fragment off the back stack.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

public class ChangePasswordFragment extends Fragment {

    /**
     * Host activity taken in onCreateView; every later call and the HomeActivity casts depend on
     * it being set there first.
     */
    Activity thisActivity;
    View rootView;
    Unbinder unbinder;
    IntermediateProgressLoading progressLoading;
    /**
     * Snapshots of the three inputs, written on the UI thread by the Change click and read later
     * by the background tasks; each starts as an empty string.
     */
    String strPassword = "", strCurrentPassword = "", strConfirmPassword = "";
    Resources res;

    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;

    @BindView(R.id.txtCurrentPassword)
    EditText txtCurrentPassword;

    @BindView(R.id.txtPassword)
    EditText txtPassword;

    @BindView(R.id.txtConfirmPassword)
    EditText txtConfirmPassword;

    @BindView(R.id.lblChangePassword)
    TextView lblChangePassword;

    @BindView(R.id.lblCancel)
    TextView lblCancel;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Builds the view and sets the status bar to white and the navigation bar to a translucent
     * black; init must run after ButterKnife binding because it uses the bound views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The inflated view is kept in a field, so a later onCreateView on the same instance, such
        // as after returning from the back stack, reuses it and keeps the text already typed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_changepassword, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // Setting status and navigation bar colours is done only on API 23 and above; older
        // devices keep their current colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    /**
     * The bottom bar is hidden on resume and on pause alike, so this screen never shows it. The
     * cast fails if the host is not a HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires the click handlers, back-key handling, version label, keyboard Done action and live
     * colour checks.
     */
    void init(View rootView){

        lblChangePassword.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must be focusable and hold focus, or it never receives the back key events
        // handled below.
        rootView.setFocusableInTouchMode(true);
        rootView .requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, android.view.KeyEvent event ) {
                // Back is handled only on ACTION_DOWN, by the same path as the on-screen back
                // arrow; returning true consumes it, while the matching ACTION_UP falls through
                // and returns false.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        } );

        try {
            // Reads this app's own package info; the label becomes the app_version string, a
            // space, then versionName. If the lookup throws, the label keeps its layout text.
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the confirmation field submits the form as if Change were
                // tapped. Returning false leaves the event unconsumed, so the editor still does
                // its default Done handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    lblChangePassword.performClick();
                }
                return false;
            }
        });

        txtPassword.setTransformationMethod(new ChangePasswordFragment.MyPasswordTransformationMethod());
        txtPassword.addTextChangedListener(new TextWatcher(){

            // Runs on each edit of the new password and recolours both fields. A valid new
            // password turns green; if the confirmation is also valid, it turns green when the two
            // match and red when they differ. For example, "Abcdef1" against "Abcdef2" gives new
            // green and confirmation red. If the confirmation is not valid, its colour is left
            // unchanged in this branch.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = txtPassword.getText().toString();
                String confPassword = txtConfirmPassword.getText().toString();
                if(Utilities.isPasswordVaild(password)){
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    if(Utilities.isPasswordVaild(confPassword)){
                        if(password.equals(confPassword)){
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        }else{
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                        }
                    }
                }else{
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    if(Utilities.isPasswordVaild(confPassword)){
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    }else txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));


                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtConfirmPassword.setTransformationMethod(new ChangePasswordFragment.MyPasswordTransformationMethod());
        txtConfirmPassword.addTextChangedListener(new TextWatcher(){

            // Same colouring rules as the new-password watcher, except that when the new password
            // is valid and the confirmation is not, the confirmation is set red here instead of
            // being left as it is.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = txtPassword.getText().toString();
                String confPassword = txtConfirmPassword.getText().toString();
                if(Utilities.isPasswordVaild(password)){
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    if(Utilities.isPasswordVaild(confPassword)){
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        if(password.equals(confPassword)){
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        }else{
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                        }
                    }else txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                }else{
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    if(Utilities.isPasswordVaild(confPassword)){
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    }else txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));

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
     * Masks every character as a black circle, U+25CF, in place of the platform default mask.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new ChangePasswordFragment.MyPasswordTransformationMethod.PasswordCharSequence(source);
        }

        /**
         * A live view over the field's text, not a copy, so length always follows the source and
         * edits show at once.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public int length() {
                return mSource.length(); // Return default
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Returns the source's own characters, so only charAt masks; anything read through
                // subSequence is unmasked.
                return mSource.subSequence(start, end); // Return default
            }

            @Override
            public char charAt(int index) {
                return '\u25CF'; // This is the important part
            }
        }
    }

    /**
     * One shared handler for Cancel, back arrow and Change, chosen by view id; Cancel and back
     * arrow both hide the keyboard and pop this fragment.
     */
    class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.lblCancel:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblChangePassword:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Stops before reading the fields if there is no connection; the keyboard is
                    // already hidden.
                    if(!Utilities.haveInternet(thisActivity)){
                        Utilities.showAlert(thisActivity,res.getString(R.string.internet_not_connected));
                        return;
                    }
                    strCurrentPassword = txtCurrentPassword.getText().toString();
                    strPassword = txtPassword.getText().toString();
                    strConfirmPassword = txtConfirmPassword.getText().toString();
                    // Checks run in this order and only the first failure is shown. The length
                    // rule uses the untrimmed text: "abc" fails at 3 < 6 and a 33-character entry
                    // fails at 33 > 32. A new password equal to the current one is rejected only
                    // after all format and match checks pass.
                    if(strCurrentPassword.equals("")){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.passwordCurrentMissing));
                    }else if(strPassword.equals("")){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_new_password));
                    }else if(strPassword.length() > 32 || strPassword.length() < 6){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                    }else if(!Utilities.isPasswordVaild(strPassword)){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.psw_must_contain_one_cap_and_one_small));
                    }else if(strConfirmPassword.equals("")){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_password));
                    }else if(!Utilities.isPasswordVaild(strConfirmPassword)){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.psw_must_contain_one_cap_and_one_small));
                    }else if(!strConfirmPassword.equals(strPassword)){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_password_and_confirm_password));
                    }else if(strCurrentPassword.equals(strPassword)){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.new_psw_and_current_psw_are_same));
                    }else {
                        // A single-thread executor runs the three tasks strictly in submission
                        // order, so the progress message is posted before the verification call
                        // and hidden only after it returns. shutdown() lets queued tasks finish
                        // but accepts no new ones.
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.submit(new Runnable() {
                            @Override
                            public void run() {
                                // The executor thread cannot touch views, so the show and hide
                                // calls are posted to the UI thread.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_password));
                                    }
                                });
                            }
                        });
                        service.submit(new ChangePasswordFragment.PasswordVerificationCodeTask());
                        service.submit(new Runnable() {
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
                        service.shutdown();
                    }
                    break;
            }
        }
    }

    /**
     * Sends the current password to the validate_password endpoint. On success it runs the change
     * on its own executor and blocks until that finishes; each failure path shows an alert on the
     * UI thread.
     */
    class PasswordVerificationCodeTask implements Runnable {

        String strResponse = "",status = "",message="", token = "", device_id = "", mobile_device_token="";

        @Override
        public void run() {

            Utilities.logI("ChangePasswordFragment screen : sending PasswordVerificationCodeTask API call");
            try{

                // The full URL is the API_SERVER_URL string followed by the endpoint string; the
                // request is a form POST with the stored token as Authorization and 15 as each of
                // the connect, write and read timeouts.
                String strURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strCodeURL = thisActivity.getResources().getString(R.string.validate_password);

                ArrayList<FormDataModel> formDataModelArrayList = new ArrayList<>();
                formDataModelArrayList.add(new FormDataModel("password", strCurrentPassword));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(strURL + strCodeURL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(formDataModelArrayList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();
                // A non-JSON response throws here and ends in the catch, which shows the same
                // request-timed-out alert as a JSON body without status.
                JSONObject json = new JSONObject(strResponse);
                if(json.has("status")){
                    status = json.getString("status");
                    if(json.has("message")){
                        message = json.getString("message");
                    }
                    // Only the exact string "ok" counts as success; any other status shows the
                    // server message, or an empty alert text if no message was sent.
                    if(status.equals("ok")){
                        Utilities.logI("ChangePasswordFragment screen : password verification success and the message is : "+message);
                        // The anonymous Runnable is called directly with run(), so it executes on
                        // the current executor thread rather than a new one. Because of that,
                        // awaitTermination below blocks the outer queue, and its hide-progress
                        // task runs only after the change task completes.
                        new Runnable() {
                            @Override
                            public void run() {

                                ExecutorService service = Executors.newSingleThreadExecutor();
                                service.submit(new Runnable() {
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
                                service.submit(new ChangePasswordFragment.ChangePasswordTask());
                                service.submit(new Runnable() {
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
                                service.shutdown();
                                try {
                                    // Waits up to Long.MAX_VALUE milliseconds, so in practice the
                                    // wait lasts until the three queued tasks end. On interrupt
                                    // the thread's interrupt flag is set again so callers can
                                    // still see it.
                                    service.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }.run();

                    }else{
                        Utilities.logI("ChangePasswordFragment screen : password verification failed message is : "+message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's "Incorrect password" text, matched without regard
                                // to case, is swapped for the localized message; any other text is
                                // shown as sent.
                                if(message.equalsIgnoreCase("Incorrect password")){
                                    message = thisActivity.getResources().getString(R.string.current_psw_is_incorrect);
                                }
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }

                }else{
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }catch (Exception e){
                Utilities.logI("ChangePasswordFragment screen : send password verification failed timeout  : "+e.getLocalizedMessage());
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Sends the update as a form PUT with the current password and the trimmed new password,
     * adding the stored device id header beside the token.
     */
    class ChangePasswordTask implements Runnable{

        String strResponse = "",status = "",message="", token = "", device_id = "", version = "", mobile_device_token="";

        @Override
        public void run() {

            try{

                String strURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strCodeURL = thisActivity.getResources().getString(R.string.change_password);

                ArrayList<FormDataModel> formDataModelArrayList = new ArrayList<>();
                formDataModelArrayList.add(new FormDataModel("current_password", strCurrentPassword));
                // The new password is trimmed here and when stored, while validation checked the
                // untrimmed text, so surrounding spaces pass validation and are then removed
                // before sending.
                formDataModelArrayList.add(new FormDataModel("new_password", strPassword.trim()));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(strURL + strCodeURL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(formDataModelArrayList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();
                JSONObject json = new JSONObject(strResponse);
                if(json.has("status")){
                    status = json.getString("status");
                    // On "ok" the trimmed new password is saved locally before the success dialog
                    // is shown; the dialog's OK closes this screen.
                    if(status.equals("ok")){
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ApplicationPreferences.setUserPassword(thisActivity, strPassword.trim());
                                showAlert(res.getString(R.string.password_changed_successfully));
                            }
                        });
                    }
                    else if(json.has("message")){
                        message = json.getString("message");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                    else{
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,res.getString(R.string.change_password_failed_try_again));
                            }
                        });
                    }

                }else{
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity,res.getString(R.string.change_password_failed_try_again));
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity,res.getString(R.string.change_password_failed_could_not_reach_server));
                    }
                });
            }
        }
    }

    /**
     * Shows a confirm dialog with an empty title, an OK button and an empty second label; OK runs
     * aproc and the second action runs bproc.
     */
    void showAlert(String strMsg){
        DialogHandler dialogHandler = new DialogHandler();
        dialogHandler.Confirm(thisActivity,"", strMsg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
    }

    /**
     * Built fresh on each call; when run from the dialog it pops this fragment from the activity's
     * back stack.
     */
    public Runnable aproc() {
        final Runnable finalRunnableCloseCar = new Runnable() {
            @Override
            public void run() {


                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return finalRunnableCloseCar;
    }

    /**
     * Second callback for the dialog in showAlert; its run body has no statements.
     */
    public Runnable bproc() {
        final Runnable finalRunnableCloseCar = new Runnable() {
            @Override
            public void run() {


            }
        };
        return finalRunnableCloseCar;
    }
}
