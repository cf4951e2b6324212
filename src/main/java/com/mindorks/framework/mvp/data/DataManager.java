/*
 * Declares the one facade through which screens and the player read and write app data: stored
 * entities, preference values, session state, network calls, downloads and media-session queues.
 * MvpApp builds a single AppDataManager in onCreate from the database, preferences and API helper
 * and hands it out through getDataManager, so every caller shares that instance. Most operations
 * return RxJava Observables that deliver their result to a subscriber. A few flags, counters and
 * session values are read and set synchronously, returning plain values on the calling thread.
 * Composite results are grouped with androidx Pair instead of dedicated classes.
 */
package com.mindorks.framework.mvp.data;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import androidx.core.util.Pair;

import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.AlbumCategory;
import com.mindorks.framework.mvp.data.db.model.Artist;
import com.mindorks.framework.mvp.data.db.model.ArtistCategory;
import com.mindorks.framework.mvp.data.db.model.BibleBook;
import com.mindorks.framework.mvp.data.db.model.BibleChapter;
import com.mindorks.framework.mvp.data.db.model.BibleVerse;
import com.mindorks.framework.mvp.data.db.model.BibleVerseFavrite;
import com.mindorks.framework.mvp.data.db.model.Book;
import com.mindorks.framework.mvp.data.db.model.BookCategory;
import com.mindorks.framework.mvp.data.db.model.Chapter;
import com.mindorks.framework.mvp.data.db.model.GoldenBibleCategory;
import com.mindorks.framework.mvp.data.db.model.GoldenBibleVerse;
import com.mindorks.framework.mvp.data.db.model.SearchHistory;
import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.data.network.ApiHeader;
import com.mindorks.framework.mvp.data.network.model.ApiResponse;
import com.mindorks.framework.mvp.data.network.model.MicroserviceTongXingInfo2Response;
import com.mindorks.framework.mvp.data.network.model.MockResponse;
import com.mindorks.framework.mvp.data.network.model.PostRequest;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumHotResponse;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumSongsResponse;
import com.mindorks.framework.mvp.data.network.model.SubmitRequest;
import com.mindorks.framework.mvp.data.network.model.UpdateRequest;
import com.mindorks.framework.mvp.download.DownloadManager;
import com.mindorks.framework.mvp.download.DownloadableItem;
import io.reactivex.Observable;

import java.util.List;

/**
 * What the app's screens and player call; AppDataManager implements it.
 */
public interface DataManager {

    /**
     * How the user is signed in; preferences store its type.
     */
    enum LoggedInMode {

        /**
         * Each constant carries an explicit int, so the value written to preferences does not
         * depend on declaration order. Adding or reordering constants keeps 0 and 1 meaning the
         * same modes.
         */
        LOGGED_IN_MODE_LOGGED_OUT(0),
        LOGGED_IN_MODE_SERVER(1);

        private final int mType;

        LoggedInMode(int type) {
            mType = type;
        }

        /**
         * Returns the stored int. Reading it back means matching it against these values, since no
         * lookup from int to constant is declared here.
         */
        public int getType() {
            return mType;
        }
    }

    Observable<List<BibleVerseFavrite>> getFavoriteVerses();

    Observable<Boolean> saveFavoriteVerses(List<BibleVerseFavrite> verses);

    /**
     * Boxed Boolean, so the type admits null, and unboxing a null result into a boolean throws
     * NullPointerException.
     */
    Boolean getUpdateBibleVerseJson();

    void setUpdateBibleVerseJson(Boolean value);

    Boolean getUpdateDailyBreadVerseJson();

    void setUpdateDailyBreadVerseJson(Boolean value);

    Observable<Boolean> isDatabaseEmpty();

    /**
     * first holds the book and second the chapter; getBibleBookAndChapterRange uses the same
     * layout.
     */
    Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapter(int id);

    Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapterRange(int categoryId, int chapterId);

    /**
     * LocalDataSource declares this method with parameters named bookId and chapterId, so check
     * the meaning of each position before changing either side.
     */
    Observable<List<BibleVerse>> getBibleVersesInRange(int chapterId, int startRange);

    int getBibleLastReadChapterIndex();

