/*
 * A small stand-in for the Zendesk SDK 1.x class Attachment, which is not served here: an
 * uploaded file as the upload provider keeps it.
 */
package com.zendesk.sdk.model.request;

public class Attachment {

    private final String fileName;
    private final String contentType;
    private final long size;
    private final String contentUrl;

    public Attachment(String fileName, String contentType, long size, String contentUrl) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.size = size;
        this.contentUrl = contentUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return size;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
