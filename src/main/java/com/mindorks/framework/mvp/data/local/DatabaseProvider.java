/*
 * Opens the greenDAO database once per instance and hands the same handle to every caller.
 */
package com.mindorks.framework.mvp.data.local;

import android.content.Context;

import com.mindorks.framework.mvp.data.db.model.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database, creating its tables on first use.
 */
public class DatabaseProvider {

    public static final String DATABASE_NAME = "mvp.db";

    private final Database mDatabase;

    public DatabaseProvider(Context context) {
        // When the schema version rises, DevOpenHelper drops and recreates every table, discarding
        // stored rows.
        mDatabase = new DaoMaster.DevOpenHelper(context, DATABASE_NAME).getWritableDb();
    }

    public Database getDatabase() {
        return mDatabase;
    }
}
