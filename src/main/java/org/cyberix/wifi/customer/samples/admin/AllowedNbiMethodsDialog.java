/*
 * Builds a dialog that lists NBI method names as checkboxes, with a text filter, a select-all box
 * and a grid of the checked methods. The list holds the given NbiAllowedMethod entries plus every
 * name in nbiMethodsAll that none of them carries; those extra names are marked deprecated with a
 * trailing "*". Checkbox state is kept in two places: nbiMethodsMap (caption to checked) and
 * result (checked captions in the order they were checked). The checkbox, select-all and
 * grid-delete handlers update these and then the grid. The filter only hides checkboxes. getResult
 * turns result into the returned names and drops the "*" mark.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;
import org.cyberix.radius.nbi.object.xsd.NbiAllowedMethod;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Dialog for picking allowed NBI methods: a filterable checkbox list, a select-all box and a grid
 * of the chosen methods. The selection is read back through getResult.
 */
public class AllowedNbiMethodsDialog extends SimpleDialog implements SimpleDialog.Listener {

    private VerticalLayout listPanel;
    private TextField filterField;
    private CheckBox selectAll;
    private final SelectedNbiMethodsGrid grid;
    /**
     * Maps each checkbox caption to its checked state, sorted by caption. fillGrid and the filter
     * both read it, so grid rows appear in caption order.
     */
    private volatile Map<String, Boolean> nbiMethodsMap;

    /**
     * Checked captions in the order they were checked. At construction, boxes for always-allowed
     * methods are left out because those boxes are disabled.
     */
    private LinkedHashSet<String> result;
    /**
     * Names of methods marked always allowed. Their boxes are disabled, stay checked under
     * select-all, and their grid rows get no delete icon.
     */
    private Set<String> alwaysAllowedList;
    private List<String> nbiMethodsAll;
    private List<NbiAllowedMethod> allowedNbiMethods;

    public AllowedNbiMethodsDialog(String dialogTitle, List<String> resDBList, List<String> nbiMethodsAll,
                                   List<NbiAllowedMethod> allowedNbiMethods) {
        super(dialogTitle, null);
        this.nbiMethodsAll = nbiMethodsAll;
        this.allowedNbiMethods = allowedNbiMethods;
        this.listPanel = new VerticalLayout();
        this.nbiMethodsMap = new TreeMap<>();
        this.alwaysAllowedList = new TreeSet<>();
        this.grid = new SelectedNbiMethodsGrid();

        ComponentContainer content = getDialogContent();
        HorizontalLayout header = new HorizontalLayout();
        header.setSpacing(false);

        VerticalLayout filterPanel = new VerticalLayout();
        filterPanel.addComponent(header);
        filterPanel.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
        filterPanel.setWidth("500px");
        content.addComponent(filterPanel);

        filterField = new TextField();
        filterField.setInputPrompt(Msg.getMessage("role.edit.nbi_dialog.filter.name"));
        filterField.setId(DomId.FILTER_USERNAME.getId());
        filterField.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        addEnterListener(filterField);
        filterField.setStyleName("filter-textfield");
        filterField.setWidth("280px");
        filterPanel.addComponent(filterField);

        // This starting value is overwritten once all boxes exist.
        this.selectAll = new CheckBox(Msg.getMessage("role.edit.nbi_dialog.selectAll.name"), !allowedNbiMethods.isEmpty());
        selectAll.setVisible(true);
        filterPanel.addComponent(selectAll);

        fillAlwaysAllowedList(allowedNbiMethods);

        result = new LinkedHashSet<>();
        // Example: nbiMethodsAll [a, b, c] with allowed names [a, b] gives [c]. It is added as a
        // non-always-allowed entry and later captioned "c*".
        List<String> deprecatedList = getDeprecatedMethods(nbiMethodsAll, allowedNbiMethods);
        // The comparator-backed TreeSet fixes the checkbox order and decides which entries count
        // as duplicates.
        Set<NbiAllowedMethod> methodsAllList = new TreeSet<>(new NbiAllowedMethodComparator());
        methodsAllList.addAll(allowedNbiMethods);
        for (String m : deprecatedList) {
            NbiAllowedMethod nbiMeth = new NbiAllowedMethod();
            nbiMeth.setMethodName(m);
            nbiMeth.setAlwaysAllowed(false);
            methodsAllList.add(nbiMeth);
        }

        for (NbiAllowedMethod item : methodsAllList) {
            CheckBox ch;
            // With no stored selection and no known method list, every box starts checked.
            // Otherwise a box is checked when its name is stored or always allowed.
            if (resDBList.size() == 0 && nbiMethodsAll.size() == 0) {
                ch = new CheckBox(item.getMethodName(), true);
            } else {
                boolean value = resDBList.contains(item.getMethodName())
                        || item.isAlwaysAllowed();
                ch = new CheckBox(item.getMethodName(), value);
                ch.setVisible(true);
            }

            if (alwaysAllowedList.contains(ch.getCaption())) {
                ch.setEnabled(false);
            }
            // Deprecated captions gain "*", so map keys, result entries and grid rows all carry
            // the mark until getResult strips it.
            if (deprecatedList.contains(ch.getCaption())) {
                ch.setCaption(ch.getCaption() + "*");
                ch.setDescription("* - deprecated method");
            }
            ch.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> changeValueCheckBox(ch));

            listPanel.addComponent(ch);
            if ((Boolean) ch.getValue() && ch.isEnabled()) {
                result.add(ch.getCaption());
            }
            nbiMethodsMap.put(ch.getCaption(), (Boolean) ch.getValue());

        }

