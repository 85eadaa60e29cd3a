/*
 * Runs the app's start-up screen. onCreate closes any extra copy that is not the root of its task,
 * stores the current FCM token and calls init. init resets session preferences and removes expired
 * pause entries. It then queues DbCreationTask first on a single-thread executor, so later work
 * finds the tables. If no device ID is stored, MainActivity opens after 2 seconds; otherwise user
 * and device list tasks start and GetFeaturesListTask fetches and caches the feature list. Each
 * path ends in moveToMainActivity, including the one where three fetch attempts fail through
 * RetryAndShowError.
 */
package com.vallafen.gryphon.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.tasks.GetSupportDetailsTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SplashActivity is the first activity of the application. It prepares the local database and
 * preferences, then opens the MainActivity.
 */
public class SplashActivity extends ParentActivity {

	/**
	 * Set to this instance in onCreate; the background runnables use it to reach preferences,
	 * resources and runOnUiThread.
	 */
	Activity thisActivity;
	/**
	 * Counts retries of the feature-list request. RetryAndShowError raises it to 2 at most, then
	 * resets it to 0, so one round makes at most three attempts.
	 */
	int getFeaturesListFail =0;
	Resources res;
	/**
	 * Copied from ParentActivity in init; every task in this class reads it, so they must only
	 * start after init has set it.
	 */
	public DatabaseConnection dbConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Close this instance if it is not the root of its task
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Zero animation resources switch off the transition animation for this screen.
		overridePendingTransition(0, 0);
		try
		{
			// isTaskRoot is false when this activity starts on top of an existing task.
			// super.onCreate is still called before finish, because Android throws if an
			// activity's onCreate skips it.
			if ( !isTaskRoot() )
			{
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		}
		catch (Exception e)
		{
		}

		// Reached only on the normal path, so super.onCreate runs once on each path.
		super.onCreate(savedInstanceState);

		thisActivity = SplashActivity.this;
		// The token is read again and saved on every launch, so the stored value follows the
		// Firebase instance.
		ApplicationPreferences.setFCMDeviceToken(thisActivity, FirebaseInstanceId.getInstance().getToken());
		Utilities.logI("FCM TOKEN: " + ApplicationPreferences.getFCMDeviceToken(thisActivity));
		Utilities.logI("SplashActivity FCM token length : "+ApplicationPreferences.getFCMDeviceToken(thisActivity).length());

		try
		{
			//Creating a TimeZone object with default timezone
			TimeZone defaultTimeZone = TimeZone.getDefault();
			//Returning the Non DST timezone
			String tzShortName = defaultTimeZone.getDisplayName(false, TimeZone.SHORT);
			//Returning the timezone ID
			String tzID = defaultTimeZone.getID();
			// Only logs the time zone; any failure is ignored and start-up continues.
			Utilities.logI("TimeZone : " + tzShortName + "       Timezon id : " + tzID);
		}
		catch (Exception e)
		{
		}

		try
		{
			// Only picks a log label from the configured server URL; behaviour does not depend on
			// it.
			if(thisActivity.getResources().getString(R.string.API_SERVER_URL).contains("-api."))
				Utilities.logI("App is linked to PS");
			else
				Utilities.logI("App is linked to SS");
		}
		catch (Exception e)
		{
		}

		res = this.getResources();

		// lock the screen orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// functions call to inflate the layout of the splash screen
		setContentView(R.layout.activity_splash);
		// Binding has to follow setContentView, because views are looked up in the inflated
		// layout.
		ButterKnife.bind(thisActivity);

		//function call to initialize the preferences, database and background tasks
		init();
	}

