/*
 * A small stand-in for the Zendesk SDK 1.x class Attachment, which is not served here: the
 * content url of an uploaded file as the upload provider keeps it.
 */
package com.zendesk.sdk.model.request;

public class Attachment {

    private final String contentUrl;

    public Attachment(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
