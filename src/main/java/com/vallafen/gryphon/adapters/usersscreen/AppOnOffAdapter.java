/*
 * Lists AppOnOffBean apps, each as a row with an icon, the app name and a status text derived from
 * its normal and homework flags. Tapping a row replaces the frmRoot container with an
 * AppOnOffDetailsFragment that receives the bean, userType and ageProfile. The icon URL is the
 * bean's own url when it is non-empty. Otherwise the code looks up the default app list JSON
 * stored in ApplicationPreferences by exact name, and falls back to a URL built from the app name.
 * Images load through the Picasso instance of the host activity, which must therefore be a
 * ParentActivity.
 */
package com.vallafen.gryphon.adapters.usersscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.users.AppOnOffBean;
import com.vallafen.gryphon.fragments.users_detail.AppOnOffDetailsFragment;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppOnOffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These are passed unchanged into the detail fragment's arguments on each row tap.
	 */
	String userType = "", ageProfile = "";

	public static final int DEFAULT = 1;
	Activity thisActivity;
	Context thisContext;
	Resources res;
	ArrayList<?> lstAppOnOffBean;
	Handler mHandler;

	public AppOnOffAdapter(Activity thisActivity, ArrayList<?> lstAppOnOffBean,
			Handler mHandler,String userType,String ageProfile) {
		this.thisActivity = thisActivity;
		this.mHandler = mHandler;
		thisContext = thisActivity.getApplicationContext();
		res = thisActivity.getResources();
		this.lstAppOnOffBean = lstAppOnOffBean;
		this.userType = userType;
		this.ageProfile = ageProfile;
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
					R.layout.inflate_app_on_off, parent, false);
			viewHolder = new ViewHolder1(v2);
			break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			// Only DEFAULT holders are bound; exceptions are printed and the row is left as it
			// was.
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
		if (lstAppOnOffBean.get(position) instanceof AppOnOffBean)
			type = DEFAULT;

		return type;
	}

	@Override
	public int getItemCount() {
		return lstAppOnOffBean.size();
	}

	public void setNewList(ArrayList<?> lstAppOnOffBean){
		this.lstAppOnOffBean = lstAppOnOffBean;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		FrameLayout frmBg;

		public ViewHolder(View itemView) {
			super(itemView);

		}
	}

	void configureViewHolder1(final ViewHolder1 viewHolder, int position) {
		AppOnOffBean appOnOffBean = (AppOnOffBean) lstAppOnOffBean
				.get(position);

		String imageURL = "";
		if(appOnOffBean.url.length() == 0) {
			// The key is the lower-cased name with spaces replaced by hyphens, for example "Angry
			// Birds" becomes "angry-birds"; it forms the file name of the fallback icon URL.
			String key = appOnOffBean.app_name.toLowerCase().replace(" ", "-");
			try {
				// Every stored element is re-parsed from its string form as a JSONObject. The loop
				// does not stop at a match, so if several entries share the name, the last one
				// sets imageURL.
				JSONArray jsonArrayDefaultAppList = new JSONArray(ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
				for(int i = 0;i < jsonArrayDefaultAppList.length();i++) {
					JSONObject defaultAppData = new JSONObject(jsonArrayDefaultAppList.getString(i));
					if (appOnOffBean.app_name.equals(defaultAppData.getString("name"))) {
						// A matching entry without icon_url gets the URL built from the key, with
						// "tumbler" rewritten to "tumblr".
						if (defaultAppData.has("icon_url"))
							imageURL = defaultAppData.getString("icon_url");
						else {
							if (key.equals("tumbler"))
								key = "tumblr";
							imageURL = "https://s3-us-west-2.amazonaws.com.vallafen.gryphonappicons/" + key + ".png";
						}
					}
				}
			}catch (Exception e){
				// Any failure, such as a missing preference, malformed JSON or an entry without
				// "name", replaces imageURL with the key-based URL, even if a match was found
				// earlier.
				if (key.equals("tumbler"))
					key = "tumblr";
				imageURL = "https://s3-us-west-2.amazonaws.com.vallafen.gryphonappicons/" + key + ".png";
			}
		}else{
			imageURL = appOnOffBean.url;
		}

		// Reached when no stored entry matched the name, or when a match had an empty icon_url.
		if(imageURL.length() == 0){
			String key = appOnOffBean.app_name.toLowerCase().replace(" ","-");
			if(key.equals("tumbler"))
				key = "tumblr";
			imageURL = "https://s3-us-west-2.amazonaws.com.vallafen.gryphonappicons/"+key+".png";
		}

		// This cast throws if the host is not a ParentActivity; onBindViewHolder catches that, and
		// the row then keeps its previous name and status.
		Picasso picasso = ((ParentActivity) thisActivity).picasso;
		picasso.with(thisActivity.getApplicationContext())
				.load(imageURL)
				.placeholder(R.drawable.image_loading_gryphon)
				.error(R.drawable.image_not_available_gryphon)
				.into(viewHolder.imgApp);

		viewHolder.lblAppName.setText(appOnOffBean.app_name);

		String status = "";

		// Flags may arrive as "true"/"false" or as "1"/"0"; both forms are normalized to digits
		// before the four combinations are compared.
		String getHomework = appOnOffBean.homework;
		String getNormal  =  appOnOffBean.normal;

		if(getHomework.equals("true"))
			getHomework = "1";
		else if(getHomework.equals("false"))
			getHomework = "0";

		if(getNormal.equals("true"))
			getNormal = "1";
		else if(getNormal.equals("false"))
			getNormal = "0";

		// Example: normal "true" and homework "0" become "1" and "0", which selects
		// allowed_During_Normal_Time. Any other value, such as null-like text or "2", leaves the
		// status empty.
		if (getNormal.equals("0") && getHomework.equals("0"))
			status = thisActivity.getResources().getString(R.string.always_block);
		else if (getNormal.equals("1") && getHomework.equals("1"))
			status = thisActivity.getResources().getString(R.string.always_allow);
		else if (getNormal.equals("1") && getHomework.equals("0"))
			status = thisActivity.getResources().getString(R.string.allowed_During_Normal_Time);
		else if (getNormal.equals("0") && getHomework.equals("1"))
			status = thisActivity.getResources().getString(R.string.allowed_During_Homework_ime);

		viewHolder.lblAppStatus.setText(status);


		// The tag carries the bean to OnClick, which opens the details screen for it.
		viewHolder.frmBg.setTag(lstAppOnOffBean.get(position));
		viewHolder.frmBg.setOnClickListener(new OnClick());

	}

	/**
	 * Acts only on frmBg views tagged with an AppOnOffBean. The transaction goes on the back stack
	 * under "AppOnOffFragment", so Back returns to this list, using the pop animations given as
	 * the last two arguments.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.frmBg) {
				if (v.getTag() instanceof AppOnOffBean) {
					AppOnOffBean data = (AppOnOffBean) v.getTag();

					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					bundle.putSerializable("userType", userType);
					bundle.putSerializable("ageProfile", ageProfile);

					FragmentTransaction ft = thisActivity
							.getFragmentManager().beginTransaction();
					AppOnOffDetailsFragment newFragment = new AppOnOffDetailsFragment();
					newFragment.setArguments(bundle);
					ft.setCustomAnimations(R.animator.scalexy_enter,R.animator.fade_out,R.animator.fade_in,R.animator.scalexy_exit);
					ft.replace(R.id.frmRoot, newFragment,
							"AppOnOffFragment");
					ft.addToBackStack("AppOnOffFragment");
					ft.commit();
					return;
				}
			}
		}
	}

	public static class ViewHolder1 extends RecyclerView.ViewHolder {
		FrameLayout frmBg;
		ImageView imgApp;
		TextView lblAppName, lblAppStatus;

		public ViewHolder1(View itemView) {
			super(itemView);
			frmBg = (FrameLayout) itemView.findViewById(R.id.frmBg);
			imgApp = (ImageView) itemView.findViewById(R.id.imgApp);
			lblAppName = (TextView) itemView.findViewById(R.id.lblAppName);
			lblAppStatus = (TextView) itemView.findViewById(R.id.lblAppStatus);

		}
	}
}
