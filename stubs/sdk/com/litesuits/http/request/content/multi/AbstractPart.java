package com.litesuits.http.request.content.multi;

import okhttp3.MultipartBody;

/**
 * Replacement for a LiteSuits multipart part (not served here): a named form field.
 */
public abstract class AbstractPart {

    protected final String name;

    protected AbstractPart(String name) {
        this.name = name;
    }

    public abstract void addTo(MultipartBody.Builder builder);
}
