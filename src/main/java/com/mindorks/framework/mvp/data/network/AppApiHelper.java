/*
 * Turns each remote call into a request built from a fixed address, or from one assembled from the
 * arguments, and returns the builder's result as an RxJava Observable of the declared model type.
 * Plain reads hand the builder the public header set from the shared ApiHeader. The Parse-server
 * album reads hand it a new ParseApiHeader each time. The three calls that take a request object
 * use a second builder type and pass it the protected header set and that object. Only the
 * song-for-date call computes anything beyond joining strings: it derives a year-and-week folder
 * and picks one of two path layouts by date.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppApiHelper implements ApiHelper {

    private ApiHeader mApiHeader;

    /**
     * Every call except getApiHeader and the three Parse-server album reads calls a getter on this
     * header holder, so it must not be null.
     */
    public AppApiHelper(ApiHeader apiHeader) {
        mApiHeader = apiHeader;
    }

    @Override
    public Observable<List<Song>> getAlbumSongs(int albumId) {
        // The album id becomes the file name, so albumId 12 requests 12.json in the album-songs
        // folder; no range check is made.
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("http://media.audio-backend.example/AlbumSongs/" + albumId + ".json");
        requestBuilder.p(mApiHeader.getPublicApiHeader());
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().T(Song.class);
    }

    @Override
    public Observable<ApiResponse> doUpdateRequest(UpdateRequest updateRequest) {
        com.androidnetworking.common.a.k requestBuilder = com.rx2androidnetworking.b.b("https://www.mocky.io/v2/588d15d3100000ae072d2944");
        // Calls that send a request object take the protected header set, where plain reads take
        // the public one.
        requestBuilder.t(mApiHeader.getProtectedApiHeader());
        // The UpdateRequest is handed to the builder as it is; a null request is not checked here.
        requestBuilder.s(updateRequest);
        return ((com.rx2androidnetworking.a.b) requestBuilder).w().U(ApiResponse.class);
    }

    @Override
    public Observable<Song> getSongForDate(Artist artist, String selectedIsoDate) {

        // A parser made per call keeps threads from sharing a SimpleDateFormat, whose state
        // changes during parsing. It is lenient by default, so out-of-range digits roll over
        // instead of failing.
        SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
        // These initial values remain only if parsing fails, and the later paths are then built
        // with the week folder left at its initial value.
        int weekOfYear = 0;
        int year = 0;
        String weekFolder = "";
        try {
            Date date = parser.parse(selectedIsoDate);
            // Calendar.getInstance uses the device's default time zone and locale, so week
            // numbering, including which day starts a week, follows the locale.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Late-December days can fall in week 1, which belongs to the next year: the week's
            // own year is taken, so such a day gives the next year plus "01".
            weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
            year = cal.getWeekYear();
            // year followed by the two-digit week number
            if (weekOfYear < 10) {
                // For example, week 7 of 2017 gives 201707, which keeps the folder at six digits.
                weekFolder = String.valueOf(year) + "0" + String.valueOf(weekOfYear);
            } else {
                // Weeks 10 and up need no padding, so week 23 of 2017 gives 201723.
                weekFolder = String.valueOf(year) + String.valueOf(weekOfYear);
            }
        } catch (ParseException e) {
            // A failed parse is only printed; the method goes on and still builds a request.
            e.printStackTrace();
        }

        // By default the day folder is the artist's short name followed by the date digits; artist
        // must not be null.
        String folderName = artist.getShortName() + selectedIsoDate;
        // These two dates use one shared folder for every artist instead of a folder for each
        // artist.
        if (selectedIsoDate.equals("20170515")) {
            folderName = "all20170515all3";
        } else if (selectedIsoDate.equals("20170520")) {
            folderName = "all20170520all";
        }

        // Eight-digit yyyyMMdd strings sort the same numerically as by date, so this splits at the
        // 16th: 20170515 takes the older layout and 20170520 takes the weekly one. Input that is
        // not digits throws NumberFormatException here.
        if (Long.parseLong(selectedIsoDate) >= Long.parseLong("20170516")) {
            // The weekly layout joins the base path, the week folder, the day folder, a fixed
            // subpath and a file named from the short name and the date.
            com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("https://rawcdn.githack.com/example-user/example-repo" + weekFolder + "/" + folderName + "/node/everyday/" + artist.getShortName() + selectedIsoDate + ".json");
            requestBuilder.p(mApiHeader.getPublicApiHeader());
            return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().U(Song.class);
        } else {
            // Earlier dates use the same path without the week folder.
            com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("https://rawcdn.githack.com/example-user/example-repo/" + folderName + "/node/everyday/" + artist.getShortName() + selectedIsoDate + ".json");
            requestBuilder.p(mApiHeader.getPublicApiHeader());
            return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().U(Song.class);
        }
    }

    @Override
    public ApiHeader getApiHeader() {
        return mApiHeader;
    }

    @Override
    public Observable<List<Song>> getDailyJson(int dayOfYear) {
        // The day number is used directly as the file name, with no check that it falls within a
        // year.
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("http://dailyjson.audio-backend.example/" + dayOfYear + ".json");
        requestBuilder.p(mApiHeader.getPublicApiHeader());
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().T(Song.class);
    }

    @Override
    public Observable<MockResponse> getMockResponse() {
        com.androidnetworking.common.a.k requestBuilder = com.rx2androidnetworking.b.b("http://www.mocky.io/v2/588d161c100000a9072d2946");
        requestBuilder.t(mApiHeader.getPublicApiHeader());
        return ((com.rx2androidnetworking.a.b) requestBuilder).w().U(MockResponse.class);
    }

    @Override
    public Observable<ServerAlbumSongsResponse> getServerAlbumSongs() {
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("https://ps.audio-backend.example/parse/classes/AlbumSongsHmr");
        // A new ParseApiHeader is built on each call instead of being taken from the shared
        // ApiHeader.
        requestBuilder.p(new ParseApiHeader());
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().U(ServerAlbumSongsResponse.class);
    }

    @Override
    public Observable<ServerAlbumHotResponse> getServerAlbumEditorChoice() {
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("https://ps.audio-backend.example/parse/classes/AlbumEditorChoiceHmr");
        requestBuilder.p(new ParseApiHeader());
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().U(ServerAlbumHotResponse.class);
    }

    @Override
    public Observable<List<Chapter>> getBookChapters(int bookId) {
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("http://dl.audio-backend.example/books/" + bookId + ".json");
        requestBuilder.p(mApiHeader.getPublicApiHeader());
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().T(Chapter.class);
    }

    @Override
    public Observable<List<Song>> getArtistSongs(Artist artist, String isoDate) {
        // The file is chosen by the artist's short name alone.
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("http://dailyjson.audio-backend.example/all_" + artist.getShortName() + "_songs.json");
        requestBuilder.p(mApiHeader.getPublicApiHeader());
        requestBuilder.t();
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().T(Song.class);
    }

    @Override
    public Observable<ApiResponse> doSubmitRequest(SubmitRequest submitRequest) {
        com.androidnetworking.common.a.k requestBuilder = com.rx2androidnetworking.b.b("https://www.mocky.io/v2/588d14f4100000a9072d2943");
        requestBuilder.t(mApiHeader.getProtectedApiHeader());
        requestBuilder.s(submitRequest);
        return ((com.rx2androidnetworking.a.b) requestBuilder).w().U(ApiResponse.class);
    }

    @Override
    public Observable<ApiResponse> doPostRequest(PostRequest postRequest) {
        com.androidnetworking.common.a.k requestBuilder = com.rx2androidnetworking.b.b("https://www.mocky.io/v2/588d15f5100000a8072d2945");
        requestBuilder.t(mApiHeader.getProtectedApiHeader());
        requestBuilder.s(postRequest);
        return ((com.rx2androidnetworking.a.b) requestBuilder).w().U(ApiResponse.class);
    }

    @Override
    public Observable<ServerAlbumHotResponse> getServerAlbumHot() {
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("https://ps.audio-backend.example/parse/classes/AlbumHot");
        requestBuilder.p(new ParseApiHeader());
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().U(ServerAlbumHotResponse.class);
    }

    @Override
    public Observable<MicroserviceTongXingInfo2Response> getTongXingInfo() {
        com.androidnetworking.common.a.j requestBuilder = com.rx2androidnetworking.b.a("http://radio-portal.example/api/songs/getTongXingInfo2");
        requestBuilder.p(mApiHeader.getPublicApiHeader());
        return ((com.rx2androidnetworking.a.a_2) requestBuilder).s().U(MicroserviceTongXingInfo2Response.class);
    }

}
