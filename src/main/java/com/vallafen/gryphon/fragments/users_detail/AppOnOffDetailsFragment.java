/*
 * Shows one app's access settings for a user and lets the user toggle two on/off switches for
 * normal time and homework time. onCreateView inflates the layout once, binds the views and calls
 * init. init reads the AppOnOffBean and options from the arguments, sets both switches, loads the
 * app icon and picks a warning label. Two cached server responses in tbl_OfflineCache feed the
 * screen: a feature list decides whether the homework row appears, and the full app list can
 * supply a per-app message. Toggling a switch marks the screen changed. On back, an unchanged
 * screen just pops the back stack, while a changed one first writes the new values into the shared
 * defaultAppsList in GryphonApplication.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.users.AppOnOffBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AppOnOffDetailsFragment extends Fragment {

    //region ------------------------- Fields ----------------------------

    @BindView(R.id.imgUserImage)ImageView imgUserImage;
    @BindView(R.id.frmBackArrow)FrameLayout frmBackArrow;
    @BindView(R.id.frmBg)FrameLayout frmBg;
    @BindView(R.id.lblAppName) TextView lblAppName;
    @BindView(R.id.lblBlockAppsAlert) TextView lblBlockAppsAlert;
    @BindView(R.id.lblDelete) TextView lblDelete;
    @BindView(R.id.imgAllowDuringNormalTime) ImageView imgAllowDuringNormalTime;
    @BindView(R.id.imgallowduringHomeworkSwitch) ImageView imgallowduringHomeworkSwitch;
    @BindView(R.id.ll_allowduringHomework) LinearLayout ll_allowduringHomework;

    /**
     * Root view kept across view recreations, so the layout is inflated only on the first
     * onCreateView and later calls rebind the same view.
     */
    View v;
    Resources res;
    /**
     * Cast to HomeActivity in onCreateView and to ParentActivity in init, so the host activity
     * must be of both types.
     */
    Activity thisActivity;
    Unbinder unbinder;
    /**
     * Parsed switch state from the bean: 0 means off and 1 means on; any other number leaves the
     * switch untouched.
     */
    int normal = 0;
    int homework = 0;
    /**
     * Set by any switch click, even one toggled back; the back arrow reads it to choose between
     * popping directly and saving first.
     */
    boolean valueChanged = false;

    /**
     * Current switch values as "1" or "0", written only by the switch methods; they stay empty if
     * a switch was never set, and showSaveAlert stores them as-is.
     */
    String allowDuringNormalTime = "";
    String allowduringHomeworkSwitch = "";
    /**
     * Value of the "userType" argument, compared with "imgEditUser" in init and showSaveAlert.
     */
    String userType =  "";
    /**
     * Value of the "ageProfile" argument; "T" hides the homework row in init, although
     * checkFeaturesList can make it visible again afterwards.
     */
    String ageProfile = "";
    /**
     * Taken from HomeActivity; both cache lookups run their queries on its writable database.
     */
    DatabaseConnection dbConnect;
    /**
     * The app being shown, from the "data" argument; init reads data.url outside any try, so init
     * fails without it.
     */
    AppOnOffBean data;
    //endregion

    @SuppressWarnings("ConstantConditions")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        // Throws ClassCastException unless the host is a HomeActivity.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        res = thisActivity.getResources();
        // A fragment coming back from the back stack reuses its earlier view instead of inflating
        // again.
        if(v == null) {
            v = inflater.inflate(R.layout.fragment_app_onoff_details, container, false);
        }
        // Binding on every call points the annotated fields at the views of the current (possibly
        // reused) root.
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and above, recolors the status bar and navigation bar for this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the home screen's bottom bar while this detail screen is showing.
        if (thisActivity instanceof HomeActivity){
            ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    //region ------------------------ Method Init -------------------------
    void init(View V){

        GryphonApplication.getInstance();
        // Resets the app-wide updated flag each time the screen is set up.
        GryphonApplication.isAppUpdated = false;
        lblDelete.setVisibility(View.GONE);
        frmBackArrow.setOnClickListener(new OnClick());
        // The root must be focusable and focused to receive key events, so that the hardware Back
        // key reaches the listener below.
        V.setFocusableInTouchMode(true);
        V.requestFocus();
        V.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-down of Back is handled; routing it through the back arrow's click
                // makes it follow the same save-or-pop path, and returning true keeps the activity
                // from also handling it.
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        } );

        // Every argument is optional; a missing key leaves the default (null bean, empty string).
        if(getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (AppOnOffBean)getArguments().getSerializable("data");
            }
            if (getArguments().containsKey("userType")) {
                userType = getArguments().getString("userType");
            }
            if (getArguments().containsKey("ageProfile")) {
                ageProfile = getArguments().getString("ageProfile");
            }
        }
        imgAllowDuringNormalTime.setOnClickListener(new OnClick());
        imgallowduringHomeworkSwitch.setOnClickListener(new OnClick());
        // A missing bean or name leaves the label as the layout defines it.
        try {
            lblAppName.setText(data.app_name);
        }catch (Exception ignored){}
        // The bean may hold "true"/"false" or numeric strings, and both forms are mapped to
        // "1"/"0" before parsing. For example, homework "true" becomes 1 and draws the homework
        // switch on.
        try {
            String homework = data.homework;
            String normal = data.normal;
            try{
                if(homework.equals("true")){
                    homework = "1";
                }else if(homework.equals("false")){
                    homework = "0";
                }
                if(normal.equals("true")){
                    normal = "1";
                }else if(normal.equals("false")){
                    normal = "0";
                }
            }catch (Exception ignored){

            }
            if(!userType.equals("imgEditUser")) {
                this.normal = Integer.parseInt(normal);
                this.homework = Integer.parseInt(homework);
            }else{
                this.normal = Integer.parseInt(normal);
                this.homework = Integer.parseInt(homework);
            }
            // A value such as "2" parses without error but matches neither case, so the switch
            // image and its string field keep their defaults.
            if(this.normal == 0){
                switchOnAllowDuringNormalTime(false);
            }else if(this.normal == 1){
                switchOnAllowDuringNormalTime(true);
            }
            if(this.homework == 0){
                switchOnAllowduringHomeworkSwitch(false);
            }else if(this.homework == 1){
                switchOnAllowduringHomeworkSwitch(true);
            }
        }catch (Exception ex){
            // A null or non-numeric value lands here; if normal fails to parse, neither switch is
            // set.
            Log.i("AppOnOffDeta Error : ", ex.getLocalizedMessage());
        }

        // Icon: own url, else the default apps list entry, else the generic icon bucket
        String img =  "";
        // Without an own URL, the stored default apps list is scanned for an entry with the same
        // name, and that entry's icon_url is used if present. Otherwise the URL is built from the
        // name, lowercased with spaces turned into hyphens; for example, "My App" gives
        // my-app.png.
        if(data.url.length() == 0){
            String app_name = data.app_name.toLowerCase().replace(" ","-");
            try {
                JSONArray defaultAppsListArray = new JSONArray(
                        ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
                for (int i = 0; i < defaultAppsListArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(defaultAppsListArray.getString(i));
                    if (data.app_name.equals(jsonObject.getString("name"))) {
                        if (jsonObject.has("icon_url")) {
                            img = jsonObject.getString("icon_url");
                        } else {
                            // One specific name is rewritten to a different file name before the
                            // URL is built; the fallbacks below repeat the same rewrite.
                            if (app_name.equals("tumbler")) app_name = "tumblr";
                            img = "https://s3-us-west-2.amazonaws.com.vallafen." +
                                    "gryphonappicons/" + app_name + ".png";
                        }
                    }
                }
            }catch (Exception e){
                // A stored list that fails to parse skips the scan and goes straight to the built
                // URL.
                if (app_name.equals("tumbler")) app_name = "tumblr";
                img = "https://s3-us-west-2.amazonaws.com.vallafen.gryphonappicons/" + app_name + ".png";
            }
        }else{
            img = data.url;
        }
        // Covers a list with no matching entry, or a matching entry whose icon_url is empty.
        if(img.length() == 0){
            String app_name = data.app_name.toLowerCase().replace(" ","-");
            if(app_name.equals("tumbler")) app_name = "tumblr";
            img = "https://s3-us-west-2.amazonaws.com.vallafen.gryphonappicons/" + app_name + ".png";
        }
        Picasso picasso = ((ParentActivity) thisActivity).picasso;
        // Shows a loading drawable during the fetch and a not-available drawable if the load
        // fails.
        Picasso.with(thisActivity.getApplicationContext()).load(img)
                .placeholder(R.drawable.image_loading_gryphon).error(R.drawable.image_not_available_gryphon)
                .into(imgUserImage);

        if(ageProfile.equals("T")){
            ll_allowduringHomework.setVisibility(View.GONE);
        }

        // Runs after the age-profile check, so an enabled homework feature makes the row visible
        // even for profile "T".
        checkFeaturesList();

        // A few specific app names select a fixed warning string. Any other name hides the label
        // with INVISIBLE, which keeps its space in the layout.
        if( lblAppName.getText().toString().equals("FB, FB Messenger, Instagram")
                || lblAppName.getText().toString().equals("FB")
                || lblAppName.getText().toString().toLowerCase().equals("facebook")){
            lblBlockAppsAlert.setText(thisActivity.getResources().getText(R.string.blocking_facebook));
            lblBlockAppsAlert.setVisibility(View.VISIBLE);
        }else if( lblAppName.getText().toString().equals("YouTube")
                || lblAppName.getText().toString().equals("Youtube")){
            lblBlockAppsAlert.setText(thisActivity.getResources().getText(R.string.blocking_youtube));
            lblBlockAppsAlert.setVisibility(View.VISIBLE);
        }else if( lblAppName.getText().toString().toLowerCase().equals("fortnite")){
            lblBlockAppsAlert.setText(thisActivity.getResources().getText(R.string.blocking_fortnite));
            lblBlockAppsAlert.setVisibility(View.VISIBLE);
        }else{
            lblBlockAppsAlert.setVisibility(View.INVISIBLE);
        }

        // A non-empty server message for this app replaces whichever fixed warning was set above.
        String appMessage = getAppMessage();
        if(appMessage.length() > 0){
            lblBlockAppsAlert.setText(appMessage);
            lblBlockAppsAlert.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps the image, the tag and the string value in step; the click handler reads the tag to
     * learn the current state, so the tag must match the image.
     */
    void switchOnAllowDuringNormalTime(boolean check){
        if (check) {
            imgAllowDuringNormalTime.setImageResource(R.drawable.on);
            imgAllowDuringNormalTime.setTag("selected");
            allowDuringNormalTime = "1";
        }else{
            imgAllowDuringNormalTime.setImageResource(R.drawable.off);
            imgAllowDuringNormalTime.setTag("not_selected");
            allowDuringNormalTime = "0";
        }
    }

    /**
     * Same three-way update as the normal-time switch, for the homework switch.
     */
    void switchOnAllowduringHomeworkSwitch(boolean check){
        if (check) {
            imgallowduringHomeworkSwitch.setImageResource(R.drawable.on);
            imgallowduringHomeworkSwitch.setTag("selected");
            allowduringHomeworkSwitch = "1";
        }else{
            imgallowduringHomeworkSwitch.setImageResource(R.drawable.off);
            imgallowduringHomeworkSwitch.setTag("not_selected");
            allowduringHomeworkSwitch = "0";
        }
    }

    /**
     * Saves without asking: it writes the switch values into GryphonApplication.defaultAppsList
     * and then pops the back stack, and both userType branches run the same steps.
     * JSONArray.remove needs API 19, hence the KITKAT target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showSaveAlert(){
        if(userType.equals("imgEditUser")) {
            try {
                GryphonApplication.getInstance();
                String defaultApps = GryphonApplication.defaultAppsList;
                // The list is a JSON array of strings, and each string holds a JSON object with at
                // least a name.
                JSONArray defaultAppsListArray = new JSONArray(defaultApps);
                for (int i = 0; i < defaultAppsListArray.length(); i++) {
                    String currentObject = defaultAppsListArray.getString(i);
                    JSONObject jsonObject = new JSONObject(currentObject);
                    // The matching entry is replaced by a new object holding only name, homework,
                    // normal, allowed_age_group and isEdited=true, so any other keys of the old
                    // entry are lost. The new object is appended at the end; for example, an entry
                    // at index 2 of 5 is removed and re-added at index 4.
                    if (jsonObject.getString("name").equals(data.app_name)) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("name", data.app_name);
                        jsonObject1.put("homework", allowduringHomeworkSwitch);
                        jsonObject1.put("normal", allowDuringNormalTime);
                        jsonObject1.put("allowed_age_group", data.ageProfile);
                        jsonObject1.put("isEdited", true);
                        defaultAppsListArray.remove(i);
                        defaultAppsListArray.put(jsonObject1);
                    }
                }
                // Sorting the serialized strings gives the list a stable order after the append;
                // the comparison is on the whole JSON text, not on the name alone.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < defaultAppsListArray.length(); i++) {
                    list.add(defaultAppsListArray.getString(i));
                }
                Collections.sort(list);
                JSONArray jsonArray = new JSONArray(list);
                GryphonApplication.getInstance();
                GryphonApplication.defaultAppsList = jsonArray.toString();
            }catch (Exception ex){
                // On a parse error defaultAppsList stays unchanged, but the screen still closes
                // below.
                Utilities.logI("AppsListEdit " + ex.getLocalizedMessage());
            }
            thisActivity.getFragmentManager().popBackStack();
        }
        else {
            // Same steps as the edit-user branch above.
            try {
                GryphonApplication.getInstance();
                String defaultApps = GryphonApplication.defaultAppsList;
                JSONArray defaultAppsListArray = new JSONArray(defaultApps);
                for (int i = 0; i < defaultAppsListArray.length(); i++) {
                    String currentObject = defaultAppsListArray.getString(i);
                    JSONObject jsonObject = new JSONObject(currentObject);
                    if (jsonObject.getString("name").equals(data.app_name)) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("name", data.app_name);
                        jsonObject1.put("homework", allowduringHomeworkSwitch);
                        jsonObject1.put("normal", allowDuringNormalTime);
                        jsonObject1.put("allowed_age_group", data.ageProfile);
                        jsonObject1.put("isEdited", true);
                        defaultAppsListArray.remove(i);
                        defaultAppsListArray.put(jsonObject1);
                    }
                }
                List<String> list = new ArrayList<>();
                for (int i = 0; i < defaultAppsListArray.length(); i++) {
                    list.add(defaultAppsListArray.getString(i));
                }
                Collections.sort(list);
                JSONArray jsonArray = new JSONArray(list);
                GryphonApplication.getInstance();
                GryphonApplication.defaultAppsList = jsonArray.toString();
            }catch (Exception ex){
                Utilities.logI("AppsListEdit " + ex.getLocalizedMessage());
            }
            thisActivity.getFragmentManager().popBackStack();
        }
    }
    //endregion

    //region ------------------------- Method Class---------------------------
    class OnClick implements View.OnClickListener{

        /**
         * One listener class serves the back arrow and both switches, dispatching on the view id;
         * each view gets its own instance, which holds no state.
         */
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch(id){
                case R.id.frmBackArrow:
                    // With no toggle, the screen closes without touching the apps list.
                    if (!valueChanged){
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    else{
                        showSaveAlert();
                    }
                    break;

                case R.id.imgAllowDuringNormalTime:
                    GryphonApplication.getInstance();
                    // Flags app-wide that a save is pending, alongside this screen's own changed
                    // flag.
                    GryphonApplication.isAppUpdatedforSaveButton = true;
                    valueChanged = true;
                    // The tag set by the switch methods gives the current state, and the opposite
                    // setter is called to flip it.
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowDuringNormalTime(false);
                    } else {
                        switchOnAllowDuringNormalTime(true);
                    }
                    break;
                case R.id.imgallowduringHomeworkSwitch:
                    GryphonApplication.getInstance();
                    GryphonApplication.isAppUpdatedforSaveButton = true;
                    valueChanged = true;
                    if (v.getTag().toString().equals("selected")) {
                        switchOnAllowduringHomeworkSwitch(false);
                    } else {
                        switchOnAllowduringHomeworkSwitch(true);
                    }
                    break;
            }
        }
    }
    //endregion
    void checkFeaturesList(){

        // Looks up the cached feature-list response for this device, keyed by server URL plus
        // feature path plus device id. With no cached row, the method returns and the homework row
        // keeps its current visibility.
        try {
            String urlServer = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String unique_id = thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            String finalURL = urlServer + unique_id;
            // The select runs in a transaction marked successful, and the returned cursor is read
            // after the transaction ends.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{finalURL});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (!(cursor.getCount() > 0)) {
                cursor.close();
                return;
            }
            // Only the first matching row is used.
            cursor.moveToNext();
            String data = cursor.getString(cursor.getColumnIndex("data"));
            cursor.close();
            try {
                JSONObject obj = new JSONObject(data);
                String status = obj.getString("status");
                Utilities.logI("checkFeaturesList AppOnOffDetailsFragment apps_control_homework strResponse status : " + status );
                // The status is compared ignoring case here, whereas getAppMessage needs exactly
                // "ok".
                if (status.equalsIgnoreCase("ok")) {
                    JSONArray jsonArray = obj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String feature_id = jsonObject.getString("feature_id");
                        boolean enabled = jsonObject.getBoolean("enabled");
                        // Only apps_control_homework with enabled set to true has an effect,
                        // showing the row; false never hides it.
                        if(feature_id.equals("apps_control_homework")){
                            Utilities.logI("checkFeaturesList AppOnOffDetailsFragment apps_control_homework enabled : " + enabled );
                            if(enabled){
                                ll_allowduringHomework.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed body, or an entry missing feature_id or enabled, ends the scan at
                // that entry.
                Utilities.logErrors("checkFeaturesList AppOnOffDetailsFragment : " + e.getLocalizedMessage());
            }
        }catch (Exception ex){
            Utilities.logErrors("checkFeaturesList AppOnOffDetailsFragment 2 : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Returns the app_message of the cached full-list entry whose name equals the bean's app_name.
     * It returns "" when there is no cached row, the status is not "ok", parsing fails, or no
     * entry matches; when several entries match, the last one wins.
     */
    String getAppMessage(){

        String message = "";
        String urlServer = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String unique_id = thisActivity.getResources().getString(R.string.app_list_get_full_list);
        String requestUrl = (urlServer + unique_id);
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{requestUrl});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String cachedData = cursor.getString(cursor.getColumnIndex("data"));
            try {
                JSONObject obj = new JSONObject(cachedData);
                String status = "";
                if (obj.has("status")) {
                    status = obj.getString("status");
                }
                if (status.equals("ok")) {

                    JSONArray jsonArray = obj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String appName = jsonObject.getString("name");
                        String app_message = "";
                        // An entry without app_message counts as "", so a later matching entry
                        // with no message clears an earlier one's.
                        if (jsonObject.has("app_message")) {
                            app_message = jsonObject.getString("app_message");
                        }
                        if (appName.equals(data.app_name)) {
                            message = app_message;
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
        // Reached with or without a cached row, so the cursor is closed either way.
        cursor.close();
        return message;
    }
}
