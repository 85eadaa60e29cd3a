/*
 * Shows firmware release notes from a JSON string passed in the arguments, reusing the
 * privacy-policy layout. onCreateView inflates and binds the layout and calls init. init hides the
 * web view, shows the scroll view, and parses the "release_changes" argument. On an "ok" status it
 * fills in the notes and the version, and may relabel the button and store a URL. Tapping the
 * button opens that URL if one was given and otherwise acts as back. The back arrow and the
 * hardware back key pop the fragment.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.fragments.ParentFragment;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.Utilities;

import org.json.JSONObject;

public class ReleaseNotesFragment extends ParentFragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblPrivacyOk)
    TextView lblPrivacyOk;
    @BindView(R.id.lblPrivacyContent)
    TextView lblPrivacyContent;
    @BindView(R.id.lblPolicyHeader)
    TextView lblPolicyHeader;
    @BindView(R.id.viewScroll)
    ScrollView viewScroll;
    @BindView(R.id.lblReleaseVersion)
    TextView lblReleaseVersion;
    /**
     * Created in init and made non-cancelable; ChromeClient dismisses it.
     */
    IntermediateProgressLoading loading;
    /**
     * Found by id in init rather than bound, and hidden there.
     */
    WebView viewWeb;
    Resources res;
    View rootView;
    String status = "";
    String message = "";
    /**
     * Button label and link from the release details; both stay empty when the reply omits them.
     */
    String button_text = "";
    String button_url = "";
    private Activity thisActivity;

    private Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // With no parent passed in, layout parameters declared on the layout's root are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_privacy_policy, null, false);
        unbinder = ButterKnife.bind(this, rootView);
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super clears the bound view fields.
        unbinder.unbind();
    }

    private void init(View rootView) {
        loading = new IntermediateProgressLoading();
        loading.setCancelable(false);
        lblPrivacyOk.setOnClickListener(new OnClick());

        frmBackArrow.setOnClickListener(new OnClick());

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // A back key press acts as a tap on the back arrow and consumes the key down.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        viewWeb = (WebView) rootView.findViewById(R.id.viewWeb);

        viewWeb.setVisibility(View.GONE);
        viewScroll.setVisibility(View.VISIBLE);

        lblPolicyHeader.setText(thisActivity.getResources().getString(R.string.whats_new));
        // If the arguments or the key are missing, the notes stay empty.
        if (getArguments() != null) {
            if (getArguments().containsKey("release_changes")) {
                String release_changes = getArguments().getString("release_changes");
                Utilities.logI("release_changes : " + release_changes);
                JSONObject release_data = null;
                try {
                    // Any parse error, or a missing field in the "ok" branch, falls into the
                    // catch, which shows the timed-out toast and stops init.
                    JSONObject response = new JSONObject(release_changes);
                    if (response.has("status")) {
                        status = response.getString("status");

                        if (response.has("message")) {
                            message = response.getString("message");
                        }
                        if (status.equals("ok")) {
                            release_data = new JSONObject();

                            // the details object may come under either spelling of the key
                            try {
                                release_data = response.getJSONObject("releaseDeatils");
                            } catch (Exception e) {

                            }
                            try {
                                // If both spellings are present, this second lookup wins. If
                                // neither is, release_data stays an empty object and the next
                                // getString throws into the catch.
                                release_data = response.getJSONObject("releaseDetails");
                            } catch (Exception e) {

                            }

                            release_changes = release_data.getString("release_changes");

                            lblPrivacyContent.setText(release_changes);


                            String releaseVersion = release_data.getString("release_version");
                            // Shown as the firmware-version label, then " : ", then the version.
                            lblReleaseVersion.setText(thisActivity.getResources().getString(R.string.firmware_version) + " : "+releaseVersion);
                        } else {
                            // Called on the main thread from onCreateView, runOnUiThread runs the
                            // alert right away.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                            return;
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.loading_Release_Notes_failed_Please_try_again));
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    return;
                }
                try {
                    // If button_url is missing, both fields keep their earlier values. If only
                    // button_text is missing, the URL is kept and the button keeps its layout
                    // label.
                    button_url = release_data.getString("button_url");
                    button_text = release_data.getString("button_text");
                    // An empty label leaves the layout's text in place.
                    if (button_text.length() > 0) {
                        lblPrivacyOk.setText(button_text);
                    }
                } catch (Exception e) {

                }

            } else {
                lblPrivacyContent.setText("");
            }
        } else {
            lblPrivacyContent.setText("");
        }


    }

    private class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.lblPrivacyOk:
                    try {
                        // A non-empty URL opens in whatever app handles ACTION_VIEW; failures such
                        // as no app being found are logged. An empty URL makes the button act as
                        // the back arrow.
                        if (button_url.length() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            intent.setData(Uri.parse(button_url));

                            startActivity(intent);
                        } else {
                            frmBackArrow.performClick();
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("Error while opening the release notes screen button action for URL open : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.frmBackArrow:
                    // Pops straight away, with no time check.
                    thisActivity.getFragmentManager().popBackStack();
                    break;


            }
        }
    }

    /**
     * Dismisses the loading dialog once page progress reaches 85 percent or more.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 85)
                loading.dismiss();
            super.onProgressChanged(view, newProgress);
        }
    }

}
