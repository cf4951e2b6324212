/*
 * Answers LocalDataSource reads, checks and writes from the tables of one greenDAO session. Reads
 * build a QueryBuilder, add Property conditions and end in list(), unique() or count(), while
 * writes go through insertOrReplaceInTx, so a row whose key already exists is replaced rather than
 * duplicated. Album categories and albums are split into shelves by fixed numeric id ranges, and
 * getLibraryCache runs many of these range queries in one pass to fill a LibraryCache. Each
 * song-saving path except saveSong and saveSongList also writes one DownloadableItem per song with
 * the song's id and points the song's downloadableItemId at it. The keyword searches join LIKE
 * patterns over several text columns with album id ranges, and querySongsByKeyword is shared by
 * searchSongs and searchSongsAndArtists.
 */
package com.mindorks.framework.mvp.data.local;

import android.os.Environment;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.mindorks.framework.mvp.data.LibraryCache;
import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.AlbumCategory;
import com.mindorks.framework.mvp.data.db.model.AlbumCategoryDao;
import com.mindorks.framework.mvp.data.db.model.AlbumDao;
import com.mindorks.framework.mvp.data.db.model.Artist;
import com.mindorks.framework.mvp.data.db.model.ArtistCategory;
import com.mindorks.framework.mvp.data.db.model.ArtistCategoryDao;
import com.mindorks.framework.mvp.data.db.model.ArtistDao;
import com.mindorks.framework.mvp.data.db.model.BibleBook;
import com.mindorks.framework.mvp.data.db.model.BibleBookDao;
import com.mindorks.framework.mvp.data.db.model.BibleChapter;
import com.mindorks.framework.mvp.data.db.model.BibleChapterDao;
import com.mindorks.framework.mvp.data.db.model.BibleVerse;
import com.mindorks.framework.mvp.data.db.model.BibleVerseDao;
import com.mindorks.framework.mvp.data.db.model.BibleVerseFavrite;
import com.mindorks.framework.mvp.data.db.model.BibleVerseFavriteDao;
import com.mindorks.framework.mvp.data.db.model.Book;
import com.mindorks.framework.mvp.data.db.model.BookCategory;
import com.mindorks.framework.mvp.data.db.model.Chapter;
import com.mindorks.framework.mvp.data.db.model.ChapterDao;
import com.mindorks.framework.mvp.data.db.model.DaoMaster;
import com.mindorks.framework.mvp.data.db.model.DaoSession;
import com.mindorks.framework.mvp.data.db.model.GoldenBibleCategory;
import com.mindorks.framework.mvp.data.db.model.GoldenBibleCategoryDao;
import com.mindorks.framework.mvp.data.db.model.GoldenBibleVerse;
import com.mindorks.framework.mvp.data.db.model.GoldenBibleVerseDao;
import com.mindorks.framework.mvp.data.db.model.SearchHistory;
import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.data.db.model.SongDao;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumHotResponse;
import com.mindorks.framework.mvp.download.DownloadPaths;
import com.mindorks.framework.mvp.download.DownloadableItem;
import com.mindorks.framework.mvp.download.DownloadableItemDao;
import com.mindorks.framework.mvp.download.DownloadingStatus;
import com.mindorks.framework.mvp.util.AppUtils;
import com.mindorks.framework.mvp.util.RandomUtils;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Local store over one greenDAO session. Every Observable method wraps its work in fromCallable,
 * so nothing runs until subscription, and it runs on the subscribing scheduler. Any exception,
 * including a NullPointerException from a missing row, reaches onError. isAlbumEmptySync,
 * saveSongsSync, saveDownloadableItems and saveAlbumSync are plain calls that block the calling
 * thread.
 */
public class DatabaseDataSource implements LocalDataSource {
    /**
     * Set once in the constructor and never reassigned; every query builder and DAO in this class
     * comes from it, so all methods read and write the same database.
     */
    private final DaoSession daoSession;

    /**
     * Calls getDatabase() on the provider once and opens a single session from it; the provider
     * itself is not kept, so later changes to it do not reach this object.
     */
    public DatabaseDataSource(DatabaseProvider databaseProvider) {
        this.daoSession = new DaoMaster(databaseProvider.getDatabase()).newSession();
    }

    /**
     * Chapters whose BookId equals the book's id, with no ORDER BY, so the row order is whatever
     * the database returns. The book is read inside call(), so a null book fails on subscription
     * rather than here.
     */
    @Override
    public Observable<List<Chapter>> getChaptersByBook(final Book book) {
        return Observable.fromCallable(new Callable<List<Chapter>>() {
            @Override
            public List<Chapter> call() throws Exception {
                QueryBuilder<Chapter> chapterQueryBuilder = daoSession.getChapterDao().queryBuilder();
                chapterQueryBuilder.where(ChapterDao.Properties.BookId.eq(book.getId()));
                return chapterQueryBuilder.list();
            }
        });
    }

    /**
     * Same BookId filter as getChaptersByBook, but sorted by UpdatedAt ascending, so the least
     * recently updated chapter comes first.
     */
    @Override
    public Observable<List<Chapter>> getChaptersOfBook(final Book book) {

        return Observable.fromCallable(new Callable<List<Chapter>>() {
            @Override
            public List<Chapter> call() throws Exception {
                QueryBuilder<Chapter> chapterQueryBuilder = daoSession.getChapterDao().queryBuilder();
                chapterQueryBuilder.where(ChapterDao.Properties.BookId.eq(book.getId()));
                chapterQueryBuilder.orderAsc(ChapterDao.Properties.UpdatedAt);

                return chapterQueryBuilder.list();
            }
        });
    }


    /**
     * unique() returns the single matching row; greenDAO throws DaoException if more than one row
     * matches, and a missing row yields null, which fromCallable turns into an error instead of an
     * empty emission.
     */
    @Override
    public Observable<Chapter> getChapterById(final long chapterId) {
        return Observable.fromCallable(new Callable<Chapter>() {
            @Override
            public Chapter call() throws Exception {
                QueryBuilder<Chapter> chapterQueryBuilder = daoSession.getChapterDao().queryBuilder();
                chapterQueryBuilder.where(ChapterDao.Properties.Id.eq(chapterId));

                return chapterQueryBuilder.unique();
            }
        });
    }

    /**
     * A verse matches only when both Book and Chapter equal the arguments. Unlike
     * getBibleVersesInRange, rows with Verse 0 are kept.
     */
    @Override
    public Observable<List<BibleVerse>> getBibleVerseRange(final int bookId, final int chapterId) {
        return Observable.fromCallable(new Callable<List<BibleVerse>>() {
            @Override
            public List<BibleVerse> call() throws Exception {
                QueryBuilder<BibleVerse> bibleVerseQueryBuilder = daoSession.getBibleVerseDao().queryBuilder();
                // The second queryBuilder() call is used only to build the combined and()
                // condition, which is then applied to the first builder; the second builder is
                // never run.
                bibleVerseQueryBuilder.where(daoSession.getBibleVerseDao().queryBuilder().and(
                        BibleVerseDao.Properties.Book.eq(bookId),
                        BibleVerseDao.Properties.Chapter.eq(chapterId)
                ));

                return bibleVerseQueryBuilder.list();
            }
        });
    }

    /**
     * Two steps: the chapter row is looked up by its Z_PK key, then its ZBOOKID and ZCHAPTERID
     * select the verses. A Z_PK with no row makes unique() return null and the getZBOOKID() call
     * throw, so nothing is emitted but an error.
     */
    @Override
    public Observable<List<BibleVerse>> getBibleVersesByChapter(final int bibleChapterId) {
        return Observable.fromCallable(new Callable<List<BibleVerse>>() {
            @Override
            public List<BibleVerse> call() throws Exception {
                QueryBuilder<BibleChapter> bibleChapterQueryBuilder = daoSession.getBibleChapterDao().queryBuilder();
                bibleChapterQueryBuilder.where(BibleChapterDao.Properties.Z_PK.eq(bibleChapterId));
                BibleChapter bibleChapter = bibleChapterQueryBuilder.unique();


                QueryBuilder<BibleVerse> bibleVerseQueryBuilder = daoSession.getBibleVerseDao().queryBuilder();
                bibleVerseQueryBuilder.where(daoSession.getBibleVerseDao().queryBuilder().and(
                        BibleVerseDao.Properties.Book.eq(bibleChapter.getZBOOKID()),
                        BibleVerseDao.Properties.Chapter.eq(bibleChapter.getZCHAPTERID())
                ));
                return bibleVerseQueryBuilder.list();
            }
        });
    }

