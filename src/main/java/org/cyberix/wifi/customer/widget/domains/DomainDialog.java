/*
 * Dialog for picking one or several domain names from the cached domain hierarchy and reporting
 * the choice to a DomainChangeListener. The shared state is result, an ordered set of names seeded
 * from the constructor argument. In single-select mode a click in the lazy combo or the tree
 * replaces it, reports it and closes at once. In multi-select mode clicks add names to a grid and
 * the grid's delete column removes them, with the report sent on OK. The tree is filled in parts:
 * show() fills it around a starting domain, and each user expansion fills it around the expanded
 * node.
 */
package org.cyberix.wifi.customer.widget.domains;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Tree;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.domains.combo.DomainListProvider;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.DomainItemDescriptionGenerator;
import org.cyberix.wifi.customer.widget.DomainTree;

public class DomainDialog extends SimpleDialog implements SimpleDialog.Listener, Tree.ExpandListener {
    /**
     * Passed to DomainListProvider as the number of domains it loads for the combo.
     */
    private static final int FILTER_COUNT = 20; // Количество доменов для подгрузки в фильтре

    /**
     * Only domains whose isCompatible(fixedType) holds get into the tree, and the combo provider
     * is built with the same type.
     */
    private final DomainType fixedType;
    /**
     * Keeps insertion order and drops duplicate names; this set, not the tree or grid, is what
     * notifyValueChanged reports.
     */
    private final LinkedHashSet<String> result;
    private final SelectedDomainGrid grid;
    private final Tree tree;
    private final CheckBox withNestedCheckbox;
    private final ComboBox<String> withComboFilter;
    private final DomainSelectEngine.DomainChangeListener changeListener;
    /**
     * True while fillTree runs, so nodeExpand ignores the expansions that fillParent itself
     * triggers through tree.expandItem.
     */
    private final AtomicBoolean locked;
    private final boolean multiSelect;

    private final FullDomainsCached cached = FullDomainsCached.get();

