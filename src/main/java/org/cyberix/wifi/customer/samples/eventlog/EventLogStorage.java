/*
 * Writes audit events into the SQL eventlog table and reads them back with filtering, counting and
 * paging. addLog inserts one row and then passes the same event to the EventsLogger. count,
 * getIterable and get share one filter scheme: non-empty object and action lists become IN
 * clauses, and buildSqlWhereCondition adds the other conditions. Each condition ends in " AND ",
 * and the last one is left for StringTools to trim. Values are bound as named parameters. Only the
 * date condition and the checked ORDER BY clause go into the SQL text. removeOldByTime deletes
 * rows older than a number of weeks.
 */
package org.cyberix.wifi.customer.samples.eventlog;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.logging.EventsLogger;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Хранение событий в таблице eventlog
 */
@Repository
public class EventLogStorage {

  private static final String EVENTLOG_TABLE = "eventlog";
  /**
   * Login value that the empty-login filter also matches, besides an empty login.
   */
  public static final String SYSTEM_LOGIN = "<System>";
  /**
   * Fallback domain used when neither the object nor the user gives one. An empty entry in a
   * domain filter also maps to it.
   */
  public static final String SYSTEM_ROOT = "root";

  private static final Logger logger = LogManager.getLogger(EventLogStorage.class);
  protected static final EventsLogger loggerEvent = EventsLogger.getInstance();

  private final JdbcTemplate jdbcTemplate;
  private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

  @Autowired
  public EventLogStorage(JdbcTemplate jdbcTemplate,
                         NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
    this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
  }

  /**
   * Получить сервис события
   */
  public static EventLogStorage getInstance() {

    // Looks up the Spring-managed bean, so the application context must already be running.
    return SpringApplicationContextProvider.getBean(EventLogStorage.class);
  }

  /**
   * Holds one changed setting: its name, the old and new values, and an optional key that stays
   * null with the three-argument constructor.
   */
  public static class Option {
    private String name;
    private String oldValue;
    private String newValue;
    private String key;

    public Option(String name, String oldValue, String newValue) {
      this.name = name;
      this.oldValue = oldValue;
      this.newValue = newValue;

    }

    public Option(String name, String oldValue, String newValue, String key) {
      this.name = name;
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.key = key;
    }

    public String getName() {
      return name;
    }

    public String getOldValue() {
      return oldValue;
    }

    public String getNewValue() {
      return newValue;
    }

    public String getKey() {
      return key;
    }
  }

  /**
   * Логгирование данных
   *
   * @param user        пользователь
   * @param objType     тип объекта
   * @param actionType  тип действия
   * @param logMessage  сообщение
   * @param objDomain   домен
   * @param objName     имя
   */
  public void addLog(UserInfo user, String objType, String objName, String objDomain, String actionType,
                     String logMessage) {
    // Uses the user's own IP when it is set. Otherwise, or when there is no user, it uses
    // GuiTools.getIpAddress().
    String ip = Optional.ofNullable(user)
            .map(userInfo -> Optional.ofNullable(userInfo.getIp()).orElse(GuiTools.getIpAddress()))
            .orElseGet(GuiTools::getIpAddress);
    // With no user the login is "", which the login filter later treats as a system action.
    String login = Optional.ofNullable(user).map(UserInfo::getLogin).orElse("");
    List<String> domains = Optional.ofNullable(user).map(UserInfo::getDomainsList)
            .orElseGet(() -> new ArrayList<>(Collections.singletonList(SYSTEM_ROOT)));
    // Example: objDomain blank and user domains ["a","b"] give "a". A null user gives "root"
    // through the singleton list.
    String domain = !StringUtils.isBlank(objDomain) ? objDomain : !domains.isEmpty() ? domains.get(0) : SYSTEM_ROOT;
    StringBuilder sql = new StringBuilder().append("INSERT INTO ").append(EVENTLOG_TABLE).append(" (ipaddress, " +
            "login, object, " +
            "object_name, " +
            "object_domain, " +
            "action, " +
            "message) VALUES (:ip, :login, :object, :object_name, :object_domain, :action, :message)");

    SqlParameterSource params = new MapSqlParameterSource()
            .addValue("ip", ip)
            .addValue("login", login)
            .addValue("object", objType)
            .addValue("object_name", objName)
            .addValue("object_domain", domain)
            .addValue("action", actionType)
            .addValue("message", logMessage);

    // The database row is written first. If this update throws, the events logger is never called.
    namedParameterJdbcTemplate.update(sql.toString(), params);

    // Example: "printer" and "lab" become "printer||lab". If either one is blank, the two are
    // simply joined, so "printer" and "" give "printer".
    String objectName = !StringUtils.isBlank(objName) && !StringUtils.isBlank(objDomain) ?
            objName + "||" + objDomain : objName + objDomain;
    // The <br/> markup is removed only for the events logger. The database row keeps it.
    logMessage = logMessage.replaceAll("<br/>", "");

    loggerEvent.logInfo(user, objType, actionType, objectName, logMessage);
  }

