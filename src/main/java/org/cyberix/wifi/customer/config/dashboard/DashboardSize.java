package org.cyberix.wifi.customer.config.dashboard;

/**
 * Размер экрана панелей с данными мониторинга
 * на главном стартовом экране.
 *
 */
public enum DashboardSize {
    /** Размер 2х1. */
    size2x1("2x1", 2, 1, "img/dash_bp_2x1.png"),

    /** Размер 2х2. */
    size2x2("2x2", 2, 2, "img/dash_bp_2x2.png"),

    /** Размер 2х3. */
    size2x3("2x3", 2, 3, "img/dash_bp_2x3.png"),

    /** Размер 3х1. */
    size3x1("3x1", 3, 1, "img/dash_bp_3x1.png"),

    /** Размер 3х2. */
    size3x2("3x2", 3, 2, "img/dash_bp_3x2.png"),

    /** Размер 3х3. */
    size3x3("3x3", 3, 3, "img/dash_bp_3x3.png"),

    /** Размер 3х4. */
    size3x4("3x4", 3, 4, "img/dash_bp_3x4.png"),

    /** Размер 3х5. */
    size3x5("3x5", 3, 5, "img/dash_bp_3x5.png"),;

    /** Описание размера для хранения в БД. */
    private final String dbName;

    /** Кол-во строк. */
    private final int rows;

    /** Кол-во колонок. */
    private final int columns;

    /** Файл-подсказка (шаблон). */
    private final String blueprintFile;

    /**
     * Конструктор.
     *
     * @param dbName имя размера.
     * @param columns кол-во колонок.
     * @param rows кол-во строк.
     */
    DashboardSize(String dbName, int columns, int rows, String blueprintFile) {
        // The constructor takes columns before rows, matching the "CxR" names: size2x3 has 2
        // columns and 3 rows.
        this.dbName = dbName;
        this.columns = columns;
        this.rows = rows;
        this.blueprintFile = blueprintFile;
    }

    /**
     * Получить вариант по значению для БД.
     *
     * @param dbName значение в БД.
     * @return вариант размера.
     */
    public static DashboardSize getByDBName(String dbName) {
        // Exact, case-sensitive match on the stored name. An unknown name, or null, throws
        // IllegalArgumentException instead of returning null.
        DashboardSize result = null;
        for (DashboardSize size : DashboardSize.values()) {
            if (size.getDbName().equals(dbName)) {
                result = size;
                break;
            }
        }

        if (result == null) {
            throw new IllegalArgumentException(dbName);
        }
        return result;
    }

    public String getDbName() {
        return dbName;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public String getBlueprintFile() {
        return blueprintFile;
    }

    /**
     * The string form is the stored name, so getByDBName(size.toString()) returns size again.
     */
    @Override
    public String toString() {
        return getDbName();
    }
}
