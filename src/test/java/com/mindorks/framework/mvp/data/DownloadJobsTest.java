/*
 * Checks how DataManager keeps each song's DownloadableItem in step with the Android system
 * download manager, faked by Robolectric shadows, and with files on external storage. The tests
 * enqueue system downloads with a chosen status, mark items IN_PROGRESS with those download ids,
 * then call the download-aware queries and check the statuses they write back and the number of
 * stored items. The last test shows that saving an item creates its folder.
 */
package com.mindorks.framework.mvp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.mindorks.framework.mvp.Seeds;
import com.mindorks.framework.mvp.data.db.model.Album;
import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.download.DownloadManager;
import com.mindorks.framework.mvp.download.DownloadPaths;
import com.mindorks.framework.mvp.download.DownloadableItem;
import com.mindorks.framework.mvp.download.DownloadingStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /** A download that the system download manager reports with the given status. */
    private static long systemDownload(int status) {
        // Enqueues a request on the shadowed system service and sets the status the shadow reports
        // for that id, so DownloadManager.getDownloadStatus returns it. The returned id links a
        // DownloadableItem to this fake download.
        android.app.DownloadManager system = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        long id = system.enqueue(new android.app.DownloadManager.Request(Uri.parse("http://media-host.example/a.mp3")));
        shadowOf(shadowOf(system).getRequest(id)).setStatus(status);
        return id;
    }

    /**
     * Sets up the state the refresh logic compares with the system: the song's item is IN_PROGRESS
     * under the given download id and is saved.
     */
    private static DownloadableItem inProgress(DataManager dm, long songId, long downloadId) {
        DownloadableItem item = dm.getSongById(songId).blockingFirst().getDownloadableItem();
        item.setDownloadingStatus(DownloadingStatus.IN_PROGRESS);
        item.setDownloadId(downloadId);
        dm.saveDownloadableItem(item).blockingFirst();
        return item;
    }

    /**
     * Song 1007501 is kept under the download root in a folder named after its artist, "Hymn
     * Choir", and its file name is the song id plus ".mp3".
     */
    @Test
    public void songStatesFollowTheSystemAndTheDisk() throws Exception {
        DataManager dm = Seeds.seeded();
        DownloadManager downloads = new DownloadManager(RuntimeEnvironment.getApplication());
        Song first = dm.getSongById(1007501).blockingFirst();
        DownloadableItem item = first.getDownloadableItem();
        assertEquals(DownloadPaths.getDownloadRoot() + "/Hymn Choir", item.getDownPath());
        assertEquals("1007501.mp3", item.getFileName());
        // a song without an artist name is kept in its album's folder; a wx id gives the URL
        assertTrue(dm.getSongById(106603).blockingFirst().getDownloadableItem().getDownPath().endsWith("/Sunday Sermons"));
        assertTrue(dm.getSongById(639202).blockingFirst().getDownloadableItem().getItemDownloadUrl().endsWith("mediaid=wxmedia0331"));

        // The first song gets its finished file on disk with no system download at all. The second
        // and third are IN_PROGRESS, one with a successful system download and one with a failed
        // one.
        File file = new File(item.getDownPath(), item.getFileName());
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        inProgress(dm, 1007502, systemDownload(android.app.DownloadManager.STATUS_SUCCESSFUL));
        inProgress(dm, 1007503, systemDownload(android.app.DownloadManager.STATUS_FAILED));

        Album album = first.getAlbum();
        // The refresh turns each of the three cases into a status: file on disk gives DOWNLOADED,
        // system success gives DOWNLOADED, and system failure falls back to NOT_DOWNLOADED.
        List<Song> songs = dm.getSongsForDownload(downloads, album).blockingFirst();
        assertEquals(DownloadingStatus.DOWNLOADED, songs.get(0).getDownloadableItem().getDownloadingStatus());
        assertEquals(DownloadingStatus.DOWNLOADED, songs.get(1).getDownloadableItem().getDownloadingStatus());
        assertEquals(DownloadingStatus.NOT_DOWNLOADED, songs.get(2).getDownloadableItem().getDownloadingStatus());
        // The count here is 2; it is 5 at the end of this test, after each of the three refreshes
        // below has handled one more song.
        assertEquals(2, dm.getDownloadableItemsAll().blockingFirst().size());

        // a file in the downloading folder counts too; the other entry points refresh the same way
        DownloadableItem sermon = dm.getSongById(106601).blockingFirst().getDownloadableItem();
        File downloading = new File(sermon.getDownPath() + "/downloading", sermon.getFileName());
        assertTrue(downloading.getParentFile().mkdirs() && downloading.createNewFile());
        dm.getSongsByArtistForDownload(downloads, dm.getSongById(106601).blockingFirst().getArtist()).blockingFirst();
        inProgress(dm, 639201, systemDownload(android.app.DownloadManager.STATUS_SUCCESSFUL));
        // "xxxx0330" reaches song 639201 through the keyword's tail, as in the song search.
        dm.getSongsByQuery(downloads, "xxxx0330").blockingFirst();
        inProgress(dm, 106602, systemDownload(android.app.DownloadManager.STATUS_SUCCESSFUL));
        dm.getSongPairForAlbum(downloads, dm.getSongById(106602).blockingFirst().getAlbum()).blockingFirst();
        assertEquals(5, dm.getDownloadableItemsAll().blockingFirst().size());
    }

    /**
     * Three items are IN_PROGRESS with system downloads that succeeded, are still running and
     * failed. The sync returns only the one that succeeded, 1007501, and afterwards
     * getDownloadableItems lists one item instead of three.
     */
    @Test
    public void itemsAreSyncedFromTheSystem() {
        DataManager dm = Seeds.seeded();
        DownloadManager downloads = new DownloadManager(RuntimeEnvironment.getApplication());
        inProgress(dm, 1007501, systemDownload(android.app.DownloadManager.STATUS_SUCCESSFUL));
        inProgress(dm, 1007502, systemDownload(android.app.DownloadManager.STATUS_RUNNING));
        long failed = systemDownload(android.app.DownloadManager.STATUS_FAILED);
        inProgress(dm, 1007503, failed);
        assertEquals(3, dm.getDownloadableItems().blockingFirst().size());

        List<DownloadableItem> done = dm.syncDownloadableItems(downloads).blockingFirst();
        assertEquals(1, done.size());
        assertEquals(Long.valueOf(1007501), done.get(0).getId());
        assertEquals(1, dm.getDownloadableItems().blockingFirst().size());

        // setDownloadProgress finds the item by its system download id
        inProgress(dm, 1007503, failed);
        assertTrue(dm.setDownloadProgress(downloads, (int) failed).blockingFirst());
        assertEquals(DownloadingStatus.NOT_DOWNLOADED, dm.getDownloadableItem(failed).blockingFirst().getDownloadingStatus());
        dm.getDownloadableItem(9999).test().assertError(NullPointerException.class);
    }

    /**
     * Saving an item makes its downPath folder, checked here as a directory below external
     * storage.
     */
    @Test
    public void savingAnItemCreatesItsFolder() {
        DataManager dm = Seeds.dataManager();
        DownloadableItem item = new DownloadableItem(7L);
        item.setDownPath(DownloadPaths.getDownloadRoot() + "/New Choir");
        assertTrue(dm.saveDownloadableItem(item).blockingFirst());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HymnsDownload/New Choir").isDirectory());

        // A song with an album name but no artist name is saved with a download path under the
        // album's folder, "Psalms".
        Song song = new Song(8L);
        song.setAlbumName("Psalms");
        assertTrue(dm.isSongListSaved(List.of(song)));
        assertEquals(DownloadPaths.getDownloadRoot() + "/Psalms", dm.getSongById(8).blockingFirst().getDownloadableItem().getDownPath());
    }
}
