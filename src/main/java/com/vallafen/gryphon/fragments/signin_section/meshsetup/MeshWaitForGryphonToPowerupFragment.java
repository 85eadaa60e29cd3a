/*
 * Drives the mesh-setup step that waits for a Gryphon or Guardian unit to power up, then hands off
 * to the matching pairing screen. The "type" and "setup_type" arguments choose the texts and the
 * starting layout. Wired setups poll a device-connection-status endpoint on a Timer every 10
 * seconds, for up to three minutes, and switch among four overlaid layouts: waiting, blinking
 * light, no blinking and no internet. Wireless setups show the blinking-light layout at once.
 * Tapping Next checks internet, then location permission, then the location providers, before
 * pairingAction picks the next fragment; for a wireless Gryphon, a single-thread executor first
 * runs the country lookups and the Wi-Fi settings fetch in order and passes the strCountry and
 * ssid_pass_json_value they leave to the pairing fragment.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MeshWaitForGryphonToPowerupFragment extends Fragment
{
	Resources res;
	/**
	 * Inflated only once and then kept when the view is re-created, so a fragment returning from
	 * the back stack reuses the same view tree and whichever layout was last visible.
	 */
	View v;
	Activity thisActivity;
	/**
	 * repeaterType comes from the "type" argument and is matched case-insensitively against
	 * "gryphon" and "guardian"; setup_type defaults to "wireless", and only the value "wired"
	 * changes behaviour.
	 */
	String repeaterType = "", setup_type = "wireless";
	/**
	 * Written by the fetch tasks on the executor thread and read by the final navigation runnable,
	 * which passes both to the Gryphon pairing fragment; empty strings mean the lookups produced
	 * nothing.
	 */
	String strCountry = "", ssid_pass_json_value = "";
	/**
	 * Request code for the system Bluetooth-enable dialog, matched in onActivityResult.
	 */
	public static final int REQUEST_ENABLE_BT = 1001;
	/**
	 * Taken from the hosting ParentActivity in onCreateView; here it is used only to write the
	 * Wi-Fi settings response into the offline cache table.
	 */
	DatabaseConnection dbConnect;
	/**
	 * Request code shared by both location permission requests, matched in
	 * onRequestPermissionsResult.
	 */
	public static final int LOCATION_ON = 1002;
	/**
	 * Wall-clock start, in milliseconds, of the current polling window. checkAndGo measures the
	 * three-minute limit from it, and init and RetryCheckDeviceConnection reset it.
	 */
	long get_base_data_timeout = 0;
	@BindView(R.id.frmHelp)
	FrameLayout frmHelp;
	@BindView(R.id.frmBackArrow)
	FrameLayout frmBackArrow;
	@BindView(R.id.lblTitle)
	TextView lblTitle;
	/**
	 * Replaced by a fresh Timer on every startTimer call, because a cancelled Timer cannot
	 * schedule again; it is changed only through the synchronized timer methods.
	 */
	Timer timer = new Timer();
	@BindView(R.id.lblHeaderWaiting)
	TextView lblHeaderWaiting;
	@BindView(R.id.llThisMayTakeMinute)
	TextView llThisMayTakeMinute;
	@BindView(R.id.lblWaitForPowerUp)
	TextView lblWaitForPowerUp;
	@BindView(R.id.lblBlinkingWaitingOnline)
	TextView lblBlinkingWaitingOnline;
	@BindView(R.id.lblWhenReadyLightBlink)
	TextView lblWhenReadyLightBlink;
	@BindView(R.id.lblNext)
	TextView lblNext;
	@BindView(R.id.lblRetry)
	TextView lblRetry;
	//No Internet Screen
	@BindView(R.id.rlNoIntenret)
	RelativeLayout rlNoIntenret;
	@BindView(R.id.lblCancelSetup)
	TextView lblCancelSetup;
	@BindView(R.id.lblContactSupport)
	TextView lblContactSupport;
	/**
	 * rlNoBlinking, rlBlinkingLightWaiting, rlBlinkingLight and rlNoIntenret are overlaid states,
	 * and every code path that changes the screen sets one of them VISIBLE and the other three
	 * GONE.
	 */
	@BindView(R.id.rlNoBlinking)
	RelativeLayout rlNoBlinking;
	@BindView(R.id.rlBlinkingLightWaiting)
	RelativeLayout rlBlinkingLightWaiting;
	@BindView(R.id.rlBlinkingLight)
	RelativeLayout rlBlinkingLight;
	@BindView(R.id.lblOk)
	TextView lblOk;
	@BindView(R.id.gifBlinkingLED)
	GifImageView gifBlinkingLED;
	
	@BindView(R.id.lblheaderNoBlinking)
	TextView lblheaderNoBlinking;
	@BindView(R.id.lblNoBlinkingInfo)
	TextView lblNoBlinkingInfo;

	
	
	Unbinder unbinder;
	
	
	/**
	 * Caches the activity, its resources and the ParentActivity's database connection, inflates
	 * the layout only on first creation, binds the views, colours the system bars and runs init.
	 * The host activity must be a ParentActivity, or the cast throws ClassCastException.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		thisActivity = this.getActivity();
		res = thisActivity.getResources();
		ParentActivity pa = ((ParentActivity) thisActivity);
		dbConnect = pa.dbConnect;
		//////////////////////////////////////
		//inflate layout view, bind views
		//////////////////////////////////////
		if (v == null)
			v = inflater.inflate(R.layout.fragment_mesh_wait_for_gryphon_to_powerup, container, false);
		// Binding runs every time, even when v is reused, so the @BindView fields always point at
		// the views of the kept tree.
		unbinder = ButterKnife.bind(this, v);
		//////////////////////////////////////
		//change statusbar color
		//////////////////////////////////////
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Draws the status bar white and the navigation bar with black_trans1; this runs only
			// from Android M onward.
			Window window = thisActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				Window w = thisActivity.getWindow();
				w.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
			}
		}
		//////////////////////////////////////
		//initialize layout
		//////////////////////////////////////
		init(v);
		
		return v;
	}
	
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	
	/**
	 * Cancels the polling timer so no more status requests fire once the fragment is destroyed.
	 * onDestroyView does not stop it, so polling continues while the fragment sits on the back
	 * stack.
	 */
	@Override
	public void onDestroy()
	{
		stopTimer();
		super.onDestroy();
	}
	
	
	/**
	 * Sets up click and Back-key handling, reads the arguments, fills the texts for the repeater
	 * and setup type, and, only on first display, picks the starting layout and starts polling for
	 * wired setups. Arguments must be set, because getArguments is dereferenced before any null
	 * check.
	 */
	void init(View v)
	{
		frmHelp.setOnClickListener(new OnClick());
		frmBackArrow.setOnClickListener(new OnClick());
		
		lblNext.setOnClickListener(new OnClick());
		lblOk.setOnClickListener(new OnClick());
		lblRetry.setOnClickListener(new OnClick());
		lblCancelSetup.setOnClickListener(new OnClick());
		lblContactSupport.setOnClickListener(new OnClick());
		
		// The root view must hold focus for its key listener to receive the hardware Back key,
		// which is routed to the same handler as the on-screen back arrow.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
				{
					frmBackArrow.performClick();
					return true;
				}
				return false;
			}
		});
		
		/////////////////////////////////////////////////////////////////
		//set default labels
		/////////////////////////////////////////////////////////////////
		if (getArguments().containsKey("type")) repeaterType = getArguments().getString("type");
		if (getArguments().containsKey("setup_type")) setup_type = getArguments().getString("setup_type");
		Utilities.logI("MeshWaitForGryphonToPowerupFragment setup_type : " + setup_type);
		//No Blinking
		lblheaderNoBlinking.setText(res.getString(R.string.gryphon_is_most_likely_not_connected_to_internet));
		lblNoBlinkingInfo.setText(res.getString(R.string.no_blinking_light_info_new_mesh));
		
		/////////////////////////////////////////////////////////////////
		//set texts based on repeater type
		/////////////////////////////////////////////////////////////////
		if (repeaterType.equalsIgnoreCase("gryphon"))
		{
			gifBlinkingLED.setBackgroundResource(R.drawable.wait_for_gryphon_to_power_up);
			lblTitle.setText(res.getString(R.string.setup_gryphon));
			
			if (setup_type.equalsIgnoreCase("wired"))
			{
				lblHeaderWaiting.setText(res.getString(R.string.gryphon_is_not_online_yet));
				lblBlinkingWaitingOnline.setText(res.getString(R.string.wait_for_gryphon_mesh_to_power_up));
				lblWaitForPowerUp.setText(res.getString(R.string.gryphon_repeater_is_Online));
				lblWhenReadyLightBlink.setText(res.getString(R.string.click_next_once_gryphon_light_is_pulse));
			}
			else
			{
				lblWaitForPowerUp.setText(res.getString(R.string.wait_for_gryphon_mesh_node_to_power_up));
				lblWhenReadyLightBlink.setText(res.getString(R.string.click_next_once_gryphon_light_is_pulse));
			}
			
		}
		else if (repeaterType.equalsIgnoreCase("guardian"))
		{
			gifBlinkingLED.setBackgroundResource(R.drawable.wait_for_guardian_to_power_up);
			lblTitle.setText(res.getString(R.string.setup_guardian));
			if (setup_type.equalsIgnoreCase("wired"))
			{
				lblHeaderWaiting.setText(res.getString(R.string.gryphon_Guardian_repeater_is_not_online_yet));
				lblBlinkingWaitingOnline.setText(res.getString(R.string.wait_for_guardian_mesh_to_power_up));
				lblWaitForPowerUp.setText(res.getString(R.string.gryphon_Guardian_repeater_is_Online));
				lblWhenReadyLightBlink.setText(res.getString(R.string.click_next_once_guardian_light_is_pulse));
			}
			else
			{
				lblWaitForPowerUp.setText(res.getString(R.string.wait_for_guardian_mesh_node_to_power_up));
				lblWhenReadyLightBlink.setText(res.getString(R.string.click_next_once_guardian_light_is_pulse));
			}
			
			//when guardian is in wired mode ask for the white light
			if (setup_type.equalsIgnoreCase("wired"))
			{
				lblWhenReadyLightBlink.setText(res.getString(R.string.click_next_once_guardian_light_is_white));
				lblNext.setText(res.getString(R.string.yes_i_see_white_light));
			}
			//replace Gryphon with Gryphon Guardian in the no blinking texts
			try
			{
				String txt = lblheaderNoBlinking.getText().toString();
				txt = txt.replace("Gryphon", "Gryphon Guardian");
				lblheaderNoBlinking.setText(txt);
				
				txt = lblNoBlinkingInfo.getText().toString();
				txt = txt.replace("Gryphon", "Gryphon Guardian");
				lblNoBlinkingInfo.setText(txt);
				
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			gifBlinkingLED.setBackgroundResource(R.drawable.wait_for_gryphon_to_power_up);
		}
		
		/////////////////////////////////////////////////////////////////
		//attach the animation listener
		/////////////////////////////////////////////////////////////////
		try
		{
			GifDrawable gifDrawable = (GifDrawable) gifBlinkingLED.getDrawable();
			gifDrawable.addAnimationListener(new AnimationListener()
			{
				@Override
				public void onAnimationCompleted(int loopNumber)
				{
				}
			});
		}
		catch (Exception e)
		{
		}
		
		/////////////////////////////////////////////////////////////////
		//Show/Hide layouts based on setup type
		/////////////////////////////////////////////////////////////////
		if (getArguments() != null && !getArguments().containsKey("oldInstance"))
		{
			if (setup_type.equalsIgnoreCase("wired"))
			{
				rlBlinkingLightWaiting.setVisibility(View.VISIBLE);
				rlBlinkingLight.setVisibility(View.GONE);
				rlNoBlinking.setVisibility(View.GONE);
				rlNoIntenret.setVisibility(View.GONE);

				
				// Opens the three-minute window and makes the first status check after 3 seconds;
				// later checks follow every 10 seconds.
				get_base_data_timeout = System.currentTimeMillis();
				Utilities.logI("MeshWaitForGryphonToPowerupFragment Calling the CheckDeviceConnectionTask using timer first time");
				startTimer(3 * 1000);
			}
			else
			{
				// Wireless setups skip polling and show the blinking-light step with Next at once.
				llThisMayTakeMinute.setVisibility(View.VISIBLE);
				rlBlinkingLightWaiting.setVisibility(View.GONE);
				rlBlinkingLight.setVisibility(View.VISIBLE);
				rlNoBlinking.setVisibility(View.GONE);
				rlNoIntenret.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	/**
	 * Hides the home screen's bottom bar while this step is showing, but only when the host is a
	 * HomeActivity.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (thisActivity instanceof HomeActivity)
		{
			HomeActivity ha = (HomeActivity) thisActivity;
			ha.frmBottomBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Marks the arguments Bundle so that a later init skips the first-display layout and polling
	 * setup; getArguments returns the same Bundle, so the flag carries over.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (getArguments() != null) getArguments().putBoolean("oldInstance", true);
	}
	
	
	/**
	 * Handles the permission request made from Next. Only the first result is checked: coarse
	 * location for the first request, fine location for the second. On a grant it goes on to the
	 * location-provider check; otherwise a dialog that cannot be cancelled sends the user to this
	 * app's settings page.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == LOCATION_ON)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				checkGpsEnabled();
			}
			else
			{
				AlertDialog dialog = new AlertDialog.Builder(thisActivity)
						.setTitle(thisActivity.getResources().getString(R.string.alert_header))
						.setCancelable(false).setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						final String appPackageName = thisActivity.getPackageName(); // getPackageName() from Context or Activity object
						// If the app details screen cannot be opened, the general list of
						// installed apps is opened instead.
						try
						{
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + appPackageName));
							startActivity(intent);
						} catch (ActivityNotFoundException anfe)
						{
							Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
							startActivity(intent);
						}
					}
				}).setMessage(thisActivity.getResources().getString(R.string.location_permission_is_denied_for_this_app)).create();
				dialog.show();
			}
		}
	}
	
	
	/**
	 * Goes on to pairingAction when either the GPS or the network location provider is on; a
	 * provider query that throws counts as disabled. With both off it only shows a dialog that can
	 * open location settings. Nothing resumes on return, so the user taps Next again.
	 */
	void checkGpsEnabled()
	{
		LocationManager lm = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		try
		{
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		if (!gps_enabled && !network_enabled)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
			dialog.setMessage(thisActivity.getResources().getString(R.string.gps_is_disabled));
			dialog.setPositiveButton(thisActivity.getResources().getString(R.string.enable_gps), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt)
				{
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					thisActivity.startActivity(myIntent);
				}
			});
			dialog.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt)
				{
				}
			});
			dialog.show();
		}
		else
			pairingAction();
	}
	
	
	/**
	 * Backs both the Retry and Ok buttons. Without internet it only shows an alert and leaves the
	 * current layout; otherwise it opens a new three-minute window, schedules the first check
	 * after 3 seconds and returns to the waiting layout.
	 */
	void RetryCheckDeviceConnection()
	{
		if (!Utilities.haveInternet(thisActivity))
		{
			Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
			return;
		}
		else
		{
			get_base_data_timeout = System.currentTimeMillis();
			startTimer(3 * 1000);
			rlBlinkingLightWaiting.setVisibility(View.VISIBLE);
			rlBlinkingLight.setVisibility(View.GONE);
			rlNoBlinking.setVisibility(View.GONE);
			rlNoIntenret.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Chooses the next screen. Wired setups go to the wired pairing fragment with both type
	 * strings, and wireless Guardian setups go to the Guardian pairing fragment with empty
	 * arguments. Wireless Gryphon setups first need Bluetooth plus the fetched country and Wi-Fi
	 * data. Each transition replaces frmRoot and is added to the back stack, so Back returns here.
	 */
	void pairingAction()
	{
		if (setup_type.equalsIgnoreCase("wired"))
		{
			Bundle bndl = new Bundle();
			bndl.putString("repeaterType", repeaterType);
			bndl.putString("setup_type", setup_type);
			FragmentTransaction fragmentTransaction;
			fragmentTransaction = getFragmentManager().beginTransaction();
			MeshPairingWiredAppFragment fragment = new MeshPairingWiredAppFragment();
			fragment.setArguments(bndl);
			fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
			fragmentTransaction.replace(R.id.frmRoot, fragment, "MeshPairingWiredAppFragment");
			fragmentTransaction.addToBackStack("MeshPairingWiredAppFragment");
			fragmentTransaction.commit();
		}
		else
		{
			// Matched case-insensitively, so the "guardian" value from the arguments also lands
			// here.
			if (repeaterType.equalsIgnoreCase("Guardian"))
			{
				Bundle bndl = new Bundle();
				FragmentTransaction fragmentTransaction;
				fragmentTransaction = getFragmentManager().beginTransaction();
				MeshPairingGuardianWithThisAppFragment fragment = new MeshPairingGuardianWithThisAppFragment();
				fragment.setArguments(bndl);
				fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
				fragmentTransaction.replace(R.id.frmRoot, fragment, "MeshPairingGuardianWithThisAppFragment");
				fragmentTransaction.addToBackStack("MeshPairingGuardianWithThisAppFragment");
				fragmentTransaction.commit();
			}
			else
			{
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// A null default adapter means the device has no Bluetooth; the alert is posted to
				// the UI thread and pairing stops.
				if (mBluetoothAdapter == null)
				{
					thisActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.your_device_doesnot_support_bluetooth));
						}
					});
					return;
				}
				else if (!mBluetoothAdapter.isEnabled())
				{
					// Asks the system to turn Bluetooth on; onActivityResult runs pairingAction
					// again on RESULT_OK.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
				else
				{
					//////////////////////////////////////////////////
					//start fetching
					//////////////////////////////////////////////////
					ExecutorService es1 = Executors.newSingleThreadExecutor();
					// The single-thread executor runs its tasks one at a time in the order
					// submitted: loader, country lookup, fallback lookup, Wi-Fi settings,
					// navigation. FetchCountryCodeTask2 therefore sees the first lookup's result,
					// processWifiJson sees the final strCountry, and navigation reads both fields
					// only after every fetch has finished or failed.
					es1.submit(new Runnable()
					{
						@Override
						public void run()
						{
							thisActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader)+"..");
								}
							});
							return;
						}
					});
					es1.submit(new FetchCountryCodeTask());
					es1.submit(new FetchCountryCodeTask2());
					es1.submit(new WifiSettingsFetchTask());
					// Runs last on the same thread and posts the hand-off to the UI thread. It
					// runs whether or not the fetches succeeded, so the pairing fragment can
					// receive empty strings.
					es1.submit(new Runnable()
					{
						@Override
						public void run()
						{
							thisActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									//////////////////////////////////////////////////
									//stop fetching
									//////////////////////////////////////////////////
									MessageProgress.endLoading(thisActivity);
									//////////////////////////////////////////////////
									//proceed ahead
									//////////////////////////////////////////////////
									Bundle bndl = new Bundle();
									bndl.putString("strCountry", strCountry);
									bndl.putString("ssid_pass_json_value", ssid_pass_json_value);
									FragmentTransaction fragmentTransaction;
									fragmentTransaction = getFragmentManager().beginTransaction();
									MeshPairingGryphonWithThisAppFragment fragment = new MeshPairingGryphonWithThisAppFragment();
									fragment.setArguments(bndl);
									fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
									fragmentTransaction.replace(R.id.frmRoot, fragment, "MeshPairingGryphonWithThisAppFragment");
									fragmentTransaction.addToBackStack("MeshPairingGryphonWithThisAppFragment");
									fragmentTransaction.commit();
								}
							});
						}
					});
					// shutdown lets the queued tasks finish and only refuses new submissions.
					es1.shutdown();
				}
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT)
		{
			// If the user declines to turn Bluetooth on, nothing happens
			// until Next is tapped again.
			if (resultCode == Activity.RESULT_OK)
				pairingAction();
		}
	}
	
	
	/**
	 * Fetches this device's Wi-Fi settings with an authorised GET and turns them into
	 * ssid_pass_json_value through processWifiJson. It then reports a non-"ok" status and stores
	 * the raw response in the offline cache. Any exception on the way shows a fetch-timeout alert
	 * and, under HomeActivity, the offline screen, provided the fragment is still added.
	 */
	class WifiSettingsFetchTask implements Runnable
	{
		String strResponse = "", status = "";
		
		
		@Override
		public void run()
		{
			try
			{
				String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				String _api = thisActivity.getResources().getString(R.string.wifi_settings_api);
				// Built as base URL + API path + "/" + stored device ID; no separator is added
				// between the base URL and the API path.
				String url = API_SERVER_URL + _api + "/" + ApplicationPreferences.getDeviceID(thisActivity);
				
				///////////////////////////////////////////////////////////////////////////////////////////////////
				//wifi settings API call starts here
				///////////////////////////////////////////////////////////////////////////////////////////////////
				ArrayList<FormDataModel> formData = new ArrayList<>();
				ArrayList<FormDataModel> headers = new ArrayList<>();
				headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
				headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
				OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
				okHttpHelper.setConnectionTimeout(15);
				okHttpHelper.setWriteTimeout(15);
				okHttpHelper.setReadTimeout(15);
				okHttpHelper.setApiUrl(url);
				okHttpHelper.setHeaders(headers);
				okHttpHelper.setParameters(formData);
				okHttpHelper.setMethod("get");
				// execute blocks this executor thread, with 15-second connect, write and read
				// limits.
				strResponse = okHttpHelper.execute();
				
				////////////////////////////
				//insert data
				////////////////////////////
				ContentValues cv = new ContentValues();
				cv.put("unique_id", _api);
				cv.put("data", strResponse);
				cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
				
				// processWifiJson shows its own alerts for a non-"ok" status, and the checks below
				// then act on the same response again.
				processWifiJson(strResponse, false);
				
				///////////////////////////////////////////////////////////////////////////////////////////////////
				//show error message if status is not "ok"
				////////////////////////////////////////////////////////////////////////////////////////////////////
				try
				{
					final JSONObject responseJsonObj = new JSONObject(strResponse);
					if (responseJsonObj.has("status"))
					{
						status = responseJsonObj.getString("status");
						if (status.equalsIgnoreCase("ok") == false)
						{
							String message = "";
							if (responseJsonObj.has("message"))
							{
								message = responseJsonObj.getString("message");
								// A "device not reachable" message opens the offline screen
								// instead of showing an alert.
								if (responseJsonObj.getString("message").equals("device not reachable"))
								{
									HomeActivity homeActivity = (HomeActivity) thisActivity;
									homeActivity.displayOfflineFragment(thisActivity);
								}
								else if (responseJsonObj.getString("message").equals("request timeout"))
								{
									thisActivity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.request_time_out_Please_try_again));
										}
									});
								}
								else
								{
									final String _message = message;
									thisActivity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Utilities.showAlert(thisActivity, _message);
										}
									});
								}
							}
						}
					}
				}
				catch (Exception e)
				{
				}
				
				///////////////////////////////////////////////////////////////////////////////////////////////////
				//insert data into cache DB 
				////////////////////////////////////////////////////////////////////////////////////////////////////
				try
				{
					
					// The same writable handle is used to begin, insert, mark success and end.
					// endTransaction in finally commits only if setTransactionSuccessful ran and
					// rolls back otherwise.
					dbConnect.getWritableDatabase().beginTransaction();
					try
					{
						// With CONFLICT_REPLACE, a row that collides on a unique constraint is
						// deleted before the insert, so repeated fetches do not fail on
						// duplicates.
						dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
						dbConnect.getWritableDatabase().setTransactionSuccessful();
					}
					finally
					{
						dbConnect.getWritableDatabase().endTransaction();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// isAdded keeps a detached fragment from touching the UI. Inside this UI-thread
				// runnable, the nested runOnUiThread runs its alert at once, before the offline
				// screen is shown.
				if (isAdded() == true)
				{
					thisActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							thisActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wifi_settings_fetch_timeout));
								}
							});
							if (thisActivity instanceof HomeActivity)
							{
								HomeActivity homeActivity = (HomeActivity) thisActivity;
								homeActivity.displayOfflineFragment(thisActivity);
							}
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * Maps data.wifi_settings from an "ok" response into a flat key map and serialises it, plus
	 * "config":"DONE", into ssid_pass_json_value. A non-"ok" or status-less response shows an
	 * alert instead and leaves the field unchanged. Sections are read in order, so later ones
	 * override earlier keys: primary-2.4 overrides ssid, key, hidden and the backhaul values from
	 * primary-network, and primary-5.0 overrides ssid5.
	 */
	void processWifiJson(String strResponse, boolean bDbActions)
	{
		try
		{
			final JSONObject responseJsonObj = new JSONObject(strResponse);
			// Backhaul fallbacks built from the primary network's name and password with "_bh"
			// appended. They are used for the mesh keys only when mesh-network is absent or
			// unreadable.
			String bhSSID = "", bhKey = "";
			if (responseJsonObj.has("status"))
			{
				if (responseJsonObj.getString("status").equalsIgnoreCase("ok"))
				{
					JSONObject _data = responseJsonObj.getJSONObject("data");
					if (_data.has("wifi_settings"))
					{
						HashMap<String, String> map = new HashMap<>();
						JSONObject wifiSettingsObj = _data.getJSONObject("wifi_settings");
						
						//guest network -> gssid, gkey, ghidden
						if (wifiSettingsObj.has("guest-network"))
						{
							// ssid and password are read outside any inner try, so a guest object
							// missing either one throws to the outer catch and aborts the whole
							// parse with the timeout alert.
							JSONObject guestObj = wifiSettingsObj.getJSONObject("guest-network");
							map.put("gssid", guestObj.getString("ssid"));
							map.put("gkey", guestObj.getString("password"));
							try
							{
								// broad_cast "true" maps to hidden "0" and any other value to "1";
								// a missing broad_cast throws into the empty catch and leaves
								// ghidden unset.
								if (guestObj.getString("broad_cast").equals("true"))
									map.put("ghidden", "0");
								else
									map.put("ghidden", "1");
							}
							catch (Exception e)
							{
							}
						}
						
						//things network -> issid, ikey
						if (wifiSettingsObj.has("things-network"))
						{
							// As with the guest network, a things-network object missing ssid or
							// password aborts the whole parse.
							JSONObject thingsObj = wifiSettingsObj.getJSONObject("things-network");
							map.put("issid", thingsObj.getString("ssid"));
							map.put("ikey", thingsObj.getString("password"));
						}
						
						//primary network -> ssid, key, ssid5, hidden and the "_bh" suffixed backhaul values
						try
						{
							// Example: primary-network {ssid:"Home", password:"pw1"} gives ssid
							// and ssid5 "Home", key "pw1", and backhaul values "Home_bh" and
							// "pw1_bh".
							if (wifiSettingsObj.has("primary-network"))
							{
								JSONObject primaryObj = wifiSettingsObj.getJSONObject("primary-network");
								map.put("ssid", primaryObj.getString("ssid"));
								map.put("key", primaryObj.getString("password"));
								map.put("ssid5", primaryObj.getString("ssid"));
								bhSSID = primaryObj.getString("ssid") + "_bh";
								bhKey = primaryObj.getString("password") + "_bh";
								try
								{
									if (primaryObj.getString("broad_cast").equals("true"))
										map.put("hidden", "0");
									else
										map.put("hidden", "1");
								}
								catch (Exception e)
								{
								}
							}
						}
						catch (Exception e)
						{
						}
						
						//primary 2.4 -> ssid, key, hidden and the "_bh" suffixed backhaul values
						try
						{
							// Read after primary-network, so when both are present these values
							// win. ssid5 is left to primary-network or primary-5.0.
							if (wifiSettingsObj.has("primary-2.4"))
							{
								JSONObject primary24Obj = wifiSettingsObj.getJSONObject("primary-2.4");
								map.put("ssid", primary24Obj.getString("ssid"));
								map.put("key", primary24Obj.getString("password"));
								bhSSID = primary24Obj.getString("ssid") + "_bh";
								bhKey = primary24Obj.getString("password") + "_bh";
								try
								{
									if (primary24Obj.getString("broad_cast").equals("true"))
										map.put("hidden", "0");
									else
										map.put("hidden", "1");
								}
								catch (Exception e)
								{
								}
							}
						}
						catch (Exception e)
						{
						}
						
						try
						{
							// Only the 5 GHz network name is taken from this section; its password
							// is not read.
							if (wifiSettingsObj.has("primary-5.0"))
							{
								JSONObject primary50Obj = wifiSettingsObj.getJSONObject("primary-5.0");
								map.put("ssid5", primary50Obj.getString("ssid"));
							}
						}
						catch (Exception e)
						{
						}

						try
						{
							// An explicit mesh-network supplies mssid and mkey directly. Otherwise
							// the "_bh" backhaul values are used if either is non-empty, and with
							// neither present the mesh keys stay out of the map.
							if (wifiSettingsObj.has("mesh-network"))
							{
								JSONObject meshObj = wifiSettingsObj.getJSONObject("mesh-network");
								map.put("mssid", meshObj.getString("ssid"));
								map.put("mkey", meshObj.getString("password"));
							}
							else
							{
								//mesh-network information is not available, so use the backhaul values from primary-network/2.4
								if (bhSSID.length() > 0 || bhKey.length() > 0)
								{
									map.put("mssid", bhSSID);
									map.put("mkey", bhKey);
								}
							}
						}
						catch (Exception e)
						{
							//mesh-network information is not available, so use the backhaul values from primary-network/2.4
							if (bhSSID.length() > 0 || bhKey.length() > 0)
							{
								// Reached when mesh-network exists but lacks ssid or password, so
								// mssid may already be set; the backhaul values then overwrite
								// both keys, and when they are empty a partly read mssid stays
								// without mkey.
								map.put("mssid", bhSSID);
								map.put("mkey", bhKey);
							}
						}
						
						///////////////////////////////////////////////////////////////
						//fill Router name or MAC address
						///////////////////////////////////////////////////////////////
						if (responseJsonObj.has("data"))
						{
							// Router takes the response's bssid when present, otherwise the stored
							// device ID.
							_data = responseJsonObj.getJSONObject("data");
							if (_data.has("bssid"))
							{
								Utilities.logI("bssid : " + _data.getString("bssid"));
								map.put("Router", _data.getString("bssid"));
							}
							else
							{
								map.put("Router", ApplicationPreferences.getDeviceID(thisActivity));
							}
						}
						
						try
						{
							// strCountry is whatever the country lookups left, possibly empty; the
							// map gets a "country" key either way.
							map.put("country", strCountry);
						}
						catch (Exception e)
						{
							Utilities.logErrors("GEOLOCAtion CountryName : " + e.getLocalizedMessage());
						}
						
						// The stored QR code sets the board: a code ending in ";guardian", in any
						// letter case, gives "gryphonmini", and anything else gives "gryphon".
						if (ApplicationPreferences.getQrCode(thisActivity).toLowerCase().endsWith(";guardian"))
							map.put("board", "gryphonmini");
						else
							map.put("board", "gryphon");
						
						// wpa is always set, because data exists on this path: data.wifi_security
						// when present, otherwise or on any read error "0".
						try
						{
							if (responseJsonObj.has("data"))
							{
								_data = responseJsonObj.getJSONObject("data");
								if (_data.has("wifi_security"))
								{
									map.put("wpa", _data.getString("wifi_security"));
								}
								else
									map.put("wpa", "0");
							}
						}
						catch (Exception e)
						{
							map.put("wpa", "0");
						}
						
						try
						{
							// 5g_band_selection is copied under the "low" key only when it is
							// present.
							if (wifiSettingsObj.has("5g_band_selection"))
							{
								map.put("low", wifiSettingsObj.getString("5g_band_selection"));
							}
						}
						catch (Exception e)
						{
						}
						
						// The map always holds "country" and "board", so formJson gives a
						// non-empty object here. Swapping its closing brace for a comma appends
						// one more key: {"ssid":"Home"} becomes {"ssid":"Home","config":"DONE"}.
						// Only the last "}" in the text is swapped; braces inside values stay.
						String json = formJson(map);
						ssid_pass_json_value = json.substring(0, json.lastIndexOf("}")) + ",\"config\":\"DONE\"}";
						Utilities.print("ssid_pass_json_value: " + ssid_pass_json_value);
					}
					else
						Utilities.logErrors("wifi_settings object not found in response");
				}
				else
				{
					// For a non-"ok" status every branch shows an alert. Only "device not
					// reachable" shows the server's own message; the rest show the generic timeout
					// text.
					if (responseJsonObj.has("message"))
					{
						String message = responseJsonObj.getString("message");
						
						if (responseJsonObj.getString("message").equals("device not reachable"))
						{
							Utilities.showAlert(thisActivity, message);
							
						}
						else if (responseJsonObj.getString("message").equals("request timeout"))
						{
							thisActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.request_time_out_Please_try_again));
								}
							});
						}
						else
						{
							thisActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.request_time_out_Please_try_again));
								}
							});
						}
					}
					else
					thisActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.request_time_out_Please_try_again));
						}
					});
				}
			}
			else
			{
				// A response without a status shows the timeout alert only while the fragment is
				// still added.
				if (isAdded() == true)
				{
					thisActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.request_time_out_Please_try_again));
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			// Any parse failure, such as malformed JSON or a missing data object, shows the
			// timeout alert and logs the cause; ssid_pass_json_value keeps its previous value.
			thisActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.request_time_out_Please_try_again));
				}
			});
			Utilities.logErrors("processWifiJson : " + e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Serialises the map into a flat JSON object whose values are all strings. Key order follows
	 * HashMap iteration, not insertion order, and an exception returns an empty string.
	 */
	String formJson(HashMap<String, String> methodPOSTParams)
	{
		String str = "";
		try
		{
			final JSONObject main_sub = new JSONObject();
			for (String key : methodPOSTParams.keySet())
			{
				main_sub.put(key, methodPOSTParams.get(key));
			}
			return main_sub.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return str;
	}
	
	
	/**
	 * Looks up the country code from an endpoint that answers in plain text. Only a reply of
	 * exactly two characters, such as "US", is stored in strCountry; an empty body, error text or
	 * any exception leaves strCountry unchanged for the fallback task.
	 */
	class FetchCountryCodeTask implements Runnable
	{
		String strResponse = "", status = "";
		/**
		 * Checked once just before the request; when true, no request is made and strResponse
		 * stays empty.
		 */
		boolean cancelTask = false;
		
		
		private void setCancel(boolean _cancelTask)
		{
			this.cancelTask = _cancelTask;
		}
		
		
		@Override
		public void run()
		{
			try
			{
				ArrayList<FormDataModel> formData = new ArrayList<>();
				ArrayList<FormDataModel> headers = new ArrayList<>();
				OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
				okHttpHelper.setConnectionTimeout(15);
				okHttpHelper.setWriteTimeout(15);
				okHttpHelper.setReadTimeout(15);
				okHttpHelper.setApiUrl("https://ipapi.co/country");
				okHttpHelper.setHeaders(headers);
				okHttpHelper.setParameters(formData);
				okHttpHelper.setMethod("get");
				if (cancelTask == false) strResponse = okHttpHelper.execute();
				if (strResponse.length() == 2)
				{
					strCountry = strResponse;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Fallback that runs only while strCountry is still empty, which the single-thread executor
	 * ensures is after FetchCountryCodeTask has finished. It reads countryCode from a JSON reply;
	 * a failed request or a missing field is logged and leaves strCountry unchanged.
	 */
	class FetchCountryCodeTask2 implements Runnable
	{
		String strResponse = "", status = "";
		boolean cancelTask = false;
		
		
		private void setCancel(boolean _cancelTask)
		{
			this.cancelTask = _cancelTask;
		}
		
		
		@Override
		public void run()
		{
			if (strCountry.length() == 0)
			{
				Utilities.logI("country code is empty and checking it with alternate method");
				try
				{
					ArrayList<FormDataModel> formData = new ArrayList<>();
					ArrayList<FormDataModel> headers = new ArrayList<>();
					OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
					okHttpHelper.setConnectionTimeout(15);
					okHttpHelper.setWriteTimeout(15);
					okHttpHelper.setReadTimeout(15);
					okHttpHelper.setApiUrl("http://ip-api.com/json");
					okHttpHelper.setHeaders(headers);
					okHttpHelper.setParameters(formData);
					okHttpHelper.setMethod("get");
					if (cancelTask == false) strResponse = okHttpHelper.execute();
					// If the request was skipped, strResponse is empty and parsing throws into the
					// logging catch.
					JSONObject geoLocationJson = new JSONObject(strResponse);
					strCountry = geoLocationJson.getString("countryCode");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Utilities.logErrors("while fetching the countryCode from ip-api.com/json : " + e.getLocalizedMessage());
				}
			}
		}
	}
	
	
	/**
	 * One listener class serves every clickable view and dispatches on the view id. A transaction
	 * is begun for each click, but only the Contact Support case commits it.
	 */
	class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			FragmentTransaction fragmentTransaction;
			fragmentTransaction = getFragmentManager().beginTransaction();
			int id = v.getId();
			switch (id)
			{
				case R.id.frmBackArrow:
					// Pops this fragment off the activity's back stack; the hardware Back key and
					// Cancel Setup both end up here.
					thisActivity.getFragmentManager().popBackStack();
					break;
				
				//after joining blinking light
				case R.id.lblNext:
					//open next screen
					if (Utilities.haveInternet(thisActivity) == false)
					{
						// Next needs internet, then location permission, then an enabled location
						// provider before pairingAction runs. Each stage that fails stops here and
						// waits for another tap or a permission result.
						Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
					}
					else
					{
						
						// Without coarse location, all three location permissions are requested at
						// once; below Android M nothing is requested and the tap has no effect.
						if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						{
							if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
							}
							
						}
						else
						{
							// When coarse location is granted but background location is not, fine
							// and background location are requested; the flow reaches the provider
							// check only when background location is already granted.
							if (ContextCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
								}
							} else {
								checkGpsEnabled();
							}
						}
					}
					break;
				case R.id.frmHelp:
					Utilities.showToast(thisActivity, res.getString(R.string.under_development));
					break;
				
				//Retry
				case R.id.lblRetry:
					//Resume BlinkingLight screen
					Utilities.logI("Retry button clicked from 'No Internet' screen ");
					Utilities.logI("Retry button clicked and Calling the CheckDeviceConnectionTask using timer again");
					// Retry, shown on the no-internet layout, and Ok, shown on the no-blinking
					// layout, both restart the polling window.
					RetryCheckDeviceConnection();
					break;
				case R.id.lblOk:
					//Resume BlinkingLight screen
					Utilities.logI("Ok button clicked from 'Gryphon is most likely not connected to the Internet' screen ");
					Utilities.logI("Ok button clicked and Calling the CheckDeviceConnectionTask using timer again");
					RetryCheckDeviceConnection();
					break;
				//NO_INTERNET
				case R.id.lblCancelSetup:
					//go back to the previous screen
					Utilities.logI("CancelSetup button clicked from 'No Internet' screen ");
					Utilities.logI("CancelSetup button clicked and going to previous screen");					
					frmBackArrow.performClick();
					break;
				//NO_BLINKING_LIGHT
				case R.id.lblContactSupport:
					Utilities.logI("Clicked ContactSupport in MeshWaitForGryphonToPowerupFragment error case");
					// Opens the support request form with the fixed type "Gryphon mesh setup" and
					// an empty message, using scale and fade animations, and adds it to the back
					// stack.
					fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
					Bundle bndl = new Bundle();
					bndl.putString("type", "Gryphon mesh setup");
					bndl.putString("message", "");
					CustomerSupportFragment fragment = new CustomerSupportFragment();
					fragment.setArguments(bndl);
					//Open support request screen
					fragmentTransaction.replace(R.id.frmRoot, fragment, "CustomerSupportFragment").addToBackStack("CustomerSupportFragment").commit();
					break;
			}
			
		}
	}
	
	
	/**
	 * Decides what follows a check that did not find the device online. If the view is gone it
	 * returns without rescheduling, though a timer already running keeps firing every 10 seconds
	 * until stopTimer runs. After 180 seconds or more since get_base_data_timeout it stops polling
	 * and shows the no-blinking layout; otherwise it restarts the timer with a 10-second first
	 * delay.
	 */
	void checkAndGo(final boolean finalTask)
	{
		if (getView() == null) return;
		long current_time = System.currentTimeMillis();
		// Example: a window started at 1,000,000 ms and checked at 1,185,000 ms gives 185,000 /
		// 1000 = 185 seconds, past the 180-second limit; checked at 1,170,000 ms it gives 170 and
		// polling continues. Integer division drops the remainder.
		long diff_in_sec = (current_time - get_base_data_timeout) / 1000;
		Utilities.logI("CheckDeviceConnectionTask isOnline timeout : " + diff_in_sec);
		if (diff_in_sec >= (60 * 3))
		{
			Utilities.logI("CheckDeviceConnectionTask isOnline timeout : " + " and navigating to 'Gryphon is most likely not connected to the Internet' screen ");
			stopTimer();
			thisActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// finalTask adds a no-internet alert. The timer only creates tasks with
					// finalTask false, so on that path the layout changes without an alert.
					if (finalTask == true)
						Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
					
					rlBlinkingLightWaiting.setVisibility(View.GONE);
					rlBlinkingLight.setVisibility(View.GONE);
					rlNoBlinking.setVisibility(View.VISIBLE);
					rlNoIntenret.setVisibility(View.GONE);
					
				}
			});
		}
		else
		{
			// Restarting replaces the fixed-rate schedule, so the next check comes 10 seconds from
			// now rather than on the old cadence.
			startTimer(10 * 1000);
		}
	}
	
	
	//Timer functions
	synchronized void startTimer(int msToStart)
	{
		// Cancels any current schedule and starts a new Timer whose first tick fires after
		// msToStart and then every 10 seconds. Each tick submits a CheckDeviceConnectionTask to
		// its own single-thread executor, so a request that takes up to 65 seconds does not hold
		// the timer thread, and later ticks can start more requests meanwhile.
		try
		{
			stopTimer();
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					ExecutorService es = Executors.newSingleThreadExecutor();
					es.submit(new CheckDeviceConnectionTask(false));
					es.shutdown();
				}
			}, msToStart, (long) 10 * 1000);
		}
		catch (Exception e)
		{
			Utilities.logI("Start timer error in MeshPairingWiredAppFragment : " + e.getLocalizedMessage());
		}
	}
	
	
	synchronized void stopTimer()
	{
		// Cancelling is idempotent and any error is ignored. It is synchronized with startTimer
		// because the UI thread and executor threads both cancel or replace the shared timer
		// field.
		try
		{
			timer.cancel();
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**
	 * One poll of the device-connection-status endpoint for the stored mesh QR code. Without
	 * internet it stops polling and shows the no-internet layout. A "success" or "ok" status with
	 * data.isConnected true stops polling and shows the blinking-light layout. Every other
	 * outcome, including malformed JSON, a missing field or a failed request, goes through
	 * checkAndGo, which either times out or schedules the next poll.
	 */
	class CheckDeviceConnectionTask implements Runnable
	{
		String strResponse = "", status = "";
		/**
		 * finalTask is passed on to checkAndGo, where true adds a no-internet alert at timeout.
		 */
		boolean cancelTask = false, finalTask = true;
		boolean isOnline = false;
		
		
		public CheckDeviceConnectionTask(boolean finalTask)
		{
			this.finalTask = finalTask;
		}
		
		
		@Override
		public void run()
		{
			try
			{
				if (Utilities.haveInternet(thisActivity) == false)
				{
					Utilities.logI("MeshWaitForGryphonToPowerupFragment CheckDeviceConnectionTask, No internet & showing No internet screen");
					stopTimer();
					
					thisActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							rlBlinkingLightWaiting.setVisibility(View.GONE);
							rlBlinkingLight.setVisibility(View.GONE);
							rlNoBlinking.setVisibility(View.GONE);
							rlNoIntenret.setVisibility(View.VISIBLE);
						}
					});
					
					return;
				}
				else
				{
					Utilities.logI("MeshWaitForGryphonToPowerupFragment CheckDeviceConnectionTask");
					//GET API_SERVER_URL + "device-connection-status/" + mesh QR code
					String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
					String _url = "device-connection-status/" + ApplicationPreferences.getMeshQrCode(thisActivity);
					String url = API_SERVER_URL + _url;
					
					ArrayList<FormDataModel> formData = new ArrayList<>();
					ArrayList<FormDataModel> headers = new ArrayList<>();
					headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
					headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
					OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
					// The 65-second limits let one request wait far longer than the 10-second poll
					// interval.
					okHttpHelper.setConnectionTimeout(65);
					okHttpHelper.setWriteTimeout(65);
					okHttpHelper.setReadTimeout(65);
					okHttpHelper.setApiUrl(url);
					okHttpHelper.setHeaders(headers);
					okHttpHelper.setParameters(formData);
					okHttpHelper.setMediaType(MultipartBody.FORM);
					okHttpHelper.setMethod("get");
					// Checked just before the request is sent; once execute starts, the request
					// runs to completion or failure.
					if (cancelTask == true) return;
					
					strResponse = okHttpHelper.execute();
					final JSONObject responseJsonObj = new JSONObject(strResponse);
					if (responseJsonObj.has("status"))
					{
						status = responseJsonObj.getString("status");
						Utilities.logI("MeshWaitForGryphonToPowerupFragment screen CheckDeviceConnectionTask status : " + status);
						if (status.equals("success") || status.equals("ok"))
						{
							if (responseJsonObj.has("data"))
							{
								JSONObject dataObj = responseJsonObj.getJSONObject("data");
								
								// getBoolean throws when isConnected is absent or cannot be read
								// as a boolean, and the catch below handles that like an offline
								// reply.
								isOnline = dataObj.getBoolean("isConnected");
								Utilities.logI("CheckDeviceConnectionTask isOnline : " + isOnline);
								
								if (isOnline == false)
								{
									checkAndGo(finalTask);
								}
								else
								{
									Utilities.logI("CheckDeviceConnectionTask isOnline : " + isOnline + " showing Blinking light image and button");
									stopTimer();
									
									// The Handler is created inside this UI-thread runnable, so it
									// is bound to the main looper; the layout switches one second
									// after the online reply.
									thisActivity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											//show the blinking light screen after a 1 second delay
											new Handler().postDelayed(
													new Runnable() {
														public void run() {
															rlBlinkingLightWaiting.setVisibility(View.GONE);
															rlBlinkingLight.setVisibility(View.VISIBLE);
															rlNoBlinking.setVisibility(View.GONE);
															rlNoIntenret.setVisibility(View.GONE);
														}
													}, 1000);

										}
									});
									
								}
							}
							else
							{
								checkAndGo(finalTask);
							}
						}
						else
						{
							checkAndGo(finalTask);
						}
					}
					else
					{
						checkAndGo(finalTask);
						
					}
					
					
				}
			}
			catch (Exception e)
			{
				// Request timeouts and parse errors count as a not-yet-online reply, so they stay
				// within the same three-minute window.
				Utilities.logI("MeshWaitForGryphonToPowerupFragment CheckDeviceConnectionTask timeout : " + e.getLocalizedMessage());
				checkAndGo(finalTask);
			}
		}
	}
}
