/*
 * A map capped at maxEntries that drops the entry read or written longest ago. It uses
 * LinkedHashMap in access order with removeEldestEntry. An optional listener is told about each
 * entry removed this way.
 */
package com.galderio.catapultbase.component;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {
	private Map<K, V> cache;
	private CacheEntryRemovedListener<K, V> entryRemovedListener;

	public LRUCache(final int maxEntries) {
		// The capacity of maxEntries + 1 fits the extra entry held just before eviction, and
		// access order true moves an entry to the end on each get or put.
		cache = new LinkedHashMap<K, V>(maxEntries + 1, .75f, true) {
			@Override
			public boolean removeEldestEntry(Map.Entry<K,V> eldest) {
				// With maxEntries 2, adding a third key removes whichever of the first two was
				// used least recently.
				if (size() > maxEntries) {
					if (entryRemovedListener != null) {
						entryRemovedListener.notifyEntryRemoved(eldest.getKey(), eldest.getValue());
					}
					
					return true;
				}
				return false;
			}
		};
	}

	public void add(K key, V value) {
		cache.put(key, value);
	}

	public V get(K key) {
		return cache.get(key);
	}

	public Collection<V> retrieveAll() {
		// Returns the map's live view, ordered from least to most recently used.
		return cache.values();
	}

	public void setEntryRemovedListener(CacheEntryRemovedListener<K, V> listener) {
		entryRemovedListener = listener;
	}

	/**
	 * Callback for consumers interested in knowing when a cache entry has been removed from the cache as it "aged out"
	 */
	public static interface CacheEntryRemovedListener<K, V> {
		public void notifyEntryRemoved(K key, V value);
	}
}
