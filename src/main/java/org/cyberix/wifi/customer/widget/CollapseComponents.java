package org.cyberix.wifi.customer.widget;

import com.vaadin.event.LayoutEvents;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс - обёртка над макетом и его компонентами. Отвечает за скрытие и
 * показ компонентов по нажатию на макет
 *
 */
public class CollapseComponents {

    /**
     * Макет-заголовок
     */
    AbstractOrderedLayout headLayout;

    /**
     * Макет, по нажатию на который скрываются или показываются компоненты
     */
    HorizontalLayout clickLayout;

    /**
     * Компоненты, которые будут скрываться и раскрываться
     */
    List<AbstractComponent> components;

    /**
     * Конструктор компонента
     *
     * @param headLayout - макет-заголовок
     * @param clickLayout - макет, по нажатию на который скрываются или
     *                    показываются компоненты
     */
    public CollapseComponents(AbstractOrderedLayout headLayout,
            HorizontalLayout clickLayout) {
        this.headLayout = headLayout;
        this.clickLayout = clickLayout;
        this.components = new ArrayList<>();
        // The intersection cast makes the listener serializable for session state.
        this.clickLayout.addLayoutClickListener(
                (LayoutEvents.LayoutClickListener & Serializable) event -> collapseOrExpandComponents());
    }

    /**
     * Свернуть или развернуть компоненты
     */
    public void collapseOrExpandComponents() {

        // With no components, a click does nothing.
        if (components.isEmpty()) {
            return;
        }

        // The first component's visibility decides the direction, and all components get its
        // opposite. Mixed visibility therefore becomes uniform after one click.
        boolean currentVisible = components.get(0).isVisible();

        for (AbstractComponent component : components) {
            component.setVisible(!currentVisible);
        }
    }

    /**
     * Добавить компонент, который следует скрывать
     *
     * @param component - компонент
     */
    public void addHidingComponent(AbstractComponent component) {
        components.add(component);
    }

    /**
     * Добавить компоненты, которые следует скрывать
     *
     * @param components - компоненты
     */
    public void addHidingComponents(List<AbstractComponent> components) {
        // Appends to the current list and does not replace it.
        this.components.addAll(components);
    }

    /**
     * Добавить компоненты, которые следует скрывать
     *
     * @param components - компоненты
     */
    public void addHidingComponents(AbstractComponent... components) {

        for (AbstractComponent component : components) {
            addHidingComponent(component);
        }
    }

    /**
     * Получение всех компонентов макета
     *
     * @return список компонентов
     */
    public List<AbstractComponent> getAllComponents() {
        ArrayList<AbstractComponent> allComponents = new ArrayList<>();
        // The header comes first, then the hidden components. Each call builds a new list.
        allComponents.add(headLayout);
        allComponents.addAll(components);
        return allComponents;
    }

    /**
     * Получить макет-заголовок
     *
     * @return - компонент-заголовок
     */
    public AbstractComponent getHeadLayout() {
        return headLayout;
    }

    /**
     * Получить скрываемые компоненты
     *
     * @return список компонентов
     */
    public List<AbstractComponent> getComponents() {
        // This returns the live list, so components added through it also take part in collapsing.
        return components;
    }

    /**
     * Установить макет-заголовок
     *
     * @param headLayout - макет
     */
    public void setHeadLayout(AbstractOrderedLayout headLayout) {
        // The click listener stays on clickLayout. Replacing the header does not move it.
        this.headLayout = headLayout;
    }

    /**
     * Установить список компонентов, которые будут скрываться и раскрываться
     *
     * @param components - компоненты, которые будут скрываться и раскрываться
     */
    public void setComponents(List<AbstractComponent> components) {
        // The list is kept by reference, so later adds also go into the caller's list.
        this.components = components;
    }
}
