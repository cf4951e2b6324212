/*
 * Tests the data manager's network calls against a local HTTP server that answers a request for
 * /<host>/<path> with the file of that name under stubs/data, or 404 when there is none. Each test
 * points the REST client at this server through the api.stub.server system property, builds a
 * DataManager and blocks on the first value of each Observable, so every request has finished
 * before the next assertion. The server records every request it receives, so tests can check the
 * method, path, headers and body that were sent. The property is set before each test and cleared
 * after it, so requests made later go to their own URLs again.
 */
package com.mindorks.framework.mvp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mindorks.framework.mvp.Seeds;
import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.Artist;
import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.data.network.model.ApiResponse;
import com.mindorks.framework.mvp.data.network.model.PostRequest;
import com.mindorks.framework.mvp.data.network.model.ServerAlbumSongsResponse;
import com.mindorks.framework.mvp.data.network.model.SubmitRequest;
import com.mindorks.framework.mvp.data.network.model.UpdateRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** The jobs that reach the servers, each against the stand-in server and the files of stubs/data. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * A new server is made for each test, so getRequests() holds only that test's requests and
     * starts at index zero.
     */
    private StubServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port. The root is a relative path resolved against
        // the working directory; any file not found there is answered with 404.
        server = new StubServer(0, Paths.get("stubs/data"));
        System.setProperty("api.stub.server", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // With the property cleared, requests no longer go to the stopped server.
        System.clearProperty("api.stub.server");
    }

    private static Artist artist(DataManager dm, long id) {
        // Searches the full artist list for the id; get() throws NoSuchElementException when no
        // artist has that id, so the test fails at once.
        return dm.getAllArtists().blockingFirst().stream().filter(a -> a.getId() == id).findFirst().get();
    }

    private static List<Long> songIds(List<Song> songs) {
        // A list keeps the order, so assertions on it check the sequence of songs as well as which
        // songs are present.
        return songs.stream().map(Song::getId).collect(Collectors.toList());
    }

    private static Set<Long> albumIds(List<Album> albums) {
        // A set, so album checks ignore the order in which albums come back.
        return albums.stream().map(Album::getId).collect(Collectors.toSet());
    }

    /**
     * Every catalogue call here is answered from a file under stubs/data. The values asserted are
     * that file's contents as Gson parses them.
     */
    @Test
    public void remoteCatalogueAnswersFromItsFiles() {
        DataManager dm = Seeds.seeded();
        Artist graceSingers = artist(dm, 202);

        assertEquals("Blessed Assurance", dm.getAlbumSongs(10076).blockingFirst().get(0).getTitle());
        assertEquals("wxmedia0331", dm.getDailyJson(90).blockingFirst().get(0).getWx());
        assertEquals(Long.valueOf(1), dm.getBookChapters(1).blockingFirst().get(1).getBookId());
        // from the cutoff on, the week folder (2017, week 20); before it, the root
        assertEquals("Daily Bread May 17", dm.getSongForDate(graceSingers, "20170517").blockingFirst().getTitle());
        assertEquals(Long.valueOf(639204), dm.getSongForDate(graceSingers, "20170510").blockingFirst().getId());
        // 30 December 2024 lies in week 1 of 2025
        dm.getSongForDate(graceSingers, "20241230").test().awaitDone(10, TimeUnit.SECONDS);
        // test() subscribes, and awaitDone waits until the request ends in success or error, so
        // the last recorded request is this one. The folder suffix is the week-based year followed
        // by the week, 2025 and 01, which gives 202501 even though the date falls in 2024.
        assertEquals("/rawcdn.githack.com/example-user/example-repo202501/" + graceSingers.getShortName() + "20241230/node/everyday/"
                + graceSingers.getShortName() + "20241230.json", server.getRequests().get(server.getRequests().size() - 1).path);
        assertEquals(Arrays.asList(639201L, 639205L), songIds(dm.getSongsForDate(graceSingers, "20170517").blockingFirst()));
        assertEquals(200, dm.getTongXingInfo().blockingFirst().getCode());

        ServerAlbumSongsResponse.ResultsEntity first = dm.getServerAlbumSongs().blockingFirst().getResults().get(0);
        assertEquals("Hymns of Hope", first.getAlbum().getName());
        assertEquals(Long.valueOf(1007601), first.getSongs().get(0).getId());
        // These id lists, at index 1 of the hot results and index 0 of the editor-choice results,
        // are the ones syncStoresServerAlbums expects to be stored.
        assertEquals(Arrays.asList(10075L, 10076L), dm.getServerAlbumHot().blockingFirst().getResults().get(1).getAlbumIds());
        assertEquals(Arrays.asList(1105L, 1107L), dm.getServerAlbumEditorChoice().blockingFirst().getResults().get(0).getAlbumIds());
        assertEquals("mock answer", dm.getMockResponse().blockingFirst().getMessage());

        // album 1101 exists locally but the server has no file for it
        dm.getAlbumSongs(1101).test().assertError(IOException.class);
    }

    /**
     * The sync fetches both album classes, writes their JSON to preferences and stores the
     * server's songs. The library cache then resolves the stored ids to local albums.
     */
    @Test
    public void syncStoresServerAlbums() {
        DataManager dm = Seeds.seeded();
        assertTrue(dm.isSubscriptionActive().blockingFirst());
        assertTrue(dm.syncServerAlbumEditorChoice().blockingFirst());
        // only the last result of each class is kept
        assertEquals("{\"albumIds\":[10075,10076]}", dm.getParseServerAlbumHot());
        assertEquals("{\"albumIds\":[1105,1107]}", dm.getParseServerAlbumEditorChoice());
        // The two stored strings are passed back in, so the cache is built from exactly what the
        // sync saved.
        LibraryCache cache = dm.getLibraryCache(dm.getParseServerAlbumHot(), dm.getParseServerAlbumEditorChoice()).blockingFirst();
        assertEquals(Set.of(10075L, 10076L), albumIds(cache.getAlbumsByTheme()));
        assertEquals(Set.of(1105L, 1107L), albumIds(cache.getRecentAlbums()));

        // album 10076 has no songs yet and takes the server's; 10075 has its own and is skipped
        assertTrue(dm.isMigrationDone2().blockingFirst());
        // The song id is looked up and first holds its album's songs. Album 10076 now has only the
        // server's song 1007601.
        assertEquals(Arrays.asList(1007601L), songIds(dm.getAlbumWithSongs(1007601).blockingFirst().first));
        assertEquals("Hymns of Hope", dm.getSongById(1007601).blockingFirst().getAlbum().getName());
        // Album 10075 keeps its three stored songs unchanged.
        assertEquals(Arrays.asList(1007501L, 1007502L, 1007503L), songIds(dm.getAlbumWithSongs(1007501).blockingFirst().first));
    }

    /**
     * Songs for the radio artist are built from a name, while songs for the other artist are
     * fetched. In both cases they are saved and found again by a later lookup.
     */
    @Test
    public void radioSongsAreBuiltOrFetchedThenSaved() {
        DataManager dm = Seeds.seeded();
        Artist radio = artist(dm, 1001);
        Song built = ((AppDataManager) dm).createArtistSongs(radio, "vo20180101").blockingFirst();
        assertEquals(Long.valueOf(1021180101L), built.getId());
        assertTrue(built.getPath().endsWith("/vof20180101.mp3"));
        assertEquals("vo20180101", built.getTime());
        // The built song was also saved, because a lookup by artist and name finds it.
        assertEquals(Arrays.asList(1021180101L), songIds(dm.getSongsByArtistAndName(radio, "vo20180101").blockingFirst()));
        // For the next name, the song saved before stays and the new one is added after it.
        assertEquals(Arrays.asList(1021180101L, 1021180102L), songIds(dm.getArtistSongs(radio, "vo20180102").blockingFirst()));

        Artist graceSingers = artist(dm, 202);
        assertEquals(Arrays.asList(639201L, 639202L, 639203L),
                songIds(dm.getSongsByArtistAndName(graceSingers, "20170517").blockingFirst()));
        // the stored 639201 is filtered out, the new 639205 saved
        List<Song> songs = dm.getArtistSongs(graceSingers, "20170517").blockingFirst();
        // The three stored songs come first and the newly saved one comes last.
        assertEquals(Arrays.asList(639201L, 639202L, 639203L, 639205L), songIds(songs));
        assertEquals("Daily Bread March 30", songs.get(0).getTitle());
        assertEquals("Daily Bread April 1", songs.get(3).getTitle());
    }

    /**
     * Every POST carries the logged-in user's id and token as headers and its request object,
     * written by Gson, as the JSON body.
     */
    @Test
    public void sendCarriesTheSessionHeaderAndBody() {
        DataManager dm = Seeds.dataManager();
        // Logging in fills the session that the API header reads, so the requests below send 7 and
        // token-7.
        dm.updateLoginState("token-7", 7L, DataManager.LoggedInMode.LOGGED_IN_MODE_SERVER,
                "Ann", "ann@example.com", "http://media-host.example/ann.png");

        // The three requests run one after another, so server request i belongs to answer i and to
        // expected row i.
        ApiResponse[] answers = {
                dm.doPostRequest(new PostRequest("Hello", "First post")).blockingFirst(),
                dm.doSubmitRequest(new SubmitRequest("ann@example.com", "Please add")).blockingFirst(),
                dm.doUpdateRequest(new UpdateRequest(3L, "Edited")).blockingFirst()};
        // Each row holds the last path segment, the exact JSON body and the reply message.
        String[][] expected = {
                {"588d15f5100000a8072d2945", "{\"title\":\"Hello\",\"content\":\"First post\"}", "post saved"},
                {"588d14f4100000a9072d2943", "{\"email\":\"ann@example.com\",\"message\":\"Please add\"}", "submit received"},
                {"588d15d3100000ae072d2944", "{\"id\":3,\"content\":\"Edited\"}", "update applied"}};
        for (int i = 0; i < answers.length; i++) {
            StubServer.Request request = server.getRequests().get(i);
            assertEquals("POST", request.method);
            assertEquals("/www.mocky.io/v2/" + expected[i][0], request.path);
            // Header values arrive as lists because the server keeps every value sent under a
            // name. Exactly one value is expected here.
            assertEquals(Arrays.asList("7"), request.headers.get("user_id"));
            assertEquals(Arrays.asList("token-7"), request.headers.get("access_token"));
            // The field order in the body follows Gson's output for each request class.
            assertEquals(expected[i][1], request.body);
            assertEquals("success", answers[i].getStatusCode());
            assertEquals(expected[i][2], answers[i].getMessage());
        }
    }
}
