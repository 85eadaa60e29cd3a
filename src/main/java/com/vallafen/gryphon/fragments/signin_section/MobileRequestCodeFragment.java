/*
 * Collects a mobile number, entered twice, plus a country dial code, and asks the server to send a
 * verification code by SMS. onCreateView inflates and binds the layout, then init wires the clicks
 * and loads the country list from a bundled JSON asset. Tapping the country row opens a
 * full-screen searchable dialog whose adapter reports back through onContactSelected and
 * onGetListCount. Send validates the inputs, then runs show-loader, RequestOtpOnMobileTask and
 * hide-loader in that order on one background thread. On an "ok" status a DialogHandler confirm is
 * given aproc(), which replaces this screen with MobileOtpValidationFragment carrying the email,
 * mobile and dial code.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.adapters.signin.CountryListAdapter;
import com.vallafen.gryphon.datamodels.generic.SelectCountry;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.otpview.OtpView;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both adapter listener interfaces so that the country dialog's CountryListAdapter can
 * report the chosen country and the size of each filtered result back to this fragment.
 */
public class MobileRequestCodeFragment extends Fragment implements CountryListAdapter.ContactsAdapterListener,CountryListAdapter.ContactsAdapterGetCountListener {


    Activity thisActivity;
    Fragment thisFragment;
    View v;
    Unbinder unbinder;
    Resources res;
    Dialog dialogCountry;
    CountryListAdapter countryListAdapter;
    TextView lblNoHistory;

    /**
     * Values are copied from the inputs when Send is tapped. strMobileCountryCode holds the dial
     * code with "+" removed, for example "+44" becomes "44".
     */
    String strCode = "", strMobileNumber = "", strConfirmMobileNum = "", strMobileCountryCode = "";
    String  str_from = "";

    @BindView(R.id.lblFirstMobileCountryCode)
    TextView lblFirstMobileCountryCode;
    @BindView(R.id.txtFirstMobileNumber)
    EditText txtFirstMobileNumber;
    @BindView(R.id.lblMobileOtpInfo)
    TextView lblMobileOtpInfo;
    @BindView(R.id.lblMobilDataInfo)
    TextView lblMobilDataInfo;

    @BindView(R.id.txtConfirmMobileNumber)
    EditText txtConfirmMobileNumber;

