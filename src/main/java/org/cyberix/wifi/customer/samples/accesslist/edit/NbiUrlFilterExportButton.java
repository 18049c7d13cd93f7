/*
 * Button that downloads the selected access-list filter as a UTF-8 text file. On each download the
 * filter is fetched by the grid's selected name. All of its string lists are written one entry per
 * line. The file name is rebuilt with the current time just before the resource is served.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.ui.Button;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiTypedStringList;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ExportUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.samples.accesslist.AccessListDataService;
import org.cyberix.wifi.customer.samples.accesslist.AccessListGrid;
import org.cyberix.wifi.customer.tools.GuiTools;

public class NbiUrlFilterExportButton extends Button {

    private String viewName;

    private AccessListGrid grid;

    public NbiUrlFilterExportButton(AccessListGrid grid, final String viewName) {
        super(Msg.getMessage("view.accesslist.export.label"));
        this.viewName = viewName;
        this.grid = grid;
        setDescription(Msg.getMessage("view.accesslist.export.descr"));
        setIcon(FontAwesome.DOWNLOAD);
        addStyleName("primary");
        setId(DomId.BUTTON_EXPORT_ITEM.getId());

        // Runs at download time, so it always uses the filter that is selected then.
        StreamResource resource = new StreamResource((StreamResource.StreamSource & Serializable ) () -> {
            try {
                StringBuilder report = new StringBuilder();
                String name = grid.getSelectedFilter().getName();
                NbiUrlFilter filter = AccessListDataService.getInstance().getNbiUrlFilter(name);
                // For an unknown name, an error is shown and no stream is returned.
                if ( filter == null ) {
                    GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.error.notexisting",name));
                    return null;
                }
                // A newline goes before every entry except the first, and another before each list
                // after the first. So lists [a, b] and [c] produce "a\nb\n\nc", with a blank line
                // between lists.
                for (NbiTypedStringList tl: filter.getList()) {
                    if (report.length() != 0) {
                        report.append('\n');
                    }
                    for (String url: tl.getStr()) {
                        if (report.length() != 0) {
                            report.append('\n');
                        }
                        report.append(url);
                    }
                }

                String source = report.toString();
                return new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                GuiTools.showNotification(
                        new CyberixException(e, SystemLangLabel.ExportError.getName(viewName, e.getMessage()))
                );
            }
            return null;
        }, null);

        FileDownloader downloader = new FileDownloader(resource) {
            @Override
            public boolean handleConnectorRequest(
                    VaadinRequest request, VaadinResponse response, String path) throws IOException {
                // The file name is set per request, so its timestamp matches the moment of
                // download.
                resource.setFilename(NbiUrlFilterExportButton.this.getFileName());
                return super.handleConnectorRequest(request, response, path);
            }
        };
        downloader.extend(this);
    }



    private String getFileName() {
        LocalDateTime date = LocalDateTime.now();
        return ExportUtils.createFilename(viewName, date, "txt");
    }
}