  /**
   * Получить количество элементов
   *
   * @param filter фильтр
   * @return количество
   */
  public int count(HashMap<String, Object> filter) {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT COUNT(*) FROM ").append(EVENTLOG_TABLE);

    if (filter != null && !filter.isEmpty()) {
      // "1=1" lets every condition be added the same way as "cond AND ".
      sql.append(" WHERE 1=1 AND ");
      List<?> objects = null;
      // Only a non-empty List counts as an object filter. Other values are ignored. When unused,
      // the :objects and :actions parameters stay null and are never referenced.
      if (filter.get("object") instanceof List<?> objsValue && !objsValue.isEmpty()) {
        objects = objsValue;
        sql.append(" object IN (:objects) AND ");
      }
      List<?> actions = null;
      if (filter.get("action") instanceof List<?> actsValue && !actsValue.isEmpty()) {
        actions = actsValue;
        sql.append(" action IN (:actions) AND ");
      }

      MapSqlParameterSource params = new MapSqlParameterSource()
              .addValue("objects", objects)
              .addValue("actions", actions);
      buildSqlWhereCondition(filter, sql, params);
      String sqlQ = StringTools.trimLastANDStr(sql);

      // A null result from the query is reported as 0.
      return Optional.ofNullable(namedParameterJdbcTemplate.queryForObject(sqlQ, params, Integer.class)).orElse(0);
    }

    // With no filter the query has no parameters, so the plain JdbcTemplate runs it.
    return Optional.ofNullable(jdbcTemplate.queryForObject(sql.toString(), Integer.class)).orElse(0);
  }

  /**
   * Получить коллекцию EventLog'ов
   *
   * @param filter фильтр
   * @return коллекция событий
   */
  public List<EventLog> getIterable(HashMap<String, Object> filter) {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT * FROM ").append(EVENTLOG_TABLE);

    // Builds the same filter as count but returns the rows. BeanPropertyRowMapper fills EventLog
    // properties from the matching column names.
    if (filter != null && !filter.isEmpty()) {
      sql.append(" WHERE 1=1 AND ");
      List<?> objects = null;
      if (filter.get("object") instanceof List<?> objsValue && !objsValue.isEmpty()) {
        objects = objsValue;
        sql.append(" object IN (:objects) AND ");
      }
      List<?> actions = null;
      if (filter.get("action") instanceof List<?> actsValue && !actsValue.isEmpty()) {
        actions = actsValue;
        sql.append(" action IN (:actions) AND ");
      }
      MapSqlParameterSource params = new MapSqlParameterSource()
              .addValue("objects", objects)
              .addValue("actions", actions);
      buildSqlWhereCondition(filter, sql, params);
      String sqlQ = StringTools.trimLastANDStr(sql);

      return namedParameterJdbcTemplate.query(sqlQ, params, new BeanPropertyRowMapper<>(EventLog.class));
    }

    return jdbcTemplate.query(sql.toString(), new BeanPropertyRowMapper<>(EventLog.class));
  }

