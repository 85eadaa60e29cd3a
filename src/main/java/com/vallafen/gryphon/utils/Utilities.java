/*
 * The logging helpers write each message to logcat and, through the synchronized store, append it
 * to a file under external storage; clearLogfileonDailyBasis empties that same folder once a day.
 * The UI helpers post work with runOnUiThread, so they can be called from worker threads. The
 * device helpers share lookUp over tbl_DevicesList. The firmware flow starts in
 * checkForFirmwareUpdateRequiredFor57, which shows the dialog kept in dialog_fw_update; that
 * dialog starts UpdateNowTask, whose stored epoch minute is later read by
 * checkFor5MinforUpdateNow. All state here is static and shared app-wide.
 */
package com.vallafen.gryphon.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

/**
 * The app's static helpers: logging to logcat and to the log file attached to support tickets,
 * alerts and dialogs, connectivity, device look-ups, validation, fonts and colours, the firmware
 * update dialog and job scheduling.
 */
public final class Utilities {

    /**
     * Tag for every logcat line these helpers write.
     */
    private static final String TAG = "Gryphon";

    /** When true ParentActivity installs AppExceptionHandler as the uncaught-exception handler. */
    public static boolean exception_email = false;
    /** The log file, in logFilePath under the external storage directory. */
    public static String logFileName = "gryphon_log.txt";
    public static String logFilePath = "Gryphon";
    public static boolean is_Internet_status = true;
    /**
     * Comma-separated IPv4 addresses with no spaces between them.
     */
    public static String publicDNSList = "8.8.8.8,8.8.4.4,1.1.1.1,1.0.0.1,9.9.9.9,149.112.112.112,208.67.222.222,208.67.220.220,64.6.64.6,64.6.65.6";
    /**
     * A JSON array in which each element is an object with one key: the label shown, mapped to an
     * IANA time-zone id. The entries run from GMT-10:00 to GMT+12:00.
     */
    public static String strTimeZones = "[{\"(GMT-10:00) Hawaii\":\"Pacific/Honolulu\"},{\"(GMT-09:00) Alaska\":\"America/Anchorage\"},"
            + "{\"(GMT-08:00) Pacific Time\":\"America/Los_Angeles\"},{\"(GMT-07:00) Mountain Time\":\"America/Denver\"},"
            + "{\"(GMT-07:00) Arizona\":\"America/Phoenix\"},{\"(GMT-06:00) Central Time\":\"America/Chicago\"},"
            + "{\"(GMT-05:00) Eastern Time\":\"America/New_York\"},{\"(GMT-04:00) Atlantic Time\":\"America/Halifax\"},"
            + "{\"(GMT-03:00) Buenos Aires\":\"America/Argentina/Buenos_Aires\"},{\"(GMT+00:00) London\":\"Europe/London\"},"
            + "{\"(GMT+01:00) Berlin\":\"Europe/Berlin\"},{\"(GMT+01:00) Paris\":\"Europe/Paris\"},"
            + "{\"(GMT+02:00) Athens\":\"Europe/Athens\"},{\"(GMT+03:00) Moscow\":\"Europe/Moscow\"},"
            + "{\"(GMT+04:00) Dubai\":\"Asia/Dubai\"},{\"(GMT+05:30) India\":\"Asia/Kolkata\"},"
            + "{\"(GMT+07:00) Bangkok\":\"Asia/Bangkok\"},{\"(GMT+08:00) Singapore\":\"Asia/Singapore\"},"
            + "{\"(GMT+09:00) Tokyo\":\"Asia/Tokyo\"},{\"(GMT+10:00) Sydney\":\"Australia/Sydney\"},"
            + "{\"(GMT+12:00) Auckland\":\"Pacific/Auckland\"}]";
    /** Font cache keyed by asset path. */
    public static HashMap<String, Typeface> sTypeFaces = new HashMap<>();
    /** The firmware-update dialog; its update-now buttons dismiss it before updating. */
    public static Dialog dialog_fw_update;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private Utilities() {
    }

    // ---------------------------------------------------------------- logging and log file

