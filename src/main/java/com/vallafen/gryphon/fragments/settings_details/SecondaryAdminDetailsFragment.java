/*
 * Shows the secondary admin account's name and email, or an empty panel with setup steps when
 * there is none, and lets the user delete that account after typing a password. On first creation,
 * a single-thread executor runs three jobs in order: show the spinner, run
 * GetSecondaryAccountDetailsTask, then parse the response cached in tbl_OfflineCache and hide the
 * spinner. Deleting goes from the delete label to a password dialog, then to DeleteSecondaryAdmin,
 * which sends an HTTP "delete" request and offers a confirm dialog whose OK leaves the screen. The
 * fields str_pass, message and data are written on worker threads and read by runnables posted to
 * the UI thread.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.signin_section.newsignin.SecondaryAdminInfoFragment;
import com.vallafen.gryphon.tasks.GetSecondaryAccountDetailsTask;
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

import org.json.JSONObject;

public class SecondaryAdminDetailsFragment extends Fragment {

    /**
     * Each view field is filled by ButterKnife.bind in onCreateView from the ids in the fragment
     * layout.
     */
    @BindView(R.id.lblAdminName)
    TextView lblAdminName;
    @BindView(R.id.lblAdminEmail)
    TextView lblAdminEmail;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblDeleteAdmin)
    TextView lblDeleteAdmin;
    @BindView(R.id.lblNoSecondAdmin)
    TextView lblNoSecondAdmin;
    @BindView(R.id.lblNoSecondAdminHeader)
    TextView lblNoSecondAdminHeader;
    @BindView(R.id.lblOK)
    TextView lblOK;
    @BindView(R.id.lblHowToSecondAdmin)
    TextView lblHowToSecondAdmin;
    /**
     * Empty-state panel: shown when no usable secondary admin data comes back, and hidden again
     * when name and email are shown.
     */
    @BindView(R.id.ll_secondaryempty)
    RelativeLayout ll_secondaryempty;

    /**
     * The inflated root is kept on the instance, so a later onCreateView on the same fragment
     * reuses it instead of inflating again.
     */
    View v;

    Activity thisActivity;
    Resources res;
    Unbinder unbinder;

    /**
     * Password typed in the dialog, read later by DeleteSecondaryAdmin on a worker thread; cleared
     * each time delete is tapped.
     */
    String str_pass = "";
    /**
     * Message from the cached details response; set on the worker thread and read by the UI
     * runnable posted from parseSecondaryAccountDetails.
     */
    String message = "";

    /**
     * Secondary admin object from an "ok" response, or null when that response has no "data" key;
     * the UI runnable branches on the null.
     */
    JSONObject data=new JSONObject();

    DatabaseConnection dbConnect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The cast requires the host activity to be a HomeActivity, whose shared database
        // connection is reused here.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        res = thisActivity.getResources();
        if(v == null)
            v=inflater.inflate(R.layout.fragment_secondary_admin_details, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are only set on API 23 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window=thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }


    /**
     * Wires the click and back-key handling, starts the details fetch on first creation only, and
     * fills the empty-state texts.
     */
    void init(final View v)
    {
        // Every clickable view gets the same OnClick type, which dispatches on the view id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblDeleteAdmin.setOnClickListener(new OnClick());
        lblHowToSecondAdmin.setOnClickListener(new OnClick());
        lblOK.setOnClickListener(new OnClick());

        ll_secondaryempty.setVisibility(View.GONE);


        // handle back button's click listener
        v.setFocusableInTouchMode(true);
        // Key events go to the focused view, so the root must be focusable and focused for the
        // listener below to see back presses.
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-down of BACK is consumed and sent through the back arrow, so both
                // exits pop the back stack the same way; every other event returns false and
                // passes on.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        } );

        // arguments may be null; the "oldInstance" flag set in onPause marks a returning instance,
        // so the details are only fetched the first time
        if(getArguments()!=null && !getArguments().containsKey("oldInstance")) {
            // A single-thread executor runs its jobs one at a time in submission order, so the
            // spinner shows first and the parse only starts after the fetch task has returned.
            ExecutorService thrSecondaryAdminUser = Executors.newSingleThreadExecutor();

            thrSecondaryAdminUser.submit(new Runnable() {
                @Override
                public void run() {
                    // display progress...
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.getting_details));
                }
            });

            thrSecondaryAdminUser.submit(new GetSecondaryAccountDetailsTask(thisActivity, dbConnect, ApplicationPreferences.getDeviceID(thisActivity)));

            thrSecondaryAdminUser.submit(new Runnable() {
                @Override
                public void run() {

                    // Runs after the fetch; the spinner is hidden once parsing returns, whatever
                    // branch it took.
                    parseSecondaryAccountDetails();

                    MessageProgress.endLoading(thisActivity);
                }
            });

            // shutdown lets the queued jobs finish but takes no new ones, so the thread ends after
            // the parse.
            thrSecondaryAdminUser.shutdown();
        }


        String str="<b>" + thisActivity.getResources().getString(R.string.secondary_admin_not_found) + "</b><br>";
        // Html.fromHtml with a flags argument exists from API 24 (above M); older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M)
            lblNoSecondAdminHeader.setText(Html.fromHtml(str,Html.FROM_HTML_MODE_COMPACT));
        else
            lblNoSecondAdminHeader.setText(Html.fromHtml(str));


        // The five setup steps are joined with double line breaks so fromHtml shows them as
        // separate paragraphs.
        str = thisActivity.getResources().getString(R.string.Please_install_Gryphon_Connect_App_on_another_phone) + "<br><br>"
                + thisActivity.getResources().getString(R.string.create_the_account_using_a_different_email_address_than_the_primay_admin) + "<br><br>"
                + thisActivity.getResources().getString(R.string.follow_the_directions_in_the_App_to_complete_the_account_creation) + "<br><br>"
                + thisActivity.getResources().getString(R.string.the_primary_admin_will_get_a_notification_to_approve_the_new_account) + "<br><br> "
                + thisActivity.getResources().getString(R.string.once_approved_your_secondary_admin_account_will_be_active);
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M)
            lblNoSecondAdmin.setText(Html.fromHtml(str,Html.FROM_HTML_MODE_COMPACT));
        else
            lblNoSecondAdmin.setText(Html.fromHtml(str));


        // The how-to link stays hidden on this screen.
        lblHowToSecondAdmin.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance",true);
    }


    /**
     * Runs on the worker thread and reads the row of tbl_OfflineCache whose unique_id is
     * API_SERVER_URL plus secondary_account_request. Status "ok" shows the admin or the empty
     * panel. Other statuses with custom_error_code 106 go back, and other codes leave the screen
     * as it is. Without a code, an attached fragment opens the offline screen or goes back with an
     * alert. No cached row changes nothing, and any exception shows the empty panel.
     */
    void parseSecondaryAccountDetails()
    {
        Utilities.logI("SecondaryAdmin : parseSecondaryAccountDetails  SecondaryAdminDetailsFragment");

        Cursor curRead = null;
        String status="",strRead="";
        // Both are reset each call, so values from an earlier parse cannot leak into this one.
        message="" ;
        data=new JSONObject();
        try {
            // The cache key is the request URL without the device ID that DeleteSecondaryAdmin
            // appends.
            String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.secondary_account_request);

            dbConnect.getWritableDatabase().beginTransaction();
            try {

                // The query runs inside a transaction on the writable database; the cursor is
                // still read after endTransaction.
                curRead = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);

                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if(curRead.getCount()>0)
            {

                // The break means only the first matching row's "data" column is used.
                while(curRead.moveToNext()) {
                    strRead = curRead.getString(curRead.getColumnIndex("data"));
                    break;
                }

                // Text that is not a JSON object throws here, which ends in the outer catch and
                // the empty panel.
                JSONObject obj = new JSONObject(strRead);

                if (obj.has("status")) {
                    status = obj.getString("status");
                }

                Utilities.logI("SecondaryAdmin : status " + status);

                if (obj.has("message")) {
                    message = obj.getString("message");
                }

                // A missing "status" leaves status as "", which takes the else branch.
                if (status.equals("ok")) {
                    //if status is ok, then there can be two cases, either there is no secondary user
                    //or there is one and we might have his name and email address

                    if (obj.has("data"))
                        data = obj.getJSONObject("data");
                    else
                        data = null;

                    // View changes are posted to the main thread because this method runs on the
                    // executor thread.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //if secondary user is null then hide delete button and show the empty layout
                            //else show delete button

                            if (data == null) {

                                ll_secondaryempty.setVisibility(View.VISIBLE);
                                lblDeleteAdmin.setVisibility(View.GONE);

                            } else {

                                try {
                                    // getString throws when "name" or "email" is missing, e.g.
                                    // {"name":"A"}, and the catch below then shows the empty panel
                                    // instead.
                                    lblAdminName.setText(thisActivity.getResources().getString(R.string.name) + ": " + data.getString("name"));
                                    lblAdminEmail.setText(thisActivity.getResources().getString(R.string.email) + ": " + data.getString("email"));

                                    ll_secondaryempty.setVisibility(View.GONE);
                                    lblDeleteAdmin.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    Utilities.logErrors("while fetching the SecondaryAdmin data parsing : " + e.getLocalizedMessage());
                                    ll_secondaryempty.setVisibility(View.VISIBLE);
                                    lblDeleteAdmin.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else {

                    if (obj.has("custom_error_code")) {
                        //on code 106 just go back
                        if (Integer.parseInt(obj.getString("custom_error_code")) == 106) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frmBackArrow.performClick();
                                }
                            });
                        }
                    }
                    else {
                        // The alert and navigation below are only posted while the fragment is
                        // attached to its activity.
                        if (isAdded())
                        {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Exact text match: only "device not reachable" opens the
                                    // offline screen; any other message pops the screen and shows
                                    // an alert.
                                    if (message.equals("device not reachable")) {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else {
                                        frmBackArrow.performClick();

                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }

                                }
                            });
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("while fetching the SecondaryAdmin data parsing : " + e.getLocalizedMessage());
            // The spinner is hidden here too, since the runnable in init calls endLoading again
            // only after this method returns.
            MessageProgress.endLoading(thisActivity);

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_secondaryempty.setVisibility(View.VISIBLE);
                    lblDeleteAdmin.setVisibility(View.GONE);
                }
            });
        } finally {
            // The cursor is closed on every path, including after exceptions.
            if (curRead != null)
                curRead.close();
        }


    }

    /**
     * Does nothing; passed as the second action of the success dialog.
     */
    public Runnable bproc()
    {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }


    /**
     * Leaves the screen through the back arrow; used as the OK action of the success dialog.
     */
    public Runnable bprocBack()
    {
        return new Runnable() {
            @Override
            public void run() {
                frmBackArrow.performClick();
            }
        };
    }


    /**
     * Builds a runnable that starts the same spinner-then-delete sequence as the dialog's OK
     * button, using whatever str_pass holds when it runs.
     */
    public Runnable aprocDeleteSecondaryUser() {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService thrAddPassword = Executors.newSingleThreadExecutor();

                thrAddPassword.submit(new Runnable() {
                    @Override
                    public void run() {
                        // display progress...
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_secondary_admin));
                    }
                });

                thrAddPassword.submit(new DeleteSecondaryAdmin());

                thrAddPassword.shutdown();
            }
        };
    }



    /**
     * Click dispatcher shared by the back arrow, delete, how-to and OK views.
     */
    class OnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Pops this fragment off the activity's fragment back stack.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblDeleteAdmin:

                    str_pass = "";

                    //check for if fields are empty
                    if (lblAdminName.getText().toString().length() == 0) {
                        return;
                    } else if (lblAdminEmail.getText().toString().length() == 0) {
                        return;
                    }

                    showPopup();
                    break;

                case R.id.lblHowToSecondAdmin:

                    //forward to how to screen
                    Bundle args=new Bundle();
                    args.putString("from","Settings");

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    SecondaryAdminInfoFragment f1 = new SecondaryAdminInfoFragment();
                    f1.setArguments(args);

                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // The how-to screen replaces this one in frmRoot and joins the back stack, so
                    // back returns here; onPause has already set "oldInstance", so no refetch
                    // happens.
                    ft.replace(R.id.frmRoot,f1, "SecondaryAdminInfoFragment");
                    ft.addToBackStack("SecondaryAdminInfoFragment");
                    ft.commit();
                    break;

                case R.id.lblOK:
                    // The OK on the empty panel leaves the screen like the back arrow.
                    frmBackArrow.performClick();
                    break;
            }
        }
    }

    /**
     * Builds and shows the password dialog; OK starts the delete, and Cancel closes the dialog and
     * leaves the screen.
     */
    void showPopup()
    {
        final Dialog dialogView = new Dialog(thisActivity);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //to make it not-cancellable from outside
        dialogView.setCancelable(false);
        dialogView.setContentView(R.layout.custom_dialog_edittext);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView lblOk = (TextView) dialogView.findViewById(R.id.lblOK);
        lblOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText txtEnterField = (EditText) dialogView.findViewById(R.id.txtEnterFiled);

                // Surrounding spaces are trimmed, so a password of only spaces counts as empty.
                str_pass = txtEnterField.getText().toString().trim();

                if(str_pass.length()==0)
                {
                    Utilities.showAlert(thisActivity,res.getString(R.string.please_enter_password));
                    // Returning here skips the dismiss below, so the dialog stays open after the
                    // alert.
                    return;
                }
                else
                {
                    //Request for deletion of secondary admin and then move ahead ...
                    ExecutorService thrAddPassword = Executors.newSingleThreadExecutor();

                    // The spinner job and the delete run in order on one thread, so the spinner
                    // shows before the request starts.
                    thrAddPassword.submit(new Runnable() {
                        @Override
                        public void run() {
                            // display progress...
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_secondary_admin));
                        }
                    });

                    thrAddPassword.submit(new DeleteSecondaryAdmin());

                    thrAddPassword.shutdown();
                }
                // The dialog closes right after the delete is queued, not after it finishes.
                dialogView.dismiss();
            }
        });

        View lblView = dialogView.findViewById(R.id.lblView);
        lblView.setVisibility(View.VISIBLE);

        TextView lblCancel = (TextView) dialogView.findViewById(R.id.lblCancel);
        lblCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();

                // Cancelling also pops the details screen.
                frmBackArrow.performClick();
            }
        });

        dialogView.show();
    }



    /**
     * Worker job that asks the server to delete the secondary admin with the entered password,
     * then reports the result on the UI thread.
     */
    class DeleteSecondaryAdmin implements Runnable
    {
        String strResponse = "";
        String status = "";
        String message = "";

        public DeleteSecondaryAdmin() {
        }

        @Override
        public void run() {
            try {
                // Unlike the cache key, this URL ends with the device ID.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.secondary_account_request) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arr_params = new ArrayList<>();

                // str_pass is read when this job runs, which is after the dialog has stored it.
                arr_params.add(new FormDataModel("password", str_pass));

                ArrayList<FormDataModel> arr = new ArrayList<>();

                arr.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                arr.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                arr.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper http = new OkHttpHelper(thisActivity);

                // The connection, write and read timeouts are each set to 15.
                http.setConnectionTimeout(15);
                http.setWriteTimeout(15);
                http.setReadTimeout(15);

                http.setApiUrl(url);
                http.setHeaders(arr);
                http.setParameters(arr_params);
                http.setMediaType(MultipartBody.FORM);

                http.setMethod("delete");

                // Blocking call, so this job must run off the main thread.
                strResponse = http.execute();

                // A response that is not a JSON object throws and lands in the catch, which shows
                // the timed-out alert.
                JSONObject objData  = new JSONObject(strResponse);

                if (objData.has("status")) {
                    status = objData.getString("status");

                    if (objData.has("message")) {
                        message = objData.getString("message");
                    }

                    // On success, the server's message is shown with an OK that runs bprocBack and
                    // leaves the screen.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MessageProgress.endLoading(thisActivity);
                                new DialogHandler().Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", bprocBack(), bproc());
                            }
                        });

                    } else {

                        // On failure, the spinner is hidden first, before the message is
                        // inspected.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });

                        // getString throws when "message" is absent, which ends in the catch and
                        // the timed-out alert.
                        final String message = objData.getString("message");

                        if (objData.has("custom_error_code")) {

                            final int healthCode = Integer.parseInt(objData.getString("custom_error_code"));

                            // No code has a case, so a failure with a custom_error_code only hides
                            // the spinner.
                            switch (healthCode) {

                                default:
                                    break;
                            }
                        } else {
                            // Without a code, exact message texts choose the outcome: the offline
                            // screen, the timed-out alert, or an alert of the server message.
                            if (objData.getString("message").equals("device not reachable")) {

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    }
                                });

                            } else if (objData.getString("message").equals("request timeout")) {

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                                    }
                                });
                            } else {

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        }
                    }
                }
                else{
                    // A response with no "status" key gets the status-not-found alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();

                // Any exception in the request or parsing ends with the same timed-out alert.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);

                        Utilities.showAlert(thisActivity,  thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });

            }
        }
    }
}
