/*
 * Pins the catalogue queries of DataManager against the seeded database: album categories split
 * into id bands, album, artist and song lookups, recently played songs and book chapters, the
 * home-screen LibraryCache, and search. The ids helper reduces any emitted list to sorted ids, so
 * most checks compare plain lists and ignore the query's own order. The album helper builds a bare
 * Album that is placed only by its id and category. Every test but one starts from Seeds.seeded();
 * the remaining one shows that getLibraryCache fails without the artist categories that seeding
 * provides.
 */
package com.mindorks.framework.mvp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.mindorks.framework.mvp.Seeds;
import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.AlbumCategory;
import com.mindorks.framework.mvp.data.db.model.Artist;
import com.mindorks.framework.mvp.data.db.model.Book;
import com.mindorks.framework.mvp.data.db.model.Chapter;
import com.mindorks.framework.mvp.data.db.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    /**
     * Blocks for the first emitted list and maps each element to its id by runtime type. Any
     * element that is not an Album, Artist or Song is cast to AlbumCategory, so a different type
     * throws ClassCastException.
     */
    private static List<Long> ids(Observable<? extends List<?>> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items.blockingFirst()) {
            if (item instanceof Album) {
                ids.add(((Album) item).getId());
            } else if (item instanceof Artist) {
                ids.add(((Artist) item).getId());
            } else if (item instanceof Song) {
                ids.add(((Song) item).getId());
            } else {
                ids.add(((AlbumCategory) item).getId());
            }
        }
        // A null comparator sorts by natural order, and duplicates are kept, which the song search
        // below relies on.
        ids.sort(null);
        return ids;
    }

    /**
     * Only the id and category id are set; the tests use the category id to place the album into a
     * home-screen list or a category.
     */
    private static Album album(long id, int categoryId) {
        Album album = new Album();
        album.setId(id);
        album.setAlbumCategoryId(categoryId);
        return album;
    }

    /**
     * Ten bare categories sit on or near band edges. The ids 100, 200, 299 and 999 are picked up
     * by a query, while 101, 2000, 3000, 5000, 6000 and 7000 appear in no list, so the bands
     * differ in whether their edges are included.
     */
    @Test
    public void albumCategoriesByIdRange() {
        DataManager dm = Seeds.seeded();
        List<AlbumCategory> bounds = new ArrayList<>();
        for (long id : new long[]{100, 101, 200, 299, 2000, 3000, 5000, 6000, 7000, 999}) {
            bounds.add(new AlbumCategory(id));
        }
        dm.saveAlbumCategories(bounds).blockingFirst();
        assertEquals(Arrays.asList(1L, 2L, 100L), ids(dm.getAlbumCategoriesNew()));
        assertEquals(Arrays.asList(200L, 201L, 299L), ids(dm.getAlbumCategoriesAll()));
        assertEquals(Arrays.asList(301L), ids(dm.getAlbumCategoriesGrouped()));
        assertEquals(Arrays.asList(401L), ids(dm.getAlbumCategoriesByType()));
        assertEquals(Arrays.asList(501L), ids(dm.getAlbumCategoriesFeatured()));
        assertEquals(Arrays.asList(601L), ids(dm.getAlbumCategoriesTop()));
        // This list mixes two ranges: 901 and 999 from one, 7001 from another, with the saved 7000
        // left out.
        assertEquals(Arrays.asList(901L, 999L, 7001L), ids(dm.getAlbumCategoriesRecent()));
        assertEquals(Arrays.asList(1001L), ids(dm.getAlbumCategoriesList()));
        assertEquals(Arrays.asList(2001L), ids(dm.getAlbumCategoriesAll2()));
        assertEquals(Arrays.asList(3001L), ids(dm.getAlbumCategoriesPopular()));
        assertEquals(Arrays.asList(4001L), ids(dm.getAlbumCategoriesByGenre()));
        // Only the seeded 5006 appears; the saved 5000 does not.
        assertEquals(Arrays.asList(5006L), ids(dm.getAlbumCategoriesCurrent()));
    }

    /**
     * Album queries group the same albums in different ways: 10075 appears under all albums,
     * category 1, year 3 and the all-albums list.
     */
    @Test
    public void browsesAlbumsArtistsAndSongs() {
        DataManager dm = Seeds.seeded();
        assertEquals(Arrays.asList(10075L, 10076L, 20079L, 20080L, 57100L), ids(dm.getAllAlbums()));
        assertEquals(Arrays.asList(1101L, 1102L, 1107L, 1110L, 6392L, 10075L, 57100L), ids(dm.getAlbumsByCategory(1)));
        assertEquals(Arrays.asList(1066L, 1109L, 1110L, 10075L, 10076L), ids(dm.getAlbumsByYear(3)));
        // Despite its name, the method takes a JSON object with an albumIds array. Ids 1103 and
        // 20079 are found, 99 matches no album and is dropped, and a null argument gives an empty
        // list rather than an error.
        assertEquals(Arrays.asList(1103L, 20079L), ids(dm.getAlbumsByName("{\"albumIds\":[1103,20079,99]}")));
        assertEquals(Arrays.asList(20079L), ids(dm.searchAlbumsByName("{\"albumIds\":[20079]}")));
        assertEquals(0, dm.getAlbumsByName(null).blockingFirst().size());
        assertEquals(Arrays.asList(1101L, 1103L, 1105L, 1107L, 1111L, 10075L, 20080L), ids(dm.getAllAlbumsList()));
        // There are sixteen artists in all, and getArtists returns only the three with ids 201 to
        // 203.
        assertEquals(16, dm.getAllArtists().blockingFirst().size());
        assertEquals(Arrays.asList(201L, 202L, 203L), ids(dm.getArtists()));

        // The first album of getAllAlbums owns songs 1007501 to 1007503. In the seed data a song
        // id is its album id followed by two digits, so 10075 gives 1007501.
        Album hymns = dm.getAllAlbums().blockingFirst().get(0);
        assertEquals(Arrays.asList(1007501L, 1007502L, 1007503L), ids(dm.getSongsOfAlbum(hymns)));
        Artist choir = dm.getAllArtists().blockingFirst().stream().filter(a -> a.getId() == 201).findFirst().get();
        assertEquals(Arrays.asList(1007501L, 1007502L, 1007503L), ids(dm.getSongsByArtist(choir)));
        // The artist of song 106601 has invertedOrder set. Since ids() sorts, this check shows
        // only which songs are found, not their order.
        Artist pastor = dm.getSongById(106601).blockingFirst().getArtist();
        assertTrue(pastor.getInvertedOrder());
        assertEquals(Arrays.asList(106601L, 106602L, 106603L), ids(dm.getSongsByArtist(pastor)));
        // Arguments (1, 1, 2) find song 1007502; with a first argument of 3 no song is found, and
        // the Observable ends in NullPointerException.
        assertEquals(Long.valueOf(1007502), dm.getSongByPosition(1, 1, 2).blockingFirst().getId());
        dm.getSongByPosition(3, 1, 2).test().assertError(NullPointerException.class);

        // Lookups by song id: song 106602 gives the album "Sunday Sermons" with its three songs
        // and the artist 301, while the unknown id 42 makes getSongsWithArtist fail.
        Pair<List<Song>, Album> withAlbum = dm.getAlbumWithSongs(106602).blockingFirst();
        assertEquals("Sunday Sermons", withAlbum.second.getName());
        assertEquals(3, withAlbum.first.size());
        assertEquals(Long.valueOf(301), dm.getSongsWithArtist(106602).blockingFirst().second.getId());
        dm.getSongsWithArtist(42).test().assertError(NullPointerException.class);
        // Unlike getSongsWithArtist, this lookup does not fail on the unknown id 42: it still
        // emits three items, with null as the second part of the pair.
        assertEquals(3, dm.getGoldenVerseWithSong(42).blockingFirst().first.size());
        assertNull(dm.getGoldenVerseWithSong(42).blockingFirst().second);

        // existence checks
        assertTrue(dm.hasItem(1007501).blockingFirst());
        assertFalse(dm.hasItem(42).blockingFirst());
        // These two checks return a plain boolean at once instead of an Observable: album 10075
        // counts as not saved and 20079 as saved.
        assertFalse(dm.isAlbumSaved(10075));
        assertTrue(dm.isAlbumSaved(20079));
        // isSongSaved takes an Album: the bare album 30001 in category 4010 counts as saved, and
        // deleting the songs of 30001 reports true.
        assertTrue(dm.isSongSaved(album(30001, 4010)));
        assertTrue(dm.deleteSongsOfCategory(30001).blockingFirst());
    }

    /**
     * Right after seeding no song has been played, so getAllSongs is empty. Two songs are given a
     * last play time and different updatedAt values, saved in the order 1007503 then 1007502, and
     * come back with 1007502 first.
     */
    @Test
    public void recentlyPlayedSongsAndBookChapters() {
        DataManager dm = Seeds.seeded();
        assertEquals(0, dm.getAllSongs().blockingFirst().size());
        Song later = dm.getSongById(1007503).blockingFirst();
        later.setLastplaytime(1L);
        later.setUpdatedAt(300L);
        Song earlier = dm.getSongById(1007502).blockingFirst();
        earlier.setLastplaytime(1L);
        earlier.setUpdatedAt(200L);
        dm.saveSong(later).blockingFirst();
        dm.saveSong(earlier).blockingFirst();
        List<Song> played = dm.getAllSongs().blockingFirst();
        assertEquals(Long.valueOf(1007502), played.get(0).getId());
        assertEquals(Long.valueOf(1007503), played.get(1).getId());
        // Pairs 1007502 with all three songs of the album.
        Pair<Song, List<Song>> firstAndAll = dm.getSongsAndAlbum(later.getAlbum()).blockingFirst();
        assertEquals(Long.valueOf(1007502), firstAndAll.first.getId());
        assertEquals(3, firstAndAll.second.size());

        // Book 5 gets chapters 52 and 51 saved in that order, and getChaptersOfBook lists 51
        // first. Chapter 60 belongs to book 6, so book 5 has exactly two chapters; no book
        // categories are seeded.
        Book book = new Book(5L);
        dm.saveBook(book).blockingFirst();
        dm.saveChapters(Arrays.asList(new Chapter(52L, 5L, 20L), new Chapter(51L, 5L, 10L))).blockingFirst();
        dm.saveChapter(new Chapter(60L, 6L, 5L)).blockingFirst();
        assertEquals(Long.valueOf(51), dm.getChaptersOfBook(book).blockingFirst().get(0).getId());
        assertEquals(2, dm.getChapterListOfBook(book).blockingFirst().size());
        assertEquals(Long.valueOf(6), dm.getChapterById(60).blockingFirst().getBookId());
        assertEquals(0, dm.getBookCategories().blockingFirst().size());
    }

    /**
     * The two JSON albumIds strings fill different sections: the first fills getAlbumsByTheme
     * (1101, 1102), the second getRecentAlbums (20079). The other sections come from the seeded
     * categories.
     */
    @Test
    public void homeScreenSections() {
        DataManager dm = Seeds.seeded();
        LibraryCache cache = dm.getLibraryCache("{\"albumIds\":[1101,1102]}", "{\"albumIds\":[20079]}").blockingFirst();
        assertEquals(3, cache.getGoldenVerses().size());
        assertEquals(Arrays.asList(20079L), ids(Observable.just(cache.getRecentAlbums())));
        assertEquals(Arrays.asList(1101L, 1102L), ids(Observable.just(cache.getAlbumsByTheme())));
        // the seven lowest ids
        assertEquals(Arrays.asList(1066L, 1101L, 1102L, 1103L, 1104L, 1105L, 1106L), ids(Observable.just(cache.getFeaturedAlbums())));
        // lists of more than 6 are cut to 5, lists of 6 or fewer stay whole
        assertEquals(5, cache.getNewAlbums().size());
        assertEquals(5, cache.getAlbumsByGenre().size());
        assertEquals(5, cache.getPopularAlbums().size());
        // These four lists hold three or four albums each, at most 6, so none of them is cut.
        assertEquals(Arrays.asList(1101L, 1102L, 1112L, 20080L), ids(Observable.just(cache.getTopAlbums())));
        assertEquals(Arrays.asList(1103L, 1104L, 6392L, 20079L), ids(Observable.just(cache.getHotAlbums())));
        assertEquals(Arrays.asList(1105L, 1106L, 10075L, 57100L), ids(Observable.just(cache.getClassicAlbums())));
        assertEquals(Arrays.asList(1107L, 1108L, 10076L), ids(Observable.just(cache.getTrendingAlbums())));
        // There are eight artist categories, starting at 101. The name list has five artists, with
        // 209, 206 and 214 at positions 1, 2 and 4; its own order is checked here, not a sorted
        // one.
        assertEquals(8, cache.getArtistCategories().size());
        assertEquals(Long.valueOf(101), cache.getArtistCategories().get(0).getId());
        assertEquals(5, cache.getArtistsByName().size());
        assertEquals(Long.valueOf(209), cache.getArtistsByName().get(1).getId());
        assertEquals(Long.valueOf(206), cache.getArtistsByName().get(2).getId());
        assertEquals(Long.valueOf(214), cache.getArtistsByName().get(4).getId());
        assertEquals(Arrays.asList(201L, 202L, 203L), ids(Observable.just(cache.getArtists())));
        assertEquals(0, cache.getBooks().size());

        // Three albums in categories 4004 to 4006 bring the trending list from 3 to 6 albums,
        // which stays whole. A fourth, in category 4007, makes 7, and that list is cut to 5. With
        // null JSON arguments the recent list is null, not empty.
        dm.saveAlbums(Arrays.asList(album(40001, 4004), album(40002, 4005), album(40003, 4006))).blockingFirst();
        assertEquals(6, dm.getLibraryCache(null, null).blockingFirst().getTrendingAlbums().size());
        dm.saveAlbum(album(40004, 4007)).blockingFirst();
        LibraryCache cut = dm.getLibraryCache(null, null).blockingFirst();
        assertEquals(5, cut.getTrendingAlbums().size());
        assertNull(cut.getRecentAlbums());
    }

    /**
     * Without seeding there are no artist categories, and getLibraryCache ends in
     * IllegalArgumentException instead of emitting a cache.
     */
    @Test
    public void homeScreenFailsWithoutArtistCategories() {
        Seeds.dataManager().getLibraryCache(null, null).test().assertError(IllegalArgumentException.class);
    }

    @Test
    public void searchesSongsAlbumsAndArtists() {
        DataManager dm = Seeds.seeded();
        // the whole keyword matches the date, its tail after 4 characters the path: the song twice
        assertEquals(Arrays.asList(639201L, 639201L), ids(dm.searchSongs("20210330")));
        // Only the tail "0331" can match here, and it finds song 639202 through its path.
        assertEquals(Arrays.asList(639202L), ids(dm.searchSongs("xxxx0331")));
        // A keyword needs at least four characters: with "abc" the tail cannot be taken, and the
        // Observable ends in StringIndexOutOfBoundsException.
        dm.searchSongs("abc").test().assertError(StringIndexOutOfBoundsException.class);

        // The result nests as artists and albums first, then songs. "Daily" finds no artist, album
        // 6392 and its two songs 639201 and 639202.
        Pair<Pair<List<Artist>, List<Album>>, List<Song>> found = dm.searchArtistsAlbumsSongs("Daily").blockingFirst();
        assertEquals(0, found.first.first.size());
        assertEquals(Arrays.asList(6392L), ids(Observable.just(found.first.second)));
        assertEquals(Arrays.asList(639201L, 639202L), ids(Observable.just(found.second)));
        // albums outside the searched id ranges are not found
        assertEquals(0, dm.searchArtistsAlbumsSongs("Bible").blockingFirst().first.second.size());

        // Each song found comes paired with its artist: 639202 is paired with "Grace Singers".
        List<Pair<Song, Artist>> withArtists = dm.searchSongsAndArtists("20210331").blockingFirst();
        assertEquals(Long.valueOf(639202), withArtists.get(0).first.getId());
        assertEquals("Grace Singers", withArtists.get(0).second.getName());
        // Seeding stores 30 search keywords and no search history.
        assertEquals(30, dm.getSearchKeywords().blockingFirst().size());
        assertEquals(0, dm.getSearchHistories().blockingFirst().size());
    }
}
