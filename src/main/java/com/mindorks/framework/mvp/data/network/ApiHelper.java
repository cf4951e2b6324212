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

import io.reactivex.h;

import java.util.List;

/**
 * Remote data source. Each method builds a new request on every call and returns an h for its
 * response.
 */
public interface ApiHelper {

    /**
     * Returns the header object the instance was built with.
     */
    ApiHeader getApiHeader();

    h<List<Chapter>> getBookChapters(int bookId);

    h<MockResponse> getMockResponse();

    h<MicroserviceTongXingInfo2Response> getTongXingInfo();


    h<ApiResponse> doPostRequest(PostRequest request);

    h<List<Song>> getAlbumSongs(int albumId);

    h<List<Song>> getArtistSongs(Artist artist, String isoDate);

    /**
     * isoDate must be eight digits in yyyyMMdd form. The implementation parses it both as a date
     * and as a long.
     */
    h<Song> getSongForDate(Artist artist, String isoDate);

    /**
     * dayOfYear goes into the file name unchanged.
     */
    h<List<Song>> getDailyJson(int dayOfYear);

    h<ServerAlbumSongsResponse> getServerAlbumSongs();

    h<ServerAlbumHotResponse> getServerAlbumHot();

    h<ServerAlbumHotResponse> getServerAlbumEditorChoice();


    h<ApiResponse> doSubmitRequest(SubmitRequest request);
    h<ApiResponse> doUpdateRequest(UpdateRequest request);

}
