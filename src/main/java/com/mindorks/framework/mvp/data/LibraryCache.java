/*
 * Holds the lists shown on the home screen as one object, so a single emission from
 * getLibraryCache can carry every section at once. Each field is a plain reference with a getter
 * and a setter, and the set and update methods assign in the same way. Nothing is copied or
 * synchronized, and a section stays null until its setter runs.
 */
package com.mindorks.framework.mvp.data;

import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.Artist;
import com.mindorks.framework.mvp.data.db.model.ArtistCategory;
import com.mindorks.framework.mvp.data.db.model.Book;
import com.mindorks.framework.mvp.data.db.model.GoldenBibleVerse;

import java.util.List;

/**
 * The sections of the home screen, filled by LocalDataSource.getLibraryCache. A section that was
 * never set is null.
 */
public class LibraryCache {

    private List<GoldenBibleVerse> mGoldenVerses;
    /**
     * Twelve of these fields share the List<Album> type, so passing a list to the wrong setter
     * compiles and simply fills another section.
     */
    private List<Album> mRecentAlbums;
    private List<Album> mAlbumsByTheme;
    private List<Album> mFeaturedAlbums;
    private List<Album> mNewAlbums;
    private List<Album> mAlbumsByGenre;
    private List<Album> mAlbumsByYear;
    private List<Album> mAlbumsByArtist;
    private List<ArtistCategory> mArtistCategories;
    /**
     * mArtistsByName and mArtists also share a type, with the same risk of swapped setters.
     */
    private List<Artist> mArtistsByName;
    private List<Artist> mArtists;
    private List<Album> mPopularAlbums;
    private List<Album> mTopAlbums;
    private List<Album> mHotAlbums;
    private List<Album> mClassicAlbums;
    private List<Album> mTrendingAlbums;
    private List<Book> mBooks;

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * holder of this cache.
     */
    public List<GoldenBibleVerse> getGoldenVerses() {
        return mGoldenVerses;
    }

    /**
     * Keeps the caller's list, not a copy; passing null clears the section back to unset.
     */
    public void setGoldenVerses(List<GoldenBibleVerse> goldenVerses) {
        mGoldenVerses = goldenVerses;
    }

    public List<Album> getRecentAlbums() {
        return mRecentAlbums;
    }

    public void setRecentAlbums(List<Album> recentAlbums) {
        mRecentAlbums = recentAlbums;
    }

    public List<Album> getAlbumsByTheme() {
        return mAlbumsByTheme;
    }

    /**
     * Assigns exactly like the set methods; the update prefix adds no extra behaviour.
     */
    public void updateAlbumsByTheme(List<Album> albumsByTheme) {
        mAlbumsByTheme = albumsByTheme;
    }

    public List<Album> getFeaturedAlbums() {
        return mFeaturedAlbums;
    }

    public void setFeaturedAlbums(List<Album> featuredAlbums) {
        mFeaturedAlbums = featuredAlbums;
    }

    public List<Album> getNewAlbums() {
        return mNewAlbums;
    }

    public void setNewAlbums(List<Album> newAlbums) {
        mNewAlbums = newAlbums;
    }

    public List<Album> getAlbumsByGenre() {
        return mAlbumsByGenre;
    }

    public void updateAlbumsByGenre(List<Album> albumsByGenre) {
        mAlbumsByGenre = albumsByGenre;
    }

    public List<Album> getAlbumsByYear() {
        return mAlbumsByYear;
    }

    public void updateAlbumsByYear(List<Album> albumsByYear) {
        mAlbumsByYear = albumsByYear;
    }

    public List<Album> getAlbumsByArtist() {
        return mAlbumsByArtist;
    }

    public void updateAlbumsByArtist(List<Album> albumsByArtist) {
        mAlbumsByArtist = albumsByArtist;
    }

    public List<ArtistCategory> getArtistCategories() {
        return mArtistCategories;
    }

    public void updateArtistCategories(List<ArtistCategory> artistCategories) {
        mArtistCategories = artistCategories;
    }

    public List<Artist> getArtistsByName() {
        return mArtistsByName;
    }

    public void updateArtistsByName(List<Artist> artistsByName) {
        mArtistsByName = artistsByName;
    }

    public List<Artist> getArtists() {
        return mArtists;
    }

    public void updateArtists(List<Artist> artists) {
        mArtists = artists;
    }

    /**
     * The sections are independent: setting one leaves all the others unchanged.
     */
    public List<Album> getPopularAlbums() {
        return mPopularAlbums;
    }

    public void setPopularAlbums(List<Album> popularAlbums) {
        mPopularAlbums = popularAlbums;
    }

    public List<Album> getTopAlbums() {
        return mTopAlbums;
    }

    public void setTopAlbums(List<Album> topAlbums) {
        mTopAlbums = topAlbums;
    }

    public List<Album> getHotAlbums() {
        return mHotAlbums;
    }

    public void setHotAlbums(List<Album> hotAlbums) {
        mHotAlbums = hotAlbums;
    }

    public List<Album> getClassicAlbums() {
        return mClassicAlbums;
    }

    public void setClassicAlbums(List<Album> classicAlbums) {
        mClassicAlbums = classicAlbums;
    }

    public List<Album> getTrendingAlbums() {
        return mTrendingAlbums;
    }

    public void setTrendingAlbums(List<Album> trendingAlbums) {
        mTrendingAlbums = trendingAlbums;
    }

    /**
     * Returns null when updateBooks was never called, so callers must check before iterating.
     */
    public List<Book> getBooks() {
        return mBooks;
    }

    /**
     * Like every setter here, stores the reference as given, with no check for null or empty
     * lists.
     */
    public void updateBooks(List<Book> books) {
        mBooks = books;
    }
}
