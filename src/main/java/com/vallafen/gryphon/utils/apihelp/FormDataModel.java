/*
 * Holds one key and value pair used as a request parameter or header.
 */
package com.vallafen.gryphon.utils.apihelp;

public class FormDataModel {
    public String key = "";
    public Object value = "";

    public FormDataModel(String key, Object value){
        this.key = key;
        this.value = value;

    }
}
