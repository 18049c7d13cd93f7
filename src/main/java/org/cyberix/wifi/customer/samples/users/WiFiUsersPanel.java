/*
 * Builds the WiFi users tab for one User.Category: a filter bar (login, domain, an optional tariff
 * box and a block-state box), a row of action buttons and a paged grid. The UserCrud in viewLogic
 * is built with this panel as its argument, and reload sends control through the base pagination
 * helper to viewLogic.reloadGrid. showUsers puts a result page into the grid and pager, and the
 * public getters expose the filter, page and sort state. Grid selection updates clickedUserId and
 * calls applyRights, which enables buttons from the category's write right and the number of
 * selected rows. The edit and statistic dialogs are built once in the constructor and reused on
 * every open.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.event.ShortcutAction;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;

/**
 * Пользователи WiFi
 */
public class WiFiUsersPanel extends SimpleTableView<User> implements ITabbedView, ICsvFormatter  {

    /**
     * Список полей , для которых предусмотрен фильтр/сортировка
     */
    public static final String[] FIELD_NAMES = {"tariff", "family", "opName", "division", "email", "phone", "block", "end", "position", "mac"};

    /**
     * Нужна для получения параметров
     */
    private final UserCrud viewLogic = new UserCrud(this);

    /**
     * Built once in the constructor; its save callback calls viewLogic.saveUser and then reload,
     * and openEditUserDialog refreshes its tariff list before each show.
     */
    private final WiFiUserEditDialog dialog;

    /**
     * Gets its data through viewLogic::getStatisticData and is filled and shown by statisticUser.
     */
    private final LockingDialog statisticDialog;

    /**
     * These buttons stay null until createTopBar assigns them, which is why applyRights checks
     * each one for null.
     */
    private Button exportBtn;
    private Button newUserButton;
    private Button deleteButton;
    private Button editButton;
    private Button statisticButton;
    private Button journalButton;
    private final VaadinPageWidget pageWidget;

    private final TextField filterLoginField;

    private final LightDomainWidget filterDomainField;

    private final ComboBox filterTariffField;

    private final ComboBox blockFilter;

    private final UserItemSorter itemSorter;

    /**
     * Name of the last user chosen by a click or a single-row selection; it starts as an empty
     * string and is used for the event-log link.
     */
    private String clickedUserId = "";

    private final User.Category category;

