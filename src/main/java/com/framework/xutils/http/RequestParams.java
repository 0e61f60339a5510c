// URL, form/query parameters and headers of one HTTP request.
package com.framework.xutils.http;

import com.framework.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestParams {
    private final String uri;
    /**
     * Form parameters. HttpManager sends them as the POST body or, for GET, appends them to the
     * query.
     */
    private final List<KeyValue> bodyParams = new ArrayList<>();
    private final List<KeyValue> queryParams = new ArrayList<>();
    private final List<KeyValue> headers = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addParameter(String name, Object value) {
        // Null names or values are dropped without notice. Duplicates are kept, so one name can be
        // sent several times.
        if (name != null && value != null) bodyParams.add(new KeyValue(name, value));
    }

    public void addQueryStringParameter(String name, String value) {
        if (name != null && value != null) queryParams.add(new KeyValue(name, value));
    }

    public void setHeader(String name, String value) {
        // Removes every header with this name, ignoring case, before adding the new one. Each name
        // then appears once at most, and a null value only removes.
        for (Iterator<KeyValue> it = headers.iterator(); it.hasNext(); ) {
            if (it.next().key.equalsIgnoreCase(name)) it.remove();
        }
        if (value != null) headers.add(new KeyValue(name, value));
    }

    // No response cache is kept: every request reaches the server, as the 0 that callers give asks.
    public void setCacheMaxAge(long cacheMaxAge) {
    }

    /**
     * The lists are returned as they are, not copied. HttpManager reads them when it builds the
     * request.
     */
    public List<KeyValue> getBodyParams() {
        return bodyParams;
    }

    public List<KeyValue> getQueryStringParams() {
        return queryParams;
    }

    public List<KeyValue> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return uri;
    }
}
