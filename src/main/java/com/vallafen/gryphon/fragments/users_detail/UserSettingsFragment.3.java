package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Age-group picker for one user's settings. The chosen group is kept as a single-letter code in
 * the tag of imgAgeGroup: T pre-school, E elementary, M middle school, H high school, A adult, U
 * unfiltered. An empty code means none is chosen.
 */
public class UserSettingsFragment extends Fragment {

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.txtUserName)
    EditText txtUserName;

    @BindView(R.id.lnrPreSchool)
    LinearLayout lnrPreSchool;

    @BindView(R.id.lnrElementary)
    LinearLayout lnrElementary;

    @BindView(R.id.lnrMiddleSchool)
    LinearLayout lnrMiddleSchool;

    @BindView(R.id.lnrHighSchool)
    LinearLayout lnrHighSchool;

    @BindView(R.id.lnrAdult)
    LinearLayout lnrAdult;

    @BindView(R.id.lnrUnfiltered)
    LinearLayout lnrUnfiltered;

    @BindView(R.id.imgAgeGroup)
    ImageView imgAgeGroup;

    @BindView(R.id.imgPreSchool)
    ImageView imgPreSchool;

    @BindView(R.id.imgElementary)
    ImageView imgElementary;

    @BindView(R.id.imgMiddleSchool)
    ImageView imgMiddleSchool;

    @BindView(R.id.imgHighSchool)
    ImageView imgHighSchool;

    @BindView(R.id.imgAdult)
    ImageView imgAdult;

    @BindView(R.id.imgUnfiltered)
    ImageView imgUnfiltered;



    @BindView(R.id.lblPreSchool)
    TextView lblPreSchool;

    @BindView(R.id.lblElementary)
    TextView lblElementary;

    @BindView(R.id.lblMiddleSchool)
    TextView lblMiddleSchool;

    @BindView(R.id.lblHighSchool)
    TextView lblHighSchool;

    @BindView(R.id.lblAdult)
    TextView lblAdult;

    @BindView(R.id.lblUnfiltered)
    TextView lblUnfiltered;


    @BindView(R.id.rytAppOnOff)
    RelativeLayout rytAppOnOff;

    @BindView(R.id.rytSafeYoutube)
    RelativeLayout rytSafeYoutube;




    @BindView(R.id.llAppOnOffImages)
    LinearLayout llAppOnOffImages;


    Activity thisActivity;

    /**
     * Starts as "" rather than null so the equals checks against "user_0" and "user_1" cannot
     * throw before a value is assigned.
     */
    String user_id = "";

    String age_profile = "";

    /**
     * Set by enableSaveButton and checkAppChangeStatus, cleared only by disableSaveButton.
     */
    boolean valueChanged = false;
    boolean youtube_safe_search_support = false;

    private String getAppsList()
    {
        String appsList = "";
        try
        {

            JSONArray appToSend = new  JSONArray();
            // Unescapes the stored list: it strips backslashes, unquotes object elements, and
            // turns quoted "1"/"0" into JSON booleans so getBoolean can read them. Every quoted
            // "1" or "0" is replaced, wherever it appears in the text.
            String original_appslist = GryphonApplication.getInstance().defaultAppsList.replace("\\","").replace("[\"{","[{").replace("}\"]","}]").replace("\"1\"","true").replace("\"0\"","false").replace(",\"{\"name",",{\"name").replace("}\",{","},{");
            JSONArray appList = new JSONArray(original_appslist);
            // Only name, homework and normal are copied; any other field is dropped. A missing key
            // throws and goes to the catch.
            for(int i = 0 ; i < appList.length() ; i++)
            {
                JSONObject originalAppObj = appList.getJSONObject(i);
                JSONObject appObj = new JSONObject();
                appObj.put("name" , originalAppObj.getString("name"));
                appObj.put("homework" , originalAppObj.getBoolean("homework"));
                appObj.put("normal" , originalAppObj.getBoolean("normal"));
                appToSend.put(appObj);
            }

            // Assigned only after the whole loop succeeds, so any failure, including a null list,
            // returns "" and never a partial array.
            appsList = appToSend.toString();
        }
        catch (Exception ex)
        {
            Utilities.logErrors("AppsToSend Error :  " + ex.getLocalizedMessage());
        }
        return appsList;
    }

    /**
     * Maps a clock time to a dial angle at half a degree per minute, turned back 90 degrees. For
     * example, "9:30 AM" gives (570 / 2) - 90 = 195, and "1:00 AM" gives -60 + 360 = 300. Only
     * negative results are shifted; results of 360 or more are returned as they are.
     */
    Double calculateAngleFromTime(String time)
    {
        // Accepts both the localized and the English words for midnight and noon.
        if(time.equals(thisActivity.getResources().getString(R.string.midnight)) || time.equals("MIDNIGHT"))
            time = "12:00 AM";
        else if (time.equals(thisActivity.getResources().getString(R.string.noon)) || time.equals("NOON"))
            time = "12:00 PM";

        try
        {
            time = time.toUpperCase();
        }
        catch (Exception ex)
        {

        }

        // Input without a colon throws ArrayIndexOutOfBoundsException, and non-numeric hours throw
        // NumberFormatException. Neither is caught here.
        double hours = Double.parseDouble(time.split(":")[0]);
        double minutes = 0;
        if(time.split(":")[1].contains("PM") || time.split(":")[1].contains("AM")) {
            String str = time.split(":")[1];
            // Drops the last three characters, so the suffix must be written as a space plus
            // AM/PM, as in "07:15 PM". Without the space, a minute digit is lost.
            minutes = Double.parseDouble(str.substring(0, str.length() - 3));

            if(time.split(":")[1].contains("PM"))
                hours += 12;
        }
        else
            minutes = Double.parseDouble(time.split(":")[1]);

        double angle = (((hours * 60 + minutes) / 2) - 90);
        if(angle < 0)
            return angle + 360;
        else
            return angle;
    }



    void enableSaveButton()
    {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        // Every branch sets the same flag.
        if (!getSelectedAgeGroup().equals(""))
        {
            if (!txtUserName.getText().toString().equals(""))
            {
                valueChanged = true;
            }
            else
            {
                valueChanged = true;
            }

        }
        else
        {
            valueChanged = true;
        }
    }

    /**
     * Only clears the flag; the label colour set by enableSaveButton is left as it is.
     */
    void disableSaveButton()
    {
        valueChanged = false;
    }

    void checkAppChangeStatus()
    {
        // Can only raise the flag, never clear it.
        if(GryphonApplication.getInstance().isAppUpdatedforSaveButton)
        {
            valueChanged = true;
            lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        }

    }

    /**
     * Branches on age_profile, and performClick runs whatever click listener is attached, as a tap
     * would. An unknown or empty code clicks nothing.
     */
    void setAgeGroup(String ageGroup)
    {
        if(age_profile.equals("T"))
            lnrPreSchool.performClick();
        else if(age_profile.equals("E"))
            lnrElementary.performClick();
        else if(age_profile.equals("M"))
            lnrMiddleSchool.performClick();
        else if(age_profile.equals("H"))
            lnrHighSchool.performClick();
        else if(age_profile.equals("A"))
            lnrAdult.performClick();
        else if(age_profile.equals("U"))
            lnrUnfiltered.performClick();
    }

    /**
     * Only highlights the group named by age_profile; other rows are not reset. It does not call
     * setSelectedAgeGroup, so no switch defaults are applied.
     */
    void setAgeGroupByAPI(String ageGroup)
    {
        // The stored code comes from the argument, while the highlight comes from age_profile.
        imgAgeGroup.setTag(R.id.imgAgeGroup,ageGroup);

        if(age_profile.equals("T"))
        {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrPreSchool.setTag("selected");

        }
        else if(age_profile.equals("E"))
        {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrElementary.setTag("selected");
        }
        else if(age_profile.equals("M"))
        {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrMiddleSchool.setTag("selected");
        }
        else if(age_profile.equals("H"))
        {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrHighSchool.setTag("selected");
        }
        else if(age_profile.equals("A"))
        {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrAdult.setTag("selected");
        }
        else if(age_profile.equals("U"))
        {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrUnfiltered.setTag("selected");
        }
    }

    void showPreSchoolSelected(boolean isOn)
    {
        if(isOn)
        {
            imgPreSchool.setImageResource(R.drawable.pre_select);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrPreSchool.setTag("selected");
            // Each call below runs setSelectedAgeGroup(""), with its switch changes, app-list call
            // and ad-blocker check, five times. The call with the real code must stay last, or the
            // tag ends up as "".
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("T");
        }
        else
        {
            // Clears the stored code before the visuals, so deselecting a row always leaves no
            // group chosen.
            setSelectedAgeGroup("");
            imgPreSchool.setImageResource(R.drawable.pre_normal);
            lblPreSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrPreSchool.setTag("not_selected");
        }
    }

    void showElementarySelected(boolean isOn)
    {
        if(isOn)
        {
            imgElementary.setImageResource(R.drawable.elementry_select);
            lblElementary.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrElementary.setTag("selected");

            showPreSchoolSelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("E");
        }
        else
        {
            setSelectedAgeGroup("");
            imgElementary.setImageResource(R.drawable.elementry_normal);
            lblElementary.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrElementary.setTag("not_selected");
        }
    }

    void showMiddleSchoolSelected(boolean isOn)
    {
        if(isOn)
        {
            imgMiddleSchool.setImageResource(R.drawable.middle_select);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrMiddleSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("M");
        }
        else
        {
            setSelectedAgeGroup("");
            imgMiddleSchool.setImageResource(R.drawable.middle_normal);
            lblMiddleSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrMiddleSchool.setTag("not_selected");
        }
    }

    void showHighSchoolSelected(boolean isOn)
    {
        if(isOn)
        {
            imgHighSchool.setImageResource(R.drawable.high_select);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrHighSchool.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showAdultSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("H");
        }
        else
        {
            setSelectedAgeGroup("");
            imgHighSchool.setImageResource(R.drawable.high_normal);
            lblHighSchool.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrHighSchool.setTag("not_selected");
        }
    }

    void showAdultSelected(boolean isOn)
    {
        if(isOn)
        {
            imgAdult.setImageResource(R.drawable.adult_select);
            lblAdult.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrAdult.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showUnfilteredSelected(false);
            setSelectedAgeGroup("A");
        }
        else
        {
            setSelectedAgeGroup("");
            imgAdult.setImageResource(R.drawable.adult_normal);
            lblAdult.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrAdult.setTag("not_selected");
        }
    }

    void showUnfilteredSelected(boolean isOn)
    {
        if(isOn)
        {
            imgUnfiltered.setImageResource(R.drawable.unfiltered_select);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
            lnrUnfiltered.setTag("selected");

            showPreSchoolSelected(false);
            showElementarySelected(false);
            showMiddleSchoolSelected(false);
            showHighSchoolSelected(false);
            showAdultSelected(false);
            setSelectedAgeGroup("U");
        }
        else
        {
            setSelectedAgeGroup("");
            imgUnfiltered.setImageResource(R.drawable.unfiltered);
            lblUnfiltered.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            lnrUnfiltered.setTag("not_selected");
        }
    }

    /**
     * Stores the code, then applies its switch defaults. The shared A/U block runs first and the
     * per-code blocks override it. An empty code gets only that first else branch.
     */
    void setSelectedAgeGroup(String value)
    {
        imgAgeGroup.setTag(R.id.imgAgeGroup,value);

        if(value.equals("A") || value.equals("U"))
        {
            enableSafeSearchSwitch(true);
            enableSafeYouTubeSwitch(true);
        }
        else
        {
            enableSafeSearchSwitch(false);
            enableSafeYouTubeSwitch(false);
            switchOnSafeSearch(true);
            switchOnSafeYouTube(true);
        }

        // Pre-school also locks the safe-search switch, which the E, M and H blocks leave enabled.
        if(value.equals("T"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(false);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(false);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("E"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("M"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("H"))
        {
            switchOnSafeSearch(true);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(true);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(false);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("A"))
        {
            switchOnSafeSearch(false);
            switchOnSafeYouTube(false);
            enableSafeSearchSwitch(true);

            switchOnStoreBrowsingHistory(false);
            enableBrowsingHistorySwitch(true);

            switchOnAllowVpn(true);
            enableAllowVPNSwitch(true);
            switchOnBedTime(false);
            enableBedTimeSwitch(true);
        }

        // Unfiltered keeps the safe-search and safe-YouTube switches enabled from the shared
        // block, and does not touch the browsing-history enable state.
        if(value.equals("U"))
        {
            switchOnSafeSearch(false);
            switchOnSafeYouTube(false);

            switchOnStoreBrowsingHistory(false);

            switchOnAllowVpn(true);
            enableAllowVPNSwitch(false);

            switchOnBedTime(false);
            enableBedTimeSwitch(false);
        }



        // The app on/off rows are shown for T, E, M, H or an empty code, except for users "user_0"
        // and "user_1".
        if(!value.equals("A") && !value.equals("U") && !user_id.equals("user_0") && !user_id.equals("user_1"))
        {
            rytAppOnOff.setVisibility(View.VISIBLE);
            llAppOnOffImages.setVisibility(View.VISIBLE);
        }
        else
        {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        }

        if((value.equals("T") || value.equals("E")))
        {
            rytSafeYoutube.setVisibility(View.GONE);
        }
        else
        {
            // This branch only shows the row. When support is false, the row keeps whatever
            // visibility it had.
            if(youtube_safe_search_support)
                rytSafeYoutube.setVisibility(View.VISIBLE);
        }


        if(user_id!=null && !user_id.equals("") && (user_id.equals("user_1")))
        {
        }
        if(user_id!=null && !user_id.equals("") && (user_id.equals("user_0")))
        {
        }


        // Runs on every call, including the empty-code calls made while deselecting other rows.
        getApplistByAgeGroupSelection(value);
        checkAdBlockerStatus();
    }

    /**
     * Server-loaded variant that changes only enable states and visibility, never switch values,
     * so the values loaded with the profile are kept.
     */
    void setSelectedAgeGroupByAPI(String value)
    {
        imgAgeGroup.setTag(R.id.imgAgeGroup,value);

        if(value.equals("T"))
        {
            enableSafeSearchSwitch(false);
            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(true);
        }

        if(value.equals("E"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("M"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("H"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("A"))
        {
            enableSafeSearchSwitch(true);
            enableBrowsingHistorySwitch(true);

            enableAllowVPNSwitch(true);
            enableBedTimeSwitch(true);
        }

        if(value.equals("U"))
        {
            enableAllowVPNSwitch(false);
            enableBedTimeSwitch(false);
        }


        if(user_id!=null && !user_id.equals("") && (user_id.equals("user_1")))
        {
        }

        // Only hides the app rows and has no user_id check; this method never makes them visible.
        if((value.equals("A") || value.equals("U")))
        {
            rytAppOnOff.setVisibility(View.GONE);
            llAppOnOffImages.setVisibility(View.GONE);
        }

        if((value.equals("T") || value.equals("E")))
        {
            rytSafeYoutube.setVisibility(View.GONE);
        }
        else
        {
            if(youtube_safe_search_support)
                rytSafeYoutube.setVisibility(View.VISIBLE);
        }



        checkAdBlockerStatus();

    }

    String getSelectedAgeGroup()
    {
        // Returns "" when no code has been stored yet.
        return imgAgeGroup.getTag(R.id.imgAgeGroup) != null ? imgAgeGroup.getTag(R.id.imgAgeGroup).toString() : "";
    }


}
