/*
 * Field whose value is a date range, shown as a calendar link button. Clicking the button opens a
 * modal dialog that lists the predefined ranges plus a panel for a custom period. Picking a range
 * closes the dialog and passes the value back through setValue, which also stores the choice on
 * the current user and refreshes the button caption. loadLastSelectedDateRange reads those stored
 * values back, so the two methods share state through CurrentUser.
 */
package org.cyberix.wifi.customer.lightui.component;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;

/**
 * Виджет выбора временного диапазона. При выборе значения диалог закрывается.
 */
public class LightDateRangeWidget extends CustomField<DateRangeValue> {

    // кнопка вызова  окна выбора временного диапазона
    private Button selectorButton;

    /**
     * This runs before initContent, so selectorButton is still null and updatePresentation changes
     * nothing yet. Because setValue writes to CurrentUser.get(), a current user must exist when
     * the widget is built.
     */
    public LightDateRangeWidget() {
        setValue(new DateRangeValue(DateRangePredefinedValue.thisMonth));
    }

    @Override
    protected Component initContent() {
        // The button is created lazily here, so updatePresentation below is needed to show a value
        // that was set before the button existed.
        selectorButton = LightUITools.createLinkButton();

        selectorButton.setIcon(FontAwesome.CALENDAR);

        selectorButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // Passing this::setValue sends every choice made in the dialog through the overridden
            // setValue, so the user's stored selection and the caption are both updated.
            DateRangeDialog dialog = new DateRangeDialog(this::setValue);
            dialog.setSizeUndefined(); // иначе диалог будет фиксированного размера
            dialog.center();
            // The dialog is built anew on each click, so no state carries over from an earlier
            // opening.
            UI.getCurrent().addWindow(dialog);
        });

        updatePresentation();

        return selectorButton;
    }

    @Override
    public void setValue(DateRangeValue newFieldValue) throws Property.ReadOnlyException, Converter.ConversionException {
        // The superclass value is set first so that updatePresentation reads the new value through
        // getValue.
        super.setValue(newFieldValue);

        // запоминаем последний выбор у текущего пользователя
        UserInfo currentUser = CurrentUser.get();
        // The getters are called on newFieldValue directly, so a null value is not accepted here.
        currentUser.setLastSelectedDateRangeValue(newFieldValue.getPredefinedValue());
        currentUser.setLastSelectedStartDate(newFieldValue.getStartDate());
        currentUser.setLastSelectedEndDate(newFieldValue.getEndDate());

        updatePresentation();
    }

    /**
     * Приводит отображение в соответствии с выставленным значением.
     */
    private void updatePresentation() {
        if (selectorButton != null) {
            DateRangeValue value = getValue();
            // Explicit dates are shown when there is no predefined value or when it is freePeriod,
            // formatted with the default SimpleDateFormat instance as "start - end". Any other
            // predefined value shows its own message instead.
            if (value.getPredefinedValue() == null || value.getPredefinedValue() == DateRangePredefinedValue.freePeriod) {
                DateFormat dateFormat = SimpleDateFormat.getInstance();
                selectorButton.setCaption(dateFormat.format(value.getStartDate()) + " - " +
                        dateFormat.format(value.getEndDate()));
            } else {
                selectorButton.setCaption(value.getPredefinedValue().getDescriptionMsg());
            }
        }
    }

    /**
     * Возвращает текущий диапазон.
     */
    public CyberixPair<Date, Date> getDates() {
        DateRangeValue value = getValue();
        // This follows the same rule as the caption: stored start and end dates are used only for
        // a custom period, and a predefined range gets its dates from its own getDates.
        if (value.getPredefinedValue() == null || value.getPredefinedValue() == DateRangePredefinedValue.freePeriod) {
            return new CyberixPair<>(value.getStartDate(), value.getEndDate());
        } else {
            return value.getPredefinedValue().getDates();
        }
    }

    @Override
    public Class<? extends DateRangeValue> getType() {
        return DateRangeValue.class;
    }

    /**
     * Диалоговое окно выбора диапазона.
     */
    private static class DateRangeDialog extends SimpleDialogComponent {

        /**
         * Receives the chosen range; the widget passes its setValue here.
         */
        private final Consumer<DateRangeValue> selectListener;
        /**
         * Both panels are built once in the constructor and swapped with setContent, so entered
         * dates and errors stay in place when the user switches back and forth.
         */
        private final VerticalLayout predefinedValuesContent;
        private final VerticalLayout customValuesContent;

        DateRangeDialog(Consumer<DateRangeValue> selectListener) {
            this.selectListener = selectListener;

            this.predefinedValuesContent = createPredefinedValuesContent();
            this.customValuesContent = createCustomValuesContent();

            // The dialog is modal and cannot be closed, moved or resized, so it closes only when a
            // predefined range is picked or a valid custom range is confirmed.
            setResizable(false);
            setDraggable(false);
            setResizeLazy(false);
            setClosable(false);
            setModal(true);

            // убираем часть ненужных частей диалога
            getState().footerVisibility = false;


            // The dialog opens on the list of predefined ranges.
            setContent(predefinedValuesContent);
        }

        /**
         * Отображает панель с набором предопределенных значений.
         */
        private VerticalLayout createPredefinedValuesContent() {
            VerticalLayout result = new VerticalLayout();

            // Adds one link button per enum constant, in declaration order.
            for (DateRangePredefinedValue pv : DateRangePredefinedValue.values()) {
                Component cmp = LightUITools.createLinkButton(pv.getDescriptionMsg());

                result.addComponent(cmp);
                // The freePeriod entry switches to the custom panel instead of closing the dialog.
                if (pv == DateRangePredefinedValue.freePeriod) {
                    // предопределенное значение "период"

                    cmp.addListener((Component.Listener & Serializable) event -> switchToCustomValuesContent());
                } else {
                    cmp.addListener((Component.Listener & Serializable) event -> {
                        // The dialog is closed before the value is handed to the listener.
                        close();
                        selectListener.accept(new DateRangeValue(pv));
                    });
                }
                result.setComponentAlignment(cmp, Alignment.MIDDLE_CENTER);
            }
            result.setMargin(true);

            return result;
        }


        /**
         * Отображает панель выбора произвольного диапазона.
         *
         * @return the vertical layout
         */
        private VerticalLayout createCustomValuesContent() {
            VerticalLayout verticalLayout = new VerticalLayout();

            verticalLayout.addComponent(new Label(DateRangePredefinedValue.freePeriod.getDescriptionMsg()));

            HorizontalLayout horizontalLayout = new HorizontalLayout();

            // Поле "с"
            DateField fromTime = makeDateTimeField();
            // Both fields start at the current time. Since equal dates pass validation, pressing
            // OK straight away accepts a zero-length range.
            fromTime.setValue(Calendar.getInstance().getTime());

            // Поле "по"
            DateField toTime = makeDateTimeField();
            toTime.setValue(Calendar.getInstance().getTime());


            horizontalLayout.addComponent(fromTime);
            horizontalLayout.addComponent(toTime);

            verticalLayout.addComponent(horizontalLayout);

            HorizontalLayout buttonsLayout = new HorizontalLayout();
            buttonsLayout.setSizeFull();

            Button okButton = LightUITools.createLinkButton(SystemLangLabel.Ok.getName());

            okButton.addClickListener((Button.ClickListener & Serializable) event -> {

                // validateCustomDates returns true when the range is invalid, hence the negation.
                // Example: from 10:00 to 09:00 gives true and shows the error, while from 09:00 to
                // 10:00 gives false and closes the dialog with that range.
                if (!validateCustomDates(fromTime.getValue(), toTime.getValue())) {
                    close();
                    selectListener.accept(new DateRangeValue(fromTime.getValue(), toTime.getValue()));
                } else {
                    // Устанавливаем ошибку на fromTime
                    fromTime.setComponentError(new UserError(Msg.getMessage("msg.error.value.end_date.less")));
                }

            });


            buttonsLayout.addComponent(okButton);
            buttonsLayout.setComponentAlignment(okButton, Alignment.BOTTOM_CENTER);

            // Кнопка "Назад"
            Button backButton = LightUITools.createLinkButton(Msg.getMessage("authentication.back.name"));
            // Back only swaps the panel and does not close the dialog, so the dates typed in the
            // custom panel are kept.
            backButton.addClickListener((Button.ClickListener & Serializable) event -> switchToPredefinedContent());

            buttonsLayout.addComponent(backButton);
            buttonsLayout.setComponentAlignment(backButton, Alignment.BOTTOM_CENTER);

            verticalLayout.addComponent(buttonsLayout);

            verticalLayout.setMargin(true);
            verticalLayout.setSpacing(true);
            return verticalLayout;
        }

        /**
         * Создает поле ввода времени.
         */
        protected DateField makeDateTimeField() {
            DateField field = new DateField();
            // Minute resolution matches the "yyyy-MM-dd HH:mm" pattern, and the locale comes from
            // Msg.getCurrent().
            field.setResolution(Resolution.MINUTE);
            field.setDateFormat("yyyy-MM-dd HH:mm");
            field.setLocale(Msg.getCurrent());
            return field;
        }

        /**
         * Переключает содержание диалога в panel выбора произвольного диапазона.
         */
        private void switchToCustomValuesContent() {
            setContent(customValuesContent);
        }

        /**
         * Переключает содержание диалога на набор предопределенных значений.
         */
        private void switchToPredefinedContent() {
            setContent(predefinedValuesContent);
        }

        /**
         * Проверка на корректность введенных данных.
         *
         * @param fromDate точка начала коррелирующего отрезка
         * @param toDate   точка окончания коррелирующего отрезка
         * @return true, если дата окончания меньше даты начала коррелирующего отрезка
         * и false, если всё хорошо
         */
        private boolean validateCustomDates(Date fromDate, Date toDate) {
            // The comparison is strict, so an end date equal to the start date counts as valid.
            if (toDate.before(fromDate)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Загрузить последний выбранный диапазон.
     */
    public void loadLastSelectedDateRange() {
        UserInfo currentUser = CurrentUser.get();
        // Builds the value from the fields stored by setValue. Passing it back through setValue
        // writes the same values to the user again and refreshes the caption.
        DateRangeValue lastSelection = new DateRangeValue();
        lastSelection.setPredefinedValue(currentUser.getLastSelectedDateRangeValue());
        lastSelection.setStartDate(currentUser.getLastSelectedStartDate());
        lastSelection.setEndDate(currentUser.getLastSelectedEndDate());
        setValue(lastSelection);
    }


}
