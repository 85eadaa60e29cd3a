/*
 * A small stand-in for the Zendesk SDK 1.x class DeviceInfo, which is not served here: the
 * device's OS, API level, model, name and maker, read from android.os.Build.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    public DeviceInfo(Context context) {
    }

    public Map<String, String> getDeviceInfoAsMapForMetaData() {
        Map<String, String> map = new HashMap<>();
        map.put("device_os", Build.VERSION.RELEASE);
        map.put("device_api", String.valueOf(Build.VERSION.SDK_INT));
        map.put("device_model", Build.MODEL);
        map.put("device_name", Build.DEVICE);
        map.put("device_manufacturer", Build.MANUFACTURER);
        return map;
    }
}
