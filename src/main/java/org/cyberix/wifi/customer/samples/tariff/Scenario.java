/*
 * Holds one PCRF scenario: its name, domain, list of service names and id. It can be built empty,
 * from explicit values, or by copying the matching properties out of a Vaadin data Item.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;

import java.util.ArrayList;

import org.cyberix.ui.ILock;
import org.cyberix.wifi.customer.samples.bras.PCRFScenarioField;

/**
 * Implements ILock, so getId supplies the identifier that interface asks for.
 */
public class Scenario implements ILock {

    private String name;
    private String domain;
    private ArrayList<String> services;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public ArrayList<String> getServices() {
        return services;
    }

    public void setServices(final ArrayList<String> services) {
        this.services = services;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Builds the id from the current name and domain joined by "||". For example, name "gold" and
     * domain "d1" give "gold||d1", so both must be set before calling.
     */
    public void setId() {
        this.id = getName()+"||"+getDomain();
    }

    public Scenario() {
    }

    public Scenario(final String name, final String domain, final ArrayList<String> services, final String id) {
        this.name = name;
        this.domain = domain;
        this.services = services;
        this.id = id;
    }

    /**
     * A null item leaves every field null. Otherwise each field is filled only when its property
     * exists and holds a non-null value; any other field stays null.
     */
    public Scenario(final Item item) {
        if (item == null) {
            return;
        }

        Property property;

        property = item.getItemProperty(PCRFScenarioField.pcrfname.name());
        if (property != null && property.getValue() != null) {
            name = property.getValue().toString();
        }

        property = item.getItemProperty(PCRFScenarioField.domain.name());
        if (property != null && property.getValue() != null) {
            domain = property.getValue().toString();
        }

        property = item.getItemProperty(PCRFScenarioField.services.name());
        if (property != null && property.getValue() != null) {
            final Object obj = property.getValue();
            // The services list is taken as is, without copying. A property value of any other
            // type sets services to null rather than converting it.
            if (obj instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                final ArrayList<String> list = (ArrayList<String>) obj;
                services = list;
            } else {
                services = null;
            }
        }

        property = item.getItemProperty(PCRFScenarioField.id.name());
        if (property != null && property.getValue() != null) {
            id = property.getValue().toString();
        }
    }
}