    void setBibleLastReadChapterIndex(int i);

    int getBibleTextSize();

    Observable<List<BibleVerse>> searchBibleVerses(String query);

    void setBibleTextSize(int size);

    Observable<Boolean> deleteBibleVerse(int goldenVerseId);

    Observable<List<AlbumCategory>> getAlbumCategoriesFeatured();

    Observable<Boolean> isAppReady();

    Observable<Boolean> isTermsAccepted();

    String getParseServerAlbumEditorChoice();

    Observable<Boolean> isSyncEnabled();

    Observable<Boolean> isPremium();

    Observable<Boolean> isPremium2();

    Observable<Boolean> isLoggedIn();

    Observable<Boolean> isUserSubscribed();

    Observable<Boolean> isCacheValid();

    Observable<Boolean> isPlaying();

    Observable<Boolean> isServerReachable();

    Observable<Boolean> isPlaybackReady();

    Observable<Boolean> isUpdateAvailable();

    Observable<Boolean> isNetworkAvailable();

    Observable<Boolean> isOffline();

    Observable<Boolean> isDataLoaded();

    Observable<Boolean> isDownloadPaused();

    Observable<Boolean> isMigrationDone();

    Observable<Boolean> isMigrationDone2();

    /**
     * Synchronous, like isSongListSaved and isSongSaved, so the caller waits on its own thread for
     * as long as the check takes.
     */
    Boolean isAlbumSaved(long albumId);

    /**
     * Takes every part of a session in one call, alongside the single-value setters below. The
     * LoggedInMode is passed as the enum, not as its int.
     */
    void updateLoginState(String accessToken, Long userId, LoggedInMode loggedInMode, String userName, String email, String profilePicUrl);

    void clearSession();

    void setCurrentUserId(Long userId);

    void setAccessToken(String accessToken);

    void setCurrentUserName(String userName);

    void setCurrentUserEmail(String email);

    void setPlaySpeed(float speed);

    float getPlaySpeed();

    Observable<Boolean> saveAlbums(List<Album> albums);

    Observable<Boolean> deleteSongsOfCategory(int albumId);

    Observable<Boolean> saveBibleVerses(List<BibleVerse> bibleVerses);

    Observable<Boolean> saveBibleBooks(List<BibleBook> bibleBooks);

    Observable<Boolean> saveGoldenBibleCategories(List<GoldenBibleCategory> goldenBibleCategories);

    int getBibleLastReadLanguageMode();

    Observable<Boolean> saveGoldenVerses(List<GoldenBibleVerse> goldenBibleVerses);

    /**
     * These delete methods take int parameters, so they cannot carry ids beyond Integer.MAX_VALUE,
     * although the schema helper keys entities with Long ids.
     */
    Observable<Boolean> deleteGoldenVerse(int artistCategoryId);

    Observable<Boolean> deleteBibleBook(int goldenBibleCategoryId);

    Observable<Boolean> deleteChapter(int artistId);

    /**
     * RxJava 2 does not allow null items, so a missing chapter cannot arrive as a null emission;
     * the same holds for the other single-entity Observables here.
     */
    Observable<Chapter> getChapterById(long chapterId);

    Observable<Boolean> saveBibleChapters(List<BibleChapter> bibleChapters);

    void setBibleLastReadLanguageMode(int mode);

    Long getCurrentUserId();

    String getAccessToken();

    String getCurrentUserName();

    String getCurrentUserEmail();

    String getCurrentUserProfilePicUrl();

    void setCurrentUserProfilePicUrl(String profilePicUrl);

    void setParseServerAlbumEditorChoice(String parseServerAlbumEditorChoice);

    void setParseServerAlbumHot(String parseServerAlbumHot);

    ApiHeader getApiHeader();

    void setUpdateArtistJson(Boolean value);

    Boolean getUpdateArtistJson();

    Observable<Song> getSongById(long songId);

    Observable<MockResponse> getMockResponse();

    Observable<Song> getSongForDate(Artist artist, String date);

    Observable<List<Song>> getSongsForDate(Artist artist, String date);

    Observable<ServerAlbumSongsResponse> getServerAlbumSongs();

    Observable<ServerAlbumHotResponse> getServerAlbumEditorChoice();

