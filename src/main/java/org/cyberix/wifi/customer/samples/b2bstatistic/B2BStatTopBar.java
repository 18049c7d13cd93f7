package org.cyberix.wifi.customer.samples.b2bstatistic;

import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.cyberix.ui.IRewrite;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.apinfo.ApField;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.statistic.StatsParamsPanel;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Бар с виджетами для фильтрации диаграмм.
 *
 */
public class B2BStatTopBar  extends HorizontalLayout implements IRewrite {

    /**
     * Панель с виджетами для фильтра статистики по дате.
     */
    private final StatsParamsPanel statsParamsPanel;

    /**
     * Виджет для ввода домена.
     */
    private final LightDomainWidget domainWidget;

    /**
     * Виджет ввода точки доступа.
     */
    private final ApField apField;

    /**
     * Входные аргументы:
     *    1. Компонента для перезагрузки средних графиков.
     *    2. ID группы доменов.
     *    3. Флаг необходимости добавления виджета ввода точки доступа.
     *    4. Виджеты, добавляемые в топ бар.
     * @param reloadListener Компонента для перезагрузки средних графиков.
     * @param groupID ID группы доменов.
     * @param apFieldNeeded Флаг необходимости добавления виджета ввода точки доступа.
     */
    public B2BStatTopBar(Component.Listener reloadListener,
                         DomainGroupID groupID,
                         boolean apFieldNeeded,
                         Component... additionalWidgets) {

        // This copies into an ArrayList because the list from Arrays.asList is fixed-size, and the
        // add calls below would throw UnsupportedOperationException. The extra widgets come first,
        // then the domain widget, then the AP field.
        List<Component> componentList = new ArrayList<>(Arrays.asList(additionalWidgets));

        domainWidget = new LightDomainWidget(false, true, false, DomainType.ap, groupID);
        componentList.add(domainWidget);

        // apField is final, so both branches must assign it. It is null when the AP field is not
        // wanted, and getApField() callers must allow for that.
        if (apFieldNeeded) {
            apField = new ApField();
            componentList.add(apField);
        } else {
            apField = null;
        }

        domainWidget.setWidthUndefined();
        // The intersection cast makes the lambda serializable, so the listener can be serialised
        // together with the component.
        domainWidget.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            //уведомляем слушателя о необходимости перезагрузить данные
            reloadListener.componentEvent(new Component.Event(domainWidget));
            domainWidget.updateDescription();
            if (apField != null) {
                Collection<Domain> domains = domainWidget.getValue();
                String startDomain = null;
                if (domains != null && !domains.isEmpty()) {
                    // Only the first selected domain becomes the AP lookup's start domain. A null
                    // or empty selection sets it to null.
                    startDomain = domains.iterator().next().getName();
                }
                apField.setStartDomain(startDomain);
                // The chosen AP is dropped on every domain change, so an AP from the previous
                // domain is not kept.
                apField.setValue(null);
            }
        });

        // This runs after the listener is registered and the AP field is created, so the panel
        // receives the complete component list.
        statsParamsPanel = new StatsParamsPanel(componentList.toArray(new Component[0]));
        addComponent(statsParamsPanel);

        setSpacing(true);
        setSizeFull();
        // This sets the description once at start, because the listener above updates it only on
        // value changes.
        domainWidget.updateDescription();
    }

    @Override
    public void rewrite() {}

    /**
     * Получить виджет для ввода домена.
     * @return виджет для ввода домена.
     */
    public LightDomainWidget getDomainWidget() {
        return domainWidget;
    }

    /**
     * Получить виджет для ввода точки доступа.
     * @return виджет для ввода точки доступа.
     */
    public ApField getApField() {
        // This returns null when the bar was built with apFieldNeeded false.
        return apField;
    }

    /**
     * Получить панель с виджетами для фильтра статистики по дате.
     * @return Панель с виджетами для фильтра статистики по дате.
     */
    public StatsParamsPanel getStatsParamsPanel() {
        return statsParamsPanel;
    }

    /**
     * Добавление компонентов перед заголовком с выбором даты.
     * @param components добавляемые компоненты.
     */
    public void addComponentBeforeTitle(Component... components) {
        statsParamsPanel.addComponentBeforeTitleLabel(components);
    }
}
