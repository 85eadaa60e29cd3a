/*
 * Lists the devices of a network in a RecyclerView and sends taps on a row to alerts or new
 * fragments. configureViewHolder1 fills the inflate_connected_devices row for each
 * ConnectedDeviceBean: the name, the device count with a singular or plural suffix, and a signal
 * icon chosen from the signal_strength string. Any other element gets an empty one-line row. The
 * row background, the signal icon and the name each get the bean as a tag and an OnClick listener,
 * which acts on the view id. The icon shows the RSSI value, the background opens the device list,
 * and the name opens an edit screen or, for low stored software versions, a firmware-update
 * dialog.
 */
package com.vallafen.gryphon.adapters.networkhealth;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.networkhealth.ConnectedDeviceBean;
import com.vallafen.gryphon.fragments.networkhealthdetails.GryphonBaseEditFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.NhDeviceListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.RepeaterLocationEditFragment;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

public class ConnectedDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final int DEFAULT = 1;
    Activity thisActivity;
    ArrayList<?> lstConnectedDeviceBean;
    Context thisContext;
    Resources res;
    Handler mHandler;
    Object data;

    /**
     * Fixed when the adapter is built. When true, the router and "Gryphon base" names are drawn
     * orange and tapping the base name opens GryphonBaseEditFragment; the flag is also passed on
     * to RepeaterLocationEditFragment.
     */
    boolean is_2_4_channel_selection = false;


    /**
     * Keeps the caller's list reference, so later changes to that list appear once the
     * RecyclerView is notified.
     */
    public ConnectedDevicesAdapter(Activity activity, ArrayList<?> lstConnectedDeviceBean, Handler mHandler, boolean is_2_4_channel) {
        thisActivity = activity;
        this.mHandler = mHandler;
        thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();

        this.lstConnectedDeviceBean = lstConnectedDeviceBean;
        is_2_4_channel_selection = is_2_4_channel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType is 1 only for ConnectedDeviceBean elements; the -1 returned for anything else
        // falls to the plain one-line row.
        switch (viewType) {
            case DEFAULT:
                view = inflater.inflate(R.layout.inflate_connected_devices, parent, false);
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
        // A failure while binding, for example a missing field in the bean, is printed, and the
        // row stays as far as it was filled.
        try {
            data = lstConnectedDeviceBean.get(position);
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
        if(lstConnectedDeviceBean.get(position) instanceof ConnectedDeviceBean)
        {
            return DEFAULT;
        }else{
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return lstConnectedDeviceBean.size();
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder1 extends RecyclerView.ViewHolder {

        RelativeLayout frmBg;
        TextView lblDeviceName;
        TextView lblDevicesCount, lblDevicesCountSuffix;
        ImageView imgSignalStrength;
        /**
         * Keeps the name label's colors from the layout, captured once per holder, so each bind
         * can undo the orange set for an earlier row when the holder is recycled.
         */
        ColorStateList defaultNameColors;

        public ViewHolder1(View itemView)
        {
            super(itemView);
            frmBg = (RelativeLayout) itemView.findViewById(R.id.frmBg);
            lblDeviceName = (TextView) itemView.findViewById(R.id.lblDeviceName);
            defaultNameColors = lblDeviceName.getTextColors();
            lblDevicesCount = (TextView) itemView.findViewById(R.id.lblDevicesCount);
            lblDevicesCountSuffix = (TextView) itemView.findViewById(R.id.lblDevicesCountSuffix);
            imgSignalStrength = (ImageView) itemView.findViewById(R.id.imgSignalStrength);
        }
    }


    public void setNewList(ArrayList<?> lstLocationBean) {
        lstConnectedDeviceBean = lstLocationBean;
    }


    //Binds a connected device row: name, device count and signal strength icon
    void configureViewHolder1(ViewHolder1 holder, final int pos)
    {
        ConnectedDeviceBean connectedDeviceBean = (ConnectedDeviceBean) lstConnectedDeviceBean.get(pos);
        holder.lblDeviceName.setText(connectedDeviceBean.host_name);
        // Must come before the branches below, since they only ever set orange and never restore
        // the default.
        holder.lblDeviceName.setTextColor(holder.defaultNameColors);
        // device_count is a String. If it is not numeric, it is logged and the plural suffix is
        // used, and the rest of the row is still bound.
        holder.lblDevicesCount.setText(connectedDeviceBean.device_count);
        // Example: "1" gives the singular string with two trailing spaces; "0", "5" or an
        // unparsable "abc" (left at -1) give the plural string.
        int deviceCount = -1;
        try {
            deviceCount = Integer.parseInt(connectedDeviceBean.device_count);
        } catch (NumberFormatException e) {
            Utilities.logErrors("while processing the device count Connected Devices Adapter : " + e.getLocalizedMessage());
        }
        if(deviceCount == 1)
        {
        holder.lblDevicesCountSuffix.setText(thisActivity.getResources().getString(R.string.device)+"  ");
        }else
        {
            holder.lblDevicesCountSuffix.setText(thisActivity.getResources().getString(R.string.devices));
        }

        // The value "router" marks the router row: it has no icon, and its name turns orange only
        // in 2.4 channel mode.
        if (connectedDeviceBean.signal_strength.equals("router"))
        {
            holder.imgSignalStrength.setVisibility(View.GONE);
            if(is_2_4_channel_selection)
            {
                holder.lblDeviceName.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            }
        }else
        {
            // An empty value hides the icon but keeps its space (INVISIBLE), while the router and
            // unparsable cases remove it (GONE).
            if(connectedDeviceBean.signal_strength.equals(""))
            {
                holder.imgSignalStrength.setVisibility(View.INVISIBLE);
            }else{
                // Bands by parsed value: 1 to 9 red, 10 to 19 yellow, 20 and up green, 0 or below
                // the lan icon. For example "15" gives yellow_signal and "-3" gives lan. A
                // non-numeric value such as "n/a" is logged, removes the icon and leaves the name
                // in its default color.
                try {
                    if (Integer.parseInt(connectedDeviceBean.signal_strength) > 0) {
                        if (Integer.parseInt(connectedDeviceBean.signal_strength) >= 1 && Integer.parseInt(connectedDeviceBean.signal_strength) <= 9) {
                            holder.imgSignalStrength.setImageResource(R.drawable.red_signal);
                        } else if (Integer.parseInt(connectedDeviceBean.signal_strength) >= 10 && Integer.parseInt(connectedDeviceBean.signal_strength) <= 19) {
                            holder.imgSignalStrength.setImageResource(R.drawable.yellow_signal);
                        } else if (Integer.parseInt(connectedDeviceBean.signal_strength) > 19) {
                            holder.imgSignalStrength.setImageResource(R.drawable.green_signal);
                        }
                    }else
                    {
                        holder.imgSignalStrength.setImageResource(R.drawable.lan);
                    }
                    // Every numeric signal value, including the lan case, shows the icon and turns
                    // the name orange.
                    holder.imgSignalStrength.setVisibility(View.VISIBLE);
                    holder.lblDeviceName.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
                }catch (Exception e)
                {
                    Utilities.logErrors("while processing the repeater signal strength Connected Devices Adapter : "+e.getLocalizedMessage());
                    holder.imgSignalStrength.setVisibility(View.GONE);
                }
            }
        }
        // The row background, icon and name each carry the bean and get their own OnClick
        // instance, so a tap on any of them can find the device without a position.
        holder.frmBg.setTag(lstConnectedDeviceBean.get(pos));
        holder.frmBg.setOnClickListener(new OnClick());

        holder.imgSignalStrength.setTag(lstConnectedDeviceBean.get(pos));
        holder.imgSignalStrength.setOnClickListener(new OnClick());

        holder.lblDeviceName.setTag(lstConnectedDeviceBean.get(pos));
        holder.lblDeviceName.setOnClickListener(new OnClick());

        // An exact, case-sensitive host name match. Because it runs after the signal branches, the
        // base name is orange in 2.4 mode whatever its signal value.
        if(connectedDeviceBean.host_name.equals("Gryphon base")&& is_2_4_channel_selection)
        {
            holder.lblDeviceName.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        }

    }

    class OnClick implements View.OnClickListener
    {
        /**
         * Held in a field so the dialog's button listeners, created inside this click, can dismiss
         * the same dialog.
         */
        Dialog dialog_fw_update;
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.imgSignalStrength:
                    boolean isConnectedDevice;
                    try {
                        // A hidden icon (empty, router or unparsable signal) gives no popup,
                        // because tapping the invisible view would otherwise still fire.
                        if(v.getVisibility() != View.VISIBLE)
                        {
                            return;
                        }
                        isConnectedDevice = v.getTag() instanceof ConnectedDeviceBean;
                    }catch (Exception e)
                    {
                        Utilities.logErrors("while showing popup with RSSI value of Repeater Signal when Wifi signal icon clicked in Network screen");
                        return;
                    }
                    try {
                        if (isConnectedDevice) {
                            ConnectedDeviceBean bean = (ConnectedDeviceBean) v.getTag();
                            // Shows for example "RSSI: 15", built from the rssi string. The values
                            // "0" and "" show nothing, and any other string, negative ones
                            // included, is shown as it is.
                            if (!bean.signal_strength.equals("0") && !bean.signal_strength.equals("")) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.rssi) + ": " + ((ConnectedDeviceBean) v.getTag()).signal_strength);
                            }
                        }
                    }catch (Exception e)
                    {

                    }
                    break;

                case R.id.frmBg:
                    // Tapping the row background opens the device list only for device beans;
                    // openDeviceList does the internet and count checks.
                    if(v.getTag() instanceof  ConnectedDeviceBean) {
                        openDeviceList(v);
                    }
                        break;

                case R.id.lblDeviceName:
                    try {
                        // The stored software version is read as one integer after the dots are
                        // removed, so "2.005.500" becomes 2005500. A version that does not parse
                        // throws, the outer catch logs it, and nothing opens.
                        int intSwVersion = Integer.parseInt(ApplicationPreferences.getSoftwareVersion(thisActivity).replace(".", ""));
                        Utilities.logI("int_sw_verion RepeatenameeditNetworkscreen : " + intSwVersion);
                        // At or below 2005521 a firmware dialog appears instead of the edit
                        // screen; the first button only closes it.
                        if (intSwVersion <= 2005521) {
                            dialog_fw_update = Utilities.getDialogWith3Buttons(thisActivity);
                            TextView lblMessage = (TextView)dialog_fw_update.findViewById(R.id.lblMessage);
                            lblMessage.setText(thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                            lblMessage.setVisibility(View.VISIBLE);
                            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
                            dialog_fw_update.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                dialog_fw_update.dismiss();
                                }
                            });

                            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
                            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setTextColor(thisActivity.getResources().getColorStateList(R.color.button_text_color));
                            // Below 2005404 the second button leads to customer support; from
                            // 2005404 up to 2005521 it starts UpdateNowTask. Example: 2005300 gets
                            // contact support, and 2005500 gets update now.
                            if(intSwVersion < 2005404)
                            {
                                ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.contact_support));
                                dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    dialog_fw_update.dismiss();
                                        Bundle args = new Bundle();
                                        args.putString("type", thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                                        FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                                        CustomerSupportFragment detailsFragment = new CustomerSupportFragment();
                                        detailsFragment.setArguments(args);
                                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                        ft.replace(R.id.frmRoot, detailsFragment, "CustomerSupportFragment");
                                        ft.addToBackStack("CustomerSupportFragment");
                                        ft.commit();
                                    }
                                });
                            }else
                            {
                                ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.update_now));
                                dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog_fw_update.dismiss();
                                        Utilities.UpdateNowTask(thisActivity);
                                    }
                                });
                            }
                            ((TextView)dialog_fw_update.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);
                            // When checkFor5MinforUpdateNow is true, an alert replaces the dialog.
                            // It shows the cached data for the fw_update_force string plus the
                            // device id, or the download-in-progress text when nothing usable is
                            // cached. Any exception in this lookup falls back to showing the
                            // dialog.
                            if(Utilities.checkFor5MinforUpdateNow(thisActivity)) {
                                try {
                                    DatabaseConnection dbConntection = new DatabaseConnection(thisActivity);
                                    String strUniqueID = "";
                                    strUniqueID = thisActivity.getResources().getString(R.string.fw_update_force) + ApplicationPreferences.getDeviceID(thisActivity);
                                    String steMessage = "";
                                    dbConntection.getWritableDatabase().beginTransaction();
                                    Cursor cursor;
                                    try {
                                        // The query runs inside a transaction on the writable
                                        // database, and endTransaction runs in finally, so the
                                        // transaction is closed even if the query throws.
                                        cursor = dbConntection.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strUniqueID});
                                        dbConntection.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConntection.getWritableDatabase().endTransaction();
                                    }

                                    // Only the first matching row's data column is read, and the
                                    // cursor and database are closed before the alert is shown.
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToNext();
                                        steMessage = cursor.getString(cursor.getColumnIndex("data"));
                                    }
                                    cursor.close();
                                    dbConntection.getWritableDatabase().close();

                                    // An empty result or the literal text "null" is replaced by
                                    // the fw_update_download_in_progress message.
                                    if (steMessage.length() == 0 || steMessage.equals(null) || steMessage.equals("null")) {
                                        steMessage = thisActivity.getResources().getString(R.string.fw_update_download_in_progress);
                                    }
                                    Utilities.logI("steMessage : "+steMessage);
                                    Utilities.showAlert(thisActivity, steMessage);
                                } catch (Exception e) {
                                    Utilities.logErrors("parsing the DBCOnnection in ConnectedDeviecsAdapter : " + e.getLocalizedMessage());
                                    dialog_fw_update.show();
                                }
                            }else
                            {
                                dialog_fw_update.show();
                            }
                        } else {
                            // Newer software versions open an edit screen instead, chosen by host
                            // name.
                            if (v.getTag() instanceof ConnectedDeviceBean) {
                                ConnectedDeviceBean bean = (ConnectedDeviceBean) v.getTag();
                                // Any device other than the base opens the repeater edit screen.
                                // It receives router_device_id under "mac_id", plus the location,
                                // the name, the list size and the channel flag.
                                if (!bean.host_name.equals("Gryphon base")) {
                                    Bundle args = new Bundle();
                                    args.putString("mac_id", ((ConnectedDeviceBean) v.getTag()).router_device_id);
                                    args.putString("location", ((ConnectedDeviceBean) v.getTag()).location);
                                    args.putString("name", ((ConnectedDeviceBean) v.getTag()).host_name);
                                    args.putInt("devices_size", lstConnectedDeviceBean.size());
                                    args.putBoolean("is_2_4_channel_selection",is_2_4_channel_selection);
                                    //Opening Repeater Name edit screen
                                    RepeaterLocationEditFragment fragment = new RepeaterLocationEditFragment();
                                    fragment.setArguments(args);
                                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                    ft.replace(R.id.frmRoot, fragment, "RepeaterLocationEditFragment");
                                    ft.addToBackStack("RepeaterLocationEditFragment");
                                    ft.commit();
                                }else if(is_2_4_channel_selection && ((ConnectedDeviceBean) v.getTag()).host_name.equals("Gryphon base"))
                                {
                                    Bundle args = new Bundle();
                                    args.putBoolean("is_2_4_channel_selection",is_2_4_channel_selection);
                                    //Opening Gryphon base edit screen
                                    GryphonBaseEditFragment fragment = new GryphonBaseEditFragment();
                                    fragment.setArguments(args);
                                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                    ft.replace(R.id.frmRoot, fragment, "GryphonBaseEditFragment");
                                    ft.addToBackStack("GryphonBaseEditFragment");
                                    ft.commit();
                                }
                            }
                        }
                    }catch (Exception e)
                    {
                        Utilities.logErrors("onClick Repeater location name in ConnectedDevicesAdapter : "+e.getLocalizedMessage());
                    }
                    break;
            }
        }

    }

    //Used to load the connected device list of selected Device
    void openDeviceList(View v)
    {
        // Nothing opens without internet, and an alert explains why.
        if( Utilities.haveInternet(thisActivity) ){
            Bundle args = new Bundle();
            args.putSerializable("ConnectedDeviceBean", (ConnectedDeviceBean) v.getTag());
            try
            {
                // A count of 0 or below shows the no-devices alert and stops. A non-numeric count
                // is ignored and the list still opens.
                if( Integer.parseInt(((ConnectedDeviceBean) v.getTag()).device_count) <= 0)
                {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_devices_connected));
                    return;
                }
            }catch (Exception e)
            {

            }
            // The list replaces the content of frmRoot and is added to the back stack, so Back
            // returns to this screen.
            NhDeviceListFragment fragment = new NhDeviceListFragment();
            fragment.setArguments(args);
            FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            ft.replace(R.id.frmRoot, fragment, "NhDeviceListFragment");
            ft.addToBackStack("NhDeviceListFragment");
            ft.commit();
        }else{
            Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
        }
    }

}
