/*
 * Shows a list of apps, each with a normal and a homework on/off flag, and keeps a shared copy of
 * that list in GryphonApplication.defaultAppsList. init picks the source. In the edit case it is
 * the selected user's own apps string. Otherwise it is a full app list fetched on a background
 * thread, or the shared string once that has been filled. processAppOnOffData,
 * processAPICALLAppOnOffData and processStringAppOnOffData each clear lstAppOnOffBean, rebuild it
 * entry by entry, write a fresh shared string when every entry parses, and hand the list to
 * showAppOnOffList. The shared string is a JSON array whose elements are JSON object texts, and
 * setting isAppUpdated makes the next onResume rebuild from it.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.usersscreen.AppOnOffAdapter;
import com.vallafen.gryphon.datamodels.users.AppOnOffBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppOnOffFragment extends Fragment {

    /**
     * Root view inflated once and kept, so a return from the back stack reuses it, together with
     * the adapter held below, instead of inflating again.
     */
    View v;
    Activity thisActivity;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgAddApp)
    ImageView imgAddApp;
    @BindView(R.id.rvAppsList)
    RecyclerView rvAppsList;
    @BindView(R.id.lblNoHistory)
    TextView lblNoHistory;

    LinearLayoutManager deviceLayoutManager;

    /**
     * Created with its layout manager on the first non-empty showAppOnOffList call; later calls
     * only give it a new list.
     */
    AppOnOffAdapter mAppOnOffAdapter;

    Unbinder unbinder;

    /**
     * Taken from HomeActivity in onCreateView; both fetch tasks write their raw replies through it
     * into tbl_OfflineCache.
     */
    DatabaseConnection dbConnect;

    /**
     * Collects user names seen by processUserDetailsJson; being a set, adding the same name twice
     * there leaves one entry.
     */
    HashSet<String> hsUserNames = new HashSet<>();
    Resources res;
    /**
     * One list instance, rebuilt in place by every builder and handed to the adapter, so each
     * rebuild starts with clear() rather than a new list.
     */
    ArrayList<AppOnOffBean> lstAppOnOffBean = new ArrayList<>();

    /**
     * Both come from the fragment arguments and stay empty when absent, which sends init to the
     * fetch or shared-list branch and makes every age comparison in the builders fail.
     */
    String userType = "", ageProfile = "";

    /**
     * User whose apps are shown in the edit case; processUserDetailsJson replaces it with a new
     * bean built from the server reply.
     */
    UsersBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the fetch tasks and posted runnables need the activity for
        // resources and runOnUiThread after this method returns.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        res = thisActivity.getResources();

        // Only the first call inflates; later calls reuse the kept view, and ButterKnife binds the
        // fields to it again each time.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_app_onoff, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // From API 23 the status and navigation bars are recoloured; the flag lets the window draw
        // their backgrounds so the colours take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // Runs after binding because init uses the bound views.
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

        // The flag is cleared before the rebuild, so one set of isAppUpdated causes exactly one
        // reload from the shared string.
        if (GryphonApplication.getInstance().isAppUpdated) {
            GryphonApplication.getInstance().isAppUpdated = false;
            processStringAppOnOffData("");
        }

        // Hides the host's bottom bar while this screen shows; the instanceof check skips any
        // other host.
        if (thisActivity instanceof HomeActivity)
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

    }

    /**
     * Wires the listeners, reads the arguments and starts loading. With type "imgEditUser" it
     * parses the user's own apps when the shared string is empty and otherwise rebuilds from the
     * shared string. Any other type shows the loading text and either fetches the full list off
     * the UI thread or rebuilds from the shared string.
     */
    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        imgAddApp.setOnClickListener(new OnClick());
        // The root view has to be focusable and focused to receive key events, so the back key can
        // be caught by the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is consumed and replayed as a back-arrow click, which
                // pops this fragment; the key-up and every other key fall through to default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // Each argument is optional; a missing key leaves its field at the default, so data stays
        // null when no "data" is passed.
        if ((getArguments() != null)) {
            if (getArguments().containsKey("data")) {
                data = (UsersBean) getArguments().getSerializable("data");
            }
            if (getArguments().containsKey("type")) {
                userType = getArguments().getString("type");
            }
            if (getArguments().containsKey("ageProfile")) {
                ageProfile = getArguments().getString("ageProfile");
            }
        }
        if (userType.equals("imgEditUser")) {

            // An empty shared string means nothing has been loaded yet, so the user's apps string
            // is parsed and becomes the new shared string.
            if (GryphonApplication.getInstance().defaultAppsList.length() == 0) {
                Utilities.logI("AppOnOffFragment  : called processAppOnOffData");
                processAppOnOffData();
            } else {

                Utilities.logI("AppOnOffFragment  : called processStringAppOnOffData");
                processStringAppOnOffData("");
            }

        } else {
            // The label keeps this text until a builder either hides it or replaces it with the
            // no-apps text.
            lblNoHistory.setText(thisActivity.getResources().getString(R.string.loading));

            if (GryphonApplication.getInstance().defaultAppsList.length() == 0) {
                Utilities.logI("AppOnOffFragment  : " + thisActivity.getResources().getString(R.string.app_list_get_full_list) + "API called");
                // A fresh single-thread executor runs the fetch; shutdown() refuses further tasks
                // but lets the submitted one finish, after which its thread ends.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new AppOnOffFragment.GetAllAppsFetchTask());
                executor.shutdown();
            } else {
                // The shared string is already filled, so the list is rebuilt from it without a
                // network call.
                processStringAppOnOffData("'");
            }
        }
    }

    /**
     * Dispatches clicks by view id; the back arrow pops this fragment off the activity's back
     * stack.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.frmBackArrow) {
                thisActivity.getFragmentManager().popBackStack();
            }
        }
    }


    /**
     * Builds the list from data.apps, a JSON array of app objects, and stores a copy as the new
     * shared string. name and normal are required, homework falls back to "0" and icon_url to "".
     * Each shared entry gets an empty allowed_age_group, so the age rules in
     * processStringAppOnOffData later leave these flags as stored.
     */
    void processAppOnOffData() {
        lstAppOnOffBean.clear();
        String Data = data.apps;

        // A null apps string raises at the first check inside this try and lands in the catch
        // below, which shows the no-apps text.
        try {

            if (Data.equals(null)) {
                rvAppsList.setVisibility(View.GONE);
                lblNoHistory.setVisibility(View.VISIBLE);
                lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
                return;
            }

            if (Data.length() > 0 && Data != null) {
                // A parse failure part-way is only logged. The entries read so far stay in the
                // list and are still shown, and the shared string keeps its previous value because
                // it is assigned only after the loop.
                try {
                    JSONArray jsonArray =new JSONArray(Data);
                    JSONArray jsonArray1 = new JSONArray();


                    for (int i = 0;i<jsonArray.length();i++) {
                        JSONObject arrayItem = jsonArray.getJSONObject(i);
                        AppOnOffBean appOnOffBean = new AppOnOffBean();
                        // Entries from this source carry the selected user's id; the other two
                        // builders use "0".
                        appOnOffBean.user_id = data.user_id;

                        if(arrayItem.has("icon_url"))
                        {
                            appOnOffBean.url = arrayItem.getString("icon_url");
                        }
                        else
                        {
                            appOnOffBean.url = "";
                        }

                        appOnOffBean.app_name = arrayItem.getString("name");
                        appOnOffBean.normal = arrayItem.getString("normal");
                        // getString throws when homework is absent, so the catch supplies "0"; the
                        // shared copy below repeats the same default.
                        try {
                            appOnOffBean.homework = arrayItem.getString("homework");
                        }
                        catch (Exception e)
                        {
                            appOnOffBean.homework = "0";
                        }
                        appOnOffBean.ageProfile = "";


                        lstAppOnOffBean.add(appOnOffBean);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name",arrayItem.getString("name"));
                        jsonObject.put("allowed_age_group","");
                        try {
                            jsonObject.put("homework", arrayItem.getString("homework"));
                        }
                        catch (Exception e)
                        {
                            jsonObject.put("homework", "0");
                        }
                        jsonObject.put("normal", arrayItem.getString("normal"));

                        if(arrayItem.has("icon_url")) {
                            jsonObject.put("icon_url", arrayItem.getString("icon_url"));
                        }
                        else
                        {
                            jsonObject.put("icon_url", "");
                        }
                        // Stored as JSON text rather than a nested object;
                        // processStringAppOnOffData relies on this when it reads each element with
                        // getString and parses it again.
                        jsonArray1.put(jsonObject.toString());

                    }
                    // Overwrites the shared string with this user's apps, which later visits and
                    // onResume rebuild from.
                    GryphonApplication.getInstance().defaultAppsList = jsonArray1.toString();
                } catch (Exception e) {
                    Log.i("DataData", e.getLocalizedMessage());
                }

            }

            // An empty array leaves the list empty, and showAppOnOffList then shows the no-apps
            // text.
            showAppOnOffList(lstAppOnOffBean);

        }
        catch (Exception e)
        {
            Utilities.logErrors("AppOnOffFragment in processAppOnOffData : " + e.getLocalizedMessage());
            rvAppsList.setVisibility(View.GONE);
            lblNoHistory.setVisibility(View.VISIBLE);
            lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
        }
    }

    /**
     * Shows the list, or the no-apps text when it is empty. The first non-empty call creates the
     * adapter, passing mHandler, userType and ageProfile, plus a vertical layout manager. Later
     * calls give the existing adapter the list and refresh every row. An empty list leaves the
     * adapter untouched and only hides the RecyclerView.
     */
    void showAppOnOffList(ArrayList<AppOnOffBean> list) {
        if (list.size() > 0) {
            rvAppsList.setVisibility(View.VISIBLE);
            lblNoHistory.setVisibility(View.GONE);

            if (mAppOnOffAdapter == null) {
                mAppOnOffAdapter = new AppOnOffAdapter(thisActivity, list, mHandler, userType, ageProfile);

                deviceLayoutManager = new LinearLayoutManager(thisActivity);

                deviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                rvAppsList.setLayoutManager(deviceLayoutManager);

                rvAppsList.setAdapter(mAppOnOffAdapter);

            } else {
                mAppOnOffAdapter.setNewList(list);
                mAppOnOffAdapter.notifyDataSetChanged();
            }
            // Tells the RecyclerView that content changes do not alter its own size, letting it
            // skip a full relayout on updates.
            rvAppsList.setHasFixedSize(true);

        } else {
            rvAppsList.setVisibility(View.GONE);
            lblNoHistory.setVisibility(View.VISIBLE);
            lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));
        }
    }

    /**
     * Turns a user-info reply into a fresh UsersBean, copying each field only when present, then
     * rebuilds the list from its apps. data is replaced before the status check, so a reply whose
     * status is not ok (compared ignoring case) leaves data as an empty bean and nothing is
     * rebuilt. A missing data or users key, or an empty users array, throws JSONException, which
     * is logged.
     */
    void processUserDetailsJson(String strResponse, boolean other) {
        try {
            data = new UsersBean();

            JSONObject root = new JSONObject(strResponse);
            if (root.has("status") && root.getString("status").equalsIgnoreCase("ok")) {
                // Only the first element of data.users is read.
                JSONObject dataJsonObject = new JSONObject(strResponse).getJSONObject("data").getJSONArray("users").getJSONObject(0);
                if (dataJsonObject.has("user_id")) {
                    data.user_id = dataJsonObject.getString("user_id");
                }
                if (dataJsonObject.has("user_name")) {
                    data.user_name = dataJsonObject.getString("user_name");
                    hsUserNames.add(data.user_name);
                }
                if (dataJsonObject.has("number_of_devices")) {
                    data.number_of_devices = dataJsonObject.getString("number_of_devices");
                }
                if (dataJsonObject.has("active_hours")) {
                    data.active_hours = dataJsonObject.getString("active_hours");
                }
                if (dataJsonObject.has("age_profile")) {
                    data.age_profile = dataJsonObject.getString("age_profile");
                }
                if (dataJsonObject.has("filter_mode")) {
                    data.filter_mode = dataJsonObject.getString("filter_mode");
                }
                if (dataJsonObject.has("profile_picture")) {
                    data.profile_picture = dataJsonObject.getString("profile_picture");
                }
                if (dataJsonObject.has("internet_status")) {
                    data.internet_status = dataJsonObject.getString("internet_status");
                }
                if (dataJsonObject.has("safe_search")) {
                    data.safe_search = dataJsonObject.getString("safe_search");
                }
                if (dataJsonObject.has("youtube_safe_search")) {
                    data.youtube_safe_search = dataJsonObject.getString("youtube_safe_search");
                }
                if (dataJsonObject.has("is_vpn_allowed")) {
                    data.is_vpn_allowed = dataJsonObject.getString("is_vpn_allowed");
                }
                if (dataJsonObject.has("enable_browsing_history")) {
                    data.enable_browsing_history = dataJsonObject.getString("enable_browsing_history");
                }
                if (dataJsonObject.has("bed_time")) {
                    data.bed_time = dataJsonObject.getString("bed_time");
                }
                if (dataJsonObject.has("work_time")) {
                    data.work_time = dataJsonObject.getString("work_time");
                }
                if (dataJsonObject.has("devices")) {
                    data.devices = dataJsonObject.getString("devices");
                }
                // A failure reading apps is swallowed here, leaving data.apps unset while the
                // fields already copied are kept.
                try {
                    if (dataJsonObject.has("apps")) {
                        data.apps = dataJsonObject.getString("apps");
                    }
                } catch (Exception e) {

                }
                // Repeats the add made above; the set ignores the duplicate.
                hsUserNames.add(data.user_name);

                // This method is reached from UserDetailsFetchTask's worker thread, and
                // processAppOnOffData touches views, so the rebuild is posted to the UI thread.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processAppOnOffData();
                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utilities.logErrors("AppOnOffFragment in processUserDetailsJson : " + e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the UI thread, posted there by the fetch task, so it does not race other list
     * rebuilds. It rebuilds lstAppOnOffBean and the shared defaultAppsList from the full-list
     * response.
     */
    void processAPICALLAppOnOffData(String Data) {
        lstAppOnOffBean.clear();

        try {
            // The reply must be a JSON object; anything else throws here and the outer catch shows
            // the no-apps text.
            JSONObject ob = new JSONObject(Data);
            if (ob.has("status")) {
                ob.getString("status");
            }
            if (Data.equals(null)) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rvAppsList.setVisibility(View.GONE);
                        lblNoHistory.setVisibility(View.VISIBLE);
                        lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));

                    }
                });
                return;
            }

            try {
                // name, icon_url and allowed_age_group are required in each item. A missing one
                // throws, the catch below only logs, the entries built so far are still shown, and
                // the shared string keeps its old value.
                JSONArray jsonArray = ob.getJSONArray("data");
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0;i<jsonArray.length();i++) {

                    JSONObject arrayItem = jsonArray.getJSONObject(i);

                    AppOnOffBean appOnOffBean = new AppOnOffBean();

                    // Entries from the full list are not tied to a user, so user_id is "0".
                    appOnOffBean.user_id = "0";

                    appOnOffBean.url = arrayItem.getString("icon_url");

                    appOnOffBean.app_name = arrayItem.getString("name");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name",arrayItem.getString("name"));
                    jsonObject.put("allowed_age_group",arrayItem.getString("allowed_age_group"));

                    // The shared copy always carries this key, empty when the reply lacks it.
                    if (arrayItem.has("is_available_for_all")) {
                        jsonObject.put("is_available_for_all", arrayItem.getString("is_available_for_all"));
                    } else {
                        jsonObject.put("is_available_for_all", "");
                    }

                    String is_available_for_all = "";
                    try {
                        is_available_for_all = arrayItem.getString("is_available_for_all");
                    } catch (Exception e) {

                    }

                    // Both flags are on when is_available_for_all is the text "true", when the age
                    // group is empty, when it equals ageProfile, or when ageProfile is U or A; any
                    // other non-empty group turns both off. A missing is_available_for_all stays
                    // "" and counts as not true. Example: ageProfile "M" with group "T" gives
                    // normal "0", homework "0" here, while processStringAppOnOffData maps the same
                    // pair to normal "1", homework "0".
                    if (is_available_for_all.equals("true")) {
                        jsonObject.put("homework", "1");
                        jsonObject.put("normal", "1");
                        appOnOffBean.normal = "1";
                        appOnOffBean.homework = "1";

                    } else {
                        String app_allowed_age_group = arrayItem.getString("allowed_age_group");
                        if (app_allowed_age_group.length() > 0) {
                            if (ageProfile.equals(app_allowed_age_group) || ageProfile.equals("U") || ageProfile.equals("A")) {
                                jsonObject.put("homework", "1");
                                jsonObject.put("normal", "1");
                                appOnOffBean.normal = "1";
                                appOnOffBean.homework = "1";
                            } else {
                                jsonObject.put("homework", "0");
                                jsonObject.put("normal", "0");
                                appOnOffBean.normal = "0";
                                appOnOffBean.homework = "0";
                            }
                        } else {
                            jsonObject.put("homework", "1");
                            jsonObject.put("normal", "1");
                            appOnOffBean.normal = "1";
                            appOnOffBean.homework = "1";
                        }
                    }
                    // The entry's allowed_age_group is kept on the bean, which reaches the adapter
                    // with the list.
                    appOnOffBean.ageProfile = arrayItem.getString("allowed_age_group");

                    lstAppOnOffBean.add(appOnOffBean);
                    // Stored as JSON text, matching the shared-string format.
                    jsonArray1.put(jsonObject.toString());
                }
                GryphonApplication.getInstance().defaultAppsList = jsonArray1.toString();
            } catch (Exception e) {
                Log.i("DataData", e.getLocalizedMessage());
                Utilities.logErrors("AppOnOffFragment in processAPICALLAppOnOffData : " + e.getLocalizedMessage());
            }

            // Activity.runOnUiThread runs the action at once when already on the UI thread, so the
            // list is shown before this method returns.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAppOnOffList(lstAppOnOffBean);
                }
            });
        } catch (Exception e) {

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rvAppsList.setVisibility(View.GONE);
                    lblNoHistory.setVisibility(View.VISIBLE);
                    lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));

                }
            });

        }
    }

    /**
     * Rebuilds the list from the shared string and writes it back, re-deriving each entry's flags
     * from its age data unless isEdited is true. name, normal and allowed_age_group are required
     * in every entry, while homework defaults to "0" and icon_url to "". An empty or unparsable
     * shared string throws at the first parse and is logged, and the emptied list then shows the
     * no-apps text.
     */
    void processStringAppOnOffData(String Data) {
        lstAppOnOffBean.clear();
        try {
            String DataData = GryphonApplication.getInstance().defaultAppsList;
            JSONArray jsonArray =new JSONArray(DataData);
            JSONArray jsonArray1 = new JSONArray();
            for (int i = 0;i<jsonArray.length();i++) {

                // Each element is the JSON text of one entry, so it is read as a string and parsed
                // a second time.
                String arrayString = jsonArray.getString(i);
                JSONObject arrayItem =new JSONObject(arrayString);

                AppOnOffBean appOnOffBean = new AppOnOffBean();
                appOnOffBean.user_id = "0";
                if(arrayItem.has("icon_url"))
                {
                    appOnOffBean.url = arrayItem.getString("icon_url");
                }
                else
                {
                    appOnOffBean.url = "";
                }
                appOnOffBean.app_name = arrayItem.getString("name");
                appOnOffBean.normal = arrayItem.getString("normal");
                try {
                    appOnOffBean.homework = arrayItem.getString("homework");
                }
                catch (Exception e)
                {
                    appOnOffBean.homework = "0";
                }
                // Required here; entries written by either of the other builders always have this
                // key, possibly empty.
                appOnOffBean.ageProfile = arrayItem.getString("allowed_age_group");

                lstAppOnOffBean.add(appOnOffBean);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name",arrayItem.getString("name"));

                // homework and normal are copied first, so edited entries, and entries that no
                // rule below matches, keep their stored values.
                try {
                    jsonObject.put("homework", arrayItem.getString("homework"));
                }
                catch (Exception e)
                {
                    jsonObject.put("homework", "0");
                }
                jsonObject.put("normal", arrayItem.getString("normal"));
                jsonObject.put("allowed_age_group", arrayItem.getString("allowed_age_group"));
                if(arrayItem.has("icon_url")) {
                    jsonObject.put("icon_url", arrayItem.getString("icon_url"));
                }
                else
                {
                    jsonObject.put("icon_url", "");
                }

                // getBoolean accepts either a boolean or the text true/false, and the value is
                // written back as text.
                boolean isEdited = false;
                if(arrayItem.has("isEdited"))
                {
                    isEdited = arrayItem.getBoolean("isEdited");
                    jsonObject.put("isEdited", arrayItem.getString("isEdited"));
                }

                // On this path only, is_available_for_all is written back to the shared copy, so
                // an edited entry's copy has no such key.
                if (!isEdited) {
                    String is_available_for_all = "";
                    try {
                        is_available_for_all = arrayItem.getString("is_available_for_all");
                    } catch (Exception e) {

                    }
                    jsonObject.put("is_available_for_all", is_available_for_all);

                    // Available-for-all sets both flags on. Otherwise, an empty age group leaves
                    // the stored flags unchanged.
                    if (is_available_for_all.equals("true")) {
                        jsonObject.put("homework", "1");
                        jsonObject.put("normal", "1");
                        appOnOffBean.normal = "1";
                        appOnOffBean.homework = "1";

                    } else {
                        // H gives normal on and homework off, except that one app matched by name
                        // gets both off. The pairs T/T, E/T, E/E, M/T and M/M give normal on,
                        // homework off. A/A changes only that same named app to normal on,
                        // homework off and keeps the stored flags of the rest. Every other pair
                        // turns both off. Example: ageProfile "E" with group "T" gives normal "1",
                        // homework "0", while "T" with group "E" gives both "0".
                        String app_allowed_age_group = arrayItem.getString("allowed_age_group");
                        if (app_allowed_age_group.length() > 0) {
                            if (ageProfile.equals("H")) {
                                if (arrayItem.getString("name").equals("Tumblr")) {
                                    jsonObject.put("homework", "0");
                                    jsonObject.put("normal", "0");
                                    appOnOffBean.normal = "0";
                                    appOnOffBean.homework = "0";

                                } else {
                                    jsonObject.put("homework", "0");
                                    jsonObject.put("normal", "1");
                                    appOnOffBean.normal = "1";
                                    appOnOffBean.homework = "0";
                                }
                            } else if (ageProfile.equals("T") && app_allowed_age_group.equals("T")) {
                                jsonObject.put("homework", "0");
                                jsonObject.put("normal", "1");
                                appOnOffBean.normal = "1";
                                appOnOffBean.homework = "0";

                            } else if (ageProfile.equals("E") && app_allowed_age_group.equals("T")) {
                                jsonObject.put("homework", "0");
                                jsonObject.put("normal", "1");
                                appOnOffBean.normal = "1";
                                appOnOffBean.homework = "0";

                            } else if (ageProfile.equals("E") && app_allowed_age_group.equals("E")) {
                                jsonObject.put("homework", "0");
                                jsonObject.put("normal", "1");
                                appOnOffBean.normal = "1";
                                appOnOffBean.homework = "0";

                            } else if (ageProfile.equals("M") && app_allowed_age_group.equals("T")) {
                                jsonObject.put("homework", "0");
                                jsonObject.put("normal", "1");
                                appOnOffBean.normal = "1";
                                appOnOffBean.homework = "0";

                            } else if (ageProfile.equals("A") && app_allowed_age_group.equals("A")) {
                                if (arrayItem.getString("name").equals("Tumblr")) {
                                    jsonObject.put("homework", "0");
                                    jsonObject.put("normal", "1");
                                    appOnOffBean.normal = "1";
                                    appOnOffBean.homework = "0";

                                }
                            } else if (ageProfile.equals("M") && app_allowed_age_group.equals("M")) {
                                jsonObject.put("homework", "0");
                                jsonObject.put("normal", "1");
                                appOnOffBean.normal = "1";
                                appOnOffBean.homework = "0";
                            } else {
                                jsonObject.put("homework", "0");
                                jsonObject.put("normal", "0");
                                appOnOffBean.normal = "0";
                                appOnOffBean.homework = "0";

                            }
                        }
                    }
                }

                jsonArray1.put(jsonObject.toString());
            }
            // Written only after every entry parses; a failure part-way leaves the old shared
            // string in place while the entries read so far are still shown below.
            GryphonApplication.getInstance().defaultAppsList = jsonArray1.toString();

        } catch (Exception e) {
            // The empty state and early return are reached only if logging itself throws; an
            // ordinary parse failure falls through and shows the partial list.
            try {
                Utilities.logI("DataData 2 " + e.getLocalizedMessage());
                Utilities.logErrors("AppOnOffFragment in processStringAppOnOffData : " + e.getLocalizedMessage());

            }
            catch (Exception e1)
            {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rvAppsList.setVisibility(View.GONE);
                        lblNoHistory.setVisibility(View.VISIBLE);
                        lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));

                    }
                });
                // the list is not shown once the empty state has been set
                return;
            }
        }
        try
        {
            // When called on the UI thread the action runs at once; from another thread it is
            // queued.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAppOnOffList(lstAppOnOffBean);
                }
            });
        }
        catch (Exception e1)
        {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rvAppsList.setVisibility(View.GONE);
                    lblNoHistory.setVisibility(View.VISIBLE);
                    lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));

                }
            });
        }
    }


    /**
     * Passed to the adapter when showAppOnOffList creates it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Fetches the selected user's details with a GET carrying user_id, authorised with the stored
     * token. On status "ok" it hands the reply to processUserDetailsJson and caches it. Any
     * network or JSON failure opens HomeActivity's offline screen if the fragment is still
     * attached.
     */
    class UserDetailsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                // The URL ends with this device's id, and the same string is the cache key below.
                String apiURL = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();

                parameters.add(new FormDataModel("user_id", data.user_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiURL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");

                // Checked once, just before the request; setting it afterwards does not stop a
                // request already under way.
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                JSONObject ob = new JSONObject(strResponse);

                if (ob.has("status")) {
                    status = ob.getString("status");
                }
                // Exact match on lowercase "ok" here, while processUserDetailsJson compares
                // ignoring case.
                if (status.equals("ok")) {

                    // Parsing and the posted UI rebuild come before caching, so a failed cache
                    // write does not keep the list from showing.
                    processUserDetailsJson(strResponse, false);
                    ContentValues cv = new ContentValues();
                    cv.put("unique_id", apiURL);
                    cv.put("data", strResponse);
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    // Stored under the URL with CONFLICT_REPLACE, so a row clashing on a key
                    // constraint of tbl_OfflineCache gives way to the newer reply; a write failure
                    // is only printed.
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
            } catch (Exception e) {
                e.printStackTrace();
                // The offline screen is opened only while the fragment is attached to its
                // activity.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the full app list with an authorised GET and no parameters. On status "ok" the reply
     * is cached under its URL, with any cache failure ignored, and then passed to
     * processAPICALLAppOnOffData on the UI thread. Any other status does nothing more, leaving the
     * screen as init set it, and a network or JSON failure shows the no-apps text and is logged.
     */
    class GetAllAppsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String apiURL = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.app_list_get_full_list);
                ArrayList<FormDataModel> parameters = new ArrayList<>();

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiURL);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");

                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                JSONObject ob = new JSONObject(strResponse);

                if (ob.has("status")) {
                    status = ob.getString("status");
                }
                if (status.equals("ok")) {

                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("unique_id", apiURL);
                        cv.put("data", strResponse);
                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    // strResponse is a field of this task, read by the posted runnable after run()
                    // returns; nothing assigns it again.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processAPICALLAppOnOffData(strResponse);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Failure here shows the no-apps text on this screen rather than the offline
                // screen used by UserDetailsFetchTask.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rvAppsList.setVisibility(View.GONE);
                        lblNoHistory.setVisibility(View.VISIBLE);
                        lblNoHistory.setText(thisActivity.getResources().getString(R.string.no_apps_found));

                    }
                });
                Utilities.logErrors("AppOnOffFragment GetAllAppsFetchTask : " + e.getLocalizedMessage());
            }
        }
    }


}
