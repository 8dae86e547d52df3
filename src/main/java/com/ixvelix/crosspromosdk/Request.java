/*
 * Holds one API call: the URL, a parameter map kept by reference, and a method that defaults to
 * GET. The CrossPromo tasks send any method other than POST as GET.
 */
package com.ixvelix.crosspromosdk;

import java.util.HashMap;

class Request {
    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    private String url;
    private HashMap<String, String> params;

    private HttpMethod method;

    public Request(String url, HashMap<String, String> params, HttpMethod method) {
        this.url = url;
        this.params = params;
        this.method = method;
    }

    public Request(String url, HashMap<String, String> params) {
        this(url, params, HttpMethod.GET);
    }

    /**
     * Starts with an empty mutable map, so getParams is never null here.
     */
    public Request(String url) {
        this(url, new HashMap<String, String>(), HttpMethod.GET);
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
