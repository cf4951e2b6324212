/*
 * Answers the app's data requests by handing them to the injected database source, preferences
 * helper or API helper, and most methods are one-line delegations. The larger methods chain RxJava
 * steps. A marker query on the database decides whether bundled JSON assets (parsed with a lenient
 * Gson) or flatbuffer raw resources are read and saved, and the Boolean from the save becomes the
 * emitted value. Download state is reconciled by asking a DownloadManager about in-progress items,
 * or by checking files under the download base path, and the changed items are then saved in one
 * batch. Login state goes both to preferences and to the protected API header, and media-session
 * queue items and metadata are derived from stored songs and their album or artist art.
 */
package com.mindorks.framework.mvp.data;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;
import com.mindorks.framework.mvp.R;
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
import com.mindorks.framework.mvp.data.local.LocalDataSource;
import com.mindorks.framework.mvp.data.local.flatbuffer.BibleVerseBuffer;
import com.mindorks.framework.mvp.data.local.flatbuffer.SongBuffer;
import com.mindorks.framework.mvp.data.network.ApiHeader;
import com.mindorks.framework.mvp.data.network.ApiHelper;
import com.mindorks.framework.mvp.data.network.model.ApiResponse;
import com.mindorks.framework.mvp.data.network.model.MicroserviceTongXingInfo2Response;
import com.mindorks.framework.mvp.data.network.model.MockResponse;
import com.mindorks.framework.mvp.data.network.model.PostRequest;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumHotResponse;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumSongsResponse;
import com.mindorks.framework.mvp.data.network.model.SubmitRequest;
import com.mindorks.framework.mvp.data.network.model.UpdateRequest;
import com.mindorks.framework.mvp.data.preferences.PreferencesHelper;
import com.mindorks.framework.mvp.download.DownloadManager;
import com.mindorks.framework.mvp.download.DownloadPaths;
import com.mindorks.framework.mvp.download.DownloadableItem;
import com.mindorks.framework.mvp.download.DownloadingStatus;
import com.mindorks.framework.mvp.util.AppUtils;
import com.mindorks.framework.mvp.util.AssetUtils;
import com.mindorks.framework.mvp.util.SongTextFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Single entry point for data. Calls go to the local database source, preferences or the API
 * helper. Several Boolean-returning methods check one fixed record and then decide from that
 * result whether to load bundled seed data.
 */
public class AppDataManager implements DataManager {

    /**
     * Used only to read bundled assets and raw resources while seeding; every use in this class is
     * an AssetUtils call.
     */
    private final Context mContext;

    /**
     * Local database source. Every query, every save and every marker check that gates seeding
     * goes through it, including the synchronous variants used inside isMigrationDone2.
     */
    private final LocalDataSource mDbHelper;

    /**
     * Preference store for user, playback and reading settings, and for the update flags that
     * force the verse, artist and daily bread songs to be reloaded.
     */
    private final PreferencesHelper mPreferencesHelper;

    /**
     * Network helper. Besides the remote calls, it owns the ApiHeader whose protected part carries
     * the user id and access token that the login methods set.
     */
    private final ApiHelper mApiHelper;

    /**
     * All four collaborators are injected and kept for the object's lifetime. None is checked for
     * null here, so a null one only fails when a method first uses it.
     */
    public AppDataManager(Context context,
                          LocalDataSource dbHelper,
                          PreferencesHelper preferencesHelper,
                          ApiHelper apiHelper) {
        mContext = context;
        mDbHelper = dbHelper;
        mPreferencesHelper = preferencesHelper;
        mApiHelper = apiHelper;
    }

    @Override
    public Observable<List<BibleVerseFavrite>> getFavoriteVerses() {
        return mDbHelper.getFavoriteVerses();
    }

    @Override
    public Observable<Boolean> saveFavoriteVerses(List<BibleVerseFavrite> verses) {
        return mDbHelper.saveFavoriteVerses(verses);
    }

    /**
     * Reads the whole raw resource into memory, wraps the bytes as the flatbuffer root, and copies
     * every entry into a new Song, field by field. An empty buffer gives an empty list. Callers
     * time this call and log how long the read and copy took.
     */
    private ArrayList<Song> readSongsFromRaw(int rawId) {
        SongBuffer songBuffer = SongBuffer.getRootAsSongBuffer(
                ByteBuffer.wrap(AssetUtils.readRawBytes(mContext, rawId)));

        ArrayList<Song> songs = new ArrayList<Song>();
        // The loop bound is the buffer's own vector length. songs(i) is called again for each
        // field, so each entry is looked up once per copied field.
        for (int i = 0; i < songBuffer.songsLength(); i++) {
            Song song = new Song();
            song.setId(songBuffer.songs(i).id());
            song.setAlbumId(songBuffer.songs(i).albumId());
            song.setAlbumName(songBuffer.songs(i).albumName());
            song.setAlbumtitle(songBuffer.songs(i).albumtitle());
            song.setArtistId(songBuffer.songs(i).artistId());
            song.setArtistName(songBuffer.songs(i).artistName());
            // Book id, book type and chapter id are narrowed with an int cast before they are
            // stored on the Song.
            song.setBookId((int) songBuffer.songs(i).bookId());
            song.setBookType((int) songBuffer.songs(i).bookType());
            song.setChapterId((int) songBuffer.songs(i).chapterId());
            song.setDuration(songBuffer.songs(i).duration());
            song.setLrc(songBuffer.songs(i).lrc());
            song.setPath(songBuffer.songs(i).path());
            song.setWx(songBuffer.songs(i).wx());
            song.setSize(songBuffer.songs(i).size());
            song.setTitle(songBuffer.songs(i).title());
            song.setTextContent(songBuffer.songs(i).textContent());
            song.setTime(songBuffer.songs(i).time());
            songs.add(song);
        }
        return songs;
    }

    @Override
    public Boolean getUpdateBibleVerseJson() {
        return mPreferencesHelper.getUpdateBibleVerseJson();
    }

    @Override
    public void setUpdateBibleVerseJson(Boolean value) {
        mPreferencesHelper.setUpdateBibleVerseJson(value);
    }

    @Override
    public Boolean getUpdateDailyBreadVerseJson() {
        return mPreferencesHelper.getUpdateDailyBreadVerseJson();
    }

    @Override
    public void setUpdateDailyBreadVerseJson(Boolean value) {
        mPreferencesHelper.setUpdateDailyBreadVerseJson(value);
    }

    @Override
    public Observable<Boolean> isDatabaseEmpty() {
        return mDbHelper.isDatabaseEmpty();
    }

    @Override
    public Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapter(int id) {
        return mDbHelper.getBibleBookAndChapter(id);
    }

    @Override
    public Observable<Pair<BibleBook, BibleChapter>> getBibleBookAndChapterRange(int categoryId, int chapterId) {
        return mDbHelper.getBibleBookAndChapterRange(categoryId, chapterId);
    }

    @Override
    public Observable<List<BibleVerse>> getBibleVersesInRange(int chapterId, int startRange) {
        return mDbHelper.getBibleVersesInRange(chapterId, startRange);
    }

    @Override
    public int getBibleLastReadChapterIndex() {
        return mPreferencesHelper.getBibleLastReadChapterIndex();
    }

    @Override
    public void setBibleLastReadChapterIndex(int i) {
        mPreferencesHelper.setBibleLastReadChapterIndex(i);
    }

    @Override
    public int getBibleTextSize() {
        return mPreferencesHelper.getBibleTextSize();
    }

    @Override
    public Observable<List<BibleVerse>> searchBibleVerses(String query) {
        return mDbHelper.searchBibleVerses(query);
    }

    @Override
    public void setBibleTextSize(int size) {
        mPreferencesHelper.setBibleTextSize(size);
    }

