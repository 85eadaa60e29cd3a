/*
 * Shows a list of HistoryBean entries as rows with the entry's url and a delete icon, and reports
 * a tap on that icon to the listener given through setOnItemClickListener, with the action
 * "delete". getItemViewType marks HistoryBean items as DEFAULT, onCreateViewHolder inflates the
 * matching row layout, and onBindViewHolder fills only DEFAULT rows. Any other item gets a plain
 * platform row that is never bound.
 */
package com.vallafen.gryphon.adapters.usersscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.HistoryBean;

import java.util.ArrayList;

public class AllowedURLsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type for items that are HistoryBean instances; getItemViewType returns -1 for anything
	 * else.
	 */
	public static final int DEFAULT = 1;
	Activity thisActivity;
	Context thisContext;
	Resources res;
	/**
	 * Typed with a wildcard, so each item is checked with instanceof before it is cast to
	 * HistoryBean.
	 */
	ArrayList<?> lstHistoryBean;
	/**
	 * Overwritten on every onBindViewHolder call, so it holds only the item bound last.
	 */
	Object data;
	/**
	 * Held per instance, so the listener applies only to this adapter.
	 */
	private OnItemClickListener mOnItemClickLister;

	public interface OnItemClickListener {
		void onItemClicked(View view, String url, String action, HistoryBean bean);

	}
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickLister=listener;
	}

	public AllowedURLsAdapter(Activity _thisActivity, ArrayList<?> lstHistoryBean) {
		thisActivity = _thisActivity;
		thisContext = thisActivity.getApplicationContext();
		res = thisActivity.getResources();
		this.lstHistoryBean = lstHistoryBean;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		RecyclerView.ViewHolder viewHolder;
		// Any type other than DEFAULT, such as the -1 from getItemViewType, gets
		// simple_list_item_1 with a holder that binds nothing.
		switch (viewType) {

		default:
			View v1 = inflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);
			viewHolder = new ViewHolder(v1);
			break;
		case DEFAULT:
			View v2 = inflater.inflate(
					R.layout.inflate_network_health_deviceslist, parent, false);
			viewHolder = new ViewHolder1(v2);
			break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Any exception while binding, such as a bad index or cast, is printed and the row keeps
		// whatever it showed before.
		try {
			data = lstHistoryBean.get(position);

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

		int type = -1;

		if (lstHistoryBean.get(position) instanceof HistoryBean) {
			type = DEFAULT;
		}
		return type;
	}

	@Override
	public int getItemCount() {
		return lstHistoryBean.size();
	}

	/**
	 * Only swaps the reference, so the caller must notify the adapter before the RecyclerView
	 * shows the new list.
	 */
	public void setNewList(ArrayList<?> lstHistoryBean){
		this.lstHistoryBean = lstHistoryBean;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		FrameLayout frmBg;

		public ViewHolder(View itemView) {
			super(itemView);

		}
	}

	/**
	 * The row layout is reused here: the device image is hidden and imgSignalStrength serves as
	 * the delete button.
	 */
	void configureViewHolder1(final ViewHolder1 viewHolder, final int position) {
		HistoryBean message = (HistoryBean) lstHistoryBean.get(position);

		viewHolder.imgDeviceImage.setVisibility(View.GONE);
		viewHolder.imgSignalStrength.setImageResource(R.drawable.delete);
		viewHolder.lblDeviceName.setText(message.url);

		// The click handler reads the bean back from this tag when the tap happens, so it reports
		// the bean bound last to this recycled holder.
		viewHolder.imgSignalStrength.setTag(message);
		viewHolder.imgSignalStrength.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no listener has been set, taps on the delete icon are ignored.
				if(mOnItemClickLister != null) {
					mOnItemClickLister.onItemClicked(v, ((HistoryBean) viewHolder.imgSignalStrength.getTag()).url, "delete", (HistoryBean) viewHolder.imgSignalStrength.getTag());
				}
			}
		});
	}

	public static class ViewHolder1 extends RecyclerView.ViewHolder {
		FrameLayout frmBg;
		ImageView imgDeviceImage;
		TextView lblDeviceName;
		ImageView imgSignalStrength;

		public ViewHolder1(View itemView) {
			super(itemView);
			frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
			imgDeviceImage = (ImageView) itemView
					.findViewById(R.id.imgDeviceImage);
			lblDeviceName = (TextView) itemView
					.findViewById(R.id.lblDeviceName);
			imgSignalStrength = (ImageView) itemView
					.findViewById(R.id.imgSignalStrength);

		}
	}
}
