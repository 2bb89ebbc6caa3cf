package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

/**
 * Replacement for the LiteSuits async executor (not served here): sends on a worker thread and
 * hands the result to the handler on the main thread.
 */
public class HttpAsyncExecutor {

    private final LiteHttpClient client;

    private HttpAsyncExecutor(LiteHttpClient client) {
        this.client = client;
    }

    public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
        return new HttpAsyncExecutor(client);
    }

    public void execute(final Request request, final HttpModelHandler<?> handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = client.execute(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handle(response);
                    }
                });
            }
        }).start();
    }
}
