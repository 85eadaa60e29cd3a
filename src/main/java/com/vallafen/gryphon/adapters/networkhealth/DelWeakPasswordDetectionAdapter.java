/*
 * Shows weak-password findings in a RecyclerView, one row per WeakPswDetectionNotificationBean,
 * and opens a detail fragment when a row is tapped. getItemViewType marks each bean element as
 * DEFAULT. onCreateViewHolder then gives that row a ViewHolder1, and onBindViewHolder hands it to
 * configureViewHolder1, which fills the labels and attaches an OnClick listener. The row's bean is
 * stored as its tag, so the listener reads it back without needing a position. The list is held by
 * reference, so a caller that changes it or calls setNewList must also notify the adapter.
 */
package com.vallafen.gryphon.adapters.networkhealth;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.notificationlist.WeakPswDetectionNotificationBean;
import com.vallafen.gryphon.fragments.notification_details.WeakPasswordDetectionFragment;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

public class DelWeakPasswordDetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity thisActivity;
    Context thisContext;
    Resources res;
    Object data;
    Handler mHandler;
    /**
     * View type for rows whose element is a WeakPswDetectionNotificationBean; any other element,
     * null included, gets -1.
     */
    public static final int DEFAULT = 1;

    /**
     * The empty list created here is replaced in the constructor, which always assigns the
     * caller's list.
     */
    ArrayList<WeakPswDetectionNotificationBean> lstPortsBean = new ArrayList<>();


    /**
     * The activity is kept for string lookups and for the fragment transaction in OnClick; the
     * list is stored by reference, not copied.
     */
    public DelWeakPasswordDetectionAdapter(Activity activity, ArrayList<WeakPswDetectionNotificationBean> lstPortsBean, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = activity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstPortsBean = lstPortsBean;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case DEFAULT:
                v = inflater.inflate(R.layout.simple_ports_detection_item, parent, false);
                viewHolder = new DelWeakPasswordDetectionAdapter.ViewHolder1(v);
                break;
            case -1:
            default:
                v = inflater.inflate(R.layout.simple_ports_detection_item, parent, false);
                viewHolder = new DelWeakPasswordDetectionAdapter.ViewHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        data = lstPortsBean.get(position);
        switch (holder.getItemViewType()) {
            case DEFAULT:
                configureViewHolder1((DelWeakPasswordDetectionAdapter.ViewHolder1) holder, position);
                break;
            case -1:
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        if (lstPortsBean.get(position) instanceof WeakPswDetectionNotificationBean) {
            viewType = DEFAULT;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so a null from the constructor or setNewList shows an
        // empty list instead of throwing here.
        return (lstPortsBean != null) ? lstPortsBean.size() : 0;
    }

    /**
     * Only the reference changes; the caller must call notifyDataSetChanged or a similar method
     * for the rows to refresh.
     */
    public void setNewList(ArrayList<WeakPswDetectionNotificationBean> lstPortsBean) {
        this.lstPortsBean = lstPortsBean;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblDeviceName,lblMac,lblStatus,lblPort;
        RelativeLayout rlPort;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            lblDeviceName=itemView.findViewById(R.id.lblDeviceName);
            lblMac=itemView.findViewById(R.id.lblMac);
            lblStatus=itemView.findViewById(R.id.lblStatus);
            lblPort=itemView.findViewById(R.id.lblPort);
            rlPort=itemView.findViewById(R.id.rlPort);

        }
    }

    /**
     * Fills one row; the device-name label may be set several times and the last call wins. A
     * non-empty name other than "Unknown" (any case) is shown as is. An empty or null name, or
     * "Unknown", is replaced by Utilities.getDeviceName for the MAC, or by the localized unknown
     * string if that lookup is empty.
     */
    void configureViewHolder1(final DelWeakPasswordDetectionAdapter.ViewHolder1 vh, int position) {
        WeakPswDetectionNotificationBean bean = lstPortsBean.get(position);
        vh.lblDeviceName.setText(bean.device_name);
        // Concatenating with an empty string yields a String, so a null MAC shows as the text
        // "null".
        vh.lblMac.setText(bean.mac + "");
        String strStatus = getSecurityWarningStatus(bean.status);
        vh.lblStatus.setText(strStatus);
        // Shown as the port followed by the service in brackets, for example 22 (ssh).
        vh.lblPort.setText(bean.port + " (" + bean.service_name + ")");
        if (!TextUtils.isEmpty(bean.device_name) && bean.device_name != ("")) {
            vh.lblDeviceName.setText(bean.device_name + "");
            if (bean.device_name.equalsIgnoreCase("Unknown")) {

                String strDeviceName = Utilities.getDeviceName(thisActivity, bean.mac);
                if (!TextUtils.isEmpty(strDeviceName)) {
                    vh.lblDeviceName.setText(strDeviceName);
                } else {
                    String hostName = thisActivity.getResources().getString(R.string.unknown);
                    vh.lblDeviceName.setText(hostName);
                }
            }
        } else {
            String strDeviceName = Utilities.getDeviceName(thisActivity, bean.mac);
            if (!TextUtils.isEmpty(strDeviceName)) {
                vh.lblDeviceName.setText(strDeviceName);
            } else {
                String hostName = thisActivity.getResources().getString(R.string.unknown);
                vh.lblDeviceName.setText(hostName);
            }
        }

        // The tag carries the bean to OnClick; a new listener object is created on every bind.
        vh.frmBg.setTag(lstPortsBean.get(position));
        vh.frmBg.setOnClickListener(new DelWeakPasswordDetectionAdapter.OnClick());
    }

    /**
     * Maps status codes 1 to 6 to the string resources quarantine, monitor, user, delete, fixed
     * and scanning in that order; any other code, including 0, returns an empty string and leaves
     * the label blank.
     */
    private String getSecurityWarningStatus(int numStatus) {
        String strStatus = "";
        switch (numStatus) {
            case 1:
                strStatus = thisActivity.getResources().getString(R.string.quarantine);
                break;
            case 2:
                strStatus = thisActivity.getResources().getString(R.string.monitor);
                break;
            case 3:
                strStatus = thisActivity.getResources().getString(R.string.user);
                break;
            case 4:
                strStatus = thisActivity.getResources().getString(R.string.delete);
                break;
            case 5:
                strStatus = thisActivity.getResources().getString(R.string.fixed);
                break;
            case 6:
                strStatus = thisActivity.getResources().getString(R.string.scanning);
                break;
        }
        return strStatus;
    }


    /**
     * Opens WeakPasswordDetectionFragment for the tapped bean. It passes the bean, a true
     * isCurrentStatus flag and the current row count as numOfWeakPsw.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only views with the frmBg id are handled.
            if (v.getId() == R.id.frmBg) {

                // The row count at click time, which includes any non-bean or null elements in the
                // list.
                int itemCount=getItemCount();
                if (v.getTag() instanceof WeakPswDetectionNotificationBean) {
                    WeakPswDetectionNotificationBean bean = (WeakPswDetectionNotificationBean) v.getTag();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("data", bean);
                    mBundle.putSerializable("isCurrentStatus",true);
                    mBundle.putSerializable("numOfWeakPsw",itemCount);
                    FragmentManager mFragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    WeakPasswordDetectionFragment fragment = new WeakPasswordDetectionFragment();
                    fragment.setArguments(mBundle);
                    // The four animators apply to enter, exit, pop-enter and pop-exit in that
                    // order.
                    transaction.setCustomAnimations(R.animator.scalexy_enter,
                            R.animator.fade_out,
                            R.animator.fade_in,
                            R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, fragment, "WeakPasswordDetectionFragment");
                    // Adding the transaction to the back stack lets Back pop the fragment and show
                    // this list again.
                    transaction.addToBackStack("WeakPasswordDetectionFragment");
                    transaction.commit();
                }
            }

        }
    }
}