    /**
     * insertOrReplaceInTx writes in its own transaction and replaces any chapter with the same
     * key; the result is true whenever no exception is thrown.
     */
    @Override
    public Observable<Boolean> saveChapter(final Chapter chapter) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                daoSession.getChapterDao().insertOrReplaceInTx(chapter);
                return true;
            }
        });
    }

    /**
     * Same Book and Chapter filter as getBibleVerseRange plus Verse not equal to 0. Example:
     * stored verses 0, 1 and 2 for book 1 chapter 1 give back only verses 1 and 2.
     */
    @Override
    public Observable<List<BibleVerse>> getBibleVersesInRange(final int bookId,final int chapterId) {
        return Observable.fromCallable(new Callable<List<BibleVerse>>() {
            @Override
            public List<BibleVerse> call() throws Exception {
                QueryBuilder<BibleVerse> bibleVerseQueryBuilder = daoSession.getBibleVerseDao().queryBuilder();
                bibleVerseQueryBuilder.where(daoSession.getBibleVerseDao().queryBuilder().and(
                        BibleVerseDao.Properties.Book.eq(bookId),
                        BibleVerseDao.Properties.Chapter.eq(chapterId),
                        BibleVerseDao.Properties.Verse.notEq(0)
                ));

                return bibleVerseQueryBuilder.list();
            }
        });
    }

    /**
     * Lastplaytime must be 0 or more, so songs with a negative value are left out, and in SQL a
     * NULL Lastplaytime also fails the comparison. Results are ordered by UpdatedAt, oldest first.
     */
    @Override
    public Observable<List<Song>> getAllSongs() {
        return Observable.fromCallable(new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                QueryBuilder<Song> songQueryBuilder = daoSession.getSongDao()
                        .queryBuilder()
                        .where(SongDao.Properties.Lastplaytime.ge(0))
                        .orderAsc(SongDao.Properties.UpdatedAt);

                return songQueryBuilder.list();
            }
        });
    }

    /**
     * Looks a song up by primary key; no row means unique() returns null and the subscriber gets
     * an error.
     */
    @Override
    public Observable<Song> getSongById(final long songId) {
        return Observable.fromCallable(new Callable<Song>() {
            @Override
            public Song call() throws Exception {
                QueryBuilder<Song> songQueryBuilder = daoSession.getSongDao()
                        .queryBuilder();
                songQueryBuilder.where(SongDao.Properties.Id.eq(songId));

                return songQueryBuilder.unique();
            }
        });
    }

    /**
     * All songs whose AlbumId equals the album's id, unordered; the album is read inside call(),
     * so a null album fails on subscription.
     */
    @Override
    public Observable<List<Song>> getSongsOfAlbum(final Album album) {
        return Observable.fromCallable(new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                QueryBuilder<Song> songQueryBuilder = daoSession.getSongDao()
                        .queryBuilder();
                songQueryBuilder.where(SongDao.Properties.AlbumId.eq(album.getId()));

                return songQueryBuilder.list();
            }
        });
    }

    /**
     * Runs two queries over the same album: the full unordered song list, and the one song with
     * Lastplaytime 0 or more and the oldest UpdatedAt. The pair holds that song first, which is
     * null when no song qualifies, and the full list second.
     */
    @Override
    public Observable<Pair<Song, List<Song>>> getSongsAndAlbum(final Album book) {
        return Observable.fromCallable(new Callable<Pair<Song, List<Song>>>() {
            @Override
            public Pair<Song, List<Song>> call() throws Exception {
                QueryBuilder<Song> songQueryBuilder = daoSession.getSongDao()
                        .queryBuilder();
                songQueryBuilder.where(SongDao.Properties.AlbumId.eq(book.getId()));

                List<Song> d = songQueryBuilder.list();
                QueryBuilder<Song> songQueryBuilder1 = daoSession.getSongDao()
                        .queryBuilder();
                songQueryBuilder1.where(SongDao.Properties.Lastplaytime.ge(0),
                        SongDao.Properties.AlbumId.eq(book.getId()));
                songQueryBuilder1.orderAsc(SongDao.Properties.UpdatedAt);
                // limit(1) keeps unique() from seeing more than one row; without it an album with
                // two qualifying songs would make unique() throw DaoException.
                songQueryBuilder1.limit(1);

                return Pair.create(songQueryBuilder1.unique(), d);
            }
        });
    }

    /**
     * Id below 101, so category 100 is included and 101 is not; no order is set.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesNew() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(AlbumCategoryDao.Properties.Id.lt(101));
                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Strictly between 2000 and 3000, so ids 2001 to 2999; both ends are excluded.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesAll2() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.gt(2000),
                                AlbumCategoryDao.Properties.Id.lt(3000)
                        )
                );
                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 200 to 299: 200 is included by ge, 300 excluded by lt.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesAll() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.ge(200),
                                AlbumCategoryDao.Properties.Id.lt(300)
                        )
                );
                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Category 950 or 7500 matches, while 1000 and 7000 do not, because the first range uses ge
     * and lt and the second uses gt and lt. The second and() is built on a fresh builder only to
     * produce the condition.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesRecent() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                // either range matches
                albumCategoryQueryBuilder.whereOr(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.ge(900),
                                AlbumCategoryDao.Properties.Id.lt(1000)
                        ),
                        daoSession.getAlbumCategoryDao().queryBuilder().and(
                                AlbumCategoryDao.Properties.Id.gt(7000),
                                AlbumCategoryDao.Properties.Id.lt(8000)
                        )
                );
                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 5001 to 5999; 5000 and 6000 are both excluded.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesCurrent() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.gt(5000),
                                AlbumCategoryDao.Properties.Id.lt(6000)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 3001 to 3999; both ends excluded because gt and lt are used.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesPopular() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.gt(3000),
                                AlbumCategoryDao.Properties.Id.lt(4000)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 500 to 599 with 504 removed, so at most 99 categories can match; all three conditions
     * must hold.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesFeatured() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.ge(500),
                                AlbumCategoryDao.Properties.Id.lt(600),
                                AlbumCategoryDao.Properties.Id.notEq(504)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 600 to 699; no ordering is applied.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesTop() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.ge(600),
                                AlbumCategoryDao.Properties.Id.lt(700)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 300 to 399; 400 falls to getAlbumCategoriesByType instead.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesGrouped() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.ge(300),
                                AlbumCategoryDao.Properties.Id.lt(400)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 1000 to 1099; 1100 is excluded.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesList() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.ge(1000),
                                AlbumCategoryDao.Properties.Id.lt(1100)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 4001 to 4999; 4000 is excluded by gt.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesByGenre() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.gt(4000),
                                AlbumCategoryDao.Properties.Id.lt(5000)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Ids 400 to 499, which is directly below the 500 start of getAlbumCategoriesFeatured.
     */
    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesByType() {
        return Observable.fromCallable(new Callable<List<AlbumCategory>>() {
            @Override
            public List<AlbumCategory> call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(
                        albumCategoryQueryBuilder.and(
                                AlbumCategoryDao.Properties.Id.ge(400),
                                AlbumCategoryDao.Properties.Id.lt(500)
                        )
                );

                return albumCategoryQueryBuilder.list();
            }
        });
    }

    /**
     * Only albums with id above 10000, sorted by id ascending; album 10000 itself is left out.
     */
    @Override
    public Observable<List<Album>> getAllAlbums() {
        return Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                QueryBuilder<Album> albumQueryBuilder = daoSession
                        .getAlbumDao()
                        .queryBuilder();
                albumQueryBuilder.where(AlbumDao.Properties.Id.gt(10000));
                albumQueryBuilder.orderAsc(AlbumDao.Properties.Id);
                return albumQueryBuilder.list();
            }
        });
    }

    /**
     * The argument is JSON, not a name: Gson parses it into a ResultsEntity and its album id list
     * feeds an IN query. A null input makes fromJson return null, which gives an empty list;
     * malformed JSON throws and reaches onError.
     */
    @Override
    public Observable<List<Album>> getAlbumsByName(final String albumIds) {
        return Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                Gson gson = new Gson();
                // The ParameterizedType wraps ResultsEntity with no owner and no type arguments,
                // so Gson deserializes straight into that class.
                ParameterizedType type = $Gson$Types
                        .newParameterizedTypeWithOwner(null,
                                ServerAlbumHotResponse.ResultsEntity.class);
                ServerAlbumHotResponse.ResultsEntity resultsEntity = gson.fromJson(albumIds, type);
                if (resultsEntity != null) {
                    QueryBuilder<Album> albumQueryBuilder = daoSession
                            .getAlbumDao()
                            .queryBuilder();
                    albumQueryBuilder.where(AlbumDao.Properties.Id.in(resultsEntity.getAlbumIds()));

                    return albumQueryBuilder.list();
                }

                return new ArrayList<>();
            }
        });
    }

    /**
     * Identical steps to getAlbumsByName: parse the JSON into a ResultsEntity, then select albums
     * whose id is in its album id list, or return an empty list when parsing gives null.
     */
    @Override
    public Observable<List<Album>> getAlbumsFromJson(final String albumIds) {
        return Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                Gson gson = new Gson();
                ParameterizedType type = $Gson$Types
                        .newParameterizedTypeWithOwner(null,
                                ServerAlbumHotResponse.ResultsEntity.class);
                ServerAlbumHotResponse.ResultsEntity resultsEntity = gson.fromJson(albumIds, type);
                if (resultsEntity != null) {
                    QueryBuilder<Album> albumQueryBuilder = daoSession
                            .getAlbumDao()
                            .queryBuilder();
                    albumQueryBuilder.where(AlbumDao.Properties.Id.in(resultsEntity.getAlbumIds()));

                    return albumQueryBuilder.list();
                }

                return new ArrayList<>();
            }
        });
    }

    /**
     * Filters on the SchoolAlbumTypeId column; getAlbumsByCategory uses BbnSchoolAlbumTypeId
     * instead, so the two take ids from different columns.
     */
    @Override
    public Observable<List<Album>> getAlbumsByYear(final int albumYearTypeId) {
        return Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                QueryBuilder<Album> albumQueryBuilder = daoSession
                        .getAlbumDao()
                        .queryBuilder();

                albumQueryBuilder.where(AlbumDao.Properties.SchoolAlbumTypeId.eq(albumYearTypeId));

                return albumQueryBuilder.list();
            }
        });
    }

    /**
     * Albums whose BbnSchoolAlbumTypeId equals the argument, unordered.
     */
    @Override
    public Observable<List<Album>> getAlbumsByCategory(final int categoryId) {
        return Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                QueryBuilder<Album> albumQueryBuilder = daoSession
                        .getAlbumDao()
                        .queryBuilder();

                albumQueryBuilder.where(AlbumDao.Properties.BbnSchoolAlbumTypeId.eq(categoryId));

                return albumQueryBuilder.list();
            }
        });
    }

    /**
     * The artist's invertedOrder flag picks the query: when set, every song of the artist comes
     * back unordered; otherwise songs are sorted by id ascending and cut to the first 90.
     */
    @Override
    public Observable<List<Song>> getSongsByArtist(final Artist artist) {
        return Observable.fromCallable(new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                if (artist.getInvertedOrder()) {
                    QueryBuilder<Song> songQueryBuilder = daoSession
                            .getSongDao()
                            .queryBuilder();

                    songQueryBuilder.where(SongDao.Properties.ArtistId.eq(artist.getId()));

                    return songQueryBuilder.list();

                } else {
                    QueryBuilder<Song> songQueryBuilder = daoSession
                            .getSongDao()
                            .queryBuilder();
                    songQueryBuilder.where(SongDao.Properties.ArtistId.eq(artist.getId()));
                    songQueryBuilder.orderAsc(SongDao.Properties.Id);
                    // Example: an artist with 120 songs gives the 90 with the lowest ids; one with
                    // 40 gives all 40.
                    songQueryBuilder.limit(90);
                    return songQueryBuilder.list();
                }

            }
        });
    }

    /**
     * Artists whose Stared column is true, in no set order.
     */
    @Override
    public Observable<List<Artist>> getStaredArtists() {
        return Observable.fromCallable(new Callable<List<Artist>>() {
            @Override
            public List<Artist> call() throws Exception {
                QueryBuilder<Artist> artistQueryBuilder = daoSession
                        .getArtistDao()
                        .queryBuilder();

                artistQueryBuilder.where(ArtistDao.Properties.Stared.eq(true));

                return artistQueryBuilder.list();
            }
        });
    }

    /**
     * Keeps artists whose Hidden is not true; in SQL a NULL Hidden fails the notEq test as well,
     * so such rows are left out.
     */
    @Override
    public Observable<List<Artist>> getAllArtists() {
        return Observable.fromCallable(new Callable<List<Artist>>() {
            @Override
            public List<Artist> call() throws Exception {
                QueryBuilder<Artist> artistQueryBuilder = daoSession
                        .getArtistDao()
                        .queryBuilder();

                artistQueryBuilder.where(ArtistDao.Properties.Hidden.notEq(true));
                List<Artist> artists = artistQueryBuilder.list();

                // The order is reshuffled on every subscription, so two calls rarely give the same
                // sequence.
                Collections.shuffle(artists);
                return artists;
            }
        });
    }

    /**
     * Runs one count query per input song, so n songs cost n queries. Only the database is
     * checked, not the input itself: input ids 5, 5, 9 with 9 already stored give back both copies
     * of 5.
     */
    @Override
    public Observable<List<Song>> filterSongs(final List<Song> newArrays) {
        return Observable.fromCallable(new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                // keep only the songs whose ID is not stored yet
                List<Song> newSongs = new ArrayList<>();
                for (Song inputSong : newArrays) {
                    QueryBuilder<Song> songQueryBuilder = daoSession
                            .getSongDao()
                            .queryBuilder();
                    songQueryBuilder.where(SongDao.Properties.Id.eq(inputSong.getId()));


                    if (songQueryBuilder.count() == 0) {
                        newSongs.add(inputSong);
                    }
                }

                return newSongs;
            }
        });
    }

    /**
     * Three lookups in order: the song by id, its artist by the song's artistId, then all songs of
     * that artist. A missing song or artist throws at the next dereference and reaches onError.
     */
    @Override
    public Observable<Pair<List<Song>, Artist>> getSongsWithArtist(final long songId) {
        return Observable.fromCallable(new Callable<Pair<List<Song>, Artist>>() {
            @Override
            public Pair<List<Song>, Artist> call() throws Exception {
                QueryBuilder<Song> qb = daoSession.getSongDao().queryBuilder();
                qb.where(SongDao.Properties.Id.eq(songId));
                Song songInput = qb.unique();
                QueryBuilder<Artist> qb1 = daoSession.getArtistDao().queryBuilder();
                qb1.where(ArtistDao.Properties.Id.eq(songInput.getArtistId()));
                Artist artist = qb1.unique();

                // Same branch rule as getSongsByArtist, but the non-inverted case has no 90-song
                // limit, so every song of the artist is returned, sorted by id.
                if (artist.getInvertedOrder()) {
                    QueryBuilder<Song> qb2 = daoSession.getSongDao().queryBuilder();
                    qb2.where(SongDao.Properties.ArtistId.eq(songInput.getArtistId()));


                    return Pair.create(qb2.list(), artist);

                } else {
                    QueryBuilder<Song> qb2 = daoSession.getSongDao().queryBuilder();
                    qb2.where(SongDao.Properties.ArtistId.eq(songInput.getArtistId()));
                    qb2.orderAsc(SongDao.Properties.Id);

                    return Pair.create(qb2.list(), artist);
                }
            }
        });
    }

    /**
     * Finds the song by id, then every song sharing its albumId, unordered; the album in the pair
     * comes from the song entity's getAlbum() rather than a separate query here.
     */
    @Override
    public Observable<Pair<List<Song>, Album>> getSongsWithAlbum(final long songId) {
        return Observable.fromCallable(new Callable<Pair<List<Song>, Album>>() {
            @Override
            public Pair<List<Song>, Album> call() throws Exception {
                QueryBuilder<Song> qb = daoSession.getSongDao().queryBuilder();
                qb.where(SongDao.Properties.Id.eq(songId));
                Song songInput = qb.unique();

                QueryBuilder<Song> qb2 = daoSession.getSongDao().queryBuilder();
                qb2.where(SongDao.Properties.AlbumId.eq(songInput.getAlbumId()));

                return Pair.create(qb2.list(), songInput.getAlbum());
            }
        });
    }

    /**
     * Every book category row with no filter or order.
     */
    @Override
    public Observable<List<BookCategory>> getBookCategories() {
        return Observable.fromCallable(new Callable<List<BookCategory>>() {
            @Override
            public List<BookCategory> call() throws Exception {
                QueryBuilder<BookCategory> bookQueryBuilder = daoSession
                        .getBookCategoryDao()
                        .queryBuilder();

                return bookQueryBuilder.list();
            }
        });
    }

    /**
     * true gives books with _id 40 and above, and false gives books with _id below 40; both come back
     * unordered.
     */
    @Override
    public Observable<List<BibleBook>> getBibleBooks(final boolean isNewTestament) {
        return Observable.fromCallable(new Callable<List<BibleBook>>() {
            @Override
            public List<BibleBook> call() throws Exception {
                if (isNewTestament) {
                    QueryBuilder<BibleBook> bibleBookQueryBuilder =
                            daoSession.getBibleBookDao().queryBuilder();
                    // Example: _id 39 comes back only for false and _id 40 only for true, so the
                    // two calls together cover each book exactly once.
                    bibleBookQueryBuilder.where(BibleBookDao.Properties._id.ge(40));

                    return bibleBookQueryBuilder.list();
                } else {
                    QueryBuilder<BibleBook> bibleBookQueryBuilder =
                            daoSession.getBibleBookDao().queryBuilder();
                    bibleBookQueryBuilder.where(BibleBookDao.Properties._id.lt(40));
                    return bibleBookQueryBuilder.list();
                }

            }
        });
    }

    /**
     * Delegates to querySongsByKeyword inside the callable, so a keyword under four characters
     * fails there and reaches onError.
     */
    @Override
    public Observable<List<Song>> searchSongs(final String keyword) {
        return Observable.fromCallable(new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                return querySongsByKeyword(keyword);
            }
        });
    }

    /**
     * loadAll reads every search history row with no filter or ordering.
     */
    @Override
    public Observable<List<SearchHistory>> getSearchHistories() {
        return Observable.fromCallable(new Callable<List<SearchHistory>>() {
            @Override
            public List<SearchHistory> call() throws Exception {
                return daoSession.getSearchHistoryDao().loadAll();
            }
        });
    }

    /**
     * Builds every shelf of the library screen in one callable from roughly twenty queries.
     * theMusicToday feeds updateAlbumsByTheme and featuredMusic feeds setRecentAlbums; both are
     * JSON lists of album ids. An exception at any step, such as too few artist categories,
     * discards the whole cache.
     */
    @Override
    public Observable<LibraryCache> getLibraryCache(final String theMusicToday, final String featuredMusic) {
        return Observable.fromCallable(new Callable<LibraryCache>() {
            @Override
            public LibraryCache call() throws Exception {
                LibraryCache libraryCache = new LibraryCache();

                // All golden verses are loaded with no filter.
                List<GoldenBibleVerse> goldenBibleVerseList = daoSession.getGoldenBibleVerseDao().queryBuilder().list();

                libraryCache.setGoldenVerses(goldenBibleVerseList);
                Gson gson = new Gson();
                ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null,
                        ServerAlbumHotResponse.ResultsEntity.class);

                ServerAlbumHotResponse.ResultsEntity resultsEntity = gson.fromJson(theMusicToday, type);

                ServerAlbumHotResponse.ResultsEntity resultsEntity1 = gson.fromJson(featuredMusic, type);
                // A null parse result skips this shelf, so setRecentAlbums is not called at all
                // for that input.
                if (resultsEntity1 != null) {
                    QueryBuilder<Album> albumQueryBuilder = daoSession.getAlbumDao().queryBuilder();
                    albumQueryBuilder.where(AlbumDao.Properties.Id.in(resultsEntity1.getAlbumIds()));
                    List<Album> albumList = albumQueryBuilder.list();
                    if (albumList.size() > 0) {
                        Collections.shuffle(albumList);
                    }

                    // Shuffle then cut to at most seven: 10 matching albums give 7 random ones and
                    // 4 give all 4 in random order. subList is a view over albumList, not a copy.
                    List<Album> albumList1 = albumList.size() > 7 ? albumList.subList(0, 7) : albumList;
                    libraryCache.setRecentAlbums(albumList1);
                }

                // Same shuffle-and-cut-to-seven steps as above, but driven by theMusicToday and
                // stored through updateAlbumsByTheme.
                if (resultsEntity != null) {
                    QueryBuilder<Album> albumQueryBuilder = daoSession.getAlbumDao().queryBuilder();
                    albumQueryBuilder.where(AlbumDao.Properties.Id.in(resultsEntity.getAlbumIds()));
                    List<Album> albumList = albumQueryBuilder.list();
                    if (albumList.size() > 0) {
                        Collections.shuffle(albumList);
                    }
                    List<Album> albumList1 = albumList.size() > 7 ? albumList.subList(0, 7) : albumList;
                    libraryCache.updateAlbumsByTheme(albumList1);
                }

                // Featured albums are the first seven by ascending id across the whole table, with
                // no filter and no shuffle, so the shelf is the same on every call while the table
                // is unchanged.
                QueryBuilder<Album> albumQueryBuilder = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilder.orderAsc(AlbumDao.Properties.Id);
                List<Album> albumList = albumQueryBuilder.list();
                List<Album> albumList1 = albumList.size() > 7 ? albumList.subList(0, 7) : albumList;
                libraryCache.setFeaturedAlbums(albumList1);

                QueryBuilder<Album> albumQueryBuilderHi = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilderHi.where(AlbumDao.Properties.SchoolAlbumTypeId.eq(1));
                albumQueryBuilderHi.list();

                // New albums combine AlbumCategoryId 3001 to 3999 with albums whose
                // SchoolAlbumTypeId is 3; an album matching both appears twice.
                QueryBuilder<Album> albumQueryBuilderH = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilderH.where(daoSession.getAlbumDao().queryBuilder().and(
                        AlbumDao.Properties.AlbumCategoryId.gt(3000),
                        AlbumDao.Properties.AlbumCategoryId.lt(4000)
                ));
                List<Album> newAlbumList = albumQueryBuilderH.list();

                QueryBuilder<Album> albumQueryBuilderI = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilderI.where(AlbumDao.Properties.SchoolAlbumTypeId.eq(3));
                newAlbumList.addAll(albumQueryBuilderI.list());

                if (newAlbumList.size() > 0) {
                    Collections.shuffle(newAlbumList);
                }
                // More than six albums are cut to five, while six or fewer are kept whole: 10
                // gives 5, 6 gives 6, 3 gives 3.
                List<Album> chunkedPosts = newAlbumList.size() > 6 ? newAlbumList.subList(0, 5) : newAlbumList;

                libraryCache.setNewAlbums(chunkedPosts);

                // Three lists keyed on BbnSchoolAlbumTypeId 1, 2 and 3 feed the genre, year and
                // artist shelves below, in that order.
                QueryBuilder<Album> albumQueryBuilderHot = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilderHot.where(AlbumDao.Properties.BbnSchoolAlbumTypeId.eq(1));
                List<Album> albumListH = albumQueryBuilderHot.list();

                QueryBuilder<Album> albumQueryBuilderYear = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilderYear.where(AlbumDao.Properties.BbnSchoolAlbumTypeId.eq(2));
                List<Album> albumListyear = albumQueryBuilderYear.list();

                QueryBuilder<Album> albumQueryBuilderArtist = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilderArtist.where(AlbumDao.Properties.BbnSchoolAlbumTypeId.eq(3));
                List<Album> albumListArtist = albumQueryBuilderArtist.list();

                if (albumListH.size() > 0) {
                    Collections.shuffle(albumListH);
                }
                // Same rule as the new albums shelf: shuffle, then five albums if more than six
                // matched, else all of them.
                libraryCache.updateAlbumsByGenre(albumListH.size() > 6 ? albumListH.subList(0, 5) : albumListH);

                if (albumListyear.size() > 0) {
                    Collections.shuffle(albumListyear);
                }
                // Year shelf from BbnSchoolAlbumTypeId 2, shuffled and cut by the same
                // more-than-six rule.
                libraryCache.updateAlbumsByYear(albumListyear.size() > 6 ? albumListyear.subList(0, 5) : albumListyear);

                if (albumListArtist.size() > 0) {
                    Collections.shuffle(albumListArtist);
                }
                // Artist shelf from BbnSchoolAlbumTypeId 3, shuffled and cut by the same rule.
                libraryCache.updateAlbumsByArtist(albumListArtist.size() > 6 ? albumListArtist.subList(0, 5) : albumListArtist);

                // Visible artist categories sorted by Sort descending; the same list is stored in
                // the cache and then indexed below, so the positions used there follow this order.
                QueryBuilder<ArtistCategory> artistCategoryListBuilder = daoSession.getArtistCategoryDao()
                        .queryBuilder();
                artistCategoryListBuilder.where(ArtistCategoryDao.Properties.Hidden.notEq(true));
                artistCategoryListBuilder.orderDesc(ArtistCategoryDao.Properties.Sort);

                List<ArtistCategory> artistCategoryList = artistCategoryListBuilder.list();

                libraryCache.updateArtistCategories(artistCategoryList);

                List<Artist> newArtistList = new ArrayList<>();
                // one random artist from a random category, then fixed picks
                List<Artist> randomCategoryArtists = artistCategoryList
                        .get(RandomUtils.randomInt(0, artistCategoryList.size() - 1)).getArtistList();
                // randomInt receives 0 and size minus one as bounds, first for the category and
                // then for an artist inside it; an empty category list or a chosen category with
                // no artists throws.
                newArtistList.add(randomCategoryArtists.get(RandomUtils.randomInt(0, randomCategoryArtists.size() - 1)));


                // Fixed picks by position: at least seven visible categories are needed,
                // categories at positions 3, 4 and 5 need three or more artists and position 6
                // needs two or more. The random pick can land on one of these, giving the same
                // artist twice.
                newArtistList.add(artistCategoryList.get(4).getArtistList().get(2));
                newArtistList.add(artistCategoryList.get(3).getArtistList().get(2));
                newArtistList.add(artistCategoryList.get(5).getArtistList().get(2));
                newArtistList.add(artistCategoryList.get(6).getArtistList().get(1));

                libraryCache.updateArtistsByName(newArtistList);

                // Starred artists in database order; the first three are kept.
                QueryBuilder<Artist> artistListBuilder = daoSession.getArtistDao()
                        .queryBuilder();
                artistListBuilder.where(ArtistDao.Properties.Stared.eq(true));

                List<Artist> artistsList = artistListBuilder.list();

                libraryCache.updateArtists(artistsList.size() > 3 ? artistsList.subList(0, 3) : artistsList);

                // Starred albums, unshuffled, cut to five when more than six are starred.
                QueryBuilder<Album> albumQueryBuilder1 = daoSession.getAlbumDao().queryBuilder();
                albumQueryBuilder1.where(AlbumDao.Properties.Stared.eq(true));

                List<Album> albums = albumQueryBuilder1.list();

                libraryCache.setPopularAlbums(albums.size() > 6 ? albums.subList(0, 5) : albums);

                QueryBuilder<Album> albumQueryBuilderTop = daoSession.getAlbumDao().queryBuilder();
                // between is inclusive, so categories 401 and 413 both count; the list is shuffled
                // before the more-than-six cut.
                albumQueryBuilderTop.where(AlbumDao.Properties.AlbumCategoryId.between(401, 413));
                List<Album> topAlbums = albumQueryBuilderTop.list();
                Collections.shuffle(topAlbums);
                libraryCache.setTopAlbums(topAlbums.size() > 6 ? topAlbums.subList(0, 5) : topAlbums);

                QueryBuilder<Album> albumQueryBuilderTop1 = daoSession.getAlbumDao().queryBuilder();
                // Hot albums come from categories 1001 to 1009 inclusive, shuffled and cut the
                // same way.
                albumQueryBuilderTop1.where(AlbumDao.Properties.AlbumCategoryId.between(1001, 1009));
                List<Album> topAlbums1 = albumQueryBuilderTop1.list();
                Collections.shuffle(topAlbums1);
                libraryCache.setHotAlbums(topAlbums1.size() > 6 ? topAlbums1.subList(0, 5) : topAlbums1);

                QueryBuilder<Album> albumQueryBuilderTop2 = daoSession.getAlbumDao().queryBuilder();
                // Classic albums come from categories 5000 to 5100 inclusive, shuffled and cut the
                // same way.
                albumQueryBuilderTop2.where(AlbumDao.Properties.AlbumCategoryId.between(5000, 5100));
                List<Album> cAlbums = albumQueryBuilderTop2.list();
                Collections.shuffle(cAlbums);
                libraryCache.setClassicAlbums(cAlbums.size() > 6 ? cAlbums.subList(0, 5) : cAlbums);


                QueryBuilder<Album> albumQueryBuilderTop3 = daoSession.getAlbumDao().queryBuilder();
                // Trending albums come from categories 4000 to 4100 inclusive, shuffled and cut
                // the same way.
                albumQueryBuilderTop3.where(AlbumDao.Properties.AlbumCategoryId.between(4000, 4100));
                List<Album> tAlbums = albumQueryBuilderTop3.list();
                Collections.shuffle(tAlbums);
                libraryCache.setTrendingAlbums(tAlbums.size() > 6 ? tAlbums.subList(0, 5) : tAlbums);

                // All books, shuffled, then five if more than six exist, else all of them.
                List<Book> bookList = daoSession.getBookDao().queryBuilder().list();
                Collections.shuffle(bookList);
                libraryCache.updateBooks(bookList.size() > 6 ? bookList.subList(0, 5) : bookList);


                return libraryCache;
            }
        });
    }

    /**
     * Replaces any artist with the same key in one transaction; the result is true whenever the
     * write succeeds.
     */
    @Override
    public Observable<Boolean> saveArtist(final Artist artist) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getArtistDao().insertOrReplaceInTx(artist);

                return true;
            }
        });
    }

    /**
     * Despite the parameter name, the song is saved, not deleted, together with a fresh
     * DownloadableItem built from it. Both rows use the song id, so saving a song again resets its
     * item to 0 percent and NOT_DOWNLOADED.
     */
    @Override
    public Observable<Boolean> saveSongWithDownloadableItem(final Song songToDelete) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // The file name comes from AppUtils.buildSongFileName; the folder is chosen below.
                String baseStorePath = AppUtils.buildSongFileName(songToDelete);

                String extraPath;
                // TextUtils.isEmpty treats null and an empty string alike, so a song with no
                // artist name is filed under its album name: the path becomes the download root, a
                // slash, then the album name.
                if (TextUtils.isEmpty(songToDelete.getArtistName())) {
                    extraPath = songToDelete.getAlbumName();
                } else {
                    extraPath = songToDelete.getArtistName();
                }

                DownloadableItem downloadableItem = new DownloadableItem();
                downloadableItem.setItemDownloadUrl(songToDelete.getPath());
                // A non-empty wx value replaces the song's path with a fixed voice URL followed by
                // that value, so wx takes precedence over path.
                if (!TextUtils.isEmpty(songToDelete.getWx())) {
                    downloadableItem.setItemDownloadUrl("https://res.wx.qq.com/voice/getvoice?mediaid=" + songToDelete.getWx());
                }
                // Both the item's songId and its id are the song id, which keeps one item per
                // song; the song's downloadableItemId below points back at the same value.
                downloadableItem.setSongId(songToDelete.getId());
                downloadableItem.setId(songToDelete.getId());
                downloadableItem.setItemDownloadPercent(0);
                downloadableItem.setLastEmittedDownloadPercent(0L);
                downloadableItem.setDownloadingStatus(DownloadingStatus.NOT_DOWNLOADED);
                downloadableItem.setDownPath(DownloadPaths.getDownloadRoot() + "/" + extraPath);

                downloadableItem.setFileName(baseStorePath);

                songToDelete.setDownloadableItemId(songToDelete.getId());

                // Item then song are written in two separate transactions; if the song write
                // throws, the item stays stored.
                daoSession.getDownloadableItemDao().insertOrReplaceInTx(downloadableItem);
                daoSession.getSongDao().insertOrReplaceInTx(songToDelete);

                return true;
            }
        });
    }

    /**
     * Runs two queries and concatenates their results: songs whose Time equals the whole keyword,
     * then songs in albums 6357 to 6392 whose Path contains the keyword minus its first four
     * characters. Example: abcdHello matches Time abcdHello or a Path containing Hello. A song
     * matching both appears twice.
     */
    private List<Song> querySongsByKeyword(String inputKeyword) {
        // The keyword must be at least four characters long, or substring throws
        // StringIndexOutOfBoundsException. Any percent or underscore left in it acts as a LIKE
        // wildcard.
        String keyword = inputKeyword.substring(4);
        String keyword2 = inputKeyword;

        QueryBuilder<Song> qb = daoSession.getSongDao().queryBuilder();
        qb.where(SongDao.Properties.Time.eq(keyword2));

        List<Song> songList = qb.list();
        QueryBuilder<Song> qb2 = daoSession.getSongDao().queryBuilder();
        qb2.where(
                daoSession.getSongDao().queryBuilder()
                        .and(SongDao.Properties.AlbumId.between(6357, 6392),
                                SongDao.Properties.Path.like("%" + keyword + "%")));

        songList.addAll(qb2.list());

        return songList;
    }

    /**
     * Searches artists, albums and songs by LIKE on d.a.a.c.d.a.a of the keyword, then repeats the
     * three searches with the second string only when the two strings differ, appending those
     * results.
     */
    @Override
    public Observable<Pair<Pair<List<Artist>, List<Album>>, List<Song>>> searchArtistsAlbumsSongs(final String keyword) {
        return Observable.fromCallable(new Callable<Pair<Pair<List<Artist>, List<Album>>, List<Song>>>() {
            @Override
            public Pair<Pair<List<Artist>, List<Album>>, List<Song>> call() throws Exception {
                // queryString and queryString22 both come from d.a.a.c.d.a.a applied to the same
                // keyword; the equals check further down decides whether the second round runs.
                String queryString = d.a.a.c.d.a.a(keyword);

                String queryString22 = d.a.a.c.d.a.a(keyword);
                QueryBuilder<Artist> qb = daoSession.getArtistDao().queryBuilder();
                // An artist matches when any one of Name, Oneword or Description contains the
                // string.
                qb.whereOr(ArtistDao.Properties.Name.like("%" + queryString + "%"),
                        ArtistDao.Properties.Oneword.like("%" + queryString + "%"),
                        ArtistDao.Properties.Description.like("%" + queryString + "%"));
                List<Artist> artistList = qb.list();

                QueryBuilder<Album> qb2 = daoSession.getAlbumDao().queryBuilder();
                // An album must match the name pattern and also have an id in 10000 to 10100,
                // 20000 to 30000 or 6357 to 6392, all inclusive; the second round below uses 10051
                // as the upper end of the first range.
                qb2.where(
                        daoSession.getAlbumDao().queryBuilder()
                                .and(AlbumDao.Properties.Name.like("%" + queryString + "%"),
                                        daoSession.getAlbumDao()
                                                .queryBuilder()
                                                .or(AlbumDao.Properties.Id.between(10000, 10100),
                                                        AlbumDao.Properties.Id.between(20000, 30000),
                                                        AlbumDao.Properties.Id.between(6357, 6392))));
                List<Album> albumList = qb2.list();

                QueryBuilder<Song> songQueryBuilder = daoSession.getSongDao().queryBuilder();
                // A song needs a match in at least one of Title, AlbumName, ArtistName or Time,
                // and an AlbumId in 10000 to 10051, 20000 to 30000 or 6357 to 6392.
                songQueryBuilder.where(
                        daoSession.getSongDao().queryBuilder()
                                .and(daoSession.getSongDao()
                                                .queryBuilder()
                                                .or(SongDao.Properties.Title.like("%" + queryString + "%"),
                                                        SongDao.Properties.AlbumName.like("%" + queryString + "%"),
                                                        SongDao.Properties.ArtistName.like("%" + queryString + "%"),
                                                        SongDao.Properties.Time.like("%" + queryString + "%")),
                                        daoSession.getSongDao()
                                                .queryBuilder()
                                                .or(SongDao.Properties.AlbumId.between(10000, 10051),
                                                        SongDao.Properties.AlbumId.between(20000, 30000),
                                                        SongDao.Properties.AlbumId.between(6357, 6392))));
                List<Song> songList = songQueryBuilder.list();

                // The second round appends to the first round's lists without removing duplicates,
                // so a row matching both strings appears twice.
                if (!queryString.equals(queryString22)) {
                    QueryBuilder<Artist> qb3 = daoSession.getArtistDao().queryBuilder();
                    qb3.whereOr(ArtistDao.Properties.Name.like("%" + queryString22 + "%"),
                            ArtistDao.Properties.Oneword.like("%" + queryString22 + "%"),
                            ArtistDao.Properties.Description.like("%" + queryString22 + "%"));
                    artistList.addAll(qb3.list());

                    QueryBuilder<Album> qb4 = daoSession.getAlbumDao().queryBuilder();
                    qb4.where(
                            daoSession.getAlbumDao().queryBuilder()
                                    .and(AlbumDao.Properties.Name.like("%" + queryString22 + "%"),
                                            daoSession.getAlbumDao()
                                                    .queryBuilder()
                                                    .or(AlbumDao.Properties.Id.between(10000, 10051),
                                                            AlbumDao.Properties.Id.between(20000, 30000),
                                                            AlbumDao.Properties.Id.between(6357, 6392))));
                    albumList.addAll(qb4.list());

                    QueryBuilder<Song> songQueryBuilder2 = daoSession.getSongDao().queryBuilder();
                    songQueryBuilder2.where(
                            daoSession.getSongDao().queryBuilder()
                                    .and(daoSession.getSongDao()
                                                    .queryBuilder()
                                                    .or(SongDao.Properties.Title.like("%" + queryString22 + "%"),
                                                            SongDao.Properties.AlbumName.like("%" + queryString22 + "%"),
                                                            SongDao.Properties.ArtistName.like("%" + queryString22 + "%"),
                                                            SongDao.Properties.Time.like("%" + queryString22 + "%")),
                                            daoSession.getSongDao()
                                                    .queryBuilder()
                                                    .or(SongDao.Properties.AlbumId.between(10000, 10051),
                                                            SongDao.Properties.AlbumId.between(20000, 30000),
                                                            SongDao.Properties.AlbumId.between(6357, 6392))));
                    songList.addAll(songQueryBuilder2.list());

                }

                // artists are not returned, only albums and songs
                artistList.clear();

                // Callers read albums as first.second and songs as second; first.first is the
                // cleared artist list.
                return Pair.create(Pair.create(artistList, albumList), songList);
            }
        });
    }

    /**
     * Pairs each song from querySongsByKeyword with an artist, costing one extra query per song
     * that has one.
     */
    @Override
    public Observable<List<Pair<Song, Artist>>> searchSongsAndArtists(final String keyword) {
        return Observable.fromCallable(new Callable<List<Pair<Song, Artist>>>() {
            @Override
            public List<Pair<Song, Artist>> call() throws Exception {
                List<Song> data = querySongsByKeyword(keyword);

                List<Pair<Song, Artist>> data2 = new ArrayList<>();
                for (Song item : data) {
                    // When getArtist() is non-null the artist is read again by the song's artistId
                    // and unique() may still give null; otherwise a new empty Artist is paired, so
                    // this branch never pairs with null.
                    if (item.getArtist() != null) {
                        QueryBuilder<Artist> qb12 = daoSession.getArtistDao().queryBuilder();
                        qb12.where(ArtistDao.Properties.Id.eq(item.getArtistId()));
                        data2.add(Pair.create(item, qb12.unique()));
                    } else {
                        data2.add(Pair.create(item, new Artist()));
                    }
                }

                return data2;
            }
        });
    }

    /**
     * Batch replace of golden verses in one transaction; an empty list writes nothing and still
     * yields TRUE.
     */
    @Override
    public Observable<Boolean> saveGoldenVerses(final List<GoldenBibleVerse> goldenBibleVerses) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getGoldenBibleVerseDao().insertOrReplaceInTx(goldenBibleVerses);
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Golden categories are replaced in one transaction, keyed by their ids.
     */
    @Override
    public Observable<Boolean> saveGoldenBibleCategories(final List<GoldenBibleCategory> goldenBibleCategories) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getGoldenBibleCategoryDao().insertOrReplaceInTx(goldenBibleCategories);
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Bible chapters are replaced in one transaction; existing chapters with other keys stay
     * untouched.
     */
    @Override
    public Observable<Boolean> saveBibleChapters(final List<BibleChapter> bibleChapters) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getBibleChapterDao().insertOrReplaceInTx(bibleChapters);
                return true;
            }
        });
    }

    /**
     * Bible books are replaced in one transaction keyed by their ids.
     */
    @Override
    public Observable<Boolean> saveBibleBooks(final List<BibleBook> bibleBooks) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getBibleBookDao().insertOrReplaceInTx(bibleBooks);
                return true;
            }
        });
    }

    /**
     * The list is written as chapters despite the parameter name; all rows share one transaction.
     */
    @Override
    public Observable<Boolean> saveChapters(final List<Chapter> books) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getChapterDao().insertOrReplaceInTx(books);
                return true;
            }
        });
    }

    /**
     * One book is inserted or replaced by key; the result is true whenever the write succeeds.
     */
    @Override
    public Observable<Boolean> saveBook(final Book book) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getBookDao().insertOrReplaceInTx(book);
                return true;
            }
        });
    }

    /**
     * Copies only textContent from the input onto songs already stored for the first input song's
     * album, then writes those stored songs back. Lists of zero or one song return false and write
     * nothing.
     */
    @Override
    public Observable<Boolean> saveSongList(final List<Song> song) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (song.size() > 1) {
                    QueryBuilder<Song> songQueryBuilder = daoSession.getSongDao().queryBuilder();
                    songQueryBuilder.where(SongDao.Properties.AlbumId.eq(song.get(0).getAlbumId()));

                    List<Song> songListFromDB = songQueryBuilder.list();

                    // Pairs by position: stored song i takes the text of input song i. The stored
                    // list has no ORDER BY, so the input must follow the database's row order and
                    // hold at least as many songs as are stored, or get(i) throws.
                    for (int i = 0; i < songListFromDB.size(); i++) {
                        songListFromDB.get(i).setTextContent(song.get(i).getTextContent());
                    }

                    daoSession.getSongDao().insertOrReplaceInTx(songListFromDB);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Artists are replaced in one transaction keyed by id.
     */
    @Override
    public Observable<Boolean> saveArtists(final List<Artist> artists) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getArtistDao().insertOrReplaceInTx(artists);
                return true;
            }
        });
    }

    /**
     * One album inserted or replaced by key on subscription.
     */
    @Override
    public Observable<Boolean> saveAlbum(final Album album) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getAlbumDao().insertOrReplaceInTx(album);
                return true;
            }
        });
    }


    /**
     * All albums are written in a single transaction, so a failure part way leaves none of them
     * stored.
     */
    @Override
    public Observable<Boolean> saveAlbums(final List<Album> albumList) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getAlbumDao().insertOrReplaceInTx(albumList);
                return true;
            }
        });
    }

    /**
     * Verses are replaced in one transaction, keyed by their ids.
     */
    @Override
    public Observable<Boolean> saveBibleVerses(final List<BibleVerse> bibleVerses) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getBibleVerseDao().insertOrReplaceInTx(bibleVerses);
                return true;
            }
        });
    }

    /**
     * Categories are replaced in one transaction keyed by id.
     */
    @Override
    public Observable<Boolean> saveAlbumCategories(final List<AlbumCategory> albumCategories) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getAlbumCategoryDao().insertOrReplaceInTx(albumCategories);
                return true;
            }
        });
    }

    /**
     * Artist categories are replaced in one transaction keyed by id.
     */
    @Override
    public Observable<Boolean> saveArtistCategories(final List<ArtistCategory> artistCategories) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getArtistCategoryDao().insertOrReplaceInTx(artistCategories);
                return true;
            }
        });
    }

    /**
     * Favorite verses are replaced in one transaction keyed by id.
     */
    @Override
    public Observable<Boolean> saveFavoriteVerses(final List<BibleVerseFavrite> bibleVerseFavrites) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getBibleVerseFavriteDao().insertOrReplaceInTx(bibleVerseFavrites);
                return true;
            }
        });
    }

    /**
     * All favorites, least recently updated first.
     */
    @Override
    public Observable<List<BibleVerseFavrite>> getFavoriteVerses() {
        return Observable.fromCallable(new Callable<List<BibleVerseFavrite>>() {
            @Override
            public List<BibleVerseFavrite> call() throws Exception {
                QueryBuilder<BibleVerseFavrite> favoriteQueryBuilder = daoSession
                        .getBibleVerseFavriteDao()
                        .queryBuilder();
                favoriteQueryBuilder.orderAsc(BibleVerseFavriteDao.Properties.UpdatedAt);

                return favoriteQueryBuilder.list();
            }
        });
    }

    /**
     * Deletes every golden verse row with no filter; the result is true whenever the delete
     * succeeds.
     */
    @Override
    public Observable<Boolean> clearGoldenVerses() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getGoldenBibleVerseDao().deleteAll();
                return true;
            }
        });
    }

    /**
     * Looks only at the BibleVerse table: true when it has no rows, even if every other table is
     * filled.
     */
    @Override
    public Observable<Boolean> isDatabaseEmpty() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return daoSession.getBibleVerseDao().count() <= 0;
            }
        });
    }

    /**
     * Blocking twin of isAlbumEmpty: the count query runs on the caller's thread and true means
     * the album has no songs.
     */
    @Override
    public Boolean isAlbumEmptySync(long albumId) {
        QueryBuilder<Song> songQueryBuilder = daoSession
                .getSongDao()
                .queryBuilder();
        songQueryBuilder.where(SongDao.Properties.AlbumId.eq(albumId));

        return songQueryBuilder.count() <= 0;
    }

    /**
     * Builds the same DownloadableItem per song as saveSongWithDownloadableItem, but collects them
     * and writes all items in one transaction and then all songs in a second. An empty list still
     * runs both writes and returns true.
     */
    @Override
    public Boolean saveSongsSync(final List<Song> songs) {
        List<DownloadableItem> downloadableItems = new ArrayList<>();
        List<Song> downloadSongs = new ArrayList<>();
        for (Song songEntity : songs) {
            String baseStorePath = AppUtils.buildSongFileName(songEntity);

            String extraPath;
            if (TextUtils.isEmpty(songEntity.getArtistName())) {
                extraPath = songEntity.getAlbumName();
            } else {
                extraPath = songEntity.getArtistName();
            }

            DownloadableItem downloadableItem = new DownloadableItem();
            downloadableItem.setItemDownloadUrl(songEntity.getPath());
            // A non-empty wx value overrides the path-based URL, exactly as in the single-song
            // save.
            if (!TextUtils.isEmpty(songEntity.getWx())) {
                downloadableItem.setItemDownloadUrl("https://res.wx.qq.com/voice/getvoice?mediaid=" + songEntity.getWx());
            }
            downloadableItem.setSongId(songEntity.getId());
            downloadableItem.setId(songEntity.getId());
            downloadableItem.setItemDownloadPercent(0);
            downloadableItem.setLastEmittedDownloadPercent(0L);
            downloadableItem.setDownloadingStatus(DownloadingStatus.NOT_DOWNLOADED);
            downloadableItem.setDownPath(DownloadPaths.getDownloadRoot() + "/" + extraPath);

            downloadableItem.setFileName(baseStorePath);
            downloadableItems.add(downloadableItem);
            songEntity.setDownloadableItemId(songEntity.getId());
            downloadSongs.add(songEntity);
        }
        // Items go in before songs; if the song batch throws, the items already written stay
        // stored.
        daoSession.getDownloadableItemDao().insertOrReplaceInTx(downloadableItems);
        daoSession.getSongDao().insertOrReplaceInTx(downloadSongs);

        return true;
    }

    /**
     * Only rows whose status equals the IN_PROGRESS code; items that are not started or are
     * finished are left out.
     */
    @Override
    public Observable<List<DownloadableItem>> getDownloadableItems() {
        return Observable.fromCallable(new Callable<List<DownloadableItem>>() {
            @Override
            public List<DownloadableItem> call() throws Exception {
                QueryBuilder<DownloadableItem> downloadableItemQueryBuilder = daoSession
                        .getDownloadableItemDao()
                        .queryBuilder();
                downloadableItemQueryBuilder.where(DownloadableItemDao.Properties.DownloadingStatus
                        .eq(DownloadingStatus.IN_PROGRESS.getDownloadStatus()));

                return downloadableItemQueryBuilder.list();
            }
        });
    }

    /**
     * Writes on the caller's thread, replacing rows by key in one transaction.
     */
    @Override
    public void saveDownloadableItems(final List<DownloadableItem> unfinishedDownloads) {
        daoSession.getDownloadableItemDao().insertOrReplaceInTx(unfinishedDownloads);
    }


    /**
     * Only rows whose status equals the DOWNLOADED code; items still in progress are excluded.
     */
    @Override
    public Observable<List<DownloadableItem>> getDownloadableItemsAll() {
        return Observable.fromCallable(new Callable<List<DownloadableItem>>() {
            @Override
            public List<DownloadableItem> call() throws Exception {
                QueryBuilder<DownloadableItem> downloadableItemQueryBuilder = daoSession
                        .getDownloadableItemDao()
                        .queryBuilder();
                downloadableItemQueryBuilder.where(DownloadableItemDao.Properties.DownloadingStatus
                        .eq(DownloadingStatus.DOWNLOADED.getDownloadStatus()));

                return downloadableItemQueryBuilder.list();
            }
        });
    }

    /**
     * Creates the item's folder on external storage before saving the row. mkdirs returns false
     * rather than throwing when it cannot create the folder, and the catch logs any exception such
     * as a SecurityException, so the row is saved either way.
     */
    @Override
    public Observable<Boolean> saveDownloadableItem(final DownloadableItem downloadableItem) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File file = new File(Environment.getExternalStorageDirectory()
                        + AppUtils.getRelativePath(downloadableItem.getDownPath()));
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                daoSession.getDownloadableItemDao().insertOrReplaceInTx(downloadableItem);
                return true;
            }
        });
    }

    /**
     * True when an album with this id exists; count() avoids loading the row.
     */
    @Override
    public Observable<Boolean> hasAlbum(final int albumId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<Album> songQueryBuilder = daoSession
                        .getAlbumDao()
                        .queryBuilder();
                songQueryBuilder.where(AlbumDao.Properties.Id.eq(albumId));

                return songQueryBuilder.count() > 0;
            }
        });
    }

    /**
     * True when a category with this id exists.
     */
    @Override
    public Observable<Boolean> hasAlbumCategory(final int albumCategoryId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<AlbumCategory> albumCategoryQueryBuilder = daoSession
                        .getAlbumCategoryDao()
                        .queryBuilder();
                albumCategoryQueryBuilder.where(AlbumCategoryDao.Properties.Id.eq(albumCategoryId));

                return albumCategoryQueryBuilder.count() > 0;
            }
        });
    }

    /**
     * True when a song with this id is stored; filterSongs runs the same count check per song.
     */
    @Override
    public Observable<Boolean> hasSong(final long songId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<Song> songQueryBuilder = daoSession
                        .getSongDao()
                        .queryBuilder();
                songQueryBuilder.where(SongDao.Properties.Id.eq(songId));

                return songQueryBuilder.count() > 0;
            }
        });
    }

    /**
     * True when a golden category with this id exists.
     */
    @Override
    public Observable<Boolean> hasGoldenBibleCategory(final int goldenBibleCategoryId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<GoldenBibleCategory> artistQueryBuilder = daoSession
                        .getGoldenBibleCategoryDao()
                        .queryBuilder();
                artistQueryBuilder.where(GoldenBibleCategoryDao.Properties.Id.eq(goldenBibleCategoryId));

                return artistQueryBuilder.count() > 0;
            }
        });
    }

    /**
     * True when an artist with this id exists.
     */
    @Override
    public Observable<Boolean> hasArtist(final int artistId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<Artist> artistQueryBuilder = daoSession
                        .getArtistDao()
                        .queryBuilder();
                artistQueryBuilder.where(ArtistDao.Properties.Id.eq(artistId));

                return artistQueryBuilder.count() > 0;
            }
        });
    }

    /**
     * True when a golden verse with this id exists.
     */
    @Override
    public Observable<Boolean> hasGoldenVerse(final int goldenVerseId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<GoldenBibleVerse> artistQueryBuilder = daoSession
                        .getGoldenBibleVerseDao()
                        .queryBuilder();
                artistQueryBuilder.where(GoldenBibleVerseDao.Properties.Id.eq(goldenVerseId));

                return artistQueryBuilder.count() > 0;
            }
        });
    }

    /**
     * Observable form of isAlbumEmptySync with the same count rule; true means no songs carry this
     * albumId.
     */
    @Override
    public Observable<Boolean> isAlbumEmpty(final long albumId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<Song> songQueryBuilder = daoSession
                        .getSongDao()
                        .queryBuilder();
                songQueryBuilder.where(SongDao.Properties.AlbumId.eq(albumId));

                return songQueryBuilder.count() <= 0;
            }
        });
    }

    /**
     * True when an artist category with this id exists.
     */
    @Override
    public Observable<Boolean> hasArtistCategory(final int artistCategoryId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                QueryBuilder<ArtistCategory> artistQueryBuilder = daoSession
                        .getArtistCategoryDao()
                        .queryBuilder();
                artistQueryBuilder.where(ArtistCategoryDao.Properties.Id.eq(artistCategoryId));

                return artistQueryBuilder.count() > 0;
            }
        });
    }

    /**
     * Matches the DownloadId column against the given song id, not the item's id or songId
     * columns; no row makes unique() return null, which ends in an error.
     */
    @Override
    public Observable<DownloadableItem> getDownloadableItem(final long songId) {
        return Observable.fromCallable(new Callable<DownloadableItem>() {
            @Override
            public DownloadableItem call() throws Exception {
                QueryBuilder<DownloadableItem> artistQueryBuilder = daoSession
                        .getDownloadableItemDao()
                        .queryBuilder();
                artistQueryBuilder.where(DownloadableItemDao.Properties.DownloadId.eq(songId));

                return artistQueryBuilder.unique();
            }
        });
    }

    /**
     * Observable version of saveSongsSync with the same per-song item building and the same two
     * transactions, item batch before song batch.
     */
    @Override
    public Observable<Boolean> saveSongs(final List<Song> songs) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<DownloadableItem> downloadableItems = new ArrayList<>();
                List<Song> downloadSongs = new ArrayList<>();
                for (Song songEntity : songs) {
                    String baseStorePath = AppUtils.buildSongFileName(songEntity);

                    String extraPath;
                    if (TextUtils.isEmpty(songEntity.getArtistName())) {
                        extraPath = songEntity.getAlbumName();
                    } else {
                        extraPath = songEntity.getArtistName();
                    }

                    DownloadableItem downloadableItem = new DownloadableItem();
                    downloadableItem.setItemDownloadUrl(songEntity.getPath());
                    // As in the other save paths, a non-empty wx value replaces the path as the
                    // download URL.
                    if (!TextUtils.isEmpty(songEntity.getWx())) {
                        downloadableItem.setItemDownloadUrl("https://res.wx.qq.com/voice/getvoice?mediaid=" + songEntity.getWx());
                    }
                    downloadableItem.setSongId(songEntity.getId());
                    downloadableItem.setId(songEntity.getId());
                    downloadableItem.setItemDownloadPercent(0);
                    downloadableItem.setLastEmittedDownloadPercent(0L);
                    downloadableItem.setDownloadingStatus(DownloadingStatus.NOT_DOWNLOADED);
                    downloadableItem.setDownPath(DownloadPaths.getDownloadRoot() + "/" + extraPath);

                    downloadableItem.setFileName(baseStorePath);
                    downloadableItems.add(downloadableItem);
                    songEntity.setDownloadableItemId(songEntity.getId());
                    downloadSongs.add(songEntity);
                }
                daoSession.getDownloadableItemDao().insertOrReplaceInTx(downloadableItems);
                daoSession.getSongDao().insertOrReplaceInTx(downloadSongs);

                return true;
            }
        });
    }

    /**
     * Writes only the song row; no DownloadableItem is built, so the song keeps whatever
     * downloadableItemId it already carries.
     */
    @Override
    public Observable<Boolean> saveSong(final Song songEntity) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                daoSession.getSongDao().insertOrReplaceInTx(songEntity);
                return true;
            }
        });
    }

    /**
     * Blocking album write on the caller's thread; true is returned whenever it succeeds.
     */
    @Override
    public Boolean saveAlbumSync(final Album album) {
        daoSession.getAlbumDao().insertOrReplaceInTx(album);
        return true;
    }

    /**
     * All of BookId, ChapterId and BookType must match; two matching songs make unique() throw
     * DaoException, and none makes the emission fail.
     */
    @Override
    public Observable<Song> getSongByPosition(final int bookId, final int chapterId,
                                              final int bookType) {
        return Observable.fromCallable(new Callable<Song>() {
            @Override
            public Song call() throws Exception {
                QueryBuilder<Song> songQueryBuilder = daoSession
                        .getSongDao()
                        .queryBuilder();

                songQueryBuilder.where(
                        daoSession.getSongDao()
                                .queryBuilder()
                                .and(SongDao.Properties.BookId.eq(bookId),
                                        SongDao.Properties.ChapterId.eq(chapterId),
                                        SongDao.Properties.BookType.eq(bookType)));

                return songQueryBuilder.unique();
            }
        });
    }

    /**
     * True when the BibleChapter table has no rows.
     */
    @Override
    public Observable<Boolean> hasNoBibleChapters() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return daoSession.getBibleChapterDao().count() <= 0;
            }
        });
    }

    /**
     * True when the BibleBook table has no rows.
     */
    @Override
    public Observable<Boolean> hasNoBibleBooks() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return daoSession.getBibleBookDao().count() <= 0;
            }
        });
    }

    /**
     * Two independent lookups: the chapter by ZBOOKID and ZCHAPTERID, and the book whose _id
     * equals the book argument. Either element of the pair may be null, and neither depends on the
     * other.
     */
    @Override
    public Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapterRange(final int book, final int chapter) {
        return Observable.fromCallable(new Callable<Pair<BibleBook, BibleChapter>>() {
            @Override
            public Pair<BibleBook, BibleChapter> call() throws Exception {

                QueryBuilder<BibleChapter> bibleChapterQueryBuilder = daoSession.getBibleChapterDao()
                        .queryBuilder();
                bibleChapterQueryBuilder.where(
                        daoSession.getBibleChapterDao().queryBuilder().and(
                                BibleChapterDao.Properties.ZBOOKID.eq(book),
                                BibleChapterDao.Properties.ZCHAPTERID.eq(chapter)
                        )
                );

                BibleChapter bibleChapterQueryBuilder1 = bibleChapterQueryBuilder.unique();

                QueryBuilder<BibleBook> bibleBookQueryBuilder1 = daoSession.getBibleBookDao()
                        .queryBuilder();
                bibleBookQueryBuilder1.where(
                        BibleBookDao.Properties._id.eq(book)
                );

                BibleBook bibleChapterQueryBuilder0 = bibleBookQueryBuilder1.unique();
                return Pair.create(bibleChapterQueryBuilder0, bibleChapterQueryBuilder1);
            }
        });
    }

    /**
     * Chapter by Z_PK first, then the book whose _id equals that chapter's ZBOOKID; a missing
     * chapter throws on getZBOOKID() before the book query runs.
     */
    @Override
    public Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapter(final int chapterId) {
        return Observable.fromCallable(new Callable<Pair<BibleBook, BibleChapter>>() {
            @Override
            public Pair<BibleBook, BibleChapter> call() throws Exception {

                QueryBuilder<BibleChapter> bibleChapterQueryBuilder = daoSession.getBibleChapterDao()
                        .queryBuilder();
                bibleChapterQueryBuilder.where(BibleChapterDao.Properties.Z_PK.eq(chapterId));
                BibleChapter bibleChapter = bibleChapterQueryBuilder.unique();

                QueryBuilder<BibleBook> bibleBookQueryBuilder1 = daoSession.getBibleBookDao()
                        .queryBuilder();
                bibleBookQueryBuilder1.where(BibleBookDao.Properties._id.eq(bibleChapter.getZBOOKID()));

                BibleBook bibleBook = bibleBookQueryBuilder1.unique();
                return Pair.create(bibleBook, bibleChapter);
            }
        });
    }

    /**
     * All golden verses paired with the song found by id; the song is null when no row matches,
     * which the pair allows.
     */
    @Override
    public Observable<Pair<List<GoldenBibleVerse>, Song>> getGoldenVerseWithSong(final long songId) {
        return Observable.fromCallable(new Callable<Pair<List<GoldenBibleVerse>, Song>>() {
            @Override
            public Pair<List<GoldenBibleVerse>, Song> call() throws Exception {
                List<GoldenBibleVerse> goldenBibleVerseList = daoSession
                        .getGoldenBibleVerseDao()
                        .queryBuilder().list();
                QueryBuilder<Song> songQueryBuilder = daoSession.getSongDao().queryBuilder();
                songQueryBuilder.where(SongDao.Properties.Id.eq(songId));

                return Pair.create(goldenBibleVerseList, songQueryBuilder.unique());
            }
        });
    }

    /**
     * Starred albums in database order with no limit, unlike the cache's starred shelf, which is
     * cut to five.
     */
    @Override
    public Observable<List<Album>> getStaredAlbums() {
        return Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                QueryBuilder<Album> albumQueryBuilder = daoSession
                        .getAlbumDao()
                        .queryBuilder();
                albumQueryBuilder.where(AlbumDao.Properties.Stared.eq(true));

                return albumQueryBuilder.list();
            }
        });
    }

    /**
     * Verses whose Con column contains d.a.a.c.d.a.a of the keyword, with Verse 0 rows excluded as
     * in getBibleVersesInRange; percent or underscore in the result acts as a LIKE wildcard.
     */
    @Override
    public Observable<List<BibleVerse>> searchBibleVerses(final String keyword) {
        return Observable.fromCallable(new Callable<List<BibleVerse>>() {
            @Override
            public List<BibleVerse> call() throws Exception {
                String queryString = d.a.a.c.d.a.a(keyword);
                QueryBuilder<BibleVerse> bibleVerseQueryBuilder = daoSession.getBibleVerseDao().queryBuilder();
                bibleVerseQueryBuilder.where(daoSession.getBibleVerseDao().queryBuilder().and(
                        BibleVerseDao.Properties.Con.like("%" + queryString + "%"),
                        BibleVerseDao.Properties.Verse.notEq(0)
                ));

                return bibleVerseQueryBuilder.list();
            }
        });
    }
}
