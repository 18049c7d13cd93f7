/*
 * License tab whose content is rebuilt on every reload. The constructor only sets the id, size and
 * style. reload clears the panel, then fills a centered 600px form with the application's Passport
 * data. A failure during the rebuild is logged and shown as a notification.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.FormLayout;
import com.vaadin.v7.ui.VerticalLayout;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.Passport;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.vaadin.viritin.label.MLabel;

public class LicensePanel extends VerticalLayout
    implements
    ITabbedView,
    ITab {
    public static final String VIEW_NAME = "License";
    public static final String ID = "Cyberix-Tab-Help-License";

    //region Constructors
    public LicensePanel() {
        this.setId(ID);

        this.setSizeFull();
        this.setStyleName("about-view");
    }
    //endregion

    //region ITab members
    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.license.name");
    }

    @Override
    public void reload() {
        try {
            // Clearing first makes repeated reloads replace the form instead of stacking copies.
            this.removeAllComponents();

            FormLayout form = new FormLayout();
            form.getStateType();
            form.setMargin(true);
            form.setStyleName("light");
            form.setWidth(600, Sizeable.Unit.PIXELS);

            // The license data comes from the application singleton; if any later step throws, the
            // panel stays empty because the clear has already run.
            Passport passport = App.getInstance().getPassport();

            fillWithWifiCabLicence(passport, form);

            this.addComponent(form);
            this.setComponentAlignment(form, Alignment.MIDDLE_CENTER);
        } catch (Exception e) {
            Log.FILE.error("Error while loading licences information", e);
            GuiTools.showErrorNotification(e.getMessage());
        }
    }

    @Override
    public void loadControls() { }

    @Override
    public void rewrite() { }

    @Override
    public void storeControls() { }
    //endregion

    private void fillWithWifiCabLicence(Passport passport, FormLayout form) {
        // A header label carries only a caption, then one captioned label per passport field
        // follows in fixed order. Null values show "n/a", except company, which falls back to a
        // localized default. Dates use yyyy-MM-dd. Max users appears only when positive, so 0
        // shows "n/a" and 50 shows "50".
        MLabel header = new MLabel()
            .withCaption(Msg.getMessage("view.license.wifiCabLicenceHeader"))
            .withStyleName("header-in-form");
        form.addComponent(header);

        // Company
        form.addComponent(
            new MLabel(
                (passport.getCompanyName() != null) ?
                    passport.getCompanyName() :
                    Msg.getMessage("view.license.defaultCompany"))
                .withCaption(Msg.getMessage("view.license.company")));

        // Licence date
        form.addComponent(
            new MLabel(
                (passport.getLicenceDate() != null) ?
                    Convert.getDateAsStr(passport.getLicenceDate(), "yyyy-MM-dd") :
                    "n/a")
                .withCaption(Msg.getMessage("view.license.createDate")));

        // Etoken serial
        form.addComponent(
            new MLabel(
                (passport.getEtokenSerial() != null) ?
                    passport.getEtokenSerial() :
                    "n/a")
                .withCaption("eToken SN"));

        // Author
        form.addComponent(
            new MLabel(
                (passport.getUserName() != null) ?
                    passport.getUserName() :
                    "n/a")
                .withCaption(Msg.getMessage("view.license.author")));

        // Licence expire date
        form.addComponent(
            new MLabel(
                (passport.getExpireDate() != null) ?
                    Convert.getDateAsStr(passport.getExpireDate(), "yyyy-MM-dd") :
                    "n/a")
                .withCaption(Msg.getMessage("view.license.expireDate")));

        // Max licenced users
        form.addComponent(
            new MLabel(
                (passport.getMaxUser() > 0) ?
                    String.valueOf(passport.getMaxUser()) :
                    "n/a")
                .withCaption(Msg.getMessage("view.license.max_users")));
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_HELP_LICENSE;
    }
}
