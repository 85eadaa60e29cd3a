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
import com.vallafen.gryphon.datamodels.notificationlist.AnomalyNotificationBean;
import com.vallafen.gryphon.fragments.notification_details.AnomalyNotificationFragment;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

/**
 * Lists anomaly notifications as rows; tapping a row opens AnomalyNotificationFragment for that
 * item in place of the current screen.
 */
public class DelAnomalyDetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The only view type given to real items. A holder created for it is always a ViewHolder1,
     * which the cast in onBindViewHolder relies on.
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
    ArrayList<AnomalyNotificationBean> lstAnomalyBean = new ArrayList<>();

    // The item most recently bound
    Object data;


    //CONSTRUCTOR
    public DelAnomalyDetectionAdapter(Activity activity, ArrayList<AnomalyNotificationBean> lstPorts, Handler handler)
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
        lstAnomalyBean = lstPorts;
    }

    /*Return the view type of item at position for the purposes of view recycling.*/
    @Override
    public int getItemViewType(int position)
    {
        // For a list of AnomalyNotificationBean this check fails only for a null element. Such a
        // row gets type -1 and a blank, unbound holder.
        if(this.lstAnomalyBean.get(position) instanceof AnomalyNotificationBean)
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

        // Both branches inflate the same layout. Only the holder class differs, so a type -1 row
        // shows the raw layout with nothing bound.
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
        //getting the data
        data = this.lstAnomalyBean.get(position);

        //The data is binded specifically according to the type of viewHolder
        switch (holder.getItemViewType())
        {
            case DEFAULT:
            {
                // The cast holds because onCreateViewHolder builds a ViewHolder1 for every DEFAULT
                // type.
                configureViewHolder1((ViewHolder1) holder, position);
                break;
            }

            default:
                break;
        }
    }

    /*Method for returning the number of items present in the list*/
    @Override
    public int getItemCount()
    {
        // A null list means zero rows, so getItemViewType and onBindViewHolder are never called
        // against it.
        return (lstAnomalyBean !=null ? lstAnomalyBean.size() : 0);
    }


    /*ViewHolder for the item*/
    public static class ViewHolder1 extends RecyclerView.ViewHolder
    {
        //These layouts will update the UI
        FrameLayout frmBg;
        TextView lblDeviceName;
        TextView lblMac;
        TextView lblStatus;
        TextView lblPort;
        RelativeLayout rlPort;

        //CONSTRUCTOR
        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            lblDeviceName = itemView.findViewById(R.id.lblDeviceName);
            lblMac = itemView.findViewById(R.id.lblMac);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblPort = itemView.findViewById(R.id.lblPort);
            rlPort = itemView.findViewById(R.id.rlPort);
            // The port row is hidden once here, and binding never shows it again, so it stays
            // hidden when the holder is recycled.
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
    public void setNewList(ArrayList<AnomalyNotificationBean> lstData)
    {
        // Only the reference is swapped, and the list is shared with the caller, not copied. The
        // caller must notify the adapter before the RecyclerView redraws.
        this.lstAnomalyBean = lstData;
    }


    /*Method for configuring the Viewholder and populating the items in there layout*/
    void configureViewHolder1(final ViewHolder1 holder, final int position)
    {
        //storing the data in this variable
        final AnomalyNotificationBean portData = this.lstAnomalyBean.get(position);

        //getting the device name of the device
        String deviceName = Utilities.getDeviceName(this.thisActivity, portData.mac);

        // TextUtils.isEmpty covers both null and "", and either falls back to the localized
        // unknown label.
        if(!TextUtils.isEmpty(deviceName))
        {
            holder.lblDeviceName.setText(deviceName);
        }
        else
        {
            holder.lblDeviceName.setText(this.thisActivity.getResources().getString(R.string.unknown));
        }
        // Concatenating with an empty string shows a null mac as the text "null" rather than
        // failing.
        holder.lblMac.setText(""+portData.mac);

        // Codes 1 to 5 map to labels; any other code shows an empty status.
        String status = getSecurityWarningStatus(portData.status);

        holder.lblStatus.setText(status);

        // The bean travels on the view tag, so the shared listener gets the tapped item without
        // relying on an adapter position that may have shifted.
        holder.frmBg.setTag(this.lstAnomalyBean.get(position));

        holder.frmBg.setOnClickListener(new OnClick());
    }

    /*Method for getting the status of anomaly Detection*/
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
            // The listener is only attached to frmBg, so this is the only id that ever reaches it.
            switch (view.getId())
            {
                case R.id.frmBg:
                {
                    // Total row count at tap time, not the tapped position. For example, a 7-row
                    // list passes 7.
                    int size = getItemCount();

                    // Without a bean tag the tap does nothing.
                    if(view.getTag() instanceof AnomalyNotificationBean)
                    {
                        AnomalyNotificationBean bean = (AnomalyNotificationBean) view.getTag();

                        //Storing the bundle
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", bean);
                        // Always true from this list. putSerializable stores the boolean and the
                        // count as boxed values.
                        bundle.putSerializable("isCurrentStatus",true);
                        bundle.putSerializable("numOfAnomalies",size);


                        //Getting instance of Fragment Manager and Fragment Transaction
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();

                        AnomalyNotificationFragment fragment = new AnomalyNotificationFragment();

                        //Setting arguments and replacing the fragment in container
                        fragment.setArguments(bundle);
                        // Argument order is enter, exit, pop enter, pop exit, so Back plays the
                        // reverse pair.
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, fragment,"AnomalyNotificationFragment");
                        // Adding to the back stack lets Back return to this list instead of
                        // leaving the activity.
                        fragmentTransaction.addToBackStack("AnomalyNotificationFragment");
                        fragmentTransaction.commit();
                    }

                }
            }
        }
    }
}
