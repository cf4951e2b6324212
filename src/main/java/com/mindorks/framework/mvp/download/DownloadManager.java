package com.mindorks.framework.mvp.download;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads the state of the system's downloads.
 */
public class DownloadManager {

    private final android.app.DownloadManager mDownloadManager;

    public DownloadManager(Context context) {
        mDownloadManager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The system's status of the download (android.app.DownloadManager.STATUS_*: 8 successful,
     * 16 failed), or -1 when the system knows no download with that id.
     */
    public int getDownloadStatus(long downloadId) {
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query().setFilterById(downloadId);
        try (Cursor cursor = mDownloadManager.query(query)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS));
            }
        }
        return -1;
    }
}
