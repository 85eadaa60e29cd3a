/*
 * Runs one step of a mesh-node setup: the user picks where the node sits, and that choice is
 * passed on to SetUpMeshNodeCompleteFragment. onCreateView binds the views and calls init, which
 * reads the arguments, wires the listeners, builds a tappable row per location and starts a
 * background GetDeviceListForAccountTask. A row tap posts message 1004 to mHandler, which records
 * the pick and, unless it is "Other", clicks Next at once. OnClick's Next case then forwards the
 * location with the mac_id, setup_type and repeaterType arguments.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.generic.SelectLocation;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SetupGryphonMeshNodeFragment extends Fragment {
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    android.widget.ArrayAdapter arrayAdapter;
    /**
     * Cleared and refilled in init together with the rows in llLocations, so a repeated init does
     * not duplicate entries.
     */
    ArrayList<SelectLocation> lstSelectLocationBean = new ArrayList<>();
    @BindView(R.id.llLocations)
    LinearLayout llLocations;
    @BindView(R.id.rvLocations)
    RecyclerView rvLocations;
    LinearLayoutManager selectLocationLayoutManager;
    /**
     * Set only by mHandler after a row tap, and read by the Next case, so Next relies on a row
     * having been tapped first.
     */
    SelectLocation selectedSelectLocation;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    View rootView;
    Unbinder unbinder;
    /**
     * These defaults stay in place when getArgs finds no matching argument: setup_type stays
     * "wireless" and repeaterType stays empty, which keeps the default title.
     */
    String signal_strength = "";
    String mac_id = "";
    String setup_type = "wireless";
    String repeaterType = "";

    @BindView(R.id.imgSignalStrength)
    ImageView imgSignalStrength;
    @BindView(R.id.lblSelectLocation)
    TextView lblSelectLocation;
    @BindView(R.id.lblSpinnerLocation)
    TextView lblSpinnerLocation;
    @BindView(R.id.spinLocation)
    Spinner spinLocation;

    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.ssLocations)
    ScrollView scLocations;
    @BindView(R.id.txtOthers)
    EditText txtOthers;

    /**
     * Row taps reach this handler as queued messages, so the selection is handled after the tap's
     * own click handling returns. Only what == 1004 is acted on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1004) {
                try {
                    // The bundle built by the row listener carries the tapped SelectLocation under
                    // "data".
                    selectedSelectLocation = (SelectLocation) ((Bundle) msg.obj).getSerializable("data");
                    Utilities.logI("Selected location : " + selectedSelectLocation.location_name);
                    // With "Other", the user must type a name first, so Next and the text field
                    // are shown instead of moving on. Any other location advances at once.
                    if (selectedSelectLocation.location_name.equals("Other")) {
                        lblNext.setVisibility(View.VISIBLE);
                        txtOthers.setVisibility(View.VISIBLE);
                        // The scroll is posted so that it runs after the newly shown field has
                        // been laid out; scrolling right away could stop short of it.
                        scLocations.post(new Runnable() {
                            @Override
                            public void run() {
                                scLocations.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    } else {
                        // The click runs Next immediately, while it is still visible, using the
                        // location just stored. Hiding it afterwards keeps it out of view for the
                        // next visit.
                        lblNext.performClick();
                        lblNext.setVisibility(View.GONE);
                        txtOthers.setVisibility(View.GONE);
                    }
                } catch (EmptyStackException ese) {
                    Utilities.logI("Selected location error : " + ese.getLocalizedMessage());
                }
            }


        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();

        res = thisActivity.getResources();
        // The host activity must be a ParentActivity, or this cast throws; the database connection
        // is taken from it for the background task in init.
        ParentActivity parentObj = (ParentActivity) thisActivity;
        dbConnect = parentObj.dbConnect;

        // A view inflated earlier is reused when the fragment's view is recreated, but ButterKnife
        // binds again each time so the fields point at the current views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setup_gryphon_mesh_node, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        // Status and navigation bar colours are changed only on Android M and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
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

    /**
     * Reads the optional arguments into fields and updates the signal icon and title, so the views
     * must already be bound. A "signal_strength" that is not a whole number makes parseInt throw.
     */
    void getArgs() {
        if (getArguments() != null) {
            if (getArguments().containsKey("signal_strength")) {
                signal_strength = getArguments().getString("signal_strength");

                // Example: "15" gives red, "25" gives yellow and "45" gives green. A value of 0 or
                // below leaves the layout's own image unchanged.
                if (Integer.parseInt(signal_strength) > 0 && Integer.parseInt(signal_strength) < 20) {
                    imgSignalStrength.setImageResource(R.drawable.red_signal);
                } else if (Integer.parseInt(signal_strength) >= 20 && Integer.parseInt(signal_strength) <= 30) {
                    imgSignalStrength.setImageResource(R.drawable.yellow_signal);
                } else if (Integer.parseInt(signal_strength) > 30) {
                    imgSignalStrength.setImageResource(R.drawable.green_signal);
                }

            }
            if (getArguments().containsKey("mac_id")) {
                mac_id = getArguments().getString("mac_id");
            }
            if (getArguments().containsKey("setup_type")) {
                setup_type = getArguments().getString("setup_type");
            }
            if (getArguments().containsKey("repeaterType")) {
                repeaterType = getArguments().getString("repeaterType");
            }

        }
        // The title changes only for "guardian", matched ignoring case. Any other type keeps the
        // layout's title.
        if (repeaterType.equalsIgnoreCase("guardian")) {
            lblTitle.setText(res.getString(R.string.setup_guardian));
        }
    }

    /**
     * Sets up the screen after binding. getArgs runs first so that the fields it fills are ready
     * before any click can read them.
     */
    void init(View parentView) {
        getArgs();
        lblNext.setOnClickListener(new OnClick());
        lblSpinnerLocation.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblSelectLocation.setOnClickListener(new OnClick());
        // The back arrow starts hidden, so its click case can only run if something makes it
        // visible again.
        frmBackArrow.setVisibility(View.INVISIBLE);
        spinLocation.setOnItemSelectedListener(new OnItemSelectedListener());
        // The spinner and the row list are both built from location_array, so a spinner position
        // is also an index into that array.
        arrayAdapter = new ArrayAdapter<String>(thisActivity, R.layout.spinner_text, res.getStringArray(R.array.location_array));
        spinLocation.setAdapter(arrayAdapter);
        spinLocation.setSelection(0);
        arrayAdapter.setDropDownViewResource(R.layout.single_choice_dialog);
        // The root must be focusable and focused for the key listener below to receive key events.
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
        // Swallow the back key so the user cannot leave this setup step
        parentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                }

                // Keys other than back, and non-down events, return false so normal handling still
                // happens.
                return false;
            }
        });

        // Each array entry becomes one row whose id and name are both the entry's text, so "Other"
        // is detected by its text.
        String[] locations = res.getStringArray(R.array.location_array);
        lstSelectLocationBean.clear();
        llLocations.removeAllViews();
        for (int ilocation = 0; ilocation < locations.length; ilocation++) {
            SelectLocation locationBean = new SelectLocation();
            locationBean.location_id = locations[ilocation];
            locationBean.location_name = locations[ilocation];

            lstSelectLocationBean.add(locationBean);
            LayoutInflater lifl = LayoutInflater.from(thisActivity);
            View layout = lifl.inflate(R.layout.inflate_prioritize, llLocations, false);
            final FrameLayout frmBg = (FrameLayout) layout.findViewById(R.id.frmBg);
            final ImageView imgCheck = (ImageView) layout.findViewById(R.id.imgCheck);
            TextView lblDeviceName = (TextView) layout.findViewById(R.id.lblDeviceName);
            lblDeviceName.setText(locationBean.location_name);
            // The tag lets the shared click listener find out which location the tapped row stands
            // for.
            frmBg.setTag(locationBean);
            imgCheck.setImageResource(R.drawable.radio_off);
            frmBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectLocation selectedLocation = (SelectLocation) view.getTag();
                    // Only the "Other" row switches its radio image on; other choices leave at
                    // once through Next, so their rows stay unchanged.
                    if(selectedLocation.location_name.toString().equals("Other")){
                        imgCheck.setImageResource(R.drawable.radio_on);
                    }
                    Bundle stdBundle = new Bundle();
                    stdBundle.putSerializable("data", selectedLocation);
                    selectedLocation.isSelected = true;
                    Message msgStdName = new Message();
                    msgStdName.what = 1004;
                    msgStdName.obj = stdBundle;
                    mHandler.sendMessage(msgStdName);
                }

            });
            llLocations.addView(layout);
        }

        // The task runs on its own single thread. shutdown lets the submitted task finish and then
        // ends the thread; nothing here waits for it or reads its result.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
        executor.shutdown();
    }

    /**
     * Mirrors the spinner's choice into its own text and into lblSpinnerLocation. Exceptions are
     * printed and otherwise ignored.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                Utilities.logE("Spinner clicked " + ((Spinner) adapterView).getId() + "," + i);
                if (adapterView.getChildAt(0) != null && !adapterView.getChildAt(0).equals("")) {

                    TextView txtSpin = (TextView) spinLocation.getSelectedView();
                    // Position i indexes location_array directly, which holds because the adapter
                    // was built from the same array.
                    txtSpin.setText(res.getStringArray(R.array.location_array)[i]);
                    lblSpinnerLocation.setText(res.getStringArray(R.array.location_array)[i]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            try {
                Spinner spin = (Spinner) adapterView;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One instance type handles Next, the two location labels and the back arrow. frmHelp also
     * gets this listener but has no case here, so its clicks do nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {


                case R.id.lblNext:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Without an internet connection an alert is shown and the step does not
                    // advance.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        Bundle bundle = new Bundle();
                        String location = selectedSelectLocation.location_name;
                        location = location.toString().trim();
                        // For "Other", trimmed text from txtOthers replaces the name. For example,
                        // "  Attic " is sent as "Attic", while blank text sends "Other". Any other
                        // pick sends its trimmed name.
                        bundle.putString("location", selectedSelectLocation.location_name.toString().equals("Other") && txtOthers.getText().toString().trim().length()>0 ? txtOthers.getText().toString().trim() : location);
                        bundle.putString("mac_id", mac_id);
                        bundle.putString("setup_type", setup_type);
                        bundle.putString("repeaterType", repeaterType);
                        // Replacing the fragment in frmRoot and adding the transaction to the back
                        // stack lets popping the stack return to this step.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        SetUpMeshNodeCompleteFragment setUpMeshNodeCompleteFragment = new SetUpMeshNodeCompleteFragment();
                        setUpMeshNodeCompleteFragment.setArguments(bundle);
                        ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                        ft.replace(R.id.frmRoot, setUpMeshNodeCompleteFragment, SetUpMeshNodeCompleteFragment.class.getSimpleName());
                        ft.addToBackStack(SetUpMeshNodeCompleteFragment.class.getSimpleName());
                        ft.commit();
                    }
                    break;
                case R.id.lblSelectLocation:
                // Both labels open the spinner's own picker by clicking it.
                case R.id.lblSpinnerLocation:
                    spinLocation.performClick();
                    break;
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Pops through the activity's fragment manager, returning to whatever
                    // transaction led here.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home screen's bottom bar is hidden each time this step resumes, and only when the
        // host is a HomeActivity.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
