/*
 * Shows per-interval SMS counts and confirmation ratios as a table whose height grows with its
 * rows. The constructor binds a bean container of SmsStatusItem, orders and captions the columns
 * and attaches converters. redraw then swaps the container's contents and resizes the grid to fit
 * them.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.grid;

import com.vaadin.server.Sizeable;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import java.util.List;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.sms.SmsOutLangLabel;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.smsstats.bytime.SmsStatusItem;

public class SmsStatisticGrid extends Grid {

    private static final Logger LOG = Log.FILE;

    /**
     * The same container is kept for the grid's lifetime. redraw refills it and never replaces it,
     * so the sorter and column setup from the constructor stay attached.
     */
    private BeanItemContainer<SmsStatusItem> container =
            new BeanItemContainer<>(SmsStatusItem.class);

    public SmsStatisticGrid() {
        container.setItemSorter(new SmsItemSorter());
        setContainerDataSource(container);
        // These ids must match SmsStatusItem bean property names, and the caption and converter
        // calls below look columns up by the same ids.
        setColumnOrder(
                "time",
                "notConfirmed",
                "realNotConfirmed",
                "confirmed",
                "realConfirmed",
                "failed",
                "realFailed",
                "confirmedRatioPercentage",
                "realConfirmedRatioPercentage"
        );
        // Times appear in InstantConverter's dd/MM/yy HH:mm:ss form, and the two ratio columns
        // gain " %" through PercentConverter.
        getColumn("time").setHeaderCaption(Msg.getMessage("SmsStats.time")).setConverter(new InstantConverter());
        getColumn("notConfirmed").setHeaderCaption(SmsOutLangLabel.NOT_CONFIRMED.getSimple());
        getColumn("realNotConfirmed").setHeaderCaption(SmsOutLangLabel.NOT_CONFIRMED.getReal());
        getColumn("confirmed").setHeaderCaption(SmsOutLangLabel.CONFIRMED.getSimple());
        getColumn("realConfirmed").setHeaderCaption(SmsOutLangLabel.CONFIRMED.getReal());
        getColumn("failed").setHeaderCaption(SmsOutLangLabel.FAILED.getSimple());
        getColumn("realFailed").setHeaderCaption(SmsOutLangLabel.FAILED.getReal());
        getColumn("confirmedRatioPercentage").setHeaderCaption(SmsOutLangLabel.CONFIRMATION_RATIO.getSimple()).setConverter(new PercentConverter());
        getColumn("realConfirmedRatioPercentage").setHeaderCaption(SmsOutLangLabel.CONFIRMATION_RATIO.getReal()).setConverter(new PercentConverter());
        // Width fills the parent, while the height stays undefined until redraw sets it in pixels.
        setSizeFull();
        setHeightUndefined();
    }

    public void redraw(List<SmsStatusItem> data) {
        // Old rows are cleared first, so the grid shows exactly the given list. The height then
        // follows the row count: 10 rows give 40 + 10 * 33 = 370 pixels, and an empty list gives
        // 40.
        container.removeAllItems();
        container.addAll(data);
        // header row plus a fixed height per data row
        setHeight(40 + container.size() * 33, Sizeable.Unit.PIXELS);
    }

}
