/*
 * Holds app-wide settings as public static fields that the Application fills in before the Guice
 * injector is built, and binds the ones that are injected. configure reads homeFolder once, when
 * the injector is created, so a later change to that field does not reach the @HOME binding.
 * provideUniqueId makes one id per installation and keeps it in preferences, so every injection
 * gets the same string. The other fields are read straight from the class by the rest of the app.
 */
package com.elnoren.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import com.elnoren.core.HOME;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.File;
import java.util.UUID;

/**
 * App-wide names, paths and switches, set by the Application before the injector is built, and the
 * Guice module for the constants that are injected.
 */
public class ConstantModule extends AbstractModule {

    public static String packageName;
    public static String provider_package_name;
    public static File homeFolder;
    public static String USER_ROOT_DIR;
    public static String USER_AGENT;
    public static String SS_VER;

    public static boolean isAutoRetryDownload;
    public static boolean oneUserDb;
    public static boolean isLibrary;
    public static boolean isReisterShuCangShow;

    public static String ReaderExAction;
    public static String PathRequestActivityAction;
    public static String BookShelfAction;
    public static String HttpServerAction;
    public static String BookDownloadManagerAction;
    public static String BookUploadManagerAction;
    public static String HostActivityAction;
    public static String RSSDownloadServiceAction;

    /**
     * Content URIs of the book and shelf providers, filled in at start-up together with
     * provider_package_name.
     */
    public static Uri BooksProviderModel_ALL_BOOKS_URI;
    public static Uri BooksProviderModel_BOOK_BY_ID_URI;
    public static Uri BooksProviderModel_BOOK_BY_PATH_URI;
    public static Uri BooksProviderModel_BOOK_BY_MD5_URI;
    public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
    public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
    public static Uri ShlefProviderModel_ALL_BOOKS_URI;
    public static Uri ShlefProviderModel_BOOK_BY_ID_URI;

    @Override
    protected void configure() {
        // Binds the value homeFolder has at this moment, so the field must be set before the
        // injector is built.
        bind(File.class).annotatedWith(HOME.class).toInstance(homeFolder);
    }

    /**
     * An id made once per installation and kept in the preferences.
     */
    @Provides
    @Singleton
    @Named("uniqueId")
    String provideUniqueId(Application application) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the "device" file.
        SharedPreferences preferences = application.getSharedPreferences("device", 0);
        String uniqueId = preferences.getString("uniqueId", null);
        // First run, or the preferences were cleared: a new random UUID is made, so clearing app
        // data gives the installation a new id.
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is handed out;
            // @Singleton then keeps it for the injector's life.
            preferences.edit().putString("uniqueId", uniqueId).commit();
        }
        return uniqueId;
    }
}
