/*
 * Runs a three-step screen for adding or changing the account's phone number: a form with country,
 * new number typed twice and password, then a six-digit code entry panel, then a completion panel,
 * with one of the three layouts visible at a time. From the form, the password is posted for
 * checking first, and only a status of "ok" leads to a second request that asks for an SMS code to
 * the new number and keeps the returned otp_secret. The typed code is then posted with that
 * otp_secret. Success saves the new country code, the number and a two-factor flag in
 * ApplicationPreferences and shows the completion panel. Network calls run on single-thread
 * executors whose first and last tasks post a loading indicator on and off around the request,
 * while form values, the code and otp_secret sit in fields shared between the UI thread and those
 * workers. A full-screen dialog filled from a bundled country JSON file supplies the dial code
 * shown beside both number fields.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as CountryListAdapter's listener, receiving the tapped country and the row count
 * left by the current filter.
 */
public class ChangeMobileNumberFragment extends Fragment implements CountryListAdapter.ContactsAdapterListener, CountryListAdapter.ContactsAdapterGetCountListener {
    /**
     * Inflated once and kept, so later onCreateView calls reuse it and init runs again on the same
     * views; every registration in init must therefore replace, not stack, earlier ones.
     */
    View v;
    /**
     * Host activity captured in onCreateView; worker tasks use it for resources, preferences and
     * runOnUiThread, so they rely on it staying set while they run.
     */
    Activity thisActivity;
    @BindView(R.id.lblchangePhoneNumber)
    TextView lblchangePhoneNumber;
    @BindView(R.id.lblCancel)
    TextView lblCancel;
    @BindView(R.id.lbl_header)
    TextView lbl_header;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.otp_view)
    OtpView otp_view;
    Unbinder unbinder;
    @BindView(R.id.txtConfirmPassword)
    EditText txtConfirmPassword;
    @BindView(R.id.lblCountry)
    TextView lblCountry;
    @BindView(R.id.rlCountry)
    RelativeLayout rlCountry;
    @BindView(R.id.llCountry)
    LinearLayout llCountry;
    @BindView(R.id.txtNewPhoneNumber)
    EditText txtNewPhoneNumber;
    @BindView(R.id.txtConforimPhoneNumber)
    EditText txtConforimPhoneNumber;
    @BindView(R.id.lblMobileCountryCode)
    TextView lblMobileCountryCode;
    @BindView(R.id.lblMobileCountryCodeConfirm)
    TextView lblMobileCountryCodeConfirm;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblResendCode)
    TextView lblResendCode;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.lblCodeSentTo)
    TextView lblCodeSentTo;
    @BindView(R.id.lblCompletedMessageNumber)
    TextView lblCompletedMessageNumber;
    /**
     * Filled by init from assets; it stays empty, or holds only the entries read before a failure,
     * when loading or parsing throws.
     */
    private List<SelectCountry> countryList;
    CountryListAdapter countryListAdapter;
    Resources res;
    /**
     * Points at the no-results label of the most recent country dialog; it is null until
     * showCountryList first runs, which onGetListCount checks.
     */
    TextView lblNoHistory;
    /**
     * The three step panels: number form, code entry and completed. Click handlers and tasks move
     * between steps only by changing their visibility.
     */
    @BindView(R.id.rlMobileValidation)
    RelativeLayout rlMobileValidation;
    @BindView(R.id.rlOTPValidation)
    RelativeLayout rlOTPValidation;
    @BindView(R.id.rl2FactorCompleted)
    RelativeLayout rl2FactorCompleted;
    /**
     * Replaced by every showCountryList call; onContactSelected dismisses whichever instance is
     * current.
     */
    Dialog dialogCountry;

    /**
     * strCode holds the trimmed OTP text, otp_secret the value from the latest change request
     * reply, and strPassword the password text at submit time. They are written on the UI thread
     * or a worker and read by the tasks without locking.
     */
    String strCode = "", otp_secret = "", strPassword = "";
    /**
     * Captured on every form submit, before validation runs, and reused unchanged by resend and by
     * the final save. strMobileCountryCode has the plus sign stripped, so a label of "+44" gives
     * "44".
     */
    String strNewPhoneNumber = "", strConfirmPhoneNumber = "", strMobileCountryCode = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Reusing the cached view keeps what it already shows when the fragment's view is
        // recreated, for example on return from the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_changemobilenumber, container, false);
        }
        // Binding again on each call points the @BindView fields at the views inside v.
        unbinder = ButterKnife.bind(this, v);
        // From API 23 on, the window draws its own bar backgrounds, with a white status bar and
        // the black_trans1 colour for the navigation bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * The cast means the host must be a HomeActivity; its bottom bar is kept hidden while this
     * screen is in front.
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
     * Wires click handlers, the back key, the starting panel, the country list and the OTP
     * watcher. It runs on every onCreateView, so each listener here either replaces the previous
     * one or, for the watcher, is removed before it is added.
     */
    void init(View v) {
        lblchangePhoneNumber.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        rlCountry.setOnClickListener(new OnClick());
        llCountry.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        lblResendCode.setOnClickListener(new OnClick());
        lblDone.setOnClickListener(new OnClick());
        // The root view must hold focus to receive the hardware back key through its
        // OnKeyListener.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Hardware back acts like the on-screen back arrow while it is shown
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every back key-down is consumed, so back never pops this fragment directly. It
                // clicks the arrow while the arrow is visible and does nothing once the completed
                // panel hides it. Key-up events pass through unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (frmBackArrow.getVisibility() == View.VISIBLE) {
                        frmBackArrow.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
        // Needs an arguments bundle. Without an "oldInstance" key the form is forced to be the
        // only visible panel; with the key, panels keep whatever visibility the layout or reused
        // view already has.
        boolean isPreviousMobile = getArguments().containsKey("oldInstance");
        if (isPreviousMobile == false) {
            rlMobileValidation.setVisibility(View.VISIBLE);
            rlOTPValidation.setVisibility(View.GONE);
            rl2FactorCompleted.setVisibility(View.GONE);
        }
        // IME Done on the password field submits the form. Returning false leaves the keyboard's
        // default Done handling in place.
        txtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblchangePhoneNumber.performClick();
                }
                return false;
            }
        });


        // Each entry must have name, dial_code and code. A missing key throws, which ends the loop
        // and leaves earlier entries in the list.
        countryList = new ArrayList<>();
        try {
            JSONArray obj = new JSONArray(loadJSONFromAsset());
            for (int i = 0; i < obj.length(); i++) {
                JSONObject jsonChildNode = obj.getJSONObject(i);
                String country_name = jsonChildNode.getString("name");
                String country_dial_code = jsonChildNode.getString("dial_code");
                String country_code = jsonChildNode.getString("code");
                SelectCountry selectCountry = new SelectCountry();
                selectCountry.country_name = country_name;
                selectCountry.country_dial_code = country_dial_code;
                selectCountry.country_code = country_code;
                countryList.add(selectCountry);
            }
            Utilities.logI("Country list size : " + countryList.size());

        } catch (Exception e) {
            Utilities.logErrors(" loading the country list :" + e.getLocalizedMessage());
        }


        // Next stays hidden. The code is normally submitted by the watcher at six characters or by
        // IME Done on the OTP view, and performClick still reaches its listener while it is
        // invisible.
        lblNext.setVisibility(View.INVISIBLE);
        lblResendCode.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
        lblResendCode.setTextColor(thisActivity.getResources().getColor(R.color.white));
        // Clearing before the watcher is attached keeps the clear from triggering validation.
        // Remove-then-add leaves exactly one watcher when init runs again on the reused view.
        otp_view.setText("");
        otp_view.removeTextChangedListener(txtOTPTextWatcher);
        otp_view.addTextChangedListener(txtOTPTextWatcher);
        txtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblchangePhoneNumber.performClick();
                }
                return false;
            }
        });
        // Done on the code entry goes through lblNext, which rejects fewer than six characters.
        otp_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lblNext.performClick();
                }
                return false;
            }
        });
        // The code treats a stored number of "NA" as no phone number yet, so the button and header
        // read as adding a number instead of changing one.
        if (ApplicationPreferences.getMobileNumber(thisActivity).equalsIgnoreCase("NA")) {
            lblchangePhoneNumber.setText(thisActivity.getResources().getString(R.string.add_phone_number));
            lbl_header.setText(thisActivity.getResources().getString(R.string.add_phone_number));
        }

    }

    /**
     * Auto-submits when the trimmed code is exactly six characters long. Clearing the view, as
     * ChangeMobileNumberTask does, leaves zero characters and triggers nothing.
     */
    protected TextWatcher txtOTPTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (otp_view.getText().toString().trim().length() == 6) {
                Utilities.hideSoftKeyboard(thisActivity);
                actionValidateCode();
            }
        }
    };

    /**
     * The label updates and the dismiss are posted with runOnUiThread, so they happen on the UI
     * thread whichever thread calls this, while the log line runs right away. Both code labels get
     * the same dial code, such as "+44".
     */
    @Override
    public void onContactSelected(final SelectCountry contact) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.hideSoftKeyboard(thisActivity);
                lblCountry.setText(contact.country_name);
                lblMobileCountryCode.setText(contact.country_dial_code);
                lblMobileCountryCodeConfirm.setText(contact.country_dial_code);
                dialogCountry.dismiss();
            }
        });
        Utilities.logI(contact.country_name + "    " + contact.country_dial_code);
    }

    /**
     * Zero rows left by the search shows the no-results text in the dialog, and any other count
     * hides it. The null checks make this do nothing before a dialog has been built.
     */
    @Override
    public void onGetListCount(final int count) {
        Utilities.logI(" onGetListCount " + count);
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogCountry != null && lblNoHistory != null) {
                    if (count == 0) {
                        lblNoHistory.setVisibility(View.VISIBLE);
                    } else {
                        lblNoHistory.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * One stateless handler class that dispatches on the clicked view's id, so giving each view
     * its own instance behaves the same as sharing one.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblCancel:
                    Utilities.hideSoftKeyboard(thisActivity);
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                // Back arrow and Done share one rule: from the code panel they return to the form,
                // and from any other panel they pop this fragment off the back stack.
                case R.id.frmBackArrow:
                case R.id.lblDone:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (rlOTPValidation.getVisibility() == View.VISIBLE) {
                        rlOTPValidation.setVisibility(View.GONE);
                        rlMobileValidation.setVisibility(View.VISIBLE);
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.rlCountry:
                case R.id.llCountry:
                    Utilities.hideSoftKeyboard(thisActivity);
                    showCountryList();
                    break;
                case R.id.lblchangePhoneNumber:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // When offline, the submit stops here before any field is read.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    // The dial code loses its plus sign and surrounding spaces, so "+1 " becomes
                    // "1". The phone fields are taken exactly as typed, untrimmed.
                    strMobileCountryCode = lblMobileCountryCode.getText().toString().replace("+", "").trim();
                    strNewPhoneNumber = txtNewPhoneNumber.getText().toString();
                    strConfirmPhoneNumber = txtConforimPhoneNumber.getText().toString();
                    strPassword = txtConfirmPassword.getText().toString();

                    // Stored country code joined to the stored number, compared with the entered
                    // code joined to the new number. For example, stored "12" and "3456789" give
                    // "123456789", so entering 3456789 again with "+12" selected is rejected as
                    // unchanged.
                    String strCurrentPhoneNumber = ApplicationPreferences.getCountryCode(thisActivity) + ApplicationPreferences.getMobileNumber(thisActivity);
                    // Checks run in order and stop at the first failure: new number present,
                    // confirmation present, the two equal, not the current number, password
                    // present, and password length from 6 to 32 inclusive (5 characters fail, 32
                    // pass).
                    if (strNewPhoneNumber.equals("")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.newPhoneNumberMissing));
                    } else if (strConfirmPhoneNumber.equals("")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.confirmPhoneNumberMissing));
                    } else if (!strNewPhoneNumber.equals(strConfirmPhoneNumber)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_new_and_confirm_phone_number));
                    } else if (strCurrentPhoneNumber.equals(strMobileCountryCode + strNewPhoneNumber)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.new_mobile_and_current_mobile_number_are_same_Please_enter_new_mobile_number));
                    } else if (strPassword.equals("")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
                    } else if (strPassword.length() > 32 || strPassword.length() < 6) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                    } else {
                        // A single-thread executor runs tasks in submission order: post the
                        // loading indicator, run the password check (which on success also runs
                        // the change request to completion), then post the indicator's removal.
                        // shutdown lets the queued tasks finish and returns at once.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loading text follows the same "NA" rule as the
                                        // header.
                                        if (ApplicationPreferences.getMobileNumber(thisActivity).equalsIgnoreCase("NA")) {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                                        } else {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_mobile_number));
                                        }
                                    }
                                });
                            }
                        });
                        executorService.submit(new PasswordVerificationCodeTask(strPassword));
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
                    break;
                // Resend repeats the change request with the number and code captured at the last
                // submit; the new otp_secret in the reply replaces the old one.
                case R.id.lblResendCode:
                    Utilities.hideSoftKeyboard(thisActivity);
                    actionSendCode(thisActivity.getResources().getString(R.string.resending_code));
                    break;
                case R.id.lblNext:
                    // A manual Next needs six characters, stricter than the three that
                    // actionValidateCode itself requires.
                    strCode = otp_view.getText().toString().trim();
                    if (strCode.length() < 6) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
                    } else {
                        Utilities.hideSoftKeyboard(thisActivity);
                        actionValidateCode();
                    }
                    break;

            }
        }
    }

    /**
     * Runs ChangeMobileNumberTask on one worker thread, between posting a loading indicator that
     * shows message and posting its removal. The call returns immediately and the tasks run later
     * in that order.
     */
    void actionSendCode(final String message) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, message);
                    }
                });
            }
        });
        executorService.submit(new ChangeMobileNumberTask());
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

    /**
     * The code is read again from the OTP view, so both the watcher and Next send what is
     * currently typed. Fewer than three characters, or no connection, shows an alert and sends
     * nothing; otherwise the validation request runs between loading posts, as in actionSendCode.
     */
    void actionValidateCode() {
        strCode = otp_view.getText().toString().trim();
        if (strCode.length() < 3) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_verification_code));
        } else {
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                return;
            }
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.verifying_code));
                            Utilities.hideSoftKeyboard(thisActivity);
                        }
                    });
                }
            });
            executorService.submit(new ValidateVerificationCodeTask());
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

    /**
     * Shows a confirm dialog with an OK button, passing aproc, which pops this fragment off the
     * back stack, and bproc, which does nothing, as its two actions.
     */
    void showAlert(String msg) {
        DialogHandler dialogHandler = new DialogHandler();
        dialogHandler.Confirm(thisActivity, "", msg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
    }

    public Runnable aproc() {
        return new Runnable() {
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            public void run() {
            }
        };
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes the bytes as
     * UTF-8. Returns null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = thisActivity.getAssets().open("country_list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds a new full-screen dialog on every call. It is not cancelable, so the back key leaves
     * it open; only its Cancel label, its back arrow or picking a country closes it. A fresh
     * adapter over the whole countryList starts with no filter.
     */
    void showCountryList() {
        dialogCountry = new Dialog(thisActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCountry.setContentView(R.layout.fragment_mobilecountrylist);
        dialogCountry.setCancelable(false);
        dialogCountry.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView lblCancel = dialogCountry.findViewById(R.id.lblCancel);
        lblCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCountry.dismiss();
            }
        });
        FrameLayout frmBackArrow = dialogCountry.findViewById(R.id.frmBackArrow);
        frmBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCountry.dismiss();
            }
        });
        RecyclerView rlCountryList = dialogCountry.findViewById(R.id.rlCountryList);
        // The field is pointed at this dialog's label so that onGetListCount updates the dialog
        // now on screen.
        lblNoHistory = dialogCountry.findViewById(R.id.lblNoHistory);
        countryListAdapter = new CountryListAdapter(thisActivity, countryList, this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(thisActivity);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        rlCountryList.setLayoutManager(layoutManager);
        rlCountryList.setAdapter(countryListAdapter);

        final EditText txtCountrySearch = dialogCountry.findViewById(R.id.txtCountrySearch);
        txtCountrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters the adapter again by the trimmed search text.
                countryListAdapter.getFilter().filter(txtCountrySearch.getText().toString().trim());
            }
        });
        dialogCountry.show();
    }

    /**
     * Posts otp_secret with the typed code. On success the new number becomes the stored one and
     * the user is left on the completed panel with no back arrow.
     */
    class ValidateVerificationCodeTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {
            Utilities.logI("ChangeMobileNumberFragment screen validating OTP verification API Call");
            try {
                String apiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String change_verification_2fa = thisActivity.getResources().getString(R.string.change_verification_2fa);
                ArrayList<FormDataModel> frmBodyParamsArr = new ArrayList<>();
                // otp_secret comes from the latest ChangeMobileNumberTask reply, which pairs this
                // code with that SMS request.
                frmBodyParamsArr.add(0, new FormDataModel("otp_secret", otp_secret));
                frmBodyParamsArr.add(1, new FormDataModel("otp_code", strCode));
                ArrayList<FormDataModel> frmRequestHeaderArr = new ArrayList<>();
                frmRequestHeaderArr.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                frmRequestHeaderArr.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiServerUrl + change_verification_2fa);
                okHttpHelper.setHeaders(frmRequestHeaderArr);
                okHttpHelper.setParameters(frmBodyParamsArr);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // execute returns the reply body on this worker thread. A reply that is not JSON
                // throws and ends in the timed-out alert below.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObjectres = new JSONObject(strResponse);
                // A reply without status counts as a failure. A status other than "ok" shows the
                // server's message, which stays empty if the reply has none.
                if (jsonObjectres.has("status")) {
                    status = jsonObjectres.getString("status");
                    if (jsonObjectres.has("message")) {
                        message = jsonObjectres.getString("message");
                    }
                    Utilities.logI("ChangeMobileNumberFragment screen validating OTP verification API Call status : " + status + "   message  : " + message);
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Preferences and views change on the UI thread. The back arrow is
                                // hidden and disabled, and the key listener clicks it only while
                                // visible, so from here back does nothing and lblDone is the way
                                // out.
                                ApplicationPreferences.setTwoFactorAuthentication(thisActivity, "true");
                                ApplicationPreferences.setCountryCode(thisActivity, strMobileCountryCode);
                                ApplicationPreferences.setMobileNumber(thisActivity, strNewPhoneNumber);
                                lblCompletedMessageNumber.setText("+" + strMobileCountryCode + strNewPhoneNumber);
                                rlMobileValidation.setVisibility(View.GONE);
                                rlOTPValidation.setVisibility(View.GONE);
                                rl2FactorCompleted.setVisibility(View.VISIBLE);
                                frmBackArrow.setVisibility(View.GONE);
                                frmBackArrow.setEnabled(false);
                                ApplicationPreferences.setTwoFactorAuthentication(thisActivity, "true");
                            }
                        });
                    } else {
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
                Utilities.logI("ChangeMobileNumberFragment screen validating OTP verification API Call timeout : " + ex.getLocalizedMessage());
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

    /**
     * Asks the server to send an SMS code to the new number and keeps the returned otp_secret for
     * ValidateVerificationCodeTask. It runs on a worker thread and posts every UI change to the UI
     * thread.
     */
    class ChangeMobileNumberTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";

        @Override
        public void run() {
            try {
                Utilities.logI("Calling changemobile number API");
                String apiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String change_2fa = thisActivity.getResources().getString(R.string.change_2fa);

                ArrayList<FormDataModel> frmBodyParamsArr = new ArrayList<>();
                frmBodyParamsArr.add(0, new FormDataModel("otp_method", "sms"));
                frmBodyParamsArr.add(1, new FormDataModel("country_code", strMobileCountryCode));
                // The number is trimmed here, although the submit checks compared the untrimmed
                // text.
                frmBodyParamsArr.add(2, new FormDataModel("phone_number", strNewPhoneNumber.trim()));

                ArrayList<FormDataModel> frmRequestHeaderArr = new ArrayList<>();
                frmRequestHeaderArr.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                frmRequestHeaderArr.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                // Of the three requests, only this one also sends the device id as a header.
                frmRequestHeaderArr.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiServerUrl + change_2fa);
                okHttpHelper.setHeaders(frmRequestHeaderArr);
                okHttpHelper.setParameters(frmBodyParamsArr);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                JSONObject jsonObjectres = new JSONObject(strResponse);
                if (jsonObjectres.has("status")) {
                    status = jsonObjectres.getString("status");
                    if (jsonObjectres.has("message")) {
                        message = jsonObjectres.getString("message");
                    }
                    // otp_secret is stored whenever the reply has it, even when the status is not
                    // "ok".
                    if (jsonObjectres.has("otp_secret")) {
                        otp_secret = jsonObjectres.getString("otp_secret");
                    }
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing leaves zero characters, so the OTP watcher does not
                                // fire. The catch swallows any exception from setText.
                                try {
                                    otp_view.setText("");
                                } catch (Exception e) {

                                }
                                Utilities.showAlert(thisActivity, message);
                                // The leading newline starts the number on its own line after the
                                // label's text.
                                lblCodeSentTo.setText("\n+" + strMobileCountryCode + strNewPhoneNumber);
                                rlMobileValidation.setVisibility(View.GONE);
                                rlOTPValidation.setVisibility(View.VISIBLE);
                                rl2FactorCompleted.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // On failure the server's message passes through checkForTokenInvalidMsg
                        // first. Without a message the generic failure text is shown.
                        if (jsonObjectres.has("message")) {
                            message = jsonObjectres.getString("message");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.change_phone_number_failed_try_again));
                                }
                            });
                        }
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.change_phone_number_failed_try_again));
                        }
                    });
                }
            } catch (Exception e) {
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
     * Checks the password captured at submit. On "ok" it runs the change request itself, so from
     * the form the SMS is requested only after the password is accepted.
     */
    class PasswordVerificationCodeTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", token = "", device_id = "", mobile_device_token = "", strCurrentPassword = "";

        /**
         * The password is fixed at construction, so later edits to the field or to strPassword do
         * not change what this task sends.
         */
        public PasswordVerificationCodeTask(String strCurrentPassword_) {
            strCurrentPassword = strCurrentPassword_;
        }

        @Override
        public void run() {
            Utilities.logI("ChangeMobileNumberFragment screen : sending PasswordVerificationCodeTask API call");
            try {
                String apiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String validate_password = thisActivity.getResources().getString(R.string.validate_password);

                ArrayList<FormDataModel> frmBodyParamsArr = new ArrayList<>();
                frmBodyParamsArr.add(0, new FormDataModel("password", strCurrentPassword));

                ArrayList<FormDataModel> frmRequestHeaderArr = new ArrayList<>();
                frmRequestHeaderArr.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                frmRequestHeaderArr.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiServerUrl + validate_password);
                okHttpHelper.setHeaders(frmRequestHeaderArr);
                okHttpHelper.setParameters(frmBodyParamsArr);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                Utilities.logI("user-two-fa-login-request strResponse  : " + strResponse);
                JSONObject jsonObjectres = new JSONObject(strResponse);
                if (jsonObjectres.has("status")) {
                    status = jsonObjectres.getString("status");
                    if (jsonObjectres.has("message")) {
                        message = jsonObjectres.getString("message");
                    }
                    if (status.equals("ok")) {
                        Utilities.logI("ChangeMobileNumberFragment screen : password verification success and the message is : " + message);
                        // The anonymous Runnable is called directly with run(), so this runs on
                        // the current worker thread. It queues loading, the change request and end
                        // of loading on a second executor and then waits for all three. The outer
                        // executor's end-of-loading task therefore runs only after the change
                        // request has finished.
                        new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ApplicationPreferences.getMobileNumber(thisActivity).equalsIgnoreCase("NA")) {
                                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                                                } else {
                                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing_mobile_number));
                                                }
                                            }
                                        });
                                    }
                                });
                                executorService.submit(new ChangeMobileNumberTask());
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
                                try {
                                    // Long.MAX_VALUE milliseconds waits with no practical limit.
                                    // An interrupt ends the wait early and sets the thread's
                                    // interrupt flag again.
                                    executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }.run();
                    } else {
                        // A status other than "ok" stops the flow here: no SMS is requested and
                        // the server's message is shown.
                        Utilities.logI("ChangeMobileNumberFragment screen : password verification failed message is : " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // A reply without status shows the generic send-failed text.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sendverification_failed_try_again));
                        }
                    });
                }
            } catch (Exception ex) {
                // Network or parsing failures show the timed-out alert, and the change request is
                // not attempted.
                Utilities.logI("ChangeMobileNumberFragment screen : send password verification failed timeout  : " + ex.getLocalizedMessage());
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
