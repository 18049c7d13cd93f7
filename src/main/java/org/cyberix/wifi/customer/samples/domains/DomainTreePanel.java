/*
 * A Vaadin tab that shows the domain tree in a DomainsTreeTable, with reload, export, add, edit
 * and delete buttons above it. Selecting a row stores the domain in selectedDomain and re-runs
 * applyRights, which enables or disables the write buttons; each click handler checks the
 * permission again before acting. Add and edit open DomainEditDialog, whose save callback
 * refreshes the table and re-selects the saved path. Delete first fetches the domain's
 * dependencies from DomainTreeDataService, lists them in a confirmation dialog, and only then
 * calls the crud. The same tree data feeds the CSV export, which lists every root followed by its
 * descendants.
 */
package org.cyberix.wifi.customer.samples.domains;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.v7.ui.Tree;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Tab with domain tree.
 */
public class DomainTreePanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter {

	// ~~ Static Data ==============================================

	private static final String VIEW_NAME = "Domains tree";

	/** The Constant COLUMNS_TBL_NAME. */
	private static final String COLUMNS_TBL_NAME = "DomainTreePanel";

	// ~~ Fields ===================================================
	private final DomainTreeCrud crud;

	/** The domains tree tbl. */
	private final DomainsTreeTable domainsTreeTbl;

	/** The user info. */
	private final UserInfo userInfo = CurrentUser.get();

	/** The selected domain. */
	private Domain selectedDomain = null;

	/** The add button. */
	private Button addButton;

	/** The edit button. */
	private Button editButton;

	/** The delete button. */
	private Button deleteButton;

	private Button exportBtn;

	// ~~ Constructors =============================================

	/**
	 * Instantiates a new domain tree panel.
	 */
	public DomainTreePanel() {
		super();
		domainsTreeTbl = new DomainsTreeTable(Msg.getMessage("view.domain.treeTable.title"), COLUMNS_TBL_NAME);

		
		this.setId(this.getTabManId().getId());
		// The crud receives this panel; reload() and the delete flow go through it.
		crud = new DomainTreeCrud(this);
		this.setSpacing(true);
		this.setMargin(true);
		this.setWidth("100%");
		this.setSizeFull();

		this.addComponent(GuiTools.createTopBar(null, getToolsPanel()));
		this.addComponent(domainsTreeTbl);
		this.setExpandRatio(domainsTreeTbl, 1.0f);
		// Every selection change re-applies rights, so the edit and delete buttons follow whether
		// a domain is selected and whether it is a root.
		domainsTreeTbl.addDomainSelectedListener(domain -> {
			selectedDomain = domain;
			applyRights();
		});
		// The intersection cast makes the lambda Serializable. Expansions that happen while the
		// static DomainsTreeTable.ignoreExpandValueChangeEvent flag is set are skipped, so they do
		// not trigger another tree update.
		domainsTreeTbl.addExpandListener((Tree.ExpandListener & Serializable) expandEvent -> {
			if (!DomainsTreeTable.ignoreExpandValueChangeEvent) {
				Object itemId = expandEvent.getItemId();
				domainsTreeTbl.updateTreeTable(itemId);
			}
		});

	}

	// ~~ Methods ==================================================

	@Override
	public TabManId getTabManId() {
		return TabManId.domainTree;
	}

	/**
	 * Gets the tools panel.
	 *
	 * @return the tools panel
	 */
	private ButtonsLayout getToolsPanel() {
		ButtonsLayout panel = new ButtonsLayout();
		Button reloadButton = LightUITools.createButton(Msg.getMessage("view.domain.actions.refresh"));
		reloadButton.setDescription(Msg.getMessage("view.domain.actions.refresh.description"));
		reloadButton.setIcon(FontAwesome.REFRESH);
		reloadButton.setId(DomId.BUTTON_RELOAD.getId());
		// Reload needs only read permission, unlike add, edit and delete, which need write
		// permission.
		reloadButton.addClickListener((Button.ClickListener & Serializable) event -> {
			System.out.println("reloadClick : "+DomainTreePanel.this.getId());
			if (!userInfo.isRead(DomainTreePanel.this.getTabManId())) {
				GuiTools.showErrorNotification(Msg.getMessage("view.domain.error.unsofficientPermissions4Operation"));
				return;
			}
			crud.reload();
		});
		panel.addComponent(reloadButton);
		exportBtn = ExportTools.createExportButton(this, TabManId.domainTree.name());
		panel.addComponent(exportBtn);
		panel.addComponent(LightUITools.createDivider(30));

		addButton = LightUITools.createButton(Msg.getMessage("view.domain.actions.add"));
		addButton.setDescription(Msg.getMessage("view.domain.actions.add.description"));
		addButton.setIcon(FontAwesome.PLUS_CIRCLE);
		addButton.setId(DomId.BUTTON_ADD.getId());
		addButton.addClickListener((Button.ClickListener & Serializable) event -> {
			if (!userInfo.isWrite(DomainTreePanel.this.getTabManId())) {
				GuiTools.showErrorNotification(Msg.getMessage("view.domain.error.unsofficientPermissions4Operation"));
				return;
			}
			showDialog(true);
		});

		panel.addComponent(addButton);

		editButton = LightUITools.createButton(Msg.getMessage("view.domain.actions.edit"));
		editButton.setDescription(Msg.getMessage("view.domain.actions.edit.description"));
		editButton.setIcon(FontAwesome.EDIT);
		editButton.setId(DomId.BUTTON_EDIT.getId());
		editButton.addClickListener((Button.ClickListener & Serializable) event -> {
			if (!userInfo.isWrite(DomainTreePanel.this.getTabManId())) {
				GuiTools.showErrorNotification(Msg.getMessage("view.domain.error.unsofficientPermissions4Operation"));
				return;
			}
			showDialog(false);
		});
		panel.addComponent(editButton);

		deleteButton = LightUITools.createButton(Msg.getMessage("view.domain.actions.delete"));
		deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);

