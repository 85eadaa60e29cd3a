/*
 * Runs a customer support form: the user fills in subject, description, contact details and
 * optionally an email, and on submit the code builds a ticket description with device, app and
 * time-zone details and sends it as a Zendesk request. For log-related subjects, or when the
 * attach switch is on, the local log file is first uploaded through the Zendesk upload provider
 * and its token is attached to the request; the plain log subject also starts a background post
 * asking the app's own server to upload device logs. The Submit click writes the strSubject and
 * strDescription fields, the upload callback writes attachmentsUploaded, and sendRequestToSupport
 * reads all three. init must run before any click, because it creates the CreateRequest object and
 * configures the SDK identity.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.DeviceInfo;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.FileUtils;
import com.zendesk.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Fragment whose view is inflated once and kept in rootView. Widgets are bound by ButterKnife, and
 * every click goes through the inner OnClick listener.
 */
public class CustomerSupportFragment extends Fragment {
    Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    View rootView;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.frmTitle)
    FrameLayout frmTitle;
    @BindView(R.id.lblSubmit)
    TextView lblSubmit;
    @BindView(R.id.txtSubject)
    EditText txtSubject;
    @BindView(R.id.rytAttachLogsSwitch)
    RelativeLayout rytAttachLogsSwitch;
    @BindView(R.id.imgAttachLogsSwitch)
    ImageView imgAttachLogsSwitch;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.txtDescription)
    EditText txtDescription;
    /**
     * Subject and description that the Submit handler builds and sendRequestToSupport reads. They
     * are fields so the asynchronous upload callback can still reach them when it calls
     * sendRequestToSupport.
     */
    String strSubject = "";
    String strDescription = "";
    /**
     * Created once in init and reused for every send. The attachments, subject, description, email
     * and custom fields are overwritten on each call to sendRequestToSupport.
     */
    CreateRequest createRequest;
    UploadProvider uploadProvider;
    /**
     * Ids of Zendesk ticket fields that getCustomFields fills. Each id is paired with one computed
     * device or app value.
     */
    private static final long TICKET_FIELD_DEVICE_FREE_SPACE = 24274009L;
    private static final long TICKET_FIELD_DEVICE_MODEL = 24273989L;
    private static final long TICKET_FIELD_OS_VERSION = 24273979L;
    private static final long TICKET_FIELD_APP_VERSION = 24328555L;
    /**
     * Content type sent with the uploaded log file in attachLogToSupport.
     */
    private static final String DEFAULT_MIMETYPE = "application/octet-stream";
    @BindView(R.id.lblSubject)
    TextView lblSubject;
    @BindView(R.id.lblDescription)
    TextView lblDescription;
    @BindView(R.id.llSupportForm)
    LinearLayout llSupportForm;
    @BindView(R.id.rlCustomerSupprt)
    ScrollView rlCustomerSupprt;
    @BindView(R.id.txtPhoneNumber)
    EditText txtPhoneNumber;
    @BindView(R.id.txtTime)
    EditText txtTime;
    /**
     * Upload token from the last successful log upload. While it is non-empty,
     * sendRequestToSupport attaches it and the success message reports a log upload.
     */
    private String attachmentsUploaded = "";
    /**
     * Counts how many times a request was retried after a "Bad" error with an attachment. Retries
     * stop once it reaches 2.
     */
    int uploadRetry = 0;
    @BindView(R.id.lblStatusOK)
    TextView lblStatusOK;
    @BindView(R.id.lblStatusMsg)
    TextView lblStatusMsg;
    @BindView(R.id.llStatus)
    RelativeLayout llStatus;
    @BindView(R.id.llUsername)
    LinearLayout llUsername;
    /**
     * Text from the "message" argument. It is appended to the end of every ticket description, and
     * the value "Firmware Update Support" also becomes the visible subject.
     */
    String description_from_args = "";
    @BindView(R.id.txtExistingTicketNo)
    EditText txtExistingTicketNo;
    /**
     * Name of the calling screen, taken from the "from" argument. When it equals "MainActivity",
     * closing the form asks that activity to show its bottom sheet.
     */
    String from = "";

    /**
     * Inflates the layout only when rootView is still null, so a recreated view reuses the same
     * view tree. ButterKnife is rebound each time, and init runs on every call. On API 23 and
     * above, the status bar is set to white and the navigation bar to a translucent black.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_customer_support, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires up listeners, reads the fragment arguments and initialises the SDK identity. The order
     * matters: the subject tag must be set before the attach-logs decision, and the username row's
     * visibility must be settled before Submit reads it. If storage permission is missing on API
     * 23 and above, permission is requested with request code 1000.
     */
    void init(View v) {
        // When Permission is not given to access the data
        if (ContextCompat.checkSelfPermission(GryphonApplication.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        // A separate OnClick instance is created for each view. They hold no state, so sharing one
        // instance would behave the same way.
        lblSubmit.setOnClickListener(new OnClick());
        lblStatusOK.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmTitle.setOnClickListener(new OnClick());

        rlCustomerSupprt.setOnClickListener(new OnClick());
        lblSubject.setOnClickListener(new OnClick());
        lblDescription.setOnClickListener(new OnClick());
        llSupportForm.setOnClickListener(new OnClick());

        imgAttachLogsSwitch.setOnClickListener(new OnClick());
        // to close keyboard when user press back arrow
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        txtDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When the description editor reports action id 6, a Submit click is triggered.
                // The listener still returns false, so the editor also runs its default handling.
                if (actionId == 6) {
                    lblSubmit.performClick();
                }
                return false;
            }
        });
        // An empty tag means getTag() in the click handler is never null. The tag keeps the
        // subject passed in the arguments even if the user later edits or clears the visible text,
        // and it is the tag, not the text, that decides log handling.
        txtSubject.setTag("");
        if (getArguments() != null) {
            if (getArguments().containsKey("type") && getArguments().getString("type").length() > 0) {
                txtSubject.setText(getArguments().getString("type"));
                txtSubject.setTag(getArguments().getString("type"));
            }
            // A failure while reading "message" is ignored, and description_from_args stays empty.
            try {
                if (getArguments().containsKey("message")) {
                    description_from_args = getArguments().getString("message");
                }
            } catch (Exception ex) {

            }
            if (getArguments().containsKey("from")) {
                from = getArguments().getString("from");
            }

        }

        // Turns on the Zendesk SDK logger. initialiseSdk then sets the identity before any request
        // is made.
        Logger.setLoggable(true);
        initialiseSdk();
        createRequest = new CreateRequest();
        // Makes the description multi-line with at most 7 visible lines. The no-enter-action flag
        // lets Enter insert a new line instead of firing the editor action.
        txtDescription.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        txtDescription.setSingleLine(false);
        txtDescription.setMaxLines(7);
        txtDescription.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

        // Check for SDCard write permission
        if (ContextCompat.checkSelfPermission(GryphonApplication.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        // By default Attach logs are off
        switchOnAttachLogsStatus(false);

        // This local variable hides the field of the same name. It holds the trimmed tag, which is
        // used only for the attach-logs decision below.
        String strSubject = "";
        try {
            strSubject = txtSubject.getTag().toString().trim();
        } catch (Exception ex) {

        }
        // If Subjects are Application Log then by default make it turn on always
        if (strSubject.equals("Gryphon app log")
                || strSubject.equals("Gryphon main setup")
                || strSubject.equals("Gryphon mesh setup")) {
            switchOnAttachLogsStatus(true);
            rytAttachLogsSwitch.setVisibility(View.GONE);
        } else {
            rytAttachLogsSwitch.setVisibility(View.VISIBLE);
        }
        // The row is hidden here whatever the branch above chose. The branch therefore only
        // affects the switch state.
        rytAttachLogsSwitch.setVisibility(View.GONE);
        // With no stored email, the email row is shown and the subject text is cleared. The tag
        // still keeps any subject passed in the arguments.
        if (ApplicationPreferences.getUserEmail(thisActivity).length() == 0) {
            llUsername.setVisibility(View.VISIBLE);
            txtSubject.setText("");
        }
        // if from any alert
        if (description_from_args.equals("Firmware Update Support")) {
            txtSubject.setText(description_from_args);
        }
    }

    /**
     * Runs on the UI thread, so it is safe to call from SDK callbacks. When called from the UI
     * thread itself, the Runnable runs at once, so the tag is already updated on return. The tag
     * "on" or "off" is the state read by OnClick.
     */
    void switchOnAttachLogsStatus(final boolean isOn) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOn) {
                    imgAttachLogsSwitch.setImageResource(R.drawable.on);
                    imgAttachLogsSwitch.setTag("on");
                } else {
                    imgAttachLogsSwitch.setImageResource(R.drawable.off);
                    imgAttachLogsSwitch.setTag("off");
                }
            }
        });
    }

    /**
     * Fills createRequest and submits it through the Zendesk request provider. It is called
     * directly for ordinary subjects, or from the upload callback once the log file is uploaded.
     */
    void sendRequestToSupport() {
        if (attachmentsUploaded.length() > 0) {
            Utilities.logI("CustomerSupportFragment attachwithRequest Token: " + attachmentsUploaded);
            // The single upload token becomes a one-element attachment list. With an empty token,
            // the attachments from an earlier call are left as they were.
            createRequest.setAttachments(Arrays.asList(attachmentsUploaded));
        }

        String email = ApplicationPreferences.getUserEmail(thisActivity);
        // The stored email takes precedence. The typed value is used only when nothing is stored
        // and the email row is shown.
        if (email.length() == 0 && llUsername.getVisibility() == View.VISIBLE) {
            email = txtUserName.getText().toString().trim();
        }

        createRequest.setSubject(strSubject);
        createRequest.setDescription(strDescription);
        createRequest.setEmail(email);
        createRequest.setCustomFields(getCustomFields());

        // The callbacks end the loading dialog that the Submit handler started, except on the
        // retry path, where the dialog stays up until the retried send finishes.
        ZendeskConfig.INSTANCE.provider().requestProvider().createRequest(createRequest, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest successResponse) {
                // Request was successfully created
                MessageProgress.endLoading(thisActivity);
                llSupportForm.setVisibility(View.GONE);
                llStatus.setVisibility(View.VISIBLE);
                // The success text depends only on whether a token is held, not on which subject
                // was chosen.
                if (attachmentsUploaded.length() > 0)
                    lblStatusMsg.setText("Application log is successfully uploaded.");
                else
                    lblStatusMsg.setText("Your support request is sent. Customer support will contact you to resolve your request.");

                Utilities.logI("CustomerSupportFragment sendRequestToSupport successResponse : Request created...");
            }

            @Override
            public void onError(ErrorResponse errResponse) {
                // A reason containing "Bad" while an attachment is held triggers a retry. The old
                // attachment is deleted, then the file is uploaded and sent again. With
                // uploadRetry at 0 and then 1, two retries run; the third such failure, with
                // uploadRetry at 2, shows the error alert.
                if (errResponse.getReason().contains("Bad")) {
                    if (attachmentsUploaded.length() > 0) {
                        if (uploadRetry < 2) {
                            uploadRetry++;
                            deleteAttachment();
                        } else {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.logI("Zendesk error response ticket 1 : " + errResponse.getReason());
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                        }
                    } else {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.logI("Zendesk error response ticket 2 : " + errResponse.getReason());
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                    }
                } else {
                    MessageProgress.endLoading(thisActivity);
                    Utilities.logI("Zendesk error response ticket 3 : " + errResponse.getReason() + "   " + errResponse.getStatus());
                    Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.zendesk_error_message));
                }

                Utilities.logI("CustomerSupportFragment sendRequestToSupport getReason: " + errResponse.getReason() + "  status : " + errResponse.getStatus() + "  getResponseBody " + errResponse.getResponseBody());
            }
        });
    }

    /**
     * The re-upload runs whether the delete succeeds or fails, so a failed delete does not block
     * the retry.
     */
    void deleteAttachment() {
        uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();
        uploadProvider.deleteAttachment(attachmentsUploaded, new ZendeskCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                attachLogToSupport();
            }

            @Override
            public void onError(ErrorResponse error) {
                attachLogToSupport();
            }
        });
    }

    /**
     * Uploads the log file from external storage under a time-based name. On success it stores the
     * token and calls sendRequestToSupport. On failure it ends the loading dialog and shows the
     * same alert for both kinds of error.
     */
    void attachLogToSupport() {
        uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();

        File file = new File(Environment.getExternalStorageDirectory(), Utilities.logFilePath);
        File readFile = new File(file, Utilities.logFileName);

        String filename = "logs_android.txt";
        try {
            // The pattern gives hour, minute, month and day as eight digits, for example "logs"
            // plus eight digits plus ".txt". "logs_android.txt" is used only if formatting throws.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmMMdd");
            filename = "logs" + sdf.format(new Date()) + ".txt";
        } catch (Exception ex) {
            Utilities.logErrors("Error while generating the DateTime for logs.txt before sending to contact support");
        }
        Utilities.logI("Uploaded filename: " + filename);

        uploadProvider.uploadAttachment(filename, readFile, DEFAULT_MIMETYPE, new ZendeskCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse result) {
                // Without an attachment in the result, the token is not updated. The request is
                // still sent, carrying any previous token.
                if (result != null && result.getAttachment() != null) {
                    attachmentsUploaded = result.getToken().trim();
                    Utilities.logI("CustomerSupportFragment attachLogToSupport : response : " + String.format("onSuccess: File successfully uploaded: %s", result.getAttachment().getContentUrl() + "    " + result.getToken()));
                }
                sendRequestToSupport();
            }

            @Override
            public void onError(ErrorResponse error) {
                MessageProgress.endLoading(thisActivity);
                if (error.getReason().contains("Bad")) {
                    Utilities.logI("Zendesk error response attachment 1 : " + error.getReason());
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                } else {
                    Utilities.logI("Zendesk error response attachment 2 : " + error.getReason());
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                }

                Utilities.logI("CustomerSupportFragment attachLogToSupport getReason: " + error.getReason() + "  status : " + error.getStatus() + "  getResponseBody " + error.getResponseBody());
            }
        });
    }

    /**
     * Single listener for every clickable view, dispatched by view id. The back arrow and the
     * status OK button close the fragment. The background and label views only hide the keyboard.
     * The switch toggles log attachment, and Submit runs the full send.
     */
    class OnClick implements View.OnClickListener {
        /*
        Switch between click id's
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblStatusOK:
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    try {
                        // The cast to MainActivity is attempted only when the caller passed "from"
                        // as "MainActivity". If the cast fails, the exception is swallowed and the
                        // back stack is still popped.
                        if (from.equals("MainActivity")) {
                            ((MainActivity) thisActivity).showBottomSheet();
                        }
                    } catch (Exception ex) {

                    }
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.frmTitle:
                case R.id.rlCustomerSupprt:
                case R.id.lblSubject:
                case R.id.lblDescription:
                case R.id.llSupportForm:
                    Utilities.hideSoftKeyboard(thisActivity);
                    break;
                case R.id.imgAttachLogsSwitch:
                    // Reads the tag set by switchOnAttachLogsStatus and flips it. The view's tag
                    // is never null after init.
                    if (v.getTag().toString().equals("on")) {
                        switchOnAttachLogsStatus(false);
                    } else {
                        switchOnAttachLogsStatus(true);
                    }
                    break;
                case R.id.lblSubmit:
                    // Hide keyboard
                    Utilities.hideSoftKeyboard(thisActivity);

                    // Make sure Internet is connected
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }

                    // If subject is Application log then make sure the storage permission is given
                    if (txtSubject.getTag().toString().equals("Gryphon app log")
                            || txtSubject.getTag().toString().equals("Gryphon main setup")
                            || txtSubject.getTag().toString().equals("Gryphon mesh setup")) {
                        if (ContextCompat.checkSelfPermission(GryphonApplication.getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                            return;
                        }
                    }

                    // The ticket subject comes from the visible text, while the log decision
                    // further down uses the tag.
                    strSubject = txtSubject.getText().toString();
                    String deviceId = ApplicationPreferences.getDeviceID(thisActivity);

                    try {
                        // When no device id is stored, the part of the stored QR code before the
                        // first ";" is used: "abc;def" gives "abc". Any exception leaves deviceId
                        // as it was.
                        if (deviceId.length() == 0) {
                            String connectedGryphon = ApplicationPreferences.getQrCode(thisActivity);
                            String[] arr = connectedGryphon.split(";");
                            deviceId = arr[0];
                        }
                    } catch (Exception ex) {
                    }

                    // The description is built line by line as "Label : value" entries after the
                    // user's text. Each optional entry sits in its own try block, so one failure
                    // drops only that line.
                    strDescription = txtDescription.getText().toString() + "\n\nDeviceId : " + deviceId;

                    // To get Firmware version
                    try {
                        String temp = ApplicationPreferences.getSoftwareVersion(thisActivity);
                        strDescription = strDescription + "\nFirmware Version : " + temp;
                    } catch (Exception ex) {
                    }

                    // To get App Version
                    try {
                        PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                        String version = pInfo.versionName;
                        strDescription = strDescription + "\nApp Version : " + version;
                    } catch (Exception ex) {
                    }

                    // To get Mobile and OS version
                    try {
                        String mobileOS = "";
                        try {
                            mobileOS = "Mobile Version : " + Build.VERSION.RELEASE;
                        } catch (Exception e) {
                            Utilities.logErrors("Support mobileOS : " + e.getLocalizedMessage());
                        }
                        // getDeviceName returns one or two lines, so the device block can take two
                        // or three lines.
                        strDescription = strDescription + "\n" + getDeviceName() + "\n" + mobileOS;
                    } catch (Exception ex) {
                    }

                    strDescription = strDescription + "\nPhone number : " + txtPhoneNumber.getText().toString();
                    strDescription = strDescription + "\nBest Time to Call : " + txtTime.getText().toString();

                    try {
                        // To get users Timezone
                        TimeZone tz = TimeZone.getDefault();
                        // Adds the short time-zone name without daylight saving, and the zone id
                        // such as "Europe/Paris" under the label Country.
                        strDescription = strDescription + "\nTimeZone : " + tz.getDisplayName(false, TimeZone.SHORT).toString();

                        String country = tz.getID().toString();
                        strDescription = strDescription + "\nCountry : " + country;
                    } catch (Exception ex) {
                    }

                    // Ticket number
                    try {
                        strDescription = strDescription + "\nExisting support ticket no : " + txtExistingTicketNo.getText().toString();
                    } catch (Exception ex) {

                    }
                    try {
                        // To get users Time
                        String dateTime = new SimpleDateFormat("MMM dd, HH:mm").format(new Date());
                        Utilities.logI("dateTime : " + dateTime);
                        strDescription = strDescription + "\n Time: " + dateTime;
                    } catch (Exception ex) {

                    }

                    // Argument text passed in from another screen always ends the description,
                    // after a blank line.
                    strDescription = strDescription + "\n\n" + description_from_args;
                    // if he is editing after the zendesk initialised then also initialise again
                    if (llUsername.getVisibility() == View.VISIBLE) {
                        String userName = txtUserName.getText().toString();

                        // make sure he enters username or email id in the edit tex
                        if (userName.equals("")) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_username_email));
                            return;
                        }

                        // if he enters username then make sure to validate email id
                        if (!Utilities.ValidEmail(userName)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_email_id));
                            return;
                        }
                        initialiseSdk();

                    }
                    // Enter subject
                    if (strSubject.equals("")) {
                        Utilities.showAlert(thisActivity, "Please enter subject");
                        return;
                    }

                    // Success logs
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.logI(strDescription);
                            Utilities.logI("CustomerSupportFragment sendingRequestToSupport");
                            MessageProgress.startLoading(thisActivity, "Please wait...");
                        }
                    });

                    // This local variable again hides the field. It takes the trimmed tag, and a
                    // switched-on attach control forces the plain log subject. That makes the log
                    // upload, and the device-log post, apply to any subject.
                    String strSubject = "";
                    try {
                        strSubject = txtSubject.getTag().toString().trim();
                    } catch (Exception ex) {
                    }
                    // if attach logs switch is on for any subject then send logs
                    if (imgAttachLogsSwitch.getTag().toString().equals("on"))
                        strSubject = "Gryphon app log";

                    // Send Logs
                    if (strSubject.equals("Gryphon app log")) {
                        // Posts the device-log request on a new single-thread executor. shutdown
                        // lets the submitted task finish and then ends the thread, without
                        // blocking the click.
                        ExecutorService threadExecuter = Executors.newSingleThreadExecutor();
                        threadExecuter.submit(new SendDeviceLog());
                        threadExecuter.shutdown();
                    }

                    // If Subjects are Application Log then attach the log file
                    if (strSubject.equals("Gryphon app log")
                            || strSubject.equals("Gryphon main setup")
                            || strSubject.equals("Gryphon mesh setup")) {
                        // Check for permissions
                        if (ContextCompat.checkSelfPermission(GryphonApplication.getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                    }
                                });
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

                            }
                            return;
                        } else {
                            attachLogToSupport();
                        }
                    } else {
                        sendRequestToSupport();
                    }

                    break;
            }
        }
    }

    /**
     * Sets the Zendesk identity from the stored email, or from the typed one when the email row is
     * shown. The name falls back to the email when no user name is stored. With no email, the
     * previous identity is left unchanged, but the custom fields are always refreshed.
     */
    void initialiseSdk() {
        String strUserEmail = ApplicationPreferences.getUserEmail(thisActivity);
        // make sure we dont send blank email as identity to zendesk
        // if he is not successfully login from the app then only prompt to enter the username
        if (strUserEmail.length() == 0) {
            if (llUsername.getVisibility() == View.VISIBLE)
                strUserEmail = txtUserName.getText().toString().trim();
        }

        String strUserName = ApplicationPreferences.getUserName(thisActivity);
        if (strUserName.length() == 0)
            strUserName = strUserEmail;
        if (StringUtils.hasLength(strUserEmail)) {
            Utilities.logI("InitialiseZenDesk Sdk : " + strUserEmail);
            Identity identity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(strUserName)
                    .withEmailIdentifier(strUserEmail)
                    .build();

            ZendeskConfig.INSTANCE.setIdentity(identity);
        }
        ZendeskConfig.INSTANCE.setCustomFields(getCustomFields());
    }

    /**
     * Returns a list of fields to be included in the support request.
     *
     * @return device meta data
     */
    private List<CustomField> getCustomFields() {

        // Collects four ticket-field values: app version, OS version, device model details and
        // free space. They are formatted with Locale.US so digits stay ASCII.
        Map<String, String> deviceInfoMap = new DeviceInfo(thisActivity).getDeviceInfoAsMapForMetaData();

        // Used only if the package lookup throws.
        String appVersion = "03.0003.11";
        try {
            appVersion = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        String strVersionName = String.format(Locale.US, "version_%s", appVersion);
        String androidVersion = String.format(Locale.US, "Android %s, Version %s", deviceInfoMap.get("device_os"), deviceInfoMap.get("device_api"));
        String deviceInfo = String.format(Locale.US, "%s, %s, %s", deviceInfoMap.get("device_model"), deviceInfoMap.get("device_name"), deviceInfoMap.get("device_manufacturer"));

        // The block size is cast to long before multiplying, so large volumes do not overflow int.
        // For example, 4096 bytes times 1,000,000 blocks gives 4,096,000,000, above the int
        // maximum of 2,147,483,647.
        final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        String deviceFreeSpace = FileUtils.humanReadableFileSize((long) statFs.getBlockSize() * statFs.getAvailableBlocks());

        // Custom fields are keyed by the Zendesk ticket field ids
        List<CustomField> customFields = new ArrayList<>();
        customFields.add(new CustomField(TICKET_FIELD_APP_VERSION, strVersionName));
        customFields.add(new CustomField(TICKET_FIELD_OS_VERSION, androidVersion));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_MODEL, deviceInfo));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_FREE_SPACE, deviceFreeSpace));

        return customFields;
    }

    /**
     * Gives one line when the model already starts with the manufacturer, for example "Mobile
     * Model : X 100" for manufacturer "X". Otherwise it gives two lines, manufacturer then model.
     * It returns "" if reading the build values throws.
     */
    public String getDeviceName() {
        String mobile = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;

            if (model.startsWith(manufacturer)) {
                mobile = "Mobile Model : " + model;
            } else {
                mobile = "Mobile Manufacturer : " + manufacturer + "\nModel : " + model;
            }
        } catch (Exception ex) {
            Utilities.logErrors("Support getDeviceName() : " + ex.getLocalizedMessage());
        }
        return mobile;
    }

    /*
   Asks the server to upload the device logs for the current device id
    */
    class SendDeviceLog implements Runnable {

        /**
         * Fields of the task that hold the raw response and the parsed status and message. Only
         * strResponse, status and message are written.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "",
                version = "", mobile_device_token = "";

        @Override
        public void run() {
            if (ApplicationPreferences.getDeviceID(thisActivity).length() == 0)
                return;
            try {
                String strServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String strApi_upLog = thisActivity.getResources().getString(R.string.upload_device_log);
                // The URL is the server base plus the upload path plus "/" and the device id. The
                // id is also sent as the "deviceId" form parameter.
                String api_url = strApi_upLog + "/" +
                        ApplicationPreferences.getDeviceID(thisActivity);

                // Parameters
                ArrayList<FormDataModel> formDataModels = new ArrayList<>();
                formDataModels.add(new FormDataModel("deviceId", ApplicationPreferences.getDeviceID(thisActivity)));

                // Headers
                ArrayList<FormDataModel> formDataHeaderModel = new ArrayList<>();
                formDataHeaderModel.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                formDataHeaderModel.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                // Connection, write and read timeouts are all 15. execute runs the request
                // synchronously, which is why the task runs off the UI thread.
                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);

                httpHelper.setApiUrl(strServerUrl + api_url);
                httpHelper.setHeaders(formDataHeaderModel);
                httpHelper.setParameters(formDataModels);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("post");
                strResponse = httpHelper.execute();

                // A status of "ok" means success. Any other status is logged with the server
                // message when one is present. A response without a status, or one that is not
                // JSON, ends up only in the log.
                JSONObject jasonObject = new JSONObject(strResponse);
                // Get status
                if (jasonObject.has("status")) {
                    status = jasonObject.getString("status");
                    // Successful
                    if (status.equals("ok")) {
                        // success handler
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.logI("Device logs uploaded successfully");
                            }
                        });
                    }
                    // If ths message exists as a error
                    else {
                        if (jasonObject.has("message")) {
                            message = jasonObject.getString("message");
                            // error handler
                            Utilities.logI("Device logs uploaded failed message : " + message);
                        }
                        // else result as a error
                        else {
                            Utilities.logI("Device logs uploaded failed message not found");
                        }
                    }
                }
                // No result found status
                else {
                    Utilities.logI("Device logs uploaded failed status not found");
                }
            } catch (Exception e) {
                // error handler
                e.printStackTrace();
                Utilities.logI("Device logs uploaded failed timeout : " + e.getLocalizedMessage());
            }
        }
    }
}
