/*
 * Describes a router with its state flags and a JSON array of repeaters, and carries that array
 * through Java serialization by hand, since org.json's JSONArray is not Serializable. writeObject
 * stores the default fields and then the array as a JSON string or null, and readObject must read
 * them back in that same order.
 */
package com.vallafen.gryphon.datamodels.settings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One router of the account (the routers list of the user).
 */
public class MyGryphonBean implements Serializable {

    public String _id = "";
    public String device_id = "";
    public String device_name = "";
    public String device_picture = "";
    public String fw_version = "";
    public String hardware_type = "";
    public boolean is_connected;
    public boolean is_default;
    public boolean is_list_open;
    public boolean is_primary_admin;
    public transient JSONArray repeaters;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(repeaters == null ? null : repeaters.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            // A null string restores a null array, and text that does not parse as JSON fails the
            // whole read as an IOException.
            repeaters = json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
