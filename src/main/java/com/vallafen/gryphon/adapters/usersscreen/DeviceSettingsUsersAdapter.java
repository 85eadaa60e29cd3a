/*
 * Shows a list of users as RecyclerView rows with a round avatar and a name, and routes taps on
 * them to the hosting screen. getItemViewType sends each UsersBean to the custom row layout and
 * anything else to a plain list row that binding leaves empty. Binding styles a selected user with
 * an orange border, orange text and a zoom-in, and any other user in grey with a zoom-out, then
 * loads a profile picture with Glide when one is set. A tap first tells the optional listener,
 * then either posts the row's index to the handler or, for the add-user entry, loads the stored
 * user names on a background thread and opens UserSettingsFragment with them. The name set is
 * shared between that thread and the UI thread, and both sides lock on it.
 */
package com.vallafen.gryphon.adapters.usersscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.fragments.notification_details.OnUserClickListener;
import com.vallafen.gryphon.fragments.users_detail.UserSettingsFragment;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceSettingsUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds UsersBean entries and possibly other objects; an entry's index is its adapter position
     * and is also the value the position message reports.
     */
    ArrayList<?> lstUsersBean;
    /**
     * View type for rows whose item is a UsersBean; every other item gets -1 from getItemViewType.
     */
    public static final int DEFAULT = 1;
    Activity thisActivity;
    /**
     * Receives message 1001 when the add-user entry is tapped, and a position message when any
     * other user is tapped.
     */
    Handler mHandler;
    Context thisContext;
    Resources res;
    Object data;
    Animation zoom_in, zoom_out;
    private OnUserClickListener listener;
    DatabaseConnection dbConnect;
    /**
     * Names read from tbl_UserList by UserListHashMapTask; written on the executor thread and
     * copied on the UI thread, both while holding this set's own lock.
     */
    HashSet <String> hsUserNames = new HashSet<>();

    /**
     * The activity must be a HomeActivity, because its database connection is taken by cast; any
     * other activity fails here with a ClassCastException.
     */
    public DeviceSettingsUsersAdapter(Activity activity, ArrayList<?> lstUsersBean,
                                      Handler mHandler) {
        this.thisActivity = activity;
        this.mHandler = mHandler;
        this.thisContext = activity.getApplicationContext();
        this.res = activity.getResources();
        this.lstUsersBean = lstUsersBean;
        dbConnect = ((HomeActivity)activity).dbConnect;
    }

    /**
     * May be left unset; the click handler checks for null before calling it.
     */
    public void setListener(OnUserClickListener listener){this.listener = listener;}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;

        // Type -1 falls to the default branch, giving a plain ViewHolder whose frmBg stays null
        // and which binding never fills.
        switch (viewType) {
            case DEFAULT:
                v = inflater.inflate(R.layout.inflate_users_devices_settings, parent, false);
                vh = new ViewHolder1(v);
                break;
            default:
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                vh = new ViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception during binding, such as a bad cast, is printed, and the row keeps whatever
        // the recycled view last showed.
        try {
            data = lstUsersBean.get(position);
            // Only DEFAULT rows are filled; the plain type -1 row has no case here.
            switch (holder.getItemViewType()) {
                case DEFAULT:
                    configureViewHolder1((ViewHolder1) holder, position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (lstUsersBean.get(position) instanceof UsersBean) {
            return DEFAULT;
        } else
            return -1;
    }

    @Override
    public int getItemCount() {
        return lstUsersBean.size();
    }

    /**
     * Swaps the list reference only and sends no change notification, so the caller must notify
     * the adapter for the rows to redraw.
     */
    public void setNewList(ArrayList<?> lstUsersBean) {
        this.lstUsersBean = lstUsersBean;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Row holder for a user; it looks up its three views once so that binding does not search the
     * layout again.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgDeviceImage;
        TextView lblDeviceName;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgDeviceImage = (ImageView) itemView.findViewById(R.id.imgDeviceImage);
            lblDeviceName = (TextView) itemView.findViewById(R.id.lblDeviceName);
        }
    }

    /**
     * Sets every styling property in both branches, because the view may be recycled from a row
     * that was in the other state.
     */
    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
        UsersBean user = (UsersBean) lstUsersBean.get(position);
        // Only the exact string "yes" marks the user as selected; null or any other value takes
        // the grey branch.
        if (null != user.selected && user.selected.equals("yes")) {
            setZoomIn(viewHolder.imgDeviceImage);
            viewHolder.imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_orange_white_solid_circle_bg);
            viewHolder.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
        } else {
            setZoomOut(viewHolder.imgDeviceImage);
            viewHolder.imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_black_white_solid_circle_bg);
            viewHolder.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_grey));
        }

        // Cancels any Glide load still bound to this recycled view, so a picture requested for an
        // earlier row cannot land on this one.
        Glide.with(thisActivity).clear(viewHolder.imgDeviceImage);
        // The names Family and Guest and the marker ##add_user## get fixed images; the marker
        // shows the localized add-user label instead of its raw text, and any other name gets the
        // guest image until a picture loads.
        if (null != user.user_name && user.user_name.equals("Family")) {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.family);
            viewHolder.lblDeviceName.setText(user.user_name);
        } else if (null != user.user_name && user.user_name.equals("Guest")) {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.guest);
            viewHolder.lblDeviceName.setText(user.user_name);
        } else if (null != user.user_name && user.user_name.equals("##add_user##")) {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.add_user_black);
            viewHolder.lblDeviceName.setText(thisActivity.getResources().getString(R.string.add_user));
        } else {
            viewHolder.imgDeviceImage.setImageResource(R.drawable.guest);
            viewHolder.lblDeviceName.setText(user.user_name);
        }

        // Runs only for a non-empty picture URL, and the circle-cropped result replaces the
        // default image set above. On failure the guest image is set, and returning true keeps
        // Glide from replacing it.
        if(null != user.profile_picture && !user.profile_picture.equals("")){
            Glide.with(thisActivity).load(user.profile_picture).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            viewHolder.imgDeviceImage.setImageResource(R.drawable.guest);
                            return true;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).apply(new RequestOptions().circleCrop()).into(viewHolder.imgDeviceImage);
        }
        // The tag carries the bean to OnClick, which reads it at tap time rather than holding on
        // to the position.
        viewHolder.frmBg.setTag(lstUsersBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Handles taps on frmBg only; a tag that is not a UsersBean is ignored.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof UsersBean) {
                        final UsersBean usersBean = (UsersBean) v.getTag();
                        Utilities.logE(" listener ");
                        // The listener is told of every tap, including the add-user entry, before
                        // the handler messages below are sent.
                        if(null != listener){
                            listener.OnUserClick(usersBean);
                        }
                        if (usersBean.user_name.equals("##add_user##")) {

                            // Posted before the background load starts, so the handler sees it
                            // before the fragment opens.
                            Message msg = new Message();
                            msg.what = 1001;
                            mHandler.sendMessage(msg);

                            // Load the existing user names first, then open the add-user screen on the UI thread
                            ExecutorService es = Executors.newSingleThreadExecutor();
                            // A single-thread executor runs its tasks one at a time in submission
                            // order, so the name set is filled before the next task posts the
                            // screen change; the UI runnable still takes the lock to read it.
                            es.submit(new UserListHashMapTask());
                            es.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The size is read when the UI runnable runs: a list
                                            // of up to 50 entries opens the screen, and at 51 or
                                            // more the maximum-users alert is shown instead.
                                            if (lstUsersBean.size() < 51) {
                                                Bundle b = new Bundle();
                                                synchronized (hsUserNames) {
                                                    // A copy is passed so that the fragment's set does
                                                    // not change if the task runs again.
                                                    b.putSerializable("hsUserNames", new HashSet<>(hsUserNames));
                                                }
                                                b.putSerializable("from", "UsersFragment.imgAddUser");
                                                b.putSerializable("from2", "UsersFragment.imgAddUser");
                                                FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                                                UserSettingsFragment fragment = new UserSettingsFragment();
                                                fragment.setArguments(b);
                                                ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                                // Replaces the content of frmRoot and records it on
                                                // the back stack, so Back returns to this list.
                                                ft.replace(R.id.frmRoot, fragment, "UserSettingsFragment");
                                                ft.addToBackStack("UserSettingsFragment");
                                                ft.commit();
                                            } else {
                                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.ReachedMaximumNumberofUsers));
                                            }
                                        }
                                    });
                                }
                            });
                            // Lets the two submitted tasks finish and then stops the thread; no
                            // further tasks are accepted.
                            es.shutdown();
                        } else {
                            // For any other user the handler gets the entry's index under the key
                            // position; indexOf returns the first equal entry, or -1 if the list
                            // no longer holds it.
                            Message msg = new Message();
                            msg.what = Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION;
                            Bundle b = new Bundle();
                            b.putInt("position", lstUsersBean.indexOf(usersBean));
                            msg.obj = b;
                            mHandler.sendMessage(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Loads a fresh animation on each call and keeps only the latest one in zoom_in.
     */
    void setZoomIn(View v){
        zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_in);
        v.setAnimation(zoom_in);
        zoom_in.start();
    }


    /**
     * Same as setZoomIn but with the zoom-out animation, used for users who are not selected.
     */
    void setZoomOut(View v){
        zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_out);
        v.setAnimation(zoom_out);
        zoom_out.start();
    }

    /**
     * Reads every row of tbl_UserList and keeps only each row's user_name in hsUserNames.
     */
    class UserListHashMapTask implements Runnable {

        String strResponse = "",
                status = "";
        /**
         * When true, run returns early: after the query it leaves the set as it was, and inside
         * the loop it leaves the set partly refilled.
         */
        boolean cancelTask = false;

        private void setCancel(boolean isCancel){
            cancelTask = isCancel;
        }

        @Override
        public void run() {
            // Holding the set's lock for the whole read keeps the UI thread from copying it while
            // it is half filled.
            synchronized (hsUserNames) {
            Cursor c = null;
            try {
                // The query runs inside a transaction that the inner finally always ends, whether
                // the query succeeds or returns early; rows are read from the cursor afterwards.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList", null);
                    if(cancelTask){
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Cleared before refilling so that names no longer in the table disappear;
                // duplicate names collapse into one entry.
                hsUserNames.clear();
                if (c.getCount() > 0) {
                    // The cursor starts before the first row, so moveToNext at the top of each
                    // pass reaches rows 0 through count-1.
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToNext();
                        if(cancelTask){
                            return;
                        }
                        UsersBean userBean = new UsersBean();
                        userBean.user_id = c.getString(c.getColumnIndex("user_id"));
                        userBean.user_name = c.getString(c.getColumnIndex("user_name"));
                        userBean.number_of_devices = c.getString(c.getColumnIndex("number_of_devices"));
                        userBean.active_hours = c.getString(c.getColumnIndex("active_hours"));
                        userBean.age_profile = c.getString(c.getColumnIndex("age_profile"));
                        userBean.filter_mode = c.getString(c.getColumnIndex("filter_mode"));
                        userBean.profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                        userBean.internet_status = c.getString(c.getColumnIndex("internet_status"));
                        userBean.safe_search = c.getString(c.getColumnIndex("safe_search"));
                        userBean.youtube_safe_search = c.getString(c.getColumnIndex("youtube_safe_search"));
                        userBean.bed_time = c.getString(c.getColumnIndex("bed_time"));
                        userBean.work_time = c.getString(c.getColumnIndex("work_time"));
                        userBean.devices = c.getString(c.getColumnIndex("devices"));
                        hsUserNames.add(userBean.user_name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logE("Data fetching from offline db error");
            } finally {
                // Runs on every exit, including the early cancel returns.
                if (null != c) {
                    c.close();
                }
            }
            }
        }
    }
}
