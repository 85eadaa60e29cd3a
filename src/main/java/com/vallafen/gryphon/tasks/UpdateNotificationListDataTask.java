/*
 * Removes one pending notification, found by its request ID, from the cached pending-notification
 * list in the offline cache. run loads the cached JSON stored under the pending notifications API
 * key and checks its status is "ok". It then walks each group in the data array and deletes every
 * entry in the group's value array whose request_id matches. After each removal it writes the
 * whole JSON back to tbl_OfflineCache with a new insert_time.
 */
package com.vallafen.gryphon.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * updating pending notification list data in data storage
 */
public class UpdateNotificationListDataTask implements Runnable{

	DatabaseConnection dbConnect;
	Activity thisActivity;
	String strResponse = "";
	boolean cancelTask = false;
	/**
	 * Request ID of the notification to remove; compared case-insensitively.
	 */
	String requestId = "";
	public UpdateNotificationListDataTask(Activity thisActivity, DatabaseConnection dbConnect, String requestId) {
		
		this.thisActivity = thisActivity;
		this.dbConnect = dbConnect;
		this.requestId = requestId;
	}
	
	private void setCancel(boolean cancelTask) {
		this.cancelTask = cancelTask;
	}

	/**
	 * JSONArray.remove, used below, needs API level 19, so lint's API-level check is suppressed
	 * here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void run() {
		try {
			Utilities.logI("Loading Notification List Offline");
			String uniqueId = thisActivity.getResources().getString(R.string.pending_notifications_api);
			
			dbConnect.getWritableDatabase().beginTransaction();
			Cursor cursor;
			try {
				cursor = dbConnect.getWritableDatabase().rawQuery( "select * from tbl_OfflineCache where unique_id = '"+uniqueId+"'", null);
				
				// When cancelled, the transaction ends without being marked successful and nothing
				// is read or written.
				if (cancelTask) {
					cursor.close();
					return;
				}
				dbConnect.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbConnect.getWritableDatabase().endTransaction();
			}
			
			if (cursor.getCount()<=0) {
				Utilities.logE("UpdateNotificationListDataTask cursor is not greater than zero ");
				cursor.close();
				return;
			}

			cursor.moveToNext();
			cursor.getString(cursor.getColumnIndex("insert_time"));
			strResponse = cursor.getString(cursor.getColumnIndex("data"));
			cursor.close();
			
			JSONObject mainObject;

			try {
				mainObject = new JSONObject(strResponse);
				// A cached response without status, or with a status other than "ok", is left
				// untouched.
				if (!mainObject.has("status")) {
					return;
				}
				String status = mainObject.getString("status");
				Utilities.logI("UpdateNotificationListDataTask Loading Notification List status : "+status+"  isOffline true ");
				if (!status.equals("ok")) {
					
					Utilities.logE("UpdateNotificationListDataTask error ");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.logI("UpdateNotificationListDataTask Loading Notification List isOffline true "+e.getLocalizedMessage());
				return;
			}

			try {
				if (!mainObject.has("data")) {
					return;
				}
				
				JSONArray data = mainObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					
					JSONObject obj = data.getJSONObject(i);
					
					// a failure in one group is logged and the next group is processed
					try {
						// A group without a value array throws here; the catch below logs it and
						// the loop moves to the next group.
						JSONArray valueArray = obj.getJSONArray("value");
						
						for (int j = 0; j < valueArray.length(); j++) {
							JSONObject valObj = valueArray.getJSONObject(j);
							// Entries without request_id compare as an empty string, so they match
							// only when this.requestId is itself empty; a null this.requestId
							// matches nothing.
							String requestId = "";
							if (valObj.has("request_id")) {
								requestId = valObj.getString("request_id");
							}
							if (requestId.equalsIgnoreCase(this.requestId)) {
				
								Utilities.logE("Notification removed/deleted "+this.requestId);
								//remove it, and update DB.
								valueArray.remove(j);
								// Stepping back keeps the element that shifted into slot j from
								// being skipped. Example: in [a, b, c] with b matching at j=1, b
								// is removed, j becomes 0, and the loop's j++ next checks c at
								// index 1.
								j--;
								
								// The cache is rewritten once per removed entry, each time with
								// the whole current top-level object.
								ContentValues cv = new ContentValues();
								cv.put("unique_id", uniqueId);
								cv.put("data", ""+mainObject);
								cv.put("insert_time", String.valueOf(System.currentTimeMillis())); 
								
								try {
									dbConnect.getWritableDatabase().beginTransaction();
									try {
										dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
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
						e.printStackTrace();
					}
				}
				
			} catch (Exception e) {
				Utilities.logI(e.getLocalizedMessage());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
