/*
 * Shows hotspot and bras RADIUS users in an editable table and imports them from file rows. The
 * header gets import controls plus add and delete buttons, depending on write permissions and the
 * edit model. For each imported row, the import hooks accept only the bras or hotspot category,
 * and only non-bras rows get an SSID. They keep a single MAC and read the advertising and
 * confirmed flags. TLS certificate generation is never requested, and errors come back as
 * Result.Err values.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.b2bradiususers.importtabs.UserImportTab;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.NoStackTraceException;
import org.cyberix.wifi.customer.tools.sso.Result;

public class HotspotUsersTab extends UserImportTab {

    public HotspotUsersTab() throws CyberixException {
    }


    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_RADIUS_USERS_HOTSPOT;
    }

    @Override
    public String getName() {
        return "b2b_hotspot_users";
    }

    @Override
    protected User.Category[] getCategories() {
        return new User.Category[] {User.Category.hotspot, User.Category.bras};
    }

    @Override
    protected String getCaptionLangKey() {
        return "view.lightui.users.hotspot";
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bRadiusUsersHotspot;
    }

    @Override
    protected void createTableControls(HorizontalLayout tableHeader) {
        super.createImportTableControls(tableHeader);
        if (isWritePermissions()) {
            if (controller.getEditModel().isAddAllowed()) {
                Button addButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.addHotspot"));
                addButton.setIcon(FontAwesome.PLUS_CIRCLE);
                // Each add button passes its own fixed category to the controller; the
                // intersection cast makes the listener lambda Serializable.
                addButton.addClickListener((Button.ClickListener & Serializable) event -> controller.addUser(User.Category.hotspot));
                addButton.setId("hotspot-users-tab-add-button");
                tableHeader.addComponent(addButton);
                tableHeader.setComponentAlignment(addButton, Alignment.MIDDLE_LEFT);

                Button addBrasButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.addBras"));
                addBrasButton.setIcon(FontAwesome.PLUS_CIRCLE);
                addBrasButton.addClickListener((Button.ClickListener & Serializable) event -> controller.addUser(User.Category.bras));
                addBrasButton.setId("hotspot-users-tab-add-bras-button");
                tableHeader.addComponent(addBrasButton);
                tableHeader.setComponentAlignment(addBrasButton, Alignment.MIDDLE_LEFT);
            }
            if ( controller.getEditModel().isDelAllowed() ) {
                // Stores the button in the inherited delButton field and creates it disabled.
                delButton = LightUITools.createButton(Msg.getMessage("view.lightui.users.del"));
                delButton.setIcon(FontAwesome.MINUS_CIRCLE);
                delButton.setEnabled(false);
                delButton.setId("hotspot-users-tab-del-button");
                delButton.addClickListener((Button.ClickListener & Serializable) event -> {
                    // For example, 1001 selected rows are refused with an error. 200 rows with
                    // delete notifications enabled need confirmation and are then deleted with
                    // both flags false. 200 rows without notifications, or 50 or fewer, are
                    // deleted at once with both flags true.
                    int selectedCount = grid.getSelectedRows().size();
                    if (selectedCount > 1000) {
                        GuiTools.showErrorNotification(Msg.getMessage("lightui.users.delete.maxcount", 1000));
                    } else if ((selectedCount > 50) && isDeleteNotifications()) {
                        GuiTools.showNarrowConfirmDialog("", Msg.getMessage("view.users.msg.delete.nonotification", 50), Msg.getMessage("view.users.button.delete"), null, Msg.getMessage("view.users.button.cancel"), dialog -> {
                            if (dialog.isConfirmed()) {
                                // The selection is read again when the dialog is confirmed, not
                                // when the button was clicked.
                                controller.deleteUsers(grid.getSelectedUsers(), false, false);
                            }
                        });
                    } else {
                        controller.deleteUsers(grid.getSelectedUsers(), true, true);
                    }
                });
                tableHeader.addComponent(delButton);
                tableHeader.setComponentAlignment(delButton, Alignment.MIDDLE_LEFT);
            }
        }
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
                "macList"
        ));
        result.addAll(super.getUnwantedColumnsList());
        return result;
    }

    @Override
    protected Result<User, NoStackTraceException> parseCustomImportFields(Map<UserColumnName, Integer> map, String[] row, User user, Collection<NbiNameDomain> nbiNameDomains) {
        // Bras rows skip the SSID lookup entirely, so ssid stays null and an unknown SSID cannot
        // reject them.
        String ssid = null;
        if (user.getCategory() != User.Category.bras) {
            Result<String, NoStackTraceException> ssidResult = getSsid(map, row, nbiNameDomains, user.getDomain());
            if ( ssidResult.isErr() ) {
                return new Result.Err<>(ssidResult.getErr());
            }
            ssid = ssidResult.unwrap();
        }

        // process mac
        String userMac = null;
        // A missing macList column is treated as an empty string, which leaves the user without a
        // MAC.
        String macValue = map.get(UserColumnName.macList) != null ? row[map.get(UserColumnName.macList)] : "";
        List<Macs> macs = getMacs(macValue);
        if(!macs.isEmpty()) {
            userMac = macs.get(0).getMacs();
        }
        // Extra MACs are dropped with only a log warning; the row is still accepted with the first
        // MAC.
        if(macs.size()>1) {
            //just warning
            Log.L.warn("Only one mac supported");
        }
        Integer advertisingIndex = map.get(UserColumnName.advertising);
        // Advertising is allowed only when the column exists and reads "true" in any letter case.
        boolean isAdvertisingPermitted = advertisingIndex != null &&  Boolean.parseBoolean(row[advertisingIndex]);
        String advertisingPermitted = String.valueOf(isAdvertisingPermitted);
        Integer confirmedIndex = map.get(UserColumnName.confirmed);
        // Users are imported as inactive unless a confirmed column is present and reads "true"; a
        // file without that column marks every user inactive.
        boolean isInactive = confirmedIndex == null || !Boolean.parseBoolean(row[confirmedIndex]);
        String inactive = String.valueOf(isInactive);
        // ssid processing prepared before
        if (!StringUtils.isEmpty(ssid)) {
            user.setSsid(ssid);
            user.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
        }
        // Sets the MAC even when it is null, so a row without MACs clears any earlier value on
        // this user.
        user.setMac(userMac);
        user.setHotspotInactive(inactive);
        user.setAdvertisingPermitted(advertisingPermitted);
        return new Result.Ok<>(user);
    }

    @Override
    protected Result<User.Category, NoStackTraceException> defineUserImportCategory(Map<UserColumnName, Integer> map, String[] row) {
        // The category is matched case-insensitively by its URL value; an absent column is looked
        // up as an empty string.
        Integer categoryIndex = map.get(UserColumnName.category);
        String categoryUrlValue = categoryIndex != null ? row[categoryIndex] : "";
        User.Category category = User.Category.getByUrlIgnoreCase(categoryUrlValue);
        // Any category other than bras or hotspot rejects the row, and the value found is appended
        // to the localized error.
        if (User.Category.bras != category && User.Category.hotspot != category) {
            return new Result.Err<>(new NoStackTraceException(Convert.concatObj(Msg.getMessage("common.error.wrong.category"), " ", category)));
        }
        return new Result.Ok<>(category);
    }

    @Override
    protected Result<Pair<Boolean,Integer>, NoStackTraceException> defineTLSParams(Map<UserColumnName, Integer> map, String[] row, User user) {
        return new Result.Ok<>(Pair.of(Boolean.FALSE,0));
    }

    @Override
    protected SsidType getSsidType() {
        return SsidType.hotspot;
    }
}
