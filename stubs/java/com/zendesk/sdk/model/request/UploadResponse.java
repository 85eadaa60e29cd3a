/*
 * A small stand-in for the Zendesk SDK 1.x class UploadResponse, which is not served here: the
 * token of an upload and the attachment it made.
 */
package com.zendesk.sdk.model.request;

public class UploadResponse {

    private final String token;
    private final Attachment attachment;

    public UploadResponse(String token, Attachment attachment) {
        this.token = token;
        this.attachment = attachment;
    }

    public String getToken() {
        return token;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
