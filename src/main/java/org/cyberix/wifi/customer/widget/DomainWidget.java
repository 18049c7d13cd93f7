/*
 * Wraps a domain selection engine in a text field with a globe button, so users pick one or more
 * domains and see the choice as text. All selection state lives in the engine, and every getter
 * reads through to it. Two paths change the value: the edit button opens the engine's selection,
 * and the engine's callback then refreshes the text, fires a value change and notifies an optional
 * listener. The setters push domains into the engine and refresh and fire the same way, but they
 * don't call that listener.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.server.FontAwesome;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.collections.CollectionUtils;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.field.TextButtonField;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.domains.DomainSelectEngine;

/**
 * Widget for select domain
 */
public class DomainWidget extends TextButtonField<Collection<Domain>> {
    /**
     * Holds the selected domains and does the selection work; built once in the constructor with a
     * callback that points back at this widget.
     */
    private final DomainSelectEngine engine;

    /**
     * Read each time the engine callback runs, so a listener set after construction still gets
     * every later change; null means nobody is told.
     */
    private DomainSelectEngine.DomainChangeListener changeListener;

    /** Является ли флаг "Для любого домена" значением по умолчанию */
    private final boolean defaultIsNone;

    public DomainWidget(final boolean noneDomain,
                        final boolean canNestedDomains,
                        final DomainType fixedDomainType) {
        // Delegates with multi-select off and no group.
        this(noneDomain, canNestedDomains, false, fixedDomainType, null);
    }

    public DomainWidget(final boolean noneDomain,
                        final boolean canNestedDomains,
                        final boolean canMultiSelect,
                        final DomainType fixedDomainType) {
        this(noneDomain, canNestedDomains, canMultiSelect, fixedDomainType, null);
    }

    public DomainWidget(final boolean noneDomain,
                        final boolean canNestedDomains,
                        final DomainType fixedDomainType,
                        final DomainGroupID groupID) {
        // Same as the first constructor but limited to the given group.
        this(noneDomain, canNestedDomains, false, fixedDomainType, groupID);
    }

    public DomainWidget(final boolean noneDomain,
                        final boolean canNestedDomains,
                        final boolean canMultiSelect,
                        final DomainType fixedDomainType,
                        final DomainGroupID groupID) {
        // The engine must be assigned before updateDomainField runs below, because that method
        // reads the selection text from it.
        engine = new DomainSelectEngine(
                noneDomain,
                canNestedDomains,
                canMultiSelect,
                fixedDomainType,
                groupID,
                (domains, nested) -> {
                    // Runs when the engine reports a new selection: the text is refreshed first so
                    // that value-change listeners read the new text.
                    updateDomainField();
                    fireValueChange(true);
                    // call change listener
                    if (changeListener != null) {
                        changeListener.domainChanged(domains, nested);
                    }
                }
        );

        this.defaultIsNone = noneDomain;

        // Общие настройки виджета
        setButtonIcon(FontAwesome.GLOBE);
        setInputPrompt(Msg.getMessage("view.users.filter.domain.name"));
        setButtonDescription(Msg.getMessage("view.domain.selected.descr"));
        // Shows the engine's initial value as text before the user picks anything.
        updateDomainField();
        getEditButton().setCaption(Msg.getMessage("TextButtonField.notSelected"));
        getEditButton().setStyleName("text-button-widget-domain", true);
    }

    @Override
    protected void onEditButtonPressed() {
        // The "any domain" choice is offered only when the widget isn't required and was built
        // with noneDomain set.
        engine.selectDomain(!this.isRequired() && defaultIsNone);
    }

    public Class<? extends Collection<Domain>> getType() {
        // The double cast is needed because a generic class literal such as
        // Collection<Domain>.class can't be written in Java.
        return (Class<? extends Collection<Domain>>)(Class<?>) Collection.class;
    }

    /**
     * Добавить свой обработчик изменения значения
     *
     * @param changeListener слушатель
     */
    public void setChangeListener(DomainSelectEngine.DomainChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Вернуть выбранные домены
     *
     * @return домены
     */
    @Override
    public Collection<Domain> getValue() {
        return engine.getValue();
    }

    /**
     * Вернуть выбранные домены для запроса NBI
     *
     * @return домены в формате NBI
     */
    public NbiDomainFilter[] getArrayForNbiRequest() {
        return engine.getArrayForNbiRequest();
    }

    public Domain getOneDomain() {
        return engine.getOneDomain();
    }

    public String getStringValue() {
        return engine.getStringValue();
    }

    public void setValueAsSingleString(String value) {
        engine.setValueAsSingleString(value);
    }

    public String getValueAsSingleString() {
        return engine.getValueAsSingleString();
    }

    @Override
    public void setValue(Collection<Domain> domains) {
        // Nested domains default to true when the caller doesn't say.
        setValue(domains, true);
    }

    public void setSingleValue(Domain domain) {
        // Wraps the single domain in an immutable one-element list.
        setValue(Collections.singletonList(domain));
    }

    @Override
    public void setValue(Collection<Domain> domains, boolean nested) {
        // Unlike the engine callback, this path doesn't call changeListener.
        engine.setValue(domains, nested);
        updateDomainField();
        fireValueChange(true);
    }

    private void updateDomainField() {
        // The text always comes from the engine's string form of the selection.
        setText(getStringValue());
    }

    public boolean isNestedDomainsEnabled() {
        return engine.isNestedDomainsEnabled();
    }

    public void updateDescription() {
        Collection<Domain> domains = getValue();
        // With domains selected, the tooltip lists them split out of the single-string value; with
        // none, it falls back to the generic hint shown on the button.
        setDescription(CollectionUtils.isNotEmpty(domains)
                ? DomainSelectEngine.getSeparatedDomains(getValueAsSingleString())
                : Msg.getMessage("view.domain.selected.descr"));
    }

    @Override
    public boolean isEmpty() {
        // Empty means the engine holds an empty collection.
        return getValue().isEmpty();
    }

    public String getValueForNbiRequest() {
        return engine.getValueForNbiRequest();
    }

    /**
     * Select last domains
     */
    public void selectLastDomains() {
        engine.selectLastDomains();
    }
}