	/**
	 * <h1>init() function</h1> This function initializes all the global elements declared to be used
	 * in all over the class.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	void init()
	{
		try
		{
			// thisActivity is this object, so the cast reads this activity's own inherited
			// dbConnect. If that fails, dbConnect stays null and later database calls fail inside
			// their own catch blocks.
			dbConnect = ((ParentActivity) thisActivity).dbConnect;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Each launch sets these preference flags to true, the app-list value to empty,
		// pause-in-progress to false and the screen-lock time to -1. This stops state from the
		// previous session from carrying over.
		ApplicationPreferences.setDashBoardApi(thisActivity, true);
		ApplicationPreferences.setDashBoardInfoApi(thisActivity, true);
		ApplicationPreferences.setDashBoardUpdateApi(thisActivity, true);
		ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
		ApplicationPreferences.setNetworkDataApi(thisActivity, true);

		ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, true);

		ApplicationPreferences.setAdminApi(thisActivity, true);
		ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, "");
		ApplicationPreferences.setDevicesListDbInsertTask(thisActivity, true);
		ApplicationPreferences.setMalwareRequestApi(thisActivity, true);
		ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
		ApplicationPreferences.setBgTimeScreenLock(thisActivity, -1L);
		// Static flag, so it is reset here or it would keep its value for as long as the process
		// lives.
		GryphonApplication.isSpeedTestDone=false;

		try
		{
			// The stored time is in seconds, matching currentTimeMillis / 1000. Example: stored
			// 1000, now 1200 gives 0; if now equals the stored time, the value is kept.
			long delayedTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
			if (delayedTime > 0)
			{
				long currentTime = System.currentTimeMillis() / 1000;
				Utilities.logI("SplashActivity checking Dashboard delayed pause time is greater than current time : " +
						              "Delayed Pause time " + delayedTime + "   currentTime   " + currentTime);

				if (currentTime > delayedTime)
				{
					ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0L);
				}
			}
		}
		catch (Exception ex)
		{

		}
		try
		{
			// The stored value is a JSON array of objects, each with a pause_time in seconds;
			// expired entries are dropped and the rest written back. If parsing fails or
			// pause_time is missing, the write-back is skipped and the stored string stays as it
			// was.
			JSONArray jsonArray = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
			long currentTime = System.currentTimeMillis() / 1000;
			if (jsonArray.length() > 0)
			{
				Utilities.logI("SplashActivity checking Userlevel delayed pause time is greater than current time : " +
						               jsonArray + "   currentTime   " + currentTime);
			}
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				long delayedTime = jsonObject.getLong("pause_time");
				if ( currentTime > delayedTime )
				{
					// JSONArray.remove needs API 19, hence the TargetApi(KITKAT) on init. Example:
					// entries with pause_time 100 and 200 at currentTime 150. Index 0 is removed,
					// i drops to -1 and becomes 0 again, and the 200 entry is kept.
					jsonArray.remove(i);
					// stay on the same index, the next entry has moved into it
					i--;
				}
			}
			ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArray.toString());
		}
		catch (Exception ee)
		{
		}

		try
		{
			// Same pruning as the user-level list, applied to the device-level pause list.
			JSONArray jsonArray = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
			long currentTime = System.currentTimeMillis() / 1000;

			if (jsonArray.length() > 0)
			{
				Utilities.logI("SplashActivity checking Devicelevel delayed pause time is greater than current time : " +
						               jsonArray + "   currentTime   " + currentTime);
			}
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				long delayedTime = jsonObject.getLong("pause_time");
				if ( currentTime > delayedTime )
				{
					jsonArray.remove(i);
					// stay on the same index, the next entry has moved into it
					i--;
				}
			}
			ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArray.toString());
		}
		catch (Exception ee)
		{
		}


		Utilities.checkFor5MinforUpdateNow(thisActivity);

		// DbCreationTask goes first on this single-thread executor, so everything submitted to it
		// later runs only after the tables and columns exist. That includes the navigation
		// runnable, GetFeaturesListTask and GetSupportDetailsTask, which write to tbl_OfflineCache.
		ExecutorService _thread_dbcreation = Executors.newSingleThreadExecutor();
		_thread_dbcreation.submit(new DbCreationTask());
		_thread_dbcreation.submit(new GetSupportDetailsTask(thisActivity));

		// With no stored device ID there is nothing to fetch, so MainActivity opens once the
		// database tasks ahead in the queue finish.
		if(ApplicationPreferences.getDeviceID(thisActivity).equals(""))
		{
			_thread_dbcreation.submit(new Runnable()
			{
				@Override
				public void run()
				{
					// new Handler() with no arguments needs a Looper on the current thread, and
					// this executor thread has none, so it is created on the UI thread.
					thisActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Waits 2000 ms before navigating, while the splash layout stays on
							// screen.
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// Already on the main thread here, so runOnUiThread runs the
									// navigation at once.
									thisActivity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Utilities.showActivity(thisActivity, MainActivity.class);
										}
									});
								}
							}, 2000);
						}
					});
				}
			});
		}
		else if (!ApplicationPreferences.getDeviceID(thisActivity).equals(""))
		{
			// These two tasks get their own executors. They run in parallel with each other and
			// are not ordered after DbCreationTask.
			ExecutorService _thread_user_db_insert = Executors.newSingleThreadExecutor();
			_thread_user_db_insert.submit(new UserListDbInsertTask(thisActivity,dbConnect));
			_thread_user_db_insert.shutdown();


			ExecutorService _task_get_devic_list = Executors.newSingleThreadExecutor();
			_task_get_devic_list.submit(new GetDeviceListForAccountTask(thisActivity,dbConnect));
			_task_get_devic_list.shutdown();

			// Queued behind DbCreationTask and GetSupportDetailsTask, so it runs after both
			// finish.
			_thread_dbcreation.submit(new GetFeaturesListTask());
		}
		// shutdown takes no new tasks but lets the queued ones finish, after which the worker
		// thread ends.
		_thread_dbcreation.shutdown();
	}

	/**
	 * Sends a GET request for the device's feature list with auth headers and 20-second timeouts.
	 * A reply with status "ok" is cached whole in tbl_OfflineCache and navigation follows; any
	 * other reply or any exception goes to RetryAndShowError.
	 */
	class GetFeaturesListTask implements Runnable
	{

