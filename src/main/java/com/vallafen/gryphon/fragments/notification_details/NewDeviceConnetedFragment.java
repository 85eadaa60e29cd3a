/*
 * Lets the user decide what to do with a newly connected network device. It shows the pending
 * request's name, MAC id and vendor, then either a grid of device types or a grid of users read
 * from the local tbl_UserList table. Taps in either grid reach mHandler, which records the chosen
 * type or user; choosing a type either saves at once for IoT types or switches to the users grid.
 * Save and the decline button both go through callingSaveAPI, which queues a loading dialog, a PUT
 * request, a user-list refresh and the end of the loading dialog on one single-thread executor so
 * they run in that order. On an "ok" reply the request is removed from the cached
 * pending-notifications JSON and the fragment pops itself, while argument flags tell init whether
 * to reload from the "data" argument when the view is rebuilt.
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
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsDevicesAdapter;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsUsersAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.PendingClientRequestsBean;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.datamodels.users.DeviceImagesBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnUserClickListener so the users adapter can reveal the save button once a user is
 * tapped.
 */
public class NewDeviceConnetedFragment extends Fragment implements OnUserClickListener {
	
	@BindView(R.id.frmBackArrow)
	FrameLayout frmBackArrow;
	@BindView(R.id.lblSave)
	TextView lblSave;
	
	@BindView(R.id.rytUsers)
	RelativeLayout rytUsers;
	
	@BindView(R.id.rytDevices)
	RelativeLayout rytDevices;
	
	@BindView(R.id.rvUsers)
	RecyclerView rvUsers;
	
	@BindView(R.id.rvDevices)
	RecyclerView rvDevices;
	
	@BindView(R.id.lblChangeUserDevice)
	TextView lblChangeUserDevice;
	
	@BindView(R.id.lnrUserDevices)
	LinearLayout lnrUserDevices;
	
	@BindView(R.id.imgDeviceImage)
	ImageView imgDeviceImage;
	
	@BindView(R.id.lblDeviceId)
	TextView lblDeviceId;
	
	@BindView(R.id.lblDeviceName)
	EditTextCustom lblDeviceName;
	
	@BindView(R.id.lblManufacturer)
	TextView lblManufacturer;
	
	@BindView(R.id.imgEdit)
	ImageView imgEdit;
	
	@BindView(R.id.frmMACHelp)
	FrameLayout frmMACHelp;
	
	@BindView(R.id.lblForgotDevice)
	TextView lblForgotDevice;
	
	@BindView(R.id.lblUnblockDevice)
	TextView lblUnblockDevice;
	
	@BindView(R.id.lblDeviceButtonsInfo)
	TextView lblDeviceButtonsInfo;
	
	Activity thisActivity = null;
	Resources res = null;
	/**
	 * The pending request taken from the "data" argument; the API task and the cache task read it
	 * from background threads, so it must be set before any save.
	 */
	PendingClientRequestsBean data = null;
	GridLayoutManager deviceSettingsUsersLayoutManager = null;
	GridLayoutManager deviceSettingsDevicesLayoutManager = null;
	DeviceSettingsUsersAdapter deviceSettingsUsersAdapter = null;
	DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter = null;
	@BindView(R.id.lblNoUsers)
	TextView lblNoUsers;
	@BindView(R.id.lblNoDevices)
	TextView lblNoDevices;
	
