/*
 * Stand-in for the outside REST client (not served by any registry): the builder of a POST
 * request with a JSON body, under the name that AppApiHelper calls. Written from its callers.
 */
package com.androidnetworking.common.a;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class k {

    protected final String mUrl;

    protected final Map<String, String> mHeaders = new LinkedHashMap<>();

    protected String mJsonBody;

    public k(String url) {
        mUrl = url;
    }

    /**
     * Adds each non-null field of the header object as a request header, under its Gson name.
     */
    public k t(Object header) {
        j.addHeaders(mHeaders, header);
        return this;
    }

    /**
     * Sends the object, as Gson writes it, as the JSON body.
     */
    public k s(Object body) {
        mJsonBody = new Gson().toJson(body);
        return this;
    }
}
