/*
 * Two tests run on the database filled by Seeds.seeded() and pin what DataManager returns for
 * seeded books, chapters and verses. The third test uses an unseeded DataManager to check the
 * stored reading settings. Chapter lookups differ on a missing chapter: the range form emits a
 * pair holding null, while the key-based lookups end in NullPointerException.
 */
package com.mindorks.framework.mvp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.core.util.Pair;

import com.mindorks.framework.mvp.Seeds;
import com.mindorks.framework.mvp.data.db.model.BibleBook;
import com.mindorks.framework.mvp.data.db.model.BibleChapter;
import com.mindorks.framework.mvp.data.db.model.BibleVerse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BibleJobsTest {

    /**
     * Keeps the list order of the book ids, so the assertions below also check how the books are
     * ordered.
     */
    private static List<Long> bookIds(List<BibleBook> books) {
        List<Long> ids = new ArrayList<>();
        for (BibleBook book : books) {
            ids.add(book.get_id());
        }
        return ids;
    }

    @Test
    public void readsBooksChaptersAndVerses() {
        DataManager dm = Seeds.seeded();
        // books below 40 are the Old Testament, 40 and above the New
        assertEquals(List.of(1L, 19L), bookIds(dm.getBibleBooks(false).blockingFirst()));
        assertEquals(List.of(40L, 43L), bookIds(dm.getBibleBooks(true).blockingFirst()));

        // Chapter key 3 resolves to book 19 and its chapter whose ZCHAPTERID is 23.
        Pair<BibleBook, BibleChapter> byKey = dm.getBibleBookAndChapter(3).blockingFirst();
        assertEquals(Long.valueOf(19), byKey.first.get_id());
        assertEquals(Integer.valueOf(23), byKey.second.getZCHAPTERID());
        // Called with 1 and 2, the range form returns book 1 and the chapter whose Z_PK is 2.
        Pair<BibleBook, BibleChapter> byPosition = dm.getBibleBookAndChapterRange(1, 2).blockingFirst();
        assertEquals(Long.valueOf(1), byPosition.first.get_id());
        assertEquals(Long.valueOf(2), byPosition.second.getZ_PK());
        // no such chapter: the pair still comes, holding null
        assertNull(dm.getBibleBookAndChapterRange(1, 9).blockingFirst().second);

        // the chapter heading is verse 0: kept by getBibleVerseRange, left out by the others
        assertEquals(3, dm.getBibleVerseRange(19, 23).blockingFirst().size());
        assertEquals(2, dm.getBibleVersesInRange(19, 23).blockingFirst().size());
        // The first keyword matches exactly one seeded verse, id 9. The second matches none and
        // gives an empty list rather than an error.
        List<BibleVerse> found = dm.searchBibleVerses("\u7267\u8005").blockingFirst();
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(9), found.get(0).get_id());
        assertEquals(0, dm.searchBibleVerses("\u8bd7\u7bc7").blockingFirst().size());
    }

    /**
     * With key 99 matching no chapter, each of these three lookups ends its Observable in
     * NullPointerException instead of emitting, so subscribers must handle the error path.
     */
    @Test
    public void missingChapterEndsInError() {
        DataManager dm = Seeds.seeded();
        dm.getBibleBookAndChapter(99).test().assertError(NullPointerException.class);
        dm.getBibleVersesByChapter(99).test().assertError(NullPointerException.class);
        dm.getChapterById(99).test().assertError(NullPointerException.class);
    }

    /**
     * With nothing stored yet, the defaults are text size 15, last chapter index 1 and language
     * mode 1. Each setter takes effect for the getter called right after it.
     */
    @Test
    public void keepsReadingSettings() {
        DataManager dm = Seeds.dataManager();
        assertEquals(15, dm.getBibleTextSize());
        assertEquals(1, dm.getBibleLastReadChapterIndex());
        assertEquals(1, dm.getBibleLastReadLanguageMode());
        dm.setBibleTextSize(18);
        dm.setBibleLastReadChapterIndex(4);
        dm.setBibleLastReadLanguageMode(2);
        assertEquals(18, dm.getBibleTextSize());
        assertEquals(4, dm.getBibleLastReadChapterIndex());
        assertEquals(2, dm.getBibleLastReadLanguageMode());
    }
}
