package org.cyberix.ui.lang;

/**
 * Stand-in for the UI library org.cyberix.ui: common texts of the program. Each text is the
 * message "SystemLangLabel.NAME.label", or the English text here when there is none; {0}, {1}...
 * are filled from the arguments.
 */
public enum SystemLangLabel {
    AddSorm2T("Add SORM-2 profile"),
    AddSsidShaperD("Add a shaper for an SSID"),
    AddSsidShaperT("Add SSID shaper"),
    ApDomainDescription("AP domain"),
    BandwidthDownAverage("Average downlink bandwidth"),
    BandwidthDownPeak("Peak downlink bandwidth"),
    BandwidthUpAverage("Average uplink bandwidth"),
    BandwidthUpPeak("Peak uplink bandwidth"),
    ByDefault("(default: {0})"),
    Cancel("Cancel"),
    CantBeAssigned("{0} can't be set without {1}"),
    CantBeLess("{0} can't be less than {1}"),
    ClearAllSorm2D("Remove all SORM-2 profiles from the domain"),
    ClearAllSorm2Q("Remove all SORM-2 profiles from domain {0}?"),
    ClearAllSorm2T("Clear all"),
    ClearDomainShaperD("Remove all shapers of the domain"),
    ClearDomainShaperQ("Remove all shapers of domain {0}?"),
    ClearDomainShaperT("Clear shapers"),
    CurrentUserHasNoRight("You have no right to change {0}"),
    DeleteSsidShaperD("Delete the selected SSID shaper"),
    DeleteSsidShaperT("Delete SSID shaper"),
    DeveloperMenu("Developer"),
    Domain("Domain"),
    DomainShaperTitle("Shapers of domain {0}"),
    EditDomainShapersD("Edit the shapers of the domain"),
    EditL2SubnetNotify("VRF changed from {0} to {1}"),
    EditSorm2T("Edit SORM-2 profile"),
    EditSsidE("Failed to edit SSID {0} in domain {1}"),
    EditSsidShaperD("Edit the selected SSID shaper"),
    EditSsidShaperT("Edit SSID shaper"),
    EditSystemUserPasswordNotify("The password of the system user is also kept in {0}: change it there too"),
    EmptyEventLogForReport("The event log has no records for the report"),
    ErrorLoadAccessListsWPortals("Failed to load access lists with portals"),
    ErrorWhilClearShapers("Failed to clear shapers"),
    ErrorWhilClearSorm2("Failed to clear SORM-2 profiles"),
    ErrorWhilGetShapers("Failed to get shapers"),
    ErrorWhilGetSorm2("Failed to get SORM-2 profiles"),
    ErrorWhilLoadLinkedSsidList("Failed to load linked SSIDs"),
    ErrorWhilSetShapers("Failed to save shapers"),
    ErrorWhilSetSorm2("Failed to save SORM-2 profiles"),
    ErrorWhileAccountExpireNotify("Failed to notify about expiring accounts"),
    ErrorWhileAddSorm2Profile("Failed to add SORM-2 profile"),
    ErrorWhileDeleteSorm2Profile("Failed to delete SORM-2 profile"),
    ErrorWhileDeleteWiFiCabPasswordByTTL("Failed to delete expired password links"),
    ErrorWhileDomainsLoad("Failed to load domains"),
    ErrorWhileEditSorm2Profile("Failed to edit SORM-2 profile"),
    ErrorWhileLicenceExpireNotify("Failed to notify about licence expiry"),
    ErrorWhileLinkSorm2Profile("Failed to link SORM-2 profile"),
    ErrorWhileLoadSorm2Link("Failed to load SORM-2 profile links"),
    ErrorWhileLoadSorm2Profile("Failed to load SORM-2 profiles"),
    ErrorWhileLoadTariff("Failed to load tariffs"),
    ErrorWhileSsidDisconnect("Failed to disconnect the users of SSID {0} in domain {1}"),
    ErrorWhileUnlinkSorm2Profile("Failed to unlink SORM-2 profile"),
    ExportD("Export the data to a file"),
    ExportError("Export of {0} failed: {1}"),
    ExportT("Export"),
    GetEmsGraphError("Failed to get the graph"),
    GetReportEventLogError("Failed to get the event log for the report"),
    LanguageErrors("Language errors"),
    LanguageInfo("Missing translations"),
    LoadPortalE("Failed to load portals"),
    LoadSsidE("Failed to load SSID {0} in domain {1}"),
    MergedDomainShaperTitle("Resulting shapers of domain {0}"),
    MergedDomainShapersD("Show the resulting shapers of the domain"),
    MongoCollectionNotFound("Table {0} not found"),
    NewItemNotFound("The new item was not found"),
    NoData("No data"),
    NoExportDate("No data to export in {0}"),
    NoSorm2ExistsAtDomain("Domain {0} has no SORM-2 profile"),
    NoSorm2ProfileFound("No SORM-2 profile found"),
    NotImplementedYet("Not implemented yet"),
    Ok("OK"),
    OwnRoleEditForbidden("You can't edit your own role"),
    ReloadD("Reload the data"),
    ReloadT("Reload"),
    Save("Save"),
    SelectedDomains("Selected domains"),
    SelectedUsers("Selected users"),
    Sorm2Selector("Select SORM-2 profiles"),
    SsidDisconnected("Disconnected {0} of {1} sessions and removed {2} MAC addresses of SSID {3} in domain {4}"),
    SyncSsidAfterEditE("Failed to synchronize SSID {0} in domain {1} after editing"),
    TabProperties("Tab properties: {0}"),
    TabsManagement("Tabs management"),
    Total("Total"),
    UnknownOldValue("Unknown old value of {0}"),
    UserPasswordIsNeeded("A password is needed"),
    UserProfileNotFound("User profile {0} not found"),
    cantBeNullError("The value can't be empty"),
    valueRangeError("The value must be from {0} to {1}"),
    valueRangeUnitError("The value in {0} must be from {1} to {2}");

    private final String english;

    SystemLangLabel(String english) {
        this.english = english;
    }

    public String getName(Object... args) {
        return Msg.enumText(this, "label", english, args);
    }

    /** Looks all texts up now. */
    public static void initAllLabels() {
        for (SystemLangLabel label : values()) {
            label.getName();
        }
    }
}
