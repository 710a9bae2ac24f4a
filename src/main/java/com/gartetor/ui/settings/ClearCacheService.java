/*
 * Runs on the IntentService worker thread, so the file deletion stays off the main thread. The
 * image loader's memory and disc caches are cleared only when it has been initialised, then both
 * cache folders are emptied recursively.
 */
package com.gartetor.ui.settings;

import android.app.IntentService;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Empties the app's caches: its internal and external cache folders and the image loader's
 * caches. Started by SettingsActivity with the action "<package>.ClearCacheService".
 */
public class ClearCacheService extends IntentService {

    public ClearCacheService() {
        super("ClearCacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiscCache();
        }
        clear(getCacheDir());
        clear(getExternalCacheDir());
    }

    private static void clear(File dir) {
        // A null folder, for example when there is no external storage, or a plain file, whose
        // listFiles is null, ends the recursion here.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children go first so a folder is already empty when its own delete runs; the cache
            // folders themselves are kept.
            clear(file);
            file.delete();
        }
    }
}
