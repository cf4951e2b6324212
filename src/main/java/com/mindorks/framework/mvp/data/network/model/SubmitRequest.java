/*
 * Gson serialises an instance into a JSON body with "email" and "message" keys; both values are
 * set once in the constructor.
 */
package com.mindorks.framework.mvp.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of a submit request.
 */
public class SubmitRequest {

    @SerializedName("email")
    private final String email;

    @SerializedName("message")
    private final String message;

    public SubmitRequest(String email, String message) {
        this.email = email;
        this.message = message;
    }
}
