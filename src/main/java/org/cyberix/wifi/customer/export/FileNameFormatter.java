package org.cyberix.wifi.customer.export;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.cyberix.ui.ExportUtils;

/**
 * Класс для форматирования имен файлов.
 */
public final class FileNameFormatter {
    /**
     * Расширение файла в формате csv
     */
    public static final String EXT_CSV = "csv";
    /**
     * Расширение файла в формате txt
     */
    public static final String EXT_TXT = "txt";

    public static final String EXT_ZIP = "zip";

    /**
     * Шаблон для локального файла
     */
    private static final String STORAGE_FILE_FORMAT = "%s_%s.%s";

    /**
     * Шаблон для дополнительной сущности
     */
    private static final String EXTENDED_ENTITY_PATTERN = "%s_%s";

    private FileNameFormatter() {
    }

    /**
     * Создать имя локального файла для сущности конкретного пользователя
     *
     * @param entity    Наименование сущности
     * @param username  Имя пользователя
     * @param extension Расширение итогового файла
     * @return Имя файла
     */
    public static String internal(String entity, String username, String extension) {
        // Entity and username are joined as "entity_username", and the current time is used as the
        // date.
        final String entityWithUsername = EXTENDED_ENTITY_PATTERN.formatted(entity, username);
        return format(STORAGE_FILE_FORMAT, entityWithUsername, new Date(), extension);
    }

    /**
     * Создать имя файла для выдачи пользователю
     *
     * @param entity    Наименование сущности
     * @param date      Дата экспорта
     * @param extension Расширение итогового файла
     * @return Имя файла
     */
    public static String external(String entity, Date date, String extension) {
        // The date and extension are filled into "softwlc-%s-%s.%s" by ExportUtils.createFilename.
        return format("softwlc-%s-%s.%s", entity, date, extension);
    }

    /**
     * Сформировать имя файла по шаблону
     *
     * @param pattern   Шаблон имени файла
     * @param entity    Наименование сущности
     * @param date      Дата экспорта
     * @param extension Расширение итогового файла
     * @return Имя файла
     */
    private static String format(String pattern, String entity, Date date, String extension) {
        // The date is converted in the server's default time zone, so names depend on that zone.
        final LocalDateTime dateForFormatter = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        return ExportUtils.createFilename(pattern, entity, dateForFormatter, extension);
    }

}
