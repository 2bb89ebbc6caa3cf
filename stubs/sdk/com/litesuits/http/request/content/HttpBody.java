package com.litesuits.http.request.content;

import okhttp3.RequestBody;

/**
 * Replacement for the LiteSuits request body (not served here), as OkHttp sends it.
 */
public abstract class HttpBody {
    public abstract RequestBody toRequestBody();
}
