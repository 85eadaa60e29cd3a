/*
 * Shows SelectCountry entries as name-and-dial-code rows and narrows them by a search string.
 * countryList is the full source and countryListFiltered the shown list; both start as the same
 * object, and each published filter result replaces only the shown one. A row tap reports the
 * country at that row to ContactsAdapterListener, and every published filter reports the new row
 * count to ContactsAdapterGetCountListener.
 */
package com.vallafen.gryphon.adapters.signin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.generic.SelectCountry;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>Displaying the Country List and its code.</h1>
 * <p>
 * <b>Note:</b> To display List of all countries in sign in page.
 *
 */


public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private List<SelectCountry> countryList;
    private List<SelectCountry> countryListFiltered;
    private ContactsAdapterListener listener;
    private ContactsAdapterGetCountListener countListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView lblDeviceName;
        ImageView imgCheck;
        FrameLayout frmBg;

        public MyViewHolder(View view) {
            super(view);
            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            imgCheck = (ImageView) view.findViewById(R.id.imgCheck);
            lblDeviceName = (TextView) view.findViewById(R.id.lblDeviceName);

            // The listener sits on the whole row and looks up the holder's current adapter
            // position in the filtered list, so it reports the right country after filtering
            // changes which item a holder shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onContactSelected(countryListFiltered.get(getAdapterPosition()));
                }
            });
        }
    }


    public CountryListAdapter(Context context, List<SelectCountry> countryList, ContactsAdapterListener listener, ContactsAdapterGetCountListener countListener) {
        this.context = context;
        this.listener = listener;
        this.countryList = countryList;
        this.countryListFiltered = countryList;
        this.countListener = countListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_prioritize, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SelectCountry country = countryListFiltered.get(position);
        // A row reads like "Germany   (+49)"; the check image from the shared inflate_prioritize
        // layout is hidden.
        holder.lblDeviceName.setText(country.country_name + ("   (") + country.country_dial_code + (")"));
        holder.imgCheck.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return countryListFiltered.size();
    }

    @Override
    public Filter getFilter() {


        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<SelectCountry> result;
                // An empty query restores the full list; otherwise a row stays when its name
                // contains the query ignoring case or its dial code contains the query as typed,
                // so "49" keeps a dial code "+49" and "ger" keeps "Germany".
                if (charString.isEmpty()) {
                    result = countryList;
                } else {
                    List<SelectCountry> filteredList = new ArrayList<>();
                    for (SelectCountry row : countryList) {

                        // here we are looking for country name or dial code match
                        if (row.country_name.toLowerCase().contains(charString.toLowerCase()) || row.country_dial_code.contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast needs the constructor's list to be an ArrayList, since an empty query
                // publishes that list itself.
                countryListFiltered = (ArrayList<SelectCountry>) results.values;
                notifyDataSetChanged();
                // The count is taken after the shown list is swapped, so it equals the rows now
                // displayed; zero means nothing matched.
                countListener.onGetListCount(countryListFiltered.size());
            }
        };
    }


    /**
     * Receives the country of the tapped row.
     */
    public interface ContactsAdapterListener {
        void onContactSelected(SelectCountry selectCountry);
    }

    /**
     * Receives the number of shown rows after each filter result.
     */
    public interface ContactsAdapterGetCountListener {
        void onGetListCount(int listcount);
    }

}
