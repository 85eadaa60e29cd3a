/*
 * A small stand-in for the Zendesk SDK 1.x type Identity, which is not served here: who the
 * support requests are made for.
 */
package com.zendesk.sdk.model.access;

public interface Identity {

    String getEmail();
}
