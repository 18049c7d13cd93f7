package org.cyberix.wifi.customer.cache;

import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Kind of SimpleTableView whose {@link ITabbedView#reload()} calls reloadCache() unless the cached data is still fresh.
 * {@link ITabbedView#reload()} cannot be overridden in extending classes; reloadCache() is called through {@link CacheUtil}.
 */
public abstract class CachedTableView<T> extends SimpleTableView<T> implements Cached, ITabbedView {

	/**
	 * Zero until the first successful load, which makes the first reload() always load.
	 */
	private long lastUpdated;

	@Override
	final public long getLastUpdated() {
		return lastUpdated;
	}

	@Override
	final public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * Main working path. Hook method for non-forced data reload
	 */
	@Override
	final public void reload() {
		Log.L.info("Cached hook for reload of '%s'\n", getName());
		CacheUtil.reloadCache(this);
	}

	/**
	 * Unconditionally reload table content and set up new time of last update
	 */
	protected final void reloadIgnoreCache() {
		// Resets lastUpdated, so reload() calls within the lifetime after this are skipped.
		Log.L.info("Reload with ignoring cache for '%s'\n", getName());
		CacheUtil.reloadIgnoreCache(this);
	}
}