    private static synchronized void store(String level, String message) {
        // The method is synchronized on Utilities.class, so concurrent callers append whole lines
        // one at a time. The folder is created on first use, and append mode keeps earlier lines.
        // Each line reads "yyyy-MM-dd HH:mm:ss <level> <message>".
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), logFilePath);
            if (!dir.exists())
                dir.mkdirs();
            try (FileWriter writer = new FileWriter(new File(dir, logFileName), true)) {
                writer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                        .append(" ").append(level).append(" ").append(message).append("\n");
            }
        } catch (Exception e) {
            // This goes to logcat only: calling logE here would re-enter store and fail again the
            // same way.
            Log.e(TAG, "log file: " + e.getLocalizedMessage());
        }
    }

    /** Deletes the log file when it was last written on another day. */
    public static void clearLogfileonDailyBasis(String fileName) {
        try {
            File file = new File(new File(Environment.getExternalStorageDirectory(), logFilePath), fileName);
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // This compares calendar days, not elapsed time. A file last written at 23:50 is
            // deleted at 00:10 the next day, although it is only 20 minutes old.
            if (file.exists() && !day.format(new Date(file.lastModified())).equals(day.format(new Date())))
                file.delete();
        } catch (Exception e) {
            Log.e(TAG, "clear log file: " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads a file-system path, not an asset, decoding the whole file as UTF-8; I/O errors reach
     * the caller.
     */
    public static String getStringFromFile(String jsonFileName) throws Exception {
        return new String(Files.readAllBytes(new File(jsonFileName).toPath()), StandardCharsets.UTF_8);
    }

    public static void logD(String message) {
        // Concatenating with "" turns a null message into the text "null" for logcat;
        // Writer.append writes "null" for it as well.
        Log.d(TAG, "" + message);
        store("D", message);
    }

    public static void logE(String message) {
        Log.e(TAG, "" + message);
        store("E", message);
    }

    /**
     * Same output as logE: logcat error plus an "E" line in the log file.
     */
    public static void logErrors(String msg) {
        Log.e(TAG, "" + msg);
        store("E", msg);
    }

    /** Logcat only: not written to the log file. */
    public static void logEwithoutLogStore(String message) {
        Log.e(TAG, "" + message);
    }

    public static void logI(String message) {
        Log.i(TAG, "" + message);
        store("I", message);
    }

    public static void logV(String message) {
        Log.v(TAG, "" + message);
        store("V", message);
    }

    /**
     * Standard output only; nothing is written to the log file.
     */
    public static void print(String message) {
        System.out.println(message);
    }

    // ---------------------------------------------------------------- alerts, dialogs, toasts

    /** The one-button dialog (lblTitle, lblHeader, lblOK, lblCancel); callers set texts and show it. */
    public static Dialog getDialog(Activity thisActivity) {
        // Not cancelable, so back and outside touches do not close it; the caller must wire a
        // button to dismiss, as showAlert does with lblOK.
        Dialog dialog = new Dialog(thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        return dialog;
    }

    /** The three-button dialog (lblMessage, lblNow, lblIn5Minutes, lblIn15Minutes). */
    public static Dialog getDialogWith3Buttons(Activity thisActivity) {
        // Unlike getDialog, this one is left cancelable.
        Dialog dialog = new Dialog(thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_three_buttons);
        return dialog;
    }

    public static void showAlert(final Activity thisActivity, final String message) {
        // A null or empty message shows nothing at all.
        if (thisActivity == null || message == null || message.length() == 0)
            return;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked on the UI thread at run time, since the activity may have started
                    // finishing after the post.
                    if (thisActivity.isFinishing())
                        return;
                    final Dialog dialog = getDialog(thisActivity);
                    ((TextView) dialog.findViewById(R.id.lblHeader)).setText(message);
                    dialog.findViewById(R.id.lblOK).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    // Failures are logged, not rethrown, so a failed alert never breaks the
                    // caller.
                    logErrors("showAlert : " + e.getLocalizedMessage());
                }
            }
        });
    }

    public static void showToast(final Activity thisActivity, final String message) {
        if (thisActivity == null)
            return;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so callers on worker threads are fine.
                Toast.makeText(thisActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------------------------------------------------------- keyboard and views

    public static void blinkView(View view) {
        // Alpha goes from fully opaque to 20% over 500 ms and back, forever: one full blink takes
        // 1 s, until blinkViewStop clears it.
        Animation animation = new AlphaAnimation(1, 0.2f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    public static void blinkViewStop(View view) {
        view.clearAnimation();
    }

    public static void hideSoftKeyboard(Activity thisActivity) {
        try {
            // The focused view's window token is needed to hide the keyboard; with no focused
            // view, nothing is done.
            View focus = thisActivity.getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            logErrors("hideSoftKeyboard : " + e.getLocalizedMessage());
        }
    }

    public static void openSoftKeyboard(Activity thisActivity) {
        InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so if the keyboard is already up, this call
        // hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // ---------------------------------------------------------------- navigation

    /** Back is allowed once half a second has passed since the screen was entered. */
    public static boolean canEnableBackPress(long fragment_enter_time, long now) {
        // Both times use the same millisecond clock. Entered at 1000 with now 1400 gives 400, so
        // false; with now 1500 it gives true.
        return now - fragment_enter_time >= 500;
    }

    /** Pops the back stack (all of it when clearAll); false when no transaction may start now. */
    public static boolean clearFragTransact(Activity thisActivity, boolean clearAll, String caller) {
        try {
            FragmentManager fm = thisActivity.getFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the other branch pops
            // only the top one. The boolean returned by popBackStackImmediate is ignored, so an
            // empty stack still gives true.
            if (clearAll)
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            else
                fm.popBackStackImmediate();
            return true;
        } catch (Exception e) {
            logErrors("clearFragTransact from " + caller + " : " + e.getLocalizedMessage());
            // False here means the pop threw, for example when the fragment state is already
            // saved.
            return false;
        }
    }

    public static void showActivity(Activity thisActivity, Class activityClass) {
        Intent intent = new Intent(thisActivity, activityClass);
        // CLEAR_TASK with NEW_TASK removes the whole task, so the new activity becomes its only
        // one; finish() also ends the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        thisActivity.startActivity(intent);
        thisActivity.finish();
    }

    // ---------------------------------------------------------------- network and API

    /** A server message saying the token is invalid becomes the "logged in elsewhere" text. */
    public static String checkForTokenInvalidMsg(String message) {
        // Matches case-insensitively anywhere in the text; a null message is returned as null.
        if (message != null && message.toLowerCase(Locale.US).contains("token invalid"))
            return GryphonApplication.getContext().getResources().getString(R.string.logged_in_from_other_device_only_one_active_session_is_allowed);
        return message;
    }

    /** True for the addresses the router keeps for itself. */
    public static boolean checkGryphonIPList(String ip) {
        return ip.startsWith("192.168.0.") || ip.startsWith("192.168.1.") || ip.equals("10.0.0.1");
    }

    public static String getAppVersion(Activity thisActivity) {
        try {
            // Any failure, such as the package not being found, gives "".
            return thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the phone has a connection; the callers tell the user themselves. */
    public static boolean haveInternet(Context thisActivity) {
        // Only a check: no message is shown to the user.
        return haveInternetOnlyCheck(thisActivity);
    }

    public static boolean haveInternetOnlyCheck(Context thisActivity) {
        try {
            ConnectivityManager cm = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when there is no default network; a missing service or
            // permission lands in the catch and gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- devices, MAC, Wi-Fi

    public static boolean connectedToGryphonWifi(Activity thisActivity, ArrayList<String> ssids) {
        // Compares against the SSID with its quotes removed; a null list means not connected.
        return ssids != null && ssids.contains(getCurrentSsid(thisActivity));
    }

    public static String getCurrentSsid(Activity thisActivity) {
        try {
            WifiManager wifiManager = (WifiManager) thisActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getSSID() != null)
                return info.getSSID().replace("\"", "");
        } catch (Exception e) {
            logErrors("getCurrentSsid : " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Returns the first row's value of one column for a MAC, or "" for a missing MAC, no row, a
     * NULL value or any error. The column comes from this file's callers as a fixed name.
     */
    private static String lookUp(DatabaseConnection dbConnect, String column, String mac) {
        String value = "";
        if (mac == null || mac.length() == 0)
            return value;
        Cursor cursor = null;
        try {
            // The MAC is bound as a parameter and upper-cased, and compared with upper(device_id),
            // so letter case in stored ids does not matter.
            cursor = dbConnect.getWritableDatabase().rawQuery(
                    "select " + column + " from tbl_DevicesList where upper(device_id) = ?", new String[]{mac.toUpperCase(Locale.US)});
            if (cursor.moveToFirst() && !cursor.isNull(0))
                value = cursor.getString(0);
        } catch (Exception e) {
            logErrors("device look-up : " + e.getLocalizedMessage());
        } finally {
            // Closed in finally, so the cursor is released on errors too.
            if (cursor != null)
                cursor.close();
        }
        return value;
    }

    /** The device's name by MAC in the local database; "" when unknown. */
    public static String getDeviceName(Activity thisActivity, String mac) {
        return lookUp(DatabaseConnection.getConnection(), "device_name", mac);
    }

    public static String getDeviceType(Activity thisActivity, DatabaseConnection dbConnect, String mac) {
        return lookUp(dbConnect, "device_type", mac);
    }

    /** The name of the device whose MAC the push's custom data names, else the title. */
    public static String getDeviceNamefromMAC(JSONObject objCustomData, String strTitle) {
        try {
            // "mac" is preferred over "client_mac". With neither, the MAC is "", lookUp returns ""
            // and the title is used.
            String mac = objCustomData.has("mac") ? objCustomData.getString("mac") : objCustomData.optString("client_mac", "");
            String name = lookUp(DatabaseConnection.getConnection(), "device_name", mac);
            if (name.length() > 0)
                return name;
        } catch (Exception e) {
            logErrors("getDeviceNamefromMAC : " + e.getLocalizedMessage());
        }
        return strTitle;
    }

    /** This phone's Wi-Fi MAC as AA:BB:CC:DD:EE:FF, or "" when it has none. */
    public static String getMacAddr() {
        try {
            // Only the interface named wlan0 counts; the first one found decides the result, even
            // when its address is null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null)
                    return "";
                StringBuilder mac = new StringBuilder();
                // %02X on a byte prints its unsigned value, e.g. -85 gives "AB"; so bytes 0x02,
                // 0xAB build "02:AB:", and the trailing colon is removed below.
                for (byte b : bytes)
                    mac.append(String.format("%02X:", b));
                if (mac.length() > 0)
                    mac.deleteCharAt(mac.length() - 1);
                return mac.toString();
            }
        } catch (Exception e) {
            logErrors("getMacAddr : " + e.getLocalizedMessage());
        }
        return "";
    }

    /** The label of a security warning's status code; "" outside 1 to 6. */
    public static String getSecurityWarningStatus(int status) {
        // Index 0 is a placeholder, so a status maps straight to its label: status 3 gives
        // labels[3], R.string.user.
        int[] labels = {0, R.string.quarantine, R.string.monitor, R.string.user, R.string.delete, R.string.fixed, R.string.scanning};
        if (status < 1 || status >= labels.length)
            return "";
        return GryphonApplication.getContext().getResources().getString(labels[status]);
    }

    // ---------------------------------------------------------------- date, time and strings

    /** A Unix time in seconds (decimal text) as the date and time shown in histories. */
    public static String getConvertedDate(String seconds) {
        try {
            // The seconds are multiplied to milliseconds and formatted in the default time zone;
            // Locale.US keeps month names and AM/PM in English. Text that does not parse is
            // returned unchanged.
            return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
        } catch (Exception e) {
            return seconds;
        }
    }

    public static String trimNoofZeroOnStarting(String value) {
        // "007" becomes "7", and "000" becomes "" and then "0"; an empty input stays "".
        String trimmed = value.replaceFirst("^0+", "");
        return trimmed.length() == 0 && value.length() > 0 ? "0" : trimmed;
    }

    // ---------------------------------------------------------------- validation

    /** The trimmed password must be 6 to 32 characters with one capital and one small letter. */
    public static boolean isPasswordVaild(String password) {
        // Text equal to its lower-case form has no capital, and text equal to its upper-case form
        // has no small letter. "abcdef" and "ABC123" fail, while "Abcdef" passes; digits count
        // toward length only.
        String trimmed = password.trim();
        return trimmed.length() >= 6 && trimmed.length() <= 32
                && !trimmed.equals(trimmed.toLowerCase(Locale.US)) && !trimmed.equals(trimmed.toUpperCase(Locale.US));
    }

    public static boolean isValidIp(String ip) {
        return ip != null && ip.matches("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    }

    public static boolean ValidEmail(String email) {
        // Null gives false rather than throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---------------------------------------------------------------- resources, fonts, colours

    public static int getColor(Activity thisActivity, int colorId) {
        return ContextCompat.getColor(thisActivity, colorId);
    }

    public static Drawable getDrawable(Activity thisActivity, int drawableId) {
        return ContextCompat.getDrawable(thisActivity, drawableId);
    }

    public static Typeface getTypeFace(Activity thisActivity, String path) {
        // The first call for a path loads the typeface from assets; later calls return the cached
        // one.
        Typeface typeface = sTypeFaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(thisActivity.getAssets(), path);
            sTypeFaces.put(path, typeface);
        }
        return typeface;
    }

    /** A span that draws its text in the given typeface. */
    public static class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface newType;

        /**
         * The family name goes to TypefaceSpan, but drawing and measuring below replace it with
         * the given typeface.
         */
        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawing and measuring apply the same face, so the measured width matches the drawn
            // text.
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle = old == null ? 0 : old.getStyle();
            // fake holds the styles the paint had that the new face lacks; they are imitated. An
            // old bold-italic (3) with a bold face (1) gives 3 & ~1 = 2, so only the italic skew
            // is added.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0)
                paint.setFakeBoldText(true);
            if ((fake & Typeface.ITALIC) != 0)
                paint.setTextSkewX(-0.25f);
            paint.setTypeface(tf);
        }
    }

    // ---------------------------------------------------------------- firmware update

    /**
     * True while a firmware update runs: the server said so (UpdateNowTime 1), or one was started
     * here less than five minutes ago (UpdateNowTime holds that start in epoch minutes). An older
     * start is cleared.
     */
    public static boolean checkFor5MinforUpdateNow(Activity thisActivity) {
        // A stored 0 means no update, 1 means the server flagged one, and any other value is the
        // start time in epoch minutes.
        int started = ApplicationPreferences.getUpdateNowTime(thisActivity);
        if (started == 0)
            return false;
        if (started == 1)
            return true;
        // Started at 1000 with now at 1004 gives 4, so true; now at 1005 gives 5, so the value is
        // reset to 0 and later calls return false at once.
        if (System.currentTimeMillis() / 60000L - started < 5)
            return true;
        ApplicationPreferences.setUpdateNowTime(thisActivity, 0);
        return false;
    }

    /**
     * True when the router's firmware (pref SoftwareVersion, "2.005.700" read as 2005700 with the
     * dots removed, as DeviceDetailsFragment reads it) is older than the 5.7 features need; the
     * firmware-update prompt is then shown. A version that does not parse lets the caller go on.
     */
    public static boolean checkForFirmwareUpdateRequiredFor57(Activity thisActivity) {
        try {
            // The dots are removed and the digits compared as one number: "2.005.700" becomes
            // 2005700, so no prompt; "2.005.600" becomes 2005600, so the prompt is shown. A null
            // or non-numeric value lands in the catch.
            if (Integer.parseInt(ApplicationPreferences.getSoftwareVersion(thisActivity).replace(".", "")) >= 2005700)
                return false;
        } catch (Exception e) {
            return false;
        }
        // The dialog is posted to the UI thread, so this returns true before it appears.
        showFirmwareUpdateAlert(thisActivity, thisActivity.getResources().getString(R.string.feature_requires_fw_update));
        return true;
    }

    /** The firmware-too-old dialog: the message, Update now and Cancel. */
    public static void showFirmwareUpdateAlert(final Activity thisActivity, final String message) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept in the static field so the listeners can reach it; each call replaces the
                // previous reference.
                dialog_fw_update = getDialogWith3Buttons(thisActivity);
                ((TextView) dialog_fw_update.findViewById(R.id.lblMessage)).setText(message);
                ((TextView) dialog_fw_update.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.update_now));
                dialog_fw_update.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog_fw_update must be set before this click, because it is dismissed before
                        // the update task starts.
                        Utilities.dialog_fw_update.dismiss();
                        UpdateNowTask(thisActivity);
                    }
                });
                ((TextView) dialog_fw_update.findViewById(R.id.lblIn5Minutes)).setText(thisActivity.getResources().getString(R.string.update_now));
                dialog_fw_update.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This mirrors the other update listener: it dismisses the shared dialog first,
                        // so dialog_fw_update must not be null.
                        Utilities.dialog_fw_update.dismiss();
                        UpdateNowTask(thisActivity);
                    }
                });
                // With this hidden, the visible buttons are the message, Update now (lblNow) and
                // Cancel (lblIn15Minutes).
                dialog_fw_update.findViewById(R.id.lblIn5Minutes).setVisibility(View.GONE);
                ((TextView) dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.cancel));
                dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; no request is sent.
                        dialog_fw_update.dismiss();
                    }
                });
                dialog_fw_update.show();
            }
        });
    }

    /** Asks the router to update its firmware now (PUT get-device-version/send-fota/ + device id). */
    public static void UpdateNowTask(final Activity thisActivity) {
        // Each call gets its own one-thread executor. shutdown right after submit lets the task
        // finish, then frees the thread; the caller gets no result.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<FormDataModel> formData = new ArrayList<>();
                    // The form body carries update_now=1; the headers carry the token, app
                    // version, platform and device id, and the same device id ends the URL path.
                    formData.add(new FormDataModel("update_now", "1"));
                    ArrayList<FormDataModel> headers = new ArrayList<>();
                    headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                    headers.add(new FormDataModel("app_version", getAppVersion(thisActivity)));
                    headers.add(new FormDataModel("device_type", "android"));
                    headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                    OkHttpHelper helper = new OkHttpHelper(thisActivity);
                    helper.setConnectionTimeout(15);
                    helper.setWriteTimeout(15);
                    helper.setReadTimeout(15);
                    helper.setApiUrl(thisActivity.getResources().getString(R.string.API_SERVER_URL)
                            + "get-device-version/send-fota/" + ApplicationPreferences.getDeviceID(thisActivity));
                    helper.setHeaders(headers);
                    helper.setParameters(formData);
                    helper.setMediaType(MultipartBody.FORM);
                    helper.setMethod("put");
                    // A response that is not JSON throws into the catch, where it is only logged
                    // and the user sees nothing.
                    JSONObject response = new JSONObject(helper.execute());
                    if (response.optString("status").equals("ok")) {
                        // Stores the current epoch minute (it fits in an int), which opens the
                        // five-minute window checked by checkFor5MinforUpdateNow.
                        ApplicationPreferences.setUpdateNowTime(thisActivity, (int) (System.currentTimeMillis() / 60000L));
                        showAlert(thisActivity, thisActivity.getResources().getString(R.string.firmware_update_request_sent_successfully));
                    } else {
                        // The server's message is shown, with a token-invalid text replaced by the
                        // "logged in elsewhere" string.
                        showAlert(thisActivity, checkForTokenInvalidMsg(response.optString("message")));
                    }
                } catch (Exception e) {
                    logErrors("UpdateNowTask : " + e.getLocalizedMessage());
                }
            }
        });
        executor.shutdown();
    }

    // ---------------------------------------------------------------- jobs

    /** Cancels every scheduled job of the app (logout, unpair, device switch). */
    public static void cancelAllJobSchedules(Context thisActivity, String reason) {
        logI("Cancelling all job schedules : " + reason);
        JobScheduler scheduler = (JobScheduler) thisActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // cancelAll removes every job this app has scheduled, including job 0 from scheduleJob.
        scheduler.cancelAll();
    }

    /** Schedules MyJobService, which fires the delayed pauses that fall due. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Activity thisActivity, String caller) {
        // The job id is fixed at 0, so scheduling again replaces the pending job rather than
        // adding a second.
        JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(thisActivity, MyJobService.class));
        builder.setMinimumLatency(5 * 1000);
        // The job waits at least 5 s, and by the 10 s deadline it runs even if the
        // unmetered-network requirement below is not met.
        builder.setOverrideDeadline(10 * 1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        PersistableBundle bundle = new PersistableBundle();
        // A 2000 ms value is passed in the job's extras under this key.
        bundle.putLong("com.vallafen.gryphon.WORK_DURATION_KEY", 2 * 1000);
        builder.setExtras(bundle);
        logI("Scheduling job from " + caller);
        JobScheduler scheduler = (JobScheduler) thisActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());
    }

    /**
     * A TimerTask can be scheduled only once; this gives a new task that runs the same code, so a
     * kept task can be scheduled again on a new Timer.
     */
    public static TimerTask wrapTimerTask(final TimerTask task) {
        // A new wrapper is made on each call; cancelling the wrapper does not cancel the wrapped
        // task.
        return new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
    }
}
