/*
 * Shows, and when editing is allowed changes, the bandwidth shaping limits of one domain. It has
 * four fields for the domain's average and peak, up and down, plus a grid with one row of limits
 * per SSID. The constructor takes a profile that may be a plain or a merged domain profile, or
 * null when none exists. It fills the fields and grid through getters that check the profile's
 * type. In edit mode a widget adds SSID rows, buttons edit or delete the selected rows, and a
 * clear button erases the whole domain shaper after a confirmation. On OK, onClose commits any
 * open grid editor, runs validate, then builds a plain profile from the fields and rows and sends
 * it to the shaper data service.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import com.vaadin.data.Item;
import com.vaadin.data.fieldgroup.FieldGroup;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;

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
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;

/**
 * Редактирование шейпера к домену
 */
@SuppressWarnings("serial")
public class DomainShaperDialog extends LockingDialog<Domain> implements SimpleDialog.Listener {

    /* average up qos value field */
    private final ShaperEditField averageUp = new ShaperEditField();

    /* peak up qos value field */
    private final ShaperEditField peakUp = new ShaperEditField();

    /* average down qos value field */
    private final ShaperEditField averageDown = new ShaperEditField();

    /* peak down qos value field */
    private final ShaperEditField peakDown = new ShaperEditField();

    /* minimal panel width */
    private static final int MIN_WIDTH = 1300;

    /* inner ssid shaper grid */
    private SsidShaperGrid ssidShaperGrid;

    /* name of domain, which we are setting */
    private volatile String domainName;

    /**
     * Format for the captions of the temporary per-row fields built in validate, joining the SSID
     * name and the column name, so SSID "office" and peakUp give "office.Peak up, Kbps".
     */
    private static final String SSID_FRM = "%s.%s";

