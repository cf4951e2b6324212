/*
 * Declares the storage operations beneath DataManager: reading and writing songs, albums, artists,
 * categories, Bible text, favorites, search history and download records. DatabaseDataSource
 * implements it over greenDAO, and MvpApp passes one instance into AppDataManager.
 * isAlbumEmptySync, saveSongsSync and saveAlbumSync return Boolean directly on the calling thread,
 * saveDownloadableItems returns nothing, and every other operation returns an RxJava Observable.
 * Several methods mirror DataManager ones under different parameter names or orders.
 */
package com.mindorks.framework.mvp.data.local;

import androidx.core.util.Pair;

import com.mindorks.framework.mvp.data.LibraryCache;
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
import com.mindorks.framework.mvp.download.DownloadableItem;
import io.reactivex.Observable;

import java.util.List;

/**
 * The local store of the data layer; DatabaseDataSource implements it over greenDAO.
 */
public interface LocalDataSource {

    Observable<List<Chapter>> getChaptersByBook(Book book);

    Observable<List<Chapter>> getChaptersOfBook(Book book);

    Observable<Chapter> getChapterById(long chapterId);

    /**
     * Here the parameters are bookId and chapterId; DataManager's method of the same name calls
     * them chapterId and bibleVerseId.
     */
    Observable<List<BibleVerse>> getBibleVerseRange(int bookId, int chapterId);

    Observable<List<BibleVerse>> getBibleVersesByChapter(int bibleChapterId);

    Observable<Boolean> saveChapter(Chapter chapter);

    Observable<List<BibleVerse>> getBibleVersesInRange(int bookId,int chapterId);

    Observable<List<Song>> getAllSongs();

    Observable<Song> getSongById(long songId);

    Observable<List<Song>> getSongsOfAlbum(Album album);

    /**
     * first is a single Song and second a list of Songs for the given Album.
     */
    Observable<Pair<Song, List<Song>>> getSongsAndAlbum(Album book);

    Observable<List<AlbumCategory>> getAlbumCategoriesNew();

    Observable<List<AlbumCategory>> getAlbumCategoriesAll2();

    Observable<List<AlbumCategory>> getAlbumCategoriesAll();

    Observable<List<AlbumCategory>> getAlbumCategoriesRecent();

    Observable<List<AlbumCategory>> getAlbumCategoriesCurrent();

    Observable<List<AlbumCategory>> getAlbumCategoriesPopular();

    Observable<List<AlbumCategory>> getAlbumCategoriesFeatured();

    Observable<List<AlbumCategory>> getAlbumCategoriesTop();

    Observable<List<AlbumCategory>> getAlbumCategoriesGrouped();

    Observable<List<AlbumCategory>> getAlbumCategoriesList();

    Observable<List<AlbumCategory>> getAlbumCategoriesByGenre();

    Observable<List<AlbumCategory>> getAlbumCategoriesByType();

    Observable<List<Album>> getAllAlbums();

    Observable<List<Album>> getAlbumsByName(String albumIds);

    Observable<List<Album>> getAlbumsFromJson(String albumIds);

    Observable<List<Album>> getAlbumsByYear(int albumYearTypeId);

    Observable<List<Album>> getAlbumsByCategory(int categoryId);

    Observable<List<Song>> getSongsByArtist(Artist artist);

    Observable<List<Artist>> getStaredArtists();

    Observable<List<Artist>> getAllArtists();

    Observable<List<Song>> filterSongs(List<Song> newArrays);

    /**
     * The long parameter is named songId here, while DataManager.getSongsWithArtist calls it
     * artistId. Check which key an implementation queries before changing a caller.
     */
    Observable<Pair<List<Song>, Artist>> getSongsWithArtist(long songId);

    Observable<Pair<List<Song>, Album>> getSongsWithAlbum(long songId);

    Observable<List<BookCategory>> getBookCategories();

    /**
     * The matching DataManager method names its flag isOld, so check whether the DataManager
     * implementation inverts it before changing the meaning here.
     */
    Observable<List<BibleBook>> getBibleBooks(boolean isNewTestament);

    Observable<List<Song>> searchSongs(String keyword);

    Observable<List<SearchHistory>> getSearchHistories();

    /**
     * Fills a LibraryCache; sections left unset stay null in the emitted object.
     */
    Observable<LibraryCache> getLibraryCache(String theMusicToday, String featuredMusic);

    Observable<Boolean> saveArtist(Artist artist);

