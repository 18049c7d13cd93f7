/*
 * Extends DateRangeWidget so the selected range can be handed out as Instant values, and sizes its
 * controls for a 320-pixel layout. acceptRange reads the current dates through the inherited
 * updateAndGetDatesPair and converts each end. The TimeRetrieveResult it returns lets the caller
 * attach a fallback for when no pair was available. The predefined-period combo lists every
 * DateRangePredefinedValue and calls the inherited predefinedAction on each change.
 */
package org.cyberix.wifi.customer.widget.daterange;

import com.vaadin.server.Sizeable;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;

import java.io.Serializable;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.cyberix.wifi.customer.tools.CyberixPair;

public class InstantRangeWidget extends DateRangeWidget {

    /**
     * Carries only whether acceptRange got no pair, so a call can be chained as
     * acceptRange(...).onFail(...).
     */
    public final class TimeRetrieveResult {
        private boolean isFail;

        private TimeRetrieveResult(boolean isFail) {
            this.isFail = isFail;
        }

        public void onFail(Runnable action){
            if (isFail) {
                action.run();
            }
        }
    }

    public InstantRangeWidget(DateRangeWidgetConfig config) {
        super(config);
    }

    public InstantRangeWidget() {
        setWidth(320, Sizeable.Unit.PIXELS);
    }


    public TimeRetrieveResult acceptRange(BiConsumer<Instant, Instant> rangeConsumer) {
        CyberixPair<Date, Date> pair = updateAndGetDatesPair();
        // A null pair means no range could be read; the consumer is then not called and the result
        // reports failure.
        if (pair != null) {
            // Each end is converted on its own, so a null start or stop reaches the consumer as
            // null.
            rangeConsumer.accept(
                    Optional.ofNullable(pair.getParamOne())
                            .map(date -> Instant.ofEpochMilli(date.getTime()))
                            .orElse(null),
                    Optional.ofNullable(pair.getParamTwo())
                            .map(date -> Instant.ofEpochMilli(date.getTime()))
                            .orElse(null));
            return new TimeRetrieveResult(false);
        }
        return new TimeRetrieveResult(true);
    }

    /**
     * Returns nothing, so when no range is available both consumers are simply skipped.
     */
    public void acceptRange(Consumer<Instant> startConsumer, Consumer<Instant> stopConsumer) {
        acceptRange((start, stop) -> {
            startConsumer.accept(start);
            stopConsumer.accept(stop);
        });
    }


    @Override
    protected AbstractSelect createSelectComponent(DateRangeWidgetConfig config) {
        ComboBox comboBox = new ComboBox();
        comboBox.addStyleName("light-ui-combobox");
        comboBox.setId(config.getPredefinedDomId());

        for (DateRangePredefinedValue value : DateRangePredefinedValue.values()) {
            comboBox.addItem(value);
        }
        comboBox.setNullSelectionAllowed(false);
        comboBox.addValueChangeListener((Property.ValueChangeListener & Serializable)
                e -> predefinedAction());
        comboBox.setTextInputAllowed(false);
        // The page length equals the number of values, so the whole list shows without paging.
        comboBox.setPageLength(DateRangePredefinedValue.values().length);

        comboBox.setWidth("320px");
        comboBox.addStyleName("tiny");
        return comboBox;
    }


    @Override
    protected DateField makeDateField() {
        DateField f = super.makeDateField();
        f.addStyleName("tiny");
        f.setWidth("144px");
        return f;
    }


}