    /** Конструктор */
    public DomainShaperDialog(final String caption, final Domain domain, Object p, boolean editing, boolean merged) {
        super(caption, null, TabManId.domainTree);
        // This cached name is what onClose writes into the saved profile, while the clear button
        // reads domain.getName() directly.
        domainName = domain.getName();
        setObject(domain);
        // The merged flag chooses the grid's columns. fillSsid adds ten values per row for a
        // merged profile and six for a plain one, matching ShaperField.getValues(true) and
        // getValues(false).
        ssidShaperGrid = new SsidShaperGrid(merged);
        ssidShaperGrid.setEditorEnabled(editing);
        // In view mode the grid allows no selection, so the edit and delete handlers have no rows
        // to act on; those buttons are also left out of the panel.
        if (!editing) {
            ssidShaperGrid.setSelectionMode(Grid.SelectionMode.NONE);
        }
        final ComponentContainer content = getDialogContent();
        TextField currentOffice = new TextField(PcrfLangLabel.shapingDomain.getName());
        // With no profile, the read-only field shows a message naming this domain instead of the
        // profile's domain.
        if (p == null) {
            currentOffice.setValue(PcrfLangLabel.noShapingRuleExistsAtDomain.getName(new Object[]{domainName}));
        } else {
            currentOffice.setValue(getDomainName(p));
        }
        currentOffice.setReadOnly(true);
        currentOffice.setSizeFull();
        content.addComponent(currentOffice);
        averageUp.setEnabled(editing);
        averageUp.setCaption(SystemLangLabel.BandwidthUpAverage.getName());
        content.addComponent(averageUp);
        // Loaded values go through setValueNonZero; with no profile the field is left empty (null
        // here, "" for the other three fields).
        if (p != null) {
            averageUp.setValueNonZero(getAverageUp(p));
        } else {
            averageUp.setValue(null);
        }
        // Each limit field gets a hint giving the range 64 to 10000000 and a note; the two peak
        // fields get a second note.
        new Hint().valueRange(64, 10000000)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .addTo(averageUp);
        peakUp.setEnabled(editing);
        peakUp.setCaption(SystemLangLabel.BandwidthUpPeak.getName());
        content.addComponent(peakUp);
        if (p != null) {
            peakUp.setValueNonZero(getPeakUp(p));
        } else {
            peakUp.setValue("");
        }
        new Hint().valueRange(64, 10000000)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .note(PcrfLangLabel.PeakMoreAverage.getName())
                .addTo(peakUp);
        averageDown.setEnabled(editing);
        averageDown.setCaption(SystemLangLabel.BandwidthDownAverage.getName());
        content.addComponent(averageDown);
        if (p != null) {
            averageDown.setValueNonZero(getAverageDown(p));
        } else {
            averageDown.setValue("");
        }
        new Hint().valueRange(64, 10000000)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .addTo(averageDown);
        peakDown.setEnabled(editing);
        peakDown.setCaption(SystemLangLabel.BandwidthDownPeak.getName());
        content.addComponent(peakDown);
        if (p != null) {
            peakDown.setValueNonZero(getPeakDown(p));
        } else {
            peakDown.setValue("");
        }
        new Hint().valueRange(64, 10000000)
                .note(PcrfLangLabel.AverageAndPeakBoth.getName())
                .note(PcrfLangLabel.PeakMoreAverage.getName())
                .addTo(peakDown);
        HorizontalLayout ssidPanel = new HorizontalLayout();
        ssidPanel.setSpacing(true);
        ssidPanel.setMargin(false);
        DomainSsidWidget ssidWidget = new DomainSsidWidget(SystemLangLabel.AddSsidShaperT.getName(),
                SystemLangLabel.AddSsidShaperD.getName(),
                true,
                Msg.getMessage("view.widgets.ssiddomain.noSSIDS.noLinkedSSIDs"));
        // The loader lists the SSIDs linked to this domain; on any exception it shows the error
        // and returns null.
        ssidWidget.setSsidLoader(() -> {
            try {
                return ShaperDataService.getInstance().getSsidLinkListByDomain(domain.getName());
            } catch (Exception e) {
                GuiTools.showNotification(e);
            }
            return null;
        });
        // Adding an SSID first commits an open grid editor so its edit is not lost; if the commit
        // fails it is logged and nothing is added. Only the first selected SSID is used, and
        // isDublicate stops a second row with the same name and domain.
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
                NbiNameDomain ssid = (NbiNameDomain) select.iterator().next();
                if (isDublicate(ssid)) {
                    return;
                }
                // The new row comes from createItem with its four limit columns empty, and the
                // current selection is cleared first.
                ssidShaperGrid.deselectAll();
                ssidShaperGrid.addRow(createItem((NbiNameDomain) select.iterator().next()));
            }
        });
        if (editing) {
            ssidPanel.addComponent(ssidWidget);
        }
        Button edit = new Button(SystemLangLabel.EditSsidShaperT.getName());
        edit.addStyleName("primary");
        edit.setDescription(SystemLangLabel.EditSsidShaperD.getName());
        // Opens the inline editor on the first selected row, and only when no editor is already
        // open.
        edit.addListener((Component.Listener & Serializable) event -> {
            if (ssidShaperGrid.getSelectedRows() != null && !ssidShaperGrid.getSelectedRows().isEmpty()) {
                if (!ssidShaperGrid.isEditorActive()) {
                    ssidShaperGrid.editItem(ssidShaperGrid.getSelectedRows().iterator().next());
                }
            }
        });
        if (editing) {
            ssidPanel.addComponent(edit);
        }
        Button del = new Button(SystemLangLabel.DeleteSsidShaperT.getName());
        del.addStyleName("primary");
        del.setDescription(SystemLangLabel.DeleteSsidShaperD.getName());
        // Removes every selected row from the container, then resets the selection model so it
        // holds no ids of removed rows; nothing happens while the editor is open.
        del.addListener((Component.Listener & Serializable) event -> {
            if (ssidShaperGrid.getSelectedRows() != null && !ssidShaperGrid.getSelectedRows().isEmpty()) {
                if (!ssidShaperGrid.isEditorActive()) {
                    ssidShaperGrid.getSelectedRows().forEach(row -> ssidShaperGrid.getContainerDataSource().removeItem(row));
                    ssidShaperGrid.getSelectionModel().reset();
                }
            }
        });
        if (editing) {
            ssidPanel.addComponent(del);
        }
        content.addComponent(ssidPanel);
        // Rows are filled in once the grid is configured, before it is placed in the layout.
        fillSsid(ssidShaperGrid, p);
        content.addComponent(ssidShaperGrid);
        setMinWidth(MIN_WIDTH);
        setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        final Button clear = new Button(SystemLangLabel.ClearDomainShaperT.getName());
        clear.addStyleName("primary");
        clear.setDescription(SystemLangLabel.ClearDomainShaperD.getName());
        clear.setIcon(FontAwesome.ERASER);
        // Clearing does not go through onClose: clearDomainShaper confirms, calls the service and
        // closes the dialog itself.
        clear.addListener((Component.Listener & Serializable) event -> {
            clearDomainShaper(domain.getName());
        });
        if (editing) {
            addButton(clear);
        }
        // The dialog is its own close listener, so onClose decides whether a response closes it.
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
        // In view mode only cancel is visible, and onClose returns true for any non-OK response.
        getOkButton().setVisible(editing);
    }

    /**
     * Walks all rows and skips those whose SSID or domain value is null. A row matches only when
     * both domain and name equal the given SSID's; then it shows an error, logs it and returns
     * true. An empty grid gives false.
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
                if ((domainVal != null) && (ssid.getDomain().equals(domainVal)) && (ssid.getName().equals(ssidVal))) {
                    GuiTools.showErrorNotification(Msg.getMessage("view.domain.editShaper.error.shaperExists"));
                    Log.L.error("Shaper w/ these SSID & Domain already exists");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Six values in column order: name, domain, then null for average up, peak up, average down
     * and peak down.
     */
    private Object[] createItem(NbiNameDomain ssid) {
        return new Object[]{ssid.getName(), ssid.getDomain(), null, null, null, null};
    }

    /**
     * Picks the value by testing the two profile classes with instanceof. Anything else, null
     * included, gives null. getPeakUp, getAverageDown, getPeakDown and getDomainName work the same
     * way.
     */
    private Integer getAverageUp(Object profile) {
        if (profile instanceof NbiDomainShaperProfile) {
            return ((NbiDomainShaperProfile) profile).getAverageUp();
        }
        if (profile instanceof NbiDomainShaperProfileMerged) {
            return ((NbiDomainShaperProfileMerged) profile).getAverageUp();
        }
        return null;
    }

    private Integer getPeakUp(Object profile) {
        if (profile instanceof NbiDomainShaperProfile) {
            return ((NbiDomainShaperProfile) profile).getPeakUp();
        }
        if (profile instanceof NbiDomainShaperProfileMerged) {
            return ((NbiDomainShaperProfileMerged) profile).getPeakUp();
        }
        return null;
    }

    private Integer getAverageDown(Object profile) {
        if (profile instanceof NbiDomainShaperProfile) {
            return ((NbiDomainShaperProfile) profile).getAverageDown();
        }
        if (profile instanceof NbiDomainShaperProfileMerged) {
            return ((NbiDomainShaperProfileMerged) profile).getAverageDown();
        }
        return null;
    }

    private Integer getPeakDown(Object profile) {
        if (profile instanceof NbiDomainShaperProfile) {
            return ((NbiDomainShaperProfile) profile).getPeakDown();
        }
        if (profile instanceof NbiDomainShaperProfileMerged) {
            return ((NbiDomainShaperProfileMerged) profile).getPeakDown();
        }
        return null;
    }

    /**
     * Does nothing for a null or other profile. For a merged profile each row also carries VLAN
     * id, VLAN priority, bridge location and the switch community flag, in ShaperField order.
     */
    private void fillSsid(SsidShaperGrid grid, Object profile) {
        if (profile instanceof NbiDomainShaperProfile) {
            for (NbiSsidShaperProfile ssid : ((NbiDomainShaperProfile) profile).getSsid()) {
                grid.addRow(new Object[]{ssid.getName(), ssid.getDomain(),
                    ssid.getAverageUp(), ssid.getPeakUp(),
                    ssid.getAverageDown(), ssid.getPeakDown()});
            }
        }
        if (profile instanceof NbiDomainShaperProfileMerged) {
            for (NbiSsidShaperProfileMerged ssid : ((NbiDomainShaperProfileMerged) profile).getSsid()) {
                grid.addRow(new Object[]{ssid.getName(), ssid.getDomain(),
                    ssid.getAverageUp(), ssid.getPeakUp(),
                    ssid.getAverageDown(), ssid.getPeakDown(),
                    ssid.getVlanid(), ssid.getVlanPriority(),
                    ssid.getBridgeLocation(), ssid.isSwitchCommunity()});
            }
        }
    }

    /**
     * Валидация формы
     *
     * @return признак прохождения проверки
     */
    @Override
    public boolean validate() {
        // The base dialog's checks run first; their failure ends validation.
        if (!super.validate()) {
            return false;
        }

        try {
            // The domain pairs are checked peak first, then average, with false as the third
            // argument; the per-row checks below pass true. Any failed pair returns false.
            if (!ShaperTools.validateShaperPair(peakDown, averageDown, false)) {
                return false;
            }
            if (!ShaperTools.validateShaperPair(peakUp, averageUp, false)) {
                return false;
            }
            // For each row, throwaway ShaperEditFields are built from the stored values so the
            // same pair check runs on grid data. Their captions name the SSID and column.
            if (ssidShaperGrid.getContainerDataSource().size() > 0) {
                for (Object id : ssidShaperGrid.getContainerDataSource().getItemIds()) {
                    Item item = ssidShaperGrid.getContainerDataSource().getItem(id);
                    // toString throws if a row has no SSID value; the exception lands in the catch
                    // below, which makes validate return false.
                    String ssid = item.getItemProperty(ShaperField.ssid.name()).getValue().toString();
                    Object averageUp = item.getItemProperty(ShaperField.averageUp.name()).getValue();
                    Object peakUp = item.getItemProperty(ShaperField.peakUp.name()).getValue();
                    final ShaperEditField pu = new ShaperEditField();
                    // Grid values are cast straight to Integer; a null cell stays null.
                    pu.setValueNonZero(peakUp != null?(Integer) peakUp:null);
                    pu.setCaption(String.format(SSID_FRM, ssid, ShaperField.peakUp.getName()));
                    final ShaperEditField au = new ShaperEditField();
                    au.setValueNonZero(averageUp != null?(Integer) averageUp:null);
                    au.setCaption(String.format(SSID_FRM, ssid, ShaperField.averageUp.getName()));
                    ShaperTools.validateShaperPair(pu, au, true);
                    Object averageDown = item.getItemProperty(ShaperField.averageDown.name()).getValue();
                    Object peakDown = item.getItemProperty(ShaperField.peakDown.name()).getValue();
                    final ShaperEditField pd = new ShaperEditField();
                    pd.setValueNonZero(peakDown != null?(Integer) peakDown:null);
                    pd.setCaption(String.format(SSID_FRM, ssid, ShaperField.peakDown.getName()));
                    final ShaperEditField ad = new ShaperEditField();
                    ad.setValueNonZero(averageDown != null?(Integer) averageDown:null);
                    ad.setCaption(String.format(SSID_FRM, ssid, ShaperField.averageDown.getName()));
                    ShaperTools.validateShaperPair(pd, ad, true);
                }
            }
        } catch (Exception e) {
            // Any exception from the checks is shown to the user and fails validation.
            GuiTools.showNotification(e);
            return false;
        }
        return true;
    }

    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        // Only OK does work; every other response returns true and lets the dialog close.
        if (responseType == SimpleDialog.ResponseType.OK) {
            try {
                // Commits an open grid editor so validate and the save below see its values; a
                // failed commit is logged and keeps the dialog open.
                if (ssidShaperGrid.isEditorActive()) {
                    ssidShaperGrid.saveEditor();
                }
            } catch (FieldGroup.CommitException ce) {
                Log.L.error("Error on auto-save ssid shaper profile", ce);
                return false;
            }
            if (validate()) {
                // A plain NbiDomainShaperProfile is always built, even when a merged one was
                // shown; the VLAN, bridge and community columns are not copied.
                final NbiDomainShaperProfile p = new NbiDomainShaperProfile();
                p.setDomain(domainName);
                p.setAverageUp(averageUp.getIntegerValue());
                p.setPeakUp(peakUp.getIntegerValue());
                p.setAverageDown(averageDown.getIntegerValue());
                p.setPeakDown(peakDown.getIntegerValue());
                if (ssidShaperGrid.getContainerDataSource().size() > 0) {
                    for (Object id : ssidShaperGrid.getContainerDataSource().getItemIds()) {
                        Item item = ssidShaperGrid.getContainerDataSource().getItem(id);
                        NbiSsidShaperProfile ssid = new NbiSsidShaperProfile();
                        // Name and domain are converted with toString, so both must be set on
                        // every row.
                        ssid.setName(item.getItemProperty(ShaperField.ssid.name()).getValue().toString());
                        ssid.setDomain(item.getItemProperty(ShaperField.domain.name()).getValue().toString());
                        Object averageUp = item.getItemProperty(ShaperField.averageUp.name()).getValue();
                        // Only Integer values are copied; a null or other value leaves that limit
                        // unset on the SSID profile.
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
                        p.getSsid().add(ssid);
                    }
                }
                // If the service call fails, the error is shown and false keeps the dialog open
                // with the user's input.
                try {
                    ShaperDataService.getInstance().setDomainShaper(p);
                } catch (Exception e) {
                    GuiTools.showNotification(e);
                    return false;
                }
            } else {
                // Failed validation keeps the dialog open.
                return false;
            }
        }
        return true;
    }

    private void clearDomainShaper(final String domain) {
        // Asks for confirmation first. On confirm it clears the domain's shaper through the
        // service and closes this dialog; on failure it shows the error and the dialog stays open.
        GuiTools.showConfirmDialog(
                Msg.getMessage("view.authnas.delete.confirm.title"),
                SystemLangLabel.ClearDomainShaperQ.getName(new Object[]{domain}),
                SystemLangLabel.ClearDomainShaperT.getName(),
                SystemLangLabel.ClearDomainShaperD.getName(),
                Msg.getMessage("view.users.button.cancel"),
                dialog -> {
                    if (dialog.isConfirmed()) {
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
     * Returns the profile's domain, or null for a null or other profile.
     */
    private String getDomainName(Object profile) {
        if (profile instanceof NbiDomainShaperProfile) {
            return ((NbiDomainShaperProfile) profile).getDomain();
        }
        if (profile instanceof NbiDomainShaperProfileMerged) {
            return ((NbiDomainShaperProfileMerged) profile).getDomain();
        }
        return null;
    }
}
