/*
 * Lists devices with their port-safety state, one row per IotSafetyDeviceBean, and opens
 * OpenPortsFragment for a tapped device. getItemViewType marks bean elements as DEFAULT, and
 * onCreateViewHolder gives them the inflate_iot_port_safety layout in ViewHolder1.
 * onBindViewHolder passes those rows to configureViewHolder1, which fills in the host name, the
 * device id, a secure or alert label and a matching icon. Each row's bean is stored as the frmBg
 * tag so OnClick can read it back. The list is held by reference, and getItemCount assumes it is
 * not null.
 */
package com.vallafen.gryphon.adapters.networkhealth;

import android.app.Activity;
import android.app.FragmentManager;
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
import com.vallafen.gryphon.datamodels.networkhealth.IotSafetyDeviceBean;
import com.vallafen.gryphon.fragments.networkhealthdetails.OpenPortsFragment;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

public class IotPortSafetyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity thisActivity;
    Context thisContext;
    Resources res;
    Object data;
    Handler mHandler;
    /**
     * View type for IotSafetyDeviceBean elements; any other element, null included, gets -1 and a
     * plain simple_list_item_1 row that binding leaves empty.
     */
    public static final int DEFAULT = 1;

    ArrayList<?> lstDeviceBean;

    /**
     * The list is stored by reference, not copied, so later changes by the caller show up once the
     * adapter is notified.
     */
    public IotPortSafetyAdapter(Activity activity, ArrayList<?> list, Handler mHandler) {

        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = activity.getApplicationContext();
        res = thisActivity.getResources();
        lstDeviceBean = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View v;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case DEFAULT:
                v = inflater.inflate(R.layout.inflate_iot_port_safety, parent, false);
                viewHolder = new ViewHolder1(v);
                break;
            case -1:
            default:
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Bind errors, such as an index outside the list or a failed cast, are printed and
        // swallowed, leaving the row's previous content.
        try {

            data = lstDeviceBean.get(position);
            switch (holder.getItemViewType()) {

                case DEFAULT:
                    configureViewHolder1((ViewHolder1) holder, position);
                    break;

                case -1:
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = -1;
        // A null element yields -1 because instanceof is false for null.
        if (lstDeviceBean.get(position) instanceof IotSafetyDeviceBean) {

            viewType = DEFAULT;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {

        // Throws if the list is null, since there is no null check here.
        return lstDeviceBean.size();
    }

    /**
     * Only the reference changes; the caller must notify the adapter for the rows to refresh.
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
        TextView lblHostName;
        TextView lblMacId;
        TextView lblSecureStatus;
        ImageView imgSecureStatus;

        public ViewHolder1(View itemView) {

            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            lblHostName = itemView.findViewById(R.id.lblHostName);
            lblMacId = itemView.findViewById(R.id.lblMacId);
            lblSecureStatus=itemView.findViewById(R.id.lblSecureStatus);
            imgSecureStatus=itemView.findViewById(R.id.imgSecureStatus);
        }
    }

    /**
     * The safe flag decides the pair shown: true gives the secure string with the allow_access
     * icon, false gives the alerts_present string with the exclamation icon. The lblMacId label
     * shows device_id.
     */
    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {

        final IotSafetyDeviceBean deviceBean = (IotSafetyDeviceBean) lstDeviceBean.get(position);
        viewHolder.lblHostName.setText(deviceBean.host_name);
        viewHolder.lblMacId.setText(deviceBean.device_id);

        if(deviceBean.safe){
            viewHolder.lblSecureStatus.setText(thisActivity.getResources().getString(R.string.secure));
            viewHolder.imgSecureStatus.setImageDrawable(Utilities.getDrawable(thisActivity,
                    R.drawable.allow_access));
        }else {
            viewHolder.lblSecureStatus.setText(thisActivity.getResources().getString(R.string.alerts_present));
            viewHolder.imgSecureStatus.setImageDrawable(Utilities.getDrawable(thisActivity,
                    R.drawable.exclamatory_inside_round));
        }

        // The tag carries the bean to OnClick; a new listener object is created on every bind.
        viewHolder.frmBg.setTag(lstDeviceBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Replaces the fragment in the frmRoot container with OpenPortsFragment, passing the tapped
     * bean under the "data" key.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only views with the frmBg id are handled, and only when their tag holds a bean.
            if (v.getId() == R.id.frmBg) {

                if (v.getTag() instanceof IotSafetyDeviceBean) {

                    IotSafetyDeviceBean bean = (IotSafetyDeviceBean) v.getTag();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("data", bean);
                    FragmentManager mFragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    OpenPortsFragment fragment = new OpenPortsFragment();
                    fragment.setArguments(mBundle);
                    // The four animators apply to enter, exit, pop-enter and pop-exit in that
                    // order.
                    transaction.setCustomAnimations(R.animator.scalexy_enter,
                            R.animator.fade_out,
                            R.animator.fade_in,
                            R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, fragment, "OpenPortsFragment");
                    // Adding the transaction to the back stack lets Back pop the fragment and show
                    // this list again.
                    transaction.addToBackStack("OpenPortsFragment");
                    transaction.commit();
                }
            }
        }
    }
}
