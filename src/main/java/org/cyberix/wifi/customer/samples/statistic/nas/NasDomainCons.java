/*
 * Column and field identifiers for the NAS domain statistics grid. Each of the eight data column
 * ids equals a property name of ApDomainStatisticsItem, and ROW_TYPE_FIELD equals its rowType
 * property.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

public interface NasDomainCons {

    /**
     * Unlike the data column ids, this id matches no property of ApDomainStatisticsItem.
     */
    static final String EXTRA_COLUMN_ID = "extra_column";

    static final String DOMAIN_COLUMN_ID = "domain";
    static final String AP_COUNT_COLUMN_ID = "apCount";
    static final String INPUT_OCTETS_COLUMN_ID = "inputOctets";
    static final String OUTPUT_OCTETS_COLUMN_ID = "outputOctets";
    static final String CONNECTIONS_COLUMN_ID = "connections";
    static final String UNIQUE_MAC_COLUMN_ID = "uniqueMAC";
    static final String UNIQUE_ACCOUNT_COLUMN_ID = "uniqueAccount";
    static final String LOST_PACKETS_COLUMN_ID = "lostPackets";

    static final String ROW_TYPE_FIELD = "rowType";
}