    Observable<Boolean> saveSongWithDownloadableItem(Song songToDelete);

    /**
     * Nested pairs: first.first holds the artists, first.second the albums, and second the songs.
     */
    Observable<Pair<Pair<List<Artist>, List<Album>>, List<Song>>> searchArtistsAlbumsSongs(String keyword);

    Observable<List<Pair<Song, Artist>>> searchSongsAndArtists(String keyword);

    Observable<Boolean> saveGoldenVerses(List<GoldenBibleVerse> goldenBibleVerses);

    Observable<Boolean> saveGoldenBibleCategories(List<GoldenBibleCategory> goldenBibleCategories);

    Observable<Boolean> saveBibleChapters(List<BibleChapter> bibleChapters);

    Observable<Boolean> saveBibleBooks(List<BibleBook> bibleBooks);

    Observable<Boolean> saveChapters(List<Chapter> books);

    Observable<Boolean> saveBook(Book book);

    Observable<Boolean> saveSongList(List<Song> song);

    Observable<Boolean> saveArtists(List<Artist> artists);

    Observable<Boolean> saveAlbum(Album album);

    Observable<Boolean> saveAlbums(List<Album> albumList);

    Observable<Boolean> saveBibleVerses(List<BibleVerse> bibleVerses);

    Observable<Boolean> saveAlbumCategories(List<AlbumCategory> albumCategories);

    Observable<Boolean> saveArtistCategories(List<ArtistCategory> artistCategories);

    Observable<Boolean> saveFavoriteVerses(List<BibleVerseFavrite> bibleVerseFavrites);

    Observable<List<BibleVerseFavrite>> getFavoriteVerses();

    Observable<Boolean> clearGoldenVerses();

    Observable<Boolean> isDatabaseEmpty();

    /**
     * Runs on the calling thread and returns a boxed Boolean; isAlbumEmpty below is the Observable
     * form.
     */
    Boolean isAlbumEmptySync(long albumId);

    /**
     * Synchronous counterpart to saveSongs, returning a boxed Boolean that the caller must
     * null-check before unboxing.
     */
    Boolean saveSongsSync(List<Song> songs);

    Observable<List<DownloadableItem>> getDownloadableItems();

    /**
     * Void, so a failed write can surface only as an exception thrown to the caller, not through a
     * stream.
     */
    void saveDownloadableItems(List<DownloadableItem> unfinishedDownloads);

    Observable<List<DownloadableItem>> getDownloadableItemsAll();

    Observable<Boolean> saveDownloadableItem(DownloadableItem downloadableItem);

    /**
     * Most of these checks take int ids (hasSong and isAlbumEmpty take long), while entities from
     * the schema helper have Long keys, so an id such as 3000000000 cannot be passed.
     */
    Observable<Boolean> hasAlbum(int albumId);

    Observable<Boolean> hasAlbumCategory(int albumCategoryId);

    Observable<Boolean> hasSong(long songId);

    Observable<Boolean> hasGoldenBibleCategory(int goldenBibleCategoryId);

    Observable<Boolean> hasArtist(int artistId);

    Observable<Boolean> hasGoldenVerse(int goldenVerseId);

    Observable<Boolean> isAlbumEmpty(long albumId);

    Observable<Boolean> hasArtistCategory(int artistCategoryId);

    /**
     * The parameter is named songId here and downId in DataManager.getDownloadableItem.
     */
    Observable<DownloadableItem> getDownloadableItem(long songId);

    Observable<Boolean> saveSongs(List<Song> songs);

    Observable<Boolean> saveSong(Song songEntity);

    Boolean saveAlbumSync(Album album);

    /**
     * Takes bookId, chapterId, bookType, while DataManager.getSongByPosition puts type first, so
     * forwarding must reorder them.
     */
    Observable<Song> getSongByPosition(int bookId, int chapterId, int bookType);

    Observable<Boolean> hasNoBibleChapters();

    Observable<Boolean> hasNoBibleBooks();

    /**
     * first is the BibleBook and second the BibleChapter, as in getBibleBookAndChapter below.
     */
    Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapterRange(int book, int chapter);

    Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapter(int chapterId);

    /**
     * first is the verse list and second the Song for the given songId.
     */
    Observable<Pair<List<GoldenBibleVerse>, Song>> getGoldenVerseWithSong(long songId);

    Observable<List<Album>> getStaredAlbums();

    Observable<List<BibleVerse>> searchBibleVerses(String keyword);
}
