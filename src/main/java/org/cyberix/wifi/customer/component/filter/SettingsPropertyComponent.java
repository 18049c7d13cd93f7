/*
 * Lays out one filter row horizontally as a caption label, the caller's control and then an
 * icon-only clear button, and exposes setters that reach into those three parts. The class adds no
 * clearing behaviour itself: callers attach the click listener and decide what clearing means for
 * their control.
 */
package org.cyberix.wifi.customer.component.filter;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.vaadin.alump.materialicons.MaterialIcons;

/**
 * Компонент, который помогает отображать поля фильтра параметров. Помогает
 * управлять позиционированием объектов-управления для настройки значений
 * фильтруемых полей
 */
public class SettingsPropertyComponent<T extends Component> extends HorizontalLayout {
    private Label propertyCaptionLabel;
    private Button clearValueBtn;
    private T propertyControlComponent;

    public SettingsPropertyComponent(String propertyCaption, T propertyControlComponent) {
        this.propertyControlComponent = propertyControlComponent;
        this.propertyCaptionLabel = new Label(propertyCaption);
        propertyCaptionLabel.setSizeFull();
        // The caption is empty so only the close icon shows; the localized text appears as the
        // tooltip set below.
        this.clearValueBtn = LightUITools.createLinkButton("");
        clearValueBtn.setIcon(MaterialIcons.CLOSE);
        clearValueBtn.setDescription(Msg.getMessage("view.users.button.clear"));
        addComponents(propertyCaptionLabel, propertyControlComponent, clearValueBtn);
        // Only the caption gets an explicit middle-left alignment; the control and the button keep
        // the layout default.
        setComponentAlignment(propertyCaptionLabel, Alignment.MIDDLE_LEFT);
    }

    public void addClearClickListener(Button.ClickListener clearBtnClickListener) {
        clearValueBtn.addClickListener(clearBtnClickListener);
    }

    public void setClearBtnId(String id) {
        clearValueBtn.setId(id);
    }

    public void setCaptionWidth(String width) {
        propertyCaptionLabel.setWidth(width);
    }

    /**
     * Resizes the caller's own control instance, the same object that getPropertyComponent
     * returns.
     */
    public void setPropertyControlWidth(String width) {
        propertyControlComponent.setWidth(width);
    }

    public T getPropertyComponent() {
        return propertyControlComponent;
    }
}
