/*
 * Builds and drives a Vaadin edit form for tariff attributes: common widgets sit in one vertical
 * layout, followed by a nested layout of numbered scenario panels built from the attribute
 * templates whose names contain "${1}". createEditPanel must run first, because it loads the
 * templates into tariffAttrs, and both panel creation and the empty-attribute fill read that map.
 * Stored values come in through setValueFromObjectToGui. It divides seconds and bytes down to
 * display units and merges the per-host attributes into one comma-joined field per scenario.
 * createAttrList sends them back out by collecting visible widget values and splitting each host
 * list into one attribute per host. Checkbox changes arrive in valueChange, which shows or hides
 * attribute groups and adds, removes and renumbers scenario panels. scenarioOldCount keeps the
 * number of scenarios that were loaded, so addEmptyScenarioAttrs can emit empty values for the
 * ones the user removed.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Layout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.TariffAttributeWidget;

/**
 * Registered as the value-change listener of the portal-only and Cisco checkbox widgets in
 * createEditPanel. It is also passed to every scenario state-flag widget through setAction, so one
 * valueChange method serves all three kinds of checkbox and tells them apart by id.
 */
public class TariffPortalManager implements Property.ValueChangeListener
{
    /**
     * Keyed by attribute name, for example "Cyberix-State-On-${1}". It is null until createEditPanel
     * runs.
     */
    private Map<String, NbiTariffAttr> tariffAttrs = null;

    /**
     * Holds only the common widgets, which have no "${1}" in their name. Scenario widgets live
     * solely inside the panels of scenariousPanel, so getWidgetByName and fillCommonAttr never see
     * them.
     */
    private final Collection<TariffAttributeWidget> widgets       = new ArrayList<>();
    /**
     * Outer layout returned by createEditPanel. It holds the common widgets in template order and
     * then scenariousPanel as its last child.
     */
    private final AbstractOrderedLayout             editPanel;
    /**
     * One child per scenario, each a VerticalLayout from createScenarioPanel. The child at
     * position i is scenario i + 1, and rewriteScenarious keeps widget numbers matching these
     * positions after a removal.
     */
    private final AbstractOrderedLayout             scenariousPanel;
    /**
     * Number of scenarios loaded from the stored tariff, not counting the last panel.
     * clearScenarioAttrs resets it to 0, and addEmptyScenarioAttrs compares it with the current
     * panel count.
     */
    private int scenarioOldCount = 0;

    /**
     * Only the two empty layouts are created here; widgets and scenario panels are added later by
     * createEditPanel.
     */
    public TariffPortalManager()
    {
        editPanel = new VerticalLayout();
        editPanel.setWidth("100%");

        scenariousPanel = new VerticalLayout();
        scenariousPanel.setWidth("100%");
    }

    public String getCreateTariffTitle()
    {
        return Msg.getMessage("view.tariff.bras.create.title");
    }

    /**
     * The tariff name is passed as the single argument of the message pattern.
     */
    public String getEditTariffTitle(String tariffName)
    {
        return Msg.getMessage("view.tariff.portal.edit.title", new Object[]{tariffName});
    }

    /**
     * Resets every common widget to empty, enabled and visible, and rebuilds the scenarios down to
     * a single first panel. It then replays the portal-only and Cisco flags so the listener
     * restores group visibility for their current values.
     */
    public void clearEditDialog()
    {
        TariffAttributeWidget portalOnlyWidget = null;
        TariffAttributeWidget ciscoAttrsWidget = null;
		for (TariffAttributeWidget w : widgets) {
			w.clear();
			w.setEnabled(true);
			w.setVisible(true);

			if (w.getId().equals("Cyberix-Tariff-Portal-Only")) {
				portalOnlyWidget = w;
			} else if (w.getId().equals("Cisco-Attributes")) {
				ciscoAttrsWidget = w;
			}
		}
        clearScenarioAttrs();

        // Setting the opposite value first makes the second call a real change. valueChange
        // therefore runs with the current value and re-applies the group visibility that the reset
        // above just overrode. For example, a stored "true" is set to "false" and then back to
        // "true".
        if (portalOnlyWidget != null)
        {
            boolean b = Convert.getBoolean(portalOnlyWidget.getValue(), false);
            Log.L.debug("portalOnlyWidget. value - str = %s; b = %b", portalOnlyWidget.getValue(), b);
            portalOnlyWidget.setValue(Boolean.toString(!b));
            portalOnlyWidget.setValue(Boolean.toString(b));
        }

        if (ciscoAttrsWidget != null)
        {
            boolean b = Convert.getBoolean(ciscoAttrsWidget.getValue(), false);
            Log.L.debug("ciscoAttrsWidget. value - str = %s; b = %b", ciscoAttrsWidget.getValue(), b);
			ciscoAttrsWidget.setValue(Boolean.toString(!b));
            ciscoAttrsWidget.setValue(Boolean.toString(b));
        }
    }

	/**
	 * Prepares the form for editing: the creation date is made read-only, old validation error
	 * markers are removed, and the scenarios are cut back to one panel. It has to run before
	 * setValueFromObjectToGui, because clearScenarioAttrs would otherwise discard the panels that
	 * loading creates.
	 */
	public void initEditDialog() {
		TariffAttributeWidget widget = getWidgetByName("Cyberix-User-Create-Date");
		if (widget != null) {
			widget.setEnabled(false);
		}
		for (TariffAttributeWidget w : widgets) {
			w.setComponentError(null);
		}

		clearScenarioAttrs();
	}

