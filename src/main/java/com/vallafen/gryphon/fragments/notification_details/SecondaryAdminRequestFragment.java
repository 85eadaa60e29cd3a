/*
 * Shows one secondary admin request, passed in as a serialized argument, and lets the user approve
 * or decline it. onCreateView inflates the layout once, binds its views and calls init, which
 * fills the texts and routes the back arrow, the hardware back key and the accept and reject
 * images to one click handler. Accept or reject first checks for internet, then queues a loading
 * message, the PUT request and the end of loading on one single-thread executor, so they run in
 * that order. On an "ok" reply the request is removed from the cached pending-notification JSON in
 * the local database, and a dialog is shown whose callback pops this fragment.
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
import android.view.Gravity;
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
import com.vallafen.gryphon.datamodels.notificationlist.SecondaryAdminRequest;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondaryAdminRequestFragment extends Fragment {

  @BindView(R.id.frmBackArrow)
  FrameLayout frmBackArrow;
  @BindView(R.id.lblUserText)
  TextView lblUserText;
  @BindView(R.id.lblDesc)
  TextView lblDesc;
  @BindView(R.id.imgNotificationListImage)
  ImageView imgNotificationListImage;
  /**
   * The accept and reject images use the bedtime ids from the shared layout, and OnClick switches
   * on these same ids, so renaming either side breaks the buttons.
   */
  @BindView(R.id.imgBedtimeAccept)
  ImageView imgAllowAccess;
  @BindView(R.id.imgBedtimeReject)
  ImageView imgBlockAccess;
  @BindView(R.id.lblTitle)
  TextView lblTitle;
  @BindView(R.id.lnrTimeBar)
  LinearLayout lnrTimeBar;
  @BindView(R.id.rytTop)
  RelativeLayout rytTop;
  @BindView(R.id.lbl0min)
  TextView lbl0min;
  @BindView(R.id.lbl15min)
  TextView lbl15min;
  @BindView(R.id.lbl1hr)
  TextView lbl1hr;
  @BindView(R.id.lbl2hr)
  TextView lbl2hr;

  /**
   * The inflated view is kept across calls to onCreateView, so a re-created view hierarchy reuses
   * the same widgets instead of inflating again.
   */
  View v;
  Activity thisActivity;
  Resources res;
  /**
   * The request shown on this screen is set in init from the "data" argument. It is read by the
   * loading text, the network request and the cache cleanup, which all assume it is non-null.
   */
  SecondaryAdminRequest data;
  Unbinder unbinder;
  DatabaseConnection dbConnect;

  /**
   * Each constant is passed twice: once as the approval_response value sent to the server and once
   * as the selector for which progress and result text is shown.
   */
  static final int ADMIN_ACCESS_DECLINE = 0;
  static final int ADMIN_ACCESS_ACCEPT = 1;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    thisActivity = getActivity();
    res = thisActivity.getResources();
    // The host must be a HomeActivity, because both this line and onResume cast to it to reach its
    // database connection and bottom bar.
    dbConnect = ((HomeActivity)thisActivity).dbConnect;

    // Inflation happens only on the first call; later calls rebind ButterKnife to the same view.
    if (v == null) {
      v = inflater.inflate(R.layout.fragment_bedtime_extension, container,
          false);
    }

    //ButterKnife setup
    unbinder = ButterKnife.bind(this, v);

    // The system bar colours are set only from API 23 on; older versions keep the window's current
    // colours.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Window window = thisActivity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
      window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
    }

    init(v);

    return v;
  }

  /**
   * Hides the home activity's bottom bar each time this screen becomes visible.
   */
  @Override
  public void onResume() {
    ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }


  void init(View view) {

    frmBackArrow.setOnClickListener(new OnClick());
    imgAllowAccess.setOnClickListener(new OnClick());
    imgBlockAccess.setOnClickListener(new OnClick());
    lblTitle.setText(thisActivity.getResources().getString(R.string.secondaryAdmin));
    // Only the 0-minute label of the time bar is hidden here; the 15-minute, 1-hour and 2-hour
    // labels keep their layout visibility.
    lbl0min.setVisibility(View.GONE);


    // The root view must be focusable and focused, or the key listener below never receives the
    // hardware back key.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is handled, so one back press causes one click instead of two (down
            // and up).
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
              return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              // Sending back through the arrow's click keeps a single exit path, since OnClick
              // pops the fragment back stack.
              frmBackArrow.performClick();
              return true;
            }
            return false;
          }
        }
    );

    // The "data" argument must be present, because lblUserText below dereferences data right away.
    if (getArguments() != null) {
      if (getArguments().containsKey("data")) {
        //get data
        data = (SecondaryAdminRequest) getArguments().getSerializable(("data"));
      }
    }

    lblDesc.setText(thisActivity.getResources().getString(R.string.requested_to_create_secondary_account));
    lblDesc.setLines(2);
    // The leading newline puts a blank line first, then the name and the email on their own lines.
    lblUserText.setText("\n" + data.name + "\n" + data.email);
    lblUserText.setGravity(Gravity.CENTER_HORIZONTAL);
    lblUserText.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));

  }

  /**
   * Queues three tasks on a new single-thread executor, which runs them one at a time in
   * submission order: show the loading message, send the request, end the loading. shutdown()
   * refuses new tasks but lets the three queued ones finish. message_handler 1 selects the
   * approving text and 0 the declining text. Any other value shows no loading message, but the
   * request and the end of loading still run.
   */
  void actionAdminAccessAcceptDecline(final int approval_response, final int message_handler) {
    ExecutorService executorService_admin_request = Executors.newSingleThreadExecutor();
    executorService_admin_request.submit(new Runnable() {
      @Override
      public void run() {
        if(message_handler == 1) {
          MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_secondary_admin_request_for) + " " + data.name);
        } else if( message_handler == 0) {
          MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_secondary_admin_request_for) + " " + data.name);
        }
      }
    });
    executorService_admin_request.submit(new AdminAccessAcceptDeclineRequest(approval_response, message_handler));
    executorService_admin_request.submit(new Runnable() {
      @Override
      public void run() {
        MessageProgress.endLoading(thisActivity);
      }
    });
    executorService_admin_request.shutdown();

  }

  /**
   * First callback passed to the result dialog; it closes this screen by popping the fragment back
   * stack.
   */
  public Runnable aproc(){

    return new Runnable() {
      public void run(){
        thisActivity.getFragmentManager().popBackStack();
      }
    };
  }

  /**
   * Second callback passed to the result dialog alongside aproc; its body is empty.
   */
  public Runnable bproc(){
    return new Runnable() {
      public void run() {
      }
    };
  }

  /**
   * One listener class is shared by the back arrow and the two action images. It dispatches on the
   * clicked view's id, so only those three ids do anything.
   */
  class OnClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.frmBackArrow:
          thisActivity.getFragmentManager().popBackStack();
          break;

        case R.id.imgBedtimeAccept:
          // Without connectivity an alert is shown, and no executor or request is started.
          if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
          }
          // Both arguments are the same constant: 1 is sent as approval_response and also selects
          // the approval texts.
          actionAdminAccessAcceptDecline(ADMIN_ACCESS_ACCEPT, ADMIN_ACCESS_ACCEPT);
          break;

        case R.id.imgBedtimeReject:
          if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
          }
          actionAdminAccessAcceptDecline(ADMIN_ACCESS_DECLINE, ADMIN_ACCESS_DECLINE);
          break;
      }
    }
  }

  /**
   * The class targets KITKAT because JSONArray.remove, used below, exists on Android only from API
   * 19.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  class NotificationListOfflineDataTask implements Runnable {
    String strResponse = "";

    @Override
    public void run() {
      Cursor cursor = null;
      try {

        // The row key is the pending-notifications API string resource. The same key is written
        // back below, so the replace targets this cached entry.
        String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
        dbConnect.getWritableDatabase().beginTransaction();
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" +
                unique_id + "'", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        // When no row is cached there is nothing to remove; the finally block still closes the
        // cursor.
        if (cursor.getCount() <= 0) {
          return;
        }

        //reading the local db data
        cursor.moveToNext();
        // Only the first returned row's data column is read.
        strResponse = cursor.getString(cursor.getColumnIndex("data"));

        JSONObject jObject = new JSONObject(strResponse);
        if (!jObject.has("status")) {
          return;
        }

        String status = jObject.getString("status");

        // The expected cache shape is {status:"ok", data:[{key:type, value:[{_id:...}, ...]},
        // ...]}. Only groups whose key equals the request's type are searched.
        if (status.equals("ok") && jObject.has("data")) {
          JSONArray jArrParent = jObject.getJSONArray("data");
          for (int i = 0; i < jArrParent.length(); i++) {
            JSONObject jChild = jArrParent.getJSONObject(i);

            if (jChild.has("key") && jChild.getString("key").equals(data.type)) {
              try {
                JSONArray arrAlert = jChild.getJSONArray("value");
                for (int j = 0; j < arrAlert.length(); j++) {
                  JSONObject arrChild = arrAlert.getJSONObject(j);
                  if (arrChild.getString("_id").equals(data._id)) {
                    // arrAlert is the array held inside jObject, not a copy, so removing from it
                    // changes jObject, and the serialized jObject stored below no longer contains
                    // the entry.
                    arrAlert.remove(j);

                    ContentValues values = new ContentValues();
                    values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                    // The whole updated response is stored again with the current time in
                    // milliseconds. If the insert conflicts with an existing row's constraint,
                    // CONFLICT_REPLACE replaces that row.
                    values.put("data", "" + jObject);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));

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
                // A failure inside one group is logged, and the outer loop continues with the next
                // group.
                Utilities.logErrors("while deleting the SecondaryAdminNotification" +
                    "removing from local db : " + e.getLocalizedMessage());
              }
            }

          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

    }
  }

  /**
   * Sends the approve or decline decision to the server and reports the outcome on the UI thread.
   * It runs on the executor thread between the loading start and end tasks queued by
   * actionAdminAccessAcceptDecline.
   */
  class AdminAccessAcceptDeclineRequest implements Runnable {
    String strResponse = "";
    String status = "";
    String message = "";
    int approval_response = 0;
    int message_handler = 0;
    AdminAccessAcceptDeclineRequest(int approval_response,  int message_handler) {
      this.approval_response = approval_response;
      this.message_handler = message_handler;
    }
    @Override
    public void run() {
      try {
        String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        // The path is the secondary_account_request string followed directly by the request's
        // device_id, and it is appended to API_SERVER_URL below.
        String url = thisActivity.getResources().getString(R.string.secondary_account_request) + data.device_id;
        List<FormDataModel> lstNameValues = new ArrayList<>();
        // request_id is sent when it is non-empty; otherwise the notification's _id is sent under
        // the same request_id name.
        if(data.request_id.length() > 0) {
          lstNameValues.add(new FormDataModel("request_id", data.request_id));
        } else {
          lstNameValues.add(new FormDataModel("request_id", data._id));
        }  //checking for requestId else Secondary admin id will b assigned
        // approval_response is sent as text: "1" to accept, "0" to decline.
        lstNameValues.add(new FormDataModel("approval_response", approval_response+""));

        List<FormDataModel> lstHeaderValues = new ArrayList<>();
        lstHeaderValues.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
        lstHeaderValues.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
        lstHeaderValues.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


        OkHttpHelper okh = new OkHttpHelper(thisActivity);
        // The connection, write and read timeouts are each set to 15 through the helper.
        okh.setConnectionTimeout(15);
        okh.setWriteTimeout(15);
        okh.setReadTimeout(15);
        okh.setApiUrl(baseUrl + url);
        okh.setHeaders(lstHeaderValues);
        okh.setParameters(lstNameValues);
        okh.setMediaType(MultipartBody.FORM);
        okh.setMethod("put");
        // The reply string is parsed as JSON right away; any exception from the call or the parse
        // falls through to the catch block at the end.
        strResponse = okh.execute();

        JSONObject jObject = new JSONObject(strResponse);

        if (jObject.has("status")) {
          status = jObject.getString("status");
          if (jObject.has("message")) {
            message = jObject.getString("message");
          }

          if (status.equals("ok")) {
            //remove the request from the locally cached notification list
            ExecutorService exSerDelRequest = Executors.newSingleThreadExecutor();
            exSerDelRequest.submit(new NotificationListOfflineDataTask());
            exSerDelRequest.shutdown();

            //building the alert message
            String s = "";
            // message_handler picks the result text the same way as the loading text: 1 means
            // approved and 0 means declined. Any other value leaves the dialog message empty.
            if(message_handler == 1) {
              s =  thisActivity.getResources().getString(R.string.secondary_admin_request_approved_for) + " " + data.name;
            } else if (message_handler == 0) {
              s = thisActivity.getResources().getString(R.string.secondary_admin_request_declined_for) + " " + data.name;
            }

            final String finalAlertMsg = s;
            //success
            thisActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                DialogHandler dh = new DialogHandler();

                // The dialog gets an empty title and an empty second button label; aproc and bproc
                // are passed as its two callbacks.
                dh.Confirm(thisActivity, "", finalAlertMsg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
              }
            });
          } else { //invalid token
            // A status other than "ok" closes the screen first, then shows the server message
            // passed through checkForTokenInvalidMsg. message stays "" when the reply has none.
            thisActivity.runOnUiThread(new Runnable() {
              public void run() {
                thisActivity.getFragmentManager().popBackStack();
                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
              }
            });
          }

        } else { //not status
          // A reply without a status leaves the screen open and only shows a toast.
          thisActivity.runOnUiThread(new Runnable() {
            public void run() {
              Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
            }
          });
        }

      } catch (
          Exception e)

      {
        // Every failure here, whether from the network or from JSON parsing, is shown to the user
        // as a timed-out request.
        e.printStackTrace();
        Utilities.logErrors("Site access request api response : " + e.getLocalizedMessage());
        thisActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
          }
        });

      }
    }}
}
