/*
 * Shows a dialog where the user picks one SSID name and domain pair from a SsidSelectionGrid.
 * Clicking a row builds an NbiNameDomain, stores it as the dialog's object and shows it as
 * name@domain in a disabled label. When the loader is lazy, a filter bar with a name field, a
 * domain widget and a reload button is added. The loader also receives suppliers that read those
 * fields whenever they are evaluated. show reloads the grid, and the clear button empties the
 * filters, clears the selection and confirms through doOK.
 */
package org.cyberix.wifi.customer.widget.ssid;

import com.vaadin.ui.Button;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

/**
 * Окно выбора.
 */
public class SsidSelectionDialog extends SimpleDialog<NbiNameDomain> {

    /**
     * Name filter whose value is read by the loader's supplier at load time, so edits apply on the
     * next reload.
     */
    private final TextField selectFilter = new TextField();
    private final DomainWidget domainFilter;
    private final SsidSelectionGrid selectGrid = new SsidSelectionGrid();
    private final Label selected = new Label();
    /**
     * Returned by getObject; stays null until a row with both a name and a domain is clicked, and
     * becomes null again after clearing.
     */
    private NbiNameDomain selectedItem = null;

    /**
     * Конструктор.
     */
    public SsidSelectionDialog(SSIDLoader loader) {
        super(SsidLangLabel.SELECTION_DIALOG_TITLE.text(), null);

        selectFilter.setInputPrompt(Msg.getMessage(SsidLangLabel.SSID.labelKey()));
        selectFilter.setId(DomId.FILTER_USERNAME.getId());

        domainFilter = new DomainWidget(false, true, DomainType.service);
        domainFilter.setId(DomId.FILTER_DOMAIN.getId());

        // The intersection cast makes the method reference serializable, because Vaadin listeners
        // are kept in the serializable session.
        selectGrid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::clickSelect);
        selectGrid.setHeight("400px");
        selectGrid.setWidth("600px");
        if (loader != null) {
            if (loader.isLazy()) {
                // Suppliers are evaluated by the loader rather than here, so each load sees the
                // filter fields as they are at that moment.
                loader.withParams(() -> Tools.createNbiParameter(
                        NbiDataSsidService.FilterV3.name.name(),
                        (String) selectFilter.getValue()));
                // getDomainFilter yields null when no domain is chosen, and that null is passed on
                // as the parameter value.
                loader.withParams(() -> Tools.createNbiParameter(
                        NbiDataSsidService.FilterV3.domain_name.name(),
                        getDomainFilter()));
            }
            // A non-lazy loader is still set on the grid, but it gets no filter suppliers and no
            // filter bar.
            selectGrid.setSsidLoader(loader);
        }

        selected.setEnabled(false);

        ComponentContainer content = getDialogContent();
        // The filter bar appears only for lazy loaders, since only they were given the suppliers
        // that read it.
        if (loader != null && loader.isLazy()) {
            content.addComponent(createTopBar(selectFilter, domainFilter));
        }
        content.addComponent(selectGrid);
        content.addComponent(selected);

        //Очистить
        Button clearButton = GuiTools.createClearButton(() -> {
            // Resets both filters and the selection, then confirms so that the caller receives
            // null as the chosen object.
            selectFilter.setValue("");
            domainFilter.setValue(null);
            setObject(null);
            doOK();
        });
        clearButton.setDescription(Msg.getMessage("view.msg.button.descr.clearvalue"));
        addButton(clearButton);
    }


    /**
     * Builds the filter row; its reload button calls reload, which resets the grid's cached total
     * so the next portion queries the loader with the current filter values.
     */
    private VerticalLayout createTopBar(TextField filterField,
                                        DomainWidget domainFilter) {
        filterField.setStyleName("filter-textfield");
        filterField.setWidth("130px");

        FilterLayout widgetPanel = new FilterLayout();
        widgetPanel.setWidth("600px");
        widgetPanel.addComponent(filterField);
        widgetPanel.addComponent(domainFilter);

        Button reloadButton = GuiTools.createReloadButton(this::reload);
        widgetPanel.addComponent(reloadButton);

        return GuiTools.createTopBar(widgetPanel, null);
    }

    /**
     * Перезагрузка.
     */
    public void reload() {
        if (selectGrid != null) {
            selectGrid.forceReload();
        }
    }

    /**
     * Reads the SSID and DOMAIN column values of the clicked row as strings; a row lacking either
     * value leaves the previous selection unchanged.
     */
    private void clickSelect(ItemClickEvent itemClickEvent) {
        @SuppressWarnings("unchecked")
        Object row = itemClickEvent.getItemId();
        if (row != null) {
            @SuppressWarnings("unchecked")
            Item item = selectGrid.getContainerDataSource().getItem(row);
            if (item != null) {
                String name = Optional.ofNullable(item.getItemProperty(SsidLangLabel.SSID.name()))
                        .map(Property::getValue)
                        .map(Objects::toString)
                        .orElse(null);
                String domain = Optional.ofNullable(item.getItemProperty(SsidLangLabel.DOMAIN.name()))
                        .map(Property::getValue)
                        .map(Objects::toString)
                        .orElse(null);

                if (name != null && domain != null) {
                    NbiNameDomain n = new NbiNameDomain();
                    n.setName(name);
                    n.setDomain(domain);
                    setObject(n);
                }
            }
        }
    }

    @Override
    public NbiNameDomain getObject() {
        return selectedItem;
    }

    @Override
    public void setObject(NbiNameDomain object) {
        // For example, name Guest and domain corp are displayed as Guest@corp; null empties the
        // label.
        selected.setValue(object != null
                ? StringUtils.join(object.getName(), "@", object.getDomain())
                : "");
        selectedItem = object;
    }

    @Override
    public void show() {
        // Each opening reloads, so the total and the rows are fetched again rather than reused
        // from an earlier opening.
        super.show();
        reload();
    }

    /**
     * Получить выбранный домен.
     */
    public String getDomainFilter() {
        // Uses only the first selected domain, and an empty selection yields null.
        Collection<Domain> domains = domainFilter.getValue();
        if (domains.isEmpty()) {
            return null;
        }
        String domainStr = domains.iterator().next().getName();
        // With nested domains enabled a leading dot is added, so corp becomes .corp.
        return domainFilter.isNestedDomainsEnabled() ? "." + domainStr : domainStr;
    }
}
