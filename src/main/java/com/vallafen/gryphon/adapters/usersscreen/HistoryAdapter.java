/*
 * Binds a list of browsing-history entries into a RecyclerView in one of two row layouts, chosen
 * by the view_type string, and lets each row open its site in a browser or offer an access choice
 * for it. onCreateViewHolder builds the row views, and configureViewHolder1 or
 * configureViewHolder2 fills them and wires their clicks. One options panel, four option rows and
 * two labels come from the caller and are shared by every row. The options click writes the row's
 * bean into the option tags and str_url, and the option clicks read them back. When an
 * OnItemClickListener is set, clicks go to it with a state code from "1" to "4".
 */
package com.vallafen.gryphon.adapters.usersscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.users.HistoryBean;
import com.vallafen.gryphon.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; any other value, such as the -1 used for rows
     * that are not HistoryBean, falls to the plain fallback holder.
     */
    public static final int DEFAULT = 1;
    public static final int LIST_VIEW = 2;
    /**
     * Each adapter instance keeps its own listener.
     */
    private OnItemClickListener mOnItemClickLister;
    /**
     * Text of the website label of the last row whose options opened the shared panel; it starts
     * empty and is passed as the url argument on every listener call.
     */
    public String str_url = "";
    /**
     * Wildcard list so it can hold any element type; only HistoryBean elements get a real row, and
     * the others get the fallback layout with nothing bound.
     */
    ArrayList<?> lstHistoryBean;
    /**
     * Set to the item at each bind, but the configure methods read their own local copy from the
     * list.
     */
    Object data;
    Context thisContext;
    Activity thisActivity;
    Resources res;
    Handler mHandler;
    /**
     * These views and labels belong to the caller's screen, not to any row, so every bound row
     * drives the same panel.
     */
    RelativeLayout rl_select_container;
    LinearLayout ll_history_always_allowed,
            ll_history_never_allowed, ll_history_allow_during_regular_time, ll_history_allow_during_homework_time;
    TextView lblURLStatusBar, lblURLName;
    /**
     * view_type picks the row layout and age_profile trims the panel options; both are compared
     * with equals, so neither may be null.
     */
    String view_type = "", age_profile = "";

    /**
     * Keeps the application context and resources of the activity, but browsing, resource lookups
     * and the Picasso instance all go through the activity itself.
     */
    public HistoryAdapter(Activity thisActivity, ArrayList<?> lstHistoryBean, Handler mHandler, RelativeLayout rl_select_container, LinearLayout ll_history_always_allowed, LinearLayout ll_history_never_allowed, LinearLayout ll_history_allow_during_regular_time, LinearLayout ll_history_allow_during_homework_time, TextView lblURLStatusBar, TextView lblURLName, String view_type, String age_profile) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        this.thisContext = thisActivity.getApplicationContext();
        this.res = thisActivity.getResources();
        this.lstHistoryBean = lstHistoryBean;
        this.rl_select_container = rl_select_container;
        this.ll_history_always_allowed = ll_history_always_allowed;
        this.ll_history_never_allowed = ll_history_never_allowed;
        this.ll_history_allow_during_regular_time = ll_history_allow_during_regular_time;
        this.ll_history_allow_during_homework_time = ll_history_allow_during_homework_time;
        this.lblURLStatusBar = lblURLStatusBar;
        this.lblURLName = lblURLName;
        this.view_type = view_type;
        this.age_profile = age_profile;
    }

    /**
     * Passing null brings back the panel behaviour: the options click shows rl_select_container
     * instead of forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mOnItemClickLister = clickListener;
    }

    /**
     * Inflates the layout matching the code from getItemViewType; unknown codes get the platform's
     * simple_list_item_1 in the fallback holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case DEFAULT:
                View view1 = inflater.inflate(R.layout.inflate_history, parent, false);
                mHolder = new ViewHolder1(view1);
                break;
            case LIST_VIEW:
                View view2 = inflater.inflate(R.layout.inflate_history_listview, parent, false);
                mHolder = new ViewHolder2(view2);
                break;
            default:
                View view3 = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                mHolder = new ViewHolder(view3);
                break;
        }

        return mHolder;
    }

    /**
     * Any exception while binding, such as a failed cast, is printed and leaves the row as it was,
     * rather than crashing the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            data = lstHistoryBean.get(position);

            // Dispatches on the holder's own type, which was set from getItemViewType for this
            // position, so each cast matches the layout that was inflated.
            switch (holder.getItemViewType()) {
                case DEFAULT:
                    ViewHolder1 vh1 = (ViewHolder1) holder;
                    configureViewHolder1(vh1, position);
                    break;
                case LIST_VIEW:
                    ViewHolder2 vh2 = (ViewHolder2) holder;
                    configureViewHolder2(vh2, position);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: a HistoryBean with view_type "ListView" gives LIST_VIEW; with "ImageView" or
        // any other string it gives DEFAULT; a non-HistoryBean element gives -1.
        if (lstHistoryBean.get(position) instanceof HistoryBean) {

            if (view_type.equals("ImageView")) {
                return DEFAULT;
            } else if (view_type.equals("ListView")) {
                return LIST_VIEW;
            }
            return DEFAULT;
        }
        return -1;
    }

    /**
     * Reads the list directly, so a list swapped by setNewList is counted at once.
     */
    @Override
    public int getItemCount() {
        return lstHistoryBean.size();
    }

    /**
     * These setters only replace the field; nothing here calls notifyDataSetChanged, so rows
     * already on screen keep their old state until the RecyclerView binds them again.
     */
    public void setNewAgeType(String age_profile) {
        this.age_profile = age_profile;
    }

    public void setNewViewType(String view_type) {
        this.view_type = view_type;
    }

    public void setNewList(ArrayList<?> lstHistoryBean) {
        this.lstHistoryBean = lstHistoryBean;
    }

    /**
     * Fills the image row: thumbnail, site text, viewed time, options button visibility and click
     * handlers.
     */
    void configureViewHolder1(final ViewHolder1 viewHolder, int position) {

        final HistoryBean data = (HistoryBean) lstHistoryBean.get(position);


        // The activity must be a ParentActivity; any other activity makes this cast throw, which
        // onBindViewHolder catches, leaving the row unbound.
        Picasso picasso = ((ParentActivity) thisActivity).picasso;
        // The image path is the bean's url appended to a fixed base address; Picasso shows the
        // loading drawable until the image arrives and the not-available drawable if the load
        // fails.
        picasso.with(thisActivity.getApplicationContext()).load("https://images.example:3000/rest/images/" + data.url).placeholder(R.drawable.image_loading_gryphon).error(R.drawable.image_not_available_gryphon).into(viewHolder.imgHistory);

        viewHolder.lblWebsite.setText(data.url);
        // Concatenating with an empty string turns log_time into text whatever its type.
        viewHolder.lblViewedDate.setText(data.log_time + "");

        // The blocked overlay is hidden on every bind, whatever the bean's state.
        viewHolder.layoutSiteblocked.setVisibility(View.GONE);

        try {
            // Puts the thumbnail back at full opacity on every bind; a failure here is ignored.
            viewHolder.imgHistory.setAlpha(1.0f);
        } catch (Exception e) {
        }

        if (data.is_options_visible) {
            viewHolder.lblOptions.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.lblOptions.setVisibility(View.GONE);
            viewHolder.layoutSiteblocked.setVisibility(View.GONE);
        }
        // Tagging the row and the options button with the bean lets the click handlers recover the
        // exact item that was bound.
        viewHolder.frmBg.setTag(data);
        // Tapping the row opens the bean's url in a browser through openURL.
        viewHolder.frmBg.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                openURL(data.url);
            }

        });

        viewHolder.lblOptions.setTag(data);
        viewHolder.lblOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // When this Utilities check returns true the click stops here, before any
                // forwarding or panel change.
                if (Utilities.checkForFirmwareUpdateRequiredFor57(thisActivity))
                    return;

                // With a listener set, the options click forwards code "1" and the tagged bean and
                // returns, so the shared panel is neither shown nor updated.
                if (mOnItemClickLister != null) {

                    mOnItemClickLister.onItemClicked(view, str_url, "1", (HistoryBean) (viewHolder.lblOptions.getTag()));
                    return;
                }


                rl_select_container.setVisibility(View.VISIBLE);
                // Stores the row's website text for the option clicks, which read str_url when
                // they fire.
                str_url = viewHolder.lblWebsite.getText().toString();
                Utilities.logD("historyclicked " + str_url + "  " + data.is_blocked);
                try {
                    // All four option rows carry the same bean, so an option handler reading any
                    // one of these tags gets this row's item.
                    ll_history_always_allowed.setTag(data);
                    ll_history_never_allowed.setTag(data);
                    ll_history_allow_during_regular_time.setTag(data);
                    ll_history_allow_during_homework_time.setTag(data);

                    // All four options are shown first, then the one matching the current state is
                    // hidden. Example: blocked_state 2 sets the regular-time status text and hides
                    // only the regular-time option.
                    ll_history_always_allowed.setVisibility(View.VISIBLE);
                    ll_history_never_allowed.setVisibility(View.VISIBLE);
                    ll_history_allow_during_regular_time.setVisibility(View.VISIBLE);
                    ll_history_allow_during_homework_time.setVisibility(View.VISIBLE);

                    lblURLName.setText(data.url);
                    // blocked_state 1 to 4 maps to always allowed, regular time, homework time and
                    // never allowed, the same numbering as the codes sent to the listener; any
                    // other value shows the sample string and hides no option.
                    if (data.blocked_state == 1) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_always_allowed));
                        ll_history_always_allowed.setVisibility(View.GONE);

                    } else if (data.blocked_state == 2) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_allowed_on_regular_time));
                        ll_history_allow_during_regular_time.setVisibility(View.GONE);
                    } else if (data.blocked_state == 3) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_allowed_on_Homework_time));
                        ll_history_allow_during_homework_time.setVisibility(View.GONE);
                    } else if (data.blocked_state == 4) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_never_allowed));
                        ll_history_never_allowed.setVisibility(View.GONE);

                    } else {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.sample));

                    }
                    // Runs after the state-based hiding so the age profile can hide more options,
                    // never show them again.
                    showtheURLStatus();
                } catch (Exception e) {
                    Utilities.logErrors("HistoryAdapter Block/Unblock view : " + e.getLocalizedMessage());
                }

            }

        });

        // Each bind sets these handlers again on the same shared views; they read str_url and the
        // tag at click time, so the row bound last does not change what they send.
        ll_history_always_allowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "1", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

        // Codes "2", "3" and "4" follow the blocked_state numbering; each handler forwards only
        // when a listener is set.
        ll_history_allow_during_regular_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "2", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

        ll_history_allow_during_homework_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "3", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

        ll_history_never_allowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "4", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

    }

    /**
     * Fills the list-style row: site text, viewed time, an allow or block icon beside the text,
     * options visibility and the same click handling as the image row.
     */
    void configureViewHolder2(final ViewHolder2 viewHolder, int position) {

        final HistoryBean data = (HistoryBean) lstHistoryBean.get(position);

        // The trailing space adds a little room before the compound drawable drawn at the end of
        // the text.
        viewHolder.lblWebsite.setText(data.url + " ");
        viewHolder.lblViewedDate.setText(data.log_time + "");



        // The icon is sized from the label's measured height, which is known only after layout, so
        // the work waits for the first global layout pass.
        viewHolder.lblWebsite.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Drawable d = thisActivity.getResources().getDrawable(R.drawable.allow_access);
                        if(data.blocked_state==4){

                            d= thisActivity.getResources().getDrawable(R.drawable.block_access);
                        }
                        // Scales the icon to the text height while keeping its aspect ratio, using
                        // integer division. Example: a 24 by 48 drawable in a 60-pixel-tall label
                        // gives 24 * 60 / 48 = 30 wide and 60 high.
                        d.setBounds(0, 0, d.getIntrinsicWidth()
                                * viewHolder.lblWebsite.getMeasuredHeight() / d.getIntrinsicHeight(), viewHolder.lblWebsite.getMeasuredHeight());


                        viewHolder.lblWebsite.setCompoundDrawables(null, null, d, null);

                        // Removing the listener makes the sizing run once per bind instead of
                        // after every later layout pass.
                        viewHolder.lblWebsite.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Unlike the image row, this layout has no blocked overlay to hide, so only the options
        // button changes.
        if(data.is_options_visible)
            viewHolder.lblOptions.setVisibility(View.VISIBLE);
        else
            viewHolder.lblOptions.setVisibility(View.GONE);

        viewHolder.frmBg.setTag(data);
        viewHolder.frmBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openURL(data.url);
            }

        });

        viewHolder.lblOptions.setTag(data);
        // Same flow as the image row's options click: a Utilities check, then forwarding to the
        // listener, or filling and showing the shared panel.
        viewHolder.lblOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (Utilities.checkForFirmwareUpdateRequiredFor57(thisActivity))
                    return;

                if (mOnItemClickLister != null) {
                    mOnItemClickLister.onItemClicked(view, str_url, "1", (HistoryBean) (viewHolder.lblOptions.getTag()));
                    return;
                }

                // Only reached without a listener; the panel is made visible before its options
                // and labels are set.
                rl_select_container.setVisibility(View.VISIBLE);
                str_url = viewHolder.lblWebsite.getText().toString();
                Utilities.logD("historyclicked " + str_url + "  " + data.is_blocked);
                try {
                    ll_history_always_allowed.setTag(data);
                    ll_history_never_allowed.setTag(data);
                    ll_history_allow_during_regular_time.setTag(data);
                    ll_history_allow_during_homework_time.setTag(data);

                    ll_history_always_allowed.setVisibility(View.VISIBLE);
                    ll_history_never_allowed.setVisibility(View.VISIBLE);
                    ll_history_allow_during_regular_time.setVisibility(View.VISIBLE);
                    ll_history_allow_during_homework_time.setVisibility(View.VISIBLE);

                    lblURLName.setText(data.url);
                    if (data.blocked_state == 1) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_always_allowed));
                        ll_history_always_allowed.setVisibility(View.GONE);

                    } else if (data.blocked_state == 2) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_allowed_on_regular_time));
                        ll_history_allow_during_regular_time.setVisibility(View.GONE);
                    } else if (data.blocked_state == 3) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_allowed_on_Homework_time));
                        ll_history_allow_during_homework_time.setVisibility(View.GONE);
                    } else if (data.blocked_state == 4) {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.is_never_allowed));
                        ll_history_never_allowed.setVisibility(View.GONE);

                    } else {
                        lblURLStatusBar.setText(thisActivity.getResources().getString(R.string.sample));

                    }
                    showtheURLStatus();
                } catch (Exception e) {
                    Utilities.logErrors("HistoryAdapter Block/Unblock view : " + e.getLocalizedMessage());
                }

            }

        });

        // These handlers replace the ones set by any earlier bind, from either row type.
        ll_history_always_allowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "1", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

        ll_history_allow_during_regular_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "2", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

        ll_history_allow_during_homework_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "3", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

        ll_history_never_allowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLister != null)
                    mOnItemClickLister.onItemClicked(view, str_url, "4", (HistoryBean) (ll_history_always_allowed.getTag()));
            }
        });

    }

    /**
     * For age_profile "A", "T" or "U", both timed options are hidden, leaving at most always
     * allowed and never allowed. Example: state 1 with profile "T" leaves only never allowed
     * visible.
     */
    void showtheURLStatus() {
        if (age_profile.equals("A") || age_profile.equals("T") || age_profile.equals("U")) {
            ll_history_allow_during_homework_time.setVisibility(View.GONE);
            ll_history_allow_during_regular_time.setVisibility(View.GONE);
        }
    }

    void openURL(String URL) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + URL));
        thisActivity.startActivity(browse);
    }

    /**
     * Receives the clicked view, str_url, a state code from "1" to "4" and the tagged bean.
     */
    public interface OnItemClickListener {
        public void onItemClicked(View view, String url, String statetype, HistoryBean data);

    }

    /**
     * Holder for rows with view type -1; onBindViewHolder binds nothing into it, and its frmBg is
     * never looked up.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the DEFAULT layout; the casts expect inflate_history to declare these ids with
     * these view types.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblWebsite, lblViewedDate;
        ImageView imgHistory;
        LinearLayout layoutSiteblocked;
        Button lblOptions;

        public ViewHolder1(View itemView) {
            super(itemView);

            frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
            imgHistory = (ImageView) itemView.findViewById(R.id.imgHistory);
            lblWebsite = (TextView) itemView.findViewById(R.id.lblWebsite);
            lblViewedDate = (TextView) itemView.findViewById(R.id.lblViewedDate);
            layoutSiteblocked = (LinearLayout) itemView.findViewById(R.id.layoutSiteblocked);
            lblOptions = (Button) itemView.findViewById(R.id.lblOptions);
        }
    }

    /**
     * Holder for the LIST_VIEW layout; here frmBg is a RelativeLayout, unlike the FrameLayout of
     * the image row.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        RelativeLayout frmBg;
        TextView lblWebsite, lblViewedDate;
        Button lblOptions;

        public ViewHolder2(View itemView) {
            super(itemView);

            frmBg = (RelativeLayout) itemView.findViewById(R.id.frmBg);
            lblWebsite = (TextView) itemView.findViewById(R.id.lblWebsite);
            lblViewedDate = (TextView) itemView.findViewById(R.id.lblViewedDate);
            lblOptions = (Button) itemView.findViewById(R.id.lblOptions);
        }
    }

}
