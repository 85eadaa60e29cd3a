/*
 * Binds a list of DeviceBean objects to rows of a RecyclerView and, on a tap, replaces the frmRoot
 * container with a DeviceDetailsFragment. onCreateViewHolder inflates every row as a ViewHolder1,
 * and onBindViewHolder fills it through configureViewHolder1. Each row's frame carries its
 * DeviceBean as a tag, and the OnClick listener reads it back from there. The list reference lives
 * in lstDeviceBeen and is swapped by setNewList, while the Activity supplies the Resources for
 * strings and the FragmentManager for the transaction.
 */
package com.vallafen.gryphon.adapters.dashboardscreen;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.fragments.users_detail.DeviceDetailsFragment;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

/**
 * Devices of one dashboard category (DeviceListFragment). Each row shows the device icon, name and
 * last-seen time, and opens DeviceDetailsFragment with the list title as its "header".
 */
public class DashboardDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the sole view type, and getItemViewType returns it for every position, so
     * onBindViewHolder can cast each holder to ViewHolder1.
     */
    public static final int DEFAULT = 1;

    Activity thisActivity;
    Handler mHandler;
    Context thisContext;
    Resources res;
    ArrayList<DeviceBean> lstDeviceBeen;
    String strHeader;

    /**
     * Resources are read from the Activity once here, and the Activity itself is kept for the
     * connectivity check, the alert and the fragment transaction in OnClick.
     */
    public DashboardDevicesAdapter(Activity activity, ArrayList<DeviceBean> lstDeviceBeen, Handler handler, String strHeader) {
        thisActivity = activity;
        mHandler = handler;
        thisContext = activity.getApplicationContext();
        res = activity.getResources();
        this.lstDeviceBeen = lstDeviceBeen;
        this.strHeader = strHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View itemView = inflater.inflate(R.layout.inflate_dashboard_deviceslist, parent, false);
        return new ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, for example a null device_type
        // reaching equals. The row then keeps whatever the recycled holder showed past the failing
        // step.
        try {
            configureViewHolder1((ViewHolder1) holder, position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return DEFAULT;
    }

    @Override
    public int getItemCount() {
        return lstDeviceBeen.size();
    }

    /**
     * This only swaps the reference. The caller must notify the adapter before the RecyclerView
     * redraws.
     */
    public void setNewList(ArrayList<DeviceBean> lstDeviceBeen) {
        this.lstDeviceBeen = lstDeviceBeen;
    }

    void configureViewHolder1(ViewHolder1 holder, int position) {
        DeviceBean data = lstDeviceBeen.get(position);

        holder.imgDeviceImage.setVisibility(View.VISIBLE);
        holder.imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));
        // Devices typed "unknown" or "" get a grey circle behind the icon, the rest a clear one.
        if (data.device_type.equals("unknown") || data.device_type.equals("")) {
            holder.imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        } else {
            holder.imgDeviceImage.setBackgroundResource(android.R.color.transparent);
        }

        holder.lblDeviceName.setText(data.device_name);
        // A null or empty last_seen shows the unknown_Time string rather than a blank label, while
        // any non-empty value is shown as is.
        if (data.last_seen == null || data.last_seen.equals("")) {
            holder.lblLastSeen.setText(res.getString(R.string.unknown_Time));
        } else {
            holder.lblLastSeen.setText(data.last_seen);
        }

        // The alert icon marks a device with an intrusion monitoring state ("No" or "" means none).
        if (data.intrusion_monitoring == null || data.intrusion_monitoring.equals("")
                || data.intrusion_monitoring.equals("No")) {
            // Both branches set the visibility, so a recycled holder that showed the alert for one
            // device hides it again for the next.
            holder.imgIntrusionAlert.setVisibility(View.GONE);
        } else {
            holder.imgIntrusionAlert.setVisibility(View.VISIBLE);
        }

        // The tag hands the bound bean to OnClick, which reads it from the clicked view rather
        // than looking it up by position.
        holder.frmBg.setTag(data);
        holder.frmBg.setOnClickListener(new OnClick());
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the frmBg id is handled, so a click on any other view falls through the switch
            // with no effect.
            switch (v.getId()) {
                case R.id.frmBg:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // instanceof also rejects a null tag, so a frame that was never bound does
                    // nothing.
                    if (v.getTag() instanceof DeviceBean) {
                        DeviceBean device = (DeviceBean) v.getTag();
                        Bundle args = new Bundle();
                        // DeviceBean is Serializable, which is what lets the whole bean go into
                        // the Bundle under "data".
                        args.putSerializable("data", device);
                        args.putString("header", strHeader);
                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                        DeviceDetailsFragment fragment = new DeviceDetailsFragment();
                        fragment.setArguments(args);
                        // The animators are, in order, enter, exit, pop-enter and pop-exit, so
                        // pressing back plays fade_in and scalexy_exit.
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, fragment, "DeviceDetailsFragment");
                        ft.addToBackStack("DeviceDetailsFragment");
                        ft.commit();
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not call findViewById again.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgDeviceImage, imgRightArrow, imgIntrusionAlert;
        TextView lblDeviceName, lblLastSeen;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgDeviceImage = (ImageView) itemView.findViewById(R.id.imgDeviceImage);
            imgIntrusionAlert = (ImageView) itemView.findViewById(R.id.imgIntrusionAlert);
            lblDeviceName = (TextView) itemView.findViewById(R.id.lblDeviceName);
            lblLastSeen = (TextView) itemView.findViewById(R.id.lblLastSeen);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
        }
    }
}
