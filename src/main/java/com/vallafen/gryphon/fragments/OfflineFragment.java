/*
 * Shows the screen for a device with no connection, with a retry label that takes the user back to
 * the home tab once internet is available again. onCreateView inflates the layout once per
 * fragment instance, binds the retry label, recolours the system bars on Android 6.0 and later,
 * and then calls init to attach the click handler. The click handler requires the hosting activity
 * to be a HomeActivity, because that activity's home tab carries out the navigation.
 */
package com.vallafen.gryphon.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.utils.Utilities;

/**
 * Fragment class to show Gryphon Offline Status.
 * Helps user to retry.
 */
public class OfflineFragment extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.lblRetry)
    TextView lblRetry;

    /**
     * The Activity context.
     */
    Activity thisActivity;

    View v;

    Resources res;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The view is kept in a field, so a fragment shown again from the back stack reuses the
        // same layout instead of inflating a new one.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_offline, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    /**
     * Initialisations and onClicks.
     *
     * @param v the v
     */
    void init(View v) {
        Utilities.logI("Showing Device Offline screen");
        lblRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While there is still no internet, the tap does nothing and the user stays on
                // this screen.
                if(Utilities.haveInternet(thisActivity)) {
                    // The bottom bar's tag is reset to an empty string before the home tab is
                    // clicked; any failure there is ignored, so the navigation still happens.
                    try{
                        ((HomeActivity) thisActivity).lnrBottomBar.setTag("");
                    }catch (Exception e){}
                    ((HomeActivity) thisActivity).lnrHome.performClick();
                }
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
