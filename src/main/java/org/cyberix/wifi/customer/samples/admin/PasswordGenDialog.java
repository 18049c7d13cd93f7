package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.ErrorMessage;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.validator.RegexpValidator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Edits password generation options. The digit, Latin, symbol and similar-character checkboxes
 * each add or remove their group in customList, and editCustomField switches to editing that list
 * directly; getOptionsResult turns the state into attribute values.
 */
public class PasswordGenDialog extends SimpleDialog implements SimpleDialog.Listener {

    public static final String DIGITS_REGEX = "0123456789";
    public static final String LATINS_LOWERCASE_REGEX = "abcdefghijklmnopqrstuvwxyz";
    public static final String LATINS_UPPERCASE_REGEX = LATINS_LOWERCASE_REGEX.toUpperCase();
    public static final String SYMBOLS_REGEX = "~!@#$%^&*()_-+={}:;\"'<>,.?";
    public static final String SIMILAR_REGEX = "B8G6I1l0OS5Z2VWvw";
    private static final String ATTRIBUTE_VALUE_IN_DB = "1";
    private static final String DEFAULT_PASS_LENGTH = String.valueOf(4); // "" : in DB value not set
    private static final String DEFAULT_CUSTOM_STRING = DIGITS_REGEX + LATINS_LOWERCASE_REGEX + LATINS_UPPERCASE_REGEX;
    private static final int DEFAULT_CUSTOM_LENGTH = 253;
    private final Map<String, String> passGenOptions;
    private Map<String, String> optionsResult = new HashMap<>();
    private TextField length;
    private CheckBox lowercaseEN, uppercaseEN, digits, symbols, removeSimilar;
    private TextArea customList ;
    private CheckBox editCustomField;

    public PasswordGenDialog(String title, Map<String, NbiAuthAttr> passGenNbiAttrs, Map<String, String> passGenOptions){
        super(title, null);

        this.passGenOptions = passGenOptions;
        ComponentContainer content = getDialogContent();

        final HorizontalLayout header = new HorizontalLayout();
        header.setSpacing(false);

        final VerticalLayout filterPanel = new VerticalLayout();
        filterPanel.addComponent(header);
        filterPanel.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
        filterPanel.setWidth("400px");
        content.addComponent(filterPanel);

        // Without this attribute the length field gets no pattern validator and no hint, and
        // validateWidgets checks only that it is not empty.
        NbiAuthAttr lengthNbiAttr = passGenNbiAttrs.get("Cyberix-User-Wi-Fi-Password-Length");
        length = new TextField();
        length.setCaption(Msg.getMessage("role.edit.passGen_tab.length.name"));
        length.setInputPrompt(Msg.getMessage("role.edit.passGen_tab.length.hint.name"));
        length.setId(DomId.FILTER_USERNAME.getId());
        length.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        length.setStyleName("filter-textfield");
        length.setWidth("350px");
        length.setValue(getPassLengthValue()); // должен быть первым, до addValueChangeListener
        if (lengthNbiAttr != null){
            length.addValidator(new RegexpValidator(lengthNbiAttr.getRegex(), Msg.getMessage("msg.error.value.wrong")));

            new Hint()
                .digits(true)
                .note(lengthNbiAttr.getDescription())
                .addTo((AbstractField) length);
        }
        filterPanel.addComponent(length);

        digits = new CheckBox(Msg.getMessage("role.edit.passGen_tab.digit.name"), false);
        // lowercaseEN, uppercaseEN, removeSimilar and customList are still null here, so a
        // listener fired by this setValue would reach unset fields through editResultField.
        digits.setValue(getPassDigitValue()); // должен быть первым, до addValueChangeListener
        digits.addValueChangeListener((Property.ValueChangeListener & Serializable) event
                -> editResultField(digits, AttrType.DIGITS));
        filterPanel.addComponent(digits);

        lowercaseEN = new CheckBox(Msg.getMessage("role.edit.passGen_tab.lowercaseEN.name"), true);
        lowercaseEN.setValue(getLatinsValue(LATINS_LOWERCASE_REGEX)); // должен быть первым, до addValueChangeListener
        lowercaseEN.addValueChangeListener((Property.ValueChangeListener & Serializable) event
                -> editResultField(lowercaseEN, AttrType.LATINS_LOWERCASE));
        filterPanel.addComponent(lowercaseEN);

        uppercaseEN = new CheckBox(Msg.getMessage("role.edit.passGen_tab.uppercaseEN.name"), true);
        uppercaseEN.setValue(getLatinsValue(LATINS_UPPERCASE_REGEX)); // должен быть первым, до addValueChangeListener
        uppercaseEN.addValueChangeListener((Property.ValueChangeListener & Serializable) event
                -> editResultField(uppercaseEN, AttrType.LATINS_UPPERCASE));
        filterPanel.addComponent(uppercaseEN);

        symbols = new CheckBox(Msg.getMessage("role.edit.passGen_tab.symbols.name") + SYMBOLS_REGEX, false);
        symbols.setValue(getSymbolsValue()); // должен быть первым, до addValueChangeListener
        symbols.addValueChangeListener((Property.ValueChangeListener & Serializable) event
                -> editResultField(symbols, AttrType.SYMBOLS));
        filterPanel.addComponent(symbols);

        removeSimilar = new CheckBox(Msg.getMessage("role.edit.passGen_tab.removeSimilar.name") + SIMILAR_REGEX, false);
        removeSimilar.setValue(getRemoveSimilarValue()); // должен быть первым, до addValueChangeListener
        removeSimilar.addValueChangeListener((Property.ValueChangeListener & Serializable) event
                -> editResultField(removeSimilar, AttrType.SIMILAR));
        filterPanel.addComponent(removeSimilar);

        Label label2 = new Label(Msg.getMessage("role.edit.passGen_tab.uselist.title"));
        label2.addStyleName("h3");
        label2.addStyleName("colored");
        filterPanel.addComponent(label2);

        editCustomField = new CheckBox(Msg.getMessage("role.edit.passGen_tab.editCustomField.name"), false);
        // The dialog opens in checkbox mode, with customList disabled and changed only through the
        // checkboxes.
        editCustomField.setValue(false);
        editCustomField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> updateEnabledWidgets());
        filterPanel.addComponent(editCustomField);

