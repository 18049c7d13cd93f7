package org.cyberix.wifi.customer.cache;

import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;

/**
 * For internal use only. This helper class can perform necessary to cache window actions.
 * If you need CachedPanel instead - use {@link CachedPanel}.
 * If you need CachedTable instead - use {@link CachedTableView}.
 * If you implement your own cache mechanics - use it's methods manually.
 */
public final class CacheUtil {

	private CacheUtil() {}

	private static boolean isUseCaching() {
		return App.getInstance().getSettings().getUseCaching();
	}

	private static long getCacheLifetime() {
		return App.getInstance().getSettings().getCachingMaxTime();
	}

	/**
	 * With caching off, every call reloads and lastUpdated is left unchanged; with it on, reloads
	 * happen only after the configured lifetime.
	 */
	static void reloadCache(final Cached cached) {
		if (isUseCaching()) {
			reloadCacheIfTimedOut(cached);
		} else {
			cached.reloadCache();
		}
	}

	private static void reloadCacheIfTimedOut(final Cached cached) {
		final long currentTimestamp = System.currentTimeMillis();
		// lastUpdated starts at 0, so on the first call elapsed is the whole epoch offset and a
		// load always happens.
		final long elapsed = currentTimestamp - cached.getLastUpdated();
		// The setting is in minutes and is converted to ms here, e.g. 5 -> 5 * 1000 * 60 = 300000
		// ms.
		final long cacheLifetime = getCacheLifetime() * 1000 * 60;
		if (elapsed > cacheLifetime) {
			Log.L.info("Cache time limit (%d seconds) was expired or this is first update. Loading data from NBI\n", cacheLifetime/1000);
			reloadAndUpdateCacheTime(cached);
		} else {
			Log.L.info("Skipping loading data. Representing actual cached data instead. Last update was %d seconds ago\n", elapsed / 1000);
		}
	}

	/**
	 * Ignore current cache setting and force reloading
	 */
	static void reloadIgnoreCache(final Cached cached) {
		Log.L.info("Reloading and ignoring actual cache");
		reloadAndUpdateCacheTime(cached);
	}

	private static void reloadAndUpdateCacheTime(final Cached cached) {
		cached.reloadCache();
		// The timestamp is taken after reloadCache() returns, so the lifetime counts from the end
		// of loading; if reloading throws, the timestamp stays old.
		cached.setLastUpdated(System.currentTimeMillis());
	}
}
