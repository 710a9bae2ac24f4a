/*
 * Registry of listeners per task tag, guarded by this object's own lock. Each set keeps insertion
 * order and ignores a listener added twice. Lookups hand out copies, so callbacks can run, and can
 * add or remove listeners, without the lock being held.
 */
package com.elnoren.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The listeners of each transfer task, by its tag; the download and the upload manager keep theirs here.
 */
public class DownloadListeners {

	private final Map<String, Set<DownloadListener>> listeners = new HashMap<String, Set<DownloadListener>>();

	public synchronized void add(String tag, DownloadListener listener) {
		// The set for a tag is created lazily on its first listener and is never removed from the
		// map.
		Set<DownloadListener> set = listeners.get(tag);
		if (set == null) {
			set = new LinkedHashSet<DownloadListener>();
			listeners.put(tag, set);
		}
		set.add(listener);
	}

	public synchronized void remove(String tag, DownloadListener listener) {
		// An unknown tag is ignored; removing the last listener leaves an empty set under that
		// tag.
		Set<DownloadListener> set = listeners.get(tag);
		if (set != null) {
			set.remove(listener);
		}
	}

	/** A copy of the task's listeners, to call without the lock. */
	public synchronized List<DownloadListener> of(String tag) {
		Set<DownloadListener> set = listeners.get(tag);
		// An unknown tag yields an empty list rather than null, so callers loop without a check.
		return set == null ? new ArrayList<DownloadListener>() : new ArrayList<DownloadListener>(set);
	}
}