    /**
     * Построение главной панели
     */
    public WiFiUsersPanel(User.Category category) {
        setId(category.getId());

        // Главный лейаут
        setSizeFull();
        addStyleName("user-view");

        this.category = category;

        // viewLogic is already set here, because field initializers run before the constructor
        // body, so the method reference is bound to a real object.
        pageWidget = new VaadinPageWidget(viewLogic::reloadGrid);

        // поля фильтра
        filterLoginField = new TextField();
        filterLoginField.setId(DomId.FILTER_USERNAME.getId());
        filterDomainField = new LightDomainWidget(true, true, false, DomainType.service, null);
        filterDomainField.setId(DomId.FILTER_DOMAIN.getId());

        filterTariffField = new ComboBox();
        filterTariffField.addStyleName("light-ui-combobox");
        filterTariffField.setId(DomId.FILTER_TARIFF.getId());

        blockFilter = new ComboBox();
        blockFilter.addStyleName("light-ui-combobox");
        blockFilter.setId(DomId.FILTER_BLOCK.getId());

        filterLoginField.setInputPrompt(Msg.getMessage("view.users.filter.login.name"));
        blockFilter.setInputPrompt(Msg.getMessage("view.users.filter.block.name"));
        filterTariffField.setInputPrompt(Msg.getMessage("view.users.filter.tariff.name"));

        // The sorter gets reload as its callback and the field map from
        // Tools.createSimpleFieldMap; getOrderFieldName and getOrderType read the current sort
        // back from it.
        itemSorter = new UserItemSorter(this::reload, Tools.createSimpleFieldMap());

        // грида для отображения данных (формируется не централизовано)
        grid = new UserGrid(itemSorter, category);

        // These three columns are removed from the grid before it is placed in the layout.
        grid.removeColumn("listOfServices");
        // Просрочено
        grid.removeColumn("validityPeriod");
        grid.removeColumn("clientCrtPath");

        // Слушатель выбора пользователя
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
            List<User> selected = (List) grid.getSelectedRows();
            // clickedUserId changes only when exactly one row is selected; if A is selected and B
            // is then added, it keeps A's name.
            if (selected != null && selected.size() == 1){
                clickedUserId = selected.get(0).getName();
            }
            // Runs after every selection change, so button states always follow the current
            // selection.
            applyRights();
        });
        grid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) itemClickEvent -> {
            // A click sets the name whatever the selection count is.
            clickedUserId = ((User) itemClickEvent.getItemId()).getName();
        });

        final AbstractOrderedLayout topLayout = createTopBar(filterLoginField, filterDomainField, filterTariffField);

        // The callback receives the old user, the new user and the edit mode; it saves through
        // viewLogic and then reloads the grid.
        dialog = new WiFiUserEditDialog("", category.getTabManId(), category, (oldUser, newUser, editMode) -> {
            viewLogic.saveUser(oldUser, newUser, editMode);
            // После добавления/редактирования -- обновить гриду
            reload();
        });

        statisticDialog = new WifiUserStatisticsDialog(category.getTabManId(), viewLogic::getStatisticData);

        // пейджинг
        addComponent(GuiTools.createGridTabLayout(topLayout, grid, pageWidget));

        Log.FILE.info("WiFiUsersView:: Finish.");
    }

    @Override
    public void reload() {
        // Sends the reload through the base class, with viewLogic.reloadGrid as the action that
        // fetches data.
        dropPaginationIfNecessary(pageWidget, viewLogic::reloadGrid);
    }

    /**
     * The filter fields arrive as parameters, but the clear-button lambda resets the instance
     * fields of the same name.
     */
    private VerticalLayout createTopBar(TextField filterField,
                                       LightDomainWidget filterDomainField, ComboBox filterTariffField) {
        FilterLayout filter = new FilterLayout();
        ButtonsLayout buttonPanel = new ButtonsLayout();

        dropPaginationOnValueChanged(filterField);
        filter.addComponent(filterField);
        dropPaginationOnValueChanged(filterDomainField);
        filter.addComponent(filterDomainField);
        // The tariff box can be emptied to null, and getTariffFilterText reads null as no tariff
        // filter.
        filterTariffField.setNullSelectionAllowed(true);
        filterTariffField.setWidth("100px");
        filterTariffField.setImmediate(false);

        // The tariff filter is placed in the bar only when the current user may see tariffs;
        // otherwise it stays out of the layout, but getTariffFilterText still reads its value.
        UserInfo info = CurrentUser.get();
        if (info.isTariffShow()) {
            dropPaginationOnValueChanged(filterTariffField);
            filter.addComponent(filterTariffField);
        }

        // ALL, BLOCK and UNBLOCK are the only items; getBlockFilterValue maps ALL and a null value
        // alike to no block filter.
        blockFilter.setNullSelectionAllowed(false);
        blockFilter.addItem(BlockFilterEnum.ALL);
        blockFilter.addItem(BlockFilterEnum.BLOCK);
        blockFilter.addItem(BlockFilterEnum.UNBLOCK);

        blockFilter.setImmediate(false);
        blockFilter.setId(DomId.FILTER_BLOCK.getId());
        dropPaginationOnValueChanged(blockFilter);
        filter.addComponent(blockFilter);

        // The reload button reloads the data first and then calls rewrite.
        filter.createReloadButton(() -> {
            reload();
            rewrite();
        });

        filter.createClearButton(() -> {
            // cancelUser runs before the four filters are reset; the grid is then reloaded and
            // redrawn with the cleared filters.
            viewLogic.cancelUser();
            filterLoginField.setValue("");
            filterDomainField.setValue(null);
            filterTariffField.setValue(null);
            blockFilter.setValue(null);
            reload();
            rewrite();
        });

        newUserButton = new Button(Msg.getMessage("view.client.button.add"));
        newUserButton.setDescription(Msg.getMessage("view.msg.button.descr.add"));
        newUserButton.addStyleName("primary");
        newUserButton.setIcon(FontAwesome.PLUS_CIRCLE);
        newUserButton.setId(DomId.BUTTON_ADD.getId());
        newUserButton.addClickListener((Button.ClickListener & java.io.Serializable) event -> viewLogic.newUser());
        buttonPanel.addComponent(newUserButton);

        editButton = new Button(Msg.getMessage("view.users.button.edit"));
        editButton.setDescription(Msg.getMessage("view.msg.button.descr.edit"));
        editButton.addStyleName("primary");
        editButton.setIcon(FontAwesome.EDIT);
        editButton.setId(DomId.BUTTON_EDIT.getId());
        // Disabled at first; applyRights enables it once exactly one row is selected and the user
        // has write access.
        editButton.setEnabled(false);
        // Enter works as a shortcut for this button.
        editButton.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        editButton.addClickListener((Button.ClickListener & java.io.Serializable) event -> {
            // Editing needs exactly one selected row; zero rows and several rows show the same
            // error notification.
            List<User> selected = Tools.typedList(grid.getSelectedRows(), User.class);
            if (selected.isEmpty()) {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
            } else {
                if (selected.size() == 1) {
                    openEditUserDialog(selected.get(0));
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
                }
            }
        });
        buttonPanel.addComponent(editButton);

        deleteButton = new Button(Msg.getMessage("view.users.button.delete"));
        deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.delete"));
        deleteButton.addStyleName("primary");
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setEnabled(false);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        deleteButton.addClickListener((Button.ClickListener & java.io.Serializable) clickEvent -> {
            // The selection is copied before the lock check, and the same users are passed to
            // Locker.doIfNotLocked.
            Collection<User> selected = Tools.typedList(grid.getSelectedRows(), User.class);
            Locker.doIfNotLocked(category.getTabManId(), () -> {
                // deleteUser only shows the confirmation dialog, so the reload after it runs right
                // away; the dialog's own callback reloads the grid again.
                deleteUser(selected);
                reload();
            }, selected);
        });
        buttonPanel.addComponent(deleteButton);

        exportBtn = ExportTools.createExportButton2(viewLogic);
        buttonPanel.addComponent(exportBtn);

        statisticButton = new Button(Msg.getMessage("view.client.button.statistic"));
        statisticButton.setDescription(Msg.getMessage("view.msg.button.descr.statistic"));
        statisticButton.addStyleName("primary");
        statisticButton.setIcon(FontAwesome.PIE_CHART);
        statisticButton.setEnabled(false);
        statisticButton.setId(DomId.BUTTON_STATISTIC.getId());
        statisticButton.addClickListener((Button.ClickListener & java.io.Serializable) event -> {

            // Statistics work like editing and need exactly one selected row, which goes to
            // viewLogic.rowSelectedStatistic.
            List<User> selected = Tools.typedList(grid.getSelectedRows(), User.class);
            if (selected.isEmpty()) {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.statistic.error"));
            } else {
                if (selected.size() == 1) {
                    viewLogic.rowSelectedStatistic(selected.get(0));
                } else {
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.button.statistic.error"));
                }
            }
        });
        buttonPanel.addComponent(statisticButton);

        journalButton = new Button(Msg.getMessage("view.client.button.filter"));
        journalButton.setDescription(Msg.getMessage("view.msg.button.descr.journal"));
        journalButton.addStyleName("primary");
        journalButton.setIcon(FontAwesome.TABLE);
        journalButton.setId(DomId.BUTTON_GOTO_EVENTLOG.getId());
        journalButton.addClickListener((Button.ClickListener & java.io.Serializable) event -> {
            // Builds a path from the enum name, e.g. eventlog/UserAccounts/alice; it uses
            // clickedUserId, not the current selection.
            WiFiCustomerUI.get().getNavigator().navigateTo(TabManType.eventlog.name() + "/UserAccounts/" + clickedUserId);
        });
        buttonPanel.addComponent(journalButton);

        return GuiTools.createTopBar(filter, buttonPanel);
    }

    @Override
    protected void applyRights() {
        // Rules applied: Add needs write access; Edit and Statistic need write access and one row;
        // Delete needs write access and at least one row; Journal needs only one row. With
        // read-only access and one row selected, only Journal is enabled.
        UserInfo info = CurrentUser.get();
        if (newUserButton != null) {
            newUserButton.setEnabled(info.isWrite(category.getTabManId()));
        }
        Collection selected = grid.getSelectedRows();

        if (editButton != null) {
            editButton.setEnabled(info.isWrite(category.getTabManId()) && selected != null && selected.size() == 1);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(info.isWrite(category.getTabManId()) && selected != null && selected.size() > 0);
        }

        if (journalButton != null) {
            journalButton.setEnabled(selected != null && selected.size() == 1);
        }
        if (statisticButton != null) {
            statisticButton.setEnabled(info.isWrite(category.getTabManId()) && selected != null && selected.size() == 1);
        }

    }

    @Override
    public void rewrite() {
        // Only passes the call to the base view.
        super.rewrite();
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        try {
            // Passes the navigation parameters to viewLogic; any exception is shown as an error
            // notification and does not propagate.
            viewLogic.enter(event.getParameters());
        } catch (Exception e) {
            GuiTools.showErrorNotification(e.getMessage());
        }
    }

    /**
     * Установить данные статистики пользователей
     *
     * @param user            - пользователь
     */
    public void statisticUser(User user) {
        //инициализация параметров и отображение диалога
        if (user != null) {
            // A null user is ignored and the dialog is not shown.
            statisticDialog.setObject(user);
            statisticDialog.show();
        }
    }

    /**
     * Показать панельку для редактирования или создания пользователя (см user)
     *
     * @param user - если null, то создание нового пользователя, иначе редактируемый
     */
    void openEditUserDialog(User user) {
        Log.FILE.info("Start. user = %s", user);
        try {
            if (user != null) {
                // An existing user is fetched again through viewLogic so the dialog shows current
                // data; null means a new user is being created.
                user = viewLogic.reloadItem(user);
            }

            // The tariff list for the category updates both the filter box and the dialog, so the
            // two offer the same choices.
            List<String> tariffs = WiFiUsersEditLogic.getTariffDomainPairs(category);
            setTariffs(tariffs);
            dialog.updateTarifList(tariffs);

            dialog.setObject(user);
            Log.FILE.info("-- Edit User: open Dialog for user = %s", user);
            dialog.show();
        } catch (Exception e) {
            // On any failure the error is only logged, and the dialog is not shown if the failure
            // came before show.
            Log.FILE.error("Error. User {}", user, e);
        }
        Log.FILE.info("Finish. user = %s", user);
    }

    /**
     * Обновить список из CRUD списка значений фильтра по тарифам
     *
     * @param tariffList - список тарифов
     */
    public void setTariffs(List<String> tariffList) {
        // The current selection is saved before the items are removed and is set again afterwards.
        String oldValue = getTariffFilterText();
        filterTariffField.removeAllItems();
        tariffList.forEach(filterTariffField::addItem);
        if (oldValue != null) {
            filterTariffField.setValue(oldValue);
        }
    }

    /**
     * Отобразить в гриде список пользователей
     *
     * @param usersInfo список пользователей и их общее количество
     */
    public void showUsers(ListInfo<User> usersInfo) {
        Collection<User> list;
        long size;
        // A null result is shown as an empty grid with a row count of 0.
        if (usersInfo == null) {
            list = new ArrayList<>();
            size = 0;
        } else {
            list = usersInfo.getItems();
            size = usersInfo.getItemSize();
        }
        Log.FILE.info("showJobs = \n%s", DumpTools.printCollection(list));
        grid.setItems(list);
        // The selection is cleared after the new items are set.
        clearSelection();
        // The pager gets the total count from ListInfo, not the size of this page, so it can work
        // out the number of pages.
        pageWidget.setRowCount(size);
        pageWidget.rewrite();
    }

    /**
     * @return Возваращает текущую страницу  отображения
     */
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    /**
     * @return Возваращает размер шага отображения
     */
    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    /**
     * @return Возваращает значение фильтра по имени
     */
    public String getLoginFilterText() {
        return (String) filterLoginField.getValue();
    }

    /**
     * @return значение фильтра по домену
     */
    public String getDomainFilterText() {
        Collection<Domain> domains = filterDomainField.getValue();
        // An empty selection means no domain filter.
        if (domains.isEmpty()) {
            return null;
        }
        // Only the first selected domain is used; with nested domains on, "corp" becomes ".corp".
        String domain = domains.iterator().next().getName();
        return (filterDomainField.isNestedDomainsEnabled()) ? ("." + domain) : domain;
    }

    /**
     * @return значение фильтра по тарифу или null, если не указано
     */
    public String getTariffFilterText() {
        Object obj = filterTariffField.getValue();
        String result = (obj == null) ? null : obj.toString();
        // Values that StringTools.isEmpty treats as empty are returned as null, so callers see one
        // "no filter" value.
        if (StringTools.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    /**
     * @return Возваращает имя поля по которому идет сортировка
     */
    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    /**
     * @return Возваращает тип сортировки
     */
    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    /**
     * @return возвращает  значение фильтра блокировки
     */
    public Boolean getBlockFilterValue() {
        // Returns three states: null for no filter, true for blocked only, false for unblocked
        // only.
        Object obj = blockFilter.getValue();
        Log.FILE.info("BlockFilter. value = %s", obj);
        if (obj == null) {
            return null;
        }

        BlockFilterEnum blockValue;
        try {
            // A value that is not a BlockFilterEnum is looked up by name, so the string "BLOCK"
            // gives true.
            blockValue = (obj instanceof BlockFilterEnum) ? (BlockFilterEnum) obj : BlockFilterEnum.valueOf(obj.toString());
        } catch (Exception e) {
            Log.L.error("error. obj = " + obj, e);
            // If the value cannot be parsed, it is logged and treated as ALL, which means no
            // filter.
            blockValue = BlockFilterEnum.ALL;
        }

        Boolean b;
        switch (blockValue) {
            case ALL:
                b = null;
                break;
            case BLOCK:
                b = true;
                break;
            case UNBLOCK:
                b = false;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return b;
    }

    /**
     * Удаление одного пользователя
     *
     * @param user - пользователь
     */
    public void deleteUser(User user) {
        // Wraps the single user in a one-element list and goes through the same confirmation path.
        Collection<User> list = new ArrayList<>();
        list.add(user);
        deleteUser(list);
    }


    /**
     * Отображает диалоговое окно с запросом, действительно ли нужно удалить выбранных пользователей.
     * Если пользователь нажимает "Да", пользователи удаляются.
     *
     * @param users список пользователей, которых требуется удалить
     */
    public void deleteUser(Collection<User> users) {
        // The callback clears the selection, empties the fragment parameter and reloads the grid
        // through viewLogic.
        DeleteDialog deleteDialog = WiFiUsersEditLogic.createDeleteUserDialog(users, false, true, msg -> {
            clearSelection();
            viewLogic.setFragmentParameter("");
            viewLogic.reloadGrid();
        });

        // The dialog is shown under the category's tab id together with the users to delete.
        deleteDialog.show(category.getTabManId(), users);

    }

    public String getTableName() {
        return grid.getName();
    }

    @Override
    public String getName() {
        // The view name comes from the category URL, so each category tab has its own navigation
        // name.
        return category.getUrl();
    }

    @Override
    public String getCaption() {
        return Msg.getMessage(category.getCaptionKey());
    }

    public User.Category getCategory() {
        return category;
    }

    /**
     * Возвращает данные для генерации отчета в формате CSV
     *
     * @return данные для экспорта
     */
    @Override
    public StringBuilder getCsvReport() {
        // Exports the grid with ';' as the field separator.
        return ExportTools.exportGridV2(grid, ';');
    }

    public Button getExportBtn() {
        return exportBtn;
    }

    @Override
    public DomId getDomId() {
        // Categories not listed here have no DOM id and get null.
        switch (category) {
            case bras:
                return DomId.TAB_WIFI_USERS_BRAS;
            case hotspot:
                return DomId.TAB_WIFI_USERS_HOTSPOT;
            case enterprise:
                return DomId.TAB_WIFI_USERS_ENTERPRISE;
            case equipment:
                return DomId.TAB_WIFI_USERS_EQUIPMENT;
            case pms:
                return DomId.TAB_WIFI_USERS_HOTELS;
            default:
                return null;
        }
    }

    @Override
    public TabManId getTabManId() {
        // bras and hotspot share the hotspot tab id; applyRights checks rights with
        // category.getTabManId(), not with this method.
        switch (category) {
            case bras:
            case hotspot:
                return TabManId.b2bRadiusUsersHotspot;
            case enterprise:
                return TabManId.b2bRadiusUsersEnterprise;
            case equipment:
                return TabManId.b2bRadiusUsersEquipment;
            case pms:
                return TabManId.b2bRadiusUsersHotels;
            default:
                return null;
        }
    }

}
