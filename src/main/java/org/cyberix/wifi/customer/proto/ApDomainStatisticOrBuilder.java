/*
 * Read-only view, shared by a per-domain access-point statistics message and its builder, of
 * counts, lost packets, and input and output byte totals as BInteger submessages. It also holds a
 * peak time and connection count, and a repeated leaf list of the same type, so statistics nest as
 * a tree.
 */
package org.cyberix.wifi.customer.proto;

public interface ApDomainStatisticOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  
  java.lang.String getDomain();
  
  com.google.protobuf.ByteString
      getDomainBytes();
  
  
  int getApCount();
  
  
  int getConnections();

  
  int getUniqueAccount();

  
  int getUniqueMAC();

  
  long getLostPackets();

  
  boolean hasInputOctets();
  
  org.cyberix.wifi.customer.proto.BInteger getInputOctets();
  
  org.cyberix.wifi.customer.proto.BIntegerOrBuilder getInputOctetsOrBuilder();

  
  boolean hasOutputOctets();
  
  org.cyberix.wifi.customer.proto.BInteger getOutputOctets();
  
  org.cyberix.wifi.customer.proto.BIntegerOrBuilder getOutputOctetsOrBuilder();


  
  long getPeakTime();

  
  int getPeakConnections();


  java.util.List<org.cyberix.wifi.customer.proto.ApDomainStatistic> 
      getLeafList();
  
  /**
   * The index must run from 0 to getLeafCount() minus one, or the list access throws.
   */
  org.cyberix.wifi.customer.proto.ApDomainStatistic getLeaf(int index);
  
  int getLeafCount();
  
  java.util.List<? extends org.cyberix.wifi.customer.proto.ApDomainStatisticOrBuilder> 
      getLeafOrBuilderList();

  
  org.cyberix.wifi.customer.proto.ApDomainStatisticOrBuilder getLeafOrBuilder(
      int index);
}
