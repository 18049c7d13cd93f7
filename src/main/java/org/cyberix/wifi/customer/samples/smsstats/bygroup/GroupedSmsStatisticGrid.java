/*
 * Shows per-group SMS counters in a Vaadin grid whose rows are GroupedSmsStatsBean objects in a
 * bean container. The constructor fixes column order, captions and hidability once. Each redraw
 * replaces all rows from a map keyed by group name, and adjusts the name caption and the domain
 * column to the chosen grouping. SSID keys are split into name and domain, and domain keys are
 * rewritten from slash to dotted form.
 */
package org.cyberix.wifi.customer.samples.smsstats.bygroup;

import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.cyberix.softwlc.notification.sms.SmsStatistics;
import org.cyberix.softwlc.notification.stats.GroupByField;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.sms.SmsOutLangLabel;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.smsstats.DomainConverter;

/**
 * Paint grouped sms statistics grid
 */
public class GroupedSmsStatisticGrid extends Grid {
    private static final Logger LOG = Log.FILE;
    private BeanItemContainer<GroupedSmsStatsBean> container;
    
    public GroupedSmsStatisticGrid() {
        super();
        // Column ids used below are the bean's property names, which the container derives from
        // its getters.
        container = new BeanItemContainer<>(GroupedSmsStatsBean.class);
        setContainerDataSource(container);
        
        // 1. Column order and headers
        setColumnOrder("name", "domain", "delivered", "realDelivered", "confirmed", "realConfirmed", "failed", "realFailed");
        getColumn("name").setHeaderCaption(Msg.getMessage("SmsStats.time"));
        getColumn("name").setExpandRatio(1);
        getColumn("delivered").setHeaderCaption(SmsOutLangLabel.DELIVERED.getSimple());
        getColumn("realDelivered").setHeaderCaption(SmsOutLangLabel.DELIVERED.getReal());
        getColumn("confirmed").setHeaderCaption(SmsOutLangLabel.CONFIRMED.getSimple());
        getColumn("realConfirmed").setHeaderCaption(SmsOutLangLabel.CONFIRMED.getReal());
        getColumn("failed").setHeaderCaption(SmsOutLangLabel.FAILED.getSimple());
        getColumn("realFailed").setHeaderCaption(SmsOutLangLabel.FAILED.getReal());
        getColumn("domain").setHeaderCaption(Msg.getMessage("SmsByGroup.grid.ssidDomain"));
        // Stays hidden until redraw is called with SSID grouping.
        getColumn("domain").setHidden(true);

        // 2. Allow hiding any column
        getColumns().forEach(column -> column.setHidable(true));

        // 3. Take all space you can find
        setSizeFull();
    }

    public void redraw(GroupByField groupByField, Map<String, SmsStatistics> statisticsMap) {
        // Old rows are dropped so each call shows only the given map; the empty-key entry is then
        // removed from the caller's map itself.
        container.removeAllItems();

        // 1. Remove empty bean
        statisticsMap.remove("");

        // 2. Show domain column for ssid grouping
        boolean isDrawingSsids = groupByField == GroupByField.SSID;
        // The domain column is shown and user-hidable only for SSID grouping; for other groupings
        // it is forced hidden and cannot be toggled back on.
        getColumn("domain").setHidden(!isDrawingSsids).setHidable(isDrawingSsids);

        // Replaces the constructor's caption with one looked up per grouping, e.g. SSID uses
        // "SmsByGroup.grid.SSID".
        getColumn("name").setHeaderCaption(Msg.getMessage("SmsByGroup.grid." + groupByField.name()));
        
        // 3. Fill the grid
        statisticsMap.entrySet().forEach(e -> {
            // 4. Prepare row differently depending on groupByField
            GroupedSmsStatsBean bean = new GroupedSmsStatsBean(e.getKey(), e.getValue());
            // For SSID grouping a key like "Guest@root/city" becomes name "Guest" and domain
            // "city.root".
            if(isDrawingSsids) bean.splitRawSsidName();

            // Domain rows arrive with a null domain, so the key is used: "root/city" becomes
            // "city.root" in both columns. PORTAL keys are shown unchanged.
            if(groupByField == GroupByField.DOMAIN || groupByField == GroupByField.GEO_DOMAIN) {
                String domain = StringUtils.defaultIfEmpty(bean.getDomain(), bean.getName());
                domain = DomainConverter.convert(domain);
                bean.setDomain(domain);
                bean.setName(domain);
            }
            
            container.addBean(bean);
        });
    }
}
