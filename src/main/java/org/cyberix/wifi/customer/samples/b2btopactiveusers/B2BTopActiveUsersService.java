package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.topactiveusers.xsd.NbiActiveUser;
import org.cyberix.radius.nbi.object.response.topactiveusers.xsd.NbiTopActiveUsersResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiDisconnectSessionResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.ActiveUser;
import org.cyberix.wifi.customer.proto.TopActiveUsersResponse;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Сервис работы с наиболее активными пользователями компании.
 */
public class B2BTopActiveUsersService {

  /**
   * Shared file logger; every public method logs its arguments at debug level before calling out.
   */
  public static final Logger LOGGER = Log.FILE;

  /**
   * Получить активных пользователей, соответствующих указанному фильтру
   *
   * @param filter Условия фильтра, в соответствии с которыми запрашиваются активные
   *               пользователи компании
   * @return Пара, в которой первым элементом является общее количество пользователей,
   *         соответствующих условию фильтра. Вторым — коллекция активных пользователей,
   *         запрошенных в соответствии с {@code filter}.
   * @throws Exception Если при запросе данных или их преобразовании возникли ошибки
   */
  public CyberixPair<Long, List<ActiveUserItem>> fetchUsers(@Nonnull FetchFilter filter) throws Exception {
    // The filter's toString includes the offset, count and the category list, so one debug line
    // shows the whole request.
    LOGGER.debug(filter);

    // Two data sources: the Bonnie statistics service, or the NBI port of the current user. Each
    // returns its own response type and maps it into ActiveUserItem separately.
    if (!DataStatisticParameters.isNbiSource()) {
      // Only the first user category goes to Bonnie, while the NBI path sends all of them. An
      // empty category array throws here.
      TopActiveUsersResponse bonnieResponse = BonnieDataStatisticService.getInstance().getTopActiveUsers(
          filter.getStartTime(),
          filter.getEndTime(),
          filter.getOrderBy().getNbiColumn(),
          filter.getApDomain(),
          filter.getOffset(),
          filter.getCount(),
          filter.getUserCategories()[0].name()
      );

      // Unlike the NBI path, there is no response code to check here; only a missing response is
      // treated as an error.
      if (bonnieResponse == null) {
        throw DisplayableException.builder()
            .summary("Error while retrieving top active users")
            .object("Filter", filter)
            .build();
      }

      List<ActiveUser> bonnieUsers = bonnieResponse.getArrayList();
      // Rank is 1-based and continues from the page offset. With offset 20, the third user on the
      // page gets rank 20 + 2 + 1 = 23.
      List<ActiveUserItem> users = bonnieUsers.stream()
          .map(user ->
              new ActiveUserItem((long) filter.getOffset() + bonnieUsers.indexOf(user) + 1L,
                  user.getUsername(),
                  user.getDomain(),
                  new BigInteger(1, user.getOctetsTotal().getValue().toByteArray()),
                  new BigInteger(1, user.getOctetsIn().getValue().toByteArray()),
                  new BigInteger(1, user.getOctetsOut().getValue().toByteArray()),
                  BigDecimal.valueOf(user.getOctetsTotalAvg()),
                  BigDecimal.valueOf(user.getOctetsInAvg()),
                  BigDecimal.valueOf(user.getOctetsOutAvg())
              )
          ).collect(Collectors.toList());

      // The total counts every user matching the filter, not just this page; paging relies on it.
      return CyberixPair.of(bonnieResponse.getTotalCount(), users);
    }


    // Instants are sent as ISO-8601 UTC text, and a missing bound is passed as null.
    NbiTopActiveUsersResponse response = DataService.action(() -> CurrentUserPort.get().getTopActiveUsers(
        filter.getStartTime() != null ? filter.getStartTime().toString() : null,
        filter.getEndTime() != null ? filter.getEndTime().toString() : null,
        null,
        filter.getOrderBy().getNbiColumn(),
        filter.getApDomain(),
        filter.getOffset(),
        filter.getCount(),
        Arrays.stream(filter.getUserCategories())
            .map(Enum::name)
            .collect(Collectors.toList())
    ));


    // Code 0 is the only accepted success. A null response or any other code is raised as a
    // DisplayableException, with the filter attached.
    if (response == null || response.getCode() != 0) {
      throw DisplayableException.builder()
          .summary("Error while retrieving top active users")
          .nbiResponse(response)
          .object("Filter", filter)
          .build();
    }

    List<NbiActiveUser> nbiUsers = response.getUsersArray().getUsers();
    // Same ranking as the Bonnie branch. NBI already returns BigInteger and BigDecimal values, so
    // no conversion is needed.
    List<ActiveUserItem> users = nbiUsers.stream()
        .map(nbi ->
            new ActiveUserItem((long) filter.getOffset() + nbiUsers.indexOf(nbi) + 1L,
              nbi.getUsername(),
              nbi.getDomain(),
              nbi.getOctetsTotal(),
              nbi.getOctetsIn(),
              nbi.getOctetsOut(),
              nbi.getOctetsTotalAvg(),
              nbi.getOctetsInAvg(),
              nbi.getOctetsOutAvg()
            )
        ).collect(Collectors.toList());

    return CyberixPair.of(response.getTotal(), users);
  }

