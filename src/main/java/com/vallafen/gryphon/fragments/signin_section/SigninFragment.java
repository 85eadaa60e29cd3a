/*
 * Runs the sign-in screen: it checks the typed email and password, posts them to the sign-in API
 * off the UI thread, and then opens the next screen based on the JSON reply. Depending on the
 * reply, the next screen is the two-factor flow, email verification, QR setup when no device is
 * assigned, or the home activity once the default device has been read from the offline cache. A
 * second path signs in with a Facebook token through LoginManager and FbSigninTask. The background
 * tasks share the fragment's activity, resources and typed credentials, which onCreateView and
 * actionSignIn must set before any task runs. Each network task is queued on a single-thread
 * executor between a start-loading job and an end-loading job, so the three run strictly in that
 * order.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every network call here runs inside one of the inner Runnable tasks, and every widget change is
 * posted back with runOnUiThread. The fragment itself only wires up listeners and queues the
 * tasks.
 */
public class SigninFragment extends Fragment {

    /**
     * ButterKnife fills these bound views during onCreateView, so they are null until the bind
     * call there has run.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.lblSignForgotPassword)
    TextView lblSignForgotPassword;
    @BindView(R.id.lblSignIn)
    TextView lblSignIn;

    @BindView(R.id.lblDontHaveAnAccount)
    TextView lblDontHaveAnAccount;
    @BindView(R.id.lblFacebook)
    ImageView lblFacebook;
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;

    /**
     * Holds the binding returned by ButterKnife.bind in onCreateView.
     */
    Unbinder unbinder;
    /**
     * Keeps the root view between onCreateView calls on the same instance, so the layout is
     * inflated only once per fragment object and the typed text survives.
     */
    View v;
    /**
     * Captured in onCreateView. Every task, dialog and preference call in this class goes through
     * this reference, even from background threads.
     */
    Activity thisActivity;
    /**
     * Passed to LoginManager so that the Facebook login result is delivered to this fragment's
     * onActivityResult.
     */
    Fragment thisFragment;
    Resources res;
    /**
     * actionSignIn writes both credential fields on the UI thread before it queues SigninTask.
     * SigninTask and SendVerificationCodeTask then read them from the worker thread.
     */
    String strUserName = "";
    String strPassword = "";
    /**
     * Created only when the Facebook button is tapped and no Facebook token is stored yet.
     * onActivityResult forwards every result to it.
     */
    CallbackManager callbackManager;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();
        // On API 23 and later, the status bar is set to white and the navigation bar to the
        // semi-transparent colour. The colour setters only take effect because of the
        // system-bar-background flag added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            Window window = thisActivity.getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_signin, container, false);

        }
        // The bind runs on every onCreateView, even when the cached view is reused, so the fields
        // point at the current view tree.
        unbinder = ButterKnife.bind(this, v);

        // Logs the Wi-Fi SSID reported by Utilities, for diagnostics only. Nothing else in this
        // class uses it.
        Utilities.logE("getCurrentSsid: "+Utilities.getCurrentSsid(thisActivity));

        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }




    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Forwards the Facebook login screen's result to the callback registered when it was opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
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
     * Wires the four click targets to the shared OnClick listener, maps the hardware Back key and
     * the keyboard Done action onto existing buttons, fills the version label and asks for storage
     * permission.
     */
    void init(final View v) {

        frmBackArrow.setOnClickListener(new OnClick());
        // The root view must be focusable and focused, or the OnKeyListener below never receives
        // the Back key.
        v.setFocusableInTouchMode(true); // this is important!
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so the matching ACTION_UP of the same press does
                // not start a second navigation. Returning true consumes the key so the activity's
                // default Back handling does not also run.
                if( event.getAction()== KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        } );

        // One OnClick class serves every button and branches on the clicked view's id.
        lblSignIn.setOnClickListener(new OnClick());
        lblSignForgotPassword.setOnClickListener(new OnClick());
        lblFacebook.setOnClickListener(new OnClick());

        alterTextDontHaveAccount();

        try {
            // Shows the app_version label followed by the installed versionName. If the package
            // lookup fails, the label keeps whatever text the layout gave it.
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password field acts as a tap on Sign In. Returning false
                // still lets the framework apply its default editor action.
                if(actionId==EditorInfo.IME_ACTION_DONE) {
                    lblSignIn.performClick();

                }
                return false;
            }
        });


        // The runtime request only happens on API 23 and later, and only when storage write
        // permission is not yet granted. It uses request code 1000.
        if(ContextCompat.checkSelfPermission(GryphonApplication.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }

    }


    /**
     * Queues three jobs on a new single-thread executor: show the signing-in loader, run
     * FbSigninTask with the given token, then hide the loader. Because there is only one worker,
     * the loader is hidden only after the network task has returned.
     */
    void actionFbSignIn(final String fb_token)
    {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(new Runnable() {
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
            }
        });

        executor.submit(new FbSigninTask(fb_token));

        executor.submit(new Runnable() {
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });

        // shutdown lets the three queued jobs finish but accepts no more. It does not block the
        // calling UI thread.
        executor.shutdown();

    }

    /**
     * Builds the tappable "Sign Up" label, with a custom typeface, the link-blue colour, no
     * underline and a click span that opens SignupFragment.
     */
    private void alterTextDontHaveAccount() {

        //fontface
        Typeface face = Utilities.getTypeFace(thisActivity, "fonts/akrobat_regular.otf");

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        final int backGroundColor = Utilities.getColor(thisActivity, R.color.gryphon_link_blue);

        //first part of message
        String strDontHaveAnAccount = "";

        //second part of message
        String strSignup = "Sign Up";
        SpannableString signup = new SpannableString(strSignup);
        // EXCLUSIVE_INCLUSIVE means any text inserted at the end of "Sign Up" would also get the
        // typeface.
        signup.setSpan(new   Utilities.CustomTypefaceSpan("", face), 0, strSignup.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // With the empty prefix, this colour span runs from 0 to 0 and covers nothing. The next
        // span, from 0 to 7, colours all seven characters of "Sign Up".
        signup.setSpan(new ForegroundColorSpan(backGroundColor), 0, strDontHaveAnAccount.length(), 0);
        signup.setSpan(new ForegroundColorSpan(backGroundColor), strDontHaveAnAccount.length(), strSignup.length(), 0);
        // Click handler for the link. It replaces the content of frmRoot with SignupFragment and
        // adds the change to the back stack, so Back returns to this screen.
        class SignUpClickableSpan extends ClickableSpan {

            @Override
            public void onClick(View widget) {

                    FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                    SignupFragment firstFragment = new SignupFragment();
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, firstFragment, "SignupFragment");
                    fragmentTransaction.addToBackStack("SignupFragment");
                    fragmentTransaction.commit();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(backGroundColor);
                ds.setUnderlineText(false);
            }
        }
        // The clickable range is 0 to 7, which is the whole of "Sign Up".
        signup.setSpan(new SignUpClickableSpan(), strDontHaveAnAccount.length(), strSignup.length(), 0);
        ssb.append(signup);


        lblDontHaveAnAccount.setText(ssb, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        lblDontHaveAnAccount.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the link from flashing a selection background when tapped.
        lblDontHaveAnAccount.setHighlightColor(Utilities.getColor(thisActivity, R.color.transparent));
    }

    void actionSignIn() {

        if(!Utilities.haveInternet(thisActivity)){

            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }

        // The length checks count any surrounding spaces, while SigninTask sends the trimmed
        // values.
        strUserName = txtUserName.getText().toString();
        strPassword = txtPassword.getText().toString();

        try{

            // The email is lower-cased before validation, so the checks, the request and the saved
            // email all use the lower-case form.
            strUserName = strUserName.toLowerCase();
        }catch (Exception e){

        }

        if (strUserName.equals("")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_email));
        } else if(strUserName.length()>64) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.username_email_should_be_64_characters_or_less));
        } else if(!Utilities.ValidEmail(strUserName)){
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.LoginusernameInvalid));
        } else if (strPassword.equals("")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
        } else if(strPassword.length()>32||strPassword.length()<6){
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
        } else {

            // Same pattern as actionFbSignIn: one worker thread runs the loader start, the sign-in
            // request and the loader end in order.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.submit(new Runnable() {
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
                }
            });

            executor.submit(new SigninTask());

            executor.submit(new Runnable() {
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });

            executor.shutdown();

        }

    }

    /**
     * Positive action for the confirm dialog shown for error codes 100 and 105. It opens the
     * play_store_link resource with ACTION_VIEW, and any exception, such as no app able to open
     * the link, is swallowed.
     */
    public Runnable aprocToPlayStore(){

        return new Runnable(){
            public void run() {
                try{


                    String strUrl = thisActivity.getResources().getString(R.string.play_store_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(strUrl));
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        };
    }

    /**
     * Second action passed to the same dialog; it does nothing when run.
     */
    public Runnable bproc(){

        return new Runnable(){
            public void run() {

            }
        };
    }

    /**
     * Reads the cached device-list reply from tbl_OfflineCache and copies the entry marked
     * is_default into preferences: its device id, hardware type and primary-admin flag. SigninTask
     * runs it right after GetDeviceListForAccountTask on the same worker thread. Every exception
     * is swallowed, so on failure the preferences keep their earlier values.
     */
    void getSelectedDevice(){

        try {

            String serverURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            DatabaseConnection connection = DatabaseConnection.getConnection();
            connection.getWritableDatabase().beginTransaction();
            // Query the offline cache for the device list
            String where = "select * from tbl_OfflineCache where unique_id = '" + "device-details-for-user/get-device-list" + "'";
            Cursor dataCursor;
            try {
                // The query runs inside a transaction that is ended before the cursor is read. The
                // cursor stays open until the finally block below.
                dataCursor = connection.getWritableDatabase().rawQuery(where, null);
                connection.getWritableDatabase().setTransactionSuccessful();
            } finally {
                connection.getWritableDatabase().endTransaction();
            }
            try {


            // Process when there is data
            if (dataCursor.getCount() > 0) {
                // Only the first matching row is read, even if the cache holds several rows with
                // this key.
                dataCursor.moveToNext();
                String strResponse = dataCursor.getString(dataCursor.getColumnIndex("data"));
                JSONObject jsonObj = new JSONObject(strResponse);
                String status = "";
                if(jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                }
                // Unlike SigninTask, this status check ignores case, so "OK" also counts as
                // success.
                if(status.equalsIgnoreCase("ok")) {


                    JSONArray deviceList;
                    deviceList = jsonObj.getJSONArray("data");
                    // The loop does not stop at the first default entry. If several entries have
                    // is_default true, the later ones overwrite the earlier values, except for
                    // keys a later entry lacks.
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject obj = deviceList.getJSONObject(i);
                        if(obj.has("is_default") && obj.getBoolean("is_default")){

                            if(obj.has("device_id")) {
                                String device_id = obj.getString("device_id");
                                ApplicationPreferences.setDeviceID(thisActivity,device_id);
                                Utilities.logI("DeviceId from MultipleAccount selected : " + ApplicationPreferences.getDeviceID(thisActivity));

                            }

                            if(obj.has("hardware_type")) {
                                String type = obj.getString("hardware_type");
                                // Both "guardian" and ";guardian" are stored as ";guardian",
                                // matching the form SigninTask saves. Any other type, for example
                                // "hub", is stored unchanged.
                                if(!type.equals("guardian")&&!type.equals(";guardian")){
                                    ApplicationPreferences.setQrCode(thisActivity,type);

                                }else {
                                    ApplicationPreferences.setQrCode(thisActivity,";guardian");

                                }

                            }

                            // A missing or non-boolean admin flag is ignored here, so a bad value
                            // does not throw out to the outer catch.
                            try {
                                if (obj.has("is_primary_admin")) {
                                    boolean bUserIsAdmin = obj.getBoolean("is_primary_admin");
                                    ApplicationPreferences.setIsPrimaryAdmin(thisActivity, bUserIsAdmin);
                                }
                            } catch (Exception ex){

                            }


                        }
                    }
                }
            }


            } finally {
                dataCursor.close();
            }
        }catch (Exception e){

        }
    }

    /**
     * Shared click listener for the back arrow, Facebook, forgot-password and sign-in views,
     * chosen by view id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Back goes to LandingPageFragment by replacing the content of frmRoot and adding
                // the change to the back stack. The hardware Back key reaches this case through
                // performClick.
                case R.id.frmBackArrow: {

                    Utilities.hideSoftKeyboard(thisActivity);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    LandingPageFragment firstFragment = new LandingPageFragment();
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, firstFragment, "LandingPageFragment");
                    fragmentTransaction.addToBackStack("LandingPageFragment");
                    fragmentTransaction.commit();

                }
                break;

                case R.id.lblFacebook: {

                    // With no stored Facebook token, the callback is registered and the Facebook
                    // login screen is opened. The registration must come first, or the result
                    // forwarded by onActivityResult would have no handler. With a stored token,
                    // the login screen is skipped and the token is sent straight away.
                    if (ApplicationPreferences.getFbToken(thisActivity).equals("")) {
                        callbackManager = CallbackManager.Factory.create();
                        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // The new access token is saved first and then read back to start
                                // the server sign-in, so the next tap on this button skips the
                                // Facebook screen.
                                ApplicationPreferences.setFbToken(thisActivity, loginResult.getAccessToken().getToken());
                                actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
                            }

                            @Override
                            public void onCancel() {
                                Utilities.logE("onCancel");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Utilities.logE("onError: " + exception.getLocalizedMessage());
                            }
                        });
                        // Passing the fragment rather than the activity routes the login result to
                        // this fragment's onActivityResult.
                        LoginManager.getInstance().logInWithReadPermissions(thisFragment, Arrays.asList("public_profile", "email", "user_friends"));
                    } else {
                        actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
                    }

                }
                break;


                case R.id.lblSignForgotPassword: {

                    // Copies the typed username into the forgot-password screen only if it is
                    // non-empty, at most 64 characters and a valid email; otherwise that screen
                    // gets an empty name. Unlike sign-in, the value is not lower-cased here.
                    String userName = txtUserName.getText().toString();
                    try {

                        if (userName.equals("") || userName.length() > 64) {
                            userName = "";
                        } else if (!Utilities.ValidEmail(userName)) {
                            userName = "";
                        }
                    }catch (Exception e){

                    }

                    Utilities.hideSoftKeyboard(thisActivity);

                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", userName);
                    // The "from" marker tells ForgotPasswordFragment it was opened from this
                    // screen.
                    bundle.putString("from", "Signin");

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    ForgotPasswordFragment firstFragment = new ForgotPasswordFragment();
                    firstFragment.setArguments(bundle);
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, firstFragment, "ForgotPasswordFragment");
                    fragmentTransaction.addToBackStack("ForgotPasswordFragment");
                    fragmentTransaction.commit();

                }
                break;

                case R.id.lblSignIn: {

                    // The keyboard is hidden before validation so that any alert from actionSignIn
                    // is not covered by it.
                    Utilities.hideSoftKeyboard(thisActivity);

                    actionSignIn();
                }
                break;

            }
        }
    }

    /**
     * Runs on the executor's worker thread. It posts the credentials and device details, parses
     * the JSON reply and posts navigation or alerts to the UI thread. The parsed values are kept
     * in fields so the nested Runnables below can read them later.
     */
    class SigninTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String version = "";
        String mobile_device_token = "";
        String promo_code = "";
        String email_confirmed = "";
        String name = "";
        boolean two_fa_login_enabled = false;
        String otp_secret = "";
        String last4Digit = "";
        String otp_method = "";

        public void run() {
            try {

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String subUrl = thisActivity.getResources().getString(R.string.users_signin_api);

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                // Both credentials are trimmed before sending, so a password with a trailing space
                // is sent without it.
                parameters.add(new FormDataModel("username", strUserName.trim()));
                parameters.add(new FormDataModel("password", strPassword.trim()));
                parameters.add(new FormDataModel("app_id", "com.vallafen.gryphon"));

                String appVersion = "";
                try {
                    PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                parameters.add(new FormDataModel("app_version", appVersion));
                parameters.add(new FormDataModel("device_type", "android"));
                Utilities.logI("SignInFragment FCMToken length : "+ApplicationPreferences.getFCMDeviceToken(thisActivity).length());
                // If no FCM token is stored, one is fetched from FirebaseInstanceId and stored
                // before being sent. Either way, device_token carries the stored value.
                if(ApplicationPreferences.getFCMDeviceToken(thisActivity).length()==0) {
                    ApplicationPreferences.setFCMDeviceToken(thisActivity, FirebaseInstanceId.getInstance().getToken());
                    parameters.add(new FormDataModel("device_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                }else{
                    parameters.add(new FormDataModel("device_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));

                }
                Utilities.logI("SignInFragment FCM token length : "+ApplicationPreferences.getFCMDeviceToken(thisActivity).length());

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper okHttpHelper = new OkHttpHelper(SigninFragment.this.thisActivity);
                // Connect, write and read each get 15 seconds. A timeout throws into the catch at
                // the end of run, which shows the could-not-reach-server alert.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl + subUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                // execute blocks this worker thread until the reply arrives. A reply that is not
                // JSON also ends in the outer catch.
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);

                // A reply with no "status" key ends in the generic try-again toast below.
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {

                        // The email and password are saved on every successful status, before the
                        // two-factor branch. SendVerificationCodeTask later reads the email back
                        // from preferences.
                        ApplicationPreferences.setUserEmail(thisActivity, strUserName.trim());
                        ApplicationPreferences.setUserPassword(thisActivity, strPassword.trim());
                        if (jsonObj.has("data")) {
                            JSONObject dataObj = jsonObj.getJSONObject("data");

                            // When "data" exists, all four keys must be present. A missing one,
                            // for example no otp_secret, throws JSONException and shows the
                            // could-not-reach-server alert even though the server accepted the
                            // login.
                            two_fa_login_enabled = dataObj.getBoolean("two_fa_login_enabled");
                            otp_secret = dataObj.getString("otp_secret");
                            last4Digit = dataObj.getString("last4Digit");
                            otp_method = dataObj.getString("otp_method");
                            Utilities.logI("two_fa_login status present");
                        } else {
                            Utilities.logI("two_fa_login status not present");
                        }
                        Utilities.logI("two_fa_login status : " + two_fa_login_enabled);
                        // Stored as the text "true" or "false". Without a "data" object, the value
                        // stays false.
                        ApplicationPreferences.setTwoFactorAuthentication(thisActivity, "" + two_fa_login_enabled);

                        if (two_fa_login_enabled) {
                            // For the email method, the code is sent at once and the
                            // verification-code screen follows. Any other method opens the screen
                            // for choosing how to validate, which also gets the last four digits.
                            if (otp_method.equals("email")) {
                                ExecutorService executor = Executors.newSingleThreadExecutor();

                                // This is a separate single-thread executor, again ordered as show
                                // loader, send code, hide loader. The loader calls are wrapped in
                                // runOnUiThread because these jobs run on a worker thread.
                                executor.submit(new Runnable() {
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
                                                Utilities.hideSoftKeyboard(thisActivity);
                                            }
                                        });

                                    }
                                });

                                executor.submit(new SendVerificationCodeTask(otp_secret,otp_method));
                                executor.submit(new Runnable() {
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                            }
                                        });
                                    }
                                });

                                executor.shutdown();
                            } else {
                                Utilities.logI("Login success and 2FA  enabled navigating to OTP screen");

                                // The bundle keys here match the ones SendVerificationCodeTask
                                // passes to the code-entry screen. For this screen, last4Digit is
                                // the server's value instead of an empty string.
                                Bundle bundle = new Bundle();
                                bundle.putString("otp_secret", otp_secret);
                                bundle.putString("last4Digit", last4Digit);
                                bundle.putString("strUserName", strUserName);
                                bundle.putString("otp_method", otp_method);
                                bundle.putString("type", "SignIn");
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                SignInValidationTypeSelectFragment firstFragment = new SignInValidationTypeSelectFragment();

                                firstFragment.setArguments(bundle);

                                fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                fragmentTransaction.replace(R.id.frmRoot, firstFragment, "SignInValidationTypeSelectFragment");
                                fragmentTransaction.addToBackStack("SignInValidationTypeSelectFragment");
                                fragmentTransaction.commit();
                            }

                        } else {
                            // Without two-factor authentication, the token, software version, user
                            // details and promo code are stored as they arrive. device_id stays in
                            // the field and is saved only on the confirmed-email path.
                            if (jsonObj.has("token")) {
                                token = jsonObj.getString("token");
                                ApplicationPreferences.setToken(thisActivity, token);
                            }
                            if (jsonObj.has("device_id")) {
                                device_id = jsonObj.getString("device_id");
                            }
                            if (jsonObj.has("version")) {
                                version = jsonObj.getString("version");
                                ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                            }
                            if (jsonObj.has("user")) {
                                JSONObject userObj = jsonObj.getJSONObject("user");
                                if (userObj.has("mobile_device_token")) {
                                    mobile_device_token = userObj.getString("mobile_device_token");
                                    ApplicationPreferences.setMobileDeviceToken(thisActivity, mobile_device_token);
                                }
                                if (userObj.has("name")) {
                                    name = userObj.getString("name");
                                    ApplicationPreferences.setUserName(thisActivity, name);
                                }
                            }
                            if (jsonObj.has("promo_code")) {
                                promo_code = jsonObj.getString("promo_code");
                                ApplicationPreferences.setPromoCode(thisActivity, promo_code);
                            }
                            if (jsonObj.has("email_confirmed")) {
                                email_confirmed = jsonObj.getString("email_confirmed");
                            }

                            // A bare "guardian" is stored as ";guardian", the same form
                            // getSelectedDevice uses. Any other value, including one already
                            // starting with ";", is stored unchanged.
                            if (jsonObj.has("hardware_type")) {
                                String type = jsonObj.getString("hardware_type");
                                if(type.equals("guardian")){
                                    ApplicationPreferences.setQrCode(thisActivity,";"+type);

                                }else {
                                    ApplicationPreferences.setQrCode(thisActivity,type);
                                }

                            }
                            Utilities.logI("Type : " + ApplicationPreferences.getQrCode(thisActivity));
                            if (jsonObj.has("is_primary_admin")) {
                                //Setting user admin or secondary
                                Utilities.logI("User Admin status : " + jsonObj.getBoolean("is_primary_admin"));
                                ApplicationPreferences.setIsPrimaryAdmin(thisActivity, jsonObj.getBoolean("is_primary_admin"));
                            }

                            Utilities.logI("Login success and Email Verified is : " + email_confirmed);


                            // email_confirmed is compared as text: "true" continues to the device
                            // check, "false" opens email verification, and anything else,
                            // including a missing key (empty), shows the try-again toast.
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {

                                    if (email_confirmed.equals("true")) {
                                        // Any stored mobile code is cleared once the email is
                                        // confirmed.
                                        ApplicationPreferences.setMobileCode(thisActivity, "");
                                        // check if device has assigned or not
                                        if (!device_id.equals("")) {
                                            Utilities.logI("Login success and device_id not empty navigating to Dashboard");
                                            ApplicationPreferences.setDeviceID(thisActivity, device_id);
                                            Utilities.logI("DeviceId : " + ApplicationPreferences.getDeviceID(thisActivity));
                                            try {

                                                DatabaseConnection connection = DatabaseConnection.getConnection();
                                                // Loader start, device-list download, default-device
                                                // read and home launch, then loader end all run in
                                                // order on one worker thread. This ordering means
                                                // HomeActivity starts only after getSelectedDevice
                                                // has updated preferences.
                                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                                executor.submit(new Runnable() {
                                                    public void run() {
                                                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
                                                    }
                                                });

                                                executor.submit(new GetDeviceListForAccountTask(thisActivity, connection));
                                                executor.submit(new Runnable() {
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
                                                                // Finishing the activity removes the sign-in screen,
                                                                // so Back from home does not return here.
                                                                thisActivity.finish();
                                                            }
                                                        });

                                                    }
                                                });

                                                executor.submit(new Runnable() {
                                                    public void run() {
                                                        MessageProgress.endLoading(thisActivity);
                                                    }
                                                });

                                                executor.shutdown();
                                            } catch (Exception e) {
                                                // If setting up the device refresh throws, the code
                                                // goes straight to HomeActivity with the same "from"
                                                // extra and no device-list refresh.
                                                Intent intent = new Intent(thisActivity, HomeActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("from", "Sign");
                                                intent.putExtras(bundle);
                                                thisActivity.startActivity(intent);
                                                thisActivity.finish();

                                            }

                                        } else {
                                            // No device is assigned, so the user goes to QR setup.
                                            // The transaction is not added to the back stack, so
                                            // Back does not undo it.
                                            Utilities.logI("Login success and device_id is empty navigating to ScanQRCode screen");
                                            Bundle bundle = new Bundle();

                                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                            QrCodeSetupFragment firstFragment = new QrCodeSetupFragment();
                                            firstFragment.setArguments(bundle);
                                            fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                            fragmentTransaction.replace(R.id.frmRoot, firstFragment, "QrCodeSetupFragment");
                                            fragmentTransaction.commit();
                                        }


                                    } else if (email_confirmed.equals("false")) {
                                        Utilities.logI("Login success and navigating to Email verification screen");
                                        // The fields are cleared before the code moves to email
                                        // verification, which receives the trimmed lower-cased
                                        // email and the "SignIn" type.
                                        txtUserName.setText("");
                                        txtPassword.setText("");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("email", strUserName.trim());
                                        bundle.putString("type", "SignIn");

                                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                        EmailValidationFragment firstFragment = new EmailValidationFragment();
                                        firstFragment.setArguments(bundle);
                                        fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                        fragmentTransaction.replace(R.id.frmRoot, firstFragment, "EmailValidationFragment");
                                        fragmentTransaction.addToBackStack("EmailValidationFragment");
                                        fragmentTransaction.commit();
                                    } else {
                                        Utilities.showToast(thisActivity, res.getString(R.string.sign_in_failed_try_again));
                                    }
                                }
                            });
                        }


                    } else {
                        // Failure path. A custom error code takes priority over the text of the
                        // message.
                        Utilities.logI("Login failed error is : " + message);

                        // custom error codes 100 and 105 offer a link to the Play Store
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (jsonObj.has("custom_error_code")) {
                                        // The code is read as a string and parsed. A non-numeric
                                        // value throws into the empty catch below, and no alert is
                                        // shown.
                                        int errorCode = Integer.parseInt(jsonObj.getString("custom_error_code"));

                                        if (errorCode == 100 || errorCode == 105) {
                                            // The confirm dialog has an empty title, an OK button
                                            // that opens the Play Store link, and an empty second
                                            // label backed by the no-op runnable.
                                            new DialogHandler().Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aprocToPlayStore(), bproc());
                                        } else {

                                            Utilities.showAlert(thisActivity, message);
                                        }
                                    } else {
                                        // Server messages are mapped in this order: "Email
                                        // invalid" shows the localized invalid-username text. Text
                                        // containing "hour" or "registered" is shown as sent; for
                                        // example, "Try again in 1 hour" appears unchanged. "user
                                        // invalid" shows the not-registered text. Anything else
                                        // shows the incorrect username or password text.
                                        if (message.equals("Email invalid")) {
                                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.LoginusernameInvalid));
                                        } else if (message.contains("hour") || message.contains("registered")) {

                                            Utilities.showAlert(thisActivity, message);
                                        } else if (message.equals("user invalid")) {
                                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.your_emailId_is_not_registered_with_us));
                                        } else {

                                            Utilities.showAlert(thisActivity, res.getString(R.string.sign_in_failed_incorrect_username_password));
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                    }
                } else {

                    // A JSON reply with no "status" key gives a toast, not an alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.sign_in_failed_try_again));
                        }
                    });
                }

            } catch (Exception e) {

                // Timeouts, I/O errors and JSON parse errors from anywhere in run all end here
                // with the could-not-reach-server alert.
                Utilities.logI("Login failed timeout : " + e.getLocalizedMessage());
                e.printStackTrace();

                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.sign_in_failed_could_not_reach_server));
                    }
                });
            }
        }
    }

    /**
     * Facebook counterpart of SigninTask. It posts the Facebook token with the app version and
     * device type, stores the token, device id, version and mobile device token on success, then
     * opens HomeActivity if a device id came back, or QR setup if not. There is no two-factor or
     * email-confirmation branch on this path.
     */
    class FbSigninTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String version = "";
        String mobile_device_token = "";
        String fb_token = "";

        FbSigninTask(String fb_token) {
            this.fb_token = fb_token;
        }

        public void run() {
            try {

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String subUrl = thisActivity.getResources().getString(R.string.users_fblogin_api);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // Unlike the password sign-in, no app_id or device_token is sent.
                parameters.add(new FormDataModel("fb_token", fb_token));

                String appVersion = "";
                try {
                    PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                parameters.add(new FormDataModel("app_version", appVersion));
                parameters.add(new FormDataModel("device_type", "android"));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                OkHttpHelper okHttpHelper = new OkHttpHelper(SigninFragment.this.thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl + subUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");

                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {

                        if (jsonObj.has("token")) {

                            token = jsonObj.getString("token");

                            ApplicationPreferences.setToken(thisActivity, token);
                        }
                        if (jsonObj.has("device_id")) {
                            device_id = jsonObj.getString("device_id");
                            // Here the device id is saved to preferences as soon as it arrives,
                            // with no email-confirmation check first.
                            ApplicationPreferences.setDeviceID(thisActivity, device_id);
                        }
                        if (jsonObj.has("version")) {
                            version = jsonObj.getString("version");
                            ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                        }
                        if (jsonObj.has("user")) {
                            JSONObject userObj = jsonObj.getJSONObject("user");
                            if (userObj.has("mobile_device_token")) {
                                mobile_device_token = userObj.getString("mobile_device_token");
                                ApplicationPreferences.setMobileDeviceToken(thisActivity, mobile_device_token);
                            }
                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                // device_id keeps its empty default when the reply has no
                                // "device_id", and the code then takes the QR setup branch.
                                if (!device_id.equals("")) {
                                    Utilities.showActivity(thisActivity, HomeActivity.class);

                                } else {
                                    Bundle bundle = new Bundle();
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    QrCodeSetupFragment firstFragment = new QrCodeSetupFragment();
                                    firstFragment.setArguments(bundle);
                                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    fragmentTransaction.replace(R.id.frmRoot, firstFragment, "QrCodeSetupFragment");
                                    // Unlike the password path, this QR setup transaction goes on
                                    // the back stack, so Back returns to this screen.
                                    fragmentTransaction.addToBackStack("QrCodeSetupFragment");
                                    fragmentTransaction.commit();

                                }


                            }
                        });
                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // On a non-ok status, the server message is shown as a toast. If
                                // the reply had no "message", the toast is empty.
                                Utilities.showToast(thisActivity, message);
                            }
                        });

                    }
                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, "Facebook Login failed. Please try again");

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Only this catch checks isAdded before posting the timeout alert, so no alert is
                // posted once the fragment is detached.
                if(isAdded()){
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks the server to send a login code for the email two-factor method. It posts the saved
     * email, the OTP secret and the method with the stored token as Authorization. On success it
     * shows the server message and opens the code-entry screen.
     */
    class SendVerificationCodeTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String otp_secret ="";
        String otp_method = "";

        public SendVerificationCodeTask(String otp_secret, String otp_method) {
            this.otp_secret = otp_secret;
            this.otp_method = otp_method;
        }

        public void run() {

            Utilities.logI("SignInValidationTypeSelectFragment screen : sending mobile OTP enable-request API call");
            try {


                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The endpoint path is written directly in the code rather than read from string
                // resources like the other calls.
                String subUrl = "user-two-fa-login-request/send-login-otp";

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                // Reads the email SigninTask saved just before starting this task, which is the
                // trimmed lower-case address.
                parameters.add(new FormDataModel("user_email", ApplicationPreferences.getUserEmail(thisActivity)));
                parameters.add(new FormDataModel("otp_secret", otp_secret));
                parameters.add(new FormDataModel("otp_method", otp_method));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // In the two-factor branch, SigninTask does not store a new token, so this header
                // carries whatever token preferences already held.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(SigninFragment.this.thisActivity);

                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl + subUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // If the reply includes a new otp_secret, it replaces the one from sign-in,
                    // and the new value is the one passed to the code-entry screen.
                    if (jsonObj.has("otp_secret")) {
                        otp_secret = jsonObj.getString("otp_secret");
                    }
                    if (status.equals("ok")) {

                        Utilities.logI("SignInValidationTypeSelectFragment screen : send OTP verification success and the message is : New code sent to your phone");
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                Utilities.showAlert(thisActivity, message);

                                Bundle bundle = new Bundle();
                                bundle.putString("otp_secret",otp_secret);
                                // The email method has no phone digits to show, so last4Digit is
                                // sent empty.
                                bundle.putString("last4Digit","");
                                bundle.putString("strUserName",strUserName);
                                bundle.putString("otp_method",otp_method);
                                bundle.putString("type","SignIn");
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                SignInTwoFactorAuthFragment firstFragment = new SignInTwoFactorAuthFragment();

                                firstFragment.setArguments(bundle);

                                fragmentTransaction.setCustomAnimations(R.animator.fragment_enter,R.animator.fragment_exit,R.animator. fragment_reverse_enter,R.animator.fragment_reverse_exit);
                                fragmentTransaction.replace(R.id.frmRoot,firstFragment,"SignInTwoFactorAuthFragment");
                                fragmentTransaction.addToBackStack("SignInTwoFactorAuthFragment");
                                fragmentTransaction.commit();


                            }
                        });

                    } else {


                        Utilities.logI("SignInValidationTypeSelectFragment screen : send OTP verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                Utilities.showAlert(thisActivity,message);

                            }
                        });
                    }
                } else {

                    // A reply with no "status" key shows the send-verification-failed alert
                    // instead of a server message.
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));

                        }
                    });
                }

            } catch (Exception e) {
                // Network, timeout and JSON parse failures all end here with the request-timed-out
                // alert.
                Utilities.logI("SignInValidationTypeSelectFragment screen : send OTP verification failed timeout  : " + e.getLocalizedMessage());
                e.printStackTrace();

                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                    }
                });
            }
        }
    }
}
