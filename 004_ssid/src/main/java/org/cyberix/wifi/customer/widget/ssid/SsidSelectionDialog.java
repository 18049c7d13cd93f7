/*
 * Shows a dialog where the user picks one SSID entry (a name plus a domain) from a grid and
 * returns it as an NbiNameDomain. The constructor hands the loader to the grid. For a lazy loader
 * it also registers name and domain filter parameters and adds a filter bar with reload and clear
 * buttons. Clicking a row builds an NbiNameDomain from that row's SSID and DOMAIN properties and
 * stores it through setObject, which also shows it in a disabled label. Each call to show forces
 * the grid to reload.
 */
package org.cyberix.wifi.customer.widget.ssid;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

import static org.cyberix.wifi.customer.ssid.SsidLangLabel.DOMAIN;
import static org.cyberix.wifi.customer.ssid.SsidLangLabel.SELECTION_DIALOG_TITLE;
import static org.cyberix.wifi.customer.ssid.SsidLangLabel.SSID;

public class SsidSelectionDialog extends SimpleDialog<NbiNameDomain> {
    private final TextField selectFilter = new TextField();
    private final DomainWidget domainFilter;
    private final SsidSelectionGrid selectGrid = new SsidSelectionGrid();
    private final Label selected = new Label();
    /**
     * Stays null until a row with both a name and a domain is clicked, so getObject returns null
     * before that.
     */
    private NbiNameDomain selectedItem = null;

    public SsidSelectionDialog(SSIDLoader loader) {
        super(SELECTION_DIALOG_TITLE.text(), null);

        selectFilter.setInputPrompt(Msg.getMessage(SSID.labelKey()));
        selectFilter.setId(DomId.FILTER_USERNAME.getId());

        domainFilter= new DomainWidget(true, DomainType.service);
        domainFilter.setId(DomId.FILTER_DOMAIN.getId());

        selectGrid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::clickSelect);

        selectGrid.setHeight("400px");
        selectGrid.setWidth("600px");

        if (loader!=null) {
            if (loader.isLazy()) {
                // These are passed as lambdas, so the filter values are read each time the loader
                // invokes them, not fixed when the dialog is built.
                loader.withParams(() -> Tools.createNbiParameter(NbiDataSsidService.FilterV3.name.name(), selectFilter.getValue()));
                loader.withParams(() -> Tools.createNbiParameter(NbiDataSsidService.FilterV3.domain_name.name(), getDomainFilter()));
            }
            selectGrid.setSsidLoader(loader);
        }

        selected.setEnabled(false);
        ComponentContainer content = getDialogContent();

        // The filter bar is added only for a lazy loader, which is the only case where the filter
        // parameters above are registered; a null or non-lazy loader gets just the grid and the
        // label.
        if (loader!=null && loader.isLazy())
            content.addComponent(createTopBar(selectFilter, domainFilter));
        content.addComponent(selectGrid);
        content.addComponent(selected);
    }

    private VerticalLayout createTopBar(TextField filter, DomainWidget domainFilter) {
        filter.setStyleName("filter-textfield");
        filter.setWidth("130px");

        FilterLayout filterPanel = new FilterLayout();
        filterPanel.setWidth("600px");

        filterPanel.addComponent(filter);
        filterPanel.addComponent(domainFilter);

        Button reload = GuiTools.createReloadButton(this::reload);
        filterPanel.addComponent(reload);

        // Clearing resets both filters and then reloads, so the grid matches the now empty
        // filters.
        Button clear = GuiTools.createClearButton(() -> {
            selectFilter.setValue("");
            domainFilter.setValue(null);
            reload();
        });

        filterPanel.addComponent(clear);

        return GuiTools.createTopBar(filterPanel, null);
    }
    
    public void reload() {
        if (selectGrid != null) selectGrid.forceReload();
    }
    
    private void clickSelect(ItemClickEvent event) {
        Object selected = event.getItemId();
        if (selected != null) {
            Item item = selectGrid.getContainerDataSource().getItem(selected);
            if (item != null) {
                // A missing property or a null value yields null, and any other value is turned
                // into text with toString. A row that lacks either the name or the domain is
                // ignored, so the previous selection stays.
                String name = Optional.ofNullable(item.getItemProperty(SSID.name())).map(Property::getValue).map(Objects::toString).orElse(null);
                String domain = Optional.ofNullable(item.getItemProperty(DOMAIN.name())).map(Property::getValue).map(Objects::toString).orElse(null);

                if (name!=null && domain!=null) {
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
        // A null argument is ignored, keeping the previous selection and label; a name of guest
        // with domain campus shows as "guest@campus".
        if (object!=null) {
            selected.setValue(object.getName() + "@" + object.getDomain());
            selectedItem = object;
        }
    }

    @Override
    public void show() {
        super.show();
        reload();
    }

    /**
     * Uses only the first selected domain and returns null when none is selected. When nested
     * domains are enabled the name gets a leading dot, so "corp" becomes ".corp".
     */
    public String getDomainFilter() {
        Collection<Domain> tmp = domainFilter.getValue();
        if (tmp.isEmpty()) return null;

        String fromDomain = tmp.iterator().next().getName();
        return domainFilter.isNestedDomainsEnabled() ? "." +fromDomain : fromDomain;
    }
}
