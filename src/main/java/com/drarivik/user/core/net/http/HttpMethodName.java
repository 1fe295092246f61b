package com.drarivik.user.core.net.http;

/**
 * The standard supported HTTP methods for a request.
 */
public enum HttpMethodName {

    /** HTTP GET Method */
    GET,
    /** HTTP POST Method */
    POST,
    /** HTTP PUT Method */
    PUT,
    /** HTTP DELETE Method */
    DELETE,

    HEAD,
    /** HTTP PATCH Method */
    PATCH
}
