/*
 * Tests the one-time loading of seed data. Each loader returns true when it loads, and false on a
 * later call once its data or record is present. Catalogue and Bible loaders run on a fresh
 * DataManager, then spot checks read back albums, artists, songs and verses. Some loaders depend
 * on preference flags, and clearing a flag makes the next call load again.
 */
package com.mindorks.framework.mvp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mindorks.framework.mvp.Seeds;
import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.BibleVerse;
import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.download.DownloadingStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class SeedTest {

    /** The first call loads, the second finds its record and loads nothing. */
    private static void loadsOnce(Observable<Boolean> first, Observable<Boolean> second) {
        assertTrue(first.blockingFirst());
        assertFalse(second.blockingFirst());
    }

    @Test
    public void seedsTheCatalogueOnce() {
        DataManager dm = Seeds.dataManager();
        loadsOnce(dm.isAppReady(), dm.isAppReady());
        loadsOnce(dm.isPremium2(), dm.isPremium2());
        loadsOnce(dm.isLoggedIn(), dm.isLoggedIn());
        loadsOnce(dm.isUserSubscribed(), dm.isUserSubscribed());
        loadsOnce(dm.isCacheValid(), dm.isCacheValid());
        loadsOnce(dm.seedArtistCategories(), dm.seedArtistCategories());
        loadsOnce(dm.isUpdateAvailable(), dm.isUpdateAvailable());
        loadsOnce(dm.isServerReachable(), dm.isServerReachable());
        loadsOnce(dm.isPlaybackReady(), dm.isPlaybackReady());
        loadsOnce(dm.isNetworkAvailable(), dm.isNetworkAvailable());
        // These three return false on a fresh manager, without any earlier loading call.
        assertFalse(dm.isOffline().blockingFirst());
        assertFalse(dm.isDownloadPaused().blockingFirst());
        assertFalse(dm.isMigrationDone().blockingFirst());

        // albums of all nine files, with their fields
        assertTrue(dm.deleteSongsOfCategory(1112).blockingFirst());
        List<Album> albums = dm.getAllAlbums().blockingFirst();
        // Five albums remain after the songs of category 1112 are deleted.
        assertEquals(5, albums.size());
        assertEquals("Hymns of Grace", albums.get(0).getName());
        assertEquals(Long.valueOf(201), albums.get(0).getArtistId());
        assertEquals("Hymn Choir", albums.get(0).getArtist().getName());
        // The seed files provide 16 artists.
        assertEquals(16, dm.getAllArtists().blockingFirst().size());

        // songs from the three FlatBuffers files, each with its download item
        Song song = dm.getSongById(1007501).blockingFirst();
        assertEquals("Amazing Grace", song.getTitle());
        // The song's duration is stored as 245. Metadata later reports it multiplied by 1000.
        assertEquals(Long.valueOf(245), song.getDuration());
        assertEquals("Hymns of Grace", song.getAlbum().getName());
        // The seeded song has a download item, and it starts as not downloaded.
        assertEquals(DownloadingStatus.NOT_DOWNLOADED, song.getDownloadableItem().getDownloadingStatus());
        // albums.get(0) is the album checked above, and it holds three songs.
        assertEquals(3, dm.getSongsOfAlbum(albums.get(0)).blockingFirst().size());
        assertEquals("wxmedia0331", dm.getSongById(639202).blockingFirst().getWx());
        assertEquals(Integer.valueOf(16), dm.getSongById(106602).blockingFirst().getChapterId());
    }

    @Test
    public void seedsTheBibleOnce() {
        // A fresh manager, so the verse table starts empty and the flag starts unset.
        DataManager dm = Seeds.dataManager();
        // the JSON verses load only into an empty table
        loadsOnce(dm.isDataLoaded(), dm.isDataLoaded());
        // the FlatBuffers parts load while the verse flag is unset, then never again
        assertFalse(dm.getUpdateBibleVerseJson());
        loadsOnce(dm.isTermsAccepted(), dm.isTermsAccepted());
        // The load sets the verse flag, which keeps isTermsAccepted from loading again.
        assertTrue(dm.getUpdateBibleVerseJson());
        loadsOnce(dm.isPremium(), dm.isPremium());
        loadsOnce(dm.seedBibleBooks(), dm.seedBibleBooks());
        loadsOnce(dm.isSyncEnabled(), dm.isSyncEnabled());
        loadsOnce(dm.isPlaying(), dm.isPlaying());

        List<BibleVerse> genesis1 = dm.getBibleVersesByChapter(1).blockingFirst();
        // Chapter 1 holds four seeded verses.
        assertEquals(4, genesis1.size());
        BibleVerse john316 = dm.getBibleVersesInRange(43, 3).blockingFirst().get(0);
        assertEquals(Integer.valueOf(16), john316.getVerse());
        assertTrue(john316.getConEn().startsWith("For God so loved the world"));
        assertEquals(2, dm.getBibleBooks(false).blockingFirst().size());
        // The deletes succeed for the seeded verse 3284 and the seeded book 22.
        assertTrue(dm.deleteBibleVerse(3284).blockingFirst());
        assertTrue(dm.deleteBibleBook(22).blockingFirst());
    }

    /**
     * Starts from seeded data with these flags set, then clears one flag at a time. Each cleared
     * flag makes its loader run again and return true.
     */
    @Test
    public void clearedFlagsForceAReload() {
        DataManager dm = Seeds.seeded();
        dm.setUpdateBibleVerseJson(false);
        assertTrue(dm.isTermsAccepted().blockingFirst());
        dm.setUpdateDailyBreadVerseJson(false);
        assertTrue(dm.isPlaybackReady().blockingFirst());
        dm.setUpdateArtistJson(false);
        assertTrue(dm.isUpdateAvailable().blockingFirst());
        // After reloading, the artist loader sets its flag back to true.
        assertTrue(dm.getUpdateArtistJson());
    }
}
