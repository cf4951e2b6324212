/*
 * Gson fills this object from a JSON reply, reading only the "code" and "message" keys; if "code"
 * is missing, the int stays 0.
 */
package com.mindorks.framework.mvp.data.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The radio portal's TongXing programme information.
 */
public class MicroserviceTongXingInfo2Response {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
