/*
 * Shows a list of devices, each row with a name and a radio-style on/off image, and lets the user
 * make one device the only prioritized one. The screen passes the list and a Handler. Rows are
 * inflated in onCreateViewHolder and filled by configureViewHolder1 through onBindViewHolder. Each
 * row background gets an OnClick listener with the row's bean as its tag. Taps are ignored until
 * setListClickEnabled(true), and an accepted tap rewrites every bean's is_prioritized flag, sends
 * the chosen bean to the Handler and redraws all rows.
 */
package com.vallafen.gryphon.adapters.networkhealth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.networkhealth.PrioritizeDeviceBean;
import com.vallafen.gryphon.utils.Constants;

import java.util.ArrayList;

public class PrioritizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DEFAULT = 1;
    Object data;
    Activity thisActivity;
    Context thisContext;
    Resources res;
    /**
     * Holds any element type; only PrioritizeDeviceBean elements get the full row layout and click
     * handling, while others get a plain placeholder row.
     */
    ArrayList<?> lstPrioritizeDeviceBean;
    /**
     * Receives one PRIORITIZE_CHECK message per accepted tap, carrying the newly prioritized bean
     * in a Bundle under the key "data".
     */
    Handler mHandler;
    boolean enabled = false;

    public PrioritizeAdapter(Activity thisActivity, ArrayList<?> lstPrioritizeDeviceBean, Handler mHandler) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstPrioritizeDeviceBean = lstPrioritizeDeviceBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType: DEFAULT for device beans and -1 for anything else,
        // which falls through to the stock single-text layout.
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_prioritize, parent, false);
                viewHolder = new ViewHolder1(v1);
                break;
            default:
                View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception here, such as a failed cast or a bad index, is printed, and the row is
        // left unbound instead of stopping the list.
        try {
            data = lstPrioritizeDeviceBean.get(position);

            switch (holder.getItemViewType()) {
                case DEFAULT:
                    configureViewHolder1((ViewHolder1) holder, position);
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
        if (lstPrioritizeDeviceBean.get(position) instanceof PrioritizeDeviceBean)
            return DEFAULT;
        else
            return -1;
    }

    @Override
    public int getItemCount() {
        return lstPrioritizeDeviceBean.size();
    }

    /**
     * Only swaps the reference; this method does not notify the RecyclerView, so a redraw needs a
     * separate notify call.
     */
    public void setNewList(ArrayList<?> lstPrioritizeDeviceBean) {
        this.lstPrioritizeDeviceBean = lstPrioritizeDeviceBean;
    }

    void configureViewHolder1(ViewHolder1 holder, int position) {
        PrioritizeDeviceBean pd = (PrioritizeDeviceBean) lstPrioritizeDeviceBean.get(position);
        holder.lblDeviceName.setText(pd.device_name);

        if (pd.is_prioritized){
            holder.imgCheck.setImageResource(R.drawable.radio_on);
        }
        else{
            holder.imgCheck.setImageResource(R.drawable.radio_off);
        }

        // The bean is stored as the tag so that OnClick can tell which device the tapped row
        // shows, even after the row has been recycled and rebound.
        holder.frmBg.setTag(lstPrioritizeDeviceBean.get(position));
        holder.frmBg.setOnClickListener(new OnClick());
    }

    public void setListClickEnabled(boolean b){
        enabled = b;
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.frmBg:
                    // frmBg is the only view given this listener, and enabled starts false, so
                    // taps do nothing until setListClickEnabled(true) is called.
                    if(enabled && v.getTag() instanceof PrioritizeDeviceBean){
                        PrioritizeDeviceBean clickedItem = (PrioritizeDeviceBean)v.getTag();

                        if(!clickedItem.is_prioritized){
                            //make the tapped device the only prioritized one, if it is not already
                            int clickedIndex = lstPrioritizeDeviceBean.indexOf(clickedItem);

                            // ArrayList.clone copies only the list, so the flag changes below act
                            // on the same bean objects that the old list held.
                            ArrayList<PrioritizeDeviceBean> newList = (ArrayList<PrioritizeDeviceBean>) lstPrioritizeDeviceBean.clone();

                            int index = 0;
                            // Example: with devices A, B and C, B prioritized and C tapped, the
                            // loop sets A false, B false and C true, and sends one message
                            // carrying C.
                            for (PrioritizeDeviceBean pn: newList) {
                                if(index == clickedIndex){
                                    //this is the newly prioritized device
                                    pn.is_prioritized = true;
                                    Bundle mBundle = new Bundle();
                                    //what do we want to send back
                                    mBundle.putSerializable("data", pn);

                                    Message message = new Message();

                                    //what message are we sending to the handler?
                                    message.what = Constants.PRIORITIZE_CHECK;
                                    message.obj = mBundle; //set the data
                                    //send our message to mHandler
                                    mHandler.sendMessage(message);
                                }
                                else{
                                    pn.is_prioritized = false;
                                }
                                index++;
                            }

                            // The old list object is emptied before the field points at the copy,
                            // so any other holder of that list object sees it empty.
                            lstPrioritizeDeviceBean.clear();
                            lstPrioritizeDeviceBean = newList;
                            // A full refresh is used because any row's flag, and so its radio
                            // image, may have changed.
                            notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblDeviceName;
        ImageView imgCheck;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            lblDeviceName = (TextView) itemView.findViewById(R.id.lblDeviceName);
        }
    }
}
