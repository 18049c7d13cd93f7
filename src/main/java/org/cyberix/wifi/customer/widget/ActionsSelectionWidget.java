/*
 * A text field with a button that lets the user pick a subset of a fixed list of actions in a
 * dialog and shows the choices as comma-separated text. Pressing the button builds one checkbox
 * per action, pre-ticked from the current selection. Confirming with OK replaces the selection
 * through setActions. setActions rewrites the text and notifies the listeners added with
 * addTextChangeListener, and clear follows the same path with an empty selection. The widget also
 * gives SimpleTableView a space-joined string for comparison and can check a list against the
 * allowed actions.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Component;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.TextButtonField;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.table.SimpleTableView;

/**
 * Поле ввода для выбора действий и вывода результата
 *
 */
public class ActionsSelectionWidget extends TextButtonField<Collection<String>> implements
        SimpleTableView.PageDropComponentValueProvider<ActionsSelectionWidget> {

    /**
     * Список доступных действий при выборе подгруппы
     */
    private final Collection<String> allActions;
    // Список слушателей событий
    private final Set<FieldEvents.TextChangeListener> listeners;
    // фактический список доступных действий при выборе подгруппы
    private Collection<String> selectedActions;

    /**
     * The selection starts empty. Listeners are kept in a HashSet, so a listener added twice is
     * called once, and the call order is not fixed.
     */
    public ActionsSelectionWidget(Collection<String> actions) {
        this.selectedActions = new ArrayList<>();
        this.allActions = actions;
        this.listeners = new HashSet<>();

        setInputPrompt(Msg.getMessage("view.widgets.actionsSelectionWidget.title"));

        // Иконка кнопки
        setButtonIcon(FontAwesome.TH_LIST);
        // Всплывающая подсказка кнопки выбора действий
        setButtonDescription(Msg.getMessage("view.widgets.actionsSelectionWidget.selection"));
    }

    @Override
    protected void onEditButtonPressed() {

        // список чекбоксов. Порядок элементов по списку actions
        final Map<String, CheckBox> map = new LinkedHashMap<>();

        VerticalLayout panel = new VerticalLayout();
        panel.setSpacing(true);
        panel.setWidthUndefined();
        panel.setMargin(false);
        panel.setVisible(true);

        // формирование списка чекбоксов
        if (map.isEmpty()) {
            int idIndex = 0;
            for (String str : allActions) {
                final CheckBox checkBox = new CheckBox(str, false);
                if (selectedActions.contains(str)) {
                    checkBox.setValue(true);
                }
                // id - дополнительно пронумеруем с целью разделения
                // одинаковых id
                checkBox.setId(DomId.ACTION_SELECTION_DIALOG_ACTION.getIdWithIndex(idIndex++));
                panel.addComponent(checkBox);
                map.put(str, checkBox);
            }
        } else { // список уже сформирован заранее, восстановим его по
            // allActions
            for (String str : allActions) {
                final CheckBox val = map.get(str);
                if (val == null) {
                    continue;
                }
                panel.addComponent(val);
            }
        }

        final SimpleDialog<VerticalLayout> dialog = new SimpleDialog<>(
                Msg.getMessage("view.widgets.actionsSelectionWidget.selection"),
                panel);
        dialog.setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        dialog.setCancelButtonName(Msg.getMessage("view.users.button.cancel"));

        dialog.getOkButton().setId(DomId.ACTION_SELECTION_DIALOG_CONFIRM.getId());
        dialog.getCancelButton().setId(DomId.ACTION_SELECTION_DIALOG_CANCEL.getId());
        dialog.show();
        dialog.setListener(responseType -> {
            Log.L.info("Close dialog: responseType = %s", responseType);
            // Any response other than OK leaves the current selection unchanged.
            if (responseType == SimpleDialog.ResponseType.OK) {
                // This local list hides the field of the same name. setActions copies its contents
                // into the field's list.
                final Collection<String> selectedActions = new ArrayList<>();
                // сформируем список выбранных чекбоксов
                for (Map.Entry<String, CheckBox> entry : map.entrySet()) {
                    if ((Boolean) entry.getValue().getValue()) {
                        selectedActions.add(entry.getKey());
                    }
                }
                setActions(selectedActions);
            }

            return true;
        });
    }

    @Override
    public Class<? extends Collection<String>> getType() {
        return null;
    }

    /**
     * Присвоить полю список действий и обновить надпись
     */
    public void setActions(Collection<String> actions) {
        // Clearing and refilling keeps the same list object, so a collection returned earlier by
        // getValues shows the new contents.
        selectedActions.clear();
        selectedActions.addAll(actions.stream().collect(Collectors.toList()));

        updateText();
    }

    /**
     * Сбросить значения в поле через очистку
     */
    @Override
    public void clear() {
        selectedActions.clear();
        updateText();
    }

    /**
     * Обновить надпись в поле ввода
     */
    public void updateText() {
        // The actions are joined with ", ". For example, ["a", "b"] gives "a, b", and an empty
        // selection gives "".
        String result = StringUtils.join(selectedActions, ", ").replace(", $", "");
        setText(result);
        // при изменении уведомляем слушателей
        final TextChangeEvent event = new TextChangeEvent(this, result);
        // Listeners are told on every update, including clear and an OK with an unchanged
        // selection. The event carries the new text.
        listeners.forEach(listener -> listener.textChange(event));

    }

    /**
     * Получить список действий
     */
    public Collection<String> getValues() {
        return selectedActions;
    }

    /**
     * Добавить слушателя событий, связанных с изменением полей ввода
     */
    public void addTextChangeListener(FieldEvents.TextChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Определения класса события, инициируемого при изменении поля ввода
     */
    private static class TextChangeEvent extends FieldEvents.TextChangeEvent {
        private final String text;

        TextChangeEvent(Component source, String text) {
            super(source);
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getCursorPosition() { // замораживаем
            // The text is set by code, not typed, so the cursor position is always reported as 0.
            return 0;
        }
    }

    /**
     * Валидация списка действий сравнением его с allActions
     *
     * @param validationStuff - список проверяемых действий
     * @return - булевый результат проверки
     */
    public boolean validateActions(Collection<String> validationStuff) {
        // Returns true for an empty collection, and false if any entry is not among allActions.
        return allActions.containsAll(validationStuff);
    }

    @Override
    public String getComparableValue(ActionsSelectionWidget c) {
        // Reads the argument's actions, not this widget's, joined by single spaces. For example,
        // ["a", "b"] gives "a b".
        return c.getValues().stream().collect(Collectors.joining(" ", "", ""));
    }
}