  /**
   * Деактивировать указанного пользователя. Если деактивация прошла удачно, попытка
   * разрыва сессии (принудительной авторизации) автоматически.
   *
   * @param username Имя пользователя этого домена
   * @param domain   Домен информационной безопасности, в котором необходимо деактивировать
   *                 пользователя {@code username}
   * @throws Exception Если деактивировать пользователя не удалось по какой-то причине.
   */
  public void deactivateAndDisconnectUser(String username, String domain) throws Exception {
    LOGGER.debug("Deactivating user %s@%sn", username, domain);

    // Passing true to deactivateRadiusUser deactivates the user; activateUser calls the same
    // method with false.
    NbiResponse deactivateResponse = DataService.action(() -> CurrentUserPort.get().deactivateRadiusUser(username, domain, true));

    if (deactivateResponse == null || deactivateResponse.getCode() != 0) {
      throw DisplayableException.builder()
          .summary("Error while deactivating user")
          .nbiResponse(deactivateResponse)
          .username(username, domain)
          .build();
    }

    // The session is cut only after deactivation succeeded. If the disconnect then fails, its
    // exception propagates and the user stays deactivated.
    disconnectUser(username, domain);
  }

  /**
   * Отключить активного пользователя.
   *
   * @param username Имя активного пользователя
   * @param domain   Домен информационной безопасности активного пользователя
   * @throws DisplayableException Если пользователя не удалось отключить по какой-то причине.
   */
  public void disconnectUser(String username, String domain) throws DisplayableException {
    LOGGER.debug("Disconnecting user session %s@%sn", username, domain);

    // Disconnect does not change the activation state, so the user may reconnect afterwards unless
    // deactivated first.
    NbiDisconnectSessionResponse disconnectResponse = DataService.action(() -> CurrentUserPort.get().disconnectSession(username, domain, null));

    if (disconnectResponse == null || disconnectResponse.getCode() != 0) {
      throw  DisplayableException.builder()
          .summary("Error while disconnecting user session")
          .nbiResponse(disconnectResponse)
          .username(username, domain)
          .build();
    }
  }

  /**
   * Активировать пользователя, если он ранее был деактивирован.
   *
   * @param username Имя пользователя для активации
   * @param domain Домен пользователя для активации
   * @throws Exception Если активировать пользователя не удалось по какой-то причине.
   */
  public void activateUser(String username, String domain) throws Exception {
    LOGGER.debug("Activating user %s@%s", username, domain);

    NbiResponse activateResponse = DataService.action(() -> CurrentUserPort.get().deactivateRadiusUser(username, domain, false));
    if (activateResponse == null || activateResponse.getCode() != 0) {
      throw DisplayableException.builder()
          .summary("Error while activating user")
          .nbiResponse(activateResponse)
          .username(username, domain)
          .build();
    }
  }

  /**
   * Временно деактивировать пользователя. Если деактивация прошла удачно, попытка
   * разрыва сессии (принудительной авторизации) автоматически.
   *
   * @param username Имя пользователя для деактивации
   * @param domain Домен пользователя для деактивации
   * @param until Момент времени, до которого пользователь будет деактивирован
   * @throws CyberixException Если деактивировать пользователя не удалось по какой-то причине.
   */
  public void deactivateUserTemporarilyAndDisconnect(String username, String domain, @Nonnull Instant until) throws CyberixException {
    LOGGER.debug("Temporarily deactivating user %s@%s until %s", username, domain, until);

    // The deactivation end is sent as Instant.toString, i.e. ISO-8601 in UTC.
    NbiResponse deactivateResponse = DataService
            .action(() -> CurrentUserPort.get().deactivateRadiusUserTemporarily(username, domain, false, until.toString()));
    if (deactivateResponse == null || deactivateResponse.getCode() != 0) {
      throw DisplayableException.builder()
              .summary("Error deactivating user temporarily")
              .nbiResponse(deactivateResponse)
              .username(username, domain)
              .object("until", until)
              .build();
    }

    // Same order as deactivateAndDisconnectUser: the session is cut only once the temporary
    // deactivation was accepted.
    disconnectUser(username, domain);
  }

}