	ArrayList<UsersBean> lstUsersBeen = new ArrayList<>();
	ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<>();
	DeviceBean deviceBean = null;
	/**
	 * Stays empty until a user is picked in the users grid; actionSave refuses non-IoT types while
	 * it is empty.
	 */
	String strUserId = "";
	/**
	 * Empty means no type chosen yet; it is set from data.device_type when that type is known, or
	 * from a tap in the devices grid.
	 */
	String strDeviceType = "";
	/**
	 * Index of the previously selected row in each grid, so only that row and the new one are
	 * refreshed.
	 */
	int user_list_old_position = 0, device_list_old_position = 0;
	DatabaseConnection dbConnect = null;
	Unbinder unbinder = null;
	/**
	 * Passed with the current time to Utilities.canEnableBackPress, which decides whether the back
	 * arrow acts yet.
	 */
	long fragment_enter_time = 0;
	String str_status = "";
	/**
	 * Set by every mHandler message; while true, back opens a save-changes dialog instead of
	 * leaving.
	 */
	boolean valueChanged = false;
	/**
	 * Kept across onCreateView so the same inflated view, with its grids and tags, is reused when
	 * the fragment returns from the back stack.
	 */
	View v = null;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();
		fragment_enter_time = System.currentTimeMillis();
		// The database helper is borrowed from the host activity, and the cast means this fragment
		// only works inside HomeActivity.
		dbConnect = ((HomeActivity) thisActivity).dbConnect;
		if(v == null) {
			v = inflater.inflate(R.layout.fragment_new_device_connected1, container, false);
		}
		unbinder = ButterKnife.bind(this, v);
		// The status and navigation bar colours are only changed on API 23 and up.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = thisActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
			window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
		}
		init(v);
		return v;
	}
	
	/**
	 * Hides HomeActivity's bottom bar on every resume, before the framework's own resume handling
	 * runs.
	 */
	@Override
	public void onResume() {
		((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Marks the arguments so that the next init, after coming back to this fragment, skips
		// reloading the header from "data" while data is still set.
		if(getArguments() != null) {
			getArguments().putBoolean("oldInstance", true);
		}
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Wires the click listeners, fills the header and picks a grid, then resets the decision
	 * buttons to their default state on every call. The user/device section is shown again
	 * afterwards only through the "oldInstanceUsers" branch at the end.
	 */
	void init(View v) {
		frmBackArrow.setOnClickListener(new OnClick());
		lblSave.setOnClickListener(new OnClick());
		frmMACHelp.setOnClickListener(new OnClick());
		lblDeviceName.setOnClickListener(new OnClick());
		imgEdit.setOnClickListener(new OnClick());
		
		if(getArguments() != null) {
			// Arguments are filled from "data" on first entry, or when data is not loaded yet.
			// "oldInstance" is set in onPause and "oldInstanceUsers" by handler message 1001.
			if(!getArguments().containsKey("oldInstance") || data == null) {
				// When data is null both tests pass; with data already loaded, a reload happens
				// only when neither flag is present.
				if(!getArguments().containsKey("oldInstanceUsers") || data == null) {
					if(getArguments().containsKey("data")) {
						data = (PendingClientRequestsBean) getArguments().getSerializable("data");
						lblDeviceName.setText(data.client_name);
						lblDeviceId.setText(thisActivity.getResources().getString(R.string.mac_id) + ": " + data.client_id);
						// An empty vendor string is shown as the "unknown" label.
						if (data.vendor.equals("")) {
							lblManufacturer.setText(thisActivity.getResources().getString(R.string.unknown));
						} else {
							lblManufacturer.setText(data.vendor);
						}
						Utilities.logE("NewDeviceConnected screen device_type : " + data.device_type);
						// The image comes from DeviceUtils for the type; the grey circle
						// background is only used behind an empty or "unknown" type.
						imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));
						if (!data.device_type.equals("unknown") && !data.device_type.equals("")) {
							imgDeviceImage.setBackgroundResource(android.R.color.transparent);
						}else {
							imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
						}
						
						// A known type, meaning not empty and not "Others" or "unknown" in any
						// case, is taken as already chosen and goes straight to the users grid.
						// For example, "Others" opens the devices grid so a type must be picked
						// first.
						if (!data.device_type.equals("") && !data.device_type.equalsIgnoreCase("Others") && !data.device_type.equalsIgnoreCase("unknown")) {
							strDeviceType = data.device_type;
							showUsers();
						} else {
							showDevices();
						}
					}
				}
			} else {
				// The image view's tag records which grid was last shown, "users" or "devices".
				// Only the users grid needs rebuilding here because the retained view still holds
				// the devices grid.
				if (imgDeviceImage.getTag() != null && imgDeviceImage.getTag().toString().trim().equals("users")) {
					showUsers();
				}
			}
		}//getArguments() end
		
		// The root view must be focusable in touch mode to receive key events; hardware back is
		// routed through frmBackArrow so it passes the same checks.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one press triggers once; returning true consumes
				// the event.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keCode == KeyEvent.KEYCODE_BACK) {
						frmBackArrow.performClick();
						return true;
					}
				}
				return false;
			}
		});
		lblForgotDevice.setOnClickListener(new OnClick());
		lblUnblockDevice.setOnClickListener(new OnClick());
		//Default States and Configurations of the buttons
		imgEdit.setVisibility(View.GONE);
		lnrUserDevices.setVisibility(View.GONE);
		lblForgotDevice.setVisibility(View.VISIBLE);
		lblUnblockDevice.setVisibility(View.VISIBLE);
		lblDeviceButtonsInfo.setVisibility(View.VISIBLE);
		// Labels depend on the MAC white-listing preference. With it off they read manage or keep
		// unmanaged, and with it on they read allow or do not allow. The decline click uses the
		// same preference to pick approval code 2 or 0.
		if (!ApplicationPreferences.getMACWhiteListing(thisActivity)) {
			lblUnblockDevice.setText(thisActivity.getResources().getString(R.string.manage_this_device));
			lblForgotDevice.setText(thisActivity.getResources().getString(R.string.keep_it_unmanaged));
			lblDeviceButtonsInfo.setText(thisActivity.getResources().getString(R.string.manage_this_device_managing_this_device_will_have_all));
		} else {
			lblUnblockDevice.setText(thisActivity.getResources().getString(R.string.allow_this_device_on_my_network));
			lblForgotDevice.setText(thisActivity.getResources().getString(R.string.do_not_allow));
			lblDeviceButtonsInfo.setText(thisActivity.getResources().getString(R.string.device_will_not_have_access_to_the_Internet));
		}
		//Restore the user selection state
		if (getArguments().containsKey("oldInstanceUsers") && imgDeviceImage.getTag() != null
				&& imgDeviceImage.getTag().toString().trim().equals("users")) {
			// Replaying the lblUnblockDevice click reveals the user/device section and hides the
			// decision buttons, overriding the defaults set just above; showUsers then reloads the
			// list.
			lblUnblockDevice.performClick();
			showUsers();
		}
	}//init end
	
	//Actions
	void actionSave() {
		// Checks run in order: the name must not be blank, then be at least 2 characters after
		// trimming, then a type must be chosen, then a user unless the type is IoT. For example, "
		// A " trims to "A", which has length 1 and gets the length alert.
		if(lblDeviceName.getText().toString().trim().length() == 0) {
			Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_device_name));
		} else if(lblDeviceName.getText().toString().trim().length() < 2) {
			Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters));
		} else if(strDeviceType.equals("")) {
			Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_device_type));
		} else {
			// IoT types may be saved with an empty strUserId. Approval code 1 sends the full
			// device details.
			if(!DeviceUtils.isIotDevice(strDeviceType) && strUserId.equals("")) {
				Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_assign_device_under_user));
			} else
                callingSaveAPI(1);
		}
	}

    //Calling SAVE API
    void callingSaveAPI(int approvalResponse) {
        // The name checks are repeated because the decline button calls this method directly,
        // bypassing actionSave.
        if(lblDeviceName.getText().toString().trim().length() == 0) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_device_name));
        } else if(lblDeviceName.getText().toString().trim().length() < 2) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters));
        } else {
            if (Utilities.haveInternet(thisActivity)) {
                // A single-thread executor runs the tasks strictly in submission order. The
                // loading dialog is posted to the UI thread, then the PUT runs, then the user list
                // is re-inserted into the database, then loading ends. shutdown lets the queued
                // tasks finish but accepts no new ones.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
                            }
                        });
                    }
                });
                executor.submit(new NewClientRequestActionApi(approvalResponse));
                // The user-list refresh runs after the request whatever its outcome.
                executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executor.shutdown();
            } else
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }
    }
	
	/**
	 * Reads every row of tbl_UserList, newest index_id first, into lstUsersBeen and appends an
	 * entry whose user_name is "##add_user##" as the last grid cell.
	 */
	void showUsers() {
		imgDeviceImage.setTag("users");
		lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.who_uses_this_device));
		rytDevices.setVisibility(View.GONE);
		rytUsers.setVisibility(View.VISIBLE);
		
		// The query runs inside a transaction, and the cursor is read after the transaction has
		// ended.
		dbConnect.getWritableDatabase().beginTransaction();
		Cursor cursor;
		try {
			cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
			dbConnect.getWritableDatabase().setTransactionSuccessful();
		} finally {
			dbConnect.getWritableDatabase().endTransaction();
		}
		
		lstUsersBeen.clear();
		for(int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			UsersBean usersBean = new UsersBean();
			usersBean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
			usersBean.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
			usersBean.number_of_devices = cursor.getString(cursor.getColumnIndex("number_of_devices"));
			usersBean.active_hours = cursor.getString(cursor.getColumnIndex("active_hours"));
			usersBean.age_profile = cursor.getString(cursor.getColumnIndex("age_profile"));
			usersBean.filter_mode = cursor.getString(cursor.getColumnIndex("filter_mode"));
			usersBean.profile_picture = cursor.getString(cursor.getColumnIndex("profile_picture"));
			usersBean.internet_status = cursor.getString(cursor.getColumnIndex("internet_status"));
			usersBean.safe_search = cursor.getString(cursor.getColumnIndex("safe_search"));
			usersBean.bed_time = cursor.getString(cursor.getColumnIndex("bed_time"));
			usersBean.work_time = cursor.getString(cursor.getColumnIndex("work_time"));
			usersBean.devices = cursor.getString(cursor.getColumnIndex("devices"));
			lstUsersBeen.add(usersBean);
			// The extra entry and the adapter setup happen only on the last row. With 3 users the
			// list holds 4 entries, the extra one last; with an empty table none of this runs and
			// the grid is left as it was.
			if(i == cursor.getCount() - 1) {
				UsersBean userBean = new UsersBean();
				userBean.user_name = "##add_user##";
				lstUsersBeen.add(userBean);
				if(lstUsersBeen.size() > 0) {
					rvUsers.setVisibility(View.VISIBLE);
					lblNoUsers.setVisibility(View.GONE);
					// The adapter is created once with mHandler, in a 3-column grid; later calls
					// hand it the rebuilt list and refresh it.
					if(deviceSettingsUsersAdapter == null) {
						deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen, mHandler);
						deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, GridLayoutManager.VERTICAL, false);
						rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);
						deviceSettingsUsersAdapter.setListener(this);
						rvUsers.setAdapter(deviceSettingsUsersAdapter);
					} else {
						deviceSettingsUsersAdapter.setListener(this);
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
		cursor.close();
	}
	
	/**
	 * Shows the type grid and hides save until a user is tapped. Types come from DeviceUtils
	 * sorted by upper-cased device_type, so "tv" and "Phone" order as "PHONE" before "TV"; if
	 * sorting throws, the list is used unsorted.
	 */
	void showDevices() {
		imgDeviceImage.setTag("devices");
		lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.select_device_type));
		rytDevices.setVisibility(View.VISIBLE);
		rytUsers.setVisibility(View.GONE);
		lblSave.setVisibility(View.GONE);
		
		lstDeviceImagesBeen.clear();
		lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();
		// Alphabetical Sorting..
		try {
			Collections.sort(lstDeviceImagesBeen, new Comparator<DeviceImagesBean>() {
				@Override
				public int compare(DeviceImagesBean lhs, DeviceImagesBean rhs) {
					return lhs.device_type.toUpperCase().compareTo(rhs.device_type.toUpperCase());
				}
			});
		} catch (Exception e) {}
		if (lstDeviceImagesBeen.size() > 0) {
			rvDevices.setVisibility(View.VISIBLE);
			lblNoDevices.setVisibility(View.GONE);
			if (deviceSettingsDevicesAdapter == null) {
				deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen, mHandler);
				// NEW_CLIENT_REQUEST is the adapter mode used for this screen.
				deviceSettingsDevicesAdapter.setAdapterType(DeviceSettingsDevicesAdapter.NEW_CLIENT_REQUEST);
				deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, GridLayoutManager.VERTICAL, false);
				rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);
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
	
	void enableSaveButton() {
		lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
	}
	
	/**
	 * One listener class is shared by all the buttons and dispatches on the clicked view's id.
	 */
	class OnClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			Executors.newSingleThreadExecutor();
			switch(v.getId()) {
				// If HomeActivity's info panel is showing, back does nothing; an exception from
				// that check is ignored and handling continues. With unsaved changes a confirm
				// dialog replaces popping the back stack.
				case R.id.frmBackArrow:
					Utilities.hideSoftKeyboard(thisActivity);
					try {
						boolean rectLocalContactInfoBottomShowing = ((HomeActivity) thisActivity).checkInfoIsShowing();
						if(rectLocalContactInfoBottomShowing) {
							return;
						}
					} catch (Exception e) {}
					if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())){
						if(valueChanged) {
							actionValuesChanged();
							return;
						}
						thisActivity.getFragmentManager().popBackStack();
					}
					break;
				case R.id.lblSave:
					// Internet is checked again here, with a different alert text from the one in
					// callingSaveAPI.
					if(Utilities.haveInternet(thisActivity)) {
                    Utilities.hideSoftKeyboard(thisActivity);
						actionSave();
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
					}
					break;
				case R.id.imgEdit:
					// Enables the name field, puts the cursor at its end, opens the keyboard and
					// hides the edit icon.
					lblDeviceName.setEnabled(true);
					lblDeviceName.requestFocus();
					lblDeviceName.setSelection(lblDeviceName.length());
					Utilities.openSoftKeyboard(thisActivity);
					imgEdit.setVisibility(View.GONE);
					break;
				case R.id.frmMACHelp:
					((HomeActivity)thisActivity).showPopup((View)v.getParent(), res.getString(R.string.pop_upmacId_help));
					break;
				// Accepting only reveals the user/device section and the edit icon; no request is
				// sent until save.
				case R.id.lblUnblockDevice:
					Utilities.hideSoftKeyboard(thisActivity);
					lnrUserDevices.setVisibility(View.VISIBLE);
					lblUnblockDevice.setVisibility(View.GONE);
					lblForgotDevice.setVisibility(View.GONE);
					lblDeviceButtonsInfo.setVisibility(View.GONE);
					imgEdit.setVisibility(View.VISIBLE);
					break;
				case R.id.lblForgotDevice:
					// Declining needs no type or user: code 2 is sent when white-listing is off
					// and code 0 when it is on.
					if (!ApplicationPreferences.getMACWhiteListing(thisActivity)) {
						callingSaveAPI(2);
					} else {
						callingSaveAPI(0);
					}
					break;
			}
		}
	}
	
	//Data Update Tasks
	class NewClientRequestActionApi implements Runnable {
		String strResponse = "";
		String status = "";
		String message = "";
		/**
		 * Code 1 means accept; any other code sends a reduced parameter set.
		 */
		int approval_response = 1;
        private NewClientRequestActionApi(int approval_response){
			this.approval_response = approval_response;
        }
		@Override
		public void run() {
			try {
				// The URL is the API server, then the new-client-requests path, then "/" and this
				// phone's device id from preferences.
				String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL)
						+ thisActivity.getResources().getString(R.string.new_client_requests_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
				ArrayList<FormDataModel> parameters = new ArrayList<>();
				// Code 1 also sends user_id, device_type and manufacturer. Other codes send only
				// name, request_id and the code, so declining with white-listing off sends
				// approval_response "2".
				if (approval_response == 1){
					parameters.add(new FormDataModel("name", lblDeviceName.getText().toString().trim()));
					parameters.add(new FormDataModel("request_id", data.request_id));
					parameters.add(new FormDataModel("approval_response", approval_response + ""));
					parameters.add(new FormDataModel("user_id", strUserId));
					parameters.add(new FormDataModel("device_type", strDeviceType));
					parameters.add(new FormDataModel("manufacturer", data.vendor));
				}else{
					parameters.add(new FormDataModel("name", lblDeviceName.getText().toString().trim()));
					parameters.add(new FormDataModel("request_id", data.request_id));
					parameters.add(new FormDataModel("approval_response", approval_response + ""));
				}
				ArrayList<FormDataModel> headers = new ArrayList<>();
				headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
				headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
				headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
				
				// Uses 15-second connect, write and read timeouts, and the request is a PUT with a
				// form body.
				OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
				httpHelper.setConnectionTimeout(15);
				httpHelper.setWriteTimeout(15);
				httpHelper.setReadTimeout(15);
				httpHelper.setApiUrl(API_SERVER_URL);
				httpHelper.setHeaders(headers);
				httpHelper.setParameters(parameters);
				httpHelper.setMediaType(MultipartBody.FORM);
				httpHelper.setMethod("put");
				strResponse = httpHelper.execute();
				
				// A reply that is not JSON throws into the catch below and shows the timed-out
				// toast.
				JSONObject statusObj = new JSONObject(strResponse);
				if(statusObj.has("status")) {
					status = statusObj.getString("status");
					if(statusObj.has("message")) {
						message = statusObj.getString("message");
					}
					// On "ok", the device details for client_id are fetched and the cached
					// notification is pruned on separate executors. The UI thread then sets the
					// application-wide managed flag and pops this fragment, while the outer
					// executor's last task ends the loading dialog.
					if(status.equals("ok")) {
						str_status = status;
						
						try {
							//Devices List Details Insert Task
							ExecutorService executorService = Executors.newSingleThreadExecutor();
							executorService.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.client_id));
							executorService.shutdown();
						} catch (Exception e) {
						}
						
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.submit(new NotificationListOfflineDataTask());
						executor.shutdown();
						
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GryphonApplication.getInstance();
								GryphonApplication.isNewDeviceConnectedIsManaged = true;
								thisActivity.getFragmentManager().popBackStack();
							}
						});
					} else {
						// On a failure status the loading dialog is ended here. An alert follows
						// only when there is no custom_error_code and the fragment is still
						// attached.
						MessageProgress.endLoading(thisActivity);
						if (!statusObj.has("custom_error_code")) {
						if (isAdded()) {
								thisActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// "device not reachable" sets the dashboard flag and opens
										// the offline screen; any other message is passed through
										// checkForTokenInvalidMsg before it is shown.
										if (message.equals("device not reachable")) {
											ApplicationPreferences.setDashBoardApi(thisActivity, true);
											((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
										} else {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String displayedMessage = Utilities.checkForTokenInvalidMsg(message);
                                                    Utilities.showAlert(thisActivity, displayedMessage);
                                                }
                                            });
										}
									}
								});
							}
						}
					}
				} else {
					// A reply without a "status" key only shows a toast.
					thisActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
						}
					});
				}
			} catch(Exception e) {
				// Any exception, including network and JSON errors, ends in the timed-out toast.
				e.printStackTrace();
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
	 * Reads the cached pending-notifications reply from tbl_OfflineCache, finds the group whose
	 * "key" equals data.type, and drops entries with this request_id. It writes the JSON back with
	 * CONFLICT_REPLACE and a fresh insert_time. JSONArray.remove needs API 19, hence the KITKAT
	 * target.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	class NotificationListOfflineDataTask implements Runnable {
		
		String strResponse = "";
		
		@Override
		public void run() {
			
			Cursor cursor = null;
			try {
				String uniqueId = thisActivity.getResources().getString(R.string.pending_notifications_api);
				dbConnect.getWritableDatabase().beginTransaction();
				try {
					// The cache row is looked up by the unique_id taken from the
					// pending_notifications_api resource string.
					cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + uniqueId + "'", null);
					dbConnect.getWritableDatabase().setTransactionSuccessful();
				} finally {
					dbConnect.getWritableDatabase().endTransaction();
				}
				
				if(cursor.getCount() > 0) {
					cursor.moveToNext();
					strResponse = cursor.getString(cursor.getColumnIndex("data"));
					JSONObject statusObj = new JSONObject(strResponse);
					if(statusObj.has("status")) {
						String status = statusObj.getString("status");
						if(status.equals("ok")) {
							if(statusObj.has("data")) {
								JSONArray array = statusObj.getJSONArray("data");
								for(int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									if(obj.has("key")) {
										if(obj.getString("key").equals(data.type)) {
											JSONArray value = obj.getJSONArray("value");
											for(int j = 0; j < value.length(); j++) {
												JSONObject values = value.getJSONObject(j);
												if(values.getString("request_id").equals(data.request_id)) {
													// Stepping j back after a removal makes the loop
													// look again at the element that slid into the freed
													// slot. Removing index 1 of 3, for example,
													// re-checks the new index 1; the cache row is
													// rewritten after each removal.
													value.remove(j);
													j--;
													//to update the response into the tbl_OfflineCache
													ContentValues cValue = new ContentValues();
													cValue.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
													cValue.put("data", statusObj + "");
													cValue.put("insert_time", String.valueOf(System.currentTimeMillis()));
													try {
														dbConnect.getWritableDatabase().beginTransaction();
														try {
															dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValue, SQLiteDatabase.CONFLICT_REPLACE);
															dbConnect.getWritableDatabase().setTransactionSuccessful();
														} finally {
															dbConnect.getWritableDatabase().endTransaction();
														}
													} catch(Exception e) { e.printStackTrace(); }
												}
											}//end of loop value.length
										}
									}
								}//end of loop for(int i = 0; i < array.length(); i++) {
							}//end of statusObj.has("data")
						}//end of status.equals("ok")
					}//end of statusObj.has("status")
				}//end of cursor
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed even when parsing or the rewrite fails.
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	//To Save changes
	void actionValuesChanged() {
		// The dialog's yes action runs aprocSaveChanges and its no action runs bprocSaveChanges.
		try {
			new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
					thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), this.aprocSaveChanges(), this.bprocSaveChanges());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Runnable aprocSaveChanges() {
		return new Runnable() {
			@Override
			public void run() {
				// Replays the save click, so the internet check and validation still apply.
				lblSave.performClick();
			}
		};
	}
	
	public Runnable bprocSaveChanges() {
		return new Runnable() {
			@Override
			public void run() {
				// Clearing the flag first lets the replayed back click pop the fragment instead of
				// reopening this dialog.
				valueChanged = false;
				frmBackArrow.performClick();
			}
		};
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, including 1001, marks the screen as changed.
			valueChanged = true;
			switch(msg.what) {
				// Records that the users grid was used, so init can restore it when the view is
				// rebuilt.
				case 1001:
					if(getArguments() != null) {
						getArguments().putBoolean("oldInstanceUsers", true);
					}
					break;
				// Single selection in the users grid: the previously selected row is remembered,
				// only the tapped row is marked "yes", and its user_id becomes strUserId. For
				// example, with row 0 selected and row 2 tapped, rows 0 and 2 are refreshed.
				case Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION:
					Bundle bundle = (Bundle) msg.obj;
					if(bundle.containsKey("position")) {
						int position = bundle.getInt("position");
						strUserId = "" + lstUsersBeen.get(position);
						for(int i = 0; i < lstUsersBeen.size(); i++) {
							UsersBean userBean = lstUsersBeen.get(i);
							if(userBean.selected.equals("yes")) {
								user_list_old_position = i;
							}
							if(i == position) {
								userBean.selected = "yes";
								strUserId = userBean.user_id;
							} else {
								userBean.selected = "no";
							}
						}
						Utilities.hideSoftKeyboard(thisActivity);
						deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
						deviceSettingsUsersAdapter.notifyItemChanged(position);
					}
					break;
				// Same single selection for types. The chosen type also replaces the header image,
				// and an IoT type saves at once while any other type moves on to the users grid.
				case Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION:
					Bundle bundle1 = (Bundle) msg.obj;
					if(bundle1.containsKey("position")) {
						int position = bundle1.getInt("position");
						for(int i = 0; i < lstDeviceImagesBeen.size(); i++) {
							DeviceImagesBean deviceBean = lstDeviceImagesBeen.get(i);
							if(deviceBean.selected.equals("yes")) {
								device_list_old_position = i;
							}
							if(i == position) {
								deviceBean.selected = "yes";
								strDeviceType = deviceBean.device_type;
								thisActivity.runOnUiThread(new Runnable() {
									public void run() {
										imgDeviceImage.setBackgroundResource(android.R.color.transparent);
										imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(strDeviceType));
									}
								});
							} else {
								deviceBean.selected = "no";
							}
						}
						deviceSettingsDevicesAdapter.notifyItemChanged(device_list_old_position);
						deviceSettingsDevicesAdapter.notifyItemChanged(position);
					}
					Utilities.hideSoftKeyboard(thisActivity);
					if(DeviceUtils.isIotDevice(strDeviceType)) {
						actionSave();
					} else {
						showUsers();
					}
					break;
			}
		}
	};
	
	@Override
	public void OnUserClick(UsersBean usersBean) {
		// The save button, hidden by showDevices, appears once a user is tapped.
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lblSave.setVisibility(View.VISIBLE);
			}
		});
	}
}
