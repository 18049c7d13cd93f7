/*
 * Shows filter parameters read-only, as field/value rows in a two-column grid. The constructor
 * puts the grid into the dialog and keeps only a close button. show(FilterParams) then adds rows
 * to the shared container and opens the dialog. Values are displayed through a converter that
 * removes enclosing percent signs.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.Grid;

import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.tools.StringTools;

class FilterParamsDialog extends SimpleDialog<FilterParamsDialog.ParamBean> {

    private final BeanItemContainer<ParamBean> container = new BeanItemContainer<>(ParamBean.class);
    /**
     * Column ids must match ParamBean's property names, since the grid reads each row from the
     * bean container.
     */
    private Grid grid = new Grid() {
        {
            setColumns("field", "value");
            getColumn("field").setHeaderCaption(Msg.getMessage("export.panel.filterParamsColumnField"));
            getColumn("value").setHeaderCaption(Msg.getMessage("export.panel.filterParamsColumnValue"))
                    .setConverter(new ValueConverter());
            setContainerDataSource(container);
        }
    };

    /**
     * The getter and setter pairs let BeanItemContainer expose the properties "field" and "value"
     * that the grid columns use.
     */
    public class ParamBean {

        private String field;
        private String value;

        ParamBean(String field, String value) {
            this.field = field;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    private static class ValueConverter implements Converter<String, String> {

        @Override
        public String convertToModel(String value, Class<? extends String> targetType, Locale locale) throws ConversionException {
            return null;
        }

        @Override
        public String convertToPresentation(String value, Class<? extends String> targetType, Locale locale) throws ConversionException {
            // The greedy match runs from the first percent sign to the last one, so "%john%" shows
            // as "john" and "%a%b%" as "a%b".
            return StringTools.getWithoutNull(value).replaceAll("%(.*)%", "$1");
        }

        @Override
        public Class<String> getModelType() {
            return String.class;
        }

        @Override
        public Class<String> getPresentationType() {
            return String.class;
        }
    }

    FilterParamsDialog() {
        super(Msg.getMessage("export.panel.filterParamsButtonCaption"), null);
        getDialogContent().addComponent(grid);
        removeOkButton();
        setCancelButtonName(Msg.getMessage("export.panel.filterParamsWindowClose"));
    }

    public void show(FilterParams params) {
        // For this filter, each raw field key becomes a localized user column caption. Other
        // filters use their own localized map directly.
        if (params.containsFilterName("radiusUserFilter")) {
            Map<String, String> fieldsFilterValue = params.getFieldsFilterValue("radiusUserFilter");
            // For example, key "name" gets the caption from message "lightui.users.column.name".
            fieldsFilterValue.forEach((key, value) -> container.addItem(new ParamBean(Msg.getMessage("lightui.users.column." + key), value)));
        } else {
            container.addAll(params.toLocalizedMap().entrySet()
                    .stream()
                    .map(e -> new ParamBean(e.getKey(), e.getValue()))
                    .collect(Collectors.toList())
            );
        }
        // The container is never cleared here, so each call adds rows after any rows added
        // earlier.
        show();
    }

}
