/*
 * A small stand-in for the Zendesk SDK 1.x class CreateRequest, which is not served here: the
 * fields of one support request.
 */
package com.zendesk.sdk.model.request;

import java.util.List;

/**
 * Plain holder of a request's five fields: each setter stores its value as given, and each getter
 * returns it unchanged.
 */
public class CreateRequest {

    private String subject;
    private String description;
    private String email;
    private List<CustomField> customFields;
    private List<String> attachments;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
