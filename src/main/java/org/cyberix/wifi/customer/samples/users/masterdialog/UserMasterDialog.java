/*
 * Hosts a tab sheet of UserMasterDialogTab entries inside a locking dialog, each entry registered
 * with a TabOpenedListener under its content component's id. Selecting a tab calls that tab's
 * listener with the user and edit mode stored by the last show call. The public show variants all
 * go through showInternal, which stores the user and mode, makes every tab visible, then hides or
 * rearranges tabs. It then calls the selected tab's listener itself and opens the dialog. The
 * listenerEnabled flag is cleared while tabs are added, removed or rearranged, so selection events
 * during those changes do not reach the listeners.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

@SuppressWarnings("serial")
public class UserMasterDialog extends LockingDialog<User>
{
	private TabSheet tabSheet;
	private Map<String, TabOpenedListener> tabListeners;
	private User currentUser;
	private EditMode editMode;
	/**
	 * False only while tab changes or showInternal are in progress; the selection listener ignores
	 * events while it is false.
	 */
	private boolean listenerEnabled = true;

	public UserMasterDialog(final TabManId tabManId)
	{
		super("", null, tabManId);

		tabSheet = new TabSheet();
		tabSheet.setId("masterdialogtabsheet");
		tabListeners = new TreeMap<>();
		tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) (event) ->
		{
			if (listenerEnabled)
			{
				TabOpenedListener curListener = null;
				// Listeners are looked up by the selected content's id; a tab without a registered
				// listener is selected without any refresh.
				curListener = tabListeners.get(event.getTabSheet().getSelectedTab().getId());
				if (curListener != null)
				{
					curListener.tabOpened(currentUser, tabSheet, editMode);
				}
			}
		});

		// With the OK and Cancel buttons and the footer removed, closing is left to controls
		// inside the tabs.
		setMinWidth(415);
		removeCancelButton();
		removeOkButton();
		setFooterVisible(false);

		getDialogContent().addComponent(tabSheet);
	}

	public void addTab(final UserMasterDialogTab... tabs)
	{
		listenerEnabled = false;

		for (final UserMasterDialogTab tab : tabs)
		{
			tabSheet.addTab(tab.getTabContent(), tab.getTabCaption());
			// Keyed by the content id, so each tab needs a distinct id; adding a second tab with
			// the same id replaces the first tab's listener.
			tabListeners.put(tab.getTabContent().getId(), tab.getListener());
		}

		listenerEnabled = true;
	}

	public void removeTab(final UserMasterDialogTab... tabs)
	{
		listenerEnabled = false;

		for (final UserMasterDialogTab tab : tabs)
		{
			tabSheet.removeComponent(tab.getTabContent());
			tabListeners.remove(tab.getTabContent().getId());
		}

		listenerEnabled = true;
	}

	public void removeAllTabs()
	{
		listenerEnabled = false;

		tabSheet.removeAllComponents();
		tabListeners.clear();

		listenerEnabled = true;
	}

	private void hideTabsButOne(final String tabId)
	{
		final Iterator<Component> ci = tabSheet.iterator();
		while (ci.hasNext())
		{
			final Component component = ci.next();
			tabSheet.getTab(component).setVisible(component.getId().equals(tabId));
		}
	}

	private void showAllTabs()
	{
		final Iterator<Component> ci = tabSheet.iterator();
		while (ci.hasNext())
		{
			tabSheet.getTab(ci.next()).setVisible(true);
		}
	}

	private void hideTab(final String tabId)
	{
		final Iterator<Component> ci = tabSheet.iterator();
		while (ci.hasNext())
		{
			final Component component = ci.next();
			if (component.getId().equals(tabId))
			{
				tabSheet.getTab(component).setVisible(false);
			}
		}
	}

	/**
	 * Does not change the selection; it swaps the requested content into the selected tab's place
	 * with replaceComponent, and swaps the captions first so each caption stays with its own
	 * content.
	 */
	private void activateNeededTab(final String tabId)
	{
		Component needToShow = null;
		final Component selectedTab = tabSheet.getSelectedTab();
		// Nothing happens if the requested tab is already selected or no id is given.
		if (!selectedTab.getId().equals(tabId) && (tabId != null))
		{
			for (final var tab : tabSheet)
			{
				if (tab.getId().equals(tabId))
				{
					needToShow = tab;
					break;
				}
			}
		}

		if ((needToShow != null) && (needToShow != selectedTab))
		{
			final String captionBuffer = tabSheet.getTab(selectedTab).getCaption();
			tabSheet.getTab(selectedTab).setCaption(tabSheet.getTab(needToShow).getCaption());
			tabSheet.getTab(needToShow).setCaption(captionBuffer);
			tabSheet.replaceComponent(selectedTab, needToShow);
		}
	}

	public void showOnly(final String defaultTabId, final User user, final EditMode editMode)
	{
		showInternal(defaultTabId, user, true, editMode);
	}

	public void show(final String defaultTabId, final User user, final EditMode editMode)
	{
		Log.L.debug("User Master Dialog show");
		showInternal(defaultTabId, user, false, editMode);
	}

	public void showAllExcept(final String defaultTabId, final User user, final EditMode editMode, final String... exceptTabId)
	{
		showInternal(defaultTabId, user, false, editMode, exceptTabId);
	}

	private void showInternal(final String defaultTabId, final User user, final boolean isSingleTab, final EditMode editMode, final String... exceptTab)
	{
		try
		{
			listenerEnabled = false;

			currentUser = user;
			this.editMode = editMode;

			// Tabs hidden by an earlier call are shown again first, so one call's hiding does not
			// carry over into the next.
			showAllTabs();
			if (isSingleTab)
			{
				hideTabsButOne(defaultTabId);
			}
			else
			{
				if (exceptTab != null)
				{
					for (final String eTab : exceptTab)
					{
						hideTab(eTab);
					}
				}
				if (defaultTabId != null)
				{
					activateNeededTab(defaultTabId);
				}
			}

			// The selection events were muted above, so the selected tab's listener is called here
			// once, even when the selection did not change.
			final TabOpenedListener listener = tabListeners.get(tabSheet.getSelectedTab().getId());
			if (listener != null)
			{
				listener.tabOpened(currentUser, tabSheet, editMode);
			}

			setObject(user);
			show();
		}
		catch (final Exception exception)
		{
			throw exception;
		}
		finally
		{
			// Re-enabled even when showing fails, so later tab selections still reach their
			// listeners.
			listenerEnabled = true;
		}
	}

	public interface TabOpenedListener
	{
		void tabOpened(User user, TabSheet tabSheet, EditMode editMode);
	}
}
