/*
 * Runs the sign-in landing screen: it offers sign-up and log-in entries that swap in other
 * fragments, a version label, and chat, call and email support options. onCreateView inflates and
 * binds the layout once, then init wires the click and Back listeners, reacts to launch arguments
 * and loads support details. Support contact data moves from a JSON string kept in
 * ApplicationPreferences into the chat_link and support_no fields through getSupportDetails. When
 * both fields are still empty and the device is online, a single-thread executor shows a progress
 * dialog, runs GetSupportDetailsTask, then re-reads the stored details and hides the dialog.
 * Clicks read those fields and fall back to string resources when they are empty.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.tasks.GetSupportDetailsTask;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Holds the bound views, the cached root view and the support fields that init, the click listener
 * and getSupportDetails all share.
 */
public class LandingPageFragment extends Fragment {
    @BindView(R.id.lblCreateAccount)
    TextView lblCreateAccount;
    @BindView(R.id.lblLogIn)
    TextView lblLogIn;
    @BindView(R.id.lblFacebook)
    ImageView lblFacebook;
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;
    @BindView(R.id.lblNeedHelp)
    TextView lblNeedHelp;
    @BindView(R.id.lbl_top_text_support)
    TextView lbl_top_text_support;
    @BindView(R.id.lbl_bottom_text_support)
    TextView lbl_bottom_text_support;
    @BindView(R.id.ll_chat_us)
    LinearLayout ll_chat_us;
    @BindView(R.id.ll_call_us)
    LinearLayout ll_call_us;
    @BindView(R.id.ll_email_us)
    LinearLayout ll_email_us;
    /**
     * Keeps the binding returned in onCreateView; calling unbind on it sets the bound view fields
     * to null.
     */
    Unbinder unbinder;
    /**
     * Keeps the root view across onCreateView calls, so the layout is inflated only once per
     * fragment instance; a later call rebinds and re-runs init on the same view.
     */
    View v;
    Activity thisActivity;
    Fragment thisFragment;
    IntermediateProgressLoading progressLoading;
    /**
     * Hold the support chat URL and phone number as last read by getSupportDetails. An empty
     * string means nothing usable was loaded: init treats that as a reason to fetch, and the click
     * handlers use string resources instead.
     */
    String chat_link="",support_no="";

