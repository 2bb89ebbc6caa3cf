package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Replacement for the LiteSuits HTTP client (the library is not served here), handing on to
 * OkHttp. execute() blocks: call it off the main thread.
 */
public class LiteHttpClient {

    private static final OkHttpClient OK_HTTP = new OkHttpClient();

    public static LiteHttpClient newApacheHttpClient(Context context) {
        return new LiteHttpClient();
    }

    /**
     * Sends the request. A Post carries the body, else the parameters as a form; a Get carries
     * the parameters in the query. A failure is in the response's exception.
     */
    public Response execute(Request request) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        Map<String, String> params = request.getParamMap();
        if (request.getMethod() == HttpMethod.Post) {
            builder.url(request.getUrl());
            RequestBody body;
            if (request.getHttpBody() != null) {
                body = request.getHttpBody().toRequestBody();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
                body = form.build();
            }
            builder.post(body);
        } else {
            HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            builder.url(url.build());
        }
        try {
            okhttp3.Response response = OK_HTTP.newCall(builder.build()).execute();
            try {
                String text = response.body().string();
                return new Response(response.code(), text, response.isSuccessful()
                        ? null : new HttpException("HTTP " + response.code(), null));
            } finally {
                response.close();
            }
        } catch (IOException e) {
            return new Response(0, null, new HttpException(e.toString(), e));
        }
    }
}
