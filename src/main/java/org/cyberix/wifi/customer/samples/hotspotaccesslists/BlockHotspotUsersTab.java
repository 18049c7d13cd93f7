/*
 * Hotspot-category variant of the modifiable blocked-users table tab that inherits all behaviour
 * and supplies only its own DOM id, export name, tab-manager id, caption key and category.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

import java.util.Collection;
import java.util.LinkedList;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.samples.b2bradiususers.BlockHotspotUsersModifibleTableTab;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

public class BlockHotspotUsersTab extends BlockHotspotUsersModifibleTableTab {

    public BlockHotspotUsersTab() throws CyberixException {
        super();
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_RADIUS_USERS_BLOCK_HOTSPOT;
    }

    @Override
    public String getName() {
        return "block_hotspot_users";
    }

    @Override
    protected User.Category[] getCategories() {
        return new User.Category[]{User.Category.hotspot};
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.hotspotAccessList;
    }

    @Override
    protected String getCaptionLangKey() {
        return "view.lightui.users.block.hotspot";
    }

    @Override
    protected Collection<Object> getUnwantedColumnsList() {
        Collection<Object> result = new LinkedList<>();
        result.addAll(super.getUnwantedColumnsList());
        return result;
    }
}
