/*
 * Declares the remote calls the app's data layer can make, each returning an RxJava Observable:
 * reads of book chapters, songs, albums and other responses, three calls that send a request
 * object and expect an ApiResponse back, and access to the header holder those requests are built
 * with.
 */
package com.mindorks.framework.mvp.data.network;

import com.mindorks.framework.mvp.data.db.model.Artist;
import com.mindorks.framework.mvp.data.db.model.Chapter;
import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.data.network.model.ApiResponse;
import com.mindorks.framework.mvp.data.network.model.MicroserviceTongXingInfo2Response;
import com.mindorks.framework.mvp.data.network.model.MockResponse;
import com.mindorks.framework.mvp.data.network.model.PostRequest;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumHotResponse;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumSongsResponse;
import com.mindorks.framework.mvp.data.network.model.SubmitRequest;
import com.mindorks.framework.mvp.data.network.model.UpdateRequest;

import io.reactivex.Observable;

import java.util.List;

/**
 * Remote data source. Each method builds a new request on every call and returns an Observable for its
 * response.
 */
public interface ApiHelper {

    /**
     * AppApiHelper returns the ApiHeader it was constructed with, which is the same instance its
     * calls take headers from.
     */
    ApiHeader getApiHeader();

    Observable<List<Chapter>> getBookChapters(int bookId);

    Observable<MockResponse> getMockResponse();

    Observable<MicroserviceTongXingInfo2Response> getTongXingInfo();


    Observable<ApiResponse> doPostRequest(PostRequest request);

    Observable<List<Song>> getAlbumSongs(int albumId);

    Observable<List<Song>> getArtistSongs(Artist artist, String isoDate);

    /**
     * In AppApiHelper, isoDate must be eight digits in yyyyMMdd form, because it is both parsed as
     * a date and compared as a number.
     */
    Observable<Song> getSongForDate(Artist artist, String isoDate);

    /**
     * In AppApiHelper the day number goes straight into the file name.
     */
    Observable<List<Song>> getDailyJson(int dayOfYear);

    Observable<ServerAlbumSongsResponse> getServerAlbumSongs();

    Observable<ServerAlbumHotResponse> getServerAlbumHot();

    Observable<ServerAlbumHotResponse> getServerAlbumEditorChoice();


    /**
     * AppApiHelper sends this call and doUpdateRequest with the protected header set, not the
     * public one.
     */
    Observable<ApiResponse> doSubmitRequest(SubmitRequest request);
    Observable<ApiResponse> doUpdateRequest(UpdateRequest request);

}
