/*
 * Shows a screen whose title depends on the stored setup type, with a next button, a help area and
 * a back arrow. onCreateView inflates the layout once, binds views with ButterKnife, tints the
 * system bars on API 23 and up, then calls init to wire listeners. One OnClick class dispatches
 * all three clicks by view id, and the hardware back key is routed through the back arrow so both
 * paths pop the back stack the same way. Next replaces the frmRoot container with
 * PluginYourMainGryphonFragment and records that step on the back stack.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;

public class UnplugCurrentModemAndWifiFragment extends Fragment {
    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance and
     * the same view is reused when the fragment's view is recreated, as on returning from the back
     * stack.
     */
    View rootView;

    Resources res = null;
    Activity thisActivity = null;

    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    DatabaseConnection dbConnect;
    Unbinder unbinder;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Assumes the host activity is a MainActivity; any other host throws ClassCastException
        // here.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_unplug_current_wifi_and_modem, container, false);
        }

        unbinder = ButterKnife.bind(this, rootView);

        // Status and navigation bar colors are only set on API 23 and later; older versions keep
        // the theme's colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));

        }
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    void init(View view) {
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());


        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press gives a single click rather than
                // one for down and one for up; returning true consumes the event so the activity's
                // own back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        //Get SetupType
       String setupType =ApplicationPreferences.getSetupType(thisActivity);
        // The comparison ignores case; any other value leaves the title text from the layout
        // unchanged.
        if(setupType.equalsIgnoreCase("gryphon")){
            lblTitle.setText(res.getString(R.string.setup_gryphon));
        }else if(setupType.equalsIgnoreCase("guardian")){
            lblTitle.setText(res.getString(R.string.setup_guardian));
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }


    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Pushes the next step with empty arguments; the back-stack name matches the tag,
                // and the reverse animations play when that entry is popped.
                case R.id.lblNext:
                    Bundle args = new Bundle();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    PluginYourMainGryphonFragment fragment = new PluginYourMainGryphonFragment();
                    fragment.setArguments(args);
                    ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    ft.replace(R.id.frmRoot, fragment, "PluginYourMainGryphonFragment");
                    ft.addToBackStack("PluginYourMainGryphonFragment");
                    ft.commit();

                    break;
                case R.id.frmHelp:

                    break;
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

            }
        }
    }


}
