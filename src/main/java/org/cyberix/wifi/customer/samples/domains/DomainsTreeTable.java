/*
 * A Vaadin tree table that shows domains as a lazily loaded hierarchy, where each domain's full
 * name is its own name followed by its parent's full path, separated by dots. Rows are created
 * from FullDomainsCached, and three maps keyed by full name link each domain to its table item,
 * its Domain object and its selection checkbox. refresh() either builds the first level or
 * re-reads every loaded domain from the cache while keeping the user's expand state, and
 * updateTreeTable adds a node's missing children when it is opened. Ticking a row's checkbox
 * unticks all the others and notifies DomainSelectedListeners, and readDB/updateDB restore and
 * store column widths and visibility in the user profile.
 */
package org.cyberix.wifi.customer.samples.domains;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TreeTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2LinkListResponse;
import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ProfileListResponse;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.domains.shaper.DomainShaperDialog;
import org.cyberix.wifi.customer.samples.domains.shaper.ShaperDataService;
import org.cyberix.wifi.customer.samples.domains.sorm2.DomainSorm2ClientDialog;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.sorm2.profile.Sorm2DataService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class DomainsTreeTable extends TreeTable {
    private final String columnsTblName;
    private ListInfo<Domain> domains = new ListInfo<>();
    private final String nameColTitle = Msg.getMessage("view.domain.treeTable.nameColumnTitle");
    private final String descrColTitle = Msg.getMessage("view.domain.treeTable.descriptionColumnTitle");
    private final String fullpathColTitle = Msg.getMessage("view.domain.treeTable.fullPathColumnTitle");
    private final String domainTypeColTitle = Msg.getMessage("view.domain.treeTable.domainTypeColumnTitle");
    private final String editShaperTitle = Msg.getMessage("view.domain.treeTable.editShaper");
    private final String mergedShaperTitle = Msg.getMessage("view.domain.treeTable.mergedShaper");
    private final String editSorm2Title = Msg.getMessage("view.domain.treeTable.editSorm2");

    private final boolean withShapers;
    private final boolean withSorm2;

    private final Map<String, String> columnTitlesMap = new HashMap<>();
    /**
     * Maps a full domain name to the item id returned by addItem(). The refresh and
     * updateTreeTable paths fill it in insertion order, and an empty map is what marks the table
     * as not yet loaded.
     */
    private final Map<String, Object> itemsMap = new LinkedHashMap<>();
    /**
     * Holds the Domain shown in each row, keyed by the same full names as itemsMap; the two maps
     * gain and lose keys together.
     */
    private final Map<String, Domain> domainsMap = new LinkedHashMap<>();
    /**
     * Holds each row's checkbox by full name, so that ticking one box can untick all the others
     * and highlightDomain can tick a box by path.
     */
    private final Map<String, CheckBox> checkBoxesMap = new HashMap<>();

    /**
     * Raised while the checkboxes are being unticked in bulk, so that their own listeners neither
     * fire a selection event nor start another round of unticking.
     */
    private boolean ignoreCheckBoxValueChangeEvent = false;
    /**
     * Static, so one flag is shared by all instances; it is set to true only around programmatic
     * setCollapsed calls, which lets listeners that read it tell those calls apart from user
     * clicks.
     */
    public static boolean ignoreExpandValueChangeEvent = false;

    private Domain rootDomain;

    DomainsTreeTable(String title, String tblName) {
        super(title);

        // Both flags are read once, so the optional shaper and SORM-2 columns exist for the
        // table's whole lifetime or not at all.
        withShapers = App.getInstance().getSettings().getBool(Setting.UI_SHOW_DOMAIN_SHAPER, false);
        withSorm2 = App.getInstance().getSettings().getBool(Setting.UI_SHOW_DOMAIN_SORM2, false);

        setId(DomId.PANEL_GRID.getId());
        columnsTblName = tblName;

        // The name column holds a CheckBox component rather than text, so that the row's label is
        // also its selection control.
        addContainerProperty(nameColTitle, CheckBox.class, null);
        addContainerProperty(descrColTitle, String.class, null);
        addContainerProperty(fullpathColTitle, String.class, null);
        addContainerProperty(domainTypeColTitle, String.class, null);

        if (withShapers) {
            addContainerProperty(editShaperTitle, Button.class, null);
            addContainerProperty(mergedShaperTitle, Button.class, null);
        }

        if (withSorm2) {
            addContainerProperty(editSorm2Title, Button.class, null);
        }

        setColumnExpandRatio(nameColTitle, 1.0f);
        setColumnExpandRatio(descrColTitle, 2.0f);
        setColumnExpandRatio(fullpathColTitle, 1.0f);

        // The English keys are the names under which readDB and updateDB store column state, so
        // stored settings do not depend on the UI language. All seven keys are added even when the
        // optional columns were not created.
        columnTitlesMap.put("Title", nameColTitle);
        columnTitlesMap.put("Description", descrColTitle);
        columnTitlesMap.put("Path", fullpathColTitle);
        columnTitlesMap.put("Domain type", domainTypeColTitle);
        columnTitlesMap.put("Edit shaper", editShaperTitle);
        columnTitlesMap.put("Merged shaper", mergedShaperTitle);
        columnTitlesMap.put("Edit SORM-2", editSorm2Title);

        setColumnCollapsingAllowed(true);

        setWidth("100%");
        setHeight("100%");

        setImmediate(true);
        setSelectable(true);

        // Clicking anywhere in a row ticks its checkbox, which runs the checkbox listener and so
        // unticks the other rows and fires the selection event.
        addItemClickListener((ItemClickEvent.ItemClickListener) (ItemClickEvent event) -> {
            final CheckBox cb = (CheckBox) getContainerProperty(event.getItemId(), nameColTitle).getValue();
            cb.setValue(true);
        });

        if (withShapers) {
            setColumnWidth(editShaperTitle, 60);
            setColumnWidth(mergedShaperTitle, 60);
        }

        if (withSorm2) {
            setColumnWidth(editSorm2Title, 60);
        }

        // The name column is kept visible because it carries the selection checkboxes.
        setColumnCollapsible(nameColTitle, false);
    }

    public void setDomains(ListInfo<Domain> domains) {
        // A null argument is ignored, so getDomains never returns null.
        if (domains == null) {
            return;
        }

        this.domains = domains;
    }

    public ListInfo<Domain> getDomains() {
        return domains;
    }

    public void refresh() {
        // On the first load, only the cache roots and the children of the first domain are added;
        // deeper levels are added later through updateTreeTable. If there are no roots, nothing is
        // added and the next call again counts as a first load.
        if (isFirstTableLoad()) {
            final Collection<Domain> domainsRoots = FullDomainsCached.get().getRoots();

            if (domainsRoots.isEmpty()) {
                return;
            }

            addAllDomainsInTable(domainsRoots);

            rootDomain = FullDomainsCached.get().getFirstDomain(null);
            if (rootDomain == null) {
                return;
            }

            addAllDomainsInTable(rootDomain.getChildren());

            // The expander flags must be set before setParent calls, and all nodes must exist
            // before the hierarchy is linked.
            assignSignHavingChildren();

            buildHierarchyBetweenNodes();

            expandDomainRoot();
        } else {
            //save previous state
            Map<String, Boolean> itemsMapPreviousState = new HashMap<>();
            // Records the collapsed flag of each loaded node by full name before the reload, so
            // that expandTreeUserState can restore it afterwards.
            itemsMap.forEach((key, value) -> {
                final Object node = itemsMap.get(key);
                final Boolean previousState = isCollapsed(node);
                itemsMapPreviousState.put(key, previousState);
            });

            // load new data
            refreshFromCache();

            // set previous state
            assignSignHavingChildren();

            buildHierarchyBetweenNodes();

            expandTreeUserState(itemsMapPreviousState);
        }
    }

    /**
     * refresh domains from cache
     */
    private void refreshFromCache() {
        final List<Domain> newDomains = new ArrayList<>();
        final List<String> removeDomains = new ArrayList<>();

        // Domains that have vanished from the cache are only collected here and removed after the
        // loop, because removing keys from domainsMap while iterating its keySet would throw
        // ConcurrentModificationException. Children are added only under expanded nodes, which
        // keeps collapsed branches unloaded.
        for (String key : domainsMap.keySet()) {
            final Domain domain = FullDomainsCached.get().getDomain(key);
            if (domain == null) {
                removeDomains.add(key);
                continue;
            }
            updateTableView(domain);
            if (!isCollapsed(itemsMap.get(key))) {
                for (Domain child : domain.getChildren()) {
                    if (domainsMap.get(child.getName()) == null) {
                        newDomains.add(child);
                    }
                }
            }
        }
        // Each removal also drops all descendants of the removed domain, and the new children are
        // appended after the loop for the same iteration reason.
        removeDomains.forEach(d -> this.removeDomainFromTable(d));
        addAllDomainsInTable(newDomains);
    }

    /**
     * Rewrites the mutable columns of an existing row in place and keeps its item id. The name and
     * path cells are left as they are because the full name is the row's key. Shaper and SORM-2
     * buttons are rebuilt so that their click handlers capture the fresh Domain object.
     */
    private void updateTableView(Domain domain) {
        final String name = domain.getName();
        final Object domainIndex = itemsMap.get(name);
        if (domainIndex == null) {
            return;
        }

        getContainerProperty(domainIndex, descrColTitle).setValue(domain.getDescription());
        getContainerProperty(domainIndex, domainTypeColTitle).setValue(domain.getParams().get(DomainProperty.domain_type.name()));

        if (withShapers) {
            getContainerProperty(domainIndex, editShaperTitle).setValue(getEditShaperB(domain));
            getContainerProperty(domainIndex, mergedShaperTitle).setValue(getMergedShaperB(domain));
        }

        if (withSorm2) {
            getContainerProperty(domainIndex, editSorm2Title).setValue(getEditSorm2B(domain));
        }

        itemsMap.put(name, domainIndex);
        domainsMap.put(name, domain);
    }

    /**
     * Проверяет первая ли это загрузка дерева
     *
     * @return true - если таблица ещё не отображалась
     */
    private boolean isFirstTableLoad() {
        return itemsMap.entrySet().isEmpty();
    }

    /**
     * Строит связи таблицы, привязывая id детей к id родителей
     */
    private void buildHierarchyBetweenNodes() {
        // Roots have an empty parent path, which has no item in itemsMap, so they are skipped and
        // stay top-level. Every loaded node is relinked on each call, and a child whose parent is
        // not loaded stays at the top level.
        domainsMap.keySet().forEach(currDomain -> {
            final Object currId = itemsMap.get(currDomain);
            final String parentsPath = getParentsPath(currDomain);
            final Object parentIdObj = itemsMap.get(parentsPath);
            if (parentIdObj == null) {
                return;
            }
            setParent(currId, parentIdObj);
        });
    }

    /**
     * Установка стилей иконок нод, которые имеют детей
     */
    private void assignSignHavingChildren() {
        // Asks the cache rather than the table, so a node whose children are not loaded yet still
        // shows an expander.
        itemsMap.forEach((key, value) -> {
            final boolean isHaveChildren = FullDomainsCached.get().checkHaveChildren(key);
            setChildrenAllowed(value, isHaveChildren);
        });
    }

    /**
     * Expand domain root branch
     */
    private void expandDomainRoot() {
        // Assumes the root domain's row was added by the first addAllDomainsInTable call in
        // refresh().
        final Object rootNode = itemsMap.get(rootDomain.getName());
        ignoreExpandValueChangeEvent = true;
        setCollapsed(rootNode, false);
        ignoreExpandValueChangeEvent = false;
    }


    /**
     * Expand previous user state
     */
    private void expandTreeUserState(Map<String, Boolean> itemsMapPreviousState) {
        // Keys whose domain was removed during the reload have no node and are skipped.
        if (itemsMapPreviousState == null || itemsMapPreviousState.isEmpty()) {
            return;
        }

        itemsMapPreviousState.forEach((key, value) -> {
            final Object node = itemsMap.get(key);
            if (node != null) {
                ignoreExpandValueChangeEvent = true;
                setCollapsed(node, value);
                ignoreExpandValueChangeEvent = false;
            }
        });
    }

    private void removeDomainFromTable(final String removeDomainName) {
        if (StringTools.isEmpty(removeDomainName)) {
            return;
        }

        final Map<String, Object> removeItemsMap = new HashMap<>();

        // the domain itself and all its descendants
        itemsMap.forEach((key, value) -> {
            // A descendant's full name ends with the removed name after a dot, because each child
            // puts its own name in front of its parent's path. For example, removing "b.c" also
            // matches "a.b.c".
            if (key.equals(removeDomainName) || key.endsWith("." + removeDomainName)) {
                removeItemsMap.put(key, value);
            }
        });

        // Matches are collected first so that itemsMap is not changed while it is being iterated;
        // every row is then cleared from all three maps and from the container.
        removeItemsMap.forEach((key, value) -> {
            itemsMap.remove(key);
            removeItem(value);
            domainsMap.remove(key);
            checkBoxesMap.remove(key);
        });
    }

    /**
     * добавление ноды в таблицу с базовыми данными
     *
     * @param domainsColl коллекция доменов
     */
    private void addAllDomainsInTable(final Collection<Domain> domainsColl) {
        if (domainsColl == null) {
            return;
        }

        // Each domain gets a new item id and a checkbox labelled with its own name. The full name
        // goes into the path column and is the key in all three maps, so adding a name that is
        // already present would overwrite its map entries while leaving the old table item in
        // place.
        domainsColl.forEach((currDomain) -> {
            final Object node = addItem();
            final String name = currDomain.getName();
            final String ownName = getOwnName(name);
            final CheckBox checkBox = new CheckBox(ownName);
            checkBox.setId(ownName + "-" + "domain");

            checkBox.addValueChangeListener(e -> {
                if (!ignoreCheckBoxValueChangeEvent) {
                    // Unticking the current box sends null to listeners. Ticking a box sends its
                    // Domain, looked up by full name at event time so that updateTableView's
                    // replacement objects are used.
                    fireDomainSelected(((boolean) e.getProperty().getValue()) ? domainsMap.get(name) : null);
                    ignoreCheckBoxValueChangeEvent = true;
                    checkBoxesMap.values().stream().filter(cb -> cb != checkBox).forEach(cb -> cb.setValue(false));
                    ignoreCheckBoxValueChangeEvent = false;
                    select(node);
                }
            });
            getContainerProperty(node, nameColTitle).setValue(checkBox);
            getContainerProperty(node, descrColTitle).setValue(currDomain.getDescription());
            getContainerProperty(node, fullpathColTitle).setValue(name);
            getContainerProperty(node, domainTypeColTitle).setValue(currDomain.getParams().get(DomainProperty.domain_type.name()));
            if (withShapers) {
                getContainerProperty(node, editShaperTitle).setValue(getEditShaperB(currDomain));
                getContainerProperty(node, mergedShaperTitle).setValue(getMergedShaperB(currDomain));
            }

            if (withSorm2) {
                getContainerProperty(node, editSorm2Title).setValue(getEditSorm2B(currDomain));
            }

            itemsMap.put(name, node);
            domainsMap.put(name, currDomain);
            checkBoxesMap.put(name, checkBox);
        });
    }

    public void updateTreeTable(final Object itemId) {
        if (itemId == null) {
            return;
        }

        // Looks up the full name by item id with a linear scan. If the id is unknown the name is
        // null, domainsMap returns null for it, and only the selection happens.
        final String selectedDomainName = itemsMap.entrySet().stream().filter(entry -> itemId.equals(entry.getValue()))
                .findFirst()
                .map(v -> v.getKey())
                .orElse(null);

        updateTreeTable(selectedDomainName, itemId);
    }

    public void updateTreeTableByDomain(final String domainName) {
        if (domainName == null || domainName.isEmpty()) {
            return;
        }

        final Object itemId = itemsMap.get(domainName);
        updateTreeTable(domainName, itemId);
    }

    /**
     * Проверяет дочерние домены выделенного домена и добавляет отсутствующие
     *
     * @param domainName имя домена
     * @param itemId     идентификатор ноды домена
     */
    private void updateTreeTable(final String domainName, final Object itemId) {
        // The item is selected even when no domain matches it.
        select(itemId);

        final Domain domain = domainsMap.get(domainName);
        if (domain == null) {
            return;
        }

        final Collection<Domain> domainsAdd = domain.getChildren();
        // Only children that have no row yet are added, so opening the same node again is a no-op
        // once all its children are loaded.
        final Collection<Domain> newDomains = domainsAdd.stream()
                .filter(domain1 -> !itemsMap.containsKey(domain1.getName()))
                .collect(Collectors.toList());
        if (newDomains.isEmpty()) {
            return;
        }

        addAllDomainsInTable(newDomains);

        assignSignHavingChildren();

        buildHierarchyBetweenNodes();
    }

    /**
     * @param fullPath имя домена
     * @return собственное имя (part1.part2 - will be part1)
     */
    public static String getOwnName(String fullPath) {
        // Null or empty input gives an empty string. For example, "a.b.c" gives "a" and "solo"
        // gives "solo".
        if (StringTools.isEmpty(fullPath)) {
            return "";
        }

        if (!fullPath.contains(".")) {
            return fullPath;
        }

        return fullPath.substring(0, fullPath.indexOf('.'));
    }

    /**
     * To get parent path (part1.part2.part3 -> part2.part3 parent path)
     */
    public static String getParentsPath(String fullPath) {
        // Removes the own name and the dot after it: "a.b.c" gives "b.c", while a name without a
        // dot, or an empty name, gives "".
        final String ownName = getOwnName(fullPath);
        if (ownName.equals(fullPath)) {
            return "";
        }

        return fullPath.substring(ownName.length() + 1);
    }

    /**
     * To get full path from own name and parent path
     */
    public static String getFullPath(String ownName, String parentPath) {
        // Inverse of the two methods above: ("a", "b.c") gives "a.b.c", an empty own name gives
        // just the parent path, and two empty parts give "".
        final StringBuilder sb = new StringBuilder();
        if (!StringTools.isEmpty(ownName)) {
            sb.append(ownName);
            if (!StringTools.isEmpty(parentPath)) {
                sb.append(".").append(parentPath);
            }
        } else if (!StringTools.isEmpty(parentPath)) {
            sb.append(parentPath);
        }

        return sb.toString();
    }

    public Domain getDomain(final String fullName) {
        return domainsMap.get(fullName);
    }

    @FunctionalInterface
    public interface DomainSelectedListener {
        void domainSelected(Domain domain);
    }

    private List<DomainSelectedListener> domainSelectedListeners = new ArrayList<>();

    public void addDomainSelectedListener(DomainSelectedListener listener) {
        domainSelectedListeners.add(listener);
    }

    public void removeDomainSelectedListener(DomainSelectedListener listener) {
        domainSelectedListeners.remove(listener);
    }

    private void fireDomainSelected(Domain domain) {
        // Listeners are called in the order they were added, and the argument may be null when the
        // selection is cleared.
        domainSelectedListeners.forEach(l -> l.domainSelected(domain));
    }

    /**
     * чтение состояния столбцов для таблицы
     */
    public void readDB() {
        try {
            final Map<String, Integer> columnsWidth = UserProfileStorage.getInstance().getColumnWidthStatusList(columnsTblName);
            final Map<String, Boolean> columnsVisibility = UserProfileStorage.getInstance().getColumnViewStatusList(columnsTblName);

            // When no visibility settings are stored, every column that has a stored width is
            // shown.
            boolean showAllColumns = columnsVisibility.isEmpty();

            Log.L.info("Columns width list from Profile = %s", columnsWidth);

            // Only columns that have a stored width are processed, so visibility saved for a
            // column without a width is ignored.
            for (final Map.Entry<String, Integer> entry : columnsWidth.entrySet()) {
                final String column = entry.getKey();
                final int width = entry.getValue();
                // The non-short-circuit OR still computes the lookup, but the result is true
                // whenever showAllColumns is true. Columns missing from the visibility map default
                // to visible.
                final boolean visible = showAllColumns | columnsVisibility.getOrDefault(column, true);

                try {
                    final String localizedColumnTitle = columnTitlesMap.get(column);

                    // Skips stored keys that are not in columnTitlesMap, and skips the optional
                    // columns when they were not created in this table.
                    if (StringTools.isEmpty(localizedColumnTitle)) {
                        continue;
                    }

                    if (editSorm2Title.equals(localizedColumnTitle) && !withSorm2) {
                        continue;
                    }

                    if ((editShaperTitle.equals(localizedColumnTitle) || mergedShaperTitle.equals(localizedColumnTitle)) && !withShapers) {
                        continue;
                    }

                    setColumnWidth(localizedColumnTitle, width);
                    setColumnCollapsed(localizedColumnTitle, !visible);

                    Log.L.info("-- columnId = %s; width = %d; visible = %b\n", column, width, visible);
                } catch (Exception e) {
                    Log.L.info("Set column width error for '" + columnsTblName
                            + "' panel. column = " + column, e);
                }
            }
        } catch (Exception e) {
            Log.L.error("error.", e);
        }
    }

    /**
     * сохранение состояния столбцов для таблицы
     */
    public void updateDB() {
        // Declared outside the loop so that the error log can name the column that was being
        // handled when the exception was thrown.
        String columnTitle = "";
        for (final Map.Entry<String, String> entry : columnTitlesMap.entrySet()) {
            try {
                columnTitle = entry.getValue();
                int width = getColumnWidth(columnTitle);
                boolean collapsed = isColumnCollapsed(columnTitle);
                // Width and visibility are stored under the English key, so readDB can map them
                // back to whatever localized title is current.
                UserProfileStorage.getInstance().setColumnWidth(columnsTblName, entry.getKey(), width);
                UserProfileStorage.getInstance().setColumnViewStatus(columnsTblName, entry.getKey(), !collapsed);

                Log.L.debug("Update column : title [%s], width [%s], visible [%s]",
                        columnTitle, width, !collapsed);
            } catch (Exception e) {
                Log.L.error("error. column = " + columnTitle, e);
            }
        }
    }

    /**
     * Помечает (выделяет заданный домен)
     *
     * @param name имя домена
     */
    public void highlightDomain(final String name) {
        Object domain = itemsMap.get(name);
        if (domain == null) {
            return;
        }

        // For "a.b.c", rootName is "c" and path is "a.b."; the stack gets "a" then "b". Popping
        // builds "b.c", which is expanded, and then "a.b.c", which is selected and ticked. A name
        // without a dot leaves the stack empty, so nothing is selected.
        final String rootName = name.substring(name.lastIndexOf('.') + 1);
        String path = name.substring(0, name.length() - rootName.length());
        final StringTokenizer tokens = new StringTokenizer(path, ".");
        final Stack<String> subPaths = new Stack<>();

        while (tokens.hasMoreTokens()) {
            subPaths.push(tokens.nextToken());
        }

        path = rootName;
        while (!subPaths.empty()) {
            path = subPaths.pop() + "." + path;
            domain = itemsMap.get(path);
            // Stops as soon as an ancestor on the path has no row, so only ancestors that are
            // already loaded get expanded.
            if (domain == null) {
                return;
            }

            if (subPaths.empty()) {
                select(domain);
                final CheckBox cb = checkBoxesMap.get(path);
                // Ticking the box runs its listener, which unticks every other row and fires the
                // selection event.
                cb.setValue(true);
                return;
            } else {
                setCollapsed(domain, false);
            }
        }
    }


    public String getNameColTitle() {
        return nameColTitle;
    }

    public String getdescrColTitle() {
        return descrColTitle;
    }

    public String getFullpathColTitle() {
        return fullpathColTitle;
    }

    public String getDomainTypeColTitle() {
        return domainTypeColTitle;
    }

    /**
     * Returns the live map, so changes made by the caller alter which columns readDB and updateDB
     * handle.
     */
    public Map<String, String> getTitlesMap() {
        return columnTitlesMap;
    }

    private Button getEditShaperB(final Domain currDomain) {
        final Button editShaper = new Button();
        editShaper.setIcon(FontAwesome.CUBE);
        editShaper.setDescription(SystemLangLabel.EditDomainShapersD.getName());
        editShaper.setStyleName("link");

        // A null or empty domain gets a button with no click handler, so clicking it does nothing.
        if (currDomain == null || currDomain.isEmpty()) {
            return editShaper;
        }

        editShaper.addClickListener((Button.ClickListener) (Button.ClickEvent event) -> {
            try {
                // Whether the dialog allows edits depends on the current user's write right on the
                // domain tree tab.
                DomainShaperDialog dialog = new DomainShaperDialog(SystemLangLabel.DomainShaperTitle.getName(currDomain.getName())
                        , currDomain
                        , ShaperDataService.getInstance().getDomainShaper(currDomain.getName())
                        , CurrentUser.get().isWrite(TabManId.domainTree)
                        , false);

                dialog.setWidth("1000px");

                dialog.show();

            } catch (CyberixException e) {
                GuiTools.showNotification(e);
            }
        });
        return editShaper;
    }

    private Button getMergedShaperB(final Domain currDomain) {
        final Button mergedShaper = new Button();
        mergedShaper.setIcon(FontAwesome.CUBES);
        mergedShaper.setDescription(SystemLangLabel.MergedDomainShapersD.getName());
        mergedShaper.setStyleName("link");

        if (currDomain == null || currDomain.isEmpty()) {
            return mergedShaper;
        }

        mergedShaper.addClickListener((Button.ClickListener) (Button.ClickEvent event) -> {
            try {
                // The merged shaper is always opened with editing off, and the last flag true is
                // what differs from the edit-shaper dialog.
                DomainShaperDialog dialog = new DomainShaperDialog(SystemLangLabel.MergedDomainShaperTitle.getName(currDomain.getName())
                        , currDomain
                        , ShaperDataService.getInstance().getDomainShaperMerged(currDomain.getName())
                        , false
                        , true);

                dialog.setWidth("1000px");

                dialog.show();

            } catch (CyberixException e) {
                GuiTools.showNotification(e);
            }
        });
        return mergedShaper;
    }

    private Button getEditSorm2B(final Domain currDomain) {
        final Button editSorm2 = new Button();
        editSorm2.setIcon(FontAwesome.CAMERA_RETRO);
        editSorm2.setStyleName("link");
        editSorm2.setDescription(SystemLangLabel.EditSorm2T.getName());

        if (currDomain == null || currDomain.isEmpty()) {
            Log.L.error("Domain not found");
            return editSorm2;
        }

        editSorm2.addClickListener((Button.ClickListener) (Button.ClickEvent event) -> {
            try {
                // Both lookups run on every click, so the dialog shows current data. Any
                // CyberixException from them, or from the dialog, is shown as a notification.
                NbiSorm2ProfileListResponse pp = Sorm2DataService.getInstance().getProfiles();

                NbiSorm2LinkListResponse lp = Sorm2DataService.getInstance().getDomainLink(currDomain.getName());

                // Without any SORM-2 profile there is nothing to link, so only a notice is shown
                // and no dialog opens.
                if (pp == null || pp.getProfiles().isEmpty()) {
                    GuiTools.showNotification(SystemLangLabel.NoSorm2ProfileFound.getName());
                    return;
                }

                // The dialog is titled as an add when the domain has no links yet, and as an edit
                // otherwise.
                final String title = (lp == null || lp.getLinks().isEmpty()) ? SystemLangLabel.AddSorm2T.getName() : SystemLangLabel.EditSorm2T.getName();

                final DomainSorm2ClientDialog dialog
                        = new DomainSorm2ClientDialog(title, currDomain, lp, pp, CurrentUser.get().isWrite(TabManId.sorm2Profile));

                dialog.show();
            } catch (CyberixException e) {
                GuiTools.showNotification(e);
            }
        });
        return editSorm2;
    }
}