		deleteButton.setDescription(Msg.getMessage("view.domain.actions.delete.description"));
		deleteButton.setId(DomId.BUTTON_DELETE.getId());
		deleteButton.addClickListener((Button.ClickListener & Serializable) event -> {
			if (!userInfo.isWrite(DomainTreePanel.this.getTabManId())) {
				GuiTools.showErrorNotification(Msg.getMessage("view.domain.error.unsofficientPermissions4Operation"));
				return;
			}
			tryDeleteDomain();
		});

		panel.addComponent(deleteButton);

		return panel;
	}

	/**
	 * Show dialog.
	 *
	 * @param createNew
	 *            the create new
	 */
	protected void showDialog(boolean createNew) {
		// Both modes need a selection: for add it is the parent of the new domain, for edit it is
		// the domain itself. An empty Domain counts as no selection.
		if (selectedDomain == null || selectedDomain.isEmpty()) {
			String messageKey = createNew ? "view.domain.error.makeParentDomainSelection4Add"
					: "view.domain.error.makeParentDomainSelection4Edit";
			GuiTools.showErrorNotification(Msg.getMessage(messageKey));

			return;
		}

		final DomainEditDialog dialog = new DomainEditDialog(this.crud, createNew, selectedDomain);
		try {
			// In edit mode the domain is re-read before the dialog opens. If it no longer exists,
			// the NbiObjectNotFoundException skips show() and the dialog reports the missing
			// object instead.
			if (!createNew) {
				dialog.reloadDomain();
			}

			// After a save, the tree is refreshed around the name of the domain selected when the
			// dialog opened (the parent, when adding). The saved full path then becomes the new
			// selection and is highlighted.
			dialog.setSavedListener(fullPath -> {

				domainsTreeTbl.updateTreeTableByDomain(selectedDomain.getName());
				selectedDomain = domainsTreeTbl.getDomain(fullPath);
				domainsTreeTbl.highlightDomain(fullPath);
			});

			dialog.show();
		} catch (final NbiObjectNotFoundException exc) {
			dialog.stopOpeningAndShowObjectNotFoundError();
		}
	}

	/**
	 * Try delete domain.
	 */
	private void tryDeleteDomain() {
		// Delete adds two checks to the write permission tested by the button: a domain must be
		// selected and the user must be a superuser. The deletion then runs through
		// Locker.doIfNotLocked, keyed by this tab and the selected domain.
		if (selectedDomain == null) {
			GuiTools.showErrorNotification(Msg.getMessage("view.domain.error.makeParentDomainSelection4Delete"));
			return;
		} else if (!userInfo.isSuperuser()) {
			GuiTools.showErrorNotification(Msg.getMessage("view.domain.error.onlysuperusercandelete"));
			return;
		}
		Locker.doIfNotLocked(TabManId.domainTree, this::deleteDomain, Collections.singletonList(selectedDomain));
	}

	/**
	 * Delete domain.
	 */
	protected void deleteDomain() {
		// The selection is copied into finals because the confirmation callback runs later, after
		// selectedDomain may already point to another domain.
		final Domain domainToDelete = selectedDomain;
		final String selectedDomainName = selectedDomain.getName();
		final String selectedDomainCurrentName = selectedDomain.getCurrentName();

		String dependencies;
		try {
			// The dependency lookup uses the parent of the full name plus the current name. If it
			// fails, the error is logged and shown, and no confirmation dialog opens.
			dependencies = DomainTreeDataService.getInstance()
					.getDomainDependencies(DomainTools.getParent(selectedDomainName), selectedDomainCurrentName);
		} catch (Exception e) {
			Log.FILE.error("Error", e);
			GuiTools.showException(e);
			return;
		}

		String dMessage = Msg.getMessage("view.domain.delete.confirm.message", new Object[] { selectedDomainName });

		DomainDependenciesDialog deleteDialog = new DomainDependenciesDialog(
				Msg.getMessage("view.domain.delete.confirm.deplist", new Object[] { selectedDomainName }),
				Msg.getMessage("view.domain.delete.confirm.confirmation"), dependencies, selectedDomainCurrentName,
				() -> {
					// Runs only after the user confirms. When the server delete returns true, the
					// domain is removed from the local tree, the scheduler service reloads, and
					// the parent path becomes the new selection and is highlighted.
					try {
						if (crud.deleteDomain(selectedDomainName)) {
							crud.deleteDomainLocal(domainToDelete);
							App.getInstance().getSchedulerService().reload();

							String fullPath = DomainsTreeTable.getParentsPath(selectedDomainName);
							selectedDomain = domainsTreeTbl.getDomain(fullPath);
							domainsTreeTbl.highlightDomain(fullPath);
						}
					} catch (final Exception e) {

						// On any failure, the error is logged with the domain name, and the local
						// tree and selection stay unchanged.
						GuiTools.showNotification(dMessage, Notification.Type.ERROR_MESSAGE);
						Log.L.error(() -> "Delete domain " + selectedDomainName + " error : " + e.getMessage(), e);
					}
				});

		deleteDialog.show();
	}

	/**
	 * Apply rights.
	 */
	private void applyRights() {

		final UserInfo info = CurrentUser.get();

		// The null checks cover calls made before getToolsPanel has assigned the buttons. Add
		// needs only write permission; edit also needs a selection; delete additionally needs that
		// selection not to be a root.
		if (addButton != null) {
			addButton.setEnabled(info.isWrite(getTabManId()));
		}
		if (editButton != null) {
			editButton.setEnabled(info.isWrite(getTabManId()) && selectedDomain != null);
		}
		if (deleteButton != null) {
			deleteButton.setEnabled(info.isWrite(getTabManId()) && (selectedDomain != null) && !selectedDomain.isRoot());
		}
	}

	/**
	 * Shows domain.
	 *
	 * @param domainsInfo
	 *            domainInfo
	 */
	public void showDomains(final ListInfo<Domain> domainsInfo) {
		// Replaces the table data, then re-applies rights, because the button state depends on the
		// current selection.
		domainsTreeTbl.setDomains(domainsInfo);
		domainsTreeTbl.refresh();
		applyRights();
	}

	/**
	 * Gets domains.
	 * 
	 * @return domains
	 */
	public ListInfo<Domain> getDomains() {
		return domainsTreeTbl.getDomains();
	}


	@Override
	public String getName() {
		return VIEW_NAME;
	}

	@Override
	public String getCaption() {
		return TabManId.domainTree.getLabel();
	}

	@Override
	public String getDescription() {
		return TabManId.domainTree.getDescr();
	}

	@Override
	public void storeControls() {
		domainsTreeTbl.updateDB();
	}

	@Override
	public void loadControls() {

	}

	@Override
	public void rewrite() {

		domainsTreeTbl.readDB();
		// Export is enabled only when the table holds at least one item.
		exportBtn.setEnabled(domainsTreeTbl.getItemIds().size() != 0);
		domainsTreeTbl.readDB();
	}

	@Override
	public void reload() {
		crud.reload();
	}

	@Override
	public StringBuilder getCsvReport() throws CyberixException {
		// The header holds the full path, description and domain type column titles, joined with
		// ';'. Each row then ends every field with ';' and is followed by a newline.
		StringBuilder sb = new StringBuilder(500);
		Collection<String> fields = new ArrayList<String>();
		fields.add(domainsTreeTbl.getFullpathColTitle());
		fields.add(domainsTreeTbl.getdescrColTitle());
		fields.add(domainsTreeTbl.getDomainTypeColTitle());

		sb.append(StringTools.createCsvHeader(fields, ';'));
		sb.append('\n');

		ArrayList<Domain> result = new ArrayList<Domain>();
		Collection<Domain> allDomains = domainsTreeTbl.getDomains().getItems();
		// Rows go in depth-first pre-order, starting from each domain whose parent is null.
		// Example: root A with children B and C, where B has child D, gives the rows A, B, D, C.
		for (Domain domain : allDomains) {
			if (domain.getParent() == null) {
				result.add(domain);
				fillSortedList(domain.getChildren(), result);
			}
		}

		for (Domain l : result) {
			if (fields.contains(domainsTreeTbl.getFullpathColTitle())) {
				sb.append(l.getName());
				sb.append(';');
			}
			if (fields.contains(domainsTreeTbl.getdescrColTitle())) {
				sb.append(l.getDescription() != null ? l.getDescription() : "");
				sb.append(';');
			}

			if (fields.contains(domainsTreeTbl.getDomainTypeColTitle())) {
				// The type comes from the domain_type param; a missing value is written as an
				// empty field.
				sb.append(StringUtils.defaultString(l.getParams().get(DomainProperty.domain_type.name())));
				sb.append(';');
			}

			sb.append('\n');
		}

		return sb;

	}

	/**
	 * Appends each child and then its whole subtree, in the order the children collection returns
	 * them. A null or empty collection ends that branch.
	 */
	private void fillSortedList(Collection<Domain> children, ArrayList<Domain> result) {
		if (children == null || children.isEmpty()) {
			return;
		}

		for (Domain child : children) {
			result.add(child);
			fillSortedList(child.getChildren(), result);
		}

	}

	public DomainsTreeTable getDomainsTreeTbl() {
		return domainsTreeTbl;
	}

	@Override
	public DomId getDomId() {
		return DomId.TAB_SETTINGS_DOMAINS_TREE;
	}

}
