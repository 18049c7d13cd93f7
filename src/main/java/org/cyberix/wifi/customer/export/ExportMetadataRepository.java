/*
 * Keeps export metadata in three tables through JdbcTemplate: reports holds one row per export
 * with its status, times and file, reports_filter holds its filter rows keyed by report_id, and
 * reports_download logs each download. create inserts the report row first, because its generated
 * id is the key for the filter rows, and then announces the report on the event buses. Later
 * status changes go through finish, and the file bytes through uploadFileToDatabase. The read
 * methods rebuild ExportInfo objects, adding display data and a file name once a report is
 * FINISHED. Deletion removes matching rows from all three tables, either by id or by creation
 * date.
 */
package org.cyberix.wifi.customer.export;

import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.CreateReportEvent;
import org.cyberix.wifi.customer.eventbus.events.DeleteReportEvent;
import org.cyberix.wifi.customer.export.common.ExportBeanItem;
import org.cyberix.wifi.customer.export.common.ExportInfo;
import org.cyberix.wifi.customer.export.common.ExportStatus;
import org.cyberix.wifi.customer.export.common.exportstates.InitializingExport;
import org.cyberix.wifi.customer.export.db.ExportDto;
import org.cyberix.wifi.customer.export.ui.ExportDownloader;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.DataClassRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Repository;

/**
 * Репозиторий для работы с базой данных, хранит мета-информацию.
 */
@Repository
public class ExportMetadataRepository {
  // таблица с отчетами
  private static final String REPORTS_TABLE = "reports";
  // таблица с фильтрами соответвующих отчетов
  private static final String REPORTS_FILTER_TABLE = "reports_filter";
  // таблица с мета информацией по скачиваниям отчетов
  private static final String REPORTS_DOWNLOAD_TABLE = "reports_download";
  // поля таблицы
  private static final String REPORT_ID        = "report_id";
  private static final String FILTER_NAME      = "filter_name";
  private static final String VALUE            = "value";
  private static final String KEY_STR          = "key_str";
  private static final String IP_ADDRESS       = "ipAddress";
  private static final String EVENT_TIME       = "eventTime";
  private static final String FINISHED_TIME    = "finished_time";
  private static final String ID               = "id";
  private static final String USERNAME         = "username";
  private static final String STATUS           = "status";
  private static final String START_TIME       = "start_time";
  private static final String CREATED_TIME     = "created_time";
  private static final String FILE             = "file";
  private static final String SIZE             = "size";
  private static final String ENTITY_NAME      = "entity";
  private static final String ENTITY_LANG_KEY  = "entity_lang_key";
  private static final String FILE_EXTENSION   = "file_extension";
  private static final String IS_CONCRETE_ENTITY = "is_concrete";

  private final Logger log = Log.EXPORT;
  final private JdbcTemplate jdbcTemplate;  // jdbc-шаблон

  @Autowired
  public ExportMetadataRepository (JdbcTemplate jdbcTemplate) {

    this.jdbcTemplate = jdbcTemplate;
  }

  /**
   * Gives code outside Spring injection the repository bean from the application context.
   */
  public static ExportMetadataRepository getInstance() {

    return SpringApplicationContextProvider.getBean(ExportMetadataRepository.class);
  }

  /**
   * Записывает в БД информацию о скачивании экспорта.
   *
   * @param fileInfoProvider - экспортируемый объект.
   * @param userInfo - the user who downloads; the event that reports the download carries it
   */
  public void updateExportMetadataItem(ExportDownloader.FileInfoProvider fileInfoProvider, UserInfo userInfo) {
    // The download time comes from the database clock through CURRENT_TIMESTAMP, not from the Java
    // clock.
    String sql = "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, CURRENT_TIMESTAMP)".formatted(REPORTS_DOWNLOAD_TABLE, REPORT_ID,
      USERNAME,
      IP_ADDRESS,
      EVENT_TIME);
    jdbcTemplate.update(sql, fileInfoProvider.getId(), userInfo.getLogin(), userInfo.getIp());
  }

