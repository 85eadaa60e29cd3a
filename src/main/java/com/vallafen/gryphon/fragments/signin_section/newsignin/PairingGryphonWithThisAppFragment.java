package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.view.View;

import com.vallafen.gryphon.R;

/**
 * Pairs a Gryphon router (opened once Bluetooth is on) exactly as the Guardian screen pairs a
 * Guardian, on the same layout; only its titles read "Setup Gryphon".
 */
public class PairingGryphonWithThisAppFragment extends PairingGuardianWithThisAppFragment {

    @Override
    void init(View view) {
        super.init(view);
        lblTitle.setText(res.getString(R.string.setup_gryphon));
        lblTitlePPPOEStaticIP.setText(res.getString(R.string.setup_gryphon));
    }
}
