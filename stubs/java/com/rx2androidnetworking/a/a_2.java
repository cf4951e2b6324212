/*
 * Stand-in for the outside REST client (not served by any registry): a GET request builder
 * whose s() builds the request.
 */
package com.rx2androidnetworking.a;

public class a_2 extends com.androidnetworking.common.a.j {

    public a_2(String url) {
        super(url);
    }

    public Call s() {
        return new Call("GET", mUrl, mHeaders, null);
    }
}