  /**
   * Получает для определенного пользвателя информацию обо всех экпортах.
   *
   * @param username - юзернейм пользователя. Чтобы показать только его отчеты.
   */
  public List<ExportInfo> getInfoByUsername(String username) {
    String sql = "SELECT * FROM %s WHERE %s = ?".formatted(REPORTS_TABLE, USERNAME);
    // Each report found here triggers one more query for its filter rows below, so the method runs
    // one query plus one per report.
    List<ExportInfo> result = jdbcTemplate.query(sql, new DataClassRowMapper<>(ExportInfo.class), username);

    for (ExportInfo exportInfo : result) {
      // создаем экспорт-бин для экспортИнфо
      ExportBeanItem bean = new ExportBeanItem();

      String id = exportInfo.getId();

      bean.setId(id);
      // Получение и подготовка отображаемого имени
      String langKey = exportInfo.getEntityLangKey();
      String entity = exportInfo.getEntity();
      boolean isConcreteEntity = exportInfo.isConcrete();


      // requireNonNull throws NullPointerException when no message exists for the language key.
      StringBuilder name = new StringBuilder(Objects.requireNonNull(Msg.getMessage(langKey)));
      // For a concrete entity, a message "M" and an entity "E" give the name "M: E".
      if (isConcreteEntity) {
        name.append(": ").append(entity);
      }
      bean.setName(name.toString());

      // Установка статуса
      ExportStatus status = ExportStatus.parse(exportInfo.getStatus());
      bean.setStatus(status);

      // Установка временных меток
      Date createdTime = exportInfo.getCreatedTime();
      bean.setCreatedTime(createdTime);

      Date startedTime = exportInfo.getStartTime();
      bean.setStartedTime(startedTime);

      Date finishedTime = exportInfo.getFinishedTime();
      bean.setFinishedTime(finishedTime);

      // Установка размера, если имеется
      if (exportInfo.getSize() != null && !exportInfo.getSize().isEmpty()) {
        bean.setSize(Long.parseLong(exportInfo.getSize()));
      }

      exportInfo.setExportBeanItem(bean);

      String fileExt = exportInfo.getFileExtension();
      // A null file extension is read as "csv".
      fileExt = fileExt == null ? "csv" : fileExt; // legacy support
      // Only FINISHED reports get a download file name; every other state gets null.
      String filename = status.getState() == ExportStatus.State.FINISHED ?
          FileNameFormatter.external(entity, finishedTime, fileExt) : null;

      exportInfo.setFilename(filename);

      String sql2 = "SELECT * FROM %s WHERE %s = ?".formatted(REPORTS_FILTER_TABLE, REPORT_ID);
      List<ExportDto> result2 = jdbcTemplate.query(sql2, new DataClassRowMapper<>(ExportDto.class), id);

      // Filter params are attached only when at least one filter row exists; otherwise this method
      // leaves them unset.
      if (!result2.isEmpty()) {
        FilterParams filterParams = new FilterParams();

        for (ExportDto exportDto : result2) {
          filterParams.put(exportDto.filterName(), exportDto.value(), exportDto.keyStr());
        }
        exportInfo.setFilterParams(filterParams);
      }
    }
    return result;
  }

