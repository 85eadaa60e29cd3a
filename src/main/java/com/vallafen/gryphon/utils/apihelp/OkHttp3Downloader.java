/*
 * Fetches images for Picasso over OkHttp through one shared client, which is built lazily with the
 * configured timeouts and rebuilt after any timeout change. load turns Picasso's offline-only
 * policy into a cache-only request and turns unsuccessful responses into Picasso's
 * ResponseException.
 */
package com.vallafen.gryphon.utils.apihelp;

import android.app.Activity;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso's image downloader on okhttp3, with the timeouts (seconds) the app sets.
 */
public class OkHttp3Downloader implements Downloader {

    /**
     * Timeouts in seconds, 15 each until a setter changes them.
     */
    private int connectionTimeout = 15, readTimeout = 15, writeTimeout = 15;
    private OkHttpClient client;

    public OkHttp3Downloader(Activity thisActivity) {
    }

    /**
     * Clearing client makes the next client() call build a new one with this value; a load already
     * running keeps the old client.
     */
    public void setConnectionTimeout(int seconds) {
        connectionTimeout = seconds;
        client = null;
    }

    public void setReadTimeout(int seconds) {
        readTimeout = seconds;
        client = null;
    }

    public void setWriteTimeout(int seconds) {
        writeTimeout = seconds;
        client = null;
    }

    /**
     * Synchronized so that concurrent loads build and share a single client.
     */
    private synchronized OkHttpClient client() {
        if (client == null)
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .build();
        return client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        // Offline-only loads are answered from the HTTP cache or fail, without going to the
        // network.
        if (NetworkPolicy.isOfflineOnly(networkPolicy))
            builder.cacheControl(CacheControl.FORCE_CACHE);
        okhttp3.Response response = client().newCall(builder.build()).execute();
        // The response is closed before throwing so that its connection is released; the status
        // code goes to Picasso inside the exception.
        if (!response.isSuccessful()) {
            response.close();
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        ResponseBody body = response.body();
        // The body stream is handed to Picasso, which has to close it; contentLength is -1 when
        // the length is not known.
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        // Only a client that has been built and carries a cache is touched; an error on close is
        // ignored.
        if (client != null && client.cache() != null) {
            try {
                client.cache().close();
            } catch (IOException ignored) {
            }
        }
    }
}
