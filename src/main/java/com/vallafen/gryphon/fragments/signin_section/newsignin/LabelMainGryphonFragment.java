/*
 * Shows a setup step with a Next button that leads to MeshQrCodeSetupFragment. onCreateView
 * inflates the layout once, binds the three views, reads dbConnect from the MainActivity host,
 * colours the system bars on API 23 and above, and calls init to attach the listeners. The back
 * arrow and the hardware back key both pop the back stack. Next replaces the contents of frmRoot
 * and records that step on the back stack.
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
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshQrCodeSetupFragment;
import com.vallafen.gryphon.utils.DatabaseConnection;

public class LabelMainGryphonFragment extends Fragment {


    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    View v;
    Unbinder unbinder;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast requires MainActivity as the host activity, otherwise onCreateView throws
        // ClassCastException.
        dbConnect = ((MainActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_label_main_gryphon, container, false);
        }

        unbinder = ButterKnife.bind(this, v);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Runs on every onCreateView. Each clickable view gets its own OnClick instance, but all of
     * them act through the outer fragment, so they behave the same.
     */
    void init(View v) {
        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());

        //Catch hardware back button press.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Consumes only the key-down of Back and replays it as a back arrow click, so both
                // paths pop the back stack the same way.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();

                    return true;
                } else {

                    return false;

                }

            }
        });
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
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.frmHelp:

                    break;

                // Uses scalexy_enter with fade_out going forward, and fade_in with scalexy_exit
                // when the step is popped. The other steps use the fragment_enter animation set
                // instead.
                case R.id.lblNext:
                    getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    MeshQrCodeSetupFragment meshQrCodeSetupFragment = new MeshQrCodeSetupFragment();
                    meshQrCodeSetupFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    // The back stack entry on the next line uses the same string as this tag.
                    transaction.replace(R.id.frmRoot, meshQrCodeSetupFragment, "PluginYourNextGryphonFragment");
                    transaction.addToBackStack("PluginYourNextGryphonFragment");
                    transaction.commit();
                    break;

            }
        }
    }

}