        customList = new TextArea();
        // Input is capped at 253 characters; the 62-character default fits.
        customList.setMaxLength(DEFAULT_CUSTOM_LENGTH);
        customList.setWidth("350px");
        customList.setEnabled(false);
        customList.setValue(getCustomFieldValue()); // должен быть первым, до addValueChangeListener
        filterPanel.addComponent(customList);
    }

    /**
     * Получает значение длины пароля:
     * если в БД пусто — 4 (дефолтное);
     * иначе значение из БД.
     *
     * @return Строка со значением из БД или дефолтная строка, если поле пустое.
     */
    private String getPassLengthValue(){
        String length = passGenOptions.get("Cyberix-User-Wi-Fi-Password-Length");
        // Only an exact empty string maps to the default "4"; a missing key yields null.
        return "".equals(length) ? DEFAULT_PASS_LENGTH : length;
    }

    /**
     * Определяет значение чекбокса "Цифры".
     *
     * если атрибут "только цифры" равен "1" — установлено
     * если список символов пуст — установлено
     * иначе установлено, если в списке символов есть хотя бы одна цифра
     *
     * @return Значение цифр.
     */
    private boolean getPassDigitValue(){
        String isDigit = passGenOptions.get("Cyberix-User-Wi-Fi-Password-Digit-Only");
        // Если атрибут "1", то установлено "цифры"
        if (ATTRIBUTE_VALUE_IN_DB.equals(isDigit)) return true;

        // With no stored list the default set applies, and that set contains digits.
        String customStr = passGenOptions.get("Cyberix-User-Wi-Fi-PassGen-List-Characters");
        // если атрибут пуст, то установлено "цифры"
        if (StringTools.isEmpty(customStr)) return true;

        // если в списке символов есть хотя бы одна цифра
        return StringUtils.containsAny(customStr, DIGITS_REGEX);
    }

    /**
     * Определяет значение чекбокса латиницы (строчные или заглавные).
     *
     * если regex пуст — не установлено
     * если атрибут "только цифры" равен "1" — не установлено
     * если список символов пуст — установлено
     * иначе установлено, если в списке символов есть хотя бы один символ из regex
     *
     * @param regex набор символов группы, например, LATINS_LOWERCASE_REGEX.
     * @return True - установлено, False - не установлено.
     */
    private boolean getLatinsValue(String regex){
        if (StringTools.isEmpty(regex)) return false;

        // The digit-only flag wins over any stored list, matching getCustomFieldValue, which then
        // shows only digits.
        String isDigit = passGenOptions.get("Cyberix-User-Wi-Fi-Password-Digit-Only");
        // при "только цифры" латиница не используется
        if (ATTRIBUTE_VALUE_IN_DB.equals(isDigit)) return false;

        String customStr = passGenOptions.get("Cyberix-User-Wi-Fi-PassGen-List-Characters");
        // список символов не задан — установлено по умолчанию
        if (StringTools.isEmpty(customStr)) return true;

        return StringUtils.containsAny(customStr, regex);
    }

    /**
     * Определяет значение чекбокса "Спецсимволы"<br>
     * ("~!@#$%^&*()_-+={}:;\"'<>,.?").
     *
     * если список символов пуст, то не установлено
     *
     * @return True - установлено, если список символов содержит хотя бы один спецсимвол, иначе False.
     */
    private boolean getSymbolsValue(){
        String customStr = passGenOptions.get("Cyberix-User-Wi-Fi-PassGen-List-Characters");
        // The default set has no symbols, so an empty list leaves this unchecked.
        if (StringTools.isEmpty(customStr)) return false;

        return StringUtils.containsAny(customStr, SYMBOLS_REGEX);
    }

    /**
     * Определяет значение чекбокса "Без похожих".
     *
     * если список символов пуст, то не установлено
     * если список символов содержит хотя бы один из похожих символов, то не установлено
     * если список символов не содержит ни одного из похожих символов, то установлено
     *
     * @return True - установлено, если не содержит ни одного из символов, иначе false (в том числе если список пустой).
     */
    private boolean getRemoveSimilarValue(){
        String customStr = passGenOptions.get("Cyberix-User-Wi-Fi-PassGen-List-Characters");
        // The default set contains similar characters, so an empty list leaves this unchecked.
        if (StringTools.isEmpty(customStr)) return false;

        return !StringUtils.containsAny(customStr, SIMILAR_REGEX);
    }

    /**
     * Достает строку "Список символов".
     *
     * если атрибут "только цифры" равен "1", то только цифры
     * если список символов пуст, то дефолтная строка
     * иначе сохраненный список символов
     *
     * @return           Дефолтная или сохраненная строка — список символов.
     */
    private String getCustomFieldValue(){
        String customStr = passGenOptions.get("Cyberix-User-Wi-Fi-PassGen-List-Characters");
        String isDigit = passGenOptions.get("Cyberix-User-Wi-Fi-Password-Digit-Only");

        if(ATTRIBUTE_VALUE_IN_DB.equals(isDigit)) return DIGITS_REGEX;
        if(StringTools.isEmpty(customStr)) return DEFAULT_CUSTOM_STRING;

        return customStr;
    }

    /**
     * Редактирует поле custom field в соответствии с состоянием чекбоксов:
     * для цифр и латиницы обновляет доступность чекбокса "без похожих",
     * затем добавляет/удаляет в поле символы группы;
     * для "без похожих" добавляет/удаляет похожие символы.
     *
     * @param editedCheckBox изменненый чекбокс
     * @param attrType тип атрибута PasswordGenDialog.AttrType
     */
    private void editResultField(CheckBox editedCheckBox, AttrType attrType){
        if (editedCheckBox == null || attrType == null) return;

        boolean isSelected = (boolean) editedCheckBox.getValue();
        switch (attrType) {
            // Arrow cases do not fall through. Changing any of these three recomputes whether
            // removeSimilar may be edited, since it is enabled only while all three are checked.
            case DIGITS, LATINS_LOWERCASE, LATINS_UPPERCASE -> updateSimilarCheckBox();
            case SYMBOLS -> {
                // только обновление списка символов
            }
            // SIMILAR overlaps the digit and Latin groups, so it cannot go through
            // updateResultList, which would strip those letters and digits and then append the
            // whole of SIMILAR_REGEX. changedSimilarSymbols regroups the list instead, and the
            // early return skips updateResultList.
            case SIMILAR -> {
                changedSimilarSymbols(isSelected);
                return;
            }
            default -> throw new IllegalStateException("Unexpected value: " + attrType);
        }

        // Example: list "abc123" with digits cleared becomes "abc"; checking digits again gives
        // "abc0123456789", the whole group appended in regex order at the end.
        updateResultList(isSelected, attrType);
    }

    /**
     * Обновляет чекбокс "без похожих" согласно состоянию остальных чекбоксов.
     *
     * Если цифры, строчная и заглавная латиница установлены, то разрешает редактировать чекбокс "без похожих".
     * Иначе запрещает.
     *
     */
    private void updateSimilarCheckBox() {
        removeSimilar.setEnabled((boolean) digits.getValue()
                && (boolean) lowercaseEN.getValue() && (boolean) uppercaseEN.getValue());
    }

    private void updateEnabledWidgets() {
        // In list mode every checkbox is locked, so the list and the boxes are never edited at the
        // same time.
        if ((boolean) editCustomField.getValue()){
            customList.setEnabled(true);

            digits.setEnabled(false);
            lowercaseEN.setEnabled(false);
            uppercaseEN.setEnabled(false);
            symbols.setEnabled(false);
            removeSimilar.setEnabled(false);
        } else {
            customList.setEnabled(false);

            // разрешает редактирование чекбоксов; "без похожих" — только если цифры и латиница включены
            digits.setEnabled(true);
            lowercaseEN.setEnabled(true);
            uppercaseEN.setEnabled(true);
            symbols.setEnabled(true);
            removeSimilar.setEnabled(
                    (boolean) digits.getValue()
                    && (boolean) lowercaseEN.getValue()
                    && (boolean) uppercaseEN.getValue());

            // при переключении в режим чекбоксов обновляет их состояния согласно custom полю
            updateWidgets();
        }
    }

    /**
     * Обновляет чекбоксы согласно состоянию поля кастом.
     * Устанавливает или снимает чекбоксы, если их набор соответствующих обновленному custom полю символов
     * содержит хотя бы один найденный в custom символ.<br>
     * Цифры. Латинский алфавит (заглавные и строчные). Спецсимволы.<br>
     * Специальный случай — флаг "без похожих":<br>
     * : если в custom нет ни одного символа из множества похожих символов, то устанавливается.
     */
    private void updateWidgets(){
        String customStr = (String) customList.getValue();
        char[] customArray = customStr.toCharArray();
        boolean isDigits = getValueChange(customArray, AttrType.DIGITS, digits);
        boolean isLowercaseEN = getValueChange(customArray, AttrType.LATINS_LOWERCASE, lowercaseEN);
        boolean isUppercaseEN = getValueChange(customArray, AttrType.LATINS_UPPERCASE, uppercaseEN);
        boolean isSymbols = getValueChange(customArray, AttrType.SYMBOLS, symbols);
        boolean isRemoveSimilar = getValueChangeRemoveSimilar(customStr);

        // Groups found in the list were already switched on silently inside getValueChange, so
        // these calls fire a listener only when a box goes from checked to unchecked. That
        // listener's updateResultList removes characters the list no longer holds, leaving the
        // list as it is.
        digits.setValue(isDigits);
        lowercaseEN.setValue(isLowercaseEN);
        uppercaseEN.setValue(isUppercaseEN);
        symbols.setValue(isSymbols);

        // Set without its listener, because changedSimilarSymbols would otherwise run and, on
        // false, append SIMILAR_REGEX and reorder the list the user just typed.
        setValueAvoidChangeListener(removeSimilar, AttrType.SIMILAR, isRemoveSimilar);
    }

    /**
     * Вычисляет, установлен ли будет соответствующий чекбокс
     * в соответствии с custom полем.
     *
     * @param customArray Массив символов в кастомном поле.
     * @param type       Тип чекбокса (цифры, латиница).
     * @param checkbox    Сам чекбокс.
     * @return True если custom не пуст и содержит хотя бы 1  символ из тех,
     *         которые принадлежат соответствующему чекбоксу.
     *         False если custom пуст или не содержит символов,
     *         которые относятся к соответствующему чекбоксу.
     */
    private boolean getValueChange(char[] customArray, AttrType type, CheckBox checkbox) {
        // An empty list leaves the checkbox untouched here and reports false.
        if (customArray == null || customArray.length == 0 || type == null) return false;

        for (char c : customArray) {
            // For a defined type this equals type.getRegex(); an unknown name would give "", which
            // matches no character.
            String regex = PasswordGenDialog.AttrType.getRegexByName(type.name());
            if (regex.contains(String.valueOf(c))) {
                // Switched on with the listener detached, so updateResultList does not append the
                // whole group to a list that holds only part of it.
                setValueAvoidChangeListener(checkbox, type, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Вычисляет, установлен ли флаг "без похожих" согласно custom полю.
     *
     * @param customStr Строка с символами в кастомном поле.
     * @return True если custom не пуст и не содержит ни одного символа из SIMILAR_REGEX, иначе False.
     */
    private boolean getValueChangeRemoveSimilar(String customStr) {
        if (StringTools.isEmpty(customStr))return false;
        return !StringUtils.containsAny(customStr, SIMILAR_REGEX);
    }

    /**
     * Устанавливает значение чекбоксу согласно параметру value.
     * Для предотвращения бесконечной рекурсии во время вызова {@code checkbox.setValue(boolean)}
     * предварительно удаляет слушателя событий на этом чекбоксе,
     * а после установки значения - возвращает слушателя назад.
     *
     * @param checkbox чекбокс, к которому применяется значение
     * @param type тип чекбокса
     * @param value применяемое значение
     */
    private void setValueAvoidChangeListener(CheckBox checkbox, AttrType type, boolean value) {
        if (checkbox == null || type == null) return;
        //Удаление лиснера, чтобы избежать bug with infinite loop
        checkbox.removeValueChangeListener(getCheckBoxListener(checkbox));
        checkbox.setValue(value);
        checkbox.addValueChangeListener((Property.ValueChangeListener & Serializable) event
                -> editResultField(checkbox, type));
    }

    /**
     * Получение первого слушателя изменения значения для заданного чекбокса.
     *
     * @param checkBox Исходный чекбокс.
     * @return Слушатель чекбокса или null, если его нет.
     */
    private Property.ValueChangeListener getCheckBoxListener(CheckBox checkBox) {
        if (checkBox == null) return null;

        for (Object listener : checkBox.getListeners(Component.Event.class)) {
            if (listener instanceof Property.ValueChangeListener) {
                return (Property.ValueChangeListener) listener;
            }
        }
        return null;
    }

    /**
     * Обновляет список применяемых при генерации пароля символов согласно состоянию чекбокса.
     *
     * Сначала удаляет из списка все символы группы этого чекбокса.
     * Если чекбокс отмечен (состояние - true), то добавляет в конец списка все символы группы.
     *
     * @param isSelected Состояние выбранного чекбокса.
     * @param attrType тип чекбокса PasswordGenDialog.AttrType
     */
    private void updateResultList(boolean isSelected, AttrType attrType){
        if (attrType == null) return;

        ArrayList<Character> newList = new ArrayList<>();
        String regex = PasswordGenDialog.AttrType.getRegexByName(attrType.name());

        for (char c: ((String)customList.getValue()).toCharArray()) {
            //удаление символов данной категории из списка результатов, если в списке они есть
            if (!regex.contains(String.valueOf(c))) newList.add(c);
        }

        if (isSelected) {
            // добавление символов, если чекбокс был выбран
            for (char c : regex.toCharArray()) {
                newList.add(c);
            }
        }
        customList.setValue(newList.isEmpty() ? "" : StringUtils.join(newList,""));
    }

    /**
     * Изменяет список символов custom в соответствии с изменением настройки "Без похожих символов".
     *
     * Если {@code isSelected = true}, то убирает все символы, содержащиеся в поле SIMILAR_REGEX.
     *
     * Если {@code isSelected = false}, то происходит следующее:
     *          1) В список символов добавляются символы, содержащиеся в поле SIMILAR_REGEX.
     *          2) Из списка по порядку групп (цифры, латиница нижнего и верхнего регистра,
     *             спецсимволы) собираются найденные в нем символы каждой группы.
     *          3) В конец добавляются остальные символы списка, не вошедшие
     *             в четыре вышеописанные группы.
     *
     * @param isSelected Состояние выбранного чекбокса "Без похожих символов".
     */
    private void changedSimilarSymbols(boolean isSelected){
        String value = (String)customList.getValue();
        // An empty list stays empty even when the box is cleared, so the similar characters are
        // not added back.
        if (StringTools.isEmpty(value)) return;
        if (isSelected){ //если чекбокс выбран
            //удаление символов из customList, если такие есть
            for (char c : SIMILAR_REGEX.toCharArray()){
                // replaceAll reads its first argument as a regular expression; it acts as a
                // literal replace only because every character of SIMILAR_REGEX is a letter or a
                // digit.
                value = value.replaceAll(String.valueOf(c), "");
            }
            customList.setValue(value);
        } else {

            //произвольные символы, не вошедшие в парольные группы
            StringBuilder newSymblosListFromUser = new StringBuilder();
            //добавление похожих символов
            value += SIMILAR_REGEX;
            // Example: list "zx~" becomes "zx~B8G6I1l0OS5Z2VWvw" above and is rebuilt as "012568"
            // + "lvwxz" + "BGIOSVWZ" + "~". Within the four groups the user's order is lost and
            // duplicates collapse; other characters keep their order and duplicates.
            for (char c: value.toCharArray()) {
                String chString = String.valueOf(c);
                if (!DIGITS_REGEX.contains(chString)
                        && !LATINS_LOWERCASE_REGEX.contains(chString)
                        && !LATINS_UPPERCASE_REGEX.contains(chString)
                        && !SYMBOLS_REGEX.contains(chString)) {
                    newSymblosListFromUser.append(chString);
                }
            }
            StringBuilder resultCustomStr = new StringBuilder();

            fillCustomStrFromRegex(DIGITS_REGEX, value, resultCustomStr);
            fillCustomStrFromRegex(LATINS_LOWERCASE_REGEX, value, resultCustomStr);
            fillCustomStrFromRegex(LATINS_UPPERCASE_REGEX, value, resultCustomStr);
            fillCustomStrFromRegex(SYMBOLS_REGEX, value, resultCustomStr);
            resultCustomStr.append(newSymblosListFromUser);

            customList.setValue(resultCustomStr.toString());
        }
    }

    /**
     * Добавляет к переданной строке {@code customStr} найденные в строке {@code value}
     * символы из группы {@code regex}.
     * Порядок добавленных символов соответствует их порядку записи в строке {@code regex}.
     *
     * @param regex      Строка одной группы символов.
     *                   Например, PasswordGenDialog.DIGITS_REGEX.
     * @param value      Строка с произвольными символами для поиска.
     * @param customStr   Рузультирующая строка, к которой добавляются найденные символы.
     */
    private void fillCustomStrFromRegex(String regex, String value, StringBuilder customStr){
        if (StringTools.isEmpty(regex) || StringTools.isEmpty(value)) return;

        for (char c: regex.toCharArray()) {
            if(value.contains(String.valueOf(c))){
                customStr.append(c);
            }
        }
    }


    @Override
    public boolean onClose(ResponseType responseType) {
        return false;
    }

    protected boolean validateWidgets() {
        boolean needClose = true;
        StringBuilder validateError = new StringBuilder();
        try {
            length.setComponentError(null);
            // Checked apart from the validator so that an empty field gets its own message. The
            // MessageException lands in the generic branch, which also marks the field with a
            // component error, while validator failures only add text.
            if (StringTools.isEmpty((String) length.getValue())) {
                throw new MessageException(Msg.getMessage("msg.error.value_is_empty"));
            }
            length.validate();
        } catch (Validator.InvalidValueException ve){
            Log.L.info("Length validation in password generator error. Name = " + length + "; " + ve);
            validateError.append(length.getCaption()).append(" : ").append(ve.getMessage()).append('\n');
        } catch (Exception e) {
            Log.L.info("Password length error. Name = " + length + "; " + e);

            validateError.append(length.getCaption()).append(" : ").append(e.getMessage()).append('\n');
            ErrorMessage errorMessage = new SystemError(e.getMessage());
            length.setComponentError(errorMessage);
        }
        // Any recorded error keeps the dialog open.
        if (validateError.length() != 0) needClose = false;
        return needClose;
    }

    public Map<String, String> getOptionsResult() {
        // length
        if (!DEFAULT_PASS_LENGTH.equals(passGenOptions.get("Cyberix-User-Wi-Fi-Password-Length"))
                && !DEFAULT_PASS_LENGTH.equals(length.getValue())) {
            optionsResult.put("Cyberix-User-Wi-Fi-Password-Length", (String)length.getValue());
        } else {
            optionsResult.put("Cyberix-User-Wi-Fi-Password-Length", "");
        }

        // list characters
        String newValue = getValidCustomStr((String)customList.getValue());

        // Exactly the ten digits in any order, such as "9876543210", are saved as the digit-only
        // flag with an empty list; a subset such as "0123" is saved as a list.
        if (isDefaultSettingsDigitOnly(newValue)){
            optionsResult.put("Cyberix-User-Wi-Fi-Password-Digit-Only", ATTRIBUTE_VALUE_IN_DB);
            optionsResult.put("Cyberix-User-Wi-Fi-PassGen-List-Characters", "");
        } else {
            optionsResult.put("Cyberix-User-Wi-Fi-Password-Digit-Only", "false");
            // A list with the same characters as DEFAULT_CUSTOM_STRING, or an empty one, is saved
            // as empty. getCustomFieldValue turns an empty list back into the default, so clearing
            // the field means the default set.
            if (!isDefaultCustomStr(newValue)) {
                optionsResult.put("Cyberix-User-Wi-Fi-PassGen-List-Characters", newValue);
            } else {
                optionsResult.put("Cyberix-User-Wi-Fi-PassGen-List-Characters", "");
            }
        }

        // This is the map passed to the constructor, so the caller's map is emptied as well, and a
        // second call checks the length against a missing entry. optionsResult is the same map on
        // every call.
        passGenOptions.clear();
        return optionsResult;
    }

    /**
     * Преобразует строку из кастомного поля:
     * удаляет из строки повторяющиеся символы;
     * удаляет все пробелы в любом количестве.
     *
     * @param str Исходная строка
     * @return Преобразованная строка
     */
    private String getValidCustomStr(String str){
        editCustomField.setComponentError(null);
        if (StringTools.isEmpty(str)) return "";
        // удаляет из строки повторяющиеся символы
        String distinctChars = Arrays.stream(str.split(""))
                .distinct()
                .collect(Collectors.joining());
        // удаляет все пробелы в любом количестве
        return distinctChars.replaceAll("\\s+", "");
    }

    /**
     * Проверяет, соответствует ли строка генерации пароля
     * набору "только цифры".
     *
     * @param newValue Строка значения для проверки.
     * @return True, если строка состоит только из цифр и содержит
     * все цифры "0123456789". Иначе False.
     */
    private boolean isDefaultSettingsDigitOnly(String newValue){
        // containsOnly in both directions means both strings hold the same set of characters,
        // regardless of order or count.
        return StringUtils.containsOnly(newValue, DIGITS_REGEX)
                && StringUtils.containsOnly(DIGITS_REGEX, newValue);
    }

    /**
     * Проверяет, совпадает ли набор символов введенной пользователем строки
     * с набором символов по умолчанию.
     *
     * @param newValue Строка значения на соответствие дефолтной.
     * @return True, если строка пустая или содержит только символы из дефолтного списка
     * и одновременно все символы дефолтного списка.
     * Иначе False.
     */
    private boolean isDefaultCustomStr(String newValue){
        if (StringTools.isEmpty(newValue)) return true;

        return StringUtils.containsOnly(newValue, DEFAULT_CUSTOM_STRING)
                && StringUtils.containsOnly(DEFAULT_CUSTOM_STRING, newValue);
    }

    /**
     * Берет из разрешенного набора символов {@code customStr} только те символы,
     * которые имеются в эталонном наборе {@code regex}.
     *
     * @param regex          Строка эталонного набора символов, например "цифры".
     * @param customStr      Строка разрешенных символов.
     * @return Сокращенная строка, содержащая в себе только те символы,
     *         которые имеются в эталонном наборе.
     */
    public static String getCharsByAttrTypeRegex(String regex, String customStr){
        // Keeps the order and duplicates of customStr: digits taken from "a1b1c2" give "112".
        if (StringTools.isEmpty(regex) || StringTools.isEmpty(customStr)) return "";

        StringBuilder sb = new StringBuilder();

        for (char c : customStr.toCharArray()) {
            if (regex.contains(String.valueOf(c))) sb.append(c);
        }
        return sb.toString();
    }

    public enum AttrType {
        // custom field regexp attributes
        DIGITS(DIGITS_REGEX),
        LATINS_LOWERCASE(LATINS_LOWERCASE_REGEX),
        LATINS_UPPERCASE(LATINS_UPPERCASE_REGEX),
        SYMBOLS(SYMBOLS_REGEX),
        SIMILAR(SIMILAR_REGEX);

        private final String regex;
        AttrType(String regex){
            this.regex = regex;
        }

        /**
         * Unknown names give "", so callers find no character of any group.
         */
        public static String getRegexByName(String name){
            for(AttrType type: AttrType.values()){
                if (type.name().equals(name)) return type.getRegex();
            }
            return "";
        }

        public String getRegex() {
            return regex;
        }

    }
}
