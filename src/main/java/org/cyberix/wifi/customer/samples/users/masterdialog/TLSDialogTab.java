/*
 * Builds a user-dialog tab with two views that take turns: an info view showing the user's name,
 * whether a TLS client certificate exists, and create and download buttons, and a create view that
 * asks for a validity period. Opening the tab runs the listener from getListener, which calls
 * refreshCertData. That call stores the user, shows the info view, sets the button states from the
 * certificate path and write permission, and points the download button at a new stream resource.
 * Confirming the create view validates the period, asks DataUserService to create the certificate,
 * reloads the user and refreshes the same data.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.server.DownloadStream;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.certificate.CertificateValidityPeriodValidator;
import org.cyberix.wifi.customer.tools.GuiTools;

@SuppressWarnings("serial")
public class TLSDialogTab implements UserMasterDialogTab, WritePermissionCheck
{
	private final Layout tabContent;
	private final VerticalLayout infoLayout;
	private final VerticalLayout createCertLayout;
	private final Label userName;
	private final Label createDate;
	private final Button createButton;
	private final Button downloadButton;
	private final FileDownloader downloader;
	private final TextField certValidityPeriod;
	/**
	 * Set by refreshCertData each time the tab opens, and replaced by reloadUser after a
	 * certificate is created; it is null before the first open.
	 */
	private User currentUser;

	public static final String ID = "tls";
	private final TabManId ownerTabId;

	public TLSDialogTab(final CloseDialogHandler closeHandler, final TabManId ownerTabId)
	{
		this.ownerTabId = ownerTabId;
		tabContent = new VerticalLayout();
		tabContent.setId(ID);

		infoLayout = new VerticalLayout();

		final HorizontalLayout horizontalLayout = new HorizontalLayout();
		horizontalLayout.setMargin(new MarginInfo(true, false));
		horizontalLayout.setSpacing(true);
		final var labelsLayout = new VerticalLayout();
		userName = new Label();
		labelsLayout.addComponent(userName);
		createDate = new Label();
		labelsLayout.addComponent(createDate);
		labelsLayout.setMargin(true);
		final var panel = new Panel();
		panel.setContent(labelsLayout);
		panel.addStyleName("well");
		horizontalLayout.addComponent(panel);
		final GridLayout buttonsLayout = new GridLayout(1, 3);
		createButton = new Button(Msg.getMessage("user.certificate.dialog.create"));
		createButton.setWidth(100, Sizeable.Unit.PERCENTAGE);
		createButton.setIcon(FontAwesome.CERTIFICATE);
		createButton.addClickListener(event -> switchToCreateCertView());
		buttonsLayout.addComponent(createButton, 0, 0);
		buttonsLayout.addComponent(LightUITools.createHeightDivider(3), 0, 1);
		downloadButton = new Button(Msg.getMessage("user.certificate.dialog.download"));
		downloadButton.setIcon(FontAwesome.DOWNLOAD);
		buttonsLayout.addComponent(downloadButton, 0, 2);
		horizontalLayout.addComponent(buttonsLayout);
		infoLayout.addComponent(horizontalLayout);
		final var closeButton = new Button(Msg.getMessage("user.certificate.dialog.close"));
		closeButton.setIcon(FontAwesome.BAN);
		closeButton.addClickListener(event -> closeHandler.closeDialog());
		infoLayout.addComponent(closeButton);
		infoLayout.setComponentAlignment(closeButton, Alignment.BOTTOM_CENTER);

		createCertLayout = new VerticalLayout();
		createCertLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
		final var createCertHeader = new Label(Msg.getMessage("user.certificate.dialog.caption.create"));
		createCertHeader.addStyleName("bold");
		createCertLayout.addComponent(createCertHeader);
		certValidityPeriod = new TextField(Msg.getMessage("user.certificate.dialog.caption.validityPeriod") + " : ");
		// Default text for the period field; the OK handler parses it only after the validator has
		// accepted it.
		certValidityPeriod.setValue(String.valueOf(3650));
		certValidityPeriod.addValidator(new CertificateValidityPeriodValidator());
		createCertLayout.addComponent(certValidityPeriod);
		createCertLayout.addComponent(LightUITools.createHeightDivider(1));
		final var createCertLayoutButtons = new HorizontalLayout();
		final Button createCertOkButton = new Button(Msg.getMessage("user.certificate.dialog.createShort"));
		createCertOkButton.setIcon(FontAwesome.CERTIFICATE);
		createCertOkButton.addClickListener(event ->
		{
			try
			{
				// A rejected period throws InvalidValueException, which the empty catch below
				// swallows, so nothing is created and the create view stays open.
				certValidityPeriod.validate();
				final Integer validityPeriod = Integer.valueOf(certValidityPeriod.getValue());
				DataUserService.get().createUserTLSCertificate(currentUser, validityPeriod);
				// Reloading before the refresh makes refreshCertData read the certificate path as
				// stored after creation, not from the object held before it.
				reloadUser();
				refreshCertData(currentUser);
				switchToInfoView();
			}
			catch (final Validator.InvalidValueException ignored)
			{
			}
			catch (final CyberixException ex)
			{
				// A failed creation only shows a notification and leaves the create view open so
				// the user can retry or cancel.
				GuiTools.showErrorNotification(Msg.getMessage("user.certificate.create.error") + " : " + ex.getMessage());
			}
		});
		final Button createCertCancelButton = new Button(Msg.getMessage("user.certificate.dialog.cancel"));
		createCertCancelButton.setIcon(FontAwesome.BAN);
		createCertCancelButton.addClickListener(event -> switchToInfoView());
		createCertLayoutButtons.addComponent(createCertOkButton);
		createCertLayoutButtons.addComponent(createCertCancelButton);
		createCertLayoutButtons.setSpacing(true);
		createCertLayout.addComponent(createCertLayoutButtons);

		tabContent.addComponent(infoLayout);
		tabContent.addComponent(createCertLayout);


		// The initial resource only throws; refreshCertData replaces it whenever the user has a
		// certificate path and disables the button otherwise. The intersection cast makes the
		// lambda Serializable so it can be kept in the session state.
		downloader = new FileDownloader(new StreamResource((StreamResource.StreamSource & Serializable) () ->
		{
			throw new IllegalStateException("No any URL assigned yet");
		}, "cert.zip"));
		downloader.extend(downloadButton);


	}

	/**
	 * Both layouts start out visible; after this call or switchToCreateCertView, exactly one of
	 * them is shown.
	 */
	private void switchToInfoView()
	{
		infoLayout.setVisible(true);
		createCertLayout.setVisible(false);
	}

	private void switchToCreateCertView()
	{
		infoLayout.setVisible(false);
		createCertLayout.setVisible(true);
	}

	@Override
	public String getTabCaption()
	{
		return Msg.getMessage("user.masterdialog.tls");
	}

	@Override
	public Component getTabContent()
	{
		return tabContent;
	}


	/**
	 * Replaces the held user with a fresh copy from WiFiUsersEditLogic, so later reads see data
	 * changed by the service.
	 */
	private void reloadUser()
	{
		currentUser = WiFiUsersEditLogic.reloadUser(currentUser);
	}

	/**
	 * Runs on every tab open and after each creation, so it must fully reset the view: visible
	 * layout, held user, field error, labels, button states and download resource.
	 */
	private void refreshCertData(final User user)
	{
		switchToInfoView();
		currentUser = user;
		// Clears a validation error left from an earlier failed attempt, so the reopened form
		// starts clean.
		certValidityPeriod.setComponentError(null);
		userName.setValue(Msg.getMessage("user.certificate.dialog.username") + " : " + user.getName() + "@" + user.getDomain());
		// A user with no certificate path gets no download. Create is enabled only
		// when the owner tab grants write permission.
		if (StringUtils.isBlank(user.getClientCrtPath()))
		{
			createDate.setValue(Msg.getMessage("user.certificate.dialog.certNotCreated"));
			downloadButton.setEnabled(false);
			createButton.setEnabled(hasWritePermission(this.ownerTabId));
		}
		else
		{
			createDate.setValue(Msg.getMessage("user.certificate.dialog.certCreated"));
			downloadButton.setEnabled(true);
			createButton.setEnabled(hasWritePermission(this.ownerTabId));
			// The timestamp is taken when the tab refreshes, not when the download is clicked; a
			// user named guest at epoch 1234 ms gives guest_1234.zip.
			final String filename = "%s_%d.zip".formatted(user.getName(), Instant.now().toEpochMilli());
			downloader.setFileDownloadResource(new StreamResource((StreamResource.StreamSource & Serializable) () ->
			{
				try
				{
					// The URL is opened only when a download is requested; an IOException while
					// opening it is logged and rethrown unchecked, because the stream source
					// cannot throw checked exceptions.
					final InputStream inputStreamFromNBI = new URL(user.getClientCrtPath()).openStream();
					// The wrapper forwards only the single-byte read, so every read, including
					// bulk reads through InputStream's default methods, is served one byte at a
					// time from the URL stream.
					return new InputStream()
					{
						@Override
						public int read() throws IOException
						{
							return inputStreamFromNBI.read();
						}
					};
				}
				catch (final IOException e)
				{
					Log.L.error("Error while proxying certificate for user '%s', URL '%s'", user.getName(), user.getClientCrtPath());
					throw new IllegalArgumentException(e);
				}
			}, filename)
			{
				@Override
				public DownloadStream getStream()
				{
					// Adds a Cache-Control header so the certificate archive is not stored by
					// caches, and sets a cache time of 1000 ms on the stream.
					final DownloadStream stream = super.getStream();
					stream.setParameter("Cache-Control", "private,no-cache,no-store");
					stream.setCacheTime(1000L);
					return stream;
				}
			});
		}
	}

	@Override
	public UserMasterDialog.TabOpenedListener getListener()
	{
		// Refreshes the tab for the given user, then lets the tab sheet take an undefined size so
		// it fits this tab's content.
		return (user, tabSheet, editMode) ->
		{
			refreshCertData(user);
			tabSheet.setSizeUndefined();
		};
	}
}
