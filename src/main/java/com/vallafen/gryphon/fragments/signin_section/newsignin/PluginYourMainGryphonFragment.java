/*
 * A sign-in step screen that asks the user to plug in the device, then moves to the power-up wait
 * screen. onCreateView inflates the layout only once and keeps it in v, binds the annotated views
 * to it, colours the system bars, and then calls init, which needs the bound fields. init attaches
 * one shared click handler and fills the title, message and image according to the stored setup
 * type. Next pushes WaitForGryphonToPowerupFragment onto the back stack, and both the back arrow
 * and the hardware back key pop the back stack.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;

public class PluginYourMainGryphonFragment extends Fragment {
	Activity thisActivity;
	Resources res;
	DatabaseConnection dbConnect;
	/**
	 * Root view kept across view destruction, so a return to this screen reuses the same view
	 * tree.
	 */
	View v;

	@BindView(R.id.lblTitle)
	TextView lblTitle;
	@BindView(R.id.lblPlugInYourGryphon)
	TextView lblPlugInYourGryphon;
	@BindView(R.id.lblNext)
	TextView lblNext;
	@BindView(R.id.frmHelp)
	FrameLayout frmHelp;
	@BindView(R.id.frmBackArrow)
	FrameLayout frmBackArrow;
	@BindView(R.id.gifPluginYourGryphon) ImageView gifPluginYourGryphon;


	Unbinder unbinder;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle icicle) {
		// Requires the fragment to be attached. The cast on the next lines throws if the host
		// activity is not a MainActivity.
		thisActivity = getActivity();
		res = thisActivity.getResources();
		dbConnect = ((MainActivity) thisActivity).dbConnect;

		// Inflates only on the first call; later calls rebind the cached view instead of building
		// a new one.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_plugin_your_main_gryphon, container, false);
		}
		// Must come before init, which reads the bound fields.
		unbinder = ButterKnife.bind(this,v);

		// Runs only on Android M (API 23) and later; on older versions the bar colours are left
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window w = thisActivity.getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
			w.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
		}

		init(v);
		return v;
	}
	

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	

    void init(View view){
    	// Each call creates a new OnClick; they all behave the same because the handler chooses
    	// its action by view id.
    	lblNext.setOnClickListener(new OnClick());
    	frmHelp.setOnClickListener(new OnClick());
    	frmBackArrow.setOnClickListener(new OnClick());
    	
    	// Route the hardware back key to the back arrow
    	view.setFocusableInTouchMode(true);
    	// The root must hold focus to receive key events, which is why it is made focusable in
    	// touch mode first.
    	view.requestFocus();
    	view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the press is handled. The matching release returns false along with all
				// other keys.
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					switch(keyCode)
					{
						case KeyEvent.KEYCODE_BACK:
							// Reusing the back arrow's click keeps the back key and the arrow on
							// one code path.
							frmBackArrow.performClick();
							return true;
					    default: break;
					}
				}
	            return false;
			}
		});
		String setupType = ApplicationPreferences.getSetupType(thisActivity);

		// Case-insensitive, so "Gryphon" and "GRYPHON" also take this branch.
		if(setupType.equalsIgnoreCase("gryphon")) {
			gifPluginYourGryphon.setBackgroundResource(R.drawable.plugin_your_gryphon_router);

			lblTitle.setText(res.getString(R.string.setup_gryphon));
			lblPlugInYourGryphon.setText(R.string.plug_in_your_gryphon_and_connect_modem);

		}else if(setupType.equalsIgnoreCase("guardian")){
			gifPluginYourGryphon.setBackgroundResource(R.drawable.plugin_your_guardian_router);

			lblTitle.setText(res.getString(R.string.setup_guardian));
			lblPlugInYourGryphon.setText(R.string.plug_in_your_guardian_and_connect_modem);

		}else{
			gifPluginYourGryphon.setBackgroundResource(R.drawable.plugin_your_gryphon_router);

		}
    }
    
    
    @Override
	public void onPause() {
		super.onPause();
	}
	

	/**
	 * Single listener for the three clickable views, with the action chosen by view id.
	 */
	class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lblNext:
				// The wait screen receives an empty argument bundle.
				Bundle args = new Bundle();
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				WaitForGryphonToPowerupFragment addDeviceFragment = new WaitForGryphonToPowerupFragment();
				addDeviceFragment.setArguments(args);
				
				// The first pair animates this forward step, and the reverse pair runs when the
				// back stack is popped.
				fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
						R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
				// Replaces whatever is in the frmRoot container. The tag lets the fragment be
				// found later by name.
				fragmentTransaction.replace(R.id.frmRoot, addDeviceFragment, "WaitForGryphonToPowerupFragment");
				// Recorded on the back stack so popping returns here. onCreateView then runs again
				// and reuses the cached v.
				fragmentTransaction.addToBackStack("WaitForGryphonToPowerupFragment");
				fragmentTransaction.commit();
				break;
			case R.id.frmHelp:
				// Help currently does nothing when tapped.
				break;
			case R.id.frmBackArrow:
				// Pops the most recent back stack entry from the activity's fragment manager,
				// which is the same action the hardware back key triggers.
				thisActivity.getFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}
		
	}
}