		/**
		 * Each retry creates a new instance, so these fields start empty on every attempt.
		 */
		String strResponse = "", status = "", message = "",api_command="";
		boolean cancelTask = false;
		/**
		 * Once cancelTask is true, run returns before the request is sent and nothing further
		 * happens.
		 */
		private void setCancel(boolean shouldCancel)
		{
			cancelTask = shouldCancel;
		}

		@Override
		public void run()
		{
			String apiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
			api_command = thisActivity.getResources().getString(R.string.feature_list);
			// The parts are joined with no separator. Example: server "S", command "C" and device
			// ID "D" give "SCD", so the resource strings must carry any needed slashes.
			String apiUrl = apiServerUrl + api_command + ApplicationPreferences.getDeviceID(thisActivity);

			try
			{
				ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();

				ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
				headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
				headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
				headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
				headers.add(new FormDataModel("device_type", "android"));
				headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

				OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
				httpHelper.setConnectionTimeout(20);
				httpHelper.setWriteTimeout(20);
				httpHelper.setReadTimeout(20);
				httpHelper.setApiUrl(apiUrl);
				httpHelper.setHeaders(headers);
				httpHelper.setParameters(params);
				httpHelper.setMediaType(MultipartBody.FORM);
				httpHelper.setMethod("get");
				if (cancelTask)
				{

					return;
				}
				// Blocks this executor thread until the reply arrives or a timeout throws.
				strResponse = httpHelper.execute(); // this will return a String response
				// A body that is not JSON throws JSONException, which takes the catch path with an
				// empty message.
				JSONObject jsonResponse = new JSONObject(strResponse);
				if (jsonResponse.has("status"))
				{
					status = jsonResponse.getString("status");
					if (jsonResponse.has("message"))
					{
						message = jsonResponse.getString("message");
					}
					// Only the exact, case-sensitive string "ok" counts as success.
					if (status.equals("ok"))
					{
						ContentValues values = new ContentValues();
						// The full URL is the key, so CONFLICT_REPLACE overwrites the previous
						// cached row for the same device ID. insert_time holds milliseconds as a
						// string.
						values.put("unique_id", apiUrl);
						values.put("data",strResponse);
						values.put("insert_time",String.valueOf(System.currentTimeMillis()));

						try
						{
							dbConnect.getWritableDatabase().beginTransaction();
							try {
								dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache",null,values,SQLiteDatabase.CONFLICT_REPLACE);
								dbConnect.getWritableDatabase().setTransactionSuccessful();
							} finally {
								// Ending in finally closes the transaction even if the insert
								// throws; such errors are only printed.
								dbConnect.getWritableDatabase().endTransaction();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// Navigation happens whether or not the cache write succeeded.
						moveToMainActivity();
					}
					else
					{
						RetryAndShowError(apiUrl,message);
					}
				}
				else
					RetryAndShowError(apiUrl,message);
			}
			catch (Exception e)
			{
				RetryAndShowError(apiUrl,"");
			}

		}
	}

	/**
	 * Called from the fetch task's thread. It retries the fetch, or after the third failure resets
	 * the counter and counts cached rows for uniqueId; both outcomes and any query error end in
	 * moveToMainActivity.
	 */
	void RetryAndShowError(String uniqueId,String msg)
	{

		// Trace: first failure 0 becomes 1 and retries, second failure 1 becomes 2 and retries,
		// third failure fails the check and goes to the else branch.
		if (getFeaturesListFail < 2)
		{
			getFeaturesListFail++;
			// The retry starts at once on a new executor, with no delay between attempts.
			ExecutorService _thread_get_features = Executors.newSingleThreadExecutor();
			_thread_get_features.submit(new GetFeaturesListTask());
			_thread_get_features.shutdown();
		}
		else
		{
			// Reset so a later round of failures gets its two retries again.
			getFeaturesListFail =0;
			try
			{
				dbConnect.getWritableDatabase().beginTransaction();
				Cursor cursor;
				try {
					cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache " +
							                                                         "where unique_id = ?", new String[]{uniqueId});
					dbConnect.getWritableDatabase().setTransactionSuccessful();
				} finally {
					dbConnect.getWritableDatabase().endTransaction();
				}
				// The rows are read here, after the transaction has already ended.
				int count = cursor.getCount();
				cursor.close();

				if(count>0)
				{
					moveToMainActivity();
				}
				else
				{
					moveToMainActivity();
				}
			}
			catch (Exception e)
			{
				moveToMainActivity();
			}
		}
	}
	/**
	 * <h1>DbCreationTask</h1> This class object creates the local tables and adds missing columns.
	 */
	class DbCreationTask implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				DatabaseConnection dbConnection = dbConnect;
				// IF NOT EXISTS makes this a no-op for an existing table, so columns listed here
				// only reach new tables. Existing tables gain columns only through the checks
				// below.
				dbConnection.executeUpdate("CREATE TABLE IF NOT EXISTS tbl_UserList (user_id TEXT  NOT NULL PRIMARY KEY," +
						                           "user_name TEXT  NULL," +
						                           "selected TEXT DEFAULT 'no' NULL," +
						                           "number_of_devices TEXT  NULL," +
						                           "active_hours TEXT  NULL," +
						                           "age_profile TEXT  NULL," +
						                           "filter_mode TEXT  NULL," +
						                           "profile_picture TEXT  NULL," +
						                           "internet_status TEXT  NULL," +
						                           "safe_search TEXT  NULL," +
						                           "youtube_safe_search TEXT  NULL," +
								"bed_time TEXT  NULL," +
								"work_time TEXT  NULL," +
								"devices TEXT  NULL)");

