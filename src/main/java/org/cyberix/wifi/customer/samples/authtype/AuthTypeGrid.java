/*
 * Shows the same AuthTypeItem rows as a table: a time column followed by one column per
 * authentication type. The BeanItemContainer creates the columns from AuthTypeItem bean
 * properties. The constructor orders those columns and sets their headers, and redraw swaps the
 * container contents and resizes the grid to fit its row count.
 */
package org.cyberix.wifi.customer.samples.authtype;

import com.vaadin.server.Sizeable;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import java.util.Set;

import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.InstantConverter;
import org.cyberix.wifi.customer.samples.smsstats.bytime.grid.SmsItemSorter;

/**
 * Grid с количеством аутентификаций по типам {@link AuthTypes}:
 * столбец времени и по столбцу на каждый тип аутентификации.
 */
public class AuthTypeGrid
       extends Grid {

    /**
     * Наименование столбца времени.
     */
    private static final String TIME_HEADER = "time";

    /**
     * Сам контейнер.
     */
    private final BeanItemContainer<AuthTypeItem> container = new BeanItemContainer<>(AuthTypeItem.class);

    /**
     * Инициализация grid.
     */
    public AuthTypeGrid() {
        // The grid takes full width, but its height is left undefined here and set explicitly in
        // redraw from the row count.
        setSizeFull();
        setHeightUndefined();
        container.setItemSorter(new SmsItemSorter());
        setContainerDataSource(container);
        // Every name passed here must be a bean property of AuthTypeItem, since the container made
        // the columns from those properties; time comes first, then the types in the listed order.
        setColumnOrder(TIME_HEADER,
                       AuthTypes.INBOUND_SMS.getColumnName(),
                       AuthTypes.OUTBOUND_SMS.getColumnName(),
                       AuthTypes.INBOUND_CALL.getColumnName(),
                       AuthTypes.OUTBOUND_CALL.getColumnName(),
                       AuthTypes.ESIA.getColumnName(),
                       AuthTypes.MOBILE_ID.getColumnName(),
                       AuthTypes.DEMO.getColumnName(),
                       AuthTypes.ATS_SMOLNOGO.getColumnName(),
                       AuthTypes.FAN_ID.getColumnName(),
                       AuthTypes.PMS.getColumnName(),
                       AuthTypes.ALFA_ID.getColumnName(),
                       AuthTypes.OUTBOUND_EMAIL.getColumnName(),
                       AuthTypes.SBER_ID.getColumnName());

        // устанавливаем заголовок столбца
        getColumn(TIME_HEADER).setHeaderCaption(Msg.getMessage(LanguageTools.getClassItemKeyLabel(getClass(), TIME_HEADER)))
                              .setConverter(new InstantConverter());

        // Looks up a column for every AuthTypes constant, so a constant without a matching
        // AuthTypeItem property makes getColumn fail here.
        for (AuthTypes authType : AuthTypes.values()) {
            getColumn(authType.getColumnName()).setHeaderCaption(authType.getCaption());
        }
    }

    /**
     * Пересоздание данных в таблице с помощью переданного {@code source}.
     *
     * @param source данные для отображения
     */
    public void redraw(Set<AuthTypeItem> source) {
        // Clearing first means the grid shows only the new source rather than a merge with earlier
        // rows.
        container.removeAllItems();
        // The height below works out to 40 + 10 * 33 = 370 px for 10 rows, and 40 px for an empty
        // source.
        container.addAll(source);

        // высота подбирается по числу строк
        setHeight(40 + container.size() * 33, Sizeable.Unit.PIXELS);
    }
}
