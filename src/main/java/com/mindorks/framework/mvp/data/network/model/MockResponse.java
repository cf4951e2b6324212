/*
 * Gson fills message from the reply's "message" key; when the key is absent, message stays null.
 */
package com.mindorks.framework.mvp.data.network.model;

import com.google.gson.annotations.SerializedName;

public class MockResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