    @BindView(R.id.lblMobileCountryCode)
    TextView lblMobileCountryCode;
    @BindView(R.id.otp_view)
    OtpView otp_view;
    private List<SelectCountry> countryList;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.lblSendOtpCode)
    TextView lblSendOtpCode;
    @BindView(R.id.lblCancelOption)
    TextView lblCancelOption;

    @BindView(R.id.rlCountry)
    RelativeLayout rlCountry;
    @BindView(R.id.llCountry)
    LinearLayout llCountry;
    @BindView(R.id.rlMobileOTPValidation)
    RelativeLayout rlMobileOTPValidation;

    @BindView(R.id.rlMobileValidation)
    RelativeLayout rlMobileValidation;
    @BindView(R.id.lblRequestNewCode)
    TextView lblRequestNewCode;
    @BindView(R.id.lblReceiveOtpInEmail)
    TextView lblReceiveOtpInEmail;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.otp_view_verify)
    OtpView otp_view_verify;
    @BindView(R.id.rlOTPValidation)
    RelativeLayout rlOTPValidation;
    @BindView(R.id.rLayoutOtpVerify)
    RelativeLayout rLayoutOtpVerify;
    @BindView(R.id.rlayoutCountry)
    RelativeLayout rlayoutCountry;
    @BindView(R.id.llayoutCountryCode)
    LinearLayout llayoutCountryCode;
    @BindView(R.id.lblCountry)
    TextView lblCountry;
    /**
     * Filled from the "email" argument and forwarded unchanged by aproc. It stays "" when the
     * argument is absent.
     */
    String strUserName = "";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisActivity = getActivity();
        thisFragment = this;
        res = thisActivity.getResources();

        // The view is inflated only once and reused if the fragment's view is rebuilt, for example
        // when it returns from the back stack. ButterKnife re-binds on every call, so the bound
        // fields always point at this same hierarchy.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_mobileotptwofactorauth, container, false);
        unbinder = ButterKnife.bind(this, v);


        // The status and navigation bar colours are only set on API 23 and later. On older devices
        // the window keeps its current bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // Must run after ButterKnife.bind, because init uses the bound views straight away.
        init(v);

        // The email is read after init. It is only used later, when aproc builds the next screen's
        // arguments, so this order is harmless.
        if (getArguments() != null && getArguments().containsKey("email")) {
            strUserName = getArguments().getString("email");
        }

        return v;
    }

    private void init(View view) {
        // Each clickable view gets its own OnClick instance, and a single switch on the view id
        // decides what happens. An id with no matching case does nothing.
        frmBackArrow.setOnClickListener(new OnClick());
        lblSendOtpCode.setOnClickListener(new OnClick());
        lblCancelOption.setOnClickListener(new OnClick());
        rlCountry.setOnClickListener(new OnClick());
        llCountry.setOnClickListener(new OnClick());
        lblRequestNewCode.setOnClickListener(new OnClick());
        lblReceiveOtpInEmail.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        rlayoutCountry.setOnClickListener(new OnClick());
        llayoutCountryCode.setOnClickListener(new OnClick());

        lblHeader.setText(thisActivity.getResources().getString(R.string.request_otp_on_mobile_code));
        lblHeader.setAllCaps(true);

        // Only the mobile-entry panel is shown on this screen; the OTP entry and verify panels
        // stay hidden.
        rlMobileValidation.setVisibility(View.GONE);
        rlMobileOTPValidation.setVisibility(View.VISIBLE);
        rlOTPValidation.setVisibility(View.GONE);
        rLayoutOtpVerify.setVisibility(View.GONE);

        frmBackArrow.setVisibility(View.VISIBLE);

        // The root view must be focusable and hold focus to receive key events. A hardware back
        // press is routed through frmBackArrow, so it hides the keyboard and pops the back stack
        // just like the on-screen arrow. Returning true consumes the event so the activity does
        // not handle it again.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button
                    frmBackArrow.performClick();
                    return true;
                }
                return false;

            }
        });

        // Every entry must have "name", "dial_code" and "code". A missing key, or a null from
        // loadJSONFromAsset, stops parsing at that point. Entries added before the failure stay in
        // the list, and the error is only logged.
        countryList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(loadJSONFromAsset());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String country_name = jsonObject.getString("name");
                String dial_code = jsonObject.getString("dial_code");
                String code = jsonObject.getString("code");

                SelectCountry selectCountry = new SelectCountry();
                selectCountry.country_name = country_name;
                selectCountry.country_dial_code = dial_code;
                selectCountry.country_code = code;

                countryList.add(selectCountry);
            }
            Utilities.logI("Country list size : " + countryList.size());
        } catch (Exception e) {
            Utilities.logErrors(" loading the country list :" + e.getLocalizedMessage());
        }
    }

    /**
     * Called by the adapter when a row is picked. The UI work is posted to the main thread. Only
     * lblFirstMobileCountryCode receives the dial code, and that is the label that Send and aproc
     * read.
     */
    @Override
    public void onContactSelected(SelectCountry contact) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.hideSoftKeyboard(thisActivity);
                lblCountry.setText(contact.country_name);
                lblFirstMobileCountryCode.setText(contact.country_dial_code);
                dialogCountry.dismiss();
            }
        });
        Utilities.logI(contact.country_name + "    " + contact.country_dial_code);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read(), so this relies on those
     * two calls covering the whole asset. Returns null on an IOException, which makes the caller's
     * JSON parse fail. The lint suppression covers StandardCharsets.
     */
    @SuppressLint("NewApi")
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = thisActivity.getAssets().open("country_list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }


        return json;
    }

    /**
     * A new dialog and adapter are built on every call. They overwrite dialogCountry and
     * lblNoHistory, which onContactSelected and onGetListCount then use. The fragment is passed as
     * both listener arguments.
     */
    void showCountryList() {
        dialogCountry = new Dialog(thisActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen); // Full screen
        dialogCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCountry.setContentView(R.layout.fragment_mobilecountrylist);
        dialogCountry.setCancelable(true);
        dialogCountry.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // This local frmBackArrow comes from the dialog layout and hides the field of the same
        // name. It only dismisses the dialog.
        FrameLayout frmBackArrow = dialogCountry.findViewById(R.id.frmBackArrow);
        frmBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCountry.dismiss();
            }
        });

        RecyclerView rlCountryList = dialogCountry.findViewById(R.id.rlCountryList);
        lblNoHistory = dialogCountry.findViewById(R.id.lblNoHistory);

        countryListAdapter = new CountryListAdapter(thisActivity, countryList, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlCountryList.setLayoutManager(linearLayoutManager);
        rlCountryList.setAdapter(countryListAdapter);

        EditText txtCountrySearch = dialogCountry.findViewById(R.id.txtCountrySearch);
        txtCountrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                 // Re-filters with the trimmed query after every edit. The adapter then reports
                 // the match count through onGetListCount, which shows or hides the empty label.
                 countryListAdapter.getFilter().filter(txtCountrySearch.getText().toString().trim());
            }
        });
        dialogCountry.show();
    }

    /**
     * Builds the action handed to the success dialog. It re-reads the inputs and passes the dial
     * code with its "+" kept, unlike the request, which strips it. The keys "email", "mobile" and
     * "countycode" must match what MobileOtpValidationFragment reads. Adding the replace to the
     * back stack lets Back return to this screen.
     */
    public Runnable aproc() {
        Runnable r = new Runnable() {
            public void run() {
                strMobileNumber = txtFirstMobileNumber.getText().toString();
                strConfirmMobileNum = txtConfirmMobileNumber.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("email", strUserName.trim().toString());
                bundle.putString("mobile", strMobileNumber.trim().toString());
                bundle.putString("countycode", lblFirstMobileCountryCode.getText().toString());

                FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                MobileOtpValidationFragment mobileOtpValidationFragment = new MobileOtpValidationFragment();
                mobileOtpValidationFragment.setArguments(bundle);
                fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                fragmentTransaction.replace(R.id.frmRoot, mobileOtpValidationFragment, "MobileOtpValidationFragment");
                fragmentTransaction.addToBackStack("MobileOtpValidationFragment");
                fragmentTransaction.commit();
            }
        };
        return r;

    }

    /**
     * Returns a no-op action, passed as the second action to DialogHandler.Confirm.
     */
    public Runnable bproc() {
        Runnable r = new Runnable() {
            public void run() {

            }
        };
        return r;
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the tapped view; the back arrow and Cancel both hide the
            // keyboard and pop the back stack.
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblCancelOption:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblSendOtpCode:
                    strMobileNumber = txtFirstMobileNumber.getText().toString();
                    strConfirmMobileNum = txtConfirmMobileNumber.getText().toString();
                    // Strips the plus sign and surrounding spaces for the API, for example "+91 "
                    // becomes "91".
                    strMobileCountryCode = lblFirstMobileCountryCode.getText().toString().replace("+", "").trim();

                    // The length() == 0 check is already covered by length() < 6, so any input of
                    // five characters or fewer, such as "12345", is rejected. The inputs are not
                    // trimmed, so spaces count toward the length.
                    if (strMobileNumber.length() == 0 || strMobileNumber.length() < 6) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_mobile_num));
                        return;
                    }

                    if (strConfirmMobileNum.length() == 0 || strConfirmMobileNum.length() < 6) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_mobile_num));
                        return;
                    }

                    // Compares the raw, untrimmed texts, so "12345678" and "12345678 " count as a
                    // mismatch.
                    if (!strConfirmMobileNum.equalsIgnoreCase(strMobileNumber)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.entered_mobile_and_confirm_num));
                        return;
                    }
                    // A single-thread executor runs its tasks strictly in submission order. The
                    // loader is therefore posted first, the blocking request runs next, and
                    // endLoading is only posted once the request task's run has returned. shutdown
                    // lets the queued tasks finish, and a fresh executor is created on each tap.
                    ExecutorService executors = Executors.newSingleThreadExecutor();
                    executors.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.sending_code));
                                    Utilities.hideSoftKeyboard(thisActivity);
                                }
                            });
                        }
                    });
                    executors.submit(new RequestOtpOnMobileTask(strMobileNumber, strMobileCountryCode));
                    executors.submit(new Runnable() {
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
                    executors.shutdown();
                    break;

                // Both the country row and the dial-code area open the same picker dialog.
                case R.id.llayoutCountryCode:
                case R.id.rlayoutCountry:
                    Utilities.hideSoftKeyboard(thisActivity);
                    showCountryList();
                    break;

            }
        }
    }


    /**
     * Shows the "no results" label when a filter leaves zero rows. The null checks make calls that
     * arrive before showCountryList has built the dialog do nothing.
     */
    @Override
    public void onGetListCount(final int count) {
        Utilities.logI(" onGetListCount " + count);
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogCountry != null && lblNoHistory != null) {
                    if (count == 0)
                        lblNoHistory.setVisibility(View.VISIBLE);
                    else
                        lblNoHistory.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Runs on the executor thread and does a blocking HTTP POST. It copies its inputs at
     * construction, so edits made during the request do not affect it. Every UI result is posted
     * back through runOnUiThread.
     */
    class RequestOtpOnMobileTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String mobileNum = "";
        String countryCode = "";

        public RequestOtpOnMobileTask(String mobileNumber, String mobileCountryCode) {
            mobileNum = mobileNumber;
            countryCode = mobileCountryCode;
        }

        @Override
        public void run() {
            Utilities.logI("Request otp on mobile code screen : requesting otp on mobile API call");
            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiMethod = thisActivity.getResources().getString(R.string.user_verification_via_sms_api);

                ArrayList<FormDataModel> params = new ArrayList<>();
                // Both form fields are trimmed before sending. The country code arrives with its
                // "+" already removed.
                params.add(new FormDataModel("country_code", countryCode.trim()));
                params.add(new FormDataModel("phone_number", mobileNum.trim()));


                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The Authorization header carries the token stored in ApplicationPreferences.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                // The connect, write and read timeouts all use the value 15.
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(url + apiMethod);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(params);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("post");

                // The response body must be a JSON object. Any other response throws and ends in
                // the catch below.
                strResponse = httpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);

                // There are three outcomes. Status "ok" shows the server message in a confirm
                // dialog that is given aproc. Any other status shows that message as an alert, or
                // "" if there is no "message" key. A response without "status" shows the generic
                // failure text.
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");

                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    // The comparison is case-sensitive, so "OK" goes to the failure branch.
                    if (status.equals("ok")) {
                        Utilities.logI("Request otp on mobile code screen : request otp on mobile success and the message is : code sent to your mobile");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHandler dialogHandler = new DialogHandler();
                                dialogHandler.Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });
                    } else {
                        Utilities.logI("Request otp on mobile screen : request otp on mobile api failed amd message is : " + message);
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

            } catch (Exception ex) {
                // Every exception, including a JSON parse error or a failed Activity lookup, shows
                // the "request timed out" text.
                Utilities.logI("Request otp on mobile screen  : request otp on mobile api failed timeout  : " + ex.getLocalizedMessage());
                ex.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

}
