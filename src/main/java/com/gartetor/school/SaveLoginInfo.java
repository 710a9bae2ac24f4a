package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.util.ConstantModule;
import com.gartetor.util.NetUtil;

/**
 * The library-side login state (account, school, area, mode, avatar), kept in the preferences.
 */
public class SaveLoginInfo {

    public static final int UNLOGIN = 0;
    public static final int LOGIN_OFFLINE = 1;

    private static final String PREFS = "loginInfo";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(Context context, String username, String password, long schoolId, String email) {
        prefs(context).edit().putString("username", username).putString("password", password)
                .putInt("schoolId", (int) schoolId).putString("email", email).commit();
    }

    public static void saveUserInfo(Context context, String username, String password, int areaId, int schoolId,
            long loginTime, String email) {
        prefs(context).edit().putString("username", username).putString("password", password)
                .putInt("areaId", areaId).putInt("schoolId", schoolId).putLong("loginTime", loginTime)
                .putString("email", email).commit();
    }

    public static void saveMode(Context context, int mode) {
        prefs(context).edit().putInt("mode", mode).commit();
    }

    public static void saveUid(Context context, String uid) {
        prefs(context).edit().putString("uid", uid).commit();
    }

    public static void saveMiniAvatarUrl(Context context, String url) {
        prefs(context).edit().putString("avatarUrl", url).commit();
    }

    public static int getMode(Context context) {
        return prefs(context).getInt("mode", UNLOGIN);
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", "");
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("password", "");
    }

    public static int getSchoolId(Context context) {
        return prefs(context).getInt("schoolId", -1);
    }

    public static int getAreaId(Context context) {
        return prefs(context).getInt("areaId", -1);
    }

    /** The server gives one avatar URL; both sizes are made from it. */
    public static String getMiniAvatarUrl(Context context) {
        return prefs(context).getString("avatarUrl", "");
    }

    public static String getAvatarUrl(Context context) {
        return getMiniAvatarUrl(context);
    }

    /** Local copy of the small avatar: USER_ROOT_DIR/<url-encoded username>/avatar_mini.png. */
    public static String getMiniAvatarPathUTF8Encode(Context context) {
        return userDir(context) + "avatar_mini.png";
    }

    public static String getAvatarPathUTF8Encode(Context context) {
        return userDir(context) + "avatar.png";
    }

    private static String userDir(Context context) {
        return ConstantModule.USER_ROOT_DIR + NetUtil.encode(getUsername(context)) + "/";
    }
}
