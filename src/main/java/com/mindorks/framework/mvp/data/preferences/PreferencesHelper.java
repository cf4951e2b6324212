/*
 * Declares the settings store used by the data layer: getter and setter pairs for user, reading,
 * playback and update-flag values, an increment for the played-song count, and a logged-in mode
 * that has a setter but no getter.
 */
package com.mindorks.framework.mvp.data.preferences;

import com.mindorks.framework.mvp.data.DataManager;

public interface PreferencesHelper {

    String getAccessToken();

    int getBibleLastReadChapterIndex();

    int getBibleLastReadLanguageMode();

    int getBibleTextSize();

    String getCurrentUserEmail();

    /**
     * AppPreferencesHelper returns null when no id is stored.
     */
    Long getCurrentUserId();

    String getCurrentUserName();

    String getCurrentUserProfilePicUrl();

    String getMobLinkSongId();

    String getParseServerAlbumHot();

    String getParseServerAlbumEditorChoice();

    /**
     * Has no setter; the count changes through incrementPlayingSongCount, which returns the new
     * value.
     */
    Integer getPlayingSongs();

    float getPlaySpeed();

    int getTongXingSource();

    Boolean getUpdateArtistJson();

    Boolean getUpdateDailyBreadVerseJson();

    Boolean getUpdateBibleVerseJson();

    int incrementPlayingSongCount();

    void setAccessToken(String accessToken);

    void setBibleLastReadChapterIndex(int chapterIndex);

    void setBibleLastReadLanguageMode(int languageMode);

    void setBibleTextSize(int size);

    void setCurrentUserEmail(String email);

    /**
     * Accepts null to clear the stored id.
     */
    void setCurrentUserId(Long userId);

    void setCurrentUserName(String userName);

    void setCurrentUserProfilePicUrl(String profilePicUrl);

    void setLoggedInMode(DataManager.LoggedInMode mode);

    void setMobLinkSongId(String songId);

    void setParseServerAlbumHot(String albumHot);

    void setParseServerAlbumEditorChoice(String albumHot);

    void setPlaySpeed(float speed);

    void setTongXingSource(int source);

    /**
     * Although the parameter is boxed, AppPreferencesHelper needs a non-null value here.
     */
    void setUpdateArtistJson(Boolean value);

    void setUpdateDailyBreadVerseJson(Boolean value);

    void setUpdateBibleVerseJson(Boolean value);
}