    Observable<ServerAlbumHotResponse> getServerAlbumHot();

    Observable<List<Song>> getAlbumSongs(int albumId);

    String getParseServerAlbumHot();

    Observable<ApiResponse> doUpdateRequest(UpdateRequest updateRequest);

    Observable<Boolean> getBibleBookById(int bibleBookId);

    Observable<List<Chapter>> getChaptersOfBook(Book book);

    Observable<List<Chapter>> getChapterListOfBook(Book book);

    Observable<Boolean> saveBook(Book book);

    Observable<Boolean> saveChapter(Chapter chapter);

    Observable<Boolean> saveChapters(List<Chapter> chapters);

    /**
     * LocalDataSource calls this flag isNewTestament. Whether an implementation passes it through
     * or inverts it decides which books come back, so check both sides together.
     */
    Observable<List<BibleBook>> getBibleBooks(boolean isOld);

    Observable<Boolean> seedBibleBooks();

    Observable<Boolean> seedArtistCategories();

    Observable<DownloadableItem> getDownloadableItem(long downId);

    Observable<List<DownloadableItem>> getDownloadableItems();

    Observable<List<DownloadableItem>> getDownloadableItemsAll();

    /**
     * Returns nothing, unlike its Observable siblings, so a caller gets no completion or error
     * signal from it.
     */
    void saveDownloadableItems(List<DownloadableItem> downloadableItems);

    Observable<List<DownloadableItem>> syncDownloadableItems(DownloadManager downloadManager);

    Observable<Boolean> saveDownloadableItem(DownloadableItem downloadableItem);

    Boolean isSongListSaved(List<Song> songs);

    Observable<List<Song>> getSongsForDownload(DownloadManager downloadManager, Album album);

    Observable<Pair<Song, List<Song>>> getSongPairForAlbum(DownloadManager downloadManager, Album album);

    Boolean isSongSaved(Album album);

    Observable<List<Song>> getSongsByQuery(DownloadManager downloadManager, String query);

    Observable<Boolean> deleteAlbum(long albumId);

    Observable<List<Song>> getSongsOfAlbum(Album album);

    Observable<Boolean> deleteSong(Song song);

    Observable<Boolean> saveSong(Song song);

    /**
     * Parameters run type, bookId, chapterId here, while LocalDataSource.getSongByPosition takes
     * bookId, chapterId, bookType. Forwarding must match them by name, not by position.
     */
    Observable<Song> getSongByPosition(int type, int bookId, int chapterId);

    Observable<List<Song>> getSongsByArtistAndName(Artist artist, String songId);

    Observable<List<Song>> getSongsByArtist(Artist artist);

    Observable<List<Song>> getSongsByArtistForDownload(DownloadManager downloadManager, Artist artist);

    Observable<List<Song>> getArtistSongs(Artist artist, String albumId);

    Observable<List<Song>> filterSongs(List<Song> songs);

    Observable<Boolean> saveSongs(List<Song> songs);

    Observable<Boolean> saveSongList(List<Song> songList);

    Observable<Boolean> clearSongs();

    Observable<List<Song>> searchSongs(String query);

    Observable<Boolean> isSubscriptionActive();

    Observable<Boolean> syncServerAlbumEditorChoice();

    Observable<List<AlbumCategory>> getAlbumCategoriesAll();

    Observable<List<AlbumCategory>> getAlbumCategoriesAll2();

    Observable<List<AlbumCategory>> getAlbumCategoriesPopular();

    Observable<List<AlbumCategory>> getAlbumCategoriesTop();

    Observable<List<AlbumCategory>> getAlbumCategoriesNew();

    Observable<List<AlbumCategory>> getAlbumCategoriesCurrent();

    Observable<List<AlbumCategory>> getAlbumCategoriesList();

    Observable<List<AlbumCategory>> getAlbumCategoriesRecent();

    /**
     * Sets only the mode; updateLoginState also takes a mode together with the rest of the
     * session.
     */
    void setLoggedInMode(LoggedInMode mode);

    Observable<Boolean> saveAlbum(Album album);

    Observable<Boolean> deleteArtist(Artist artist);

