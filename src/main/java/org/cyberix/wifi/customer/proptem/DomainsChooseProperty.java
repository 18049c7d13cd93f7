/*
 * A Vaadin row showing a caption, a count of chosen domains and a choose button, exposing the
 * chosen domain names as a Property value. The button opens a DomainDialog seeded with the current
 * list. The dialog's callback maps the picked Domain objects to their names and passes them to
 * setValue, which also refreshes the count label. The value can also be saved and restored as one
 * semicolon-joined string.
 */
package org.cyberix.wifi.customer.proptem;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.widget.domains.DomainDialog;

public class DomainsChooseProperty extends HorizontalLayout implements Property<List<String>> {

    private final Label captionLabel = new Label();
    private final Label listOfDomainsLabel = new Label();
    private final Button chooseBtn = new Button();
    private List<String> domainsSelectedList;

    public DomainsChooseProperty(String caption) {
        this(caption, new ArrayList<>());
    }

    public DomainsChooseProperty(String caption, List<String> values) {
        // The list is kept by reference; later changes by the caller show through getValue but do
        // not update the count label.
        domainsSelectedList = values;
        captionLabel.setValue(caption);

        listOfDomainsLabel.setValue(Msg.getMessage("feedback.domains.chosen") + domainsSelectedList.size());

        chooseBtn.setCaption(Msg.getMessage("feedback.domains.choose.dialog.caption"));
        chooseBtn.setId("domains-choose-property-button");
        // The intersection cast makes the lambda Serializable so the listener can be serialized
        // with the component.
        chooseBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            final DomainDialog domainDialog =
                new DomainDialog(getValue(), null, true, false, DomainType.both, (doms, nestedIncluded) -> {
                    setValue(doms.stream().map(Domain::getName).collect(Collectors.toList()));
                    Log.L.debug("Domains:" + String.valueOf(doms));
                });
            domainDialog.show();
        });

        setSizeUndefined();
        setMargin(false);
        setSpacing(true);
        addComponents(captionLabel, listOfDomainsLabel, chooseBtn);
        setComponentAlignment(listOfDomainsLabel, Alignment.MIDDLE_CENTER);
    }

    @Override
    public List<String> getValue() {
        return domainsSelectedList;
    }

    public String getValueAsString() {
        // Joins the names with semicolons, e.g. ["a","b"] becomes "a;b"; an empty list gives "".
        return domainsSelectedList.stream().reduce((s1, s2) -> s1 + ";" + s2).orElse("");
    }

    @Override
    public void setValue(List<String> domainsList) throws ReadOnlyException {
        // A null list is stored and then throws NullPointerException at size() on the next line.
        domainsSelectedList = domainsList;
        listOfDomainsLabel.setValue(Msg.getMessage("feedback.domains.chosen") + domainsSelectedList.size());
    }

    public void setValueFromString(String valueString) {
        if (StringUtils.isNotEmpty(valueString)) {
            // Reverses getValueAsString for names that contain no semicolon; Arrays.asList gives a
            // fixed-size list.
            setValue(Arrays.asList(valueString.split(";")));
        } else {
            setValue(new ArrayList<>());
        }
    }

    @Override
    public Class<? extends List<String>> getType() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        // Read-only state is not tracked, so the property always reports itself as editable.
        return false;
    }

    @Override
    public void setReadOnly(boolean newStatus) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child components are disabled explicitly along with the layout.
        listOfDomainsLabel.setEnabled(enabled);
        chooseBtn.setEnabled(enabled);
        captionLabel.setEnabled(enabled);
    }
}