    /**
     * Создание диалогового окна для выбора доменов
     *
     * @param domains          Произвольный массив доменов; допустимо не существующие
     * @param nestedIncluded   Включать вложенные домены или нет; если null, то флажок не показывается
     * @param multiSelect      Возможность выбора нескольких доменов
     * @param allowEmpty       Возможность задавать пустой список (сброс/полное исключение фильтра)
     * @param fixedType        Тип выбираемых доменов
     * @param changeListener Лиссенер для реакции на дейтсвия пользователя
     */
    public DomainDialog(Collection<String> domains, Boolean nestedIncluded, boolean multiSelect,
                        boolean allowEmpty, DomainType fixedType, DomainSelectEngine.DomainChangeListener changeListener) {
        super(Msg.getMessage("view.users.filter.domain.name"), null);
        Log.L.debug("Domains: " + domains);

        // Copied, so later edits to the caller's collection don't affect the dialog; a null
        // collection throws here.
        this.result = new LinkedHashSet<>(domains);
        this.multiSelect = multiSelect;
        this.fixedType = fixedType;

        ComponentContainer content = getDialogContent();

        // Without a checkbox, notifyValueChanged reports nested as false and combo captions get no
        // prefix.
        if (nestedIncluded != null) {
            withNestedCheckbox = new CheckBox();
            withNestedCheckbox.setCaption(Msg.getMessage("view.domain.withNested.title"));
            withNestedCheckbox.setDescription(Msg.getMessage("view.domain.withNested.description"));
            withNestedCheckbox.setValue(nestedIncluded);
            withNestedCheckbox.setId(DomId.DOMAIN_DIALOG_NESTED.getId());
            content.addComponent(withNestedCheckbox);
        } else {
            withNestedCheckbox = null;
        }

        if (!multiSelect) {

            DomainListProvider filtersProvider = new DomainListProvider(fixedType, FILTER_COUNT, cached);

            // One provider object serves both the fetch and the count callback.
            DataProvider<String, String> dataProvider = DataProvider.fromFilteringCallbacks(filtersProvider,
                filtersProvider);
            withComboFilter = new ComboBox();
            withComboFilter.setDataProvider(dataProvider);
            withComboFilter.setPlaceholder(Msg.getMessage("view.domain.lazycombobox.name"));
            withComboFilter.setCaption(null);
            withComboFilter.setWidth("100%");
            // Reads the checkbox each time a caption is rendered; for example, name "x" shows as
            // "*.x" while the checkbox is ticked.
            withComboFilter.setItemCaptionGenerator((ItemCaptionGenerator & Serializable) item -> {
                String name = (String) item;
                if (withNestedCheckbox != null && (Boolean) withNestedCheckbox.getValue()) {
                    return "*." + name;
                } else {
                    return name;
                }
            });
            // A combo pick replaces the whole result with that one name, reports it and closes the
            // dialog.
            withComboFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) e -> {

                result.clear();
                result.add(withComboFilter.getValue().toString());
                notifyValueChanged();
                close();
            });
            content.addComponent(withComboFilter);
        } else {
            withComboFilter = null;
        }

        tree = new DomainTree();
        tree.setMultiSelect(multiSelect);
        tree.setItemDescriptionGenerator(new DomainItemDescriptionGenerator());
        tree.setId(DomId.DOMAIN_DIALOG_TREE.getId());
        tree.addExpandListener(this);
        locked = new AtomicBoolean(false);
        setMinHeight(400);
        setMinWidth(600);
        content.addComponent(tree);

        // In multi-select mode the tree is not selectable; clicks append to the grid instead of
        // highlighting nodes.
        if (multiSelect) {
            grid = new SelectedDomainGrid();
            grid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::removeFromGrid);

            ((VerticalLayout) content).setSpacing(true);

            // Shows the names passed to the constructor as existing grid rows.
            fillGrid();

            Panel gridPanel = new Panel(grid);
            gridPanel.setHeight("200px");
            content.addComponent(gridPanel);
            tree.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::selectMultiDomain);
            tree.setSelectable(false);
        } else {
            grid = null;
            // A single click already picks and closes, so this mode has no OK button.
            removeOkButton();
            tree.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::selectSingleDomain);
            // Selectable so the fill methods can highlight a name already in result.
            tree.setSelectable(true);
        }
        this.changeListener = changeListener;

        setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        getOkButton().setId(DomId.DOMAIN_DIALOG_OK.getId());
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        getCancelButton().setId(DomId.DOMAIN_DIALOG_CANCEL.getId());

        if (allowEmpty) {
            Button clearButton = GuiTools.createButton("view.users.button.clear");
            clearButton.setIcon(FontAwesome.ERASER);
            clearButton.setId(DomId.DOMAIN_DIALOG_CLEAR.getId());
            // Empties the tree selection and result, then reports an empty list and closes.
            clearButton.addClickListener((Button.ClickListener & Serializable) event -> {
                tree.setValue(null);
                result.clear();
                notifyValueChanged();
                close();
            });
            addButton(clearButton);
        }
        // Registers this dialog so onClose below receives the button response.
        setListener(this);
    }

    /**
     * Reports only on OK and returns true for every response, so Cancel closes without notifying.
     */
    @Override
    public boolean onClose(ResponseType responseType) {
        if (responseType == ResponseType.OK) {
            notifyValueChanged();
        }
        return true;
    }

    /**
     * Chooses where the tree fill starts. Multi-select starts at the first root. Single-select
     * starts at the first name in result that the cache knows, or at the first root when result is
     * empty or no name is found. Any failure is logged and shown, and the dialog then does not
     * open.
     */
    @Override
    public void show() {
        try {
            if (multiSelect) {
                if (!cached.getRoots().isEmpty()) {
                    fillTree(cached.getRoots().get(0));
                }
            } else {
                if (result.isEmpty() && !cached.getRoots().isEmpty()) {
                    fillTree(cached.getRoots().get(0));
                } else {
                    boolean found = false;
                    for (String d : result) {
                        Domain dom = cached.getDomain(d);
                        if (dom != null) {
                            found = true;
                            fillTree(dom);
                            break;
                        }
                    }
                    if (!found && !cached.getRoots().isEmpty()) {
                        fillTree(cached.getRoots().get(0));
                    }
                }
            }
            super.show();
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }
    }

    /**
     * Adds each compatible child not yet in the tree under parent; children are allowed only when
     * the child has compatible children of its own.
     */
    private void fillChild(Domain parent) {
        if (parent != null) {
            parent.getChildren().forEach(dom -> {
                if (dom.isCompatible(fixedType) && !tree.containsId(dom)) {
                    tree.addItem(dom);
                    tree.setParent(dom, parent);
                    tree.setChildrenAllowed(dom, dom.hasCompatibleChildren(fixedType));
                    if (tree.isSelectable()) {
                        if (result.contains(dom.getName())) {
                            tree.select(dom);
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks up one level per call: adds the parent, moves child under it, expands it and adds its
     * other children, then recurses. It stops at the first ancestor that is missing, incompatible
     * or already in the tree.
     */
    private void fillParent(Domain child) {
        if (child == null) {
            return;
        }
        Domain dom = child.getParent();
        if (dom != null && dom.isCompatible(fixedType) && !tree.containsId(dom)) {
            tree.addItem(dom);
            tree.setParent(child, dom);
            tree.setChildrenAllowed(dom, dom.hasCompatibleChildren(fixedType));
            if (tree.isSelectable()) {
                if (result.contains(dom.getName())) {
                    tree.select(dom);
                }
            }
            tree.expandItem(dom);
            fillChild(dom);
            fillParent(dom);
        }
    }

    /**
     * Adds the remaining compatible roots at top level, so the tree always offers the other
     * branches too.
     */
    private void fillAnotherRoots() {
        cached.getRoots().forEach(dom -> {
            if (!tree.containsId(dom) && dom.isCompatible(fixedType)) {
                tree.addItem(dom);
                tree.setChildrenAllowed(dom, dom.hasCompatibleChildren(fixedType));
                if (tree.isSelectable()) {
                    if (result.contains(dom.getName())) {
                        tree.select(dom);
                    }
                }
            }
        });
    }

    /**
     * The order is: the node itself, then its ancestors, then its children, then the other roots.
     * Example: for C under P under root R, C is added first. Next P is added with C moved under
     * it, P is expanded and its other children added. R follows in the same way. Then C's children
     * are added and finally the other roots; R is skipped because it is already present.
     */
    private void fillTree(Domain selected) {
        locked.set(true);
        if (selected != null && selected.isCompatible(fixedType) && !tree.containsId(selected)) {
            tree.addItem(selected);
            tree.setChildrenAllowed(selected, selected.hasCompatibleChildren(fixedType));
            if (tree.isSelectable()) {
                if (result.contains(selected.getName())) {
                    tree.select(selected);
                }
            }
        }
        fillParent(selected);
        fillChild(selected);
        fillAnotherRoots();
        locked.set(false);
    }

    /**
     * Replaces the result with the clicked name, reports it and closes.
     */
    private void selectSingleDomain(ItemClickEvent event) {
        Object obj = event.getItemId();
        if (obj != null && obj instanceof Domain) {
            Domain domain = (Domain) obj;
            result.clear();
            result.add(domain.getName());
            notifyValueChanged();
            close();
        }
    }

    /**
     * Adds the name to result and to the grid together, so the two stay in step.
     */
    private void selectMultiDomain(ItemClickEvent event) {
        Object obj = event.getItemId();
        if (obj != null && obj instanceof Domain) {
            Domain domain = (Domain) obj;
            // Проверка на наличие записи реализована с учётом регистра символов
            if (!result.contains(domain.getName())) {
                result.add(domain.getName());
                grid.addRow(createGridItem(domain.getName()));
            }
        }
    }

    /**
     * Rebuilds Domain objects from the stored names with the Domain(String) constructor and pairs
     * them with the checkbox state.
     */
    private void notifyValueChanged() {
        if (changeListener != null) {
            Collection<Domain> list = result.stream().map(Domain::new).collect(Collectors.toList());
            changeListener.domainChanged(list, withNestedCheckbox != null && (Boolean) withNestedCheckbox.getValue());
        }
    }

    /**
     * Clears the highlight of every name in result and turns selection off. After the first user
     * expansion the tree stops highlighting, while item clicks still pick domains.
     */
    private void unselectAll() {
        if (tree.isSelectable()) {
            for (String d : result) {
                Domain dom = cached.getDomain(d);
                if (dom != null) {
                    tree.unselect(dom);
                }
            }
            tree.setSelectable(false);
        }
    }

    @Override
    public void nodeExpand(Tree.ExpandEvent event) {
        // Skipped while locked, so expansions made during filling don't start a nested refill.
        if (!locked.get() && (event.getItemId() instanceof Domain)) {
            unselectAll();
            fillTree((Domain) event.getItemId());
        }
    }

    //=====================================================================================
    // интерфейс для работы с результирующим набором доменов
    //=====================================================================================
    private Object[] createGridItem(String domain) {
        // A row holds two cells: the domain name and the trash icon markup shown in the delete
        // column.
        return new Object[]{domain, FontAwesome.TRASH_O.getHtml()};
    }

    private void fillGrid() {
        Log.L.debug("fill Grid: " + result);
        for (String domain : result) {
            grid.addRow(createGridItem(domain));
        }
    }

    private void removeFromGrid(ItemClickEvent e) {
        Object property = e.getPropertyId();
        // Only clicks in the delete column remove a row; the name is read from the row's domain
        // property and removed from both result and grid.
        if (property != null && SelectedDomainField.delete.name().equals(Objects.toString(property))) {
            Object row = e.getItemId();
            if (row == null) {
                return;
            }
            Item item = grid.getContainerDataSource().getItem(row);
            if (item != null) {
                String name = item.getItemProperty(SelectedDomainField.domain.name()).getValue()
                    .toString();
                if (name != null) {
                    result.remove(name);
                }
                grid.getContainerDataSource().removeItem(row);
            }
        }
    }

}
