/*
 * Builds the feedback tab on the shared settings item and stacks all controls in one vertical
 * layout. The roles and domains choosers are enabled or disabled to follow their own check boxes,
 * both when built and on every change. A test button opens a preview of the feedback window built
 * from the current unsaved field values. A reset button asks for confirmation and then drops
 * stored feedback data through a FeedbackRepository taken from the Spring context. Edits are
 * logged as system-settings edits of the feedback type, together with the passed message.
 */
package org.cyberix.wifi.customer.samples.settings.subtabs;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.proptem.DomainsChooseProperty;
import org.cyberix.wifi.customer.proptem.PropItemView;
import org.cyberix.wifi.customer.proptem.RolesChooseProperty;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.feedback.FeedbackRepository;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.feedback.FeedbackNotificationWindow;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;

public class FeedbackSettings extends PropItemView implements ITabbedView {

	/**
	 * Looked up from the Spring application context when the view is instantiated; only the reset
	 * button's confirm handler uses it.
	 */
	private FeedbackRepository feedbackManager = SpringApplicationContextProvider.getBean(FeedbackRepository.class);

	public FeedbackSettings() {
		super(App.getInstance().getSettings(), false);

		// Collects every control in a fixed order so the whole set can be added to the inherited
		// layout in one step at the end.
		VerticalLayout tabLayout =new VerticalLayout();
		tabLayout.setSpacing(true);
		tabLayout.setWidth("100%");
		
		CheckBox feedbackCheckbox = createCheckBoxItem(Msg.getMessage("feedback.settings.enable.checkbox"), Setting.FEEDBACK_ENABLED.getKey());
		feedbackCheckbox.setDescription(Msg.getMessage("feedback.settings.enable.checkbox.description"));
		feedbackCheckbox.setId("feedback-enabled-checkbox");
		
		TextField feedbackWindowHeaderTextArea = createSimpleTextItem(Msg.getMessage("feedback.settings.header.textfield"),
				Setting.FEEDBACK_GREETING_HEADER_TEXT.getKey(), 50);
		feedbackWindowHeaderTextArea.setDescription(Msg.getMessage("feedback.settings.header.textfield.description"));
		feedbackWindowHeaderTextArea.setId("feedback-window-header-textarea");
		
		TextArea feedbackTextArea = createTextArea(Setting.FEEDBACK_GREETING_TEXT.getKey(), 500);
		feedbackTextArea.setDescription(Msg.getMessage("feedback.settings.maintext.textfield.description"));
		feedbackTextArea.setId("feedback-textarea");

		TextField feedbackFormURLTextField = createSimpleTextItem(Msg.getMessage("feedback.settings.url.textfield"),
				Setting.FEEDBACK_PAGE_URL.getKey(), 255);
		feedbackFormURLTextField.setInputPrompt("http://feedback.page.com");
		feedbackFormURLTextField.setDescription(Msg.getMessage("feedback.settings.url.textfield.description"));
		feedbackFormURLTextField.setId("feedback-form-url-textfield");
		
		LongNumberField feedbackPeriodTextField = createSimpleNumberItem(Msg.getMessage("feedback.settings.period.textfield"),
				Setting.FEEDBACK_PERIOD.getKey(), 4);
		feedbackPeriodTextField.setDescription(Msg.getMessage("feedback.settings.period.textfield.description"));
		feedbackPeriodTextField.setId("feedback-period-textfield");
		
		CheckBox feedbackMandatoryCheckBox = createCheckBoxItem(Msg.getMessage("feedback.settings.mandatory.checkbox"), Setting.FEEDBACK_MANDATORY.getKey());
		feedbackMandatoryCheckBox.setDescription(Msg.getMessage("feedback.settings.mandatory.checkbox.description"));
		feedbackMandatoryCheckBox.setId("feedback-mandatory-checkbox");

        HorizontalLayout rolesLayout = new HorizontalLayout();
        rolesLayout.setMargin(false);
        rolesLayout.setSpacing(true);
        rolesLayout.setDescription(Msg.getMessage("feedback.roles.text.description"));
		CheckBox rolesChooseEnable = createCheckBoxItem(Msg.getMessage("feedback.roles.text"), Setting.FEEDBACK_ROLES_ENABLED.getKey());
		rolesChooseEnable.setId("roles-choose-enable-checkbox");
        RolesChooseProperty rolesChooseProperty = createRolesChooseProperty("", Setting.FEEDBACK_ROLES.getKey());
        // The initial enabled state is read once from the check box's current value. The listener
        // below keeps the chooser in step afterwards, so unticking the box greys out the roles
        // chooser.
        rolesChooseProperty.setEnabled((boolean) rolesChooseEnable.getValue());
		// The intersection cast makes the lambda Serializable, as a plain lambda is not. Listeners
		// stored in Vaadin components need this to be serialized with the session.
		rolesChooseEnable.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> rolesChooseProperty.setEnabled((boolean) rolesChooseEnable.getValue()));
        rolesLayout.addComponents(new Component[]{rolesChooseEnable, rolesChooseProperty});

