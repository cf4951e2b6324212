package com.mindorks.framework.mvp.util;

import com.mindorks.framework.mvp.data.db.model.Song;
import com.mindorks.framework.mvp.download.DownloadPaths;

/**
 * File names and folders of downloaded songs. A download path (DownloadableItem's downPath) is
 * absolute; the folders below are relative to DownloadPaths.getBasePath().
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The file a song is stored in: its id and the mp3 extension.
     */
    public static String buildSongFileName(Song song) {
        return song.getId() + ".mp3";
    }

    /**
     * Replaces the characters that a file system does not allow in a name; '/' is kept.
     */
    public static String toPathName(String name) {
        return name.replaceAll("[\\\\:*?\"<>|]", "_");
    }

    /**
     * The folder a song sits in while it downloads.
     */
    public static String getDownloadingFolder(String downPath) {
        return getRelativePath(downPath) + "/downloading";
    }

    /**
     * The folder a finished download is kept in.
     */
    public static String getDownloadedFolder(String downPath) {
        return getRelativePath(downPath);
    }

    /**
     * The download path below the base path, starting with '/'.
     */
    public static String getRelativePath(String downPath) {
        String basePath = DownloadPaths.getBasePath();
        return downPath.startsWith(basePath) ? downPath.substring(basePath.length()) : downPath;
    }
}
