package com.litesuits.http.request;

import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethod;

import java.util.Map;

/**
 * Replacement for the LiteSuits request (not served here): url, method, parameters, body.
 */
public class Request {

    private final String url;
    private HttpMethod method = HttpMethod.Get;
    private Map<String, String> paramMap;
    private HttpBody httpBody;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }

    public void setHttpBody(HttpBody httpBody) {
        this.httpBody = httpBody;
    }
}
