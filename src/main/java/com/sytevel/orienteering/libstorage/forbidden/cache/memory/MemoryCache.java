/*
 * Contract for a string-keyed in-memory cache with put, get, remove and clear.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.memory;

public interface MemoryCache {

	<T> boolean put(String key, T value);

	<T> T get(String key);

	boolean remove(String key);

	void clear();
}
