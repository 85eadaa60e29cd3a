/*
 * Shows one network device's port-forwarding rules, lets the user edit them and sends them to the
 * server. processstrDeviceResponse parses the device-details JSON from the fragment arguments,
 * fills the DeviceBean, builds one editable row per rule and records the starting switch state and
 * rule array as baselines. Edits, protocol picks, row removal and switch taps mark the screen as
 * changed, and Back and Save compare the current state with those baselines. saveDevice validates
 * every row and builds portRules; on success EditDeviceTask posts the form on a background thread,
 * merges the reply into the offline cache and pops the fragment.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are views inside ll_portRules, and a row's child index is the only key that ties it to the
 * validation results. Most state below is read and written both by click listeners on the UI
 * thread and by tasks run on executor threads.
 */
public class PortForwardingFragment extends Fragment
{

    /**
     * Taken from HomeActivity in onCreateView. It gives the SQLite database that holds
     * tbl_OfflineCache, where cached API responses are keyed by request URL.
     */
    DatabaseConnection dbConnect;
    /**
     * Captured in onCreateView and used from both UI and background code, so any method that runs
     * before onCreateView would find it null.
     */
    Activity thisActivity;
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance
     * and later calls rebind the same view tree.
     */
    View rootView;
    Unbinder unbinder;

