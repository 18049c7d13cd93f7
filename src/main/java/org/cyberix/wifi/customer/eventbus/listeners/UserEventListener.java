/*
 * Writes report create, delete and download events to the role-based action log. A download event
 * first updates the export metadata for its file and current user, and only then is logged. Each
 * entry has the event's user, action and message, a fixed object label, an empty string and the
 * EVENT_BUS storage name. The listener subscribes itself in its constructor and keeps no per-event
 * state.
 */
package org.cyberix.wifi.customer.eventbus.listeners;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;
import net.engio.mbassy.listener.References;

import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.BaseEvent;
import org.cyberix.wifi.customer.eventbus.events.CreateReportEvent;
import org.cyberix.wifi.customer.eventbus.events.DeleteReportEvent;
import org.cyberix.wifi.customer.eventbus.events.DownloadReportEvent;
import org.cyberix.wifi.customer.export.ExportMetadataRepository;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.RoleLogger;
import org.springframework.stereotype.Component;

@Listener(references = References.Strong)
@Component
public class UserEventListener {

    /**
     * Worked out once when the class loads and reused for every entry.
     */
    private static final String STORAGE_NAME = EventObjectType.EVENT_BUS.getName();
    /**
     * Fixed object label written with every log entry.
     */
    private static final String EVENT_OBJECT = "Подсистема журналирования действий пользователя";

    private final RoleLogger logStorage;

    public UserEventListener(StaticEventBus userEventBus, RoleLogger roleLogger) {
        this.logStorage = roleLogger;
        userEventBus.subscribe(this);
    }

    @Handler
    public void listen(CreateReportEvent createReportEvent){
        logEvent(createReportEvent);
    }

    @Handler
    public void listen(DeleteReportEvent deleteReportEvent){
        logEvent(deleteReportEvent);
    }

    @Handler
    public void listen(DownloadReportEvent downloadReportEvent){
        // If the metadata update throws, logEvent is not reached and the download leaves no log
        // entry.
        ExportMetadataRepository.getInstance().updateExportMetadataItem(downloadReportEvent.getFileInfoProvider(),
                downloadReportEvent.getCurrentUser());
        logEvent(downloadReportEvent);
    }

    private void logEvent(BaseEvent baseEvent){
        // The third argument is always an empty string, whatever the event type.
        logStorage.log(baseEvent.getCurrentUser(), EVENT_OBJECT, "", baseEvent.getAction(), baseEvent.getMessage(), STORAGE_NAME);
    }
}
