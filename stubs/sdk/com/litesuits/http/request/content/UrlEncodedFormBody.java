package com.litesuits.http.request.content;

import com.litesuits.http.data.NameValuePair;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Replacement for the LiteSuits form body (not served here).
 */
public class UrlEncodedFormBody extends HttpBody {

    private final List<NameValuePair> list;

    public UrlEncodedFormBody(List<NameValuePair> list) {
        this.list = list;
    }

    @Override
    public RequestBody toRequestBody() {
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair pair : list) {
            form.add(pair.getName(), pair.getValue());
        }
        return form.build();
    }
}
