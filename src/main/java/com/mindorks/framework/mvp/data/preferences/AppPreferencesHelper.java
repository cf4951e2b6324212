/*
 * Persists user, reading, playback and update-flag settings in one private SharedPreferences file,
 * with one key for each value. Each getter reads its key with a fixed default for when the key is
 * absent. Each setter writes through an editor with apply, so the in-memory value changes at once
 * and the disk write happens in the background. The integer reading settings are written and read
 * as longs, and the user id uses -1 to stand for null. A key must always be read with the same
 * type it was written with.
 */
package com.mindorks.framework.mvp.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.mindorks.framework.mvp.data.DataManager;

public class AppPreferencesHelper implements PreferencesHelper {

    /**
     * These key strings are what is saved on disk, so renaming one leaves the old value unread and
     * the getter falls back to its default.
     */
    private static final String PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
    private static final String PREF_KEY_BIBLE_LAST_READ_CHAPTER_INDEX = "PREF_KEY_BIBLE_LAST_READ_CHAPTER_INDEX";
    private static final String PREF_KEY_BIBLE_LAST_READ_LANGUAGE_MODE = "PREF_KEY_BIBLE_LAST_READ_LANGUAGE_MODE";
    private static final String PREF_KEY_BIBLE_TEXT_SIZE = "PREF_KEY_BIBLE_TEXT_SIZE";
    private static final String PREF_KEY_CURRENT_USER_EMAIL = "PREF_KEY_CURRENT_USER_EMAIL";
    private static final String PREF_KEY_CURRENT_USER_ID = "PREF_KEY_CURRENT_USER_ID";
    private static final String PREF_KEY_CURRENT_USER_NAME = "PREF_KEY_CURRENT_USER_NAME";
    private static final String PREF_KEY_CURRENT_USER_PROFILE_PIC_URL = "PREF_KEY_CURRENT_USER_PROFILE_PIC_URL";
    private static final String PREF_KEY_MOB_LINK_SONG_ID = "PREF_KEY_MOB_LINK_SONG_ID";
    private static final String PREF_KEY_PARSE_SERVER_ALBUM_HOT = "PREF_KEY_PARSE_SERVER_ALBUM_HOT";
    private static final String PREF_KEY_PARSE_SERVER_ALBUM_EDITOR_CHOICE = "PREF_KEY_PARSE_SERVER_ALBUM_EDITOR_CHOICE";
    private static final String PREF_KEY_USER_LOGGED_IN_MODE = "PREF_KEY_USER_LOGGED_IN_MODE";

    private static final String PREF_KEY_PLAY_SPEED = "PREF_KEY_PLAY_SPEED";
    private static final String PREF_KEY_PLAYING_SONGS = "PREF_KEY_PLAYING_SONGS";
    /**
     * Each update flag reads false until it is set, so a new key name makes every install see that
     * flag as unset again.
     */
    private static final String PREF_KEY_UPDATE_BIBLE_VERSE_JSON_0228 = "PREF_KEY_UPDATE_BIBLE_VERSE_JSON_0228";
    private static final String PREF_KEY_UPDATE_DAILY_BREAD_VERSE_JSON_20210330 = "PREF_KEY_UPDATE_DAILY_BREAD_VERSE_JSON_20210330";
    private static final String PREF_KEY_UPDATE_ARTIST_JSON_0831 = "PREF_KEY_UPDATE_ARTIST_JSON_0831";

    private static final String PREF_KEY_TONG_XING_SOURCE = "PREF_KEY_TONG_XING_SOURCE";

    private final SharedPreferences mPrefs;

