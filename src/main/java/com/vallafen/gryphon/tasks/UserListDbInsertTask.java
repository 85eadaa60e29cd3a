/*
 * Downloads this device's user list from the API and replaces the local tbl_UserList table with
 * it. run builds the request URL and headers from app resources and stored preferences, then sends
 * a GET. It parses the JSON reply and, when status is "ok" and data holds a users array, deletes
 * all rows and inserts one row per user inside a single database transaction. A cancel flag
 * checked before each row makes the transaction end unsuccessfully, so the delete and inserts roll
 * back. Any exception is logged and sets the restore-user-data preference to true.
 */
package com.vallafen.gryphon.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListDbInsertTask implements Runnable {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    String strResponse = "";
    String status = "";
    /**
     * Read before each row is inserted; once true, the loop stops and the transaction ends without
     * being marked successful, leaving the table as it was before the delete.
     */
    boolean cancelTask = false;

    public UserListDbInsertTask(Activity thisActivity, DatabaseConnection connection) {
        super();
        this.thisActivity = thisActivity;
        this.dbConnect = connection;
    }

    private void setCancel(boolean flag) {
        this.cancelTask = flag;
    }

    @Override
    public void run() {
        try {
            // The final URL is the base server URL plus the user/device list path, with the stored
            // device ID appended as the last path segment when the helper is configured below.
            String apiServerURL = this.thisActivity.getResources().getString(
                    R.string.API_SERVER_URL);

            apiServerURL += this.thisActivity.getResources().getString(
                    R.string.get_user_and_device_list);


            ArrayList<FormDataModel> params = new ArrayList<>();

            ArrayList<FormDataModel> headers = new ArrayList<>();

            headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            // The token, app version and device ID are sent as headers, and the device ID also
            // selects the list in the URL path.
            headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
            headers.add(new FormDataModel("device_type", "android"));
            headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


            OkHttpHelper buildHelp = new OkHttpHelper(thisActivity);
            buildHelp.setConnectionTimeout(15);
            buildHelp.setWriteTimeout(15);
            buildHelp.setReadTimeout(15);
            buildHelp.setApiUrl(apiServerURL + "/" + ApplicationPreferences.getDeviceID(thisActivity));
            buildHelp.setHeaders(headers);
            buildHelp.setParameters(params);
            buildHelp.setMethod("get");
            strResponse = buildHelp.execute();

            // An empty or non-JSON response throws here and goes straight to the catch block,
            // leaving the table untouched.
            JSONObject json1 = new JSONObject(strResponse);

            // If status is missing or not "ok", or data has no "users" key, nothing is written and
            // no transaction is begun.
            if(json1.has("status")) {
                status = json1.getString("status");
                if(status.equals("ok")) {
                    JSONObject profileData = json1.getJSONObject("data");
                    if(profileData.has("users")) {
                        JSONArray allSubData = profileData.getJSONArray("users");
                        // The delete and every insert share one transaction, so the table holds
                        // either the old list or the complete new one.
                        this.dbConnect.getWritableDatabase().beginTransaction();
                        this.dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");
                        for (int i = 0; i < allSubData.length(); i++) {
                            if (cancelTask)
                                break;
                            ContentValues contentValues = new ContentValues();
                            JSONObject rowObject = allSubData.getJSONObject(i);
                            // A missing key leaves its column out of the ContentValues, so the
                            // insert uses that column's default; active_hours, today_schedule,
                            // screentime, timeInMinutes and dayId are instead set to "" when
                            // absent.
                            if (rowObject.has("user_id"))
                                contentValues.put("user_id", rowObject.getString("user_id"));
                            if (rowObject.has("user_name"))
                                contentValues.put("user_name", rowObject.getString("user_name"));
                            if (rowObject.has("number_of_devices"))
                                contentValues.put("number_of_devices", rowObject.getString("number_of_devices"));
                            if (rowObject.has("active_hours"))
                                contentValues.put("active_hours", rowObject.getString("active_hours"));
                            else
                                contentValues.put("active_hours", "");
                            if (rowObject.has("last_seen"))
                                contentValues.put("active_hours", rowObject.getString("last_seen"));
                            if (rowObject.has("age_profile"))
                                contentValues.put("age_profile", rowObject.getString("age_profile"));
                            if (rowObject.has("filter_mode"))
                                contentValues.put("filter_mode", rowObject.getString("filter_mode"));
                            if (rowObject.has("profile_picture"))
                                contentValues.put("profile_picture", rowObject.getString("profile_picture"));
                            if (rowObject.has("internet_status"))
                                contentValues.put("internet_status", rowObject.getString("internet_status"));
                            if (rowObject.has("safe_search"))
                                contentValues.put("safe_search", rowObject.getString("safe_search"));
                            if (rowObject.has("youtube_safe_search"))
                                contentValues.put("youtube_safe_search", rowObject.getString("youtube_safe_search"));
                            // bed_time and work_time are stored as their JSON text, and
                            // getJSONObject throws if the value is not an object, which aborts the
                            // whole sync through the catch block.
                            if (rowObject.has("bed_time"))
                                contentValues.put("bed_time", rowObject.getJSONObject("bed_time").toString());
                            if (rowObject.has("work_time"))
                                contentValues.put("work_time", rowObject.getJSONObject("work_time").toString());
                            // devices, timeInMinutes and dayId are read from the top-level data
                            // object rather than the user row, so every user row gets the same
                            // values.
                            if (profileData.has("devices"))
                                contentValues.put("devices", profileData.getJSONArray("devices").toString());
                            if (rowObject.has("today_schedule"))
                                contentValues.put("today_schedule", rowObject.getJSONArray("today_schedule").toString());
                            else
                                contentValues.put("today_schedule", "");
                            if (rowObject.has("screentime")){
                                contentValues.put("screentime", rowObject.getJSONObject("screentime").toString());}
                            else{
                                contentValues.put("screentime", "");
                            }
                            if (profileData.has("timeInMinutes")){
                                contentValues.put("timeInMinutes", profileData.getString("timeInMinutes").toString());}
                            else{
                                contentValues.put("timeInMinutes", "");
                            }
                            if (profileData.has("dayId")){
                                contentValues.put("dayId", profileData.getString("dayId").toString());}
                            else{
                                contentValues.put("dayId", "");
                            }
                            try {
                                // index_id is the user_id without its "user_" prefix; for example,
                                // "user_42" becomes "42". A failure here is ignored, so the row is
                                // still inserted.
                                if (rowObject.has("user_id"))
                                    contentValues.put("index_id", rowObject.getString("user_id").replace("user_",""));
                            }
                            catch(Exception e1)
                            {

                            }
                            // Only the first user in the array is marked selected; the other rows
                            // omit the column.
                            if (i == 0) {
                                contentValues.put("selected", "yes");
                            }
                            // With CONFLICT_REPLACE, a row that collides with an existing unique
                            // key replaces that row instead of failing the insert.
                            this.dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                        if (!cancelTask) {
                            this.dbConnect.getWritableDatabase().setTransactionSuccessful();
                            this.dbConnect.getWritableDatabase().endTransaction();
                        } else {
                            this.dbConnect.getWritableDatabase().endTransaction();
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Network, parsing and database errors all land here: they are logged and the restore
            // preference is set to true, while a transaction that is still open is closed in the
            // finally block.
            e.printStackTrace();
            Utilities.logErrors(" UserListDbInsertTask : "+e.getLocalizedMessage());
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity,true);
        }
        finally {
            try {
                // This ends a transaction left open by an exception, which rolls it back; if the
                // transaction was already ended or never begun, the exception this call raises is
                // swallowed.
                this.dbConnect.getWritableDatabase().endTransaction();
            }
            catch(Exception e1)
            {

            }
        }
    }
}