	/**
	 * Turns a stored value into the unit the form displays, using integer division. Time limits go
	 * from seconds to whole minutes, so "150" becomes "2". Traffic limits and any Bandwidth-Max
	 * value are divided by 1024, so "3072" becomes "3". Every other attribute is returned
	 * unchanged. changeMbAndMinute performs the reverse multiplication.
	 */
	private String changeBytesAndSeconds(NbiAttr attr) {
		Log.L.debug("changeBytesAndSecunde tariff attr = " + DumpTools.printNbiAttr(attr));
		// The startsWith checks also catch numbered scenario variants such as
		// Cyberix-State-Session-Timeout-2, while the equals checks cover the common attributes.
		if (attr.getName().equals("Session-Timeout")
				|| attr.getName().equals("Cyberix-Work-Time-Limit")
				|| attr.getName().startsWith("Cyberix-State-Session-Timeout")
				|| attr.getName().startsWith("Cyberix-State-Work-Time-Limit")
				|| attr.getName().startsWith("Cyberix-State-Away-Time")) {

			String str = attr.getValue();
			int ic = Convert.getInt(str, 60) / 60;
			Log.L.debug("changeBytesAndSecunde tariff attr (sec) = %s; old value = %s; new value = %s",
					attr.getName(), str, Integer.toString(ic));
			return Integer.toString(ic);
		} else if ((attr.getName().equals("Cyberix-Traffic-Limit")) || (attr.getName().startsWith("Cyberix-State-Traffic-Limit"))) {
			String str = attr.getValue();
			long ll = Convert.getLong(str, 1024L) / 1024L;
			Log.L.debug("changeBytesAndSecunde tariff attr (bytes) = %s; old value = %s; new value = %s",
					attr.getName(), str, Long.toString(ll));
			return Long.toString(ll);
		} else if (attr.getName().contains("Bandwidth-Max")) {
			String str = attr.getValue();
			long ll = Convert.getLong(str, 1024L) / 1024L;
			Log.L.debug("changeBytesAndSecunde tariff attr (kbps) = %s; old value = %s; new value = %s",
					attr.getName(), str, Long.toString(ll));
			return Long.toString(ll);
		}
		return attr.getValue();
	}

    /**
     * Prefix match over the common widgets only. It returns the first widget in list order whose
     * id starts with name, so a name that is a prefix of several ids picks the earliest one. A
     * widget with a null id is skipped.
     */
    private TariffAttributeWidget getWidgetByName(String name)
    {
        for (TariffAttributeWidget w : widgets)
        {
            if (w.getId() != null && w.getId().startsWith(name))
            {
                return w;
            }
        }
        return null;
    }

	/**
	 * For each stored attribute, a common widget is looked up first and then a scenario widget.
	 * When a scenario attribute has no panel yet, one more panel is appended and the lookup is
	 * repeated. The value is converted by changeBytesAndSeconds before it is shown. Host
	 * attributes are collected separately and written as one joined value per scenario. Scenarios
	 * whose URL and host list are both empty get their redirect group hidden.
	 */
	public void setValueFromObjectToGui(Tariff tariff) {
		// Maps a zero-based scenario number to a map from zero-based host number to host value. It
		// is filled inside the attribute loop and written to the hosts widgets after it.
		HashMap<Integer, HashMap<Integer, String>> cyberixStatePermittedIpAll = new HashMap<>();
		
		for (NbiAttr attr : tariff.getAttributes()) {
			String id = attr.getName();

			Log.L.debug("tariff attr = %s", DumpTools.printNbiAttr(attr));
			TariffAttributeWidget widget = getWidgetByName(id);

			// Host lists are stored one host per attribute, named
			// "Cyberix-State-Permitted-Ip<host>-<scenario>". For "Cyberix-State-Permitted-Ip2-3", the
			// text after the last dash gives scenario 3 and the text between "Ip" and that dash
			// gives host 2. It is filed under key 2, host key 1, because both maps are zero-based.
			if (id.startsWith("Cyberix-State-Permitted-Ip")) {
					int indexDash = id.lastIndexOf("-");
					int indexScenario = Integer.parseInt(id.substring(indexDash + 1));

					int indexIp = id.indexOf("Ip");
					int idHost = Integer.parseInt(id.substring(indexIp + 2, indexDash));

					HashMap<Integer, String> cyberixStatePermittedIpByHost;
					if (!cyberixStatePermittedIpAll.containsKey(indexScenario - 1)) {
						cyberixStatePermittedIpByHost = new HashMap<>();
					} else {
						cyberixStatePermittedIpByHost = cyberixStatePermittedIpAll.get(indexScenario - 1);
					}
					cyberixStatePermittedIpByHost.put(idHost - 1, attr.getValue());
					cyberixStatePermittedIpAll.put(indexScenario - 1, cyberixStatePermittedIpByHost);

					// Only host 1 of each scenario goes on to the widget lookup below, which still
					// creates a missing scenario panel for it. Later hosts are only collected in
					// the map.
					if (idHost != 1) continue;
				}

			if (widget == null)
            { // скорее всего это атрибут с {1}
                // The attribute is not common, so the scenario panels are searched. If the
                // attribute belongs to a scenario with no panel yet, one panel numbered one past
                // the current count is appended and searched again.
                widget = getWidgetByIdFromScenarios(id);
                if (widget == null)
                {
                    // если сценариев нет - создаем
                    AbstractOrderedLayout scPanel = createScenarioPanel(scenariousPanel.getComponentCount() + 1);
                    scenariousPanel.addComponent(scPanel);
                    widget = getWidgetByIdFromScenarios(id);
                }
            }

            // Host attributes are excluded here because the joined value is written after the
            // loop. A host 1 attribute, like an attribute with no widget at all, therefore ends in
            // the info log branch.
            if ((widget != null) && !(attr.getName().startsWith("Cyberix-State-Permitted-Ip"))) {
                String value = changeBytesAndSeconds(attr);
                widget.setValue(value);
                Log.L.debug("tariff widget = %s ; %s", widget, String.valueOf(widget.getValue()));
            } else
            {
                Log.L.info("Cannot find widget for tariff attribute = %s", DumpTools.printNbiAttr(attr));
            }
        }

        // The last panel is not counted. For example, three panels after loading give
        // scenarioOldCount 2.
        this.scenarioOldCount = scenariousPanel.getComponentCount() - 1;
		
		// Each collected scenario's hosts are joined with commas into the hosts widget of the
		// panel at that zero-based position. Hosts "a" and "b" of scenario 2 go into the panel at
		// position 1.
		for (Map.Entry<Integer, HashMap<Integer, String>> entry : cyberixStatePermittedIpAll.entrySet()) {
			AbstractOrderedLayout scPanel = (AbstractOrderedLayout) scenariousPanel.getComponent(entry.getKey());
			TariffAttributeWidget widget = getWidgetById(scPanel, "Cyberix-State-Permitted-Ip");

			// The widget is cleared before the joined value is set, so no earlier content remains.
			widget.clear();
			widget.setValue(String.join(",", entry.getValue().values()));
		}

        // The loop below looks at each loaded panel's external URL, session-before-redirect and
        // hosts widgets and at its redirect checkbox. When both the URL and the hosts are empty,
        // those widgets are hidden and redirect is unticked.
        Boolean isEmptyExternalURL = null;
        Boolean isEmptyHosts = null;
        TariffAttributeWidget externalUrlWidget = null;
		TariffAttributeWidget startSessionBeforeRedirectWidget = null;
		TariffAttributeWidget workTimeLimitWidget = null;
		CheckBox redirect = null;

		// Only the first scenarioOldCount panels are scanned, which are the ones filled from the
		// stored tariff.
		for (int ii = 0; ii < scenarioOldCount; ii++) {
			AbstractOrderedLayout scPanel = (AbstractOrderedLayout) scenariousPanel.getComponent(ii);
			for (int i = 0, ic = scPanel.getComponentCount(); i < ic; i++) {
				Component component = scPanel.getComponent(i);
				if (component instanceof TariffAttributeWidget) {
					TariffAttributeWidget widget = (TariffAttributeWidget) component;
					if (widget.getAttrName().startsWith("Cyberix-State-External-Url")) {
						isEmptyExternalURL = widget.getValue().toString().isEmpty();
						externalUrlWidget = widget;
					}
					else if (widget.getAttrName().startsWith("Cyberix-State-Start-Session-Before-Redirect")) {
						startSessionBeforeRedirectWidget = widget;
					}
					else if (widget.getAttrName().startsWith("Cyberix-State-Permitted-Ip")) {
						isEmptyHosts = widget.getValue().toString().isEmpty();
						workTimeLimitWidget = widget;
					}
				} else if (component instanceof CheckBox) {
					redirect = (CheckBox) component;
				}
			}

			if (isEmptyExternalURL && isEmptyHosts) {
				externalUrlWidget.setVisible(false);
				startSessionBeforeRedirectWidget.setVisible(false);
				workTimeLimitWidget.setVisible(false);
				// Unticking the checkbox also runs that panel's redirect listener from
				// createScenarioPanel, which clears the URL and hosts widgets and sets the session
				// checkbox to false.
				redirect.setValue(false);
			}
		}
	}

