/*
 * Drives a firmware-update status screen for the current device. It reads the last cached
 * device-version response from the local tbl_OfflineCache table and turns its isUpdateRequired and
 * updateStaus fields into one of several states of three progress circles and a Next button.
 * onResume triggers one cache read. Several of those states start a repeating Timer that every 10
 * seconds queues GetFirmWareVersionActivityTask and then a fresh cache read on a single-thread
 * executor, so the read follows that task. Tapping Update Now sends a PUT send-fota request,
 * waits, and runs the same pair before hiding the loading indicator, while support links come from
 * stored preferences with string resources as fallbacks.
 */
package com.vallafen.gryphon.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.notification_details.ReleaseNotesFragment;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.tasks.GetFirmWareVersionActivityTask;
import com.vallafen.gryphon.tasks.GetSupportDetailsTask;
import com.vallafen.gryphon.ui.InterceptableScrollView;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Uses the framework android.app.Fragment, so transactions come from getFragmentManager() and the
 * transition animations are animator resources.
 */
public class FirmwareCheckUpdateFragment extends Fragment
{
    /**
     * Views bound by ButterKnife in onCreateView; they can be used only after bind and are changed
     * only from the UI thread here.
     */
    @BindView(R.id.lblUpdateNow)
    TextView lblUpdateNow;

    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.lblContactCustomerSupport)
    TextView lblContactSupport;

    @BindView(R.id.lblReleasenotes)
    TextView lblReleasenotes;

    @BindView(R.id.ll_chat_us)
    LinearLayout ll_chat_us;

    @BindView(R.id.ll_call_us)
    LinearLayout ll_call_us;

    @BindView(R.id.ll_email_us)
    LinearLayout ll_email_us;

    @BindView(R.id.rl_FirmwareProgressStatus)
    RelativeLayout rl_FirmwareProgressStatus;

    @BindView(R.id.gifFirmwaredownloadProgress)
    GifImageView gifFirmwaredownloadProgress;

    @BindView(R.id.gifUpdateProgress)
    GifImageView gifUpdateProgress;

    @BindView(R.id.gifUpdateDone)
    GifImageView gifUpdateDone;


    @BindView(R.id.rlUpdateNow)
    InterceptableScrollView rlUpdateNow;


    /**
     * Captured in onCreateView and used by every background task to post work back to the UI
     * thread with runOnUiThread.
     */
    Activity thisActivity;
    /**
     * Kept across onCreateView calls so the layout is inflated once; a later call, such as after
     * returning from the back stack, rebinds and reinitialises the same view.
     */
    View v;
    /**
     * JSON handed to ReleaseNotesFragment; it stays empty until a cached ok response with
     * data.releaseDetails has been processed.
     */
    String strReleaseNotes = "";
    /**
     * Holds the polling timer; created here so stopTimer has an instance to cancel even before the
     * first startTimer call.
     */
    Timer timer = new Timer();
    /**
     * Borrowed from HomeActivity in onCreateView and used only for the offline cache lookup.
     */
    DatabaseConnection dbConnect;

    Resources res;
    int timeSample = 0;

    /**
     * Filled from stored support info by getSupportDetails; while empty, the chat and call
     * handlers fall back to string resources.
     */
    String chat_link = "";
    String support_no = "";

    @BindView(R.id.lbl_bottom_text_support)
    TextView lbl_bottom_text_support;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // HomeActivity owns the database connection; the cast throws ClassCastException if another
        // activity hosts this fragment.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;

        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_firmwarecheckupdate, container, false);
        }

        unbinder = ButterKnife.bind(this, v); //This should be called before init

        // Status and navigation bar colours change only on Android 6.0 (API 23) or later;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));

            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        init(v);

        return v;
    }

    /**
     * Runs on every onCreateView, so listeners and the underline are applied again to the reused
     * view; support details come first from stored preferences and are refreshed from the network
     * only when both values are still empty.
     */
    void init(View v)
    {
        Utilities.logI("Showing Device Offline screen");
        // Each view gets its own OnClick instance, but the handler keeps no state of its own and
        // dispatches on the clicked view's id.
        lblUpdateNow.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        lblReleasenotes.setOnClickListener(new OnClick());
        ll_chat_us.setOnClickListener(new OnClick());
        ll_call_us.setOnClickListener(new OnClick());
        ll_email_us.setOnClickListener(new OnClick());

        // Next stays hidden until processFirmwareStatusJson shows it for a finished or
        // not-required update.
        lblNext.setVisibility(View.INVISIBLE);


        // Wraps the label's layout text in one UnderlineSpan from index 0 to its length, so the
        // whole release-notes label is underlined.
        SpannableString releasenotes_underline = new SpannableString(lblReleasenotes.getText());
        releasenotes_underline.setSpan(new UnderlineSpan(), 0, releasenotes_underline.length(), 0);
        lblReleasenotes.setText(releasenotes_underline);

        Utilities.logI("getCurrentActivity : " + ApplicationPreferences.getCurrentActivity(thisActivity));

        // Set to false here and on every timer tick; only the Next handler sets it back to true
        // before leaving for HomeActivity.
        ApplicationPreferences.setAppVisibility(thisActivity,false);

        // The first pass uses whatever support info is already stored; if it fills chat_link or
        // support_no, the network fetch below is skipped.
        getSupportDetails();
        if (Utilities.haveInternetOnlyCheck(thisActivity) && chat_link.length() == 0 && support_no.length() == 0)
        {
            // A single-thread executor runs tasks in submission order, so the refresh runnable
            // starts only after GetSupportDetailsTask's run returns, and it posts
            // getSupportDetails to the UI thread because that method sets label text. shutdown
            // lets both queued tasks finish while refusing new ones.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetSupportDetailsTask(thisActivity));
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSupportDetails();
                        }
                    });
                }
            });
            executor.shutdown();
        }

    }

    /**
     * Reads only the local cache, with no network call, and passes isOffline as true, which
     * processFirmwareStatusJson uses only in its log line.
     */
    void checkForFirmwareStatus()
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new GetFirmWareVersionOfflineTask(true));
        executor.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);

        // Runs on every resume, including when Back returns from release notes or customer
        // support, so the screen reflects the latest cached status.
        checkForFirmwareStatus();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels polling before the view goes away so no further ticks queue status reads that
        // would update views being torn down.
        stopTimer();
        super.onDestroyView();
    }

    /**
     * Looks up the cached response for this device and hands its JSON to
     * processFirmwareStatusJson; if no row exists or any step throws, the screen stays as it is.
     */
    public class GetFirmWareVersionOfflineTask implements Runnable
    {
        String strResponse = "";
        boolean cancelTask = false;
        boolean isOffline = true; // this will be false for timer call

        public GetFirmWareVersionOfflineTask(boolean isOffline)
        {
            this.isOffline = isOffline;
        }

        private void setCancel(boolean cancelValue)
        {
            this.cancelTask = cancelValue;
        }

        @Override
        public void run() {
            try
            {
                // The cache key is the device-version path for this device, get-device-version/
                // followed by the ID from ApplicationPreferences.getDeviceID.
                String uniqueApiId = "get-device-version/" + ApplicationPreferences.getDeviceID(thisActivity);
                // The query runs inside a transaction on the writable database; endTransaction in
                // finally always ends it, and setTransactionSuccessful is reached only when the
                // task is not cancelled.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cacheCursor;
                try
                {
                    cacheCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueApiId});

                    // A cancelled task closes the cursor and returns before processing; the
                    // finally block still ends the transaction.
                    if (cancelTask)
                    {
                        cacheCursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                }
                finally
                {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // A count of zero means nothing is cached for this device, so nothing is
                // processed; with one or more rows only the first row's data column is read, as
                // moveToNext moves from before-first to row 0.
                if (cacheCursor.getCount() > 0)
                {
                    cacheCursor.moveToNext();
                    strResponse = cacheCursor.getString(cacheCursor.getColumnIndex("data"));
                    processFirmwareStatusJson(strResponse,isOffline);
                }
                cacheCursor.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Called from worker threads, so all parsing and view changes are posted to the UI thread. A
     * status that is missing or not ok changes nothing; with ok, data.isUpdateRequired and
     * data.updateStaus pick one view state, and a missing key or wrong type throws into the outer
     * catch, leaving the screen unchanged.
     */
    void processFirmwareStatusJson(String strResponse,boolean isOffline)
    {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    JSONObject baseObj = new JSONObject(strResponse);

                    String status = "";

                    if (baseObj.has("status"))
                    {
                        status = baseObj.getString("status");
                    }

                    if (status.equals("ok"))
                    {

                        // Repackages data.releaseDetails as an object with status ok and
                        // releaseDetails for the release-notes screen; if that object is absent
                        // the exception is dropped and strReleaseNotes keeps its earlier value.
                        try {

                            JSONObject obNew = new JSONObject();
                            obNew.put("status", "ok");
                            obNew.put("releaseDetails", baseObj.getJSONObject("data").getJSONObject("releaseDetails"));

                            strReleaseNotes = obNew.toString();
                        } catch (Exception e) {

                        }


                        // Key names, including updateStaus, must match the cached response
                        // exactly; getBoolean and getString throw when a key is missing.
                        if (baseObj.has("data"))
                        {

                            JSONObject dataObj = baseObj.getJSONObject("data");

                            boolean isUpdateRequired = dataObj.getBoolean("isUpdateRequired");
                            String updateStatus = dataObj.getString("updateStaus");

                            Utilities.logI("Loading FirmWareVersionOfflineTask data FirmwareCheckUpdateFragment isOffline: " + isOffline + "   updateStaus : " + updateStatus + "   isUpdateRequired : " + isUpdateRequired);
                            // Branch table: updateStaus 0 or 1 with an update required shows all
                            // three circles completed and Next, and stops polling;
                            // isUpdateRequired false with any status shows the same completed view
                            // but keeps polling; any other status with an update required keeps
                            // polling and hides Next. For example, true with updateStaus 2 fails
                            // the first four tests and reaches the last branch.
                            if (updateStatus.equals("0") && isUpdateRequired == true)
                            {
                                Utilities.logI("FirmwareCheckUpdateFragment showing UpdateNow 1");
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.VISIBLE);
                                gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateDone.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                lblNext.setVisibility(View.VISIBLE);

                                // Polling ends in this state; after this only onResume repeats the
                                // one-off cache read.
                                stopTimer();
                            }

                            else if (updateStatus.equals("1") && isUpdateRequired == true)
                            {
                                Utilities.logI("FirmwareCheckUpdateFragment showing UpdateNow 2");
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.VISIBLE);
                                gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateDone.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                lblNext.setVisibility(View.VISIBLE);

                                stopTimer();
                            }

                            else if (updateStatus.equals("0") && isUpdateRequired == false)
                            {
                                Utilities.logI("FirmwareCheckUpdateFragment showing Next with all are with done status 1");
                                // startTimer cancels any running timer first, so calling it on
                                // every processed response restarts the 10 second delay rather
                                // than adding a second timer.
                                startTimer();
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.VISIBLE);
                                gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateDone.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                lblNext.setVisibility(View.VISIBLE);
                            }

                            else if (isUpdateRequired == false)
                            {
                                // Reached for isUpdateRequired false with an updateStaus other
                                // than 0; the result is the same as the branch above.
                                Utilities.logI("FirmwareCheckUpdateFragment showing Next with all are with done status 2");
                                startTimer();
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.VISIBLE);
                                gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateDone.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                lblNext.setVisibility(View.VISIBLE);
                            }

                            else
                            {
                                startTimer(); // when status is firmware download in-progress and applying updates timer will be started to check update status
                                // Only a required update with updateStaus other than 0 or 1 gets
                                // here; Next is removed from layout with GONE, not INVISIBLE as in
                                // init.
                                lblNext.setVisibility(View.GONE);
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.VISIBLE);


                                // The animated circle is set as a background; for status 2 it
                                // marks the first step, with the other two plain circles. Values
                                // other than 2 or 3 leave the circles as they were.
                                if (updateStatus.equals("2"))
                                {
                                    Utilities.logI("FirmwareCheckUpdateFragment showing Firmware download in progress loading gif");
                                    gifFirmwaredownloadProgress.setBackgroundResource(R.drawable.green_circle_gif);
                                    gifUpdateProgress.setBackgroundResource(R.drawable.green_circle);
                                    gifUpdateDone.setBackgroundResource(R.drawable.green_circle);
                                }
                                else if (updateStatus.equals("3"))
                                {
                                    Utilities.logI("FirmwareCheckUpdateFragment showing Applying updates loading gif");
                                    // The completed image is set as the image drawable, which an
                                    // ImageView draws above any background set earlier, so the
                                    // first circle shows completed after a move from status 2 to
                                    // 3.
                                    gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                    gifUpdateProgress.setBackgroundResource(R.drawable.green_circle_gif);
                                    gifUpdateDone.setBackgroundResource(R.drawable.green_circle);
                                }

                            }
                        }
                    }
                }
                catch (Exception ex)
                {

                }
            }
        });
    }

    /**
     * One listener class for all buttons; a transaction is begun on every click but committed only
     * by the release-notes and contact-support cases, while the email case builds its own.
     */
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            switch (v.getId()) {
                case R.id.lblUpdateNow:
                    // Without a connection nothing is queued here. With one, a single-thread
                    // executor first calls MessageProgress.startLoading and then runs
                    // SendFotaTask, which calls endLoading after a response or an exception.
                    if (Utilities.haveInternet(thisActivity))
                    {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.sending_request) + "...");
                            }
                        });
                        executor.submit(new SendFotaTask());
                        executor.shutdown();
                    }
                    break;
                case R.id.lblNext:
                    // Polling stops first so no more ticks run after leaving for HomeActivity.
                    stopTimer();
                    ApplicationPreferences.setAppVisibility(thisActivity,true);
                    Utilities.showActivity(thisActivity, HomeActivity.class);
                    break;
                case R.id.lblReleasenotes:

                    // strReleaseNotes may still be empty if no ok response with releaseDetails has
                    // been processed yet; the notes screen receives it under release_changes.
                    Bundle bundle = new Bundle();
                    bundle.putString("release_changes",strReleaseNotes);

                    ReleaseNotesFragment releaseNotesFragment = new ReleaseNotesFragment();
                    releaseNotesFragment.setArguments(bundle);
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // Replacing frmRoot and adding to the back stack lets Back return here, where
                    // onResume re-reads the cached status.
                    ft.replace(R.id.frmRoot, releaseNotesFragment, "ReleaseNotesFragment");
                    ft.addToBackStack("ReleaseNotesFragment");
                    ft.commit();
                    break;

                case R.id.lblContactCustomerSupport:
                    // The support form opens only with a connection; otherwise the
                    // no_strong_internet string is shown in an alert.
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logI("Clicked ContactSupport in FirmwareCheckUpdateFragment");

                        Bundle cust_bundle = new Bundle();
                        cust_bundle.putString("type", "Gryphon app log");

                        CustomerSupportFragment fragment = new CustomerSupportFragment();
                        fragment.setArguments(cust_bundle);
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                        ft.addToBackStack("CustomerSupportFragment");
                        ft.commit();
                    }
                    else
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.ll_chat_us:
                    Utilities.logI("Clicked on 'Online Chat' option in FirmwareCheckUpdateFragment Screen");

                    // chat_link comes from stored support info, and when it is empty the
                    // support_url string resource is used. Any failure to start the viewer, such
                    // as no app handling the URI, shows the URL in an alert instead.
                    String url = chat_link;
                    if (url.length() == 0)
                        url = thisActivity.getResources().getString(R.string.support_url);
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        thisActivity.startActivity(browserIntent);
                    }
                    catch (Exception e)
                    {
                        Utilities.showAlert(thisActivity, "Chat with us : " + url);
                    }
                    break;
                case R.id.ll_call_us:
                    Utilities.logI("Clicked on 'Call Us' option in FirmwareCheckUpdateFragment Screen");

                    String phonenumber = support_no;
                    // support_no is used when set, else the support_number string resource.
                    if (phonenumber.length() == 0)
                        phonenumber = thisActivity.getResources().getString(R.string.support_number);

                    // ACTION_DIAL opens the dialer with the number filled in; on SecurityException,
                    // or when no dialer exists, the number is shown in an alert instead.
                    Uri number = Uri.parse("tel:" + phonenumber);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    try
                    {
                        startActivity(callIntent);
                    }
                    catch (SecurityException | ActivityNotFoundException ex)
                    {
                        Utilities.showAlert(thisActivity, "Call us: " + phonenumber);
                    }
                    break;

                case R.id.ll_email_us:
                    Utilities.logI("Clicked on 'Email Us' option in FirmwareCheckUpdateFragment Screen");
                    // Opens the same support form as the contact label but with a preset message
                    // and without the connectivity check, using its own transaction rather than
                    // ft.
                    FragmentTransaction ftCustomerSup = getFragmentManager().beginTransaction();

                    Bundle args = new Bundle();
                    args.putString("type", "Gryphon app log");
                    args.putString("message","Firmware Update Support");

                    CustomerSupportFragment fragment = new CustomerSupportFragment();
                    fragment.setArguments(args);
                    ftCustomerSup.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftCustomerSup.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                    ftCustomerSup.addToBackStack("CustomerSupportFragment");
                    ftCustomerSup.commit();
                    break;
            }
        }
    }

    /**
     * Runs on a worker thread: sends a PUT with form field update_now set to 1 to the send-fota
     * path for this device, then on ok waits and refreshes status before hiding the loading
     * indicator, and otherwise hides it and reports the server message.
     */
    class SendFotaTask implements Runnable
    {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;
        private void setCancel(boolean cancelValue)
        {
            this.cancelTask = cancelValue;
        }

        @Override
        public void run() {

            try {

                Utilities.logI("FirmwareCheckUpdateFragment calling SendFota API ");

                String url_1 = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The path, get-device-version/send-fota/ followed by the device ID, is appended
                // directly to API_SERVER_URL, so any separating slash has to come from the
                // resource value.
                String method = "get-device-version/" + "send-fota" + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> alFormData = new ArrayList<>();
                alFormData.add(new FormDataModel("update_now","1"));


                ArrayList<FormDataModel> alHeaders = new ArrayList<>();
                alHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                // The stored token goes into Authorization exactly as stored, next to app version,
                // platform and device ID headers.
                alHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                alHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                alHeaders.add(new FormDataModel("device_type", "android"));
                alHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);

                okHttpHelper.setApiUrl(url_1 + method);
                okHttpHelper.setHeaders(alHeaders);
                okHttpHelper.setParameters(alFormData);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                if (cancelTask) {
                    return;
                }

                // Any exception from the request or from parsing a non-JSON body falls to the
                // catch below, which hides the loading indicator and reports requestTimedOut
                // whatever the cause.
                strResponse = okHttpHelper.execute();


                JSONObject jb = new JSONObject(strResponse);

                // status and message default to empty, so a body without them takes the non-ok
                // path and, lacking a message, shows an alert with an empty message.
                String message = "";

                if (jb.has("status")) {
                    status = jb.getString("status");
                }

                if (jb.has("message")) {
                    message = jb.getString("message");
                }

                if (status.equals("ok"))
                {
                    Utilities.logI("Loading SendFota data API response");
                    try {
                        // Waits 20000 ms, that is 20 seconds, on this worker thread before
                        // refreshing, with the loading indicator still showing; an interrupt just
                        // ends the wait early.
                        Thread.sleep(20000);
                    }
                    catch (Exception ex)
                    {
                    }
                    // The refresh runs on a new single-thread executor:
                    // GetFirmWareVersionActivityTask, then a cache read with isOffline false, then
                    // endLoading posted to the UI thread, so the indicator hides only after both
                    // status tasks' run methods return.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new GetFirmWareVersionActivityTask(thisActivity));
                            executor.submit(new GetFirmWareVersionOfflineTask(false));
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            MessageProgress.endLoading(thisActivity);
                                        }
                                    });
                                }
                            });
                            executor.shutdown();
                        }
                    });
                }
                else
                {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    Utilities.logI("Loading SendFota data API message : " + message);
                    // Matched by exact string: device not reachable switches HomeActivity to its
                    // offline screen, but only while this fragment is still added; request timeout
                    // shows the requestTimedOut string; anything else is shown as received.
                    if (message.equals("device not reachable"))
                    {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                }
                            });
                        }
                    }
                    else if (message.equals("request timeout"))
                    {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            }
                        });
                    }
                    else
                    {
                        // message is reassigned above, so it is not effectively final; this final
                        // copy lets the anonymous Runnable capture it.
                        final String messageFinal = message;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, messageFinal);
                            }
                        });
                    }
                }

            } catch (Exception e) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                Utilities.logI("Loading SendFota data API Timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Starts polling: the first tick comes 10000 ms after the call and then every 10000 ms at a
     * fixed rate. Ticks run on the Timer's own thread, so the status tasks go to a fresh
     * single-thread executor each time, which runs GetFirmWareVersionActivityTask before the cache
     * read.
     */
    void startTimer()
    {
        try
        {
            // Cancelling first keeps at most one timer running; a new Timer is needed because a
            // cancelled one rejects further schedules with IllegalStateException.
            stopTimer();
            timer = new Timer();

            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    timeSample = timeSample +1;
                    try {
                        // A failure while setting the flag is ignored so the status tasks below
                        // still get queued.
                        ApplicationPreferences.setAppVisibility(thisActivity, false);
                    }
                    catch (Exception ex)
                    {

                    }
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new GetFirmWareVersionActivityTask(thisActivity));
                    executor.submit(new GetFirmWareVersionOfflineTask(false));
                    executor.shutdown();
                }
            }, 10000, 10000);
        }
        catch (Exception ex)
        {
            Utilities.logI("Start timer error in FirmwareCheckUpdateFragment : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so this can be called repeatedly, as
     * startTimer and several handlers do; any exception is ignored.
     */
    void stopTimer()
    {
        try
        {
            timer.cancel();
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Parses stored support JSON of the form status ok plus data holding SUPPORT_URL,
     * SUPPORT_PHONE_NUMBER and SUPPORT_TIMING. With all of them present, chat_link and support_no
     * are set and the timing text goes into the bottom support label; a missing key, a non-JSON
     * value or a non-ok status leaves the fields as they were and is only logged. It sets view
     * text, so callers run it on the UI thread.
     */
    void getSupportDetails()
    {
        String strResponse = ApplicationPreferences.getSupportInfo(thisActivity);
        try
        {

            JSONObject jb = new JSONObject(strResponse);
            String strStatus = jb.getString("status");

            if (strStatus.equals("ok"))
            {

                JSONObject obData = jb.getJSONObject("data");

                String support_url = obData.getString("SUPPORT_URL");
                String support_phone_no = obData.getString("SUPPORT_PHONE_NUMBER");
                String support_phone_timing = obData.getString("SUPPORT_TIMING");

                chat_link = support_url;
                support_no = support_phone_no;

                lbl_bottom_text_support.setText(support_phone_timing);

                Utilities.logI("FirmCheckUpdateFragment  -  chat_link : " + chat_link + "    support_no : " + support_no + "     support_timing : " + support_phone_timing);
            }

        }
        catch (Exception ex)
        {
            Utilities.logErrors( " FirmCheckUpdateFragment getSupportDetails : " + ex.getLocalizedMessage());
        }
    }
}
