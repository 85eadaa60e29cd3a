/*
 * Shows a settings screen with an on/off switch for the app's screen lock, a Save label and a back
 * arrow. onCreateView inflates or reuses the view, binds it, tints the system bars and calls init,
 * which wires the clicks and the hardware back key and draws the switch from the stored
 * preference. Tapping the switch flips the isScreenLockEnabled field, redraws the image and opens
 * a yes/no confirm dialog: yes runs checkAndSave(false) and no pops the back stack. checkAndSave
 * compares that field to the stored preference and writes it only on the save path.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;

public class AppScreenLockFragment extends Fragment {
    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.imgEnableScreenLock)
    ImageView imgEnableScreenLock;

    View rootView;
    /**
     * Holds the choice being made on this screen. It starts false, changes only in the switch
     * click handler, and is what checkAndSave compares against the stored value.
     */
    boolean isScreenLockEnabled = false;
    Activity thisActivity;

    Resources res;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The inflated view is kept across calls, so returning to this fragment from the back
        // stack reuses it. Binding still runs each time to refill the annotated fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_screen_lock, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // Bar colours are set only on API 23 and up, and the system-bar flag must be on for
        // setStatusBarColor and setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);
        return rootView;
    }

    void init(View rootView){
        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableScreenLock.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());

        // The root must be focusable and focused to receive key events. The listener reacts only
        // to ACTION_DOWN so one back press is not handled twice, and it routes the press through
        // the back arrow so both paths share checkAndSave(true).
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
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

        switchOnScreenLockStatus(ApplicationPreferences.getScreenLockEnabled(thisActivity));
        // Save starts with the pale drawable and is not clickable. This has to follow
        // setOnClickListener above, which would otherwise make the view clickable again.
        lblSave.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_very_light_fill_round_corner));
        lblSave.setClickable(false);
    }
    @Override
    public void onResume() {
        // The host activity is assumed to be HomeActivity, and the cast fails for any other host.
        // Its bottom bar is hidden each time this screen resumes.
        super.onResume();
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
    }
    void enableSaveButton(){
        lblSave.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
        lblSave.setClickable(true);
    }
    /**
     * Example: stored value false, field true. Save (false) finds them different, so true is
     * written and the screen closes, while back (true) closes without writing. When the two match,
     * back just closes and Save shows a no-changes alert and stays.
     */
    void checkAndSave(boolean isBackPress){
        boolean cacheStatus = ApplicationPreferences.getScreenLockEnabled(thisActivity);
        if (cacheStatus == isScreenLockEnabled) {
            if (isBackPress) {
                thisActivity.getFragmentManager().popBackStack();
            }
            else {
                Utilities.showAlert(thisActivity, res.getString(R.string.no_chnages_applied));
            }
        }
        else {
            if (!isBackPress) {
                ApplicationPreferences.setScreenLockEnabled(thisActivity, isScreenLockEnabled);
            }
            thisActivity.getFragmentManager().popBackStack();
        }
    }



    void switchOnScreenLockStatus(boolean isScreenLockEnabled) {
        if (isScreenLockEnabled) {
            imgEnableScreenLock.setImageResource(R.drawable.on);
            // The tag mirrors the drawn state; the click handler reads it, not the field, to
            // decide which way to flip.
            imgEnableScreenLock.setTag("selected");
        }
        else {
            imgEnableScreenLock.setImageResource(R.drawable.off);
            imgEnableScreenLock.setTag("not_selected");
        }
    }

    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                checkAndSave(false);

            }
        };
    }
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }
    class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    checkAndSave(true);
                        break;
                case R.id.lblSave:
                    checkAndSave(false);
                        break;
                case R.id.imgEnableScreenLock:
                    enableSaveButton();
                    DialogHandler dialogHandler = new DialogHandler();
                    if (v.getTag().toString().equals("selected")) {
                        switchOnScreenLockStatus(false);
                        isScreenLockEnabled = false;
                        dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.disable_screen_lock), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aproc(), bproc());
                    }
                    else {
                        switchOnScreenLockStatus(true);
                        isScreenLockEnabled = true;
                        dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.enable_screen_lock), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aproc(), bproc());
                    }
                    break;
            }
        }
    }
}
