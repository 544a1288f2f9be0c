/*
 * Mutable description of one request whose package-private fields HttpRequester and HttpUtils read
 * directly: method and url, an optional body, headers copied onto the connection and params
 * appended to the URL as a query string.
 */
package io.privonor.protection.core;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {
    String url;
    String method;
    String body;
    Map<String, String> headers;

    Map<String, String> params;
    /**
     * Both timeouts are in milliseconds and start at 60 s; the setDefault methods lower them to 30
     * s.
     */
    int readTimeout = 60 * 1000;
    int connectTimeout = 60 * 1000;

    public HttpRequest(String method, String url, String body) {
        this(method, url);
        this.body = body;
    }

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
        this.headers = new HashMap<>();
        this.params = new HashMap<>();
    }

    public void setDefaultConnectTimeout() {
        this.connectTimeout = 30 * 1000;
    }

    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public void setDefaultReadTimeout() {
        this.readTimeout = 30 * 1000;
    }
}
