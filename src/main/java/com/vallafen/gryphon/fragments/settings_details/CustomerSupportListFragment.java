/*
 * Shows a customer-support menu in which header rows expand or collapse grouped sections, and each
 * issue row opens a support form. The view is inflated once and reused, bound with ButterKnife,
 * and then set up by init, which attaches one shared click-dispatch class to every row, tags each
 * label with a fixed type string, and routes the hardware Back key through the back arrow. Tapping
 * an issue row reads its label's tag and passes it to OpenCustomerForm. That method checks
 * connectivity, then swaps CustomerSupportFragment into frmRoot with the type as its "type"
 * argument and adds the swap to the back stack. onResume hides the HomeActivity bottom bar while
 * this list is showing.
 */
package com.vallafen.gryphon.fragments.settings_details;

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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.ui.expandablelayout.ExpandableLinearLayout;
import com.vallafen.gryphon.utils.Utilities;

public class CustomerSupportListFragment extends Fragment {

    /**
     * Cached across onCreateView calls: once inflated, the same view hierarchy is returned again,
     * for example when the fragment comes back from the back stack.
     */
    View rootView;
    /**
     * Captured at the start of each onCreateView; every click handler and OpenCustomerForm read
     * it, so they rely on onCreateView having run first.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Binding handle returned by ButterKnife.bind in onCreateView.
     */
    Unbinder unbinder;
    /**
     * The ryt and rl rows are the click targets, the lbl TextViews carry the tag that becomes the
     * form type, and the eln views are the collapsible sections that the header rows toggle.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.elnInternetIsNotWorking)
    ExpandableLinearLayout elnInternetIsNotWorking;
    @BindView(R.id.rytInternetIsNotWorking)
    RelativeLayout rytInternetIsNotWorking;
    @BindView(R.id.rlInternetIsNotWorkingForSomeDevices)
    RelativeLayout rlInternetIsNotWorkingForSomeDevices;
    @BindView(R.id.rlInternetIsNotWorkingForAllDevices)
    RelativeLayout rlInternetIsNotWorkingForAllDevices;
    @BindView(R.id.elnSetupIssues)
    ExpandableLinearLayout elnSetupIssues;
    @BindView(R.id.rytSetupIssues)
    RelativeLayout rytSetupIssues;
    @BindView(R.id.rlNeedHelpToSetupGryphonMain)
    RelativeLayout rlNeedHelpToSetupGryphonMain;
    @BindView(R.id.rlNeedHelpToSetupGryphonMeshRepeater)
    RelativeLayout rlNeedHelpToSetupGryphonMeshRepeater;
    @BindView(R.id.rlAddAGryphonMeshRepeater)
    RelativeLayout rlAddAGryphonMeshRepeater;
    @BindView(R.id.elnReportIssuesRelatedtoAdminApp)
    ExpandableLinearLayout elnReportIssuesRelatedtoAdminApp;
    @BindView(R.id.rytReportIssuesRelatedtoAdminApp)
    RelativeLayout rytReportIssuesRelatedtoAdminApp;
    @BindView(R.id.rlAppcrashedduringuse)
    RelativeLayout rlAppcrashedduringuse;
    @BindView(R.id.rlAppDidNotFunctionAsExpected)
    RelativeLayout rlAppDidNotFunctionAsExpected;
    @BindView(R.id.rytMySiteAppIsUnexpectedlyBlocked)
    RelativeLayout rytMySiteAppIsUnexpectedlyBlocked;
    @BindView(R.id.lblAppcrashedduringuse)
    TextView lblAppcrashedduringuse;
    @BindView(R.id.lblAppDidNotFunctionAsExpected)
    TextView lblAppDidNotFunctionAsExpected;
    @BindView(R.id.rytVPNisNotGettingBlocked)
    RelativeLayout rytVPNisNotGettingBlocked;
    @BindView(R.id.rytCantConnectDevice)
    RelativeLayout rytCantConnectDevice;
    @BindView(R.id.rytReportAnInappropriateURL)
    RelativeLayout rytReportAnInappropriateURL;
    @BindView(R.id.rytOtherIssues)
    RelativeLayout rytOtherIssues;
    @BindView(R.id.rytSendLogs)
    RelativeLayout rytSendLogs;
    @BindView(R.id.lblInternetIsNotWorkingForSomeDevices)
    TextView lblInternetIsNotWorkingForSomeDevices;
    @BindView(R.id.lblInternetIsNotWorkingForAllDevices)
    TextView lblInternetIsNotWorkingForAllDevices;
    @BindView(R.id.lblNeedHelpToSetupGryphonMain)
    TextView lblNeedHelpToSetupGryphonMain;
    @BindView(R.id.lblNeedHelpToSetupGryphonMeshRepeater)
    TextView lblNeedHelpToSetupGryphonMeshRepeater;
    @BindView(R.id.lblAddAGryphonMeshRepeater)
    TextView lblAddAGryphonMeshRepeater;
    @BindView(R.id.lblCantConnectDevice)
    TextView lblCantConnectDevice;
    @BindView(R.id.lblMySiteAppIsUnexpectedlyBlocked)
    TextView lblMySiteAppIsUnexpectedlyBlocked;
    @BindView(R.id.lblReportAnInappropriateURL)
    TextView lblReportAnInappropriateURL;
    @BindView(R.id.lblVPNisNotGettingBlocked)
    TextView lblVPNisNotGettingBlocked;
    @BindView(R.id.lblHowManyGryphonMeshRepeatersDoNeed)
    TextView lblHowManyGryphonMeshRepeatersDoNeed;
    @BindView(R.id.rlHowManyGryphonMeshRepeatersDoNeed)
    RelativeLayout rlHowManyGryphonMeshRepeatersDoNeed;
    @BindView(R.id.lblOtherIssues)
    TextView lblOtherIssues;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Inflation happens only on the first call, so state held by the views, such as which
        // sections are expanded, survives a return to this fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_customer_support_list, container, false);
        }
        // Binding runs on every call, so the annotated fields always point into the cached
        // rootView.
        unbinder = ButterKnife.bind(this, rootView);

        // The bar colours are applied only on API 23 and above. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set before the colours are set, or the window ignores setStatusBarColor and
        // setNavigationBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // let the window draw the system bar backgrounds
            thisActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            thisActivity.getWindow().setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            thisActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Runs on every onCreateView, so listeners, texts and tags are reattached even when the
        // view is reused.
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Every click target gets its own OnClick instance, but all of them dispatch on the clicked
     * view's id. The view argument is the root view returned by onCreateView.
     */
    void init(View view) {
        // onclick
        frmBackArrow.setOnClickListener(new OnClick());
        rytSetupIssues.setOnClickListener(new OnClick());
        rlNeedHelpToSetupGryphonMain.setOnClickListener(new OnClick());
        rlNeedHelpToSetupGryphonMeshRepeater.setOnClickListener(new OnClick());
        rlAddAGryphonMeshRepeater.setOnClickListener(new OnClick());
        rlHowManyGryphonMeshRepeatersDoNeed.setOnClickListener(new OnClick());
        rytInternetIsNotWorking.setOnClickListener(new OnClick());
        rlInternetIsNotWorkingForSomeDevices.setOnClickListener(new OnClick());
        rlInternetIsNotWorkingForAllDevices.setOnClickListener(new OnClick());
        rytCantConnectDevice.setOnClickListener(new OnClick());
        rytMySiteAppIsUnexpectedlyBlocked.setOnClickListener(new OnClick());
        rytReportAnInappropriateURL.setOnClickListener(new OnClick());
        rytVPNisNotGettingBlocked.setOnClickListener(new OnClick());
        rytReportIssuesRelatedtoAdminApp.setOnClickListener(new OnClick());
        rlAppcrashedduringuse.setOnClickListener(new OnClick());
        rlAppDidNotFunctionAsExpected.setOnClickListener(new OnClick());
        rytOtherIssues.setOnClickListener(new OnClick());
        rytSendLogs.setOnClickListener(new OnClick());


        // The root must be focusable in touch mode and hold focus, or the OnKeyListener below
        // never receives the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Back press triggers a single pop. The
                // matching ACTION_UP falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is routed through the arrow's click so both paths run the same
                        // popBackStack case. Returning true consumes the event, so the activity's
                        // default Back handling does not also run.
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // The displayed text comes from localized resources, but the tag is a fixed English
        // string, and only the tag is sent as the form type. For example, tapping the main-setup
        // row passes "Gryphon main setup" whatever the device language.
        lblNeedHelpToSetupGryphonMain.setText(thisActivity.getResources().getString(R.string.need_help_to_setup_Gryphon_main));
        lblNeedHelpToSetupGryphonMain.setTag("Gryphon main setup");

        lblNeedHelpToSetupGryphonMeshRepeater.setText(thisActivity.getResources().getString(R.string.need_help_to_setup_Gryphon_mesh_repeater));
        lblNeedHelpToSetupGryphonMeshRepeater.setTag("Gryphon mesh repeater setup");

        lblAddAGryphonMeshRepeater.setText(thisActivity.getResources().getString(R.string.add_a_Gryphon_mesh_repeater));
        lblAddAGryphonMeshRepeater.setTag("Need Gryphon mesh repeater");

        lblHowManyGryphonMeshRepeatersDoNeed.setText(thisActivity.getResources().getString(R.string.how_many_Gryphon_mesh_repeaters_do_I_need));
        lblHowManyGryphonMeshRepeatersDoNeed.setTag("Mesh configuration for home");

        lblAppcrashedduringuse.setText(thisActivity.getResources().getString(R.string.app_crashed_during_use));
        lblAppcrashedduringuse.setTag("App crashed");

        lblAppDidNotFunctionAsExpected.setText(thisActivity.getResources().getString(R.string.app_did_not_function_as_expected));
        lblAppDidNotFunctionAsExpected.setTag("App not functioning");

        lblInternetIsNotWorkingForSomeDevices.setText(thisActivity.getResources().getString(R.string.internet_is_not_working_for_some_devices));
        lblInternetIsNotWorkingForSomeDevices.setTag("Internet not working for some devices");

        lblInternetIsNotWorkingForAllDevices.setText(thisActivity.getResources().getString(R.string.internet_is_not_working_for_all_devices));
        lblInternetIsNotWorkingForAllDevices.setTag("Internet not working for all devices");

        // These four labels keep the text defined in the layout; only their tags are set here.
        lblCantConnectDevice.setTag("Can’t connect device to Gryphon");
        lblMySiteAppIsUnexpectedlyBlocked.setTag("My site/app is unexpectedly blocked");
        lblReportAnInappropriateURL.setTag("Report an inappropriate site");
        lblVPNisNotGettingBlocked.setTag("VPN not getting blocked");

        // This label's tag is read by the rytOtherIssues case.
        lblOtherIssues.setText(thisActivity.getResources().getString(R.string.other_issues));
        lblOtherIssues.setTag("Other issues");

    }

