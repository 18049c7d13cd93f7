/*
 * Modal dialog that asks for the moment a temporary block ends. The time is given either as a
 * fixed offset from now on the relative tab or as a date and minute on the absolute tab. Accept is
 * enabled once a field gets a value. On click, the value from the currently selected tab becomes
 * an Instant, is passed to the callback, and the dialog closes. GroupOperationsBar uses it to get
 * the time for temporary deactivation.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.function.Consumer;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class TemporaryDeactivatingDialog extends SimpleDialogComponent {

    /**
     * Each label is looked up through Msg once, when the enum is first initialized, not each time
     * a dialog is built.
     */
    public enum TimeOffsetItem {
        oneHour(Duration.of(1, ChronoUnit.HOURS), Msg.getMessage("b2bTopActiveUsers.oneHour")),
        twoHours(Duration.of(2, ChronoUnit.HOURS), Msg.getMessage("b2bTopActiveUsers.twoHours")),
        sixHours(Duration.of(6, ChronoUnit.HOURS), Msg.getMessage("b2bTopActiveUsers.sixHours")),
        oneDay(Duration.of(1, ChronoUnit.DAYS), Msg.getMessage("b2bTopActiveUsers.oneDay"));

        private Duration offset;
        private String localeValue;

        TimeOffsetItem(Duration offset, String localeValue) {
            this.offset = offset;
            this.localeValue = localeValue;
        }

        @Override
        public String toString() {
            // The combo box shows items by their toString, so this localized text is what the user
            // sees.
            return localeValue;
        }
    }

    /**
     * @param timeConsumer callback for time selected
     */
    public TemporaryDeactivatingDialog(Consumer<Instant> timeConsumer) {
        // With no initial value, Accept starts disabled until a field is filled.
        this(null, timeConsumer);
    }

    /**
     * @param timeConsumer callback for time selected
     * @param initialValue Instant time to parse default values from. Can be null
     */
    public TemporaryDeactivatingDialog(Instant initialValue, Consumer<Instant> timeConsumer) {
        ComboBox relative = new ComboBox();
        relative.addStyleName("light-ui-combobox");
        relative.addStyleName("wrap-caption");
        relative.setWidth(100, Sizeable.Unit.PERCENTAGE);
        relative.setCaption(Msg.getMessage("b2bTopActiveUsers.relativeCaption"));
        Button accept = new Button(Msg.getMessage("b2bTopActiveUsers.block"));
        VerticalLayout layout = new VerticalLayout();
        layout.setHeight(20, Sizeable.Unit.EM);
        layout.setWidth(100, Sizeable.Unit.PERCENTAGE);
        DateField absolute = new DateField();
        absolute.setLocale(Msg.getCurrent());
        absolute.addStyleName("wrap-caption");
        absolute.setCaption(Msg.getMessage("b2bTopActiveUsers.absoluteCaption"));

        TabSheet tabSheet = new TabSheet();
        tabSheet.addStyleName("padded-tabbar");
        tabSheet.setWidth(35, Sizeable.Unit.EX);

        MVerticalLayout relativeTab = new MVerticalLayout()
                .withCaption(Msg.getMessage("b2bTopActiveUsers.relative"))
                .withFullWidth()
                .withMargin(true)
                .add(relative);

        MVerticalLayout absoluteTab = new MVerticalLayout()
                .withCaption(Msg.getMessage("b2bTopActiveUsers.absolute"))
                .withFullWidth()
                .withMargin(true)
                .add(absolute);

        tabSheet.addTab(relativeTab);
        tabSheet.addTab(absoluteTab);
        // The cast passes the array as varargs, so each constant becomes its own item rather than
        // the array becoming one item.
        relative.addItems((Object[]) TimeOffsetItem.values());
        // Shared by both fields, so Accept reflects the field changed last, not the visible tab;
        // the click handler checks the selected tab again for that reason.
        Property.ValueChangeListener checkInput = (Property.ValueChangeListener & Serializable) ve -> accept.setEnabled(ve.getProperty().getValue() != null);
        relative.addValueChangeListener(checkInput);
        absolute.addValueChangeListener(checkInput);
        absolute.setResolution(Resolution.MINUTE);

        accept.addClickListener((Button.ClickListener & Serializable) eb -> {
            Instant deactivateUntil;

            // The source is chosen by tab identity. Picking twoHours and clicking at 10:00 gives
            // 12:00, measured from the click, not from when the dialog opened.
            if (tabSheet.getSelectedTab() == relativeTab && relative.getValue() != null) {
                TemporaryDeactivatingDialog.TimeOffsetItem value = (TemporaryDeactivatingDialog.TimeOffsetItem) relative.getValue();
                // getSeconds drops nanoseconds, which is exact here because every offset is whole
                // hours; oneDay adds 86400 seconds.
                deactivateUntil = Instant.now().plusSeconds(value.offset.getSeconds());
            } else if (tabSheet.getSelectedTab() == absoluteTab && absolute.getValue() != null) {
                deactivateUntil = ((Date) absolute.getValue()).toInstant();
            } else {
                // Reached when the visible tab's field is empty; the dialog stays open so the user
                // can choose again.
                GuiTools.showErrorNotification(Msg.getMessage("b2bTopActiveUsers.chooseDeactivateStopTime"));
                return;
            }

            // The callback runs before close, while the dialog is still attached.
            timeConsumer.accept(deactivateUntil);
            close();
        });

        // A non-null value prefills only the absolute tab; the relative tab, added first, is still
        // the one shown.
        if (initialValue != null) {
            absolute.setValue(Date.from(initialValue));
        } else {
            accept.setEnabled(false);
        }

        // The picker's earliest allowed date is the moment this dialog is built.
        absolute.setRangeStart(new Date());
        layout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        layout.setSpacing(true);
        layout.setMargin(true);
        layout.addComponent(tabSheet);
        layout.addComponent(accept);
        layout.setComponentAlignment(accept, Alignment.BOTTOM_CENTER);
        accept.addStyleName("danger");
        setCaption(Msg.getMessage("b2bTopActiveUsers.item.deactivatedUntil"));
        setFooterVisible(false);
        setClosable(true);
        setModal(true);
        setContent(layout);
    }

}
