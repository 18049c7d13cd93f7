/*
 * Shows RADIUS users of the equipment category in an editable table, without the import hooks used
 * by the enterprise and hotspot tabs. The constructor hides the same statistics filters as the
 * enterprise tab, and the unwanted-column list repeats that tab's entries before adding the
 * parent's.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.cyberix.ui.DomId;
import org.cyberix.ui.RadstatFieldsCons;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersModifibleTableTab;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

public class EquipmentUsersTab extends RadiusUsersModifibleTableTab {

    /**
     * Hides the device, advertising, username, deactivated and update-date filters from the
     * statistics filter dialog of this tab.
     */
    public EquipmentUsersTab() throws CyberixException {
        getRadstatFilterDialog().setHiddenFilters(
                RadstatFieldsCons.dev_vendor,
                RadstatFieldsCons.dev_os,
                RadstatFieldsCons.dev_browser,
                RadstatFieldsCons.dev_type,
                RadstatFieldsCons.advertising,
                RadstatFieldsCons.username,
                RadstatFieldsCons.deactivated,
                RadstatFieldsCons.user_update_date
        );
    }

    @Override
    protected User.Category[] getCategories() {
        return new User.Category[] {User.Category.equipment};
    }

    @Override
    protected String getCaptionLangKey() {
        return "view.lightui.users.equipment";
    }

    @Override
    public String getName() {
        return "b2b_equipment_devices";
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_RADIUS_USERS_EQUIPMENT;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bRadiusUsersEquipment;
    }

    @Override
    protected Collection<Object> getUnwantedColumnsList() {
        Collection<Object> result = new LinkedList<>();
        result.addAll(Arrays.asList(
                "valid_until",
                "mac",
                "user_update_date",
                "legal_id",
                "category",
                "category",
                "advertising",
                "confirmed",
                RadstatFieldsCons.dev_vendor.name(),
                RadstatFieldsCons.dev_os.name(),
                RadstatFieldsCons.dev_browser.name(),
                RadstatFieldsCons.dev_type.name()));
        result.addAll(super.getUnwantedColumnsList());
        return result;
    }
}
