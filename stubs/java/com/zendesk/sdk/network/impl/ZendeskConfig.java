/*
 * A small stand-in for the Zendesk SDK 1.x class ZendeskConfig, which is not served here: holds
 * the identity and the default custom fields, and hands out the providers.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;

import java.util.List;

public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    private Identity identity;
    private List<CustomField> customFields;

    public ProviderStore provider() {
        return providerStore;
    }

    public synchronized Identity getIdentity() {
        return identity;
    }

    public synchronized void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public synchronized List<CustomField> getCustomFields() {
        return customFields;
    }

    public synchronized void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }
}
