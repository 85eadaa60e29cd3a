/*
 * Shows one custom notification, passed as a serialized bean under the "data" argument, as a
 * detail page with a title, subheader, message and an action button. onCreateView inflates and
 * binds the layout, colours the system bars and calls init, which fills the labels and wires
 * clicks and the back key. The back arrow, the back key and a button without a URL all pop the
 * fragment back stack; a button with a URL opens that URL instead. The host must be a
 * HomeActivity, because it is cast to that type.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.CustomeNotificationBean;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

public class CustomNotificationFragment extends Fragment {
    DatabaseConnection dbConnect;
    Activity thisActivity;
    Resources res;
    View rootView;
    Unbinder unbinder;
    /**
     * Bean read from the arguments in init; stays null when no "data" argument was given.
     */
    CustomeNotificationBean data;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblGiftFriends)
    TextView lblGiftFriends;
    @BindView(R.id.lblPromoCode)
    TextView lblPromoCode;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblSubHeader)
    TextView lblSubHeader;
    @BindView(R.id.lblMessage)
    TextView lblMessage;
    @BindView(R.id.lblPromocodeHeader)
    TextView lblPromocodeHeader;
    @BindView(R.id.lblGiftImage)
    ImageView lblGiftImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The layout is inflated only on the first call, so a fragment returning from the back
        // stack reuses and rebinds the same view.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gift_discount, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        // On API 23 and later the status bar is set to white and the navigation bar to
        // black_trans1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);
        return rootView;
    }

    /**
     * Hides the home activity's bottom bar each time this page becomes visible.
     */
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

    void init(final View view) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblGiftFriends.setOnClickListener(new OnClick());

        // These are defaults that the notification data replaces below: the ok string on the
        // button and the app name as the title.
        lblGiftFriends.setText(thisActivity.getResources().getString(R.string.ok));
        lblTitle.setText(thisActivity.getResources().getString(R.string.app_name));
        lblSubHeader.setVisibility(View.VISIBLE);
        lblPromocodeHeader.setVisibility(View.INVISIBLE);
        lblGiftImage.setVisibility(View.GONE);
        // The root view must be focusable and focused to receive key events through the listener
        // below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's down event is consumed, as a back-arrow click, so one press
                // closes the page once; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        if(getArguments() != null && getArguments().containsKey("data")) {
            data = (CustomeNotificationBean) getArguments().getSerializable("data");
        }

        try {
            lblSubHeader.setText(data.notification_page_title);

            // Example: page title "Offers" with an empty title gives subheader "Offers" under the
            // app name. Title "Sale" gives subheader "Sale" under "Offers". If both are "Offers",
            // the title falls back to the app name.
            if(data.notification_title.length() > 0) {
                lblSubHeader.setText(data.notification_title);
                lblTitle.setText(data.notification_page_title);
            }

            if(data.notification_page_title.equals(data.notification_title))
                lblTitle.setText(thisActivity.getResources().getString(R.string.app_name));

            lblMessage.setText(data.notification_content);
            // A non-empty teaser goes above the content, with three line breaks between them.
            if(data.notification_teaser_text.length() > 0)
                lblMessage.setText(data.notification_teaser_text + "\n\n\n" + data.notification_content);

            lblGiftFriends.setText(data.action_button);
            lblPromoCode.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
        } catch (Exception e) {
            Utilities.logErrors("PromotionAppliedFragment : " + e.getLocalizedMessage());
        }
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblGiftFriends:
                    try {
                        // An empty action URL makes the button act like the back arrow. Failures,
                        // such as no app handling the URL, are logged instead of crashing.
                        if(data.action_url.length() > 0) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.action_url));
                            startActivity(browserIntent);
                        } else {
                            frmBackArrow.performClick();
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("Error while opening the custom notification button action for URL open : " + e.getLocalizedMessage());
                    }
            }
        }
    }
}