    Observable<ApiResponse> doSubmitRequest(SubmitRequest submitRequest);

    Observable<ApiResponse> doPostRequest(PostRequest postRequest);

    Observable<List<Song>> getDailyJson(int position);

    int getTongXingSource();

    void setTongXingSource(int tongXingSource);

    Observable<MicroserviceTongXingInfo2Response> getTongXingInfo();

    void setMobLinkSongId(String value);

    String getMobLinkSongId();

    Observable<List<Album>> getAlbumsByCategory(int categoryId);

    Observable<List<Artist>> getAllArtists();

    Observable<List<Album>> getAlbumsByName(String name);

    Observable<List<Album>> getAllAlbums();

    Observable<List<Song>> getAllSongs();

    Observable<List<AlbumCategory>> getAlbumCategoriesByType();

    Observable<List<AlbumCategory>> getAlbumCategoriesGrouped();

    Observable<List<BookCategory>> getBookCategories();

    Observable<List<AlbumCategory>> getAlbumCategoriesByGenre();

    Observable<Boolean> saveAlbumCategories(List<AlbumCategory> albumCategories);

    Observable<Boolean> saveArtists(List<Artist> artists);

    Observable<Boolean> clearAllTables();

    Observable<Boolean> clearBibleData();

    Observable<Boolean> hasItem(long id);

    Observable<List<SearchHistory>> getSearchHistories();

    Observable<List<Chapter>> getBookChapters(int bookId);

    Observable<List<BibleVerse>> getBibleVersesByChapter(int bibleChapterId);

    /**
     * LocalDataSource names these parameters bookId and chapterId instead of chapterId and
     * bibleVerseId.
     */
    Observable<List<BibleVerse>> getBibleVerseRange(int chapterId, int bibleVerseId);

    /**
     * Each element pairs one song, in first, with an artist, in second.
     */
    Observable<List<Pair<Song, Artist>>> searchSongsAndArtists(String query);

    /**
     * first is the list of songs and second the artist; getAlbumWithSongs and
     * getGoldenVerseWithSong use the same list-then-entity layout.
     */
    Observable<Pair<List<Song>, Artist>> getSongsWithArtist(long artistId);

    Observable<Pair<List<Song>, Album>> getAlbumWithSongs(long albumId);

    Observable<Pair<List<GoldenBibleVerse>, Song>> getGoldenVerseWithSong(long songId);

    Observable<List<Album>> getAllAlbumsList();

    Observable<List<Album>> getAlbumsByYear(int year);

    Observable<List<Album>> searchAlbumsByName(String name);

    Observable<Boolean> saveArtistCategories(List<ArtistCategory> artistCategories);

    Observable<Pair<Song, List<Song>>> getSongsAndAlbum(Album album);

    /**
     * The result is a LibraryCache whose unset sections are null. LocalDataSource names the two
     * String parameters theMusicToday and featuredMusic.
     */
    Observable<LibraryCache> getLibraryCache(String id, String url);

    /**
     * Nested pairs: first.first holds the artists, first.second the albums, and second the songs.
     */
    Observable<Pair<Pair<List<Artist>, List<Album>>, List<Song>>> searchArtistsAlbumsSongs(String query);

    Observable<List<Artist>> getArtists();

    int getLastPlayedSongIndex();

    /**
     * Takes the download id as an int, while getDownloadableItem takes a long, so only the latter
     * can reach ids above Integer.MAX_VALUE.
     */
    Observable<Boolean> setDownloadProgress(DownloadManager downloadManager, int downId);

    /**
     * QueueItem is the support library's media-session queue entry, a MediaDescriptionCompat plus
     * a queue id. The album, artist and search variants all return that form.
     */
    Observable<List<MediaSessionCompat.QueueItem>> getAlbumQueue(long albumId);

    Observable<List<MediaSessionCompat.QueueItem>> getArtistQueue(long artistId);

    Observable<List<MediaSessionCompat.QueueItem>> searchQueue(String query);

    /**
     * MediaMetadataCompat is the metadata form a media session publishes for the current item.
     */
    Observable<MediaMetadataCompat> getSongMetadata(long songId);

    Observable<List<String>> getSearchKeywords();
}
