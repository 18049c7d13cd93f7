/*
 * Builds a dialog that shows and edits the traffic shaping profile of one domain. It has four
 * domain-wide rate fields and a grid with one row of rates per SSID. The constructor fills the
 * fields and grid from a plain or merged profile through instanceof-based getters. It then wires
 * an SSID picker that adds rows, edit and delete buttons that act on the selected grid rows, and a
 * clear button. When the dialog is confirmed, onClose commits any open grid editor and runs
 * validate. It then builds an NbiDomainShaperProfile from the fields and every grid row and sends
 * it through ShaperDataService. When editing is false, every control that changes data is hidden
 * or disabled.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;

import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfile;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiDomainShaperProfileMerged;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiSsidShaperProfile;
import org.cyberix.radius.nbi.object.response.pcrf.shaper.xsd.NbiSsidShaperProfileMerged;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.SSIDLoader;

public class DomainShaperDialog extends LockingDialog<Domain> implements SimpleDialog.Listener {

    /**
     * The four domain-wide rates. validate checks them as peak/average pairs, the down pair first,
     * and onClose copies them into the profile it sends.
     */
    private final ShaperEditField averageUp = new ShaperEditField();
    private final ShaperEditField peakUp = new ShaperEditField();
    private final ShaperEditField averageDown = new ShaperEditField();
    private final ShaperEditField peakDown = new ShaperEditField();

    private static final int MIN_WIDTH = 1300;
    private SsidShaperGrid ssidShaperGrid;
    /**
     * Taken from the domain at construction and set as the domain of the profile that onClose
     * builds.
     */
    private volatile String domainName;
    /**
     * Caption pattern for the temporary fields in validate. For example, SSID "guest" and field
     * name X give "guest.X", so each caption names its grid row.
     */
    private static final String SSID_FRM = "%s.%s";

    /**
     * profile may be null, an NbiDomainShaperProfile or an NbiDomainShaperProfileMerged. Any other
     * type makes each getter return null. The merged flag is passed on to the grid; it matters
     * because fillSsid writes eleven cells for merged rows and six for plain ones.
     */
    public DomainShaperDialog(String title, Domain domain, Object profile, boolean editing, boolean merged) {
        super(title, null, TabManId.domainTree);
        domainName = domain.getName();
        setObject(domain);
        this.ssidShaperGrid = new SsidShaperGrid(merged);
        this.ssidShaperGrid.setEditorEnabled(editing);
        // A view-only grid allows no selection, so the edit and delete handlers would find nothing
        // to act on even if they were shown.
        if (!editing) {
            this.ssidShaperGrid.setSelectionMode(Grid.SelectionMode.NONE);
        }
        ComponentContainer content = getDialogContent();

        //Name of shaping domain
        TextField currentOffice = new TextField(PcrfLangLabel.shapingDomain.getName());
        // With no profile, the read-only name field shows a message naming this domain instead of
        // a shaping domain name.
        if (profile == null) {
            currentOffice.setValue(PcrfLangLabel.noShapingRuleExistsAtDomain.getName(domainName));
        } else {
            currentOffice.setValue(getDomainName(profile));
        }
        currentOffice.setReadOnly(true);
        currentOffice.setSizeFull();
        content.addComponent(currentOffice);

        // Average Up
        averageUp.setEnabled(editing);
        averageUp.setCaption(SystemLangLabel.BandwidthUpAverage.getName());
        content.addComponent(averageUp);
        if (profile != null) {
            // Each rate is read through the getter that matches the profile's runtime type. For
            // example, a merged profile takes its value from
            // NbiDomainShaperProfileMerged.getAverageUp.
            averageUp.setValueNonZero(getAverageUp(profile));
        } else {
            averageUp.setValue(null);
        }
        // Each hint shows the ShaperCons range, 64 to 10,000,000. Only the two peak fields add the
        // note about peak and average.
        new Hint()
                .valueRange(ShaperCons.MIN, ShaperCons.MAX)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .addTo(averageUp);

        // Peak Up
        peakUp.setEnabled(editing);
        peakUp.setCaption(SystemLangLabel.BandwidthUpPeak.getName());
        content.addComponent(peakUp);
        if (profile != null) {
            peakUp.setValueNonZero(getPeakUp(profile));
        } else {
            peakUp.setValue("");
        }
        new Hint()
                .valueRange(ShaperCons.MIN, ShaperCons.MAX)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .note(PcrfLangLabel.PeakMoreAverage.getName())
                .addTo(peakUp);

        // Average Down
        averageDown.setEnabled(editing);
        averageDown.setCaption(SystemLangLabel.BandwidthDownAverage.getName());
        content.addComponent(averageDown);
        if (profile != null) {
            averageDown.setValueNonZero(getAverageDown(profile));
        } else {
            averageDown.setValue("");
        }
        new Hint()
                .valueRange(ShaperCons.MIN, ShaperCons.MAX)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .addTo(averageDown);

        // Peak Down
        peakDown.setEnabled(editing);
        peakDown.setCaption(SystemLangLabel.BandwidthDownPeak.getName());
        content.addComponent(peakDown);
        if (profile != null) {
            peakDown.setValueNonZero(getPeakDown(profile));
        } else {
            peakDown.setValue("");
        }
        new Hint()
                .valueRange(ShaperCons.MIN, ShaperCons.MAX)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .note(PcrfLangLabel.PeakMoreAverage.getName())
                .addTo(peakDown);

        // buttons
        HorizontalLayout ssidPanel = new HorizontalLayout();
        ssidPanel.setSpacing(true);
        ssidPanel.setMargin(false);

        // Loads the SSIDs that can be linked to this domain. A failure shows a notification and
        // returns an empty ListInfo, so the widget gets an empty list instead of an exception.
        SSIDLoader ssidLoader = () -> {
            try {
                return ShaperDataService.getInstance().getSsidLinkListByDomain(domain.getName());
            } catch (Exception e) {
                GuiTools.showNotification(e);
            }
            return new ListInfo<>();
        };
        DomainSsidWidget ssidWidget = new DomainSsidWidget(SystemLangLabel.AddSsidShaperT.getName(),
                SystemLangLabel.AddSsidShaperD.getName(),
                true, ssidLoader);
        // Only the first selected SSID is used. An open editor row is committed first so that its
        // edits are kept before a new row is added. If the commit fails, the error is logged and
        // no row is added. A new row carries the name and domain with all four rates null.
        ssidWidget.setChangeListener(select -> {
            if (select.iterator().hasNext()) {
                try {
                    if (ssidShaperGrid.isEditorActive()) {
                        ssidShaperGrid.saveEditor();
                    }
                } catch (FieldGroup.CommitException ce) {
                    Log.L.error("Error on auto-save ssid shaper profile", ce);
                    return;
                }
                NbiNameDomain ssid = select.iterator().next();
                // A row with the same SSID name and domain is never added twice. isDublicate has
                // already shown the error.
                if (isDublicate(ssid)) {
                    return;
                }
                // Clears the selection before the new row is appended.
                ssidShaperGrid.deselectAll();
                ssidShaperGrid.addRow(createItem(select.iterator().next()));
            }
        });
        if (editing) {
            ssidPanel.addComponent(ssidWidget);
        }

        Button edit = new Button(SystemLangLabel.EditSsidShaperT.getName());
        edit.addStyleName("primary");
        edit.setDescription(SystemLangLabel.EditSsidShaperD.getName());
        // Opens the editor on the first selected row. It does nothing if no row is selected or an
        // editor is already open.
        edit.addListener((Component.Listener & Serializable) event -> {
            if (ssidShaperGrid.getSelectedRows() != null && !ssidShaperGrid.getSelectedRows().isEmpty() &&
                    !ssidShaperGrid.isEditorActive()) {
                ssidShaperGrid.editItem(ssidShaperGrid.getSelectedRows().iterator().next());
            }
        });
        if (editing) {
            ssidPanel.addComponent(edit);
        }
        Button del = new Button(SystemLangLabel.DeleteSsidShaperT.getName());
        del.addStyleName("primary");
        del.setDescription(SystemLangLabel.DeleteSsidShaperD.getName());
        // Removes every selected row from the container. It does nothing while an editor is open.
        del.addListener((Component.Listener & Serializable) event -> {
            if (ssidShaperGrid.getSelectedRows() != null && !ssidShaperGrid.getSelectedRows().isEmpty() &&
                    !ssidShaperGrid.isEditorActive()) {
                ssidShaperGrid.getSelectedRows().forEach(row -> ssidShaperGrid.getContainerDataSource().removeItem(row));
                // Resets the selection model so that it no longer refers to the ids just removed.
                ssidShaperGrid.getSelectionModel().reset();
            }
        });
        if (editing) {
            ssidPanel.addComponent(del);
        }
        content.addComponent(ssidPanel);

        // Fills the grid with rows from the loaded profile. A null profile leaves the grid empty.
        fillSsid(ssidShaperGrid, profile);
        content.addComponent(ssidShaperGrid);

        setMinWidth(MIN_WIDTH);
        setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));


        Button clear = new Button(SystemLangLabel.ClearDomainShaperT.getName());
        clear.addStyleName("primary");
        clear.setDescription(SystemLangLabel.ClearDomainShaperD.getName());
        clear.setIcon(FontAwesome.ERASER);
        // Clearing goes through a confirmation dialog first. See clearDomainShaper.
        clear.addListener((Component.Listener & Serializable) event -> clearDomainShaper(domain.getName()));
        if (editing) {
            addButton(clear);
        }
        setListener(this);


        averageUp.setId(DomId.EDIT_SHAPER_DIALOG_AVERAGE_UP.getId());
        peakUp.setId(DomId.EDIT_SHAPER_DIALOG_AVERAGE_DOWN.getId());
        averageDown.setId(DomId.EDIT_SHAPER_DIALOG_PEAK_UP.getId());
        peakDown.setId(DomId.EDIT_SHAPER_DIALOG_PEAK_DOWN.getId());
        ssidShaperGrid.setId(DomId.EDIT_SHAPER_DIALOG_GRID.getId());
        edit.setId(DomId.EDIT_SHAPER_DIALOG_EDIT.getId());
        del.setId(DomId.EDIT_SHAPER_DIALOG_DELETE.getId());
        ssidWidget.setId(DomId.EDIT_SHAPER_DIALOG_SSID.getId());
        clear.setId(DomId.EDIT_SHAPER_DIALOG_CLEAR_ALL.getId());
        getCancelButton().setId(DomId.EDIT_SHAPER_DIALOG_CANCEL.getId());
        getOkButton().setId(DomId.EDIT_SHAPER_DIALOG_CONFIRM.getId());


        // The OK button is shown only when editing, so onClose only gets an OK response from an
        // editable dialog.
        getOkButton().setVisible(editing);

    }

    /**
     * Scans every grid row for one whose ssid and domain cells both equal the chosen SSID,
     * skipping rows where either cell is null. For example, an existing row ("guest", "office")
     * and a chosen guest@office make it show an error, log and return true at that first match. An
     * empty grid returns false at once.
     */
    private boolean isDublicate(NbiNameDomain ssid) {
        if (ssidShaperGrid.getContainerDataSource().size() > 0) {
            for (Object id : ssidShaperGrid.getContainerDataSource().getItemIds()) {
                Item item = ssidShaperGrid.getContainerDataSource().getItem(id);
                String ssidVal = (String) item.getItemProperty(ShaperField.ssid.name()).getValue();
                if (ssidVal == null) {
                    continue;
                }
                String domainVal = (String) item.getItemProperty(ShaperField.domain.name()).getValue();
                if (domainVal == null) {
                    continue;
                }
                if (ssid.getDomain().equals(domainVal) && ssid.getName().equals(ssidVal)) {
                    GuiTools.showErrorNotification(Msg.getMessage("view.domain.editShaper.error.shaperExists"));
                    Log.L.error("Shaper w/ these SSID & Domain already exists");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the parent checks first. Next it checks the domain-wide peak/average pairs, the down
     * pair before the up pair, and returns false if either check fails. Then, for each grid row,
     * it copies the up and down values into new ShaperEditFields. These fields carry the same 64
     * to 10,000,000 range and a caption built by SSID_FRM, and are checked the same way with the
     * last argument set to true. Any exception inside the try shows a notification and returns
     * false. This includes a null ssid cell, which fails on toString.
     */
    @Override
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        try {
            if (!ShaperTools.validateShaperPair(peakDown, averageDown, false)) {
                return false;
            }
            if (!ShaperTools.validateShaperPair(peakUp, averageUp, false)) {
                return false;
            }
            if (ssidShaperGrid.getContainerDataSource().size() > 0) {
                for (Object id : ssidShaperGrid.getContainerDataSource().getItemIds()) {
                    Item item = ssidShaperGrid.getContainerDataSource().getItem(id);

                    String ssid = item.getItemProperty(ShaperField.ssid.name()).getValue().toString();

                    Object averageUp = item.getItemProperty(ShaperField.averageUp.name()).getValue();
                    Object peakUp = item.getItemProperty(ShaperField.peakUp.name()).getValue();
                    ShaperEditField pU = new ShaperEditField();
                    // A null cell is passed on as null. A non-null value is cast to Integer.
                    pU.setValueNonZero(peakUp != null ? (Integer) peakUp : null);
                    pU.setCaption(SSID_FRM.formatted(ssid, ShaperField.peakUp.getName()));
                    ShaperEditField aU = new ShaperEditField();
                    aU.setValueNonZero(averageUp != null ? (Integer) averageUp : null);
                    aU.setCaption(SSID_FRM.formatted(ssid, ShaperField.averageUp.getName()));
                    ShaperTools.validateShaperPair(pU, aU, true);

                    Object averageDown = item.getItemProperty(ShaperField.averageDown.name()).getValue();
                    Object peakDown = item.getItemProperty(ShaperField.peakDown.name()).getValue();
                    ShaperEditField pD = new ShaperEditField();
                    pD.setValueNonZero(peakDown != null ? (Integer) peakDown : null);
                    pD.setCaption(SSID_FRM.formatted(ssid, ShaperField.peakDown.getName()));
                    ShaperEditField aD = new ShaperEditField();
                    aD.setValueNonZero(averageDown != null ? (Integer) averageDown : null);
                    aD.setCaption(SSID_FRM.formatted(ssid, ShaperField.averageDown.getName()));
                    ShaperTools.validateShaperPair(pD, aD, true);

                }
            }
        } catch (Exception e) {
            GuiTools.showNotification(e);
            return false;
        }
        return true;
    }

    /**
     * Responses other than OK return true at once. For OK, an open editor row is committed first
     * so that values typed into it are validated and sent. A failed commit, a failed validation or
     * a failed service call returns false.
     */
    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        if (responseType == SimpleDialog.ResponseType.OK) {
            try {
                if (ssidShaperGrid.isEditorActive()) {
                    ssidShaperGrid.saveEditor();
                }
            } catch (FieldGroup.CommitException ce) {
                Log.L.error("Error on auto-save ssid shaper profile", ce);
                return false;
            }
            if (validate()) {
                NbiDomainShaperProfile domainProfile = new NbiDomainShaperProfile();
                domainProfile.setDomain(domainName);
                // The domain-wide rates are copied as the fields' integer values.
                domainProfile.setAverageUp(averageUp.getIntegerValue());
                domainProfile.setPeakUp(peakUp.getIntegerValue());
                domainProfile.setAverageDown(averageDown.getIntegerValue());
                domainProfile.setPeakDown(peakDown.getIntegerValue());
                if (ssidShaperGrid.getContainerDataSource().size() > 0) {
                    for (Object id : ssidShaperGrid.getContainerDataSource().getItemIds()) {
                        Item item = ssidShaperGrid.getContainerDataSource().getItem(id);
                        NbiSsidShaperProfile ssid = new NbiSsidShaperProfile();
                        // Only the name, domain and four rates of each row are copied. The extra
                        // merged cells that fillSsid adds are not sent.
                        ssid.setName(item.getItemProperty(ShaperField.ssid.name()).getValue().toString());
                        ssid.setDomain(item.getItemProperty(ShaperField.domain.name()).getValue().toString());
                        Object averageUp = item.getItemProperty(ShaperField.averageUp.name()).getValue();
                        // A rate is set on the SSID profile only if its cell holds an Integer, so
                        // null cells stay unset.
                        if (averageUp instanceof Integer) {
                            ssid.setAverageUp((Integer) averageUp);
                        }
                        Object peakUp = item.getItemProperty(ShaperField.peakUp.name()).getValue();
                        if (peakUp instanceof Integer) {
                            ssid.setPeakUp((Integer) peakUp);
                        }
                        Object averageDown = item.getItemProperty(ShaperField.averageDown.name()).getValue();
                        if (averageDown instanceof Integer) {
                            ssid.setAverageDown((Integer) averageDown);
                        }
                        Object peakDown = item.getItemProperty(ShaperField.peakDown.name()).getValue();
                        if (peakDown instanceof Integer) {
                            ssid.setPeakDown((Integer) peakDown);
                        }
                        domainProfile.getSsid().add(ssid);
                    }
                }
                try {
                    ShaperDataService.getInstance().setDomainShaper(domainProfile);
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
     * The six cells match the plain row layout in fillSsid: name, domain, average up, peak up,
     * average down and peak down. All four rates start null.
     */
    private Object[] createItem(NbiNameDomain ssid) {
        return new Object[]{ssid.getName(), ssid.getDomain(), null, null, null, null};
    }

    /**
     * Returns the average-up rate from either profile type. Null input or any other type gives
     * null. The three getters below and getDomainName follow the same pattern.
     */
    private Integer getAverageUp(Object profile) {
        if ((profile instanceof NbiDomainShaperProfile)) {
            NbiDomainShaperProfile shaperProfile = (NbiDomainShaperProfile) profile;
            return shaperProfile.getAverageUp();
        }
        if ((profile instanceof NbiDomainShaperProfileMerged)) {
            NbiDomainShaperProfileMerged shaperProfileMerged = (NbiDomainShaperProfileMerged) profile;
            return shaperProfileMerged.getAverageUp();
        }
        return null;
    }

    private Integer getPeakUp(Object profile) {
        if ((profile instanceof NbiDomainShaperProfile)) {
            NbiDomainShaperProfile shaperProfile = (NbiDomainShaperProfile) profile;
            return shaperProfile.getPeakUp();
        }
        if ((profile instanceof NbiDomainShaperProfileMerged)) {
            NbiDomainShaperProfileMerged shaperProfileMerged = (NbiDomainShaperProfileMerged) profile;
            return shaperProfileMerged.getPeakUp();
        }
        return null;
    }

    private Integer getAverageDown(Object profile) {
        if ((profile instanceof NbiDomainShaperProfile)) {
            NbiDomainShaperProfile shaperProfile = (NbiDomainShaperProfile) profile;
            return shaperProfile.getAverageDown();
        }
        if ((profile instanceof NbiDomainShaperProfileMerged)) {
            NbiDomainShaperProfileMerged shaperProfileMerged = (NbiDomainShaperProfileMerged) profile;
            return shaperProfileMerged.getAverageDown();
        }
        return null;
    }

    private Integer getPeakDown(Object profile) {
        if ((profile instanceof NbiDomainShaperProfile)) {
            NbiDomainShaperProfile shaperProfile = (NbiDomainShaperProfile) profile;
            return shaperProfile.getPeakDown();
        }
        if ((profile instanceof NbiDomainShaperProfileMerged)) {
            NbiDomainShaperProfileMerged shaperProfileMerged = (NbiDomainShaperProfileMerged) profile;
            return shaperProfileMerged.getPeakDown();
        }
        return null;
    }

    /**
     * Appends one grid row for each SSID profile. Plain profiles give the six cells that
     * createItem also uses. Merged profiles add five more cells: VLAN id, VLAN priority, bridge
     * location, switch community and AP domain. Null or any other type adds no rows.
     */
    private void fillSsid(SsidShaperGrid grid, Object profile) {
        if ((profile instanceof NbiDomainShaperProfile)) {
            NbiDomainShaperProfile shaperProfile = (NbiDomainShaperProfile) profile;
            for (NbiSsidShaperProfile ssid : shaperProfile.getSsid()) {
                grid.addRow(new Object[]{ssid.getName(), ssid.getDomain(), ssid.getAverageUp(), ssid.getPeakUp(),
                        ssid.getAverageDown(), ssid.getPeakDown()});
            }
        }
        if ((profile instanceof NbiDomainShaperProfileMerged)) {
            NbiDomainShaperProfileMerged shaperProfileMerged = (NbiDomainShaperProfileMerged) profile;
            for (NbiSsidShaperProfileMerged ssid : shaperProfileMerged.getSsid()) {
                grid.addRow(new Object[]{ssid.getName(), ssid.getDomain(), ssid.getAverageUp(), ssid.getPeakUp(),
                        ssid.getAverageDown(), ssid.getPeakDown(), ssid.getVlanid(), ssid.getVlanPriority(),
                        ssid.getBridgeLocation(), ssid.isSwitchCommunity(), ssid.getApDomain()});
            }
        }
    }

    /**
     * Asks for confirmation first. Only on confirmation does it clear the domain's shaper through
     * the service and close this dialog. If the service call throws, it shows a notification,
     * close is not reached, and the dialog stays open.
     */
    private void clearDomainShaper(String domain) {
        GuiTools.showConfirmDialog(Msg.getMessage("view.authnas.delete.confirm.title"),
                SystemLangLabel.ClearDomainShaperQ.getName(domain),
                SystemLangLabel.ClearDomainShaperT.getName(),
                SystemLangLabel.ClearDomainShaperD.getName(),
                Msg.getMessage("view.users.button.cancel"),
                event -> {
                    if (event.isConfirmed()) {
                        try {
                            ShaperDataService.getInstance().clearDomainShaper(domain);
                            close();
                        } catch (Exception e) {
                            GuiTools.showNotification(e);
                        }
                    }
                });
    }

    /**
     * Returns the domain stored in the profile, or null for null or any other type. The
     * constructor calls it only when profile is non-null.
     */
    private String getDomainName(Object profile) {
        if ((profile instanceof NbiDomainShaperProfile)) {
            NbiDomainShaperProfile shaperProfile = (NbiDomainShaperProfile) profile;
            return shaperProfile.getDomain();
        }
        if ((profile instanceof NbiDomainShaperProfileMerged)) {
            NbiDomainShaperProfileMerged shaperProfileMerged = (NbiDomainShaperProfileMerged) profile;
            return shaperProfileMerged.getDomain();
        }
        return null;
    }
}
