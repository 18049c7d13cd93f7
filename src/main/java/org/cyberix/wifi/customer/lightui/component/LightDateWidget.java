/*
 * Date range selector that keeps all behaviour of InstantRangeWidget and only restyles its select
 * component for the light UI.
 */
package org.cyberix.wifi.customer.lightui.component;

import com.vaadin.server.FontAwesome;
import com.vaadin.v7.ui.AbstractSelect;

import org.cyberix.wifi.customer.lightui.Theme;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidgetConfig;
import org.cyberix.wifi.customer.widget.daterange.InstantRangeWidget;

/**
 * Виджет выбора диапазона в стиле альтернативного GUI.
 */
public class LightDateWidget extends InstantRangeWidget {

    public LightDateWidget() {
        super();
    }

    public LightDateWidget(DateRangeWidgetConfig config) {
        super(config);
    }

    @Override
    protected AbstractSelect createSelectComponent(DateRangeWidgetConfig config) {
        AbstractSelect selectComponent = super.createSelectComponent(config);
        // Replaces the "tiny" style with the light UI combobox style.
        selectComponent.removeStyleName("tiny");
        selectComponent.addStyleName(Theme.LIGHT_UI_COMBOXBOX);
        // Gives every item a calendar icon. The next line must run after this one, because it
        // removes the icon from the freePeriod item only.
        selectComponent.getItemIds().forEach(id -> selectComponent.setItemIcon(id, FontAwesome.CALENDAR));
        selectComponent.setItemIcon(DateRangePredefinedValue.freePeriod, null);

        return selectComponent;
    }
}
