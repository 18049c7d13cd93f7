/*
 * Read access shared by AccountStatisticsResponse and its Builder: the account entries by list, by
 * index or by count, plus the total count.
 */
package org.cyberix.wifi.customer.proto;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface AccountStatisticsResponseOrBuilder extends
    MessageOrBuilder {

  List<AccountStatistics> 
      getAccountList();
  AccountStatistics getAccount(int index);
  int getAccountCount();
  List<? extends AccountStatisticsOrBuilder> 
      getAccountOrBuilderList();
  AccountStatisticsOrBuilder getAccountOrBuilder(
      int index);

  long getTotalCount();
}
