package org.cyberix.wifi.customer.cache;

/**
 * Timestamps are epoch milliseconds, compared by CacheUtil against System.currentTimeMillis().
 */
interface Cached {
	/**
	 * Return last updated datetime in ms
	 */
	long getLastUpdated();

	/**
	 * Update last updated datetime.
	 * @param lastUpdated is updated time *in ms*
	 */
	void setLastUpdated(long lastUpdated);

	/**
	 * Load cache with data
	 */
	void reloadCache();
}
