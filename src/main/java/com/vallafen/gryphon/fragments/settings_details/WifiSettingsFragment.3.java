package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;

public class WifiSettingsFragment extends Fragment {

    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;

    @BindView(R.id.imgBroadcastSsidSwitch) ImageView imgBroadcastSsidSwitch;

    @BindView(R.id.imgAutoBandSwitch) ImageView imgAutoBandSwitch;
    @BindView(R.id.lytPrimaryNetName) LinearLayout lytPrimaryNetName;
    @BindView(R.id.txtPriNetName) EditText txtPriNetName;
    @BindView(R.id.txtPriNetPass_2G) EditText txtPriNetPass_2G;

    @BindView(R.id.lytPri5GHzNetName) LinearLayout lytPri5GHzNetName;
    @BindView(R.id.txtPri5GHzNetName) EditText txtPri5GHzNetName;

    @BindView(R.id.lytPri5GHzNetPass) LinearLayout lytPri5GHzNetPass;
    @BindView(R.id.txtPriNetPass_5G) EditText txtPriNetPass_5G;
    @BindView(R.id.txtPri2GHzNetName) EditText txtPri2GHzNetName;

    @BindView(R.id.imgGuestNetSwitch) ImageView imgGuestNetSwitch;
    @BindView(R.id.imgGuestNetSwitchDisable) ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.llGuestNetworkLayout) LinearLayout llGuestNetworkLayout;

    @BindView(R.id.imgIotNetBroadCastSwitch) ImageView imgIotNetBroadCastSwitch;
    @BindView(R.id.imgIotNetSwitchDisable) ImageView imgIotNetSwitchDisable;
    @BindView(R.id.llIotNetworkLayout) LinearLayout llIotNetworkLayout;

    String str_PrimaryName = "";
    String str_Primary2GHzName = "";
    String str_Primary5GHzName = "";
    String str_PrimaryPass = "";
    String str_PrimaryPass_5G = "";

    String str_PrimaryChangedName = "";
    Dialog dialog_fw_update;

    Activity thisActivity;
    DatabaseConnection dbConnect;
    boolean valueChanged = false,isPrimaryNameEdited = false;

    /**
     * Asks whether to save. Yes saves, and No discards and goes back. Any failure is only printed,
     * and no dialog appears.
     */
    void actionValuesChanged(){
        try {
            DialogHandler dialogHandler = new DialogHandler();
            dialogHandler.Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocSaveChanges(), bprocSaveChanges());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                saveWifiSettings(false);
            }
        };
    }

    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the back click, so the back action does not prompt
                // again.
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * Runs on the UI thread, so it can be called from any thread. The tag stores the shown state
     * as "on" or "off".
     */
    void setPrimaryOn(final boolean primary_on){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(primary_on){
                    imgBroadcastSsidSwitch.setImageResource(R.drawable.on);
                    // The tag mirrors the image so the switch state can be read back as text.
                    imgBroadcastSsidSwitch.setTag("on");
                }
                else{
                    imgBroadcastSsidSwitch.setImageResource(R.drawable.off);
                    imgBroadcastSsidSwitch.setTag("off");
                }
            }
        });
    }



    /**
     * Touches views directly, so it must run on the UI thread. The other setters post to the UI
     * thread themselves. callFromClick says whether the name and password fields are reseeded from
     * stored values.
     */
    void setPrimary5GHzOn(final boolean primary_5g_on, final boolean callFromClick){
        if (!primary_5g_on){
            try{
                String str_sw_version = ApplicationPreferences.getSoftwareVersion(thisActivity);
                // Dots are removed before parsing, so "1.2.3" becomes 123. The comparison
                // therefore depends on how many digits the version string has. A string that fails
                // to parse lands in the empty catch, and the switch then updates as if the check
                // had passed.
                str_sw_version = str_sw_version.replace(".","");
                final int int_sw_verion = Integer.parseInt(str_sw_version);
                Utilities.logI("int_sw_verion setPrimary5GHzOn : "+int_sw_verion);
                // Below this value, turning 5 GHz off is refused. The method shows a notice and
                // returns early, so the switch image, tag and fields stay unchanged.
                if (int_sw_verion < 2005500){
                    dialog_fw_update = Utilities.getDialogWith3Buttons(thisActivity);
                    TextView lblMessage = (TextView) dialog_fw_update.findViewById(R.id.lblMessage);
                    lblMessage.setText(thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                    lblMessage.setVisibility(View.VISIBLE);

                    ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
                    dialog_fw_update.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_fw_update.dismiss();
                        }
                    });
                    ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
                    ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setTextColor(thisActivity.getResources().getColorStateList(R.color.button_text_color));

                    // Versions below this threshold get a contact-support action on the second
                    // button. Versions from this threshold up to the one above get an update-now
                    // action instead.
                    if (int_sw_verion < 2005404 ){
                        ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.contact_support));
                        dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_fw_update.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("type", thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                                FragmentManager fragmentManager = thisActivity.getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                                customerSupportFragment.setArguments(bundle);
                                fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                                        R.animator.fade_in, R.animator.scalexy_exit);
                                fragmentTransaction.replace(R.id.frmRoot, customerSupportFragment, "CustomerSupportFragment");
                                fragmentTransaction.addToBackStack("CustomerSupportFragment");
                                fragmentTransaction.commit();
                            }
                        });
                    }
                    else {
                        ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.update_now));
                        dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_fw_update.dismiss();
                                Utilities.UpdateNowTask(getActivity());
                                // The flag is cleared before the back click, so leaving after
                                // starting the update does not ask again about unsaved changes.
                                valueChanged = false;
                                frmBackArrow.performClick();
                            }
                        });
                    }
                    // Only two choices are offered, so the third button is hidden.
                    dialog_fw_update.findViewById(R.id.lblIn5Minutes).setVisibility(View.GONE);

                    // When this check is true, the dialog built above is never shown. A cached
                    // message is shown instead, or a download-in-progress text if the cache has no
                    // usable entry.
                    if(Utilities.checkFor5MinforUpdateNow(thisActivity)){
                        String strUniqueIdStatus = thisActivity.getResources().getString(R.string.fw_update_force) + ApplicationPreferences.getDeviceID(thisActivity);
                        dbConnect.getWritableDatabase().beginTransaction();
                        Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strUniqueIdStatus});
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                        String steMessage = "";
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToNext()) {
                                steMessage = cursor.getString(cursor.getColumnIndex("data"));
                            }
                        }
                        // An empty entry, or the literal text "null", falls back to the generic
                        // download-in-progress text.
                        if (steMessage.length() == 0 || steMessage.equals(null) || steMessage.equals("null")) {
                            steMessage = thisActivity.getResources().getString(R.string.fw_update_download_in_progress);
                        }

                        String strMsg = steMessage;
                        Utilities.logI("steMessage : " + steMessage);
                        Utilities.showAlert(thisActivity, strMsg);
                    }
                    else {
                        dialog_fw_update.show();
                    }

                    return;
                }
            }
            catch (Exception e){

            }
        }
        // Single-band mode shows one shared name field and hides the per-band name and password
        // fields.
        if (primary_5g_on){
            imgAutoBandSwitch.setImageResource(R.drawable.on);
            imgAutoBandSwitch.setTag("on");
            lytPrimaryNetName.setVisibility(View.VISIBLE);
            txtPri5GHzNetName.setVisibility(View.GONE);
            lytPri5GHzNetName.setVisibility(View.GONE);
            txtPri2GHzNetName.setVisibility(View.GONE);
            lytPri5GHzNetPass.setVisibility(View.GONE);
            if (callFromClick){
                String str_tempPriName = str_PrimaryName;
                try{
                    if (str_tempPriName.endsWith("2.4GHz")){
                        // Drops "2.4GHz" plus the one character before it, so "Home_2.4GHz" (11
                        // chars) becomes "Home" (11 - 7 = 4). A name that is exactly "2.4GHz"
                        // gives index -1, which throws and is swallowed, so that name is kept as
                        // is.
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-7);
                    }
                }
                catch (Exception e){
                }
                try{
                    if (str_tempPriName.endsWith("_2G")){
                        // Strips a trailing "_2G", so "Home_2G" becomes "Home".
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-3);
                    }
                }
                catch (Exception e){
                }

                // A name the user already changed wins over the derived one. An empty primary name
                // field clears the derived base name instead.
                if (str_PrimaryChangedName.length() > 0){
                    str_tempPriName = str_PrimaryChangedName;
                }
                else if (txtPriNetName.getText().toString().trim().length() == 0){
                    str_tempPriName = "";
                }

                txtPri2GHzNetName.setText(str_PrimaryName);
                txtPriNetName.setText(str_tempPriName);
                // Marks the primary name as edited, since the fields were rewritten from stored
                // values.
                isPrimaryNameEdited = true;
            }
        }
        else {
            // Split mode shows separate 2.4 GHz and 5 GHz name fields and a separate 5 GHz
            // password.
            imgAutoBandSwitch.setImageResource(R.drawable.off);
            imgAutoBandSwitch.setTag("off");
            lytPrimaryNetName.setVisibility(View.GONE);
            txtPri5GHzNetName.setVisibility(View.VISIBLE);
            lytPri5GHzNetName.setVisibility(View.VISIBLE);
            txtPri2GHzNetName.setVisibility(View.VISIBLE);
            lytPri5GHzNetPass.setVisibility(View.VISIBLE);
            if (callFromClick){
                // Both band passwords start from the primary password. The 5 GHz one may then be
                // replaced by a stored value below.
                txtPriNetPass_2G.setText(str_PrimaryPass);
                txtPriNetPass_5G.setText(str_PrimaryPass);

                String str_tempPriName = str_PrimaryName;
                try{
                    if (str_tempPriName.endsWith("2.4GHz")){
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-7);
                    }
                }
                catch (Exception e){
                }
                try{
                    if (str_tempPriName.endsWith("_2G")){
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-3);
                    }
                }
                catch (Exception e){
                }

                if (str_PrimaryChangedName.length() > 0){
                    str_tempPriName = str_PrimaryChangedName;
                }
                else if (txtPriNetName.getText().toString().trim().length() == 0){
                    str_tempPriName = "";
                }

                // Capped at 25 chars, so the base plus the "_5G" or "_2G" suffix added below is at
                // most 28.
                if (str_tempPriName.length() > 25){
                    str_tempPriName = str_tempPriName.substring(0,25);
                }

                // If no 5 GHz name is stored, it defaults to the base name with "_5G", e.g.
                // "Home_5G".
                if (str_Primary5GHzName.length() == 0) {
                    txtPri5GHzNetName.setText(str_tempPriName + "_5G");
                }
                else {
                    txtPri5GHzNetName.setText(str_Primary5GHzName);
                }

                // The 5 GHz password falls back to the primary password when none is stored.
                if (str_PrimaryPass_5G.length() == 0){
                    txtPriNetPass_5G.setText(str_PrimaryPass);
                }
                else {
                    txtPriNetPass_5G.setText(str_PrimaryPass_5G);
                }

                // If no 2.4 GHz name is stored, it defaults to the base name with "_2G".
                if (str_Primary2GHzName.length() == 0) {
                    txtPri2GHzNetName.setText(str_tempPriName + "_2G");
                }
                else {
                    txtPri2GHzNetName.setText(str_Primary2GHzName);
                }

                isPrimaryNameEdited = true;
            }
        }
    }

    /**
     * Only the value 1 shows the guest section and marks its switch on. Any other value hides the
     * section and marks it off.
     */
    void setGuestOnDisable(final int guest_on_disable){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(guest_on_disable == 1){
                    llGuestNetworkLayout.setVisibility(View.VISIBLE);
                }
                else{
                    llGuestNetworkLayout.setVisibility(View.GONE);
                }
                if(guest_on_disable == 1){
                    imgGuestNetSwitchDisable.setImageResource(R.drawable.on);
                    imgGuestNetSwitchDisable.setTag("on");
                }
                else{
                    imgGuestNetSwitchDisable.setImageResource(R.drawable.off);
                    imgGuestNetSwitchDisable.setTag("off");
                }
            }
        });
    }

    /**
     * Sets the guest switch image and its "on"/"off" tag on the UI thread.
     */
    void setGuestOn(final boolean guest_on){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(guest_on){
                    imgGuestNetSwitch.setImageResource(R.drawable.on);
                    imgGuestNetSwitch.setTag("on");
                }
                else{
                    imgGuestNetSwitch.setImageResource(R.drawable.off);
                    imgGuestNetSwitch.setTag("off");
                }
            }
        });
    }

    /**
     * Only the value 1 shows the IoT section and marks its switch on. Any other value hides the
     * section and marks it off.
     */
    void setIotOnDisable(final int iot_on_disable){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(iot_on_disable == 1){
                    llIotNetworkLayout.setVisibility(View.VISIBLE);
                }
                else{
                    llIotNetworkLayout.setVisibility(View.GONE);
                }
                if(iot_on_disable == 1){
                    imgIotNetSwitchDisable.setImageResource(R.drawable.on);
                    imgIotNetSwitchDisable.setTag("on");
                }
                else{
                    imgIotNetSwitchDisable.setImageResource(R.drawable.off);
                    imgIotNetSwitchDisable.setTag("off");
                }
            }
        });
    }

    /**
     * Sets the IoT broadcast switch image and its "on"/"off" tag on the UI thread.
     */
    void setIotBroadCastOn(final boolean iot_on){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(iot_on){
                    imgIotNetBroadCastSwitch.setImageResource(R.drawable.on);
                    imgIotNetBroadCastSwitch.setTag("on");
                }
                else{
                    imgIotNetBroadCastSwitch.setImageResource(R.drawable.off);
                    imgIotNetBroadCastSwitch.setTag("off");
                }
            }
        });
    }

}
