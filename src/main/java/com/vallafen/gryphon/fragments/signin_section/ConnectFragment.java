/*
 * Shows a screen with a connect label and a logout label, and colours the system bars on Android M
 * and later. Connect sends a GET to the connect API. Logout first asks for confirmation, then
 * sends a DELETE to the logout API. On an "ok" status it empties every SQLite table, clears
 * preferences, cancels notifications and reopens MainActivity. Each action runs on its own
 * single-thread executor as three queued steps: show the progress dialog, run the network task,
 * dismiss the dialog. The loading field carries the dialog between those steps.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class ConnectFragment extends Fragment {
    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so a fragment
     * instance reuses its first inflated layout.
     */
    View rootView;
    Unbinder unbinder;
    Activity thisActivity;
    DatabaseConnection dbConnect;
    Resources res;

    TextView lblConnect;
    TextView lblLogout;
    /**
     * Progress dialog shared by the connect and logout sequences; null means none is showing,
     * which both the show and dismiss steps check.
     */
    IntermediateProgressLoading loading;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast requires the host activity to be a MainActivity; any other host makes
        // onCreateView throw here.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_connect, container, false);
        }
        // Binding runs on every onCreateView, including when the cached rootView is reused.
        unbinder = ButterKnife.bind(this, rootView);

        // Bar colours are applied only from API 23 up. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint the bars with the colours set next.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View rootView) {
        // Both ids must exist in fragment_connect; findViewById returns null otherwise and the
        // listener setup below throws.
        lblConnect = (TextView) rootView.findViewById(R.id.lblConnect);
        lblLogout = (TextView) rootView.findViewById(R.id.lblLogout);

        lblConnect.setOnClickListener(new OnClick());
        lblLogout.setOnClickListener(new OnClick());
    }

    /**
     * Shared by both labels: connect runs the connect request, logout asks before logging out.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener instance type serves both labels, so the clicked view's id picks the
            // action.
            int id = v.getId();
            if (id == R.id.lblConnect) {
                connectAction();
            } else if (id == R.id.lblLogout) {
                try {
                    // The dialog only confirms: logoutAction runs only from the positive button,
                    // and the negative button just closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources()
                                    .getString(R.string.alert_header))
                            .setPositiveButton(thisActivity.getResources()
                                            .getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            logoutAction();
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(thisActivity.getResources()
                                            .getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setMessage(thisActivity.getResources()
                                    .getString(R.string.logoutConfirmation));
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records in the arguments bundle that this instance has been paused; skipped when the
        // fragment was created without arguments.
        if (getArguments() != null) getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void logoutAction() {
        // A single-thread executor runs the submitted steps strictly in order. The dialog is
        // therefore shown before LogoutTask starts and dismissed only after it returns.
        ExecutorService executor1 = Executors.newSingleThreadExecutor();
        executor1.submit(new Runnable() {
            @Override
            public void run() {
                if (loading == null) {
                    loading = new IntermediateProgressLoading();
                    loading.setCancelable(false);
                    loading.show(thisActivity.getFragmentManager(),
                            "IntermediateProgressLoading");
                }
            }
        });

        executor1.submit(new LogoutTask());

        executor1.submit(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
            }
        });

        // shutdown lets the three queued steps finish and then ends the thread; it neither waits
        // nor cancels anything.
        executor1.shutdown();

    }

    private void connectAction() {
        // Same three-step sequence as logoutAction, with ConnectTask as the middle step.
        ExecutorService executor1 = Executors.newSingleThreadExecutor();
        executor1.submit(new Runnable() {
            @Override
            public void run() {
                if (loading == null) {
                    loading = new IntermediateProgressLoading();
                    loading.setCancelable(false);
                    loading.show(thisActivity.getFragmentManager(),
                            "IntermediateProgressLoading");
                }
            }
        });

        executor1.submit(new ConnectTask());

        executor1.submit(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
            }
        });

        executor1.shutdown();

    }

    /**
     * Calls the logout endpoint and branches on the JSON reply. Status "ok" starts local cleanup.
     * Any other status shows the server message. A reply with no status shows a generic failure.
     * Any exception, from the network or from parsing, shows the API problem text.
     */
    class LogoutTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        @Override
        public void run() {
            try {
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String logoutApi = thisActivity.getResources().getString(R.string.users_logout_api);
                OkHttpClient client = new OkHttpClient();
                // The stored token goes into the Authorization header unchanged. The URL is the
                // server base string directly followed by the logout path string.
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", ApplicationPreferences.getToken(thisActivity))
                        .url(new URL(serverUrl + logoutApi))
                        .delete()
                        .build();
                okhttp3.Response response = client.newCall(request).execute();
                // execute blocks this executor thread until the reply arrives, which keeps the
                // queued dismiss step waiting until then.
                strResponse = response.body().string();

                Utilities.logV("okHttp Response: " + strResponse);

                JSONObject json = new JSONObject(strResponse);
                if(json.has("status")) {
                    status = json.getString("status");
                    if(json.has("message")) message = json.getString("message");
                    // The comparison ignores case, so both "OK" and "ok" count as success.
                    if(status.equalsIgnoreCase("ok")) {
                        ExecutorService executor1 = Executors.newSingleThreadExecutor();
                        // Cleanup runs on yet another executor, so LogoutTask, and with it the
                        // progress dialog, can finish before the tables are emptied.
                        executor1.submit(new DeletePrefAndDb());
                        executor1.shutdown();
                    }
                    else {
                        // Toasts are posted to the UI thread. message holds the server's text, or
                        // stays empty if the reply had no message key.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                }
                else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.logout_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                });
            }
        }
    }

    /**
     * Empties every table listed in sqlite_master. After the last table it clears the "key"
     * preferences, sets the log flag to true, cancels notifications and shows MainActivity.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {
            try {
                //clear all tables
                Cursor c = dbConnect.executeQuery("SELECT name FROM sqlite_master WHERE type='table' order by name");
                // The first moveToNext places the cursor on the first row. An empty result skips
                // the whole block, so preferences are left untouched when no table is listed.
                if(c != null && c.moveToNext()) {
                    int rowCount = c.getCount();
                    // The loop counts rows and advances the cursor at the end of each pass. For
                    // example, with three tables, passes 0, 1 and 2 read rows one to three, and
                    // the reset below runs in pass 2 only.
                    for(int a = 0; a < rowCount; a++) {
                        Utilities.logV("delete from " + c.getString(c.getColumnIndex("name")));
                        dbConnect.executeUpdate("delete from " + c.getString(c.getColumnIndex("name")));
                        if(a == rowCount - 1) {
                            Utilities.logV("delete finished");

                            // commit writes synchronously on this worker thread, so the
                            // preferences are cleared before the log flag is set.
                            SharedPreferences my_prefs = thisActivity.getSharedPreferences("key", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = my_prefs.edit();//getting editor
                            editor.clear();//clear prefs
                            editor.commit();//commit pref change
                            ApplicationPreferences.setLog(thisActivity, true);//set log prefs TRUE

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread because it starts an activity; the
                                    // app's notifications are cancelled before MainActivity is
                                    // shown.
                                    NotificationManager notificationManager = (NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();

                                    Utilities.showActivity(thisActivity, MainActivity.class);
                                }
                            });
                        }
                        c.moveToNext();
                    }
                }
                // Closing happens after the loop, whether or not any row was read.
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.logout_failed));
                    }
                });
            }
        }
    }

    /**
     * Sends a GET with a value of 15 for the connect, write and read timeouts and an empty
     * parameter list. The reply is only logged. Any exception shows the API problem toast.
     */
    class ConnectTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        @Override
        public void run() {
            try {
                // Only the connect URL resource is used here; unlike logout, no server base is
                // prefixed and no Authorization header is added.
                String apiUrl = thisActivity.getResources().getString(R.string.users_connect_api_url);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                FormDataModel headerItemToAdd = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
                headers.add(headerItemToAdd);

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(apiUrl);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMethod("get");

                strResponse = helper.execute();
                strResponse = helper.execute();

                Utilities.logV("okHttp Response: " + strResponse);
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.API_PROBLEM));
                    }
                });
            }
        }

    }

}
