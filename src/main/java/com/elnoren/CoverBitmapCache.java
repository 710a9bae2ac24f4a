/*
 * Wraps an access-ordered map in synchronized get, put and remove, so the one injected cache can
 * be shared by the shelf's adapters and screen.
 */
package com.elnoren;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shelf's decoded covers by ssid; past max entries the least recently used one is dropped.
 */
public class CoverBitmapCache {

	private final Map<String, Bitmap> cache;

	public CoverBitmapCache(final int max) {
		// Access order (true) makes get move an entry to the end; after each put the head is
		// dropped once size exceeds max, e.g. max 2: put a, put b, get a, put c drops b.
		cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				return size() > max;
			}
		};
	}

	public synchronized Object get(String key) {
		return cache.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public synchronized void remove(String key) {
		cache.remove(key);
	}
}
