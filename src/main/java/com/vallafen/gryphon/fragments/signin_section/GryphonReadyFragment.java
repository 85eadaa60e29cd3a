/*
 * Shows a completion screen whose OK button opens HomeActivity through Utilities.showActivity.
 * onCreateView needs a MainActivity host for its database connection cast, inflates the layout
 * only once per fragment instance and colours the system bars on API 23 and later. init reads an
 * optional temp_key argument and works even when no arguments Bundle was attached.
 */
package com.vallafen.gryphon.fragments.signin_section;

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
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

public class GryphonReadyFragment extends Fragment {

    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    @BindView(R.id.lblOk)
    TextView lblOk;
    View rootView;
    DatabaseConnection dbConnect;
    /**
     * Declared but never assigned anywhere in this class.
     */
    IntermediateProgressLoading loading;

    /**
     * Stays "" when the argument is missing.
     */
    String temp_key = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((MainActivity) thisActivity).dbConnect;


        // Reusing the view means init runs again on each rebuild, so it re-reads the arguments and
        // re-attaches the listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gryphon_ready, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);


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

    void init(View v) {

        // Because of this null check, the fragment may be shown without any arguments Bundle.
        if (getArguments() != null) {

            if (getArguments().containsKey("temp_key")) {
                temp_key = getArguments().getString("temp_key");
            }
        }

        lblOk.setOnClickListener(new OnClick());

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
                case R.id.lblOk:


                    // The click only hands off to Utilities.showActivity; this fragment neither
                    // pops itself nor finishes the host here.
                    Utilities.showActivity(thisActivity, HomeActivity.class);

                    break;
            }
        }
    }


}
