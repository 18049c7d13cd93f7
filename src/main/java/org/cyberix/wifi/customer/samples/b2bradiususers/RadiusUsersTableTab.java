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

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.DomainFilterExportParams;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.RadiusUsersExportWorker;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGridCreator;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 *
 * Вкладка, отображающая пользователей Radius в виде таблицы. Поддерживает экспорт и фильтрацию.
 *
 */
public abstract class RadiusUsersTableTab
        extends AbstractRadiusUsersTab<RadiusUsersExportWorker>
{
    /** Таблица пользователей */
    protected RadiusUsersGrid grid;

    /** Поле поиска пользователей по тексту */
    protected TextField searchField;

    /**
     * Конструктор класса
     */
    public RadiusUsersTableTab()
            throws CyberixException
    {
        super();
    }

    @Override
    protected Component setUpAdditionalComponents()
    {
        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        // The header is built before the grid exists, so code here may touch grid only inside
        // listeners, which run after both are created.
        vl.addComponent(createTableHeader());
        Component table = createTablePanel();
        vl.addComponent(table);
        table.setSizeFull();
        // The table is the only component with an expand ratio, so it takes all the spare height;
        // any ratio above zero gives the same result.
        vl.setExpandRatio(table, 0.5f);

        // Обрабатываем изменение выбранного домена
        topPanel.getDomainWidget().addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
        {
            grid.setDomain(topPanel.getDomainWidget().getValueForNbiRequest(), false);
            reloadWithoutLoadingDomain();
        });

        // Обрабатываем нажатие на кнопку "Очистить"
        getClearButton().addClickListener((Button.ClickListener & Serializable) event ->
        {
            searchField.clear();
            grid.setFieldFilter(getRadiusUserFilter());
            grid.executeFilterEvent();
        });

        // The grid starts with the domain already chosen in the top panel; the listener above only
        // handles later changes.
        grid.setDomain(topPanel.getDomainWidget().getValueForNbiRequest(), false);

        vl.addComponent(LightUITools.createHeightDivider(1));
        vl.setSizeFull();
        addComponent(vl);
        return vl;
    }

    /**
     * Создает кнопки управления таблицей (кнопки добавить/редактировать/удалить и т. д.). По умолчанию ничего не создает.
     *
     * @param tableHeader Горизонтальный лэйаут, в который добавляются кнопки управления
     */
    protected void createTableControls(HorizontalLayout tableHeader)
    {
    }

    private Component createTableHeader()
    {
        // Subclass controls are added first, so the search panel, which expands with ratio 1 and
        // aligns right, comes after them.
        createTableControls(tableHeader);

        // Создаем строку для панели поиска
        HorizontalLayout searchPanel = new HorizontalLayout();
        searchField = new TextField();
        searchField.setInputPrompt(Msg.getMessage("view.lightui.users.search"));
        searchField.setDescription(Msg.getMessage("radstat.filter.searchField.tooltip"));
        // Typed text is sent to the server lazily, after a 1 ms pause, so the list is filtered
        // while the user types.
        searchField.setTextChangeTimeout(1);
        searchField.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);

        // Обрабатываем изменение значения в поле
        searchField.addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
        {
            // Selection is cleared so that no rows stay selected that the new filter may hide.
            if (!(grid.getSelectionModel() instanceof Grid.NoSelectionModel))
                grid.deselectAll();
            grid.getRadiusUserFilter().setSearchString((String) searchField.getValue());
            grid.executeFilterEvent();
        });

        searchField.setWidth(250, Sizeable.Unit.PIXELS);

        // добавляем надпись с количеством найденных записей и иконку поиска
        foundRecordsCountLabel = new Label();
        foundRecordsCountLabel.setStyleName("small");
        searchPanel.addComponent(foundRecordsCountLabel);
        searchPanel.setComponentAlignment(foundRecordsCountLabel, Alignment.MIDDLE_LEFT);
        foundRecordsCountLabel.setVisible(false);

        searchPanel.addComponent(LightUITools.createDivider(8));

        Image img = new Image();
        img.setSource(new ThemeResource("img/search.png"));
        searchPanel.addComponent(img);
        searchPanel.setComponentAlignment(img, Alignment.MIDDLE_CENTER);

        searchPanel.addComponent(LightUITools.createDivider(2));

        searchPanel.addComponent(searchField);

        tableHeader.addComponent(searchPanel);
        tableHeader.setComponentAlignment(searchPanel, Alignment.MIDDLE_RIGHT);
        tableHeader.setExpandRatio(searchPanel, 1);
        tableHeader.setSpacing(true);
        tableHeader.setSizeFull();
        /* высота заголовка определяется содержимым, а не задается setSizeFull() */
        tableHeader.setHeightUndefined();

        return tableHeader;
    }

    private Label foundRecordsCountLabel;

    private void updateFoundRecordsCount()
    {
        // The counter is shown only while a search string or a tab filter is set; for example,
        // "abc" with 12 matches shows the count 12.
        if (searchField.isEmpty() && getRadiusUserFilter().isEmpty())
        {
            foundRecordsCountLabel.setVisible(false);
        }
        else
        {
            foundRecordsCountLabel.setValue(Msg.getMessage("component.lightui.lazygrid.search.notification",
                    new Object[]{grid.getContainerSize()}));
            foundRecordsCountLabel.setVisible(true);
        }
    }

    /**
     * Получает слушатель событий нажатий на элементы таблицы.
     * По умолчанию переопределения не требуется, нужно переопределять только, если нужно обрабатывать нажатие
     * на элементы таблицы.
     *
     * @return Сконфигурированный слушатель событий нажатий на элементы таблицы
     * (должен быть Serializable) или null, если обрабатывать нажатие на элементы таблицы не требуется
     */
    protected RadiusUsersGrid.ItemClickListener getGridItemClickListener()
    {
        // With null, RadiusUsersGridCreator gets no click listener.
        return null;
    }

    /**
     * Получает список слушателей событий выделений элементов таблицы.
     * По умолчанию переопределения не требуется, нужно переопределять только, если нужно обрабатывать выделение
     * элементов таблицы.
     *
     * @return Список слушателей событий выделений элементов таблицы или null, если обрабатывать выделение не требуется
     */
    protected Collection<SelectionEvent.SelectionListener> getGridSelectionListeners()
    {
        // With null, no selection listeners are added; see createTablePanel.
        return null;
    }

    private Component createTablePanel()
    {
        grid = RadiusUsersGridCreator.createGrid(getCategories(), getGridItemClickListener(), getUnwantedColumnsList());
        grid.addStyleName("user-table");

        // The selection model is set before the selection listeners are added.
        grid.setSelectionModel(getGridSelectionModel());

        Collection<SelectionEvent.SelectionListener> selectionListeners = getGridSelectionListeners();
        if (selectionListeners != null)
        {
            selectionListeners.forEach(listener -> grid.addSelectionListener(listener));
        }

        grid.setFilterEventListener((filteredRecordsCount) ->
        {
            Notification notification = new Notification(Msg.getMessage("component.lightui.lazygrid.search.notification",
                    new Object[]{filteredRecordsCount}));
            notification.setPosition(Position.BOTTOM_CENTER);
            // The notification disappears after 2000 ms, and the counter label keeps the count
            // after that.
            notification.setDelayMsec(2000);
            notification.show(Page.getCurrent());
            updateFoundRecordsCount();
        });

        // A failure to show statistics is reported to the user and logged, and is not passed on,
        // so the grid stays usable.
        grid.setShowStatisticsListener(user ->
        {
            try
            {
                controller.showStatistics(user);
            }
            catch (Exception exc)
            {
                GuiTools.showErrorNotification(exc.getMessage());
                Log.L.error(exc);
            }
        });

        grid.setSizeFull();
        return grid;
    }

    /**
     * Перегрузить данные без загрузки домена и обновить таблицу пользователей.
     */
    @Override
    public void reloadWithoutLoadingDomain()
    {
        super.reloadWithoutLoadingDomain();
        // The grid is null until createTablePanel has run, so a reload that comes earlier only
        // updates the base data and the counter.
        if (grid != null)
            grid.forceReload();
        updateFoundRecordsCount();
    }

    @Override
    public RadiusUsersExportWorker getExportWorker()
    {
        // The export takes the same search text, domain and filter as the grid, so it contains the
        // rows currently shown, without the hidden columns.
        DomainFilterExportParams params = new DomainFilterExportParams();
        params.setFilter((String) searchField.getValue());
        params.setDomain(topPanel.getDomainWidget().getValueForNbiRequest());
        params.setRadiusUserFilter(grid.getRadiusUserFilter());
        return new RadiusUsersExportWorker(params, ExportTools.getHiddenColumns(grid), getName(),
                getCaptionLangKey(), getCategories());
    }

    @Override
    protected void operationFinished(String msg)
    {
        if (msg != null)
            GuiTools.showNotification(msg, Notification.Type.HUMANIZED_MESSAGE);
        // Vaadin 7 Grid.deselectAll throws IllegalStateException when the model is neither single
        // nor multi selection, so it is skipped for NoSelectionModel.
        if (!(grid.getSelectionModel() instanceof Grid.NoSelectionModel))
            grid.deselectAll();
        reload();
    }

    /**
     * Получает список идентификаторов столбцов в таблице, которые требуется скрыть.
     * По умолчанию возвращает пустой список.
     * @return Список идентификаторов скрываемых столбцов в таблице
     */
    protected Collection<Object> getUnwantedColumnsList()
    {
        return Collections.emptyList();
    }

    /**
     * With Grid.NoSelectionModel, operationFinished does not clear the selection.
     */
    protected abstract Grid.SelectionModel getGridSelectionModel();

    /**
     * Selection is cleared first, then the tab filter is copied into the grid after the base class
     * handles the event, and the grid refilters; the result count appears through the listener set
     * in createTablePanel.
     */
    @Override
    public void filterEvent(int filteredRecordsCount)
    {
        if (!(grid.getSelectionModel() instanceof Grid.NoSelectionModel))
            grid.deselectAll();
        super.filterEvent(filteredRecordsCount);
        grid.setFieldFilter(getRadiusUserFilter());
        grid.executeFilterEvent();
    }
}