    /**
     * Searches the panels in order and returns the first widget whose id starts with id. It
     * returns null for a null id or when no panel has a match.
     */
    private TariffAttributeWidget getWidgetByIdFromScenarios(String id)
    {
		TariffAttributeWidget result = null;
        if (id != null)
        {
            for(int ii = 0; ii < scenariousPanel.getComponentCount(); ii++)
            {
                AbstractOrderedLayout scPanel = (AbstractOrderedLayout) scenariousPanel.getComponent(ii);
                result = getWidgetById(scPanel, id);
                if (result != null)
                {
                    return result;
                }
            }
            return result;
        } else
        {
            return result;
        }
    }

    /**
     * Each widget appends its own messages to the shared builder. Common widgets are checked
     * first, then every widget of every scenario panel, whether visible or not and including the
     * last panel.
     */
    public void validateEditDialog(StringBuilder validateError)
    {
        for (TariffAttributeWidget widget : widgets)
        {
            widget.validate(validateError);
        }

        // сценарии
        for(int ii = 0; ii < scenariousPanel.getComponentCount(); ii++)
        {
            AbstractOrderedLayout scPanel = (AbstractOrderedLayout) scenariousPanel.getComponent(ii);
            for(int i = 0, ic = scPanel.getComponentCount(); i < ic; i++)
            {
                Component component = scPanel.getComponent(i);
                if (component instanceof TariffAttributeWidget)
                {
                    TariffAttributeWidget widget = (TariffAttributeWidget) component;
                    widget.validate(validateError);
                }
            }
        }
    }

    /**
     * Loads the attribute templates and builds the common widgets followed by one scenario panel.
     * When loading fails, an empty map is used, and the form then holds only scenario 1 with its
     * separator. It must run before any other method here that reads tariffAttrs.
     */
    public Layout createEditPanel()
    {
        // tariffs attributes
        try
        {
            this.tariffAttrs = TariffDataService.getInstance().loadTariffAttrs();
        } catch (CyberixException e)
        {
            Log.L.info("Exception on load tariffs: " + e);
            tariffAttrs = new HashMap<>();
        }
        Log.L.debug("tariffs attr list = " + DumpTools.printNbiTariffAttrList(tariffAttrs.values()));

        // common properties
        widgets.clear();

        if (tariffAttrs != null)
        {
            for (NbiTariffAttr attr : tariffAttrs.values())
            {
                Log.L.debug("tariff attr = " + DumpTools.printNbiTariffAttr(attr));
                // Templates without "${1}" become common widgets. Templates with it are
                // per-scenario and are built for each panel by createScenarioPanel.
                if (!attr.getName().contains("${1}"))
                {
                    TariffAttributeWidget widget = new TariffAttributeWidget(attr);
                    // Only these two checkboxes report their changes to valueChange; the other
                    // common widgets have no listener here.
                    if (attr.getName().equals("Cyberix-Tariff-Portal-Only"))
                    {
                        Log.L.debug("add listener to attr: " + DumpTools.printNbiTariffAttr(attr));
                        widget.addValueChangeListener(this);
                    }
                    if (attr.getName().equals("Cisco-Attributes"))
                    {
                        Log.L.debug("add listener to attr: " + DumpTools.printNbiTariffAttr(attr));
                        widget.addValueChangeListener(this);
                    }

                    widgets.add(widget);
                    editPanel.addComponent(widget);
                }
            }
        }

        // отдельные cценарии

        // добавим 1 по-умолчанию
        AbstractOrderedLayout scPanel = createScenarioPanel(1);
        scenariousPanel.addComponent(scPanel);
        editPanel.addComponent(scenariousPanel);

        // Makes the first scenario show as selected, with its flag and, when it is reached before
        // the flag, its redirect checkbox visible and ticked.
        this.selectScenario(scPanel, true);

        return editPanel;
    }

	/**
	 * This stops at the first Cyberix-State-On widget, and components after it are left untouched.
	 * Setting the checkbox fires the redirect listener of that panel.
	 */
	private void selectScenario(AbstractOrderedLayout scPanel, boolean selectScenario) {
        for (int i = 0, ic = scPanel.getComponentCount(); i < ic; i++)
        {
            Component component = scPanel.getComponent(i);
            if (component instanceof TariffAttributeWidget)
            {
                TariffAttributeWidget widget = (TariffAttributeWidget) component;
                if (widget.getName().startsWith("Cyberix-State-On"))
                {
                    widget.setVisible(selectScenario);
                    break;
                }
            } else if (component instanceof CheckBox)
            {
                component.setVisible(selectScenario);
                CheckBox checkBox = (CheckBox) component;
                // Ticking the checkbox fires this panel's redirect listener, which shows the URL,
                // session and hosts widgets.
                checkBox.setValue(selectScenario);
            }
        }
    }

