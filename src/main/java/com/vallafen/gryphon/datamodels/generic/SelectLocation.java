package com.vallafen.gryphon.datamodels.generic;

import java.io.Serializable;

/**
 * One choice of a location picker (the room of a mesh node, or a time zone); passed in a Bundle.
 */
public class SelectLocation implements Serializable {

    public boolean isSelected;
    public String location_id = "";
    public String location_name = "";
}
