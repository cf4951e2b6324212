/*
 * Stand-in for the outside REST client (not served by any registry): a POST request builder
 * whose w() builds the request.
 */
package com.rx2androidnetworking.a;

public class b extends com.androidnetworking.common.a.k {

    public b(String url) {
        super(url);
    }

    public Call w() {
        return new Call("POST", mUrl, mHeaders, mJsonBody);
    }
}
