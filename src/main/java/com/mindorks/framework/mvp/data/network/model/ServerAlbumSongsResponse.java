/*
 * Gson maps the "results" array onto ResultsEntity rows, and each row pairs one album with its
 * song list; the nested objects are parsed straight into the database model types Album and Song.
 */
package com.mindorks.framework.mvp.data.network.model;

import com.google.gson.annotations.SerializedName;
import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.Song;

import java.util.List;

/**
 * The Parse class of server albums, each with its songs.
 */
public class ServerAlbumSongsResponse {

    @SerializedName("results")
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One server album and the songs that belong to it; either field stays null when its key is
     * missing from the row.
     */
    public static class ResultsEntity {

        @SerializedName("album")
        private Album album;

        @SerializedName("songs")
        private List<Song> songs;

        public Album getAlbum() {
            return album;
        }

        public List<Song> getSongs() {
            return songs;
        }
    }
}
