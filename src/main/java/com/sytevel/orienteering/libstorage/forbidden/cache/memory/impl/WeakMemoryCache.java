/*
 * Keeps values in a synchronized map under string keys, holding each value only through a weak
 * reference, so the garbage collector may reclaim it once nothing else refers to it.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.memory.impl;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.forbidden.cache.memory.MemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WeakMemoryCache implements MemoryCache {

		/**
		 * Entries are not dropped when their values are collected; a key stays until remove or
		 * clear.
		 */
		private Map<String, Reference<Object>> referenceMap = Collections.synchronizedMap(new HashMap<String, Reference<Object>>());

		public <T> boolean put(String key, T value) {
		boolean putSucc = false;
		if (referenceMap != null) {
			referenceMap.put(key, new WeakReference<>((Object)value));
			putSucc = true;
		}
		return putSucc;
	}

	public <T> T get(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		Object value = null;
		if (referenceMap != null) {
			try {
				Reference<Object> objectWeakReference = referenceMap.get(key);
				if (objectWeakReference != null) {
					// Yields null once the value has been collected, just as for a missing key.
					value = objectWeakReference.get();
				}
			} catch (Exception e) {
				Lg.e("Exception", e);
			}
		}
		return (T)value;
	}

	public boolean remove(String key) {
		boolean removeSucc = false;
		if ((referenceMap != null) && (referenceMap.remove(key) != null)) {
			removeSucc = true;
		}
		return removeSucc;
	}

	public void clear() {
		if (referenceMap != null) {
			referenceMap.clear();
		}
	}
}
