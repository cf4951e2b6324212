package com.mindorks.framework.mvp;

import android.app.Application;

import com.mindorks.framework.mvp.data.AppDataManager;
import com.mindorks.framework.mvp.data.DataManager;
import com.mindorks.framework.mvp.data.local.DatabaseDataSource;
import com.mindorks.framework.mvp.data.local.DatabaseProvider;
import com.mindorks.framework.mvp.data.network.ApiHeader;
import com.mindorks.framework.mvp.data.network.AppApiHelper;
import com.mindorks.framework.mvp.data.preferences.AppPreferencesHelper;

/**
 * The start: joins the database, preferences and API client into the DataManager that the
 * screens and the player use.
 */
public class MvpApp extends Application {

    public static final String PREF_NAME = "mvp_pref";

    private DataManager mDataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferencesHelper preferencesHelper = new AppPreferencesHelper(this, PREF_NAME);
        // The protected header starts from the stored session.
        ApiHeader apiHeader = new ApiHeader(new ApiHeader.ProtectedApiHeader(
                preferencesHelper.getCurrentUserId(), preferencesHelper.getAccessToken()));
        mDataManager = new AppDataManager(this,
                new DatabaseDataSource(new DatabaseProvider(this)),
                preferencesHelper,
                new AppApiHelper(apiHeader));
    }

    public DataManager getDataManager() {
        return mDataManager;
    }
}
