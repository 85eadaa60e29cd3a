package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertFromStringTask;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertTask;
import com.vallafen.gryphon.tasks.DevicesListDbInsertTask;
import com.vallafen.gryphon.tasks.GetHomeboundClientsListTask;
import com.vallafen.gryphon.tasks.GetNetworkOfflineDataInsertTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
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

/**
 * This screen shows a single client device. Its background tasks remove homebound access, delete,
 * block or unmanage the device, and save edits, reporting results on the UI thread.
 */
public class DeviceDetailsFragment extends Fragment {

    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    DeviceBean data;
    String strDeviceResponse = "";
    String str_status = "";
    boolean valueChanged = false;

    /**
     * These are read only by EditDeviceTask when it is run with isUnmanaged=true.
     */
    String strUserIdNew = "";
    String strDeviceTypeNew = "";

    @BindView(R.id.lblRemoveHomebound)
    TextView lblRemoveHomebound;
    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;
    @BindView(R.id.lblDeviceName)
    EditTextCustom lblDeviceNameNew;
    @BindView(R.id.lblForgotDevice)
    TextView lblForgotDevice;
    @BindView(R.id.lblVendor)
    TextView lblVendor;


    /**
     * Revokes homebound access by sending the request_id stored on the remove label. When
     * constructed with false, it then deletes the device as well.
     */
    class DeleteHomeboundDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        boolean onlyHomeboundRemove = true;


        public DeleteHomeboundDeviceTask(boolean onlyHomeboundRemove) {
            this.onlyHomeboundRemove = onlyHomeboundRemove;
        }


