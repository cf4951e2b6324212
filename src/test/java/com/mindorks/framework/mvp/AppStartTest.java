/*
 * Starts the app under Robolectric and uses the DataManager it hands out to save two favourite
 * verses and read them back. The test checks that exactly two come back, ordered with id 3 before
 * id 7.
 */
package com.mindorks.framework.mvp;

import static org.junit.Assert.assertEquals;

import com.mindorks.framework.mvp.data.DataManager;
import com.mindorks.framework.mvp.data.db.model.BibleVerseFavrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startHandsOutDataManagerOverTheDatabase() {
        MvpApp app = (MvpApp) RuntimeEnvironment.getApplication();
        DataManager dataManager = app.getDataManager();

        // These are saved in the order 7, 3, so the check below shows that the read puts them in
        // order rather than keeping the insertion order.
        BibleVerseFavrite later = new BibleVerseFavrite(7L, 200L);
        BibleVerseFavrite earlier = new BibleVerseFavrite(3L, 100L);
        assertEquals(true, dataManager.saveFavoriteVerses(Arrays.asList(later, earlier)).blockingFirst());

        List<BibleVerseFavrite> favorites = dataManager.getFavoriteVerses().blockingFirst();
        assertEquals(2, favorites.size());
        assertEquals(Long.valueOf(3), favorites.get(0).getId());
        assertEquals(Long.valueOf(7), favorites.get(1).getId());
    }
}