    /**
     * Everything except the Cyberix-State-On flag follows the selection, so an unchecked scenario
     * still shows its flag for re-enabling.
     */
    private void changeScenario(AbstractOrderedLayout scPanel, boolean selectScenario)
    {
        for (int i = 0, ic = scPanel.getComponentCount(); i < ic; i++)
        {
            Component component = scPanel.getComponent(i);
            if (component instanceof TariffAttributeWidget)
            {
                TariffAttributeWidget widget = (TariffAttributeWidget) component;
                Log.L.debug("changeScenario: selectScenario = %b; widget = %s", selectScenario, widget);
                if (!widget.getName().startsWith("Cyberix-State-On"))
                {
                    widget.setVisible(selectScenario);
                }
            } else if (component instanceof CheckBox)
            {
                component.setVisible(selectScenario);
                CheckBox checkBox = (CheckBox) component;
                // The checkbox change runs the redirect listener, so unchecking a scenario also
                // clears its URL and hosts and resets the session checkbox.
                checkBox.setValue(selectScenario);
            }
        }
    }

    /**
     * index is the one-based number of the scenario whose flag changed, or -1 to skip that step.
     * Unchecking hides the panel and then removes it, so later panels shift down by one position.
     * If the flag of the now-last panel is ticked, a new panel numbered count + 1 is appended.
     * Finally every scenario widget is renumbered from its position, so after scenario 2 of 4 is
     * removed, former scenarios 3 and 4 become 2 and 3.
     */
    private void rewriteScenarious(int index, boolean select)
    {
        Log.L.debug("rewriteScenarious: index = %d; select = %lastScenarioSelect", index, select);

        if (index > 0)
        {
            Component comp = scenariousPanel.getComponent(index - 1);
            Log.L.debug("rewriteScenarious: comp for index = %s", comp);
            if (comp instanceof AbstractOrderedLayout)
            {
                AbstractOrderedLayout panel = (AbstractOrderedLayout) comp;

                changeScenario(panel, select);

                if (!select)
                {
                    // удалить последний и удалить из сценариев, если он не последний
                    if (scenariousPanel.getComponentCount() > (index - 1))
                    {
                        Log.L.debug("rewriteScenarious: size before remove = %d", scenariousPanel.getComponentCount());
                        Log.L.debug("rewriteScenarious: removeComponent = %s", comp);
                        scenariousPanel.removeComponent(comp);
                        Log.L.debug("rewriteScenarious: size after remove = %d", scenariousPanel.getComponentCount());
                    }
                }
            } else
            {
                Log.L.info("Cannot find scenario for index = %d", index);
            }
        }

        // Example: ticking the flag of the last panel, number 3, appends panel 4. That panel is
        // the one whose unchecked flag the user can tick to add another scenario.
        boolean lastScenarioSelect = isLastScenarioSelect();
        Log.L.info("rewriteScenarious: isLastScenarioSelect = " + lastScenarioSelect + "; index =" + index);

        if (lastScenarioSelect)
        {
            // ic is the one-based number of the panel about to be appended.
            int ic = scenariousPanel.getComponentCount() + 1;
            // если стоит галка, а дальше панелей нет - создать новую
            Log.L.info("-- rewriteScenarious: create new scenario for new index = %d", index);
            AbstractOrderedLayout scPanel = createScenarioPanel(ic);
            scenariousPanel.addComponent(scPanel);
        }

        Log.L.debug("rewriteScenarious: reinit title");
        // перестроить описания
        for(int ii = 0; ii < scenariousPanel.getComponentCount(); ii++)
        {
            AbstractOrderedLayout scPanel = (AbstractOrderedLayout) scenariousPanel.getComponent(ii);
            for(int i = 0, ic = scPanel.getComponentCount(); i < ic; i++)
            {
                Component component = scPanel.getComponent(i);
                if (component instanceof TariffAttributeWidget)
                {
                    TariffAttributeWidget widget = (TariffAttributeWidget) component;
					// Numbers are taken from the current position, which makes names such as
					// Cyberix-State-On-3 follow panel order after removals.
					int indexScenario = ii + 1;
					widget.initByIndex(indexScenario);
                }
            }
        }
    }

    /**
     * Returns false when there are no panels, when the last one has no Cyberix-State-On widget, or
     * when its value is not a boolean.
     */
    private boolean isLastScenarioSelect()
    {
        boolean result = false;
        int ic = scenariousPanel.getComponentCount() - 1;
        if (ic < 0)
        {
            return result;
        }
        Component comp = scenariousPanel.getComponent(ic);
        Log.L.debug("isLastScenarioSelect: last component = %s", comp);
        if (comp instanceof AbstractOrderedLayout)
        {
            AbstractOrderedLayout scPanel = (AbstractOrderedLayout) comp;
            // The prefix match finds the flag whatever number suffix initByIndex has given it.
            TariffAttributeWidget widget = getWidgetById(scPanel, "Cyberix-State-On");
            Log.L.debug("isLastScenarioSelect: flag widget = %s", widget);
            if (widget != null)
            {
                Object obj = widget.getValue();
                result = Convert.getBoolean(obj, false);
            }
        }
        Log.L.debug("isLastScenarioSelect: last component value = %b", result);
        return result;
    }

    /**
     * Finds the first widget in the panel, in component order, whose id starts with widgetId. It
     * returns null when either argument is null or nothing matches.
     */
    private TariffAttributeWidget getWidgetById(AbstractOrderedLayout scPanel, String widgetId)
    {
        if (scPanel != null && widgetId != null)
        {
			// Host attribute names carry host and scenario numbers, while each panel has one hosts
			// widget. Cutting the name to the prefix lets, for example,
			// "Cyberix-State-Permitted-Ip2-3" find it.
			if (widgetId.startsWith("Cyberix-State-Permitted-Ip")) {
				widgetId = "Cyberix-State-Permitted-Ip";
			}

            TariffAttributeWidget result = null;
            int ic = scPanel.getComponentCount();
            for (int i = 0; i < ic; i++)
            {
                Component component = scPanel.getComponent(i);
                if (component instanceof TariffAttributeWidget)
                {
                    TariffAttributeWidget widget = (TariffAttributeWidget) component;
                    if (widget.getId().startsWith(widgetId))
                    {
                        result = widget;
                        break;
                    }
                }
            }
            return result;
        } else
        {
            return null;
        }
    }

