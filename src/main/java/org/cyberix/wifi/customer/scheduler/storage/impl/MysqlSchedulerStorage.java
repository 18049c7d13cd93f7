package org.cyberix.wifi.customer.scheduler.storage.impl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskInfoDto;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.SchedulerStorage;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.transaction.annotation.Transactional;

public class MysqlSchedulerStorage implements SchedulerStorage<TaskData> {
    /**
     * The id goes in through %d, so callers pass a long they have already parsed. The same query
     * serves both tasks_param and tasks_notifyUsers, since both key rows by task_id.
     */
    private static final String SELECT_TASK_PARAMS_BY_TASK_ID_QUERY = "SELECT * FROM %s WHERE task_id = %d";
    private static final String DELETE_TASK_QUERY = "DELETE FROM %s WHERE id = %d";
    private static final String INSERT_TASK_PARAM_QUERY = "INSERT INTO %s (task_id, param, value) VALUES (?, ?, ?)";
    private static final String INSERT_NOTIFY_USERS_QUERY = "INSERT INTO %s (task_id, login) VALUES (?, ?)";
    private static final String UPDATE_TASK_ENABLED_AND_LAST_EXECUTED_QUERY = "UPDATE %s SET enabled = ?," +
            " lastExecuted = ? WHERE id = ?";
    private static final String UPDATE_TASK_ENABLED_QUERY = "UPDATE %s SET enabled = ? WHERE id = ?";
    private static final String SELECT_ALL_TASKS_QUERY = "SELECT * FROM %s";
    private static final String TASKS_TABLE = "tasks";
    private static final String TASKS_PARAM_TABLE = "tasks_param";
    private static final String TASKS_NOTIFY_USERS_TABLE = "tasks_notifyUsers";
    private static final String ID_FIELD = "id";
    private static final String TYPE_FIELD = "type";
    private static final String NAME_FIELD = "name";
    private static final String RULE_FIELD = "rule";
    private static final String DOMAIN_FIELD = "domain";
    private static final String ENABLED_FIELD = "enabled";
    private static final String LAST_EXECUTED_FIELD = "lastExecuted";
    private static final String PARAM_FIELD = "param";
    private static final String VALUE_FIELD = "value";
    private static final String LOGIN_FIELD = "login";
    private final JdbcTemplate jdbcTemplate;
    private final SimpleJdbcInsert jdbcInsert;

    /**
     * @param jdbcTemplate spring jdbc template
     * @param jdbcInsert spring simple jdbc insert
     */
    public MysqlSchedulerStorage(JdbcTemplate jdbcTemplate, SimpleJdbcInsert jdbcInsert) {
        this.jdbcTemplate = jdbcTemplate;
        // Configures the given insert for the tasks table. executeAndReturnKey in putTask relies
        // on id being declared here as the generated key column.
        this.jdbcInsert = jdbcInsert
                .withTableName(TASKS_TABLE)
                .usingGeneratedKeyColumns(ID_FIELD);
    }

    /**
     * Загрузить задания планировщика
     *
     * @param factory возможно для создания экземляра задания нужны дополнительные данные, например о
     *                найденном во внешнем источнике оборудовании или о домене. будет вызванно для создания
     *                задания по его идентификатору.
     * @return список заданий
     */
    @Override
    public Collection<TaskInfo> loadTasks(Function<String, TaskType> factory) {
        List<TaskInfoDto> taskInfoDtoList = jdbcTemplate
                .query(SELECT_ALL_TASKS_QUERY.formatted(TASKS_TABLE), (rs, rowNum) -> new TaskInfoDto(
                        rs.getLong(ID_FIELD),
                        rs.getString(TYPE_FIELD),
                        rs.getString(NAME_FIELD),
                        rs.getString(RULE_FIELD),
                        StringUtils.defaultString(rs.getString(DOMAIN_FIELD)),
                        rs.getBoolean(ENABLED_FIELD),
                        rs.getTimestamp(LAST_EXECUTED_FIELD))
                );

        List<TaskInfo> result = new ArrayList<>();
        for (TaskInfoDto taskInfoDto : taskInfoDtoList) {
            String encodedRule = taskInfoDto.encodedRule();
            TaskRule rule;
            try {
                // A row whose rule fails to parse is logged and skipped. It is missing from the
                // result but stays in the table.
                rule = TaskRule.parse(encodedRule);
            } catch (ParseException e) {
                Log.L.error("Failed to parse task rule {}", encodedRule, e);
                continue;
            }
            TaskInfo taskInfo = new TaskInfo(
                    taskInfoDto.id(),
                    factory.apply(taskInfoDto.type()),
                    taskInfoDto.name(),
                    rule,
                    taskInfoDto.enabled(),
                    taskInfoDto.domain()
            );
            Timestamp lastExecuted = taskInfoDto.lastExecuted();
            // NULL stays null; otherwise the value becomes epoch milliseconds.
            taskInfo.setLastExecuted(lastExecuted == null ? null : lastExecuted.getTime());
            result.add(taskInfo);
        }
        return result;
    }

    /**
     * @param id идентификатор задания
     * @return параметры задания
     */
    @Override
    @Transactional
    public TaskData getTaskData(String id) {
        TaskData taskData = new TaskData();
        // Throws NumberFormatException for a non-numeric id before any query runs.
        long formattedTaskId = Long.parseLong(id);
        jdbcTemplate.query(SELECT_TASK_PARAMS_BY_TASK_ID_QUERY.formatted(TASKS_PARAM_TABLE, formattedTaskId),
                (RowCallbackHandler) rs -> {
            String paramName = rs.getString(PARAM_FIELD);
            String paramValue = rs.getString(VALUE_FIELD);
            // Every value is put as a String, so getString can read it and getLength parses it.
            taskData.putParam(paramName, paramValue);
        });

        // Notify users come from the separate tasks_notifyUsers table. The query has no ORDER BY,
        // so their order is not fixed.
        taskData.putNotifyUsers(getNotifyUsersByTaskId(formattedTaskId));

        return taskData;
    }

