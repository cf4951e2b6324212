package com.mindorks.framework.mvp;

import com.mindorks.framework.mvp.data.DataManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the DataManager that the start hands out, and the seeding of every shipped file.
 */
public final class Seeds {

    private Seeds() {
    }

    public static DataManager dataManager() {
        return ((MvpApp) RuntimeEnvironment.getApplication()).getDataManager();
    }

    /** Seeds the catalogue and the Bible as the app does on its first start. */
    public static DataManager seeded() {
        DataManager dm = dataManager();
        dm.isAppReady().blockingFirst();
        dm.isPremium2().blockingFirst();
        dm.isLoggedIn().blockingFirst();
        dm.isUserSubscribed().blockingFirst();
        dm.isCacheValid().blockingFirst();
        dm.seedArtistCategories().blockingFirst();
        dm.isUpdateAvailable().blockingFirst();
        dm.isServerReachable().blockingFirst();
        dm.isPlaybackReady().blockingFirst();
        dm.isNetworkAvailable().blockingFirst();
        dm.isTermsAccepted().blockingFirst();
        dm.isPremium().blockingFirst();
        dm.seedBibleBooks().blockingFirst();
        dm.isSyncEnabled().blockingFirst();
        dm.isPlaying().blockingFirst();
        return dm;
    }
}