  /**
   * Returns true when the user already has a report for the same entity with exactly the same
   * filters that is WAITING, WORKING or INITIALIZING, or that is FINISHED and was created within
   * the last minute. Worked example with two filters: the subquery requires the report to own
   * exactly 2 filter rows, each joined row must match one (name, value, key) triple, and HAVING
   * requires 2 matching joined rows for the report, so both stored rows matched.
   */
  public boolean isEqualActiveWorkers(String username, String entityName, FilterParams params) {
    StringBuilder sb = new StringBuilder();
    // значения фильтров передаются параметрами запроса
    List<Object> filterArgs = new ArrayList<>();
    if (params != null && !params.findAll().isEmpty()) {
      List<ExportDto> paramsAll = params.findAll();
      // The report must have exactly as many filter rows as requested, so extra filters do not match.
      sb.append("AND (SELECT COUNT(*) FROM %1$s f WHERE f.%2$s = %3$s.%4$s) = %5$s AND ("
        .formatted(REPORTS_FILTER_TABLE, REPORT_ID, REPORTS_TABLE, ID, paramsAll.size()));
      Iterator<ExportDto> iterator = paramsAll.iterator();

      while (iterator.hasNext()) {
        ExportDto filter = iterator.next();
        // AND binds tighter than OR in SQL, so each triple forms its own group without extra
        // parentheses.
        sb.append(("%1$s.%2$s=? AND %1$s.%3$s=? AND %1$s.%4$s=?").formatted (REPORTS_FILTER_TABLE, FILTER_NAME, VALUE, KEY_STR));
        filterArgs.add(filter.filterName());
        // The value is compared as String.valueOf, the same text form that create stores.
        filterArgs.add(String.valueOf(filter.value()));
        filterArgs.add(filter.keyStr());
        if (iterator.hasNext()) {
          sb.append(" OR ");
        } else {
          // The last triple closes the OR group and then adds the per-report grouping.
          sb.append(") GROUP BY %1$s.%2$s HAVING COUNT(%1$s.%2$s) = %3$s".formatted(REPORTS_TABLE, ID, paramsAll.size()));
        }
      }
    } else {
      // Without filters, only a report that has no reports_filter rows matches.
      sb.append("AND %s.%s IS NULL".formatted(REPORTS_FILTER_TABLE, REPORT_ID));
    }
    // The LEFT JOIN keeps reports without any reports_filter rows. When params are empty, the query
    // has no GROUP BY and only checks that some matching report without filters exists.
    final String sql = """
      SELECT * FROM %1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s
      WHERE %1$s.%5$s = ? AND %1$s.%6$s = ? AND (%1$s.%7$s = ? OR %1$s.%7$s = ? OR
      (%1$s.%7$s = ? AND %1$s.%8$s >= DATE_SUB(CURRENT_TIMESTAMP, INTERVAL 1 MINUTE)) OR %1$s.%7$s = ?) %9$s
      """.formatted(REPORTS_TABLE, REPORTS_FILTER_TABLE, ID, REPORT_ID, USERNAME, ENTITY_NAME, STATUS, CREATED_TIME, sb.toString());

    // The argument order must follow the placeholders: username, entity, then WAITING, WORKING,
    // FINISHED (the one tied to the one-minute window), INITIALIZING, then three values for each
    // filter.
    List<Object> args = new ArrayList<>(Arrays.asList(username, entityName,
      ExportStatus.State.WAITING.getDbValue(),
      ExportStatus.State.WORKING.getDbValue(),
      ExportStatus.State.FINISHED.getDbValue(),
      ExportStatus.State.INITIALIZING.getDbValue()
    ));
    args.addAll(filterArgs);

    List<ExportInfo> result = jdbcTemplate.query(sql, new DataClassRowMapper<>(ExportInfo.class), args.toArray());
    // Only the presence of a row matters; the mapped rows are otherwise unused.
    return !result.isEmpty();
  }



