package com.litesuits.http.request.param;

/**
 * Replacement for the LiteSuits request methods (not served here).
 */
public enum HttpMethod {
    Get, Post
}
