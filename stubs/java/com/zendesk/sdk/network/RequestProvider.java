/*
 * A small stand-in for the Zendesk SDK 1.x RequestProvider, which is not served here. Each created
 * request is copied and kept in memory; callbacks run on the main looper.
 */
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestProvider {

    private static final List<CreateRequest> requests = new ArrayList<>();

    public void createRequest(CreateRequest request, final ZendeskCallback<CreateRequest> callback) {
        Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        if (identity == null) {
            UploadProvider.deliverError(callback, new ErrorResponse("Unauthorized", 401, "No identity is set"));
            return;
        }
        List<String> attachments = new ArrayList<>();
        if (request.getAttachments() != null) {
            for (String token : request.getAttachments()) {
                if (UploadProvider.getAttachment(token) == null) {
                    UploadProvider.deliverError(callback, new ErrorResponse("Bad Request", 400, "Unknown attachment token " + token));
                    return;
                }
                attachments.add(token);
            }
        }
        List<CustomField> customFields = request.getCustomFields() != null ? request.getCustomFields() : ZendeskConfig.INSTANCE.getCustomFields();

        final CreateRequest created = new CreateRequest();
        created.setSubject(request.getSubject());
        created.setDescription(request.getDescription());
        created.setEmail(StringUtils.hasLength(request.getEmail()) ? request.getEmail() : identity.getEmail());
        created.setCustomFields(customFields == null ? null : new ArrayList<>(customFields));
        created.setAttachments(attachments);
        synchronized (requests) {
            requests.add(created);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(created);
            }
        });
    }

    /**
     * The SDK's RequestProvider has no such static accessor; it hands request lists back through
     * callbacks. Here the method returns a read-only snapshot of every request created so far in
     * this process.
     */
    public static List<CreateRequest> getRequests() {
        synchronized (requests) {
            return Collections.unmodifiableList(new ArrayList<>(requests));
        }
    }
}
