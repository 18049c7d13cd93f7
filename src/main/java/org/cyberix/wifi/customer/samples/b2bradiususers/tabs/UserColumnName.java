/*
 * Lists the column identifiers used for RADIUS user tables and imports, each paired with a
 * localized header text. Import tabs map these constants to row positions, as the
 * Map<UserColumnName, Integer> arguments in the tab classes show. The header text is fetched from
 * Msg once, in the constructor, when the enum is initialized.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.tabs;

import org.cyberix.ui.lang.Msg;

public enum UserColumnName {
    /**
     * Each constant's text is whatever Msg returns when the enum is first loaded; getColumn
     * returns that stored value and does not look it up again.
     */
    username (Msg.getMessage("lightui.users.column.username")),
    userdomain (Msg.getMessage("lightui.users.column.userdomain")),
    create_date (Msg.getMessage("lightui.users.column.create_date")),
    create_date_start (Msg.getMessage("lightui.users.column.create_date_start")),
    create_date_end (Msg.getMessage("lightui.users.column.create_date_end")),
    user_update_date (Msg.getMessage("lightui.users.column.user_update_date")),
    user_update_date_start (Msg.getMessage("lightui.users.column.user_update_date_start")),
    user_update_date_end (Msg.getMessage("lightui.users.column.user_update_date_end")),
    category (Msg.getMessage("lightui.users.column.category")),
    mac (Msg.getMessage("lightui.users.column.mac")),
    ssid (Msg.getMessage("lightui.users.column.ssid")),
    family (Msg.getMessage("lightui.users.column.family")),
    name (Msg.getMessage("lightui.users.column.name")),
    /**
     * devision and positio are separate constants from position below, each with its own message
     * key.
     */
    devision (Msg.getMessage("lightui.users.column.devision")),
    positio (Msg.getMessage("lightui.users.column.positio")),
    email (Msg.getMessage("lightui.users.column.email")),
    phone (Msg.getMessage("lightui.users.column.phone")),
    login (Msg.getMessage("lightui.users.column.login")),
    legal_id (Msg.getMessage("lightui.users.column.legal_id")),
    deactivated (Msg.getMessage("lightui.users.column.deactivated")),
    confirmed (Msg.getMessage("lightui.users.column.confirmed")),
    tariff_name (Msg.getMessage("lightui.users.column.tariff_name")),
    valid_until (Msg.getMessage("lightui.users.column.valid_until")),
    advertising (Msg.getMessage("lightui.users.column.advertising")),
    macList (Msg.getMessage("lightui.users.column.macList")),
    /**
     * From here on, the message keys come from the "view.users.column" family instead of
     * "lightui.users.column".
     */
    position(Msg.getMessage("view.users.column.position")),
    organization(Msg.getMessage("view.users.column.organization")),
    country(Msg.getMessage("view.users.column.country")),
    state(Msg.getMessage("view.users.column.state")),
    location(Msg.getMessage("view.users.column.location")),
    phoneNotify(Msg.getMessage("view.users.column.phoneNotify")),
    emailNotify(Msg.getMessage("view.users.column.emailNotify")),
    operatorPhoneNotify(Msg.getMessage("view.users.column.operatorPhoneNotify")),
    operatorEmailNotify(Msg.getMessage("view.users.column.operatorEmailNotify")),
    start(Msg.getMessage("view.users.column.start")),
    end(Msg.getMessage("view.users.column.end")),
    block(Msg.getMessage("view.users.column.block")),
    deactivationUntil(Msg.getMessage("view.users.column.deactivationUntil")),
    pwd(Msg.getMessage("view.users.column.pwd")),
    attr(Msg.getMessage("view.users.column.attr")),
    descr(Msg.getMessage("view.users.column.descr")),
    operator_family(Msg.getMessage("view.users.column.operator.family")),
    operator_opName(Msg.getMessage("view.users.column.operator.opName")),
    operator_phone(Msg.getMessage("view.users.column.operator.phone")),
    //    TLS
    generateTLS(Msg.getMessage("view.users.dialog.generateTLS")),
    TLSvalidPeriod(Msg.getMessage("view.users.dialog.TLSvalidPeriod"))
    ;

    /**
     * Holds the localized header text; it is set only in the constructor, and no setter is shown.
     */
    private String column;

    UserColumnName(String column) {
        this.column = column;
    }

    /**
     * Returns the header text resolved when the enum was initialized.
     */
    public String getColumn() {
        return column;
    }
}
