/*
 * Gson serialises an instance into a JSON body with "id" and "content" keys; both values are fixed
 * in the constructor.
 */
package com.mindorks.framework.mvp.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of an update request.
 */
public class UpdateRequest {

    /**
     * A boxed Long, so it can be null; Gson's default settings then leave "id" out of the body.
     */
    @SerializedName("id")
    private final Long id;

    @SerializedName("content")
    private final String content;

    public UpdateRequest(Long id, String content) {
        this.id = id;
        this.content = content;
    }
}
