/*
 * Shows a static information screen inside MainActivity whose actions all lead back to the
 * previous screen. onCreateView inflates the layout once and keeps it in v, binds the labels and
 * frames through ButterKnife, recolours the system bars on API 23 and up, and then calls init.
 * init sets the button text and sends the OK label, the back arrow and the hardware back key to a
 * single back-stack pop. It also sets the title from the stored setup type and rewrites two labels
 * in the guardian case. init reads fields that onCreateView fills, so it must run after them.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;

public class NotBlinkingFragment extends Fragment {
    /**
     * Set in onCreateView, where it is cast to MainActivity to read dbConnect, so hosting this
     * fragment in any other activity throws ClassCastException.
     */
    Activity thisActivity;
    View v;
    Unbinder unbinder;
    DatabaseConnection dbConnect;
    @BindView(R.id.lblheader)TextView lblheader;
    @BindView(R.id.lblNoBlinkingInfo)TextView lblNoBlinkingInfo;

    Resources res;

    final static public int REQUEST_ENABLE_BT = 1001;
    final static public int LOCATION_ON = 1002;
    @BindView(R.id.lblTitle)TextView lblTitle;
    @BindView(R.id.frmHelp)FrameLayout frmHelp;
    @BindView(R.id.frmBackArrow)FrameLayout frmBackArrow;
    @BindView(R.id.lblNext)TextView lblNext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res=thisActivity.getResources();
        dbConnect=((MainActivity)thisActivity).dbConnect;
        // Inflation happens only the first time; a later onCreateView reuses the kept view and
        // binds it again.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_no_blinking_light, container, false);
        }
        // Binding must come before init, which reads lblNext, lblTitle and the other bound fields.
        unbinder = ButterKnife.bind(this, v);

        // Bar colours change only on API 23 and above; older devices keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

    void init(View view){

        lblNext.setText(thisActivity.getResources().getString(R.string.ok));

        lblNext.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());


        // The root must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN pops once per press; the matching ACTION_UP falls
                // through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // The back key goes through the back arrow's click path, so both
                            // remove the same back stack entry.
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

        // The match ignores case, so "Guardian" also selects the guardian branch; any other value
        // keeps the layout's title.
        String setup_type =ApplicationPreferences.getSetupType(thisActivity);
        if(setup_type.equalsIgnoreCase("gryphon")){
            lblTitle.setText(res.getString(R.string.setup_gryphon));
        }else if(setup_type.equalsIgnoreCase("guardian")){
            lblTitle.setText(res.getString(R.string.setup_guardian));
            try{
                // String.replace swaps every case-sensitive match, e.g. "Find your Gryphon"
                // becomes "Find your Gryphon Guardian"; going through toString drops any styling
                // spans on the label.
                String html_str = lblheader.getText().toString().replace("Gryphon","Gryphon Guardian");
                lblheader.setText(html_str);

                html_str = lblNoBlinkingInfo.getText().toString().replace("Gryphon","Gryphon Guardian");
                lblNoBlinkingInfo.setText(html_str);
            }catch (Exception e){}
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.frmHelp:{
                }break;

                case R.id.lblNext:{

                    // Pops the activity's fragment back stack; on an empty stack nothing happens.
                    thisActivity.getFragmentManager().popBackStack();
                }break;

                case R.id.frmBackArrow:{
                    thisActivity.getFragmentManager().popBackStack();
                }break;

            }
        }
    }
    long last_next_pressed_time=0;
}
