/*
 * Gson serialises an instance into a JSON body with "title" and "content" keys; both values are
 * fixed once the constructor runs.
 */
package com.mindorks.framework.mvp.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of a post request.
 */
public class PostRequest {

    @SerializedName("title")
    private final String title;

    @SerializedName("content")
    private final String content;

    public PostRequest(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
