/*
 * Marks a report download: it passes the message and UserInfo to BaseEvent, reports
 * DOWNLOAD_REPORT, and also carries the FileInfoProvider that subscribers read through
 * getFileInfoProvider.
 */
package org.cyberix.wifi.customer.eventbus.events;

import org.cyberix.wifi.customer.export.ui.ExportDownloader;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;

public class DownloadReportEvent extends BaseEvent {
    private ExportDownloader.FileInfoProvider fileInfoProvider;

    public DownloadReportEvent(String message, ExportDownloader.FileInfoProvider fileInfoProvider, UserInfo userInfo) {
        super(message, userInfo);
        this.fileInfoProvider = fileInfoProvider;
    }

    public ExportDownloader.FileInfoProvider getFileInfoProvider() {
        return fileInfoProvider;
    }

    @Override
    public Action getAction() {
        return Action.DOWNLOAD_REPORT;
    }
}