        @Override
        public void run() {
            try {
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.homebound_approval_response);
                // The device ID is appended with no separator, unlike the "/" used by the other
                // endpoints. The resource string must therefore already end where the ID belongs.
                api_command += ApplicationPreferences.getDeviceID(thisActivity);

                String request_id = "";
                // Without a request_id tag there is nothing to remove. getTag() returning null
                // makes toString() throw, and the task returns before any request is sent or any
                // UI is touched.
                try {
                    request_id = lblRemoveHomebound.getTag().toString();
                } catch (Exception ex) {
                    return;
                }

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("request_id", request_id));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(serverUrl + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("delete");
                strResponse = helper.execute();
                // A body that is not JSON throws here and lands in the outer catch, which shows
                // the timed-out alert. So a malformed reply looks the same to the user as a
                // network timeout.
                JSONObject responseJson = new JSONObject(strResponse);

                // A reply without a "status" key counts as failure and shows only a toast, not the
                // server's message.
                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    // str_status is a fragment-wide field shared by both delete tasks. The chained
                    // back-stack step reads whichever task wrote it last.
                    str_status = status;
                    if (responseJson.has("message"))
                        message = responseJson.getString("message");
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // true removes homebound access only: refresh the local data and
                                // confirm. false goes on to delete the device itself, on the same
                                // background sequence.
                                if (onlyHomeboundRemove) {
                                    MessageProgress.endLoading(thisActivity);
                                    deleteOREditDelayedPauseforThisDevice(false);

                                    {
                                        // Each refresh gets its own executor, so the three
                                        // refreshes run concurrently with no order among them.
                                        // shutdown() lets the submitted task finish but accepts no
                                        // more.
                                        ExecutorService execService = Executors.newSingleThreadExecutor();
                                        execService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                        execService.shutdown();
                                    }
                                    {
                                        ExecutorService execService = Executors.newSingleThreadExecutor();
                                        execService.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.device_id));
                                        execService.shutdown();
                                    }
                                    {
                                        ExecutorService execService = Executors.newSingleThreadExecutor();
                                        execService.execute(new GetHomeboundClientsListTask(thisActivity, dbConnect));
                                        execService.shutdown();
                                    }
                                    new DialogHandler().Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                                } else {
                                    MessageProgress.endLoading(thisActivity);

                                    // A single-thread executor runs its tasks one at a time in
                                    // submission order. The sequence is: show loading, delete the
                                    // device, refresh the user list, end loading, then pop back.
                                    // Reordering these would let the screen close or the spinner
                                    // stop before the deletion finishes.
                                    ExecutorService execService = Executors.newSingleThreadExecutor();
                                    execService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing));
                                        }
                                    });
                                    execService.submit(new DeleteDeviceTask());

                                    execService.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                                    execService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            //End loading after 2 secs.
                                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                                thisActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new Handler().postDelayed(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        MessageProgress.endLoading(thisActivity);
                                                                    }
                                                                }, 2000
                                                        );
                                                    }
                                                });
                                            } else {

                                                MessageProgress.endLoading(thisActivity);
                                            }
                                        }
                                    });

                                    execService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // DeleteDeviceTask runs earlier on this same
                                            // single-thread executor and overwrites str_status
                                            // whenever its response carries a status. In that case
                                            // this check reflects the device deletion rather than
                                            // the homebound removal. If that task failed before
                                            // reading a status, the homebound "ok" still stands
                                            // and the screen is popped anyway.
                                            if (str_status.equals("ok")) {
                                                // The pop follows the same API split as the spinner.
                                                // On API 26 and above it happens 2000 ms later on
                                                // the UI thread, giving the success state time to
                                                // show. Below that it happens immediately from the
                                                // executor thread.
                                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                    thisActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            new Handler().postDelayed(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            thisActivity.getFragmentManager().popBackStack();
                                                                        }
                                                                    }, 2000
                                                            );
                                                        }
                                                    });
                                                } else {
                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            }
                                        }
                                    });
                                    execService.shutdown();

                                }
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.remove_HomeBound_access_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The alert is posted only while the fragment is still attached, since the user
                // may have left the screen during the 15 s timeouts.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
                }
            }
        }
    }

    /**
     * Removes a client device by POSTing to the delete endpoint for this app's device ID. The
     * client is identified by data.device_id and its current name field.
     */
    class DeleteDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";


        @Override
        public void run() {
            try {
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_device_api);
                api_command += "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("client_device_id", data.device_id));
                parameters.add(new FormDataModel("client_name", lblDeviceName.getText().toString().trim()));

                // With MAC whitelisting on, removing a device blocks it; otherwise the device is
                // moved to unmanaged.
                if(ApplicationPreferences.getMACWhiteListing(thisActivity))
                    parameters.add(new FormDataModel("action_type", "block"));
                else
                    parameters.add(new FormDataModel("action_type", "unmanage"));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(serverUrl + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");
                strResponse = helper.execute();
                JSONObject responseJson = new JSONObject(strResponse);

                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    str_status = status;
                    if (responseJson.has("message"))
                        message = responseJson.getString("message");
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                deleteOREditDelayedPauseforThisDevice(false);

                                {
                                    ExecutorService execService = Executors.newSingleThreadExecutor();
                                    execService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                    execService.shutdown();
                                }
                                {
                                    ExecutorService execService = Executors.newSingleThreadExecutor();
                                    execService.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.device_id));
                                    execService.shutdown();
                                }
                                String msg = thisActivity.getResources().getString(R.string.device_moved_to_unmanaged_successfully);
                                // The success message is chosen by matching the exact English
                                // label text. A label set to any other text, including a
                                // translated one, falls through to the unmanaged message unless
                                // the forget label is visible.
                                if (lblForgotDevice.getVisibility() == View.VISIBLE ||
                                        lblDeviceDelete.getText().equals("Delete this device")) {
                                    msg = thisActivity.getResources().getString(R.string.device_deleted_successfully);
                                } else if (lblDeviceDelete.getText().equals("Block this device")) {
                                    msg = thisActivity.getResources().getString(R.string.device_blocked_successfully);
                                }
                                new DialogHandler().Confirm(thisActivity, "", msg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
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
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.delete_device_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (isAdded()) {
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

    /**
     * Saves device edits. isUnmanaged=true takes the name, user and type from the new-client
     * inputs; false takes them from the existing DeviceBean and the details name field.
     */
    class EditDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        boolean isUnmanaged = false;


        public EditDeviceTask(boolean isUnmanaged) {
            this.isUnmanaged = isUnmanaged;
        }


        @Override
        public void run() {
            try {
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);
                api_command += "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("client_device_id", data.device_id));

                if (!isUnmanaged) {
                    Utilities.logI("Editing device from Device Details screen : " + data.device_type);

                    parameters.add(new FormDataModel("name", lblDeviceName.getText().toString().trim()));
                    parameters.add(new FormDataModel("user_id", data.user_id));
                    parameters.add(new FormDataModel("device_type", data.device_type));
                } else {
                    Utilities.logI("Editing device from Device Details screen as New client : " + strDeviceTypeNew);

                    parameters.add(new FormDataModel("name", lblDeviceNameNew.getText().toString().trim()));
                    parameters.add(new FormDataModel("user_id", strUserIdNew));
                    parameters.add(new FormDataModel("device_type", strDeviceTypeNew));
                }

                String vendorTxt = lblVendor.getText().toString();
                // "Unknown" is the on-screen placeholder for a missing vendor and is sent as an
                // empty manufacturer, not as a literal name.
                if (vendorTxt.equals("Unknown"))
                    vendorTxt = "";
                parameters.add(new FormDataModel("manufacturer", vendorTxt));
                parameters.add(new FormDataModel("intrusion_monitoring", data.intrusion_monitoring));
                // If adding either port-forwarding field throws, the exception is swallowed. The
                // edit is still sent, possibly without one or both fields.
                try {
                    parameters.add(new FormDataModel("port_forwarding", data.port_forwarding));
                    parameters.add(new FormDataModel("port_forwarding_range_rules", data.port_forwarding_rules));
                } catch (Exception ex) {

                }
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // Edits allow 20 s per phase, compared with 15 s for the delete calls.
                helper.setConnectionTimeout(20);
                helper.setWriteTimeout(20);
                helper.setReadTimeout(20);
                helper.setApiUrl(serverUrl + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");
                strResponse = helper.execute();
                JSONObject responseJson = new JSONObject(strResponse);

                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    if (responseJson.has("message"))
                        message = responseJson.getString("message");
                    if (status.equals("ok")) {
                        {
                            ExecutorService execService = Executors.newSingleThreadExecutor();
                            // The local device record is rebuilt from this same response body, in
                            // parallel with the offline network data refresh on a separate
                            // executor.
                            execService.submit(new DevicesDetailsDbInsertFromStringTask(thisActivity, dbConnect, data.device_id, strResponse));
                            execService.shutdown();
                        }
                        {
                            ExecutorService execService = Executors.newSingleThreadExecutor();
                            execService.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                            execService.shutdown();
                        }
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This clear is only posted to the UI thread. It is not guaranteed
                                // to happen before processDeviceDetailsJson runs on this worker
                                // thread just below.
                                lblDeviceName.setText("");
                            }
                        });

                        // This keeps the most recent successful edit response for the screen to
                        // reuse.
                        strDeviceResponse = strResponse;
                        processDeviceDetailsJson(strResponse, false);
                        deleteOREditDelayedPauseforThisDevice(true);

                        // This is reset only on success, so a rejected or failed edit leaves the
                        // unsaved-change flag set.
                        valueChanged = false;
                    } else {

                        // When the server supplies custom_error_code, no alert is shown here at
                        // all.
                        if (!responseJson.has("custom_error_code")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.device_name_edit_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (isAdded()) {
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
}
