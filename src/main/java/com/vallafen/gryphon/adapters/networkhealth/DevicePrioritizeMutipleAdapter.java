/*
 * Shows a checklist of devices that can be prioritized, one row per PrioritizeDeviceBean. Row taps
 * toggle a device's selection under two rules: the entry whose device_id is
 * "no_device_prioritized" excludes all others, and at most three rows may be checked at once.
 * getItemViewType, onCreateViewHolder and onBindViewHolder route bean rows to
 * configureViewHolder1, which renders the row and attaches the click listener. Clicks are ignored
 * until setListClickEnabled(true) is called. After an accepted toggle, the adapter swaps in a
 * cloned list, sends Constants.PRIORITIZE_CHECK to the handler and redraws every row;
 * getArrayListDevicePrioritize hands the current list to the caller.
 */
package com.vallafen.gryphon.adapters.networkhealth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

public class DevicePrioritizeMutipleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity thisActivity;
    Context thisContext;
    Resources res;
    Object data;
    Handler mHandler;
    /**
     * View type for PrioritizeDeviceBean elements; anything else, null included, gets -1.
     */
    public static final int DEFAULT = 1;

    /**
     * The element type is left open; only PrioritizeDeviceBean elements become checklist rows, and
     * click handling casts clones of this list to ArrayList of that type.
     */
    ArrayList<?> lstPrioritizeDeviceBean;

    /**
     * Gate for row clicks, read at click time; it starts false, so taps do nothing by default.
     */
    boolean enabled = false;

    /**
     * The list is stored by reference; the first accepted click empties this same list object
     * before the adapter switches to its own clone.
     */
    public DevicePrioritizeMutipleAdapter(Activity activity, ArrayList<?> lstPrioritizeDeviceBean, Handler mHandler) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = activity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstPrioritizeDeviceBean = lstPrioritizeDeviceBean;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case DEFAULT:
                v = inflater.inflate(R.layout.inflate_multiple_device_prioritize, parent, false);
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding, such as an index out of range or a failed cast in
        // configureViewHolder1, is printed and swallowed, so the row keeps whatever it showed
        // before.
        try {
            data = lstPrioritizeDeviceBean.get(position);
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
        if (lstPrioritizeDeviceBean.get(position) instanceof PrioritizeDeviceBean) {
            viewType = DEFAULT;
        }
        return viewType;
    }

    /**
     * Returns the live list when it has elements. When it is empty, or null (the resulting
     * exception is caught and logged), it returns a fresh empty list, so the result is never null.
     */
    public ArrayList<?> getArrayListDevicePrioritize() {

        try {
            if (!lstPrioritizeDeviceBean.isEmpty()) {
                return lstPrioritizeDeviceBean;
            }
        } catch (Exception e) {
            Utilities.logErrors("DevicePrioritizeAdapter getArrayListDevicePrioritize " +
                    e.getLocalizedMessage());
        }
        return new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list; a null from the constructor or setNewList throws here.
        return lstPrioritizeDeviceBean.size();
    }

    /**
     * Only the reference changes; the caller must notify the adapter for the rows to refresh.
     */
    public void setNewList(ArrayList<?> lstPrioritizeDeviceBean) {
        this.lstPrioritizeDeviceBean = lstPrioritizeDeviceBean;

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
        TextView lblDeviceId;

        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            lblDeviceName = itemView.findViewById(R.id.lblDeviceName);
            lblDeviceId = itemView.findViewById(R.id.lblDeviceId);
        }
    }

    /**
     * The device id line is hidden for the "no_device_prioritized" entry, and the checkbox image
     * follows is_prioritized. A null device_id throws on equals, which onBindViewHolder catches.
     */
    void configureViewHolder1(@NonNull ViewHolder1 viewHolder, int position) {

        final PrioritizeDeviceBean deviceBean = (PrioritizeDeviceBean) lstPrioritizeDeviceBean.get(position);
        viewHolder.lblDeviceName.setText(deviceBean.device_name);

        if(deviceBean.device_id.equals("no_device_prioritized")){
            viewHolder.lblDeviceId.setVisibility(View.GONE);
        }else{
            viewHolder.lblDeviceId.setVisibility(View.VISIBLE);
            viewHolder.lblDeviceId.setText(deviceBean.device_id);
        }

        if (deviceBean.is_prioritized) {
            viewHolder.imgCheck.setImageResource(R.drawable.checkbox_on);
        } else {
            viewHolder.imgCheck.setImageResource(R.drawable.checkbox_off);
        }

        // The tag hands the bean to the listener, which finds it in the list again by indexOf.
        viewHolder.frmBg.setTag(lstPrioritizeDeviceBean.get(position));
        viewHolder.frmBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens until setListClickEnabled(true) has been called.
                if (enabled) {
                    if (v.getTag() instanceof PrioritizeDeviceBean) {

                        PrioritizeDeviceBean bean = ((PrioritizeDeviceBean) v.getTag());
                        // ArrayList.clone is shallow: the clone holds the same bean objects, so
                        // flags changed through it, or through bean, are seen in every list that
                        // holds those beans.
                        final ArrayList<PrioritizeDeviceBean> list = (ArrayList<PrioritizeDeviceBean>) lstPrioritizeDeviceBean.clone();
                        if (bean.device_id.equals("no_device_prioritized")) {
                            // "No device" entry clears every other selection
                            int position = lstPrioritizeDeviceBean.indexOf(bean);
                            // count keeps step with the clone's indexes so the no-device entry
                            // keeps its own flag. For example, with that entry at index 0 and
                            // devices at 1 and 2 checked, both devices are unchecked.
                            int count = 0;
                            for (Object o : list) {

                                if (count != position && o instanceof PrioritizeDeviceBean) {
                                    ((PrioritizeDeviceBean) o).is_prioritized = false;
                                    viewHolder.imgCheck.setImageResource(R.drawable.checkbox_off);
                                }
                                count++;
                            }
                            // clear() empties the list object held before the click, which is the
                            // caller's own list on the first click; the adapter then holds the
                            // clone, which keeps the same beans.
                            lstPrioritizeDeviceBean.clear();
                            lstPrioritizeDeviceBean = list;
                            notifyDataSetChanged();
                        } else {

                            // Choosing a real device unchecks the no-device entry if it was
                            // checked.
                            for (Object o : list) {
                                if (!(o instanceof PrioritizeDeviceBean)) continue;
                                PrioritizeDeviceBean b = (PrioritizeDeviceBean) o;
                                if (b.device_id.equals("no_device_prioritized")) {
                                    if (b.is_prioritized) {
                                        viewHolder.imgCheck.setImageResource(R.drawable.checkbox_off);
                                        b.is_prioritized = false;
                                    }
                                }
                            }
                            lstPrioritizeDeviceBean.clear();
                            lstPrioritizeDeviceBean = list;
                            notifyDataSetChanged();
                        }

                        // A second shallow clone, taken after the rules above; it becomes the
                        // adapter's list at the end, and bean's flag still reaches it through the
                        // shared object.
                        final ArrayList<PrioritizeDeviceBean> lstdata = (ArrayList<PrioritizeDeviceBean>) lstPrioritizeDeviceBean.clone();
                        // countT counts the checked rows before the clicked row is toggled.
                        int countT = 0;
                        try {
                            if (!lstdata.isEmpty()) {
                                for (Object b : lstdata) {
                                    if (b instanceof PrioritizeDeviceBean && ((PrioritizeDeviceBean) b).is_prioritized)
                                        countT++;
                                }

                                // At most three devices can be prioritized
                                if (countT >= 3) {

                                    // With three or more already checked, clicking a checked row
                                    // unchecks it and clicking an unchecked one shows a toast.
                                    // Both cases return early, so no handler message is sent and
                                    // the list is not swapped or redrawn.
                                    if (bean.is_prioritized) {
                                        viewHolder.imgCheck.setImageResource(R.drawable.checkbox_off);
                                        bean.is_prioritized = false;
                                    } else {
                                        String message = thisActivity.getResources().getString(R.string.device_priority_max_devices_selected);
                                        Utilities.showToast(thisActivity,message);
                                    }
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }

                        // With two rows checked, clicking one of them unchecks it (countT 2 > 1).
                        // With only the clicked row checked (countT 1), it is set checked again,
                        // so the last selection stays. An unchecked row reaching this point is
                        // always checked, and the no-device entry always ends checked.
                        if (bean.is_prioritized && countT > 1) {
                            viewHolder.imgCheck.setImageResource(R.drawable.checkbox_off);
                            bean.is_prioritized = false;
                        } else {
                            viewHolder.imgCheck.setImageResource(R.drawable.checkbox_on);
                            bean.is_prioritized = true;
                        }

                        Bundle data = new Bundle();
                        Message message = new Message();
                        // Tells the handler, with what PRIORITIZE_CHECK and an empty Bundle, that
                        // the selection was handled.
                        message.what = Constants.PRIORITIZE_CHECK;
                        message.obj = data;
                        mHandler.sendMessage(message);
                        // As in the branches above, the previous list object is emptied and
                        // lstdata becomes the list every row is redrawn from.
                        lstPrioritizeDeviceBean.clear();
                        lstPrioritizeDeviceBean = lstdata;
                        notifyDataSetChanged();
                    }
                }


            }
        });

    }

    /**
     * Rows already bound read the field when tapped, so changing it needs no rebind.
     */
    public void setListClickEnabled(boolean value) {
        enabled = value;
    }

}
