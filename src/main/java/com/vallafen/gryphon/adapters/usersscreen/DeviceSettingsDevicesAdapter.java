/*
 * Shows device tiles from DeviceImagesBean items and marks the selected one, whose selected field
 * is exactly "yes", with a zoom-in animation, an orange border and orange text. Every other tile
 * gets zoom-out, a black border and grey text. The tile image comes from the bean's device_image
 * resource in USER_SETTINGS_DEVICE mode, and otherwise from DeviceUtils by device_type. A tap does
 * not change the selection here: it sends the tile's list index to the Handler passed in, so the
 * owner updates the beans and rebinds.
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
import com.vallafen.gryphon.datamodels.users.DeviceImagesBean;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;

public class DeviceSettingsDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * DEFAULT is the view type. The other two are modes for setAdapterType, and any mode other
	 * than USER_SETTINGS_DEVICE takes the DeviceUtils image path.
	 */
	public static final int DEFAULT = 1, USER_SETTINGS_DEVICE = 1001, NEW_CLIENT_REQUEST = 1002;
	Activity thisActivity;
	Context thisContext;
	Resources res;
	ArrayList<?> lstDeviceImagesBean;
	Handler mHandler;
	Object data;
	/**
	 * Reloaded on every bind, so these hold only the animations started last.
	 */
	Animation zoom_in,zoom_out;

	/**
	 * Read on every bind, so a change through setAdapterType affects only rows bound after it.
	 */
	int adapter_type = USER_SETTINGS_DEVICE;

	public DeviceSettingsDevicesAdapter(Activity thisActivity, ArrayList<?> lstDeviceImagesBean, Handler mHandler) {
		this.thisActivity = thisActivity;
		this.mHandler = mHandler;
		thisContext = thisActivity.getApplicationContext();
		res = thisActivity.getResources();
		this.lstDeviceImagesBean = lstDeviceImagesBean;
	}

	public void setAdapterType(int type){
		adapter_type = type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		RecyclerView.ViewHolder viewHolder;
		switch (viewType) {

		default:
			View v1 = inflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);
			viewHolder = new ViewHolder(v1);
			break;
		case DEFAULT:
			View v2 = inflater.inflate(
					R.layout.inflate_users_devices_settings, parent, false);
			viewHolder = new ViewHolder1(v2);
			break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			// Stores the item being bound; it is overwritten on each call.
			data = lstDeviceImagesBean.get(position);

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

		if (lstDeviceImagesBean.get(position) instanceof DeviceImagesBean) {
			type = DEFAULT;
		}
		return type;
	}

	@Override
	public int getItemCount() {
		return lstDeviceImagesBean.size();
	}

	public void setNewList(ArrayList<?> lstDeviceImagesBean){
		this.lstDeviceImagesBean = lstDeviceImagesBean;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		FrameLayout frmBg;

		public ViewHolder(View itemView) {
			super(itemView);

		}
	}

	void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
		DeviceImagesBean data = (DeviceImagesBean)lstDeviceImagesBean.get(position);

		// A null value, or any value other than exactly "yes", counts as not selected.
		if(data.selected == null || !data.selected.equals("yes")) {
			setZoomOut(viewHolder.imgDeviceImage);
			viewHolder.imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_black_white_solid_circle_bg);
			viewHolder.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_grey));
		}
		else{
			setZoomIn(viewHolder.imgDeviceImage);
			viewHolder.imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_orange_white_solid_circle_bg);
			viewHolder.lblDeviceName.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
		}

		if(adapter_type == USER_SETTINGS_DEVICE)
		viewHolder.imgDeviceImage.setImageResource(data.device_image);
		else
		viewHolder.imgDeviceImage.setImageResource(DeviceUtils.getDeveloperDeviceImage(data.device_type));

		// Only this exact device_type string is replaced by a localized label; every other type is
		// shown as stored.
		if(data.device_type.equals("Vaccum cleaner"))
			viewHolder.lblDeviceName.setText(thisActivity.getResources().getString(R.string.vacuum_cleaner));
		else
			viewHolder.lblDeviceName.setText(data.device_type);


		viewHolder.frmBg.setTag(lstDeviceImagesBean.get(position));
		viewHolder.frmBg.setOnClickListener(new OnClick());

	}

	/**
	 * Loads a new animation and starts it right away, so it replays every time a tile is bound,
	 * including rebinding while scrolling.
	 */
	void setZoomIn(View v){
		zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_in);
		v.setAnimation(zoom_in);
		zoom_in.start();
	}

	/**
	 * Mirror of setZoomIn for tiles that are not selected.
	 */
	void setZoomOut(View v){
		zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.user_zoom_out);
		v.setAnimation(zoom_out);
		zoom_out.start();
	}

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.frmBg) {
				if (v.getTag() instanceof DeviceImagesBean) {
					DeviceImagesBean data = (DeviceImagesBean) v.getTag();

					Message msg = new Message();
					msg.what = Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION;
					Bundle bundle = new Bundle();
					// indexOf matches with equals, so it returns the first equal bean's index, or
					// -1 if the bean is no longer in a list swapped in by setNewList.
					bundle.putInt("position", lstDeviceImagesBean.indexOf(data));
					msg.obj = bundle;
					// The receiver reads the index from the Bundle under "position" in msg.obj,
					// after matching msg.what.
					mHandler.sendMessage(msg);
					return;
				}
			}
		}
	}

	public static class ViewHolder1 extends RecyclerView.ViewHolder {
		FrameLayout frmBg;
		ImageView imgDeviceImage;
		TextView lblDeviceName;

		public ViewHolder1(View itemView) {
			super(itemView);
			frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
			imgDeviceImage = (ImageView) itemView
					.findViewById(R.id.imgDeviceImage);
			lblDeviceName = (TextView) itemView
					.findViewById(R.id.lblDeviceName);

		}
	}
}
