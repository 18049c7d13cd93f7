package org.cyberix.ui;

/** Stand-in for the UI library org.cyberix.ui: field names of the RADIUS user statistics (filters, columns). */
public enum RadstatFieldsCons {
    username,
    userdomain,
    ssid,
    phone,
    category,
    advertising,
    deactivated,
    deactivation_until,
    dev_vendor,
    dev_os,
    dev_browser,
    dev_type,
    create_date,
    create_date_start,
    create_date_end,
    user_update_date,
    user_update_date_start,
    user_update_date_end,
    search_string
}
