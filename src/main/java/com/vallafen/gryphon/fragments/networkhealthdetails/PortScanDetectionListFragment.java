/*
 * Shows the port scan detections recorded for the current device and lets the user delete them
 * all. onCreateView binds the views, and init then queues work on a single-thread executor: show a
 * loading indicator, render the cached response from tbl_OfflineCache, optionally fetch the live
 * list (which re-renders and re-caches it), then hide the indicator. Both the cached and live
 * paths go through processPortScanDetectionJson, which parses the "devices" array and posts the
 * screen update to the main thread. Delete All asks for confirmation, then calls the server; on
 * "ok" it rewrites the cached list and the cached security counter and runs
 * NotificationListDbInsertTask. onPause marks the arguments with "oldInstance" so a later view
 * creation reloads only from cache.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.google.gson.GsonBuilder;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.networkhealth.DelPortScanDetectionAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.PortScanDetectionNotificationBean;
import com.vallafen.gryphon.tasks.NotificationListDbInsertTask;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PortScanDetectionListFragment extends Fragment
{
	@BindView(R.id.frmBackArrow)
	FrameLayout frmBackArrow;
	@BindView(R.id.lblPortScanDeleteAll)
	TextView lblPortScanDeleteAll;
	@BindView(R.id.lblNoPorts)
	TextView lblNoPorts;
	/**
	 * Host Activity cached in onCreateView; the background tasks use it for resources, preferences
	 * and runOnUiThread, so none of them may run before onCreateView.
	 */
	Activity thisActivity;
	Resources res;
	@BindView(R.id.rvPortScan)
	RecyclerView rvPortScan;
	@BindView(R.id.lblPortScanLoading)
	TextView lblPortScanLoading;
	private LinearLayoutManager linearLayoutManager;
	Unbinder unbinder;
	View rootView;
	/**
	 * Both loader tasks are kept so that onPause can raise their cancel flags.
	 */
	private GetPortScanDetectionsOfflineTask getPortScanDetectionsOfflineTask;
	private GetListOfPortScanDetectionTask getListOfPortScanDetectionTask;

	/**
	 * Borrowed from HomeActivity through a cast, so this fragment must be hosted by HomeActivity
	 * or onCreateView throws ClassCastException.
	 */
	DatabaseConnection dbConnect;
	/**
	 * Stays null until the first non-empty list is rendered; after that the same adapter is reused
	 * and given each new list.
	 */
	private DelPortScanDetectionAdapter delPortScanDetectionAdapter = null;
	private PortScanDetectionNotificationBean data = new PortScanDetectionNotificationBean();
	/**
	 * Working buffer refilled by every parse on an executor thread; the main thread only ever sees
	 * a clone of it.
	 */
	private ArrayList<PortScanDetectionNotificationBean> listOfData = new ArrayList<>();

	/**
	 * Passed to DelPortScanDetectionAdapter when the adapter is created.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;

		}
	};
	public PortScanDetectionListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		thisActivity = getActivity();
		res = thisActivity.getResources();
		dbConnect = ((HomeActivity)thisActivity).dbConnect;
		// The view tree is inflated only once per fragment instance, so coming back from the back
		// stack reuses it; ButterKnife still re-binds the fields to it on every call.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_delete_port_scan_detection, container, false);
		}
		unbinder = ButterKnife.bind(this, rootView);

		// Recolours the status and navigation bars only on Android 6.0 (M) and later; older
		// versions keep the Activity's colours.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = thisActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
			window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
		}
		init(rootView);
		return rootView;
	}

	private void init(View v)
	{
		getArgs();
		frmBackArrow.setOnClickListener(new OnClick());
		lblPortScanDeleteAll.setOnClickListener(new OnClick());

		// The root view must be focusable and focused to receive key events, so the BACK key
		// reaches the listener below and is routed through frmBackArrow, giving the same pop as
		// the on-screen arrow.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Only ACTION_DOWN of BACK is consumed; every other event returns false and
				// follows normal handling.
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
		// First entry is when arguments exist and carry no "oldInstance" key: cache plus live
		// fetch. After onPause has set the flag, or when there are no arguments at all, only the
		// cache is read.
		if(getArguments() != null && getArguments().containsKey("oldInstance") == false)
		{
			// One worker thread runs the tasks strictly in submission order, so the cached list
			// appears before the live list replaces it, and the indicator is hidden only after the
			// fetch has finished or failed.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			// show progress
			executor.submit(new Runnable() {
				@Override
				public void run() {
					MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
				}
			});

			// Load cached list first, then fetch live data on first entry
			getPortScanDetectionsOfflineTask = new GetPortScanDetectionsOfflineTask();
			executor.submit(getPortScanDetectionsOfflineTask);

			// Connectivity is tested once, on the calling thread, when the queue is built; without
			// a connection only the cached list is shown.
			if(Utilities.haveInternet(thisActivity)) {
				getListOfPortScanDetectionTask = new GetListOfPortScanDetectionTask();
				executor.submit(getListOfPortScanDetectionTask);
			}

			//hide progress
			executor.submit(new Runnable() {
				@Override
				public void run() {
					MessageProgress.endLoading(thisActivity);
				}
			});
			// shutdown accepts no more tasks but lets the queued ones finish; the thread ends
			// after the last one.
			executor.shutdown();
		}
		else{
			// Later entries skip the network and show only what is in the cache.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(new Runnable() {
				@Override
				public void run() {
					MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
				}
			});
			getPortScanDetectionsOfflineTask = new GetPortScanDetectionsOfflineTask();
			executor.submit(getPortScanDetectionsOfflineTask);
			executor.submit(new Runnable() {
				@Override
				public void run() {
					MessageProgress.endLoading(thisActivity);
				}
			});
			executor.shutdown();
		}
	}

	private void getArgs()
	{
		getArguments();
	}

	/**
	 * Hides HomeActivity's bottom bar while this screen is shown; nothing here makes it visible
	 * again.
	 */
	@Override
	public void onResume() {
		((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
		super.onResume();
	}

	@Override
	public void onPause() {
		// The arguments bundle stays with the fragment, so this flag makes the next onCreateView
		// take the cache-only branch in init.
		if(getArguments() != null) {
			getArguments().putBoolean("oldInstance", true);
		}
		// setCancel only sets a flag. The live task checks it just before sending the request, and
		// the offline task checks it just after its query, so work already past those points
		// carries on.
		if (getListOfPortScanDetectionTask != null){
			getListOfPortScanDetectionTask.setCancel(true);
		}
		if (getPortScanDetectionsOfflineTask != null){
			getPortScanDetectionsOfflineTask.setCancel(true);
		}
		super.onPause();
	}

	/**
	 * One listener class serves both the back arrow and Delete All, choosing the action by view
	 * id.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.frmBackArrow:
					thisActivity.getFragmentManager().popBackStack();
					break;
				case R.id.lblPortScanDeleteAll:
					DialogHandler dialogHandler = new DialogHandler();
					// Both Runnables are built now and handed to the dialog: deleteAllProc runs
					// for "yes" and cancelProc for "no".
					dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.sw_delete_all),
							thisActivity.getResources().getString(R.string.yes),
							thisActivity.getResources().getString(R.string.no),
							deleteAllProc(), cancelProc());
					break;
			}
		}
	}


	/*-------------------------------------------------------------------------
	 * This is function fetch lists of ports from json parse data
	 */
	void processPortScanDetectionJson(String strResponse, boolean isOfflineResponse)
	{
		// Runs on executor threads for both cached and live data. A status missing or other than
		// "ok" (any case) is logged and leaves the screen as it is, as does a missing "data". A
		// missing or empty "devices" array gives an empty list and the "no port scan" message. Any
		// exception is caught and logged, and listOfData may then hold only the items parsed
		// before it.
		try {
			final String status;

			// Cleared first so that the live parse that follows the cached one replaces the list
			// instead of appending to it.
			listOfData.clear();
			JSONObject jsonObject = new JSONObject(strResponse);
			status = jsonObject.has("status") ? jsonObject.getString("status") : "";
			Utilities.logI("Delete Port Scan Detection : Loading delete port scan detection data status : "+status+"  isOffline : "+isOfflineResponse);

			if (status.equalsIgnoreCase("ok"))
			{
				if (jsonObject.has("data")) {
					JSONObject dataObj = jsonObject.getJSONObject("data");

					if (dataObj.has("devices")) {

						JSONArray jsonArray = dataObj.getJSONArray("devices");

						Utilities.logD("Delete Port Scan Detection: Loading data updating on UI ");

						if (jsonArray.length() == 0) {
							// No Json Value Found
						} else {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonData = jsonArray.getJSONObject(i);
								PortScanDetectionNotificationBean data = new PortScanDetectionNotificationBean();
								// Gson builds each bean from the element's JSON text; the bean
								// created on the line before is simply replaced.
								data = new GsonBuilder().create().fromJson(jsonData.toString(), PortScanDetectionNotificationBean.class);
								listOfData.add(data);
							}
						}
					}
					// Snapshot for the main-thread runnable, which runs later while the next parse
					// may already be clearing listOfData; the clone is shallow, so the beans
					// themselves are shared.
					final ArrayList<PortScanDetectionNotificationBean> listOfData_final = (ArrayList<PortScanDetectionNotificationBean> ) listOfData.clone();
					// No view is touched once the fragment is detached from its Activity.
					if (isAdded()) {
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(listOfData_final.size() > 0) {
									lblNoPorts.setVisibility(View.GONE);
									lblPortScanDeleteAll.setVisibility(View.VISIBLE);
									rvPortScan.setVisibility(View.VISIBLE);
									// For example, a cache with 3 devices creates the adapter and
									// layout manager; a live response with 5 then goes through
									// setNewList and notifyDataSetChanged on the same adapter.
									if(delPortScanDetectionAdapter == null) {
										delPortScanDetectionAdapter = new DelPortScanDetectionAdapter(thisActivity, listOfData_final, mHandler);
										linearLayoutManager = new LinearLayoutManager(thisActivity);
										linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
										rvPortScan.setLayoutManager(linearLayoutManager);
										rvPortScan.setAdapter(delPortScanDetectionAdapter);
									}else {
										delPortScanDetectionAdapter.setNewList(listOfData_final);
										delPortScanDetectionAdapter.notifyDataSetChanged();
									}
									rvPortScan.setHasFixedSize(true);
								}else{
									// INVISIBLE keeps the Delete All label's layout space while
									// hiding it; the list is removed with GONE.
									lblPortScanDeleteAll.setVisibility(View.INVISIBLE);
									rvPortScan.setVisibility(View.GONE);
									lblNoPorts.setVisibility(View.VISIBLE);
									lblNoPorts.setText(thisActivity.getResources().getString(R.string.no_port_scan));
								}
							}
						});
					}
				}
			}
			else
				Utilities.logErrors("Delete Port Scan Detection : trying to get a list ports else : " + jsonObject);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Utilities.logErrors("Delete Port Scan Detection : get catch : " + ex.getLocalizedMessage());
		}
	}

	/*--------------------------------------------------------------------------
 * 	function to be called when 'Delete All' button in confirm delete dialog is
 * 	clicked
 */
	public Runnable deleteAllProc()
	{
		// Runs when the user confirms. With a connection it queues the indicator, the delete
		// request and the indicator hide in that order on one thread; without one, nothing is
		// queued.
		return new Runnable()
		{
			@Override
			public void run() {
				ExecutorService executor = Executors.newSingleThreadExecutor();
				if(Utilities.haveInternet(thisActivity))
				{
					executor.submit(new Runnable() {
						@Override
						public void run() {
							MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
						}
					});
					executor.submit(new DeleteAllPortScanDetectionTask());
					executor.submit(new Runnable() {
						@Override
						public void run() {
							MessageProgress.endLoading(thisActivity);
						}
					});
					executor.shutdown();
				}
			}
		};
	}


	/*--------------------------------------------------------------------------
	 * 	function to be called when 'Cancel' button in confirm delete dialog is
	 *  clicked
	 */
	public Runnable cancelProc(){
		// Empty action handed to the dialog for the "no" choice.
		return new Runnable() {
			@Override
			public void run() {

			}
		};
	}



	/*------------------------------------------------------------------------------
	 * 	Get list of Port Scan Detection live data from server and cache it
	 */
	class GetListOfPortScanDetectionTask implements Runnable{

		String strResponse = "", status = "", message="", api_command = "", mode = "";
		/**
		 * Set from onPause through setCancel and read once, just before the request.
		 */
		boolean cancelTask = false;

		private void setCancel(boolean value){
			cancelTask = value;
		}

		@Override
		public void run() {
			try {
				Utilities.logI("Delete Port Scan Detection api calling to get a list ports ");

				// The URL API_SERVER_URL + port_scan_detection_list + "/" + device id is also the
				// cache key used by the offline loader and by UpdatePortScanDataTask, so all three
				// must build it the same way.
				String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				api_command = thisActivity.getResources().getString(R.string.port_scan_detection_list);
				String send_server_url = API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

				ArrayList<FormDataModel> parameters = new ArrayList<>();
				ArrayList<FormDataModel> headers = new ArrayList<>();
				headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
				headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
				OkHttpHelper helper = new OkHttpHelper(thisActivity);
				helper.setConnectionTimeout(15);
				helper.setWriteTimeout(15);
				helper.setReadTimeout(15);
				helper.setApiUrl(send_server_url);
				helper.setHeaders(headers);
				helper.setParameters(parameters);
				helper.setMediaType(MultipartBody.FORM);
				helper.setMethod("get");

				// If cancelled here, strResponse stays "" and new JSONObject("") throws
				// JSONException, which the outer catch swallows; nothing is then rendered, cached
				// or shown.
				if(!cancelTask)
					strResponse = helper.execute();
				JSONObject jsonObject = new JSONObject(strResponse);
				// The response is rendered before its status is checked;
				// processPortScanDetectionJson makes its own status check.
				processPortScanDetectionJson(strResponse,false);
				if(jsonObject.has("status")) {

					status = jsonObject.getString("status");
					if (jsonObject.has("message"))
						message = jsonObject.getString("message");

					Utilities.logI("Delete Port Scan Detection API response status : " + status);
					Utilities.logI("Delete Port Scan Detection API response message : " + message);

					// Only a lowercase "ok" is cached, whereas rendering accepts any case; a
					// response with "OK" would be shown, not cached, and would also raise the
					// alert below.
					if(status.equals("ok")){

						// Add OfflineCache
						ContentValues values = new ContentValues();
						// The row is keyed by the request URL. CONFLICT_REPLACE deletes any
						// existing row that violates a uniqueness constraint before the insert.
						values.put("unique_id", send_server_url);
						values.put("data", ""+strResponse);
						values.put("insert_time", String.valueOf(System.currentTimeMillis()));

						try {
							dbConnect.getWritableDatabase().beginTransaction();
							try {
								dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
								dbConnect.getWritableDatabase().setTransactionSuccessful();
							} finally {
								dbConnect.getWritableDatabase().endTransaction();
							}

						}catch (Exception ex){
							ex.printStackTrace();
						}

					}else{
						// Any non-ok status shows the server's message, after
						// checkForTokenInvalidMsg has processed it.
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
							}
						});
					}
				}else {
					// A response without a status key only gets a failure toast.
					thisActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.delete_psd_update_failed));
						}
					});
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}

	}
		/*-------------------------------------------------------------------------
	 * 	Delete All Port scan Detection from db and UI
	 */
	class DeleteAllPortScanDetectionTask implements Runnable{

		String strResponse = "", status = "", message="", api_command = "";
		/**
		 * Never filled, so it is sent as the JSON array [] together with operation "all".
		 */
		ArrayList<String> requestIds = new ArrayList<>();
		boolean cancelTask=false;

		@Override
		public void run() {
			try {
				Utilities.logI("Port Scan Detection update the current status in the DB offline");
				// Sends a DELETE to API_SERVER_URL + "security-details-delete-all/" + device id
				// with form fields category=port-scan, operation=all and request_ids=[].
				String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				api_command = "security-details-delete-all/";
				String url = API_SERVER_URL + api_command + ApplicationPreferences.getDeviceID(thisActivity);

				JSONArray jsonArray = new JSONArray(requestIds);
				ArrayList<FormDataModel> parameters = new ArrayList<>();
				parameters.add(new FormDataModel("category", "port-scan"));
				parameters.add(new FormDataModel("operation", "all"));
				parameters.add(new FormDataModel("request_ids", jsonArray));

				ArrayList<FormDataModel> headers = new ArrayList<>();
				headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
				headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

				OkHttpHelper helper = new OkHttpHelper(thisActivity);
				helper.setConnectionTimeout(15);
				helper.setWriteTimeout(15);
				helper.setReadTimeout(15);
				helper.setApiUrl(url);
				helper.setHeaders(headers);
				helper.setParameters(parameters);
				helper.setMediaType(MultipartBody.FORM);
				helper.setMethod("delete");

				// There is no cancel check; once started, the request runs to completion.
				strResponse = helper.execute();
				JSONObject jsonObject = new JSONObject(strResponse);

				if (jsonObject.has("status")) {
					status = jsonObject.getString("status");
					if (jsonObject.has("message"))
						message = jsonObject.getString("message");
					Utilities.logI("Delete all port-scan Detection API response status : " + status);

					if (status.equalsIgnoreCase("ok")) {
						// The three follow-up tasks run in order on their own thread. This task
						// returns without waiting for them, so the outer queue can hide the
						// loading indicator before the cache updates are done.
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.submit(new UpdatePortScanDataTask());
						executor.submit(new UpdateSecurityWarningDateBase());
						executor.submit(new NotificationListDbInsertTask(thisActivity,dbConnect));
						executor.shutdown();

						// The success dialog's OK button both dismisses the dialog and pops this
						// screen off the back stack.
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final Dialog dialog = Utilities.getDialog(thisActivity);
								TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader);
								lblHeader.setText(thisActivity.getResources().getString(R.string.psd_delete_all_after_success));
								TextView lblOK = (TextView) dialog.findViewById(R.id.lblOK);
								lblOK.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										thisActivity.getFragmentManager().popBackStack();
									}
								});
								dialog.show();
							}
						});
					} else {
						// A non-ok status shows the server's message, after
						// checkForTokenInvalidMsg has processed it.
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
							}
						});
					}

				}
				else{
					// A response without a status key only gets a failure toast.
					thisActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utilities.showToast(thisActivity,thisActivity.getResources().getString(R.string.port_scan_delete_all_failed));
						}});
				}
			}catch (Exception ex) {
				// Any exception, whether network, parsing or otherwise, is reported with the same
				// request-timed-out alert.
				ex.printStackTrace();
				thisActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
					}
				});
			}
		}
	}

	/*---------------------------------------------------------------------
	 * Clear the cached Port Scan Detection list in the offline DB
	 * when user Delete All
	 */

	class UpdatePortScanDataTask implements Runnable {
		String strResponse = "";
		/**
		 * Suppresses lint's new-API check, which concerns the JSONArray.remove call below.
		 */
		@SuppressLint("NewApi")
		@Override
		public void run() {
			try
			{
				// Instead of deleting the cached row, it rewrites it with an empty "devices"
				// array. The offline loader then parses status "ok" with no devices and shows the
				// "no port scan" message.
				Utilities.logI("Delete all Open Ports Notification remove/delete the data in offline");
				String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				String api_command = thisActivity.getResources().getString(R.string.port_scan_detection_list);
				// Same key as the live fetch writes, so this reaches exactly that cached response.
				String send_server_url = API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

				// The query runs inside a transaction, but the cursor is read only after the
				// transaction has ended.
				dbConnect.getWritableDatabase().beginTransaction();
				Cursor c_osOffline;
				try {
					c_osOffline = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{send_server_url});
					dbConnect.getWritableDatabase().setTransactionSuccessful();
				} finally {
					dbConnect.getWritableDatabase().endTransaction();
				}

				// Only the first matching row is used.
				if(c_osOffline.getCount() > 0)
				{
					c_osOffline.moveToNext();
					strResponse = c_osOffline.getString(c_osOffline.getColumnIndex("data"));
					c_osOffline.close();

					try
					{
						JSONObject jsonObject = new JSONObject(strResponse);
						if (jsonObject.has("status")) {
							final String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								try {
									if (jsonObject.has("data")) {
										JSONObject dataObj = jsonObject.getJSONObject("data");
										// getJSONArray throws when "devices" is missing; the inner
										// catch then leaves the cache unchanged.
										JSONArray jsonArray = dataObj.getJSONArray("devices");
										Utilities.logE("All Port Scan Notifications removed/deleted ");
										// Removing from the end means no remaining element shifts:
										// with 3 entries, indexes 2, 1 and 0 are removed in turn.
										// The array belongs to jsonObject, so serialising
										// jsonObject afterwards gives "devices":[].
										for (int i = jsonArray.length() - 1; i >= 0; i--) {
											jsonArray.remove(i);
										}
										ContentValues values = new ContentValues();
										values.put("unique_id", send_server_url);
										// The whole response is re-serialised, so status and every
										// other field are kept and only the device list is
										// emptied.
										values.put("data", "" + jsonObject);
										values.put("insert_time", String.valueOf(System.currentTimeMillis()));

										try {
											dbConnect.getWritableDatabase().beginTransaction();
											try {
												dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
												dbConnect.getWritableDatabase().setTransactionSuccessful();
											} finally {
												dbConnect.getWritableDatabase().endTransaction();
											}

										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					// With no cached row there is nothing to clear.
					Utilities.logE("Delete all Port Scan Notification database cursor count not greater then zero");
					c_osOffline.close();
				}
			}catch (Exception ex){ex.printStackTrace();}
		}
	}

	/*-----------------------------------------------------------------------
	 *  Reset the port scan detection count in the cached network security state
	 */

	class UpdateSecurityWarningDateBase implements Runnable {
		String strResponse = "", status = "", message="", api_command = "", mode = "";
		@Override
		public void run() {
			try{
				Utilities.logI("Delete Open Port Notification remove/delete the data in offline");
				String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				String api_command = thisActivity.getResources().getString(R.string.network_security_state);
				// Key of the cached network_security_state response, which is separate from the
				// port scan list cache.
				String send_server_url = API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

				dbConnect.getWritableDatabase().beginTransaction();
				Cursor c_osOffline;
				try {
					c_osOffline = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{send_server_url});
					dbConnect.getWritableDatabase().setTransactionSuccessful();
				} finally {
					dbConnect.getWritableDatabase().endTransaction();
				}

				if(c_osOffline.getCount() > 0)
				{
					c_osOffline.moveToNext();
					strResponse = c_osOffline.getString(c_osOffline.getColumnIndex("data"));
					c_osOffline.close();
					try {
						JSONObject jsonObject = new JSONObject(strResponse);
						if (jsonObject.has("status")) {
							status = jsonObject.getString("status");
							if (status.equals("ok")) {
								if (jsonObject.has("data")) {
									JSONObject dataObj = jsonObject.getJSONObject("data");
									// put overwrites the port_scan_detection value or adds it if
									// missing; every other field in "data" is written back
									// unchanged.
									dataObj.put("port_scan_detection", 0);
									ContentValues values = new ContentValues();
									values.put("unique_id", send_server_url);
									values.put("data", "" + jsonObject);
									values.put("insert_time", String.valueOf(System.currentTimeMillis()));
									try {
										dbConnect.getWritableDatabase().beginTransaction();
										try {
											dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
											dbConnect.getWritableDatabase().setTransactionSuccessful();
										} finally {
											dbConnect.getWritableDatabase().endTransaction();
										}

									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}
					}catch (Exception ex){ex.printStackTrace();}
				}
				else{
					Utilities.logE("Delete Open Ports Notification database cursor count not greater then zero");
					c_osOffline.close();
				}
			}catch (Exception ex)
			{Utilities.logI("Delete Open Port Notification remove/delete the data in offline timeout : "+ex.getLocalizedMessage());ex.printStackTrace();}
		}
	}

	/*---------------------------------------------------------------------
	 * 	Get/fetch list of Port Scan Detection live data from offline
	 * 	DB and update to UI
	 */

	class GetPortScanDetectionsOfflineTask implements Runnable
	{
		String strResponse = "";
		/**
		 * Set from onPause through setCancel and checked only once, right after the query.
		 */
		boolean cancelTask=false;

		private void setCancel(boolean value){
			cancelTask = value;
		}

		@Override
		public void run() {

			try {
				Utilities.logI("Delete Port Scan Detection : Loading list of ports data offline");

				String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				String api_command = thisActivity.getResources().getString(R.string.port_scan_detection_list);
				// Must match the key that GetListOfPortScanDetectionTask writes, or the cache is
				// never found.
				String send_url = API_SERVER_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

				dbConnect.getWritableDatabase().beginTransaction();
				Cursor c_osOffline;
				try {
					c_osOffline = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{send_url});
					// Returning here still runs the finally block, so the transaction ends without
					// being marked successful; since it only read data, nothing is lost.
					if(cancelTask) {
						c_osOffline.close();
						return;
					}
					dbConnect.getWritableDatabase().setTransactionSuccessful();
				} finally {
					dbConnect.getWritableDatabase().endTransaction();
				}

				// With no cached row nothing is parsed, and the screen stays as inflated until the
				// live fetch, if any, fills it.
				if(c_osOffline.getCount() > 0)
				{
					c_osOffline.moveToNext();
					strResponse = c_osOffline.getString(c_osOffline.getColumnIndex("data"));
					// The true flag only changes the log line written by
					// processPortScanDetectionJson.
					processPortScanDetectionJson(strResponse, true);
				}
				c_osOffline.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
