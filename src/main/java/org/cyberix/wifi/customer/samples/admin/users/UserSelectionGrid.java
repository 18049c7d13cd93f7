/*
 * A lazy grid that lists auth users by login, full name and an add icon, with the data fetched
 * through UserSelectionService. The total count is fetched once and kept in an atomic counter
 * until forceReload resets it; each portion request then fetches one page. Only the sort direction
 * is passed on, while the default sort is by login ascending.
 */
package org.cyberix.wifi.customer.samples.admin.users;

import com.vaadin.server.FontAwesome;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Grid;

import java.util.ArrayList;
import java.util.List;
import java.util.Spliterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.component.grid.descriptive.HtmlColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.samples.admin.AdminLangLabel;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class UserSelectionGrid extends LazyGrid<NbiAuthUser> {

    /**
     * Passed to LazyGrid's constructor along with the columns.
     */
    private static final int ITEMS_PRELOAD_WINDOW = 50;
    /**
     * Zero means the count has not been fetched yet.
     */
    private final AtomicInteger total = new AtomicInteger();

    /**
     * Built once in the static block and shared by every grid instance.
     */
    private static final List<TableColumnDescriptor<?, NbiAuthUser>> COLUMNS;

    static {
        COLUMNS = new ArrayList<>();
        // String.valueOf turns a missing user into the text "null".
        StringColumnDescriptor<NbiAuthUser> login = new StringColumnDescriptor<>(
                AdminLangLabel.LOGIN.name(),
                AdminLangLabel.LOGIN.labelKey(),
                i -> String.valueOf(i.getUser()),
                true,
                false
        );
        login.setMaxWidth(200);
        COLUMNS.add(login);

        // Joins the family attribute and then the name attribute with a space, skipping blank
        // ones, e.g. "X" and "Y" give "X Y", a blank family gives just "Y", and both blank give
        // "".
        StringColumnDescriptor<NbiAuthUser> fullName = new StringColumnDescriptor<>(
                AdminLangLabel.USER_FULL_NAME.name(),
                AdminLangLabel.USER_FULL_NAME.labelKey(),
                i -> Stream.of("Operator-Family", "Operator-Name")
                        .map(attrName -> Tools.getAttrValueByName(i.getCommon().getAttr(), attrName))
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.joining(" ")),
                true,
                false
        );
        fullName.setMaxWidth(300);
        COLUMNS.add(fullName);

        // Every row shows the same user-plus icon; the column's id, ADD's name, is what
        // UserSelectionDialog checks on click.
        HtmlColumnDescriptor<NbiAuthUser> add = new HtmlColumnDescriptor<>(
                AdminLangLabel.ADD.name(),
                AdminLangLabel.ADD.labelKey(),
                i -> FontAwesome.USER_PLUS.getHtml(),
                false,
                false
        );
        COLUMNS.add(add);
    }

    public UserSelectionGrid() {
        super(COLUMNS, ITEMS_PRELOAD_WINDOW);
        setSelectionMode(Grid.SelectionMode.NONE);
    }

    @Override
    public void forceReload() {
        // Resetting before the superclass reload makes the next portion request fetch the count
        // again, e.g. after the filter changed.
        this.total.set(0);
        super.forceReload();
    }

    @Override
    public CyberixPair<Long, List<NbiAuthUser>> getDataPortion(int startIndex, int count,
                                                             Object sortByPropertyId, boolean ascending) throws CyberixException {
        // the total is requested once and cached until the next forced reload
        final int t = total.updateAndGet(x -> x == 0 ? UserSelectionService.getInstance().getAuthUserListTotal(this.getFilter()) : x);
        // sortByPropertyId is not passed on; the service receives only "ASC" or "DESC" along with
        // count and startIndex, which it turns into a page number.
        return new CyberixPair<>((long) t, UserSelectionService.getInstance().getAuthUserList(
                this.getFilter(), count, startIndex,
                ascending ? "ASC" : "DESC"
        ));
    }

    @Override
    public void forEach(Consumer<? super Component> consumer) {
        super.forEach(consumer);
    }

    @Override
    public Spliterator<Component> spliterator() {
        return super.spliterator();
    }

    @Override
    protected Object getDefaultSortColumnId() {
        // Matches the login column's id from COLUMNS, so the grid starts sorted by login,
        // ascending.
        return AdminLangLabel.LOGIN.name();
    }

    @Override
    protected SortDirection getDefaultSortOrder() {
        return SortDirection.ASCENDING;
    }

}