    public LandingPageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity=getActivity();
        thisFragment=this;
        if (v == null) {
            v=inflater.inflate(R.layout.fragment_landing, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // On API 23 and later the status bar is drawn white and the navigation bar black_trans1.
        // The colour setters only take effect when the window draws its system bar backgrounds, so
        // that flag is added first.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            Window w = thisActivity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.white));
            w.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }
        init(v);
        return v;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Hides the host's need-help layout each time this screen returns to the front, undoing
     * showBottomSheet after coming back from sign-up or log-in. The cast requires the host to be
     * MainActivity.
     */
    @Override
    public void onResume() {
        ((MainActivity)thisActivity).coordinator_needhelp_layout.setVisibility(View.GONE);
        super.onResume();

    }

    /**
     * Order matters here. Cached support details are read before the connectivity check, so a
     * fetch starts only when none are stored. The progress dialog object is created before the
     * executor tasks that show and dismiss it.
     */
    void init(View v)
    {
        lblCreateAccount.setOnClickListener(new OnClick());
        lblLogIn.setOnClickListener(new OnClick());
        lblFacebook.setOnClickListener(new OnClick());
        ll_chat_us.setOnClickListener(new OnClick());
        ll_call_us.setOnClickListener(new OnClick());
        ll_email_us.setOnClickListener(new OnClick());
        lbl_top_text_support.setVisibility(View.GONE);
        lbl_bottom_text_support.setVisibility(View.GONE);
        // The root must be focusable and hold focus to receive key events; without this the Back
        // handler below never fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN handles each Back press once. The stored custom error
                // code is cleared before the activity finishes, and returning true stops further
                // Back handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ApplicationPreferences.setcustom_error_code(thisActivity, "");
                        thisActivity.finish();
                        return true;
                    }
                }
                return false;
            }
        });

        try {
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            // Joins the app_version resource and the package versionName with a space, e.g.
            // "Version" and "2.1" give "Version 2.1"; if the package lookup fails, the label keeps
            // its layout text.
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version)+" "+pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On API 23 and later, asks for external storage write access with request code 1000 when
        // it is not yet granted.
        if (ContextCompat.checkSelfPermission(GryphonApplication.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        String error_code=ApplicationPreferences.getcustom_error_code(thisActivity);
        int err_code=error_code.length();
        if(getArguments()!=null)
        {
            // A "playstore" argument equal to "yes" opens the play_store_link resource in a
            // viewer; any failure, such as no app able to handle it, is ignored.
            if(getArguments().containsKey("playstore") && getArguments().getString("playstore").equals("yes"))
            {
                try{
                    String link_play=thisActivity.getResources().getString(R.string.play_store_link);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link_play));
                    startActivity(intent);
                }catch (Exception e){

                }
            }
            // A non-empty silent_logout_request value is itself the dialog message, shown with a
            // single OK button and no-op callbacks.
            if(getArguments().containsKey("silent_logout_request")) {
                String request = getArguments().getString("silent_logout_request");
                if(request.length()>0)
                {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity
                            , ""
                            , request
                            , thisActivity.getResources().getString(R.string.ok)
                            , ""
                            , aproc()
                            , aproc());
                }
            }
            // Unlike the logout case, the value here only decides whether the alert appears; the
            // message is always the fixed not-paired string.
            if(getArguments().containsKey("silent_unpair_request"))
            {
                String request = getArguments().getString("silent_unpair_request");
                if(request.length()>0)
                {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity
                            , ""
                            , thisActivity.getResources().getString(R.string.alert_App_not_paired_with_Gryphon)
                            , thisActivity.getResources().getString(R.string.ok)
                            , ""
                            , aproc()
                            , aproc());
                }
            }
        }

        // Because onCreateView runs on the UI thread, runOnUiThread runs this block at once, so
        // progressLoading exists before the executor tasks below use it. Exceptions from the
        // dismiss call are swallowed.
        thisActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                progressLoading=new IntermediateProgressLoading();
                progressLoading.setCancelable(false);
                try{
                    progressLoading.dismiss();
                }catch (Exception e){}
            }
        });

        // Loads any cached support details first, so the fetch below is skipped when both values
        // are already stored.
        getSupportDetails();

        // Fetch support details in the background while a progress dialog is shown
        boolean my_connection=Utilities.haveInternetOnlyCheck(thisActivity);
        // Fetches only when online and neither value was found. For example, a stored status other
        // than "ok" leaves both fields empty and triggers the fetch.
        if(my_connection && chat_link.length()==0 && support_no.length()==0)
        {
            // The single worker runs the three tasks strictly in submission order: post the dialog
            // show, run GetSupportDetailsTask on the worker thread, then post the re-read and
            // dismiss. shutdown lets the queued tasks finish but refuses new ones.
            ExecutorService executor= Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {thisActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            progressLoading.show(thisActivity.getFragmentManager(), "IntermediateProgressLoading");
                            Utilities.hideSoftKeyboard(thisActivity);
                        }});
                }});
            executor.submit(new GetSupportDetailsTask(thisActivity));
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Re-reads preferences so the fields pick up any details stored in the
                            // meantime, then hides the dialog; a dismiss failure is ignored.
                            getSupportDetails();
                            try{
                                progressLoading.dismiss();
                            }catch (Exception e){}

                        }});
                }});
            executor.shutdown();
        }
    }



    /**
     * One listener class dispatches clicks by view id. init gives each clickable view its own
     * instance, and all instances share the fragment's fields.
     */
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.ll_chat_us:
                    Utilities.logI("Clicked on 'Online Chat' option in Landing Screen");
                    // Re-reads preferences at click time, because a background fetch may finish
                    // after init. With no stored URL the support_url resource is used, and if no
                    // app can open it the URL is shown in an alert instead.
                    getSupportDetails();
                    String url = chat_link;
                    if(url.length()==0)
                    {
                        url=thisActivity.getResources().getString(R.string.support_url);
                    }

                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        thisActivity.startActivity(intent);
                    }catch (Exception e){
                        Utilities.showAlert(thisActivity, "Chat with us : "+url);
                    }
                    break;

                case R.id.ll_call_us:
                    Utilities.logI("Clicked on 'Call Us' option in Landing Screen");
                    // Applies the same refresh and fallback as chat, with the support_number
                    // resource as the default.
                    getSupportDetails();
                    String support_num = support_no;
                    if(support_num.length()==0)
                    {
                        support_num=thisActivity.getResources().getString(R.string.support_number);
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in. On
                    // SecurityException or when no dialer exists, the number is shown in an alert instead.
                    Uri number = Uri.parse("tel:"+support_num);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL,number);
                    try {
                        startActivity(callIntent);
                    } catch (SecurityException | ActivityNotFoundException e) {
                        Utilities.showAlert(thisActivity,"Call us: "+support_num);
                    }
                    break;

                case R.id.ll_email_us:
                    Utilities.logI("Clicked on 'Email Us' option in Landing Screen");
                    // Opens CustomerSupportFragment in frmRoot with type "Gryphon main setup" and
                    // an empty message; adding it to the back stack lets Back return to this
                    // screen.
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    Bundle i = new Bundle();
                    i.putString("type", "Gryphon main setup");
                    i.putString("message", "");
                    CustomerSupportFragment DetailsFragment = new CustomerSupportFragment();
                    DetailsFragment.setArguments(i);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, DetailsFragment, CustomerSupportFragment.class.getSimpleName());
                    transaction.addToBackStack(CustomerSupportFragment.class.getSimpleName());
                    transaction.commit();
                    break;
                case R.id.lblCreateAccount:
                    // Shows the need-help layout, which onResume hides again on return. It then
                    // clears the stored error code and replaces frmRoot with the sign-up screen,
                    // pushed on the back stack under its class name.
                    showBottomSheet();
                    ApplicationPreferences.setcustom_error_code(thisActivity,"");
                    FragmentManager manager2 = thisActivity.getFragmentManager();
                    FragmentTransaction transaction2 = manager2.beginTransaction();
                    SignupFragment SignupFragment = new SignupFragment();
                    transaction2.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction2.replace(R.id.frmRoot, SignupFragment, SignupFragment.class.getSimpleName());
                    transaction2.addToBackStack(SignupFragment.class.getSimpleName());
                    transaction2.commit();
                    break;
                case R.id.lblLogIn:
                    // Follows the same steps as create account but opens SigninFragment.
                    showBottomSheet();
                    ApplicationPreferences.setcustom_error_code(thisActivity,"");
                    FragmentManager manager1 = thisActivity.getFragmentManager();
                    FragmentTransaction transaction1 = manager1.beginTransaction();
                    SigninFragment SigninFragment = new SigninFragment();
                    transaction1.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    transaction1.replace(R.id.frmRoot, SigninFragment, SigninFragment.class.getSimpleName());
                    transaction1.addToBackStack(SigninFragment.class.getSimpleName());
                    transaction1.commit();
                    break;
            }
        }
    }
    /**
     * Any failure, including a host that is not MainActivity, is ignored, so the navigation that
     * follows still proceeds.
     */
    void showBottomSheet()
    {
        try{
            ((MainActivity)thisActivity).coordinator_needhelp_layout.setVisibility(View.VISIBLE);
        }
        catch (Exception e){}
    }

    /**
     * Returns a fresh no-op Runnable, used for both dialog callbacks so that closing a dialog
     * triggers nothing further.
     */
    public Runnable aproc()
    {
        return new Runnable()
        {
            public void run()
            {

            }
        };
    }

    /**
     * Parses the stored support JSON, expected as status "ok" with a data object holding
     * SUPPORT_URL, SUPPORT_PHONE_NUMBER and SUPPORT_TIMING. The fields change only when status is
     * "ok". Any parse or missing-key error is logged and leaves earlier values, except that a
     * missing phone number after a present URL still leaves chat_link updated. SUPPORT_TIMING is
     * read only for the log line.
     */
    void getSupportDetails()
    {
        String res = ApplicationPreferences.getSupportInfo(thisActivity);
        try
        {
            JSONObject obj = new JSONObject(res);
            String status = obj.getString("status");
            if (status.equals("ok"))
            {
                JSONObject newobj = obj.getJSONObject("data");
                chat_link = newobj.getString("SUPPORT_URL");
                support_no = newobj.getString("SUPPORT_PHONE_NUMBER");
                String support_timing = newobj.getString("SUPPORT_TIMING");
                Utilities.logI("LandingPageFragment  -  chat_link : "+chat_link+"    support_no : "+support_no+"     support_timing : "+support_timing);
            }
        }
        catch (Exception E)
        {
            Utilities.logErrors(" LandingPageFragment getSupportDetails : "+E.getLocalizedMessage());
        }
    }
}