  /**
   * Получить коллекцию EventLog'ов с сортировкой и лимиатми
   *
   * @param pageNumber     номер страницы
   * @param pageRowSize    количество строк на странице
   * @param orderFieldName сортировать по этому полю,
   * @param orderType      сортировка ASC или DESC
   * @param filter         фильтр
   * @return коллекция событий
   */
  public List<EventLog> get(int pageNumber, int pageRowSize, String orderFieldName, String orderType,
                            HashMap<String, Object> filter) {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT * FROM ").append(EVENTLOG_TABLE);

    if (filter != null && !filter.isEmpty()) {
      sql.append(" WHERE 1=1 AND ");
      List<?> objects = null;
      if (filter.get("object") instanceof List<?> objsValue && !objsValue.isEmpty()) {
        objects = objsValue;
        sql.append(" object IN (:objects) AND ");
      }
      List<?> actions = null;
      if (filter.get("action") instanceof List<?> actsValue && !actsValue.isEmpty()) {
        actions = actsValue;
        sql.append(" action IN (:actions) AND ");
      }
      // Pages are numbered from 1. Example: pageNumber 3 with pageRowSize 20 gives OFFSET 40 LIMIT
      // 20.
      MapSqlParameterSource params = new MapSqlParameterSource()
              .addValue("objects", objects)
              .addValue("actions", actions)
              .addValue("skip", (pageNumber - 1) * pageRowSize)
              .addValue("pageRowSize", pageRowSize);
      buildSqlWhereCondition(filter, sql, params);
      // The trimmed query is kept as a StringBuilder so ORDER BY and LIMIT can be appended after
      // the conditions.
      StringBuilder sqlQ = StringTools.trimLastAND(sql);

      // The sort column and direction can't be bound as parameters, so they pass through
      // orderByClause first.
      sqlQ.append(" ORDER BY ").append(orderByClause(orderFieldName, orderType)).append(" LIMIT :pageRowSize OFFSET :skip ");
      return namedParameterJdbcTemplate.query(sqlQ.toString(), params, new BeanPropertyRowMapper<>(EventLog.class));
    }

    // Even without a filter the named template is used, because LIMIT and OFFSET are bound
    // parameters.
    SqlParameterSource params = new MapSqlParameterSource()
            .addValue("skip", (pageNumber - 1) * pageRowSize)
            .addValue("pageRowSize", pageRowSize);
    sql.append(" ORDER BY ").append(orderByClause(orderFieldName, orderType)).append(" LIMIT :pageRowSize OFFSET :skip ");
    return namedParameterJdbcTemplate.query(sql.toString(), params, new BeanPropertyRowMapper<>(EventLog.class));
  }

  // Sort column must be a plain column name, sort direction ASC or DESC
  private static String orderByClause(String orderFieldName, String orderType) {
    // The field must look like a plain identifier. "date" passes, but "date desc" fails because of
    // the space.
    if (orderFieldName == null || !orderFieldName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
      throw new IllegalArgumentException("Invalid sort field: " + orderFieldName);
    }
    String direction = StringUtils.trimToEmpty(orderType);
    if (!direction.isEmpty() && !"ASC".equalsIgnoreCase(direction) && !"DESC".equalsIgnoreCase(direction)) {
      throw new IllegalArgumentException("Invalid sort direction: " + orderType);
    }
    // Example: ("date","desc") gives "date DESC". A null or blank direction gives "date ", which
    // leaves the database's default order.
    return orderFieldName + " " + direction.toUpperCase();
  }

