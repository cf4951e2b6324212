/*
 * Each of three download states carries a fixed int. The nested greenDAO Converter writes that int
 * when an entity is saved and maps it back to a state when the entity is read.
 */
package com.mindorks.framework.mvp.download;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Where a song's download stands. The database keeps the int of getDownloadStatus().
 */
public enum DownloadingStatus {

    /**
     * Rows already stored hold 0, 1 or 2, so changing these numbers would make old rows read back
     * as different states.
     */
    NOT_DOWNLOADED(0),
    IN_PROGRESS(1),
    DOWNLOADED(2);

    private final int mDownloadStatus;

    DownloadingStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * Stores the status as its int in DownloadableItem's column.
     */
    public static class Converter implements PropertyConverter<DownloadingStatus, Integer> {

        @Override
        public DownloadingStatus convertToEntityProperty(Integer databaseValue) {
            // A null column stays null instead of becoming a state.
            if (databaseValue == null) {
                return null;
            }
            // The three constants are searched in order. A stored int that matches none of them,
            // such as 5, comes back as NOT_DOWNLOADED rather than failing.
            for (DownloadingStatus status : values()) {
                if (status.mDownloadStatus == databaseValue) {
                    return status;
                }
            }
            return NOT_DOWNLOADED;
        }

        @Override
        public Integer convertToDatabaseValue(DownloadingStatus entityProperty) {
            return entityProperty == null ? null : entityProperty.mDownloadStatus;
        }
    }
}
