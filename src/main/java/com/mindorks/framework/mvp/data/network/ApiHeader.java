package com.mindorks.framework.mvp.data.network;

import com.google.gson.annotations.SerializedName;

/**
 * The headers of API requests. Each header object's fields are sent as request headers, under
 * their serialized names.
 */
public class ApiHeader {

    private final PublicApiHeader mPublicApiHeader = new PublicApiHeader();

    private final ProtectedApiHeader mProtectedApiHeader;

    public ApiHeader(ProtectedApiHeader protectedApiHeader) {
        mProtectedApiHeader = protectedApiHeader;
    }

    public PublicApiHeader getPublicApiHeader() {
        return mPublicApiHeader;
    }

    public ProtectedApiHeader getProtectedApiHeader() {
        return mProtectedApiHeader;
    }

    /**
     * Requests open to everyone carry no session headers.
     */
    public static class PublicApiHeader {
    }

    /**
     * Requests on behalf of the signed-in user carry the user's id and access token.
     */
    public static class ProtectedApiHeader {

        @SerializedName("user_id")
        private Long mUserId;

        @SerializedName("access_token")
        private String mAccessToken;

        public ProtectedApiHeader(Long userId, String accessToken) {
            mUserId = userId;
            mAccessToken = accessToken;
        }

        public void setUserId(Long userId) {
            mUserId = userId;
        }

        public void setAccessToken(String accessToken) {
            mAccessToken = accessToken;
        }
    }
}
