package org.cyberix.wifi.customer.component.field;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.lightui.LightUITools;

/**
 * Поле ввода значений с кнопкой редактирования.
 */
@SuppressWarnings("serial")
public abstract class TextButtonField<T> extends CustomField<T> {

    /**
     * Кнопка редактирования.
     */
    private final Button editButton = LightUITools.createLinkButton();

    /**
     * Строка, отображаемая на кнопке редактирования, когда текст пустой.
     */
    private String inputPrompt;

    /**
     * Текст, отображаемый на кнопке редактирования.
     */
    private String text;

    /**
     * Shows the field as a link button labelled with the current text. Subclasses open their
     * editor in onEditButtonPressed and report results through setText.
     */
    public TextButtonField() {
        editButton.setStyleName("text-button-widget", true);
        editButton.setIcon(FontAwesome.EDIT);
        // The intersection cast makes the listener lambda serializable along with the component.
        editButton.addClickListener((Button.ClickListener & Serializable) event -> {
                onEditButtonPressed();
        });
    }

    public TextButtonField(String caption) {
        // Delegates first, so the button is set up before the caption is applied.
        this();
        setCaption(caption);
    }

    /**
     * Событие нажатия на кнопку редактирования.
     */
    protected abstract void onEditButtonPressed();

    /**
     * Установить иконку кнопки редактирования.
     *
     * @param icon иконка
     */
    protected final void setButtonIcon(Resource icon) {
        editButton.setIcon(icon);
    }

    /**
     * Установить описание кнопки редактирования.
     *
     * @param value описание
     */
    protected final void setButtonDescription(String value) {
        editButton.setDescription(value);
    }
    
    /**
     * Установить строку, отображаемую при пустом тексте.
     * 
     * @param value значение
     */
    public final void setInputPrompt(final String value) {
        inputPrompt = value;
        // Refreshes at once, so a prompt set after the text still appears whenever the text is
        // empty.
        updateTextField();
    }

    /**
     * Установить текст в поле.
     *
     * @param value значение
     */
    protected final void setText(String value) {
        text = value;
        updateTextField();
    }

    /**
     * Получить текст в поле.
     *
     * @return значение
     */
    protected final String getText() {
        return text;
    }

    private void updateTextField() {
        // Null or empty text shows the input prompt instead. If no prompt was set, the caption is
        // null.
        if (StringUtils.isEmpty(text)) {
            editButton.setCaption(inputPrompt);
        } else {
            editButton.setCaption(text);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The button follows the field's state, so a disabled field cannot open its editor.
        editButton.setEnabled(enabled);
    }

    @Override
    protected final Component initContent() {
        HorizontalLayout content
                = new HorizontalLayout(editButton);
        content.setSizeFull();
        // The button is the only component, so any positive ratio gives it all the spare width.
        content.setExpandRatio(editButton, 0.15f);

        return content;
    }

    /**
     * Возвращает кнопку редактирования.
     * 
     * @return кнопка редактирования
     */
    public Button getEditButton() {
        return editButton;
    }

}