        HorizontalLayout domainsLayout = new HorizontalLayout();
        domainsLayout.setDescription(Msg.getMessage("feedback.domains.text.description"));
        domainsLayout.setMargin(false);
        domainsLayout.setSpacing(true);
		CheckBox domainsChooseEnable =  createCheckBoxItem(Msg.getMessage("feedback.domains.text"), Setting.FEEDBACK_DOMAINS_ENABLED.getKey());
		domainsChooseEnable.setId("domains-choose-enable-button");
        DomainsChooseProperty domainsChooseProperty = createDomainsChooseProperty("", Setting.FEEDBACK_DOMAINS.getKey());
        // Same pattern as the roles chooser: the enabled state starts from the check box and
        // follows it on every change.
        domainsChooseProperty.setEnabled((boolean) domainsChooseEnable.getValue());
		domainsChooseEnable.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> domainsChooseProperty.setEnabled((boolean) domainsChooseEnable.getValue()));
		domainsLayout.addComponents(new Component[]{domainsChooseEnable, domainsChooseProperty});
        
        Button resetBtn = new Button(Msg.getMessage("feedback.resetData.button"));
        resetBtn.setDescription(Msg.getMessage("feedback.resetData.button.description"));
		resetBtn.setId("reset-data-button");
		resetBtn.setIcon(FontAwesome.TRASH);
        // Data is dropped only when the dialog reports it was confirmed; cancelling or closing
        // does nothing. A success notification follows the drop.
        resetBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            String message = Msg.getMessage("feedback.resetData.dialog.message");
            // The OK title is a fixed literal, while the cancel title comes from Msg.
            String okBtnTitle = "OK";
            String cancelBtnTitle = Msg.getMessage("view.accesslist.import.dialog.cancelButton");
            ConfirmDialog.show(getUI(), Msg.getMessage("feedback.resetData.button"), message,
                               okBtnTitle, cancelBtnTitle, dialog -> {
                if (dialog.isConfirmed()) {
                    feedbackManager.dropFeedbackData();
					GuiTools.showNotification(Msg.getMessage("feedback.resetData.notification.success"));
                }
            });
        });
        
        Button dialogTestBtn = new Button(Msg.getMessage("feedback.test.button"));
        dialogTestBtn.setDescription(Msg.getMessage("feedback.test.button.description"));
		dialogTestBtn.setId("feedback-dialog-test-button");
        dialogTestBtn.addClickListener((Button.ClickListener & Serializable) e -> {
        	// The preview uses the header, text and URL currently typed into the fields, not the
        	// saved settings, so changes can be seen before they are stored. The mandatory flag is
        	// taken from its check box in the same way.
        	FeedbackNotificationWindow notifyWindow = new FeedbackNotificationWindow(
            		(String) feedbackWindowHeaderTextArea.getValue(),
            		(String) feedbackTextArea.getValue(),
            		(String) feedbackFormURLTextField.getValue());
            notifyWindow.setTestMode(true);             
			notifyWindow.setMandatory((boolean)feedbackMandatoryCheckBox.getValue());
            // The window is added to the current UI and centered only after it has been added.
            UI.getCurrent().getUI().addWindow(notifyWindow);
            notifyWindow.center();
        });
		
		// The array order sets the on-screen order from top to bottom, with the test button placed
		// above the reset button.
		tabLayout.addComponents(new Component[]{feedbackCheckbox, feedbackWindowHeaderTextArea, feedbackTextArea,
							feedbackFormURLTextField, feedbackPeriodTextField, feedbackMandatoryCheckBox,
							rolesLayout, domainsLayout, dialogTestBtn, resetBtn});
		
		layout.addComponent(tabLayout);
	}
	
	@Override
	public String getName() {
		return null;
	}

	@Override
	public TabManId getTabManId() {
		return null;
	}

	@Override
	public DomId getDomId() {
		return DomId.TAB_SETTINGS_SYSTEM_FEEDBACK;
	}

	@Override
	public void saveLogs(String objectName, String msg) {
		// Records a system-settings edit of the feedback type for the current user, with
		// objectName as the changed object and msg as the last argument.
		EventLogStorage.getInstance()
				.addLog(CurrentUser.get(), EventObjectType.FEEDBACK_SETTINGS.getName(), objectName, "",
						Action.EDIT_SYSTEM_SETTINGS.toString(), msg);
	}

}
