/*
 * Stand-in for the outside REST client (not served by any registry): the builder of a GET
 * request, under the name that AppApiHelper calls. Written from its callers.
 */
package com.androidnetworking.common.a;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class j {

    protected final String mUrl;

    protected final Map<String, String> mHeaders = new LinkedHashMap<>();

    public j(String url) {
        mUrl = url;
    }

    /**
     * Adds each non-null field of the header object as a request header, under its Gson name.
     */
    public j p(Object header) {
        addHeaders(mHeaders, header);
        return this;
    }

    /**
     * Asks for a fresh answer from the server, never a cached one.
     */
    public j t() {
        mHeaders.put("Cache-Control", "no-cache");
        return this;
    }

    static void addHeaders(Map<String, String> headers, Object header) {
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(header).getAsJsonObject().entrySet()) {
            headers.put(field.getKey(), field.getValue().getAsString());
        }
    }
}
