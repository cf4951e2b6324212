package com.mindorks.framework.mvp.data.network;

import com.google.gson.annotations.SerializedName;

/**
 * The header of requests to the Parse server: the application id that it serves.
 */
public class ParseApiHeader {

    @SerializedName("X-Parse-Application-Id")
    private final String mApplicationId = "com.mindorks.framework.mvp";
}
