/*
 * Saves a whitelist filter of two URL lists in root and selects it on the URL lists panel. It then
 * exports the filter with the button found by its localized caption, and deletes it in finally so
 * it never outlives the test. The exported text joins one list's entries with line breaks and
 * separates lists with an empty line: the first list's two entries, a blank line, then the second
 * list's entry.
 */
package org.cyberix.wifi.customer.samples.accesslist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiTypedStringList;
import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiUrlFilter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;

/** URL lists → download the selected list gives its addresses as text, one a line. */
class UrlListDownloadTest extends AppTestBase {

    @Test
    void downloadsTheSelectedListAsText() throws Exception {
        signIn("admin", "admin");
        NbiUrlFilter filter = new NbiUrlFilter();
        filter.setName("j17-" + UUID.randomUUID());
        filter.setDomain("root");
        filter.setAccessType("white");
        filter.getList().add(list("a.example.org", "b.example.org"));
        filter.getList().add(list("c.example.org"));
        AccessListDataService.getInstance().setNbiUrlFilter(filter, true);
        try {
            AccessListPanel panel = new AccessListPanel();
            panel.reload();
            AccessListGrid grid = find(panel, AccessListGrid.class);
            grid.select(grid.getContainer().getItemIds().stream()
                    .filter(f -> filter.getName().equals(f.getName())).findFirst().orElseThrow());
            String[] export = export(find(panel, Button.class,
                    b -> Msg.getMessage("view.accesslist.export.label").equals(b.getCaption())), filter.getName());
            // export gives the status first; "finished" means the text was produced.
            assertEquals("finished", export[0]);
            assertEquals("a.example.org\nb.example.org\n\nc.example.org", export[1]);
        } finally {
            AccessListDataService.getInstance().deleteNbiUrlFilter(filter);
        }
    }

    private static NbiTypedStringList list(String... urls) {
        NbiTypedStringList list = new NbiTypedStringList();
        // Every list built here has the type "url".
        list.setType("url");
        list.getStr().addAll(List.of(urls));
        return list;
    }
}
