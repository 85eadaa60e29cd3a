/*
 * Lists blocked VPN history entries by reusing the dashboard device-list row. The device image is
 * hidden, the right arrow becomes a delete icon, and the row shows the entry's url and log time.
 * The screen passes a list and sets an OnItemClickListener, and tapping the delete icon reports
 * the row's HistoryBean to that listener with the action "delete". Items that are not HistoryBean
 * get a plain placeholder row that binding leaves empty.
 */
package com.vallafen.gryphon.adapters.settings;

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
import com.vallafen.gryphon.datamodels.users.HistoryBean;

import java.util.ArrayList;

public class BlockedVPNListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DEFAULT = 1;
    Object data;
    Activity thisActivity;
    Context thisContext;
    Resources res;
    /**
     * Any element type is accepted; getItemViewType checks each one with instanceof HistoryBean.
     */
    ArrayList<?> lstHistoryBean;
    /**
     * Each adapter instance holds its own listener, and setting it replaces it for that adapter only.
     */
    private OnItemClickListener mOnItemClickLister;

    public void setOnItemClickListener(OnItemClickListener onItemClickLister) {
        mOnItemClickLister = onItemClickLister;
    }

    public BlockedVPNListAdapter(Activity thisActivity, ArrayList<?> lstHistoryBean) {
        this.thisActivity = thisActivity;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstHistoryBean = lstHistoryBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_dashboard_deviceslist, parent, false);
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
        // Failed casts or lookups during binding are printed and skipped, so one bad item does not
        // stop the list from drawing.
        try {
            data = lstHistoryBean.get(position);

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
        if (lstHistoryBean.get(position) instanceof HistoryBean)
            return DEFAULT;
        else
            return -1;
    }

    @Override
    public int getItemCount() {
        return lstHistoryBean.size();
    }

    /**
     * Only swaps the reference; the caller must notify the RecyclerView for the new list to
     * appear.
     */
    public void setNewList(ArrayList<?> lstHistoryBean) {
        this.lstHistoryBean = lstHistoryBean;
    }


    public interface OnItemClickListener {
        void onItemClicked(View v, String url, String action, HistoryBean hb);
    }

    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
        // This local name hides the adapter's data field, which onBindViewHolder has already set
        // to the same item.
        final HistoryBean data = (HistoryBean) lstHistoryBean.get(position);

        viewHolder.imgDeviceImage.setVisibility(View.GONE);
        viewHolder.imgRightArrow.setImageResource(R.drawable.delete);
        viewHolder.lblDeviceName.setText(data.url);
        viewHolder.lblLastSeen.setText(data.log_time);
        viewHolder.lblLastSeen.setTextColor(res.getColor(R.color.gryphon_grey));
        // The tag is reset on every bind, so a recycled row reports the bean it currently shows,
        // not the one it was created for.
        viewHolder.imgRightArrow.setTag(data);

        // A new listener replaces the old one on each bind. Taps made before
        // setOnItemClickListener is called do nothing because of the null check.
        viewHolder.imgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLister != null) {
                    // The url and the bean are both read from the same tag, so the url argument
                    // equals hb.url.
                    mOnItemClickLister.onItemClicked(v, ((HistoryBean) viewHolder.imgRightArrow.getTag()).url, "delete", (HistoryBean) viewHolder.imgRightArrow.getTag());
                }
            }
        });
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the device-list row's views so that each bind reuses them without searching the
     * layout.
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