    /**
     * Получить список пользователей для уведомления по заданию
     * @param id идентификатор задания
     * @return список пользователей
     */
    private List<String> getNotifyUsersByTaskId(long id) {
        return jdbcTemplate.query(SELECT_TASK_PARAMS_BY_TASK_ID_QUERY.formatted(TASKS_NOTIFY_USERS_TABLE, id),
                (rs, rowNum) -> rs.getString(LOGIN_FIELD));
    }

    /**
     * Добавление задания
     * @param type     тип задания
     * @param name     имя задания
     * @param rule     правила по которым должно исполняться задание
     * @param domain   домен
     * @param isEnabled включено ли
     * @param data     параметры задания, специфичные для конкретного типа.
     */
    @Override
    @Transactional
    public TaskInfo putTask(TaskType type, String name, TaskRule rule, String domain, boolean isEnabled, TaskData data) {
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE_FIELD, type.getId());
        params.put(NAME_FIELD, name);
        params.put(RULE_FIELD, rule.encode());
        params.put(DOMAIN_FIELD, domain);
        params.put(ENABLED_FIELD, isEnabled);
        // The task row is inserted first because both batches below need its generated id as
        // task_id.
        Number number = jdbcInsert.executeAndReturnKey(params);
        //Записали задание в бд и получили идентификатор
        long taskId = number.longValue();

        // With no params, the batch size is 0 and no parameter rows are written.
        List<Map.Entry<String, Object>> formattedParams = data.getDataEntryList();
        //Записываем его параметры
        jdbcTemplate.batchUpdate(INSERT_TASK_PARAM_QUERY.formatted(TASKS_PARAM_TABLE),
                new BatchPreparedStatementSetter() {
                    /**
                     * Метод для заполнения значений для каждой строки
                     *
                     * @param ps        PreparedStatement
                     * @param i         индекс текущей строки (передаваемой по индексу из List formattedParams)
                     * @throws SQLException ошибка SQL
                     */
                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        Map.Entry<String, Object> taskParam = formattedParams.get(i);
                        ps.setLong(1, taskId); // Set task_id for the whole task
                        ps.setString(2, taskParam.getKey()); // Set the param name
                        // String.valueOf stores a null value as the text "null" and Integer 12 as
                        // "12". It comes back as a String on load.
                        ps.setString(3, String.valueOf(taskParam.getValue())); // Set the param value
                    }

                    /**
                     * @return размер пакета
                     */
                    @Override
                    public int getBatchSize() {
                        return formattedParams.size();
                    }
                });

        //Записываем пользователей для уведомления
        List<String> notifyUsers = data.getNotifyUsers();
        // With an empty notify list, the batch size is 0 and no rows are written.
        jdbcTemplate.batchUpdate(INSERT_NOTIFY_USERS_QUERY.formatted(TASKS_NOTIFY_USERS_TABLE),
                new BatchPreparedStatementSetter() {
                    /**
                     * Метод для заполнения значений для каждой строки
                     *
                     * @param ps        PreparedStatement
                     * @param i         индекс текущей строки (передаваемой по индексу из List notifyUsers)
                     * @throws SQLException ошибка SQL
                     */
                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        ps.setLong(1, taskId); // Set task_id for the whole task
                        ps.setString(2, notifyUsers.get(i)); // Set the login for notifying
                    }

                    /**
                     * @return размер пакета
                     */
                    @Override
                    public int getBatchSize() {
                        return notifyUsers.size();
                    }
                });

        // The returned TaskInfo has no lastExecuted set; only a later load or updateTask fills it.
        return new TaskInfo(taskId, type, name, rule, isEnabled, domain);
    }

    /**
     * Обновляет таску в базе (включена и последнее выполнение)
     * @param taskInfo - таска
     */
    @Override
    public void updateTask(TaskInfo taskInfo) {
        // Writes both enabled and lastExecuted. lastExecuted goes in as a Date built from epoch
        // milliseconds.
        jdbcTemplate.update(UPDATE_TASK_ENABLED_AND_LAST_EXECUTED_QUERY.formatted(TASKS_TABLE),
                taskInfo.isEnabled(),
                new Date(taskInfo.getLastExecuted()), Long.parseLong(taskInfo.getId())
        );
    }

    /**
     * Метод для включения и выключения задания
     * @param taskInfo - таска
     */
    @Override
    public void updateTaskEnabled(TaskInfo taskInfo) {
        // Touches only the enabled column and leaves lastExecuted as stored.
        jdbcTemplate.update(UPDATE_TASK_ENABLED_QUERY.formatted(TASKS_TABLE),
                taskInfo.isEnabled(),
                Long.parseLong(taskInfo.getId())
        );
    }

    /**
     * Удаляет таску из базы
     * @param id - ID
     */
    @Override
    public void removeTask(String id) {
        long formattedTaskId = Long.parseLong(id);
        // Deletes only the tasks row. This statement does not touch rows in tasks_param or
        // tasks_notifyUsers.
        jdbcTemplate.update(DELETE_TASK_QUERY.formatted(TASKS_TABLE, formattedTaskId));
    }
}
