/*
 * Feeds a RecyclerView with a mixed list of NetworkHeirarchyDeviceBean device rows and
 * EmptySpaceBean label rows. getItemViewType maps each item to DEFAULT, HEADER or -1, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder sends DEFAULT rows to
 * configureViewHolder1 and HEADER rows to configureViewHolder2. A device row shows a device icon,
 * the device name and a signal icon, which is chosen from the band suffix and the signal_strength
 * value. Tapping a device row reads its bean from the row tag, checks for an internet connection
 * and opens DeviceDetailsFragment in the frmRoot container.
 */
package com.vallafen.gryphon.adapters.networkhealth;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.networkhealth.NetworkHeirarchyDeviceBean;
import com.vallafen.gryphon.datamodels.notificationlist.EmptySpaceBean;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.fragments.users_detail.DeviceDetailsFragment;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

public class NhDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int DEFAULT = 1;
    public static final int HEADER = 2;

    /**
     * Overwritten on every bind with the item at the bound position, so it holds the item bound
     * last; the configure methods use their own locals instead.
     */
    Object data;
    Activity thisActivity;
    Handler mHandler;
    Context thisContext;
    Resources res;
    /**
     * Backing list, kept by reference: its size is the item count and its indexes are the adapter
     * positions.
     */
    ArrayList<?> lstDeviceBean;

    /**
     * Keeps the activity for fragment transactions and the internet check, and caches its
     * application context and resources; res supplies the alert text in OnClick.
     */
    public NhDevicesAdapter(Activity activity, ArrayList<?> lstDeviceList, final Handler handler) {
        thisActivity = activity;
        mHandler = handler;
        thisContext = activity.getApplicationContext();
        res = activity.getResources();
        lstDeviceBean = lstDeviceList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final RecyclerView.ViewHolder holder;
        final View itemView;
        switch (viewType) {
            case DEFAULT:
                itemView = inflater.inflate(R.layout.inflate_network_health_deviceslist, parent, false);
                holder = new ViewHolder1(itemView);
                break;
            case HEADER:
                itemView = inflater.inflate(R.layout.inflate_empty_space, parent, false);
                holder = new ViewHolder2(itemView);
                break;
            // Type -1 lands here: the plain platform one-line layout, with no view lookups.
            default:
                itemView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new ViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed so one bad item doesn't stop the
        // list from drawing, for example a null band or a signal_strength that Integer.parseInt
        // rejects. A device row stopped partway keeps its new device icon and name, but its signal
        // icon stays as it was.
        try {
            data = lstDeviceBean.get(position);
            // Type -1 has no case, so those rows are created but never filled.
            switch (holder.getItemViewType()) {
                case DEFAULT:
                    configureViewHolder1((ViewHolder1) holder, position);
                    break;
                case HEADER:
                    configureViewHolder2((ViewHolder2) holder, position);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Device beans become DEFAULT rows, spacer beans become HEADER rows, and any other item
        // gets -1.
        if (lstDeviceBean.get(position) instanceof NetworkHeirarchyDeviceBean)
            return DEFAULT;
        else if (lstDeviceBean.get(position) instanceof EmptySpaceBean) {
            return HEADER;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return lstDeviceBean.size();
    }

    /**
     * Swaps the reference only; nothing here notifies the adapter, so the caller must signal the
     * change before the RecyclerView redraws.
     */
    public void setNewList(ArrayList<?> lstDeviceList) {
        lstDeviceBean = lstDeviceList;
    }

    void configureViewHolder1(ViewHolder1 holder, int position) {
        final NetworkHeirarchyDeviceBean data = (NetworkHeirarchyDeviceBean) lstDeviceBean.get(position);

        Utilities.logE("data.device_type - " + data.device_type);

        // DeviceUtils maps the device type to the drawable shown in the device icon.
        holder.imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));

        // An "unknown" or empty device type gets the grey circle background; any other type gets a
        // transparent one, which clears the circle when a row is reused. A null device type throws
        // here and is caught in onBindViewHolder.
        if (data.device_type.equals("unknown") || data.device_type.equals("")) {
            holder.imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
        } else {
            holder.imgDeviceImage.setBackgroundResource(android.R.color.transparent);
        }

        holder.lblDeviceName.setText(data.device_name);

        // The last character of band picks the icon set: "0" uses the _2 icons, "1" or "2" the _5
        // icons, "3" the homebound icon, and anything else the plain icons. Inside a set, a
        // negative signal_strength is green from -1 to -65, yellow below -65 down to -85, and red
        // below -85. A positive value is red from 1 to 19, yellow from 20 to 40, and green above
        // 40. Zero shows the lan icon. For example, "-70" on band "...0" gives yellow_signal_2,
        // and "35" on band "...2" gives yellow_signal_5.
        if (data.band.endsWith("0")) {
            if (Integer.parseInt(data.signal_strength)<0) {
                if(Integer.parseInt(data.signal_strength)<0 && Integer.parseInt(data.signal_strength) >=-65) {
                    holder.imgSignalStrength.setImageResource(R.drawable.green_signal_2);

                }else if(Integer.parseInt(data.signal_strength) < -65 && Integer.parseInt(data.signal_strength) >=-85){
                    holder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_2);

                }else if(Integer.parseInt(data.signal_strength) < -85 ){
                    holder.imgSignalStrength.setImageResource(R.drawable.red_signal_2);

                }
            }else if(Integer.parseInt(data.signal_strength) > 0){
                if(Integer.parseInt(data.signal_strength) > 0 && Integer.parseInt(data.signal_strength)<20){
                    holder.imgSignalStrength.setImageResource(R.drawable.red_signal_2);

                }else if(Integer.parseInt(data.signal_strength) >= 20 && Integer.parseInt(data.signal_strength)<=40){
                    holder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_2);

                }else if(Integer.parseInt(data.signal_strength) > 40){
                    holder.imgSignalStrength.setImageResource(R.drawable.green_signal_2);

                }
            }else{
                // A zero reading also hides the connection-type label, in this branch and in the
                // "1"/"2" branch; the fallback branch below does not hide it.
                holder.imgSignalStrength.setImageResource(R.drawable.lan);
                holder.lblDeviceConnectionType.setVisibility(View.GONE);
            }

        } else if (data.band.endsWith("1") || data.band.endsWith("2")) {
                if (Integer.parseInt(data.signal_strength)<0) {
                    if(Integer.parseInt(data.signal_strength)<0 && Integer.parseInt(data.signal_strength) >=-65) {
                        holder.imgSignalStrength.setImageResource(R.drawable.green_signal_5);

                    }else if(Integer.parseInt(data.signal_strength) < -65 && Integer.parseInt(data.signal_strength) >=-85){
                        holder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_5);

                    }else if(Integer.parseInt(data.signal_strength) < -85 ){
                        holder.imgSignalStrength.setImageResource(R.drawable.red_signal_5);

                    }
                }else if(Integer.parseInt(data.signal_strength) > 0){
                    if(Integer.parseInt(data.signal_strength) > 0 && Integer.parseInt(data.signal_strength)<20){
                        holder.imgSignalStrength.setImageResource(R.drawable.red_signal_5);

                    }else if(Integer.parseInt(data.signal_strength) >= 20 && Integer.parseInt(data.signal_strength)<=40){
                        holder.imgSignalStrength.setImageResource(R.drawable.yellow_signal_5);

                    }else if(Integer.parseInt(data.signal_strength) > 40){
                        holder.imgSignalStrength.setImageResource(R.drawable.green_signal_5);

                    }
                }else{
                    holder.imgSignalStrength.setImageResource(R.drawable.lan);
                    holder.lblDeviceConnectionType.setVisibility(View.GONE);

                }

        } else if (data.band.endsWith("3")) {
            holder.imgSignalStrength.setImageResource(R.drawable.ic_homebound);

        } else {
            if (Integer.parseInt(data.signal_strength)<0) {
                if(Integer.parseInt(data.signal_strength)<0 && Integer.parseInt(data.signal_strength) >=-65) {
                    holder.imgSignalStrength.setImageResource(R.drawable.green_signal);

                }else if(Integer.parseInt(data.signal_strength) < -65 && Integer.parseInt(data.signal_strength) >=-85){
                    holder.imgSignalStrength.setImageResource(R.drawable.yellow_signal);

                }else if(Integer.parseInt(data.signal_strength) < -85 ){
                    holder.imgSignalStrength.setImageResource(R.drawable.red_signal);

                }
            }else if(Integer.parseInt(data.signal_strength) > 0){
                if(Integer.parseInt(data.signal_strength) > 0 && Integer.parseInt(data.signal_strength)<20){
                    holder.imgSignalStrength.setImageResource(R.drawable.red_signal);

                }else if(Integer.parseInt(data.signal_strength) >= 20 && Integer.parseInt(data.signal_strength)<=40){
                    holder.imgSignalStrength.setImageResource(R.drawable.yellow_signal);

                }else if(Integer.parseInt(data.signal_strength) > 40){
                    holder.imgSignalStrength.setImageResource(R.drawable.green_signal);

                }
            }else{
                holder.imgSignalStrength.setImageResource(R.drawable.lan);
            }
        }


        // The row carries its bean as a tag, so the listener acts on the item last bound to this
        // row rather than on a position that may since have moved.
        holder.frmBg.setTag(lstDeviceBean.get(position));
        holder.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Forces the label visible on every bind, then shows the spacer bean's type text.
     */
    void configureViewHolder2(ViewHolder2 holder, int position) {
        final EmptySpaceBean data = (EmptySpaceBean) lstDeviceBean.get(position);
        holder.lblEmptyName.setVisibility(View.VISIBLE);
        holder.lblEmptyName.setText(data.type);
    }

    /**
     * Creates one listener per bind, and every listener works only from the tapped view's id and
     * tag, so all instances behave the same.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof NetworkHeirarchyDeviceBean) {
                        // Without a connection, the code shows an alert and returns before any
                        // fragment is created.
                        if (!Utilities.haveInternet(thisActivity)) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                            return;
                        }

                        final NetworkHeirarchyDeviceBean data = (NetworkHeirarchyDeviceBean) v.getTag();
                        // The detail screen gets a new DeviceBean that carries only the device_id
                        // of the tapped device, under the key "data".
                        final DeviceBean data1 = new DeviceBean();
                        data1.device_id = data.device_id;
                        final Bundle args = new Bundle();
                        args.putSerializable("data", data1);
                        final FragmentTransaction fragTran = thisActivity.getFragmentManager().beginTransaction();
                        final DeviceDetailsFragment frag = new DeviceDetailsFragment();
                        frag.setArguments(args);
                        // Set before replace so the animations apply to that replace; the last two
                        // animations play when the transaction is popped.
                        fragTran.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragTran.replace(R.id.frmRoot, frag, "DeviceDetailsFragment");
                        // Adding the transaction to the back stack means pressing back pops the
                        // detail fragment and restores the list.
                        fragTran.addToBackStack("DeviceDetailsFragment");
                        fragTran.commit();
                    }
                    break;
            }
        }
    }

    /**
     * Holder for rows whose item is neither bean type; its constructor looks up no views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgDeviceImage;
        ImageView imgSignalStrength;
        TextView lblDeviceName;
        TextView lblDeviceConnectionType;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            imgDeviceImage = itemView.findViewById(R.id.imgDeviceImage);
            lblDeviceName = itemView.findViewById(R.id.lblDeviceName);
            imgSignalStrength = itemView.findViewById(R.id.imgSignalStrength);
            lblDeviceConnectionType = itemView.findViewById(R.id.lblDeviceConnectionType);
        }
    }

    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        LinearLayout ll_empty_space;
        TextView lblEmptyName;

        /**
         * Holder for spacer rows; lblEmptyName receives the spacer bean's type text.
         */
        public ViewHolder2(View itemView) {
            super(itemView);
            lblEmptyName = itemView.findViewById(R.id.lblEmptyName);
            ll_empty_space = itemView.findViewById(R.id.ll_empty_space);

        }
    }
}