				// Each check adds a column only if it is missing, so rerunning the task from
				// moveToMainActivity does nothing more. If one ALTER throws, the outer catch skips
				// every later step, including creating tbl_OfflineCache and tbl_DevicesList.
				if (!existsColumnInTable(dbConnect, "tbl_UserList", "is_vpn_allowed"))
				{
					Utilities.logV("status column not exist == ");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN is_vpn_allowed TEXT");
				}

				if (!existsColumnInTable(dbConnect, "tbl_UserList", "enable_browsing_history"))
				{
					Utilities.logV("status column not exist == ");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN enable_browsing_history TEXT");
				}

				if (!existsColumnInTable(dbConnect, "tbl_UserList", "apps"))
				{
					Utilities.logV("status column not exist == ");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN apps TEXT");
				}

				if (!existsColumnInTable(dbConnect, "tbl_UserList", "index_id"))
				{
					Utilities.logV("status column not exist == ");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN index_id NUMERIC");
				}

				if (!existsColumnInTable(dbConnect, "tbl_UserList", "today_schedule"))
				{
					Utilities.logV("status column not exist == today_schedule");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN today_schedule TEXT");
				}

				if (!existsColumnInTable(dbConnect, "tbl_UserList", "timeInMinutes"))
				{
					Utilities.logV("status column not exist == timeInMinutes");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN timeInMinutes TEXT");
				}

