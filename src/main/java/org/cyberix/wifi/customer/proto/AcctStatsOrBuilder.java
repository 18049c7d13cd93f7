/*
 * Getters for a statistics message: two BInteger octet fields with presence checks, plus the
 * lostPackets, connections, uniqueMac and uniqueAccounts values.
 */
package org.cyberix.wifi.customer.proto;

import com.google.protobuf.MessageOrBuilder;

public interface AcctStatsOrBuilder extends
    MessageOrBuilder {

  boolean hasInputOctets();
  BInteger getInputOctets();
  BIntegerOrBuilder getInputOctetsOrBuilder();

  boolean hasOutputOctets();
  BInteger getOutputOctets();
  BIntegerOrBuilder getOutputOctetsOrBuilder();

  long getLostPackets();

  int getConnections();

  int getUniqueMac();

  int getUniqueAccounts();
}