    /**
     * Builds the panel for one-based scenario index. A separator comes first, then a numbered
     * widget for each hotspot-group "${1}" template in map order. The external URL template
     * expands to the redirect checkbox, the session-before-redirect widget, the URL widget and the
     * hosts widget, in that order. Session and hosts templates are skipped in the loop because
     * they are placed there. Only panel 1 starts with its fields shown and redirect ticked; later
     * panels show just their unticked state flag.
     */
    private AbstractOrderedLayout createScenarioPanel(int index)
    {
        CheckBox redirect = new CheckBox(Msg.getMessage("portal.tariff.widget.redirect"));

        VerticalLayout vertPanel = new VerticalLayout();

        vertPanel.setWidth("100%");

        // разделитель
        TariffAttributeWidget widget = this.getSeparatorPropItem();
        widget.initByIndex(index);
        vertPanel.addComponent(widget);

        if (tariffAttrs != null)
        {
            for (NbiTariffAttr attr : tariffAttrs.values())
            {
                // есть группа и она "hotspot"
                if (matchesGroup(attr.getGroup(), "hotspot"))
                {
                    // есть признак {1}
                    if (attr.getName().contains("${1}"))
                    {
                        if (attr.getName().startsWith("Cyberix-State-On"))
                        {
                            // The flag comes from createStateOnWidget. Scenario 1's flag is true
                            // and disabled, so the first scenario cannot be switched off.
                            widget = createStateOnWidget(null, index);
                            widget.setVisible(true);
                        } else
                        {
                            if (attr.getName().startsWith("Cyberix-State-Start-Session-Before-Redirect"))
                            {
								continue;
							} else if (attr.getName().startsWith("Cyberix-State-Permitted-Ip")) { // создается ниже
								continue;
							} else if (attr.getName().startsWith("Cyberix-State-External-Url"))
							{
								// The redirect checkbox is visible and ticked at creation only in
								// the first panel.
								redirect.setVisible(index == 1);
								redirect.setValue(index == 1);
								vertPanel.addComponent(redirect);
								// строка "начинать сессию"
								NbiTariffAttr attrRedirect = Tools.getNbiTariffAttrByName(tariffAttrs.values(), "Cyberix-State-Start-Session-Before-Redirect");
								TariffAttributeWidget widget1 = new TariffAttributeWidget(attrRedirect);
								widget1.setVisible(index == 1);
								widget1.initByIndex(index);
								vertPanel.addComponent(widget1);
                            }

							widget = new TariffAttributeWidget(attr);
                            widget.setVisible(index == 1);
                        }
                        widget.initByIndex(index);
                        vertPanel.addComponent(widget);

						// The hosts widget is placed directly after the URL widget, sharing its
						// visibility and number.
						if (attr.getName().startsWith("Cyberix-State-External-Url")) {
							NbiTariffAttr hosts = Tools.getNbiTariffAttrByName(tariffAttrs.values(),"Cyberix-State-Permitted-Ip");
							widget = new TariffAttributeWidget(hosts);
							widget.setVisible(index == 1);
							widget.initByIndex(index);
							vertPanel.addComponent(widget);
						}
                    }
                }
            }
        }



		// Ticking redirect shows the URL, session and hosts widgets. Unticking hides them, clears
		// the URL and hosts and sets the session checkbox to false, so hidden redirect settings
		// keep no values. The intersection cast makes the lambda serializable, as Vaadin requires
		// of listeners held in a session.
		redirect.addValueChangeListener((Serializable & Property.ValueChangeListener)  event -> {

			TariffAttributeWidget tariffAttributeWidget = getWidgetById(vertPanel, "Cyberix-State-External-Url");
			tariffAttributeWidget.setVisible(redirect.getValue());
			if (!tariffAttributeWidget.isVisible()) tariffAttributeWidget.clear();

			tariffAttributeWidget = getWidgetById(vertPanel, "Cyberix-State-Start-Session-Before-Redirect");
			tariffAttributeWidget.setVisible(redirect.getValue());
			if (!tariffAttributeWidget.isVisible() && (tariffAttributeWidget.getField() instanceof CheckBox))
				((CheckBox)tariffAttributeWidget.getField()).setValue(false);

			// getWidgetById cuts any id starting with "Cyberix-State-Permitted-Ip" to that prefix,
			// so the placeholder suffix here makes no difference.
			tariffAttributeWidget = getWidgetById(vertPanel, "Cyberix-State-Permitted-Ip${1}-${2}");
			tariffAttributeWidget.setVisible(redirect.getValue());
			if (!tariffAttributeWidget.isVisible()) tariffAttributeWidget.clear();
		});

        return vertPanel;
    }

    /**
     * The attribute's group string is used as the regular expression and the fixed group name is
     * matched against it. A group "hotspot|enterprise" therefore matches both names, and a null or
     * empty group matches nothing.
     */
    private static boolean matchesGroup(String groupRegex, String groupName) {
        return groupRegex != null && !groupRegex.isEmpty() && groupName.matches(groupRegex);
    }

    /**
     * Признак стандарт/Cisco атрибут.
     * @param attr - атрибут
     * @param isOnlyAirespace - true - только аэроспейс. false - все Cisco
     * @return true - да. false - нет
     */
    public static boolean isCiscoAttribute(NbiTariffAttr attr, boolean isOnlyAirespace)
    {
		boolean isCiscoAttr = false;
		boolean isCiscoAirespace = false;

        switch (attr.getName())
        {
            case "separatorBasicCisco":
            case "Cisco-Attributes":
                isCiscoAttr = true;
                break;

            case "Airespace-Wlan-Id":
            case "Airespace-QOS-Level":
            case "Airespace-DSCP":
            case "Airespace-8021p-Tag":
            case "Airespace-Interface-Name":
            case "Airespace-ACL-Name":
            case "Airespace-Data-Bandwidth-Average-Contract":
            case "Airespace-Real-Time-Bandwidth-Average-Contract":
            case "Airespace-Data-Bandwidth-Burst-Contract":
            case "Airespace-Real-Time-Bandwidth-Burst-Contract":
            case "Airespace-Guest-Role-Name":
            case "Airespace-Data-Bandwidth-Average-Contract-Upstream":
            case "Airespace-Real-Time-Bandwidth-Average-Contract-Upstream":
            case "Airespace-Data-Bandwidth-Burst-Contract-Upstream":
            case "Airespace-Real-Time-Bandwidth-Burst-Contract-Upstream":
				isCiscoAirespace = true;
			    isCiscoAttr = true;
				break;
        }

        // Airespace names set both flags, while "separatorBasicCisco" and "Cisco-Attributes" set
        // only the general one. So "Airespace-DSCP" gives true in both modes, and
        // "Cisco-Attributes" gives true only when isOnlyAirespace is false.
        return isOnlyAirespace ? isCiscoAirespace : isCiscoAttr;
    }

