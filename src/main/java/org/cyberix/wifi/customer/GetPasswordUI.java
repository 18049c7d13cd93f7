/*
 * Vaadin UI that shows a Wi-Fi cabinet password for the hash link put into the request by
 * GetPasswordFilter. On init it asks NBI, through the application service port wrapped by
 * DataService.action, whether a password exists for the hash. Only then does it reveal a button.
 * Clicking the button fetches the password, shows it HTML-escaped in a label and hides the button.
 * Any failure shows a hint to use password restore. Because the UI is preserved on refresh,
 * refresh re-runs init so the check happens again.
 */
package org.cyberix.wifi.customer;

import com.vaadin.annotations.PreserveOnRefresh;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.VaadinRequest;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.spring.annotation.SpringUI;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;

@SpringUI(path = "/getPassword/*")
@Theme("wificustomertheme")
@Widgetset("org.cyberix.wifi.customer.widgetset.WiFiCustomerWidgetset")
@PreserveOnRefresh
public class GetPasswordUI extends UI implements ClientConnector.DetachListener {

    /**
     * Fetched once when the UI object is built; both NBI calls in init capture this field.
     */
    private final RadiusNbiServicePortType serviceNbiPort =
        App.getInstance().getServiceNbiPort();


    @Override
    protected void init(VaadinRequest request) {
        getPage().setTitle(Msg.getMessage("GetPasswordLink.ui.title"));

        final String hashLinkAttr = (String) request.getAttribute("HASH_LINK");

        final VerticalLayout mainLayout = new VerticalLayout();
        final VerticalLayout passwordLayout = new VerticalLayout();

        final Label textField = new Label();
        textField.setHeight(32, Unit.PIXELS);
        final Label passwordField = new Label();
        passwordField.setEnabled(false);
        passwordField.setVisible(false);
        passwordField.setContentMode(ContentMode.HTML);

        // The intersection cast makes the lambda Serializable, which the listener needs to be
        // stored with the session. After any click the button hides and disables itself, whatever
        // the outcome.
        final Button button = initButton((Button.ClickListener & Serializable) e -> {
            NbiCodeResponse response = DataService.action(() -> serviceNbiPort.getWiFiCabPasswordByLink(hashLinkAttr));
            e.getButton().setVisible(false);
            e.getButton().setEnabled(false);
            // A null response or a nonzero code falls to the restore hint. DataService.action may
            // also throw instead of returning.
            if (response != null && response.getCode() == 0) {
                String password = response.getResponse();
                passwordField.setEnabled(true);
                passwordField.setVisible(true);
                // The label is in HTML mode, so the password is escaped and characters such as <
                // or & show as text instead of markup.
                passwordField.setValue("<html><i><b><u>" + StringEscapeUtils.escapeHtml4(password) + "</u></b></i></html>");
                textField.setValue(Msg.getMessage("GetPasswordLink.your.password"));
            } else {
                Log.L.error(() -> "Password not found by hash: " + hashLinkAttr + ". Response:" + response);
                textField.setValue(Msg.getMessage("GetPasswordLink.use.restore.password"));
            }
        });

        // This check runs on every init and refresh. The button becomes usable only when it
        // returns code 0.
        NbiResponse checkResponse = DataService.action(() -> serviceNbiPort.hasWiFiCabPasswordByLink(hashLinkAttr));
        if (checkResponse == null) {
            Log.L.error("Null NBI response while check password by hash:" + hashLinkAttr);
            textField.setValue(Msg.getMessage("GetPasswordLink.use.restore.password"));
        } else if (checkResponse.getCode() != 0) {
            textField.setValue(Msg.getMessage("GetPasswordLink.use.restore.password"));
        } else {
            //Password found by hash
            button.setVisible(true);
            button.setEnabled(true);
            textField.setValue(Msg.getMessage("GetPasswordLink.your.password.description"));
        }
        passwordLayout.addComponent(textField);
        passwordLayout.setComponentAlignment(textField, Alignment.MIDDLE_CENTER);
        passwordLayout.addComponent(passwordField);
        passwordLayout.setComponentAlignment(passwordField, Alignment.MIDDLE_CENTER);
        passwordLayout.setSpacing(false);
        mainLayout.addComponent(passwordLayout);
        mainLayout.setComponentAlignment(passwordLayout, Alignment.MIDDLE_CENTER);
        mainLayout.addComponent(button);
        mainLayout.setComponentAlignment(button, Alignment.MIDDLE_CENTER);
        mainLayout.setSpacing(false);
        setContent(mainLayout);
    }

    /**
     * The button starts hidden and disabled and is revealed only by a successful check.
     * Disable-on-click stops repeat clicks while the password request is handled.
     */
    private Button initButton(Button.ClickListener clickListener) {
        Button button = new Button();
        button.setCaption(Msg.getMessage("GetPasswordLink.your.password.button.text"));
        button.setDescription(Msg.getMessage("GetPasswordLink.your.password.button.text"));
        button.setDisableOnClick(true);
        button.addClickListener(clickListener);
        button.setHeight(32, Unit.PIXELS);
        button.setEnabled(false);
        button.setVisible(false);
        return button;
    }

    @Override
    public void detach(DetachEvent event) {

    }

    /**
     * With PreserveOnRefresh the same UI instance is kept. Calling init rebuilds the content and
     * re-checks the hash from the new request's attribute.
     */
    @Override
    protected void refresh(VaadinRequest request) {
        init(request);
    }
}
