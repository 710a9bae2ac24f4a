/*
 * Resolves the reader's user paths from the root folder and the name stored in "current", and
 * saves a logged-in user's reply there. saveJson writes the user's user.json first and the name
 * second, so the next getCurUserInfo reads the new user's reply. Reads fail quietly as null, while
 * writes throw IllegalStateException.
 */
package com.elnoren.reader.util;

import com.elnoren.util.ConstantModule;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The reader's users, each with a folder under ConstantModule.USER_ROOT_DIR that holds the
 * account's reply (user.json) and its notes. The current user's name is kept in the file
 * "current" there; with no one logged in it is "unRegister", whose notes go to the public folder.
 */
public class UsersUtil {

    public static final String UNREGISTER = "unRegister";

    public static String getUsersRootDir() {
        return new File(ConstantModule.USER_ROOT_DIR).getAbsolutePath();
    }

    public static String getPublicDir() {
        return getUsersRootDir() + "/public";
    }

    public static String getCurUserName() {
        String name = read(new File(getUsersRootDir(), "current"));
        // A missing, unreadable or blank "current" file all mean no one is logged in.
        return name == null || name.length() == 0 ? UNREGISTER : name;
    }

    public static String getCurUserRootDir() {
        String name = getCurUserName();
        // Only the unregistered user's files go to the public folder; any other name n becomes the
        // folder root/n.
        return UNREGISTER.equals(name) ? getPublicDir() : getUsersRootDir() + "/" + name;
    }

    /** The account server's reply saved for the current user, or null. */
    public static String getCurUserInfo() {
        return read(new File(getCurUserRootDir(), "user.json"));
    }

    /** Saves the account server's reply for user, who becomes the current user. */
    public static void saveJson(String user, String json) {
        File dir = new File(getUsersRootDir(), user);
        // If the folder can't be made, the write below fails and throws IllegalStateException.
        dir.mkdirs();
        write(new File(dir, "user.json"), json);
        write(new File(getUsersRootDir(), "current"), user);
    }

    private static String read(File file) {
        try {
            // The text is trimmed, so a trailing newline in "current" doesn't become part of the
            // name.
            return file.isFile() ? FileUtils.readFileToString(file, "UTF-8").trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, String text) {
        try {
            FileUtils.writeStringToFile(file, text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
