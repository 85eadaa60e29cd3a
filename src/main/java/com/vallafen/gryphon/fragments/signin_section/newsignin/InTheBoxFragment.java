/*
 * Shows the contents of the box for a new setup, with each item label followed by a count taken
 * from the packCount argument, and offers a button to go on to UnplugCurrentModemAndWifiFragment.
 * onCreateView inflates the layout once, binds the views, colours the system bars and calls init.
 * init attaches the click and key listeners and fills in the labels. All navigation runs through
 * the shared OnClick listener: the back arrow and the hardware back key pop the back stack, and
 * the setup label pushes the next step.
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
import com.vallafen.gryphon.utils.DatabaseConnection;

public class InTheBoxFragment extends Fragment {

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblSetupNewGryphon)
    TextView lblSetupNewGryphon;

    @BindView(R.id.lblGryphonOne)
    TextView lblGryphonOne;

    @BindView(R.id.lblPowerAdapterOne)
    TextView lblPowerAdapterOne;

    @BindView(R.id.lblEthernetCableOne)
    TextView lblEthernetCableOne;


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

        // Inflates only on the first call. Later calls, such as a return from the back stack, bind
        // the same view again, and init still runs every time.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_in_the_box, container, false);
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
     * Runs on every onCreateView, so listeners and label text are set again after each rebind.
     */
    void init(View v) {
        lblSetupNewGryphon.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());

        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Back is consumed, and it goes through the back arrow's
                // handler so both paths behave the same.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();

                    return true;
                } else {

                    return false;

                }

            }
        });

        // packCount defaults to 1 when the key is absent, and missing arguments also give the (1)
        // suffix. For example, packCount 3 appends " (3)" to the app name and to the power adapter
        // and ethernet cable strings. If building the text throws, all three labels fall back to
        // the (1) form.
        try {
            if (getArguments() != null) {
                int gryphonCount = getArguments().getInt("packCount", 1);
                lblGryphonOne.setText(thisActivity.getResources().getString(R.string.app_name) + " (" + gryphonCount + ")");
                lblPowerAdapterOne.setText(thisActivity.getResources().getString(R.string.power_adapter) + " (" + gryphonCount + ")");
                lblEthernetCableOne.setText(thisActivity.getResources().getString(R.string.ethernet_cable) + " (" + gryphonCount + ")");
            } else {
                lblGryphonOne.setText(thisActivity.getResources().getString(R.string.app_name) + " (1)");
                lblPowerAdapterOne.setText(thisActivity.getResources().getString(R.string.power_adapter) + " (1)");
                lblEthernetCableOne.setText(thisActivity.getResources().getString(R.string.ethernet_cable) + " (1)");
            }
        } catch (Exception e) {
            lblGryphonOne.setText(thisActivity.getResources().getString(R.string.app_name) + " (1)");
            lblPowerAdapterOne.setText(thisActivity.getResources().getString(R.string.power_adapter) + " (1)");
            lblEthernetCableOne.setText(thisActivity.getResources().getString(R.string.ethernet_cable) + " (1)");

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
                case R.id.frmBackArrow:
                    // Pops the activity's fragment back stack, returning to whichever fragment
                    // pushed this one.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.frmHelp:
                    break;

                // Puts a new UnplugCurrentModemAndWifiFragment with an empty Bundle into frmRoot.
                // The step is added to the back stack under the same name as its tag, so Back
                // returns here.
                case R.id.lblSetupNewGryphon:
                    Bundle bundle = new Bundle();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    UnplugCurrentModemAndWifiFragment unplugCurrentModemAndWifiFragment = new UnplugCurrentModemAndWifiFragment();
                    unplugCurrentModemAndWifiFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction.replace(R.id.frmRoot, unplugCurrentModemAndWifiFragment, "UnplugCurrentModemAndWifiFragment");
                    transaction.addToBackStack("UnplugCurrentModemAndWifiFragment");
                    transaction.commit();
                    break;

            }
        }
    }

}
