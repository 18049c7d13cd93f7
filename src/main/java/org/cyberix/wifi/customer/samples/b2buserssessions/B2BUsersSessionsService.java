/*
 * Fetches one page of session rows plus the total row count from one of two backends, chosen by
 * DataStatisticParameters.isNbiSource(): the Bonnie statistic service or the current user's NBI
 * port. Each branch makes two calls. The first passes count 0, offset 0, ascending order and a
 * final flag of true, and only its total is used. The second passes the filter's page and
 * direction with the flag false, and its items are mapped to UserSessionItem. A null response
 * becomes a CyberixException with code 301, and an NBI response with a nonzero code is thrown with
 * that code and its detail.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import java.math.BigInteger;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.usersessions.xsd.NbiUserSessionsResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.proto.OrderType;
import org.cyberix.wifi.customer.proto.SSIDType;
import org.cyberix.wifi.customer.proto.UserSessionResponse;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Сервис по предоставлению списка сессий пользователей
 *
 */
public class B2BUsersSessionsService
{
  /**
   * Получить данные сессий пользователей
   * используя спец. фильтры, задаваемые на вкладке
   *
   * @param filter фильтр
   * @return пара <количество записей в базе, данные по запросу>
   */
  public CyberixPair<Long, List<UserSessionItem>> fetchData(FetchFilter filter) throws CyberixException {
    // Bonnie branch: times are passed as Instant values and the SSID type is passed by its number.
    if (!DataStatisticParameters.isNbiSource()) {
      // Only getTotal of this response is read, as the first element of the returned pair.
      final UserSessionResponse bonnieUserSessionsNumber = BonnieDataStatisticService.getInstance()
          .retrieveUserSessions(filter.getUsername(), filter.getMac(),
              filter.getApDomain(), SSIDType.forNumber(filter.getSsidType().getNumber()),
              filter.getStartTime(), filter.getEndTime(), 0, 0, OrderType.ASC,true);
      if (bonnieUserSessionsNumber == null) {
        throw new CyberixException(301, "An error occurred retrieving data from Bonnie service");
      } else {
        // The order number is 0 for ascending and 1 for descending.
        final UserSessionResponse bonnieUserSessions = BonnieDataStatisticService.getInstance()
            .retrieveUserSessions(filter.getUsername(), filter.getMac(),
                filter.getApDomain(), SSIDType.forNumber(filter.getSsidType().getNumber()),
                filter.getStartTime(), filter.getEndTime(), filter.getCount(),
                filter.getOffset(), OrderType.forNumber(filter.isAscending() ? 0 : 1),false);

        if (bonnieUserSessions == null) {
          throw new CyberixException(301, "An error occurred retrieving data from Bonnie service");
        }

        List<UserSessionItem> sessionsList = bonnieUserSessions.getItemsList().stream().map(i ->
        {
          UserSessionItem item = new UserSessionItem();
          item.setUsername(i.getUsername());
          item.setUserMac(i.getUserMac());
          item.setUserIp(i.getUserIp());
          item.setApDomain(i.getApDomain());
          item.setSsid(i.getSsid());
          item.setNasMac(i.getNasMac());
          item.setNasIp(i.getNasIp());
          // Only the whole seconds of the backend time are kept; any sub-second part is dropped.
          item.setStartTime(Instant.ofEpochSecond(i.getStartTime().getSeconds()));
          item.setEndTime(Instant.ofEpochSecond(i.getEndTime().getSeconds()));
          item.setSessionTime(Duration.ofSeconds(i.getSessionTime().getSeconds()));
          // The signum 1 reads the bytes as an unsigned big-endian magnitude, so a single byte
          // 0xFF becomes 255 rather than -1.
          item.setInputOctets(new BigInteger(1, (i.getInputOctets().getValue().toByteArray())));
          item.setOutputOctets(new BigInteger(1, (i.getOutputOctets().getValue().toByteArray())));
          return item;
        }).collect(Collectors.toList());

        // The total comes from the count call and the rows from the page call, so the two can
        // disagree if data changes between the calls.
        return new CyberixPair<>(bonnieUserSessionsNumber.getTotal(), sessionsList);
      }
    } else {
      // NBI branch: times go as Instant.toString text or as null, the SSID type goes by name, and
      // the request runs through DataService.action.
      final NbiUserSessionsResponse nbiUserSessionsNumber = DataService.action(() ->
          CurrentUserPort.get().retrieveUserSessions(filter.getUsername(),
          filter.getMac(),
          filter.getApDomain(),
          filter.getStartTime() != null ? filter.getStartTime().toString() : null,
          filter.getEndTime() != null ? filter.getEndTime().toString() : null,
          filter.getSsidType().getName(),
          "ASC",
          0, 0, true));
      if (nbiUserSessionsNumber == null) {
        throw new CyberixException(301, "An error occurred retrieving data from NBI");
      }

      // A nonzero code is treated as a backend error and keeps the backend's own code and detail
      // in the exception.
      if (nbiUserSessionsNumber.getCode() != 0) {
        throw new CyberixException(nbiUserSessionsNumber.getCode(), nbiUserSessionsNumber.getDetail());
      }

      // The page request sends the direction as the text "ASC" or "DESC".
      final NbiUserSessionsResponse nbiUserSessions = DataService.action(() -> CurrentUserPort.get().retrieveUserSessions(filter.getUsername(),
          filter.getMac(),
          filter.getApDomain(),
          filter.getStartTime() != null ? filter.getStartTime().toString() : null,
          filter.getEndTime() != null ? filter.getEndTime().toString() : null,
          filter.getSsidType().getName(),
          filter.isAscending() ? "ASC" : "DESC",
          filter.getCount(),
          filter.getOffset(), false));
      if (nbiUserSessions == null) {
        throw new CyberixException(301, "An error occurred retrieving data from NBI");
      }

      if (nbiUserSessions.getCode() != 0) {
        throw new CyberixException(nbiUserSessions.getCode(), nbiUserSessions.getDetail());
      }

      List<UserSessionItem> sessionsList = nbiUserSessions.getItems().stream().map(i ->
      {
        UserSessionItem item = new UserSessionItem();
        item.setUsername(i.getUsername());
        item.setUserMac(i.getUserMac());
        item.setUserIp(i.getUserIp());
        item.setApDomain(i.getApDomain());
        item.setSsid(i.getSsid());
        item.setNasMac(i.getNasMac());
        item.setNasIp(i.getNasIp());
        // Instant.parse accepts only ISO-8601 instant text ending in Z; any other form throws
        // DateTimeParseException and aborts the whole page.
        item.setStartTime(Instant.parse(i.getStartTime()));
        item.setEndTime(Instant.parse(i.getEndTime()));
        // The session time is narrowed with intValue before it becomes a Duration.
        item.setSessionTime(Duration.ofSeconds(i.getSessionTime().intValue()));
        item.setInputOctets(i.getInputOctets());
        item.setOutputOctets(i.getOutputOctets());
        return item;
      }).collect(Collectors.toList());

      // Unlike the Bonnie branch, the octet counts are taken from the response as they are.
      return new CyberixPair<>(nbiUserSessionsNumber.getTotal(), sessionsList);

    }
  }


}
