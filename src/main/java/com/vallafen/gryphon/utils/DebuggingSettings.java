/*
 * Loads debug settings from a JSON file on external storage. getSettings builds the file path and
 * passes it to getData, which reads the text and parses it into a JSONObject.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

public class DebuggingSettings {


    /**
     * Holds the last parsed result; each getData call replaces it.
     */
    static JSONObject object;

    public static JSONObject getData(Context context, String jsonFileName) throws Exception {

        String jsonString = Utilities.getStringFromFile(jsonFileName);


        object = new JSONObject(jsonString);

        return object;
    }

    public static JSONObject getSettings(Activity listener) throws Exception {


        String jsonFileName = Environment.getExternalStorageDirectory().toString()+"/assas/settings.json";

        return getData(listener, jsonFileName);
    }

}
