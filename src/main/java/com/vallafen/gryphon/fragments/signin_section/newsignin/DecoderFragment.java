/*
 * Shows a camera QR scanner and moves on to AccountActivatedFragment either when a code is decoded
 * or after a timed delay following resume. onCreateView inflates the layout once and binds its
 * views. onResume starts the camera and may schedule the timed forward on a main-thread handler.
 * onPause stops the camera, cancels any queued forward and marks the arguments, so later resumes
 * skip the timer. openAccountActivatedFragment is the single exit for both the scan result and the
 * timer, and both the back arrow and the hardware back key pop the back stack.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.Result;
import com.vallafen.gryphon.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DecoderFragment extends Fragment implements ZXingScannerView.ResultHandler {

    @BindView(R.id.qrdecoderview)
    ZXingScannerView qrdecoderview;

    View v;
    Unbinder unbinder;

    Activity thisActivity;
    Resources res;
    private ZXingScannerView mScannerView;

    /**
     * Bound to the main looper, so the delayed forward runs on the UI thread, where fragment
     * transactions are made.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment a timed forward is scheduled until openAccountActivatedFragment runs.
     * It survives a pause, which lets onResume reschedule a timer that onPause cancelled.
     */
    private boolean forwardPending;
    /**
     * A single shared Runnable instance, so removeCallbacks cancels exactly the forward that was
     * posted.
     */
    private final Runnable delayedForward = new Runnable() {
        @Override
        public void run() {
            openAccountActivatedFragment();
        }
    };

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();


        // Inflates only on the first call for this instance. When the fragment comes back from the
        // back stack, v is reused and only the views are bound again.
        if (v == null) {

            mScannerView = new ZXingScannerView(getActivity());

            v = inflater.inflate(R.layout.fragment_decoder, container, false);
        }

        unbinder = ButterKnife.bind(this, v);

        // Only on API level M (23) and above, colours the status bar white and the navigation bar
        // with black_trans1.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        frmBackArrow.setOnClickListener(new OnClick());
        // Giving the root view focus lets it receive key events, so the hardware back key reaches
        // the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Consumes only the key-down of Back and routes it through the back arrow's click
                // handler, so both paths pop the back stack the same way. Key-up and all other
                // keys pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();

                    return true;
                } else {

                    return false;

                }

            }
        });

        return v;
    }

    /**
     * Dispatches taps by view id. Here it is attached only to the back arrow, which pops the
     * activity's fragment back stack.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        qrdecoderview.setResultHandler(this);
        // Start camera on resume

        qrdecoderview.startCamera();
        // onPause sets "oldInstance", so the timed forward only starts on the first resume, and
        // again on a later resume only if a pause cut it short. Coming
        // back from AccountActivatedFragment leaves the scanner open. Arguments are read here
        // without a null check, so they must be set before the fragment is shown.
        if (!getArguments().containsKey("oldInstance") || forwardPending) {
            forwardPending = true;
            // The delay is 3000 ms, so a resume at time t forwards at t plus 3 seconds unless a
            // scan or a pause comes first.
            handler.postDelayed(delayedForward, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera and cancelling the queued forward here keeps the timer from firing
        // while the fragment is not in the foreground.
        qrdecoderview.stopCamera();
        handler.removeCallbacks(delayedForward);
        // onResume tests only whether this key is present, not its value.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * The scanner view calls this with each decoded result. It logs the text and format, forwards
     * at once, then re-arms the preview so the scanner can deliver another result.
     */
    @Override
    public void handleResult(Result rawResult) {
        Log.v("", rawResult.getText()); // Prints scan results
        Log.v("", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        openAccountActivatedFragment();

        qrdecoderview.resumeCameraPreview(this);
    }

    /**
     * Clearing forwardPending and removing the queued Runnable first stops the timer from
     * forwarding a second time after a scan. The transaction replaces the contents of frmRoot and
     * records the step on the back stack, so Back returns to this fragment.
     */
    void openAccountActivatedFragment() {
        forwardPending = false;
        handler.removeCallbacks(delayedForward);
        Bundle bundle = new Bundle();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AccountActivatedFragment accountActivatedFragment = new AccountActivatedFragment();
        accountActivatedFragment.setArguments(bundle);
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
        transaction.replace(R.id.frmRoot, accountActivatedFragment, "AccountActivatedFragment");
        transaction.addToBackStack("AccountActivatedFragment");
        transaction.commit();
    }

}
