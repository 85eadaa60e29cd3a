/*
 * Shows a list of location choices in a RecyclerView and reports the tapped choice back through a
 * Handler. getItemViewType picks each row's type from the element's class. SelectLocation elements
 * get the inflate_prioritize row, which configureViewHolder1 fills in; any other element gets a
 * plain one-line row that is left empty. Each filled row's frmBg carries its SelectLocation as a
 * tag. The click listener puts that object in a Bundle under "data" and sends it to the
 * constructor's handler as a Message with what 1004. setNewList only swaps the backing list and
 * does not notify the RecyclerView.
 */
package com.vallafen.gryphon.adapters.meshsetup;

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
import com.vallafen.gryphon.datamodels.generic.SelectLocation;

import java.util.ArrayList;

/**
 * Adapter are used to show Select location
 */

public class SelectLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final int DEFAULT = 1;
    Activity thisActivity;
    /**
     * The backing list may hold elements of any type; the row type is decided per element, so
     * mixed lists are allowed.
     */
    ArrayList<?> lstSelectLocationBean;
    Context thisContext;
    Resources res;
    Handler mHandler;
    Object data;
    boolean enabled = false;

    /**
     * Keeps the caller's list reference rather than a copy, and the application context and
     * resources are taken from the activity once.
     */
    public SelectLocationAdapter(Activity activity, ArrayList<?> lstDeviceBean , Handler mHandler ) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstSelectLocationBean = lstDeviceBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType comes from getItemViewType: 1 (DEFAULT) for SelectLocation elements, and -1 for
        // anything else, which falls to the default branch.
        switch (viewType) {
            case DEFAULT:
                view = inflater.inflate(R.layout.inflate_prioritize, parent, false);
                viewHolder = new ViewHolder1(view);
                break;
            default:
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as an index or cast error, is printed and the row is
        // left unbound, so one bad element does not stop the list.
        try {
            data = lstSelectLocationBean.get(position);
            switch (holder.getItemViewType()) {
                case DEFAULT:
                    ViewHolder1 viewHolder = (ViewHolder1) holder;
                    configureViewHolder1(viewHolder, position);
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
        // Example: a SelectLocation at position 2 returns 1 and gets the location row; a String
        // there returns -1 and gets the plain row.
        if(lstSelectLocationBean.get(position) instanceof SelectLocation)
        {
            return DEFAULT;
        }else{
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return lstSelectLocationBean.size();
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {

        FrameLayout frmBg;
        ImageView imgCheck;
        TextView lblDeviceName;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            lblDeviceName = (TextView) itemView.findViewById(R.id.lblDeviceName);
        }
    }


    public void setNewList(ArrayList<?> lstDeviceBean) {
        this.lstSelectLocationBean = lstDeviceBean;
    }


    /**
     * Reads the element again by position and shows its location_name. The check icon is set to
     * radio_off for every position, so a recycled holder never keeps another row's icon.
     */
    void configureViewHolder1(ViewHolder1 holder, final int pos) {
        SelectLocation selectLocationBean = (SelectLocation) lstSelectLocationBean.get(pos);
        holder.lblDeviceName.setText(selectLocationBean.location_name);
        if(pos == 0)
        {
            holder.imgCheck.setImageResource(R.drawable.radio_off);
        }else{
            holder.imgCheck.setImageResource(R.drawable.radio_off);
        }

        // The tag carries the bound element, so the one shared click handler can tell which
        // location was tapped without tracking positions.
        holder.frmBg.setTag(lstSelectLocationBean.get(pos));
        holder.frmBg.setOnClickListener(new OnClick());
    }

    public void setListClickEnabled(boolean b) {
        enabled = b;


    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only taps on frmBg whose tag is a SelectLocation send a message; any other view or
            // tag is ignored.
            switch (v.getId()) {
                case R.id.frmBg:
                    if(v.getTag() instanceof  SelectLocation) {
                        SelectLocation selectLocation = (SelectLocation) v.getTag();
                        Bundle args = new Bundle();
                        args.putSerializable("data", selectLocation);
                        // The Bundle travels in obj and the code 1004 in what, so the handler has
                        // to read both to get the chosen location.
                        Message message = new Message();
                        message.what = 1004;
                        message.obj = args;
                        mHandler.sendMessage(message);
                    }
                    break;
                default:break;
            }
        }

    }



}
