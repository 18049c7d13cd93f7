/*
 * Maps each authentication kind to a string key, a setter and getter on AuthTypeItem, a chart
 * color and a column name, and supplies a localized caption. Incoming key/value pairs are routed
 * into an AuthTypeItem through apply, which picks the constant by its key; getValue reads the same
 * field back. Captions are looked up once in the constructor and again lazily on the first
 * getCaption after resetAllCaptions clears every constant's flag.
 */
package org.cyberix.wifi.customer.samples.authtype;

import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum AuthTypes {
    OUTBOUND_SMS("0",AuthTypeItem::setOutcomingSMS, AuthTypeItem::getOutcomingSMS, "#5DA5DA", "outcomingSMS"),
    INBOUND_SMS("1",AuthTypeItem::setIncomingSMS, AuthTypeItem::getIncomingSMS, "#FAA43A", "incomingSMS"),
    INBOUND_CALL("2",AuthTypeItem::setIncomingCall, AuthTypeItem::getIncomingCall, "#60BD68", "incomingCall"),
    OUTBOUND_CALL("7",AuthTypeItem::setOutgoingCall, AuthTypeItem::getOutgoingCall, "#BA68C8", "outgoingCall"),
    ESIA("3",AuthTypeItem::setEsia, AuthTypeItem::getEsia, "#F15854", "esia"),
    DEMO("4",AuthTypeItem::setDemo, AuthTypeItem::getDemo, "#DECF3F", "demo"),
    FAN_ID("5",AuthTypeItem::setFanId, AuthTypeItem::getFanId, "#21A038", "fanId"),
    ATS_SMOLNOGO("6",AuthTypeItem::setAtsSmolnogo, AuthTypeItem::getAtsSmolnogo, "#005DA1", "atsSmolnogo"),
    MOBILE_ID("9",AuthTypeItem::setMobileId, AuthTypeItem::getMobileId, "#00CCCC", "mobileId"),
    PMS("8",AuthTypeItem::setPms, AuthTypeItem::getPms, "#CCFFCC", "pms"),
    ALFA_ID("11",AuthTypeItem::setAlfaId, AuthTypeItem::getAlfaId, "#D79292", "alfaId"),
    OUTBOUND_EMAIL("12",AuthTypeItem::setOutcomingEmail, AuthTypeItem::getOutcomingEmail, "#68252b", "outcomingEmail"),
    SBER_ID("13",AuthTypeItem::setSberId, AuthTypeItem::getSberId, "#187B15", "sberId");

    private final Function<AuthTypeItem, Long> getter;
    private final String color;
    private String nbiKey;
    private BiConsumer<AuthTypeItem, Long> setter;
    private String caption;
    private String columnName;

    public static void apply(AuthTypeItem item, String key, Long value) {
        // Takes the first constant whose nbiKey equals key, so key "7" calls setOutgoingCall(item,
        // value); an unknown or null key matches nothing and the item is left unchanged.
        Arrays.stream(values()).filter(i -> i.nbiKey.equals(key)).findFirst().ifPresent(i -> i.setter.accept(item, value));
    }

    /**
     * Per-constant flag; true means the caption has been looked up since the last reset, so
     * localizeCaptions returns at once.
     */
    private boolean initialized = false;

    AuthTypes(String nbiKey, BiConsumer<AuthTypeItem, Long> setter, Function<AuthTypeItem, Long> getter,
              String color, String columnName) {
        this.nbiKey = nbiKey;
        this.setter = setter;
        this.getter = getter;
        this.color = color;
        this.columnName = columnName;
        // Seeds the caption so getCaption has a value from whatever Msg returns for this
        // constant's key, even before localizeCaptions runs.
        this.caption = Msg.getMessage(LanguageTools.getClassItemKeyLabel(getClass(), name()));
    }

    public String getCaption(){
        localizeCaptions();
        return caption;
    }

    public Long getValue(AuthTypeItem bean) {
        return getter.apply(bean);
    }

    public String getColor() {
        return color;
    }

    private void localizeCaptions() {
        if(initialized) {
            return;
        }
        String key = LanguageTools.getClassItemKeyLabel(getClass(), name());
        String value = Msg.getMessage(key);
        // A result equal to the key is not taken as a translation, so the earlier caption is kept
        // in that case.
        if (!key.equals(value)) {
            caption = value;
        }
        initialized = true;
    }

    public static void resetAllCaptions() {
        for (AuthTypes authType : values()) {
            authType.initialized = false;
        }
    }

    public String getColumnName() {
        return columnName;
    }
}
