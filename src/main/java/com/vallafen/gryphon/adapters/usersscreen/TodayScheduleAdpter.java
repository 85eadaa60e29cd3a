/*
 * Shows a list of users in the homework-time row layout, writing each entry's user_name into both
 * of the row's timer labels. getItemViewType maps UsersBean entries to DEFAULT and everything
 * else, including out-of-range positions, to -1. onCreateViewHolder inflates the wired ViewHolder1
 * row for DEFAULT and a plain list item for -1, and onBindViewHolder fills only DEFAULT rows
 * through configureViewHolder1. The OnClick listener records the tapped user's index and reports
 * it to the Handler passed to the constructor as message 1001.
 */
package com.vallafen.gryphon.adapters.usersscreen;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.HashSet;

public class TodayScheduleAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Built once in the constructor from the initial list; setNewList does not rebuild it.
     */
    HashSet<String> hsUserNames=new HashSet<>();
    /**
     * Wildcard-typed so it can also hold non-UsersBean objects, which get view type -1 and are
     * left unbound.
     */
    ArrayList<?> lstUsersBeen;
    Activity thisActivity;
    Context thisContext;
    Resources res;
    Object data;
    Animation zoom_in, zoom_out;

    public static final int DEFAULT = 1;


    Handler mHandler;
    DatabaseConnection dbConnect;
    /**
     * Set by OnClick from indexOf on the list, so it becomes -1 when the tapped user is not in the
     * current list.
     */
    int user_list_last_selected_position=0;
    //Constructor
    public TodayScheduleAdpter(Activity thisActivity, ArrayList<?> lstUsersBeen, Handler mHandler) {
        try {
            this.thisActivity = thisActivity;
            // The activity must be a HomeActivity; otherwise the cast throws and the empty catch
            // leaves this field and the ones after it unset.
            this.dbConnect = ((HomeActivity)this.thisActivity).dbConnect;
            this.mHandler = mHandler;
            this.thisContext = this.thisActivity.getApplicationContext();
            this.res = this.thisActivity.getResources();
            this.lstUsersBeen = lstUsersBeen;

            // The unchecked cast only fails while iterating, so a non-UsersBean element stops the
            // loop and keeps only the names collected before it.
            for (UsersBean userBean : (ArrayList<UsersBean>) this.lstUsersBeen) {
                this.hsUserNames.add(userBean.user_name);
            }
        }

        catch (Exception e) {}
    }

    /**
     * Returns the position recorded by the most recent switch tap, or 0 if none has been tapped.
     */
    public int getUserlistLastSelectedPosition() {
        return this.user_list_last_selected_position;
    }

    // RecyclerView Method 1 - Type of View of a position
    @Override
    public int getItemViewType(int position) {

        try {
            // Example: with 3 entries, position 5 gives -1, and so does a position holding a
            // non-UsersBean object; onCreateViewHolder sends -1 to its default branch.
            if (this.lstUsersBeen.size() > position) {
                if (this.lstUsersBeen.get(position) instanceof UsersBean) {
                    return DEFAULT;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }catch(Exception e){
            Utilities.logErrors("TodayScheduleAdpter 5 : "+e.getLocalizedMessage());
            return -1;
        }
        }



    // RecyclerView Method 2 - Creating the ViewHolder for a view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater vi = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case DEFAULT:
                try {
                    // If inflation fails, the error is logged and the method returns a null
                    // holder.
                    View v = vi.inflate(R.layout.inflate_homework_time, parent, false);
                    holder = new ViewHolder1(v);
                }
                catch (Exception e) {
                    Utilities.logErrors("TodayScheduleAdpter 6 : "+e.getLocalizedMessage());
                }

                break;

            default:
                // This is the fallback for type -1; the base ViewHolder wires no views, and
                // onBindViewHolder does nothing for it.
                View v = vi.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new ViewHolder(v);
                break;
        }
        return holder;
    }

    //RecyclerView Method - 2 - Assigning ViewHolder
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Overwritten on every bind, so it only ever holds the item bound most recently.
            data = this.lstUsersBeen.get(position);

            // Uses the type stored in the holder when it was created, which matches
            // getItemViewType for the same position.
            switch (holder.getItemViewType()) {
                case DEFAULT:
                    try {
                        configureViewHolder1((ViewHolder1) holder, position);

                    } catch (Exception e) {
                        Utilities.logErrors("TodayScheduleAdpter 4 : "+e.getLocalizedMessage());
                    }
                    break;


                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //RecyclerView Method 3 - Item count
    @Override
    public int getItemCount() {
        int intSize = 0;
        try {
            // A null list throws here; the error is logged and the count stays 0.
            intSize = this.lstUsersBeen.size();
        }
        catch (Exception e) {
            Utilities.logErrors("TodayScheduleAdpter 1 : "+e.getLocalizedMessage());
        }
        return intSize;
    }

    /**
     * Pass the userslist
     * @param lstUsersBeen
     */
    public void setNewList(ArrayList<?> lstUsersBeen) {
        try {
            // Only swaps the reference: hsUserNames keeps the old names, and no change
            // notification is sent from here.
            this.lstUsersBeen = lstUsersBeen;
        }
        catch (Exception e){
            Utilities.logErrors("TodayScheduleAdpter 2 : "+e.getLocalizedMessage());
        }
    }





    /*****************
     **User List View
     */
    // user list view holder
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView tvHomeWorkStartTimer, tvHomeWorkEndTimer;

        //Helps the adapter method run faster as we instantiate each View only couple of times.
        //Or else it will instantiate again and again and again..
        ImageView imgHomeWorkSwitch;


        public ViewHolder1(final View itemView) {
            super(itemView);

            //Wiring all the Views
            tvHomeWorkStartTimer = (TextView) itemView.findViewById(R.id.lblHomeworkTimeStartTimer);
            tvHomeWorkEndTimer = (TextView) itemView.findViewById(R.id.lblHomeworkTimeEndTimer);
            imgHomeWorkSwitch = (ImageView) itemView.findViewById(R.id.imgHomeWorkSwitch);
        }
    }

    //ViewHolder for the default view type
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    //Method 1 - Configuring ViewHolder - Assigning Data.
    void configureViewHolder1(final ViewHolder1 holder, int position) {
        try {
            UsersBean usersBeen = (UsersBean) this.lstUsersBeen.get(position);

            // Both the start and end labels receive the same user_name value.
            holder.tvHomeWorkStartTimer.setText(usersBeen.user_name);
            holder.tvHomeWorkEndTimer.setText(usersBeen.user_name);
        }
        catch (Exception e) {
            Utilities.logErrors("TodayScheduleAdpter 3 : "+e.getLocalizedMessage());
        }
    }












    /**
     * Handles taps on views tagged with their UsersBean; any other tag is ignored.
     */
    class OnClick implements View.OnClickListener {
        boolean isDashBoardDelayed = false, isUserDelayed = false;
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgHomeWorkSwitch){

                if (v.getTag() instanceof UsersBean) {
                    UsersBean usersBeen = (UsersBean) v.getTag();

                    user_list_last_selected_position = lstUsersBeen.indexOf(usersBeen);

                    // The Bundle goes into msg.obj, not setData, so the Handler has to read the
                    // position from obj under the key "position".
                    Message msg = new Message();
                    msg.what = 1001;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", lstUsersBeen.indexOf(usersBeen));
                    msg.obj = bundle;
                    mHandler.sendMessage(msg);

                }
            }
        }
    }
    /**
     * Loads a new user_zoom_in animation on each call and attaches it to the view; any failure is
     * ignored without logging.
     */
    void setZoomIn(View selectedImage)
    {
        try {
            // Load zoom in animation
            zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_in);
            selectedImage.setAnimation(zoom_in);
            zoom_in.start();
        }
        catch (Exception e)
        {

        }

    }
    /**
     * Works the same way as setZoomIn, using user_zoom_out.
     */
    void setZoomOut(View selectedImage)
    {
        try {
            // Load zoom out animation
            zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_out);
            selectedImage.setAnimation(zoom_out);
            zoom_out.start();
        }
        catch (Exception e)
        {

        }

    }
}
