/*
 * Builds the client tab with two support message areas and two comma-separated email list areas,
 * and adds email checking to validation. The two email areas are kept as fields so that validate
 * can read and rewrite them. Each load, reload or store first clears their error markers, so a
 * message from an earlier validation does not linger.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.server.SystemError;
import com.vaadin.v7.ui.TextArea;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 *  Вкладка системных настроек для клиентов 
 */
public class ClientSettings extends PropItemView implements ITabbedView, ITab {

    /**
     * Both email areas are held for validate and clearComponentErrors, while the other two areas
     * are only created and given ids.
     */
    private TextArea emailsTechSupport;
    private TextArea emailsClaims;

    public ClientSettings() {
        super(App.getInstance().getSettings(), false);

        createTextArea(Setting.MESSAGE_SUPPORT_SETTINGS.getKey(), 500)
            .setId(DomId.FIELD_SETTINGS_MESSAGE_SUPPORT_SETTINGS.getId());

        createTextArea(Setting.MESSAGE_SUPPORT_SETTINGS_DOC.getKey(), 500)
            .setId(DomId.FIELD_SETTINGS_MESSAGE_SUPPORT_SETTINGS_DOC.getId());

        emailsTechSupport = createTextArea(Setting.EMAILS_TECHNICAL_SUPPORT_OF_PROVIDER.getKey(), 500);
        emailsTechSupport.setId(DomId.FIELD_EMAILS_TECHNICAL_SUPPORT.getId());
        new Hint().note(Msg.getMessage("emails.technical.support.hint")).addTo(emailsTechSupport);

        emailsClaims = createTextArea(Setting.EMAILS_FOR_CLAIMS.getKey(), 500);
        emailsClaims.setId(DomId.FIELD_EMAILS_FOR_CLAIMS.getId());
        new Hint().note(Msg.getMessage("emails.technical.support.hint")).addTo(emailsClaims);

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_SETTINGS_SYSTEM_CLIENT;
    }
    
    @Override
    public boolean validate() {
        // Old errors are cleared first, so a field that passes now loses the marker left by an
        // earlier failure.
        clearComponentErrors();
        super.validate();
        String str = (String) emailsTechSupport.getValue();
        String emailTrimming = str.trim().replace(System.lineSeparator(), "");
        emailsTechSupport.setValue(emailTrimming);
        String[] emails = ((String) emailsTechSupport.getValue()).split(",");
        
        // Stops at the first bad address: the field is marked and validate returns false. While
        // the support field fails, the claims field is neither checked nor rewritten.
        for (String l : emails) {
            if (!Tools.checkEmail(l)) {
                emailsTechSupport.setComponentError(
                        new SystemError(Msg.getMessage("emails.technical.support.field.validation")));
                return false;
            }
        }
        
        str = (String) emailsClaims.getValue();
        emailTrimming = str.trim().replace(System.lineSeparator(), "");
        emailsClaims.setValue(emailTrimming);
        emails = ((String) emailsClaims.getValue()).split(",");
        for (String l : emails) {
            if (!Tools.checkEmail(l)) {
                emailsClaims.setComponentError(
                        new SystemError(Msg.getMessage("emails.technical.support.field.validation")));
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Package-private; passing null removes the component error marker from each email area.
     */
    void clearComponentErrors() {
        emailsTechSupport.setComponentError(null);
        emailsClaims.setComponentError(null);
    }
 
    @Override
    public void loadControls() {
        clearComponentErrors();
    }

    @Override
    public void reload() {
        clearComponentErrors();
    }

    @Override
    public void storeControls() {
        clearComponentErrors();
    }

    @Override
    public void saveLogs(String objectName, String msg) {
        EventLogStorage.getInstance()
                .addLog(CurrentUser.get(), EventObjectType.CLIENT_SETTINGS.getName(), objectName, "",
                        Action.EDIT_SYSTEM_SETTINGS.toString(), "");
    }
}
