/*
 * Reduces by one the cached count of a single network security warning type in the offline cache,
 * so the cached summary matches after a warning is dismissed. The cache key is the API server URL,
 * the network security state path and the device ID joined together. run reads the cached JSON row
 * for that key, lowers the counter named by securityWarningType inside its data object, and writes
 * the whole JSON back with a fresh insert_time. Nothing is written unless the cached JSON has
 * status "ok" and a data object.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import org.json.JSONObject;

/**
 * updating network security warning state in data storage
 */
public class UpdateNetworkSecurityWarningStateTask implements Runnable{

	DatabaseConnection dbConnect;
	Activity thisActivity;
	/**
	 * Raw JSON text read from the cache row's data column.
	 */
	String strResponse = "";
	String status = "";
	String message = "";
	boolean cancelTask = false;
	String securityWarningType = "";
	int listItemCount = 0;
	
	public UpdateNetworkSecurityWarningStateTask(Activity thisActivity, DatabaseConnection dbConnect, String securityWarningType) {
		
		this.dbConnect = dbConnect;
		this.thisActivity = thisActivity;
		this.securityWarningType = securityWarningType;
	}

	@Override
	public void run() {
		try {
			Utilities.logI("UpdateNetworkSecurityWarningStateTask data in offline");
			
			// The key must match the one used when the response was cached, or the lookup below
			// finds no row.
			String uniqueId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.network_security_state) + "/" + ApplicationPreferences.getDeviceID(thisActivity);;
			
			dbConnect.getWritableDatabase().beginTransaction();
			Cursor cursor;
			try {
				cursor = dbConnect.getWritableDatabase().rawQuery( "select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
			
				dbConnect.getWritableDatabase().setTransactionSuccessful();
			} finally {
				dbConnect.getWritableDatabase().endTransaction();
			}
			
			// With no cached row there is nothing to adjust, so the task ends without writing.
			if (cursor.getCount()<=0) {
				Utilities.logE("UpdateNetworkSecurityWarningStateTask database cursor count not greater then zero");
				cursor.close();
				return;
			}
			
			try {
				// Only the first matching row is used.
				cursor.moveToNext();
				strResponse = cursor.getString(cursor.getColumnIndex("data"));
			} finally {
				cursor.close();
			}
			try {
				JSONObject mainObject = new JSONObject(strResponse);
				// Any parse or key error below is caught by the inner handler, so the cache stays
				// unchanged.
				if (!mainObject.has("status")) {
					return;
				}
				if (mainObject.getString("status").equals("ok")) {
					if (mainObject.has("data")) {
						
						JSONObject object = mainObject.getJSONObject("data");
						Utilities.logE("UpdateNetworkSecurityWarningStateTask securityWarningType "+securityWarningType+ " listItemCount "+listItemCount);
						// An empty or unknown type skips the decrement, but the JSON is still
						// written back below with a new insert_time.
						if (!TextUtils.isEmpty(securityWarningType)) {
							
							// decrement the cached counter of the dismissed warning type
							switch (securityWarningType) {
							case "weak_password":
								try {
									// getInt throws if the key is missing or not numeric; the
									// catch logs it and the value is left unchanged. Example: a
									// count of 3 becomes 2, while a count of 0 stays 0.
									int count = object.getInt("weak_password");
									if (count!=0) {
										object.put("weak_password", (count -1));
									}
								} catch (Exception e) {
									Utilities.logE("UpdateNetworkSecurityWarningStateTask weak password update count"+e.getLocalizedMessage());
								}
								
								break;
								
							case "anomaly_detection":
								try {
									int count = object.getInt("anomaly_detection");
									if (count!=0) {
										object.put("anomaly_detection", (count -1));
									}
								} catch (Exception e) {
									Utilities.logE("UpdateNetworkSecurityWarningStateTask anomaly detection update count"+e.getLocalizedMessage());
								}
								
								break;
								
							case "port_scan_detection" :
								try {
									int count = object.getInt("port_scan_detection");
									if (count!=0) {
										object.put("port_scan_detection", (count -1));
									}
								} catch (Exception e) {
									Utilities.logE("UpdateNetworkSecurityWarningStateTask port scan detection update count"+e.getLocalizedMessage());
								}
								
								break;
								
							case "open_ports" :
								try {
									int count = object.getInt("open_ports");
									if (count!=0) {
										object.put("open_ports", (count -1));
									}
								} catch (Exception e) {
									Utilities.logE("UpdateNetworkSecurityWarningStateTask open ports update count"+e.getLocalizedMessage());
								}
								
								
								break;
								
							default:
								break;
							}
						}
						
						// The full top-level object is stored, not only the data object, so later
						// readers see the same status/data shape.
						ContentValues cv = new ContentValues();
						cv.put("unique_id", uniqueId);
						cv.put("data", ""+mainObject);
						cv.put("insert_time", String.valueOf(System.currentTimeMillis())); 
						
						
						try {
							dbConnect.getWritableDatabase().beginTransaction();
							try {
								// CONFLICT_REPLACE lets a row that conflicts with this one be
								// replaced instead of the insert failing.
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
		} catch (Exception e) {
			Utilities.logI("UpdateNetworkSecurityWarningStateTask data in offline timeout : "+e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
}
