/*
 * Holds application settings in memory as Properties seeded from the defaults.xml file in the data
 * directory, and uses a SettingsStorage for persisted rows. Reads go through get, which never
 * yields null because a missing default becomes an empty string; typed getters then pass those
 * strings to Convert with their own fallbacks. Writes are split: set changes only the in-memory
 * copy, save and saveVersion write only to storage, and getValueByKeyFromDB reads storage
 * directly. Stored values reach get only after reload copies every storage row over the in-memory
 * properties.
 */
package org.cyberix.wifi.customer.samples.settings;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.hash.PasswordType;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proptem.PropItemModel;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.settings.db.SettingDto;
import org.cyberix.wifi.customer.samples.settings.db.SettingsStorage;
import org.cyberix.wifi.customer.samples.users.UserField;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.tools.sso.ThrowingSupplier;

public class SettingsModel implements PropItemModel {

    private static final String DEFAULTS_FILE = "defaults.xml";

    /**
     * In-memory view read by every getter; it starts as the file defaults and is overlaid by
     * reload, and set writes only here.
     */
    private final Properties settings;
    private final SettingsStorage settingsStorage;

    public SettingsModel(final File dataDir, final SettingsStorage settingsStorage) throws CyberixException {
        this.settingsStorage = settingsStorage;
        final Properties prop = FileTools.loadProperties(new File(dataDir, DEFAULTS_FILE));
        this.settings = new Properties();

        // Entries are copied into this model's own Properties, so later set and reload calls
        // change only this map, not the object FileTools returned.
        settings.putAll(prop);
    }

    public String getVersion() {
        // When the key is absent the running app version is returned, so checkVersion sees no
        // change while nothing has been stored yet.
        return get(Setting.VERSION.getKey(), App.getInstance().getVersion());
    }

    public String getBuild() {
        return get(Setting.BUILD.getKey(), App.getInstance().getBuild());
    }

    public String get(final Setting setting) {
        return get(setting.getKey(), setting.getDefaultStr());
    }

    public String get(final String key) {
        return get(key, null);
    }

    @Override
    public String get(@Nonnull final String key, @Nullable final String defaultValue) {
        // A null default becomes "", so get(key) returns "" for a missing key and never null;
        // checkVersion relies on this when it calls equals on the result.
        final String defaultStr = Optional.ofNullable(defaultValue).orElse("");
        return settings.getProperty(key, defaultStr);
    }

    @Override
    public void set(@Nonnull final String key, @Nonnull final String value) {
        // Nothing reaches storage from here; save must be called separately.
        settings.setProperty(key, value);
    }

    @Override
    public void save(@Nonnull final Map<String, String> map) {
        // Each map entry becomes one SettingDto; the in-memory settings are left unchanged, so get
        // keeps returning the old value until reload.
        final List<SettingDto> data = map.entrySet().stream()
                .map(entry -> new SettingDto(entry.getKey(), entry.getValue())).toList();
        settingsStorage.save(data);
    }

    @Nonnull
    @Override
    public String getValueByKeyFromDB(@Nonnull final String key) {
        // Bypasses the in-memory copy, so an absent row yields "" rather than the file default.
        return settingsStorage.findByName(key).map(SettingDto::value).orElse("");
    }

    public boolean getBool(final Setting setting, final boolean defaultValue) {
        // The Setting's own default string is not used here: an absent key reaches
        // Convert.getBoolean as "" together with defaultValue.
        return Convert.getBoolean(get(setting.getKey()), defaultValue);
    }

    public int getNotificationPause() {
        final String str = get("default.notification.pause");
        return Convert.getInt(str, 2);
    }

    /***
     * Save current application version and build in the settings storage
     */
    public void saveVersion() {
        // Both rows go in one save call; the in-memory copy still holds the previous values until
        // reload.
        settingsStorage.save(List.of(new SettingDto(Setting.VERSION.getKey(), App.getInstance().getVersion()),
                new SettingDto(Setting.BUILD.getKey(), App.getInstance().getBuild())));
    }

