/*
 * Shows a notice that a promotion was applied and, when the user presses OK, deletes that
 * notification on the server and from the local offline cache before closing. onCreateView
 * inflates and binds the layout, then init fills the labels from the PromotionAppliedBean passed
 * under the "data" argument and swallows the back key. Pressing OK queues, on one background
 * thread, a loading indicator, the DELETE request and the end of loading. On an "ok" reply a
 * second single thread first rewrites the cached pending-notifications JSON without this
 * notification's _id, then closes the fragment by firing the hidden back arrow's click.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.PromotionAppliedBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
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
 * Purpose: Promotion applied notification fragment
 */
public class PromotionAppliedFragment extends Fragment {

    /*
    global variable declaration
       */
    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.lblSubHeader)
    TextView lblSubHeader;

    @BindView(R.id.lblMessage)
    TextView lblMessage;

    @BindView(R.id.lblGiftFriends)
    TextView lblGiftFriends;

    @BindView(R.id.lblPromocodeHeader)
    TextView lblPromocodeHeader;

    @BindView(R.id.lblPromoCode)
    TextView lblPromoCode;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Database helper taken from the host activity; NotificationListOfflineDataTask reads and
     * rewrites tbl_OfflineCache through it.
     */
    DatabaseConnection dbConnect;

    /**
     * Kept across onCreateView calls, so the layout is inflated only the first time and the same
     * view is bound again afterwards.
     */
    View v;

    Activity thisActivity;

    Unbinder unbinder;

    Resources res;
    /**
     * Stays null when the arguments carry no "data" entry; init and both background tasks read its
     * msg, _id and type fields.
     */
    PromotionAppliedBean data;

    /*
    inflate the layout and color the system bars
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a HomeActivity; this cast, and the one in onResume, throw
        // ClassCastException otherwise.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_gift_discount, container, false);
        }
        // Binding runs on every call and fills the @BindView fields from v; the returned Unbinder
        // replaces the previous one.
        unbinder = ButterKnife.bind(this, v);
        // The colour setters below take effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so
        // the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window w = thisActivity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //set the status bar color
            w.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            //set the navigation bar color
            w.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        // The host's bottom bar is hidden while this screen shows; nothing in this fragment makes
        // it visible again.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*
     * method for view component initialization
     * */
    void init(View view) {
        // Both views share the OnClick handler, which dispatches on view id. The back arrow is
        // hidden, but its click is still fired in code to close the fragment.
        frmBackArrow.setOnClickListener(new OnClick());
        lblGiftFriends.setOnClickListener(new OnClick());
        frmBackArrow.setVisibility(View.GONE);
        // This button is relabelled OK, and its click starts the delete request.
        lblGiftFriends.setText(thisActivity.getResources().getString(R.string.ok));
        lblTitle.setText(thisActivity.getResources().getString(R.string.app_name));
        lblSubHeader.setText(thisActivity.getResources().getString(R.string.promotion_applied));
        lblSubHeader.setVisibility(View.VISIBLE);
        // lblMessage gets text but stays invisible; lblSubHeader carries the visible heading.
        lblMessage.setText(thisActivity.getResources().getString(R.string.promotion_applied));
        lblMessage.setVisibility(View.INVISIBLE);
        lblPromocodeHeader.setVisibility(View.INVISIBLE);
        // A key listener receives events only while its view has focus, so the root is made
        // focusable in touch mode and given focus before the listener is set.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // consume the back key so the fragment can only be left through the OK button
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the BACK key's down event is consumed; its up event and every other key
                // return false and go on to normal handling.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // Without a "data" entry the field is not assigned and stays null on a first run.
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (PromotionAppliedBean) getArguments().getSerializable("data");
        }

        // Example: with no "data" argument, data.msg throws NullPointerException, so the catch
        // shows the referred-by-friend-or-family fallback text and logs the error.
        try {
            lblPromoCode.setText(data.msg);
            lblPromoCode.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
        } catch (Exception e) {
            lblPromoCode.setText(thisActivity.getResources().getString(R.string.promotion_code_referred_by_your_friend_family));
            Utilities.logErrors("PromotionAppliedFragment : " + e.getLocalizedMessage());
        }
    }

    private void deleteNotification() {
        try {
            // performClick calls the click listener regardless of visibility, so this reaches
            // OnClick's popBackStack even though the arrow is GONE.
            frmBackArrow.performClick();
        } catch (Exception e) {
            Utilities.logErrors("Delete Promotion Notification: " + e.getLocalizedMessage());
        }
    }

    /*
    background task
     */
    void actionPromotionApplied() {
        // A single-thread executor runs the three tasks one after another in submission order, so
        // loading starts before the request and ends after it.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
            }
        });
        executorService.submit(new PromotionAppliedRequest());
        // submit keeps any exception in its Future instead of ending the thread, so this
        // end-of-loading task runs after the request whatever its outcome.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        // shutdown accepts no new tasks but lets the three queued ones finish, after which the
        // thread exits.
        executorService.shutdown();
    }

    /**
     * Returns a task that pops the top entry off the activity's fragment back stack when run.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Returns a task with an empty body; running it has no effect.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Handles clicks on the back arrow and the OK button
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids other than the two handled cases fall through and do nothing.
            int id = v.getId();
            switch (id) {
                case R.id.frmBackArrow:
                    // Pops the top entry off the back stack, closing this screen; the request's
                    // success path and deleteNotification close the fragment by clicking this
                    // view.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblGiftFriends:
                    actionPromotionApplied();
                    break;
            }
        }
    }

    /*
    deletes the promotion notification on the server
     */
    class PromotionAppliedRequest implements Runnable {
        /**
         * Filled while run executes; status and message stay empty when the reply lacks those
         * keys.
         */
        String strResponse = "";
        String status = "", message = "";

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The device id is appended to the endpoint path and also sent below as a
                // device_id header; the final URL is API_SERVER_URL followed by this value.
                String apiUrl = thisActivity.getResources().getString(R.string.promotion_applied_notification) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The server identifies the notification by data._id sent as request_id; if data
                // is null this line throws and the catch below shows the timed-out toast.
                parameters.add(new FormDataModel("request_id", data._id));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url+apiUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("delete");
                // execute blocks this background thread until the reply arrives; the reply must be
                // a JSON object or the constructor below throws.
                strResponse = okHttpHelper.execute();
                JSONObject object = new JSONObject(strResponse);
                if (object.has("status")) {
                    status = object.getString("status");
                    if (object.has("message")) {
                        message = object.getString("message");
                    }
                    if (status.equals("ok")) {
                        // A fresh single-thread executor runs the cache cleanup to completion
                        // before the task that posts the close, so the cached list no longer holds
                        // this notification when the screen closes.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new NotificationListOfflineDataTask());
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        frmBackArrow.performClick();
                                    }
                                });
                            }
                        });
                        executorService.shutdown();
                    } else {
                        // Any status other than "ok" closes the fragment and shows the server
                        // message, passed through checkForTokenInvalidMsg; message is empty if the
                        // reply had none.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.getFragmentManager().popBackStack();
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // With no status key the fragment stays open and only a toast is shown, so the
                    // user can press OK again.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                // Every failure here, whether network, JSON parsing or null data, is reported as a
                // timed-out request and leaves the fragment open.
                e.printStackTrace();
                Utilities.logErrors("Promotion notification delete api response : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }


    /**
     * removes the deleted notification from the offline cache
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        /**
         * Holds the cached JSON text of the first matching row. The KITKAT target matches
         * JSONArray.remove used below, which Android provides from API 19.
         */
        String strResponse = "";

        @Override
        public void run() {
            try {
                // The cache row key is the text of pending_notifications_api; the same key is
                // written back below, so the rewrite targets the row read here.
                String apiUrl = thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursorQuery;
                try {
                    cursorQuery = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{apiUrl});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Zero means nothing is cached for this key, and the whole update is skipped.
                int cachedRows = 0;
                try {
                    cachedRows = cursorQuery.getCount();
                    if (cachedRows > 0) {
                        // only the first cached row is read
                        cursorQuery.moveToNext();
                        strResponse = cursorQuery.getString(cursorQuery.getColumnIndex("data"));
                    }
                } finally {
                    cursorQuery.close();
                }
                if (cachedRows > 0) {
                    // Expected shape: status "ok" and a data array of objects each holding a key
                    // and a value array of items with an _id; only entries whose key equals
                    // data.type are searched.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        if (status.equals("ok")) {
                            if (jsonObject.has("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectNEw = jsonArray.getJSONObject(i);
                                    if (jsonObjectNEw.has("key") && jsonObjectNEw.getString("key").equals(data.type)) {
                                        try {
                                            JSONArray arrayVal = jsonObjectNEw.getJSONArray("value");
                                            for (int j = 0; j < arrayVal.length(); j++) {
                                                // Example: a value array with ids a, b and c and
                                                // data._id b matches at j = 1 and b is removed.
                                                // getJSONArray returns the array held inside
                                                // jsonObject, so the removal shows up when
                                                // jsonObject is serialized below.
                                                if (arrayVal.getJSONObject(j).getString("_id").equals(data._id)) {
                                                    //based on id delete the object in array
                                                    arrayVal.remove(j); //remove element
                                                    // The whole document, not just the changed array, is
                                                    // stored back under the same unique_id, and
                                                    // CONFLICT_REPLACE makes the insert replace a
                                                    // conflicting row instead of failing.
                                                    ContentValues values = new ContentValues();
                                                    values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                    values.put("data", "" + jsonObject);
                                                    // Milliseconds since the epoch at the time of the
                                                    // rewrite.
                                                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                    //Insert into database local
                                                    try {
                                                        dbConnect.getWritableDatabase().beginTransaction();
                                                        try {
                                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                        } finally {
                                                            dbConnect.getWritableDatabase().endTransaction();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A failure in one matching entry is logged and the
                                            // loop moves on to the next entry.
                                            Utilities.logErrors("while deleting the SecondaryAdminNotification" + "removing from local db : " + e.getLocalizedMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Outer failures, such as malformed cached JSON, are only printed; the close task
                // queued after this one still runs because it is a separate task.
                e.printStackTrace();
            }
        }
    }
}