    /**
     * A null tariff or one without a code counts as new, and only widgets holding a non-null value
     * are sent. For an existing tariff every eligible widget yields its result attribute, whether
     * it was changed or not. Common attributes come first, then scenario attributes with hosts
     * split per host.
     */
    public List<NbiAttr> createAttrList(Tariff tariff) throws CyberixException
    {
        Log.L.debug("Tariff for edit (old value) = %s", tariff);
        List<NbiAttr> result = new ArrayList<>();

        if (tariff == null || StringTools.isEmpty(tariff.getCode()))
        {
            fillCommonAttr(result, true);

            Log.L.debug("Tariff attr result (add) before scenarios = %s", DumpTools.printAttrList(result));
			// fillScenariosAttr returns a new list, so result must be reassigned to keep the host
			// splitting.
			result = fillScenariosAttr(result, true, tariff);
        } else
        {
            fillCommonAttr(result, false);

            Log.L.debug("Tariff attr result (edit) before scenarios = %s", DumpTools.printAttrList(result));
			result = fillScenariosAttr(result, false, tariff);
        }

        Log.L.debug("Tariff attr result = %s", DumpTools.printAttrList(result));
        return result;
    }

	/**
	 * tariff is only read when createNew is false, which createAttrList passes only for a non-null
	 * tariff with a code. Scenario widgets are numbered from their panel position before their
	 * result is taken. In edit mode, hidden redirect widgets are still sent with null value and
	 * oper.
	 */
	private List<NbiAttr> fillScenariosAttr(List<NbiAttr> result, boolean createNew, Tariff tariff) {

			// valueChange hides scenariousPanel when the portal-only flag is off, and then no
			// scenario attributes are collected.
			if (scenariousPanel.isVisible()) {
				int scCount = scenariousPanel.getComponentCount();
				for (int ii = 0; ii < scCount; ii++) {
					AbstractOrderedLayout scPanel = (AbstractOrderedLayout) scenariousPanel.getComponent(ii);
					for (int i = 0, ic = scPanel.getComponentCount(); i < ic; i++) {
						Component component = scPanel.getComponent(i);
						if (component instanceof TariffAttributeWidget) {
							TariffAttributeWidget w = (TariffAttributeWidget) component;

							NbiAttr attr = null;
							Log.L.debug("fillScenariosAttr: scenario widget = %s", w.getId());

							if (w.isVisible() && w.noneSeparator()) {
								Log.L.debug("fillScenariosAttr: ii = %d; scCount = %d", ii, scCount);

								// The Cyberix-State-On flag of the last panel is never sent.
								if ((ii == scCount - 1) && w.getId().startsWith("Cyberix-State-On")) {
									//do nothing - пустой из-за проверки при создании - edit
								} else {
									if (createNew) {
										if (w.valueNotNull()) {
											// Renumbering right before reading makes the attribute
											// name match the panel's current position even if it
											// moved.
											w.initByIndex(ii + 1);
											attr = w.getResultAttr();
										}
									} else {
										w.initByIndex(ii + 1);
										attr = w.getResultAttr();
									}

									if (attr != null) {
										result.add(attr);
										Log.L.debug("fillScenariosAttr: createNew = %b; add scenario attr = %s", createNew, DumpTools.printNbiAttr(attr));
									}
								}
							} else if (w.redirectWidget() && !w.isVisible() && !createNew) {
								w.initByIndex(ii + 1);
								attr = w.getResultAttr();
								attr.setValue(null);
								attr.setOper(null);
								result.add(attr);
							}
						}
					}
				}
			}

			List<NbiAttr> nbiAttrList = new ArrayList<>();
			for (NbiAttr item: result) {
				// The host list is split on commas with surrounding spaces removed, and each host
				// becomes its own attribute numbered from 1. The scenario number is read from
				// between "Ip" and the last dash of the item's name. An item
				// Cyberix-State-Permitted-Ip2-2 with value "a , b" yields
				// Cyberix-State-Permitted-Ip1-2 = "a" and Cyberix-State-Permitted-Ip2-2 = "b".
				if (item.getName().startsWith("Cyberix-State-Permitted-Ip")) {
					// A null or empty host list produces no attribute at all; in edit mode, the
					// stored host names are added again by the block below.
					if ((item.getValue() == null) || item.getValue().isEmpty()) continue;
					String[] hosts = item.getValue().split("\\s*,\\s*");
					int idHost = 1;
					for (String host: hosts) {
						NbiAttr attr = new NbiAttr();

						int indexDash = item.getName().lastIndexOf("-");
						int indexIp = item.getName().indexOf("Ip");
						int indexScenario = Integer.parseInt(item.getName().substring(indexIp + 2, indexDash));

						attr.setName("Cyberix-State-Permitted-Ip" + idHost + "-" + indexScenario);
						attr.setOper(item.getOper());
						attr.setValue(host);
						nbiAttrList.add(attr);
						idHost++;
					}
				} else {
					nbiAttrList.add(item);
				}
			}

			// Every host attribute of the stored tariff is appended again, using its stored name
			// and oper and the value found under that name in the new list. A name that is no
			// longer produced gets whatever Tools returns for an absent name.
			if (!createNew) {
				ArrayList<NbiAttr> oldCyberixStatePermittedIpList = new ArrayList<>();
				// Переопределяем все организации хостов, чтобы не иметь проблем с удалением
				tariff.getAttributes().forEach(l -> {
					if (l.getName().startsWith("Cyberix-State-Permitted-Ip")) oldCyberixStatePermittedIpList.add(l);
				});
				for (NbiAttr l: oldCyberixStatePermittedIpList) {
					String value = Tools.getAttrValueByName(nbiAttrList, l.getName());
					NbiAttr attr = Tools.createAttr(l.getName(), l.getOper(), value);
					nbiAttrList.add(attr);
				}
			}

			result = new ArrayList<>();
			result.addAll(nbiAttrList);

			return result;
	}

