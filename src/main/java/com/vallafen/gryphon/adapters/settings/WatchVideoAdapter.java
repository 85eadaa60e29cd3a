/*
 * Lists WatchVideoList entries by title and opens a tapped entry's video_url through an
 * ACTION_VIEW intent. Counting, view typing and binding all read the single list
 * lstSelectLocationBean, which setNewList replaces. Taps are ignored while enabled is false; it
 * starts true and setListClickEnabled changes it.
 */
package com.vallafen.gryphon.adapters.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.settings.WatchVideoList;

import java.util.ArrayList;

/**
 *  This class does the following below operations:-
 * <ul>
 * <li> It is used as an adapter. </li>
 * <li> To set data into view holders of recycler view. </li>
 * <li> To set data on list from array of lstSelectLocationBean .</li>
 *</ul>
 * @see RecyclerView.Adapter
 * @see RecyclerView#
 */

public class WatchVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type for WatchVideoList items; any other item gets -1 and a plain platform row.
	 */
	public static final int DEFAULT = 1;

	
	Resources res;
	Context thisContext;
	ArrayList<?> lstSelectLocationBean;
	Handler mHandler;
	Activity thisActivity;
	Object data;
	boolean enabled = true;

	public WatchVideoAdapter(Activity activity, ArrayList<?> lstSelectLocationBean, Handler mHandler) {
		this.thisActivity = activity;
		this.mHandler = mHandler;
		this.thisContext = activity.getApplicationContext();
		this.res = activity.getResources();
		this.lstSelectLocationBean = lstSelectLocationBean;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder returnViewHolder;
		View v;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case DEFAULT:
				v = inflater.inflate(R.layout.inflate_watch_video, parent, false);
				returnViewHolder = new ViewHolder1(v);
				break;
			default:
				v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
				returnViewHolder = new ViewHolder(v);
				break;
		}

		return returnViewHolder;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			data = lstSelectLocationBean.get(position);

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


		if ((lstSelectLocationBean.get(position)) instanceof WatchVideoList) {
			return DEFAULT;
		} else {
			return -1;
		}

	}


	@Override
	public int getItemCount() {
		return lstSelectLocationBean.size();
	}

	/**
	 * Replaces the list without notifying the adapter, so rows already on screen keep their old
	 * data until the RecyclerView is refreshed.
	 */
	public void setNewList(ArrayList<?> newList) {

		this.lstSelectLocationBean = newList;
	}

	void configureViewHolder1(ViewHolder1 vh1, int position) {
		// Exceptions here are caught and ignored, so an item that fails to bind leaves the row
		// showing whatever the holder held before.
		try {
			WatchVideoList beanObj = ((WatchVideoList) lstSelectLocationBean.get(position));

			vh1.lblVideoName.setText(beanObj.title);
			// The item rides on the frmBg tag so OnClick gets it back without a position lookup.
			vh1.frmBg.setTag(lstSelectLocationBean.get(position));
			vh1.frmBg.setOnClickListener(new OnClick());
		} catch (Exception pe) {
		}

	}


	public void setListClickEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.frmBg) {
				// While clicks are disabled, taps on rows do nothing.
				if (!enabled)
					return;
				try {
					if (!(v.getTag() instanceof WatchVideoList))
						return;
					WatchVideoList beanObj = (WatchVideoList) v.getTag();
					// ACTION_VIEW with the parsed URL lets the system choose the app; if none can
					// handle it, startActivity throws ActivityNotFoundException, which the catch
					// below ignores.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(beanObj.video_url));
					thisActivity.startActivity(intent);
				} catch (Exception pe) {
				}

			}
		}

	}


	/**
	 * Holder for video rows from inflate_watch_video.
	 */
	public static class ViewHolder1 extends RecyclerView.ViewHolder {
		FrameLayout frmBg;
		TextView lblVideoName;

		public ViewHolder1(View v) {
			super(v);
			frmBg = (FrameLayout) v.findViewById(R.id.frmBg);
			lblVideoName = (TextView) v.findViewById(R.id.lblVideoName);

		}
	}

	/**
	 * Holder for fallback rows; nothing is bound into it.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		FrameLayout frmBg;

		public ViewHolder(View v) {
			super(v);
		}
	}
}