  /**
   * Создает новую запись об экспорте в бд.
   *
   * @param username - юзернейм пользователя
   * @param state - состояние экспорта когда начал создаваться
   * @param filter - используемые пользователем для фильтрации параметры
   * @param entityName - экспортируемый объект
   * @return InitializingExport
   */
  public InitializingExport create(
      String username,
      ExportStatus.State state,
      FilterParams filter,
      String entityName,
      String entityLangKey,
      String fileExtension,
      boolean isConcreteEntity) {

    // The map keys are column names; SimpleJdbcInsert builds the INSERT from them.
    Map<String, Object> params = new HashMap<>();

    // The creation time comes from the application clock.
    params.put(CREATED_TIME, new Timestamp(System.currentTimeMillis()));
    params.put(ENTITY_NAME, entityName);
    params.put(ENTITY_LANG_KEY, entityLangKey);
    params.put(USERNAME, username);
    params.put(STATUS, state.getDbValue());
    params.put(FILE_EXTENSION, fileExtension);
    params.put(IS_CONCRETE_ENTITY, isConcreteEntity);

    SimpleJdbcInsert simpleJdbcInsert = new SimpleJdbcInsert(jdbcTemplate)
            .withTableName(REPORTS_TABLE)
            .usingGeneratedKeyColumns(ID);

    Number id =  simpleJdbcInsert.executeAndReturnKey(params);

    String sql2 = "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)"
      .formatted(REPORTS_FILTER_TABLE, REPORT_ID, FILTER_NAME, VALUE, KEY_STR);

    if (filter != null && !filter.findAll().isEmpty()) {
      for (ExportDto exportDto : filter.findAll()) {
        // Filter values are stored as text through String.valueOf.
        String value = String.valueOf(exportDto.value());
        jdbcTemplate.update(sql2, id, exportDto.filterName(), value, exportDto.keyStr());
      }
    }

    // The event goes asynchronously to the static bus and, when a session exists for the current
    // user, also to that session's user bus.
    CreateReportEvent event = new CreateReportEvent("Report created for %s".formatted(entityName), CurrentUser.get());
    StaticEventBus.getInstance().post(event).asynchronously();
    CurrentUser.getSessionWrapped().map(EventDrivenVaadinSession::getUserEventBus).ifPresent(bus -> bus.publish(event));
    // The returned object always carries the INITIALIZING state, whatever state was written to the
    // database.
    return new InitializingExport(
      id.toString(),
      entityName,
      entityLangKey,
      filter,
      new ExportStatus(ExportStatus.State.INITIALIZING)
    );
  }

  /**
   * Когда экспорт готов, вносится в него изменений в бд.
   * Записывается время конечное, и его финальный статус (завершен или ошибка)
   * @param exportId - айди экспорта
   * @param finishedTime - время завершения
   * @return ExportInfo
   */
  public Optional<ExportInfo> finish(String exportId, Date finishedTime, ExportStatus.State state) {
    // The two updates run before the re-read, so the returned info shows both the new finish time
    // and the new status.
    setFinishedTime(exportId, finishedTime);
    setStatus(exportId, state);
    return getInfoByID(exportId);
  }

  /**
   * Like setStatus and setStartedTime, this is a single UPDATE by id; an unknown id changes no
   * rows and raises no error.
   */
  void setFinishedTime(String id, Date date) {
    String sql = "UPDATE %s SET %s = ? WHERE %s = ?".formatted(REPORTS_TABLE, FINISHED_TIME, ID);
    jdbcTemplate.update(sql, date, id);
  }

  void setStatus(String id, ExportStatus.State state) {
    String sql = "UPDATE %s SET %s = ? WHERE %s = ?".formatted(REPORTS_TABLE, STATUS, ID);
    jdbcTemplate.update(sql, state.getDbValue(), id);
  }

  void setStartedTime(String id, Date date) {
    String sql = "UPDATE %s SET %s = ? WHERE %s = ?".formatted(REPORTS_TABLE, START_TIME, ID);
    jdbcTemplate.update(sql, date, id);
  }

  Optional<ExportInfo> getInfoByID(String id) {
    String sql = "SELECT * FROM %s WHERE %s = ?".formatted(REPORTS_TABLE, ID);
    // queryForObject throws when the id matches no row or more than one, so a missing report
    // surfaces as an exception rather than an empty Optional.
    Optional<ExportInfo> optional = Optional.ofNullable(jdbcTemplate.queryForObject(sql, new DataClassRowMapper<>(ExportInfo.class), id));
    String fileExt = optional.get().getFileExtension();
    fileExt = fileExt == null ? "csv" : fileExt; // legacy support

    // Here the status is compared by its database value, and only FINISHED reports get a file
    // name.
    String filename = Objects.equals(optional.get().getStatus(), ExportStatus.State.FINISHED.getDbValue()) ?
        FileNameFormatter.external(optional.get().getEntity(), optional.get().getFinishedTime(), fileExt) : null;

    optional.get().setFilename(filename);

    return optional;
  }

