/*
 * Lets the user pick whether the sign-in code is sent by SMS or by email, then asks the server to
 * send it and opens the code-entry screen. init reads the secret, method, last four phone digits
 * and user name from the arguments, masks the phone number and email into two labels and
 * preselects a radio button. Submit stores the chosen method and calls actionSendCode, which runs
 * a loading dialog, SendVerificationCodeTask and the dialog's dismissal in that order on one
 * worker thread. The string fields are shared: the UI thread and the worker both read and write
 * otp_method and otp_secret.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class SignInValidationTypeSelectFragment extends Fragment {

  /**
   * Inflated once and kept, so a later onCreateView (for example after returning from the back
   * stack) reuses the same view tree instead of building a new one.
   */
  View v;
  Activity thisActivity;
  Resources res;
  Unbinder unbinder;
  Fragment thisFragment;
  @BindView(R.id.frmBackArrow)
  FrameLayout frmBackArrow;
  @BindView(R.id.lblSubmit)
  TextView lblSubmit;
  @BindView(R.id.radioGroup)
  RadioGroup radioGroup;
  @BindView(R.id.radioButton1)
  RadioButton radioButton1;
  @BindView(R.id.radioButton2)
  RadioButton radioButton2;
  @BindView(R.id.lblEmail)
  TextView lblEmail;
  @BindView(R.id.lblMobileNumber)
  TextView lblMobileNumber;
  /**
   * otp_method stays "sms" unless the arguments or the submit choice change it; otp_secret can
   * also be replaced by the server response.
   */
  String strCode = "", otp_secret = "", otp_method = "sms", last4Digit = "", strUserName = "";

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    thisActivity = getActivity();
    thisFragment = this;
    res = thisActivity.getResources();
    if (v == null)
      v = inflater.inflate(R.layout.fragment_signin_validate_type, container, false);

    unbinder = ButterKnife.bind(this, v);
    // Status and navigation bar colours are only set on API 23 (M) and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Window window = thisActivity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
      window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
    }
    init(v);
    return v;
  }

  void init(View v) {
    lblSubmit.setOnClickListener(new OnClick());
    frmBackArrow.setOnClickListener(new OnClick());
    lblEmail.setOnClickListener(new OnClick());
    lblMobileNumber.setOnClickListener(new OnClick());
    frmBackArrow.setVisibility(View.VISIBLE);
    v.setFocusableInTouchMode(true);
    v.requestFocus();
    // The hardware back key goes through frmBackArrow's click, so both paths pop the back stack;
    // returning true consumes the key-down so the activity does not also handle it.
    v.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
          frmBackArrow.performClick();
          return true;
        }
        return false;
      }
    });
    Utilities.logI("SignInValidationTypeSelectFragment screen opened");
    // Missing keys keep the field defaults above; any exception while reading is ignored and the
    // defaults stay.
    try {
      if (getArguments() != null) {
        if (getArguments().containsKey("otp_secret"))
          otp_secret = getArguments().getString("otp_secret");
        if (getArguments().containsKey("otp_method"))
          otp_method = getArguments().getString("otp_method");
        if (getArguments().containsKey("last4Digit"))
          last4Digit = getArguments().getString("last4Digit");
        if (getArguments().containsKey("strUserName"))
          strUserName = getArguments().getString("strUserName");
      }
    } catch (Exception e) {
    }
    // For example, last4Digit "1234" shows "******1234"; with no argument it shows just "******".
    lblMobileNumber.setText("******" + last4Digit);
    String strEmail = "";
    // Takes the first two characters; if the name is shorter than 2 characters, substring throws
    // and the prefix stays empty.
    try {
      strEmail = strUserName.substring(0, 2);
    } catch (Exception e) {
    }
    try {
      String[] eSplit = strUserName.split("@");
      lblEmail.setText(strEmail + "********" + "@" + eSplit[1]);
    } catch (Exception e) {
    }
    // Only the exact value "email" selects radioButton1; any other method selects radioButton2,
    // the SMS choice.
    if (otp_method.equals("email")) {
      radioButton1.setChecked(true);
    } else {
      radioButton2.setChecked(true);
    }
  }

  /**
   * Shows msg in a loading dialog while the code request runs; does nothing but alert when there
   * is no connection.
   */
  void actionSendCode(final String msg) {
    if (!Utilities.haveInternet(thisActivity)) {
      Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
      return;
    }

    // A single-thread executor runs the three tasks strictly in submission order, so the dialog
    // opens before the request and its dismissal is queued only after the request task returns.
    ExecutorService executor3 = Executors.newSingleThreadExecutor();
    executor3.submit(new Runnable() {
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

    executor3.submit(new SendVerificationCodeTask());
    executor3.submit(new Runnable() {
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
    // shutdown lets the already queued tasks finish and then ends the worker thread; nothing more
    // can be submitted.
    executor3.shutdown();
  }

  /**
   * Runs on the executor thread; every view or navigation change is posted back with
   * runOnUiThread.
   */
  class SendVerificationCodeTask implements Runnable {
    String strResponse = "", status = "", message = "";

    @Override
    public void run() {
      Utilities.logI("SignInValidationTypeSelectFragment screen : sending mobile OTP enable-request API call");
      try {
        String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

        ArrayList<FormDataModel> postParams = new ArrayList<FormDataModel>();
        // The email sent is the one stored in preferences, not strUserName from the arguments.
        postParams.add(new FormDataModel("user_email", ApplicationPreferences.getUserEmail(thisActivity)));
        postParams.add(new FormDataModel("otp_secret", otp_secret));
        postParams.add(new FormDataModel("otp_method", otp_method));

        ArrayList<FormDataModel> headersParams = new ArrayList<FormDataModel>();
        headersParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
        headersParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

        OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
        okHttpHelper.setConnectionTimeout(15);
        okHttpHelper.setWriteTimeout(15);
        okHttpHelper.setReadTimeout(15);
        okHttpHelper.setApiUrl(API_SERVER_URL + "user-two-fa-login-request/send-login-otp");
        okHttpHelper.setHeaders(headersParams);
        okHttpHelper.setParameters(postParams);
        okHttpHelper.setMediaType(MultipartBody.FORM);
        okHttpHelper.setMethod("post");
        strResponse = okHttpHelper.execute();

        // A body that is not JSON throws here and ends in the catch block's timed-out alert.
        JSONObject jsonObject = new JSONObject(strResponse);
        if (jsonObject.has("status")) {
          status = jsonObject.getString("status");

          if (jsonObject.has("message")) {
            message = jsonObject.getString("message");
          }

          // A secret in the response replaces the field, so the next screen gets the newest one.
          if (jsonObject.has("otp_secret")) {
            otp_secret = jsonObject.getString("otp_secret");
          }

          if (status.equals("ok")) {
            Utilities.logI("SignInValidationTypeSelectFragment screen : send OTP verification success and the message is : " + "New code sent to your phone");
            thisActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Once the user has left this screen (back) it is no longer added; the next screen
                // is then not opened.
                if (!isAdded()) return;
                Bundle args = new Bundle();
                args.putString("otp_secret", otp_secret);
                args.putString("last4Digit", last4Digit);
                args.putString("strUserName", strUserName);
                args.putString("otp_method", otp_method);
                // The masked label texts are passed on, not the raw phone digits or email.
                args.putString("number", lblMobileNumber.getText().toString());
                args.putString("email", lblEmail.getText().toString());
                args.putString("type", "SignIn");
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment thisFragment = new SignInTwoFactorAuthFragment();
                thisFragment.setArguments(args);
                ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                // replace swaps this screen out of frmRoot, and addToBackStack lets back return to
                // it.
                ft.replace(R.id.frmRoot, thisFragment, "SignInTwoFactorAuthFragment");
                ft.addToBackStack("SignInTwoFactorAuthFragment");
                // The answer can come after the activity has saved its state (app in the
                // background), where a plain commit would throw.
                ft.commitAllowingStateLoss();
              }
            });
          } else {
            Utilities.logI("SignInValidationTypeSelectFragment screen : send OTP verification failed message is : " + message);
            thisActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Utilities.showAlert(thisActivity, message);
              }
            });
          }
        } else {
          // A response without "status" gets a generic send-failed alert.
          thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
            }
          });
        }
      } catch (Exception e) {
        // Every exception, whether network, timeout or parse, is reported to the user as a
        // timed-out request.
        Utilities.logI("SignInValidationTypeSelectFragment screen : send OTP verification failed timeout  : " + e.getLocalizedMessage());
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
   * One listener class serves all four clickable views and tells them apart by view id.
   */
  class OnClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.lblSubmit:
          // radioButton2 means SMS and anything else means email, matching the mapping used in
          // init.
          if (radioButton2.isChecked()) {
            otp_method = "sms";
          } else {
            otp_method = "email";
          }
          actionSendCode(thisActivity.getResources().getString(R.string.sending_code));
          break;
        case R.id.lblEmail:
          // Tapping a contact label selects its radio button without sending anything.
          radioButton1.setChecked(true);
          break;
        case R.id.lblMobileNumber:
          radioButton2.setChecked(true);
          break;
        case R.id.frmBackArrow:
          thisActivity.getFragmentManager().popBackStack();
          break;
      }
    }
  }
}
