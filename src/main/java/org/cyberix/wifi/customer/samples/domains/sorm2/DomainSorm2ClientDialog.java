/*
 * Dialog that links and unlinks SORM2 profiles for a single domain. The constructor shows the
 * domain read-only and adds one checkbox per profile, pre-checked when that profile's name is
 * among the given links. On OK, onClose sends the checked captions to linkProfile and the
 * unchecked ones to unlinkProfile, both for the domain name. A clear-all button asks for
 * confirmation, then unlinks with a null profile list for the path "." plus the domain name and
 * closes. When editing is false the checkboxes are disabled, OK is hidden and clear-all is not
 * added, so the dialog is view-only.
 */
package org.cyberix.wifi.customer.samples.domains.sorm2;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2LinkListResponse;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ProfileListResponse;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;

public class DomainSorm2ClientDialog extends LockingDialog<Domain> implements SimpleDialog.Listener {

    /**
     * Captured once from the domain; the OK path and the clear-all path both use it after
     * construction.
     */
    private volatile String domainName;
    /**
     * Checkboxes in the same order as the profiles; each caption is the profile name that is later
     * sent to the link and unlink calls.
     */
    private ArrayList<CheckBox> select = new ArrayList<>();

    public DomainSorm2ClientDialog(String title, Domain domain, NbiSorm2LinkListResponse links, NbiSorm2ProfileListResponse profiles, boolean editing) {
        super(title, null, TabManId.domainTree);
        domainName = domain.getName();
        setObject(domain);

        ComponentContainer content = getDialogContent();

        TextField currentOffice = new TextField(SystemLangLabel.Domain.getName());
        // A null or empty link list puts the NoSorm2ExistsAtDomain message in the field instead of
        // the domain name.
        if (links != null && !links.getLinks().isEmpty()) {
            currentOffice.setValue(domainName);
        } else {
            currentOffice.setValue(SystemLangLabel.NoSorm2ExistsAtDomain.getName(new Object[]{domainName}));
        }
        currentOffice.setReadOnly(true);
        currentOffice.setSizeFull();
        content.addComponent(currentOffice);

        Label selectorLabel = new Label(SystemLangLabel.Sorm2Selector.getName());
        content.addComponent(selectorLabel);

        // profiles must not be null, while links may be: null links leave every box unchecked.
        // Matching uses exact name equality; for example, with profiles A and B and a link to B,
        // only B starts checked.
        profiles.getProfiles().forEach(p -> {
            boolean selected = (links != null) && links.getLinks().stream().anyMatch(l -> p.getName().equals(l.getName()));


            CheckBox ch = new CheckBox(p.getName(), selected);
            ch.setDescription(p.getDescription());
            ch.setId(DomId.SORM2_PROFILE_CHECK.getIdWithName(p.getName()));
            ch.setEnabled(editing);
            select.add(ch);


            content.addComponent(ch);
        });

        setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));

        Button clearAll = new Button(SystemLangLabel.ClearAllSorm2T.getName());
        clearAll.setId(DomId.CLEAR_ALL_SORM2.getId());
        clearAll.addStyleName("primary");
        clearAll.setDescription(SystemLangLabel.ClearAllSorm2D.getName());
        clearAll.setIcon(FontAwesome.ERASER);
        // The listener is always attached, but the button only appears on the dialog when editing
        // is true.
        clearAll.addListener((Component.Listener & Serializable) event -> {
            clearSorm2Client();
        });
        if (editing) {
            addButton(clearAll);
        }
        // Routes the dialog's close responses through onClose below.
        setListener(this);
        getCancelButton().setId(DomId.EDIT_SORM2_CANCEL.getId());
        getOkButton().setId(DomId.EDIT_SORM2_OK.getId());
        getOkButton().setVisible(editing);
        getOkButton().setEnabled(editing);
        setMinWidth(500);
    }

    /**
     * Adds no checks of its own; the result is the same as super.validate().
     */
    @Override
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when validation fails or a service call throws. It returns true otherwise,
     * including for any response other than OK, which triggers no service call.
     */
    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        if (responseType == SimpleDialog.ResponseType.OK) {
            if (validate()) {
                // Every checkbox lands in exactly one of the two lists. For example, A checked and
                // B unchecked gives link [A] and unlink [B]. Both calls are sent even if nothing
                // changed since the dialog opened.
                List<String> link = select.stream().filter(AbstractField::getValue).map(AbstractComponent::getCaption).collect(Collectors.toList());
                List<String> unlink = select.stream().filter(c -> !(Boolean) c.getValue()).map(AbstractComponent::getCaption).collect(Collectors.toList());

                try {
                    // Linking runs first; if it throws, the unlink call is skipped and the
                    // exception is shown as a notification.
                    if (!link.isEmpty()) {
                        org.cyberix.wifi.customer.samples.sorm2.profile.Sorm2DataService.getInstance().linkProfile(link, Collections.singletonList(domainName));
                    }
                    if (!unlink.isEmpty()) {
                        org.cyberix.wifi.customer.samples.sorm2.profile.Sorm2DataService.getInstance().unlinkProfile(unlink, Collections.singletonList(domainName));
                    }
                } catch (Exception e) {
                    GuiTools.showNotification(e);
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the OK path, which passes the bare domain name, this passes "." plus the name (for
     * example "corp" becomes ".corp") and a null profile list. close() runs only after the call
     * succeeds; on failure a notification is shown and the dialog is not closed.
     */
    private void clearSorm2Client() {

        String title = SystemLangLabel.ClearAllSorm2T.getName();
        String descr = SystemLangLabel.ClearAllSorm2D.getName();
        String quest = SystemLangLabel.ClearAllSorm2Q.getName(new Object[]{domainName});
        String path = "." + domainName;

        GuiTools.showConfirmDialog(title, quest, title, descr, Msg.getMessage("view.users.button.cancel"), event -> {
            if (event.isConfirmed()) {
                try {
                    org.cyberix.wifi.customer.samples.sorm2.profile.Sorm2DataService.getInstance().unlinkProfile(null, Collections.singletonList(path));
                    close();
                } catch (Exception e) {
                    GuiTools.showNotification(e);
                }
            }
        });
    }
}
