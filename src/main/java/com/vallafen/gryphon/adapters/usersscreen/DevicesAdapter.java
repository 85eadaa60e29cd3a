/*
 * Shows a user's devices as RecyclerView rows with a type image, a name and a status label, and
 * opens a detail screen on tap. Items that are DeviceBean use the device layout; anything else
 * gets type -1 and a plain row that is left empty. The status label reads suspended when the
 * device's internet_status contains "paused", shows a timer background while a stored delayed
 * pause for the device has not yet passed, and is otherwise blank and transparent. Each bind
 * replays a zoom-in on the row, and a tap opens DeviceDetailsFragment only while
 * Utilities.haveInternet reports a connection.
 */
package com.vallafen.gryphon.adapters.usersscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.fragments.users_detail.DeviceDetailsFragment;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<?> lstDeviceBean;
    public static final int DEFAULT = 1;
    Activity thisActivity;
    Handler mHandler;
    Context thisContext;
    Resources res;
    Object data;
    Animation zoom_in;

    /**
     * Keeps the activity for resources, preferences, alerts and the fragment manager.
     */
    public DevicesAdapter(Activity activity, ArrayList<?> lstDeviceBean,
                          Handler mHandler) {
        this.thisActivity = activity;
        this.mHandler = mHandler;
        this.thisContext = activity.getApplicationContext();
        this.res = activity.getResources();
        this.lstDeviceBean = lstDeviceBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;

        switch (viewType) {
            case DEFAULT:
                v = inflater.inflate(R.layout.inflate_devices, parent, false);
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

        // Any exception while binding, such as a bad cast, is printed, and the row keeps what it
        // last showed.
        try {
            data = lstDeviceBean.get(position);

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
        if (lstDeviceBean.get(position) instanceof DeviceBean) {
            return DEFAULT;
        } else
            return -1;
    }

    @Override
    public int getItemCount() {
        return lstDeviceBean.size();
    }

    /**
     * Swaps the list reference only; the caller must notify the adapter for the rows to redraw.
     */
    public void setNewList(ArrayList<?> lstDeviceBean) {
        this.lstDeviceBean = lstDeviceBean;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgDeviceImage;
        TextView lblDeviceName,lblDeviceStatus;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgDeviceImage = (ImageView) itemView.findViewById(R.id.imgDeviceImage);
            lblDeviceName = (TextView) itemView.findViewById(R.id.lblDeviceName);
            lblDeviceStatus = (TextView) itemView.findViewById(R.id.lblDeviceStatus);
        }
    }

    /**
     * Resets the label's text and background in every branch, because a recycled row may carry the
     * state of another device.
     */
    void configureViewHolder1(ViewHolder1 viewHolder, int position) {
        DeviceBean device = (DeviceBean) lstDeviceBean.get(position);

        // DeviceUtils picks the drawable from device_type.
        viewHolder.imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(device.device_type));
        viewHolder.lblDeviceName.setText(device.device_name);


        // Any status that contains paused counts, which already includes the exact value paused;
        // the label then shows suspended text on a transparent background.
        if (device.internet_status.equals("paused") || device.internet_status.contains("paused")) {
            viewHolder.lblDeviceStatus.setText(thisActivity.getResources().getString(R.string.suspended));
            viewHolder.lblDeviceStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
        } else {
            viewHolder.lblDeviceStatus.setText("");

            boolean isTimerAppliedForUser = false;

            // Show the timer image while a delayed pause for this device is still pending
            try {
                // The preference holds a JSON array of objects with device_id and pause_time, and
                // pause_time is compared with the current time in epoch seconds. For example,
                // pause_time 1600 with the clock at 1500 shows the timer, and with the clock at
                // 1700 the label stays transparent.
                JSONArray ja = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                // The loop does not stop at the first match, so any matching entry with a future
                // time sets the timer.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);

                    if (jo.getString("device_id").equals(device.device_id)) {
                        long pauseUntil = jo.getLong("pause_time");
                        // A pause_time of 0 or less never shows the timer.
                        if (pauseUntil > 0) {
                            long currentTime = System.currentTimeMillis() / 1000L;
                            if (currentTime < pauseUntil) {
                                viewHolder.lblDeviceStatus.setBackground(thisActivity.getResources().getDrawable(R.drawable.timer));
                                isTimerAppliedForUser = true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Utilities.logErrors(" in DevicesAdapter, showing the timer image for device which has delayed pause ");
            }

            if (!isTimerAppliedForUser) {
                try {
                    viewHolder.lblDeviceStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
                } catch (Exception ex) {
                    Utilities.logErrors(" in DevicesAdapter, showing the transperant image for device which has NO delayed pause ");
                }
            }
        }
        // The tag carries the bean to OnClick at tap time.
        viewHolder.frmBg.setTag(lstDeviceBean.get(position));
        // Plays on every bind, so rows animate again when they are scrolled back into view.
        setZoomInAnimationToView(viewHolder.frmBg);
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    // Without a connection only the alert is shown; control then falls through to
                    // the default branch, which ends the switch.
                    if (Utilities.haveInternet(thisActivity)) {

                        if (v.getTag() instanceof DeviceBean) {
                            DeviceBean device = (DeviceBean) v.getTag();
                            Bundle b = new Bundle();
                            // The bean goes to the fragment as a Serializable under the key data.
                            b.putSerializable("data", device);
                            FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                            DeviceDetailsFragment fragment = new DeviceDetailsFragment();
                            fragment.setArguments(b);

                            ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            // Replaces the content of frmRoot and adds to the back stack, so Back
                            // returns to the device list.
                            ft.replace(R.id.frmRoot, fragment, "DeviceDetailsFragment");
                            ft.addToBackStack("DeviceDetailsFragment");
                            ft.commit();
                            break;
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Loads a fresh animation on each call; zoom_in keeps only the latest one.
     */
    void setZoomInAnimationToView(View v) {
        zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.view_zoom_in);
        v.setAnimation(zoom_in);
        zoom_in.start();
    }

}