	/**
	 * Like the scenario fill, but a widget must also be writable. New tariffs take only widgets
	 * with non-null values, while edits take every visible, writable, non-separator widget.
	 */
	private void fillCommonAttr(List<NbiAttr> resultList, boolean createNew) {
		Log.L.debug("fillCommonAttr: all widgets = %s", DumpTools.printCollection(widgets));
        for (TariffAttributeWidget widget : widgets)
        {
            NbiAttr attr = null;

            Log.L.debug("fillCommonAttr: widget = %s", widget.getId());

            if (widget.isVisible() && widget.isWriteable() && widget.noneSeparator())
            {
                if (createNew)
                {
                    if (widget.valueNotNull())
                    {
                        attr = widget.getResultAttr();
                    }
                } else
                {
                    attr = widget.getResultAttr();
                }
            }

            if (attr != null)
            {
                resultList.add(attr);
                Log.L.debug("fillCommonAttr: createNew = %b; add attr = %s", createNew, DumpTools.printNbiAttr(attr));
            }
        }
        Log.L.debug("fillCommonAttr: Finish. resultList = %s", DumpTools.printCollection(resultList));
    }

	/**
	 * Edits attributes in place, turning display units back into stored ones: minutes times 60,
	 * and traffic and bandwidth times 1024. Null values are left as they are. The round trip with
	 * changeBytesAndSeconds is truncating: 150 seconds shows as 2 and is written back as 120.
	 */
	protected void changeMbAndMinute(List<NbiAttr> attrList)
	{
		for(NbiAttr attr: attrList)
		{
			Log.L.debug("changeMbAndMinute tariff attr = %s", DumpTools.printNbiAttr(attr));
			if (attr.getName().equals("Session-Timeout")
					|| attr.getName().equals("Cyberix-Work-Time-Limit")
					|| attr.getName().startsWith("Cyberix-State-Session-Timeout")
					|| attr.getName().startsWith("Cyberix-State-Work-Time-Limit")
					|| attr.getName().startsWith("Cyberix-State-Away-Time"))
			{

				String str = attr.getValue();
				if (str != null) {
					int ic = Convert.getInt(str, 1) * 60;
					attr.setValue(Integer.toString(ic));
				}

				Log.L.debug("changeMbAndMinute tariff attr (min) = %s; old value = %s; new value = %s", attr.getName(), str, attr.getValue());
			} else if ((attr.getName().equals("Cyberix-Traffic-Limit")) || (attr.getName().startsWith("Cyberix-State-Traffic-Limit")))
			{
				String str = attr.getValue();
				if (str != null) {
					long ll = Convert.getLong(str, 1L) * 1024L;
					attr.setValue(Long.toString(ll));
				}

				Log.L.debug("changeMbAndMinute tariff attr (Mb) = %s; old value = %s; new value = %s", attr.getName(), str, attr.getValue());
			} else if (attr.getName().contains("Bandwidth-Max"))
			{
				String str = attr.getValue();
				if (str != null)
				{
					// All non-digit runs are removed before parsing, so "512 kbps" becomes "512"
					// and is stored as "524288".
					str = str.replaceAll("\\D+","");
					long ll = Convert.getLong(str, 1L) * 1024L;
					attr.setValue(Long.toString(ll));
				}

				Log.L.debug("changeMbAndMinute tariff attr (kbps) = %s; old value = %s; new value = %s", attr.getName(), str, attr.getValue());
			}
		}
	}

	/**
	 * newSize leaves out the last panel. ic is how many scenarios fewer than at load time are
	 * present. Example: scenarioOldCount 4 with 2 panels gives newSize 1 and ic 3. Nothing is
	 * added when ic is zero or negative.
	 */
	public void addEmptyScenarioAttrs(List<NbiAttr> attrList)
	{
		int newSize = scenariousPanel.getComponentCount() - 1;
		int ic = scenarioOldCount - newSize;
		Log.L.debug("scenarioOldCount = %d; newSize = %d; ic = %d", scenarioOldCount, newSize, ic);
		if (ic > 0)
		{
			for (int i = 0; i < ic; i++)
			{
				// Scenario numbers newSize + 1 up to scenarioOldCount are emptied. With the
				// example above, these are scenarios 2, 3 and 4.
				addEmptyScenarioAttrs(attrList, newSize + 1 + i);
			}
		}
	}

	/**
	 * For each hotspot "${1}" template, one attribute is added under the numbered name with a null
	 * value and no oper. This covers every per-scenario field of that scenario number.
	 */
	private void addEmptyScenarioAttrs(List<NbiAttr> resultAttrList, int scenarioIndex)
	{
		if (tariffAttrs != null)
		{
			for (NbiTariffAttr attr : tariffAttrs.values())
			{
				// есть группа и она "hotspot"
				if (matchesGroup(attr.getGroup(), "hotspot"))
				{
					// есть признак {1}
					if (attr.getName().contains("${1}"))
					{
						String name = attr.getName();
						// Both placeholders take the same number, so "Cyberix-State-On-${1}" with
						// index 3 becomes "Cyberix-State-On-3".
						name = name.replace("${1}", Integer.toString(scenarioIndex));
						name = name.replace("${2}", Integer.toString(scenarioIndex));

						NbiAttr scAttr = new NbiAttr();
						scAttr.setName(name);
						scAttr.setValue(null);

						Log.L.debug("create empty scenario attr: scenarioIndex = %d; scAttr = %s", scenarioIndex, DumpTools.printNbiAttr(scAttr));
						resultAttrList.add(scAttr);
					}
				}
			}
		}
	}

