/*
 * Shows the user's subscription history, falls back to a list of purchasable plans when that
 * history comes back empty, and lets the user switch Stripe auto-renewal off or on or open a
 * payment page in the browser. Every screen state is built the same way: a worker task reads a
 * cached JSON response from tbl_OfflineCache keyed by the full API URL, parses it into
 * SubscriptionHistory objects held in the fragment's lists, and posts view changes back through
 * runOnUiThread. Single-thread executors fix the order of each load: the cached copy is drawn
 * first, then, when a connection exists, the network tasks run and the cache is read again as a
 * non-offline pass. Add-on history is parsed before the main history on each pass because the main
 * parser appends the add-on rows to its own list, and checkExpiryDate picks the current
 * subscription into mSubscriptionHistory, which then drives the auto-renewal label and request.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.settings.SubscriptionHistoryAdapter;
import com.vallafen.gryphon.adapters.settings.SubscriptionPlansListAdapter;
import com.vallafen.gryphon.datamodels.settings.SubscriptionHistory;
import com.vallafen.gryphon.tasks.GetPaymentURLTask;
import com.vallafen.gryphon.tasks.GetSubscriptionAddOnsHistoryTask;
import com.vallafen.gryphon.tasks.GetSubscriptionHistoryTask;
import com.vallafen.gryphon.tasks.GetSubscriptionsListByGroupTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by HomeActivity: the view setup casts the host to reach its database connection,
 * bottom bar and offline screen. init also reads the fragment arguments without a null check, so
 * the fragment needs an arguments Bundle.
 */
