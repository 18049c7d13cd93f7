/*
 * Shows RADIUS users of the pms category in an editable table, identified as the hotels tab.
 * Unlike the equipment and enterprise tabs, its constructor hides no statistics filters. The class
 * only supplies identifiers, a caption key and the columns to hide, and takes everything else from
 * RadiusUsersModifibleTableTab.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersModifibleTableTab;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

public class HotelsUsersTab extends RadiusUsersModifibleTableTab {

    public HotelsUsersTab() throws CyberixException {
    }


    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_RADIUS_USERS_HOTELS;
    }

    @Override
    public String getName() {
        return "b2b_hotels";
    }

    @Override
    protected User.Category[] getCategories() {
        return new User.Category[] {User.Category.pms};
    }

    @Override
    protected String getCaptionLangKey() {
        return "view.lightui.users.hotels";
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bRadiusUsersHotels;
    }

    @Override
    protected Collection<Object> getUnwantedColumnsList() {
        Collection<Object> result = new LinkedList<>();
        result.addAll(Arrays.asList(
                "organization",
                "country",
                "state",
                "location",
                "mac",
                "devision",
                "positio",
                "valid_until",
                "legal_id",
                "macList",
                "category"
        ));
        result.addAll(super.getUnwantedColumnsList());
        return result;
    }
}
