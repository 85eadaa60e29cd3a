/*
 * Lists subscription plans in a RecyclerView, using SubscriptionHistory objects as plan records.
 * Each such element becomes a card showing the plan name, its add-ons and its features, and any
 * other element becomes a plain one-line row. getItemViewType selects the card type,
 * onCreateViewHolder inflates the plans layout, and onBindViewHolder passes cards to
 * configureViewHolder1. On every card the price, validity and auto-renewal labels are hidden, and
 * this adapter attaches no click handling.
 */
package com.vallafen.gryphon.adapters.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.settings.SubscriptionHistory;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionPlansListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for plan cards; elements that are not SubscriptionHistory map to -1 and get the
     * fallback row.
     */
    public static final int DEFAULT = 1;
    ArrayList<?> lstSubscriptionHistoryBean;
    Context thisContext;
    Activity thisActivity;
    Object data;
    boolean enabled = false;
    Resources res;
    Handler mHandler;

    public SubscriptionPlansListAdapter(Activity thisActivity, ArrayList<?> lstSubscriptionHistoryBean, Handler mHandler) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        this.thisContext = thisActivity.getApplicationContext();
        res = thisActivity.getResources();
        this.lstSubscriptionHistoryBean = lstSubscriptionHistoryBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case DEFAULT:
                view = inflater.inflate(R.layout.inflate_subscription_plans_list, parent, false);
                viewHolder = new SubscriptionPlansListAdapter.ViewHolder1(view);
                break;
            default:
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new SubscriptionPlansListAdapter.ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding errors are only printed, so a failed row keeps the content of its recycled
        // holder.
        try {
            data = lstSubscriptionHistoryBean.get(position);
            switch (holder.getItemViewType()) {
                case DEFAULT:
                    configureViewHolder1((ViewHolder1) holder, position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int temp = -1;
        if (lstSubscriptionHistoryBean.get(position) instanceof SubscriptionHistory) {
            temp = DEFAULT;
        }
        return temp;
    }

    @Override
    public int getItemCount() {
        return lstSubscriptionHistoryBean.size();
    }


    /**
     * Replaces only the list reference and issues no notify call, so the shown rows change on the
     * next rebind.
     */
    public void setNewList(ArrayList<Object> lstSubscriptionHistoryBeanMain, String item) {
        lstSubscriptionHistoryBean = lstSubscriptionHistoryBeanMain;
    }

    /**
     * The price and validity rows are hidden before anything else, so plan cards never show dates
     * even when the record holds them.
     */
    void configureViewHolder1(ViewHolder1 vh, int position) {
        SubscriptionHistory data = (SubscriptionHistory) lstSubscriptionHistoryBean.get(position);
        vh.lblDeviceName.setText(data.nickname);
        vh.lblPlanPrice.setVisibility(View.GONE);
        vh.lblPlanvalidity.setVisibility(View.GONE);
        vh.lblSelectedAddOns.setVisibility(View.GONE);
        vh.lblSelectedAddOnsHeading.setVisibility(View.GONE);
        vh.lblSelectedAddOnsHeading.setText(thisActivity.getResources().getString(R.string.addons));

        try {
            // Expects a JSON array string of objects, for example one object with text "Backup",
            // which becomes " Backup\n".
            if (data.selected_addons.length() > 0) {
                JSONArray addOns = new JSONArray(data.selected_addons);
                String add = "";
                for (int i = 0; i < addOns.length(); i++) {
                    JSONObject temp = addOns.getJSONObject(i);
                    // Only the "text" key is read here. An element without it throws, and the
                    // catch below then hides the entire add-on section rather than skipping that
                    // one element.
                    add += " " + temp.getString("text") + "\n";
                }
                // An empty array such as "[]" leaves both add-on labels hidden from the reset
                // above.
                if (addOns.length() > 0) {
                    vh.lblSelectedAddOns.setText(add);
                    vh.lblSelectedAddOns.setVisibility(View.VISIBLE);
                    vh.lblSelectedAddOnsHeading.setVisibility(View.VISIBLE);
                }
            } else {
                Utilities.logI("Subscription Add Ons list empty");
                vh.lblSelectedAddOns.setVisibility(View.GONE);
                vh.lblSelectedAddOnsHeading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.logErrors(" parsing selected_addons in SubscriptionHistory Adapter : " + e.getLocalizedMessage());
            vh.lblSelectedAddOns.setVisibility(View.GONE);
            vh.lblSelectedAddOnsHeading.setVisibility(View.GONE);
        }
        // An empty feature string collapses the label; otherwise the text is shown as stored.
        if (data.subscription_features.length() == 0) {
            vh.lblPlanFeaturues.setVisibility(View.GONE);
        } else {
            vh.lblPlanFeaturues.setVisibility(View.VISIBLE);
            vh.lblPlanFeaturues.setText(data.subscription_features);
        }
        // Plans have not been bought yet, so the auto-renewal label is always hidden on these
        // cards.
        vh.lblAutoRenewal.setVisibility(View.GONE);
    }

    /**
     * Caches the card's views once per inflation; the generic findViewById removes the need for
     * explicit casts.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblDeviceName, lblPlanvalidity, lblPlanFeaturues,
                lblPlanPrice, lblSelectedAddOns, lblSelectedAddOnsHeading;
        TextView lblAutoRenewal;

        public ViewHolder1(View vi) {
            super(vi);
            frmBg = vi.findViewById(R.id.frmBg);
            lblDeviceName = vi.findViewById(R.id.lblDeviceName);
            lblPlanFeaturues = vi.findViewById(R.id.lblPlanFeaturues);
            lblPlanPrice = vi.findViewById(R.id.lblPlanPrice);
            lblPlanvalidity = vi.findViewById(R.id.lblPlanvalidity);
            lblSelectedAddOns = vi.findViewById(R.id.lblSelectedAddOns);
            lblSelectedAddOnsHeading = vi.findViewById(R.id.lblSelectedAddOnsHeading);
            lblAutoRenewal = vi.findViewById(R.id.lblAutoRenewal);
        }
    }

    /**
     * Holder for the fallback row; nothing is bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
