/*
 * Applies a user change to the local tbl_UserList table. The change is either a delete by user ID,
 * or a batch of user records parsed from a server JSON response. For the "delete" type the row for
 * user_id is removed. For the add and edit types each entry in data.users becomes one row. Add
 * inserts or replaces the row and clears devices; edit updates the existing row by user_id. Each
 * row is written in its own transaction, and that transaction commits only if the task has not
 * been cancelled.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.utils.DatabaseConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * inserting users list in db task
 */
public class UserListDbInsertFromStringTask implements Runnable{

	DatabaseConnection dbConnect;
	Activity thisActivity;
	String strResponse = "";
	String status = "";
	String type = "";
	String user_id = "";
	boolean cancelTask = false;
	/**
	 * Copied unchanged into every row written, not derived from the JSON.
	 */
	String timeInMinutes,dayId;
	public UserListDbInsertFromStringTask(Activity thisActivity, DatabaseConnection dbConnect, String strResponse,String type,String user_id,String timeInMinutes,String dayId) {
		
		this.thisActivity = thisActivity;
		this.dbConnect = dbConnect;
		this.strResponse = strResponse;
		this.type = type;
		this.user_id = user_id;
		this.timeInMinutes = timeInMinutes;
		this.dayId = dayId;
	}
	
	private void setCancel(boolean cancelTask) {
		this.cancelTask = cancelTask;
	}

	@Override
	public void run() {
		// The delete path ignores strResponse entirely.
		if (type.equals("delete")) {
			dbConnect.getWritableDatabase().beginTransaction();
			try {
				dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList where user_id = ?", new Object[]{user_id});
				// If cancelled, the transaction ends without success and the delete is rolled
				// back.
				if (!cancelTask) {
					dbConnect.getWritableDatabase().setTransactionSuccessful();
				}
			} finally {
				dbConnect.getWritableDatabase().endTransaction();
			}
			return;
		}
		
		// Edit needs an exact match, but add only needs the type to contain the add marker. A type
		// that contains the marker yet is not exactly equal to it passes here and then takes the
		// update branch below.
		if (!type.equals("UserDetailsFragment.imgEditUser") && !type.contains("UsersFragment.imgAddUser")) {
			return;
		}
		try {
			JSONObject mainObject = new JSONObject(strResponse);
			if (mainObject.has("status")) {
				status = mainObject.getString("status");
				if (status.equals("ok")) {
					if (mainObject.has("data")) {
						
						JSONObject data = mainObject.getJSONObject("data");
						if (data.has("users")) {
							JSONArray dataArray = data.getJSONArray("users");
							
							for (int i = 0; i < dataArray.length(); i++) {
								
								ContentValues cv = new ContentValues();
								
								JSONObject obj = dataArray.getJSONObject(i);
								
								// This local user_id shadows the field; the update's where clause
								// uses it, so an entry with no user_id updates rows whose user_id
								// is empty.
								String user_id = "";
								if (obj.has("user_id")) {
									user_id = obj.getString("user_id");
									cv.put("user_id", user_id);
								}
								
								if (obj.has("user_name")) {
									cv.put("user_name", obj.getString("user_name"));
								}
								
								if (obj.has("number_of_devices")) {
									cv.put("number_of_devices", obj.getString("number_of_devices"));
								}
								
								// Missing last_seen, today_schedule and screentime are stored as
								// empty strings rather than being left out, so an edit clears any
								// old value.
								if (obj.has("last_seen")) {
									cv.put("active_hours", obj.getString("last_seen"));
								}else {
									cv.put("active_hours", "");
								}
								
								if (obj.has("age_profile")) {
									cv.put("age_profile", obj.getString("age_profile"));
								}
								
								if (obj.has("profile_picture")) {
									cv.put("profile_picture", obj.getString("profile_picture"));
								}
								
								if (obj.has("internet_status")) {
									cv.put("internet_status", obj.getString("internet_status"));
								}
								
								try {
									if (obj.has("user_id")) {
										// Example: "user_12" gives index_id "12"; an ID without
										// the prefix is stored unchanged.
										String indexId = obj.getString("user_id").replace("user_", "");
										cv.put("index_id", indexId);
									}
								} catch (Exception e) {
								}
								
								
								if (obj.has("today_schedule")) {
									cv.put("today_schedule", obj.getJSONArray("today_schedule").toString());
								}else {
									cv.put("today_schedule", "");
								}
								
								if (obj.has("screentime")) {
									cv.put("screentime", obj.getJSONObject("screentime").toString());
								}else {
									cv.put("screentime", "");
								}
								
								cv.put("timeInMinutes", timeInMinutes);
								cv.put("dayId", dayId);
								
								
								if (type.equals("UsersFragment.imgAddUser")) {
									cv.put("devices", "");

								}
								
								
								dbConnect.getWritableDatabase().beginTransaction();
								try {
									if (type.equals("UsersFragment.imgAddUser")) {
										dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
									}else {
										
										// CONFLICT_IGNORE makes an update that would break a
										// constraint leave the row as it was instead of raising an
										// error.
										dbConnect.getWritableDatabase().updateWithOnConflict("tbl_UserList", cv, "user_id= ?", new String[]{user_id}, SQLiteDatabase.CONFLICT_IGNORE);
									}
									if (!cancelTask) {
										dbConnect.getWritableDatabase().setTransactionSuccessful();
									}
								} finally {
									dbConnect.getWritableDatabase().endTransaction();
								}
							}
						}
					}
				}
			}
			// Ends any transaction still open on the shared connection, committing it only when
			// the task is not cancelled.
			if (dbConnect.getWritableDatabase().inTransaction()) {
				if (!cancelTask) {
					dbConnect.getWritableDatabase().setTransactionSuccessful();
					dbConnect.getWritableDatabase().endTransaction();
				} else {
					dbConnect.getWritableDatabase().endTransaction();
				}
			}
		} catch (Exception e) {
		
		}
	}

}