        Panel methodsListPanel = new Panel(listPanel);
        methodsListPanel.setHeight("300px");
        content.addComponent(methodsListPanel);

        // select-all is set before its listener is attached, so this starting value neither clears
        // result nor resets the boxes. On an empty map allMatch returns true, so the box then
        // starts checked.
        selectAll.setValue(getValueSelectAll());
        addSelectAllListener(selectAll);

        grid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::removeFromGrid);
        ((VerticalLayout) content).setSpacing(true);
        fillGrid();
        Panel gridPanel = new Panel(grid);
        gridPanel.setHeight("200px");
        content.addComponent(gridPanel);
    }

    /**
     * Checking a box appends one row with a delete icon, unless the name is already in result.
     * Unchecking rebuilds the whole grid from nbiMethodsMap, which was updated first, so the row
     * disappears.
     */
    private void changeValueCheckBox(CheckBox ch) {
        String name = ch.getCaption();
        nbiMethodsMap.put(name, (Boolean) ch.getValue());
        if ((Boolean) ch.getValue()) {
            if (!result.contains(name)) {
                result.add(name);
                grid.addRow(createGridItem(name, FontAwesome.TRASH_O.getHtml()));
            }
        } else if (result.contains(name)) {
            result.remove(name);
            fillGrid();
        }
    }

    @Override
    public boolean onClose(ResponseType responseType) {
        return false;
    }

    private void addEnterListener(TextField field) {
        // select-all is hidden while filter text is present, because its handler changes every
        // box, hidden ones included.
        field.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            if (Strings.isNotEmpty(field.getValue())) {
                selectAll.setVisible(false);
            } else {
                selectAll.setVisible(true);
            }
            reloadList();
        });
    }

    private void addSelectAllListener(CheckBox selectAll) {
        selectAll.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            // result is rebuilt from scratch. Turning select-all on adds every listed caption,
            // always-allowed ones included. Turning it off leaves result empty while
            // always-allowed boxes stay checked.
            result.clear();
            boolean val = (boolean) selectAll.getValue();
            for (int i = 0; i < listPanel.getComponentCount(); i++) {
                Component c = listPanel.getComponent(i);
                if (c instanceof CheckBox ch) {
                    String name = ch.getCaption();
                    // The box's value listener is detached around setValue so changeValueCheckBox
                    // does not run per box. The grid is rebuilt once after the loop instead.
                    ch.removeValueChangeListener(getCheckBoxListener(ch));
                    ch.setValue(alwaysAllowedList.contains(name) || val);
                    ch.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> changeValueCheckBox(ch));
                    nbiMethodsMap.put(name, (Boolean) ch.getValue());
                    if (val) {
                        result.add(name);
                    }
                }
            }
            fillGrid();
        });
    }

    /**
     * Returns the first ValueChangeListener among the box's listeners, or null when it has none.
     */
    private Property.ValueChangeListener getCheckBoxListener(CheckBox ch) {
        for (Object listener : ch.getListeners(Component.Event.class)) {
            if (listener instanceof Property.ValueChangeListener valueChangeListener) {
                return valueChangeListener;
            }
        }
        return null;
    }

    /**
     * Builds a two-cell grid row: the method caption, then icon HTML. The icon is empty for
     * always-allowed rows, so those rows offer no delete.
     */
    private Object[] createGridItem(String name, String icon) {
        return new Object[]{name, icon};
    }

    private void fillGrid() {
        Log.L.debug("fill Grid: " + listPanel);
        // Clears the grid and re-adds every map entry whose value is true, in the map's caption
        // order.
        grid.getContainerDataSource().removeAllItems();
        for (Map.Entry<String, Boolean> item : nbiMethodsMap.entrySet()) {
            if (item.getValue()) {
                if (alwaysAllowedList.contains(item.getKey())) {
                    grid.addRow(createGridItem(item.getKey(), ""));
                } else {
                    grid.addRow(createGridItem(item.getKey(), FontAwesome.TRASH_O.getHtml()));
                }
            }
        }
    }


    /**
     * Acts only on clicks in the delete column of an existing row, and never on always-allowed
     * methods.
     */
    private void removeFromGrid(ItemClickEvent e) {
        final Object property = e.getPropertyId();
        if (property == null) {
            return;
        }
        if (!SelectedNbiMethodsField.delete.name().equals(Objects.toString(property))) {
            return;
        }
        Object row = e.getItemId();
        if (row == null) {
            return;
        }
        Item item = grid.getContainerDataSource().getItem(row);
        if (item == null) {
            return;
        }
        String name = item.getItemProperty(SelectedNbiMethodsField.nbiMethods.name()).getValue().toString();

        if (name != null && !alwaysAllowedList.contains(name)) {
            grid.getContainerDataSource().removeItem(row);
            result.remove(name);
            // After the entry is removed, unchecking the box fires changeValueCheckBox, which puts
            // the name back into nbiMethodsMap as false. result no longer holds the name, so the
            // grid is not rebuilt again.
            nbiMethodsMap.remove(name);
            for (int i = 0; i < listPanel.getComponentCount(); i++) {
                Component c = listPanel.getComponent(i);
                if (c instanceof CheckBox checkBox) {
                    if (c.getCaption().equals(name)) {
                        checkBox.setValue(false);
                    }
                }
            }
        }
    }


    private void reloadList() {
        Log.FILE.debug("Reloading data");
        try {
            String filterFieldValue = (String) filterField.getValue();

            // Keeps non-empty map keys that contain the filter text, ignoring case; an empty
            // filter keeps all keys. Example: filter "get" keeps "GetUser" but not "SetUser".
            final Map<String, Boolean> resultMap = nbiMethodsMap.entrySet().stream()
                    .filter(Objects::nonNull)
                    .filter(x -> !x.getKey().isEmpty() &&
                            (!Strings.isNotEmpty(filterFieldValue) || x.getKey().toLowerCase().contains(filterFieldValue.toLowerCase()))
                    ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

            // Boxes are shown or hidden, never removed, so their checked state survives filtering.
            for (int i = 0; i < listPanel.getComponentCount(); i++) {
                Component c = listPanel.getComponent(i);
                if (c instanceof CheckBox) {
                    if (resultMap.containsKey(c.getCaption())) {
                        c.setVisible(true);
                    } else {
                        c.setVisible(false);
                    }
                }
            }
        } catch (Exception e) {
            Log.FILE.info("Error on reload roles data: " + e);
            GuiTools.showErrorNotification("Error on roles data reload: " + e.getMessage());
        } finally {
            Log.FILE.debug("Reload finish");
        }
        Log.FILE.debug("Reload finish");
    }

    private void fillAlwaysAllowedList(List<NbiAllowedMethod> nbiListAll){
        for (NbiAllowedMethod m : nbiListAll){
            // Null entries are skipped.
            if (m != null && m.isAlwaysAllowed()) {
                alwaysAllowedList.add(m.getMethodName());
            }
        }
    }

    /**
     * Returns the names in nbiMethodsAll that no NbiAllowedMethod carries, in nbiMethodsAll order.
     */
    private static List<String> getDeprecatedMethods(List<String> nbiMethodsAll, List<NbiAllowedMethod> allowedNbiMethods){
        List<String> resB = allowedNbiMethods.stream()
                .map(NbiAllowedMethod::getMethodName)
                .collect(Collectors.toList());
        return nbiMethodsAll.stream().filter(m -> !resB.contains(m)).collect(Collectors.toList());
    }

    /**
     * Returns an empty set when result, sorted, equals the sorted list of non-always-allowed
     * method names plus the deprecated names. Otherwise it returns result's captions in order,
     * each with a trailing "*" cut off, so "c*" becomes "c".
     */
    public LinkedHashSet<String> getResult() {
        List<String> listR = new ArrayList<>(result);
        List<String> list = allowedNbiMethods.stream()
                .map(NbiAllowedMethod::getMethodName)
                .collect(Collectors.toList());
        list.removeAll(alwaysAllowedList);
        list.addAll(getDeprecatedMethods(nbiMethodsAll, allowedNbiMethods));
        if (listR.size() == list.size()) {
            Collections.sort(listR);
            Collections.sort(list);
            if (list.equals(listR)) {
                return new LinkedHashSet<>();
            }
        }
        LinkedHashSet<String> strings = new LinkedHashSet<>();
        for (String s : result) {
           if(s.substring(s.length()-1).contains("*")){
                strings.add(s.substring(0,s.length()-1));
           } else {
                strings.add(s);
           }
        }
        return strings;
    }

    /**
     * True when every box is checked, and also when there are no boxes.
     */
    private boolean getValueSelectAll(){
        return nbiMethodsMap.entrySet().stream().allMatch(Map.Entry::getValue);
    }
}
