/*
 * Feeds a RecyclerView with rows for a list of OpenPortsBean items, each row showing a name and a
 * port. getItemViewType gives those beans the DEFAULT type and anything else -1.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills DEFAULT rows
 * through configureViewHolder1. Each filled row stores its bean as the tag of its frmBg view, and
 * the click listener reads the bean back from that tag.
 */
package com.vallafen.gryphon.adapters.networkhealth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.networkhealth.OpenPortsBean;

import java.util.ArrayList;

public class OpenPortsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final int DEFAULT = 1;

	/**
	 * Overwritten on every bind with the item at the bound position, so it holds whichever item
	 * was bound last; configureViewHolder1 uses its own local of the same name instead.
	 */
	Object				data;
	Activity											thisActivity;
	Handler												mHandler;
	Context												thisContext;
	Resources											res;
	/**
	 * Backing list, kept by reference: its size is the item count and its indexes are the adapter
	 * positions.
	 */
	ArrayList<?> lstPortsBean;

	public OpenPortsAdapter(Activity activity, ArrayList<?> lstPortsList, final Handler handler){
		thisActivity			= activity;
		mHandler				= handler;
		thisContext				= activity.getApplicationContext();
		res						= activity.getResources();
		lstPortsBean = lstPortsList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		final LayoutInflater	inflater	= LayoutInflater.from(parent.getContext());
		final RecyclerView.ViewHolder holder;
		final View								itemView;
		switch(viewType){
			case DEFAULT :
				itemView		= inflater.inflate(R.layout.inflate_open_ports, parent, false);
				holder			= new ViewHolder1(itemView);
				break;
			// Type -1 lands here: the plain platform one-line layout, with no view lookups.
			default :
				itemView		= inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
				holder			= new ViewHolder(itemView);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){
		// Any exception while binding, such as a failed cast, is printed and swallowed so one bad
		// item doesn't stop the list from drawing; that row keeps whatever its views showed
		// before.
		try{
			data				= lstPortsBean.get(position);
			// Only DEFAULT has a case, so rows of type -1 are created but never filled.
			switch(holder.getItemViewType()){
				case DEFAULT :
					configureViewHolder1((ViewHolder1) holder, position);
					break;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public int getItemViewType(int position){
		if(lstPortsBean.get(position) instanceof OpenPortsBean)
			return DEFAULT;
		return -1;
	}

	@Override
	public int getItemCount(){
		return lstPortsBean.size();
	}

	/**
	 * Swaps the reference only; nothing here notifies the adapter, so the caller must signal the
	 * change before the RecyclerView redraws.
	 */
	public void setNewList(ArrayList<?> lstPortsList){
		lstPortsBean = lstPortsList;
	}

	void configureViewHolder1(ViewHolder1 holder, int position){
		final OpenPortsBean data			= (OpenPortsBean) lstPortsBean.get(position);
		holder.lblName.setText(data.name);
		holder.lblPort.setText(data.port);
		// The row carries its bean as a tag, so the listener acts on the item last bound to this
		// row rather than on a position that may since have moved.
		holder.frmBg.setTag(lstPortsBean.get(position));
		holder.frmBg.setOnClickListener(new OnClick());
	}

	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.frmBg :
					// Only taps on the row background whose tag is an OpenPortsBean get past this
					// check.
					if(v.getTag() instanceof OpenPortsBean){
						final OpenPortsBean data = (OpenPortsBean) v.getTag();
						final Bundle					args		= new Bundle();
						args.putSerializable("data", data);
					}
					break;
			}
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		FrameLayout		frmBg;
		public ViewHolder(View itemView){
			super(itemView);
		}
	}

	public static class ViewHolder1 extends RecyclerView.ViewHolder{
		FrameLayout		frmBg;
		TextView		lblName;
		TextView		lblPort;
		public ViewHolder1(View itemView){
			super(itemView);
			frmBg			= itemView.findViewById(R.id.frmBg);
			lblName			= itemView.findViewById(R.id.lblName);
			lblPort			= itemView.findViewById(R.id.lblPort);
		}
	}
}