    /**
     * The connectivity check comes first, and nothing is navigated when it fails. On success the
     * new fragment receives the type under the key "type" and replaces whatever is in frmRoot.
     */
    void OpenCustomerForm(String type) {

        if (Utilities.haveInternet(thisActivity)) {
            Utilities.logI("CustomerSupportListFragment opening '" + type + "' screen");

            Bundle bundle = new Bundle();
            bundle.putString("type", type);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            CustomerSupportFragment headerSettingAndroidFragment = new CustomerSupportFragment();
            headerSettingAndroidFragment.setArguments(bundle);

            // The four animators are, in order, enter and exit for this forward step, then
            // popEnter and popExit for the reverse step when Back is pressed. They are set before
            // replace so they apply to that operation.
            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            fragmentTransaction.replace(R.id.frmRoot, headerSettingAndroidFragment, "CustomerSupportFragment");
            // Adding the transaction to the back stack lets Back, or the form's own pop, restore
            // this list, which is then rebuilt from the cached rootView.
            fragmentTransaction.addToBackStack("CustomerSupportFragment");
            fragmentTransaction.commit();
        } else {
            // When there is no connection, the user sees an alert built from the
            // no_strong_internet string and stays on this list.
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        }
    }

    /**
     * A switch over resource ids decides the action. Header rows toggle their section, issue rows
     * open the form with their label's tag, the arrow pops the back stack, and ids with no case do
     * nothing.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.frmBackArrow:
                    // popBackStack on the activity's fragment manager removes the top back stack
                    // entry. The call is asynchronous, so the screen changes on a later pass of
                    // the main thread, not before onClick returns.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.rytSetupIssues:
                    // The section toggles: an expanded section collapses and a collapsed one
                    // expands, so tapping the header twice returns it to its starting state.
                    if (elnSetupIssues.isExpanded()) {
                        elnSetupIssues.collapse();
                    } else {
                        elnSetupIssues.expand();
                    }
                    break;

                case R.id.rlNeedHelpToSetupGryphonMain:
                    // Any exception here, such as a NullPointerException from a missing tag or a
                    // failure inside the transaction, is logged with the row name and the click is
                    // otherwise ignored. The same pattern repeats in each form-opening case below.
                    try {
                        // trim only strips surrounding whitespace; the tags set in init have none,
                        // so the value passed matches them exactly.
                        OpenCustomerForm(lblNeedHelpToSetupGryphonMain.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblNeedHelpToSetupGryphonMain : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlNeedHelpToSetupGryphonMeshRepeater:
                    try {
                        OpenCustomerForm(lblNeedHelpToSetupGryphonMeshRepeater.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblNeedHelpToSetupGryphonMeshRepeater : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlAddAGryphonMeshRepeater:
                    try {
                        OpenCustomerForm(lblAddAGryphonMeshRepeater.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblAddAGryphonMeshRepeater : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rytReportIssuesRelatedtoAdminApp:
                    // The admin-app section toggles the same way as the setup section.
                    if (elnReportIssuesRelatedtoAdminApp.isExpanded()) {
                        elnReportIssuesRelatedtoAdminApp.collapse();
                    } else {
                        elnReportIssuesRelatedtoAdminApp.expand();
                    }
                    break;

                case R.id.rlAppcrashedduringuse:
                    try {
                        OpenCustomerForm(lblAppcrashedduringuse.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblAppcrashedduringuse : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlAppDidNotFunctionAsExpected:
                    try {
                        OpenCustomerForm(lblAppDidNotFunctionAsExpected.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblAppDidNotFunctionAsExpected : " + e.getLocalizedMessage());
                    }
                    break;

                // This row sits inside the setup group in init's listener list but is handled like
                // any other form row here.
                case R.id.rlHowManyGryphonMeshRepeatersDoNeed:
                    try {
                        OpenCustomerForm(lblHowManyGryphonMeshRepeatersDoNeed.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblHowManyGryphonMeshRepeatersDoNeed : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rytInternetIsNotWorking:
                    // The internet section toggles the same way; its two child rows have their own
                    // cases below.
                    if (elnInternetIsNotWorking.isExpanded()) {
                        elnInternetIsNotWorking.collapse();
                    } else {
                        elnInternetIsNotWorking.expand();
                    }
                    break;

                case R.id.rlInternetIsNotWorkingForSomeDevices:
                    try {
                        OpenCustomerForm(lblInternetIsNotWorkingForSomeDevices.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblInternetIsNotWorkingForSomeDevices : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlInternetIsNotWorkingForAllDevices:
                    try {
                        OpenCustomerForm(lblInternetIsNotWorkingForAllDevices.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblInternetIsNotWorkingForAllDevices : " + e.getLocalizedMessage());
                    }
                    break;

                // For the rows without setText in init, such as this one, the type still comes
                // from the tag, independent of the label's visible text.
                case R.id.rytCantConnectDevice:
                    try {
                        OpenCustomerForm(lblCantConnectDevice.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblCantConnectDevice : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rytMySiteAppIsUnexpectedlyBlocked:
                    try {
                        OpenCustomerForm(lblMySiteAppIsUnexpectedlyBlocked.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblMySiteAppIsUnexpectedlyBlocked : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rytReportAnInappropriateURL:
                    try {
                        OpenCustomerForm(lblReportAnInappropriateURL.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblReportAnInappropriateURL : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rytVPNisNotGettingBlocked:
                    try {
                        OpenCustomerForm(lblVPNisNotGettingBlocked.getTag().toString().trim());
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblVPNisNotGettingBlocked : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rytOtherIssues:
                    // Unlike the other form rows, this case has no try/catch around it, so an
                    // exception thrown here propagates out of onClick.
                    OpenCustomerForm(lblOtherIssues.getTag().toString().trim());
                    break;

                // Sending logs repeats OpenCustomerForm's steps inline with the fixed type
                // "Gryphon app log" instead of a label tag. It uses the same connectivity check,
                // animations, container and back stack name.
                case R.id.rytSendLogs:
                    try {
                        if (Utilities.haveInternet(thisActivity)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "Gryphon app log");

                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            CustomerSupportFragment headerSettingAndroidFragment = new CustomerSupportFragment();
                            headerSettingAndroidFragment.setArguments(bundle);

                            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            fragmentTransaction.replace(R.id.frmRoot, headerSettingAndroidFragment, "CustomerSupportFragment");
                            fragmentTransaction.addToBackStack("CustomerSupportFragment");
                            fragmentTransaction.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    } catch (Exception e) {
                        // Failures while building or committing the transaction are logged rather
                        // than crashing, as in the tag-based cases.
                        Utilities.logErrors("while opening rytSendLogs : " + e.getLocalizedMessage());
                    }
                    break;
            }
        }
    }

}
