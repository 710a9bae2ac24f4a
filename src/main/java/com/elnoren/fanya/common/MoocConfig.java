/*
 * Stores and retrieves the signed-in user, saved login credentials and the chosen school. The user
 * is kept as JSON in a private app file and cached in a static field. setUser writes the file and
 * drops the cache, and the next getUser reads the file back through Api.parseUser and caches the
 * result; getUserid and isLogin build on getUser. Credentials and the school id and name live in
 * the "config" SharedPreferences, and getSchool prefers FyConstantModule.SCHOOL when it is set.
 * Every method catches and logs its exceptions instead of throwing them.
 */
package com.elnoren.fanya.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.common.utils.LogUtils;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class MoocConfig {

    public final static int SCHOOL_ZHENWAI = 6;
    public final static int SCHOOL_HUASHI = 5;
    public final static int SCHOOL_ZHENGFA_CHINA = 4;
    public final static int SCHOOL_NINGZHI = 3;
    public final static int SCHOOL_All = 2;
    public final static int SCHOOL_FUDAN = 1;
    public final static int SCHOOL_ELNOREN = 0;

    /**
     * Because SCHOOL is fixed at -1, getSchoolUser matches no case and always returns null.
     */
    public final static int SCHOOL = -1;

    public static User getSchoolUser() {
        User user = null;
        // Only ids 1, 3, 4, 5 and 6 yield a built-in User; 0, 2 and any unmatched value give null.
        switch (SCHOOL) {
        case 1:
            user = new User("user1@example.com", "PASSWORD_PLACEHOLDER");
            break;
        case 3:
            user = new User("user2@example.com", "PASSWORD_PLACEHOLDER");
            break;
        case 4:
            user = new User("user3@example.com", "PASSWORD_PLACEHOLDER");
            break;
        case 5:
            user = new User("user1@example.com", "PASSWORD_PLACEHOLDER");
            break;
        case 6:
            user = new User("user1@example.com", "PASSWORD_PLACEHOLDER");
            break;
        }
        return user;
    }

    public static final String SHARED_PREFERENCE_NAME = "config";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    private static final String USER_FILE = "user.txt";
    /**
     * Caches the last parsed user; null means the next getUser reads the file again.
     */
    private static User mUser;
    public final static String KEY_USER_MANUAL_01 = "user_manual_01";
    public final static String KEY_USER_MANUAL_02 = "user_manual_02";
    
    /**
     * Returns null when no user is stored, when parsing fails or when any exception is thrown.
     */
    public static String getUserid(Context context){
        try {
            User user = getUser(context);
            return user != null ? user.userid : null;
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        return null;
    }
    public static void setUser(Context context, User user) {
        FileOutputStream outputStream;
        try {
            // Mode 0 is MODE_PRIVATE, so the file is replaced rather than appended to, and a null
            // user leaves it empty.
            outputStream = context.openFileOutput(USER_FILE, 0);
            if (user == null) {
                outputStream.write("".getBytes());
            } else {
                outputStream.write(user.jsonString.getBytes());
            }
            outputStream.close();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // The cache is cleared after every write, whether it succeeded or not, so the next getUser
        // re-reads the file and cannot return a user older than the file.
        mUser = null;
    }
    /**
     * True only for a non-empty userid; a null user or a null or empty id gives false.
     */
    public static boolean isLogin(Context context){
        return !TextUtils.isEmpty(getUserid(context));
    }
    public static User getUser(Context context) {
        User user = null;
        if (mUser != null) {
            user = mUser;
        } else {
            String jsonString = null;
            try {
                // A missing file throws here; the exception is logged and null is returned.
                FileInputStream inputStream = context.openFileInput(USER_FILE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int tempbyte;
                while ((tempbyte = inputStream.read()) != -1) {
                    baos.write(tempbyte);
                }
                // Converts the bytes using the platform default charset.
                jsonString = baos.toString();
                inputStream.close();
                baos.close();
                // If parsing yields null, the cache stays empty and later calls read the file
                // again.
                mUser = Api.parseUser(jsonString,context);
                user = mUser;
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
        }
        return user;
    }


    public static User getUsernameAndPassword(Context context) {
        User user = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
            // Missing keys become null fields, so the result is non-null unless an exception
            // occurred.
            user = new User(sp.getString(KEY_USERNAME, null), sp.getString(KEY_PASSWORD, null));
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        return user;
    }

    public static void setUsernameAndPassword(Context context, String username, String password) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_PASSWORD, password);
            editor.putString(KEY_USERNAME, username);
            // commit writes synchronously before returning.
            editor.commit();
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
    }

    public static final String KEY_SCHOOL_ID = "school_id";
    public static final String KEY_SCHOOL_NAME = "school_name";

    public static Site getSchool(Context context) {
        Site site;
        // A non-null FyConstantModule.SCHOOL takes precedence, so stored preferences are ignored
        // while it is set.
        if (FyConstantModule.SCHOOL != null) {
            site = FyConstantModule.SCHOOL;
        } else {
            site = new Site();
            // The defaults are passed as fallbacks, so each key missing from preferences keeps its
            // own default independently. A new Site is built on every call.
            site.id = "145";
            site.name = "示例慕课";
            try {
                SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
                site.id = sp.getString(KEY_SCHOOL_ID, site.id);
                site.name = sp.getString(KEY_SCHOOL_NAME, site.name);
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }

        }
        return site;
    }

    public static void setSchool(Context context, Site site) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
            SharedPreferences.Editor editor = sp.edit();
            // A null site removes both keys, so getSchool falls back to the built-in defaults.
            // This method never changes FyConstantModule.SCHOOL.
            if (site == null) {
                editor.remove(KEY_SCHOOL_ID);
                editor.remove(KEY_SCHOOL_NAME);
            } else {
                editor.putString(KEY_SCHOOL_ID, site.id);
                editor.putString(KEY_SCHOOL_NAME, site.name);
            }
            editor.commit();
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
    }

}