  // Filter values are bound as parameters; the "date" entry is a ready SQL condition
  private void buildSqlWhereCondition(HashMap<String, Object> filter, StringBuilder sql,
                                      MapSqlParameterSource params) {
    if (filter == null || filter.isEmpty()) {
      return;
    }
    // Keys outside these cases, including object and action, add nothing here. The order of the
    // conditions doesn't matter because all of them are joined with AND.
    filter.forEach((key, value) -> {
      switch (key) {
        case "login" -> {
          // The value is wrapped in % on both sides for a substring match, so "adm" matches
          // "admin". A null value adds no condition.
          if (value instanceof String login && StringUtils.isNotBlank(login)) {
            sql.append(" login LIKE :login_filter AND ");
            params.addValue("login_filter", "%" + login + "%");
          } else if ("".equals(value)) {
            // an empty login asks for the system's own actions
            sql.append(" login IN ('', :system_login) AND ");
            params.addValue("system_login", SYSTEM_LOGIN);
          }
        }
        case "object_name" -> {
          if (value instanceof String objName && StringUtils.isNotBlank(objName)) {
            sql.append(" object_name LIKE :object_name_filter AND ");
            params.addValue("object_name_filter", "%" + objName + "%");
          }
        }
        case "object_domain" -> {
          // one domain comes as a string (blank: any domain), several as a list
          List<?> domains = value instanceof String domain && !domain.isBlank() ? List.of(domain)
                  : value instanceof List<?> list ? list : List.of();
          if (!domains.isEmpty())
            sql.append(buildSqlWhereDomainCondition(domains, params)).append(" AND ");
        }
        case "message" -> {
          if (value instanceof String msg && StringUtils.isNotBlank(msg)) {
            sql.append(" message LIKE :message_filter AND ");
            params.addValue("message_filter", "%" + msg + "%");
          }
        }
        case "ipaddress" -> {
          if (value instanceof String ip && StringUtils.isNotBlank(ip)) {
            sql.append(" ipaddress LIKE :ipaddress_filter AND ");
            params.addValue("ipaddress_filter", "%" + ip + "%");
          }
        }
        case "date" -> {
          // The string goes into the SQL as it is, so the caller must supply a complete condition
          // on the date column.
          if (value instanceof String && StringUtils.isNotBlank((String) value))
            sql.append(value).append(" AND ");
        }
      }
    });
  }

  /**
   * Builds one parenthesised group of OR-ed domain tests. Elements that are not Strings are
   * skipped.
   */
  private String buildSqlWhereDomainCondition(List<?> domains, MapSqlParameterSource params) {
    StringBuilder sqlDomains = new StringBuilder();
    sqlDomains.append("(");
    // numbering of the bound domain parameters
    int[] index = {0};
    domains.stream()
            .filter(objs -> objs instanceof String)
            .map(objs -> (String) objs)
            .forEach(doms -> {
              // An empty entry means the root domain, written as a literal rather than a
              // parameter.
              if (StringUtils.isEmpty(doms)) {
                sqlDomains.append(" object_domain = '").append(SYSTEM_ROOT).append("' OR ");
              } else if (doms.startsWith(".")) {
                String name = "domain" + index[0]++;
                sqlDomains.append(" object_domain = :")
                        .append(name)
                        .append(" OR ")
                        .append(" object_domain LIKE :")
                        .append(name)
                        .append("_like OR ");
                params.addValue(name, StringUtils.removeStart(doms, "."))
                        .addValue(name + "_like", "%" + doms);
              } else {
                // Each bound domain gets the next number (domain0, domain1, and so on), which
                // keeps the parameter names unique within one query.
                String name = "domain" + index[0]++;
                sqlDomains.append(" object_domain = :").append(name).append(" OR ");
                params.addValue(name, doms);
              }
            });

    // The trailing " OR " is removed before the group is closed.
    return StringTools.trimLastOR(sqlDomains) + ")";
  }

  /**
   * Удалить устаревшие записи
   *
   * @param maxTime срок хранения в неделях
   */
  public long removeOldByTime(int maxTime) {
    long delCount = 0;
    try {
      // The cutoff is taken from the current time in the system zone. Example: maxTime 4 deletes
      // rows dated before the moment four weeks ago.
      ZonedDateTime dateTime = ZonedDateTime.now();
      dateTime = dateTime.minus(maxTime, ChronoUnit.WEEKS);
      Instant instant = dateTime.toInstant();

      StringBuilder sql = new StringBuilder("DELETE FROM ").append(EVENTLOG_TABLE).append(" WHERE date < :date");
      SqlParameterSource params = new MapSqlParameterSource()
              .addValue("date", Date.from(instant));
      delCount = namedParameterJdbcTemplate.update(sql.toString(), params);
    } catch (Exception e) {
      // Any failure is only logged. The method then returns 0, the initial count.
      logger.error(() -> "Error while removing old EventLog records. Details: " + e.getMessage());
    }
    return delCount;
  }
}