  /**
   *  Удаляет информацию об экспорте, айди экспорта - айди.
   * @param id - айди экспорта
   */
  public void delete(String id) {
    // One statement template serves all three tables, each keyed by the report id.
    final String sql = "DELETE FROM %s WHERE %s = ?";

    jdbcTemplate.update(sql.formatted(REPORTS_TABLE, ID), id);
    jdbcTemplate.update(sql.formatted(REPORTS_FILTER_TABLE, REPORT_ID), id);
    jdbcTemplate.update(sql.formatted(REPORTS_DOWNLOAD_TABLE, REPORT_ID), id);

    // The event is posted even when no row matched the id.
    StaticEventBus.getInstance().post(new DeleteReportEvent("User delete report", CurrentUser.get())).asynchronously();
  }

  /**
   * Удаляет старые экспорты из бд.
   * @param olderThan - удаление в любом случае старых экспортов, чья дата создания до этой даты.
   */
  public void clearFromOldReports(Date olderThan) {
    log.debug("Deleting records older than " + olderThan);

    // The LEFT JOINs let a report with no filter or download rows still be deleted, and the <=
    // comparison also removes reports created exactly at the cutoff.
    String sql = """
      DELETE %1$s, %2$s, %3$s FROM %1$s
      LEFT JOIN %2$s ON %1$s.%4$s = %2$s.%5$s LEFT JOIN %3$s ON %1$s.%4$s = %3$s.%5$s WHERE %1$s.%6$s <= ?
      """.formatted(REPORTS_TABLE, REPORTS_FILTER_TABLE, REPORTS_DOWNLOAD_TABLE, ID, REPORT_ID, CREATED_TIME);

    int rowsAffected = jdbcTemplate.update(sql, olderThan);
    // The affected count covers rows from all three tables; the event is posted only when
    // something was deleted, and a new empty UserInfo stands for the acting user.
    if (rowsAffected > 0) {
      StaticEventBus.getInstance().post(new DeleteReportEvent("Old reports deleted by SCHEDULER", new UserInfo())).asynchronously();
    }
  }

  /**
   * Сохраняет файл экспорта и его размер в бд.
   * @param id - айди экспорта
   * @param outputStream - байты данных
   */
  public void uploadFileToDatabase(int id, ByteArrayOutputStream outputStream) {
    // The connection is opened only to create the Blob; the UPDATE itself goes through
    // jdbcTemplate.
    try (Connection connection = Objects.requireNonNull(jdbcTemplate.getDataSource()).getConnection()) {
      Blob blob = connection.createBlob();
      // JDBC Blob positions start at 1, so the bytes are written from the start of the Blob.
      blob.setBytes(1, outputStream.toByteArray());

      // The size column receives the byte count of the stream.
      jdbcTemplate.update("UPDATE %s SET %s = ?, %s = ? WHERE %s = ?".formatted(REPORTS_TABLE, FILE, SIZE, ID), blob, outputStream.size(), id);
      blob.free();
    } catch (SQLException e) {
      // A SQLException is logged and not rethrown, so the caller gets no sign that the upload
      // failed.
      log.error("Failed to upload FILE: " + e);
    }
  }

  /**
   * Получает файл экспорта из бд.
   * @param id - айди экспорта
   */
  public byte[] downloadFileFromDatabase(String id) {
    String sql = "SELECT %s FROM %s WHERE %s = ?".formatted(FILE, REPORTS_TABLE, ID);
    // queryForObject throws when the id matches no row; a stored NULL file column gives null.
    return jdbcTemplate.queryForObject(sql, byte[].class, id);
  }
}
