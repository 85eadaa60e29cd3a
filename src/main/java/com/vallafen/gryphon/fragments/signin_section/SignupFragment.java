/*
 * Drives the sign-up screen: the user fills in name, email and password, confirms them on a second
 * panel, and a background task posts them to the server, then either opens the home screen or
 * moves on to email validation. A Facebook path gets a token through the Facebook SDK (or reuses a
 * stored one) and posts it to a separate login endpoint. Validation copies the input into shared
 * string fields, and the sign-up task reads those fields on a worker thread. Each network call
 * runs on a single-thread executor between a start-loading and an end-loading task, and its
 * results reach the UI through runOnUiThread.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.LinearLayout;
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
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Uses the platform android.app.Fragment rather than the support one, so it works with the
 * activity's getFragmentManager() and the R.id.frmRoot container that every transaction here
 * replaces.
 */
public class SignupFragment extends Fragment
{
    /**
     * The views below are injected by ButterKnife.bind in onCreateView and are only usable after
     * that call.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSignUp)
    TextView lblSignUp;
    @BindView(R.id.lblSignUpNew)
    TextView lblSignUpNew;
    @BindView(R.id.lblFacebook)
    ImageView lblFacebook;
    @BindView(R.id.lblTermsOfService)
    TextView lblTermsOfService;
    @BindView(R.id.lblPrivacyPolicy)
    TextView lblPrivacyPolicy;
    @BindView(R.id.lblAlreadyHaveAccount)
    TextView lblAlreadyHaveAccount;
    @BindView(R.id.txtName)
    EditText txtName;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.txtConfirmPassword)
    EditText txtConfirmPassword;
    /**
     * Holds the two panels that OnClick switches between: the entry form, and the confirmation
     * panel shown after a successful Next. Exactly one of them is visible at a time.
     */
    @BindView(R.id.llSignUpOptions)
    LinearLayout llSignUpOptions;
    @BindView(R.id.llSignUpOptionsConfirm)
    LinearLayout llSignUpOptionsConfirm;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblName)
    TextView lblName;
    @BindView(R.id.lblUserName)
    TextView lblUserName;
    @BindView(R.id.lblEdit)
    TextView lblEdit;

    /**
     * Cached in onCreateView and used by every inner class, including the worker-thread tasks, to
     * reach resources, preferences and runOnUiThread.
     */
    Activity thisActivity;
    Fragment thisFragment;
    Resources res;
    Unbinder unbinder;
    /**
     * Kept as a field, so a fragment that returns from the back stack reuses its already inflated
     * layout instead of inflating it again.
     */
    View v;
    /**
     * Created in init and fed by onActivityResult. It must exist before the Facebook login
     * activity returns, or the result is never delivered.
     */
    CallbackManager callbackManager;
    IntermediateProgressLoading progressLoading;
    /**
     * Written by actionValidateFields on the UI thread and read later by SignupTask on the worker
     * thread. SignupTask therefore sends the values from the last successful validation, not
     * whatever the fields hold when the request runs.
     */
    String strName = "", strUserName = "", strPassword = "", strConfirmPassword = "";

    /**
     * Caches the activity, fragment and resources, inflates or reuses the layout, binds views,
     * tints the system bars and calls init, so every listener is attached again each time the view
     * is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();
        // When v is non-null, the old view hierarchy is returned as is, and the listeners and
        // spans set up by init are installed on it again.
        if (v==null)
            v = inflater.inflate(R.layout.fragment_signup, container, false);
        // Binding must run before init, because init touches the bound fields immediately.
        unbinder = ButterKnife.bind(this, v);
        // setStatusBarColor needs API 21; the check here gates on API 23 (M), so older devices
        // keep the theme's bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return  v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

    }

    /**
     * This method is used to initialize
     * @param view
     */
    void init(View view)
    {
        // Each clickable view gets its own OnClick instance. All of them dispatch on view id, so a
        // new clickable view also needs a case in OnClick.
        frmBackArrow.setOnClickListener(new OnClick());
        lblSignUp.setOnClickListener(new OnClick());
        lblFacebook.setOnClickListener(new OnClick());
        lblTermsOfService.setOnClickListener(new OnClick());
        lblPrivacyPolicy.setOnClickListener(new OnClick());
        lblSignUpNew.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        lblEdit.setOnClickListener(new OnClick());

        // The screen always opens on the entry form, even when the reused view was last left on
        // the confirmation panel.
        llSignUpOptions.setVisibility(View.VISIBLE);
        llSignUpOptionsConfirm.setVisibility(View.GONE);

        alterTextAlreadHaveAccount();

        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the down event of the back key is consumed, and it is routed through the
                // back arrow so both paths share the same navigation. The matching up event and
                // every other key return false and are handled normally.
                if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK)
                {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        txtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the confirm-password keyboard acts like tapping Next. Returning
                // false leaves the action unconsumed, so the default Done handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    lblNext.performClick();

                }
                return false;
            }
        });

        // Both password fields use the custom masking below. The watcher recolours the fields
        // after every edit of the password.
        txtPassword.setTransformationMethod(new MyPasswordTransformationMethod());
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // Both fields are re-read rather than using charSequence, because the colour
                // depends on how the two values compare. For example, with password "Abcdef1"
                // valid and confirmation "Abcdef1", both turn green; with confirmation "Abcdef",
                // the confirmation turns red only if it passes isPasswordVaild but differs.
                String strPasswod =txtPassword.getText().toString();
                String strConfirmPasswod =txtConfirmPassword.getText().toString();


                if(Utilities.isPasswordVaild(strPasswod))
                {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));

                    // When the password is valid but the confirmation fails isPasswordVaild, this
                    // branch does nothing, so the confirmation keeps its previous colour until it
                    // is edited itself.
                    if(Utilities.isPasswordVaild(strConfirmPasswod))
                    {
                        // check for password and confirm password.
                        if(strPasswod.equals(strConfirmPasswod))
                        {
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        }
                        else
                        {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                        }

                    }
                }
                else
                {
                    // An invalid password is always red here, and the confirmation is coloured
                    // only by its own isPasswordVaild result; equality is not compared in this
                    // branch.
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    if(Utilities.isPasswordVaild(strConfirmPasswod))
                    {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    }
                    else
                    {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The same masking and colouring is attached to the confirmation field, so edits to either
        // field update both colours.
        txtConfirmPassword.setTransformationMethod(new MyPasswordTransformationMethod());
        txtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String strPasswod =txtPassword.getText().toString();
                String strConfirmPasswod =txtConfirmPassword.getText().toString();


                // Unlike the password watcher, this one sets the confirmation red whenever the
                // password is valid but the confirmation fails isPasswordVaild. For example,
                // password "Abcdef1" with confirmation "ab" gives green and red.
                if(Utilities.isPasswordVaild(strPasswod))
                {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));

                    if(Utilities.isPasswordVaild(strConfirmPasswod))
                    {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));


                        if(strPasswod.equals(strConfirmPasswod))
                        {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        }
                        else
                            {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                        }
                    }
                    else
                        {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    }

                }
                else
                    {   txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    if(Utilities.isPasswordVaild(strConfirmPasswod))
                    {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    }
                    else
                    {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    }
                }


            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // Registers the callback with the LoginManager singleton. Each call to init registers this
        // fragment's callback manager again, and only results routed through this callbackManager
        // reach the callback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // The token is stored first and then read back, so this path and the lblFacebook
                // shortcut both pass the token from preferences to actionFbSignIn.
                ApplicationPreferences.setFbToken(thisActivity, loginResult.getAccessToken().getToken());
                Utilities.logE("loginResult: token received");
                Utilities.logE("onSuccess");
                actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
            }

            @Override
            public void onCancel()
            {
                Utilities.logE("onCancel");
            }

            @Override
            public void onError(FacebookException exception)
            {
                Utilities.logE("onError");
                Utilities.logE("onError: "+exception.getLocalizedMessage());
            }
        });

        // Whitespace-rejecting filter; it is created but not attached to any field
        new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3)
            {
                for (int k = i; k < i1; k++) {
                    if (Character.isWhitespace(source.charAt(k))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Checks the storage permission against the application context, and asks for it only when
        // it is missing. Request code 1000 identifies this request in the permission result.
        if (ContextCompat.checkSelfPermission(GryphonApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Runtime permission requests exist only from API 23, so older devices go without a
            // prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            }
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Forwards activity results to the Facebook callback manager
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK's login result arrives as an activity result. Passing it to
        // callbackManager is what triggers onSuccess, onCancel or onError registered in init.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method is Used to set Colour to textview and make the sign in part clickable
     */
    private void alterTextAlreadHaveAccount()
    {
        // Builds one styled string: the "already have an account" text in grey, followed by the
        // sign-in text in link blue, with only the second part clickable.
        Typeface typeFace = Utilities.getTypeFace(thisActivity, "fonts/akrobat_regular.otf");
        SpannableStringBuilder mainSS = new SpannableStringBuilder();
        String mainString = thisActivity.getResources().getString(R.string.already_have_an_account);
        String clickString = thisActivity.getResources().getString(R.string.sign_in);
        // Span offsets come from the two lengths. For example, with a 25-character prefix and a
        // 7-character link, the grey span covers 0 to 25 and the blue and clickable spans cover 25
        // to 32.
        String str = mainString+clickString;
        int color1 = Utilities.getColor(thisActivity, R.color.gryphon_grey);
        int color2 = Utilities.getColor(thisActivity, R.color.gryphon_link_blue);
        final SpannableString s = new SpannableString(str);
        // The custom typeface covers the whole string. SPAN_EXCLUSIVE_INCLUSIVE makes the span
        // also cover text appended at its end.
        s.setSpan(new Utilities.CustomTypefaceSpan("", typeFace), 0, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new ForegroundColorSpan(color1), 0, mainString.length(), 0);
        s.setSpan(new ForegroundColorSpan(color2), mainString.length(), str.length(), 0);
        ClickableSpan clickableSpan =new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                // Replaces the current fragment in frmRoot with the sign-in screen and adds it to
                // the back stack under the same tag, so back returns here.
                FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                SigninFragment fragment = new SigninFragment();
                fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                fragmentTransaction.replace(R.id.frmRoot, fragment, "SigninFragment");
                fragmentTransaction.addToBackStack("SigninFragment");
                fragmentTransaction.commit();
            }

            // Overrides the default link style, which would recolour and underline the text, so
            // the link keeps the same blue without an underline.
            @Override
            public void updateDrawState(TextPaint textPaint)
            {
                textPaint.setColor(color2);
                textPaint.setUnderlineText(false);
            }
        };
        s.setSpan(clickableSpan, mainString.length(), str.length(), 0);
        mainSS.append(s);
        lblAlreadyHaveAccount.setText(mainSS, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        lblAlreadyHaveAccount.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash the TextView shows while the link is
        // pressed.
        lblAlreadyHaveAccount.setHighlightColor(Utilities.getColor(thisActivity, R.color.transparent));
    }

    /**
     * This method is used to validating edittext
     * @return
     */
    boolean actionValidateFields()
    {

        // Copies the fields into the shared strings and checks them in a fixed order: name, email,
        // password, then confirmation. It shows an alert for the first failure only and returns
        // true only when every check passes.
        strName = txtName.getText().toString().trim();
        // The email is not trimmed here, so leading or trailing spaces count toward the
        // 64-character limit and are passed to ValidEmail; SignupTask trims it later before
        // sending.
        strUserName = txtUserName.getText().toString();
        strPassword = txtPassword.getText().toString().trim();
        strConfirmPassword = txtConfirmPassword.getText().toString().trim();
        try
        {
            // Lowercasing happens before the checks, so the validated and sent email is lowercase
            // while the field keeps the typed case.
            strUserName = strUserName.toLowerCase();
        }        catch (Exception e){}
        // The name is trimmed first, so "  A  " becomes "A", length 1, and fails the 2-to-32 range
        // check.
        if (strName.equals(""))
        {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_name));
        } else if (strName.length() > 32 || strName.length() < 2) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.namelengthInvalid));
        }
        else
        {
            if (strUserName.equals(""))
            {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_email));
            }
            else if(strUserName.length() > 64)
            {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.username_email_should_be_64_characters_or_less));
            }
            else if(!Utilities.ValidEmail(strUserName))
            {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_email_id));
            }
            else
            {
                // Trimming applies before the 6-to-32 length check, so "  abc12  " counts as 5
                // characters and is rejected.
                if(strPassword.equals(""))
                {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
                }
                else if (strPassword.length() > 32 || strPassword.length() < 6)
                {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                }
                else
                {
                    // An empty confirmation is reported before the password's isPasswordVaild
                    // check, even when the password itself would fail that check.
                    if(strConfirmPassword.equals(""))
                    {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_password));
                    }
                    else if(!Utilities.isPasswordVaild(strPassword))
                    {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.psw_must_contain_one_cap_and_one_small));
                    }
                    else if(!Utilities.isPasswordVaild(strConfirmPassword))
                    {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.psw_must_contain_one_cap_and_one_small));

                    }
                    else if(!strConfirmPassword.equals(strPassword))
                    {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_password_and_confirm_password));
                    }else
                    {
                        // This is the only path that returns true, which lets callers proceed to
                        // the confirmation panel or to SignupTask.
                        return true;
                    }
                }
            }
        }
        return false;
    }


    // Signs in on the server with the given Facebook token, showing a progress message meanwhile
    void actionFbSignIn(final String strFbToken)
    {
        // A single-thread executor runs its tasks one after another in submission order, so the
        // loading indicator starts, the sign-in request finishes, and only then does the indicator
        // end.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // This task calls MessageProgress directly on the worker thread; the sign-up path
                // in OnClick wraps the same calls in runOnUiThread.
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_in));
            }
        });

        pool.submit(new FbSigninTask(strFbToken));


        pool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                MessageProgress.endLoading(thisActivity);
            }
        });
        // shutdown stops new submissions but lets the three queued tasks finish, and the worker
        // thread then ends.
        pool.shutdown();
    }

    /**
     * This method is used for normal signUp
     */
    class SignupTask implements Runnable
    {
        /**
         * These fields are filled on the worker thread and read by the runnables posted to the UI
         * thread. device_id stays empty when the response has no device_id, which decides the
         * navigation below.
         */
        String strResponse = "", status = "", message = "",
                token = "", device_id = "", version = "", mobile_device_token = "", name = "", promo_code = "";

        @Override
        public void run()
        {
            try
            {
                // The endpoint is the server URL and the sign-up path from string resources,
                // joined without a separator.
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiMethod = thisActivity.getResources().getString(R.string.users_signup_api);
                ArrayList<FormDataModel> arrParams = new ArrayList<>();
                // Values are trimmed again on sending, so the email is sent trimmed and
                // lowercased.
                arrParams.add(new FormDataModel("name", strName.trim()));
                arrParams.add(new FormDataModel("email", strUserName.trim()));
                arrParams.add(new FormDataModel("password", strPassword.trim()));
                arrParams.add(new FormDataModel("mobile_device_type", "android"));
                arrParams.add(new FormDataModel("app_id", "com.vallafen.gryphon"));
                Utilities.logI("SignUpFragment FCM token length : " + ApplicationPreferences.getFCMDeviceToken(thisActivity).length());
                // When no FCM token is stored yet, one is fetched from FirebaseInstanceId and
                // stored, so both branches send the stored value.
                if (ApplicationPreferences.getFCMDeviceToken(thisActivity).length()== 0)
                {
                    ApplicationPreferences.setFCMDeviceToken(thisActivity, FirebaseInstanceId.getInstance().getToken());
                    arrParams.add(new FormDataModel("mobile_device_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                }
                else
                {
                    arrParams.add(new FormDataModel("mobile_device_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                }
                Utilities.logI("SignUpFragment FCM token length : " + ApplicationPreferences.getFCMDeviceToken(thisActivity).length());


                // If the package lookup fails, an empty version is sent and the request still goes
                // ahead.
                String versionName = "";
                try {
                    versionName =  thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                arrParams.add(new FormDataModel("app_version", versionName));

                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                final String contentType = "Content-Type";
                final String contentValue = "application/x-www-form-urlencoded";
                arrHeaders.add(new FormDataModel(contentType, contentValue));

                // The same request setup is used by FbSigninTask: three 15-unit timeouts, a form
                // content-type header and a POST. execute runs synchronously, which is why this
                // runs off the UI thread.
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl + apiMethod);
                okHttpHelper.setHeaders(arrHeaders);
                okHttpHelper.setParameters(arrParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                // A response that is not JSON throws here and ends in the catch block, which shows
                // the could-not-reach-server alert.
                JSONObject jsonResponseObject = new JSONObject(strResponse);
                if (jsonResponseObject.has("status"))
                {
                    status = jsonResponseObject.getString("status");
                    if (status.equals("ok"))
                    {

                        // On success the email and password are stored locally before the optional
                        // fields. Each optional field is stored only when the response contains
                        // it.
                        ApplicationPreferences.setUserEmail(thisActivity, strUserName.trim());

                        ApplicationPreferences.setUserPassword(thisActivity, strPassword.trim());

                        if (jsonResponseObject.has("token"))
                        {
                            token = jsonResponseObject.getString("token");
                            ApplicationPreferences.setToken(thisActivity, token);
                        }
                        if (jsonResponseObject.has("device_id"))
                        {
                            device_id = jsonResponseObject.getString("device_id");
                            ApplicationPreferences.setDeviceID(thisActivity,device_id);
                        }
                        if (jsonResponseObject.has("version"))
                        {
                            version = jsonResponseObject.getString("version");
                            ApplicationPreferences.setSoftwareVersion(thisActivity,version);
                        }
                        if (jsonResponseObject.has("mobile_device_token"))
                        {
                            mobile_device_token = jsonResponseObject.getString("mobile_device_token");
                            ApplicationPreferences.setMobileDeviceToken(thisActivity,mobile_device_token);
                        }
                        if (jsonResponseObject.has("promo_code"))
                        {
                            promo_code = jsonResponseObject.getString("promo_code");
                            ApplicationPreferences.setPromoCode(thisActivity,promo_code);
                        }
                        // The display name stored is the trimmed name from the form, not a value
                        // from the response.
                        ApplicationPreferences.setUserName(thisActivity,strName.trim());


                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty device_id opens the home activity. Otherwise the
                                // form is reset and the email validation screen opens.
                                if (!device_id.equals(""))
                                {
                                    Utilities.logI("SignUp success deviceId not empty Navigating to Dashboard");
                                    Utilities.showActivity(thisActivity, HomeActivity.class);
                                }
                                else
                                {
                                    Utilities.logI("SignUp success deviceId is empty Navigating to Email Verification screen");
                                    // Clearing the password fields fires their text watchers,
                                    // which recolour the fields for the empty text.
                                    txtName.setText("");
                                    txtUserName.setText("");
                                    txtPassword.setText("");
                                    txtConfirmPassword.setText("");
                                    llSignUpOptions.setVisibility(View.VISIBLE);
                                    llSignUpOptionsConfirm.setVisibility(View.GONE);

                                    // strUserName still holds the validated email after the fields
                                    // are cleared, so the validation screen gets the address that
                                    // was sent, with type "SignUp".
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", strUserName.trim());
                                    bundle.putString("type", "SignUp");
                                    FragmentTransaction emailValidationFragmentTransaction = getFragmentManager().beginTransaction();
                                    EmailValidationFragment emailValidationFragment = new EmailValidationFragment();
                                    emailValidationFragment.setArguments(bundle);
                                    emailValidationFragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    emailValidationFragmentTransaction.replace(R.id.frmRoot, emailValidationFragment, "EmailValidationFragment");
                                    emailValidationFragmentTransaction.addToBackStack("EmailValidationFragment");
                                    emailValidationFragmentTransaction.commit();
                                }
                            }
                        });
                    }
                    else
                    {
                        // A non-ok status shows the server message only when one is present; with
                        // no message, nothing is shown and only the loading indicator ends.
                        if (jsonResponseObject.has("message"))
                        {
                            message = jsonResponseObject.getString("message");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, message);
                                }
                            });
                        }
                    }
                }
                else
                {
                    // A response without a status key is treated as a failed sign-up.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.sign_up_failed_try_again));
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Any exception, including network errors and JSON parse errors, ends here with a
                // could-not-reach-server alert.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.sign_up_failed_could_not_reach_server));
                    }
                });
            }
        }
    }

    /**
     * Signs in on the server with a Facebook token and opens the home screen or the QR code setup
     */
    class FbSigninTask implements Runnable
    {
        /**
         * The Facebook token is held in fb_token. The other fields are filled from the response
         * and read by the UI-thread runnables.
         */
        String strResponse = "", status = "", message = "",
                token = "", device_id = "", version = "", mobile_device_token = "", fb_token = "";

        FbSigninTask(String strFbToken)
        {
            fb_token=strFbToken;
        }

        @Override
        public void run()
        {
            try
            {
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiMethod = thisActivity.getResources().getString(R.string.users_fblogin_api);
                ArrayList<FormDataModel> arrParams = new ArrayList<>();
                // Only the Facebook token, the app version and the device type are sent; name,
                // email and password are not.
                arrParams.add(new FormDataModel("fb_token", fb_token));
                String versionName = "";
                try {
                    versionName =  thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                arrParams.add(new FormDataModel("app_version", versionName));
                arrParams.add(new FormDataModel("device_type", "android"));
                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                final String contentType = "Content-Type";
                final String contentValue = "application/x-www-form-urlencoded";
                arrHeaders.add(new FormDataModel(contentType, contentValue));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl + apiMethod);
                okHttpHelper.setHeaders(arrHeaders);
                okHttpHelper.setParameters(arrParams);

                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                JSONObject jsonResponseObject = new JSONObject(strResponse);
                if (jsonResponseObject.has("status"))
                {
                    status = jsonResponseObject.getString("status");
                    // The message is read before the status is checked, so the failure alert shows
                    // it, or an empty string when the response has none.
                    if (jsonResponseObject.has("message"))
                    {
                        message = jsonResponseObject.getString("message");
                    }
                    if (status.equals("ok"))
                    {
                        // Each optional field is stored only when present. The mobile device token
                        // sits inside a nested "user" object, not at the top level as in the
                        // sign-up response.
                        if (jsonResponseObject.has("token"))
                        {
                            token = jsonResponseObject.getString("token");
                            Utilities.logE("token received");
                            ApplicationPreferences.setToken(thisActivity, token);
                        }
                        if (jsonResponseObject.has("device_id"))
                        {
                            device_id = jsonResponseObject.getString("device_id");
                            ApplicationPreferences.setDeviceID(thisActivity, device_id);
                        }
                        if (jsonResponseObject.has("version"))
                        {
                            version = jsonResponseObject.getString("version");
                            ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                        }
                        if (jsonResponseObject.has("user"))
                        {
                            JSONObject userObj = jsonResponseObject.getJSONObject("user");
                            if (userObj.has("mobile_device_token")) {
                                mobile_device_token = userObj.getString("mobile_device_token");
                                ApplicationPreferences.setMobileDeviceToken(thisActivity, mobile_device_token);
                            }
                        }

                        // As in SignupTask, a non-empty device_id opens the home activity.
                        // Otherwise the QR code setup screen opens with an empty bundle.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (!device_id.equals(""))
                                {
                                    Utilities.showActivity(thisActivity, HomeActivity.class);
                                }
                                else
                                {
                                    // This transaction is not added to the back stack, so back
                                    // from the QR setup screen does not return to this fragment.
                                    Bundle bundle = new Bundle();
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                                    qrCodeSetupFragment.setArguments(bundle);
                                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                                    fragmentTransaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                                    fragmentTransaction.commit();
                                }
                            }
                        });
                    }
                    else
                    {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                }
                else
                {
                    // A response without a status uses a fixed English message rather than a
                    // string resource.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, "Facebook Login failed. Please try again");
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Parse and network failures both show the request-timed-out alert.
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
     * Masks the password fields by returning a view of the text in which every character reads as
     * a circle, while the real text stays in the EditText.
     */
    public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // A new wrapper is returned on each call and holds a reference to the source text, so
            // later edits show up in it.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                return '\u25cf'; // Every character is masked with a black circle
            }

            /**
             * The length matches the source, so one circle is drawn per character and cursor
             * positions line up with the real text.
             */
            public int length() {
                return mSource.length(); // Return default
            }

            /**
             * Sub-sequences come from the source and are therefore unmasked; only charAt masks.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }


    /**
     * One listener class serves every clickable view and branches on the view id.
     */
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                // The back arrow hides the keyboard, pops the back stack, then replaces the
                // content with the landing page and records that transaction, so back from the
                // landing page returns to whatever the pop left in place.
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    LandingPageFragment landingPageFragment = new LandingPageFragment();
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, landingPageFragment, "LandingPageFragment");
                    fragmentTransaction.addToBackStack("LandingPageFragment");
                    fragmentTransaction.commit();
                    break;

                // Both sign-up buttons share this case through fall-through.
                case R.id.lblSignUp:
                    case R.id.lblSignUpNew:
                        Utilities.hideSoftKeyboard(thisActivity);
                        // Without internet the user sees an alert and no request is queued.
                        if(!Utilities.haveInternet(thisActivity))
                        {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                            return;
                        }
                        if(actionValidateFields())
                        {
                            // Three tasks are queued on one worker thread. The indicator starts on
                            // the UI thread, SignupTask runs, and then the indicator ends.
                            ExecutorService pool = Executors.newSingleThreadExecutor();
                            pool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_up));
                                        }
                                    });
                                }
                            });

                            // SignupTask reads the strings that actionValidateFields set just
                            // above, so validation has to run first.
                            pool.submit(new SignupTask());


                            // This end task is posted to the UI thread after SignupTask has posted
                            // its own result runnables, and the main thread runs posted runnables
                            // in order, so the alert or navigation runs before the indicator
                            // closes.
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
                            pool.shutdown();
                        }

                    break;

                case R.id.lblFacebook:
                    // With no stored token, the SDK login runs from this fragment and its result
                    // comes back through onActivityResult and the callback in init. With a stored
                    // token, the server sign-in runs directly with that token.
                    if(ApplicationPreferences.getFbToken(thisActivity).equals("")) {
                        //Below we define which permission to read fom FB profile
                        LoginManager.getInstance().logInWithReadPermissions(thisFragment, Arrays.asList("public_profile", "email", "user_friends"));
                    }
                    else
                    {
                        actionFbSignIn(ApplicationPreferences.getFbToken(thisActivity));
                    }
                    break;

                case R.id.lblTermsOfService:
                    // Opens the terms URL from resources in whatever app handles ACTION_VIEW for
                    // it.
                    Intent termsIntent = new Intent(Intent.ACTION_VIEW);
                    termsIntent.setData(Uri.parse(thisActivity.getResources().getString(R.string.terms_url)));
                    startActivity(termsIntent);
                    break;

                case R.id.lblPrivacyPolicy:
                    // Opens the privacy URL from resources the same way as the terms link.
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                    privacyIntent.setData(Uri.parse(thisActivity.getResources().getString(R.string.privacy_url)));
                    startActivity(privacyIntent);
                    break;

                case R.id.lblNext:
                    Utilities.hideSoftKeyboard(thisActivity);

                    // Next only switches panels; nothing is sent until one of the sign-up buttons
                    // on the confirmation panel is pressed.
                    if(actionValidateFields())
                    {
                        // The labels show the trimmed field text, so the email keeps the typed
                        // case even though the lowercase value was validated.
                        lblName.setText(thisActivity.getResources().getString(R.string.lbl_name)+ txtName.getText().toString().trim());
                        lblUserName.setText(thisActivity.getResources().getString(R.string.lbl_email)+ txtUserName.getText().toString().trim());

                        llSignUpOptions.setVisibility(View.GONE);
                        llSignUpOptionsConfirm.setVisibility(View.VISIBLE);
                        // Long-press is disabled on the summary labels while the confirmation
                        // panel is shown, and lblEdit enables it again.
                        lblName.setLongClickable(false);
                        lblUserName.setLongClickable(false);

                    }
                    break;

                case R.id.lblEdit:
                    // Edit returns to the entry form with the typed values still in place, so the
                    // user can change them and press Next again.
                    llSignUpOptions.setVisibility(View.VISIBLE);
                    llSignUpOptionsConfirm.setVisibility(View.GONE);
                    lblName.setLongClickable(true);
                    lblUserName.setLongClickable(true);
                    break;
            }
        }
    }
}
