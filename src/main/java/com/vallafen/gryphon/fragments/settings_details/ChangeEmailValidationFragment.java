/*
 * Runs the step of changing the account email where a code sent to the new address is requested
 * and then checked: the new address and options come from the fragment arguments, and the code the
 * user types is sent back to the server. Both requests go to the same endpoint string, a POST to
 * ask for the code and a PUT carrying otp_token and otp_secret to validate it. Each request runs
 * on a fresh single-thread executor, between a loading indicator start and end that are posted to
 * the UI thread. The otp_secret comes from the arguments or from a successful send reply, and
 * validation reads whichever was stored last. A successful validation replaces the stored user
 * email and shows a dialog whose action pops three back-stack entries.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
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

public class ChangeEmailValidationFragment extends Fragment{

    /**
     * ButterKnife.bind in onCreateView fills these widget fields from the companion binding class,
     * so they are null until then.
     */
    @BindView(R.id.code_first)
    EditText code_first;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblResendCode)
    TextView lblResendCode;
    @BindView(R.id.lblEmailInfo)
    TextView lblEmailInfo;
    @BindView(R.id.lblOTPNotReceived)
    TextView lblOTPNotReceived;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    IntermediateProgressLoading progressLoading;
    /**
     * Server-issued secret sent next to the typed code; set from the "otp_secret" argument on
     * first init or from data.otp_secret of an ok send reply, whichever came last.
     */
    String str_otp_secret;
    /**
     * Stays true across later onCreateView calls on the same instance, so coming back to this
     * screen neither resends the code nor overwrites a secret already received.
     */
    boolean initDone = false;

    Resources res;
    Activity thisActivity;
    /**
     * strNewUserName is the target address from the "newEmail" argument, and while it is empty
     * actionSendCode does nothing; strCode is written on the UI thread just before the validate
     * task is queued, and that task reads it.
     */
    String strNewUserName="",strCode ="";
    /**
     * Sent as target_email_password only when non-empty.
     */
    String password = "";
    Fragment thisFragment;
    View v;
    Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();
        // The inflated view is kept in v and reused when the fragment's view is created again, so
        // typed text survives; init still runs on every call and sets its listeners again.
        if (v == null) {
            v=inflater.inflate(R.layout.fragment_change_email_validation, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // These colours are set on the activity's window, so they remain after this fragment is
        // left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();

            // let the window draw the system bar backgrounds so the colours below apply
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init(v);
        return v;
    }

    void init(View v){
        // A separate OnClick instance per view, but each dispatches only on the clicked view's id,
        // so all behave the same.
        lblNext.setOnClickListener(new OnClick());
        lblResendCode.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblOTPNotReceived.setOnClickListener(new OnClick());
        // The root view has to be focusable and focused to receive key events, otherwise the
        // back-key listener below would never be called.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Only ACTION_DOWN is turned into a back-arrow click; the matching ACTION_UP
                    // falls through to false, so one press pops one entry.
                    if ( event.getAction() == KeyEvent.ACTION_DOWN )
                    {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        } );
        Utilities.logI("Change Email Verification screen opened");

        // Set to "true" on every init; only a successful validation resets it to an empty string.
        ApplicationPreferences.setMobileCode(thisActivity,"true");

        // Done on the soft keyboard acts like tapping Next; returning false still lets the default
        // editor action run.
        code_first.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ( actionId == EditorInfo.IME_ACTION_DONE ){
                    lblNext.performClick();
                }
                return false;
            }
        });
        // Any exception while reading arguments or building the info text is swallowed, and
        // initDone is still set afterwards.
        try{
            if(getArguments()!=null){
                if(getArguments().containsKey("newEmail")){
                    strNewUserName = getArguments().getString("newEmail");
                    try{
                        // The text joins string resources with the new address in HTML, the
                        // address in parentheses followed by a full stop; if Html.fromHtml throws,
                        // the same text is set plainly with blank lines in place of the <br/>
                        // tags.
                        lblEmailInfo.setText(Html.fromHtml("<p>"+thisActivity.getResources().getString(R.string.you_will_receive_an_email_with_a_code)+"(" + strNewUserName + ")."+
                                thisActivity.getResources().getString(R.string.please_enter_that_code_below)+"<br/><br/> "+
                                thisActivity.getResources().getString(R.string.some_emails_clients_categorize)+"</p>"));
                    }
                    catch (Exception e){
                        lblEmailInfo.setText(thisActivity.getResources().getString(R.string.you_will_receive_an_email_with_a_code)+"(" + strNewUserName + ")."+
                                thisActivity.getResources().getString(R.string.please_enter_that_code_below)+"\n\n "+
                                thisActivity.getResources().getString(R.string.some_emails_clients_categorize));
                    }
                }
                if(getArguments().containsKey("password")){
                    password = getArguments().getString("password") ;
                }
                // Only a "type" of "SignIn" sends a code on first setup; other callers wait for
                // Resend. This comes after newEmail and password are read because the send request
                // needs both.
                if(!initDone && getArguments().containsKey("type") && getArguments().getString("type").equals("SignIn")){
                    actionSendCode(thisActivity.getResources().getString(R.string.sending_code));
                }
                // Reading the argument secret after the send is queued still works in order: the
                // send task writes its secret in a runnable posted to the UI thread, which cannot
                // run until this init returns, so a server secret replaces the argument one.
                if(!initDone && getArguments().containsKey("otp_secret")){
                    str_otp_secret = getArguments().getString("otp_secret");
                }
            }
        }
        catch (Exception e){

        }
        initDone = true;
    }

    class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // Hides the keyboard and pops one back-stack entry; the hardware back key is
                // routed here as well.
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblNext:
                    actionValidateCode();
                    break;
                case R.id.lblResendCode:
                    Utilities.hideSoftKeyboard(thisActivity);
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code));
                    break;
                // Uses the three-button dialog for a single action: the message is shown, the Now
                // and 5-minute buttons are hidden, and the 15-minute button is relabelled to open
                // customer support.
                case R.id.lblOTPNotReceived:
                    final Dialog mDialog = Utilities.getDialogWith3Buttons(thisActivity);
                    TextView lblMessage = (TextView) mDialog.findViewById(R.id.lblMessage);
                    lblMessage.setText(thisActivity.getResources().getString(R.string.please_add_the_email_ID_support_vallafen_com_to_your_email_contact_list));
                    lblMessage.setVisibility(View.VISIBLE);

                    TextView lblNow = (TextView) mDialog.findViewById(R.id.lblNow);
                    lblNow.setVisibility(View.GONE);

                    TextView lblIn15Minutes = (TextView) mDialog.findViewById(R.id.lblIn15Minutes);
                    lblIn15Minutes.setText(thisActivity.getResources().getString(R.string.contact_support));
                    // Dismisses the dialog and replaces the content of frmRoot with
                    // CustomerSupportFragment, passing a type that names the problem; adding it to
                    // the back stack lets Back return here.
                    mDialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            Bundle bundle=new Bundle();
                            bundle.putString("type","Not received the Verification code");
                            FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                            CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                            customerSupportFragment.setArguments(bundle);
                            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter,R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                            fragmentTransaction.replace(R.id.frmRoot,customerSupportFragment,"CustomerSupportFragment");
                            fragmentTransaction.addToBackStack("CustomerSupportFragment");
                            fragmentTransaction.commit();

                        }
                    });

                    TextView lblIn5Minutes = (TextView) mDialog.findViewById(R.id.lblIn5Minutes);
                    lblIn5Minutes.setVisibility(View.GONE);
                    mDialog.show();
                    break;
            }
        }
    }

    /**
     * Queues three steps on one new single-thread executor so they run strictly in order: post the
     * loading start, run the request, post the loading end. The request posts its alert before the
     * third step posts endLoading, so the UI thread sees start, alert, end. shutdown lets the
     * queued steps finish and then ends the thread.
     */
    void actionSendCode(final String msg){
        if(Utilities.haveInternet(thisActivity)){
            // With no new address, nothing is sent and no message is shown.
            if(!strNewUserName.equals("")){
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity,msg);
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
                executorService.shutdown();
            }
        }
        else{
            Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
        }
    }
    /**
     * Requests a code for the new address. The reply fields start as empty strings, so a reply
     * without "message" leads to an alert with empty text.
     */
    class SendVerificationCodeTask implements Runnable{
        String strResponse="",status="",message="",token="",device_id="",mobile_device_token="";
        @Override
        public void run() {
            Utilities.logI("Change Email Verification screen : sending email verification API call");
            try {
                String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiUrl=thisActivity.getResources().getString(R.string.email_id_change_request);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // old_email is read from preferences, and a successful validation overwrites that
                // preference with the new address.
                parameters.add(new FormDataModel("old_email", ApplicationPreferences.getUserEmail(thisActivity)));
                parameters.add(new FormDataModel("new_email", strNewUserName));
                // Included only when a non-empty "password" argument was passed in.
                if (password.length() > 0) {
                    parameters.add(new FormDataModel("target_email_password", password));
                }


                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(API_URL + apiUrl);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(parameters);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("post");
                // execute blocks this executor thread until the reply arrives; any failure,
                // including a body that is not JSON, goes to the catch below and shows the
                // timed-out message.
                strResponse = httpHelper.execute();

                final JSONObject jsonObj = new JSONObject(strResponse);
                if(jsonObj.has("status")){
                    status = jsonObj.getString("status");
                    if(jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    // Only status "ok" counts as success. The secret is read on the UI thread, and
                    // a reply without data or otp_secret keeps the previous secret but still shows
                    // the message.
                    if(status.equals("ok")){
                        Utilities.logI("Change Email Verification screen : send email verification success and the message is : New code sent to your mail");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject data_json = jsonObj.getJSONObject("data");
                                    str_otp_secret = data_json.getString("otp_secret");
                                } catch (Exception e) {}

                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                    else{
                        Utilities.logI("Change Email Verification screen : send email verification failed message is : "+message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                }
                else{
                    // A reply without status gets the generic failure text instead of a server
                    // message.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }
            }
            catch (Exception e){
                Utilities.logI("Change Email Verification screen : send email verification failed timeout  : "+e.getLocalizedMessage());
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


    // pops three back stack entries to leave the change-email flow
    public Runnable aproc()
    {
        // A new Runnable on each call; a successful validation passes it to DialogHandler.Confirm.
        return new Runnable()
        {
            @Override
            public void run()
            {
                // popBackStack only queues each pop on the FragmentManager, and the three pops are
                // applied in order when the manager runs its queue.
                thisActivity.getFragmentManager().popBackStack();
                thisActivity.getFragmentManager().popBackStack();
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Only the length is checked: trimmed input shorter than three characters, such as "12", shows
     * the enter-code alert and sends nothing, while "123" or longer goes on when there is a
     * connection.
     */
    void actionValidateCode(){
        strCode = code_first.getText().toString().trim();
        if(strCode.length()<3){
            Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.enter_verification_code));
        }
        else{
            if(Utilities.haveInternet(thisActivity)){
                // Same start, request, end order on one single-thread executor as in
                // actionSendCode, so the loading indicator wraps the request and its alert.
                ExecutorService exe=Executors.newSingleThreadExecutor();
                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.verifying_code));
                                Utilities.hideSoftKeyboard(thisActivity);
                            }
                        });
                    }
                });
                exe.submit(new ValidateVerificationCodeTask());
                exe.submit(new Runnable() {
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
                exe.shutdown();
            }
            else{
                Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
            }
        }
    }
    /**
     * Sends the typed code with the stored secret by PUT to the endpoint the code was requested
     * from.
     */
    class ValidateVerificationCodeTask implements Runnable{
        String strResponse="",status="",message="";
        @Override
        public void run() {
            Utilities.logI("Change Email Verification screen validating email verification API Call");
            try {
                String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiUrl=thisActivity.getResources().getString(R.string.email_id_change_request);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("otp_token",strCode));
                parameters.add(new FormDataModel("otp_secret",str_otp_secret));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(API_URL + apiUrl);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(parameters);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("put");
                strResponse = httpHelper.execute();

                // A body that is not JSON throws here and ends in the catch with the timed-out
                // message.
                JSONObject jsonObject = new JSONObject(strResponse);
                if(jsonObject.has("status")){
                    status = jsonObject.getString("status");
                    if(jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    Utilities.logI("Change Email Verification screen validating email verification API Call status : "+status);
                    Utilities.logI("Change Email Verification screen validating email verification API Call message : "+message);
                    // On "ok", one UI-thread step shows the confirm dialog, clears the preference
                    // set to "true" in init, and stores strNewUserName as the user email.
                    if(status.equals("ok")){
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Title and negative label are empty strings, and aproc() is
                                // passed for both Runnable arguments.
                                new DialogHandler().Confirm(thisActivity,"",message,thisActivity.getResources().getString(R.string.ok),"",aproc(),aproc());
                                ApplicationPreferences.setMobileCode(thisActivity,"");
                                ApplicationPreferences.setUserEmail(thisActivity,strNewUserName);
                            }
                        });
                    }
                    else{
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                }
                else{
                    // A reply without status gets the generic failure text.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }
            }
            catch (Exception e){
                // Network errors and unreadable replies both end here and show the timed-out
                // message.
                Utilities.logI("Change Email Verification screen validating email verification API Call timeout : "+e.getLocalizedMessage());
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

}