public class SubscriptionPlansFragment extends Fragment
{
    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and are usable only after
     * it has run; worker tasks change them through runOnUiThread.
     */
    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblNoSubscriptionHistory) TextView lblNoSubscriptionHistory;
    @BindView(R.id.lblDeviceLoading) TextView lblDeviceLoading;
    @BindView(R.id.lblCancelAutoSubscription) TextView lblCancelAutoSubscription;
    @BindView(R.id.rytPaymentHistory) RelativeLayout rytPaymentHistory;
    @BindView(R.id.rytSubscriptionHistory) RelativeLayout rytSubscriptionHistory;
    @BindView(R.id.lblSubscribe) TextView lblSubscribe;
    @BindView(R.id.rytSubscribe) RelativeLayout rytSubscribe;
    @BindView(R.id.lblPaymentHistory) TextView lblPaymentHistory;
    @BindView(R.id.lblSubscriptionHistory) TextView lblSubscriptionHistory;
    @BindView(R.id.rvSubscriptionHistory) RecyclerView rvSubscriptionHistory;
    @BindView(R.id.rvSubscriptionPlansList) RecyclerView rvSubscriptionPlansList;


    /**
     * History rows for the history list: parsed main subscriptions, then one fixed HomeBound row,
     * then the add-on rows. It is cleared and rebuilt on every history parse, and its size gates
     * both the auto-renewal toggle and the plan-list load.
     */
    ArrayList<Object> lstSubscriptionHistoryBean = new ArrayList<Object>();
    /**
     * Add-on rows from the cached add-on history, rebuilt by processSubscriptionAddOnHistory and
     * copied onto the end of the history list.
     */
    ArrayList<Object> lstSubscriptionAddOnsHistoryBean = new ArrayList<Object>();
    /**
     * The subscription treated as current. checkExpiryDate replaces it while history entries are
     * parsed, and its cancel_at_period_end, validity months and Stripe id decide the auto-renewal
     * label text, whether the label shows, and which endpoint UnsubscribePlanTask calls. Before
     * any parse it is a freshly built SubscriptionHistory.
     */
    SubscriptionHistory mSubscriptionHistory = new SubscriptionHistory();
    /**
     * Plan rows from the plans-by-group cache, one entry per group.
     */
    ArrayList<Object> lstSubscriptionPlansListBean = new ArrayList<Object>();
    /**
     * Built on the first plan render and reused afterwards through notifyDataSetChanged.
     */
    SubscriptionPlansListAdapter subscriptionPlansListAdapter;

    /**
     * Inflated once and kept, so a fragment returning from the back stack reuses the same view
     * tree and its existing list adapters instead of inflating again.
     */
    View v;
    Unbinder unbinder;
    Activity thisActivity;
    /**
     * Built on the first non-empty history render, from a snapshot copy of the history list.
     */
    SubscriptionHistoryAdapter subscriptionHistoryAdapter;
    Resources res;

    /**
     * Most recently submitted history-loading task; each new load replaces it.
     */
    SubscriptionHistoryTaskOfflineDataTask subscriptionHistoryTaskOfflineDataTask;
    DatabaseConnection dbConnect;
    /**
     * Text for the empty-history label. This English default is replaced in onCreateView by the
     * localized two-part message, and later by any message field in a parsed history response.
     */
    String no_subscriptions = "No subscription plan is active.\n\nPlease check below available plans for Subscription.";


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Hides the host's bottom bar each time the fragment resumes; thisActivity is already set
        // because onCreateView runs before onResume.
        super.onResume();
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility( View.GONE );

    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState )
    {
        // Cached host; every task and callback in this fragment reaches resources, the database
        // and the UI thread through this field.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The fragment uses the host's DatabaseConnection rather than opening its own, and all
        // cache reads below go through it.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        no_subscriptions = thisActivity.getResources().getString(R.string.no_subscription_plan_is_active) + "\n\n" + thisActivity.getResources().getString( R.string.please_check_below_available_plans_for_subscription) ;
        // Only the first call inflates; later calls bind ButterKnife again to the kept view.
        if( v == null )
            v = inflater.inflate( R.layout.fragment_subscription_plans_list, container, false);

        // Binding has to come before init, which dereferences the bound fields straight away.
        unbinder = ButterKnife.bind(this , v );

        // Bar colours change only on Android 6.0 and later; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor and setNavigationBarColor to take effect.
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            Window window = thisActivity.getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( ContextCompat.getColor(thisActivity , R.color.top_bar_gray_color) );
            window.setNavigationBarColor(ContextCompat.getColor( thisActivity , R.color.black_trans1 )  );
        }

        init( v );

        return v;
    }


    /**
     * Wires the listeners, puts the screen into its loading state and queues the first data loads.
     * Runs on every onCreateView, including when the fragment comes back from the back stack.
     */
    void init( View view )
    {
        // Each view gets its own OnClick instance. The shared class tells views apart by id, so a
        // view wired here also needs a matching case there before a click does anything.
        frmBackArrow.setOnClickListener( new OnClick() );
        lblPaymentHistory.setOnClickListener( new OnClick() );
        lblSubscriptionHistory.setOnClickListener( new OnClick() );
        rytPaymentHistory.setOnClickListener( new OnClick() );
        rytSubscriptionHistory.setOnClickListener( new OnClick() );
        rytSubscribe.setOnClickListener( new OnClick() );
        lblSubscribe.setOnClickListener( new OnClick() );
        lblCancelAutoSubscription.setOnClickListener( new OnClick() );
        lblTitle.setText( thisActivity.getResources().getString(R.string.premium_protection_caps) );
        lblNoSubscriptionHistory.setText( no_subscriptions );

        // Starting state: only the loading label shows. The auto-renewal label uses INVISIBLE
        // rather than GONE, so it keeps its space in the layout while hidden.
        lblNoSubscriptionHistory.setVisibility( View.GONE );
        lblDeviceLoading.setVisibility( View.VISIBLE );
        lblCancelAutoSubscription.setVisibility( View.INVISIBLE );

        // The root view has to be focusable and hold focus for the key listener to receive the
        // hardware Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-down half is handled, so one Back press pops the screen once rather
                // than again on key-up; returning true consumes the event.
                if( event.getAction() == event.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        case KeyEvent.KEYCODE_BACK:
                            // Back goes through the arrow's click handler, so the key and the
                            // arrow leave the screen the same way.
                            frmBackArrow.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // A single-thread executor runs submitted tasks one at a time in submission order, so both
        // network tasks finish before the second cache read starts.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The oldInstance key is written by onPause. On a first visit the cache is drawn, then
        // with a connection GetSubscriptionHistoryTask and GetSubscriptionAddOnsHistoryTask run
        // and the cache is read again. On a return from the back stack only the cached copy is
        // drawn.
        if( !getArguments().containsKey("oldInstance") )
        {
            subscriptionHistoryTaskOfflineDataTask = new SubscriptionHistoryTaskOfflineDataTask( true );
            executorService.submit(subscriptionHistoryTaskOfflineDataTask);

            if( Utilities.haveInternet( thisActivity ) )
            {
                executorService.submit(new GetSubscriptionHistoryTask(thisActivity,dbConnect));
                executorService.submit(new GetSubscriptionAddOnsHistoryTask(thisActivity,dbConnect));

                // This second pass is the one created with isOffline false, which lets its parse
                // reach loadSubscriptionPlansList and the timed-out alerts that cached passes
                // skip.
                subscriptionHistoryTaskOfflineDataTask = new SubscriptionHistoryTaskOfflineDataTask( false );
                executorService.submit(subscriptionHistoryTaskOfflineDataTask);
            }
        }
        else
        {
            subscriptionHistoryTaskOfflineDataTask = new SubscriptionHistoryTaskOfflineDataTask( true );
            executorService.submit(subscriptionHistoryTaskOfflineDataTask);
        }

        // shutdown lets the queued tasks finish but accepts no new ones, and the thread ends after
        // the last task.
        executorService.shutdown();
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Marks the arguments so the next init redraws only from cache. The flag stays in the
        // Bundle, so every later view creation for this instance skips the network refresh.
        if( getArguments() != null )
            getArguments().putBoolean( "oldInstance",true );
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }


    /**
     * Handles clicks by view id: the back arrow, the auto-renewal toggle and the two subscribe
     * views. Other wired ids, the history and payment-history views, fall through the switch and
     * do nothing.
     */
    class OnClick implements View.OnClickListener
    {
        public void onClick( View view )
        {
            switch (view.getId() )
            {
                case R.id.frmBackArrow :
                    // Leaves the screen by popping the host's fragment back stack.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblCancelAutoSubscription :
                    // Nothing to toggle until a history parse has produced rows. The request also
                    // needs a connection, which is checked before the dialog is shown.
                    if( lstSubscriptionHistoryBean.size() == 0 )
                        return;

                    if( !Utilities.haveInternet( thisActivity ) )
                    {
                        String strMessage  = res.getString(R.string.internet_not_connected);
                        Utilities.showAlert( thisActivity , strMessage );
                        return;
                    }

                    // The prompt follows the current state: with cancel_at_period_end false,
                    // renewal is on and the user is asked to cancel it; with true, renewal is
                    // already set to stop and the user is asked to activate it.
                    String cancel_enable_auto_renewal_message = thisActivity.getResources().getString( R.string.confirmation_popup_cancel_auto_renewal_service );
                    if (!mSubscriptionHistory.cancel_at_period_end )
                        cancel_enable_auto_renewal_message = thisActivity.getResources().getString( R.string.confirmation_popup_cancel_auto_renewal_service );
                    else
                        cancel_enable_auto_renewal_message = thisActivity.getResources().getString( R.string.confirmation_popup_activate_auto_renewal_service );


                    // aprocSaveChanges is called here, so the subscription whose id is sent is
                    // fixed when the dialog is built. The cancel flag is read again when the
                    // action runs. The second runnable does nothing.
                    new DialogHandler().Confirm( thisActivity,
                            "",
                            cancel_enable_auto_renewal_message ,
                            thisActivity.getResources().getString( R.string.yes ),
                            thisActivity.getResources().getString( R.string.no ),
                            aprocSaveChanges(mSubscriptionHistory),
                            bprocSaveChanges());
                    break;

                case R.id.lblSubscribe :
                case R.id.rytSubscribe :
                    // Four steps run on one worker thread: show the loader, run GetPaymentURLTask,
                    // read its cached response and open the URL, then hide the loader. The
                    // UI-thread posts keep that order because each one is posted only after the
                    // previous worker step has finished.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                                }
                            });
                        }
                    });
                    // The cache read that follows looks for this endpoint's response under its
                    // full URL.
                    executorService.submit(new GetPaymentURLTask(thisActivity,dbConnect));
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cache key is built the same way as in the other cache
                                    // reads: server base URL plus the endpoint path.
                                    String strAPI = thisActivity.getResources().getString( R.string.API_SERVER_URL ) +
                                            thisActivity.getResources().getString( R.string.stripe_get_payment_url );


                                    // The query runs inside a transaction that is marked
                                    // successful and is ended in the finally block. Unlike the
                                    // other cache reads, this one runs on the UI thread.
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    Cursor cursor;
                                    try {
                                        cursor = dbConnect.getWritableDatabase().rawQuery( "select * from tbl_OfflineCache where unique_id = '" + strAPI + "'", null);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                    String strResponse = "";
                                    // Only the first matching row is used. With no row, or a
                                    // response without status ok and a data object, nothing opens,
                                    // and the next step still dismisses the loader. Example: a
                                    // cached object with status ok and data holding a url opens
                                    // that url through ACTION_VIEW.
                                    if (cursor.getCount() > 0)
                                    {
                                        cursor.moveToNext();
                                        strResponse = cursor.getString( cursor.getColumnIndex("data") );
                                        String status;
                                        try
                                        {
                                            JSONObject main_object = new JSONObject( strResponse ) ;
                                            if( main_object.has("status") )
                                            {
                                                status = main_object.getString("status");
                                                Utilities.logI( "Loading Subscribe URL API Offline status : " + status);
                                                if( status.equals("ok") )
                                                {
                                                    if( main_object.has("data") )
                                                    {
                                                        JSONObject _objectData = main_object.getJSONObject("data");
                                                        Utilities.logI( "Opening Subscribe URL in Browser" );
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(_objectData.getString("url")));
                                                        thisActivity.startActivity(i);
                                                    }
                                                }

                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            Utilities.logErrors("Loading Subscribe URL API Offline : " + e.getLocalizedMessage() );
                                        }
                                    }
                                }
                            });
                        }
                    });

                    // The loader is dismissed last, after the browser has been started or the read
                    // has given up.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading( thisActivity );
                                }
                            });
                        }
                    });
                    executorService.shutdown();
                    break;
            }
        }
    }
    /**
     * Builds the confirmation action. The loader text is read from mSubscriptionHistory when the
     * UI post runs. The endpoint flag is read when the action runs. The Stripe id sent comes from
     * the model passed in. All three steps share one worker thread, so the loader is hidden only
     * after the request has returned.
     */
    public Runnable aprocSaveChanges( final SubscriptionHistory model )
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if( !mSubscriptionHistory.cancel_at_period_end )
                                    MessageProgress.startLoading( thisActivity, thisActivity.getResources().getString(R.string.cancelling_auto_renewal_service));
                                else
                                    MessageProgress.startLoading( thisActivity, thisActivity.getResources().getString(R.string.activating_auto_renewal_service));
                            }
                        });
                    }
                });
                // The flag is copied into the task at submit time, so a reload that replaces
                // mSubscriptionHistory during the request does not change the endpoint.
                executorService.submit(new UnsubscribePlanTask( model , mSubscriptionHistory.cancel_at_period_end ));
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading( thisActivity );
                            }
                        });
                    }
                });
                executorService.shutdown();
            }
        };
    }
    /**
     * Action for the dialog's other button; it has no effect.
     */
    public Runnable bprocSaveChanges()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
            }
        };
    }

    /**
     * Posts the Stripe subscription id to one of two endpoints and reports the result. Runs on a
     * worker thread, and its alerts and view changes are all posted through runOnUiThread.
     */
    class UnsubscribePlanTask implements Runnable {

        /**
         * Response values are instance fields so the UI-thread runnables below can read message
         * after the worker thread has set it.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";
        SubscriptionHistory subscriptionHistory;
        /**
         * Holds cancel_at_period_end from submit time. True means renewal is already set to stop,
         * so the enable-auto-renew endpoint is called. False means renewal is on, so the
         * unsubscribe endpoint is called.
         */
        boolean isCancelled = false;

        public UnsubscribePlanTask(SubscriptionHistory _subscriptionHistory,boolean _iscancelled) {
            subscriptionHistory = _subscriptionHistory;
            isCancelled = _iscancelled;
        }

        @Override
        public void run() {
            try
            {
                final String apiurl = thisActivity.getResources().getString( R.string.API_SERVER_URL );
                String stripe_un_subscribe = thisActivity.getResources().getString( R.string.stripe_un_subscribe );
                if( isCancelled )
                    stripe_un_subscribe = thisActivity.getResources().getString( R.string.stripe_enable_subscription_auto_renew );

                ArrayList<FormDataModel> formDataModels = new ArrayList<>();
                // The only form field is the Stripe subscription id taken from the history entry.
                formDataModels.add( new FormDataModel("stripe_generated_subscription_id" ,subscriptionHistory.stripe_subscription_id) );


                // Authorization carries the stored token and device_id carries the stored device
                // id, both read from ApplicationPreferences at call time.
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID( thisActivity ) ));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

                // Connect, write and read all use the value 30, in whatever unit OkHttpHelper
                // applies.
                okHttpHelper.setConnectionTimeout(30);

                okHttpHelper.setWriteTimeout(30);

                okHttpHelper.setReadTimeout(30);

                okHttpHelper.setApiUrl(apiurl + stripe_un_subscribe);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(formDataModels);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();


                // The response string is parsed straight into a JSON object; anything that is not
                // one throws and ends in the catch block's timed-out alert.
                JSONObject main_object = new JSONObject(strResponse);

                if (main_object.has("status")) {
                    status = main_object.getString("status");
                    if (main_object.has("message")) {
                        message = main_object.getString("message");
                    }
                    // On status ok the server message is shown, then the history is reloaded on a
                    // new single-thread executor: loader on, both history fetch tasks, a
                    // non-offline cache re-read, loader off. The new history task replaces the
                    // fragment's field.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);

                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {

                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader)+"..");
                                            }
                                        });
                                    }
                                });

                                executorService.submit(new GetSubscriptionHistoryTask(thisActivity,dbConnect));
                                executorService.submit(new GetSubscriptionAddOnsHistoryTask(thisActivity,dbConnect));

                                subscriptionHistoryTaskOfflineDataTask = new SubscriptionHistoryTaskOfflineDataTask( false );
                                executorService.submit(subscriptionHistoryTaskOfflineDataTask);

                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {

                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageProgress.endLoading( thisActivity );
                                            }
                                        });
                                    }
                                });

                                executorService.shutdown();
                            }
                        });

                    } else {

                        // A failure status with a message opens the host's offline screen when the
                        // message is exactly device not reachable, and otherwise shows the message
                        // after checkForTokenInvalidMsg. A failure status without a message shows
                        // nothing.
                        if (main_object.has("message")) {
                            message = main_object.getString("message");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (message.equals("device not reachable")) {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                }
                            });
                        }
                    }
                }
                else
                {
                    // A response with no status at all is reported as a failed unsubscribe,
                    // whichever endpoint was called.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert( thisActivity, thisActivity.getResources().getString( R.string.unsubscribe_failed ) );
                        }
                    });
                }
            }
            catch (Exception e)
            {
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
     * Loads plans only on a non-offline pass whose history list came out empty; cached passes and
     * passes with history rows leave the plan list alone. The load mirrors the history load: draw
     * the cache, then with a connection run GetSubscriptionsListByGroupTask and read the cache
     * again as a non-offline pass.
     */
    void loadSubscriptionPlansList( boolean isOffline )
    {
        if( !isOffline && lstSubscriptionHistoryBean.size() == 0  )
        {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new SubscriptionPlansListTaskOfflineDataTask( true ));

            if( Utilities.haveInternet( thisActivity ) )
            {
                executorService.submit(new GetSubscriptionsListByGroupTask(thisActivity , dbConnect));
                executorService.submit(new SubscriptionPlansListTaskOfflineDataTask( false ));
            }

            executorService.shutdown();
        }
    }

    /**
     * Reads the cached plans-by-group response and passes it to processSubscriptionsListTaskJson
     * on the same worker thread.
     */
    class SubscriptionPlansListTaskOfflineDataTask implements Runnable
    {
        String strResponse = "";
        /**
         * When set, the task returns after the query without marking the transaction successful;
         * the finally block still ends the transaction.
         */
        boolean cancelTask = false;
        boolean isOffline = true;

        public SubscriptionPlansListTaskOfflineDataTask( boolean _isOffline )
        {
            isOffline = _isOffline;
        }
        private void setCancel( boolean cancel )
        {
            cancelTask = cancel;
        }

        @Override
        public void run()
        {
            try
            {
                Utilities.logI( "Loading SubscriptionPlansListTaskOfflineDataTask List Offline" );
                String strAPI = thisActivity.getResources().getString( R.string.API_SERVER_URL ) +
                        thisActivity.getResources().getString( R.string.subscriptions_get_full_list_by_group );

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try
                {
                    // The cache key is the full URL of the plans-by-group endpoint, so changing
                    // API_SERVER_URL or that path points the read at a different row.
                    cursor = dbConnect.getWritableDatabase().rawQuery( "select * from tbl_OfflineCache where unique_id = '" + strAPI + "'", null);

                    if (cancelTask)
                    {
                        return;
                    }

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                }
                finally
                {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first matching row is read. A cached pass switches to the loading state
                // first, so both lists are hidden while the parse runs.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToNext();
                    strResponse = cursor.getString( cursor.getColumnIndex("data") );

                    if( isOffline )
                    {
                        thisActivity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                rvSubscriptionPlansList.setVisibility(View.GONE);
                                rvSubscriptionHistory.setVisibility(View.GONE);
                                lblDeviceLoading.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                        // Parsing runs on this worker thread; the parser posts its own view
                        // changes.
                        processSubscriptionsListTaskJson( strResponse, isOffline );
                }
                else
                {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rvSubscriptionPlansList.setVisibility(View.GONE);
                            lblNoSubscriptionHistory.setVisibility( View.GONE );
                            rvSubscriptionHistory.setVisibility( View.GONE );
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Exceptions, such as a missing data column or a failing database call, are only
                // printed.
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds the plan list from a plans-by-group response and shows it. Each group in data
     * contributes only the first object of its subscriptions array. Example: data holding a group
     * with subscriptions A and B, then a group with C, gives the list A, C.
     */
    void processSubscriptionsListTaskJson( String _json , boolean isOffline )
    {
        try
        {
            // Cleared before parsing. A response that fails to parse leaves the list empty or
            // partly filled, and the views are not updated for it.
            lstSubscriptionPlansListBean.clear();
            JSONObject main_object = new JSONObject(_json) ;
            if (main_object.has("status"))
            {
                String status = main_object.getString("status");

                Utilities.logI( "Loading processSubscriptionsListTaskJson List status : " + status  + "  isOffline : " + isOffline );
                if (status.equals("ok"))
                {
                    JSONArray _nodedata;
                    try
                    {
                        if (main_object.has("data"))
                        {
                            JSONObject _objectData;
                            _nodedata = main_object.getJSONArray("data");


                            for (int i = 0; i < _nodedata.length(); i++)
                            {
                                _objectData = _nodedata.getJSONObject( i );
                                // subscription_title, subscription_features and addons are
                                // required. A group missing one of them, or with an empty
                                // subscriptions array, throws and stops the parse before any view
                                // changes. subscription_promo_text is optional.
                                JSONArray subscription = _objectData.getJSONArray( "subscriptions" );
                                _objectData = subscription.getJSONObject( 0 );
                                SubscriptionHistory mSubscription  = new SubscriptionHistory();
                                mSubscription.nickname = _objectData.getString("subscription_title");
                                mSubscription.subscription_features = _objectData.getString("subscription_features");
                                mSubscription.selected_addons = _objectData.getString("addons");
                                if( _objectData.has("subscription_promo_text") )
                                    mSubscription.subscription_promo_text = _objectData.getString("subscription_promo_text");
                                lstSubscriptionPlansListBean.add(mSubscription);
                            }

                            // View changes are skipped once the fragment is no longer attached to
                            // its activity.
                            if( isAdded() )
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblNoSubscriptionHistory.setVisibility( View.GONE );
                                        lblDeviceLoading.setVisibility( View.GONE );
                                        rvSubscriptionPlansList.setVisibility(View.GONE);
                                        rvSubscriptionHistory.setVisibility( View.GONE );

                                        // With plans to show, the plan list appears under the
                                        // empty-history label. That label stays visible with the
                                        // no-subscription text because plans load only when the
                                        // history came out empty. The auto-renewal label stays
                                        // hidden.
                                        if( lstSubscriptionPlansListBean.size() > 0 ) {
                                            rvSubscriptionPlansList.setVisibility(View.VISIBLE);
                                            rvSubscriptionHistory.setVisibility( View.GONE );
                                            lblCancelAutoSubscription.setVisibility( View.INVISIBLE );

                                            lblNoSubscriptionHistory.setVisibility( View.VISIBLE );
                                            lblNoSubscriptionHistory.setText( no_subscriptions );


                                            // The adapter is built once with the field list and
                                            // the shared handler. Later renders only call
                                            // notifyDataSetChanged, and any exception it throws is
                                            // swallowed.
                                            if (subscriptionPlansListAdapter == null) {
                                                subscriptionPlansListAdapter = new SubscriptionPlansListAdapter(thisActivity, lstSubscriptionPlansListBean, mHandler);
                                                rvSubscriptionPlansList.setLayoutManager(new LinearLayoutManager(thisActivity));
                                                rvSubscriptionPlansList.setAdapter(subscriptionPlansListAdapter);
                                            } else {
                                                try
                                                {
                                                    subscriptionPlansListAdapter.notifyDataSetChanged();
                                                }catch (Exception e){}
                                            }
                                            rvSubscriptionPlansList.setHasFixedSize(true);
                                        }
                                        else
                                        {
                                            lblDeviceLoading.setVisibility( View.GONE );
                                            lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                                            rvSubscriptionHistory.setVisibility( View.GONE );
                                            rvSubscriptionPlansList.setVisibility( View.GONE );
                                            lblNoSubscriptionHistory.setVisibility(View.VISIBLE);
                                            lblNoSubscriptionHistory.setText( no_subscriptions );
                                        }


                                    }
                                });
                            }

                    }
                    catch (Exception e)
                    {
                        Utilities.logErrors( " processSubscriptionsListTaskJson List data : " + e.getLocalizedMessage() );
                    }
                }
            }
        }
        catch( Exception e )
        {
            Utilities.logErrors( " processSubscriptionsListTaskJson List : " + e.getLocalizedMessage() );
        }
    }


    /**
     * Reads the cached subscription-history response, parses the cached add-on history, then
     * parses the main history, all on the calling worker thread.
     */
    class SubscriptionHistoryTaskOfflineDataTask implements Runnable
    {
        String strResponse = "";
        /**
         * When set, the task returns after the query without marking the transaction successful;
         * the finally block still ends the transaction.
         */
        boolean cancelTask = false;
        boolean isOffline = true;

        public SubscriptionHistoryTaskOfflineDataTask( boolean _isOffline )
        {
            isOffline = _isOffline;
        }
        private void setCancel( boolean cancel )
        {
            cancelTask = cancel;
        }

        @Override
        public void run()
        {
            try
            {
                Utilities.logI( "Loading SubscriptionHistory List Offline" );
                String strAPI = thisActivity.getResources().getString( R.string.API_SERVER_URL ) +
                        thisActivity.getResources().getString( R.string.subscription_history );

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try
                {
                    // The cache key is the full URL of the subscription-history endpoint.
                    cursor = dbConnect.getWritableDatabase().rawQuery( "select * from tbl_OfflineCache where unique_id = '" + strAPI + "'", null);

                    if (cancelTask)
                    {
                        return;
                    }

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                }
                finally
                {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Add-ons have to be parsed before the main history, because
                // processSubscriptionHistoryTaskJson appends lstSubscriptionAddOnsHistoryBean to
                // its list. This step runs whether or not a main history row exists.
                getAddOnsHistoryDataOffline( isOffline );
                if (cursor.getCount() > 0)
                {
                    cursor.moveToNext();
                    strResponse = cursor.getString( cursor.getColumnIndex("data") );

                    // A cached pass shows the loading state before parsing; a non-offline pass
                    // keeps the current views until the parse replaces them.
                    if( isOffline )
                    {
                        thisActivity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                rvSubscriptionPlansList.setVisibility(View.GONE);
                                rvSubscriptionHistory.setVisibility(View.GONE);
                                lblDeviceLoading.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                        processSubscriptionHistoryTaskJson( strResponse,isOffline );
                }
                else
                {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            lblNoSubscriptionHistory.setVisibility( View.GONE );
                            rvSubscriptionHistory.setVisibility( View.GONE );
                            rvSubscriptionPlansList.setVisibility(View.GONE);
                        }
                    });
                }
            }
            catch (Exception e)
            {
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
     * Reads the cached add-on history, parses it into lstSubscriptionAddOnsHistoryBean and returns
     * the raw JSON, or an empty string when no row is cached. With no row the parse is skipped, so
     * the add-on list keeps whatever an earlier pass left in it.
     */
    String getAddOnsHistoryDataOffline( boolean isOffline )
    {
        String strResponse = "";
        Utilities.logI( "Loading SubscriptionAddOnHistory List Offline" );
        String strAPI = thisActivity.getResources().getString( R.string.API_SERVER_URL ) +
                thisActivity.getResources().getString( R.string.subscription_addon_history );

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            // Same transaction pattern as the other cache reads, keyed by the full add-on-history
            // URL.
            cursor = dbConnect.getWritableDatabase().rawQuery( "select * from tbl_OfflineCache where unique_id = '" + strAPI + "'", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        if (cursor.getCount() > 0)
        {
            cursor.moveToNext();
            strResponse = cursor.getString( cursor.getColumnIndex("data") );
            // Only the first matching row is parsed.
            processSubscriptionAddOnHistory( strResponse , isOffline );
        }

        return strResponse;
    }
    /**
     * Rebuilds the add-on list. Each entry stores its addon_subscribed_on and addon_valid_upto
     * values in subscribed_on and valid_till, the same fields the main history uses. Every field
     * is optional, and a failing main_addon_reference loses only the name and text, not the entry.
     */
    void processSubscriptionAddOnHistory( String _json , boolean isOffline )
    {
        try
        {
            // Cleared first. Invalid JSON, a non-ok status or a missing data array leave the list
            // empty, and the outer catch drops the error without logging it.
            lstSubscriptionAddOnsHistoryBean.clear();
            JSONObject main_object = new JSONObject(_json) ;
            if (main_object.has("status"))
            {
                String status = main_object.getString("status");

                Utilities.logI( "Loading processSubscriptionAddOnHistory status : " + status  + "  isOffline : " + isOffline );
                if (status.equals("ok"))
                {
                    JSONArray _nodedata;
                    try
                    {
                        if (main_object.has("data"))
                        {
                            JSONObject _objectData;
                            _nodedata = main_object.getJSONArray("data");


                            for (int i = 0; i < _nodedata.length(); i++)
                            {
                                _objectData = _nodedata.getJSONObject( i );

                                SubscriptionHistory mSubscription  = new SubscriptionHistory();
                                if( _objectData.has("_id") )
                                    mSubscription._id = _objectData.getString("_id");
                                if( _objectData.has("shepherd_subscription_id") )
                                    mSubscription.shepherd_subscription_id = _objectData.getString("shepherd_subscription_id");
                                if( _objectData.has("addon_subscribed_on") ) {
                                    mSubscription.subscribed_on = _objectData.getString("addon_subscribed_on");
                                    Utilities.logI("Add on Subscribe on : " +_objectData.getString("addon_subscribed_on"));
                                }
                                if( _objectData.has("addon_valid_upto") ) {
                                    mSubscription.valid_till = _objectData.getString("addon_valid_upto");
                                    Utilities.logI("Add on validupto : " +_objectData.getString("addon_valid_upto"));
                                }
                                if( _objectData.has("user_id") )
                                    mSubscription.user_id = _objectData.getString("user_id");
                                // Every add-on row gets the plan_id AddOn, while main rows take
                                // their plan_id from the Stripe plan object.
                                mSubscription.plan_id = "AddOn";

                                try
                                {
                                    if (_objectData.has("main_addon_reference") ) {
                                        JSONObject main_addon_reference = _objectData.getJSONObject("main_addon_reference");
                                        Utilities.logI("Add on main_addon_reference : " + _objectData.getJSONObject("main_addon_reference"));

                                        if (main_addon_reference.has("name")) {
                                            mSubscription.nickname = main_addon_reference.getString("name");
                                        }
                                        if (main_addon_reference.has("text")) {
                                            mSubscription.subscription_features = main_addon_reference.getString("text");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    Utilities.logErrors( "Loading processSubscriptionAddOnHistory List for mainSubscriptionReference " + isOffline + "    " + e.getLocalizedMessage() );
                                }

                                lstSubscriptionAddOnsHistoryBean.add(mSubscription);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Utilities.logErrors( "Loading processSubscriptionAddOnHistory List data " + isOffline + "    " + e.getLocalizedMessage() );
                    }

                }
            }
        }
        catch( Exception e )
        {
        }
    }
    /**
     * Rebuilds the history list, picks the current subscription, renders the result and then may
     * trigger the plan load. Non-offline passes also decide whether failures reset the screen.
     */
    void processSubscriptionHistoryTaskJson( String _json , boolean isOffline )
    {
        try
        {
            lstSubscriptionHistoryBean.clear();
            JSONObject main_object = new JSONObject(_json) ;
            if (main_object.has("status"))
            {
                String status = main_object.getString("status");
                Utilities.logI( "Loading Subscription List status : " + status  + "  isOffline : " + isOffline );
                // The message field replaces no_subscriptions before the status is checked, so it
                // applies to ok and failure responses alike and becomes the empty-history label
                // text.
                if (main_object.has("message"))
                {
                    no_subscriptions  = main_object.getString("message");
                }
                if (status.equals("ok"))
                {
                    JSONArray _nodedata;

                    if (main_object.has("message"))
                    {
                        no_subscriptions  = main_object.getString("message");
                    }

                    try
                    {
                        if (main_object.has("data"))
                        {
                            JSONObject _objectData;
                            JSONObject _objectStripe;
                            JSONObject _objectPlan;
                            _nodedata = main_object.getJSONArray("data");


                            for (int i = 0; i < _nodedata.length(); i++)
                            {
                                _objectData = _nodedata.getJSONObject( i );

                                SubscriptionHistory mSubscription  = new SubscriptionHistory();
                                // Top-level fields are copied only when present, so absent keys
                                // keep whatever a new SubscriptionHistory starts with.
                                if( _objectData.has("_id") )
                                    mSubscription._id = _objectData.getString("_id");
                                if( _objectData.has("device_id") )
                                    mSubscription.device_id = _objectData.getString("device_id");
                                if( _objectData.has("user_id") )
                                    mSubscription.user_id = _objectData.getString("user_id");

                                if( _objectData.has("shepherd_subscription_id") )
                                    mSubscription.shepherd_subscription_id = _objectData.getString("shepherd_subscription_id");
                                if( _objectData.has("stripe_customer_id") )
                                    mSubscription.stripe_customer_id = _objectData.getString("stripe_customer_id");
                                if( _objectData.has("subscribed_on") )
                                    mSubscription.subscribed_on = _objectData.getString("subscribed_on");
                                if( _objectData.has("subscription_status") )
                                    mSubscription.subscription_status = _objectData.getString("subscription_status");
                                if( _objectData.has("valid_till") )
                                    mSubscription.valid_till = _objectData.getString("valid_till");
                                if( _objectData.has("createdAt") )
                                    mSubscription.createdAt = _objectData.getString("createdAt");
                                if( _objectData.has("updatedAt") )
                                    mSubscription.updatedAt = _objectData.getString("updatedAt");
                                if( _objectData.has("__v") )
                                    mSubscription.__v = _objectData.getString("__v");

                                // stripe_generated_subscription_id becomes stripe_subscription_id,
                                // the id UnsubscribePlanTask sends when auto-renewal is changed.
                                if( _objectData.has("stripe_generated_subscription_id") )
                                    mSubscription.stripe_subscription_id = _objectData.getString("stripe_generated_subscription_id");

                                // Reset for each entry so objects from the previous entry are not
                                // reused.
                                _objectStripe = null;
                                _objectPlan = null;
                                // cancel_at_period_end comes from the Stripe subscription object,
                                // and plan id, amount and nickname come from its nested plan
                                // object.
                                if( _objectData.has("stripe_subscription_data") )
                                {
                                    mSubscription.stripe_subscription_data = _objectData.getJSONObject("stripe_subscription_data");
                                    _objectStripe = _objectData.getJSONObject("stripe_subscription_data");
                                }

                                if (_objectStripe.has("cancel_at_period_end")) {
                                    mSubscription.cancel_at_period_end = _objectStripe.getBoolean("cancel_at_period_end");
                                }
                                if (_objectStripe.has("plan")) {
                                    _objectPlan = _objectStripe.getJSONObject("plan");
                                }
                                if (_objectPlan.has("id")) {
                                    mSubscription.plan_id = _objectPlan.getString("id");
                                }
                                if (_objectPlan.has("amount")) {
                                    mSubscription.amount = _objectPlan.getString("amount");
                                }
                                if (_objectPlan.has("nickname")) {
                                    mSubscription.nickname = _objectPlan.getString("nickname");
                                }

                                // selected_addons is set to an empty string when absent.
                                if (_objectData.has("selected_addons")) {
                                    mSubscription.selected_addons = _objectData.getString("selected_addons");
                                }
                                else
                                {
                                    mSubscription.selected_addons = "";
                                }

                                try
                                {
                                    // mainSubscriptionReference replaces the plan nickname with
                                    // subscription_title and adds features and validity months. A
                                    // malformed reference is logged inside its own try, so the
                                    // entry is still added.
                                    if (_objectData.has("mainSubscriptionReference") ) {
                                        JSONObject mainSubscriptionReference = _objectData.getJSONObject("mainSubscriptionReference");
                                        if (mainSubscriptionReference.has("subscription_title")) {
                                            mSubscription.nickname = mainSubscriptionReference.getString("subscription_title");
                                        }
                                        if (mainSubscriptionReference.has("subscription_features")) {
                                            mSubscription.subscription_features = mainSubscriptionReference.getString("subscription_features");
                                        }
                                        if (mainSubscriptionReference.has("subscription_validity_months")) {
                                            mSubscription.subscription_validity_months = mainSubscriptionReference.getString("subscription_validity_months");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    Utilities.logErrors( "Loading SubscriptionHistory List for mainSubscriptionReference " + isOffline + "    " + e.getLocalizedMessage() );
                                }

                                // valid_till is converted to a local d MMM yyyy date before
                                // comparison. checkExpiryDate can replace mSubscriptionHistory for
                                // each entry, so the last entry parsed decides. Example: an active
                                // entry followed by an expired one leaves the 0000 placeholder,
                                // which hides the auto-renewal label.
                                checkExpiryDate( doDateFormatConversion( mSubscription.valid_till ) , mSubscription);
                                lstSubscriptionHistoryBean.add(mSubscription);
                            }

                            // A fixed HomeBound row built from string resources follows the parsed
                            // entries whenever the data array is read. Even an ok response with
                            // data [] therefore yields one history row plus any add-ons, so the
                            // plan list does not load.
                            SubscriptionHistory mSubscription  = new SubscriptionHistory();
                            mSubscription.nickname = thisActivity.getResources().getString( R.string.gryphon_HomeBound );
                            mSubscription.subscription_features = thisActivity.getResources().getString( R.string.stay_connected_to_your_Gryphon_network_and_remain_protected );
                            mSubscription.subscription_validity_months = thisActivity.getResources().getString( R.string.title_Homebound );
                            lstSubscriptionHistoryBean.add(mSubscription);

                        }
                    }
                    catch (Exception e)
                    {
                        Utilities.logErrors( "Loading SubscriptionHistory List data " + isOffline + "    " + e.getLocalizedMessage() );
                        Utilities.logI( e.getLocalizedMessage() );
                    }

                    try
                    {

                        Utilities.logI( "Adding SubscriptionAddonHistory to SubscriptionHistory list" );
                        // Add-on rows go after the main rows and the HomeBound row, in their
                        // parsed order.
                        for( int i = 0 ; i < lstSubscriptionAddOnsHistoryBean.size() ; i++ )
                            lstSubscriptionHistoryBean.add( lstSubscriptionAddOnsHistoryBean.get( i ) );
                    }
                    catch (Exception e)
                    {
                        Utilities.logErrors( " Adding SubscriptionAddonHistory to SubscriptionHistory list : " + e.getLocalizedMessage() );
                    }

                    // A shallow copy goes to the UI-thread runnable, so the worker's later clear
                    // and refill of the field list does not change the rows it renders.
                    final ArrayList<Object> lstSubscriptionHistoryBean_final = (ArrayList<Object>) lstSubscriptionHistoryBean.clone();

                    Utilities.logI("SubscriptionHistory list size : " + lstSubscriptionHistoryBean_final.size() + " isOffline : " + isOffline );
                    // Skipped once the fragment is detached; the plan-list check below still runs.
                    if( isAdded() )
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblNoSubscriptionHistory.setVisibility( View.GONE );
                                lblDeviceLoading.setVisibility( View.GONE );
                                rvSubscriptionPlansList.setVisibility(View.GONE);
                                rvSubscriptionHistory.setVisibility( View.VISIBLE );

                                // A non-empty history shows the history list and the auto-renewal
                                // label, and renames the subscribe button to the change_plan
                                // string.
                                if( lstSubscriptionHistoryBean_final.size() > 0 ) {
                                    rvSubscriptionPlansList.setVisibility(View.GONE);
                                    rvSubscriptionHistory.setVisibility( View.VISIBLE );
                                    lblCancelAutoSubscription.setVisibility( View.VISIBLE );

                                    lblNoSubscriptionHistory.setVisibility( View.GONE );

                                    // Built once from this pass's snapshot; later passes only call
                                    // notifyDataSetChanged.
                                    if (subscriptionHistoryAdapter == null) {
                                        subscriptionHistoryAdapter = new SubscriptionHistoryAdapter(thisActivity, lstSubscriptionHistoryBean_final, mHandler);
                                        rvSubscriptionHistory.setLayoutManager(new LinearLayoutManager(thisActivity));
                                        rvSubscriptionHistory.setAdapter(subscriptionHistoryAdapter);
                                    } else {
                                        subscriptionHistoryAdapter.notifyDataSetChanged();
                                    }
                                    rvSubscriptionHistory.setHasFixedSize(true);

                                    // The label text follows mSubscriptionHistory as set by
                                    // checkExpiryDate during this parse: cancel when renewal is
                                    // on, activate when it is set to stop.
                                    if( !mSubscriptionHistory.cancel_at_period_end )
                                        lblCancelAutoSubscription.setText( thisActivity.getResources().getString(R.string.cancel_auto_renewal) );
                                    else
                                        lblCancelAutoSubscription.setText( thisActivity.getResources().getString(R.string.activate_auto_renewal) );

                                    Utilities.logI("subscription_validity_months 0 : "+ mSubscriptionHistory.subscription_validity_months );
                                    // The label is hidden when the current subscription has
                                    // validity months 36, or 0000 for the placeholder left after
                                    // an expired entry. Both 36 branches have the same effect on
                                    // the label.
                                    if( lstSubscriptionHistoryBean.size() == 1 && mSubscriptionHistory.subscription_validity_months.equals( "36" ) )
                                    {
                                        Utilities.logI("subscription_validity_months 1 : "+ mSubscriptionHistory.subscription_validity_months );
                                        lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                                    }
                                    else if (mSubscriptionHistory.subscription_validity_months.equals("36") )
                                    {
                                        Utilities.logI("subscription_validity_months 2 : "+ mSubscriptionHistory.subscription_validity_months );
                                        lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                                    }
                                    else if (mSubscriptionHistory.subscription_validity_months.equals("0000") )
                                    {
                                        Utilities.logI("subscription_validity_months 3 : "+ mSubscriptionHistory.subscription_validity_months );
                                        lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                                    }
                                    else
                                    {
                                        Utilities.logI("subscription_validity_months 4" );
                                    }

                                    // It is also hidden when the current subscription carries an
                                    // empty Stripe id, the value UnsubscribePlanTask would send.
                                    if( mSubscriptionHistory.stripe_subscription_id.length() == 0 )
                                    {
                                        lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                                    }
                                    lblSubscribe.setText( thisActivity.getResources().getString( R.string.change_plan ) );
                                }
                                else
                                {
                                    lblDeviceLoading.setVisibility( View.GONE );
                                    lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                                    rvSubscriptionHistory.setVisibility( View.GONE );
                                    rvSubscriptionPlansList.setVisibility(View.GONE);
                                    lblNoSubscriptionHistory.setVisibility(View.VISIBLE);
                                    lblNoSubscriptionHistory.setText( no_subscriptions );
                                }
                            }
                        });


                    // Runs after the history render has been posted, and loads plans only on a
                    // non-offline pass that produced no rows.
                    loadSubscriptionPlansList( isOffline );
                }
                else
                {
                    // On a failure status, device not reachable opens the host's offline screen,
                    // other messages are shown after checkForTokenInvalidMsg, and a response
                    // without a message shows nothing. The history list stays cleared and no plan
                    // load starts.
                    if (main_object.has("message"))
                    {
                        final String strMessage  = main_object.getString("message");
                        Utilities.logI( "Loading SubscriptionHistory List message : " + strMessage  + "  isOffline : " + isOffline );
                        if( main_object.getString("message").equals("device not reachable") )
                            ((HomeActivity)thisActivity).displayOfflineFragment( thisActivity );
                        else if( main_object.getString("message").equals("request timeout") )
                            Utilities.showAlert( thisActivity , Utilities.checkForTokenInvalidMsg( strMessage ) );
                        else
                            thisActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Utilities.showAlert( thisActivity , Utilities.checkForTokenInvalidMsg( strMessage ) );
                                }
                            });
                    }
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if( !isOffline )
                    {
                        lblDeviceLoading.setVisibility( View.GONE );
                        lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                        rvSubscriptionHistory.setVisibility( View.GONE );
                        rvSubscriptionPlansList.setVisibility(View.GONE);
                        lblNoSubscriptionHistory.setVisibility(View.VISIBLE);
                        lblNoSubscriptionHistory.setText( no_subscriptions );
                        showHistoryList( isOffline );
                        loadSubscriptionPlansList( isOffline );
                    }
                }
            });
            Utilities.logErrors( "Loading SubscriptionHistory List " + isOffline + "    " + e.getLocalizedMessage() );

        }
    }
    /**
     * Renders whatever the history list holds after appending the add-on rows, without parsing
     * again; it is called after a failed non-offline parse. The auto-renewal label stays hidden in
     * both outcomes.
     */
    void showHistoryList( boolean isOffline )
    {
        try
        {
            Utilities.logI( "Adding SubscriptionAddonHistory to SubscriptionHistory list" );
            for( int i = 0 ; i < lstSubscriptionAddOnsHistoryBean.size() ; i++ )
                lstSubscriptionHistoryBean.add( lstSubscriptionAddOnsHistoryBean.get( i ) );
        }
        catch (Exception e)
        {
            Utilities.logErrors( " Adding SubscriptionAddonHistory to SubscriptionHistory list : " + e.getLocalizedMessage() );
        }

        // Shallow snapshot for the UI runnable, as in the main parse.
        final ArrayList<Object> lstSubscriptionHistoryBean_final = (ArrayList<Object>) lstSubscriptionHistoryBean.clone();
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblNoSubscriptionHistory.setVisibility(View.GONE);
                    lblDeviceLoading.setVisibility(View.GONE);
                    rvSubscriptionPlansList.setVisibility(View.GONE);
                    rvSubscriptionHistory.setVisibility(View.VISIBLE);

                    if (lstSubscriptionHistoryBean_final.size() > 0) {
                        rvSubscriptionPlansList.setVisibility(View.GONE);
                        rvSubscriptionHistory.setVisibility(View.VISIBLE);

                        lblNoSubscriptionHistory.setVisibility(View.GONE);

                        if (subscriptionHistoryAdapter == null) {
                            subscriptionHistoryAdapter = new SubscriptionHistoryAdapter(thisActivity, lstSubscriptionHistoryBean_final, mHandler);
                            rvSubscriptionHistory.setLayoutManager(new LinearLayoutManager(thisActivity));
                            rvSubscriptionHistory.setAdapter(subscriptionHistoryAdapter);
                        } else {
                            subscriptionHistoryAdapter.notifyDataSetChanged();
                        }
                        rvSubscriptionHistory.setHasFixedSize(true);
                        // The auto-renewal label stays hidden here because no current subscription
                        // was confirmed by a full parse.
                        lblCancelAutoSubscription.setVisibility( View.INVISIBLE );
                    } else {
                        lblDeviceLoading.setVisibility(View.GONE);
                        lblCancelAutoSubscription.setVisibility(View.INVISIBLE);
                        rvSubscriptionHistory.setVisibility(View.GONE);
                        rvSubscriptionPlansList.setVisibility(View.GONE);
                        lblNoSubscriptionHistory.setVisibility(View.VISIBLE);
                        lblNoSubscriptionHistory.setText(no_subscriptions);
                    }

                }
            });

            // A non-offline pass that ends with no rows also shows the timed-out alert.
            if( !isOffline && lstSubscriptionHistoryBean_final.size() == 0 )
                Utilities.showAlert( thisActivity , res.getString(R.string.requestTimedOut) );
        }
    }

    /**
     * Turns a server timestamp in yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form into a d MMM yyyy date in the
     * device's time zone, or an empty string when it cannot be parsed. The literal Z is read as
     * UTC, so the day can shift: 23:30 UTC on a month's last day becomes the first of the next
     * month on a device at UTC+2.
     */
    String doDateFormatConversion( String datestring )
    {
        String strFinalTime ="";
        try
        {
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            fromUser.setTimeZone(TimeZone.getTimeZone("UTC"));//This is one of the main steps to change it to local time with utc
            Date date = fromUser.parse( datestring );
            TimeZone destZone = TimeZone.getDefault();
            SimpleDateFormat myFormat = new SimpleDateFormat( "d MMM yyyy" );
            int timeFormat = 0;
            try {
                // The system 12/24-hour setting only chooses the locale. A stored 12 formats with
                // Locale.US month names; anything else, including a missing setting left at 0,
                // uses the default locale.
                timeFormat = Settings.System.getInt(GryphonApplication.getContext().getContentResolver(), Settings.System.TIME_12_24);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                Utilities.logI("checking the Time format in NotificationAdapter : " + e.getLocalizedMessage());
            }

            if( timeFormat == 12 )
                myFormat = new SimpleDateFormat( "d MMM yyyy", Locale.US );


            // The output is formatted in the device's default zone, which gives the UTC-to-local
            // shift.
            myFormat.setTimeZone(destZone);
            strFinalTime = myFormat.format(date);
        }
        catch ( Exception e )
        {
            Utilities.logErrors("Error in converting time with current timezone : " + e.getLocalizedMessage()  );
            Utilities.logErrors("Error in converting time with current timezone. And doing it with only changing the timeformat");
            try
            {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                SimpleDateFormat inputFormat = new SimpleDateFormat("d MMM yyyy");
                Date date = formatter.parse( datestring );
                return inputFormat.format(date);
            }
            catch ( Exception e1 )
            {
                Utilities.logErrors("SubscrpitonPlansFragment while converting the dater : " + e1.getLocalizedMessage());
                return "";
            }

        }
        return strFinalTime;
    }

    /**
     * Compares today with the subscription's d MMM yyyy expiry and updates mSubscriptionHistory.
     * Today is formatted and parsed back with the same pattern, so both dates sit at local
     * midnight and the time of day drops out.
     */
    void checkExpiryDate( String validtill, SubscriptionHistory mSubscription )
    {
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");

            //CURRENT DATE
            Calendar cal = Calendar.getInstance();
            Date currentTime = cal.getTime();
            String currdate = dateFormat.format( currentTime );
            Date currentDate = dateFormat.parse( currdate );

            // An empty or unparsable expiry throws, is logged by a catch below, and leaves
            // mSubscriptionHistory unchanged.
            Date validDate = dateFormat.parse( validtill );

            // The test is strictly before, so an expiry equal to today counts as expired and gives
            // the 0000 placeholder. An expiry tomorrow makes this entry current, unless its
            // validity months is 36, in which case the previous current subscription stays.
            if (currentDate.before( validDate ))
            {
                Utilities.logI( "DateDate : true" );
                if( !mSubscription.subscription_validity_months.equals("36") )
                    mSubscriptionHistory = mSubscription;
            }
            else
            {
                // The placeholder's 0000 validity hides the auto-renewal label on the next render.
                SubscriptionHistory _mSubscriptionHistory = new SubscriptionHistory();
                _mSubscriptionHistory.subscription_validity_months = "0000";
                mSubscriptionHistory = _mSubscriptionHistory;
                Utilities.logI( "DateDate : false" );
            }
        }
        catch ( ParseException e1 )
        {
            e1.printStackTrace();
            Utilities.logErrors( " comparing the Subscription Expiry date with current time in SubscrpitonPlansFragment 1 : " + e1.getLocalizedMessage() );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            Utilities.logErrors( " comparing the Subscription Expiry date with current time SubscrpitonPlansFragment 2 : " + e.getLocalizedMessage() );
        }
    }

    /**
     * Passed to both list adapters. Message code 1004 shows the no-internet alert when there is no
     * connection; every other code is ignored. Built with the no-argument constructor, it is bound
     * to the looper of the thread that constructs the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1004:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    break;
            }

        }
    };
}
