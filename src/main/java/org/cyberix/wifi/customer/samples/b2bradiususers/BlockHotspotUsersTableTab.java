/*
 * Provides the shared layout and behaviour of a tab that shows hotspot access lists in a grid. The
 * grid is filtered by the domain chosen in the top panel and by free-text search. The constructor
 * hides the summary and filter panels and creates the controller. setUpAdditionalComponents then
 * builds the header and the grid, and wires domain, search and clear events to the grid.
 * Subclasses shape the grid through hook methods for header buttons, row click, selection
 * listeners, selection model and hidden columns, all called while the grid is being built. Export
 * reuses the current search text and domain.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.Position;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.BlockHotspotUsersController;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.BlockHotspotUsersExportWorker;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.DomainFilterExportParams;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.BlockHotspotUsersGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.BlockHotspotUsersGridAbstract;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessListsField;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;

public abstract class BlockHotspotUsersTableTab extends AbstractRadiusUsersTab {

    protected final BlockHotspotUsersController controller;
    /**
     * Таблица пользователей
     */
    protected BlockHotspotUsersGrid grid;
    /**
     * Поле поиска
     */
    private TextField searchField;
    /**
     * Надпись о количестве найденных записей
     */
    private Label foundRecordsCountLabel;

    /**
     * Конструктор
     */
    BlockHotspotUsersTableTab() throws CyberixException {
        //скрываем суммарную информацию
        super.setHiddenSummaryPanel();
        //скрываем блок фильтрации
        setHiddenFilterPanel();
        // The callback shows a message when one is given, then clears the selection and reloads.
        // It reads grid only when it runs, so it relies on setUpAdditionalComponents having
        // created the grid by then.
        controller = new BlockHotspotUsersController(getTabManId(), s -> {
            if (s != null) {
                GuiTools.showNotification(s, Notification.Type.HUMANIZED_MESSAGE);
            }
            grid.deselectAll();
            reload();
        });
    }

    /**
     * Добавление компонент
     */
    @Override
    protected Component setUpAdditionalComponents() {
        // The header is created before the table. Subclass buttons built in createTableControls
        // therefore exist before the grid asks for selection listeners that refer to them.
        final VerticalLayout vl = new VerticalLayout();

        //заголовок таблицы
        vl.addComponent(createTableHeader());

        //таблица
        Component table = createTablePanel();
        vl.addComponent(table);
        table.setSizeFull();
        vl.setSpacing(true);

        //подписывает слушатель на изменение значения в поле с доменом
        topPanel.getDomainWidget().addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> {
                    //устанавливаем выбранный домен
                    grid.setDomain(
                            topPanel.getDomainWidget().getValueForNbiRequest(),
                            false);
                    // A domain change only forces the grid to reload with the new domain; it does
                    // not reload the domain choices themselves.
                    reloadWithoutLoadingDomain();
                });

        //устанавливаем домен по умолчанию
        grid.setDomain(
                topPanel.getDomainWidget().getValueForNbiRequest(),
                false);

        // Clearing the field fires its value change listener, which passes the empty text to
        // grid.setFilter. The filter therefore resets without a separate call.
        getClearButton().addClickListener(
                (Button.ClickListener & Serializable) event -> searchField.clear());

        vl.setSizeFull();
        // The grid gets all spare vertical space. The layout is both added to this tab and
        // returned to the caller.
        vl.setExpandRatio(grid, 1);
        addComponent(vl);
        return vl;
    }

    @Override
    protected String getCaptionLangKey() {
        return null;
    }

    /**
     * Здесь создаются кнопки управления таблицей
     */
    protected void createTableControls() {
    }

    /**
     * Создает шапку таблицы
     *
     * @return Компонент шапки таблицы
     */
    private Component createTableHeader() {
        // Subclass buttons are added to tableHeader first. The search panel added after them takes
        // the remaining width through its expand ratio and sits at the right.
        createTableControls();

        final HorizontalLayout searchPanel = new HorizontalLayout();
        searchField = new TextField();
        searchField.setInputPrompt(Msg.getMessage("view.lightui.users.search"));
        // With lazy mode and a 1 ms timeout, text change events fire almost at once while typing.
        // The value change listener below then sets the grid filter from the field's value.
        searchField.setTextChangeTimeout(1);
        searchField.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        searchField.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> grid.setFilter((String) event.getProperty().getValue()));
        searchField.setWidth(250, Sizeable.Unit.PIXELS);
        //надпись с количеством найденных
        foundRecordsCountLabel = new Label();
        foundRecordsCountLabel.setStyleName("small");
        searchPanel.addComponent(foundRecordsCountLabel);
        searchPanel.setComponentAlignment(foundRecordsCountLabel, Alignment.MIDDLE_LEFT);
        // Hidden at first; updateFoundRecordsCount decides its visibility after each filter run.
        foundRecordsCountLabel.setVisible(false);
        //иконка лупы
        final Image img = new Image();
        img.setSource(new ThemeResource("img/search.png"));
        searchPanel.addComponent(img);
        searchPanel.setComponentAlignment(img, Alignment.MIDDLE_CENTER);
        //полоска разделения для поиска
        searchPanel.addComponent(LightUITools.createDivider(8));
        //поле поиска
        searchPanel.addComponent(searchField);
        tableHeader.addComponent(searchPanel);
        tableHeader.setComponentAlignment(searchPanel, Alignment.MIDDLE_RIGHT);
        tableHeader.setExpandRatio(searchPanel, 1);
        tableHeader.setSpacing(true);
        tableHeader.setSizeFull();
        tableHeader.setHeightUndefined();
        return tableHeader;
    }

    /**
     * Обновляет счетчик найденевых записей
     * в таблице
     */
    private void updateFoundRecordsCount() {
        // The count is shown only while the field holds search text. Example: with 12 rows
        // matching, the label shows the message with 12, and clearing the field hides it.
        if (!searchField.isEmpty()) {
            //кол-во найденных
            foundRecordsCountLabel.setValue(Msg.getMessage("component.lightui.lazygrid.search.notification",
                    new Object[]{grid.getContainerSize()}));
            foundRecordsCountLabel.setVisible(true);
        } else {
            foundRecordsCountLabel.setVisible(false);
        }
    }

    /**
     * Возвращает слушатель события нажатия на строку
     * в таблице пользователей
     *
     * @return Слушатель события
     */
    protected BlockHotspotUsersGridAbstract.ItemClickListener getGridItemClickListener() {
        return null;
    }

    /**
     * Возвращает массив слушателей события
     * выбора строк в таблице пользователей
     *
     * @return массив слушателей
     */
    protected Collection<SelectionEvent.SelectionListener> getGridSelectionListeners() {
        return null;
    }

    /**
     * Создает таблицу пользователей
     *
     * @return таблица пользователей
     */
    private Component createTablePanel() {
        // The click listener and the hidden columns come from hooks, so a subclass decides them
        // before the grid exists. A null listener from the base hook is passed through as is.
        grid = new BlockHotspotUsersGrid(getGridItemClickListener(), getUnwantedColumnsList());
        grid.addStyleName("user-table");
        //механика выбора строк в таблице
        grid.setSelectionModel(getGridSelectionModel());
        //массив слушателей события выбора строки
        final Collection<SelectionEvent.SelectionListener> selectionListeners = getGridSelectionListeners();
        // The base hook returns null, meaning no selection listeners. Subclasses return a
        // collection whose listeners are registered in iteration order.
        if (selectionListeners != null) {
            selectionListeners.forEach(listener -> grid.addSelectionListener(listener));
        }
        //слушатель поиска
        grid.setFilterEventListener(count -> {
            //оповещение об результатах поиска
            final Notification notification = new Notification(Msg.getMessage(
                    "component.lightui.lazygrid.search.notification", new Object[]{count}));
            // After each filter run, a notification at the bottom centre reports the match count
            // for two seconds, and then the header label is refreshed from the grid's size.
            notification.setPosition(Position.BOTTOM_CENTER);
            notification.setDelayMsec(2000);
            notification.show(Page.getCurrent());
            updateFoundRecordsCount();
        });
        grid.setSizeFull();
        return grid;
    }

    @Override
    public void reloadWithoutLoadingDomain() {
        // The grid is built in setUpAdditionalComponents, so a reload requested before then is
        // ignored.
        if (grid != null) {
            grid.forceReload();
        }
    }

    @Override
    public BlockHotspotUsersExportWorker getExportWorker() {
        // The export takes the search text and domain currently set in the UI, plus the columns
        // hidden in the grid, so the file follows the view's current filters.
        final DomainFilterExportParams params = new DomainFilterExportParams();
        params.setFilter((String) searchField.getValue());
        params.setDomain(topPanel.getDomainWidget().getValueForNbiRequest());

        return new BlockHotspotUsersExportWorker(
                params,
                ExportTools.getHiddenColumns(grid),
                getName(),
                getCaptionLangKey());
    }

    /**
     * Возвращает коллекцию имен полей таблицы,
     * которые не должны отображаться в таблице
     *
     * @return коллекция имен полей
     */
    protected Collection<Object> getUnwantedColumnsList() {
        // Hides the id column by default; subclasses may override this to hide other columns.
        return Collections.singletonList(HotspotAccessListsField.id.name());
    }

    protected Grid.SelectionModel getGridSelectionModel() {
        return null;
    }

    @Override
    public DomId getDomId() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
