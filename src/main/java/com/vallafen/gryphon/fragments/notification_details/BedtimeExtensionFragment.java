/*
 * Shows one child's pending bedtime extension request and sends the parent's answer to the server.
 * onCreateView inflates and binds the layout, then init wires the listeners, reads the request
 * bean from the arguments and fills in the name and picture. A tap or time-bar choice goes through
 * actionBedtimeAcceptDecline, which runs a loading dialog and then BedtimeAcceptDeclineRequest in
 * order on one background thread. On an "ok" reply, background tasks remove the request from the
 * cached pending-notification JSON and refresh the schedule and user list, and then the fragment
 * is popped and a confirmation dialog is shown.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on its host being HomeActivity, whose dbConnect and frmBottomBar it uses directly through
 * casts.
 */
public class BedtimeExtensionFragment extends Fragment
{
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and the
     * same view tree is reused when the view is recreated.
     */
    View rootView;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblUserText)
    TextView lblUserText;

    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;

    @BindView(R.id.lblDesc)
    TextView lblDesc;

    @BindView(R.id.imgBedtimeAccept)
    ImageView imgBedtimeAccept;

    @BindView(R.id.imgBedtimeReject)
    ImageView imgBedtimeReject;

    @BindView(R.id.lbl0min)
    TextView lbl0min;

    @BindView(R.id.lbl15min)
    TextView lbl15min;

    @BindView(R.id.lbl1hr)
    TextView lbl1hr;

    @BindView(R.id.lbl2hr)
    TextView lbl2hr;

    @BindView(R.id.lnrTimeBar)
    LinearLayout lnrTimeBar;

    @BindView(R.id.rytTop)
    RelativeLayout rytTop;

    Unbinder unbinder;

    /**
     * Captured in onCreateView and used by every background task for resources, preferences and
     * runOnUiThread.
     */
    Activity thisActivity;

    /**
     * Request being answered, read from the "data" argument; its request_id, user_id, user_name
     * and type drive the request body, the picture lookup and the cache cleanup.
     */
    PendingBedtimeExtensionRequestBean data;

    Resources res;

    /**
     * Sent as the approval_response form field ("1" or "0"); only BED_TIME_ACCEPT also adds a
     * period field.
     */
    static final int BED_TIME_ACCEPT=1;
    static final int BED_TIME_DECLINE=0;

    /**
     * Database owned by HomeActivity; this fragment only borrows its reference.
     */
    DatabaseConnection dbConnect;

    /**
     * Time the view was created, compared with the current time in Utilities.canEnableBackPress to
     * decide whether the back arrow may pop the fragment.
     */
    long fragment_enter_time = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity=this.getActivity();

        // The cast fails with a ClassCastException if the fragment is attached to any other
        // activity type.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        fragment_enter_time = System.currentTimeMillis();

        res=thisActivity.getResources();

        // Inflating only when rootView is null means a returning fragment keeps its previous views
        // and state, such as the time bar's visibility.
        if(rootView == null)
        {
            rootView=inflater.inflate(R.layout.fragment_bedtime_extension,container,false);
        }

        // Binding runs on every call, so the @BindView fields always point into the current
        // rootView.
        unbinder=ButterKnife.bind(this,rootView);

        // The status bar and navigation bar are recolored only on Android M and later; older
        // devices keep their existing colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = thisActivity.getWindow();
            // let the window draw the system bar backgrounds so the colors below apply
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));

            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        // init needs the bound views, so it must run after ButterKnife.bind.
        init(rootView);

        return rootView;
    }

    /**
     * Hides the host's bottom bar each time the fragment comes to the front, for example when it
     * returns from the back stack.
     */
    @Override
    public void onResume()
    {
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Each listener gets its own OnClick instance, but all of them switch on the view id, so one
     * handler covers every clickable view here.
     */
    void init(View view)
    {
        frmBackArrow.setOnClickListener(new OnClick());
        imgBedtimeAccept.setOnClickListener(new OnClick());
        // A long press on accept is the only way to open the time bar with the other extension
        // lengths.
        imgBedtimeAccept.setOnLongClickListener(new OnLongClick());
        imgBedtimeReject.setOnClickListener(new OnClick());

        // The 0-minute option starts hidden, so a fresh view shows only the 15 min, 1 hr and 2 hr
        // choices.
        lbl0min.setVisibility(View.GONE);

        lbl0min.setOnClickListener(new OnClick());
        lbl15min.setOnClickListener(new OnClick());
        lbl1hr.setOnClickListener(new OnClick());
        lbl2hr.setOnClickListener(new OnClick());
        rytTop.setOnClickListener(new OnClick());

        lblDesc.setText(thisActivity.getResources().getString(R.string.please_extend_bedtime_today) + "\n" + thisActivity.getResources().getString(R.string.if_you_approve_bedtime_will_start_30mins_later));

        // If the arguments hold no "data" key, data stays null and the data.user_name check below
        // throws a NullPointerException.
        if(getArguments()!=null)
        {
            if(getArguments().containsKey("data"))
            {
                data=(PendingBedtimeExtensionRequestBean) getArguments().getSerializable("data");
            }
        }

        // Guest is the default avatar; "Family" swaps in the family drawable, and userImage may
        // then replace either with a downloaded picture.
        imgNotificationListImage.setImageResource(R.drawable.guest);

        if(data.user_name.equals("Family"))
        {
            imgNotificationListImage.setImageResource(R.drawable.family);
        }

        // Runs a database query on the calling (UI) thread before the name is set.
        userImage(data.user_id,imgNotificationListImage);

        lblUserText.setText(data.user_name);

        // to dismiss the fragment when clicked back-key from phone
        view.setFocusableInTouchMode(true);
        // The root view must hold focus to receive key events, which is why it is made focusable
        // in touch mode first.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // Routing back through the arrow's click keeps the canEnableBackPress
                        // timing check in one place; returning true consumes the key so the
                        // activity does not also handle it.
                        frmBackArrow.performClick();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Makes the time bar visible and plays the scale-up animation on it; it is called only when
     * the bar is not already visible.
     */
    void showAdvancedOptions()
    {
        lnrTimeBar.setVisibility(View.VISIBLE);

        Animation animation= AnimationUtils.loadAnimation(thisActivity, R.anim.scale_reveal_up);
        lnrTimeBar.startAnimation(animation);
    }

    /**
     * The bar is set to GONE only in onAnimationEnd, so it stays visible, and keeps reporting
     * VISIBLE, while the scale-down plays.
     */
    void hideAdvancedOptions()
    {
        Animation animation=AnimationUtils.loadAnimation(thisActivity,R.anim.scale_hide_down);

        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                lnrTimeBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        lnrTimeBar.startAnimation(animation);
    }

    /**
     * A single-thread executor runs its tasks in submission order, so the loading dialog is
     * started before the network request begins; shutdown only stops new submissions and lets both
     * queued tasks finish.
     */
    void actionBedtimeAcceptDecline(final int approval_response, final String period)
    {
        ExecutorService myThread = Executors.newSingleThreadExecutor();

        myThread.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if(approval_response==BedtimeExtensionFragment.BED_TIME_ACCEPT)
                {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.enabling_bedtime_extension));
                }
                else
                {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_bedtime_extension_request));
                }
            }
        });

        // The period is passed as a minute string, for example "30" from a plain accept tap or
        // "120" from the 2 hr label.
        myThread.submit(new BedtimeAcceptDeclineRequest(approval_response,period));

        myThread.shutdown();
    }

    /**
     * Sends the accept or decline PUT request and handles its JSON reply. Every outcome (ok, error
     * status, missing status or exception) ends the loading dialog on the UI thread.
     */
    class BedtimeAcceptDeclineRequest implements Runnable
    {
        String strResponse="";
        String status="";
        String message="";
        /**
         * The constructor always overwrites this default with the caller's period.
         */
        String period="120";
        int approval_response=0;

        BedtimeAcceptDeclineRequest(int approval_response, String period)
        {
            this.approval_response=approval_response;
            this.period=period;
        }

        @Override
        public void run()
        {
            try
            {
                String API_SERVER_URL=thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Endpoint path is the extension-request API plus "/" and the device id, and it is
                // appended to API_SERVER_URL below.
                String api= thisActivity.getResources().getString(R.string.bedtime_extension_request_api)+ "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // This local list shadows the fragment's data field, which is why the bean is
                // reached through BedtimeExtensionFragment.this.data.
                ArrayList<FormDataModel> data=new ArrayList<>();

                data.add(new FormDataModel("request_id",BedtimeExtensionFragment.this.data.request_id));
                data.add(new FormDataModel("approval_response",approval_response+""));

                // The period is sent only when accepting; a decline sends just request_id and
                // approval_response "0".
                if(approval_response==BED_TIME_ACCEPT)
                {
                    data.add(new FormDataModel("period",(this.period)));
                }

                ArrayList<FormDataModel> headers=new ArrayList<>();
                headers.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization",ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper=new OkHttpHelper(thisActivity);

                // Connection, write and read timeouts are each set to 15 in the units OkHttpHelper
                // uses; a timeout surfaces as an exception and ends in the requestTimedOut toast.
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);

                helper.setApiUrl(API_SERVER_URL + api);
                helper.setHeaders(headers);
                helper.setParameters(data);
                helper.setMediaType(MultipartBody.FORM);
                // Sends the form parameters with the PUT method and the listed headers, including
                // the stored token and device id.
                helper.setMethod("put");

                strResponse=helper.execute();

                // A reply that is not a JSON object throws here and goes to the catch block, so it
                // is reported as a timeout.
                JSONObject object=new JSONObject(strResponse);

                if(object.has("status"))
                {
                    this.status=object.getString("status");

                    if(object.has("message"))
                    {
                        this.message=object.getString("message");
                    }

                    // Only an "ok" status starts the follow-up work; any other status shows the
                    // server's message after Utilities.checkForTokenInvalidMsg has processed it.
                    if(this.status.equals("ok"))
                    {
                        // Cache cleanup runs on its own thread and the UI callback does not wait
                        // for it.
                        ExecutorService myThread = Executors.newSingleThreadExecutor();

                        myThread.submit(new NotificationListOfflineDataTask());

                        myThread.shutdown();

                        ExecutorService myThread1= Executors.newSingleThreadExecutor();

                        // Refreshes the schedule for the request's user; this runs alongside the
                        // other two executors and is not awaited either.
                        myThread1.submit(new GetInternetScheduleTask(thisActivity, dbConnect,BedtimeExtensionFragment.this.data.user_id));

                        myThread1.shutdown();

                        ExecutorService myThread2= Executors.newSingleThreadExecutor();

                        // Queued before the alert runnable on the same single thread, so the user
                        // list insert finishes before the dialog is shown.
                        myThread2.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        myThread2.submit(new Runnable() {
                            @Override
                            public void run()
                            {
                                final String finalAlertMsg;

                                if (approval_response == BedtimeExtensionFragment.BED_TIME_ACCEPT)
                                {
                                    // For an accept the message is formatted with the period, for
                                    // example "60" for the 1 hr choice.
                                    finalAlertMsg = thisActivity.getResources().getString(R.string.bedtime_extension_shall_be_for_mins, period);
                                }
                                else
                                {
                                    finalAlertMsg = thisActivity.getResources().getString(R.string.no_bedtime_extension_for_today);
                                }

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);

                                        // The fragment is popped before the dialog appears, so the
                                        // dialog shows over whatever screen is underneath.
                                        BedtimeExtensionFragment.this.thisActivity.getFragmentManager().popBackStack();

                                        // Both callbacks come from aproc and bproc, whose run
                                        // bodies are empty, so closing the dialog only dismisses
                                        // it.
                                        new DialogHandler().Confirm(thisActivity, "", finalAlertMsg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                                    }
                                });
                            }
                        });

                        myThread2.shutdown();
                    }
                    else
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageProgress.endLoading(thisActivity);
                                // The message stays empty if the reply had a status but no
                                // "message" field.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(BedtimeAcceptDeclineRequest.this.message));
                            }
                        });
                    }
                }
                else
                {
                    // Reached when the reply is valid JSON but has no "status" key.
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Any failure here, including network errors, timeouts and JSON parsing, is shown
                // to the user as the same requestTimedOut toast.
                e.printStackTrace();

                thisActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Looks up the user's profile_picture in tbl_UserList and, if it is non-empty, loads it with
     * Glide as a circle into the given view. On any exception the stack trace is printed and the
     * default avatar set by init is kept.
     */
    void userImage(String user_id, final ImageView imgUserImage)
    {
        DatabaseConnection dbConnection=((HomeActivity)thisActivity).dbConnect;

        try
        {
            // The query is wrapped in a transaction on the writable database; the cursor is read
            // only after the transaction has ended.
            dbConnection.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor=dbConnection.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?",new String[]{String.valueOf(user_id)});
                dbConnection.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnection.getWritableDatabase().endTransaction();
            }

            // Only the first matching row is used if user_id appears more than once.
            if(cursor.getCount()>0)
            {
                cursor.moveToNext();

                String profile_picture=cursor.getString(cursor.getColumnIndex("profile_picture"));

                // An empty picture string skips Glide completely, leaving the guest or family
                // drawable.
                if(profile_picture.length()>0)
                {
                    Glide.with(thisActivity)
                            .load(profile_picture)

                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imgUserImage.setImageResource(R.drawable.guest);
                                    // Returning true keeps Glide from replacing the fallback image.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide place the loaded, circle-cropped
                                    // drawable into the target as usual.
                                    return false;
                                }
                            })

                            .apply(new RequestOptions().circleCrop())

                            .into(imgUserImage);
                }
            }

            cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the time bar on a long press of the accept button if it is hidden; a long press on
     * any other view is ignored.
     */
    class OnLongClick implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            if(v.getId()==R.id.imgBedtimeAccept)
            {
                if(lnrTimeBar.getVisibility()!=View.VISIBLE)
                {
                    showAdvancedOptions();
                }
            }

            // Returning true consumes the long press, so the same gesture never also fires the
            // accept click that would send the request.
            return true;
        }
    }

    /**
     * Dispatches every click by view id. Each action that sends a request first checks
     * Utilities.haveInternet and shows an alert instead of sending when the check fails.
     */
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.frmBackArrow:
                {
                    Utilities.logE("frmBackArrow clicked");

                    // The pop happens only if canEnableBackPress allows it for the time since
                    // fragment_enter_time; otherwise the tap is ignored.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis()))
                    {
                        BedtimeExtensionFragment.this.thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                }


                case R.id.imgBedtimeAccept:
                {
                    if (!Utilities.haveInternet(thisActivity))
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // While the time bar is open, tapping accept closes it instead of sending, so
                    // the default 30 minutes is sent only when the bar is hidden.
                    if(lnrTimeBar.getVisibility()==View.VISIBLE)
                    {
                        hideAdvancedOptions();
                    }
                    else
                    {
                        actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "30");
                    }

                    break;
                }

                // This label is hidden in init, so this branch runs only if the label has been
                // made visible.
                case R.id.lbl0min:
                {
                    if (!Utilities.haveInternet(thisActivity))
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT,"0");
                    break;
                }


                case R.id.lbl15min:
                {
                    if (!Utilities.haveInternet(thisActivity))
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT,"15");
                    break;
                }


                case R.id.lbl1hr:
                {
                    if (!Utilities.haveInternet(thisActivity))
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT,"60");
                    break;
                }


                case R.id.lbl2hr:
                {
                    if (!Utilities.haveInternet(thisActivity))
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // Each time-bar label sends its fixed minute value: 15, 60 or 120 here, and 0
                    // for the hidden label.
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT,"120");
                    break;
                }


                // Tapping the top area closes an open time bar and does nothing while the bar is
                // hidden.
                case R.id.rytTop:
                {
                    Utilities.logE("rytTop clicked");

                    if(lnrTimeBar.getVisibility()==View.VISIBLE)
                    {
                        hideAdvancedOptions();
                    }

                    break;
                }


                case R.id.imgBedtimeReject:
                {
                    if (!Utilities.haveInternet(thisActivity))
                    {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // The "0" is ignored for declines, because BedtimeAcceptDeclineRequest adds a
                    // period only when accepting.
                    actionBedtimeAcceptDecline(BED_TIME_DECLINE, "0");

                    break;
                }
            }
        }
    }

    /**
     * Removes the answered request from the cached pending-notifications JSON in tbl_OfflineCache.
     * JSONArray.remove needs API 19, which the KITKAT target annotation reflects.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable
    {
        String strResponse="";

        @Override
        public void run()
        {
            try
            {
                String uniqueId=thisActivity.getResources().getString(R.string.pending_notifications_api);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    // The cache row is keyed by the pending_notifications_api string; if no row
                    // exists the task returns without changing anything.
                    cursor=dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + uniqueId + "'",null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if(cursor.getCount()<=0)
                {
                    cursor.close();
                    return;
                }

                cursor.moveToNext();
                strResponse=cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();

                JSONObject object=new JSONObject(strResponse);

                // Only a cached response whose status is "ok" is edited; other cached responses
                // are left untouched.
                if(object.has("status") && object.getString("status").equals("ok"))
                {
                    if(object.has("data"))
                    {
                        JSONArray arrayData=object.getJSONArray("data");

                        for(int i=0;i<arrayData.length();i++)
                        {
                            try
                            {
                                JSONObject objectData=arrayData.getJSONObject(i);

                                if(objectData.has("key"))
                                {
                                    String key=objectData.getString("key");

                                    // Only the group whose "key" matches the request's type is
                                    // searched for its request_id.
                                    if(key.equals(data.type))
                                    {
                                        JSONArray array=objectData.getJSONArray("value");

                                        for(int j=0;j<array.length();j++)
                                        {
                                            try
                                            {
                                                JSONObject __object=array.getJSONObject(j);

                                                String request_id=__object.getString("request_id");

                                                if(request_id.equals(data.request_id))
                                                {
                                                    // Removing shifts later items down one place, so j
                                                    // is decremented to check the item that moved into
                                                    // slot j. For example, with value [A(r1), B(r2),
                                                    // C(r1)] and request r1: A is removed, j goes to -1
                                                    // and then 0 (B), then C at index 1 is removed,
                                                    // which leaves [B].
                                                    array.remove(j);
                                                    j--;

                                                    ContentValues values=new ContentValues();

                                                    values.put("unique_id",thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                    // The inner array belongs to object, so writing
                                                    // object stores the whole cached response without
                                                    // the removed item; each match causes one write.
                                                    values.put("data",""+object);
                                                    values.put("insert_time",String.valueOf(System.currentTimeMillis()));

                                                    try
                                                    {
                                                        dbConnect.getWritableDatabase().beginTransaction();
                                                        try {
                                                            // CONFLICT_REPLACE replaces the existing cache row,
                                                            // assuming a unique constraint on the table, and the
                                                            // insert_time is refreshed as well.
                                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache",null,values,android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
                                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                        } finally {
                                                            dbConnect.getWritableDatabase().endTransaction();
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a Runnable with an empty run body; it is passed to DialogHandler.Confirm as the
     * first callback of the confirmation dialog.
     */
    public Runnable aproc()
    {
        Runnable aproc = new Runnable()
        {
            @Override
            public void run()
            {

            }
        };

        return aproc;
    }

    /**
     * Returns a second Runnable with an empty body, passed as the other DialogHandler.Confirm
     * callback.
     */
    public Runnable bproc()
    {
        Runnable bproc = new Runnable()
        {
            @Override
            public void run()
            {

            }
        };

        return bproc;
    }
}