    /**
     * Its tag is "selected" or "not_selected", set by switchOnStaticIp. The click handler reads
     * that tag to decide which way to flip.
     */
    @BindView(R.id.imgEnablePortForwardSwitch)
    ImageView imgEnablePortForwardSwitch;
    /**
     * Holds one inflated inflate_portforward row per rule. Child positions are what
     * port_duplicate_list stores, so the order of children must not change between validation and
     * setPortsColorInRed.
     */
    @BindView(R.id.ll_portRules)
    LinearLayout ll_portRules;
    @BindView(R.id.lblDeviceName)
    TextView lblDeviceName;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblStaticIpLoading)
    TextView lblStaticIpLoading;
    @BindView(R.id.rytStaticIpDetails)
    RelativeLayout rytStaticIpDetails;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * Full-screen layer shown with the info popup. It has its own click listener, so a tap
     * anywhere on it hides it again.
     */
    @BindView(R.id.llPortScreen)
    LinearLayout llPortScreen;
    @BindView(R.id.imgPortInfo)
    ImageView imgPortInfo;
    @BindView(R.id.lblAddRules)
    RelativeLayout lblAddRules;
    @BindView(R.id.scrPortRules)
    ScrollView scrPortRules;
    @BindView(R.id.lblAddRulesSymbol)
    TextView lblAddRulesSymbol;
    @BindView(R.id.lblNoRules)
    TextView lblNoRules;
    @BindView(R.id.llPortsHeader)
    LinearLayout llPortsHeader;


    /**
     * Filled from the "data" argument and overwritten by processstrDeviceResponse and
     * processDeviceDetailsJson. EditDeviceTask reads its fields as form values, and the cache key
     * uses device_id.
     */
    DeviceBean data;

    /**
     * Text copy of the switch state, either "true" or "false". It is sent unchanged as the
     * port_forwarding form value, and adding or removing rows is allowed only while it equals
     * "true".
     */
    String enable_PortFrwd = "false";

    Resources res;

    /**
     * Set by enableSaveButton on any edit and cleared in init and when the user declines to save.
     * While false, Save does nothing and Back leaves without asking.
     */
    boolean valueChanged = false;
    /**
     * Counts rows for the 30-row limit in the add handler. It is raised when rows are loaded or
     * added and lowered when one is closed; checkTotalPorts uses the child count instead.
     */
    int totalPorts = 0;

    /**
     * Rebuilt on every validation pass with each row's external-port text in row order. Row i is
     * compared only with entries already added, that is rows 0 to i-1.
     */
    private List<String> portsList = new ArrayList<>();

    /**
     * Child indexes of rows to flag with their failure label. Being a set, a row that clashes with
     * several others is stored once.
     */
    HashSet<Integer> port_duplicate_list = new HashSet<>();

    /**
     * Sent as the manufacturer form value. An empty value makes saveChanges fill it from the
     * cached device details first.
     */
    String manufacturer = "";

    /**
     * Switch state as text when the response was loaded, for example "true". Comparing it with
     * enable_PortFrwd tells whether the switch really changed or was toggled back.
     */
    String str_PortForwardingSwitchStatus = "";
    /**
     * Rules exactly as the server sent them. isAddRulesChanged compares the rows' current JSON
     * against this array.
     */
    JSONArray init_port_forwarding_arr = new JSONArray();


    /**
     * Rebuilt by every saveDevice call and holds only rows that passed validation. EditDeviceTask
     * sends its string form as port_forwarding_range_rules.
     */
    JSONArray portRules = new JSONArray();

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Wires the buttons and reads the arguments. It runs from onCreateView after ButterKnife has
     * bound the views, because it uses the bound fields.
     */
    void init(View vi)
    {

        // The hardware Back key is sent to this same handler through performClick, so both routes
        // share the unsaved-changes check.
        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must hold focus, or its key listener gets no key events.
        vi.setFocusableInTouchMode(true);
        vi.requestFocus();
        vi.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v , int keyCode , KeyEvent event)
            {
                // Only the press is handled. Returning true consumes the Back press so the
                // activity does not also pop the stack on its own.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        lblSave.setOnClickListener(new OnClick());
        lblAddRules.setOnClickListener(new OnClick());
        imgPortInfo.setOnClickListener(new OnClick());
        llPortScreen.setOnClickListener(new OnClick());

        // Without a "data" argument no rows are built and the switch gets no click listener, since
        // processstrDeviceResponse is the only place that attaches one.
        if (getArguments() != null && getArguments().containsKey("data"))
        {
            data = (DeviceBean) getArguments().getSerializable("data");
            lblDeviceName.setText(data.device_name);

            if (getArguments() != null && getArguments().containsKey("strDeviceResponse"))
            {
                // Called on the UI thread, so its runOnUiThread block runs at once. That block
                // fills the rows with setText, which fires their text watchers and marks the
                // screen as changed.
                processstrDeviceResponse(getArguments().getString("strDeviceResponse"));
                // Clears the changed flag and greys Save again after the text watchers fired while
                // rows were being filled. Without this step, a screen that was only opened would
                // count as edited.
                valueChanged = false;
                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
            }
        }
        // Read after the response is processed, so it overrides nothing set there. If it is
        // absent, saveChanges looks the manufacturer up in the offline cache before sending.
        if (getArguments() != null && getArguments().containsKey("manufacturer"))
        {
            manufacturer = getArguments().getString("manufacturer");
        }

    }


    /**
     * Sets the port-forwarding switch image, tag and enable_PortFrwd together, and enables or
     * disables every row's inputs to match. The add-rule "+" is tinted to show whether adding is
     * allowed.
     */
    void switchOnStaticIp(boolean b)
    {

        if (b)
        {
            imgEnablePortForwardSwitch.setImageResource(R.drawable.on);
            // The tag is the state the click handler reads, so it must be set together with the
            // image.
            imgEnablePortForwardSwitch.setTag("selected");
            enable_PortFrwd = "true";
            lblAddRulesSymbol.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            enableDisablePortsEditTexts(true);

        }
        else
        {
            imgEnablePortForwardSwitch.setImageResource(R.drawable.off);
            imgEnablePortForwardSwitch.setTag("not_selected");
            enable_PortFrwd = "false";
            lblAddRulesSymbol.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
            enableDisablePortsEditTexts(false);
        }
    }

    /**
     * enable/disable all external,internal port edittexts and protocol
     */
    void enableDisablePortsEditTexts(boolean b)
    {
        // Walks the current rows only, so rows added later do not receive this state from here.
        int cnt = ll_portRules.getChildCount();

        for (int i = 0; i < cnt; i++)
        {
            View v = ll_portRules.getChildAt(i);
            EditText port_internal = (EditText) v.findViewById(R.id.port_internal);
            EditText port_external = (EditText) v.findViewById(R.id.port_external);
            TextView port_protocol = (TextView) v.findViewById(R.id.port_protocol);
            LinearLayout ll_protocol_selection = (LinearLayout) v.findViewById(R.id.ll_protocol_selection);

            port_external.setEnabled(b);
            port_internal.setEnabled(b);
            port_protocol.setEnabled(b);
            ll_protocol_selection.setEnabled(b);

        }


    }

    /**
     * Called from nearly every row and switch listener. It only marks the screen as changed;
     * comparison with the baselines happens later, on Back or Save.
     */
    void enableSaveButton()
    {
        valueChanged = true;
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Shows a yes/no "save changes" dialog. Yes runs saveChanges through aprocSaveChanges and No
     * runs bprocSaveChanges. Any exception from building the dialog is only printed.
     */
    void actionValuesChanged()
    {
        try
        {
            new DialogHandler().Confirm(thisActivity ,
                    "" , thisActivity.getResources().getString(R.string.save_changes) ,
                    thisActivity.getResources().getString(R.string.yes) , thisActivity.getResources().getString(R.string.no) ,
                    aprocSaveChanges() , bprocSaveChanges()
            );

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passed to DialogHandler.Confirm as the Yes action.
     */
    public Runnable aprocSaveChanges()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                saveChanges();
            }
        };
    }

    /**
     * Shared by the Save button and the Yes answer of the confirm dialog. It closes any open
     * protocol picker, makes sure a manufacturer is known, then validates and sends.
     */
    private void saveChanges()
    {
        hideProtocolSelectionIn();
        // With no manufacturer known, the cached device-details reader runs on a private
        // single-thread executor. processDeviceDetailsJson then sets this.manufacturer and the
        // DeviceBean fields from the cached response.
        if (manufacturer.length() == 0)
        {
            ExecutorService e = Executors.newSingleThreadExecutor();
            e.submit(new GetDeviceDetailsOfflineTask1());
            e.submit(new GetDeviceDetailsOfflineTask1());
            e.submit(new GetDeviceDetailsOfflineTask1());
            e.shutdown();
            try
            {
                // Blocks the calling thread until the executor has run every submitted task, so
                // saveDevice sees the values loaded from the cache.
                e.awaitTermination(Long.MAX_VALUE , TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ie)
            {
                // Restores the interrupt flag that awaitTermination cleared. Saving still goes
                // ahead afterwards.
                Thread.currentThread().interrupt();
            }
        }
        // true makes saveDevice post the rules when validation passes. Its return value is not
        // used here, because any alert has already been shown.
        saveDevice(true);
    }

    /**
     * No action of the confirm dialog. It clears the changed flag first, so the back click that
     * follows pops the fragment instead of asking again.
     */
    public Runnable bprocSaveChanges()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Switches between the "no rules" label and the column header by the number of child rows, so
     * it gives the right result whether it runs before or after totalPorts is lowered.
     */
    void checkTotalPorts()
    {
        if (ll_portRules.getChildCount() == 0)
        {
            lblNoRules.setVisibility(View.VISIBLE);
            llPortsHeader.setVisibility(View.GONE);
        }
        else
        {
            lblNoRules.setVisibility(View.GONE);
            llPortsHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * compare the rules are changed or not, rules changed means return true
     * otherwise return false
     */
    private boolean isAddRulesChanged()
    {
        // Returns true when the row count differs from the initial rule count, or when the counts
        // match but some initial rule has no exact text match among the current rules. A failing
        // JSON read is logged and gives false.
        boolean isChanged = false;

        // Built from the rows without validation, so incomplete rows are either left out or turned
        // into JSON as typed.
        JSONArray currentPortRules = getChangedPortRules();
        int initForwardsArrLen = 0;
        int currentPortRulesCnt = 0;
        try
        {
            initForwardsArrLen = init_port_forwarding_arr.length();
            currentPortRulesCnt = currentPortRules.length();
        }
        catch (Exception e)
        {
        }
        try
        {
            if (initForwardsArrLen == currentPortRulesCnt)
            {
                // diff starts at the rule count and drops by one for each initial rule that has a
                // match. Example: initial [A, B], current [A, C]; A matches and diff goes from 2
                // to 1, B has no match, so diff stays 1 and the rules count as changed.
                int diff = initForwardsArrLen;
                for (int i = 0; i < initForwardsArrLen; i++)
                {
                    JSONObject oldObj = init_port_forwarding_arr.getJSONObject(i);

                    for (int j = 0; j < currentPortRulesCnt; j++)
                    {
                        JSONObject newObj = currentPortRules.getJSONObject(j);
                        // Rules are compared as serialized strings, so key order, value text and
                        // types must all match for two rules to count as equal.
                        if (oldObj.toString().equals(newObj.toString()))
                        {
                            diff--;
                            break;
                        }
                    }
                }
                if (diff != 0)
                    isChanged = true;
                Utilities.logE("isAddRulesChanged same len currentPortRules - " + currentPortRulesCnt + " initForwardsArrLen " + initForwardsArrLen + " isChanged " + isChanged);
            }
            else
            {
                // A different count means a row was added or removed, or that a row now has both
                // port fields empty and was left out.
                isChanged = true;
                Utilities.logE("isAddRulesChanged not same len different currentPortRules - " + currentPortRulesCnt + " initForwardsArrLen " + initForwardsArrLen + " isChanged " + isChanged);
            }

        }
        catch (Exception ex)
        {
            Utilities.logErrors("isAddRulesChanged exception " + ex.getLocalizedMessage());
        }

        return isChanged;
    }

    /**
     * builds the rules array the same way the save does, but without validation,
     * so the current rules can be compared with the initial rules
     */
    private JSONArray getChangedPortRules()
    {

        // Uses the same JSON layout as the saved rules, so a row left as loaded matches its
        // initial server object. It also overwrites portsList, which saveDevice rebuilds before it
        // uses it again.
        portsList = new ArrayList<String>();
        JSONArray portForwardingObj = new JSONArray();

        portsList.clear();
        EditText port_internal, port_external;
        TextView port_protocol;
        try
        {
            int cnt = ll_portRules.getChildCount();

            for (int i = 0; i < cnt; i++)
            {

                View v = ll_portRules.getChildAt(i);
                port_internal = (EditText) v.findViewById(R.id.port_internal);
                port_external = (EditText) v.findViewById(R.id.port_external);
                port_protocol = (TextView) v.findViewById(R.id.port_protocol);

                String port1Value = port_internal.getText().toString().trim();
                String port2Value = port_external.getText().toString().trim();
                String protocolValue = port_protocol.getText().toString().trim();


                // Filled here but not read in this method.
                portsList.add(port2Value);

                JSONObject obj = new JSONObject();

                // Rows with both port fields empty give no rule, even when a protocol is shown. A
                // new row always shows "BOTH", so a blank new row is ignored.
                if (port1Value.length() > 0 || port2Value.length() > 0 || protocolValue.length() > 0)
                {
                    try
                    {
                        if (port1Value.length() != 0 || port2Value.length() != 0)
                        {
                            // A range keeps the same text in both fields, and a range like
                            // "100-100" collapses to "100". Example: "8000-8010" gives r and d
                            // "8000-8010". A single port takes r from the internal field, so
                            // internal "80" and external "8080" give r "80" and d "8080". A
                            // malformed range such as "100-" fails its parse and bypasses the
                            // inner catch, which takes only JSONException, so the outer catch ends
                            // the loop and returns the rules built so far.
                            if (port2Value.contains("-"))
                            {
                                int port2Start = Integer.parseInt(port2Value.split("-")[0]);
                                int port2End = Integer.parseInt(port2Value.split("-")[1]);

                                if (port2Start == port2End)
                                    obj.put("r_port_range", "" + port2Start);
                                else
                                    obj.put("r_port_range", port2Value);
                            }
                            else
                                obj.put("r_port_range", port1Value);
                            if (port2Value.contains("-"))
                            {
                                int port2Start = Integer.parseInt(port2Value.split("-")[0]);
                                int port2End = Integer.parseInt(port2Value.split("-")[1]);

                                if (port2Start == port2End)
                                    obj.put("d_port_range", "" + port2Start);
                                else
                                    obj.put("d_port_range", port2Value);
                            }
                            else
                                obj.put("d_port_range", port2Value);

                            // Protocol is stored exactly as shown on the row, for example the text
                            // set from the tcp_caps resource.
                            obj.put("protocol", protocolValue);

                            portForwardingObj.put(obj);
                        }
                    }
                    catch (JSONException je)
                    {
                        Utilities.logErrors("getChangedPortRules method " + je.getLocalizedMessage());
                    }
                }

            }

        }
        catch (Exception e)
        {
            Utilities.logErrors("getChangedPortRules catch " + e.getLocalizedMessage());
        }

        return portForwardingObj;
    }

    /**
     * validates the rules and builds the rules array, calling the web service when callWS is set
     *
     * @return true when a validation alert was shown
     */
    boolean saveDevice(boolean callWS)
    {
        // Every run starts from empty lists, so errors and rules from an earlier pass never carry
        // over. Flags are gathered across all rows first and turned into a single alert at the
        // end.
        portsList = new ArrayList<String>();

        portRules = new JSONArray();

        portsList.clear();

        port_duplicate_list = new HashSet<Integer>();

        EditText port_internal, port_external;

        TextView port_protocol;
        try
        {
            // Each flag is set by any row that fails that check. The alert chain below picks one
            // message by a fixed order, not by row order.
            int cnt = ll_portRules.getChildCount();
            boolean external_port_invalid = false;
            boolean external_port_empty = false;
            boolean internal_port_empty = false;
            boolean invalid_internal_external_ports = false;
            boolean external_port_equals = false;
            boolean strat_port_empty = false;
            boolean last_port_empty = false;
            boolean last_port_less_than_start_port = false;
            boolean port_range_rule_conflict = false;
            boolean protocolSelection = false;
            for (int i = 0; i < cnt; i++)
            {

                View v = ll_portRules.getChildAt(i);
                port_internal = (EditText) v.findViewById(R.id.port_internal);
                port_external = (EditText) v.findViewById(R.id.port_external);
                port_protocol = (TextView) v.findViewById(R.id.port_protocol);

                String port_internal_value = port_internal.getText().toString().trim();
                String port_external_value = port_external.getText().toString().trim();
                String port_protocol_value = port_protocol.getText().toString().trim();

                portsList.add(port_external_value);
                // Each row's external text is compared with every earlier row. At this point
                // portsList holds only rows 0..i, so each pair is checked once, when the later row
                // is reached. Both texts go through Utilities.trimNoofZeroOnStarting before they
                // are compared. Example: two rows "8080" are both
                // marked and raise the "cannot be same" alert.
                if (i > 0)
                {

                    for (int j = 0; j < portsList.size(); j++)
                    {
                        if (i != j)
                        {
                            if (portsList.get(j).length() > 0)
                            {
                                if (Utilities.trimNoofZeroOnStarting(portsList.get(j)).equals(Utilities.trimNoofZeroOnStarting(port_external_value)))
                                {
                                    port_duplicate_list.add(j);
                                    port_duplicate_list.add(i);
                                    external_port_equals = true;
                                }
                            }
                        }
                    }
                }


                JSONObject obj = new JSONObject();

                // A row is checked in depth only when internal, external and protocol are all
                // present. A range row passes the internal check because its watcher has filled
                // the internal field with the "same" text.
                if (port_internal_value.length() > 0 && port_external_value.length() > 0 && port_protocol_value.length() > 0)
                {
                    // Counts hyphens one by one, because split would hide extra ones. Example:
                    // "1-2-3" has two hyphens and sets external_port_invalid.
                    if (port_external_value.contains("-"))
                    {
                        int findhyphonOccurance = 0;
                        for (int a = 0; a < port_external_value.length(); a++)
                        {
                            String character = String.valueOf(port_external_value.charAt(a));
                            if (character.equals("-"))
                                findhyphonOccurance++;
                        }

                        if (findhyphonOccurance > 1)
                        {
                            port_duplicate_list.add(i);
                            external_port_invalid = true;
                        }
                        else if (port_external_value.startsWith("-"))
                        {
                            // A leading hyphen is caught here, before parsing, so "-5" counts as a
                            // missing start and not as a negative port. No row is flagged in
                            // port_duplicate_list for this case.
                            strat_port_empty = true;
                        }
                        else if (port_external_value.endsWith("-"))
                        {
                            // A trailing hyphen such as "100-" is caught here, before split would
                            // drop the empty end. No row label is shown for it.
                            last_port_empty = true;
                        }
                        else
                        {

                            try
                            {
                                // Both ends of the range must lie between 1 and 65535, and the
                                // start must not be greater than the end. Example: "9000-8000"
                                // sets last_port_less_than_start_port and flags the row.
                                int char_port1Val = Integer.parseInt(port_external_value.split("-")[0]);
                                int char_port2Val = Integer.parseInt(port_external_value.split("-")[1]);
                                if (char_port1Val <= 65535 && char_port1Val != 0)
                                {
                                    if (char_port2Val <= 65535 && char_port2Val != 0)
                                    {
                                        if (char_port1Val <= char_port2Val)
                                        {
                                            // The first row has nothing earlier to clash with, so
                                            // it goes straight into portRules.
                                            if (i > 0)
                                            {
                                                for (int j = 0; j < portsList.size(); j++)
                                                {
                                                    if (i != j)
                                                    {
                                                        String tab_port_ranges = portsList.get(j);
                                                        if (tab_port_ranges.length() > 0)
                                                        {
                                                            // a single port of another rule is treated as a range of one port
                                                            int tab_int_pt = 0;
                                                            int tab_exit_pt = 0;

                                                            // A single port from an earlier row is treated as a
                                                            // range of one port, start equal to end.
                                                            if (tab_port_ranges.contains("-"))
                                                            {
                                                                tab_int_pt = Integer.parseInt(tab_port_ranges.split("-")[0]);
                                                                tab_exit_pt = Integer.parseInt(tab_port_ranges.split("-")[1]);
                                                            }
                                                            else
                                                            {
                                                                tab_int_pt = Integer.parseInt(tab_port_ranges);
                                                                tab_exit_pt = Integer.parseInt(tab_port_ranges);
                                                            }

                                                            // The three tests cover the current start inside the
                                                            // earlier range, the current end inside it, and the
                                                            // earlier range inside the current one. Example:
                                                            // current "100-200" against earlier "150": 100 and
                                                            // 200 both fall outside 150..150, but 150 lies in
                                                            // 100..200, so both rows are flagged.
                                                            if (char_port1Val >= tab_int_pt && char_port1Val <= tab_exit_pt)
                                                            {
                                                                port_duplicate_list.add(j);
                                                                port_duplicate_list.add(i);
                                                                port_range_rule_conflict = true;
                                                            }
                                                            else if (char_port2Val >= tab_int_pt && char_port2Val <= tab_exit_pt)
                                                            {
                                                                port_duplicate_list.add(j);
                                                                port_duplicate_list.add(i);
                                                                port_range_rule_conflict = true;
                                                            }
                                                            else if ((tab_int_pt >= char_port1Val && tab_int_pt <= char_port2Val) || (tab_exit_pt >= char_port1Val && tab_exit_pt <= char_port2Val))
                                                            { // checks tab ranges are lies in current input ranges
                                                                port_duplicate_list.add(j);
                                                                port_duplicate_list.add(i);
                                                                port_range_rule_conflict = true;
                                                            }
                                                        }
                                                    }
                                                }
                                                // The flag is not reset per row, so after any clash
                                                // this row and every later row are kept out of
                                                // portRules. The conflict alert shows either way.
                                                if (!port_range_rule_conflict)
                                                {
                                                    obj.put("r_port_range", port_external_value);
                                                    obj.put("d_port_range", port_external_value);
                                                    obj.put("protocol", port_protocol_value);
                                                    portRules.put(obj);
                                                }
                                            }
                                            else
                                            {
                                                // A range row sends the same range text as both port
                                                // values.
                                                obj.put("r_port_range", port_external_value);
                                                obj.put("d_port_range", port_external_value);
                                                obj.put("protocol", port_protocol_value);
                                                portRules.put(obj);
                                            }
                                        }
                                        else
                                        {
                                            // End lower than start. Only this row is flagged.
                                            port_duplicate_list.add(i);
                                            last_port_less_than_start_port = true;
                                        }
                                    }
                                    else
                                    {
                                        port_duplicate_list.add(i);
                                        invalid_internal_external_ports = true;
                                    }
                                }
                                else
                                {
                                    port_duplicate_list.add(i);
                                    invalid_internal_external_ports = true;
                                }
                            }
                            catch (Exception e)
                            {
                                // A parse failure, such as "a-b", is reported with the same
                                // out-of-range message as the numeric checks.
                                Utilities.logErrors(" converting&validating the port ranges : " + e.getLocalizedMessage());
                                port_duplicate_list.add(i);
                                invalid_internal_external_ports = true;
                            }
                        }
                    }
                    else
                    {

                        // A single-port row needs both numbers between 1 and 65535. Example:
                        // internal "0" or external "70000" sets invalid_internal_external_ports. A
                        // negative number never gets here, because its hyphen sends it down the
                        // range path.
                        try
                        {
                            int int_port1Val = Integer.parseInt(port_internal_value);
                            int ext_port2Val = Integer.parseInt(port_external_value);
                            if (int_port1Val <= 65535 && int_port1Val != 0)
                            {
                                if (ext_port2Val <= 65535 && ext_port2Val != 0)
                                {

                                    // Only earlier range rows are checked here. An earlier equal
                                    // single port has already been caught by the duplicate-text
                                    // check above.
                                    if (i > 0)
                                    {

                                        for (int j = 0; j < portsList.size(); j++)
                                        {
                                            if (i != j)
                                            {
                                                String tab_port = portsList.get(j);
                                                if (tab_port.length() > 0)
                                                {
                                                    if (tab_port.contains("-"))
                                                    {
                                                        String splitRelatedRules[] = tab_port.split("-");
                                                        int startrule = Integer.parseInt(splitRelatedRules[0]);
                                                        int endrule = Integer.parseInt(tab_port.split("-")[1]);

                                                        // Example: external "8005" against an earlier
                                                        // "8000-8010" lies inside the range, so both rows
                                                        // are flagged.
                                                        if (ext_port2Val >= startrule && ext_port2Val <= endrule)
                                                        {
                                                            port_range_rule_conflict = true;
                                                            port_duplicate_list.add(j);
                                                            port_duplicate_list.add(i);
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                        if (!port_range_rule_conflict)
                                        {

                                            // A single-port row keeps its two ports separate,
                                            // internal as r_port_range and external as
                                            // d_port_range.
                                            obj.put("r_port_range", port_internal_value);
                                            obj.put("d_port_range", port_external_value);
                                            obj.put("protocol", port_protocol_value);
                                            portRules.put(obj);
                                        }
                                    }
                                    else
                                    {

                                        obj.put("r_port_range", port_internal_value);
                                        obj.put("d_port_range", port_external_value);
                                        obj.put("protocol", port_protocol_value);
                                        portRules.put(obj);
                                    }
                                }
                                else
                                {
                                    port_duplicate_list.add(i);
                                    invalid_internal_external_ports = true;
                                }
                            }
                            else
                            {
                                port_duplicate_list.add(i);
                                invalid_internal_external_ports = true;
                            }
                        }
                        catch (Exception e)
                        {
                            Utilities.logErrors(" converting&validating the ports without ranges : " + e.getLocalizedMessage());
                            port_duplicate_list.add(i);
                            invalid_internal_external_ports = true;
                        }

                    }


                }
                else
                {

                    // A row with all port fields empty is skipped without error. Only the first
                    // missing piece is reported, in this order: external, then internal, then
                    // protocol. None of these flags a row label.
                    if (port_internal_value.length() != 0 || port_external_value.length() != 0)
                    {

                        if (port_external_value.length() == 0)
                        {
                            external_port_empty = true;
                        }
                        else if (port_internal_value.length() == 0)
                        {
                            internal_port_empty = true;
                        }
                        else if (port_protocol_value.length() == 0)
                            protocolSelection = true;

                    }
                }
            }
            // Logs the built rules and the flagged row indexes.
            Utilities.logI("portRules : " + portRules + " duplicate values position " + port_duplicate_list);
            // Runs before the alert, so the failure labels are visible behind it. The labels are
            // hidden again by the next edit of any external field.
            setPortsColorInRed();

            // Only one alert is shown per pass, chosen by this order. Example: if one row has
            // "1-2-3" and another has an empty external field, only the "valid external port"
            // message appears.
            if (external_port_invalid == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.enter_external_port_valid));
            else if (external_port_empty == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.enter_external_port));
            else if (internal_port_empty == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.enter_internal_port));
            else if (invalid_internal_external_ports == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.port_values_range));
            else if (external_port_equals == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.external_port_cannot_be_same));
            else if (strat_port_empty == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.port_start_number_required));
            else if (last_port_empty == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.port_end_number_required));
            else if (last_port_less_than_start_port == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.port_end_should_be_greaterthan_start));
            else if (port_range_rule_conflict == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.port_range_rule_conflict));
            else if (protocolSelection == true)
                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.select_protocol));
            else
            {
                // With callWS false this is a pure check, used before a new row is added, and
                // nothing is sent.
                if (callWS)
                {
                    // A single-thread executor runs the three tasks strictly in order on one
                    // background thread: start the loading dialog, send the request, end the
                    // loading dialog. The method returns without waiting for them.
                    ExecutorService e = Executors.newSingleThreadExecutor();
                    e.submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MessageProgress.startLoading(thisActivity , thisActivity.getResources().getString(R.string.saving_changes));
                        }
                    });

                    e.submit(new EditDeviceTask());


                    e.submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });

                    e.shutdown();
                }
                // false means no alert was shown, even though the send may still be running or may
                // still fail later.
                return false;
            }
            // true tells the caller that a validation alert was shown.
            return true;
        }
        catch (Exception je)
        {
        }
        // An unexpected exception also ends here, so callers read it as "no errors".
        return false;
    }


    /**
     * Shows the failure label of every row index that validation flagged. Indexes that no longer
     * point to a row, or rows missing the label, are skipped by the per-row catch.
     */
    void setPortsColorInRed()
    {
        try
        {
            if (port_duplicate_list.size() > 0)
            {


                TextView lblErrorMsg;
                ArrayList<Integer> ar_val = new ArrayList<Integer>();
                // The set is copied into a list so its entries can be read by position.
                ar_val.addAll(port_duplicate_list);
                for (int i = 0; i < port_duplicate_list.size(); i++)
                {
                    try
                    {
                        View v = ll_portRules.getChildAt(ar_val.get(i));
                        lblErrorMsg = (TextView) v.findViewById(R.id.lblFailure);
                        lblErrorMsg.setVisibility(View.VISIBLE);
                    }
                    catch (Exception w)
                    {

                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Clears all error marks: every external field gets the normal orange text and every failure
     * label becomes INVISIBLE, which keeps its space so rows do not shift.
     */
    void setPortsColorInNormalColor()
    {

        try
        {
            TextView lblErrorMsg;
            EditText port_external;
            int cnt = ll_portRules.getChildCount();
            for (int i = 0; i < cnt; i++)
            {
                try
                {
                    View v = ll_portRules.getChildAt(i);
                    port_external = (EditText) v.findViewById(R.id.port_external);
                    port_external.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
                    lblErrorMsg = (TextView) v.findViewById(R.id.lblFailure);
                    lblErrorMsg.setVisibility(View.INVISIBLE);

                }
                catch (Exception ee)
                {
                }


            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Loads a device-details response into data (a new DeviceBean when none is set) and rebuilds the rule rows. Only
     * status "ok" (any case) with a data object is used. device_id, device_name, device_type,
     * last_seen and user_id are required. port_forwarding defaults to false, and category and the
     * IP fields are optional.
     */
    void processstrDeviceResponse(String strDeviceResponse)
    {
        // Reset first, so a response without a rules array leaves an empty baseline and not the
        // old one.
        init_port_forwarding_arr = new JSONArray();

        try
        {
            JSONObject jData = new JSONObject(strDeviceResponse);

            // A missing status reads as an empty string and makes the whole response be ignored.
            String status = jData.has("status") ? jData.getString("status") : "";

            if (status.equalsIgnoreCase("ok"))
            {

                if (jData.has("data"))
                {
                    final JSONObject dataObj = jData.getJSONObject("data");

                    try
                    {
                        // getString throws on any missing required key. The catch further down
                        // then skips the whole update, including the row rebuild.
                        String device_id = dataObj.getString("device_id");
                        String device_name = dataObj.getString("device_name");
                        String device_type = dataObj.getString("device_type");
                        String last_seen = dataObj.getString("last_seen");

                        String user_id = dataObj.getString("user_id");
                        // Without the key, the switch starts off.
                        boolean port_forwarding = false;
                        if (dataObj.has("port_forwarding"))
                        {
                            port_forwarding = dataObj.getBoolean("port_forwarding");
                        }

                        // Reuses the bean passed in the arguments when there is one, so its other
                        // fields are kept.
                        if (data == null)
                            data = new DeviceBean();
                        data.device_id = device_id;
                        data.device_name = device_name;
                        data.device_type = device_type;
                        data.last_seen = last_seen;
                        data.user_id = user_id;

                        // Each optional group has its own catch, so a missing category leaves
                        // data.category as it was and does not stop the IP fields.
                        try
                        {
                            data.category = dataObj.getString("category");
                        }
                        catch (Exception e)
                        {

                        }
                        // All three IP fields are read before any is stored, so one missing key
                        // leaves all three unchanged.
                        try
                        {
                            String ip_address = dataObj.getString("ip_address");
                            String static_ip = dataObj.getString("static_ip");
                            String isStaticIP = dataObj.getString("isStaticIP");

                            data.isStaticIP = isStaticIP;
                            data.static_ip = static_ip;
                            data.ip_address = ip_address;

                        }
                        catch (Exception e)
                        {

                        }

                        Utilities.logI("IPAddress : " + data.isStaticIP + "   " + data.static_ip);

                        lblDeviceName.setText(data.device_name);

                        // Skips the UI rebuild once the fragment is detached. The DeviceBean
                        // fields above are still updated.
                        if (isAdded())
                        {
                            final boolean finalPort_forwarding = port_forwarding;
                            // When this is called on the UI thread, as it is from init, the block
                            // runs at once instead of being queued.
                            thisActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // Read twice from the same object, so the baseline and the
                                        // list being turned into rows hold the same rules.
                                        JSONArray portForwardArr = dataObj.getJSONArray("port_forwarding_range_rules");

                                        init_port_forwarding_arr = dataObj.getJSONArray("port_forwarding_range_rules");

                                        if (portForwardArr.length() == 0)
                                        {
                                            lblNoRules.setVisibility(View.VISIBLE);
                                            llPortsHeader.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            lblNoRules.setVisibility(View.GONE);
                                            llPortsHeader.setVisibility(View.VISIBLE);
                                        }

                                        // Clears old rows so a repeated call does not add a second
                                        // set.
                                        ll_portRules.removeAllViews();

                                        for (int i = 0; i < portForwardArr.length(); i++)
                                        {
                                            // After the loop totalPorts equals the number of
                                            // loaded rules. With an empty array it keeps its
                                            // earlier value.
                                            totalPorts = i + 1;
                                            // Each row gets its own view and listeners, which
                                            // capture this row's fields.
                                            final View v = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_portforward , null);

                                            final EditText port_internal = (EditText) v.findViewById(R.id.port_internal);
                                            final EditText port_external = (EditText) v.findViewById(R.id.port_external);
                                            TextView lblClose = (TextView) v.findViewById(R.id.lblClose);
                                            final TextView port_protocol = (TextView) v.findViewById(R.id.port_protocol);
                                            final LinearLayout ll_protocol_selection = (LinearLayout) v.findViewById(R.id.ll_protocol_selection);
                                            TextView tv_tcp = (TextView) v.findViewById(R.id.protocol_tcp);
                                            TextView tv_udp = (TextView) v.findViewById(R.id.protocol_udp);
                                            TextView tv_both = (TextView) v.findViewById(R.id.protocol_both);

                                            // The three choices set the protocol text from string
                                            // resources, close this row's picker and mark the
                                            // screen as changed.
                                            tv_tcp.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    ll_protocol_selection.setVisibility(View.GONE);
                                                    port_protocol.setText(thisActivity.getResources().getString(R.string.tcp_caps));
                                                    enableSaveButton();

                                                }
                                            });

                                            tv_udp.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    ll_protocol_selection.setVisibility(View.GONE);
                                                    port_protocol.setText(thisActivity.getResources().getString(R.string.udp_caps));
                                                    enableSaveButton();

                                                }
                                            });

                                            tv_both.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    ll_protocol_selection.setVisibility(View.GONE);
                                                    port_protocol.setText(thisActivity.getResources().getString(R.string.both_caps));
                                                    enableSaveButton();
                                                }
                                            });

                                            // Toggles this row's picker and closes every other
                                            // one. The visibility is read first and restored after
                                            // hideProtocolSelectionIn, which hides all pickers;
                                            // otherwise an open picker would always reopen instead
                                            // of closing.
                                            port_protocol.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    int visi = ll_protocol_selection.getVisibility();
                                                    hideProtocolSelectionIn();
                                                    ll_protocol_selection.setVisibility(visi);

                                                    if (ll_protocol_selection.getVisibility() == View.VISIBLE)
                                                    {
                                                        ll_protocol_selection.setVisibility(View.GONE);
                                                    }
                                                    else
                                                    {
                                                        ll_protocol_selection.setVisibility(View.VISIBLE);

                                                    }
                                                }
                                            });


                                            lblClose.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View arg0)
                                                {
                                                    if (enable_PortFrwd.equals("true"))
                                                    {
                                                        enableSaveButton();
                                                        ll_portRules.removeView(v);

                                                        totalPorts--;
                                                        checkTotalPorts();
                                                    }
                                                }
                                            });

                                            // Tapping a port field closes any open picker.
                                            port_internal.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    hideProtocolSelectionIn();
                                                }
                                            });
                                            port_external.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    hideProtocolSelectionIn();
                                                }
                                            });

                                            // Remembers the last typed internal value in the tag,
                                            // so it can be restored when the external field stops
                                            // being a range. The exact text "Same" is not stored.
                                            port_internal.addTextChangedListener(new TextWatcher()
                                            {
                                                @Override
                                                public void beforeTextChanged(CharSequence s , int start , int count , int after)
                                                {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s , int start , int before , int count)
                                                {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s)
                                                {
                                                    enableSaveButton();
                                                    String value = port_internal.getText().toString();
                                                    try
                                                    {
                                                        if (!value.equals("Same"))
                                                            port_internal.setTag(value);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                    }
                                                }
                                            });

                                            port_external.addTextChangedListener(new TextWatcher()
                                            {
                                                @Override
                                                public void beforeTextChanged(CharSequence s , int start , int count , int after)
                                                {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s , int start , int before , int count)
                                                {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s)
                                                {
                                                    // A hyphen in the external field makes the row a
                                                    // range. The internal field then shows the "same"
                                                    // text and is disabled, so the internal and external
                                                    // values match. Without a hyphen, the field becomes
                                                    // numeric again and gets its remembered value back.
                                                    if (port_external.getText().toString().contains("-"))
                                                    {
                                                        port_internal.setInputType(InputType.TYPE_CLASS_TEXT);
                                                        port_internal.setText(thisActivity.getResources().getString(R.string.same));
                                                        port_internal.setEnabled(false);
                                                    }
                                                    else
                                                    {
                                                        port_internal.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                        port_internal.setEnabled(true);
                                                        try
                                                        {
                                                            // Example: internal "80" is typed, so the tag is
                                                            // "80". Typing external "8000-" shows "same", and
                                                            // deleting the hyphen restores "80". A tag of "Same"
                                                            // or a tag holding a hyphen restores an empty field
                                                            // instead.
                                                            if (port_internal.getTag().toString().equals("Same"))
                                                                port_internal.setText("");
                                                            else
                                                            {
                                                                String strTagValue = "";
                                                                try
                                                                {
                                                                    strTagValue = port_internal.getTag().toString();
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                }
                                                                try
                                                                {
                                                                    if (strTagValue.contains("-"))
                                                                        strTagValue = "";
                                                                }
                                                                catch (Exception e)
                                                                {

                                                                }
                                                                port_internal.setText(strTagValue);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }
                                                    // Any external edit clears all row error marks,
                                                    // because the flagged indexes may no longer be right
                                                    // after the change.
                                                    enableSaveButton();
                                                    setPortsColorInNormalColor();
                                                }
                                            });

                                            // The click handler for this row's close button. It
                                            // removes the row only while forwarding is on, and
                                            // counts as a change.
                                            lblClose.setOnClickListener(new OnClickListener()
                                            {

                                                @Override
                                                public void onClick(View arg0)
                                                {
                                                    if (enable_PortFrwd.equals("true"))
                                                    {
                                                        enableSaveButton();
                                                        ll_portRules.removeView(v);
                                                        checkTotalPorts();
                                                        totalPorts--;
                                                    }
                                                }
                                            });

                                            // The field texts are set after the watchers are
                                            // attached, so the watchers fire here; valueChanged is
                                            // cleared again in init. The tags seed the restore
                                            // logic with the server values.
                                            JSONObject obj = portForwardArr.getJSONObject(i);

                                            port_internal.setText(obj.getString("r_port_range"));
                                            port_external.setText(obj.getString("d_port_range"));
                                            try
                                            {
                                                port_internal.setTag(obj.getString("r_port_range"));
                                                port_external.setTag(obj.getString("d_port_range"));
                                            }
                                            catch (Exception e)
                                            {

                                            }

                                            try
                                            {
                                                // The protocol is optional, so a rule without it
                                                // keeps the layout's default text.
                                                port_protocol.setText(obj.getString("protocol"));
                                            }
                                            catch (Exception e)
                                            {

                                            }

                                            // Rows are appended in array order, so child index i
                                            // matches rule i in the baseline.
                                            ll_portRules.addView(v);

                                        }


                                    }
                                    catch (Exception e)
                                    {
                                        // A missing or broken rules array leaves the "no rules"
                                        // label shown, and the switch is still set below.
                                        lblNoRules.setVisibility(View.VISIBLE);
                                        llPortsHeader.setVisibility(View.GONE);
                                        e.printStackTrace();
                                        Utilities.logErrors("Portforwarding processstrDeviceResponse 1 : " + e.getLocalizedMessage());
                                    }

                                    // The switch is set after the rows exist, so switchOnStaticIp
                                    // can enable or disable their inputs.
                                    if (finalPort_forwarding)
                                    {
                                        switchOnStaticIp(true);
                                    }
                                    else
                                    {
                                        switchOnStaticIp(false);
                                    }

                                    // Baseline for the switch, compared on Back and Save.
                                    str_PortForwardingSwitchStatus = "" + finalPort_forwarding;
                                    // The switch gets its click listener only here, after its
                                    // first state has been set from the response.
                                    imgEnablePortForwardSwitch.setOnClickListener(new OnClick());

                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        Utilities.logErrors("Portforwarding processstrDeviceResponse 2 : " + e.getLocalizedMessage());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utilities.logErrors("Portforwarding processstrDeviceResponse 3 : " + e.getLocalizedMessage());
        }
    }

    /**
     * Merges the port_forwarding value and the rules from a successful edit reply into the cached
     * device-details response, so the cache matches what was just saved. Runs on the
     * EditDeviceTask thread.
     */
    void SaveDeviceDetailsWithPortForwardOfflineTask(String deviceDetailsWithportforwardans)
    {
        // The cache key is the device-details request URL: server URL, API path, this device's ID
        // and the client device's ID.
        String getDeviceDetailsAPI = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_device_details_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c;
        try
        {
            // The cursor is created inside a transaction but used after it ends. When there is no
            // cached row, nothing is written.
            c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?" , new String[]{getDeviceDetailsAPI});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        }
        finally
        {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (c.getCount() > 0)
        {
            c.moveToNext();
            // This local variable hides the data field within this block. It holds the cached JSON
            // text.
            String data = c.getString(c.getColumnIndex("data"));
            try
            {
                JSONObject jsonRootObject = new JSONObject(data);
                String status = jsonRootObject.has("status") ? jsonRootObject.getString("status") : "";
                if (status.equalsIgnoreCase("ok"))
                {
                    if (jsonRootObject.has("data"))
                    {
                        final JSONObject dataObj = jsonRootObject.getJSONObject("data");
                        try
                        {
                            JSONObject jData = new JSONObject(deviceDetailsWithportforwardans);
                            JSONObject data_obj = jData.getJSONObject("data");
                            // getString copies port_forwarding as text, so the cached response
                            // holds it as a string.
                            dataObj.put("port_forwarding",data_obj.getString("port_forwarding"));
                            dataObj.put("port_forwarding_range_rules",data_obj.getJSONArray
                                    ("port_forwarding_range_rules"));

                            // The merged response is rebuilt with status "ok", so
                            // processstrDeviceResponse accepts it when read from the cache later.
                            JSONObject jObject=new JSONObject();
                            jObject.put("status","ok");
                            jObject.put("data",dataObj);

                            Utilities.logEwithoutLogStore("Saving device details with PortFrwd changes : " +
                                    getDeviceDetailsAPI + "/   ::::::   "+jObject);

                            ContentValues cv = new ContentValues();

                            cv.put("unique_id" , getDeviceDetailsAPI);
                            cv.put("data" , jObject.toString());
                            // insert_time is the write time in milliseconds, as text.
                            cv.put("insert_time" , System.currentTimeMillis() + "");
                            try
                            {
                                dbConnect.getWritableDatabase().beginTransaction();
                                try
                                {
                                    // CONFLICT_REPLACE overwrites the row when unique_id is a
                                    // unique key of the table, so each URL keeps one cached
                                    // response.
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache" , null , cv , SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                }
                                finally
                                {
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 1 : " + e.getLocalizedMessage());
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 2 : " + e.getLocalizedMessage());
                        }
                    }
                }

            }
            catch (Exception e)
            {
                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask : " + e.getLocalizedMessage());

            }
        }
        // The cursor is closed on every path that reaches this line, including when no row was
        // found.
        c.close();

    }

    /**
     * Used for cached device details. It fills the DeviceBean and the manufacturer field. Every
     * key read with getString is required, and a missing one throws into the empty catch, so data
     * is left untouched.
     */
    void processDeviceDetailsJson(String strResponse , boolean forCache)
    {
        try
        {
            JSONObject jData = new JSONObject(strResponse);

            String status = jData.has("status") ? jData.getString("status") : "";

            if (status.equalsIgnoreCase("ok"))
            {

                if (jData.has("data"))
                {
                    JSONObject dataObj = jData.getJSONObject("data");

                    // All reads happen before any assignment, so a failed read leaves the bean
                    // unchanged and never half-updated.
                    String device_id = dataObj.getString("device_id");
                    String device_name = dataObj.getString("device_name");
                    String device_type = dataObj.getString("device_type");
                    String last_seen = dataObj.getString("last_seen");
                    // required keys; a missing one aborts the update
                    dataObj.getString("internet_status");

                    String user_id = dataObj.getString("user_id");
                    dataObj.getString("user_name");
                    String manufacturer = dataObj.getString("manufacturer");

                    dataObj.getString("ip_address");
                    dataObj.getString("static_ip");
                    dataObj.getString("isStaticIP");

                    // Defaults to "No" when the key is absent. The value is sent later as the
                    // intrusion_monitoring form field.
                    String intrusion_monitoring ="No";
		            
		            if(dataObj.has("intrusion_monitoring"))
                        intrusion_monitoring =dataObj.getString("intrusion_monitoring");
                    
                    // Assumes data was set from the arguments; otherwise the assignment throws and
                    // the catch ignores it.
                    data.device_name = device_name;
                    data.device_id = device_id;
                    data.user_id = user_id;
                    data.device_type = device_type;
                    data.manufacturer = manufacturer;
                    // Sets the fragment's own manufacturer, which saveChanges checks and
                    // EditDeviceTask sends.
                    this.manufacturer = manufacturer;
                    data.intrusion_monitoring = intrusion_monitoring;
                    data.last_seen = last_seen;

                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Gets the activity, database and resources before inflating, because init and the listeners
     * use them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        // The fragment works only inside HomeActivity; any other host activity fails this cast.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // The view is inflated only on the first call and reused when the view is created again.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_port_forwarding, container, false);

        }

        // Binds the annotated fields to the views of the current root.
        unbinder = ButterKnife.bind(this, rootView);

        // On API 23 and later the status and navigation bars are recoloured for this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    /**
     * Hides the protocol picker of every row. A row without one is skipped by the catch.
     */
    void hideProtocolSelectionIn()
    {
        int cnt = ll_portRules.getChildCount();

        for (int i = 0; i < cnt; i++)
        {
            try
            {
                View v = ll_portRules.getChildAt(i);
                LinearLayout ll_protocol_selection = (LinearLayout) v.findViewById(R.id.ll_protocol_selection);
                ll_protocol_selection.setVisibility(View.GONE);
            }
            catch (Exception e)
            {

            }

        }


    }

    /**
     * Dialog form of the protocol picker. The current text preselects TCP, UDP or BOTH. Checking a
     * radio button writes the matching resource text into txtPort and closes the dialog, and
     * Cancel just closes it.
     */
    void showProtocolListInAlert(final TextView txtPort)
    {
        final Dialog dialog = new Dialog(thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.inflate_port_protocol);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RadioButton radioBtnTCP = (RadioButton) dialog.findViewById(R.id.radioButton1);
        RadioButton radioBtnUDP = (RadioButton) dialog.findViewById(R.id.radioButton2);
        RadioButton radioBtnBoth = (RadioButton) dialog.findViewById(R.id.radioButton3);
        TextView lblDialogCancel = (TextView) dialog.findViewById(R.id.lblDialogCancel);
        lblDialogCancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Preselection happens before the listeners are set, so it does not fire them or close the
        // dialog.
        if (txtPort.getText().toString().equals("TCP"))
        {
            radioBtnTCP.setChecked(true);
        }
        else if (txtPort.getText().toString().equals("UDP"))
        {
            radioBtnUDP.setChecked(true);
        }
        else if (txtPort.getText().toString().equals("BOTH"))
        {
            radioBtnBoth.setChecked(true);
        }

        radioBtnTCP.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView , boolean isChecked)
            {
                if (isChecked)
                {
                    txtPort.setText(thisActivity.getResources().getString(R.string.tcp_caps));
                }
                dialog.dismiss();
            }
        });

        radioBtnUDP.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView , boolean isChecked)
            {
                if (isChecked)
                {
                    txtPort.setText(thisActivity.getResources().getString(R.string.udp_caps));
                }
                dialog.dismiss();
            }
        });

        radioBtnBoth.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView , boolean isChecked)
            {
                if (isChecked)
                {
                    txtPort.setText(thisActivity.getResources().getString(R.string.both_caps));
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * One handler shared by back, save, add rule, info, overlay and switch. It dispatches on view
     * ID, so each listened view needs its own case.
     */
    class OnClick implements OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {

                case R.id.frmBackArrow:
                    try
                    {
                        // If HomeActivity says its info popup is showing, Back does nothing. An
                        // error in that check is ignored and Back goes on.
                        boolean isInfoShowing = ((HomeActivity) thisActivity).checkInfoIsShowing();

                        if (isInfoShowing)
                            return;
                    }
                    catch (Exception e)
                    {

                    }

                    // Leaves at once when nothing was edited. Otherwise the switch is compared
                    // with its baseline and, if it is the same, the rules are compared too. The
                    // confirm dialog appears only when something really differs.
                    if (valueChanged)
                    {

                        // Example: the switch is toggled on and back off. Both strings are
                        // "false", so the rule comparison decides.
                        if (str_PortForwardingSwitchStatus.equals(enable_PortFrwd))
                        {
                            if (isAddRulesChanged())
                            {
                                actionValuesChanged();
                            }
                            else
                            {
                                Utilities.hideSoftKeyboard(thisActivity);
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        }
                        else
                        {
                            // A switch that differs from its loaded state always counts as a
                            // change.
                            actionValuesChanged();
                        }
                    }
                    else
                    {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;

                case R.id.imgPortInfo:
                    // Shows the overlay and the info popup anchored to the icon's parent. Tapping
                    // the overlay hides it again.
                    llPortScreen.setVisibility(View.VISIBLE);
                    ((HomeActivity) thisActivity).showPopup((View) view.getParent() , thisActivity.getResources().getString(R.string.port_forward_info));
                    break;

                case R.id.imgEnablePortForwardSwitch:
                    // Flipping the switch always counts as an edit. The tag tells the current
                    // state.
                    enableSaveButton();
                    hideProtocolSelectionIn();
                    if (view.getTag().toString().equals("selected"))
                    {
                        switchOnStaticIp(false);
                    }
                    else
                    {
                        switchOnStaticIp(true);
                    }
                    break;

                case R.id.llPortScreen:
                    llPortScreen.setVisibility(View.GONE);
                    break;

                case R.id.lblAddRules:

                    // Rows can be added only while forwarding is on; otherwise the tap does
                    // nothing.
                    if (enable_PortFrwd.equals("true"))
                    {
                        hideProtocolSelectionIn();
                        lblNoRules.setVisibility(View.GONE);
                        llPortsHeader.setVisibility(View.VISIBLE);

                        // At most 30 rows. Example: with 30 rows, the "only 30" alert shows and no
                        // row is added.
                        if (totalPorts < 30)
                        {

                            if (ll_portRules.getChildCount() > 0)
                            {
                                // Existing rows are validated first, without sending. A failed
                                // check shows its alert and no new row is added.
                                boolean hasErrors = saveDevice(false);

                                if (hasErrors)
                                {
                                    return;
                                }
                            }

                            // Raised before the row is added, so it counts the new row.
                            totalPorts++;

                            final View v = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_portforward , null);

                            final EditText port_internal = (EditText) v.findViewById(R.id.port_internal);
                            final EditText port_external = (EditText) v.findViewById(R.id.port_external);
                            TextView lblClose = (TextView) v.findViewById(R.id.lblClose);
                            TextView lblBottom = (TextView) v.findViewById(R.id.lblFailure);
                            final LinearLayout ll_protocol_selection = (LinearLayout) v.findViewById(R.id.ll_protocol_selection);
                            final TextView port_protocol = (TextView) v.findViewById(R.id.port_protocol);
                            port_internal.setTag("" + totalPorts);
                            TextView tv_tcp = (TextView) v.findViewById(R.id.protocol_tcp);
                            TextView tv_udp = (TextView) v.findViewById(R.id.protocol_udp);
                            TextView tv_both = (TextView) v.findViewById(R.id.protocol_both);

                            // A new row starts with protocol "BOTH". Since getChangedPortRules and
                            // saveDevice need a port before they use a row, a new row left blank
                            // is ignored.
                            port_protocol.setText(thisActivity.getResources().getString(R.string.both_caps));

                            tv_tcp.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ll_protocol_selection.setVisibility(View.GONE);
                                    port_protocol.setText(thisActivity.getResources().getString(R.string.tcp_caps));
                                    enableSaveButton();
                                }
                            });

                            tv_udp.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ll_protocol_selection.setVisibility(View.GONE);
                                    port_protocol.setText(thisActivity.getResources().getString(R.string.udp_caps));
                                    enableSaveButton();

                                }
                            });

                            tv_both.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ll_protocol_selection.setVisibility(View.GONE);
                                    port_protocol.setText(thisActivity.getResources().getString(R.string.both_caps));
                                    enableSaveButton();
                                }
                            });

                            port_protocol.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    int visi = ll_protocol_selection.getVisibility();
                                    hideProtocolSelectionIn();
                                    ll_protocol_selection.setVisibility(visi);

                                    if (ll_protocol_selection.getVisibility() == View.VISIBLE)
                                    {
                                        ll_protocol_selection.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        ll_protocol_selection.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // Removes this row only while forwarding is on, and counts as a
                            // change.
                            lblClose.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View arg0)
                                {
                                    if (enable_PortFrwd.equals("true"))
                                    {
                                        enableSaveButton();
                                        ll_portRules.removeView(v);
                                        totalPorts--;
                                        checkTotalPorts();

                                    }
                                }
                            });

                            port_internal.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    hideProtocolSelectionIn();
                                }
                            });
                            port_external.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    hideProtocolSelectionIn();
                                }
                            });

                            // Remembers the typed internal value in the tag so the external
                            // watcher can restore it. The exact text "Same" is not stored.
                            port_internal.addTextChangedListener(new TextWatcher()
                            {
                                @Override
                                public void beforeTextChanged(CharSequence s , int start , int count , int after)
                                {

                                }

                                @Override
                                public void onTextChanged(CharSequence s , int start , int before , int count)
                                {

                                }

                                @Override
                                public void afterTextChanged(Editable s)
                                {
                                    String value = port_internal.getText().toString();
                                    try
                                    {
                                        if (!value.equals("Same"))
                                            port_internal.setTag(value);
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    enableSaveButton();
                                }
                            });

                            port_external.addTextChangedListener(new TextWatcher()
                            {
                                @Override
                                public void beforeTextChanged(CharSequence s , int start , int count , int after)
                                {

                                }

                                @Override
                                public void onTextChanged(CharSequence s , int start , int before , int count)
                                {

                                }

                                @Override
                                public void afterTextChanged(Editable s)
                                {
                                    // Same rule as for loaded rows: a hyphen in the external field
                                    // shows "same" in the internal field and disables it. Removing
                                    // the hyphen brings back the remembered value, or an empty
                                    // field when the tag is "Same" or holds a hyphen.
                                    if (port_external.getText().toString().contains("-"))
                                    {
                                        port_internal.setInputType(InputType.TYPE_CLASS_TEXT);
                                        port_internal.setText(thisActivity.getResources().getString(R.string.same));
                                        port_internal.setEnabled(false);
                                    }
                                    else
                                    {
                                        port_internal.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        port_internal.setEnabled(true);
                                        try
                                        {
                                            if (port_internal.getTag().toString().equals("Same"))
                                                port_internal.setText("");
                                            else
                                            {
                                                String strTagValue = "";
                                                try
                                                {
                                                    strTagValue = port_internal.getTag().toString();
                                                }
                                                catch (Exception e)
                                                {
                                                }
                                                try
                                                {
                                                    if (strTagValue.contains("-"))
                                                        strTagValue = "";
                                                }
                                                catch (Exception e)
                                                {

                                                }
                                                port_internal.setText(strTagValue);
                                            }
                                        }
                                        catch (Exception e)
                                        {

                                        }
                                    }
                                    enableSaveButton();
                                    setPortsColorInNormalColor();
                                }
                            });

                            // Tags are emptied, so a range typed and then removed before any
                            // internal input restores an empty internal field.
                            port_internal.setTag("");
                            port_external.setTag("");
                            ll_portRules.addView(v);

                        }
                        else
                        {
                            // Shown when 30 rows already exist.
                            Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.only_30_port_can_added));
                        }
                    }
                    break;

                case R.id.lblSave:
                    // Save does nothing until something has been edited.
                    if (valueChanged)
                    {
                        // Same decision as Back, except that an unchanged state gives a "no
                        // changes" alert instead of leaving.
                        if (str_PortForwardingSwitchStatus.equals(enable_PortFrwd))
                        {
                            if (isAddRulesChanged())
                            {
                                saveChanges();
                            }
                            else
                            {
                                Utilities.showAlert(thisActivity , thisActivity.getResources().getString(R.string.no_chnages_applied));
                            }
                        }
                        else
                        {
                            saveChanges();
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Reads the cached device-details response for this device and passes it to
     * processDeviceDetailsJson. When nothing is cached, nothing changes.
     */
    class GetDeviceDetailsOfflineTask1 implements Runnable
    {
        String api_command = "";
        String strResponse = "";

        public void run()
        {

            String server_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);

            // Builds the same cache key that SaveDeviceDetailsWithPortForwardOfflineTask writes,
            // so it reads what the last successful save stored.
            String getDeviceDetailsAPI = server_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c;
            try
            {
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?" , new String[]{getDeviceDetailsAPI});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            }
            finally
            {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching row is read.
            if (c.getCount() > 0)
            {
                c.moveToNext();
                strResponse = c.getString(c.getColumnIndex("data"));
                processDeviceDetailsJson(strResponse , true);
            }
            c.close();
        }
    }

    /**
     * Posts the device's details with the port-forwarding state and the validated rules to the
     * edit-device API. A reply with status "ok" updates the offline cache and closes the screen.
     * Runs on the executor thread set up by saveDevice, so UI work is sent to the UI thread.
     */
    class EditDeviceTask implements Runnable
    {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        public void run()
        {
            try
            {

                final String server_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);

                ArrayList<FormDataModel> formDataValues = new ArrayList<>();
                // device_id is this device's ID from preferences; the edited device goes as
                // client_device_id.
                formDataValues.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                formDataValues.add(new FormDataModel("name", data.device_name));
                formDataValues.add(new FormDataModel("client_device_id", data.device_id));
                formDataValues.add(new FormDataModel("user_id", data.user_id));
                formDataValues.add(new FormDataModel("device_type", data.device_type));
                // Uses the fragment's manufacturer, which saveChanges may have filled from the
                // cache.
                formDataValues.add(new FormDataModel("manufacturer", manufacturer));
                formDataValues.add(new FormDataModel("intrusion_monitoring", data.intrusion_monitoring));
                formDataValues.add(new FormDataModel("ip_address", data.ip_address));
                formDataValues.add(new FormDataModel("static_ip", data.static_ip));
                formDataValues.add(new FormDataModel("isStaticIP", data.isStaticIP));
                try
                {
                    // portRules holds only rows that passed saveDevice. It is sent as one JSON
                    // string field.
                    formDataValues.add(new FormDataModel("port_forwarding", enable_PortFrwd));
                    formDataValues.add(new FormDataModel("port_forwarding_range_rules", portRules.toString()));
                }
                catch (Exception e)
                {

                }

                ArrayList<FormDataModel> headerModelList = new ArrayList<>();
                headerModelList.add(new FormDataModel("Content-Type" , "application/x-www-form-urlencoded"));
                // The Authorization header carries the stored token as given.
                headerModelList.add(new FormDataModel("Authorization" , ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same timeout of 20 is used for connect, write and read.
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(server_URL + api_command);
                okHttpHelper.setHeaders(headerModelList);
                okHttpHelper.setParameters(formDataValues);
                // The form media type means the fields go as multipart form data.
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // Blocks this background thread until the reply arrives. A non-JSON reply throws
                // into the catch below and shows the timeout alert.
                strResponse = okHttpHelper.execute();


                JSONObject resultObject = new JSONObject(strResponse);

                if (resultObject.has("status"))
                {
                    status = resultObject.getString("status");

                    if (resultObject.has("message"))
                        message = resultObject.getString("message");

                    // status must be exactly "ok" here, while the loaders compare it ignoring
                    // case.
                    if (status.equals("ok"))
                    {
                        // The cache is updated before leaving, so reopening the device shows the
                        // saved rules.
                        SaveDeviceDetailsWithPortForwardOfflineTask(strResponse);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    else
                    {
                        // Replies with a custom_error_code show no alert here. Other failures show
                        // the server message, passed through Utilities.checkForTokenInvalidMsg.
                        if(!resultObject.has("custom_error_code"))
                        {
                            thisActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Utilities.showAlert(thisActivity ,
                                            Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }

                    }
                }
                else
                {
                    // A reply without a status gives the generic failure toast.
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Utilities.showToast(thisActivity , thisActivity.getResources().getString(R.string.device_name_edit_failed));

                        }
                    });
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Errors during the request, parsing or cache update all show the timed-out alert,
                // but only while the fragment is still attached.
                if (isAdded())
                {
                    thisActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Utilities.showAlert(thisActivity , res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

}
