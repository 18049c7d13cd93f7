/*
 * Lists the columns of the wireless network grid. Each constant's name is used as a grid column id
 * and bean property, and each constant carries a message key for the header caption, plus an
 * optional renderer class and an optional converter. The three constructors set the parts a
 * constant lacks to null, and the grid applies only the parts that are non-null.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.renderers.Renderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

public enum WirelessNetworkFields {
    name("view.authnas.column.name"),
    domain("view.users.column.domain"),
    descr("view.users.column.descr"),

    portalAuth("wireless.network.field.radius.portal_auth"),

    /**
     * Each converter is fetched once, when the enum is initialised, so every grid built from these
     * constants shares the same converter object.
     */
    securityType("wireless.network.field.security", WirelessNetworkConverters.SECURITY_TYPE.getConverter()),
    ssidType("wireless.network.field.ssidType", WirelessNetworkConverters.SSID_TYPE.getConverter()),
    ssidStatus("wireless.network.field.ssidStatus", WirelessNetworkConverters.SSID_STATUS.getConverter()),
    /**
     * This is the only constant with a renderer. The grid creates it by reflection through
     * newInstance, so any class set here needs an accessible no-argument constructor.
     */
    vapStatus("wireless.network.field.vap_status", TextRenderer.class, WirelessNetworkConverters.VAP_STATUS.getConverter()),

    apCount("wireless.network.field.apCount"),
    apVapUpCount("wireless.network.field.apVapUpCount"),

    /**
     * updateDate is not in the grid's column order list; it gets its caption and converter only if
     * the container exposes a column with that name.
     */
    updateDate("lightui.users.column.user_update_date", WirelessNetworkConverters.UPDATE_TIME.getConverter()),;

    private final String headerCaption;
    /**
     * Stored as a class rather than as an instance, so each grid creates its own renderer object.
     */
    private final Class<? extends Renderer<?>> renderer;
    private final Converter<?, ?> converter;

    WirelessNetworkFields(String headerCaption, Class<? extends Renderer<?>> renderer, Converter<?, ?> converter) {
        this.headerCaption = headerCaption;
        this.renderer = renderer;
        this.converter = converter;
    }

    WirelessNetworkFields(String headerCaption, Converter<?, ?> converter) {
        this.headerCaption = headerCaption;
        this.renderer = null;
        this.converter = converter;
    }

    WirelessNetworkFields(String headerCaption) {
        this.headerCaption = headerCaption;
        this.renderer = null;
        this.converter = null;
    }

    public String getHeaderCaption() {
        return headerCaption;
    }

    public Class<? extends Renderer<?>> getRenderer() {
        return renderer;
    }

    public Converter<?, ?> getConverter() {
        return converter;
    }
}