    public void checkVersion() {

        // Version and build are compared separately, and either mismatch leads to one launch event
        // and one saveVersion. Example: stored 1.2 build 10, running 1.2 build 11: only the build
        // differs, and the message receives "1.2-10" as the old value and the full version as the
        // new one.
        boolean changed = false;
        final String oldVersion = getVersion();
        final String oldBuild = getBuild();
        final String curVersion = App.getInstance().getVersion();
        final String curBuild = App.getInstance().getBuild();

        if (!oldVersion.equals(curVersion)) {
            Log.L.info("App version (%s) != getNBIServiceInfo (%s)", curVersion, oldVersion);
            changed = true;
        }
        if (!oldBuild.equals(curBuild)) {
            Log.L.info("App build (%s) != getBuild (%s)", curBuild, oldBuild);
            changed = true;
        }

        if (changed) {
            String message = Msg.getMessage("event.versionChange",
                    new Object[]{oldVersion + "-" + oldBuild, App.getInstance().getFullVersion()});
            Log.L.info("Version has been changed : %s", message);
            CommonLogger.getInstance().log(UserInfo.loginUser("<System>"), Action.LAUNCH, message);
            saveVersion();
        }
    }

    public boolean isMandatoryField(final String fieldId) {
        if (!StringTools.isEmpty(fieldId)) {
            // Example: fieldId "email" gives the key fieldlist.mandatory.email; a null or empty id
            // returns false with no lookup.
            final String key = Convert.concatObj(new Object[]{"fieldlist.mandatory.", fieldId});
            final String str = get(key);
            return Convert.getBoolean(str, false);
        }
        return false;
    }

    public boolean isVisibleField(final String fieldId) {
        // Unknown ids are logged to the file log and treated as hidden.
        final UserField field = UserField.of(fieldId);
        if (field == null) {
            Log.FILE.warn("Try to get visibility of absent field ('%s')", fieldId);
            return false;
        }
        return isVisibleField(field);
    }

    public boolean isVisibleField(final UserField field) {
        final String key = "fieldlist.visible." + field.getConfigKey();
        final String value = get(key);
        // Unlike isMandatoryField, true is passed to Convert as the fallback, so a field with no
        // entry counts as visible.
        return Convert.getBoolean(value, true);

    }

    public String getMaxInActiveInterval() {
        return get("default.period.min");
    }

    public boolean getUseCaching() {
        return Convert.getBoolean(get("caching.enabled"), false);
    }

    public int getCachingMaxTime() {
        return Convert.getInt(get("caching.time"), 15);
    }

    public long getReturnPeriod() {
        // The Setting's default string is applied first; 43200 is passed to Convert.getLong as the
        // fallback.
        return Convert.getLong(get(Setting.RETURN_PERIOD.getKey(), Setting.RETURN_PERIOD.getDefaultStr()), 43200L);
    }

    public String getStatisticIntervalKey() {
        return get(Setting.STATISTIC_INTERVAL.getKey(), Setting.STATISTIC_INTERVAL.getDefaultStr());
    }

    public boolean isSormActivate() {
        // Read from the App instance, not from these settings.
        return App.getInstance().getSorm3Enabled();
    }

    public boolean getIcmpPingEnabled() {
        return Convert.getBoolean(get(Setting.PING_ICMP_ENABLED.getKey()), false);
    }

    public boolean getSnmpPingEnabled() {
        return Convert.getBoolean(get(Setting.PING_SNMP_ENABLED.getKey()), false);
    }

    public boolean getDeviceInfoEnabled() {
        return Convert.getBoolean(get(Setting.UI_SHOW_DEVICE_INFO.getKey()), false);
    }

    public boolean getAccountExpireSendToAdmin() {
        return Convert.getBoolean(get(Setting.ACCOUNT_EXPIRE_ENABLED.getKey()), false);
    }

    public boolean getChooseDefaultPortalOnlySuperUser() {
        return Convert.getBoolean(get("choosedefaultportal.enabled"), false);
    }

    public int getAccountExpireStart() {
        return Convert.getInt(get(Setting.ACCOUNT_EXPIRE_START.getKey()), 30);
    }

    public PasswordType getPasswordHashingType() {
        String hashType = Setting.PASSWORD_HASHING_TYPE.getKey();
        // valueOf throws IllegalArgumentException for an empty or unknown name; the Result
        // captures it instead of letting it escape, and the chain below logs it and names
        // PasswordType.getDefault as the error value.
        final Result<PasswordType, Throwable> result = ThrowingSupplier.wrapThrowable(() -> PasswordType.valueOf(get(hashType)));
        result.doOnError(throwable -> Log.L.error(() -> "Can't parse hash type: " + hashType + ". Details: " + throwable.getMessage()))
                .onErrorReturn(PasswordType::getDefault);
        return result.unwrap();
    }

    public void reload() {
        Log.L.info("Start reloading settings");
        // Storage rows overlay memory: keys with no row keep their file default, and keys already
        // in memory are never removed.
        settingsStorage.findAll().forEach(dto -> settings.setProperty(dto.name(), dto.value()));
        Log.L.info("Successful reloading settings");
    }
}
