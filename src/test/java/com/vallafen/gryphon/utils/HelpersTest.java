/*
 * Tests two helpers. The first is the device-type table in DeviceUtils, checked for its size, for
 * each type's category agreeing with the IoT and TV lookups, and for exact-name icon lookups with
 * a generic fallback. The second is the confirmation dialog behind the first screen's "Call us"
 * choice, whose OK answer starts a dial intent and whose No answer only closes it.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceImagesBean;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** The device-type picker's list, each type's icons and its category. */
    @Test
    public void deviceTypesHaveIconsAndCategories() {
        ArrayList<DeviceImagesBean> types = DeviceUtils.getDevDeviceImagesList();
        // The picker is expected to offer exactly 35 types.
        assertEquals(35, types.size());
        for (DeviceImagesBean type : types) {
            // The type's name is the failure message, so a mismatch names the type; isIotDevice
            // must be true exactly when the category is "iot", and isTVandEntDevice exactly when
            // it is "tv".
            assertEquals(type.device_type, type.device_category.equals("iot"), DeviceUtils.isIotDevice(type.device_type));
            assertEquals(type.device_type, type.device_category.equals("tv"), DeviceUtils.isTVandEntDevice(type.device_type));
        }
        assertEquals(R.drawable.android, DeviceUtils.getDeviceImage("Phone"));
        // The regular and developer lookups give different drawables for the same type.
        assertEquals(R.drawable.dev_phone, DeviceUtils.getDeveloperDeviceImage("Phone"));
        assertTrue(DeviceUtils.isTVandEntDevice("Chromecast"));
        assertTrue(DeviceUtils.isIotDevice("Printer"));
        assertFalse(DeviceUtils.isIotDevice("Computer") || DeviceUtils.isTVandEntDevice("Computer"));
        // names are matched exactly; anything else gets the generic icon and no category
        assertEquals(R.drawable.device_multiple, DeviceUtils.getDeviceImage("phone"));
        assertEquals(R.drawable.device_multiple, DeviceUtils.getDeveloperDeviceImage("unknown"));
        // A null name gives false rather than an exception.
        assertFalse(DeviceUtils.isIotDevice("unknown") || DeviceUtils.isIotDevice(null));
    }

    /** "Call us" in the first screen's help sheet asks for confirmation; OK dials, No does nothing. */
    @Test
    public void confirmationDialogRunsTheChosenAnswer() {
        Activity main = AppStart.launch();

        View callUs = main.findViewById(R.id.bottom_sheet_needhelp).findViewById(R.id.ll_call_us);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        callUs.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Call Gryphon Phone Support now", text(dialog, R.id.lblTitle));
        assertEquals("Available 7 days a week from 9:00 am to 9:00 pm EST", text(dialog, R.id.lblHeader));
        assertEquals(main.getString(R.string.no), text(dialog, R.id.lblCancel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lblView).getVisibility());
        // The OK label carries the phone number, which must come back as the dial intent's tel:
        // URI.
        String number = text(dialog, R.id.lblOK);
        dialog.findViewById(R.id.lblOK).performClick();
        assertFalse(dialog.isShowing());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getData().toString());

        callUs.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lblCancel).performClick();
        assertFalse(dialog.isShowing());
        // No leaves nothing started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static String text(Dialog dialog, int id) {
        // A missing view, or one that is not a TextView, fails with an exception rather than an
        // assertion message.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
