/*
 * Declares three shared string identifiers that any class implementing this interface can use
 * unqualified.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

public interface NasStatsCons 
{
	public static final String DOWNLOAD_COLUMN_ID = "download_column";
	public static final String DOMAIN_COLUMN_ID = "domain";
	public static final String LOST_PACKETS_ID = "lostPackets";
}
