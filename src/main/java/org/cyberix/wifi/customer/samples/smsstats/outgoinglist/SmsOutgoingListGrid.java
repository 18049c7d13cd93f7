/*
 * Lazy grid that pages outgoing SMS from the notification service, using filter values the panel
 * sets beforehand through its setters. For each portion it asks once for the total (paging
 * arguments 0) and once for the rows, then pairs that total with those rows. The four columns
 * mirror the export worker's converters. Here, though, event time is produced as raw text, and a
 * DateTimeRenderer on that column formats it.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.cyberix.softwlc.notification.MessageStatus;
import org.cyberix.softwlc.notification.sms.SmsItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.pcrf.coa.DateTimeRenderer;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Grid showing list of outgoing SMS.
 */
public class SmsOutgoingListGrid extends LazyGrid<SmsItem> {

    /**
     * Shared with the export worker, so its event-time cell uses the same column id.
     */
    public static final String COLUMN_EVENT_TIME = "eventTime";
    private static final int PORTION_SIZE = 200;

    /**
     * Missing client info shows a null domain, a missing send time shows the text NULL, and a
     * missing status shows an empty cell.
     */
    private static final List<TableColumnDescriptor<?, SmsItem>> COLUMNS = Arrays.asList(
            new StringColumnDescriptor<>("phone", "smsstats.outgoing.grid.phone",
                    s -> s.getPhone(), false, false),
            new StringColumnDescriptor<>("domain", "smsstats.outgoing.grid.domain",
                    s -> {
                        if (null != s.getClientInfo()) {
                            return s.getClientInfo().getDomain().toDomainString();
                        }
                        return null;
                    }, false, false),
            new StringColumnDescriptor<>(SmsOutgoingListGrid.COLUMN_EVENT_TIME, "smsstats.outgoing.grid.eventTime",
                    s -> s.getTimeSent() == null ? "NULL" : s.getTimeSent().toString(), false, false),
            new StringColumnDescriptor<>("status", "smsstats.outgoing.grid.status",
                    s -> s.getStatus() == null ? "" : s.getStatus().name(), false, false)
    );


    /* fields needed for grid reloading */
    private String reqDomain;
    private boolean reqNestedDomains;
    private Set<MessageStatus> reqStatus;
    private Date dateFrom;
    private Date dateTo;

    public SmsOutgoingListGrid() {
        super(COLUMNS, PORTION_SIZE);
        // Looks the column up by its id in COLUMNS; the renderer formats the raw time string that
        // each cell produces.
        getColumn(COLUMN_EVENT_TIME).setRenderer(new DateTimeRenderer());
    }

    @Override
    public CyberixPair<Long, List<SmsItem>> getDataPortion(int startIndex, int endIndex, Object sortByPropertyId,
                                                         boolean ascending) throws CyberixException {
        try {
            // Only the total (paramOne) of this call is used.
            CyberixPair<Long, List<SmsItem>> smsCount = NotificationClient.getInstance().getOutgoingSmsList(
                    reqDomain, reqNestedDomains, reqStatus, dateFrom, dateTo, 0, 0
            );

            CyberixPair<Long, List<SmsItem>> outgoingSmsList = NotificationClient.getInstance().getOutgoingSmsList(
                    reqDomain, reqNestedDomains, reqStatus, dateFrom, dateTo, endIndex, startIndex
            );

            // Pairs the total from the count call with the rows (paramTwo) of the paged call.
            CyberixPair<Long, List<SmsItem>> result = new CyberixPair<>(
                    smsCount.getParamOne(),
                    outgoingSmsList.getParamTwo()
            );

            return result;
        } catch (CyberixException e) {
            // Logged here and then rethrown, so the caller still sees the failure.
            Log.L.error("Error getting outgoing SMS list.", e);
            throw e;
        }
    }

    /**
     * main is stored as the nested-domains flag; the panel passes the domain widget's nested
     * setting for it.
     */
    public void setReqDomain(String reqDomain, boolean main) {
        this.reqDomain = reqDomain;
        this.reqNestedDomains = main;
    }

    /**
     * Null means no status filter; the panel otherwise passes the full set of an aggregated
     * status.
     */
    public void setReqStatus(Set<MessageStatus> reqStatus) {
        this.reqStatus = reqStatus;
    }

    /**
     * Takes both ends from the pair; nothing is reloaded until the panel calls forceReload.
     */
    public void setDates(CyberixPair<Date, Date> dates) {
        dateFrom = dates.getParamOne();
        dateTo = dates.getParamTwo();
    }
}