    @Override
    public void valueChange(Property.ValueChangeEvent valueChangeEvent)
    {
        Log.L.debug("portal event = " + valueChangeEvent);
        Property prop = valueChangeEvent.getProperty();
        if (prop instanceof CheckBox)
        {
            CheckBox checkBox = (CheckBox) prop;
            // The cast assumes the checkbox holds a Boolean.
            boolean checkBoxValue = (Boolean) checkBox.getValue();

            Log.L.debug("checkBox ID = " + checkBox.getId());
            boolean authAction = checkBox.getId() != null && checkBox.getId().equalsIgnoreCase("Cyberix-Tariff-Portal-Only");
            boolean ciscoAction = checkBox.getId() != null && checkBox.getId().equalsIgnoreCase("Cisco-Attributes");
            String flagTitle = checkBox.getCaption();
            Log.L.debug("checkBoxValue = %b; authAction = %s; flagTitle = %s", checkBoxValue, authAction, flagTitle);
            try
            {
                // With portal-only on, the hotspot group is shown and enterprise is hidden; with
                // it off, the reverse. The bras group is always hidden and unmatched groups are
                // always shown. Cisco attributes are skipped and left to the Cisco flag. The
                // scenario panel follows the flag, and turning it on only renumbers the panels and
                // appends a new one if the last panel is ticked.
                if (authAction)
                {
                    // для авторизации
                    for (TariffAttributeWidget w : widgets)
                    {
                        NbiTariffAttr attr = w.getAttribute();
                        if (isCiscoAttribute(attr, false))
                        {
                            continue;
                        }
                        if (matchesGroup(attr.getGroup(), "hotspot"))
                        {
                            w.setVisible(checkBoxValue);
                        } else if (matchesGroup(attr.getGroup(), "enterprise"))
                        {
                            w.setVisible(!checkBoxValue);
                        } else if (matchesGroup(attr.getGroup(), "bras"))
                        {
                            w.setVisible(false);
                        } else
						{
							w.setVisible(true);
						}
                    }
                    // сценарии
                    scenariousPanel.setVisible(checkBoxValue);
                    if (checkBoxValue)
                    {
                        rewriteScenarious(-1, true);
                    }
                } else if (ciscoAction)
                {
                    for (TariffAttributeWidget w : widgets)
                    {
                        NbiTariffAttr attr = w.getAttribute();
                        if (isCiscoAttribute(attr, true))
                        {
                            // Only Airespace attributes follow this flag; the Cisco section header
                            // widgets stay as they are.
                            w.setVisible(checkBoxValue); // показываем только аэроспейс
                        }
                    }
                } else
                {
                    // сценарии: номер сценария - последнее слово в заголовке флага
                    int ic = flagTitle.lastIndexOf(' ');
                    String str = flagTitle.substring(ic + 1);
                    int index = Integer.parseInt(str);
                    rewriteScenarious(index, checkBoxValue);
                }
            } catch (Exception elExc)
            {
                GuiTools.showErrorNotification(elExc.toString());
                Log.L.info("Validation exception: " + elExc);
            }
        }
    }

    /**
     * Prepares the form for a new tariff: the creation date is hidden, the scenarios are reset to
     * one panel, and the portal-only and Cisco flags are replayed with the opposite value first.
     * This makes valueChange re-apply group visibility for their current values.
     */
    public void initAddDialog()
	{
		TariffAttributeWidget widget = getWidgetByName("Cyberix-User-Create-Date");
		if (widget != null) {
			widget.setEnabled(false);
			widget.setVisible(false);
		}

		// если предидущий МС открывали на редатирование, то удаляем все сценарии
		scenarioOldCount = 1; // всегда будет 1 отображаться
        clearScenarioAttrs();

        // если при создании не сбросить состояние авторизации, то все группы ненужные скроются
        widget = getWidgetByName("Cyberix-Tariff-Portal-Only");
        if (widget != null)
        {
			boolean b = Convert.getBoolean(widget.getValue(), false);
			if (b) {
				widget.setValue("false");
				widget.setValue("true");
			} else {
				widget.setValue("true");
				widget.setValue("false");
			}
        }
        // если переключиться на тариф, где выключен cisco, то там все свойства скроются и к другому они уже не вернут. Принудительно показываем
        TariffAttributeWidget ciscoAttrsWidget = getWidgetByName("Cisco-Attributes");
        if (ciscoAttrsWidget != null)
        {
        	// The flag widget itself is made visible before replaying it, since the replay only
        	// changes the visibility of the Airespace widgets.
        	ciscoAttrsWidget.setVisible(true);
            boolean b = Convert.getBoolean(ciscoAttrsWidget.getValue(), false);
            if (b) {
                ciscoAttrsWidget.setValue("false");
                ciscoAttrsWidget.setValue("true");
            } else {
                ciscoAttrsWidget.setValue("true");
                ciscoAttrsWidget.setValue("false");
            }
        }
    }

    /**
     * Removes every panel together with its widgets and leaves a fresh, selected scenario 1. With
     * scenarioOldCount at 0, addEmptyScenarioAttrs adds nothing until a tariff is loaded again.
     */
    private void clearScenarioAttrs()
    {
        scenariousPanel.removeAllComponents();
        // добавим 1 по-умолчанию
        AbstractOrderedLayout scPanel = createScenarioPanel(1);
        scenariousPanel.addComponent(scPanel);
        scenarioOldCount = 0; // считай нет сценариев
        selectScenario(scPanel, true);
    }

    /**
     * With a null widget, a new flag is built from the "Cyberix-State-On-${1}" template. It is
     * true and disabled for scenario 1 and false otherwise, with this manager set as its action. A
     * non-null widget is returned as it is.
     */
    private TariffAttributeWidget createStateOnWidget(TariffAttributeWidget widget, int index)
    {
        TariffAttributeWidget result;
        if (widget == null)
        {
            NbiTariffAttr attr = tariffAttrs.get("Cyberix-State-On-${1}");
            result = new TariffAttributeWidget(attr);

            if (index == 1)
            {
                result.setValue("true");
                result.setEnabled(false);
            } else
            {
                result.setValue("false");
            }

            result.setAction(this);
        } else
        {
            result = widget;
        }
        return result;
    }

    /**
     * Each call builds a new attribute object, so every panel gets its own separator. The caller
     * numbers it through initByIndex, and canWrite is false.
     */
    private TariffAttributeWidget getSeparatorPropItem()
    {
        NbiTariffAttr attr = new NbiTariffAttr();
        attr.setName("scenario_separator");
        attr.setObjType("SEPARATOR");
		attr.setLabel("{1}");
		attr.setGroup("hotspot");
        attr.setCanWrite(false);
        return new TariffAttributeWidget(attr);
    }

    /**
     * Returns the same map instance that this manager uses to build panels, not a copy.
     */
    public Map<String, NbiTariffAttr> getTariffAttrs() {
        return tariffAttrs;
    }
}
