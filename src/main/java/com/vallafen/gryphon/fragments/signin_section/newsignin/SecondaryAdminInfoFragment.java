/*
 * Shows a text-only instruction screen whose content, back-key behaviour and OK action depend on
 * the "from" fragment argument. onCreateView stores the activity and its resources, binds the
 * views with ButterKnife, tints the system bars and calls init. init reads "from" into str_from,
 * fills the title and HTML body, and installs the key and click listeners. The OnClick listener
 * reads str_from later, so init must run before any click is handled. With "Settings" both exits
 * pop back-stack entries; otherwise OK either opens the two-factor screen or runs a firmware check
 * and then opens HomeActivity.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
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
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.StartTwoFactorAuthFragment;
import com.vallafen.gryphon.tasks.GetFirmWareVersionTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SecondaryAdminInfoFragment extends Fragment {

    /**
     * Root view kept across onCreateView calls; it is inflated only while null, so a view
     * recreated on the same instance reuses this root.
     */
    View v;
    /**
     * Set at the start of onCreateView and used by init and by every click and background task.
     */
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    /**
     * Starts as "" so the equals checks in init and OnClick never see null; only the exact value
     * "Settings" selects the settings behaviour.
     */
    String str_from = "";
    /**
     * The bound views are null until ButterKnife.bind runs in onCreateView, and init reads them
     * right after that call.
     */
    @BindView(R.id.lblInfo)
    TextView lblInfo;
    @BindView(R.id.lblOK)
    TextView lblOK;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // res must be set before init, which builds every displayed string from it.
        res = thisActivity.getResources();

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_secondry_admin_info, container, false);
        }

        // Binding must come before init, which calls methods on lblOK, lblTitle and the other
        // bound fields.
        unbinder = ButterKnife.bind(this, v);
        // On API 23 and up the status bar is set to white and the navigation bar to black_trans1;
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // The same root is passed on to init, which attaches the key listener to it.
        init(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must run after binding; it also decides what the OK button will do by setting str_from.
     */
    void init(View v) {
        // lblOK gets its listener in both branches, so OK always reaches OnClick.
        lblOK.setOnClickListener(new OnClick());

        // Getting bundle data.
        try {
            // getArguments is null when no bundle was set; getString with default "" also returns
            // "" when the key is missing or maps to null.
            if (getArguments() != null) {
                str_from = getArguments().getString("from", "");
            }
        } catch (Exception e) {
        }

        // If It is called from secondary account screen.
        if (str_from.equals("Settings")) {

        /*---------------- Set Title and Subtitle and back arrow as visible. ----------------*/
            lblTitle.setText(res.getString(R.string.secondary_admin));
            // INVISIBLE hides the subtitle but keeps its space in the layout, unlike GONE.
            lblSubtitle.setVisibility(View.INVISIBLE);
            frmBackArrow.setVisibility(View.VISIBLE);
            // The back arrow shares the OnClick listener, which routes clicks by view id.
            frmBackArrow.setOnClickListener(new OnClick());

        /*---------------- First point set as Bold. ----------------*/
            String str_secondaryAdminInfoFirst = "<b>" + res.getString(R.string.secondary_account_is_not_created_yet) + "</b> ";
            String str_secondaryAdminInfoSecond = res.getString(R.string.to_create_secondary_account_so_that_another_family);

        /*---------------- Last point in Bold. ----------------*/
            String str_secondaryAdminInfoFourthFirst = "<b>" + res.getString(R.string.how_to_create_a_secondary_account) + "</b><br>";
            String str_secondaryAdminInfoFourthSecond = res.getString(R.string.to_create_a_secondary_account_so_that_another_family_member_can_manage_Gryphon) + "\n";
            String str_secondaryAdminInfoForthThird1 = res.getString(R.string.as_you_create_the_account_primary_admin_will_get_a_notification_to_approve_the_secondary_account);
            String str_secondaryAdminInfoForthThirdFinal = str_secondaryAdminInfoFourthFirst + str_secondaryAdminInfoFourthSecond + str_secondaryAdminInfoForthThird1;


            /*---------------- Last point in Bold. ----------------*/
            String str_secondaryAdminInfoFourthFirst1 = "<b>" + res.getString(R.string.how_to_create_a_secondary_account) + "</b><br><br>";
            String str_secondaryAdminInfoFifthSecond = res.getString(R.string.Please_install_Gryphon_Connect_App_on_another_phone) + "<br>";
            String str_secondaryAdminInfoFifthThird = res.getString(R.string.create_the_account_using_a_different_email_address_than_the_primay_admin) + "<br>";
            String str_secondaryAdminInfoFifthThird1 = res.getString(R.string.follow_the_directions_in_the_App_to_complete_the_account_creation) + "<br>";
            String str_secondaryAdminInfoFifthForth = res.getString(R.string.the_primary_admin_will_get_a_notification_to_approve_the_new_account) + "<br> ";
            String str_secondaryAdminInfoFifthSixth = res.getString(R.string.once_approved_your_secondary_admin_account_will_be_active);

            // Each step ends in <br> and the bold heading is followed by two, so the steps render
            // as separate lines under a blank line.
            String str_secondaryAdminInfoFifth = str_secondaryAdminInfoFourthFirst1 + str_secondaryAdminInfoFifthSecond
                    + str_secondaryAdminInfoFifthThird + str_secondaryAdminInfoFifthThird1 + str_secondaryAdminInfoFifthForth
                    + str_secondaryAdminInfoFifthSixth;
            /*---------------- Set Info using Html text. ----------------*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lblInfo.setText(Html.fromHtml(str_secondaryAdminInfoFifth, Html.FROM_HTML_MODE_COMPACT));
            } else {

                lblInfo.setText(Html.fromHtml(str_secondaryAdminInfoFifth));
            }

         /*---------------- Back button observer. ----------------*/
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Action 0 is KeyEvent.ACTION_DOWN, so only the press fires the click;
                    // returning true consumes it and the release falls through as false.
                    if (event.getAction() == 0 && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Sends the back key through the back arrow's handler, so the arrow and
                        // the key remove the same two back-stack entries.
                        frmBackArrow.performClick();
                        return true;
                    }
                    return false;
                }
            });
        } else {

            // Disable device back button
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // In the setup flow back-key presses are consumed and nothing else happens, so
                    // the only way forward is the OK button.
                    if (event.getAction() == 0 && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        return true;
                    }
                    return false;
                }
            });

            // Outside Settings the OK button is relabelled, and in this branch the title is
            // changed only for the guardian setup type below.
            lblOK.setText(res.getString(R.string.done_with_mysetup));
            lblSubtitle.setVisibility(View.INVISIBLE);
            Utilities.logI("Showing SecondaryAdminInfoFragment screen with Secondary & Repeater setup instructions.");

            String str_secondaryAdminInfoFourthFirst1 = "<br>" + res.getString(R.string.your_setup_is_complete_now_If_you_want_to_create_a_secondary_admin_account_to_manage_your_Gryphon_please_go_to) + " <b>Settings> " + res.getString(R.string.secondary_account) + "</b> " + res.getString(R.string.and_follow_the_instruction);

            // Default body: a completion line, then bold Settings paths for adding a secondary
            // account and for adding a mesh repeater, separated by blank lines.
            String str_secondaryAdminInfoFourthSecond1 = "<br>" + res.getString(R.string.your_setup_is_complete_now) + "<br><br>" + res.getString(R.string.if_you_want_to_create_a_secondary_account_to_manage_Gryphon_please_go_to) + " <b>" + res.getString(R.string.settings_Secondary_account) + "</b> " + res.getString(R.string.and_follow_the_instructions) + "<br><br>" + res.getString(R.string.if_you_have_more_Gryphon_mesh_repeater_to_setup_please_go_to) + " <b>" + res.getString(R.string.settings_add_mesh_repeater) + "</b> " + res.getString(R.string.and_follow_the_instructions);

            // Case-insensitive match on the stored setup type: "Guardian" or "GUARDIAN" also
            // switches the title and the Guardian wording of the same body.
            if (ApplicationPreferences.getSetupType(thisActivity).equalsIgnoreCase("guardian")) {
                lblTitle.setText(res.getString(R.string.setup_guardian));
                str_secondaryAdminInfoFourthSecond1 = "<br>" + res.getString(R.string.your_setup_is_complete_now) + "<br><br>" + res.getString(R.string.if_you_want_to_create_a_secondary_account_to_manage_Gryphon_Guardian_please_go_to) + " <b>" + res.getString(R.string.settings_Secondary_account) + "</b> " + res.getString(R.string.and_follow_the_instructions) + "<br><br>" + res.getString(R.string.if_you_have_more_Gryphon_mesh_repeater_to_setup_please_go_to) + " <b>" + res.getString(R.string.settings_add_mesh_repeater) + "</b> " + res.getString(R.string.and_follow_the_instructions);
            }


            // Same API split as in the Settings branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lblInfo.setText(Html.fromHtml(str_secondaryAdminInfoFourthSecond1, Html.FROM_HTML_MODE_COMPACT));
            } else {

                lblInfo.setText(Html.fromHtml(str_secondaryAdminInfoFourthSecond1));
            }
        }

    }

    /**
     * One listener serves both lblOK and frmBackArrow; a click is routed by the id of the clicked
     * view.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow: {
                    // Two pops remove the top two back-stack entries rather than one.
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                }

                case R.id.lblOK: {
                    // In Settings mode OK does the same as the back arrow.
                    if (str_from.equals("Settings")) {
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                    } else {

                        // Only the exact string "false" opens the two-factor screen; any other
                        // value, "true" included, runs the firmware check path.
                        if (ApplicationPreferences.getTwoFactorAuthentication(thisActivity).equals("false")) {

                            Utilities.logI("Showing SecondaryAdminInfoFragment screen: Navigating to 2FA screen");

                            // Adding first DateTime and count to 2FA
                            try {
                                SharedPreferences prefs1 = thisActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                // The pattern gives a zero-padded two-digit day, a two-digit month
                                // and a four-digit year, joined by hyphens.
                                Format formatter1 = new SimpleDateFormat("dd-MM-yyyy");
                                String dateTimeOne = formatter1.format(new Date());

                                SharedPreferences.Editor editor = prefs1.edit();
                                editor.putString("2FADateTime", dateTimeOne);
                                // The counter is stored as 2 together with today's date under the
                                // MyPrefs file; commit writes synchronously, so both values are
                                // saved before the transaction below.
                                editor.putInt("2FANoofTimes", 2);
                                editor.commit();
                            } catch (Exception e) {
                            }

                            Bundle bundle = new Bundle();
                            // The two-factor fragment receives "pairing" under the same "from" key
                            // this fragment reads.
                            bundle.putString("from", "pairing");

                            StartTwoFactorAuthFragment startTwoFactorAuthFragment = new StartTwoFactorAuthFragment();
                            startTwoFactorAuthFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            // The four animators cover enter, exit, pop-enter and pop-exit, in
                            // that order.
                            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            fragmentTransaction.replace(R.id.frmRoot, startTwoFactorAuthFragment, "StartTwoFactorAuthFragment");
                            // The replacement goes on the back stack under its own tag, so popping
                            // it brings this screen back into frmRoot.
                            fragmentTransaction.addToBackStack("StartTwoFactorAuthFragment");
                            fragmentTransaction.commit();

                        } else {

                            // A single thread runs the four submitted tasks strictly in order:
                            // show the loader, run the firmware task, post navigation, hide the
                            // loader.
                            ExecutorService es = Executors.newSingleThreadExecutor();

                            es.submit(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.logI("Pairing setup done, SecondaryAdminInfoFragment screen clicked on OK button and calling for firmware check API");
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.checking_for_firmware_updates));
                                }
                            });

                            // The navigation task is queued behind this one, so it starts only
                            // after this task's run has returned.
                            es.submit(new GetFirmWareVersionTask(thisActivity));

                            es.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // Navigation is posted to the UI thread and the worker moves
                                    // on at once, so endLoading may run before or after the new
                                    // activity starts.
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utilities.logI("Showing SecondaryAdminInfoFragment screen: Navigating to Home screen");

                                            Intent intent = new Intent(thisActivity, HomeActivity.class);
                                            Bundle bn = new Bundle();
                                            // HomeActivity receives "Sign" under "from"; finish
                                            // removes this activity, so back from home does not
                                            // return to it.
                                            bn.putString("from", "Sign");
                                            intent.putExtras(bn);
                                            thisActivity.startActivity(intent);
                                            thisActivity.finish();
                                        }
                                    });
                                }
                            });

                            es.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });

                            // shutdown accepts no new tasks but lets the four queued ones finish;
                            // each OK click builds a fresh executor.
                            es.shutdown();
                        }
                    }
                    break;
                }
            }
        }
    }
}
