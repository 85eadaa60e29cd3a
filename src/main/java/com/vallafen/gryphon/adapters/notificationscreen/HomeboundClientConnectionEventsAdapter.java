/*
 * Renders connection events as timeline rows. Each row shows the event time and message, a
 * coloured circle, and a connecting line whose colour can follow the next record. The screen
 * passes the event list. getItemViewType sends HomeboundClientConnectionEvent items to the
 * timeline layout and anything else to a plain placeholder row, and onBindViewHolder fills
 * timeline rows through configureViewHolder1. A click listener can be stored with
 * setOnItemClickListener.
 */
package com.vallafen.gryphon.adapters.notificationscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientConnectionEvent;

import java.util.ArrayList;

public class HomeboundClientConnectionEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DEFAULT = 1;
    Object data;
    Activity thisActivity;
    Context thisContext;
    Resources res;
    /**
     * Mixed element types are allowed; only HomeboundClientConnectionEvent items get the timeline
     * layout.
     */
    ArrayList<?> lstHomeboundClientConnectionEvent;
    private OnItemClickListener mOnItemClickLister;

    public void setOnItemClickListener(OnItemClickListener onItemClickLister) {
        mOnItemClickLister = onItemClickLister;
    }

    public HomeboundClientConnectionEventsAdapter(Activity thisActivity, ArrayList<?> lstHomeboundClientConnectionEvent) {
        this.thisActivity = thisActivity;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstHomeboundClientConnectionEvent = lstHomeboundClientConnectionEvent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_notifications_homebound_connection_events, parent, false);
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
        // Exceptions while binding, including a null event colour in configureViewHolder1, are
        // printed and leave the row only partly filled.
        try {
            data = lstHomeboundClientConnectionEvent.get(position);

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
        if (lstHomeboundClientConnectionEvent.get(position) instanceof HomeboundClientConnectionEvent)
            return DEFAULT;
        else
            return -1;
    }

    @Override
    public int getItemCount() {
        return lstHomeboundClientConnectionEvent.size();
    }

    /**
     * Replaces the reference only; the RecyclerView is not notified here.
     */
    public void setNewList(ArrayList<?> lstHomeboundClientConnectionEvent) {
        this.lstHomeboundClientConnectionEvent = lstHomeboundClientConnectionEvent;
    }


    public interface OnItemClickListener {
        void onItemClicked(View view, String deviceId, String deviceName, HomeboundClientConnectionEvent clickedDevice);
    }

    void configureViewHolder1(ViewHolder1 holder, int position) {
        final HomeboundClientConnectionEvent bd = (HomeboundClientConnectionEvent) lstHomeboundClientConnectionEvent.get(position);

        // If the date conversion throws, the raw happened_on text is shown instead, so the row
        // still reads as "time - message".
        try {
            holder.lblClientName.setText(NotificationsAdapter.doDateFormatConversion(bd.happened_on) + " - " + bd.message);
        } catch (Exception e) {
            holder.lblClientName.setText(bd.happened_on + " - " + bd.message);
        }

        holder.lblMacAddress.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
        // INVISIBLE hides this label but keeps its space in the layout, unlike GONE.
        holder.lblMacAddress.setVisibility(View.INVISIBLE);

        // Circle and line colour based on the event colour
        String mr = bd.color;
        // Only "red" and "green" set the circle and the line; any other value leaves the drawable
        // and colour that this recycled row last showed. A null colour throws here and is caught
        // in onBindViewHolder.
        if (mr.equals("red")) {
            holder.imgCircle.setBackground(thisActivity.getResources().getDrawable(R.drawable.circle_red));
            holder.imgLine.setBackgroundColor(thisActivity.getResources().getColor(R.color.red));
        } else if (mr.equals("green")) {
            holder.imgCircle.setBackground(thisActivity.getResources().getDrawable(R.drawable.circle_green));
            holder.imgLine.setBackgroundColor(thisActivity.getResources().getColor(R.color.green));
        }

        // The line colour is set again from nextRecordStatus, which overrides the event colour.
        // For example, a red event with nextRecordStatus "true" gets a red circle and a green
        // line. Values other than "true" or "false" keep the event colour, and a null value is
        // swallowed by the empty catch.
        try {
            if (bd.nextRecordStatus.equals("true")) {
                holder.imgLine.setBackgroundColor(thisActivity.getResources().getColor(R.color.green));
            } else if (bd.nextRecordStatus.equals("false")) {
                holder.imgLine.setBackgroundColor(thisActivity.getResources().getColor(R.color.red));
            }
        } catch (Exception e) {

        }

        if (holder.lblMacAddress2 != null) {
            holder.lblMacAddress2.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the timeline row's views once per inflated row, so binding does not search the
     * layout again.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblClientName, lblMacAddress, lblMacAddress2;
        ImageView imgCircle, imgLine;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            lblClientName = (TextView) itemView.findViewById(R.id.lblClientName);
            lblMacAddress = (TextView) itemView.findViewById(R.id.lblMacAddress);
            imgCircle = (ImageView) itemView.findViewById(R.id.imgCircle);
            imgLine = (ImageView) itemView.findViewById(R.id.imgLine);
        }
    }
}
