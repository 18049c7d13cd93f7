/*
 * Provides the modal editor for one URL filter: a name, a service domain, a white/black access
 * type and four tabbed lists of entries (URLs, regexes, IP masks, TCP IP masks). setObject loads a
 * lock into the fields and grids, or resets them when the lock is null. On OK, onClose runs
 * validate, then getObject rebuilds the filter from the widgets, and the data service saves it.
 * The isNewItem flag, set in setObject, drives the name rules, whether the name is editable, the
 * existence check and the create-or-update save.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import com.vaadin.server.Sizeable;
import com.vaadin.server.SystemError;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiTypedStringList;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.softwlc.pcrf.common.filters.FilterType;
import org.cyberix.softwlc.pcrf.common.pcrf.JsonMsgLabel;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.accesslist.AccessListDataService;
import org.cyberix.wifi.customer.samples.accesslist.AccessListField;
import org.cyberix.wifi.customer.samples.accesslist.AccessListPanel;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

/**
 * Settings Editor - URL-фильтры
 *
 */
public class UrlFilterDialog extends LockingDialog<NbiUrlFilterILock> implements SimpleDialog.Listener {

    /**
     * Панель списков доступа, перезагружаемая после сохранения
     */
    private AccessListPanel accessListPanel;

    /**
     * Поле ввода названия
     */
    private TextField nameField;
    /**
     * Поле ввода домена
     */
    private DomainWidget domainField;
    /**
     * Поле ввода типа
     */
    private ComboBox typeField;
    /**
     * Панели
     */
    private final LinkedHashMap<String, FilterEditPanel> panels;
    /**
     * Табшит
     */
    private final TabSheet tabs;

    /**
     * Признак создания нового объекта
     */
    private boolean isNewItem;

    /**
     * Регулярка для имени фильтра
     */
    private static final Pattern NAME_REG = Pattern.compile("^[a-zA-Z0-9_-]+$");

    /**
     * The base dialog gets null for its first two arguments, and the real object arrives later
     * through setObject.
     */
    public UrlFilterDialog(AccessListPanel accessListPanel) {
        super(null, null, TabManId.accessList);
        this.accessListPanel = accessListPanel;
        setHeight(480, Sizeable.Unit.PIXELS);
        setWidth(640, Sizeable.Unit.PIXELS);

        nameField = GuiTools.createSimpleTextItem(
                Msg.getMessage(AccessListField.fname.getLabelKey()), "", 255
        );
        nameField.setId(AccessListField.fname.getName());
        nameField.setRequired(true);
        getDialogContent().addComponent(nameField);

        domainField = new DomainWidget(false, false, false, DomainType.service);
        domainField.setId(AccessListField.domain.getName());
        domainField.setCaption(Msg.getMessage(AccessListField.domain.getLabelKey()));
        domainField.setRequired(true);
        getDialogContent().addComponent(domainField);

        typeField = GuiTools.createComboBoxItem(
                Msg.getMessage(AccessListField.type.getLabelKey()), AccessListField.type.getName()
        );
        typeField.setNullSelectionAllowed(false);
        typeField.setNewItemsAllowed(false);
        typeField.setTextInputAllowed(false);
        typeField.addItems(Arrays.asList(FilterType.values()));
        // The combo starts on the first FilterType value, so it is never empty before setObject
        // picks a type.
        typeField.select(typeField.getItemIds().iterator().next());
        getDialogContent().addComponent(typeField);

        // Insertion order matters: it fixes the tab order and the order of the typed lists written
        // by getObject. The keys are the panel ids, which setObject matches against each stored
        // list's type.
        panels = new LinkedHashMap<>(3);
        tabs = new TabSheet();
        tabs.addStyleName("framed");
        tabs.addStyleName("compact-tabbar");
        tabs.setSizeFull();

        FilterEditPanel urlP = new FilterEditPanel(JsonMsgLabel.urls.name(), new UrlFilterGrid());
        tabs.addTab(urlP, urlP.getGrid().getTitle());
        panels.put(urlP.getId(), urlP);

        FilterEditPanel regP = new FilterEditPanel(JsonMsgLabel.regexps.name(), new RegexFilterGrid());
        tabs.addTab(regP, regP.getGrid().getTitle());
        panels.put(regP.getId(), regP);

        FilterEditPanel ipmP = new FilterEditPanel(JsonMsgLabel.ipmasks.name(), new IpMaskFilterGrid());
        tabs.addTab(ipmP, ipmP.getGrid().getTitle());
        panels.put(ipmP.getId(), ipmP);

        FilterEditPanel tcpIpmP = new FilterEditPanel(JsonMsgLabel.tcpipmasks.name(), new TcpIpMaskFilterGrid());
        tabs.addTab(tcpIpmP, tcpIpmP.getGrid().getTitle());
        panels.put(tcpIpmP.getId(), tcpIpmP);

        getDialogContent().addComponent(tabs);

        setListener(this);
    }

