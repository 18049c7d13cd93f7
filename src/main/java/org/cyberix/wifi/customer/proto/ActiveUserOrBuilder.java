/*
 * Read-only accessors shared by an active-user protobuf message and its builder. They expose the
 * name and domain as text or UTF-8 bytes, three byte counters as BInteger submessages with
 * presence checks, and three double averages.
 */
package org.cyberix.wifi.customer.proto;

public interface ActiveUserOrBuilder extends com.google.protobuf.MessageOrBuilder {

  
  java.lang.String getUsername();
  
  com.google.protobuf.ByteString
      getUsernameBytes();

  
  java.lang.String getDomain();
  
  com.google.protobuf.ByteString
      getDomainBytes();

  
  boolean hasOctetsTotal();
  
  /**
   * When hasOctetsTotal is false, protobuf returns the default instance here, not null.
   */
  org.cyberix.wifi.customer.proto.BInteger getOctetsTotal();
  
  org.cyberix.wifi.customer.proto.BIntegerOrBuilder getOctetsTotalOrBuilder();

  
  boolean hasOctetsIn();
  
  org.cyberix.wifi.customer.proto.BInteger getOctetsIn();
  
  org.cyberix.wifi.customer.proto.BIntegerOrBuilder getOctetsInOrBuilder();

  
  boolean hasOctetsOut();
  
  org.cyberix.wifi.customer.proto.BInteger getOctetsOut();
  
  org.cyberix.wifi.customer.proto.BIntegerOrBuilder getOctetsOutOrBuilder();

  
  double getOctetsTotalAvg();

  
  double getOctetsInAvg();

  
  double getOctetsOutAvg();
}
