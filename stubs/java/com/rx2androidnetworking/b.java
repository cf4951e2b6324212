/*
 * Stand-in for the outside REST client's entry point (not served by any registry), under the
 * name that AppApiHelper calls: a(url) starts a GET request, b(url) a POST request.
 */
package com.rx2androidnetworking;

public class b {

    public static com.androidnetworking.common.a.j a(String url) {
        return new com.rx2androidnetworking.a.a_2(url);
    }

    public static com.androidnetworking.common.a.k b(String url) {
        return new com.rx2androidnetworking.a.b(url);
    }
}
