package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;

/**
 * Pairs a wireless Gryphon mesh node (opened once Bluetooth is on) exactly as the Guardian node
 * screen does, on the same layout; its title reads "Setup Gryphon" and it binds the BLE scan label.
 */
public class MeshPairingGryphonWithThisAppFragment extends MeshPairingGuardianWithThisAppFragment {

    @BindView(R.id.lblBLEScan)
    TextView lblBLEScan;

    @Override
    void init(View view) {
        super.init(view);
        lblTitle.setText(res.getString(R.string.setup_gryphon));
    }
}
