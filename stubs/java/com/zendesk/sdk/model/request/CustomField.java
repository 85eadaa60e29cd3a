/*
 * A small stand-in for the Zendesk SDK 1.x class CustomField, which is not served here: one
 * ticket field of a request; nothing here reads its id or value, so it keeps neither.
 */
package com.zendesk.sdk.model.request;

public class CustomField {

    public CustomField(Long id, String value) {
    }
}
