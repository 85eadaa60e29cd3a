package com.vallafen.gryphon.fragments.users_detail;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsDevicesAdapter;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsUsersAdapter;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.datamodels.users.DeviceImagesBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.decorator.GridDivider;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class DeviceDetailsFragment extends Fragment {
    @BindView(R.id.frmBackArrowDetails)
    FrameLayout frmBackArrowDetails;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrowNew;
    @BindView(R.id.layout_new_device)
    View layout_new_deviceNew;

    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.lblChangeUserDevice)
    TextView lblChangeUserDevice;
    @BindView(R.id.imgDeviceImage)
    ImageView imgDeviceImageNew;
    @BindView(R.id.lblForgotDevice)
    TextView lblForgotDevice;
    @BindView(R.id.lblRemoveHomebound)
    TextView lblRemoveHomebound;


    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblSave)
    TextView lblSaveNew;
    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.rytUsers)
    RelativeLayout rytUsers;
    @BindView(R.id.rytDevices)
    RelativeLayout rytDevices;
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;

    GridLayoutManager deviceSettingsUsersLayoutManager;
    GridLayoutManager deviceSettingsDevicesLayoutManager;

    /**
     * Starts empty, so the delete flows do not pop the screen unless the status has become "ok".
     */
    String str_status = "";
    boolean valueChanged = false;

    DeviceBean data;
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<>();
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<>();


    Resources res;
    Activity thisActivity;
    /**
     * Must match the text set on lblRemoveHomebound, or actionDeleteHomebound does nothing.
     */
    String str_homebound_text = "Remove HomeBound access";

    DatabaseConnection dbConnect;

    /**
     * A missing "homebound" key or a parse error leaves the server flag false. In that case only
     * data.homebound decides, and data.homebound must be non-null.
     */
    void loadHomeboundStatus(JSONObject json) {
        boolean is_homeBoundStatus = false;
        try {
            if (json.has("homebound"))
                is_homeBoundStatus = json.getBoolean("homebound");
        } catch (Exception e) {

        }
        Utilities.logI("Loading checkForHomeboundStatusFromServer data.homebound status " + data.homebound + "    is_homeBoundStatus : " + is_homeBoundStatus);
        // Either the local value "true" or the server flag triggers the server check.
        if (data.homebound.equals("true") || is_homeBoundStatus) {
            checkForHomeboundStatusFromServer();
        }
    }

    /**
     * Returns the internet_status of the row whose user_id matches. If several rows match, the
     * last one read wins. It returns an empty string when nothing matches or the query throws.
     */
    String getUserLevelInternet(String userID) {
        String deviceString = "";
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor2 = dbConnect.getWritableDatabase()
                    .rawQuery("select * from tbl_UserList", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            if (cursor2.getCount() > 0) {

                for (int i = 0; i < cursor2.getCount(); i++) {
                    cursor2.moveToNext();
                    String user_id = cursor2.getString(cursor2.getColumnIndex("user_id"));
                    String internet_status = cursor2.getString(cursor2.getColumnIndex("internet_status"));

                    // userID must be non-null or this throws, and the caught exception leaves the
                    // result empty.
                    if (userID.equals(user_id))
                        deviceString = internet_status;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("getUserLevelInternet", deviceString);
        return deviceString;
    }

    void actionDeleteHomebound() {
        // The action runs only when the label text equals str_homebound_text exactly.
        if (lblRemoveHomebound.getText().equals(str_homebound_text)) {
            String steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_remove_homebound_access);

            DialogHandler dh = new DialogHandler();
            dh.Confirm(thisActivity, "", steMessage,
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocDeleteHomeboundDevice(true), bproc());

        }
    }


    void actionDeleteDevice() {
        try {

            // Branching compares the label's displayed text with English literals. A label showing
            // any other text, such as a translated string, falls through to the generic delete
            // message.
            if (lblDeviceDelete.getText().equals("Do not manage this device")) {
                String steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_unmanage_this_device);
                DialogHandler dh = new DialogHandler();
                dh.Confirm(thisActivity, "", steMessage,
                        thisActivity.getResources().getString(R.string.yes),
                        thisActivity.getResources().getString(R.string.no),
                        aprocDeleteDevice(), bproc());
            } else {
                String steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_device);

                if (lblDeviceDelete.getText().equals("Do not monitor this device"))
                    steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_monitor_device);
                else if (lblDeviceDelete.getText().equals("Block this device"))
                    steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_block_device);
                else if (lblForgotDevice.getVisibility() == View.VISIBLE) {
                    steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_this_device);
                    // When the forget option and the homebound option are both visible, the user
                    // must first confirm that deleting removes homebound access. That path returns
                    // before the firmware check.
                    if (lblRemoveHomebound.getVisibility() == View.VISIBLE) {
                        DialogHandler dh = new DialogHandler();
                        dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.deleting_this_device_will_remove_homebound_access),
                                thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no),
                                aprocDeleteHomeboundDevice(false), bproc());
                        return;
                    }
                }

                // The firmware check applies only to the forget-device case. When it returns true,
                // the update prompt has replaced the confirmation and nothing is deleted.
                if (lblForgotDevice.getVisibility() == View.VISIBLE && checkForFirmwareUpdateRequired())
                    return;

                DialogHandler dh = new DialogHandler();
                dh.Confirm(thisActivity, "", steMessage,
                        thisActivity.getResources().getString(R.string.yes),
                        thisActivity.getResources().getString(R.string.no),
                        aprocDeleteDevice(), bproc());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true when the gateway firmware is too old for this action; the user is then shown an update prompt.
    private boolean checkForFirmwareUpdateRequired() {
        int int_sw_verion;
        try {
            // Dots are stripped before parsing, so only the digit sequence counts: "2.005.600" and
            // "20.05.600" both become 2005600. A version that fails to parse returns false, which
            // lets the caller go on without any firmware prompt.
            int_sw_verion = Integer.parseInt(ApplicationPreferences.getSoftwareVersion(thisActivity).replace(".", ""));
            Utilities.logI("int_sw_verion DeviceDetailscheckForFirmwareUpdateRequired : " + int_sw_verion);
            // At or above this value nothing is shown and the caller continues. Every path below
            // this point returns true, even if building or showing the dialog throws.
            if (int_sw_verion >= 2005600) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        try {
            final Dialog dialog_fw_update = Utilities.getDialogWith3Buttons(thisActivity);
            TextView lblMessage = (TextView)dialog_fw_update.findViewById(R.id.lblMessage);
            lblMessage.setText(thisActivity.getResources().getString(R.string.feature_requires_fw_update));
            lblMessage.setVisibility(View.VISIBLE);

            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
            dialog_fw_update.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_fw_update.dismiss();
                }
            });

            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setTextColor(thisActivity.getResources().getColorStateList(R.color.button_text_color));

            // Below this lower value the second button leads to customer support. Values from it
            // up to the upper threshold get an "update now" button instead.
            if (int_sw_verion < 2005404) {
                ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.contact_support));
                dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_fw_update.dismiss();
                        Bundle detailBundle = new Bundle();
                        detailBundle.putString("type",thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                        FragmentTransaction addFragment = thisActivity.getFragmentManager().beginTransaction();
                        CustomerSupportFragment add_fragment = new CustomerSupportFragment();
                        add_fragment.setArguments(detailBundle);
                        addFragment.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        addFragment.replace(R.id.frmRoot, add_fragment, "CustomerSupportFragment");
                        addFragment.addToBackStack("CustomerSupportFragment");
                        addFragment.commit();
                    }
                });
            } else {
                ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.update_now));
                dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_fw_update.dismiss();
                        Utilities.UpdateNowTask(getActivity());
                        // Reset before the back arrow is clicked programmatically, since that
                        // click follows immediately. The arrow clicked matches whichever layout is
                        // visible.
                        valueChanged = false;
                        if (layout_new_deviceNew.getVisibility() ==View.VISIBLE)
                            frmBackArrowNew.performClick();
                        else
                            frmBackArrowDetails.performClick();

                    }
                });
            }

            ((TextView)dialog_fw_update.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);

            // While the five-minute update check holds, a plain alert is shown instead of the
            // dialog. Its text comes from the offline cache row keyed by the force-update string
            // plus the device ID.
            if (Utilities.checkFor5MinforUpdateNow(thisActivity)) {
                String unique_id_fw_update_force = thisActivity.getResources().getString(R.string.fw_update_force) + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor2 = dbConnect.getWritableDatabase()
                        .rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id_fw_update_force});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                String steMessage = "";
                if (cursor2.getCount() > 0) {
                    cursor2.moveToNext();
                    String data = cursor2.getString(cursor2.getColumnIndex("data"));
                    steMessage = data;
                }
                // An empty message, a null one, or the literal text "null" from the cache all fall
                // back to the standard download-in-progress text.
                if (steMessage == null || steMessage.length() == 0 || steMessage.equals("null"))
                    steMessage = thisActivity.getResources().getString(R.string.fw_update_download_in_progress);
                Utilities.logI("steMessage : " + steMessage);
                Utilities.showAlert(thisActivity, steMessage);
            } else {
                dialog_fw_update.show();
            }

        } catch (Exception e) {

        }
        return true;
    }

    public Runnable aprocDeleteHomeboundDevice(final boolean just_homebound_delete) {
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {
                    // A single-thread executor runs the submitted tasks one at a time in
                    // submission order. The loading indicator, the delete task, the user-list
                    // refresh, the end of loading and the back-stack pop therefore happen in that
                    // sequence.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,
                                    thisActivity.getResources().getString(R.string.removing_Homebound_access));
                        }
                    });
                    executor.submit(new DeleteHomeboundDeviceTask(just_homebound_delete));
                    // When this is false, only the loading start and the delete task are queued.
                    // Nothing here ends the loading indicator or leaves the screen.
                    if (just_homebound_delete) {
                        executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // On O and above, ending the loading indicator is posted to the UI
                                // thread with a 2000 ms delay. The Handler is created inside
                                // runOnUiThread so it is bound to the main looper. Below O the
                                // call runs directly on the executor thread.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Handler mHandler = new Handler();
                                            mHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                }
                                            }, 2000);
                                        }
                                    });
                                } else
                                    MessageProgress.endLoading(thisActivity);
                            }
                        });
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // str_status is read only after the earlier queued tasks have
                                // finished. The screen is popped only when it equals "ok", and on
                                // O and above this also happens after a 2000 ms delay.
                                if (str_status.equals("ok")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Handler mHandler = new Handler();
                                                mHandler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        thisActivity.getFragmentManager().popBackStack();
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    } else
                                        thisActivity.getFragmentManager().popBackStack();
                                }
                            }
                        });
                    }
                    // shutdown() accepts no new tasks but still runs everything already submitted.
                    executor.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    public Runnable aprocDeleteDevice() {
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,
                                    thisActivity.getResources().getString(R.string.changing));
                        }
                    });
                    // The order matters here too. The user list is reloaded into the database
                    // after the delete task, and the status check below comes last.
                    executor.submit(new DeleteDeviceTask());
                    executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                            }
                                        }, 2000);
                                    }
                                });
                            } else
                                MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (str_status.equals("ok")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Handler mHandler = new Handler();
                                            mHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            }, 2000);
                                        }
                                    });
                                } else
                                    thisActivity.getFragmentManager().popBackStack();
                            }
                        }
                    });
                    executor.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    /**
     * Empty action used for the "no" button, so declining simply closes the dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Empty action with the same shape as bproc.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }


    void showDevices() {
        // The tag records which picker is showing, "devices" here and "users" in showUsers.
        imgDeviceImageNew.setTag("devices");
        lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.select_device_type));

        rytDevices.setVisibility(View.VISIBLE);
        rytUsers.setVisibility(View.GONE);
        lblSaveNew.setVisibility(View.GONE);

        lstDeviceImagesBeen.clear();
        // clear() empties the previous list object before the reference is replaced with a fresh
        // list from DeviceUtils.
        lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();

        try {
            // Sorting is case-insensitive by device_type. If a comparison throws, for example on a
            // null type, the exception is swallowed and the list may be left unsorted.
            Collections.sort(lstDeviceImagesBeen, new Comparator<DeviceImagesBean>() {
                public int compare(DeviceImagesBean object1, DeviceImagesBean object2) {
                    return object1.device_type.toUpperCase().compareTo(object2.device_type.toUpperCase());
                }
            });
        } catch (Exception e) {

        }
        // Marks the current device's type as selected. An empty type marks nothing.
        if (!data.device_type.equals("")) {
            for (DeviceImagesBean DIB : lstDeviceImagesBeen) {
                if (DIB.device_type.equals(data.device_type))
                    DIB.selected = "yes";
            }
        }
        if (lstDeviceImagesBeen.size() > 0) {
            rvDevices.setVisibility(View.VISIBLE);
            lblNoDevices.setVisibility(View.GONE);
            // The adapter, layout manager and divider are created only once. Later calls just swap
            // the list, so the divider decoration is never added twice.
            if (deviceSettingsDevicesAdapter == null) {
                deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen, mHandler);
                deviceSettingsDevicesAdapter.setAdapterType(1002);
                // A three-column grid, vertical (orientation 1) and not reversed. The last
                // argument to GridDivider uses the same column count of 3.
                deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, 1, false);
                rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);

                GridDivider decoration = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                rvDevices.addItemDecoration(decoration);
                rvDevices.setAdapter(deviceSettingsDevicesAdapter);
            } else {
                deviceSettingsDevicesAdapter.setNewList(lstDeviceImagesBeen);
                deviceSettingsDevicesAdapter.notifyDataSetChanged();
            }
            rvDevices.setHasFixedSize(true);
        } else {
            rvDevices.setVisibility(View.GONE);
            lblNoDevices.setVisibility(View.VISIBLE);
        }
    }

    void showUsers() {

        try {
            imgDeviceImageNew.setTag("users");
            lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.who_uses_this_device));

            rytDevices.setVisibility(View.GONE);
            rytUsers.setVisibility(View.VISIBLE);
            lblSaveNew.setVisibility(View.VISIBLE);

            dbConnect.getWritableDatabase().beginTransaction();
            // Users are listed newest first by index_id.
            Cursor cursor2 = dbConnect.getWritableDatabase()
                    .rawQuery("select * from tbl_UserList order by index_id DESC", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            lstUsersBeen.clear();
            // With zero rows this loop body never runs. No placeholder is added, and the list and
            // empty-label visibility keep their previous state.
            for (int i = 0; i < cursor2.getCount(); i++) {
                cursor2.moveToNext();
                UsersBean usersDetailsBean = new UsersBean();
                usersDetailsBean.user_id = cursor2.getString(cursor2.getColumnIndex("user_id"));
                usersDetailsBean.user_name = cursor2.getString(cursor2.getColumnIndex("user_name"));
                usersDetailsBean.number_of_devices = cursor2.getString(cursor2.getColumnIndex("number_of_devices"));
                usersDetailsBean.active_hours = cursor2.getString(cursor2.getColumnIndex("active_hours"));
                usersDetailsBean.age_profile = cursor2.getString(cursor2.getColumnIndex("age_profile"));
                usersDetailsBean.filter_mode = cursor2.getString(cursor2.getColumnIndex("filter_mode"));
                usersDetailsBean.profile_picture = cursor2.getString(cursor2.getColumnIndex("profile_picture"));
                usersDetailsBean.internet_status = cursor2.getString(cursor2.getColumnIndex("internet_status"));
                usersDetailsBean.safe_search = cursor2.getString(cursor2.getColumnIndex("safe_search"));
                usersDetailsBean.bed_time = cursor2.getString(cursor2.getColumnIndex("bed_time"));
                usersDetailsBean.work_time = cursor2.getString(cursor2.getColumnIndex("work_time"));
                usersDetailsBean.devices = cursor2.getString(cursor2.getColumnIndex("devices"));

                lstUsersBeen.add(usersDetailsBean);
                // The adapter is set up only after the last row is read, so it always receives the
                // complete list plus the trailing add-user placeholder.
                if (i == cursor2.getCount() - 1) {
                    // trailing placeholder entry for the "add user" tile
                    UsersBean usersDetailsBean2 = new UsersBean();
                    usersDetailsBean2.user_name = "##add_user##";
                    lstUsersBeen.add(usersDetailsBean2);

                    if (lstUsersBeen.size() > 0) {
                        rvUsers.setVisibility(View.VISIBLE);
                        lblNoUsers.setVisibility(View.GONE);
                        // As in showDevices, the adapter and divider are created on the first call
                        // only. Later calls reuse them with the new list.
                        if (deviceSettingsUsersAdapter == null) {
                            deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen, mHandler);
                            deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, 1, false);
                            rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);

                            GridDivider decoration = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                            rvUsers.addItemDecoration(decoration);
                            rvUsers.setAdapter(deviceSettingsUsersAdapter);
                        } else {
                            deviceSettingsUsersAdapter.setNewList(lstUsersBeen);
                            deviceSettingsUsersAdapter.notifyDataSetChanged();
                        }
                        rvUsers.setHasFixedSize(true);
                    } else {
                        rvUsers.setVisibility(View.GONE);
                        lblNoUsers.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception e) {

        }
    }


}
