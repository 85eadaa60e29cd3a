package com.vallafen.gryphon.adapters.networkhealth;

import android.app.Activity;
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
import com.vallafen.gryphon.datamodels.notificationlist.PortScanDetectionNotificationBean;
import com.vallafen.gryphon.fragments.notification_details.PortScanningDetectionFragment;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

/**
 * Lists port-scan detections as rows; tapping a row opens PortScanningDetectionFragment for that
 * item.
 */
public class DelPortScanDetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The only view type for real items. It always maps to ViewHolder1, which keeps the cast in
     * onBindViewHolder valid.
     */
    public static final int DEFAULT = 1;

    //Current Activity
    Activity thisActivity;

    //application context to access resource files
    Context thisContext;

    //Get access to different resource files
    Resources res;

    //handler to communicate with the parent activity
    Handler mHandler;

    //list for maintaining the data
    ArrayList<PortScanDetectionNotificationBean> lstPortsBean = new ArrayList<>();

    // The item most recently bound
    Object data;

    //CONSTRUCTOR
    public DelPortScanDetectionAdapter(Activity activity, ArrayList<PortScanDetectionNotificationBean> lstPorts, Handler handler)
    {
        //getting current activity
        thisActivity = activity;

        //getting handler passed by the caller
        mHandler = handler;

        //getting application context
        thisContext = thisActivity.getApplicationContext();

        //getting resources from the activity
        res = thisActivity.getResources();

        //assigning the values
        lstPortsBean = lstPorts;
    }

    /*Return the view type of item at position for the purposes of view recycling.*/
    @Override
    public int getItemViewType(int position)
    {
        // Fails only for a null element, giving type -1 and a blank, unbound row.
        if(this.lstPortsBean.get(position) instanceof PortScanDetectionNotificationBean)
        {
            return DEFAULT;
        }
        return -1;
    }

    /*Called when RecyclerView needs a new ViewHolder of the given type to represent an item*/
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) 
    {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Both branches inflate the same layout; only the holder differs, and type -1 holders get
        // no view lookups.
        switch (viewType) {
            case DEFAULT: {
                View v1 = inflater.inflate(R.layout.simple_ports_detection_item, parent, false);
                viewHolder = new ViewHolder1(v1);
                break;
            }
            default: {
                View v = inflater.inflate(R.layout.simple_ports_detection_item, parent, false);
                viewHolder = new ViewHolder(v);
                break;
            }
        }
        return viewHolder;

    }

    /* Defines the contents of the View at the given position*/
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // A binding failure is printed and swallowed, leaving that row with whatever the recycled
        // holder showed.
        try
        {
            //getting the data
            data = this.lstPortsBean.get(position);

            //The data is binded specifically according to the type of viewHolder
            switch (holder.getItemViewType())
            {
                case DEFAULT:
                {
                    configureViewHolder1((ViewHolder1) holder, position);
                    break;
                }

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*Method for returning the number of items present in the list*/
    @Override
    public int getItemCount()
    {
        // A null list means zero rows, so positions are never looked up in it.
        return (lstPortsBean !=null ? lstPortsBean.size() : 0);
    }


    /*ViewHolder for the item*/
    public static class ViewHolder1 extends RecyclerView.ViewHolder
    {
        //These layouts will update the UI
        FrameLayout frmBg;
        TextView lblDeviceName;
        TextView lblMac;
        TextView lblStatus;
        RelativeLayout rlPort;

        //CONSTRUCTOR
        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            lblDeviceName = itemView.findViewById(R.id.lblDeviceName);
            lblMac = itemView.findViewById(R.id.lblMac);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            rlPort = itemView.findViewById(R.id.rlPort);
            // Hidden once at creation. Binding hides it again, so it never reappears after
            // recycling.
            rlPort.setVisibility(View.GONE);
        }
    }

    /*View Holder for default views*/
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /*Method to replace the existing list with a new one*/
    public void setNewList(ArrayList<PortScanDetectionNotificationBean> lstData)
    {
        // Only the reference changes and the caller's list is used directly. The caller must
        // notify the adapter for the RecyclerView to redraw.
        this.lstPortsBean = lstData;
    }


    /*Method for configuring the Viewholder and populating the items in there layout*/
    void configureViewHolder1(final ViewHolder1 holder, final int position)
    {
        //storing the data in this variable
        final PortScanDetectionNotificationBean portData = this.lstPortsBean.get(position);

        // Provisional text that the branches below may replace.
        holder.lblDeviceName.setText(portData.device_name);
        holder.lblMac.setText(""+portData.mac);

        // Codes 1 to 5 map to labels; any other code shows an empty status.
        String status = getSecurityWarningStatus(portData.status);

        holder.lblStatus.setText(status);

        holder.rlPort.setVisibility(View.GONE);

        // The local name lookup runs only when the bean has no name or its name is "Unknown".
        // Otherwise the bean's name is shown as is.
        if(!TextUtils.isEmpty(portData.device_name) && portData.device_name!="")
        {
            holder.lblDeviceName.setText(""+portData.device_name);

            // The match ignores case, so "unknown" or "UNKNOWN" also triggers the lookup.
            if(portData.device_name.equalsIgnoreCase("Unknown"))
            {
                String deviceName = Utilities.getDeviceName(this.thisActivity, portData.mac);

                // Null or empty lookup results fall back to the localized unknown label.
                if(!TextUtils.isEmpty(deviceName))
                {
                    holder.lblDeviceName.setText(deviceName);
                }
                else
                {
                    holder.lblDeviceName.setText(this.thisActivity.getResources().getString(R.string.unknown));
                }
            }
        }
        else
        {
            String deviceName = Utilities.getDeviceName(this.thisActivity, portData.mac);

            if(!TextUtils.isEmpty(deviceName))
            {
                holder.lblDeviceName.setText(deviceName);
            }
            else
            {
                holder.lblDeviceName.setText(this.thisActivity.getResources().getString(R.string.unknown));
            }
        }
        // The bean travels on the tag so the listener does not depend on the adapter position at
        // tap time.
        holder.frmBg.setTag(this.lstPortsBean.get(position));
        holder.frmBg.setOnClickListener(new OnClick());
    }

    /*Method for getting the status of port scan detection*/
    private String getSecurityWarningStatus(int status)
    {
        // Stays empty for any code outside 1 to 5.
        String strDetail = "";

        switch (status)
        {
            case 1:
            {
                strDetail = this.thisActivity.getResources().getString(R.string.quarantine);
                break;
            }

            case 2:
            {
                strDetail = this.thisActivity.getResources().getString(R.string.monitor);
                break;
            }

            case 3:
            {
                strDetail = this.thisActivity.getResources().getString(R.string.ignore);
                break;
            }

            case 4:
            {
                strDetail = this.thisActivity.getResources().getString(R.string.delete);
                break;
            }

            case 5:
            {
                strDetail = this.thisActivity.getResources().getString(R.string.fixed);
                break;
            }

            default: break;
        }

        return strDetail;
    }

    /*OnClick listener*/
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.frmBg:
                {
                    // Total row count at tap time. For example, 3 rows pass 3 whichever row is
                    // tapped.
                    int size = getItemCount();
                    // Without a bean tag the tap does nothing.
                    if(view.getTag() instanceof PortScanDetectionNotificationBean)
                    {
                        PortScanDetectionNotificationBean bean = (PortScanDetectionNotificationBean) view.getTag();

                        //Storing the bundle
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", bean);
                        bundle.putSerializable("numOfPortScan",size);

                        //Getting instance of Fragment Manager and Fragment Transaction
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                        PortScanningDetectionFragment fragment = new PortScanningDetectionFragment();

                        //Setting arguments and replacing the fragment in container
                        fragment.setArguments(bundle);
                        // Animator order is enter, exit, pop enter, pop exit.
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, fragment,"PortScanningDetectionFragment");
                        // The back-stack entry lets Back return to this list instead of closing
                        // the screen.
                        fragmentTransaction.addToBackStack("PortScanningDetectionFragment");
                        fragmentTransaction.commit();
                    }

                }
            }
        }
    }
}