    @Override
    public boolean validate() {
        // Errors from the previous attempt are cleared first, so that each call reports only
        // current problems.
        clearComponentErrors();
        boolean valid = super.validate();
        try {
            nameField.validate();
        } catch (Validator.InvalidValueException ie) {
            valid = false;
        }
        // The name pattern is enforced only for new items, because an existing filter's name field
        // is disabled. The pattern allows letters, digits, underscore and hyphen only, so "my
        // filter" is rejected for its space.
        if (isNewItem && (nameField.getValue() == null || !NAME_REG.matcher((String) nameField.getValue()).find())) {
            String str = Msg.getMessage("view.accesslist.error.incorrectname");
            nameField.setComponentError(new SystemError(str));
            valid = false;
        }
        try {
            domainField.validate();
        } catch (Validator.InvalidValueException ie) {
            valid = false;
        }
        // total counts entries across all four grids. A filter is rejected as empty only when
        // everything else is valid.
        int total = 0;
        for (FilterEditPanel p : panels.values()) {
            Object id = p.getGrid().checkAll();
            // Only the first invalid grid found while the form is still valid gets its tab
            // selected and a notification. Later failing grids are skipped, and so are all grids
            // if a field has already failed.
            if (id != null && valid) {
                p.getGrid().selectError();
                tabs.setSelectedTab(p);
                GuiTools.showErrorNotification(p.getGrid().getLastErrMsg());
                valid = false;
            }
            total += p.getGrid().getUrls().size();
        }
        if (valid && total == 0) {
            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.error.emptylist"));
            valid = false;
        }
        // The server lookup runs only when the name shows no error of its own, even if other
        // checks have failed.
        if (nameField.getComponentError() == null) {
            String name = (String) nameField.getValue();
            boolean filterIsExist = AccessListDataService.getInstance().checkFilterExisting(name);
            // This one comparison covers both mismatches. A new item whose name already exists
            // gives true == true and shows the "existing" error, while an edited item whose name
            // is gone gives false == false and shows the "notexisting" error.
            if (isNewItem == filterIsExist) {
                String str;
                if (isNewItem) {
                    str = Msg.getMessage("view.accesslist.error.existing", name);
                } else {
                    str = Msg.getMessage("view.accesslist.error.notexisting", name);
                }
                nameField.setComponentError(new SystemError(str));
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public void setObject(NbiUrlFilterILock filterILock) {
        // Every grid is emptied before loading, so entries from a previously edited filter never
        // carry over.
        panels.values().forEach(panel -> panel.getGrid().getContainerDataSource().removeAllItems());

        // The assignment inside the condition records whether a new filter is being created, for
        // later use by validate and onClose.
        if (isNewItem = filterILock == null) {
            setCaption(Msg.getMessage("view.accesslist.edit.new"));
            nameField.setValue("");
            typeField.select(FilterType.BLACK);
            domainField.setValue(null);
        } else {
            NbiUrlFilter filter = filterILock.getFilter();
            setCaption(Msg.getMessage("view.accesslist.edit.exist"));
            nameField.setValue(filterILock.getFilter().getName());

            // An empty stored domain leaves the widget unset rather than creating a Domain from an
            // empty string.
            if (StringTools.isEmpty(filter.getDomain())) {
                domainField.setValue(null);
            } else {
                domainField.setValue(Collections.singleton(new Domain(filter.getDomain())));
            }

            // Matching is case-insensitive, and any value other than WHITE, including null, falls
            // back to BLACK.
            FilterType type = FilterType.WHITE.name().equalsIgnoreCase(filter.getAccessType()) ? FilterType.WHITE : FilterType.BLACK;
            typeField.select(type);

            if (filter.getList() != null && !filter.getList().isEmpty()) {
                for (NbiTypedStringList tl : filter.getList()) {
                    // Stored lists whose type matches no panel id are ignored.
                    FilterEditPanel p = panels.get(tl.getType());
                    if (p != null && (tl.getStr() != null && !tl.getStr().isEmpty())) {
                        // The TreeSet drops duplicate entries and adds the rest in natural string
                        // order. For example, ["b","a","b"] loads as "a", "b".
                        TreeSet<String> noDuplicateList = new TreeSet<>(tl.getStr());
                        noDuplicateList.forEach(e -> p.getGrid().addNewItem(e));
                    }
                }
            }
        }
        // Names can be typed only for new filters, so an edit cannot rename an existing one.
        nameField.setEnabled(isNewItem);
        panels.values().forEach(FilterEditPanel::updateAddDelBtnsState);
        // The lock is passed to the base class last, after all widgets reflect it.
        super.setObject(filterILock);
    }

    @Override
    public NbiUrlFilterILock getObject() {
        // The base class returns the lock given to setObject, or null for a new filter, in which
        // case a fresh filter and lock are built here.
        NbiUrlFilterILock result = super.getObject();
        NbiUrlFilter filter;
        if (result == null) {
            filter = new NbiUrlFilter();
            result = new NbiUrlFilterILock(filter);
        } else {
            filter = result.getFilter();
            // An existing filter's lists are cleared so that the loop below replaces them instead
            // of appending duplicates.
            filter.getList().clear();
        }
        filter.setName((String) nameField.getValue());
        filter.setDomain(domainField.getStringValue());
        // The access type is stored as the upper-cased text of the selected enum value, which
        // setObject reads back case-insensitively.
        filter.setAccessType(typeField.getValue().toString().toUpperCase());

        // Every panel contributes one typed list, even an empty one, in tab order.
        for (FilterEditPanel p : panels.values()) {
            NbiTypedStringList l = new NbiTypedStringList();
            l.setType(p.getId());
            for (String url : p.getGrid().getUrls()) {
                l.getStr().add(url);
            }
            filter.getList().add(l);
        }
        return result;
    }

    @Override
    public void show() {
        // Errors are reset on every show, because the same dialog instance is reused across edits.
        clearComponentErrors();
        super.show();
    }

    private void clearComponentErrors() {
        nameField.setComponentError(null);
        domainField.setComponentError(null);
        typeField.setComponentError(null);
        panels.values().forEach(FilterEditPanel::resetErrors);
        getOkButton().setComponentError(null);
        getCancelButton().setComponentError(null);
    }

    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        if (responseType == SimpleDialog.ResponseType.OK) {
            // Returning false keeps the dialog open so that the user can correct the highlighted
            // problems.
            if (!validate()) {
                return false;
            }
            try {
                NbiUrlFilter filter = getObject().getFilter();
                // isNewItem tells the service whether to create the filter or update it, and the
                // access list panel is reloaded only after a successful save.
                AccessListDataService.getInstance().setNbiUrlFilter(filter, isNewItem);
                accessListPanel.reload();
            } catch (CyberixException e) {
                Log.NBI.error("Save URL filter error", e);
                GuiTools.showErrorNotification(e.getMessage());
                return false;
            }
        }
        return true;
    }

}
