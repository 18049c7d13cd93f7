/*
 * Asks the user to retype a domain name before deletion. The constructor adds a full-width text
 * field to the SimpleDialog content and registers the dialog as its own listener. In onClose, any
 * response other than OK returns true at once. On OK, the typed text must equal the selected name
 * exactly, case included, to call onMatch and return true; otherwise an error notification is
 * shown and false is returned.
 */
package org.cyberix.wifi.customer.widget.confirmationdlg;

import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Notification;
import com.vaadin.v7.ui.TextField;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.tools.GuiTools;

@Deprecated
public class DeleteDomainConfirmDialog extends SimpleDialog<String> implements SimpleDialog.Listener {
    private final DomainNameMatchListener onMatchListener;
    private final TextField domainNameField = new TextField();
    private final String selectedDomainShortName;

    public DeleteDomainConfirmDialog(String selectedDomain, DomainNameMatchListener onMatch) {
        super(Msg.getMessage("view.domain.delete.confirm.checkDomainName.description"), null);
        selectedDomainShortName = selectedDomain;
        onMatchListener = onMatch;
        setOkButtonName("OK");
        setOkButtonDescription("");
        // Minimum width scales with caption length, so a 30-character caption gives 300.
        setMinWidth(this.getCaption().length() * 10);
        domainNameField.setWidth("100%");
        ComponentContainer content = this.getDialogContent();
        content.addComponent(domainNameField);
        content.setSizeFull();
        setListener(this);
    }

    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        if (responseType != SimpleDialog.ResponseType.OK) {
            return true;
        }
        if (domainNameField.getValue().equals(selectedDomainShortName)) {
            onMatchListener.onMatch();
            return true;
        } else {
            GuiTools.showNotification(Msg.getMessage("view.domain.delete.confirm.checkDomainName.notMatch"), Notification.Type.ERROR_MESSAGE);
            return false;
        }
    }

    public interface DomainNameMatchListener {
        void onMatch();
    }
}
