/*
 * Shows RADIUS users of the enterprise category in an editable table and lets rows be imported
 * from a file. The constructor hides several statistics filters, and getUnwantedColumnsList adds
 * this tab's hidden columns to the parent's. For each imported row, the import hooks fix the
 * category to enterprise and fill in the row's MAC list and SSID. They also force advertising off
 * and decide whether a TLS certificate is generated and for what period. Hooks report bad rows by
 * returning Result.Err with a NoStackTraceException rather than by throwing.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import com.vaadin.v7.ui.HorizontalLayout;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.RadstatFieldsCons;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.wifi.customer.samples.b2bradiususers.importtabs.UserImportTab;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.NoStackTraceException;
import org.cyberix.wifi.customer.tools.sso.Result;

public class EnterpriseUsersTab extends UserImportTab {

    /**
     * Hides the device, advertising, username, deactivated and update-date fields from the
     * statistics filter dialog, so this tab cannot be filtered on them.
     */
    public EnterpriseUsersTab() throws CyberixException {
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
    public DomId getDomId() {
        return DomId.TAB_B2B_RADIUS_USERS_ENTERPRISE;
    }

    @Override
    public String getName() {
        return "b2b_enterprise_users";
    }

    @Override
    protected User.Category[] getCategories() {
        return new User.Category[] {User.Category.enterprise};
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bRadiusUsersEnterprise;
    }

    @Override
    protected String getCaptionLangKey() {
        return "view.lightui.users.enterprise";
    }

    /**
     * Builds a new list on every call, with this tab's column ids first and then the parent's; the
     * RadstatFieldsCons entries are added by constant name so they match those column ids.
     */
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

    @Override
    protected void createTableControls(HorizontalLayout tableHeader) {
        // Both header builders are called on the same layout; the import controls are requested
        // first, before the parent's standard controls.
        super.createImportTableControls(tableHeader);
        super.createTableControls(tableHeader);
    }

    @Override
    protected Result<User, NoStackTraceException> parseCustomImportFields(Map<UserColumnName, Integer> map, String[] row, User user, Collection<NbiNameDomain> nbiNameDomains) {
        // process macList column
        Integer macListIndex = map.get(UserColumnName.macList);
        // A row without a macList column is passed to getMacs as an empty string instead of
        // failing.
        List<Macs> macsToAdd = getMacs(macListIndex != null ? row[macListIndex] : "");
        user.setEnterpriseMacs(macsToAdd);
        // The SSID is resolved against the known name domains for the user's domain; any error
        // aborts this row and passes the same exception back up.
        Result<String, NoStackTraceException> ssidResult = getSsid(map, row, nbiNameDomains, user.getDomain());
        if ( ssidResult.isErr() ) {
            return new Result.Err<>(ssidResult.getErr());
        }
        String ssid = ssidResult.unwrap();
        // An empty SSID leaves the user's SSID and called-station id untouched; otherwise both are
        // set together, with the id derived from the SSID.
        if ( !ssid.isEmpty() ) {
            user.setSsid(ssid);
            user.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
        }
        // Advertising is always stored as "false" for enterprise imports, whatever the row
        // contains.
        user.setAdvertisingPermitted(Boolean.FALSE.toString());
        return new Result.Ok<>(user);
    }

    /**
     * Every row is imported as enterprise; the row contents are not consulted.
     */
    @Override
    protected Result<User.Category, NoStackTraceException> defineUserImportCategory(Map<UserColumnName, Integer> map, String[] row) {
        return new Result.Ok<>(User.Category.enterprise);
    }

    /**
     * Returns the pair (generate certificate, validity period). An absent or empty period column
     * gives 0, and non-numeric text makes Integer.parseInt throw. The flag is true only if the
     * generateTLS column exists and reads "true" in any letter case.
     */
    @Override
    protected Result<Pair<Boolean,Integer>, NoStackTraceException> defineTLSParams(Map<UserColumnName, Integer> map, String[] row, User user) {
        Integer tlsPeriodIndex = map.get(UserColumnName.TLSvalidPeriod);
        int certTime = tlsPeriodIndex != null && !row[tlsPeriodIndex].isEmpty() ? Integer.parseInt(row[tlsPeriodIndex]) : 0;
        Integer generateTlsIndex = map.get(UserColumnName.generateTLS);
        boolean generateTLS = generateTlsIndex != null && Boolean.parseBoolean(row[generateTlsIndex]);
        // Generation is switched off when email or division is empty, the period is 0, or any of
        // organization, country, state or location is null; such rows still import, just without a
        // certificate.
        if ( user.getEmail().isEmpty() || user.getDivision().isEmpty() || certTime == 0 ||
                user.getOrganization() == null || user.getCountry() == null || user.getState() == null || user.getLocation() == null ) {
            generateTLS = false;
        }
        // The length check runs only when generation is still on. For example, a 40-character
        // name, "@" and a 24-character domain give 65 characters, which exceeds 64, so the row is
        // rejected with the full login in the message.
        String fullLogin = user.getName()+"@"+user.getDomain();
        if ( generateTLS && (fullLogin.length()> 64) ) {
            String error = "login+Domain = %s\n%s"
                    .formatted(fullLogin, Msg.getMessage("view.users.error.tls.cn.length"));
            return new Result.Err<>(new NoStackTraceException(error));
        }
        return new Result.Ok<>(Pair.of(generateTLS, certTime));
    }

    /**
     * Tells the parent which SSID type this tab works with.
     */
    @Override
    protected SsidType getSsidType() {
        return SsidType.enterprise;
    }
}
