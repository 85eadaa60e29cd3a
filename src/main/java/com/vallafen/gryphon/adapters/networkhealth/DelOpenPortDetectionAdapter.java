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
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
import com.vallafen.gryphon.fragments.notification_details.OpenPortNotificationFragment;
import com.vallafen.gryphon.tasks.GetDeviceDetailsTask;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists open-port notifications as rows. A device name that cannot be resolved locally is fetched
 * in the background, and tapping a row opens OpenPortNotificationFragment.
 */
public class DelOpenPortDetectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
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
    ArrayList<OpenPortNotificationBean> lstPortsBean = new ArrayList<>();

    // The item most recently bound
    Object data;

    DatabaseConnection dbConnect;


    //CONSTRUCTOR
    public DelOpenPortDetectionAdapter(Activity activity, ArrayList<OpenPortNotificationBean> lstPorts, Handler handler)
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

        // The constructor requires a HomeActivity. Any other Activity throws ClassCastException
        // here.
        dbConnect = ((HomeActivity)activity).dbConnect;
    }

    /*Return the view type of item at position for the purposes of view recycling.*/
    @Override
    public int getItemViewType(int position)
    {
        if(this.lstPortsBean.get(position) instanceof OpenPortNotificationBean)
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
        // Any failure while binding is printed and swallowed. The row then keeps whatever the
        // recycled holder last showed in the fields that were not yet set.
        try {
            //getting the data
            data = this.lstPortsBean.get(position);

            //The data is binded specifically according to the type of viewHolder
            switch (holder.getItemViewType()) {
                case DEFAULT: {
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
    public int getItemCount() {
        // A null list yields zero rows, so no position lookups happen against it.
        return (lstPortsBean != null ? lstPortsBean.size() : 0);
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
        public ViewHolder1(View itemView)
        {
            super(itemView);
            frmBg = itemView.findViewById(R.id.frmBg);
            lblDeviceName = itemView.findViewById(R.id.lblDeviceName);
            lblMac = itemView.findViewById(R.id.lblMac);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblPort = itemView.findViewById(R.id.lblPort);
            // Hidden at creation and again on every bind, so a recycled holder never shows a port.
            lblPort.setVisibility(View.GONE);
            rlPort = itemView.findViewById(R.id.rlPort);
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
    public void setNewList(ArrayList<OpenPortNotificationBean> lstData)
    {
        this.lstPortsBean = lstData;
    }


    /*Method for configuring the Viewholder and populating the items in there layout*/
    void configureViewHolder1(final ViewHolder1 holder, final int position)
    {
        //storing the data in this variable
        final OpenPortNotificationBean portData = this.lstPortsBean.get(position);

        // Provisional text; the name resolution below overwrites it.
        holder.lblDeviceName.setText(portData.deviceName);
        holder.lblMac.setText(""+portData.mac);
        holder.lblPort.setVisibility(View.GONE);

        // Status labels come from Utilities here rather than a local mapping.
        String status = Utilities.getSecurityWarningStatus(portData.status);

        holder.lblStatus.setText(status);

        holder.rlPort.setVisibility(View.GONE);

        String deviceName = "";


        try {
            deviceName = Utilities.getDeviceName(this.thisActivity, portData.mac);

            // If getDeviceName returns null, length() throws. The catch keeps binding going with
            // deviceName still null, and the isEmpty checks below treat it as empty.
            if (deviceName.length() > 0) {
                holder.lblDeviceName.setText(deviceName);
            } else {
                // A new single-thread executor per lookup miss. Being single-threaded is what
                // orders the refresh after the fetch task.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new GetDeviceDetailsTask(this.thisActivity, dbConnect, portData.mac));

                // runs after the device details task on the same single thread
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // TextView changes must run on the UI thread, not the executor thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (holder.frmBg.getTag() != portData) {
                                    return;
                                }

                                // Re-read after the fetch task has run. If this is still empty the
                                // row shows the localized unknown label.
                                String deviceName = Utilities.getDeviceName(thisActivity, portData.mac);

                                if (deviceName.length() > 0) {
                                    holder.lblDeviceName.setText(deviceName);
                                } else {
                                    holder.lblDeviceName.setText(thisActivity.getResources().getString(R.string.unknown));
                                }
                            }
                        });
                    }
                });


                // shutdown still runs both queued tasks but accepts no more, so the thread ends
                // after the refresh.
                executor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bean's own name wins unless it reads "Unknown" in any case. When the lookup was
        // empty at bind time, the background refresh later overwrites whatever this block sets.
        if(!TextUtils.isEmpty(portData.deviceName) && portData.deviceName!="")
        {
            holder.lblDeviceName.setText(""+portData.deviceName);

            if(portData.deviceName.equalsIgnoreCase("Unknown"))
            {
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
            if(!TextUtils.isEmpty(deviceName))
            {
                holder.lblDeviceName.setText(deviceName);
            }
            else
            {
                holder.lblDeviceName.setText(this.thisActivity.getResources().getString(R.string.unknown));
            }
        }
        // The bean goes on the tag so the shared listener can find the tapped item.
        holder.frmBg.setTag(portData);

        holder.frmBg.setOnClickListener(new OnClick());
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
                    int size = getItemCount();

                    if(view.getTag() instanceof OpenPortNotificationBean)
                    {
                        OpenPortNotificationBean bean = (OpenPortNotificationBean) view.getTag();

                        //Storing the bundle
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", bean);
                        bundle.putBoolean("isNotification", false);
                        // Total row count at tap time. For example, 4 open-port rows pass 4
                        // regardless of which one was tapped.
                        bundle.putInt("numOfOpenPorts", size);

                        //Getting instance of Fragment Manager and Fragment Transaction
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();

                        OpenPortNotificationFragment fragment = new OpenPortNotificationFragment();

                        //Setting arguments and replacing the fragment in container
                        fragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
                        // Replaces the frmRoot content, and the back-stack entry lets Back return
                        // to this list.
                        fragmentTransaction.replace(R.id.frmRoot, fragment,"OpenPortNotificationFragment");
                        fragmentTransaction.addToBackStack("OpenPortNotificationFragment");
                        fragmentTransaction.commit();
                    }

                }
            }
        }
    }
}
