/*
 * A small stand-in for the Zendesk SDK 1.x class ZendeskCallback, which is not served here: the
 * outcome of a call, delivered on the main thread.
 */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
