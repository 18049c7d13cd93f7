package org.cyberix.wifi.customer.samples.apinfo2;

/**
 * Представляет собой доступность AP.
 */
public enum ApAvailability {
    /** Доступно. */
    available("view.td_info.availability.available", null),
    /** Недоступно. */
    notAvailable("view.td_info.availability.notAvailable", "grid-cell-red"),
    /** Выведено из эксплуатации. */
    outOfService("view.td_info.availability.outOfService", null);

    /** Ключ для значения доступности. */
    private final String msgkey;
    /** Стиль для ячейки таблицы со значением доступности. */
    private final String tableCellStyle;

    /**
     * Конструктор.
     * @param msgKey ключ для значения доступности.
     * @param tableCellStyle стиль для ячейки таблицы со значением доступности.
     */
    ApAvailability(final String msgKey, final String tableCellStyle) {
        // Only notAvailable has a cell style. The others keep null.
        this.msgkey = msgKey;
        this.tableCellStyle = tableCellStyle;
    }

    /**
     * Возвращает значение доступности в зависимости от параметров AP.
     * @param isOutOfService признак вывода из эксплуатации.
     * @param isAvailable признак доступности.
     * @return значение доступности.
     */
    public static ApAvailability getByApStatus(
            final boolean isOutOfService,
            final boolean isAvailable) {
        // Out of service wins over the availability flag, so such an AP is never shown as
        // unavailable.
        if (isOutOfService) {
            return outOfService;
        }
        return isAvailable ? available : notAvailable;
    }

    public String getMsgkey() {
        return msgkey;
    }

    /**
     * Returns null when the value has no style of its own.
     */
    public String getTableCellStyle() {
        return tableCellStyle;
    }

}
