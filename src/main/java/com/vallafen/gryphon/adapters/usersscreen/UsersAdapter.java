/*
 * Shows a RecyclerView of users and runs per-user internet pause and resume from each row.
 * getItemViewType gives UsersBean entries the DEFAULT type, and configureViewHolder1 styles them:
 * the selected-row zoom, the pause button icon, the device-count label, and any delayed-pause
 * timer. Taps go to the inner OnClick class. A row tap reports its position to the Handler, the
 * edit and settings icons open fragments, and the pause button runs pauseResumeClick, which can
 * send a request, schedule a delayed pause or show a countdown dialog. Delayed pauses are stored
 * as epoch seconds in ApplicationPreferences, either as a single dashboard value or as JSON arrays
 * per user and per device. Binding, the countdown dialog and its TimerTask all read this same
 * stored state.
 */
package com.vallafen.gryphon.adapters.usersscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.fragments.users_detail.UserDetailsFragment;
import com.vallafen.gryphon.fragments.users_detail.UserSettingsFragment;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Items are taken from a list of any type, and only UsersBean entries get the user layout. Pause
 * state lives in ApplicationPreferences, not in this adapter, so every bind and every tap reads it
 * again.
 */
public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The Activity must be a HomeActivity. It is used for resources, fragment transactions,
     * runOnUiThread, broadcasts and the battery-optimisation request.
     */
    Activity thisActivity;
    Context thisContext;
    /**
     * Holds the animation most recently loaded by setZoomIn. All rows share this field, so it
     * refers only to the last row that zoomed in.
     */
    Animation zoom_in;
    Animation zoom_out;

    /**
     * Mixed list whose entries are checked with instanceof before use; entries of other types get
     * the platform simple_list_item_1 row.
     */
    ArrayList<?> lstUsersBeen;
    /**
     * Receives USER_ADAPTER_HANDLER_POSITION messages, with a Bundle in msg.obj holding
     * "position", and USER_SCREEN_REFRESH after a resume.
     */
    Handler mHandler = null;
    Resources res;

    /**
     * User names collected once in the constructor and passed to the details and settings
     * fragments under "hsUserNames". setNewList does not rebuild this set.
     */
    HashSet<String> hsUserNames = new HashSet<>();

    /**
     * thisActivity is assigned first and then cast to HomeActivity. If the cast fails, the empty
     * catch swallows it and mHandler, thisContext, res and the list all stay null.
     */
    public UsersAdapter(Activity thisActivity, ArrayList<?> lstUsersBeen, Handler mHandler) {
        try {
            this.thisActivity   = thisActivity;
            this.dbConnect = ((HomeActivity)thisActivity).dbConnect;
            this.mHandler       = mHandler;
            this.thisContext    = thisActivity.getApplicationContext();
            this.res            = thisActivity.getResources();
            this.lstUsersBeen    = lstUsersBeen;

            // Each entry is cast to UsersBean, so a non-user entry throws here and ends name
            // collection at that point; names of entries before it are kept.
            for(Object objUserBean:lstUsersBeen){
                hsUserNames.add(((UsersBean) objUserBean).user_name);
            }
        }catch (Exception e){ }
    }
    /**
     * Set from lstUsersBeen.indexOf on row, edit, pause and delayed-pause taps. It becomes -1 when
     * the tapped bean is no longer in the current list.
     */
    int user_list_last_selected_position = 0;
    public int getUserlistLastSelectedPosition(){
        return user_list_last_selected_position;
    }

    /**
     * View type for UsersBean rows; getItemViewType returns -1 for anything else.
     */
    public static final int DEFAULT = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = null;

        switch (viewType) {
            case DEFAULT: {
                try{
                    view = inflater.inflate(R.layout.inflate_users, parent, false);
                    viewHolder = new ViewHolder1(view);
                }catch (Exception e){ Utilities.logErrors("UserAdapter 6 : "+e.getLocalizedMessage()); }

                break;
            }
            default: {
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            switch (holder.getItemViewType()) {
                case DEFAULT:
                case -1:
                default: {
                    // Only view type 1 (DEFAULT) is bound, and configureViewHolder1 errors are
                    // logged without stopping other rows.
                    if(holder.getItemViewType() != 1) {
                        //Do nothing for rows that are not users
                    }
                    else {
                        try {
                            configureViewHolder1((ViewHolder1) holder, position);
                        }catch (Exception e){ Utilities.logErrors("UserAdapter 4 : "+e.getLocalizedMessage()); }
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            if (lstUsersBeen.size()>position && lstUsersBeen.get(position) instanceof UsersBean) {
                return DEFAULT;
            }
        }catch (Exception e){ Utilities.logErrors("UserAdapter 5 : "+e.getLocalizedMessage()); }
        return -1;
    }

    @Override
    public int getItemCount() {
        int Count = 0;
        try{
            Count = lstUsersBeen.size();
        }catch (Exception e){ Utilities.logErrors("UserAdapter 1 : "+e.getLocalizedMessage()); }
        return Count;
    }

    /**
     * Only the reference is replaced. The adapter does not call notifyDataSetChanged here, and
     * hsUserNames and the last selected position are left unchanged.
     */
    public void setNewList(ArrayList<?> lstUsersBeens) {
        try {
            this.lstUsersBeen = lstUsersBeens;
        }catch (Exception e){ Utilities.logErrors("UserAdapter 2 : "+e.getLocalizedMessage()); }
    }

    /**
     * Taken from HomeActivity in the constructor. Used for the tbl_OfflineCache lookup on the
     * settings tap and by UserListDbInsertTask after pause and resume.
     */
    DatabaseConnection dbConnect;

    /**
     * Steps run in this order: selection styling and pause icon, profile image, view tags and
     * listeners, device label, and then delayed-pause overrides. The overrides come last so a
     * pending delayed pause always ends with the timer icon. lblUserType's tag records the result:
     * "0" for none, "1" for a dashboard delay, "2" for a user-level delay. An exception anywhere,
     * such as a null internet_status, is logged and leaves the rest of the row as the recycled
     * view had it.
     */
    void configureViewHolder1(final ViewHolder1 viewHolder, final int position) {

        try {
            final UsersBean data = (UsersBean) lstUsersBeen.get(position);
            viewHolder.imgPauseResume.setOnClickListener(new OnClick());

            // Only a bean whose selected field is exactly "yes" is zoomed in and shows its
            // controls; null or any other value takes the hidden, zoomed-out branch.
            if (data.selected != null && data.selected.equals("yes")) {
                setZoomIn(viewHolder.imgUserImageBg);
                setZoomIn(viewHolder.imgUserImage);

                viewHolder.rytControl.setVisibility(View.VISIBLE);
                viewHolder.imgPauseResume.setVisibility(View.VISIBLE);
                viewHolder.imgUserImageBg.setBackgroundResource(R.drawable.border_gryphon_orange_white_solid_circle_bg);

                // An active user gets a pause icon: grey when the whole-network pause from
                // getTotalPause is "paused", orange otherwise. A paused user gets a play icon,
                // grey and blinking under a total pause, orange and still otherwise. Any other
                // status keeps whatever icon the recycled view had.
                if (data.internet_status.equals("active")) {
                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.pause_grey);
                        Utilities.blinkViewStop(viewHolder.imgPauseResume);
                    } else {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.pause_orange);
                        Utilities.blinkViewStop(viewHolder.imgPauseResume);
                    }

                } else if (data.internet_status.equals("paused")) {

                    // This orange play icon is always replaced by one of the two branches below.
                    viewHolder.imgPauseResume.setImageResource(R.drawable.play_orange);
                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.play_grey);
                        Utilities.blinkView(viewHolder.imgPauseResume);
                    } else {
                        viewHolder.imgPauseResume.setImageResource(R.drawable.play_orange);
                        Utilities.blinkViewStop(viewHolder.imgPauseResume);
                    }
                }
                // Called only for the selected row. It may swap the icon to screen_time_completed,
                // sets or clears the "999" marker, and tags the button with the bean.
                loadScreenTime(data,viewHolder.imgPauseResume,viewHolder.lblDeviceCount);

            } else {
                setZoomOut(viewHolder.imgUserImageBg);
                setZoomOut(viewHolder.imgUserImage);
                viewHolder.imgUserImageBg.setBackgroundResource(R.drawable.border_gryphon_black_white_solid_circle_bg);
                viewHolder.rytControl.setVisibility(View.INVISIBLE);
                viewHolder.imgPauseResume.setVisibility(View.INVISIBLE);
            }

            // Cancels any Glide load still pending on this recycled ImageView, so a slow image for
            // an earlier user cannot land on this row.
            Glide.with(thisActivity).clear(viewHolder.imgUserImage);
            // With no picture, "Family" gets the family drawable, and "Guest" and every other name
            // get the guest drawable.
            if (data.profile_picture == null || data.profile_picture.equals("")) {
                if(data.user_name!=null && data.user_name.equals("Family")) {
                    viewHolder.imgUserImage.setImageResource(R.drawable.family);
                }else if(data.user_name!=null && data.user_name.equals("Guest")){
                    viewHolder.imgUserImage.setImageResource(R.drawable.guest);
                }else{
                    viewHolder.imgUserImage.setImageResource(R.drawable.guest);
                }
            } else {

                // onLoadFailed returns true, telling Glide the failure is handled, and the
                // listener sets the guest drawable itself. onResourceReady returns false, so Glide
                // sets the circle-cropped image as usual.
                Glide.with(thisActivity).load(data.profile_picture)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                viewHolder.imgUserImage.setImageResource(R.drawable.guest);  // static image when loading fails
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        })
                        .apply(new RequestOptions().circleCrop())
                        .into(viewHolder.imgUserImage);
            }

            viewHolder.lblUserType.setText(data.user_name);
            // "0" means no delayed pause; the delayed-pause checks below may change it to "1" or
            // "2".
            viewHolder.lblUserType.setTag("0");

            // The bean stored as the tag is what OnClick reads back, so these tags must be set
            // before any tap. loadScreenTime sets imgPauseResume's plain tag again, and the "999"
            // marker lives in a separate keyed tag slot.
            viewHolder.frmBg.setTag(lstUsersBeen.get(position));
            viewHolder.imgEditUser.setTag(lstUsersBeen.get(position));
            viewHolder.imgPauseResume.setTag(lstUsersBeen.get(position));
            viewHolder.imgSettingsUser.setTag(lstUsersBeen.get(position));

            // Each listener is a new OnClick instance, so its isDashBoardDelayed and isUserDelayed
            // flags are per view.
            viewHolder.frmBg.setOnClickListener(new OnClick());
            viewHolder.imgEditUser.setOnClickListener(new OnClick());
            viewHolder.imgSettingsUser.setOnClickListener(new OnClick());


            // Example: an active user with 2 paused devices and no total pause shows "2 suspended"
            // in blinking link blue. Under a total pause the same user shows "3 devices" in grey.
            // A user whose status is not "active" shows the plain suspended string, blinking.
            // number_of_devices is parsed as an int, so a non-numeric value throws into the outer
            // catch.
            if (data.internet_status.equals("active")) {
                int pauseCount = showDevicePauseState(data);
                if (pauseCount > 0) {
                    if (!ApplicationPreferences.getTotalPause(thisActivity).equals("paused") && data.internet_status.equals("active")) {
                        viewHolder.lblDeviceCount.setText(pauseCount + " " + thisActivity.getResources().getString(R.string.suspended).toLowerCase());
                        viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_link_blue));
                        Utilities.blinkView(viewHolder.lblDeviceCount);

                    } else {
                        // Only a count of exactly 1 gets the singular "device"; 0 and larger
                        // counts use "devices".
                        if (Integer.parseInt(data.number_of_devices) == 1) {
                            viewHolder.lblDeviceCount.setText(data.number_of_devices + " " + thisActivity.getResources().getString(R.string.device).toLowerCase());
                            viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                            Utilities.blinkViewStop(viewHolder.lblDeviceCount);

                        } else {
                            viewHolder.lblDeviceCount.setText(data.number_of_devices + " " + thisActivity.getResources().getString(R.string.devices).toLowerCase());
                            viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                            Utilities.blinkViewStop(viewHolder.lblDeviceCount);
                        }
                    }
                } else {
                    if (Integer.parseInt(data.number_of_devices) == 1) {
                        viewHolder.lblDeviceCount.setText(data.number_of_devices + " " + thisActivity.getResources().getString(R.string.device).toLowerCase());
                        viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                        Utilities.blinkViewStop(viewHolder.lblDeviceCount);

                    } else {
                        viewHolder.lblDeviceCount.setText(data.number_of_devices + " " + thisActivity.getResources().getString(R.string.devices).toLowerCase());
                        viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                        Utilities.blinkViewStop(viewHolder.lblDeviceCount);
                    }
                }
            } else {
                viewHolder.lblDeviceCount.setText(thisActivity.getResources().getString(R.string.suspended));
                viewHolder.lblDeviceCount.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_link_blue));
                Utilities.blinkView(viewHolder.lblDeviceCount);

            }

            boolean isDelayedPause = false;
            // The dashboard value is in epoch seconds, and 0 means no delay. While now is before
            // it, the pause icon becomes the timer and the tag becomes "1". Example: stored 5000
            // and now 4900 gives a timer for 100 more seconds.
            long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
            if (delayedPauseTime > 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime < delayedPauseTime) {

                    isDelayedPause = true;
                    viewHolder.imgPauseResume.setImageResource(R.drawable.timer);
                    viewHolder.lblUserType.setTag("1");
                }
            }

            try {

                // The user-level lookup runs only without a dashboard delay, and it is skipped
                // when the label text equals the literal "Paused".
                if (!isDelayedPause){
                    if(!viewHolder.lblDeviceCount.getText().equals("Paused")){
                        // Entries look like {user_name, user_id, pause_time}, with pause_time in
                        // epoch seconds and matched here by user_id. A future pause_time gives the
                        // timer icon and tag "2". Unparseable JSON or a missing key throws into
                        // the catch below.
                        JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
                        for (int y = 0; y < jsonArrayUsers.length(); y++) {
                            JSONObject jsonObject_delayed_user = jsonArrayUsers.getJSONObject(y);
                            final String user_id_delayedPause = jsonObject_delayed_user.getString("user_id");
                            if (user_id_delayedPause.equals(data.user_id)) {
                                long delayedPauseUserLevelTime = jsonObject_delayed_user.getLong("pause_time");
                                if (delayedPauseUserLevelTime > 0 && delayedPauseUserLevelTime > System.currentTimeMillis() / 1000) {
                                    viewHolder.imgPauseResume.setImageResource(R.drawable.timer);
                                    viewHolder.lblUserType.setTag("2");
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

                Utilities.logErrors("UserAdapter Delayed Pause : "+e.getLocalizedMessage());
            }
        }catch (Exception e){ Utilities.logErrors("UserAdapter UserView : "+e.getLocalizedMessage()); }
    }

    /**
     * A fresh animation is loaded for each call, so every row gets its own instance even though
     * the shared field keeps only the last. Failures are ignored and the view simply does not
     * animate.
     */
    void setZoomIn(View view) {
        try {
            zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_in);
            view.setAnimation(zoom_in);
            zoom_in.start();
        }catch(Exception e){ }
    }

    /**
     * Mirror of setZoomIn for rows that are not selected, using user_zoom_out.
     */
    void setZoomOut(View view) {
        try {
            zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_out);
            view.setAnimation(zoom_out);
            zoom_out.start();
        }catch(Exception e){ }
    }

    /**
     * Opens UserDetailsFragment in frmRoot with the bean under "data", the user id, and the name
     * set. Adding it to the back stack lets Back return to the list, and the custom animations run
     * on enter, exit and pop.
     */
    void userDetailTransacation(String user_id, UsersBean data) {
        FragmentTransaction fragmentTransaction;
        Bundle b = new Bundle();
        b.putSerializable("data", data);
        b.putString("user_id", user_id);
        b.putSerializable("hsUserNames", hsUserNames);

        fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();

        UserDetailsFragment fragment = new UserDetailsFragment();
        fragment.setArguments(b);

        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);

        fragmentTransaction.replace(R.id.frmRoot, fragment, "UserDetailsFragment");
        fragmentTransaction.addToBackStack("UserDetailsFragment");
        fragmentTransaction.commit();
    }

    // Counts the devices of this user whose internet is paused
    int showDevicePauseState(UsersBean data) {
        // Any parse error returns the count reached so far instead of failing the bind.
        int pauseCount = 0;
        try {
            JSONArray jsonArrayDevices = new JSONArray(data.devices.toString());
            // Example for user "7": [{user_id:"7",internet_status:"paused"},
            // {user_id:"7",internet_status:"active"}, {user_id:"8",internet_status:"paused"}]
            // gives 1. Entries without internet_status are skipped.
            for (int y = 0; y < jsonArrayDevices.length(); y++) {
                new DeviceBean();
                JSONObject jsonObject_devices = jsonArrayDevices.getJSONObject(y);
                if (data.user_id.equals(jsonObject_devices.getString("user_id")) && jsonObject_devices.has("internet_status")) {
                    String device_internet_status = jsonObject_devices.getString("internet_status");
                    // The contains test already covers the equals test, so any status text
                    // containing "paused" counts.
                    if (device_internet_status.equals("paused") || device_internet_status.contains("paused")) {
                        pauseCount++;
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("In showDevicePauseState UserAdapter : " + e.getLocalizedMessage());
        }
        return pauseCount;
    }


    /**
     * One listener type serves four views and branches on the clicked view's id. It also carries
     * the pause workflow (pauseResumeClick, actionPauseUser, actionResumeUser) and the network
     * task.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.frmBg:
                    if(v.getTag() instanceof UsersBean){
                        UsersBean user_data = (UsersBean) v.getTag();
                        // indexOf compares with equals against the current list, so a bean from a
                        // replaced list yields -1. That -1 is stored here, and would also be sent
                        // as the position below.
                        user_list_last_selected_position = lstUsersBeen.indexOf(user_data);

                        // Only tapping a user who is not already selected sends message
                        // USER_ADAPTER_HANDLER_POSITION with that user's position. Tapping the
                        // selected user only records the position.
                        if(!"yes".equals(user_data.selected)) {
                            Message msg = new Message();
                            msg.what = Constants.USER_ADAPTER_HANDLER_POSITION;
                            Bundle b = new Bundle();
                            b.putInt("position", lstUsersBeen.indexOf(user_data));
                            msg.obj = b;
                            mHandler.sendMessage(msg);
                        }

                    }
                    break;
                case R.id.imgEditUser:

                    // Opening details requires Utilities.haveInternet; otherwise only an alert is
                    // shown.
                    if (Utilities.haveInternet(thisActivity)) {

                        if(v.getTag() instanceof UsersBean) {
                            UsersBean user_data = (UsersBean) v.getTag();
                            user_list_last_selected_position = lstUsersBeen.indexOf(user_data);
                            userDetailTransacation(user_data.user_id, user_data);
                        }
                    } else {

                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));

                    }

                    break;
                case R.id.imgPauseResume:
                    // The holder wraps the tapped button itself. View.findViewById returns the
                    // view only when its own id matches, so in this holder only imgPauseResume is
                    // non-null, and later code must touch nothing else.
                    ViewHolder1 viewHolder = new ViewHolder1(v);
                    UsersBean data = (UsersBean) v.getTag();
                    pauseResumeClick(data, viewHolder);
                    break;
                case R.id.imgSettingsUser:
                    UsersBean userbean = (UsersBean) v.getTag();

                    // The cache key is the server URL, the user-info path, "/", the device id and
                    // then the user id, with no separator between those last two.
                    String unique_id_users = thisActivity.getResources().getString(R.string.API_SERVER_URL)+thisActivity.getResources().getString(R.string.get_user_info_api)+
                            "/"+ApplicationPreferences.getDeviceID(thisActivity)+userbean.user_id;

                    // The query runs inside a write transaction, and the cursor is read after
                    // endTransaction.
                    dbConnect.getWritableDatabase().beginTransaction();
                    Cursor cursor_devices;
                    try {
                        cursor_devices = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?",new String[]{unique_id_users});
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }

                    // block_unblock is true exactly when tbl_OfflineCache has no row for that key.
                    boolean block_unblock = ((cursor_devices.getCount()>0) ?false: true);
                    cursor_devices.close();

                    Utilities.logI("Users Settings clicked: " + userbean.user_id + " Username : "+userbean.user_name );
                    Bundle args = new Bundle();
                    args.putString("str_user_id", userbean.user_id);
                    args.putSerializable("hsUserNames", hsUserNames);
                    args.putSerializable("from", "UserDetailsFragment.imgEditUser");
                    args.putSerializable("block_unblock", block_unblock);

                    //Empty the default appsList while moving to the user settings screen..
                    GryphonApplication.getInstance().defaultAppsList = "";
                    GryphonApplication.getInstance().isAppUpdatedforSaveButton = false;

                    // Same transaction setup as userDetailTransacation, but opening
                    // UserSettingsFragment with its own back-stack tag.
                    FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();

                    UserSettingsFragment fragment = new UserSettingsFragment();
                    fragment.setArguments(args);

                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, fragment, "UserSettingsFragment");
                    fragmentTransaction.addToBackStack("UserSettingsFragment");
                    fragmentTransaction.commit();

                    break;
            }
        }

        /**
         * Reset on every pauseResumeClick and set inside its UI-thread runnable. The check after
         * that runnable reads them.
         */
        boolean isDashBoardDelayed = false;
        boolean isUserDelayed = false;
        /**
         * Order: the "999" screen-time marker stops everything, then a pending dashboard or
         * user-level delay shows the countdown dialog, and only otherwise is the user paused or
         * resumed. A whole-network pause blocks both actions with an alert.
         */
        void pauseResumeClick(final UsersBean data, final ViewHolder1 viewHolder1) {

            isDashBoardDelayed = false;
            isUserDelayed = false;


            try{
                // "999" is set on the button by loadScreenTime when no screen time is left. Any
                // other value, or a null, falls through to the normal pause or resume path.
                if("999".equals(viewHolder1.imgPauseResume.getTag(R.id.imgPauseResume))){
                    Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.screen_time_has_been_used_up));
                    return;
                }
            }catch (Exception e){}

            //check for the pause state while from DashBoard clicking pause/resume button.
            try{

                // runOnUiThread runs the action at once when called on the UI thread, which is
                // where onClick runs, so the flags are set before the check after this block.
                // Called from another thread, the action would be queued and the flags would still
                // be false at that check.
                thisActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        String user_name_delayed = "";
                        try {
                            user_name_delayed = data.user_name;
                        } catch (Exception e) {
                        }

                        String user_id_delayed = "";
                        try {
                            user_id_delayed = data.user_id;
                        } catch (Exception e) {
                        }

                        // A dashboard delay takes priority, and user-level entries are searched
                        // only when there is none.
                        long delayedPauseTimeDevices = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                        if (delayedPauseTimeDevices > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            if (currentTime < delayedPauseTimeDevices) {
                                isDashBoardDelayed = true;
                            }
                        }

                        try {

                            if (!isDashBoardDelayed) {
                                JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
                                for (int y = 0; y < jsonArrayUsers.length(); y++) {
                                    JSONObject jsonObject_delayed_user = jsonArrayUsers.getJSONObject(y);
                                    final String user_id_delayedPause = jsonObject_delayed_user.getString("user_id");
                                    if (user_id_delayedPause.equals(user_id_delayed)) {
                                        long delayedPauseUserLevelTime = jsonObject_delayed_user.getLong("pause_time");
                                        if (delayedPauseUserLevelTime > 0 && delayedPauseUserLevelTime > System.currentTimeMillis() / 1000) {
                                            isUserDelayed = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isDashBoardDelayed) {
                            showDelayedPauseProgressAlert("delayed_pause_dashboard", user_name_delayed, user_id_delayed, viewHolder1);
                            // This return leaves only the Runnable. The outer method still reaches
                            // its flag check, where the set flag skips pause and resume.
                            return;
                        } else if (isUserDelayed) {
                            showDelayedPauseProgressAlert("delayed_pause_user", user_name_delayed, user_id_delayed, viewHolder1);
                            return;
                        }
                    }
                });
            }catch (Exception e){Utilities.logErrors("while checking the Dashboard&Userlevel pauses : "+e.getLocalizedMessage()); }

            if (!isDashBoardDelayed && !isUserDelayed) {

                // Example: status "active" with no total pause opens the pause dialog. Any other
                // status, including "" or "paused", goes to actionResumeUser. Either path shows
                // the internet_paused alert under a total pause.
                user_list_last_selected_position = lstUsersBeen.indexOf(data);
                if (data.internet_status.equals("active")) {
                    if(!ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                        actionPauseUser(data, viewHolder1);
                    }
                    else{
                        Utilities.showAlert(thisActivity,res.getString(R.string.internet_paused));
                    }
                } else {
                    if(!ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                        actionResumeUser(data, viewHolder1);
                    }else{
                        Utilities.showAlert(thisActivity,res.getString(R.string.internet_paused));
                    }
                }
            }
        }

        void actionPauseUser(final UsersBean data, final ViewHolder1 viewHolder1) {

            // The in-progress flag is kept in preferences. It is set when "now" is chosen and
            // cleared by the last queued task or by a failing request, so a second tap meanwhile
            // only gets an alert.
            if (ApplicationPreferences.getPauseRequestInProgress(thisActivity)) {
                 Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
                 return;
            }

            try {
                // The three-button dialog offers "now", "in 5 minutes" and "in 15 minutes", and
                // each handler dismisses it first.
                final Dialog dialog_pause = Utilities.getDialogWith3Buttons(thisActivity);
                dialog_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_pause.dismiss();
                        if (!Utilities.haveInternetOnlyCheck(thisActivity)){
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                            return;
                        }else{
                            try {

                                // A single-thread executor runs its tasks one by one in submission
                                // order: the pause request, then the user-list database insert,
                                // then the flag reset and broadcasts. shutdown still lets the
                                // queued tasks finish.
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                // The flag is set before anything is queued, so it is already
                                // visible to the next tap.
                                ApplicationPreferences.setPauseRequestInProgress(thisActivity,true);

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            viewHolder1.imgPauseResume.setImageResource(R.drawable.timer);
                                        }catch (Exception e){Utilities.logErrors("while setting the timer icon after Suspend now button selected");}
                                    }
                                });

                                executorService.submit(new PauseUnPauseUserTask(data, viewHolder1));
                                executorService.submit(new UserListDbInsertTask(thisActivity,dbConnect));
                                // The last queued task clears the in-progress flag and sends three
                                // broadcasts by action name, each in its own try so one failure
                                // does not stop the others.
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApplicationPreferences.setPauseRequestInProgress(thisActivity,false);
                                        try {
                                            Intent intent = new Intent("UsersDetailsFragment.DelayedPause");
                                            thisContext.sendBroadcast(intent);
                                        }catch (Exception e){}

                                        try {
                                            Intent intent = new Intent("DeviceDetails.DelayedPause");
                                            thisActivity.sendBroadcast(intent);
                                        }catch (Exception e){ }

                                        try {
                                            Intent intent = new Intent("UsersFragment.PushNotificationReceived");
                                            thisActivity.sendBroadcast(intent);
                                        }catch (Exception e){ }

                                    }
                                });

                                executorService.shutdown();
                            }catch (Exception e){ e.printStackTrace(); }
                        }
                    }
                });

                dialog_pause.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_pause.dismiss();
                        // The delay is stored only when battery optimisation is already ignored.
                        // Otherwise the system request screen opens with request code 5, and
                        // nothing is scheduled on this tap.
                        if(callPowerServicePermission(5)){
                            // Stores now plus 5 minutes, in epoch seconds, as this user's entry
                            // and drops the user's device-level delayed pauses.
                            setDelayedPause(5, data);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    viewHolder1.imgPauseResume.setImageResource(R.drawable.timer);
                                    try {
                                        // The bean is read back from the button's tag, and the
                                        // same position message as a row tap is sent so the list
                                        // can refresh around this user.
                                        UsersBean user_data = (UsersBean) viewHolder1.imgPauseResume.getTag();
                                        user_list_last_selected_position = lstUsersBeen.indexOf(user_data);
                                        // Message USER_ADAPTER_HANDLER_POSITION carries the
                                        // row position, the same as selecting the row.
                                        Message msg = new Message();
                                        msg.what = Constants.USER_ADAPTER_HANDLER_POSITION;
                                        Bundle b = new Bundle();
                                        b.putInt("position", lstUsersBeen.indexOf(user_data));
                                        msg.obj = b;
                                        mHandler.sendMessage(msg);
                                    }catch (Exception e){}

                                }
                            });
                        }
                    }
                });

                dialog_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_pause.dismiss();
                        // Same flow as the 5-minute choice, with request code and delay both 15.
                        if(callPowerServicePermission(15)){
                            setDelayedPause(15, data);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder1.imgPauseResume.setImageResource(R.drawable.timer);

                                    try {
                                        UsersBean user_data = (UsersBean) viewHolder1.imgPauseResume.getTag();
                                        user_list_last_selected_position = lstUsersBeen.indexOf(user_data);
                                        Message msg = new Message();
                                        msg.what = Constants.USER_ADAPTER_HANDLER_POSITION;
                                        Bundle b = new Bundle();
                                        b.putInt("position", lstUsersBeen.indexOf(user_data));
                                        msg.obj = b;
                                        mHandler.sendMessage(msg);
                                    }catch (Exception e){}

                                }
                            });

                        }

                    }
                });

                dialog_pause.show();

            }catch (Exception e){ e.printStackTrace(); }
        }


        void actionResumeUser(final UsersBean data, final ViewHolder1 viewHolder1) {

            // Needs Utilities.haveInternet. Unlike actionPauseUser, it neither checks nor sets the
            // pause-in-progress flag.
            if (Utilities.haveInternet(thisActivity) == true) {
                // These run in order on one thread: loading shown, request, database insert,
                // message USER_SCREEN_REFRESH to the handler, and loading ended.
                ExecutorService executorService = Executors.newSingleThreadExecutor();

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resuming_internet));
                    }
                });

                executorService.submit(new PauseUnPauseUserTask(data, viewHolder1));
                executorService.submit(new UserListDbInsertTask(thisActivity,dbConnect));

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = Constants.USER_SCREEN_REFRESH;
                        mHandler.sendMessage(msg);
                    }
                });

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });

                executorService.shutdown();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        }

        class PauseUnPauseUserTask implements Runnable {
            /**
             * Sends one pause or un-pause request for a user and updates the button from the
             * reply. Success clears the user's device-level delayed pauses and flips the icon. Any
             * other status shows the server message, a reply without status shows a generic
             * failure, and any exception clears the in-progress flag and shows a timeout alert.
             */
            UsersBean data;
            /**
             * Reused per run. message stays "" when the reply has no "message" key.
             */
            String strResponse = "", status = "", message = "", api_command = "", mode = "";
            ViewHolder1 viewHolder1;

            public PauseUnPauseUserTask(UsersBean data, ViewHolder1 viewHolder1) {
                this.data = data;
                this.viewHolder1 = viewHolder1;
            }

            @Override
            public void run() {

                try {
                    final String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                    api_command = thisActivity.getResources().getString(R.string.internet_pause_api);
                    // The endpoint is API_SERVER_URL plus internet_pause_api, "/" and the device
                    // id.
                    api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    final ArrayList<FormDataModel> parameters = new ArrayList<>();

                    parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                    // The action comes from the bean's status before the request: "active" sends
                    // "pause", and any other value sends "un-pause".
                    if (data.internet_status.equals("active")) {
                        parameters.add(new FormDataModel("action", "pause"));  //Pausing the user
                    } else {
                        parameters.add(new FormDataModel("action", "un-pause")); //Resuming the user
                    }
                    parameters.add(new FormDataModel("scope", "user_id"));
                    parameters.add(new FormDataModel("user_id", data.user_id));
                    parameters.add(new FormDataModel("user_name",data.user_name));

                    final ArrayList<FormDataModel> headers = new ArrayList<>();
                    headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                    headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                    final OkHttpHelper mHelper = new OkHttpHelper(thisActivity);
                    // Connect, write and read timeouts are each set to 15; a timeout ends in the
                    // catch below.
                    mHelper.setConnectionTimeout(15);
                    mHelper.setWriteTimeout(15);
                    mHelper.setReadTimeout(15);
                    mHelper.setApiUrl(API_SERVER_URL + api_command);
                    mHelper.setHeaders(headers);
                    mHelper.setParameters(parameters);
                    mHelper.setMediaType(MultipartBody.FORM);
                    mHelper.setMethod("post");
                    strResponse = mHelper.execute();
                    // A non-JSON reply makes this constructor throw, so it is handled like a
                    // timeout.
                    JSONObject jsonObject = new JSONObject(strResponse);

                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");

                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }

                        if (status.equals("ok")) {

                            // On success, device-level delayed pauses stored for this user are
                            // removed before the icon update is posted.
                            deleteDelayedPauseforThisUsersDevices(data.user_id);
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    lstUsersBeen.indexOf(data);
                                    // Here internet_status still holds the pre-request value.
                                    // After a successful pause the icon becomes play and the
                                    // status becomes "", so the next tap on this bean takes the
                                    // resume path.
                                    if (data.internet_status.equals("active")) {
                                        viewHolder1.imgPauseResume.setImageResource(R.drawable.play_orange);
                                        Utilities.blinkViewStop(viewHolder1.imgPauseResume);
                                        data.internet_status = "";
                                    } else {
                                        viewHolder1.imgPauseResume.setImageResource(R.drawable.pause_orange);
                                        Utilities.blinkViewStop(viewHolder1.imgPauseResume);
                                    }
                                }
                            });
                        } else {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,  thisActivity.getResources().getString(R.string.pause_or_unpause_user_failed));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the flag here as well keeps a failed request from leaving later
                    // pause taps blocked.
                    ApplicationPreferences.setPauseRequestInProgress(thisActivity,false);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }

    }

    //timerTask updating the delayed pause progress alert (dashboard or user level)
    class timerTaskProgressAlertUser extends TimerTask {
        /**
         * type is "delayed_pause_dashboard" or "delayed_pause_user", as passed by
         * showDelayedPauseProgressAlert.
         */
        String userId = "", userName = "", type = "";
        long minutes = 0;
        long seconds = 0;
        TextView textProgressAlertMsg;

        timerTaskProgressAlertUser(String user_Id, String user_Name, String typeDelay, TextView textViewProgressAlertMsg) {
            this.userId = user_Id;
            this.userName = user_Name;
            this.type = typeDelay;
            this.textProgressAlertMsg = textViewProgressAlertMsg;
        }

        @Override
        public void run() {

            // The computation and the display are posted to the UI thread from this thread in that
            // order, and the main queue runs them in the same order, so the text uses fresh
            // values. Example: pause at 1300 and now 1175 leaves 125 s, shown as 2:05.
            if (type.equals("delayed_pause_dashboard")) {
                long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPauseTime > 0) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime < delayedPauseTime) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long delayedInMilli = delayedPauseTime * 1000;
                                long currentMilli = currentTime * 1000;
                                long remainingMilli = delayedInMilli - currentMilli;
                                minutes = ((remainingMilli / 1000) / 60);
                                seconds = (remainingMilli / 1000) % 60;
                            }
                        });
                    } else {
                        // With the time reached, 0:00 makes the display step dismiss the dialog.
                        minutes = 0;
                        seconds = 0;
                    }
                }

                try {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (minutes == 0 && seconds == 0) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // Seconds under 10 get a leading zero, so 7 becomes "07".
                                String strSeconds = "" + seconds;
                                if (seconds < 10) strSeconds = "0" + seconds;
                                textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in) + " " + minutes + ":" + strSeconds + " " +
                                        thisActivity.getResources().getString(R.string.minutes) + ".");
                            }
                        }
                    });
                } catch (Exception e) { }
            } else {
                try {
                    // User level: the entry is matched by user_id and the time is computed on this
                    // thread. The display is posted only when a matching entry exists, and parse
                    // errors are ignored until the next tick.
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int y = 0; y < jsonArrayUsers.length(); y++) {
                        JSONObject jsonObject_delayed_user = jsonArrayUsers.getJSONObject(y);
                        final String user_id_delayedPause = jsonObject_delayed_user.getString("user_id");
                        if (user_id_delayedPause.equals(userId)) {
                            long delayedPauseUserLevelTime = jsonObject_delayed_user.getLong("pause_time");
                            // A pause_time of 0 or less leaves minutes and seconds as they were
                            // before posting.
                            if (delayedPauseUserLevelTime > 0) {
                                long currentTime = System.currentTimeMillis() / 1000;
                                if (currentTime < delayedPauseUserLevelTime) {
                                    long delayedInMilli = delayedPauseUserLevelTime * 1000;
                                    long currentMilli = currentTime * 1000;
                                    long remainingMilli = delayedInMilli - currentMilli;
                                    minutes = ((remainingMilli / 1000) / 60);
                                    seconds = (remainingMilli / 1000) % 60;

                                } else {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }

                            try {

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reaching 0:00 dismisses the dialog, which cancels this
                                        // task's Timer through the dismiss listener.
                                        if (minutes == 0 && seconds == 0) {
                                            try {
                                                if (dialog_delayed_pause.isShowing()) {
                                                    dialog_delayed_pause.dismiss();
                                                }
                                            } catch (Exception e) {
                                            }

                                        } else {
                                            String strSeconds_user = "" + seconds;
                                            if (seconds < 10)
                                                strSeconds_user = "0" + seconds;

                                            textProgressAlertMsg.setText(userName + " " + thisActivity.getResources().getString(R.string.will_be_suspened_in) + " " + minutes + ":" + strSeconds_user + " " +
                                                    thisActivity.getResources().getString(R.string.minutes) + ".");
                                        }
                                    }
                                });
                            } catch (Exception e) { }
                        }
                    }

                } catch (Exception e) { }
            }
        }
    }


    /**
     * Adapter-wide, so only one countdown dialog and one Timer are tracked at a time. Both the
     * dismiss handlers and the TimerTask refer to this field.
     */
    Dialog dialog_delayed_pause;
    Timer mTimerProgress;
    /**
     * The countdown values shown when the dialog opens; the TimerTask keeps its own pair after
     * that.
     */
    long minutes = 0, seconds = 0;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showDelayedPauseProgressAlert(String type, String userName, String userId, final ViewHolder1 viewHolder1) {
        try {
            dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
            // Reset before computing, so a delay that has already passed shows 0:00 and not a
            // value from an earlier dialog.
            minutes = 0;
            seconds = 0;

            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);

            TextView textProgressAlertMsg = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);
            if (type.equals("delayed_pause_dashboard")) {

                long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPauseTime > 0) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime < delayedPauseTime) {

                        // This method is reached from a runnable already on the UI thread, so the
                        // action runs at once and the values are set before the text below is
                        // built.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long delayedInMilli = delayedPauseTime * 1000;
                                long currentMilli = currentTime * 1000;
                                long remainingMilli = delayedInMilli - currentMilli;
                                minutes = ((remainingMilli / 1000) / 60);
                                seconds = (remainingMilli / 1000) % 60;


                            }
                        });
                    }
                }

                // Example: 270 seconds left gives minutes 4 and seconds 30, shown as 4:30.
                String strSeconds = "" + seconds;
                if (seconds < 10) strSeconds = "0" + seconds;

                textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in) + " " + minutes + ":" + strSeconds + " " + thisActivity.getResources().
                        getString(R.string.minutes) + ".");


            }else {

                try {
                    // The user-level entry is matched by user_id. No matching entry or a past
                    // pause_time leaves the text at 0:00, and parse errors are ignored.
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int y = 0; y < jsonArrayUsers.length(); y++) {
                        JSONObject jsonObject_delayed_user = jsonArrayUsers.getJSONObject(y);
                        final String user_id_delayedPause = jsonObject_delayed_user.getString("user_id");
                        if (user_id_delayedPause.equals(userId)) {
                            long delayedPauseUserLevelTime = jsonObject_delayed_user.getLong("pause_time");
                            if (delayedPauseUserLevelTime > 0) {
                                long currentTime = System.currentTimeMillis() / 1000;
                                if (currentTime < delayedPauseUserLevelTime) {
                                    long delayedInMilli = delayedPauseUserLevelTime * 1000;
                                    long currentMilli = currentTime * 1000;
                                    long remainingMilli = delayedInMilli - currentMilli;
                                    minutes = ((remainingMilli / 1000) / 60);
                                    seconds = (remainingMilli / 1000) % 60;
                                }
                            }
                        }
                    }
                } catch (Exception e) { }
                String strSeconds_user = "" + seconds;
                if (seconds < 10) strSeconds_user = "0" + seconds;
                textProgressAlertMsg.setText(userName + " " + thisActivity.getResources().getString(R.string.will_be_suspended_in) + " " + minutes + ":" + strSeconds_user + " " +
                        thisActivity.getResources().getString(R.string.minutes) + ".");
            }

            textProgressAlertMsg.setVisibility(View.VISIBLE);
            ((TextView) dialog_delayed_pause.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
            dialog_delayed_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_delayed_pause.dismiss();
                }
            });

            try {
                // use timerTask to run progress continously
                if (mTimerProgress != null) mTimerProgress.cancel();
                mTimerProgress = new Timer();
                // The dismiss listener captures this local copy, so it cancels the Timer that
                // belongs to this dialog even after a later call replaces mTimerProgress.
                final Timer timerProgress = mTimerProgress;
                dialog_delayed_pause.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        timerProgress.cancel();
                    }
                });
                // The first tick runs after 1000 ms and then every 1000 ms. The dialog already
                // shows the first value it computed.
                mTimerProgress.schedule(new timerTaskProgressAlertUser(userId, userName, type, textProgressAlertMsg), 1000, 1000);

            }catch (Exception e){ Utilities.logErrors("scheduling the TimerTask in UserAdapter delayedPause progress alert : "+e.getLocalizedMessage()); }

            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.cancel_suspend));
            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_delayed_pause.dismiss();
                    // Cancelling a dashboard delay stores 0, which binding, pauseResumeClick and
                    // the TimerTask all read as no delay.
                    if (type.equals("delayed_pause_dashboard")) {
                        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity,0);
                    } else {
                        // A user-level cancel removes the user's entries by user_id and saves the
                        // array again; if the stored string fails to parse, nothing is saved.
                        JSONArray jsonArrayUsers = new JSONArray();
                        try {
                            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                            Utilities.logI("jsonArrayUsers cancel : 1 " + jsonArrayUsers);
                            for (int y = 0; y < jsonArrayUsers.length(); y++) {

                                JSONObject jsonObject_devices = jsonArrayUsers.getJSONObject(y);
                                final String user_id_delayed = jsonObject_devices.getString("user_id");
                                if (user_id_delayed.equals(userId)) {
                                    jsonObject_devices.put("pause_time", "");
                                    jsonArrayUsers.remove(y);
                                }
                            }
                            Utilities.logI("jsonArrayUsers cancel : 2 " + jsonArrayUsers);
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
                        } catch (Exception e) {
                            Utilities.logI("jsonArrayUsers cancel : 3  : " + e.getLocalizedMessage());
                        }
                    }

                    //Set the View state.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After any cancel the button goes back to the orange pause icon,
                            // whatever the user's state.
                            viewHolder1.imgPauseResume.setImageResource(R.drawable.pause_orange);
                        }
                    });
                }
            });


            dialog_delayed_pause.show();
        }catch(Exception e){
            Utilities.logErrors("In showDelayedPauseProgressAlert UserAdapter :" + "   type : "+type+"    error :  "+ e.getLocalizedMessage());
        }
    }

    /**
     * Keeps only device-level delayed-pause entries whose user_id differs from userId and saves
     * that kept copy. Removing from the source and stepping y back keeps the index on the next
     * unread entry. Example: [A(u1), B(u2), C(u1)] with u1 saves [B]. A parse error or missing key
     * saves nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteDelayedPauseforThisUsersDevices(String userId) {

        JSONArray jsonArrayDevices = new JSONArray();
        JSONArray jsonArrayDevicesDeletingDelayedPauseInUserAdapter = new JSONArray();
        try {
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserAdapter : 1 "+jsonArrayDevices);
            for (int y = 0; y < jsonArrayDevices.length(); y++) {

                JSONObject jsonObject_devices = jsonArrayDevices.getJSONObject(y);
                final String user_id_delayed = jsonObject_devices.getString("user_id");
                if (user_id_delayed.equals(userId)) {
                    jsonArrayDevices.remove(y);
                    y--;
                }
                else {
                    jsonArrayDevicesDeletingDelayedPauseInUserAdapter.put(jsonObject_devices);
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserAdapter: 2 "+jsonArrayDevicesDeletingDelayedPauseInUserAdapter);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesDeletingDelayedPauseInUserAdapter.toString());
        } catch (Exception e) { }
    }


    /**
     * Upserts this user's user-level delayed pause, drops the user's device-level delayed pauses,
     * and on API 21 and above calls Utilities.scheduleJob.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setDelayedPause(int minutes, UsersBean data) {

        // Example: 1,000,000 ms now plus 15 minutes (900,000 ms) is 1,900,000 ms, stored as 1900
        // seconds, the unit every reader compares with currentTimeMillis / 1000.
        long currentTime = System.currentTimeMillis();
        long delayedTime = TimeUnit.MINUTES.toMillis(minutes);
        long finalTime = currentTime + delayedTime;
        finalTime = finalTime / 1000;

        Utilities.logI("UserLevelDelayedPause(UserAdapter) time set for " + minutes + " mins and the milliseconds is  : " + finalTime);

        JSONArray jsonArrayUsers = new JSONArray();
        try {
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));

            Utilities.logI("jsonArrayUsers setDelayedPause : 1 "+jsonArrayUsers);
            boolean isValidDelay = false;
            // Existing entries are matched by user_name here, while every reader matches by
            // user_id. A match gets the new pause_time and is moved to the end of the array.
            for (int y = 0; y < jsonArrayUsers.length(); y++) {

                JSONObject jsonObject_users = jsonArrayUsers.getJSONObject(y);
                final String user_name_delayed = jsonObject_users.getString("user_name");
                if (user_name_delayed.equals(data.user_name)) {
                    jsonObject_users.put("pause_time", finalTime);
                    jsonArrayUsers.remove(y);
                    jsonArrayUsers.put(jsonObject_users);
                    isValidDelay = true;
                }
            }

            // Without a match, a new {user_name, user_id, pause_time} entry is appended.
            if (!isValidDelay) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_name", data.user_name);
                jsonObject.put("user_id", data.user_id);
                jsonObject.put("pause_time", finalTime);
                jsonArrayUsers.put(jsonObject);
            }
            Utilities.logI("jsonArrayUsers setDelayedPause : 2 "+jsonArrayUsers);
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());

        }catch(Exception e){
            // If the stored string fails to parse, jsonArrayUsers is still the empty array, so the
            // saved array holds only this user's entry.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_name", data.user_name);
                jsonObject.put("user_id", data.user_id);
                jsonObject.put("pause_time", finalTime);
                jsonArrayUsers.put(jsonObject);
                Utilities.logI("jsonArrayUsers setDelayedPause : 3 "+jsonArrayUsers);
                ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
            } catch (Exception e2) { }
        }

        //Deleting the delayedPause Devices at UserLevel
        //---------------------------------------------------------------------------------------------------------------------------------
        JSONArray jsonArrayDevices = new JSONArray();
        JSONArray jsonArrayDevicesDeletingDelayedPauseInUserAdapter = new JSONArray();
        try {
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserLevel : 1 "+jsonArrayDevices + "   "+jsonArrayDevices.length());
            // Same filter as deleteDelayedPauseforThisUsersDevices, built by copying entries and
            // not by removing them.
            for (int y = 0; y < jsonArrayDevices.length(); y++) {

                JSONObject jsonObject_devices = jsonArrayDevices.getJSONObject(y);
                final String user_id_delayed = jsonObject_devices.getString("user_id");
                if (!user_id_delayed.equals(data.user_id)) {
                    jsonArrayDevicesDeletingDelayedPauseInUserAdapter.put(jsonObject_devices);
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserLevel : 2 "+jsonArrayDevicesDeletingDelayedPauseInUserAdapter);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesDeletingDelayedPauseInUserAdapter.toString());
        } catch (Exception e) {

            Utilities.logErrors("jsonArrayDevicesDeletingDelayedPauseInUserLevel : "+e.getLocalizedMessage());
        }
        //---------------------------------------------------------------------------------------------------------------------------------

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utilities.scheduleJob(thisActivity,"UsersAdapter");
        }

    }

    /**
     * Returns true below API 23, or when the app already ignores battery optimisation. Otherwise
     * it opens the system request with the delay minutes as request code and returns false, so the
     * caller skips setDelayedPause on this tap.
     */
    boolean callPowerServicePermission(final int minutes_user_level_delay){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Intent intent = new Intent();
            String packageName = thisActivity.getPackageName();
            PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)){
                return true;
            }
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                thisActivity.startActivityForResult(intent, minutes_user_level_delay);

            }
        }
        else {
            // no battery optimization to ask for below API 23
            return true;
        }
        return false;
    }

    /**
     * Holder for rows that are not users. Nothing assigns frmBg here, so it stays null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up every control of inflate_users. When OnClick builds one from the lone pause button,
     * each lookup except imgPauseResume returns null.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgEditUser, imgSettingsUser;
        ImageView imgUserImage, imgUserImageBg, imgPauseResume;
        TextView lblUserType, lblDeviceCount;
        RelativeLayout rytControl;

        public ViewHolder1(View itemView) {
            super(itemView);
            this.frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            this.imgUserImageBg = (ImageView) itemView.findViewById(R.id.imgUserImageBg);
            this.imgUserImage = (ImageView) itemView.findViewById(R.id.imgUserImage);
            this.imgEditUser = (ImageView) itemView.findViewById(R.id.imgEditUser);
            this.imgPauseResume = (ImageView) itemView.findViewById(R.id.imgPauseResume);
            this.imgSettingsUser = (ImageView) itemView.findViewById(R.id.imgSettingsUser);
            this.lblUserType = (TextView) itemView.findViewById(R.id.lblUserType);
            this.lblDeviceCount = (TextView) itemView.findViewById(R.id.lblDeviceCount);
            this.rytControl = (RelativeLayout) itemView.findViewById(R.id.rytControl);

        }
    }

    void loadScreenTime(UsersBean data, ImageView imgPauseResume, TextView lblDeviceCount){
        // The keyed marker is cleared first, so a recycled button does not keep "999" from another
        // user.
        imgPauseResume.setTag(R.id.imgPauseResume, null);
        try {

            // screentime must be a JSON object with consumed_time. A parse error, or a
            // timeInMinutes that is not an int, skips everything below, including the retag with
            // the bean.
            JSONObject objScreenTime = new JSONObject(data.screentime);
            // throws for an invalid time limit
            Integer.parseInt(data.timeInMinutes);

            String  consumed_time  = objScreenTime.getString("consumed_time");
            String strAllowedTime  = objScreenTime.has("allowed_time")?objScreenTime.getString("allowed_time"):"0";
            // duration falls back to allowed_time, which falls back to "0"; extension defaults to
            // 0.
            String strDuration =  objScreenTime.has("duration")?objScreenTime.getString("duration"):strAllowedTime;
            int extension = objScreenTime.has("extension")?objScreenTime.getInt("extension"):0;

            // Example: duration 60, extension 15 and consumed 80 give -5, clamped to 0, which
            // marks screen time as used up. Duration 60 and consumed 45 leave 15, and nothing
            // changes.
            int remaining_time = Integer.parseInt(strDuration) + extension - Integer.parseInt(consumed_time);
            if (remaining_time < 0) remaining_time = 0;

            if ((remaining_time) < 1) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            imgPauseResume.setImageResource(R.drawable.screen_time_completed);
                            // "999" under the button's own id is the marker pauseResumeClick
                            // checks before anything else; when it finds it, it shows the
                            // screen-time-used-up alert and ignores the tap. The device count
                            // stays as it is.
                            imgPauseResume.setTag(R.id.imgPauseResume, "999");     //marks the screen time as used up
                        } catch (Exception e) {
                            Utilities.logErrors("while setting the timer icon after 5Min delayed pause button selected");
                        }

                    }
                });
            }

            // The plain tag and the keyed marker are separate slots, so setting the bean here
            // leaves "999" in place.
            imgPauseResume.setTag(data);
            Utilities.logI("loadScreenTime for each user : "+ data.user_id+"  dayId : "+ data.dayId +"   "+ objScreenTime);

        }catch (Exception e){ Utilities.logErrors("loadScreenTime for each user : "+data.user_id+"    "+e.getLocalizedMessage());  }
    }
}