    @Override
    public Observable<Boolean> deleteBibleVerse(int goldenVerseId) {
        return mDbHelper.hasGoldenVerse(goldenVerseId);
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesFeatured() {
        return mDbHelper.getAlbumCategoriesFeatured();
    }

    /**
     * Runs updateDownloadStatus synchronously on the list, then emits that same list object as a
     * single item. Callers inside a flatMap therefore receive it only after the reconciliation has
     * run.
     */
    private ObservableSource<List<Song>> prepareSongs(List<Song> songs, DownloadManager downloadManager) {
        updateDownloadStatus(songs, downloadManager);
        return Observable.just(songs);
    }

    /**
     * Reconciles each song's download item and saves the touched items in one batch. Items marked
     * in progress are checked through the DownloadManager. Any other item is marked downloaded
     * when its file exists in either the downloading or the downloaded folder. Every song is
     * expected to carry a download item.
     */
    private void updateDownloadStatus(List<Song> songs, DownloadManager downloadManager) {
        List<DownloadableItem> listDownloadableItem = new ArrayList<>();
        for (Song song : songs) {
            // In-progress items are always added to the save list, even when the manager reports a
            // status other than the two checked. In that case they are saved unchanged.
            if (song.getDownloadableItem().getDownloadingStatus() == DownloadingStatus.IN_PROGRESS) {
                DownloadableItem downloadableItem = song.getDownloadableItem();
                // 8 = download successful, 16 = download failed
                if (8 == downloadManager.getDownloadStatus(downloadableItem.getDownloadId())) {
                    downloadableItem.setDownloadingStatus(DownloadingStatus.DOWNLOADED);
                } else if (16 == downloadManager.getDownloadStatus(downloadableItem.getDownloadId())) {
                    downloadableItem.setDownloadingStatus(DownloadingStatus.NOT_DOWNLOADED);
                }
                listDownloadableItem.add(downloadableItem);
            } else {
                // The path is the base path, then the folder derived from the item's down path, a
                // slash and the file name, each part passed through toPathName. The downloaded
                // path below differs only in the folder helper it uses.
                String externalStorageDownloadPath = DownloadPaths.getBasePath() +
                        AppUtils.toPathName(AppUtils.getDownloadingFolder(song.getDownloadableItem().getDownPath()))
                        + "/" + AppUtils.toPathName(song.getDownloadableItem().getFileName());
                File downloadingFile = new File(externalStorageDownloadPath);

                String downloadedFolderPathName = DownloadPaths.getBasePath()
                        + AppUtils.toPathName(AppUtils.getDownloadedFolder(song.getDownloadableItem().getDownPath()))
                        + "/" + AppUtils.toPathName(song.getDownloadableItem().getFileName());
                File downloadedFile = new File(downloadedFolderPathName);

                // Either file counts, so a file found only in the downloading folder still marks
                // the item downloaded. An item whose files are both missing keeps its status and
                // is not saved.
                if (downloadingFile.exists() || downloadedFile.exists()) {
                    DownloadableItem downloadableItem = song.getDownloadableItem();
                    downloadableItem.setDownloadingStatus(DownloadingStatus.DOWNLOADED);
                    listDownloadableItem.add(downloadableItem);
                }
            }
        }
        // The database write is skipped when nothing was touched, which includes an empty song
        // list.
        if (listDownloadableItem.size() > 0) {
            saveDownloadableItems(listDownloadableItem);
        }
    }

    /**
     * A single lenient Gson is built before the chain and captured by the lambda, so all six asset
     * parses share it.
     */
    @Override
    public Observable<Boolean> isAppReady() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds albums only when album 1101 is not stored yet. A stored album ends the chain with
        // false and loads nothing.
        return mDbHelper.hasAlbum(1101)
                .flatMap(isDone -> {
                    if (!isDone) {
                        // The parameterized List<Album> type is passed because a raw List class
                        // would make Gson produce generic maps instead of Album objects.
                        ParameterizedType albumListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, Album.class);
                        List<Album> panshiAlbums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible_panshi_albums.json"), albumListType);
                        List<Album> xinchaoAlbums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible_xin_yi_ben_albums.json"),
                                albumListType);
                        List<Album> hehebenAlbums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible_music_he_he_ben_albums.json"),
                                albumListType);
                        List<Album> nivAlbums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible_music_niv_albums.json"),
                                albumListType);
                        List<Album> haomurenAlbums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible_haomuren_albums.json"),
                                albumListType);
                        List<Album> esvAlbums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible_esv_albums.json"),
                                albumListType);
                        // All six lists are appended to the first one in file order, so one
                        // saveAlbums call stores them together and its result is what the chain
                        // emits.
                        panshiAlbums.addAll(xinchaoAlbums);
                        panshiAlbums.addAll(hehebenAlbums);
                        panshiAlbums.addAll(nivAlbums);
                        panshiAlbums.addAll(haomurenAlbums);
                        panshiAlbums.addAll(esvAlbums);

                        return saveAlbums(panshiAlbums);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Loads the Bible verse text from three bundled flatbuffer parts in strict sequence. Each
     * later part is read only when the save of the part before it emitted true. The verse update
     * flag is set only in the third step, so a false from the first or second save leaves it
     * unset, and the next call starts again from part one.
     */
    @Override
    public Observable<Boolean> isTermsAccepted() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.create();
        return mDbHelper.isDatabaseEmpty()
                .flatMap(isDone -> {
                    // Either condition starts the reload: the database reports empty, or the flag
                    // is still unset. For example, an earlier run that stopped after part one
                    // leaves the flag unset. When neither holds, false flows through and both
                    // later steps pass it on untouched.
                    if (isDone || !mPreferencesHelper.getUpdateBibleVerseJson()) {
                        byte[] bytes = AssetUtils.readRawBytes(mContext, R.raw.verse_new_1);
                        long oldTime = System.currentTimeMillis();
                        BibleVerseBuffer bibleVerseBuffer = BibleVerseBuffer.getRootAsBibleVerseBuffer(ByteBuffer.wrap(bytes));
                        ArrayList<BibleVerse> bibleVerses = new ArrayList<BibleVerse>();
                        // Each verse's id, book, chapter, verse number and three text fields are
                        // copied into a new BibleVerse; the same loop is repeated for parts two
                        // and three.
                        for (int i = 0; i < bibleVerseBuffer.versesLength(); i++) {
                            BibleVerse bibleVerse = new BibleVerse();
                            bibleVerse.set_id(bibleVerseBuffer.verses(i).id());
                            bibleVerse.setBook(bibleVerseBuffer.verses(i).book());
                            bibleVerse.setChapter(bibleVerseBuffer.verses(i).chapter());
                            bibleVerse.setVerse(bibleVerseBuffer.verses(i).verse());
                            bibleVerse.setCon(bibleVerseBuffer.verses(i).con());
                            bibleVerse.setConEn(bibleVerseBuffer.verses(i).conEn());
                            bibleVerse.setConEsv(bibleVerseBuffer.verses(i).conEsv());
                            bibleVerses.add(bibleVerse);
                        }
                        // Only the buffer read and copy are timed; the save runs afterwards, when
                        // flatMap subscribes to the returned observable, so it is not in the
                        // logged duration.
                        long duration = System.currentTimeMillis() - oldTime;
                        Log.e("AppDataManager", "read bible verse first part flatbuffer cost time: " + duration);
                        return saveBibleVerses(bibleVerses);
                    }
                    return Observable.just(false);
                })
                .flatMap(isDone -> {
                    // isDone here is the result of saving part one, and anything but true ends the
                    // chain with false.
                    if (isDone) {
                        byte[] bytes = AssetUtils.readRawBytes(mContext, R.raw.verse_new_2);
                        long oldTime = System.currentTimeMillis();
                        BibleVerseBuffer bibleVerseBuffer = BibleVerseBuffer.getRootAsBibleVerseBuffer(ByteBuffer.wrap(bytes));
                        ArrayList<BibleVerse> bibleVerses = new ArrayList<BibleVerse>();
                        for (int i = 0; i < bibleVerseBuffer.versesLength(); i++) {
                            BibleVerse bibleVerse = new BibleVerse();
                            bibleVerse.set_id(bibleVerseBuffer.verses(i).id());
                            bibleVerse.setBook(bibleVerseBuffer.verses(i).book());
                            bibleVerse.setChapter(bibleVerseBuffer.verses(i).chapter());
                            bibleVerse.setVerse(bibleVerseBuffer.verses(i).verse());
                            bibleVerse.setCon(bibleVerseBuffer.verses(i).con());
                            bibleVerse.setConEn(bibleVerseBuffer.verses(i).conEn());
                            bibleVerse.setConEsv(bibleVerseBuffer.verses(i).conEsv());
                            bibleVerses.add(bibleVerse);
                        }
                        long duration = System.currentTimeMillis() - oldTime;
                        Log.e("AppDataManager", "read bible verse second part flatbuffer cost time: " + duration);
                        return saveBibleVerses(bibleVerses);
                    }
                    return Observable.just(false);
                })
                .flatMap(isDone -> {
                    if (isDone) {
                        byte[] bytes = AssetUtils.readRawBytes(mContext, R.raw.verse_new_3);
                        long oldTime = System.currentTimeMillis();
                        BibleVerseBuffer bibleVerseBuffer = BibleVerseBuffer.getRootAsBibleVerseBuffer(ByteBuffer.wrap(bytes));
                        ArrayList<BibleVerse> bibleVerses = new ArrayList<BibleVerse>();
                        for (int i = 0; i < bibleVerseBuffer.versesLength(); i++) {
                            BibleVerse bibleVerse = new BibleVerse();
                            bibleVerse.set_id(bibleVerseBuffer.verses(i).id());
                            bibleVerse.setBook(bibleVerseBuffer.verses(i).book());
                            bibleVerse.setChapter(bibleVerseBuffer.verses(i).chapter());
                            bibleVerse.setVerse(bibleVerseBuffer.verses(i).verse());
                            bibleVerse.setCon(bibleVerseBuffer.verses(i).con());
                            bibleVerse.setConEn(bibleVerseBuffer.verses(i).conEn());
                            bibleVerse.setConEsv(bibleVerseBuffer.verses(i).conEsv());
                            bibleVerses.add(bibleVerse);
                        }
                        long duration = System.currentTimeMillis() - oldTime;
                        Log.e("AppDataManager", "read bible verse second part flatbuffer cost time: " + duration);
                        // The flag is set as soon as part three is copied, before its save has
                        // finished. Later calls therefore skip the reload whenever the database is
                        // not empty, even if this save emitted false.
                        mPreferencesHelper.setUpdateBibleVerseJson(true);
                        return saveBibleVerses(bibleVerses);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public String getParseServerAlbumEditorChoice() {
        return mPreferencesHelper.getParseServerAlbumEditorChoice();
    }

    @Override
    public Observable<Boolean> isSyncEnabled() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Two steps. If golden verse 3284 is not stored, the golden verses are cleared. Only when
        // that clear reports true are the golden verses seeded. A stored verse 3284 skips both.
        return mDbHelper.hasGoldenVerse(3284)
                .flatMap(isDone -> {
                    if (!isDone) {
                        return clearAllTables();
                    }
                    return Observable.just(false);
                })
                .flatMap(isDone -> {
                    // isDone now holds the result of clearAllTables, which delegates to
                    // clearGoldenVerses, so the seed is written right after that clear.
                    if (isDone) {
                        ParameterizedType goldenBibleVerseListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, GoldenBibleVerse.class);
                        List<GoldenBibleVerse> goldenBibleVerses = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/goldenBibleVerses.json"), goldenBibleVerseListType);
                        return saveGoldenVerses(goldenBibleVerses);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isPremium() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // The chapters are saved only when no Bible chapter is stored yet.
        return mDbHelper.hasNoBibleChapters()
                .flatMap(isDone -> {
                    if (isDone) {
                        ParameterizedType bibleChapterListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, BibleChapter.class);
                        // The whole chapter asset is parsed into one List<BibleChapter> and saved
                        // as a single batch. The emitted value is that save's result.
                        List<BibleChapter> bibleChapters = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible/chapter.json"), bibleChapterListType);
                        return saveBibleChapters(bibleChapters);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Only one album id is checked. If album 10075 is stored but other albums from the asset are
     * not, nothing here reloads them.
     */
    @Override
    public Observable<Boolean> isPremium2() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds the albums from this file only when album 10075 is not stored yet.
        return mDbHelper.hasAlbum(10075)
                .flatMap(isDone -> {
                    if (!isDone) {
                        ParameterizedType albumListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, Album.class);
                        // Parsed with the same lenient Gson and list type as the other album
                        // seeds, then stored in one saveAlbums call whose Boolean is emitted.
                        List<Album> albums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/albums_hmr_otg.json"), albumListType);
                        return saveAlbums(albums);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Same pattern as isPremium2, with its own asset file and marker album. The save result is
     * emitted, or false when the marker is already present.
     */
    @Override
    public Observable<Boolean> isLoggedIn() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds these albums only when album 20079 is not stored yet.
        return mDbHelper.hasAlbum(20079)
                .flatMap(isDone -> {
                    if (!isDone) {
                        ParameterizedType albumListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, Album.class);
                        List<Album> albums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/albums_edzj.json"), albumListType);
                        return saveAlbums(albums);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Same pattern again. Its marker album 57100 is independent of the others, so each album seed
     * runs or skips on its own.
     */
    @Override
    public Observable<Boolean> isUserSubscribed() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds these albums only when album 57100 is not stored yet.
        return mDbHelper.hasAlbum(57100)
                .flatMap(isDone -> {
                    if (!isDone) {
                        ParameterizedType albumListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, Album.class);
                        List<Album> albums = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/albums_old.json"), albumListType);
                        return saveAlbums(albums);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * A stored category 5006 means the whole category asset is treated as loaded. Otherwise every
     * category is parsed and saved in one batch, and that save's Boolean is emitted.
     */
    @Override
    public Observable<Boolean> isCacheValid() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds album categories only when album category 5006 is not stored yet.
        return mDbHelper.hasAlbumCategory(5006)
                .flatMap(isDone -> {
                    if (!isDone) {
                        ParameterizedType albumCategoryListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, AlbumCategory.class);
                        List<AlbumCategory> albumCategories = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/albumCategory.json"), albumCategoryListType);
                        return saveAlbumCategories(albumCategories);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Golden verse categories are seeded as one batch from the JSON asset. The emitted value is
     * the save result, or false when category 22 is found.
     */
    @Override
    public Observable<Boolean> isPlaying() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds golden verse categories only when golden verse category 22 is not stored yet.
        return mDbHelper.hasGoldenBibleCategory(22)
                .flatMap(isDone -> {
                    if (!isDone) {
                        ParameterizedType goldenBibleCategoryListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, GoldenBibleCategory.class);
                        List<GoldenBibleCategory> goldenBibleCategories = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/goldenBibleVerseCategory.json"), goldenBibleCategoryListType);
                        return saveGoldenBibleCategories(goldenBibleCategories);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isServerReachable() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.create();
        // Loads songs from the bundled buffer only when album 10075 has no stored songs.
        return mDbHelper.isAlbumEmpty(10075L)
                .flatMap(isDone -> {
                    if (isDone) {
                        long oldTime = System.currentTimeMillis();
                        // The songs come from a flatbuffer raw resource rather than JSON. The
                        // logged time covers only the read and copy, not the save that follows.
                        ArrayList<Song> songList = readSongsFromRaw(R.raw.hmr_otg_songs);
                        long duration = System.currentTimeMillis() - oldTime;
                        Log.e("AppDataManager", "read hmr_otg_songs flatbuffer cost time: " + duration);
                        return saveSongs(songList);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isPlaybackReady() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.create();
        // Loads the bundled songs when album 6392 has no stored songs or the daily bread flag is
        // unset.
        return mDbHelper.isAlbumEmpty(6392L)
                .flatMap(isDone -> {
                    if (isDone || !mPreferencesHelper.getUpdateDailyBreadVerseJson()) {
                        long oldTime = System.currentTimeMillis();
                        ArrayList<Song> songList = readSongsFromRaw(R.raw.hmrotg_daily_bread);
                        long duration = System.currentTimeMillis() - oldTime;
                        Log.e("AppDataManager", "read hmr_otg_songs flatbuffer cost time: " + duration);
                        // The daily bread flag is set before the songs are saved. A failed save
                        // therefore does not bring the reload back on later calls unless album
                        // 6392 still has no stored songs.
                        mPreferencesHelper.setUpdateDailyBreadVerseJson(true);
                        return saveSongs(songList);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isUpdateAvailable() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds artists when artist 203 is not stored or the artist flag is unset.
        return mDbHelper.hasArtist(203)
                .flatMap(isDone -> {
                    if (!isDone || !mPreferencesHelper.getUpdateArtistJson()) {
                        ParameterizedType artistListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, Artist.class);
                        List<Artist> artists = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/artist.json"), artistListType);
                        // The artist flag is set before saveArtists runs, so later calls skip the
                        // reseed once artist 203 is stored, whatever this save emits.
                        mPreferencesHelper.setUpdateArtistJson(true);
                        return saveArtists(artists);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Same flow as isServerReachable, with the fourth bundled song part and album 1066 as the
     * marker.
     */
    @Override
    public Observable<Boolean> isNetworkAvailable() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.create();
        // Loads the fourth bundled song part only when album 1066 has no stored songs.
        return mDbHelper.isAlbumEmpty(1066L)
                .flatMap(isDone -> {
                    if (isDone) {
                        long oldTime = System.currentTimeMillis();
                        ArrayList<Song> songList = readSongsFromRaw(R.raw.all_album_songs_part_4);
                        long duration = System.currentTimeMillis() - oldTime;
                        Log.e("AppDataManager", "read flatbuffer cost time: " + duration);
                        return saveSongs(songList);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isOffline() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.create();
        // Only checks album 1165. The chain always ends with false, whatever the check reports.
        return mDbHelper.isAlbumEmpty(1165L)
                .flatMap(isDone -> {
                    return Observable.just(false);
                });
    }

    /**
     * Parses the full verse list from the JSON asset and saves it in one batch only when
     * isDatabaseEmpty emits true; otherwise it emits false.
     */
    @Override
    public Observable<Boolean> isDataLoaded() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        return mDbHelper.isDatabaseEmpty()
                .flatMap(isDone -> {
                    if (isDone) {
                        ParameterizedType bibleVerseListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, BibleVerse.class);
                        List<BibleVerse> bibleVerses = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible/verse.json"), bibleVerseListType);
                        return saveBibleVerses(bibleVerses);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isDownloadPaused() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.create();
        // Only checks album 6385. The chain always ends with false.
        return mDbHelper.isAlbumEmpty(6385L)
                .flatMap(isDone -> {
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isMigrationDone() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.create();
        // Only checks album 1065. The chain always ends with false.
        return mDbHelper.isAlbumEmpty(1065L)
                .flatMap(isDone -> {
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> isMigrationDone2() {
        // For every server album with no songs stored locally, the album and its songs are saved.
        // Their return values are ignored. Albums with stored songs are skipped.
        // The chain ends with true even when the result list is empty.
        return mApiHelper.getServerAlbumSongs()
                .flatMap(response -> {
                    for (ServerAlbumSongsResponse.ResultsEntity album : response.getResults()) {
                        // These synchronous database calls run on whichever thread delivers the
                        // API response, so that thread is held for the whole loop over albums.
                        if (mDbHelper.isAlbumEmptySync(album.getAlbum().getId())) {
                            mDbHelper.saveAlbumSync(album.getAlbum());
                            mDbHelper.saveSongsSync(album.getSongs());
                        }
                    }
                    return Observable.just(true);
                });
    }

    @Override
    public Boolean isAlbumSaved(long albumId) {
        return mDbHelper.isAlbumEmptySync(albumId);
    }

    /**
     * Writes each value to preferences in a fixed order, then saveUserSession puts both user id
     * and token on the protected API header. The token reaches the header twice, first through
     * setAccessToken and then here.
     */
    @Override
    public void updateLoginState(String accessToken, Long userId, LoggedInMode loggedInMode, String userName, String email, String profilePicUrl) {
        setAccessToken(accessToken);
        setCurrentUserId(userId);
        setLoggedInMode(loggedInMode);
        setCurrentUserName(userName);
        setCurrentUserEmail(email);
        setCurrentUserProfilePicUrl(profilePicUrl);
        saveUserSession(userId, accessToken);
    }

    /**
     * Writes only to the protected API header, not to preferences, so these values are not stored
     * by this call alone.
     */
    public void saveUserSession(Long userId, String accessToken) {
        mApiHelper.getApiHeader().getProtectedApiHeader().setUserId(userId);
        mApiHelper.getApiHeader().getProtectedApiHeader().setAccessToken(accessToken);
    }

    /**
     * Passes null for every user field together with the logged-out mode. Preferences and the API
     * header both end up without a user id or token.
     */
    @Override
    public void clearSession() {
        updateLoginState(null, null, LoggedInMode.LOGGED_IN_MODE_LOGGED_OUT, null,
                null, null);
    }

    @Override
    public void setCurrentUserId(Long userId) {
        mPreferencesHelper.setCurrentUserId(userId);
    }

    /**
     * Preference and header are updated together, so requests built after this call carry the new
     * token.
     */
    @Override
    public void setAccessToken(String accessToken) {
        mPreferencesHelper.setAccessToken(accessToken);
        mApiHelper.getApiHeader().getProtectedApiHeader().setAccessToken(accessToken);
    }

    @Override
    public void setCurrentUserName(String userName) {
        mPreferencesHelper.setCurrentUserName(userName);
    }

    @Override
    public void setCurrentUserEmail(String email) {
        mPreferencesHelper.setCurrentUserEmail(email);
    }

    @Override
    public void setPlaySpeed(float speed) {
        mPreferencesHelper.setPlaySpeed(speed);
    }

    @Override
    public float getPlaySpeed() {
        return mPreferencesHelper.getPlaySpeed();
    }

    @Override
    public Observable<Boolean> saveAlbums(final List<Album> albums) {
        return mDbHelper.saveAlbums(albums);
    }

    @Override
    public Observable<Boolean> deleteSongsOfCategory(int albumId) {
        return mDbHelper.hasAlbum(albumId);
    }

    @Override
    public Observable<Boolean> saveBibleVerses(final List<BibleVerse> bibleVerses) {
        return mDbHelper.saveBibleVerses(bibleVerses);
    }

    @Override
    public Observable<Boolean> saveBibleBooks(List<BibleBook> bibleBooks) {
        return mDbHelper.saveBibleBooks(bibleBooks);
    }

    @Override
    public Observable<Boolean> saveGoldenBibleCategories(List<GoldenBibleCategory> goldenBibleCategories) {
        return mDbHelper.saveGoldenBibleCategories(goldenBibleCategories);
    }

    @Override
    public int getBibleLastReadLanguageMode() {
        return mPreferencesHelper.getBibleLastReadLanguageMode();
    }

    @Override
    public Observable<Boolean> saveGoldenVerses(List<GoldenBibleVerse> goldenBibleVerses) {
        return mDbHelper.saveGoldenVerses(goldenBibleVerses);
    }

    @Override
    public Observable<Boolean> deleteGoldenVerse(int artistCategoryId) {
        return mDbHelper.hasArtistCategory(artistCategoryId);
    }

    @Override
    public Observable<Boolean> deleteBibleBook(int goldenBibleCategoryId) {
        return mDbHelper.hasGoldenBibleCategory(goldenBibleCategoryId);
    }

    @Override
    public Observable<Boolean> deleteChapter(int artistId) {
        return mDbHelper.hasArtist(artistId);
    }

    @Override
    public Observable<Chapter> getChapterById(long chapterId) {
        return mDbHelper.getChapterById(chapterId);
    }

    @Override
    public Observable<Boolean> saveBibleChapters(List<BibleChapter> bibleChapters) {
        return mDbHelper.saveBibleChapters(bibleChapters);
    }

    @Override
    public void setBibleLastReadLanguageMode(int mode) {
        mPreferencesHelper.setBibleLastReadLanguageMode(mode);
    }

    @Override
    public Long getCurrentUserId() {
        return mPreferencesHelper.getCurrentUserId();
    }

    @Override
    public String getAccessToken() {
        return mPreferencesHelper.getAccessToken();
    }

    @Override
    public String getCurrentUserName() {
        return mPreferencesHelper.getCurrentUserName();
    }

    @Override
    public String getCurrentUserEmail() {
        return mPreferencesHelper.getCurrentUserEmail();
    }

    @Override
    public String getCurrentUserProfilePicUrl() {
        return mPreferencesHelper.getCurrentUserProfilePicUrl();
    }

    @Override
    public void setCurrentUserProfilePicUrl(String profilePicUrl) {
        mPreferencesHelper.setCurrentUserProfilePicUrl(profilePicUrl);
    }

    @Override
    public void setParseServerAlbumEditorChoice(String parseServerAlbumEditorChoice) {
        mPreferencesHelper.setParseServerAlbumEditorChoice(parseServerAlbumEditorChoice);
    }

    @Override
    public void setParseServerAlbumHot(String parseServerAlbumHot) {
        mPreferencesHelper.setParseServerAlbumHot(parseServerAlbumHot);
    }

    @Override
    public ApiHeader getApiHeader() {
        return mApiHelper.getApiHeader();
    }

    @Override
    public void setUpdateArtistJson(Boolean value) {
        mPreferencesHelper.setUpdateArtistJson(value);
    }

    @Override
    public Boolean getUpdateArtistJson() {
        return mPreferencesHelper.getUpdateArtistJson();
    }

    @Override
    public Observable<Song> getSongById(long songId) {
        return mDbHelper.getSongById(songId);
    }

    @Override
    public Observable<MockResponse> getMockResponse() {
        return mApiHelper.getMockResponse();
    }

    @Override
    public Observable<Song> getSongForDate(Artist artist, String date) {
        return mApiHelper.getSongForDate(artist, date);
    }

    @Override
    public Observable<List<Song>> getSongsForDate(Artist artist, String date) {
        return mApiHelper.getArtistSongs(artist, date);
    }

    @Override
    public Observable<ServerAlbumSongsResponse> getServerAlbumSongs() {
        return mApiHelper.getServerAlbumSongs();
    }

    @Override
    public Observable<ServerAlbumHotResponse> getServerAlbumEditorChoice() {
        return mApiHelper.getServerAlbumEditorChoice();
    }

    @Override
    public Observable<ServerAlbumHotResponse> getServerAlbumHot() {
        return mApiHelper.getServerAlbumHot();
    }

    @Override
    public Observable<List<Song>> getAlbumSongs(int albumId) {
        return mApiHelper.getAlbumSongs(albumId);
    }

    @Override
    public String getParseServerAlbumHot() {
        return mPreferencesHelper.getParseServerAlbumHot();
    }

    @Override
    public Observable<ApiResponse> doUpdateRequest(UpdateRequest updateRequest) {
        return mApiHelper.doUpdateRequest(updateRequest);
    }

    @Override
    public Observable<Boolean> getBibleBookById(int bibleBookId) {
        return mDbHelper.hasAlbumCategory(bibleBookId);
    }

    @Override
    public Observable<List<Chapter>> getChaptersOfBook(Book book) {
        return mDbHelper.getChaptersOfBook(book);
    }

    @Override
    public Observable<List<Chapter>> getChapterListOfBook(Book book) {
        return mDbHelper.getChaptersByBook(book);
    }

    @Override
    public Observable<Boolean> saveBook(Book book) {
        return mDbHelper.saveBook(book);
    }

    @Override
    public Observable<Boolean> saveChapter(Chapter chapter) {
        return mDbHelper.saveChapter(chapter);
    }

    @Override
    public Observable<Boolean> saveChapters(List<Chapter> chapters) {
        return mDbHelper.saveChapters(chapters);
    }

    @Override
    public Observable<List<BibleBook>> getBibleBooks(boolean isOld) {
        return mDbHelper.getBibleBooks(isOld);
    }

    @Override
    public Observable<Boolean> seedBibleBooks() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Books are loaded only when no Bible book is stored yet.
        return mDbHelper.hasNoBibleBooks()
                .flatMap(isDone -> {
                    if (isDone) {
                        ParameterizedType bibleBookListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, BibleBook.class);
                        List<BibleBook> bibleBooks = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/bible/book.json"), bibleBookListType);
                        return saveBibleBooks(bibleBooks);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<Boolean> seedArtistCategories() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // Seeds artist categories only when artist category 101 is not stored yet.
        return mDbHelper.hasArtistCategory(101)
                .flatMap(isDone -> {
                    if (!isDone) {
                        ParameterizedType artistCategoryListType = $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, ArtistCategory.class);
                        List<ArtistCategory> artistCategories = gson.fromJson(AssetUtils.readAssetText(mContext, "seed/artistCategory.json"), artistCategoryListType);
                        return saveArtistCategories(artistCategories);
                    }
                    return Observable.just(false);
                });
    }

    @Override
    public Observable<DownloadableItem> getDownloadableItem(long downId) {
        return mDbHelper.getDownloadableItem(downId);
    }

    @Override
    public Observable<List<DownloadableItem>> getDownloadableItems() {
        return mDbHelper.getDownloadableItems();
    }

    @Override
    public Observable<List<DownloadableItem>> getDownloadableItemsAll() {
        return mDbHelper.getDownloadableItemsAll();
    }

    @Override
    public void saveDownloadableItems(List<DownloadableItem> downloadableItems) {
        mDbHelper.saveDownloadableItems(downloadableItems);
    }

    /**
     * Works in two steps. First, items marked in progress are refreshed from the DownloadManager
     * and saved in one batch. Then that list is dropped and the full list from
     * getDownloadableItemsAll is emitted. A status other than the two checked leaves an item as it
     * was, but it is still saved.
     */
    @Override
    public Observable<List<DownloadableItem>> syncDownloadableItems(DownloadManager downloadManager) {
        return mDbHelper.getDownloadableItems().flatMap(
                downloadableItems -> {
                    List<DownloadableItem> inProgressItems = new ArrayList<>();
                    for (DownloadableItem downloadableItem : downloadableItems) {
                        if (downloadableItem.getDownloadingStatus() == DownloadingStatus.IN_PROGRESS) {
                            // 8 = download successful, 16 = download failed
                            if (8 == downloadManager.getDownloadStatus(downloadableItem.getDownloadId())) {
                                downloadableItem.setDownloadingStatus(DownloadingStatus.DOWNLOADED);
                            } else if (16 == downloadManager.getDownloadStatus(downloadableItem.getDownloadId())) {
                                downloadableItem.setDownloadingStatus(DownloadingStatus.NOT_DOWNLOADED);
                            }
                            // Every in-progress item is collected here, changed or not, so each
                            // one is written back by the batch save.
                            inProgressItems.add(downloadableItem);
                        }
                    }
                    if (inProgressItems.size() > 0) {
                        saveDownloadableItems(inProgressItems);
                    }
                    // The next step ignores this value; it only carries the chain on to the full
                    // read, which is issued after the batch save call.
                    return Observable.just(downloadableItems);
                })
                .flatMap(downloadableItems -> {
                    return mDbHelper.getDownloadableItemsAll();
                });
    }

    @Override
    public Observable<Boolean> saveDownloadableItem(DownloadableItem downloadableItem) {
        return mDbHelper.saveDownloadableItem(downloadableItem);
    }

    @Override
    public Boolean isSongListSaved(List<Song> songs) {
        return mDbHelper.saveSongsSync(songs);
    }

    /**
     * Each list the database emits for the album goes through prepareSongs, so statuses are
     * reconciled before the caller sees the songs.
     */
    @Override
    public Observable<List<Song>> getSongsForDownload(DownloadManager downloadManager, Album album) {
        return mDbHelper.getSongsOfAlbum(album).flatMap(song -> {
            return prepareSongs(song, downloadManager);
        });
    }

    /**
     * Only the list half of the pair is reconciled; the single song in the first half is emitted
     * as stored.
     */
    @Override
    public Observable<Pair<Song, List<Song>>> getSongPairForAlbum(DownloadManager downloadManager, Album album) {
        return mDbHelper.getSongsAndAlbum(album).flatMap(songListPair -> {
            updateDownloadStatus(songListPair.second, downloadManager);
            return Observable.just(songListPair);
        });
    }

    @Override
    public Boolean isSongSaved(Album album) {
        return mDbHelper.saveAlbumSync(album);
    }


    @Override
    public Observable<List<Song>> getSongsByQuery(DownloadManager downloadManager, String query) {
        return mDbHelper.searchSongs(query).flatMap(song -> {
            return prepareSongs(song, downloadManager);
        });
    }

    @Override
    public Observable<Boolean> deleteAlbum(long albumId) {
        return mDbHelper.isAlbumEmpty(albumId);
    }

    @Override
    public Observable<List<Song>> getSongsOfAlbum(Album album) {
        return mDbHelper.getSongsOfAlbum(album);
    }

    @Override
    public Observable<Boolean> deleteSong(Song song) {
        return mDbHelper.saveSongWithDownloadableItem(song);
    }

    @Override
    public Observable<Boolean> saveSong(Song song) {
        return mDbHelper.saveSong(song);
    }

    @Override
    public Observable<Song> getSongByPosition(int type, int bookId, int chapterId) {
        // The argument order differs from the database call: type moves from first to last.
        return mDbHelper.getSongByPosition(bookId, chapterId, type);
    }

    // Builds the song of a radio artist from a date-like id such as "vo20180101"
    public Observable<Song> createArtistSongs(Artist artist, String songId) {
        // The body runs on each subscription inside fromCallable. A songId shorter than two
        // characters, or one whose tail is not an int, makes the observable emit an error instead
        // of throwing here.
        return Observable.fromCallable(new Callable<Song>() {
            @Override
            public Song call() {
                Song song = new Song();
                // The id is the artist id times one million plus the numeric tail. For artist 1001
                // and "vo20180101" that gives 1001000000 + 20180101 = 1021180101.
                song.setId(artist.getId() * 1000000L + Integer.parseInt(songId.substring(2)));

                // The path is a fixed stream prefix, then the tail of songId, then .mp3, so
                // "vo20180101" gives a path ending in vof20180101.mp3.
                song.setPath("http://media.febcchinese.org/streaming/vof/vof" + songId.substring(2) + ".mp3");
                song.setArtistId(artist.getId());
                song.setArtistName(artist.getName());
                // Duration and size are fixed values, not read from the stream, and setTime keeps
                // the full songId, prefix included.
                song.setDuration(3500L);
                song.setSize("26M");
                song.setTime(songId);
                return song;
            }
        });
    }

    @Override
    public Observable<List<Song>> getSongsByArtistAndName(Artist artist, String songId) {
        // For artist 1001 the song is built locally from songId. Any other artist's song is
        // fetched from the API. Either song is then stored with its download item, and the
        // artist's full song list is read back from the database.
        if (artist.getId() == 1001) {
            return createArtistSongs(artist, songId)
                    .flatMap(song -> {
                        // The Boolean from this save is not checked; the next step reads the
                        // artist's songs back whatever value it emits.
                        return mDbHelper.saveSongWithDownloadableItem(song);
                    }).flatMap(isDone -> {
                        return mDbHelper.getSongsByArtist(artist);
                    });
        } else {
            return mApiHelper.getSongForDate(artist, songId)
                    .flatMap(song -> {
                        return mDbHelper.saveSongWithDownloadableItem(song);
                    })
                    .flatMap(isDone -> {
                        return mDbHelper.getSongsByArtist(artist);
                    });
        }
    }

    @Override
    public Observable<List<Song>> getSongsByArtist(Artist artist) {
        return mDbHelper.getSongsByArtist(artist);
    }

    @Override
    public Observable<List<Song>> getSongsByArtistForDownload(DownloadManager downloadManager, Artist artist) {
        return mDbHelper.getSongsByArtist(artist)
                .flatMap(song -> {
                    return prepareSongs(song, downloadManager);
                });
    }

    /**
     * Artist 1001 follows the same local build as getSongsByArtistAndName, with albumId used as
     * the song id string. Other artists fetch a whole list from the API, pass it through
     * filterSongs and save what remains. The emitted list is then read back from the database, not
     * taken from the response.
     */
    @Override
    public Observable<List<Song>> getArtistSongs(Artist artist, String albumId) {
        if (artist.getId() == 1001) {
            return createArtistSongs(artist, albumId)
                    .flatMap(song -> {
                        return mDbHelper.saveSongWithDownloadableItem(song);
                    }).flatMap(isDone -> {
                        return mDbHelper.getSongsByArtist(artist);
                    });
        } else {
            // The save's Boolean is ignored by the last step, which always reads the artist's
            // stored songs.
            return mApiHelper.getArtistSongs(artist, albumId)
                    .flatMap(songs -> {
                        return mDbHelper.filterSongs(songs);
                    })
                    .flatMap(songs -> {
                        return mDbHelper.saveSongs(songs);
                    })
                    .flatMap(isDone -> {
                        return mDbHelper.getSongsByArtist(artist);
                    });
        }
    }

    @Override
    public Observable<List<Song>> filterSongs(List<Song> songs) {
        return mDbHelper.filterSongs(songs);
    }

    @Override
    public Observable<Boolean> saveSongs(final List<Song> songs) {
        return mDbHelper.saveSongs(songs);
    }

    @Override
    public Observable<Boolean> saveSongList(List<Song> songList) {
        return mDbHelper.saveSongList(songList);
    }

    @Override
    public Observable<Boolean> clearSongs() {
        return mDbHelper.hasNoBibleChapters();
    }

    @Override
    public Observable<List<Song>> searchSongs(String query) {
        return mDbHelper.searchSongs(query);
    }

    /**
     * Each result entity is serialised to JSON and written to the same hot-album preference. After
     * the loop only the last entity's JSON remains, and an empty result leaves the preference
     * untouched. The chain emits true in both cases.
     */
    @Override
    public Observable<Boolean> isSubscriptionActive() {
        return mApiHelper.getServerAlbumHot()
                .flatMap(subscriptionJson -> {

                    // A new Gson is created for every entity in the loop; only the second toJson
                    // result is kept and stored.
                    for (ServerAlbumHotResponse.ResultsEntity album : subscriptionJson.getResults()) {
                        Gson gson = new Gson();
                        $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, ServerAlbumHotResponse.ResultsEntity.class);
                        gson.toJson(album);
                        String newJson = gson.toJson(album);
                        mPreferencesHelper.setParseServerAlbumHot(newJson);
                    }
                    return Observable.just(true);
                });
    }

    /**
     * Works like isSubscriptionActive but writes the editor choice preference: the last entity's
     * JSON wins, an empty result changes nothing, and true is emitted.
     */
    @Override
    public Observable<Boolean> syncServerAlbumEditorChoice() {
        return mApiHelper.getServerAlbumEditorChoice()
                .flatMap(editorChoiceJson -> {
                    for (ServerAlbumHotResponse.ResultsEntity album : editorChoiceJson.getResults()) {
                        Gson gson = new Gson();
                        $Gson$Types.newParameterizedTypeWithOwner(null,
                                List.class, ServerAlbumHotResponse.ResultsEntity.class);
                        gson.toJson(album);
                        String newJson = gson.toJson(album);
                        mPreferencesHelper.setParseServerAlbumEditorChoice(newJson);
                    }
                    return Observable.just(true);
                });
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesAll() {
        return mDbHelper.getAlbumCategoriesAll();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesAll2() {
        return mDbHelper.getAlbumCategoriesAll2();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesPopular() {
        return mDbHelper.getAlbumCategoriesPopular();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesTop() {
        return mDbHelper.getAlbumCategoriesTop();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesNew() {
        return mDbHelper.getAlbumCategoriesNew();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesCurrent() {
        return mDbHelper.getAlbumCategoriesCurrent();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesList() {
        return mDbHelper.getAlbumCategoriesList();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesRecent() {
        return mDbHelper.getAlbumCategoriesRecent();
    }

    @Override
    public void setLoggedInMode(LoggedInMode mode) {
        mPreferencesHelper.setLoggedInMode(mode);
    }

    @Override
    public Observable<Boolean> saveAlbum(final Album album) {
        return mDbHelper.saveAlbum(album);
    }

    @Override
    public Observable<Boolean> deleteArtist(Artist artist) {
        return mDbHelper.saveArtist(artist);
    }

    @Override
    public Observable<ApiResponse> doSubmitRequest(SubmitRequest submitRequest) {
        return mApiHelper.doSubmitRequest(submitRequest);
    }

    @Override
    public Observable<ApiResponse> doPostRequest(PostRequest postRequest) {
        return mApiHelper.doPostRequest(postRequest);
    }

    @Override
    public Observable<List<Song>> getDailyJson(int position) {
        return mApiHelper.getDailyJson(position);
    }

    @Override
    public int getTongXingSource() {
        return mPreferencesHelper.getTongXingSource();
    }

    @Override
    public void setTongXingSource(int tongXingSource) {
        mPreferencesHelper.setTongXingSource(tongXingSource);
    }

    @Override
    public Observable<MicroserviceTongXingInfo2Response> getTongXingInfo() {
        return mApiHelper.getTongXingInfo();
    }

    @Override
    public void setMobLinkSongId(String value) {
        mPreferencesHelper.setMobLinkSongId(value);
    }

    @Override
    public String getMobLinkSongId() {
        return mPreferencesHelper.getMobLinkSongId();
    }

    @Override
    public Observable<List<Album>> getAlbumsByCategory(int categoryId) {
        return mDbHelper.getAlbumsByCategory(categoryId);
    }

    @Override
    public Observable<List<Artist>> getAllArtists() {
        return mDbHelper.getAllArtists();
    }


    @Override
    public Observable<List<Album>> getAlbumsByName(String name) {
        return mDbHelper.getAlbumsByName(name);
    }

    @Override
    public Observable<List<Album>> getAllAlbums() {
        return mDbHelper.getAllAlbums();
    }

    @Override
    public Observable<List<Song>> getAllSongs() {
        return mDbHelper.getAllSongs();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesByType() {
        return mDbHelper.getAlbumCategoriesByType();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesGrouped() {
        return mDbHelper.getAlbumCategoriesGrouped();
    }

    @Override
    public Observable<List<BookCategory>> getBookCategories() {
        return mDbHelper.getBookCategories();
    }

    @Override
    public Observable<List<AlbumCategory>> getAlbumCategoriesByGenre() {
        return mDbHelper.getAlbumCategoriesByGenre();
    }

    @Override
    public Observable<Boolean> saveAlbumCategories(List<AlbumCategory> albumCategories) {
        return mDbHelper.saveAlbumCategories(albumCategories);
    }

    @Override
    public Observable<Boolean> saveArtists(List<Artist> artists) {
        return mDbHelper.saveArtists(artists);
    }

    @Override
    public Observable<Boolean> clearAllTables() {
        return mDbHelper.clearGoldenVerses();
    }

    @Override
    public Observable<Boolean> clearBibleData() {
        return mDbHelper.hasNoBibleBooks();
    }

    @Override
    public Observable<Boolean> hasItem(long id) {
        return mDbHelper.hasSong(id);
    }

    @Override
    public Observable<List<SearchHistory>> getSearchHistories() {
        return mDbHelper.getSearchHistories();
    }

    @Override
    public Observable<List<Chapter>> getBookChapters(int bookId) {
        return mApiHelper.getBookChapters(bookId);
    }

    @Override
    public Observable<List<BibleVerse>> getBibleVersesByChapter(int bibleChapterId) {
        return mDbHelper.getBibleVersesByChapter(bibleChapterId);
    }

    @Override
    public Observable<List<BibleVerse>> getBibleVerseRange(int chapterId, int bibleVerseId) {
        return mDbHelper.getBibleVerseRange(chapterId, bibleVerseId);
    }

    @Override
    public Observable<List<Pair<Song, Artist>>> searchSongsAndArtists(String query) {

        return mDbHelper.searchSongsAndArtists(query);
    }

    @Override
    public Observable<Pair<List<Song>, Artist>> getSongsWithArtist(long artistId) {
        return mDbHelper.getSongsWithArtist(artistId);
    }

    @Override
    public Observable<Pair<List<Song>, Album>> getAlbumWithSongs(long albumId) {
        return mDbHelper.getSongsWithAlbum(albumId);
    }

    @Override
    public Observable<Pair<List<GoldenBibleVerse>, Song>> getGoldenVerseWithSong(long songId) {
        return mDbHelper.getGoldenVerseWithSong(songId);
    }

    @Override
    public Observable<List<Album>> getAllAlbumsList() {
        return mDbHelper.getStaredAlbums();
    }

    @Override
    public Observable<List<Album>> getAlbumsByYear(int year) {
        return mDbHelper.getAlbumsByYear(year);
    }

    @Override
    public Observable<List<Album>> searchAlbumsByName(String name) {
        return mDbHelper.getAlbumsFromJson(name);
    }

    @Override
    public Observable<Boolean> saveArtistCategories(List<ArtistCategory> artistCategories) {
        return mDbHelper.saveArtistCategories(artistCategories);
    }

    @Override
    public Observable<Pair<Song, List<Song>>> getSongsAndAlbum(Album album) {
        return mDbHelper.getSongsAndAlbum(album);
    }

    @Override
    public Observable<LibraryCache> getLibraryCache(String id, String url) {
        return mDbHelper.getLibraryCache(id, url);
    }

    @Override
    public Observable<Pair<Pair<List<Artist>, List<Album>>, List<Song>>> searchArtistsAlbumsSongs(String query) {
        return mDbHelper.searchArtistsAlbumsSongs(query);
    }

    @Override
    public Observable<List<Artist>> getArtists() {
        return mDbHelper.getStaredArtists();
    }

    @Override
    public int getLastPlayedSongIndex() {
        return mPreferencesHelper.getPlayingSongs();
    }

    /**
     * Uses the same status check as updateDownloadStatus, but for one item looked up by id. The
     * item is saved even when the status matched neither value, and the Boolean from that save is
     * emitted.
     */
    @Override
    public Observable<Boolean> setDownloadProgress(DownloadManager downloadManager, int downId) {
        return mDbHelper.getDownloadableItem(downId).flatMap(item -> {
            // 8 = download successful, 16 = download failed
            if (8 == downloadManager.getDownloadStatus(downId)) {
                item.setDownloadingStatus(DownloadingStatus.DOWNLOADED);
            } else if (16 == downloadManager.getDownloadStatus(downId)) {
                item.setDownloadingStatus(DownloadingStatus.NOT_DOWNLOADED);
            }
            return mDbHelper.saveDownloadableItem(item);
        });
    }

    /**
     * Maps the album's songs, in stored order, to queue items whose ids are their positions: 0 for
     * the first song, 1 for the next, and so on. The ARTIST key receives the song's album title,
     * not an artist name.
     */
    @Override
    public Observable<List<MediaSessionCompat.QueueItem>> getAlbumQueue(long albumId) {
        return mDbHelper.getSongsWithAlbum(albumId).map(songsAlbumPair -> {
            List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
            int index = 0;
            for (Song song : songsAlbumPair.first) {
                // The artist is the same for every song, since it comes from the album half of the
                // pair. Large art is preferred; when it is empty, medium art is used, and a
                // missing artist leaves only the image base as the art URI.
                Artist artist = songsAlbumPair.second.getArtist();
                String artPath = artist != null
                        ? !TextUtils.isEmpty(artist.getArtLarge()) ? artist.getArtLarge() : artist.getArtMedium()
                        : "";
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                // The empty-string prefix turns the id and album name into strings, so a null
                // album name becomes the text "null".
                builder.putString("android.media.metadata.MEDIA_ID", "" + song.getId());
                builder.putString("android.media.metadata.ALBUM", "" + song.getAlbumName());
                builder.putString("android.media.metadata.ARTIST", "" + song.getAlbumtitle());
                // Metadata durations are in milliseconds, so the stored value is multiplied by
                // 1000: a stored 240 becomes 240000.
                builder.putLong("android.media.metadata.DURATION", song.getDuration() * 1000L);
                builder.putString("android.media.metadata.ALBUM_ART_URI", "http://media-host.example/img/" + artPath);
                builder.putString("android.media.metadata.TITLE", song.getTitle());
                builder.putString("android.media.metadata.ART_URI", song.getPath());
                MediaMetadataCompat metadata = builder.build();
                queueItems.add(new MediaSessionCompat.QueueItem(metadata.getDescription(), index));
                index++;
            }
            return queueItems;
        });
    }

    /**
     * Same structure as the album queue, but the art comes from the artist half of the pair, which
     * must not be null. The ARTIST text comes from SongTextFormatter.
     */
    @Override
    public Observable<List<MediaSessionCompat.QueueItem>> getArtistQueue(long artistId) {
        return mDbHelper.getSongsWithArtist(artistId).map(songsArtistPair -> {
            List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
            int index = 0;
            for (Song song : songsArtistPair.first) {
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString("android.media.metadata.MEDIA_ID", "" + song.getId());
                builder.putString("android.media.metadata.ALBUM", "" + song.getAlbumName());
                builder.putString("android.media.metadata.ARTIST", SongTextFormatter.format(song));
                builder.putLong("android.media.metadata.DURATION", song.getDuration() * 1000L);
                builder.putString("android.media.metadata.ALBUM_ART_URI", "http://media-host.example/img/"
                        + (!TextUtils.isEmpty(songsArtistPair.second.getArtLarge())
                        ? songsArtistPair.second.getArtLarge() : songsArtistPair.second.getArtMedium()));
                builder.putString("android.media.metadata.TITLE", song.getTitle());
                builder.putString("android.media.metadata.ART_URI", song.getPath());
                MediaMetadataCompat metadata = builder.build();
                queueItems.add(new MediaSessionCompat.QueueItem(metadata.getDescription(), index));
                index++;
            }
            return queueItems;
        });
    }

    /**
     * Builds one queue item per search hit, in result order, with ids 0, 1, 2 and so on. Every
     * pair must carry a non-null artist, because its art is read without a check.
     */
    @Override
    public Observable<List<MediaSessionCompat.QueueItem>> searchQueue(String query) {
        return mDbHelper.searchSongsAndArtists(query).map(songArtistPairs -> {
            List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
            int index = 0;
            for (Pair<Song, Artist> songArtistPair : songArtistPairs) {
                Song song = songArtistPair.first;
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString("android.media.metadata.MEDIA_ID", "" + song.getId());
                builder.putString("android.media.metadata.ALBUM", "" + song.getAlbumName());
                builder.putString("android.media.metadata.ARTIST", SongTextFormatter.format(song));
                builder.putLong("android.media.metadata.DURATION", song.getDuration() * 1000L);
                builder.putString("android.media.metadata.ALBUM_ART_URI", "http://media-host.example/img/"
                        + (!TextUtils.isEmpty(songArtistPair.second.getArtLarge())
                        ? songArtistPair.second.getArtLarge() : songArtistPair.second.getArtMedium()));
                builder.putString("android.media.metadata.TITLE", song.getTitle());
                builder.putString("android.media.metadata.ART_URI", song.getPath());
                MediaMetadataCompat metadata = builder.build();
                queueItems.add(new MediaSessionCompat.QueueItem(metadata.getDescription(), index));
                index++;
            }
            return queueItems;
        });
    }

    /**
     * Songs with an album get the album title, the art of the album's artist and the album name as
     * the fallback title. Songs without an album use the artist name as ALBUM, their own artist's
     * art and formatted text as the fallback title. ART_URI is empty in both branches.
     */
    @Override
    public Observable<MediaMetadataCompat> getSongMetadata(long songId) {
        return mDbHelper.getSongById(songId).map(song -> {
            // Which branch runs is decided only by whether the song has an album object, not by
            // its album id fields.
            if (song.getAlbum() != null) {
                Artist artist = song.getAlbum().getArtist();
                String artPath = artist != null
                        ? !TextUtils.isEmpty(artist.getArtLarge()) ? artist.getArtLarge() : artist.getArtMedium()
                        : "";
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                builder.putString("android.media.metadata.MEDIA_ID", "" + song.getId());
                builder.putString("android.media.metadata.ALBUM", "" + song.getAlbumName());
                builder.putString("android.media.metadata.ARTIST", song.getAlbumtitle());
                builder.putLong("android.media.metadata.DURATION", song.getDuration() * 1000L);
                builder.putString("android.media.metadata.ALBUM_ART_URI", "http://media-host.example/img/" + artPath);
                builder.putString("android.media.metadata.TITLE",
                        TextUtils.isEmpty(song.getTitle()) ? song.getAlbum().getName() : song.getTitle());
                builder.putString("android.media.metadata.ART_URI", "");
                return builder.build();
            }
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString("android.media.metadata.MEDIA_ID", "" + song.getId());
            builder.putString("android.media.metadata.ALBUM", "" + song.getArtistName());
            builder.putString("android.media.metadata.ARTIST", SongTextFormatter.format(song));
            builder.putLong("android.media.metadata.DURATION", song.getDuration() * 1000L);
            // This branch reads song.getArtist() directly, so a song with neither album nor artist
            // object fails the map with an error.
            builder.putString("android.media.metadata.ALBUM_ART_URI", "http://media-host.example/img/"
                    + (!TextUtils.isEmpty(song.getArtist().getArtLarge())
                    ? song.getArtist().getArtLarge() : song.getArtist().getArtMedium()));
            builder.putString("android.media.metadata.TITLE",
                    TextUtils.isEmpty(song.getTitle()) ? SongTextFormatter.format(song) : song.getTitle());
            builder.putString("android.media.metadata.ART_URI", "");
            return builder.build();
        });
    }

    /**
     * Emits a fixed list of thirty keywords in a fixed order. fromCallable builds a new list for
     * each subscriber, so one caller changing its list does not affect another's.
     */
    @Override
    public Observable<List<String>> getSearchKeywords() {
        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> keywords = new ArrayList<>();
                keywords.add("\u513f\u7ae5");
                keywords.add("\u592b\u59bb");
                keywords.add("\u7236\u4eb2");
                keywords.add("\u6bcd\u4eb2");
                keywords.add("\u7236\u6bcd");
                keywords.add("\u5bb6\u5ead");
                keywords.add("\u5a5a\u59fb");
                keywords.add("\u604b\u7231");
                keywords.add("\u7537\u4eba");
                keywords.add("\u5973\u4eba");
                keywords.add("\u9886\u8896");
                keywords.add("\u826f\u9662");
                keywords.add("\u7edd\u5999");
                keywords.add("\u7cbe\u9009");
                keywords.add("\u5065\u5eb7");
                keywords.add("\u5feb\u4e50");
                keywords.add("\u5929\u8def");
                keywords.add("\u65f6\u95f4");
                keywords.add("\u7ea6\u7ff0");
                keywords.add("\u4e66\u9999");
                keywords.add("\u795e\u5b66");
                keywords.add("\u4eb2\u60c5");
                keywords.add("\u5723\u4e50");
                keywords.add("\u5e7f\u64ad");
                keywords.add("\u6559\u4f1a");
                keywords.add("\u5355\u8eab");
                keywords.add("\u7977\u544a");
                keywords.add("\u7075\u547d");
                keywords.add("\u771f\u9053");
                keywords.add("\u4e3b\u65e5");
                return keywords;
            }
        });
    }
}
