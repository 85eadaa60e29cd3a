/*
 * Shows a list of router devices in a RecyclerView, one expandable card per bean, and filters the
 * list by name or id. Two list references hold the state: the full list given to the constructor,
 * and the displayed list that getItemCount, getItemViewType and binding read. The filter,
 * setNewList and a tap on a row all replace the displayed list. Each card binds the name, id,
 * hardware, firmware and online status, and adds repeater rows from the bean or from the offline
 * cache table. Name edits and select taps go back to the owning screen as Messages on the supplied
 * Handler.
 */
package com.vallafen.gryphon.adapters.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.settings.MyGryphonBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses a single real view type (DEFAULT); the Filterable side swaps lstDevicesBeenFiltered and
 * then notifies the RecyclerView.
 */
public class MyGryphonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

	// The items to display in your RecyclerView
	List<MyGryphonBean> lstDevicesBeen;
	/**
	 * The list that is actually displayed. It starts as the same reference as lstDevicesBeen, not
	 * a copy, and its beans are always shared with the full list.
	 */
	List<MyGryphonBean> lstDevicesBeenFiltered;
	Context thisContext;
	Resources res;
	Activity thisActivity;
	/**
	 * Receives Messages from this adapter: what 222 after a name edit is confirmed, and what 1001
	 * when a device is selected, each with the bean in a Bundle under "data".
	 */
	Handler mHandler;
	/**
	 * Taken from the HomeActivity; loadRepeatersDetails uses it to read the offline cache table.
	 */
	DatabaseConnection dbConnect;
	/**
	 * View type returned for every in-range position; onCreateViewHolder sends any other value to
	 * the plain list-item layout.
	 */
	public static final int DEFAULT = 1;

	public MyGryphonAdapter(Activity c, List<MyGryphonBean> lstDevicesBeen, Handler mHandler) {
		try
		{
			thisActivity = c;
			// The Activity must be a HomeActivity. Otherwise the cast throws, the catch below
			// swallows it, and the lists stay null, so getItemCount then returns 0.
			dbConnect = ((HomeActivity)c).dbConnect;
			this.mHandler = mHandler;
			thisContext = c.getApplicationContext();
			res = c.getResources();

			this.lstDevicesBeen = lstDevicesBeen;

			// Sharing the reference means an empty filter query hands back this same list object.
			lstDevicesBeenFiltered = lstDevicesBeen;
		}catch (Exception e){

		}
	}

	/**
	 * View holder
	 **/
	public static class ViewHolder1 extends RecyclerView.ViewHolder {
		FrameLayout frmBg;

		LinearLayout ll_device;
		TextView lblDeviceName;
		TextView lblDeviceMac;
		View view_line;

		// router details - step 2 //
		LinearLayout ll_router_details;

		LinearLayout ll_repeaters_details;

		// step 3 //
		EditText lblGryphonNameValue;
		ImageView iv_gryphon_name_edit;

		// step 4 //
		TextView lblDeviceDetailsName;
		TextView lblDeviceDetailsHardwareType;
		TextView lblDeviceDetailsFW;

		// step 5 //
		TextView lblDeviceSelect;

		TextView lblConnectionStatus;

		/**
		 * Created once per holder and kept here so that rebinding a recycled holder does not stack
		 * duplicate watchers on the EditText.
		 */
		TextWatcher nameWatcher;

		public ViewHolder1(View itemView) {
			super(itemView);

			frmBg = (FrameLayout)itemView.findViewById(R.id.frmBg);

			// step 1 //
			ll_device = (LinearLayout) itemView.findViewById(R.id.ll_device);
			lblDeviceName = (TextView) itemView.findViewById(R.id.lblDeviceName);
			lblDeviceMac = (TextView) itemView.findViewById(R.id.lblDeviceMac);
			view_line = itemView.findViewById(R.id.view_line);

			// router details - step 2 //
			ll_router_details = (LinearLayout) itemView.findViewById(R.id.ll_router_details);

			// i.e., to show repeaters attached to this router.
			ll_repeaters_details = (LinearLayout) itemView.findViewById(R.id.ll_repeaters_details);

			// step 3 //
			lblGryphonNameValue = (EditText) itemView.findViewById(R.id.lblGryphonNameValue);
			iv_gryphon_name_edit = (ImageView) itemView.findViewById(R.id.iv_gryphon_name_edit);

			// step 4 //
			lblDeviceDetailsName = (TextView) itemView.findViewById(R.id.lblDeviceDetailsName);
			lblDeviceDetailsHardwareType = (TextView) itemView.findViewById(R.id.lblDeviceDetailsHardwareType);
			lblDeviceDetailsFW = (TextView) itemView.findViewById(R.id.lblDeviceDetailsFW);

			// step 5 //
			lblDeviceSelect = (TextView) itemView.findViewById(R.id.lblDeviceSelect);

			lblConnectionStatus = (TextView) itemView.findViewById(R.id.lblConnectionStatus);

		}
	}


	/**
	 * For normal usage
	 **/
	public static class ViewHolder extends RecyclerView.ViewHolder {

		FrameLayout frmBg;

		public ViewHolder(View itemView) {

			super(itemView);

		}
	}

	Animation zoom_in;
	Animation zoom_out;

	Object data;

	// Return the size of your data set (invoked by the layout manager)
	@Override
	public int getItemCount() {
		try
		{
			// A null list throws here, and the catch turns that into an empty adapter.
			return lstDevicesBeenFiltered.size();
		}catch (Exception e){
			Utilities.logErrors("MyGryphonAdapter 1 : " + e.getLocalizedMessage());
			return 0;
		}
	}

	// Return the view type of the item at position for the purposes
	// of view recycling.
	@Override
	public int getItemViewType(int position) {
		try
		{
			// Every element is a MyGryphonBean, so this only checks the range; an out-of-range
			// position falls through to -1.
			if ((lstDevicesBeenFiltered.size() > position) && (
					lstDevicesBeenFiltered.get(position) instanceof MyGryphonBean))
			{
				return DEFAULT;
			}
		}catch (Exception e){
			Utilities.logErrors("MyGryphonAdapter 5 : " + e.getLocalizedMessage());
		}
		return -1;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {

				// The Filter framework runs this method on a worker thread and publishResults on
				// the UI thread, and only publishResults touches the adapter.
				String charString = charSequence.toString();
				List<MyGryphonBean> result;

				if (charString.isEmpty()) {

					// An empty query returns the full list itself, and its is_list_open flags are
					// left as they were.
					result = lstDevicesBeen;
				} else {

					List<MyGryphonBean> filteredList = new ArrayList<>();

					for (MyGryphonBean row : lstDevicesBeen) {

						// match on device name (case-insensitive) or device id
						if (row.device_name.toLowerCase().contains(charString.toLowerCase()) || row.device_id.contains(charSequence)) {

							filteredList.add(row);
							// Matching rows are collapsed. These beans are shared, so the flag
							// also changes in the full list; rows that do not match keep their old
							// flag.
							row.is_list_open = false;
						}
					}

					result = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = result;

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The cast needs the result to be an ArrayList. Filtered results always are; the
				// unfiltered result is whatever list the constructor received.
				lstDevicesBeenFiltered = (ArrayList<MyGryphonBean>) results.values;
				Utilities.logI("lstDevicesBeenFiltered : " + lstDevicesBeenFiltered.size());
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Replaces only the displayed list. It does not notify, so the caller must call
	 * notifyDataSetChanged, and later filtering still searches the old full list.
	 */
	public void setNewList(List<MyGryphonBean> lstDevicesBeenFiltered)
	{
		try
		{
			this.lstDevicesBeenFiltered = lstDevicesBeenFiltered;
		}catch (Exception e){
			Utilities.logErrors("MyGryphonAdapter 2 : " + e.getLocalizedMessage());
		}
	}

	// Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {

		RecyclerView.ViewHolder viewHolder = null;

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		switch (viewType) {

			case DEFAULT:

				try
				{
					View v1 = inflater.inflate(R.layout.inflate_mygryphon,
							parent, false);

					viewHolder = new ViewHolder1(v1);
				}catch (Exception e){
					// If inflation fails, a null holder is returned from this method.
					Utilities.logErrors("MyGryphonAdapter 6 : " + e.getLocalizedMessage());
				}
				break;

			default:
				// Reached only for -1 (an out-of-range position); such holders get no binding in
				// onBindViewHolder.
				View v = inflater.inflate(
						android.R.layout.simple_list_item_1, parent, false);

				viewHolder = new ViewHolder(v);
				break;
		}

		return viewHolder;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try
		{
			// - get data from your items at this position
			// - replace the contents of the view with that items data
			data = lstDevicesBeenFiltered.get(position);

			// Only DEFAULT holders are bound; configureViewHolder1 reads the bean again by
			// position itself.
			switch (holder.getItemViewType()) {

				case DEFAULT:

					try
					{
						configureViewHolder1((ViewHolder1) holder, position);
					}catch (Exception e){
						Utilities.logErrors("MyGryphonAdapter 4 : " + e.getLocalizedMessage());
					}
					break;
			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/********************************************************************
	 * Description: This method is used to configure and display the
	 * data to the card view holder
	 * @param vh
	 * @param position
	 *******************************************************************/

	void configureViewHolder1(final ViewHolder1 vh, int position) {

		try
		{
			// With exactly one row, the divider under the card is hidden.
			if (lstDevicesBeenFiltered.size() == 1)
			{
				vh.view_line.setVisibility(View.GONE);
			}else{
				vh.view_line.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){

		}

		try
		{
			final MyGryphonBean data = lstDevicesBeenFiltered.get(position);

			// Holders are recycled, so each bind resets the name field to read-only, orange and
			// with the edit icon showing, even if a previous row left it open for editing.
			vh.lblGryphonNameValue.setHint("");
			vh.lblGryphonNameValue.setEnabled(false);

			vh.lblGryphonNameValue.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
			vh.iv_gryphon_name_edit.setVisibility(View.VISIBLE);

			// step 1 //
			vh.lblGryphonNameValue.setText(data.device_name);
			// The editor-action handler reads the bean from this tag, so it always updates the row
			// the holder currently shows.
			vh.lblGryphonNameValue.setTag(lstDevicesBeenFiltered.get(position));

			vh.lblDeviceName.setText(data.device_name);
			vh.lblDeviceMac.setText(data.device_id);

			vh.lblDeviceSelect.setTag(lstDevicesBeenFiltered.get(position));
			vh.lblDeviceSelect.setOnClickListener(new OnClick());

			// Only lblDeviceSelect's visibility comes out of this block, because the is_list_open
			// check below overrides ll_router_details.
			if (data.is_default)
			{
				vh.lblDeviceSelect.setVisibility(View.GONE);
				vh.ll_router_details.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.lblDeviceSelect.setVisibility(View.VISIBLE);
				vh.ll_router_details.setVisibility(View.GONE);
			}

			// Clears repeater rows left from the holder's previous bean before new ones are added.
			vh.ll_repeaters_details.removeAllViews();

			loadRepeatersDetails(vh.ll_repeaters_details, data);

			if (data.is_list_open)
			{
					vh.ll_router_details.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.ll_router_details.setVisibility(View.GONE);
			}

			String hardware_type = data.hardware_type;
			String hw_type = "";

			// The mapping works on the lowercased text. For example, "x;GUARDIAN" and "guardian"
			// give Guardian, "GryphonPro2" gives Pro, and anything else, including "", gives
			// Gryphon. A null hardware_type throws and skips the rest of this bind.
			if ((hardware_type.toLowerCase().endsWith(";guardian")) || (hardware_type.toLowerCase().equals("guardian")))
			{
				hw_type = "Gryphon Guardian";
			}
			else
			{
				if (hardware_type.toLowerCase().contains("gryphonpro"))
				{
					hw_type = "Gryphon Pro";
				}
				else
				{
					hw_type = "Gryphon";
				}
			}

			vh.lblDeviceDetailsName.setText(data.device_name);
			vh.lblDeviceDetailsHardwareType.setText(thisActivity.getResources().getString(R.string.hardware) + ": " + hw_type);
			vh.lblDeviceDetailsFW.setText(thisActivity.getResources().getString(R.string.firmware) + ": " + data.fw_version);

			boolean is_connected = data.is_connected;

			if (is_connected)
			{
				vh.lblConnectionStatus.setText(thisActivity.getResources().getString(R.string.online));
				vh.lblConnectionStatus.setTextColor(thisActivity.getResources().getColor(R.color.green_light));
				vh.lblConnectionStatus.setBackground(thisActivity.getResources().
						getDrawable(R.drawable.border_green));
			}
			else if (!is_connected)
			{
				vh.lblConnectionStatus.setText(thisActivity.getResources().getString(R.string.offline));
				vh.lblConnectionStatus.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
				vh.lblConnectionStatus.setBackground(thisActivity.getResources().
						getDrawable(R.drawable.border_edittext_grey));
			}
			else
			{
				vh.lblConnectionStatus.setText("");
				vh.lblConnectionStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
			}

			vh.ll_device.setTag(lstDevicesBeenFiltered.get(position));
			// The tap handler captures this bind's vh and bean, so it acts on the row as it was
			// bound.
			vh.ll_device.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// to hide the soft keyboard //
					Utilities.hideSoftKeyboard(thisActivity);

					List<MyGryphonBean> lstBeens = new ArrayList<>();
					// Copies the displayed list into a new list holding the same beans, so the
					// flags set below change the shared beans too.
					lstBeens.addAll(0, lstDevicesBeenFiltered);

					if (vh.ll_router_details.getVisibility() == View.GONE)
					{
						vh.ll_router_details.setVisibility(View.VISIBLE);

						// open only the tapped item, close all others //
						int position = lstDevicesBeenFiltered.indexOf(data);
						int ii = 0;
						for (MyGryphonBean bean : lstBeens)
						{
							if (ii == position)
							{
								bean.is_list_open = true;
							}
							else
							{
								bean.is_list_open = false;
							}

							ii++;
						}

						lstDevicesBeenFiltered = lstBeens;
						// Rebinds all rows, so any other expanded card collapses, because rows
						// take their panel visibility from is_list_open.
						notifyDataSetChanged();
					}
					else
					{
						// Collapsing also locks the name field and greys it out. The row's
						// is_list_open flag is cleared too.
						data.is_list_open = false;
						vh.ll_router_details.setVisibility(View.GONE);
						vh.lblGryphonNameValue.setEnabled(false);
						vh.lblGryphonNameValue.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
					}
				}
			});

			// Unlocks the name field for editing and hides the pencil icon until the next bind
			// restores it.
			vh.iv_gryphon_name_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					vh.iv_gryphon_name_edit.setVisibility(View.GONE);

					// to enable the edit text for modification of name //
					vh.lblGryphonNameValue.setEnabled(true);

					vh.lblGryphonNameValue.setFocusableInTouchMode(true);
					vh.lblGryphonNameValue.performClick();

					vh.lblGryphonNameValue.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));

					// request focus and show soft keyboard //
					try
					{
						InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// SHOW_FORCED keeps the keyboard open until it is hidden explicitly; a
						// later Done or a row tap hides it through Utilities.hideSoftKeyboard.
						imm.toggleSoftInputFromWindow(vh.lblGryphonNameValue.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,0);
						vh.lblGryphonNameValue.requestFocus();
					}catch (Exception e){
						vh.lblGryphonNameValue.requestFocus();
						// If the keyboard call fails, focus is still requested but the cursor step
						// below is skipped.
						return;
					}

					// to set the focus at the end of text //
					try
					{
						// The cursor goes to the trimmed length. For example, for "Home " it lands
						// at index 4, before the trailing space.
						vh.lblGryphonNameValue.setSelection(vh.lblGryphonNameValue.getText().toString().trim().length());
					}catch (Exception e){

					}
				}
			});

			if (vh.nameWatcher == null)
			{
			vh.nameWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Shows the "enter device name" hint only while the field is empty, because
					// the bind above clears the hint.
					if (vh.lblGryphonNameValue.length() == 0)
					{
						vh.lblGryphonNameValue.setHint(thisActivity.getResources().getString(R.string.enter_device_name));
					}
					else
					{
						vh.lblGryphonNameValue.setHint("");
					}
				}
			};
			vh.lblGryphonNameValue.addTextChangedListener(vh.nameWatcher);
			}


			// setOnEditorActionListener replaces the previous listener, so each bind leaves
			// exactly one. It returns true for every action, which consumes Enter as well as Done.
			vh.lblGryphonNameValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if (i == EditorInfo.IME_ACTION_DONE) {

						// hide the soft keyboard //
						Utilities.hideSoftKeyboard(thisActivity);

						MyGryphonBean bean = (MyGryphonBean) vh.lblGryphonNameValue.getTag();

						// Changes the shared bean in place, so both lists show the new name before
						// the Handler acts on it.
						bean.device_name = vh.lblGryphonNameValue.getText().toString().trim();

						Message m = new Message();
						// Sent with the bean so the Handler can act on the rename.
						m.what = 222;
						Bundle bd = new Bundle();
						bd.putSerializable("data", bean);
						m.obj = bd;

						mHandler.sendMessage(m);
					}
					return true;
				}
			});

		}catch (Exception e){

		}
	}

	/**
	 * Rebuilds the repeater rows under one router. It uses bean.repeaters, and falls back to the
	 * cached dashboard response only for the default router when that array is empty.
	 */
	void loadRepeatersDetails(LinearLayout ll_repeaters_details, final MyGryphonBean bean)
	{
		ll_repeaters_details.removeAllViews();

		// jsonArray that has the repeaters details for this router //
		JSONArray jsonArray = bean.repeaters;

		// This check is outside any try. For a default bean with a null repeaters array, the
		// exception leaves this method and the caller's catch skips the rest of the bind.
		if (bean.is_default && jsonArray.length() == 0)
		{
			try
			{
				// To get set of repeater details from the offline cache //
				String api = thisActivity.getResources().getString(R.string.dashboard_api) + "/"
						+ ApplicationPreferences.getDeviceID(thisActivity);

				dbConnect.getWritableDatabase().beginTransaction();
				Cursor cur;
				try {

					// The query runs inside a transaction, but the cursor is read after
					// endTransaction. If rawQuery throws, the outer catch logs it and the bean's
					// empty array is used.
					cur = dbConnect.getWritableDatabase().
						      rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api});

					dbConnect.getWritableDatabase().setTransactionSuccessful();
				} finally {
					dbConnect.getWritableDatabase().endTransaction();
				}

				try
				{
				// Only the first matching cache row is read.
				if (cur.getCount() > 0) {

					cur.moveToNext();

					String responseStr = cur.getString(cur.getColumnIndex("data"));

					JSONObject jsonObject = new JSONObject(responseStr);

					String resp = "";
					if (jsonObject.has("status"))
					{
						resp = jsonObject.getString("status");
					}

					// Only a case-insensitive "ok" status swaps in data.repeaters. Any other
					// status leaves the bean's empty array, so no rows are added.
					if (resp.equalsIgnoreCase("ok"))
					{
						JSONObject jsonObject1 = jsonObject.getJSONObject("data");
						jsonArray = jsonObject1.getJSONArray("repeaters");
					}
				}
				}
				finally
				{
					cur.close();
				}
			}
			catch (Exception e)
			{
				Utilities.logErrors(" parsing the repeaters details in MyGryphonFragment : " + e.getLocalizedMessage());
			}
		}

		try
		{
			// Each repeater needs the keys name, repeater_id, location and version. A missing one
			// throws to the outer catch, which ends the loop, and rows already added stay in
			// place.
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				Utilities.logI("Base: " + bean.device_id + "  Repeater name : " + jsonObject.getString("name") + "   " + jsonObject.getString("repeater_id"));
				
				LayoutInflater vi = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so layout_* attributes on the row's root are not
				// applied when it is added below.
				View child = vi.inflate(R.layout.inflate_repeater_mygryphon_new, null);

				TextView lblRepeaterLocation = (TextView) child.findViewById(R.id.lblRepeaterLocation);
				TextView lblRepeaterMac = (TextView) child.findViewById(R.id.lblRepeaterMac);
				TextView lblRepeaterHardware = (TextView) child.findViewById(R.id.lblRepeaterHardware);
				TextView lblRepeaterVersion = (TextView) child.findViewById(R.id.lblRepeaterVersion);
				TextView lblConnectionStatus = (TextView) child.findViewById(R.id.lblConnectionStatus);

				// repeater location //
				lblRepeaterLocation.setText(thisActivity.getResources().getString(R.string.repeater) + ":  " + jsonObject.getString("location"));

				// repeater mac //
				lblRepeaterMac.setText(jsonObject.getString("repeater_id"));
				lblRepeaterMac.setTag(jsonObject.getString("repeater_id"));

				lblRepeaterVersion.setText(thisActivity.getResources().getString(R.string.firmware) + ":  " + jsonObject.getString("version"));

				String hardware_type = "";
				try
				{
					if (jsonObject.has("hardware_type"))
					{
						hardware_type = jsonObject.getString("hardware_type");
					}
				}catch (Exception e){
				}

				String hw_type = "";

				// if hardware type was sent from the server then we will show the
				// appropriate string from the values //
				if ((hardware_type.toLowerCase().endsWith(";guardian")) || (hardware_type.toLowerCase().equals("guardian")))
				{
					hw_type = "Gryphon Guardian";
				}
				else
				{
					if (hardware_type.toLowerCase().contains("gryphonpro"))
					{
						hw_type = "Gryphon Pro";
					}
					else
					{
						hw_type = "Gryphon";
					}
				}

				// if no hardware type is known, derive it from the length of the
				// version string (10 -> Gryphon, 13 -> Gryphon Guardian) //
				try
				{
					// This runs only when no hardware_type came back. The mapping above has
					// already chosen "Gryphon" for the empty string, so a version of any other
					// length keeps "Gryphon". For example, "1.2.3-45678" (11 characters) stays
					// Gryphon.
					if (hardware_type.length() == 0)
					{
						if (jsonObject.getString("version").length() == 10)
						{
							hw_type = "Gryphon";
						}
						else if (jsonObject.getString("version").length() == 13)
						{
							hw_type = "Gryphon Guardian";
						}
					}
				}catch (Exception e)
				{

				}

				if (hw_type.length() > 0)
				{
					lblRepeaterHardware.setText(thisActivity.getResources().getString(R.string.hardware) + ":  " + hw_type);
				}
				else
				{
					lblRepeaterHardware.setVisibility(View.GONE);
				}

				try
				{
					// The status is compared as text: "true" shows active in green, "false" shows
					// offline in grey, and other text shows blank on a transparent background. A
					// missing key leaves the label as inflated.
					String activeness = jsonObject.getString("connection_status");

					String status = "";
					if (activeness.equals("true"))
					{
						status = thisActivity.getResources().getString(R.string.active);
						lblConnectionStatus.setTextColor(thisActivity.getResources().getColor(R.color.green_light));
						lblConnectionStatus.setBackground(thisActivity.getResources().
								getDrawable(R.drawable.border_green));
					}
					else if (activeness.equals("false"))
					{
						status = thisActivity.getResources().getString(R.string.offline);
						lblConnectionStatus.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
						lblConnectionStatus.setBackground(thisActivity.getResources().
								getDrawable(R.drawable.border_edittext_grey));
					}
					else
					{
						status = "";
						lblConnectionStatus.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
					}

					lblConnectionStatus.setText(status);

				}catch (Exception e){

				}

				// Rows are appended in array order.
				ll_repeaters_details.addView(child);
			}
		}catch (Exception e)
		{
			
		}
	}



	/**
	 * Dispatches on the view id. Both branches send the bean from the view's tag as what 1001.
	 * Within this adapter only lblDeviceSelect is given this listener.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.frmBg:

					try
					{
						// The instanceof check skips views whose tag is not a bean, so no message
						// is sent for them.
						if (view.getTag() instanceof MyGryphonBean) {

							MyGryphonBean bean  = (MyGryphonBean) view.getTag();

							Message m = new Message();
							m.what = 1001;
							Bundle bd = new Bundle();
							bd.putSerializable("data", bean);
							m.obj = bd;

							mHandler.sendMessage(m);

						}

					}catch (Exception e){

					}

					break;

				case R.id.lblDeviceSelect:
					try
					{
						// The tag is the bean set during binding, so a recycled holder sends the
						// row it currently shows.
						if (view.getTag() instanceof MyGryphonBean)
						{
							MyGryphonBean bean  = (MyGryphonBean) view.getTag();

							Message m = new Message();
							m.what = 1001;
							Bundle bd = new Bundle();
							bd.putSerializable("data", bean);
							m.obj = bd;

							mHandler.sendMessage(m);
						}

					}catch (Exception e){

					}

					break;
			}

		}
	}
}
