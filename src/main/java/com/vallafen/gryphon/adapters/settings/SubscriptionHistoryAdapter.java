/*
 * Shows a user's subscription records in a RecyclerView: each SubscriptionHistory element becomes
 * a card, and any other element becomes a plain one-line row. getItemViewType picks the card type
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder hands cards to
 * configureViewHolder1, which fills the labels, turns the stored UTC timestamps into local dates
 * through doDateFormatConversion, and then lets checkExpiryDate relabel and recolour the card by
 * status. Tapping the unsubscribe label posts the bound record to the Handler passed to the
 * constructor, so the owning screen carries out the request.
 */
package com.vallafen.gryphon.adapters.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.settings.SubscriptionHistory;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for SubscriptionHistory cards. getItemViewType returns -1 for any other element,
     * and that value falls to the default branch of onCreateViewHolder.
     */
    public static final int DEFAULT = 1;
    ArrayList<?> lstSubscriptionHistoryBean;
    Context thisContext;
    Activity thisActivity;
    /**
     * Holds the element most recently bound in onBindViewHolder; each bind overwrites it, so it
     * only ever reflects the latest row.
     */
    Object data;
    boolean enabled = false;
    Resources res;
    /**
     * Target of the unsubscribe message built in OnClick; the request is handled on the thread
     * that owns this Handler.
     */
    Handler mHandler;

    public SubscriptionHistoryAdapter(Activity thisActivity, ArrayList<?> lstSubscriptionHistoryBean, Handler mHandler) {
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
                view = inflater.inflate(R.layout.inflate_subscription_history_list, parent, false);
                viewHolder = new SubscriptionHistoryAdapter.ViewHolder1(view);
                break;
            // Reached for view type -1. onBindViewHolder binds only DEFAULT, so this row is
            // inflated but never filled with data.
            default:
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new SubscriptionHistoryAdapter.ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding, such as a bad cast or index, is only printed, and the
        // recycled holder keeps whatever it showed before.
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
        // Anything that is not a SubscriptionHistory, including a null element, maps to -1 and
        // gets the plain row.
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
     * Only the list reference is swapped here and no notify call is made, so the rows change only
     * once the RecyclerView rebinds.
     */
    public void setNewList(ArrayList<Object> lstSubscriptionHistoryBeanMain, String item) {
        lstSubscriptionHistoryBean = lstSubscriptionHistoryBeanMain;
    }

    /**
     * Resets and fills one card. The order matters: base labels first, then the status pass in
     * checkExpiryDate, then the later rules that hide the auto-renewal row or switch the card to
     * the trial layout and override the status text.
     */
    void configureViewHolder1(ViewHolder1 vh, int position) {
        SubscriptionHistory data = (SubscriptionHistory) lstSubscriptionHistoryBean.get(position);
        vh.lblDeviceName.setText(data.nickname);
        vh.lblPlanPriceMessage.setText(thisActivity.getResources().getString(R.string.subscribed_on));
        vh.lblPlanvalidityMessage.setText(thisActivity.getResources().getString(R.string.expires_on));
        // If the timestamp cannot be parsed, the converter returns an empty string, so the row
        // shows only the ":   " prefix.
        vh.lblPlanPrice.setText(":   " + doDateFormatConversion(data.subscribed_on));
        vh.lblPlanvalidity.setText(":   " + doDateFormatConversion(data.valid_till));
        // The add-on labels are hidden up front so that a recycled card does not keep the previous
        // row's add-ons; only a non-empty parsed array shows them again.
        vh.lblSelectedAddOns.setVisibility(View.GONE);
        vh.lblSelectedAddOnsHeading.setVisibility(View.GONE);
        vh.lblSelectedAddOnsHeading.setText(thisActivity.getResources().getString(R.string.addons));

        try {
            // selected_addons is a JSON array string. For example, an array holding one object
            // with text "Backup" and one with only name "Alerts" builds " Backup\n Alerts\n".
            if (data.selected_addons.length() > 0) {
                JSONArray addOns = new JSONArray(data.selected_addons);
                String add = "";
                for (int i = 0; i < addOns.length(); i++) {
                    JSONObject temp = addOns.getJSONObject(i);
                    // Add-ons carry either a "text" or a "name" label
                    try {
                        add += " " + temp.getString("text") + "\n";
                    } catch (Exception e) {
                        add += " " + temp.getString("name") + "\n";
                    }
                }
                // A string that parses to an empty array, such as "[]", passes the length check
                // above but leaves both labels hidden.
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
            // A malformed string, or an element that has neither a "text" nor a "name" key, ends
            // here and hides the whole add-on section.
            Utilities.logErrors(" parsing selected_addons in SubscriptionHistory Adapter : " + e.getLocalizedMessage());
            vh.lblSelectedAddOns.setVisibility(View.GONE);
            vh.lblSelectedAddOnsHeading.setVisibility(View.GONE);
        }
        Utilities.logI("data.subscription_features : " + data.subscription_features);
        // An empty feature string hides the label so that it takes no space in the card.
        if (data.subscription_features.length() == 0) {
            vh.lblPlanFeaturues.setVisibility(View.GONE);
        } else {
            vh.lblPlanFeaturues.setVisibility(View.VISIBLE);
            String str = data.subscription_features;
            vh.lblPlanFeaturues.setText(str);
        }
        // cancel_at_period_end set to true means the subscription will not renew, so the row reads
        // inactive; false reads active.
        if (data.cancel_at_period_end) {
            vh.lblAutoRenewalMessage.setText(thisActivity.getResources().getString(R.string.auto_renewal));
            vh.lblAutoRenewal.setText(":   " + thisActivity.getResources().getString(R.string.inactive));
        } else {
            vh.lblAutoRenewalMessage.setText(thisActivity.getResources().getString(R.string.auto_renewal));
            vh.lblAutoRenewal.setText(":   " + thisActivity.getResources().getString(R.string.active));
        }
        // Receives the already formatted expiry date, because the expired branch rewrites the
        // validity text with it.
        checkExpiryDate(vh.lblPlanvalidity, vh.lblPlanvalidityMessage,
                doDateFormatConversion(data.valid_till), vh.icSubscriptionStatus, vh.lblAutoRenewal, vh.lblAutoRenewalMessage, data.subscription_status);
        // Add-on purchases and 36-month plans never show the auto-renewal row, whatever the status
        // pass decided.
        if (data.plan_id.equals("AddOn") || data.subscription_validity_months.equals("36")) {
            vh.lblAutoRenewal.setVisibility(View.GONE);
            vh.lblAutoRenewalMessage.setVisibility(View.GONE);
        }
        // Without a payment subscription id there is nothing to renew, so the auto-renewal row is
        // hidden as well.
        if (data.stripe_subscription_id.length() == 0) {
            vh.lblAutoRenewal.setVisibility(View.GONE);
            vh.lblAutoRenewalMessage.setVisibility(View.GONE);
        }

        vh.lblBuy.setTag(lstSubscriptionHistoryBean.get(position));
        vh.lblBuy.setVisibility(View.GONE);
        vh.lblUnsubscribe.setTag(data);
        // The tag carries the record to OnClick, which reads it back from the clicked view instead
        // of from the adapter's list.
        vh.lblUnsubscribe.setOnClickListener(new OnClick());
        // This runs after checkExpiryDate, so for this plan type the trial text replaces the
        // status text, while any red background set there remains.
        if (data.subscription_validity_months.equals("Homebound")) {
            vh.lblPlanPriceMessage.setVisibility(View.GONE);
            vh.lblPlanvalidityMessage.setVisibility(View.GONE);
            vh.lblPlanPrice.setVisibility(View.GONE);
            vh.lblPlanvalidity.setVisibility(View.GONE);
            vh.icSubscriptionStatus.setText(thisActivity.getResources().getString(R.string.pp_90_days_free_trial));
            vh.llPlayStoreLinks.setVisibility(View.VISIBLE);
        } else {
            vh.llPlayStoreLinks.setVisibility(View.GONE);
        }
        vh.imgAppStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures to open a viewer, for example when no app handles ACTION_VIEW, are
                // swallowed and the tap does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://apps.apple.com/us/app/sample-app/id1000000000"));
                    thisActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        vh.imgPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.sampleapp"));
                    thisActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    public void setListClickEnabled(boolean b) {
        this.enabled = b;
    }

    /**
     * Looks up every child view once per inflation, so binding only sets values on the cached
     * references.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        TextView lblDeviceName, lblPlanvalidity, lblPlanFeaturues,
                lblPlanPrice, lblBuy, lblUnsubscribe, lblSelectedAddOns, lblSelectedAddOnsHeading, icSubscriptionStatus;
        TextView lblPlanPriceMessage, lblPlanvalidityMessage, lblAutoRenewalMessage;
        TextView lblAutoRenewal;
        ImageView imgAppStore, imgPlayStore;
        LinearLayout llPlayStoreLinks;

        public ViewHolder1(View vi) {
            super(vi);
            frmBg = (FrameLayout) vi.findViewById(R.id.frmBg);
            lblBuy = (TextView) vi.findViewById(R.id.lblBuy);
            lblDeviceName = (TextView) vi.findViewById(R.id.lblDeviceName);
            lblPlanFeaturues = (TextView) vi.findViewById(R.id.lblPlanFeaturues);
            lblPlanPrice = (TextView) vi.findViewById(R.id.lblPlanPrice);
            lblPlanvalidity = (TextView) vi.findViewById(R.id.lblPlanvalidity);
            lblUnsubscribe = (TextView) vi.findViewById(R.id.lblUnsubscribe);
            lblSelectedAddOns = (TextView) vi.findViewById(R.id.lblSelectedAddOns);
            lblSelectedAddOnsHeading = (TextView) vi.findViewById(R.id.lblSelectedAddOnsHeading);
            icSubscriptionStatus = (TextView) vi.findViewById(R.id.icSubscriptionStatus);

            lblAutoRenewal = (TextView) vi.findViewById(R.id.lblAutoRenewal);
            lblPlanPriceMessage = (TextView) vi.findViewById(R.id.lblPlanPriceMessage);
            lblPlanvalidityMessage = (TextView) vi.findViewById(R.id.lblPlanvalidityMessage);
            lblAutoRenewalMessage = (TextView) vi.findViewById(R.id.lblAutoRenewalMessage);
            llPlayStoreLinks = (LinearLayout) vi.findViewById(R.id.llPlayStoreLinks);
            imgAppStore = (ImageView) vi.findViewById(R.id.imgAppStore);
            imgPlayStore = (ImageView) vi.findViewById(R.id.imgPlayStore);
        }
    }

    /**
     * Holder for the plain fallback row; nothing is looked up or bound on it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * The switch on the view id limits handling to the unsubscribe label, even though the listener
     * could be attached elsewhere.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Message mMessage;
            Bundle data = new Bundle();
            switch (v.getId()) {
                case R.id.lblUnsubscribe:
                    // The guard skips the message if the tag holds anything other than a
                    // SubscriptionHistory.
                    if (v.getTag() instanceof SubscriptionHistory) {
                        SubscriptionHistory subscriptionHistoryBean = (SubscriptionHistory) v.getTag();
                        data.putSerializable("data", subscriptionHistoryBean);
                        mMessage = new Message();
                        // The receiving Handler has to match this what code and read the record
                        // back from the "data" key of the Bundle carried in obj.
                        mMessage.what = 1004;
                        mMessage.obj = data;
                        mHandler.sendMessage(mMessage);
                    }
                    break;
            }
        }
    }

    /**
     * Parses an ISO-8601 UTC timestamp with milliseconds and a literal Z and formats it as day,
     * short month and year in the device time zone. For example, an input at 23:30 UTC shows the
     * following day's date on a device set to UTC+5:30.
     */
    String doDateFormatConversion(String inputPattern) {
        String strCurrentDate = "";
        try {
            String originalFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            String targetFormat = "d MMM yyyy";
            @SuppressLint("SimpleDateFormat") SimpleDateFormat myFormat = new SimpleDateFormat(originalFormat);
            // The trailing Z is matched only as a literal, so the time zone must be set explicitly
            // for the instant to be read as UTC.
            myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = myFormat.parse(inputPattern);
            TimeZone tz = TimeZone.getDefault();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatTimeZone = new SimpleDateFormat(targetFormat);
            int a = 0;
            try {
                // TIME_12_24 holds "12" or "24" as text. When it is unset, the lookup throws, a
                // stays 0, and the default-locale formatter is kept.
                a = Settings.System.getInt(GryphonApplication.getContext().getContentResolver(), Settings.System.TIME_12_24);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                Utilities.logI("checking the Time format in NotificationAdapter : " + e.getLocalizedMessage());
            }
            // Devices on the 12-hour clock format with the US locale
            if (a == 12) {
                formatTimeZone = new SimpleDateFormat(targetFormat, java.util.Locale.US);
            }
            formatTimeZone.setTimeZone(tz);
            strCurrentDate = formatTimeZone.format(date);
        } catch (Exception e) {
            Utilities.logErrors("Error in converting time with current timezone : " + e.getLocalizedMessage());
            Utilities.logErrors("Error in converting time with current timezone. And doing it with only changing the timeformat");
            try {
                @SuppressLint("SimpleDateFormat") DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                DateFormat targetFormat = new SimpleDateFormat("d MMM yyyy");
                Date date = originalFormat.parse(inputPattern);
                strCurrentDate = targetFormat.format(date);
            } catch (Exception e1) {
                Utilities.logErrors("SubscrpitonHistoryAdapter while converting the dater : " + e1.getLocalizedMessage());
            }
        }
        // An empty result means both attempts failed; callers print it unchanged.
        return strCurrentDate;
    }

    /**
     * Sets the status label and validity colours from subscription_status. An empty status or
     * exactly "ACTIVE" counts as active; any status containing "SOON", such as "EXPIRING_SOON", is
     * expiring; every other value is treated as expired.
     */
    void checkExpiryDate(TextView lblPlanvalidity, TextView lblPlanvalidityMessage, String data, TextView
            icSubscriptionStatus, TextView lblAutoRenewal,
                         TextView lblAutoRenewalMessage, String subscription_status) {
        try {
            Utilities.logI("subscription_status : " + subscription_status);
            // A null status throws here and is caught below, which leaves the card's status labels
            // as they were.
            if (subscription_status.length() > 0) {
                if (subscription_status.equals("ACTIVE")) {
                    lblPlanvalidity.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                    icSubscriptionStatus.setText(thisActivity.getResources().getString(R.string.active));
                } else if (subscription_status.contains("SOON")) {
                    lblPlanvalidity.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    icSubscriptionStatus.setText(thisActivity.getResources().getString(R.string.expiring_soon));
                    icSubscriptionStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.red));
                } else {
                    lblPlanvalidity.setText(":   " + data);
                    lblPlanvalidityMessage.setText(thisActivity.getResources().getString(R.string.expired_on));
                    lblAutoRenewal.setVisibility(View.GONE);
                    lblAutoRenewalMessage.setVisibility(View.GONE);
                    icSubscriptionStatus.setText(thisActivity.getResources().getString(R.string.expired));
                    icSubscriptionStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.red));
                }
            } else {
                lblPlanvalidity.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                icSubscriptionStatus.setText(thisActivity.getResources().getString(R.string.active));
            }

        } catch (ParseException e) {
            e.printStackTrace();
            Utilities.logErrors(" comparing the Subscription Expiry date with current time 1 : " + e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" comparing the Subscription Expiry date with current time 2 : " + e.getLocalizedMessage());
        }
    }
}
