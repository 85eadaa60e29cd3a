/*
 * Shows the device's firmware update state, lets the user start an update or turn automatic
 * updates on and off, and offers chat, call and email support. On first display a single-thread
 * queue shows a loader, runs GetFirmWareVersionActivityTask, reads the cached version response
 * from the local offline cache table, and hands it to processFirmwareStatusJson, which picks the
 * visible panels on the UI thread. In the in-progress states that method starts a 10-second timer
 * that repeats the same fetch-and-read pair, and the completed states, onDestroyView and the Next
 * button stop it. The update and auto-update actions send form PUT requests through OkHttpHelper
 * and, on success, rerun the same status refresh; on failure they revert the switch or show the
 * server's message. The string tag on imgAutomaticUpdates holds the confirmed switch state, and
 * every toggle path reads it.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.notification_details.ReleaseNotesFragment;
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
import com.vallafen.gryphon.tasks.GetFirmWareVersionActivityTask;
import com.vallafen.gryphon.tasks.GetSupportDetailsTask;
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
 * The inner runnables and tasks reach this instance's fields and bound views directly. They post
 * view changes to the UI thread through runOnUiThread on thisActivity.
 */
public class SoftwareUpdateFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblUpdateNow)
    TextView lblUpdateNow;
    @BindView(R.id.imgAutomaticUpdates)
    ImageView imgAutomaticUpdates;
    @BindView(R.id.lblAutoUpdateInfo)
    TextView lblAutoUpdateInfo;
    @BindView(R.id.lblContactCustomerSupport)
    TextView lblContactSupport;
    @BindView(R.id.lblReleasenotes)
    TextView lblReleasenotes;
    @BindView(R.id.lblNext)
    TextView lblNext;
    @BindView(R.id.lblFWVersion)
    TextView lblFWVersion;
    @BindView(R.id.lblNewFWVersion)
    TextView lblNewFWVersion;
    @BindView(R.id.llAlreadyUpdate)
    LinearLayout llAlreadyUpdate;
    @BindView(R.id.rlUpdateNow)
    RelativeLayout rlUpdateNow;
    @BindView(R.id.rytAutomaticUpdateSwitch)
    RelativeLayout rytAutomaticUpdateSwitch;
    @BindView(R.id.rl_FirmwareProgressStatus)
    RelativeLayout rl_FirmwareProgressStatus;
    @BindView(R.id.gifFirmwaredownloadProgress)
    GifImageView gifFirmwaredownloadProgress;
    @BindView(R.id.gifUpdateProgress)
    GifImageView gifUpdateProgress;
    @BindView(R.id.gifUpdateDone)
    GifImageView gifUpdateDone;
    @BindView(R.id.lbl_bottom_text_support)
    TextView lbl_bottom_text_support;
    @BindView(R.id.ll_chat_us)
    LinearLayout ll_chat_us;
    @BindView(R.id.ll_call_us)
    LinearLayout ll_call_us;
    @BindView(R.id.ll_email_us)
    LinearLayout ll_email_us;

    /**
     * strReleaseNotes holds a JSON string of the form {"status":"ok","releaseDetails":{...}} built
     * by processFirmwareStatusJson, and it stays empty until a response with releaseDetails is
     * parsed. FWVersion is the current version copied from the same response and shown in the done
     * layouts.
     */
    String strReleaseNotes = "",FWVersion = "";
    Unbinder unbinder;
    Resources res;
    DatabaseConnection dbConnect;
    Activity thisActivity;
    View rootView;

    /**
     * The timer is created eagerly so stopTimer can cancel it even if startTimer never ran.
     * startTimer replaces it because a cancelled java.util.Timer cannot schedule new tasks.
     */
    Timer timer = new Timer();
    int timeSample = 0;

    /**
     * An empty value means not loaded yet. getSupportDetails fills both, and the call and chat
     * handlers fall back to the bundled string resources while they are empty.
     */
    String  chat_link = "",support_no = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The inflated view is kept on the fragment. When the fragment returns from the back
        // stack, the same hierarchy is reused with its panel visibility and switch state, instead
        // of a fresh layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_software_update, container, false);
        }
        // Binding runs on every onCreateView, even with a reused rootView, so the fields point at
        // the live views again.
        unbinder = ButterKnife.bind(this, rootView);
        // If the host is not HomeActivity, the cast fails and dbConnect stays null.
        // GetFirmWareVersionOfflineTask then fails inside its own try block, prints the trace, and
        // no status panel is shown.
        try {
            dbConnect = ((HomeActivity) thisActivity).dbConnect;
        } catch (Exception e) {
        }
        // On API 23 and above the status bar is painted white and the navigation bar uses the
        // black_trans1 colour.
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
     	//Hide bottom navigation bar
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer first keeps further ticks from queuing status refreshes while the
        // views are being released.
        stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the arguments so that init skips the first status check when the view is rebuilt
        // after a return from the back stack, keeping the state already on screen.
        if (getArguments()!=null)
            getArguments().putBoolean("oldInstance",true);
    }

    /**
     * Wires every click listener and the back key, runs the first status check only for a fresh
     * instance, and loads support contact details from preferences or, if needed, from the
     * network.
     */
    private void init(View view) {
        // Each view gets its own OnClick instance, and that single handler switches on the view
        // id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        imgAutomaticUpdates.setOnClickListener(new OnClick());
        lblUpdateNow.setOnClickListener(new OnClick());
        lblReleasenotes.setOnClickListener(new OnClick());
        lblNext.setOnClickListener(new OnClick());
        ll_chat_us.setOnClickListener(new OnClick());
        ll_call_us.setOnClickListener(new OnClick());
        ll_email_us.setOnClickListener(new OnClick());

        // The root view must hold focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back presses are routed through the arrow's click handler, which pops only while
                // the arrow is VISIBLE. The listener returns true either way, so in the
                // in-progress states, where the arrow is INVISIBLE, back is consumed and the
                // screen stays.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });


        // The first status check runs only when arguments exist and onPause has not yet marked
        // them. A fragment created without arguments never runs it.
        if (getArguments() != null) {
            if (!getArguments().containsKey("oldInstance")) {
                // Every panel starts hidden and the switch off, so nothing shows until
                // processFirmwareStatusJson picks a state.
                llAlreadyUpdate.setVisibility(View.GONE);
                rlUpdateNow.setVisibility(View.GONE);
                rytAutomaticUpdateSwitch.setVisibility(View.GONE);
                rl_FirmwareProgressStatus.setVisibility(View.GONE);
                switchAutomaticupdate(false);

                // A single-thread executor runs the four steps strictly in submission order: the
                // loader appears, GetFirmWareVersionActivityTask runs, the cached response is read
                // and processed, and only then does the loader end. The loader calls run on this
                // worker thread, not the UI thread.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.checking_for_updates));
                    }
                });
                service.submit(new GetFirmWareVersionActivityTask(thisActivity));
                // The false argument only reaches the log line inside processFirmwareStatusJson.
                service.submit(new GetFirmWareVersionOfflineTask(false));
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                // shutdown lets the queued tasks finish but accepts no new ones, so the thread
                // ends after the last task.
                service.shutdown();
            }
        }

        // Reads support details already saved in preferences, so the contact options can use them
        // at once.
        getSupportDetails();

        // The network fetch runs only when online and neither value was loaded. After
        // GetSupportDetailsTask returns, getSupportDetails runs again on the UI thread because it
        // sets a TextView.
        if (Utilities.haveInternetOnlyCheck(thisActivity) && chat_link.length() == 0 && support_no.length() == 0) {
            ExecutorService submit = Executors.newSingleThreadExecutor();
            submit.submit(new GetSupportDetailsTask(thisActivity));
            submit.submit(new Runnable() {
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
            submit.shutdown();
        }

    }


    /**
     * One listener class serves every clickable view on this screen. The transaction begun at the
     * top is used by the branches that replace this fragment with another.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    // The arrow's visibility acts as a lock: processFirmwareStatusJson hides it
                    // while an update is in progress, so neither the arrow nor the back key leaves
                    // the screen then.
                    if (frmBackArrow.getVisibility() == View.VISIBLE){
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;

                case R.id.imgAutomaticUpdates:
                    String alertTitle = "", btnTitle = "";
                    // Only the image flips here, as a preview; the tag keeps the confirmed state
                    // until the dialog's confirm changes it or its cancel restores the image.
                    // Example: with tag "selected" the off image appears and the dialog asks to
                    // turn automatic updates off.
                    if (imgAutomaticUpdates.getTag().toString().equals("selected")) {
                        imgAutomaticUpdates.setImageResource(R.drawable.off);
                        alertTitle = thisActivity.getResources().getString(R.string.do_you_want_to_turn_off_automatic_updates);
                        btnTitle = thisActivity.getResources().getString(R.string.turn_off_automatic_updates);
                    } else {
                        imgAutomaticUpdates.setImageResource(R.drawable.on);
                        alertTitle = thisActivity.getResources().getString(R.string.do_you_want_to_turn_on_automatic_updates);
                        btnTitle = thisActivity.getResources().getString(R.string.tturn_on_automatic_updates);
                    }
                    showAlertForAccess(alertTitle, btnTitle);
                    break;

                case R.id.lblContactCustomerSupport:
                    // Opening CustomerSupportFragment needs a connection; without one only the
                    // no_strong_internet alert is shown.
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logI("Clicked ContactSupport in SoftwareUpdateFragment");
                        Bundle b3 = new Bundle();
                        // The "type" argument tells CustomerSupportFragment which log category the
                        // request belongs to; the email branch passes the same value.
                        b3.putString("type", "Gryphon app log");
                        CustomerSupportFragment fragment = new CustomerSupportFragment();
                        fragment.setArguments(b3);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                        transaction.addToBackStack("CustomerSupportFragment");
                        transaction.commit();
                    }else{
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.lblReleasenotes:
                    String btn_url = "";
                    // strReleaseNotes is parsed defensively. Both releaseDeatils and
                    // releaseDetails are tried, and the later key wins when both exist. A missing
                    // key or malformed JSON, including the empty string before any status arrives,
                    // leaves btn_url empty.
                    try {
                        JSONObject jsonObject = new JSONObject(strReleaseNotes);
                        if (jsonObject.has("status")) {
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {
                                JSONObject jsonObject1 = new JSONObject();
                                try {
                                    jsonObject1 = jsonObject.getJSONObject("releaseDeatils");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonObject1 = jsonObject.getJSONObject("releaseDetails");
                                } catch (Exception e) {
                                }
                                btn_url = jsonObject1.getString("button_url");
                            }
                        }
                    } catch (Exception e) {
                    }
                    // A non-empty button_url opens through ACTION_VIEW. Otherwise the raw JSON
                    // string, possibly empty, goes to ReleaseNotesFragment under release_changes.
                    if (btn_url.length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(btn_url));
                        startActivity(i);
                    } else {
                        Bundle b = new Bundle();
                        b.putString("release_changes", strReleaseNotes);
                        ReleaseNotesFragment notesFragment = new ReleaseNotesFragment();
                        notesFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, notesFragment, "ReleaseNotesFragment");
                        transaction.addToBackStack("ReleaseNotesFragment");
                        transaction.commit();
                    }
                    break;

                case R.id.lblNext:
                    // GetCompatibleFeaturesListTask runs on its own thread while the fragment is
                    // popped. The timer is stopped so no refresh keeps running after the screen is
                    // left.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new GetCompatibleFeaturesListTask(thisActivity));
                    executorService.shutdown();
                    thisActivity.getFragmentManager().popBackStack();
                    stopTimer();
                    break;

                case R.id.lblUpdateNow:
                    // The loader starts, then SendFotaTask runs on the same thread; SendFotaTask
                    // ends the loader on each of its paths. Without a connection nothing is queued
                    // here.
                    if (Utilities.haveInternet(thisActivity)) {
                        ExecutorService pool = Executors.newSingleThreadExecutor();
                        pool.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.sending_request) + "..");
                            }
                        });
                        pool.submit(new SendFotaTask());
                        pool.shutdown();
                    }
                    break;

                case R.id.ll_call_us:
                    Utilities.logI("Clicked on 'Call Us' option in SoftwareUpdateFragment Screen");
                    // Falls back to the bundled support number when none was loaded. If
                    // ACTION_DIAL throws SecurityException or no dialer exists, the number is shown
                    // in an alert instead.
                    String support_no2 = support_no;
                    if (support_no2.length()==0)
                        support_no2 = thisActivity.getResources().getString(R.string.support_number);
                    Uri number = Uri.parse("tel:"+support_no2);
                    Intent dial = new Intent(Intent.ACTION_DIAL, number);
                    try {
                        startActivity(dial);
                    }catch (SecurityException | ActivityNotFoundException e){
                        Utilities.showAlert(thisActivity,"Call us: "+support_no2);
                    }
                    break;

                // Falls back to the bundled support URL when none was loaded. If parsing or
                // launching the viewer throws, the link is shown in an alert instead.
                case R.id.ll_chat_us:
                    Utilities.logI("Clicked on 'Online Chat' option in SoftwareUpdateFragment Screen");
                    String chat_link2 = chat_link;
                    if (chat_link2.length()==0)
                        chat_link2 = thisActivity.getResources().getString(R.string.support_url);
                    try {
                        Intent yintent = new Intent(Intent.ACTION_VIEW);
                        yintent.setData(Uri.parse(chat_link2));
                        thisActivity.startActivity(yintent);
                    } catch (Exception ignored) {
                        Utilities.showAlert(thisActivity, "Chat with us : " + chat_link2);
                    }
                    break;

                case R.id.ll_email_us:
                    Utilities.logI("Clicked on 'Email Us' option in SoftwareUpdateFragment Screen");
                    // Uses its own transaction and adds a message argument of "Firmware Update
                    // Support" alongside the same type used by the contact-support branch.
                    FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
                    Bundle email_bundle = new Bundle();
                    email_bundle.putString("type", "Gryphon app log");
                    email_bundle.putString("message", "Firmware Update Support");
                    CustomerSupportFragment fragment2 = new CustomerSupportFragment();
                    fragment2.setArguments(email_bundle);
                    transaction2.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction2.replace(R.id.frmRoot, fragment2, "CustomerSupportFragment");
                    transaction2.addToBackStack("CustomerSupportFragment");
                    transaction2.commit();
                    break;

            }
        }
    }

    /**
     * Turns the shared three-button dialog into a two-button confirm: lblNow confirms with
     * btnTitle, lblIn15Minutes becomes Cancel, and lblIn5Minutes is hidden. If building the dialog
     * throws, the trace is printed and the switch image keeps the preview flip made by the click.
     */
    void showAlertForAccess(String message, String btnTitle) {
        try {
            final Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
            TextView alert = (TextView) dialog.findViewById(R.id.lblMessage);
            alert.setText(message);
            alert.setVisibility(View.VISIBLE);

            TextView btnturnON = (TextView) dialog.findViewById(R.id.lblNow);
            btnturnON.setText(btnTitle);
            dialog.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Without internet only the internet_not_connected alert shows; the tag and
                    // the server are untouched while the image keeps its preview state.
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader) + "..");
                            }
                        });
                        // The new state is the opposite of the tag, read before
                        // switchAutomaticupdate changes it. The switch flips on the UI thread at
                        // once, and SetFotaAutoUpdateTask flips it back if the request fails.
                        // Example: tag not_selected, so the switch turns on, fw_status is true and
                        // the request sends is_auto_update_enabled=true.
                        boolean fw_status = false;
                        if (imgAutomaticUpdates.getTag().toString().equals("selected")){
                            switchAutomaticupdate(false);
                            fw_status = false;
                        }else{
                            switchAutomaticupdate(true);
                            fw_status = true;
                        }
                        service.submit(new SetFotaAutoUpdateTask(fw_status));
                        service.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        service.shutdown();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }

                }
            });

            TextView btnIn15Minutes = (TextView) dialog.findViewById(R.id.lblIn15Minutes);
            btnIn15Minutes.setText(res.getString(R.string.cancel));
            dialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restores the image to match the tag, which was not changed, undoing the
                    // preview flip made by the click handler.
                    dialog.dismiss();
                    if (imgAutomaticUpdates.getTag().toString().equals("selected")){
                        imgAutomaticUpdates.setImageResource(R.drawable.on);
                    }else{
                        imgAutomaticUpdates.setImageResource(R.drawable.off);
                    }
                }
            });
            dialog.findViewById(R.id.lblIn5Minutes).setVisibility(View.GONE);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the image, the tag and the info text together. The tag string is what every other path
     * reads, so the three change as one.
     */
    void switchAutomaticupdate(boolean status){
        if (status){
            imgAutomaticUpdates.setImageResource(R.drawable.on);
            imgAutomaticUpdates.setTag("selected");
            lblAutoUpdateInfo.setText(res.getString(R.string.gryphon_will_be_automatically_install_updates));
        }else{
            imgAutomaticUpdates.setImageResource(R.drawable.off);
            imgAutomaticUpdates.setTag("not_selected");
            lblAutoUpdateInfo.setText(res.getString(R.string.turn_on_automatic_updates));
        }
    }

    /**
     * Reads the cached get-device-version response for this device from tbl_OfflineCache and
     * passes it to processFirmwareStatusJson. It makes no network call. Callers queue it after
     * GetFirmWareVersionActivityTask on the same single-thread executor, so it runs once that
     * task's run has returned.
     */
    public class GetFirmWareVersionOfflineTask implements Runnable{
        String strResponse = "";
        boolean cancelTask = false;
        boolean isOffline = true;

        public GetFirmWareVersionOfflineTask(boolean isOffline){
            this.isOffline = isOffline;
        }
        private void setCancel(boolean cancel){
            this.cancelTask = cancel;
        }
        @Override
        public void run() {
            try {
                // The cache row is looked up by unique_id equal to get-device-version/ followed by
                // the device id from ApplicationPreferences.
                String endPoint = "get-device-version/"+ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?",new String[]{endPoint});
                    // A cancelled task returns through the finally block, which ends the
                    // transaction without marking it successful.
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first row's data column is used. With no rows nothing is processed, and
                // the screen keeps whatever it showed before.
                if (cursor.getCount()>0) {
                    while (cursor.moveToNext()) {
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                        break;
                    }

                    //Process Firmware status json
                    processFirmwareStatusJson(strResponse,isOffline);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Drives the whole screen from one status response and posts all work to the UI thread, since
     * it is called from worker threads. It rebuilds strReleaseNotes, sets the switch, then picks a
     * panel layout from updateStaus and isUpdateRequired. A missing required key or bad JSON
     * aborts the rest and is only logged.
     */
    void processFirmwareStatusJson(String result, boolean isOffline) {
        final String strResponse = result;
        //update the app as per the status of firmware update for device
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String status = "";
                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                    }
                    // A response without status, or with a status other than ok, changes nothing
                    // on screen.
                    if (status.equals("ok")) {
                        try {
                            // releaseDetails is copied out of data into the shape that the
                            // release-notes click and newFWversion parse. If the copy fails,
                            // strReleaseNotes keeps its previous value.
                            JSONObject jsonObjMain = new JSONObject();
                            jsonObjMain.put("status", "ok");
                            jsonObjMain.put("releaseDetails", jsonObject.getJSONObject("data").getJSONObject("releaseDetails"));
                            strReleaseNotes = jsonObjMain.toString();
                        } catch (Exception e) {
                        }

                        if (jsonObject.has("data")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            // isUpdateRequired, version and updateStaus must be present.
                            // is_auto_update_enabled is optional, and every processed response
                            // resets the switch and tag to it, or to off when it is absent.
                            boolean isUpdateRequired = jsonObject1.getBoolean("isUpdateRequired");
                            FWVersion = jsonObject1.getString("version");
                            boolean fw_status = false;
                            if (jsonObject1.has("is_auto_update_enabled")){
                                fw_status = jsonObject1.getBoolean("is_auto_update_enabled");
                            }

                            switchAutomaticupdate(fw_status);
                            String updateStatus = jsonObject1.getString("updateStaus");
                            Utilities.logI("Loading FirmWareVersionOfflineTask data SoftwareUpdateFragment isOffline: "+isOffline+"   updateStaus : "+updateStatus+"   isUpdateRequired : "+isUpdateRequired+"  is_auto_update_enabled: "+fw_status);

                            // If device request to update
                            if (updateStatus.equals("0") && isUpdateRequired){
                                // updateStaus 0 or 1 with an update required both show the Update
                                // Now panel, the offered version and the switch with the arrow
                                // visible. This branch neither starts nor stops the timer, so a
                                // running poll continues.
                                Utilities.logI("SoftwareUpdateFragment showing UpdateNow 1");
                                llAlreadyUpdate.setVisibility(View.GONE);
                                rlUpdateNow.setVisibility(View.VISIBLE);
                                newFWversion(strReleaseNotes);
                                rytAutomaticUpdateSwitch.setVisibility(View.VISIBLE);
                                rl_FirmwareProgressStatus.setVisibility(View.GONE);
                                frmBackArrow.setVisibility(View.VISIBLE);
                            }else
                            if (updateStatus.equals("1") && isUpdateRequired){
                                Utilities.logI("SoftwareUpdateFragment showing UpdateNow 2");
                                llAlreadyUpdate.setVisibility(View.GONE);
                                rlUpdateNow.setVisibility(View.VISIBLE);
                                newFWversion(strReleaseNotes);
                                rytAutomaticUpdateSwitch.setVisibility(View.VISIBLE);
                                rl_FirmwareProgressStatus.setVisibility(View.GONE);
                                frmBackArrow.setVisibility(View.VISIBLE);
                            }else
                            //Already updated in the device
                            if (updateStatus.equals("0") && !isUpdateRequired) {
                                // updateStaus 0 with no update required shows the done layout: all
                                // three indicators completed, the current version, Next and the
                                // switch. The stopTimer call below leaves no poll running.
                                Utilities.logI("SoftwareUpdateFragment showing Next with all are with done status 1");
                                startTimer();
                                lblNext.setVisibility(View.VISIBLE);
                                llAlreadyUpdate.setVisibility(View.VISIBLE);
                                frmBackArrow.setVisibility(View.VISIBLE);
                                rytAutomaticUpdateSwitch.setVisibility(View.VISIBLE);
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.GONE);
                                stopTimer();
                                gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                gifUpdateDone.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                lblFWVersion.setText(thisActivity.getResources().getString(R.string.fw_version) + ": " +FWVersion);
                            }else
                            if (!isUpdateRequired) {
                                // Any other updateStaus with no update required shows the
                                // three-step progress block, hides the arrow, and restarts the
                                // 10-second poll. For example, 2 animates the first indicator, 3
                                // completes the first and animates the second, and any other value
                                // such as 1 completes all three, shows Next and the version, stops
                                // the timer and restores the arrow.
                                Utilities.logI("SoftwareUpdateFragment showing Next with all are with done status 2");
                                startTimer();
                                lblNext.setVisibility(View.GONE);
                                frmBackArrow.setVisibility(View.INVISIBLE);
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.VISIBLE);
                                if (updateStatus.equals("2")) {
                                    Utilities.logI("SoftwareUpdateFragment showing Firmware download in progress loading gif 2");
                                    gifFirmwaredownloadProgress.setBackgroundResource(R.drawable.green_circle_gif);
                                    gifUpdateProgress.setBackgroundResource(R.drawable.green_circle);
                                    gifUpdateDone.setBackgroundResource(R.drawable.green_circle);
                                } else if (updateStatus.equals("3")) {
                                    Utilities.logI("SoftwareUpdateFragment showing Applying updates loading gif 2ZZ");
                                    gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                    gifUpdateProgress.setBackgroundResource(R.drawable.green_circle_gif);
                                    gifUpdateDone.setBackgroundResource(R.drawable.green_circle);
                                } else {
                                    gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                    gifUpdateProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                    gifUpdateDone.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                    lblNext.setVisibility(View.VISIBLE);
                                    stopTimer();
                                    lblFWVersion.setText(thisActivity.getResources().getString(R.string.fw_version) + " : " +FWVersion);
                                    frmBackArrow.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // An update is required but updateStaus is neither 0 nor 1, so the
                                // progress block replaces every other panel, including the switch,
                                // and polling restarts. Only 2 and 3 set the indicators; any other
                                // value leaves them as they were.
                                startTimer();
                                lblNext.setVisibility(View.GONE);
                                llAlreadyUpdate.setVisibility(View.GONE);
                                frmBackArrow.setVisibility(View.INVISIBLE);
                                rytAutomaticUpdateSwitch.setVisibility(View.GONE);
                                rlUpdateNow.setVisibility(View.GONE);
                                rl_FirmwareProgressStatus.setVisibility(View.VISIBLE);
                                if (updateStatus.equals("2")) {
                                    Utilities.logI("SoftwareUpdateFragment showing Firmware download in progress loading gif");
                                    gifFirmwaredownloadProgress.setBackgroundResource(R.drawable.green_circle_gif);
                                    gifUpdateProgress.setBackgroundResource(R.drawable.green_circle);
                                    gifUpdateDone.setBackgroundResource(R.drawable.green_circle);
                                } else if (updateStatus.equals("3")) {
                                    Utilities.logI("SoftwareUpdateFragment showing Applying updates loading gif");
                                    gifFirmwaredownloadProgress.setImageDrawable(getResources().getDrawable(R.drawable.green_circle_completed));
                                    gifUpdateProgress.setBackgroundResource(R.drawable.green_circle_gif);
                                    gifUpdateDone.setBackgroundResource(R.drawable.green_circle);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("SoftwareUpdateFragment parsing failed : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Sets a placeholder first, so the label still reads new_fw_version plus available when
     * strReleaseNotes is empty, malformed or lacks release_version. A parsed release_version
     * replaces it with the fw_version label followed by that value.
     */
    void newFWversion(String jsonStr){
        lblNewFWVersion.setText(thisActivity.getResources().getString(R.string.new_fw_version) + ": \n" +thisActivity.getResources().getString(R.string.available));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (status.equals("ok")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("releaseDetails");
                    String version = jsonObject1.getString("release_version");
                    lblNewFWVersion.setText(thisActivity.getResources().getString(R.string.fw_version) + ": " +version+"\n"+thisActivity.getResources().getString(R.string.available));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server to start an update on this device with a form PUT of update_now=1, then
     * reloads the status when the reply is ok. Each path ends the loader started by the Update Now
     * click.
     */
    class SendFotaTask implements Runnable{
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;
        private void setCancel(boolean cancel){
            cancelTask = cancel;
        }
        @Override
        public void run() {
            try {
                Utilities.logI("SoftwareUpdateFragment calling SendFota API ");
                // The request URL is API_SERVER_URL followed by get-device-version/send-fota/ and
                // the device id.
                String url_temp = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String unique_id = "get-device-version/send-fota/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> formData = new ArrayList<>();
                formData.add(new FormDataModel("update_now","1"));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper  helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url_temp+unique_id);
                helper.setHeaders(headers);
                helper.setParameters(formData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                strResponse = helper.execute();
                // A reply that is not JSON throws here and lands in the catch, which reports it
                // with the requestTimedOut message.
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                String message = "";
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }

                if (status.equals("ok")) {
                    Utilities.logI("Loading SendFota data API response");
                    // The pause is 20 × 1000 = 20000 ms on this worker thread, with the loader
                    // still showing, so the status is fetched again only after that delay.
                    try {Thread.sleep(20*1000);}catch (Exception e){}
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh uses a fresh single-thread executor, so the loader ends
                            // only after the cached status has been read and processed.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new GetFirmWareVersionActivityTask(thisActivity));
                            executorService.submit(new GetFirmWareVersionOfflineTask(false));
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
                    });
                }else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    Utilities.logI("Loading SendFota data API message : "+message);
                    // "device not reachable" switches to HomeActivity's offline screen only while
                    // this fragment is attached, and "request timeout" shows the localized
                    // message. Any other text is shown as received, even an empty string when the
                    // reply has no message.
                    if (message.equals("device not reachable")) {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                }
                            });
                        }
                    } else if (message.equals("request timeout")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                            }
                        });
                    }
                    else {
                        String finalMessage = message;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, finalMessage);
                            }
                        });
                    }
                }
            }catch (Exception e){
                // Network errors and unparsable replies both end the loader and show the
                // requestTimedOut alert.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                Utilities.logI("Loading SendFota data API Timeout : " + e.getLocalizedMessage());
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
     * Sends the new automatic-update choice to the server. On ok it shows a success alert and
     * reloads the status; on any failure it flips the switch back.
     */
    class SetFotaAutoUpdateTask implements Runnable{
        String strResponse = "";
        String status = "";
        boolean isFWAutoStatus = false;

        public  SetFotaAutoUpdateTask(boolean status){
            isFWAutoStatus = status;
        }
        @Override
        public void run() {
            try {
                Utilities.logI("SoftwareUpdateFragment calling SetFotaAutoUpdateTask API ");
                String url_temp = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String unique_id = "get-device-version/auto-fota-update-settings/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> formData = new ArrayList<>();
                // Concatenating the boolean with an empty string yields the text "true" or "false"
                // for the form field.
                formData.add(new FormDataModel("is_auto_update_enabled",""+isFWAutoStatus));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper  helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url_temp+unique_id);
                helper.setHeaders(headers);
                helper.setParameters(formData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                strResponse = helper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }

                String message = "";
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }

                if (status.equals("ok")) {
                    Utilities.logI("Loading SetFotaAutoUpdateTask data API response");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {Thread.sleep(100);}catch (Exception e){}
                            // The alert is queued ahead of the refresh on the same executor, so it
                            // appears first, and the refreshed response then sets the switch from
                            // the server's is_auto_update_enabled.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                            if (isFWAutoStatus){
                                                Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.automatic_updates_turned_on_successfully));
                                            }
                                            else{
                                                Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.automatic_updates_turned_off_successfully));
                                            }
                                        }
                                    });
                                }
                            });
                            executorService.submit(new GetFirmWareVersionActivityTask(thisActivity));
                            executorService.submit(new GetFirmWareVersionOfflineTask(false));

                            executorService.shutdown();
                        }
                    });
                }else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Revert the switch to its previous state
                            if (isFWAutoStatus){
                                switchAutomaticupdate(false);
                            }else{
                                switchAutomaticupdate(true);
                            }
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    Utilities.logI("Loading SetFotaAutoUpdateTask data API message : "+message);
                    if (message.equals("device not reachable")) {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                }
                            });
                        }
                    } else if (message.equals("request timeout")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
                            }
                        });
                    }
                    else {
                        String finalMessage = message;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, finalMessage);
                            }
                        });
                    }
                }
            }catch (Exception e){
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Revert the switch to its previous state
                        if (isFWAutoStatus){
                            switchAutomaticupdate(false);
                        }else{
                            switchAutomaticupdate(true);
                        }
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                Utilities.logI("Loading SendFota data API Timeout : " + e.getLocalizedMessage());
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
     * Replaces any running timer with a new one that fires first after 10 × 1000 = 10000 ms and
     * then every 10000 ms. Each tick sets the app-visibility preference to false and queues the
     * same status fetch and cache read. Each processed response may call startTimer again, which
     * restarts the count, or stopTimer.
     */
    void startTimer(){

        try {
            stopTimer();
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    timeSample = timeSample + 1;
                    try{
                        ApplicationPreferences.setAppVisibility(thisActivity,false);
                    }catch (Exception ignored){}
                    // Each tick creates its own executor, so a refresh that takes longer than
                    // 10000 ms can overlap the next tick's refresh.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new GetFirmWareVersionActivityTask(thisActivity));
                    executorService.submit(new GetFirmWareVersionOfflineTask(false));
                    executorService.shutdown();
                }
            }, 10*1000, 10*1000);
        }
        catch (Exception e){
            Utilities.logI("Start timer error in SoftwareUpdateFragment : "+e.getLocalizedMessage());
        }
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so this may be called any number of
     * times.
     */
    void stopTimer(){
        try {
            timer.cancel();
        }catch (Exception e){}
    }


    /**
     * Parses the support JSON saved in preferences. When the status is ok it sets chat_link,
     * support_no and the support timing label. Keys are read in order, so a missing
     * SUPPORT_PHONE_NUMBER leaves chat_link updated but support_no and the label unchanged. A
     * missing or malformed string is only logged.
     */
    void getSupportDetails()
    {
        String supportDetails = ApplicationPreferences.getSupportInfo(thisActivity);
        try {
            JSONObject jsonObject = new JSONObject(supportDetails);
            if (jsonObject.getString("status").equals("ok")) {
                JSONObject data = jsonObject.getJSONObject("data");
                chat_link = data.getString("SUPPORT_URL");
                support_no = data.getString("SUPPORT_PHONE_NUMBER");
                String support_timing = data.getString("SUPPORT_TIMING");
                lbl_bottom_text_support.setText(support_timing);
                Utilities.logI("FirmCheckUpdateFragment  -  chat_link : "+chat_link+"    support_no : "+support_no+"     support_timing : "+support_timing);
            }
        }catch (Exception e){
            Utilities.logErrors(" LandingPageFragment getSupportDetails : "+e.getLocalizedMessage());
        }
    }

}
