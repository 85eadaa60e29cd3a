/*
 * A small stand-in for the Zendesk SDK 1.x UploadProvider, which is not served here. Each file is
 * read, and its attachment is kept in memory under a new token until it is deleted; callbacks run
 * on the main looper.
 */
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.request.Attachment;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadProvider {

    private static final Map<String, Attachment> attachments = new HashMap<>();

    public void uploadAttachment(String fileName, File file, String mimeType, final ZendeskCallback<UploadResponse> callback) {
        if (ZendeskConfig.INSTANCE.getIdentity() == null) {
            deliverError(callback, new ErrorResponse("Unauthorized", 401, "No identity is set"));
            return;
        }
        try {
            // The bytes are read only so that an unreadable file gives an error. They are then
            // dropped, whereas the SDK's upload provider sends the file to the Zendesk server,
            // which this stub never contacts.
            Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            deliverError(callback, new ErrorResponse("Cannot read file " + file, -1, String.valueOf(e)));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Attachment attachment = new Attachment("zendesk-upload:" + token + "/" + fileName);
        synchronized (attachments) {
            attachments.put(token, attachment);
        }
        final UploadResponse response = new UploadResponse(token, attachment);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    public void deleteAttachment(String token, final ZendeskCallback<Void> callback) {
        boolean removed;
        synchronized (attachments) {
            removed = attachments.remove(token) != null;
        }
        if (!removed) {
            deliverError(callback, new ErrorResponse("Not Found", 404, "Unknown attachment token " + token));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }

    static Attachment getAttachment(String token) {
        synchronized (attachments) {
            return attachments.get(token);
        }
    }

    static void deliverError(final ZendeskCallback<?> callback, final ErrorResponse error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
