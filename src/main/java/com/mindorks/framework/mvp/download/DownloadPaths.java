package com.mindorks.framework.mvp.download;

import android.os.Environment;

/**
 * Where downloaded songs are kept on external storage.
 */
public final class DownloadPaths {

    private DownloadPaths() {
    }

    /**
     * The external storage folder, without a trailing slash.
     */
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The folder that holds one sub-folder per artist or album.
     */
    public static String getDownloadRoot() {
        return getBasePath() + "/HymnsDownload";
    }
}
