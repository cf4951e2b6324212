/*
 * Tests the player-side jobs that need no network. Media-session queues and song metadata are
 * built from seeded database rows, and session and player settings are kept in shared preferences.
 * Seeds.seeded() provides a DataManager with catalogue data. Seeds.dataManager() provides one
 * whose preferences still hold their defaults, which keepsPlayerSettings checks before changing
 * anything.
 */
package com.mindorks.framework.mvp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.gson.Gson;
import com.mindorks.framework.mvp.MvpApp;
import com.mindorks.framework.mvp.Seeds;
import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.data.preferences.AppPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Robolectric supplies the Android classes, such as MediaSessionCompat, and the application that
 * the preferences helper needs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Test
    public void queuesAreBuiltFromTheDatabase() {
        DataManager dm = Seeds.seeded();
        // the album of the song, each item numbered in order
        List<MediaSessionCompat.QueueItem> album = dm.getAlbumQueue(1007502).blockingFirst();
        // Asking for song 1007502 gives its whole album of three songs, starting with 1007501, not
        // just that one song.
        assertEquals(3, album.size());
        MediaDescriptionCompat first = album.get(0).getDescription();
        assertEquals("1007501", first.getMediaId());
        assertEquals("Amazing Grace", first.getTitle().toString());
        // The subtitle is the name of the album's artist.
        assertEquals("Hymn Choir", first.getSubtitle().toString());
        // The icon URI field carries the song's audio URL.
        assertEquals("http://media-host.example/audio/hmr/amazing_grace.mp3", first.getIconUri().toString());
        // The third item has queue id 2, so numbering starts at zero.
        assertEquals(2, album.get(2).getQueueId());

        List<MediaSessionCompat.QueueItem> artist = dm.getArtistQueue(106601).blockingFirst();
        assertEquals(3, artist.size());
        assertEquals("Pastor Lee 20200105", artist.get(0).getDescription().getSubtitle().toString());

        List<MediaSessionCompat.QueueItem> found = dm.searchQueue("xxxx0331").blockingFirst();
        // The keyword is matched as given, and only song 639202 matches it.
        assertEquals(1, found.size());
        assertEquals("639202", found.get(0).getDescription().getMediaId());
    }

    /**
     * A song with an album takes its artist and art from the album. A song without one falls back
     * to its own artist name and time, and to the artist's image.
     */
    @Test
    public void songMetadataWithAndWithoutAlbum() {
        DataManager dm = Seeds.seeded();
        MediaMetadataCompat withAlbum = dm.getSongMetadata(1007501).blockingFirst();
        assertEquals("Hymn Choir", withAlbum.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("http://media-host.example/img/hc_large.jpg", withAlbum.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        // The seeded duration is 245, and it comes back multiplied by 1000: 245 × 1000 = 245000.
        assertEquals(245000L, withAlbum.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // ART_URI is present as an empty string rather than missing.
        assertEquals("", withAlbum.getString(MediaMetadataCompat.METADATA_KEY_ART_URI));

        // A song with no album and no title. It is saved first so that getSongMetadata can read it
        // back.
        Song radio = new Song(1021180101L);
        radio.setArtistId(1001L);
        radio.setArtistName("Voice of Faith");
        radio.setTime("vo20180101");
        radio.setDuration(3500L);
        dm.saveSong(radio).blockingFirst();
        MediaMetadataCompat noAlbum = dm.getSongMetadata(1021180101L).blockingFirst();
        assertEquals("Voice of Faith", noAlbum.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // With no title set, the title is the artist name and the time joined by a space.
        assertEquals("Voice of Faith vo20180101", noAlbum.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("http://media-host.example/img/vo_large.jpg", noAlbum.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        dm.getSongMetadata(42).test().assertError(NullPointerException.class);
    }

    /**
     * Login state is written to preferences, and the API header reads from the same state, so the
     * two always change together.
     */
    @Test
    public void sessionKeepsPreferencesAndHeaderInStep() {
        DataManager dm = Seeds.dataManager();
        dm.updateLoginState("token-1", 17L, DataManager.LoggedInMode.LOGGED_IN_MODE_SERVER, "Ann", "ann@example.org", "ann.jpg");
        assertEquals("token-1", dm.getAccessToken());
        assertEquals(Long.valueOf(17), dm.getCurrentUserId());
        assertEquals("Ann", dm.getCurrentUserName());
        assertEquals("ann@example.org", dm.getCurrentUserEmail());
        assertEquals("ann.jpg", dm.getCurrentUserProfilePicUrl());
        assertEquals("{\"user_id\":17,\"access_token\":\"token-1\"}",
                new Gson().toJson(dm.getApiHeader().getProtectedApiHeader()));

        // After clearSession the token, user id and email read back as null.
        dm.clearSession();
        assertNull(dm.getAccessToken());
        assertNull(dm.getCurrentUserId());
        assertNull(dm.getCurrentUserEmail());
        // Gson skips null fields, so the empty header serialises to {}.
        assertEquals("{}", new Gson().toJson(dm.getApiHeader().getProtectedApiHeader()));
    }

    @Test
    public void keepsPlayerSettings() {
        // Defaults are checked first, then each setter runs, then every value is read back through
        // the same DataManager.
        DataManager dm = Seeds.dataManager();
        assertEquals(1.0f, dm.getPlaySpeed(), 0f);
        assertEquals(1, dm.getTongXingSource());
        assertNull(dm.getMobLinkSongId());
        assertEquals(0, dm.getLastPlayedSongIndex());
        dm.setPlaySpeed(1.5f);
        dm.setTongXingSource(2);
        dm.setMobLinkSongId("639201");
        // The count is raised through a separate AppPreferencesHelper on the same preference file.
        // The DataManager sees the change, because getLastPlayedSongIndex goes from 0 to 1.
        new AppPreferencesHelper(RuntimeEnvironment.getApplication(), MvpApp.PREF_NAME).incrementPlayingSongCount();
        dm.setUpdateDailyBreadVerseJson(true);
        dm.setParseServerAlbumHot("{\"albumIds\":[1101]}");
        assertEquals(1.5f, dm.getPlaySpeed(), 0f);
        assertEquals(2, dm.getTongXingSource());
        assertEquals("639201", dm.getMobLinkSongId());
        assertEquals(1, dm.getLastPlayedSongIndex());
        assertEquals(true, dm.getUpdateDailyBreadVerseJson());
        assertEquals("{\"albumIds\":[1101]}", dm.getParseServerAlbumHot());
    }
}
