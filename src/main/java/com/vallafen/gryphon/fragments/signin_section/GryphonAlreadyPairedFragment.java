/*
 * Shows a fixed "already paired" screen whose only control is a back arrow. onCreateView takes the
 * database connection from the host, which must be a MainActivity or the cast throws
 * ClassCastException. It inflates the layout once per fragment instance, binds the view and
 * colours the system bars on API 23 and later. Tapping the back arrow unwinds several back-stack
 * levels at once instead of one.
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
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.utils.DatabaseConnection;

public class GryphonAlreadyPairedFragment extends Fragment {

    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * Reused across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    View rootView;
    DatabaseConnection dbConnect;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        // dbConnect is fetched from the host here.
        dbConnect = ((MainActivity) thisActivity).dbConnect;


        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_already_paired, container, false);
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

        frmBackArrow.setOnClickListener(new OnClick());

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Only frmBackArrow has this listener, and Back presses are not intercepted on this screen.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.frmBackArrow:
                    // Each popBackStack call queues one pop, so five calls return up to five
                    // levels. If the stack holds fewer entries, the extra pops find nothing to pop
                    // and do nothing.
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();

                    break;
            }
        }
    }


}
