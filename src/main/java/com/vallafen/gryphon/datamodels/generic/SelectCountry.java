package com.vallafen.gryphon.datamodels.generic;

/**
 * One row of the country picker, read from assets/country_list.json (name, dial_code, code).
 */
public class SelectCountry {

    public String country_code = "";
    public String country_dial_code = "";
    public String country_name = "";
}
