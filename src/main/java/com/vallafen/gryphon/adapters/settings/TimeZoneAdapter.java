/*
 * Shows a list of SelectLocation entries as radio-style rows, narrows them by a typed name, and
 * asks for confirmation before reporting a newly picked location. Two lists are kept:
 * lstSelectLocationBean is the source that filtering reads, and countryListFiltered is what
 * counting, view typing and binding read. Both start as the same list, and a filter result
 * replaces only the second. Tapping a row other than the one named by locationName opens a confirm
 * dialog built from aprocSaveChanges and bprocSaveChanges.
 */
package com.vallafen.gryphon.adapters.settings;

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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.generic.SelectLocation;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 *  This class does the following below operations:-
 * <ul>
 * <li> It is used as an adapter. </li>
 * <li> To set data into view holders of recycler view. </li>
 *</ul>
 * @see RecyclerView.Adapter
 * @see android.widget.Filterable
 * @see RecyclerView#
 */

public class TimeZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	/**
	 * View type returned for SelectLocation items; any other item gets -1 and falls to the default
	 * branch in onCreateViewHolder.
	 */
	public static final int DEFAULT = 1;

	
	Resources res;
	Context thisContext;
	/**
	 * Unfiltered source list that performFiltering reads; setNewList replaces it.
	 */
	ArrayList<?> lstSelectLocationBean;
	Handler mHandler;
	Activity thisActivity;
	Object data;
	boolean enabled = false;
	/**
	 * List that is shown; it starts as the same object as the source and is replaced by each
	 * published filter result.
	 */
	private List<?> countryListFiltered;
	/**
	 * Name of the currently selected location; its row is drawn with radio_on, and tapping that
	 * row does nothing.
	 */
	String locationName = "";

	public TimeZoneAdapter(Activity activity, ArrayList<?> lstSelectLocationBean, Handler mHandler, String locationName) {
		this.thisActivity = activity;
		this.mHandler = mHandler;
		this.thisContext = activity.getApplicationContext();
		this.res = activity.getResources();
		this.lstSelectLocationBean = lstSelectLocationBean;
		this.countryListFiltered = lstSelectLocationBean;
		this.locationName = locationName;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder returnViewHolder;
		View v;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case DEFAULT:
				v = inflater.inflate(R.layout.inflate_prioritize, parent, false);
				returnViewHolder = new ViewHolder1(v);
				break;
			default:
				// Items that are not SelectLocation get a plain platform row, which
				// onBindViewHolder leaves unbound.
				v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
				returnViewHolder = new ViewHolder(v);
				break;
		}

		return returnViewHolder;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Any exception while binding is printed and the row is left as it was, so one bad item
		// does not stop the list.
		try {
			data = countryListFiltered.get(position);

			if (holder.getItemViewType() == DEFAULT) {
				configureViewHolder1((ViewHolder1) holder, position);
			}

		} catch (Exception pe) {
			pe.printStackTrace();
		}
	}

	/**
	 * getItemViewType
	 * <p>
	 * to identify object instance type, and return appropriate Integer
	 */
	@Override
	public int getItemViewType(int position) {


		if ((countryListFiltered.get(position)) instanceof SelectLocation) {
			return DEFAULT;
		} else {
			return -1;
		}

	}


	@Override
	public int getItemCount() {
		return countryListFiltered.size();
	}

	/**
	 * Replaces the filter source and the selected name, but countryListFiltered keeps pointing at
	 * the old list and nothing is notified, so the shown rows change only after the next filter
	 * result is published.
	 */
	public void setNewList(ArrayList<?> newList, String locationName) {

		this.lstSelectLocationBean = newList;
		this.locationName = locationName;
	}

	void configureViewHolder1(ViewHolder1 vh1, int position) {
		SelectLocation beanObj = ((SelectLocation) countryListFiltered.get(position));

		vh1.lblDeviceName.setText(beanObj.location_name);
		// Each row first gets radio_off, since a recycled holder may still show radio_on from an
		// earlier row; the check below then switches on only the row matching locationName.
		if (position == 0) {
			vh1.imgCheck.setImageResource(R.drawable.radio_off);
		} else {
			vh1.imgCheck.setImageResource(R.drawable.radio_off);
		}
		if (beanObj.location_name.equals(this.locationName)) {
			vh1.imgCheck.setImageResource(R.drawable.radio_on);
		}
		// The bound item is stored as the tag so OnClick and aprocSaveChanges can read it back
		// from the view.
		vh1.frmBg.setTag(countryListFiltered.get(position));
		vh1.frmBg.setOnClickListener(new OnClick());

	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				String charString = charSequence.toString();
				List<?> resultList;
				// An empty query restores the full source list; otherwise rows whose location_name
				// contains the query, ignoring case, are kept in order, so "BER" keeps "Berlin"
				// but drops "Paris".
				if (charString.isEmpty()) {
					resultList = TimeZoneAdapter.this.lstSelectLocationBean;
				} else {
					List<SelectLocation> filteredList = new ArrayList<>();
					// The cast assumes every source element is a SelectLocation; any other element
					// throws ClassCastException here.
					for (SelectLocation row : (ArrayList<SelectLocation>) TimeZoneAdapter.this.lstSelectLocationBean) {

						if (row.location_name.toLowerCase().contains(charString.toLowerCase())) {
							filteredList.add(row);
						}
					}

					resultList = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = resultList;
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				countryListFiltered = (ArrayList<?>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	public void setListClickEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Only the frmBg container carries this listener, and only a SelectLocation tag goes
			// on to the dialog.
			if (v.getId() == R.id.frmBg) {
				if ((v.getTag()) instanceof SelectLocation) {
					final SelectLocation slb = (SelectLocation) v.getTag();

					if (TimeZoneAdapter.this.locationName.equals(slb.location_name)) {
						return;
					}

					String msg = TimeZoneAdapter.this.thisActivity.getResources().getString(R.string.confirmation_alert_for_timeZone);
					// The dialog gets an empty title, the confirmation message, Save and Cancel
					// labels, and the two runnables built below.
					new DialogHandler().Confirm(TimeZoneAdapter.this.thisActivity, "", msg, TimeZoneAdapter.this.thisActivity.getResources().getString(R.string.save), TimeZoneAdapter.this.thisActivity.getResources().getString(R.string.cancel), aprocSaveChanges(v), bprocSaveChanges());

				}
			}
		}
	}

	/**
	 * Builds the runnable that turns on the tapped row's radio image and sends mHandler a message
	 * with what 1004 and a Bundle holding the SelectLocation under the key "data". Any failure,
	 * such as no imgCheck inside v, is logged through Utilities.logErrors instead of thrown.
	 */
	public Runnable aprocSaveChanges(final View v) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					SelectLocation csb = (SelectLocation) v.getTag();
					ImageView imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
					imgCheck.setImageResource(R.drawable.radio_on);
					Bundle b = new Bundle();
					b.putSerializable("data", csb);
					Message m = new Message();

					m.what = 1004;
					m.obj = b;
					mHandler.sendMessage(m);


				} catch (Exception pe) {
					String msg = "in calling the timezone selection field in TimeZoneAdapter: " + pe.getLocalizedMessage();
					Utilities.logErrors(msg);
				}
			}
		};
	}

	/**
	 * Builds the runnable that pops the activity's fragment back stack.
	 */
	public Runnable bprocSaveChanges() {
		return new Runnable() {
			@Override
			public void run() {
				TimeZoneAdapter.this.thisActivity.getFragmentManager().popBackStack();

			}
		};
	}

	/**
	 * Holder for SelectLocation rows from inflate_prioritize; its frmBg carries the item tag and
	 * the click listener.
	 */
	public static class ViewHolder1 extends RecyclerView.ViewHolder {
		FrameLayout frmBg;
		ImageView imgCheck;
		TextView lblDeviceName;

		public ViewHolder1(View v) {
			super(v);
			frmBg = (FrameLayout) v.findViewById(R.id.frmBg);
			imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
			lblDeviceName = (TextView) v.findViewById(R.id.lblDeviceName);

		}
	}

	/**
	 * Holder for fallback rows of non-SelectLocation items; nothing is bound into it.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		FrameLayout frmBg;

		public ViewHolder(View v) {
			super(v);
		}
	}
}
