/*
 * Stand-in for the outside REST client (not served by any registry): one built request. Nothing
 * is sent until the Observable is subscribed; the response body is parsed with Gson.
 *
 * The system property "api.stub.server" (for example http://127.0.0.1:8089) sends every request
 * to that server instead, as http://127.0.0.1:8089/<original host><original path>.
 */
package com.rx2androidnetworking.a;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Call {

    public static final String SERVER_PROPERTY = "api.stub.server";

    private final String mMethod;
    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final String mJsonBody;

    Call(String method, String url, Map<String, String> headers, String jsonBody) {
        mMethod = method;
        mUrl = url;
        mHeaders = headers;
        mJsonBody = jsonBody;
    }

    /**
     * The response, a JSON array, as a list of the given type.
     */
    public <R> Observable<List<R>> T(Class<R> type) {
        return Observable.fromCallable(() -> new Gson().<List<R>>fromJson(fetch(),
                TypeToken.getParameterized(List.class, type).getType()));
    }

    /**
     * The response as one object of the given type.
     */
    public <R> Observable<R> U(Class<R> type) {
        return Observable.fromCallable(() -> new Gson().fromJson(fetch(), type));
    }

    private String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) target().openConnection();
        connection.setRequestMethod(mMethod);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (mJsonBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(mJsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + mMethod + " " + mUrl);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }

    private URL target() throws IOException {
        URL url = new URL(mUrl);
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : new URL(server + "/" + url.getHost() + url.getFile());
    }
}