				if (!existsColumnInTable(dbConnect, "tbl_UserList", "dayId"))
				{
					Utilities.logV("status column not exist == dayId");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN dayId TEXT");
				}

				if (!existsColumnInTable(dbConnect, "tbl_UserList", "screentime"))
				{
					Utilities.logV("status column not exist == screentime");
					dbConnect.executeUpdate("ALTER TABLE tbl_UserList ADD COLUMN screentime TEXT");
				}

				// unique_id is the primary key, which lets the CONFLICT_REPLACE insert in
				// GetFeaturesListTask replace rows by URL.
				dbConnection.executeUpdate("CREATE TABLE IF NOT EXISTS tbl_OfflineCache (unique_id TEXT  NOT NULL PRIMARY KEY," +
						                           "data TEXT  NULL," +
						                           "insert_time TEXT  NULL)") ;

				dbConnection.executeUpdate("CREATE TABLE IF NOT EXISTS tbl_DevicesList (device_id TEXT  NOT NULL PRIMARY KEY," +
						                           "user_id TEXT  NULL," +
						                           "device_name TEXT  NULL," +
						                           "device_type TEXT  NULL," +
						                           "manufacturer TEXT NULL," +
						                           "ip_address TEXT  NULL," +
						                           "last_seen TEXT  NULL," +
						                           "internet_status TEXT  NULL," +
						                           "category TEXT NULL," +
						                           "user_name TEXT  NULL," +
						                           "vendor TEXT  NULL," +
						                           "static_ip TEXT  NULL," +
						                           "isStaticIP TEXT  NULL," +
						                           "port_forwarding TEXT  NULL," +
						                           "intrusion_monitoring TEXT  NULL," +
						                           "column2 TEXT  NULL)")  ;

				// Same add-if-missing step for tbl_DevicesList.
				if (!existsColumnInTable(dbConnect, "tbl_DevicesList", "homebound"))
				{
					Utilities.logV("status column not exist == ");
					dbConnect.executeUpdate("ALTER TABLE tbl_DevicesList ADD COLUMN homebound TEXT");
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads only the column layout of the table, with no rows. The table name is put straight into
	 * the SQL, and the callers pass fixed names.
	 */
	public boolean existsColumnInTable(DatabaseConnection dbConnect, String tableName, String columnToCheck)
	{
		Cursor cursor = null;
		try
		{
			// Query no rows, only the column layout is needed
			cursor = dbConnect.executeQuery("SELECT * FROM " + tableName + " LIMIT 0");
			// getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
			return cursor.getColumnIndex(columnToCheck) != -1;
		}
		catch (Exception ex)
		{
			Utilities.logV("When checking whether a column exists in the table, an error occurred: " + ex.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Reached only when the query throws, for example when the table does not exist, so that
		// case also reports the column as missing.
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}


	@Override
	protected void onDestroy()
	{
		Utilities.logV("inside ondestroy SpashActivity");
		super.onDestroy();
	}


	/**
	 * Orientation is locked to portrait in onCreate; this override only passes the change to
	 * super.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Callers run on background threads. DbCreationTask runs first on a fresh executor, so the
	 * schema exists before navigation even on the retry path; then the UI thread waits 100 ms and
	 * starts MainActivity.
	 */
	void moveToMainActivity()
	{
		ExecutorService _thread_dbcreation = Executors.newSingleThreadExecutor();
		_thread_dbcreation.submit(new DbCreationTask());
		_thread_dbcreation.submit(new Runnable()
		{
			@Override
			public void run()
			{
				thisActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Created on the UI thread, so the Handler binds to the main Looper and
						// the delayed runnable runs there.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								thisActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										Utilities.showActivity(thisActivity, MainActivity.class);
									}
								});
							}
						}, 100);
					}
				});
			}
		});
		// Lets both queued runnables finish, then ends the executor's thread.
		_thread_dbcreation.shutdown();
	}

}
