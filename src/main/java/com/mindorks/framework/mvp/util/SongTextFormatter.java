package com.mindorks.framework.mvp.util;

import android.text.TextUtils;

import com.mindorks.framework.mvp.data.db.model.Song;

public final class SongTextFormatter {

    private SongTextFormatter() {
    }

    /**
     * The line shown for a song: its artist name and its date, "Artist 20180101"; a missing part
     * is left out.
     */
    public static String format(Song song) {
        String artistName = TextUtils.isEmpty(song.getArtistName()) ? "" : song.getArtistName();
        String time = TextUtils.isEmpty(song.getTime()) ? "" : song.getTime();
        return (artistName + " " + time).trim();
    }
}
