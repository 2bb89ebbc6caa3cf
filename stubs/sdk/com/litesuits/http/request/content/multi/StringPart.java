package com.litesuits.http.request.content.multi;

import okhttp3.MultipartBody;

/**
 * Replacement for the LiteSuits text part (not served here).
 */
public class StringPart extends AbstractPart {

    private final String value;

    public StringPart(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public void addTo(MultipartBody.Builder builder) {
        builder.addFormDataPart(name, value);
    }
}