    public AppPreferencesHelper(Context context, String prefFileName) {
        // MODE_PRIVATE keeps the named file readable only by this app. Callers choose the file
        // name, so two helpers given the same name share values.
        mPrefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    @Override
    public String getAccessToken() {
        return mPrefs.getString(PREF_KEY_ACCESS_TOKEN, null);
    }

    @Override
    public int getBibleLastReadChapterIndex() {
        // The setter stores this with putLong, so it must be read with getLong, because
        // SharedPreferences throws ClassCastException on a type mismatch. The default is chapter
        // 1, and the cast loses nothing because only ints are written.
        long chapterIndex = mPrefs.getLong(PREF_KEY_BIBLE_LAST_READ_CHAPTER_INDEX, 1);
        return (int)chapterIndex;
    }

    @Override
    public int getBibleLastReadLanguageMode() {
        long languageMode = mPrefs.getLong(PREF_KEY_BIBLE_LAST_READ_LANGUAGE_MODE, 1);
        return (int)languageMode;
    }

    @Override
    public int getBibleTextSize() {
        // Text size defaults to 15 when it has never been set.
        long size = mPrefs.getLong(PREF_KEY_BIBLE_TEXT_SIZE, 15);
        return (int)size;
    }

    @Override
    public String getCurrentUserEmail() {
        return mPrefs.getString(PREF_KEY_CURRENT_USER_EMAIL, null);
    }

    @Override
    public Long getCurrentUserId() {
        long userId = mPrefs.getLong(PREF_KEY_CURRENT_USER_ID, -1);
        // -1 marks an unset id, so it is returned as null.
        return userId == -1 ? null : userId;
    }

    @Override
    public String getCurrentUserName() {
        return mPrefs.getString(PREF_KEY_CURRENT_USER_NAME, null);
    }

    @Override
    public String getCurrentUserProfilePicUrl() {
        return mPrefs.getString(PREF_KEY_CURRENT_USER_PROFILE_PIC_URL, null);
    }

    @Override
    public String getMobLinkSongId() {
        return mPrefs.getString(PREF_KEY_MOB_LINK_SONG_ID, null);
    }

    @Override
    public String getParseServerAlbumHot() {
        return mPrefs.getString(PREF_KEY_PARSE_SERVER_ALBUM_HOT, null);
    }

    @Override
    public String getParseServerAlbumEditorChoice() {
        return mPrefs.getString(PREF_KEY_PARSE_SERVER_ALBUM_EDITOR_CHOICE, null);
    }

    public Integer getPlayingSongs() {
        // Stored as an int with a default of 0; in this class it changes only through
        // incrementPlayingSongCount.
        return mPrefs.getInt(PREF_KEY_PLAYING_SONGS, 0);
    }

    @Override
    public float getPlaySpeed() {
        // Defaults to 1.0f when no speed has been saved.
        return mPrefs.getFloat(PREF_KEY_PLAY_SPEED, 1.0f);
    }


    @Override
    public int getTongXingSource() {
        // Defaults to source 1 when none has been saved.
        return mPrefs.getInt(PREF_KEY_TONG_XING_SOURCE, 1);
    }

    @Override
    public Boolean getUpdateArtistJson() {
        return mPrefs.getBoolean(PREF_KEY_UPDATE_ARTIST_JSON_0831, false);
    }

    @Override
    public Boolean getUpdateDailyBreadVerseJson() {
        return mPrefs.getBoolean(PREF_KEY_UPDATE_DAILY_BREAD_VERSE_JSON_20210330, false);
    }

    @Override
    public Boolean getUpdateBibleVerseJson() {
        return mPrefs.getBoolean(PREF_KEY_UPDATE_BIBLE_VERSE_JSON_0228, false);
    }

    @Override
    public int incrementPlayingSongCount() {
        // Read, add one, then write: on a fresh file the first call turns the default 0 into 1 and
        // returns 1, and apply makes that value visible to the next read at once.
        Integer count = getPlayingSongs();
        count++;
        mPrefs.edit()
                .putInt(PREF_KEY_PLAYING_SONGS, count)
                .apply();

        return count;
    }

    @Override
    public void setAccessToken(String accessToken) {
        mPrefs.edit()
                .putString(PREF_KEY_ACCESS_TOKEN, accessToken)
                .apply();
    }

    @Override
    public void setBibleLastReadChapterIndex(int chapterIndex) {
        // The int is widened to long to match the getLong read.
        mPrefs.edit()
                .putLong(PREF_KEY_BIBLE_LAST_READ_CHAPTER_INDEX, chapterIndex)
                .apply();
    }

    @Override
    public void setBibleLastReadLanguageMode(int languageMode) {
        mPrefs.edit()
                .putLong(PREF_KEY_BIBLE_LAST_READ_LANGUAGE_MODE, languageMode)
                .apply();
    }

    @Override
    public void setBibleTextSize(int size) {
        mPrefs.edit()
                .putLong(PREF_KEY_BIBLE_TEXT_SIZE, size)
                .apply();
    }

    @Override
    public void setCurrentUserEmail(String email) {
        mPrefs.edit()
                .putString(PREF_KEY_CURRENT_USER_EMAIL, email)
                .apply();
    }

    @Override
    public void setCurrentUserId(Long userId) {
        // null is stored as -1, which reads back as null, so a real id of -1 cannot be told apart
        // from no user.
        long id = userId == null ? -1 : userId;
        mPrefs.edit()
                .putLong(PREF_KEY_CURRENT_USER_ID, id)
                .apply();
    }

    @Override
    public void setCurrentUserName(String userName) {
        mPrefs.edit()
                .putString(PREF_KEY_CURRENT_USER_NAME, userName)
                .apply();
    }

    @Override
    public void setCurrentUserProfilePicUrl(String profilePicUrl) {
        mPrefs.edit()
                .putString(PREF_KEY_CURRENT_USER_PROFILE_PIC_URL, profilePicUrl)
                .apply();
    }

    @Override
    public void setLoggedInMode(DataManager.LoggedInMode mode) {
        // mode must not be null; only its int type is stored, and this class has no getter for it.
        mPrefs.edit()
                .putInt(PREF_KEY_USER_LOGGED_IN_MODE, mode.getType())
                .apply();
    }

    @Override
    public void setMobLinkSongId(String songId) {
        mPrefs.edit()
                .putString(PREF_KEY_MOB_LINK_SONG_ID, songId)
                .apply();
    }

    @Override
    public void setParseServerAlbumHot(String albumHot) {
        mPrefs.edit()
                .putString(PREF_KEY_PARSE_SERVER_ALBUM_HOT, albumHot)
                .apply();
    }

    @Override
    public void setParseServerAlbumEditorChoice(String albumEditorChoice) {
        mPrefs.edit()
                .putString(PREF_KEY_PARSE_SERVER_ALBUM_EDITOR_CHOICE, albumEditorChoice)
                .apply();
    }

    @Override
    public void setPlaySpeed(float speed) {
        mPrefs.edit()
                .putFloat(PREF_KEY_PLAY_SPEED, speed)
                .apply();
    }

    @Override
    public void setTongXingSource(int source) {
        mPrefs.edit()
                .putInt(PREF_KEY_TONG_XING_SOURCE, source)
                .apply();
    }

    @Override
    public void setUpdateArtistJson(Boolean value) {
        // putBoolean takes a primitive, so a null value throws NullPointerException when it is
        // unboxed.
        mPrefs.edit()
                .putBoolean(PREF_KEY_UPDATE_ARTIST_JSON_0831, value)
                .apply();
    }

    @Override
    public void setUpdateDailyBreadVerseJson(Boolean value) {
        mPrefs.edit()
                .putBoolean(PREF_KEY_UPDATE_DAILY_BREAD_VERSE_JSON_20210330, value)
                .apply();
    }

    @Override
    public void setUpdateBibleVerseJson(Boolean value) {
        mPrefs.edit()
                .putBoolean(PREF_KEY_UPDATE_BIBLE_VERSE_JSON_0228, value)
                .apply();
    }


}
