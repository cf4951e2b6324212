/*
 * Gson maps the reply's "results" array onto ResultsEntity objects; callers go through
 * getResults() and then each entity's getAlbumIds() to reach the album ids.
 */
package com.mindorks.framework.mvp.data.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Parse class of album-id lists (hot albums, editor's choice).
 */
public class ServerAlbumHotResponse {

    @SerializedName("results")
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One Parse row: only its "albumIds" array is read, into Long values; it is null when the row
     * lacks that key.
     */
    public static class ResultsEntity {

        @SerializedName("albumIds")
        private List<Long> albumIds;

        public List<Long> getAlbumIds() {
            return albumIds;
        }
    }
}
